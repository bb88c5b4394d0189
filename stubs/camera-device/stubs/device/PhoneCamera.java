/*
 * Stands in for the phone camera that the QR scanner (com.zxing.activity.CaptureActivity) points at a
 * camera's QR code: its frame is the picture in the file that the system property stub.camera.picture
 * names (PNG or JPEG).
 */
package stubs.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

public final class PhoneCamera
{
	/** The picture the camera sees, or null when the setting names no readable picture. */
	public static Bitmap frame()
	{
		String path = System.getProperty("stub.camera.picture");
		if(path == null) return null;
		try (FileInputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
