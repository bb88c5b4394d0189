package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** Shows the phone camera stand-in a picture: the QR code of text, or a blank page for null. */
    static void showCamera(String text) throws Exception {
        BitMatrix matrix = text == null ? new BitMatrix(240) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++)
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        File picture = File.createTempFile("camera-qr", ".png");
        picture.deleteOnExit();
        ImageIO.write(image, "png", picture);
        System.setProperty("stub.camera.picture", picture.getPath());
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LILIN_H264_INITINFO", 0);
    }

    @Test
    public void scanStoresTheCameraId() throws Exception {
        showCamera("ABCDEFGHJKLMNPQRSTUVWXYZ12");

        Activity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();

        assertEquals("ABCDEFGHJKLMNPQRSTUVWXYZ12", prefs().getString("p2p_info_camid", ""));
        assertEquals("ABCDEFGHJKLMNPQRSTUVWXYZ12", prefs().getString("p2p_info_raw_camid", ""));
        assertEquals(1, prefs().getInt("p2p_info_return_value", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertNotNull(shadowOf(scanner).getResultIntent());
    }

    @Test
    public void unreadablePictureStoresNoId() throws Exception {
        showCamera(null);

        Activity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();

        assertEquals("", prefs().getString("p2p_info_camid", ""));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertNotNull(shadowOf(scanner).getResultIntent());
    }
}
