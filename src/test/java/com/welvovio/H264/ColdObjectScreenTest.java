package com.welvovio.H264;

import static com.welvovio.Fixtures.app;
import static com.welvovio.Fixtures.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.camera.CameraStandIn;
import stubs.camera.CameraStandIn.Model;

/** The AI snapshot screen (ColdObjectActivity) as the event log opens it, with the camera/NVR stand-in's AI plug-in. */
@RunWith(RobolectricTestRunner.class)
public class ColdObjectScreenTest {

    static final String SNAP = "0123456789abcdef";

    static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /** An AI event as a camera pushes it: a person and a licence plate found in a 1920x1080 picture. */
    static final String EVENT = base64("{\"user\":\"admin\",\"pass\":\"pass\",\"uuid\":\"U-1\",\"desc\":\"" + base64("{\"AiEngine\":["
            + "{\"id\":7,\"class_id\":0,\"label_name\":\"Person\",\"res_width\":1920,\"res_height\":1080,\"x\":960,\"y\":540,\"w\":100,\"h\":200},"
            + "{\"id\":8,\"class_id\":2,\"label_name\":\"Plate\",\"res_width\":1920,\"res_height\":1080,\"x\":192,\"y\":108,\"w\":384,\"h\":216}]}") + "\"}");

    /** The extras of the event log's snapshot tap. */
    static ColdObjectActivity start(int type, int port) {
        Intent extras = new Intent().putExtra("ai_snapshot_snap_url", SNAP).putExtra("ai_snapshot_im", EVENT)
                .putExtra("ai_snapshot_url", "127.0.0.1").putExtra("ai_snapshot_port", String.valueOf(port))
                .putExtra("ai_snapshot_username", "admin").putExtra("ai_snapshot_password", "pass")
                .putExtra("ai_snapshot_channel", 1).putExtra("ai_snapshot_device_type", type);
        return Robolectric.buildActivity(ColdObjectActivity.class, extras.setClass(app(), ColdObjectActivity.class)).setup().get();
    }

    /**
     * The screen shows the event's snapshot (kept at the app's AI folder) and the detected objects scaled to its
     * 889x500 view; a tap on an object's box selects it, and next/previous step through the objects and wrap.
     */
    @Test
    public void theSnapshotAndItsObjectsCanBeBrowsed() throws Exception {
        File folder = new File(new StreamTool().get_ai_jpeg_path("com.viewer.ipvideo"));
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, SNAP + ".tmp"))) {
            Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ColdObjectActivity screen = start(2, 80);
        assertEquals(app().getString(R.string.cold_zone), ((TextView) screen.findViewById(R.id.title_textview)).getText().toString());

        BitmapDrawable shown = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.snap_imageview)).getDrawable();
        assertNotNull(shown);
        assertEquals(320, shown.getBitmap().getWidth());
        assertEquals("Person", screen.object_list.get(0).name);
        assertEquals(444, screen.object_list.get(0).x);
        assertEquals(250, screen.object_list.get(0).y);
        assertEquals(88, screen.object_list.get(1).x);
        assertEquals(100, screen.object_list.get(1).height);

        // the plate's box lies at 1/10 of the picture's width and height
        assertEquals(0, screen.select_index);
        screen.findViewById(R.id.touch_imageview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                screen.snap_x + screen.snap_width / 10 + 2, screen.snap_y + screen.snap_height / 10 + 2, 0));
        assertEquals(1, screen.select_index);
        screen.findViewById(R.id.next_button).performClick();
        assertEquals(0, screen.select_index);
        screen.findViewById(R.id.prev_button).performClick();
        assertEquals(1, screen.select_index);
    }

    /**
     * A wrong detection is reported to the camera's AI plug-in on the port it announces: directly for an IP camera,
     * through the recorder's cgiforward for an NVR channel; with the "reported" notice.
     */
    @Test
    public void aWrongDetectionIsReportedToTheCamera() throws Exception {
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").ai(true).start(0);
                CameraStandIn nvr = new CameraStandIn(Model.NVR, 4, "admin", "pass").ai(true).start(0)) {
            String report = "/setconfig?coldobjects&x=444&y=250&w=46&h=92&Object=Person";
            ColdObjectActivity direct = start(0, cam.port());
            play("the AI port", () -> direct.ai_port.equals(String.valueOf(cam.port())));
            direct.findViewById(R.id.feedback_button).performClick();
            play("the report", () -> cam.requests().contains(report));
            assertEquals(app().getString(R.string.reported), ShadowToast.getTextOfLatestToast());

            ColdObjectActivity forwarded = start(1, nvr.port());
            play("the AI port", () -> forwarded.ai_port.equals(String.valueOf(nvr.port())));
            forwarded.findViewById(R.id.feedback_button).performClick();
            play("the forwarded report", () -> nvr.requests().contains(report));
            assertTrue(nvr.requests().stream().anyMatch(r -> r.startsWith("/camerasetup?") && r.contains("cgiforward")));
        }
    }
}
