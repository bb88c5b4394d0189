package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.viewer.ipvideo.R;

import stubs.device.PhoneCamera;

/**
 * QR scanner started by AddDevicesActivity with request code 15. It reads the camera's QR code from
 * the phone camera's picture and stores what it holds in LILIN_H264_INITINFO, where the caller's
 * onActivityResult reads it: p2p_info_camid is the ID as printed in the code (ManuallyAddActivity
 * shows and adds it), p2p_info_raw_camid the device ID that QrcodeDecode gives for it (6 characters
 * starting with '1' is a P2P IP camera), p2p_info_return_value 1 for an ID read. A picture without a
 * readable code stores nothing, so the caller finds the ID it cleared still empty and adds nothing.
 * Either way the scanner finishes with a result Intent.
 */
public class CaptureActivity extends Activity
{
	String PREF_INITINFO = "LILIN_H264_INITINFO";

	public native String QrcodeDecode(String id);

	static {
		System.loadLibrary("stream-jni");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_main);
		Bitmap frame = PhoneCamera.frame();
		((ImageView)findViewById(R.id.capture_preview)).setImageBitmap(frame);

		String camid = decode(frame);
		if(camid != null)
		{
			save_qr_info(camid, QrcodeDecode(camid), 1);
		}
		setResult(camid != null ? RESULT_OK : RESULT_CANCELED, new Intent());
		finish();
	}

	/** The text of the QR code in the picture, or null when there is none that reads. */
	String decode(Bitmap frame)
	{
		if(frame == null) return null;
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			return new QRCodeReader().decode(bitmap).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	private void save_qr_info(String p2p_info_camid, String p2p_info_raw_camid, int p2p_info_return_value)
	{
		SharedPreferences.Editor saveinfo_editor = getSharedPreferences(PREF_INITINFO, 0).edit();
		saveinfo_editor.putString("p2p_info_camid", p2p_info_camid);
		saveinfo_editor.putString("p2p_info_raw_camid", p2p_info_raw_camid);
		saveinfo_editor.putInt("p2p_info_return_value", p2p_info_return_value);
		saveinfo_editor.commit();
	}
}
