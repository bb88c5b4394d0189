package com.welvovio.AIZone;

import static com.welvovio.Fixtures.app;
import static com.welvovio.Fixtures.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.camera.CameraStandIn;
import stubs.camera.CameraStandIn.Model;

/** Editing a camera's AI detection zones (AIZoneActivity, which nothing in the app starts) on the camera/NVR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AIZoneScreenTest {

    /** The extras the screen reads: the camera, its channel and device type. */
    static AIZoneActivity start(int type, int port) {
        Intent extras = new Intent().putExtra("url", "127.0.0.1").putExtra("port", String.valueOf(port)).putExtra("username", "admin")
                .putExtra("password", "pass").putExtra("device_type", type).putExtra("channel", "1");
        return Robolectric.buildActivity(AIZoneActivity.class, extras.setClass(app(), AIZoneActivity.class)).setup().get();
    }

    static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /**
     * For a camera behind a recorder (type 1, through cgiforward) the screen loads the four zones and shows their
     * buttons; a corner dragged on the picture is uploaded in the camera's 1920x1080 coordinates on Back.
     */
    @Test
    public void aDraggedZoneCornerIsUploadedOnBack() throws Exception {
        try (CameraStandIn nvr = new CameraStandIn(Model.NVR, 4, "admin", "pass").ai(true).start(0)) {
            AIZoneActivity zones = start(1, nvr.port());
            assertEquals("AI Zone", ((TextView) zones.findViewById(R.id.title_textview)).getText().toString());
            View picture = zones.findViewById(R.id.iv);
            play("the zones shown", () -> picture.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, zones.findViewById(R.id.btn4).getVisibility());

            // zone 1's third corner is at (400, 700) of 1920x1080; the 720-pixel-wide screen shows it at 0.375 of that
            picture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 262));
            picture.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 225, 300));
            picture.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 225, 300));
            zones.findViewById(R.id.back_button).performClick();

            play("the zones uploaded", () -> nvr.requests().stream().anyMatch(r -> r.startsWith(
                    "/setconfig?detection_zone&zone=1&x1=100&y1=300&x2=400&y2=300&x3=600&y3=800&x4=100&y4=700&")));
            assertEquals(13, shadowOf(zones).getResultCode());
            assertTrue(zones.isFinishing());
        }
    }

    /** Back before the zones have loaded sends no zones, so the camera keeps the ones it has. */
    @Test
    public void backBeforeTheZonesLoadSendsNone() throws Exception {
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").ai(true).start(0)) {
            AIZoneActivity zones = start(0, cam.port());
            zones.findViewById(R.id.back_button).performClick();
            long settled = System.currentTimeMillis() + 2000;
            play("a moment for an upload", () -> System.currentTimeMillis() > settled);
            assertTrue(cam.requests().stream().noneMatch(r -> r.startsWith("/setconfig")));
            assertTrue(zones.isFinishing());
        }
    }

    /** Error path: a camera that does not answer gets the "AI is not available" notice. */
    @Test
    public void aCameraThatDoesNotAnswerHasNoAi() throws Exception {
        CameraStandIn gone = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0);
        gone.close();
        AIZoneActivity zones = start(0, gone.port());
        TextView notice = zones.findViewById(R.id.progress_label2);
        play("the notice", () -> notice.getText().toString().equals(app().getString(R.string.ai_not_available)));
        assertEquals(View.INVISIBLE, zones.findViewById(R.id.iv).getVisibility());
    }
}
