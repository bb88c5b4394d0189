/*
 * Feeds the QR scanner a generated picture and follows what Add devices does with the text it
 * reads. A scanned camera ID opens the manual add screen in a P2P mode, and the tests check what
 * that screen stores or starts. scan writes the picture and points the stub.camera.picture system
 * property at it. It then routes the scanner's result back by hand, since Robolectric starts no
 * activity on its own. Results are read back through Fixtures' preference and row helpers and
 * DBApi.
 */
package com.welvovio.H264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.viewer.ipvideo.R;
import com.welvovio.Fixtures;
import com.zxing.activity.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Adding devices: AddDevicesActivity's three ways in, the scanner, ManuallyAddActivity's P2P add and the hand-back to main. */
@RunWith(RobolectricTestRunner.class)
public class AddDevicesTest {

    /** Touches the scan button, runs the scanner on the phone camera's picture and hands its result back. */
    static AddDevicesActivity scan(String qrText) throws Exception {
        // A null text gives an empty 240x240 matrix with no bits set, so the picture comes out
        // plain white.
        BitMatrix code = qrText == null ? new BitMatrix(240) : new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++)
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
        File picture = File.createTempFile("camera-qr", ".png");
        // The temporary file is removed when the JVM exits.
        picture.deleteOnExit();
        ImageIO.write(image, "png", picture);
        // Set before the scanner is built, so the scanner's camera reads this file.
        System.setProperty("stub.camera.picture", picture.getPath());

        AddDevicesActivity add = Robolectric.buildActivity(AddDevicesActivity.class).setup().get();
        // The scan button acts on touch events, so a DOWN and then an UP are dispatched.
        add.findViewById(R.id.qrcode_scan_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        add.findViewById(R.id.qrcode_scan_button).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(15, started.requestCode);
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // The scanner's result reaches Add devices only through this call; on a read ID, Add
        // devices then starts the manual add screen.
        shadowOf(add).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return add;
    }

    /** The scanned camera ID opens ManuallyAddActivity in P2P mode with the ID filled in. */
    @Test
    public void scannedCameraIdOpensTheAddScreenForIt() throws Exception {
        // The 24-character ID gives p2p_mode 1 and is stored in p2p_info_camid.
        AddDevicesActivity add = scan("1A2B3C4D5E6F7G8H9J0KLMNP");

        IntentForResult opened = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ManuallyAddActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(1, opened.intent.getIntExtra("p2p_mode", 0));
        SharedPreferences prefs = add.getSharedPreferences("LILIN_H264_INITINFO", 0);
        assertEquals("1A2B3C4D5E6F7G8H9J0KLMNP", prefs.getString("p2p_info_camid", ""));
        ManuallyAddActivity screen = Robolectric.buildActivity(ManuallyAddActivity.class, opened.intent).setup().get();
        assertEquals("1A2B3C4D5E6F7G8H9J0KLMNP", ((EditText) screen.findViewById(R.id.url_edittext)).getText().toString());
    }

    /** A picture without a QR code opens nothing and stores no ID. */
    @Test
    public void unreadablePictureAddsNothing() throws Exception {
        AddDevicesActivity add = scan(null);

        // A white picture yields no ID, so Add devices starts no activity.
        assertNull(shadowOf(add).getNextStartedActivityForResult());
        assertEquals("", add.getSharedPreferences("LILIN_H264_INITINFO", 0).getString("p2p_info_camid", ""));
    }

    /** A short P2P ID is stored as a TUTK camera with a one-tile view, which AddDevices hands to main for live view. */
    @Test
    public void p2pCameraAddedByItsIdIsHandedToMainForLiveView() throws Exception {
        AddDevicesActivity add = scan("T1B2C3D4E5F6G7H8");
        IntentForResult opened = shadowOf(add).getNextStartedActivityForResult();
        // The 16-character ID gives p2p_mode 2, where the 24-character ID gives 1.
        assertEquals(2, opened.intent.getIntExtra("p2p_mode", 0));
        Activity manually = Robolectric.buildActivity(ManuallyAddActivity.class, opened.intent).setup().get();
        // In this mode Step adds the camera directly and starts no connection test.
        manually.findViewById(R.id.step_button).performClick();
        shadowOf(add).receiveResult(opened.intent, shadowOf(manually).getResultCode(), shadowOf(manually).getResultIntent());

        assertTrue(add.isFinishing());
        assertEquals(5, shadowOf(add).getResultCode());
        assertEquals(1, shadowOf(add).getResultIntent().getIntExtra("return_value", 0));
        int view = shadowOf(add).getResultIntent().getIntExtra("return_father_id", 0);
        DBApi db = new DBApi(Fixtures.app()).open();
        // The stored row holds the ID as address, the default admin/1111 login, type "5" (TUTK)
        // and port 80.
        assertEquals(Arrays.asList(Arrays.asList("P2P", "T1B2C3D4E5F6G7H8", "admin", "1111", "5", "80")),
                Fixtures.rows(db.GetCamAllList(), 1, 2, 3, 4, 5, 12));
        assertEquals(Arrays.asList(Arrays.asList(String.valueOf(view), "My View - 1", "1")), Fixtures.rows(db.GetFavoriteList(), 0, 1, 2));
        // Column 2 of the view's content holds the camera ID that the tile shows.
        assertEquals(Arrays.asList(Arrays.asList("T1B2C3D4E5F6G7H8")), Fixtures.rows(db.GetFavoriteContent(view), 2));
        db.close();
    }

    /** A full-length P2P ID goes to the connection test as a P2P recorder (type 3), storing nothing yet. */
    @Test
    public void fullP2pIdGoesToTheConnectionTest() throws Exception {
        AddDevicesActivity add = scan("1A2B3C4D5E6F7G8H9J0KLMNP");
        Activity manually = Robolectric.buildActivity(ManuallyAddActivity.class, shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
        manually.findViewById(R.id.step_button).performClick();

        IntentForResult test = shadowOf(manually).getNextStartedActivityForResult();
        assertEquals(TestConnectionActivity.class.getName(), test.intent.getComponent().getClassName());
        assertEquals(11, test.requestCode);
        SharedPreferences prefs = Fixtures.prefs();
        // The ID, the default login and type "3" (P2P NVR) are saved to preferences for the
        // connection test to read.
        assertEquals(Arrays.asList("1A2B3C4D5E6F7G8H9J0KLMNP", "admin", "1111", "3"), Arrays.asList(prefs.getString("h264_info_test_url", ""),
                prefs.getString("h264_info_test_username", ""), prefs.getString("h264_info_test_password", ""), prefs.getString("h264_info_test_device_type", "")));
        DBApi db = new DBApi(Fixtures.app()).open();
        assertEquals(0, db.GetCamAllListLength());
        db.close();
    }

    /** The device table button opens the device table. */
    @Test
    public void deviceTableButtonOpensTheTable() {
        AddDevicesActivity add = Robolectric.buildActivity(AddDevicesActivity.class).setup().get();
        // The table button also acts on touch events, so Fixtures.touch sends the DOWN and UP.
        Fixtures.touch(add.findViewById(R.id.device_table_button));
        IntentForResult opened = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(DeviceTableActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(8, opened.requestCode);
    }
}
