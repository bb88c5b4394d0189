package com.welvovio.H264;

import static com.welvovio.Fixtures.app;
import static com.welvovio.Fixtures.await;
import static com.welvovio.Fixtures.camera;
import static com.welvovio.Fixtures.choose;
import static com.welvovio.Fixtures.prefs;
import static com.welvovio.Fixtures.row;
import static com.welvovio.Fixtures.rows;
import static com.welvovio.Fixtures.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.camera.CameraStandIn;
import stubs.camera.CameraStandIn.Model;

/** Settings (drawer "Settings"), the per-device notification screen it opens, and the help page (drawer "Help"). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private static final String TOKEN = "fcm-token-0001";
    private static final String MAC = "00:0F:FC:00:00:20";

    /** HD, OSD and auto-fit switched, a date format, low bandwidth, a 15 s dwell (shown ticked again) and French chosen: Back writes them to the prefs. */
    @Test
    public void changedPreferencesAreSavedOnBack() {
        // setup() takes the activity through create, start and resume, so its buttons exist and
        // respond to performClick.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.full_hd_button).performClick();
        settings.findViewById(R.id.osd_button).performClick();
        settings.findViewById(R.id.full_screen_button).performClick();
        settings.findViewById(R.id.format_button).performClick();
        // Each dialog-opening click is answered by the following choose call, which picks the list
        // entry at the given position.
        choose(0);
        settings.findViewById(R.id.bandwidth_button).performClick();
        choose(1);
        settings.findViewById(R.id.dwell_button).performClick();
        choose(7);
        // Reopening the dwell dialog checks that the entry chosen before comes back ticked, so the
        // screen holds the choice before anything is saved.
        settings.findViewById(R.id.dwell_button).performClick();
        assertEquals(7, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        choose(7);
        settings.findViewById(R.id.language_button).performClick();
        choose(2);
        settings.findViewById(R.id.back_button).performClick();

        SharedPreferences p = prefs();
        // Expected values traced: entry 0 of the format list stores 0, entry 1 of bandwidth stores
        // 1, entry 7 of dwell stores 15 and entry 2 of language stores 2. HD reads 0 and OSD true
        // after their clicks. Auto-fit reads false even though its getter falls back to true.
        assertEquals(List.of(0, true, false, 0, 1, 15, 2), List.of(p.getInt("system_info_hd_mode", 0), p.getBoolean("system_info_osd", false),
                p.getBoolean("system_info_fullscreen", true), p.getInt("system_info_time_format", 1), p.getInt("system_info_bandwidth", 0),
                p.getInt("system_info_dodwell", 5), p.getInt("system_info_language", 0)));
        // The language button shows the chosen language's name as soon as it is picked.
        assertEquals("Français", ((TextView) settings.findViewById(R.id.language_button)).getText().toString());
        assertTrue(settings.isFinishing());
    }

    /** Alarm notifications switched off and on again: the camera in a view drops the phone's push subscription, then takes it back and is polled. */
    @Test
    public void alarmSwitchUnsubscribesAndResubscribesAtTheCamera() throws Exception {
        // The token is stored first so the settings screen has a value to send in the del and get
        // requests.
        prefs().edit().putString("system_info_device_token", TOKEN).commit();
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0)) {
            DBApi db = new DBApi(app()).open();
            view(db, "Lobby", 1, 1, camera(db, "Door", "0", cam.port(), 0, 0, MAC));
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.findViewById(R.id.alarm_notification_button).performClick();
            // Waiting for both the logged del request and the cleared check_del_alarm_flag makes
            // sure the background work has ended before the preference is read.
            await("the unsubscription", () -> cam.requests().contains("/SubscribeAndroid?del=" + TOKEN) && !settings.check_del_alarm_flag);
            assertEquals(0, prefs().getInt("system_info_notification", 1));

            settings.findViewById(R.id.alarm_notification_button).performClick();
            await("the subscription and the first poll", () -> cam.subscriptions().containsKey(TOKEN)
                    && cam.requests().contains("/SubscribeAndroid?get=" + TOKEN) && !settings.check_get_alarm_flag);
            assertEquals(1, prefs().getInt("system_info_notification", 0));
        }
    }

    /**
     * Device notification opened from the settings, a camera (checked before: CheckTime set) ticked, Back: its
     * motion push is on (EnableMotion 0) and the camera takes the phone's subscription.
     */
    @Test
    public void deviceTickedForNotificationsIsSubscribedAtTheCamera() throws Exception {
        prefs().edit().putString("system_info_device_token", TOKEN).commit();
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0)) {
            DBApi db = new DBApi(app()).open();
            long door = camera(db, "Door", "0", cam.port(), 0, 0, MAC);
            // Gives the camera a CheckTime value before the notification screen loads its list.
            db.UpdateCamListData((int) door, "CheckTime", "1765000000");
            view(db, "Lobby", 1, 1, door);
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.findViewById(R.id.device_notification_button).performClick();
            // Robolectric only records the started intent. It is reused below to build the screen
            // the click asked for.
            Intent opened = shadowOf(settings).getNextStartedActivity();
            assertEquals(DeviceNotificationActivity.class.getName(), opened.getComponent().getClassName());

            DeviceNotificationActivity devices = Robolectric.buildActivity(DeviceNotificationActivity.class, opened).setup().get();
            CheckBox tick = row(devices.cameras_listview, 0).findViewById(R.id.check_box);
            // The box starts unticked, so the click below turns notifications on for this camera.
            assertFalse(tick.isChecked());
            tick.performClick();
            devices.findViewById(R.id.back_button).performClick();
            // The pause flag must also be cleared, showing that alarm polling resumed after the
            // subscription.
            await("the subscription", () -> cam.subscriptions().containsKey(TOKEN) && !StaticServer.get_notification_pause_flag());
            // Column 14 of the camera's single row must now hold "0".
            assertEquals(List.of(List.of("0")), rows(db.GetOneCamList((int) door), 14));
            assertTrue(devices.isFinishing());
        }
    }

    /** Back with nothing changed leaves the app's alarm polling running. */
    @Test
    public void backWithNothingChangedLeavesAlarmPollingOn() {
        prefs().edit().putString("system_info_device_token", TOKEN).commit();
        // StaticServer keeps this flag in static state, so it is set explicitly here rather than
        // inherited from whatever ran earlier.
        StaticServer.set_notification_pause_flag(false);
        DeviceNotificationActivity devices = Robolectric.buildActivity(DeviceNotificationActivity.class).setup().get();
        devices.findViewById(R.id.back_button).performClick();
        assertFalse(StaticServer.get_notification_pause_flag());
        assertTrue(devices.isFinishing());
    }

    /** The screen shows the app's version and the last four characters of the push token. */
    @Test
    public void versionAndTokenTailAreShown() {
        // The token's last four characters are "cd34", which is what the label below must show.
        prefs().edit().putString("system_info_device_token", "fcm-token-ab12cd34").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("1.0.37.112", ((TextView) settings.findViewById(R.id.tv_Version_Number)).getText().toString());
        assertEquals("cd34", ((TextView) settings.findViewById(R.id.tv_RegID_Data)).getText().toString());
    }

    /** The help page is the one for the chosen language: English (the default) gets the English wiki, Japanese the Japanese one. */
    @Test
    public void helpLoadsThePageForTheLanguage() {
        HelpActivity english = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("https://wiki.vendor-docs.example/index.php/IPVideo_App?useskin=tweeki", shadowOf(english.mWebView).getLastLoadedUrl());
        assertEquals(app().getString(R.string.help), ((TextView) english.findViewById(R.id.title_textview)).getText().toString());
        // HelpActivity reads the language when it is set up, so only the second instance sees
        // index 9.
        prefs().edit().putInt("system_info_language", 9).commit();
        HelpActivity japanese = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("http://wiki.vendor-docs-jp.example/index.php/IPVideo_App_Jp?useskin=tweeki", shadowOf(japanese.mWebView).getLastLoadedUrl());
        // The help page needs JavaScript enabled on the web view.
        assertTrue(japanese.mWebView.getSettings().getJavaScriptEnabled());
    }
}
