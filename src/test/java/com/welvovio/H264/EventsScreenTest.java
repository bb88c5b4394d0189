package com.welvovio.H264;

import static com.welvovio.Fixtures.app;
import static com.welvovio.Fixtures.camera;
import static com.welvovio.Fixtures.confirm;
import static com.welvovio.Fixtures.play;
import static com.welvovio.Fixtures.prefs;
import static com.welvovio.Fixtures.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.camera.CameraStandIn;
import stubs.camera.CameraStandIn.Model;

/** The event log (EventsActivity) over AlarmList rows as the app stores them, and its poll of the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventsScreenTest {

    static final LocalDate YESTERDAY = LocalDate.now().minusDays(1), LAST_WEEK = LocalDate.now().minusDays(7);

    /** The drawer's events item (no extras). */
    static EventsActivity start() {
        return Robolectric.buildActivity(EventsActivity.class, new Intent(app(), EventsActivity.class)).setup().get();
    }

    /** An AlarmList row as StreamTool.add_alarm stores an event: type name, date, time, engine type, channel and MAC. */
    static void event(DBApi db, String type, LocalDate date, String time, int deviceType, int channel, String mac) {
        db.AddAlarmList(new ArrayList<Object>(Arrays.asList(type, date.toString().replace('-', '/'), time, "127.0.0.1", 80, "",
                deviceType, channel, mac, 0, "", "")));
    }

    /** A recorder with its channel 2 "Gate", a camera "Door", and events of both and of a device no longer stored. */
    static void log() {
        DBApi db = new DBApi(app()).open();
        long nvr = camera(db, "Recorder", "1", 80, 0, 0, "000FFC0000A1");
        camera(db, "Gate", "1", 80, (int) nvr, 1, "000FFC0000A1");
        camera(db, "Door", "0", 80, 0, 0, "000FFC0000B2");
        event(db, "Alarm/Motion", YESTERDAY, "10:20:30", 1, 1, "000FFC0000A1");
        event(db, "Audio", LAST_WEEK, "08:00:05", 0, 0, "000ffc0000b2");
        event(db, "Alarm/Motion", YESTERDAY, "11:00:00", 0, 0, "000FFC0000FF");
        db.close();
    }

    /** Each row as the list shows it: device, date, time, channel, event. */
    static List<String> rows(EventsActivity events) {
        ListAdapter adapter = ((ListView) events.findViewById(R.id.alarm_listview)).getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            StringBuilder b = new StringBuilder();
            for (int id : new int[] { R.id.device_name_textview, R.id.date_textview, R.id.time_textview, R.id.channel_textview, R.id.msg_textview })
                b.append(b.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
            rows.add(b.toString());
        }
        return rows;
    }

    static String day(LocalDate d) {
        return String.format("%2d/%02d/%4d", d.getMonthValue(), d.getDayOfMonth(), d.getYear());
    }

    /**
     * The log lists the events of stored devices with the device's name (a channel under its recorder's), the
     * date, the time, the channel of a recorder and the event; events of devices no longer stored are left out.
     */
    @Test
    public void theLogListsTheEventsOfStoredDevices() {
        log();
        EventsActivity events = start();
        assertEquals(Arrays.asList("Recorder Gate|" + day(YESTERDAY) + "|10:20:30|ch:2|Alarm/Motion", "Door|" + day(LAST_WEEK) + "|08:00:05||Audio"),
                rows(events));
    }

    /** The footer buttons keep only motion events, only audio events, or all again. */
    @Test
    public void theFooterButtonsFilterByEventType() {
        log();
        EventsActivity events = start();
        events.findViewById(R.id.FooterMotionEventButton).performClick();
        assertEquals(1, rows(events).size());
        assertTrue(rows(events).get(0).endsWith("|Alarm/Motion"));
        events.findViewById(R.id.FooterAudioEventButton).performClick();
        assertEquals(1, rows(events).size());
        assertTrue(rows(events).get(0).endsWith("|Audio"));
        events.findViewById(R.id.FooterAllEventButton).performClick();
        assertEquals(2, rows(events).size());
    }

    /** The search button's date picker keeps only that day's events. */
    @Test
    public void aPickedDateKeepsThatDaysEvents() {
        log();
        EventsActivity events = start();
        events.findViewById(R.id.search_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(LAST_WEEK.getYear(), LAST_WEEK.getMonthValue() - 1, LAST_WEEK.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(events).size());
        assertTrue(rows(events).get(0).startsWith("Door|" + day(LAST_WEEK)));
    }

    /** The delete button, once confirmed, empties the event log and the list. */
    @Test
    public void deletingAllEmptiesTheLog() {
        log();
        EventsActivity events = start();
        events.findViewById(R.id.delete_button).performClick();
        confirm();
        assertEquals(0, rows(events).size());
        DBApi db = new DBApi(app()).open();
        assertEquals(0, db.GetAlarmListLength());
        db.close();
    }

    /** A tap on an event opens playback in alarm mode at the event's camera, channel, date and time. */
    @Test
    public void aTappedEventIsPlayedBack() {
        log();
        EventsActivity events = start();
        View row = ((ListView) events.findViewById(R.id.alarm_listview)).getAdapter().getView(0, null, null);
        row.findViewById(R.id.listitem_linearLayout).performClick();

        Intent playback = shadowOf(events).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertTrue(playback.getBooleanExtra("alarm_playback_mode", false));
        assertEquals("000FFC0000A1", playback.getStringExtra("alrm_mode_mac"));
        assertEquals(1, playback.getIntExtra("alarm_mode_channel", -1));
        assertEquals(1, playback.getIntExtra("alarm_device_type", -1));
        assertEquals(YESTERDAY.toString().replace('-', '/'), playback.getStringExtra("alarm_mode_date"));
        assertEquals("10:20:30", playback.getStringExtra("alarm_mode_time"));
    }

    /** With the log open, the cameras of the views are asked for the alarms of this phone, which the list then shows. */
    @Test
    public void newAlarmsOfTheCamerasAppearWhileTheLogIsOpen() throws Exception {
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0)) {
            StreamTool st = new StreamTool();
            String mac = st.get_sys_feature("127.0.0.1", String.valueOf(cam.port()), "admin", "pass", "0").MAC_address;
            st.send_command_withrv("127.0.0.1", String.valueOf(cam.port()), "admin", "pass", "SubscribeAndroid?add=phone-1");
            cam.addAlarm(0, 0, "");
            DBApi db = new DBApi(app()).open();
            view(db, "Front", 4, 1, camera(db, "Door", "0", cam.port(), 0, 0, mac));
            db.close();
            prefs().edit().putString("system_info_device_token", "phone-1").commit();

            EventsActivity events = start();

            play("the camera's alarm listed", () -> rows(events).size() == 1);
            assertTrue(cam.requests().contains("/SubscribeAndroid?get=phone-1"));
            assertTrue(rows(events).get(0), rows(events).get(0).matches("Door\\|" + day(LocalDate.now()) + "\\|\\d\\d:\\d\\d:\\d\\d\\|ch:1\\|Alarm/Motion"));
        }
    }

    /** Error path: an empty log, polled from a camera that refuses the stored login, stays an empty list. */
    @Test
    public void anEmptyLogAndARefusingCameraShowNothing() throws Exception {
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "changed").start(0)) {
            DBApi db = new DBApi(app()).open();
            view(db, "Front", 4, 1, camera(db, "Door", "0", cam.port(), 0, 0, "000FFC0000B2"));
            db.close();
            prefs().edit().putString("system_info_device_token", "phone-1").commit();

            EventsActivity events = start();
            play("the poll", () -> cam.requests().contains("/SubscribeAndroid?get=phone-1"));
            play("the poll to end", () -> !events.check_get_alarm_flag);
            assertEquals(0, rows(events).size());
        }
    }
}
