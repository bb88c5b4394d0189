/*
 * Drives MainActivity under Robolectric. start() builds it through an ActivityController kept in a
 * field, so tests can later pause, stop, restart or resume it, or send it a new intent. Tests seed
 * DBApi through Fixtures either before or after start, tap rows, buttons and drawer items, and
 * read the started intents off the activity's shadow with next(), which also checks the target
 * class and request code. shown() flattens each row of the main list into one string, so a single
 * assertion compares the whole list. After each test the activity's check_alarm_flag is cleared.
 */
package com.welvovio.lilinviewer;

import static com.welvovio.Fixtures.app;
import static com.welvovio.Fixtures.prefs;
import static com.welvovio.Fixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.viewer.ipvideo.R;
import com.welvovio.Fixtures;
import com.welvovio.H264.AddDevicesActivity;
import com.welvovio.H264.DBApi;
import com.welvovio.H264.DataList;
import com.welvovio.H264.EditDeviceActivity;
import com.welvovio.H264.EditViewActivity;
import com.welvovio.H264.EventsActivity;
import com.welvovio.H264.HelpActivity;
import com.welvovio.H264.IOControlActivity;
import com.welvovio.H264.LiveActivity;
import com.welvovio.H264.ManuallyAddActivity;
import com.welvovio.H264.PlaybackActivity;
import com.welvovio.H264.SettingsActivity;
import com.welvovio.H264.ViewSetupActivity;
import com.welvovio.SystemSetCloud.ActivityCloudUpDn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: its list, drawer, buttons, the notification it is opened from and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set by start(). It is kept so that lifecycle steps after setup, and newIntent, can be driven
     * later.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    /**
     * Every test that touches main must call this first. setup() takes the activity through
     * create, start and resume.
     */
    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return main = controller.get();
    }

    @After
    public void stopThreads() {
        // main stays null in a test that fails before start(), hence the check.
        if (main != null) main.check_alarm_flag = false;
    }

    /** The texts of each row of the main list, as shown. */
    List<String> shown() {
        // Each row becomes the name text, then the favorite text, then "|", the address, "|" and
        // the channel count. For example, a view row reads "Favourites||4 ch" because its address
        // is empty.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < main.cameras_listview.getCount(); i++) {
            View row = row(i);
            rows.add(text(row, R.id.name_textview) + text(row, R.id.favorite_textview) + "|" + text(row, R.id.ip_textview) + "|" + text(row, R.id.ch_textview));
        }
        return rows;
    }

    /**
     * Fetches row i of the main list through the shared fixture.
     */
    View row(int i) {
        return Fixtures.row(main.cameras_listview, i);
    }

    static String text(View view, int id) {
        // The cast fails if the id does not name a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    Intent next(Class<?> screen, int requestCode) {
        // Takes the next intent started for result off the queue, so successive calls see the
        // screens in the order they were started.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** The backup offer opens the cloud backup screen, and "No, thanks" hides it for good. */
    @Test
    public void backupOfferOpensTheCloudBackupOrIsDeclined() {
        start();
        main.findViewById(R.id.logon_button).performClick();
        Intent backup = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityCloudUpDn.class.getName(), backup.getComponent().getClassName());
        // logon_button starts the cloud screen without a request code. The -1 default makes a
        // missing Func extra fail rather than pass as 0.
        assertEquals(0, backup.getIntExtra("Func", -1));

        main.findViewById(R.id.no_logon_button).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.logon_layout).getVisibility());
        // Declining hides the layout and stores system_info_logon as 1 in the preferences.
        assertEquals(1, prefs().getInt("system_info_logon", 0));
    }

    /**
     * Each drawer section opens its screen; a device added through Add devices opens its live view, and the
     * list shows it when the main screen is shown again.
     */
    @Test
    public void drawerSectionsOpenTheirScreensAndAnAddedDeviceIsShownOnReturn() {
        start();
        // items and screens are parallel arrays: drawer item i must start screens[i].
        int[] items = {R.id.menu_live, R.id.menu_playback, R.id.menu_events, R.id.menu_view_setup, R.id.menu_add_devices,
                R.id.menu_io_control, R.id.menu_settings, R.id.menu_help};
        Class<?>[] screens = {LiveActivity.class, PlaybackActivity.class, EventsActivity.class, ViewSetupActivity.class,
                AddDevicesActivity.class, IOControlActivity.class, SettingsActivity.class, HelpActivity.class};
        Intent add = null;
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs the drawer's handler as a tap would.
            main.navigationView.getMenu().performIdentifierAction(items[i], 0);
            // peek leaves the intent queued, so the branch below can still take it along with its
            // request code. Each branch takes exactly one intent, so the next item's peek sees its
            // own.
            Intent started = shadowOf(main).peekNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Live from the drawer sends favorite_id -1 with request code 1. Add devices is kept
            // so it can be answered later with code 5, and Playback must send alarm_playback_mode
            // false, where the default true would catch a missing extra.
            if (items[i] == R.id.menu_live) assertEquals(-1, next(LiveActivity.class, 1).getIntExtra("favorite_id", 0));
            else if (items[i] == R.id.menu_add_devices) add = next(AddDevicesActivity.class, 5);
            else if (items[i] == R.id.menu_playback) assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("alarm_playback_mode", true));
            else shadowOf(main).getNextStartedActivity();
        }

        // main is paused and stopped before the device is stored, so the list can only show it
        // after the restart that follows.
        controller.pause().stop();
        DBApi db = new DBApi(app()).open();
        long door = Fixtures.camera(db, "Door", "0", 8080, 0, 0, "00:0F:FC:00:22:01");
        db.close();
        // The add screen's answer is faked with return_value 1 and Door's id as return_father_id.
        shadowOf(main).receiveResult(add, 5, new Intent().putExtra("return_value", 1).putExtra("return_father_id", (int) door));
        // The checks that follow rely on main handling the result and coming back to the
        // foreground.
        controller.restart().start().resume();

        // The live view opens on the added device's id, and playback_info_return_value is stored
        // as 1.
        assertEquals((int) door, next(LiveActivity.class, 1).getIntExtra("favorite_id", 0));
        assertEquals(1, prefs().getInt("playback_info_return_value", 0));
        // Door appears with its address and port, and with an empty channel count.
        assertEquals("[Door|127.0.0.1 : 8080|]", shown().toString());
    }

    /**
     * The list shows each stored device (an NVR with its channel count) and each view added here; a row opens
     * the live view, Events the device's events, Edit the device or the view editor.
     */
    @Test
    public void rowsShowTheDevicesAndViewsAndOpenTheirScreens() {
        DBApi db = new DBApi(app()).open();
        Fixtures.camera(db, "Door", "0", 8080, 0, 0, "00:0F:FC:00:23:01");
        long nvr = Fixtures.camera(db, "Yard NVR", "1", 8081, 0, 0, "00:0F:FC:00:23:02");
        Fixtures.camera(db, "Yard 1", "1", 8081, (int) nvr, 1, "00:0F:FC:00:23:02");
        Fixtures.camera(db, "Yard 2", "1", 8081, (int) nvr, 2, "00:0F:FC:00:23:02");
        // The two Yard channels give their NVR "2 ch", and the view's 4 tiles give "4 ch"; the
        // channels get no rows of their own.
        long view = Fixtures.view(db, "Favourites", 4, 4);
        db.close();
        start();

        assertEquals("[Door|127.0.0.1 : 8080|, Yard NVR|127.0.0.1 : 8081|2 ch, Favourites||4 ch]", shown().toString());

        row(1).findViewById(R.id.listitem_frameLayout).performClick();
        // Tapping the NVR row's frame starts the live view with start_device 1.
        assertEquals(1, next(LiveActivity.class, 1).getIntExtra("start_device", -1));
        row(0).findViewById(R.id.event_button).performClick();
        // Events on Door passes its MAC as alarm_mac, with request code 3.
        assertEquals("00:0F:FC:00:23:01", next(EventsActivity.class, 3).getStringExtra("alarm_mac"));
        row(1).findViewById(R.id.edit_button).performClick();
        // Edit on a device row passes that device as camera_list, whose field 1 is its name.
        DataList device = (DataList) next(EditDeviceActivity.class, 9).getSerializableExtra("camera_list");
        assertEquals("Yard NVR", device.list.get(0).get(1));
        row(2).findViewById(R.id.edit_button).performClick();
        // Edit on a view row opens the view editor with request code 13 and the view's id, as the
        // view setup screen does.
        assertEquals((int) view, next(EditViewActivity.class, 13).getIntExtra("favorite_id", -1));
    }

    /** Add devices opens the manual add screen; New view adds a view of the chosen name and tile count to the list. */
    @Test
    public void addButtonsOpenTheAddScreenAndAddAView() {
        start();
        main.findViewById(R.id.add_device_button).performClick();
        Intent add = next(ManuallyAddActivity.class, 14);
        assertEquals(0, add.getIntExtra("p2p_mode", -1));
        // The add screen opens with request code 14, and p2p_mode and edit_mode are both 0; the -1
        // defaults make a missing extra fail.
        assertEquals(0, add.getIntExtra("edit_mode", -1));

        main.findViewById(R.id.add_favorite_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.name_edittext);
        assertEquals("My View - 1", name.getText().toString());
        name.setText("Garden");
        dialog.findViewById(R.id.division_button).performClick();
        Fixtures.choose(1);
        dialog.findViewById(R.id.done_button).performClick();

        DBApi db = new DBApi(app()).open();
        // A view made from this button stores 4 in its third column, where view setup's New stores
        // 0.
        assertEquals("[[Garden, 4, 4]]", rows(db.GetFavoriteList(), 1, 2, 3).toString());
        db.close();
        assertEquals("[Garden||4 ch]", shown().toString());
        // Done also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Tapping an alarm's notification opens the live view on the view and the place of its camera. */
    @Test
    public void notificationTapOpensTheCameraInItsView() {
        DBApi db = new DBApi(app()).open();
        long door = Fixtures.camera(db, "Door", "0", 8080, 0, 0, "00:0F:FC:00:24:01");
        long nvr = Fixtures.camera(db, "Yard NVR", "1", 8081, 0, 0, "00:0F:FC:00:24:02");
        long yard = Fixtures.camera(db, "Yard 2", "1", 8081, (int) nvr, 2, "00:0F:FC:00:24:02");
        Fixtures.view(db, "Front", 4, 1, door);
        Fixtures.view(db, "Back", 4, 1, door, yard);
        db.close();
        start();
        // The push names the NVR's MAC and ch=2, which match Yard 2. Yard 2 is linked only to
        // Back, the second view stored.
        Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app@fcm.example")
                .addData("message", "2024/05/06 12:34:56@$mc=00:0F:FC:00:24:02,ch=2,de=1,tp=1,$@").build());
        // The notification's content intent is a PendingIntent, and its saved intent is what a tap
        // would deliver to main.
        Intent tap = shadowOf(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).contentIntent).getSavedIntent();

        // newIntent hands the tap to the already running activity.
        controller.newIntent(tap);

        Intent live = next(LiveActivity.class, 1);
        assertEquals(1, live.getIntExtra("start_live_view", -1));
        // Both extras are 1, and Yard 2 is the second device of Back, which is the second view.
        assertEquals(1, live.getIntExtra("start_live_channel", -1));
    }

    /** Back with the drawer open only closes it; then Back asks whether to exit, and Cancel keeps the app running. */
    @Test
    public void backClosesTheDrawerThenAsksToExit() {
        start();
        // The drawer is open right after start.
        assertTrue(main.drawer.isDrawerOpen(main.navigationView));
        back();
        // Back with the drawer open shows no alert.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        main.drawer.closeDrawer(main.navigationView, false);  // (its closing animation needs a display)

        back();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit IPVideo?", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click posted, including the dismissal.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        // Cancel leaves main running.
        assertFalse(main.isFinishing());
    }

    void back() {
        // A down event followed by an up event makes one key press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The looper is idled so that posted work, such as showing the exit alert, runs before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
