package com.welvovio.H264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.viewer.ipvideo.R;
import com.welvovio.Fixtures;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.camera.CameraStandIn;
import stubs.camera.CameraStandIn.Model;

/**
 * Live view on the device stand-ins: the X2 stand-in streams a camera once its live call is made;
 * the P2P relay stand-in streams a P2P NVR channel and forwards the NVR's CGIs to the NVR stand-in
 * at stub.p2p.target. For the phone's parts: the test's decoder reports a colour format as a
 * phone's does, each slot's TextureView gets a SurfaceTexture, and an image reader's surface stands
 * in for the buffers the compositor gives it (the host's surfaces made from a SurfaceTexture have
 * none).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    final Context app = RuntimeEnvironment.getApplication();
    final List<Byte> decoded_nal = new ArrayList<Byte>();
    final int[] queued = new int[4];
    CameraStandIn camera;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; StaticServer.stream_server[0] != null && i < 4; i++)
            queued[i] = StaticServer.stream_server[i].h264_media_codec.time / 100;
        Fixtures.decoder(decoded_nal);
        camera = new CameraStandIn(Model.NVR, 4, "admin", "pass").start(0);
        System.setProperty("stub.p2p.target", "127.0.0.1:" + camera.port());
        // the shared P2P server outlives a test; its timers run on this test's main looper
        if (StaticServer.p2p_nvr_lib() != null)
            StaticServer.p2p_nvr_lib().start();
    }

    @After
    public void tearDown() {
        camera.close();
        System.clearProperty("stub.p2p.target");
    }

    /** A CamList row: type "0" IP camera, "1" NVR channel, "3" P2P NVR channel; with audio and a digital output. */
    long camera(DBApi db, String name, String type, int father, int channel) {
        return db.AddCamList(new ArrayList<Object>(Arrays.asList(
                name, "127.0.0.1", "admin", "pass", type, "80", "", "0", "0", "", "00:0F:FC:00:00:0" + channel,
                80, channel, 1, 0, 0, 0, father, 80, "", "", "", 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", "")));
    }

    /** A view of four tiles (type 1, or 3 for an I/O view) holding the cameras in order. */
    long view(DBApi db, String name, int type, long... cameras) {
        long id = db.AddFavoriteList(new ArrayList<Object>(Arrays.asList(name, 4, type)));
        for (long cam : cameras)
            db.AddFavoriteContent(new ArrayList<Object>(Arrays.asList((int) cam, (int) id)));
        return id;
    }

    LiveActivity start(Intent extras) {
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, new Intent(app, LiveActivity.class).putExtras(extras)).setup().get();
        int[] slots = { R.id.play_surface1, R.id.play_surface2, R.id.play_surface3, R.id.play_surface4 };
        for (int id : slots)
            ((TextureView) live.findViewById(id)).setSurfaceTexture(new SurfaceTexture(0));
        return live;
    }

    /** Waits for the decoders of the slots to be bound to their surfaces and gives those buffers. */
    static void draw(LiveActivity live, int... slots) throws Exception {
        for (int i : slots) {
            await("slot " + i + "'s surface", () -> live.display_surface[i] != null);
            live.display_surface[i].transferFrom(ImageReader.newInstance(640, 480, ImageFormat.YUV_420_888, 2).getSurface());
        }
    }

    static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Frames queued into decoder slot i's MediaCodec in this test (its presentation time grows by 100 a frame). */
    int frames(int slot) {
        return StaticServer.stream_server[slot].h264_media_codec.time / 100 - queued[slot];
    }

    /** Whether the decoder was given an SPS (0x67). */
    boolean key_frame() {
        synchronized (decoded_nal) {
            return decoded_nal.contains((byte) 0x67);
        }
    }

    static String title(LiveActivity live) {
        return ((TextView) live.findViewById(R.id.title_textview)).getText().toString();
    }

    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void eachWayOfStartingOpensItsView() throws Exception {
        DBApi db = new DBApi(app).open();
        long door = camera(db, "Door", "0", 0, 0), gate = camera(db, "Gate", "0", 0, 1);
        long hall = camera(db, "Hall", "0", 0, 2), yard = camera(db, "Yard", "0", 0, 3);
        long front = view(db, "Front", 1, door, gate);
        view(db, "Lights", 3, hall);
        view(db, "Back", 1, hall, yard);
        db.close();
        // the current view is "Back", the third FavoriteList row
        app.getSharedPreferences("LILIN_H264_INITINFO", 0).edit().putInt("system_info_favorite_index", 3).commit();

        // drawer: the current view
        Intent menu = new Intent().putExtra("favorite_id", -1);
        // after adding a device: the new view's FavoriteList ID, which becomes the current view
        Intent added = new Intent().putExtra("favorite_id", (int) front);
        // a device row of the main list: the second father row
        Intent device = new Intent().putExtra("start_device", 1);
        // a notification: positions among the live views (no I/O views) and their cameras
        Intent alarm = new Intent().putExtra("start_live_view", 1).putExtra("start_live_channel", 1);

        // intent, title shown, channels started, channel chosen, current view's SequenceID after the start
        Object[][] rules = {
                { menu, "Back", new boolean[] { true, true, false, false }, 0, 3 },
                { added, "Front", new boolean[] { true, true, false, false }, 0, 1 },
                { device, "Gate", new boolean[] { true, false, false, false }, 0, 1 },
                { alarm, "Back", new boolean[] { true, true, false, false }, 1, 1 },
        };
        for (Object[] rule : rules) {
            LiveActivity live = start((Intent) rule[0]);
            assertEquals(rule[1], title(live));
            boolean[] started = (boolean[]) rule[2];
            for (int ch = 0; ch < started.length; ch++)
                assertEquals(rule[1] + " channel " + ch, started[ch], live.h264_connect[ch]);
            assertEquals(rule[3], live.channel_index);
            assertEquals(rule[4], app.getSharedPreferences("LILIN_H264_INITINFO", 0).getInt("system_info_favorite_index", 0));
            live.findViewById(R.id.back_button).performClick();
        }
    }

    @Test
    public void framesOfEachCameraReachItsDecoderSlotAndUncoverIt() throws Exception {
        DBApi db = new DBApi(app).open();
        long door = camera(db, "Door", "0", 0, 0);
        long nvr = camera(db, "NVR", "1", 0, 0);
        long gate = camera(db, "Gate", "1", (int) nvr, 1);
        view(db, "Front", 1, door, gate);
        db.close();

        LiveActivity live = start(new Intent().putExtra("favorite_id", -1));
        draw(live, 0, 1);
        await("frames in both slots, a key frame among them", () -> frames(0) >= 3 && frames(1) >= 3 && key_frame());

        // each slot's decoder draws on the surface made from that slot's TextureView
        int[] slots = { R.id.play_surface1, R.id.play_surface2 };
        for (int i = 0; i < slots.length; i++) {
            SurfaceTexture texture = ((TextureView) live.findViewById(slots[i])).getSurfaceTexture();
            assertTrue(live.display_surface[i].toString().contains(texture.toString()));
            assertSame(live.display_surface[i], StaticServer.stream_server[i].h264_media_codec.surface);
        }
        assertEquals(View.INVISIBLE, live.findViewById(R.id.img_surface1).getVisibility());
        assertEquals(View.INVISIBLE, live.findViewById(R.id.img_surface2).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.img_surface3).getVisibility());
        live.findViewById(R.id.back_button).performClick();
    }

    @Test
    public void controlsReachTheirDevicesAndPlaybackTakesOver() throws Exception {
        DBApi db = new DBApi(app).open();
        long nvr = camera(db, "P2P NVR", "3", 0, 0);
        long door = camera(db, "Door", "3", (int) nvr, 0);
        long gate = camera(db, "Gate", "0", 0, 1);
        view(db, "Front", 1, door, gate);
        view(db, "Back", 1, gate);
        long yard = Fixtures.camera(db, "Yard NVR", "1", camera.port(), 0, 0, "000FFC0000E5");
        Fixtures.camera(db, "Yard 1", "1", camera.port(), (int) yard, 0, "000FFC0000E5");
        Fixtures.camera(db, "Yard 2", "1", camera.port(), (int) yard, 1, "000FFC0000E5");
        db.close();

        LiveActivity live = start(new Intent().putExtra("favorite_id", -1));
        await("the P2P channel's first frame", () -> live.display_surface[0] != null);

        // a tap on the P2P channel's tile opens it alone, with its controls
        View pad = live.findViewById(R.id.touch_imageview);
        AbsoluteLayout.LayoutParams tile = (AbsoluteLayout.LayoutParams) live.findViewById(R.id.play_surface1).getLayoutParams();
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, tile.x + 1, tile.y + 1));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, tile.x + 1, tile.y + 1));
        assertEquals("Door", title(live));

        View up = live.findViewById(R.id.ptz_up_button);
        up.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        up.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
        live.findViewById(R.id.digital_output_button).performClick();
        await("the NVR's PTZ and relay requests", () -> camera.requests().containsAll(
                Arrays.asList("/PTZControl?camid=1&rtilt=4", "/PTZControl?camid=1&joystickstop=1", "/Relay?ON=1&CH=1")));

        draw(live, 0);
        await("a decoded picture", () -> frames(0) >= 3);
        live.findViewById(R.id.capture_button).performClick();
        File[] pictures = new File(Environment.getExternalStorageDirectory(), "DCIM/IPVideo").listFiles();
        assertNotNull(pictures);
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".jpg") && pictures[0].length() > 0);

        // playback takes over the connected P2P line; live view takes it back on return
        live.findViewById(R.id.playback_button).performClick();
        Intent playback = shadowOf(live).getNextStartedActivityForResult().intent;
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertTrue(playback.getBooleanExtra("live_to_playback_mode", false));
        assertTrue(playback.getBooleanExtra("live_p2p_connect_flag", false));
        assertEquals(32, playback.getIntegerArrayListExtra("live_p2p_profile_flag").size());
        assertEquals(-1, playback.getIntExtra("start_device", -1));
        live.onPause();
        assertTrue(StaticServer.p2p_nvr_lib().get_connect_flag("127.0.0.1"));
        StaticServer.x2_server.SetX2LibInterface(null);
        live.onRestart();
        assertSame(live, StaticServer.x2_server.x2lib_interface);
        draw(live, 0);
        int before = frames(0);
        await("frames again after playback", () -> frames(0) > before);

        // another view
        live.findViewById(R.id.back_button).performClick();     // the single view back to the quad view
        live.findViewById(R.id.favorite_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Back", title(live));
        assertEquals(2, app.getSharedPreferences("LILIN_H264_INITINFO", 0).getInt("system_info_favorite_index", 0));
        assertTrue(live.h264_connect[0]);
        live.findViewById(R.id.back_button).performClick();

        // a device row's live view (Yard NVR, the third father row) hands playback that device, not the view "Back"
        LiveActivity device = start(new Intent().putExtra("start_device", 2));
        device.findViewById(R.id.playback_button).performClick();
        Intent next = shadowOf(device).getNextStartedActivityForResult().intent;
        assertEquals(2, next.getIntExtra("start_device", -1));
        PlaybackActivity pb = Robolectric.buildActivity(PlaybackActivity.class, next).setup().get();
        assertEquals("Yard NVR", PlaybackScreenTest.text(pb, R.id.title_textview));
        Fixtures.play("the NVR's two channels played back", () -> camera.requests().stream().anyMatch(r -> r.startsWith("/gethdpbstream&channel=0x3&")));
        pb.findViewById(R.id.back_button).performClick();
        device.findViewById(R.id.back_button).performClick();
        assertEquals(2, app.getSharedPreferences("LILIN_H264_INITINFO", 0).getInt("system_info_favorite_index", 0));
    }

    @Test
    public void backStopsEveryStream() throws Exception {
        DBApi db = new DBApi(app).open();
        long door = camera(db, "Door", "0", 0, 0);
        long nvr = camera(db, "P2P NVR", "3", 0, 0);
        long gate = camera(db, "Gate", "3", (int) nvr, 1);
        view(db, "Front", 1, door, gate);
        db.close();

        LiveActivity live = start(new Intent().putExtra("favorite_id", -1));
        draw(live, 0, 1);
        await("frames of both cameras", () -> frames(0) >= 1 && frames(1) >= 1);
        assertEquals("127.0.0.1", StaticServer.p2p_get_id());

        live.findViewById(R.id.back_button).performClick();
        assertTrue(live.isFinishing());
        assertEquals("", StaticServer.p2p_get_id());
        assertFalse(StaticServer.p2p_nvr_lib().get_connect_flag("127.0.0.1"));
        for (int i = 0; i < 4; i++)
            assertFalse(StaticServer.stream_server[i].get_start_flag());
        // nothing streams any more: no frame reaches the X2 listener
        final int[] sent = new int[1];
        StaticServer.x2_server.SetX2LibInterface((X2LibInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { X2LibInterface.class }, (proxy, method, args) -> {
                    if (method.getName().equals("x2lib_DoUserVideoFrameCallFunction")) sent[0]++;
                    return null;
                }));
        Thread.sleep(500);
        assertEquals(0, sent[0]);
    }
}
