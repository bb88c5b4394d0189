package com.welvovio.H264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.viewer.ipvideo.R;
import com.zxing.activity.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job A01: add a P2P camera by scanning its QR code (AddDevicesActivity, the scanner, ManuallyAddActivity). */
@RunWith(RobolectricTestRunner.class)
public class QrScanAddTest {

    /** Touches the scan button, runs the scanner on the phone camera's picture and hands its result back. */
    static AddDevicesActivity scan(String qrText) throws Exception {
        BitMatrix code = qrText == null ? new BitMatrix(240) : new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++)
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
        File picture = File.createTempFile("camera-qr", ".png");
        picture.deleteOnExit();
        ImageIO.write(image, "png", picture);
        System.setProperty("stub.camera.picture", picture.getPath());

        AddDevicesActivity add = Robolectric.buildActivity(AddDevicesActivity.class).setup().get();
        add.findViewById(R.id.qrcode_scan_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        add.findViewById(R.id.qrcode_scan_button).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(15, started.requestCode);
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        shadowOf(add).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return add;
    }

    @Test
    public void scannedCameraIdOpensTheAddScreenForIt() throws Exception {
        AddDevicesActivity add = scan("1A2B3C4D5E6F7G8H9J0KLMNP");

        IntentForResult opened = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ManuallyAddActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(1, opened.intent.getIntExtra("p2p_mode", 0));
        SharedPreferences prefs = add.getSharedPreferences("LILIN_H264_INITINFO", 0);
        assertEquals("1A2B3C4D5E6F7G8H9J0KLMNP", prefs.getString("p2p_info_camid", ""));
        ManuallyAddActivity screen = Robolectric.buildActivity(ManuallyAddActivity.class, opened.intent).setup().get();
        assertEquals("1A2B3C4D5E6F7G8H9J0KLMNP", ((EditText) screen.findViewById(R.id.url_edittext)).getText().toString());
    }

    @Test
    public void unreadablePictureAddsNothing() throws Exception {
        AddDevicesActivity add = scan(null);

        assertNull(shadowOf(add).getNextStartedActivityForResult());
        assertEquals("", add.getSharedPreferences("LILIN_H264_INITINFO", 0).getString("p2p_info_camid", ""));
    }
}
