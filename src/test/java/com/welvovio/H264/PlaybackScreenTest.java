package com.welvovio.H264;

import static com.welvovio.Fixtures.app;
import static com.welvovio.Fixtures.camera;
import static com.welvovio.Fixtures.play;
import static com.welvovio.Fixtures.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.viewer.ipvideo.R;
import com.welvovio.Fixtures;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.camera.CameraStandIn;
import stubs.camera.CameraStandIn.Model;

/**
 * The playback screen on the device stand-ins: the camera/NVR stand-in serves type 0 and 1 recordings over the app's
 * own socket reader, the X2 stand-in those of a DHD recorder (type 9).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackScreenTest {

    static final DateTimeFormatter CAMERA = DateTimeFormatter.ofPattern("yyyyMMddHHmm00");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:00");
    CameraStandIn device;
    PlaybackActivity screen;

    @After
    public void tearDown() {
        // Back leaves a single channel for the page first
        for (int i = 0; screen != null && !screen.isFinishing() && i < 3; i++)
            screen.findViewById(R.id.back_button).performClick();
        if (device != null) device.close();
    }

    /** The drawer's playback item, as MainActivity starts it. */
    static Intent drawer() {
        return new Intent().putExtra("alarm_playback_mode", false).putExtra("live_to_playback_mode", false)
                .putExtra("live_p2p_connect_flag", false).putIntegerArrayListExtra("live_p2p_profile_flag", new ArrayList<Integer>());
    }

    PlaybackActivity start(Intent extras) {
        screen = Robolectric.buildActivity(PlaybackActivity.class, new Intent(app(), PlaybackActivity.class).putExtras(extras)).setup().get();
        for (int id : new int[] { R.id.play_surface1, R.id.play_surface2, R.id.play_surface3, R.id.play_surface4 })
            ((TextureView) screen.findViewById(id)).setSurfaceTexture(new SurfaceTexture(0));
        return screen;
    }

    static String text(PlaybackActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** An IP camera that records to its SD card, in a view of its own. */
    long sdCamera(DBApi db, String name, int port) {
        long id = camera(db, name, "0", port, 0, 0, "000FFC000001");
        db.UpdateCamListData((int) id, "IsSDCardRec", "1");
        return id;
    }

    /** The camera stand-in as an IP camera that records to its SD card, the only camera of the view "Front". */
    void frontCamera() throws Exception {
        device = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0);
        DBApi db = new DBApi(app()).open();
        view(db, "Front", 4, 1, sdCamera(db, "Door", device.port()));
        db.close();
    }

    /** The drawer's playback plays the current view back from five minutes ago, on the camera's recording. */
    @Test
    public void playsTheViewBackFromFiveMinutesAgo() throws Exception {
        frontCamera();

        LocalDateTime before = LocalDateTime.now().minusMinutes(5);
        PlaybackActivity pb = start(drawer());
        LocalDateTime at = before.getMinute() == LocalDateTime.now().minusMinutes(5).getMinute() ? before : before.plusMinutes(1);

        assertEquals(at.format(SHOWN), text(pb, R.id.search_textview));
        play("the camera's recording", () -> device.requests().contains("/getstream?date=" + at.format(CAMERA)));
        assertEquals("Front", text(pb, R.id.title_textview));
    }

    /**
     * Each recorder type plays back its own way: an NVR (1) over the app's socket reader, a P2P NVR (3) through the
     * relay, a TUTK device (5) and a DHD recorder (9) through the X2 library; each shows the recording's time.
     */
    @Test
    public void eachRecorderTypePlaysBackItsOwnWay() throws Exception {
        device = new CameraStandIn(Model.NVR, 4, "admin", "pass").start(0);
        System.setProperty("stub.p2p.target", "127.0.0.1:" + device.port());
        DBApi db = new DBApi(app()).open();
        String[] types = { "1", "3", "5", "9" };
        for (String type : types) {
            long father = camera(db, "Recorder " + type, type, device.port(), 0, 0, "000FFC00000" + type);
            view(db, "View " + type, 4, 1, camera(db, "CH2", type, device.port(), (int) father, 1, "000FFC00000" + type));
        }
        db.close();
        // the shared P2P server outlives a test; its timers run on this test's main looper
        if (StaticServer.p2p_nvr_lib() != null)
            StaticServer.p2p_nvr_lib().start();
        try {
            for (int i = 0; i < types.length; i++) {
                com.welvovio.Fixtures.prefs().edit().putInt("system_info_favorite_index", i + 1).commit();
                PlaybackActivity pb = playing();
                if (i == 0) {   // channel 2 (bit 1) of the recorder, at the minute shown
                    String[] shown = text(pb, R.id.search_textview).split("[/ ]");
                    assertTrue(device.requests().contains("/gethdpbstream&channel=0x2&date=" + shown[2] + "/" + shown[0] + "/" + shown[1] + "&time=" + shown[3]));
                }
                pb.findViewById(R.id.back_button).performClick();
                screen = null;
            }
        } finally {
            StaticServer.p2p_nvr_lib().P2P_disconnect("127.0.0.1");   // playback leaves it to live view
            System.clearProperty("stub.p2p.target");
        }
    }

    /** An event row's playback, as EventsActivity starts it. */
    static Intent event(String mac, int channel, int type, LocalDateTime at) {
        return new Intent().putExtra("alarm_playback_mode", true).putExtra("alrm_mode_mac", mac).putExtra("alarm_mode_channel", channel)
                .putExtra("alarm_device_type", type).putExtra("alarm_mode_date", at.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")))
                .putExtra("alarm_mode_time", at.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
    }

    /**
     * In alarm mode: an event plays back on its own camera from the event's time: a recorder channel to the
     * second, an IP camera from the event's whole minute, and a cloud device's event (type 10) on the channel its route
     * names.
     */
    @Test
    public void alarmPlaybackStartsAtTheEventOnItsCamera() throws Exception {
        device = new CameraStandIn(Model.NVR, 4, "admin", "pass").start(0);
        try (CameraStandIn ipcam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0)) {
            DBApi db = new DBApi(app()).open();
            long nvr = camera(db, "Recorder", "1", device.port(), 0, 0, "000FFC0000A1");
            camera(db, "Gate", "1", device.port(), (int) nvr, 1, "000FFC0000A1");
            camera(db, "Door", "0", ipcam.port(), 0, 0, "000FFC0000B2");
            long cloud = camera(db, "Box", "10", 80, 0, 0, "000FFC0000C3");
            db.UpdateCamListData((int) cloud, "szProtocol", "000ffc0000a1/1#2");
            db.close();
            LocalDateTime day = LocalDateTime.now().minusDays(1);
            LocalDateTime gate = day.withHour(10).withMinute(20).withSecond(30), door = gate.plusHours(1), box = gate.plusHours(2);
            DateTimeFormatter nvrTime = DateTimeFormatter.ofPattern("'date='yyyy/MM/dd'&time='HH:mm:ss");

            PlaybackActivity pb = start(event("000FFC0000A1", 1, 1, gate));
            play("the channel's recording", () -> device.requests().contains("/gethdpbstream&channel=0x2&" + gate.format(nvrTime)));
            assertEquals("Gate", text(pb, R.id.title_textview));
            assertEquals(View.INVISIBLE, pb.findViewById(R.id.favorite_button).getVisibility());
            pb.findViewById(R.id.back_button).performClick();

            start(event("000FFC0000B2", 0, 0, door));
            play("the camera's recording", () -> ipcam.requests().contains("/getstream?date=" + door.format(CAMERA)));
            screen.findViewById(R.id.back_button).performClick();

            start(event("000FFC0000C3", 0, 10, box));
            play("the routed channel's recording", () -> device.requests().contains("/gethdpbstream&channel=0x2&" + box.format(nvrTime)));
        }
    }

    /** Lets the screen draw a few frames, as a device does, so that scrolls and animations move on. */
    static void settle(PlaybackActivity pb) {
        Bitmap frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pb.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }

    /** The search button's date picker, then its time picker, as a user sets them. */
    static void pick(PlaybackActivity pb, LocalDateTime at) {
        pickDate(pb, at);
        pickTime(at);
    }

    static void pickDate(PlaybackActivity pb, LocalDateTime at) {
        pb.findViewById(R.id.search_button).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.getYear(), at.getMonthValue() - 1, at.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickTime(LocalDateTime at) {
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.getHour(), at.getMinute());
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A date and a time picked by the search button restart playback at that minute. */
    @Test
    public void aPickedDateAndTimeRestartPlaybackThere() throws Exception {
        frontCamera();
        PlaybackActivity pb = start(drawer());
        LocalDateTime picked = LocalDateTime.now().minusDays(2).withHour(9).withMinute(5);

        play("the first playback", () -> device.requests().stream().anyMatch(r -> r.startsWith("/getstream?date=")));
        pickDate(pb, picked);   // the date alone already moves the view's camera to that day
        play("the picked day", () -> device.requests().stream().anyMatch(r -> r.startsWith("/getstream?date=" + picked.format(CAMERA).substring(0, 8))));
        pickTime(picked);

        assertEquals(picked.format(SHOWN), text(pb, R.id.search_textview));
        play("the recording of the picked minute", () -> device.requests().contains("/getstream?date=" + picked.format(CAMERA)));
    }

    /** Dragging the hour strip back an hour restarts playback an hour earlier (two pixels a minute). */
    @Test
    public void seekingOnTheHourStripRestartsPlaybackThere() throws Exception {
        device = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0);
        DBApi db = new DBApi(app()).open();
        camera(db, "Door", "0", device.port(), 0, 0, "000FFC0000B2");
        db.close();
        LocalDateTime event = LocalDateTime.now().minusDays(1).withHour(10).withMinute(20).withSecond(30);
        PlaybackActivity pb = start(event("000FFC0000B2", 0, 0, event));
        settle(pb);
        HorizontalScrollView strip = pb.findViewById(R.id.hour_scrollview);

        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        strip.scrollBy(-120, 0);     // what the finger's drag scrolls
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300));
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300));

        LocalDateTime seek = event.minusHours(1).withSecond(0);
        assertEquals(seek.format(SHOWN), text(pb, R.id.search_textview));
        play("the recording an hour earlier", () -> device.requests().contains("/getstream?date=" + seek.format(CAMERA)));
    }

    static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 10, 0);
    }

    /**
     * Rule: a playback time puts the hour strip and the play icon where they give the same minute back (strip
     * scroll / 2 + icon position): mid-morning, midnight and a time whose icon sits at the strip's first screen.
     */
    @Test
    public void theTimelineShowsTheTimeItIsSetTo() throws Exception {
        PlaybackActivity pb = start(drawer());
        HorizontalScrollView strip = pb.findViewById(R.id.hour_scrollview);
        SeekBar icon = pb.findViewById(R.id.play_icon_seekbar);
        for (int[] t : new int[][] { { 10, 20 }, { 0, 0 }, { 2, 35 }, { 17, 59 } }) {
            pb.set_play_icon(t[0], t[1]);
            settle(pb);
            assertEquals(t[0] + ":" + t[1], t[0] * 60 + t[1], icon.getProgress() + strip.getScrollX() / 2);
        }
    }

    /** A recorder of the given type ("2" NAV, "9" DHD) with one channel, in a one-tile view of its own. */
    void recorder(String type, String name, String mac) {
        DBApi db = new DBApi(app()).open();
        long father = camera(db, "Recorder", type, device.port(), 0, 0, mac);
        view(db, name, 1, 1, camera(db, name, type, device.port(), (int) father, 0, mac));
        db.close();
    }

    /** Starts the drawer's playback and waits for the recording's first seconds to be shown. */
    PlaybackActivity playing() throws Exception {
        PlaybackActivity pb = start(drawer());
        String shown = "Playback time: " + text(pb, R.id.search_textview).substring(0, 16);
        play("the recording shown", () -> text(pb, R.id.PlaybackTime_textview).startsWith(shown));
        return pb;
    }

    /** Fast-forward, back to normal speed, pause and resume reach a NAV recorder as its play-status commands. */
    @Test
    public void fastForwardAndPauseReachTheRecorder() throws Exception {
        device = new CameraStandIn(Model.NAV, 4, "admin", "pass").start(0);
        recorder("2", "Hall", "000FFC0000D4");
        PlaybackActivity pb = playing();

        pb.findViewById(R.id.video_ff_button).performClick();
        assertEquals("2x >>", text(pb, R.id.video_speed_textview));
        play("twice the speed", () -> device.requests().contains("/cmd=setplaystatus&playspeed=2&nowait=1"));
        pb.findViewById(R.id.video_pause_button).performClick();
        assertEquals("", text(pb, R.id.video_speed_textview));
        play("normal speed", () -> device.requests().contains("/cmd=setplaystatus&playspeed=1&nowait=1"));
        pb.findViewById(R.id.video_pause_button).performClick();
        play("a pause", () -> device.requests().contains("/cmd=setplaystatus&playstatus=pause&nowait=1"));
        pb.findViewById(R.id.video_pause_button).performClick();
        play("playing again", () -> device.requests().contains("/cmd=setplaystatus&playstatus=playing&nowait=1"));
    }

    /** The speaker button lets the recording's sound reach the phone's audio output, and stops it again. */
    @Test
    public void theSpeakerButtonSwitchesTheRecordingsSound() throws Exception {
        device = new CameraStandIn(Model.DVR, 4, "admin", "pass").start(0);
        recorder("9", "Yard", "000FFC0000E5");
        final int[] played = new int[1];
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
        PlaybackActivity pb = playing();
        assertEquals(0, played[0]);

        pb.findViewById(R.id.speaker_button).performClick();
        play("sound", () -> played[0] > 0);
        pb.findViewById(R.id.speaker_button).performClick();
        settle(pb);
        int heard = played[0];
        Thread.sleep(500);
        settle(pb);
        assertEquals(heard, played[0]);
    }

    static File[] saved() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/IPVideo").listFiles();
    }

    /** The capture button saves the shown picture as a JPEG in DCIM/IPVideo. */
    @Test
    public void theCaptureButtonSavesTheShownPicture() throws Exception {
        Fixtures.decoder(null);
        device = new CameraStandIn(Model.DVR, 4, "admin", "pass").start(0);
        recorder("9", "Yard", "000FFC0000E5");
        PlaybackActivity pb = playing();
        play("the slot's surface", () -> pb.display_surface[0] != null);
        // the buffers the compositor gives the surface on a phone
        pb.display_surface[0].transferFrom(ImageReader.newInstance(640, 480, ImageFormat.YUV_420_888, 2).getSurface());
        play("a decoded picture", () -> StaticServer.StreamServerGetImageWidth(0, 0) > 0);

        pb.findViewById(R.id.capture_button).performClick();

        File[] pictures = saved();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".jpg"));
        try (FileInputStream in = new FileInputStream(pictures[0])) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    /** The record button writes the recording to an AVI clip in DCIM/IPVideo that grows until it is pressed again. */
    @Test
    public void theRecordButtonWritesAGrowingClip() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "DCIM/IPVideo").mkdirs();
        device = new CameraStandIn(Model.DVR, 4, "admin", "pass").start(0);
        recorder("9", "Yard", "000FFC0000E5");
        PlaybackActivity pb = playing();
        Thread.sleep(1600);     // the button takes one press in 1.5 s, counted from the start

        pb.findViewById(R.id.video_rec_button).performClick();
        File clip = saved()[0];
        assertTrue(clip.getName().endsWith(".avi"));
        play("the clip's first frames", () -> clip.length() > 0);
        long first = clip.length();
        play("the clip growing", () -> clip.length() > first);
        Thread.sleep(1600);
        pb.findViewById(R.id.video_rec_button).performClick();
        long stopped = clip.length();
        Thread.sleep(300);
        settle(pb);
        assertEquals(stopped, clip.length());
        assertEquals(clip.getPath(), ShadowToast.getTextOfLatestToast() + ".avi");
    }

    /** A view picked from the view list is played back instead and becomes the current view. */
    @Test
    public void aViewPickedFromTheListIsPlayedBack() throws Exception {
        frontCamera();
        try (CameraStandIn back = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0)) {
            DBApi db = new DBApi(app()).open();
            long yard = view(db, "Back", 4, 1, sdCamera(db, "Yard", back.port()));
            db.close();
            PlaybackActivity pb = start(drawer());

            pb.findViewById(R.id.favorite_button).performClick();
            Fixtures.choose(1);

            assertEquals("Back", text(pb, R.id.title_textview));
            assertEquals(yard, Fixtures.prefs().getInt("system_info_favorite_index", 0));
            play("the other view's recording", () -> back.requests().stream().anyMatch(r -> r.startsWith("/getstream?date=")));
        }
    }

    /**
     * A swipe on an 8-channel recorder's view turns to its second page, whose channels the recorder then plays
     * back, and a tap on a tile shows that channel alone.
     */
    @Test
    public void swipesTurnThePagesAndATapShowsOneChannel() throws Exception {
        device = new CameraStandIn(Model.NVR, 8, "admin", "pass").start(0);
        DBApi db = new DBApi(app()).open();
        long nvr = camera(db, "Recorder", "1", device.port(), 0, 0, "000FFC0000A1");
        long[] channels = new long[8];
        for (int c = 0; c < 8; c++)
            channels[c] = camera(db, "CH" + (c + 1), "1", device.port(), (int) nvr, c, "000FFC0000A1");
        view(db, "Store", 8, 1, channels);
        db.close();
        PlaybackActivity pb = start(drawer());
        play("the first page's channels", () -> device.requests().stream().anyMatch(r -> r.startsWith("/gethdpbstream&channel=0xf&")));

        View pad = pb.findViewById(R.id.touch_imageview);
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 600));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50));
        play("the second page's channels", () -> device.requests().stream().anyMatch(r -> r.startsWith("/gethdpbstream&channel=0xf0&")));

        AbsoluteLayout.LayoutParams tile = (AbsoluteLayout.LayoutParams) pb.findViewById(R.id.mjpeg_surface6).getLayoutParams();
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tile.x + 5, tile.y + 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, tile.x + 5, tile.y + 5, 0));
        assertEquals("CH6", text(pb, R.id.title_textview));

        // a left swipe too short to restart the streams keeps the channel, as a right one does
        View shown = pb.ui_imageView[pb.channel_index];
        shown.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        shown.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 220));
        assertEquals("CH6", text(pb, R.id.title_textview));
    }

    /** The backup button opens the backup screen for the shown channel; back from it, playback starts again. */
    @Test
    public void theBackupButtonOpensBackupForTheShownChannel() throws Exception {
        frontCamera();
        LocalDateTime recorded = LocalDateTime.now().minusDays(7);     // the stand-in's recording starts 7 days back at 00:00
        PlaybackActivity pb = start(drawer());
        play("the camera's recording", () -> device.requests().size() == 1);

        pb.findViewById(R.id.backup_button).performClick();

        ShadowActivity.IntentForResult backup = shadowOf(pb).getNextStartedActivityForResult();
        assertEquals(BackupActivity.class.getName(), backup.intent.getComponent().getClassName());
        assertEquals(20, backup.requestCode);
        Bundle extras = backup.intent.getExtras();
        assertEquals(0, extras.getInt("device_type"));
        assertEquals(device.port(), extras.getInt("port"));
        assertEquals("127.0.0.1", extras.getString("url"));
        assertEquals(recorded.getDayOfMonth(), extras.getInt("backup_data_start_day"));
        assertEquals(recorded.getMonthValue(), extras.getInt("backup_data_start_month"));
        assertEquals(0, extras.getInt("backup_data_start_hour"));

        shadowOf(pb).receiveResult(backup.intent, 20, new Intent().putExtra("return_value", -1));
        play("the recording again", () -> device.requests().size() == 2);
    }

    /** Error path: a camera that does not answer gets the video-loss picture after 30 seconds. */
    @Test
    public void aCameraThatDoesNotAnswerShowsVideoLoss() throws Exception {
        CameraStandIn gone = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0);
        gone.close();
        DBApi db = new DBApi(app()).open();
        view(db, "Front", 4, 1, sdCamera(db, "Door", gone.port()));
        db.close();
        PlaybackActivity pb = start(drawer());
        ImageView tile = pb.findViewById(R.id.mjpeg_surface1);
        assertNotSame(pb.vloss_bitmap, ((BitmapDrawable) tile.getDrawable()).getBitmap());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertSame(pb.vloss_bitmap, ((BitmapDrawable) tile.getDrawable()).getBitmap());
    }

    /**
     * Rule: a start after the end of the recording moves to that end: an IP camera's to the end itself, an NVR
     * channel's to five minutes before it.
     */
    @Test
    public void aStartAfterTheRecordingMovesToItsEnd() throws Exception {
        frontCamera();
        try (CameraStandIn nvr = new CameraStandIn(Model.NVR, 4, "admin", "pass").start(0)) {
            DBApi db = new DBApi(app()).open();
            long father = camera(db, "Recorder", "1", nvr.port(), 0, 0, "000FFC0000A1");
            view(db, "Store", 4, 1, camera(db, "CH1", "1", nvr.port(), (int) father, 0, "000FFC0000A1"));
            db.close();
            LocalDateTime tomorrow = LocalDateTime.now().plusDays(1).withHour(10).withMinute(0);
            DateTimeFormatter camera = DateTimeFormatter.ofPattern("'/getstream?date='yyyyMMddHHmmss");
            DateTimeFormatter recorder = DateTimeFormatter.ofPattern("'/gethdpbstream&channel=0x1&date='yyyy/MM/dd'&time='HH:mm:ss");

            // the recording's end is when the range was asked for: after the start, before the first recording
            LocalDateTime from = LocalDateTime.now().withNano(0);
            PlaybackActivity pb = start(drawer());
            play("the first recording", () -> device.requests().size() == 1);
            LocalDateTime to = LocalDateTime.now();
            pick(pb, tomorrow);
            play("the recording's end", () -> device.requests().size() == 2);
            LocalDateTime end = LocalDateTime.parse(device.requests().get(1), camera);
            assertTrue(end + " in " + from + ".." + to, !end.isBefore(from) && !end.isAfter(to));
            pb.findViewById(R.id.back_button).performClick();

            Fixtures.prefs().edit().putInt("system_info_favorite_index", 2).commit();
            LocalDateTime from2 = LocalDateTime.now().withNano(0);
            pb = start(drawer());
            play("the first recording", () -> nvr.requests().size() == 1);
            LocalDateTime to2 = LocalDateTime.now();
            pick(pb, tomorrow);
            play("five minutes before the recording's end", () -> nvr.requests().size() == 2);
            LocalDateTime before = LocalDateTime.parse(nvr.requests().get(1), recorder).plusMinutes(5);
            assertTrue(before + " in " + from2 + ".." + to2, !before.isBefore(from2) && !before.isAfter(to2));
        }
    }

    /**
     * Rule (time bias): a recorder stamps its recording with its own clock's time; in a phone zone other than UTC
     * the screen shows the recording at the time it was asked for, not shifted by the zone's offset.
     */
    @Test
    public void recordingTimesShowInThePhonesZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            device = new CameraStandIn(Model.NVR, 4, "admin", "pass").start(0);
            DBApi db = new DBApi(app()).open();
            long nvr = camera(db, "Recorder", "1", device.port(), 0, 0, "000FFC0000A1");
            camera(db, "Gate", "1", device.port(), (int) nvr, 1, "000FFC0000A1");
            db.close();
            LocalDateTime event = LocalDateTime.now().minusDays(1).withHour(10).withMinute(20).withSecond(30);

            PlaybackActivity pb = start(event("000FFC0000A1", 1, 1, event));

            String shown = "Playback time: " + event.format(DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:3"));
            play("the event's time", () -> text(pb, R.id.PlaybackTime_textview).startsWith(shown));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
