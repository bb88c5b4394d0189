package com.welvovio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvovio.H264.DBApi;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;

/** What the job tests share: the app's context and prefs, rows stored as the app stores them, waiting and touching. */
public final class Fixtures {

    private Fixtures() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own preferences file. */
    public static SharedPreferences prefs() {
        return app().getSharedPreferences("LILIN_H264_INITINFO", 0);
    }

    /**
     * A CamList row as DBApi.AddCamList takes it: type "0" IP camera, "1" NVR, "3" P2P NVR, "5" TUTK, "9" DHD, "10" I/O
     * box; children carry their father's id and their channel.
     */
    public static long camera(DBApi db, String name, String type, int port, int father, int channel, String mac) {
        return db.AddCamList(new ArrayList<Object>(Arrays.asList(
                name, "127.0.0.1", "admin", "pass", type, String.valueOf(port), "", "0", "0", "", mac,
                port, channel, 1, 0, 0, 0, father, port, "", "", "", 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", "")));
    }

    /** A view (FavoriteList type 1, or 3 for an I/O view) of the given tile count, holding the cameras in order. */
    public static long view(DBApi db, String name, int tiles, int type, long... cameras) {
        long id = db.AddFavoriteList(new ArrayList<Object>(Arrays.asList(name, tiles, type)));
        for (long cam : cameras)
            db.AddFavoriteContent(new ArrayList<Object>(Arrays.asList((int) cam, (int) id)));
        return id;
    }

    /** Column values of every row of a cursor (closed here), each row as a list of strings. */
    public static List<List<String>> rows(Cursor c, int... columns) {
        List<List<String>> rows = new ArrayList<List<String>>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            List<String> row = new ArrayList<String>();
            for (int col : columns) row.add(c.getString(col));
            rows.add(row);
        }
        c.close();
        return rows;
    }

    /** Runs the main looper until done holds, for at most 30 s of real time (the app's threads work meanwhile). */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Like await, but the main looper's clock moves on 100 ms a step, so the app's timers (its command queues) run. */
    public static void play(String what, Callable<Boolean> done) throws Exception {
        await(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.call();
        });
    }

    /**
     * Gives MediaCodec an H.264 decoder as a phone has one (the host has none): it passes each access unit through,
     * noting its NAL header in nal (when given), and reports the colour format a phone's decoder reports for a surface.
     */
    public static void decoder(List<Byte> nal) {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                        if (nal != null) {
                            synchronized (nal) {
                                nal.add(in.get(in.position() + 4));
                            }
                        }
                        out.put(in);
                    }

                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    }
                }));
    }

    /** A finger down and up on the view, for the screens that act on touch events rather than clicks. */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view at a position of a list on screen, after the pending layout has run. */
    public static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Picks an item of the newest alert dialog's choice list, as a tap on it does. */
    public static void choose(int position) {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the newest alert dialog. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the newest alert dialog, or null. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }
}
