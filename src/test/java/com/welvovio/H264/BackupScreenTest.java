package com.welvovio.H264;

import static com.welvovio.Fixtures.app;
import static com.welvovio.Fixtures.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.camera.CameraStandIn;
import stubs.camera.CameraStandIn.Model;

/** The backup screen as the playback screen opens it, on the NVR stand-in (type 1) and the X2 stand-in (DHD, type 9). */
@RunWith(RobolectricTestRunner.class)
public class BackupScreenTest {

    CameraStandIn device;
    BackupActivity screen;

    @After
    public void tearDown() {
        if (screen != null) screen.findViewById(R.id.back_button).performClick();
        if (device != null) device.close();
    }

    /** The extras PlaybackActivity's backup button passes: the shown channel and the recorded range. */
    BackupActivity start(int type, int port, LocalDateTime from, LocalDateTime to) {
        Intent extras = new Intent().putExtra("decode_id", 0).putExtra("device_type", type).putExtra("url", "127.0.0.1")
                .putExtra("port", port).putExtra("username", "admin").putExtra("password", "pass").putExtra("channel", 1)
                .putExtra("video_mode", 1).putExtra("speaker_eanble_flag", true).putExtra("video_ff_eanble_flag", true)
                .putExtra("timebias", 0f).putExtra("favorite_index", 0)
                .putExtra("backup_data_start_year", from.getYear()).putExtra("backup_data_start_month", from.getMonthValue())
                .putExtra("backup_data_start_day", from.getDayOfMonth()).putExtra("backup_data_start_hour", from.getHour())
                .putExtra("backup_data_start_min", from.getMinute()).putExtra("backup_data_end_year", to.getYear())
                .putExtra("backup_data_end_month", to.getMonthValue()).putExtra("backup_data_end_day", to.getDayOfMonth())
                .putExtra("backup_data_end_hour", to.getHour()).putExtra("backup_data_end_min", to.getMinute());
        screen = Robolectric.buildActivity(BackupActivity.class, extras.setClass(app(), BackupActivity.class)).setup().get();
        return screen;
    }

    static String text(BackupActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** As the button shows a time (month/day/year, the default format). */
    static String shown(LocalDateTime t) {
        return String.format("%2d/%02d/%4d %2d:%02d", t.getMonthValue(), t.getDayOfMonth(), t.getYear(), t.getHour(), t.getMinute());
    }

    /** Picks today in a calendar and the given time in the time picker that follows. */
    static void pick(View calendar, int hour, int minute) {
        TextView today = null;
        H264CalendarView view = (H264CalendarView) calendar;
        for (int i = 0; i < 42; i++)
            if (view.CalendarDate[i].day == LocalDateTime.now().getDayOfMonth()) today = view.data_testview[i];
        long now = SystemClock.uptimeMillis();
        today.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        calendar.findViewById(R.id.ok_button).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The range is the start the playback screen handed over plus the duration (3 minutes); a start picked on the
     * calendar moves the end with it, across midnight; the duration bar moves the end; an end picked moves the start
     * back by the duration. The screen shows the channel and the phone's free space.
     */
    @Test
    public void theRangeFollowsTheStartTheEndAndTheDuration() {
        LocalDateTime from = LocalDateTime.now().minusDays(3).withHour(10).withMinute(0), today = LocalDateTime.now();
        BackupActivity backup = start(1, 80, from, from.plusDays(3));
        assertEquals(shown(from), text(backup, R.id.start_time_button));
        assertEquals(shown(from.plusMinutes(3)), text(backup, R.id.end_time_button));
        assertEquals("2", text(backup, R.id.channel_textview));
        long free = new File(Environment.getExternalStorageDirectory(), "DCIM/IPVideo").getFreeSpace() / 1024 / 1024;
        assertTrue(Math.abs(free - Long.parseLong(text(backup, R.id.backup_free_space_info_textview))) < 64);

        backup.findViewById(R.id.start_time_button).performClick();
        assertEquals(View.VISIBLE, backup.findViewById(R.id.StartTime_calendar).getVisibility());
        pick(backup.findViewById(R.id.StartTime_calendar), 23, 58);
        assertEquals(shown(today.withHour(23).withMinute(58)), text(backup, R.id.start_time_button));
        assertEquals(shown(today.plusDays(1).withHour(0).withMinute(1)), text(backup, R.id.end_time_button));

        ((SeekBar) backup.findViewById(R.id.duration_seekbar)).setProgress(4);
        assertEquals("5 " + backup.getString(R.string.minute), text(backup, R.id.duration_info_textview));
        assertEquals(shown(today.plusDays(1).withHour(0).withMinute(3)), text(backup, R.id.end_time_button));

        backup.findViewById(R.id.end_time_button).performClick();
        pick(backup.findViewById(R.id.EndTime_calendar), 10, 2);
        assertEquals(shown(today.withHour(10).withMinute(2)), text(backup, R.id.end_time_button));
        assertEquals(shown(today.withHour(9).withMinute(57)), text(backup, R.id.start_time_button));
    }

    static File clip() {
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/IPVideo").listFiles();
        return saved == null || saved.length == 0 ? null : saved[0];
    }

    /** Runs the backup button and checks that an AVI clip is written and grows until OK stops it. */
    void backsUpToAGrowingClip(BackupActivity backup) throws Exception {
        backup.findViewById(R.id.backup_button).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        play("the clip", () -> clip() != null && clip().length() > 0);
        File clip = clip();
        assertTrue(clip.getName().endsWith(".avi"));
        long first = clip.length();
        play("the clip growing", () -> clip.length() > first);
        play("the progress shown", () -> progress.getProgress() > 0);

        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));    // a DHD's stop goes out on the command queue
        long stopped = clip.length();
        Thread.sleep(300);
        assertEquals(stopped, clip.length());
    }

    /** The backup button downloads the chosen start of an NVR channel's recording into a growing AVI clip. */
    @Test
    public void anNvrBackupWritesTheRecordingToAClip() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "DCIM/IPVideo").mkdirs();
        device = new CameraStandIn(Model.NVR, 4, "admin", "pass").start(0);
        LocalDateTime from = LocalDateTime.now().minusDays(1).withHour(8).withMinute(30).withSecond(0);
        BackupActivity backup = start(1, device.port(), from, from.plusHours(1));

        backsUpToAGrowingClip(backup);
        assertTrue(device.requests().contains("/gethdpbstream&channel=0x2&date=" + from.getYear() + String.format("/%02d/%02d&time=08:30:00", from.getMonthValue(), from.getDayOfMonth())));
    }

    /** For a DHD recorder (type 9): the X2 library connects, seeks to the start and its frames fill the clip. */
    @Test
    public void aDhdBackupWritesTheRecordingToAClip() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "DCIM/IPVideo").mkdirs();
        LocalDateTime from = LocalDateTime.now().minusDays(1).withHour(8).withMinute(30).withSecond(0);
        backsUpToAGrowingClip(start(9, 80, from, from.plusHours(1)));
    }
}
