/*
 * Drives the add-device flow one screen at a time under Robolectric. Each step builds an activity,
 * reads the activity it started for a result, builds that one from the started intent, and hands
 * its result back with receiveResult. This runs the chain from Add devices through Manually add to
 * TestConnectionActivity, and from the main screen on to LiveActivity, in the order the app
 * expects. A CameraStandIn server on a free local port answers the device requests, and the
 * assertions read the stored rows back through DBApi. testFromAddDevices fills the screen and
 * intent fields that okAndReturn then reads, so the two must be called in that order.
 */
package com.welvovio.H264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.viewer.ipvideo.R;
import com.welvovio.lilinviewer.MainActivity;

import stubs.camera.CameraStandIn;
import stubs.camera.CameraStandIn.Model;

/**
 * Adding a device by address (Add devices, Manually add, then TestConnectionActivity; the IP camera
 * from the main screen) and EditDevice's re-test after a type change, against the camera/NVR
 * stand-in at 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceByAddressTest {

    /** Ends the main screen's alarm poll, which would otherwise outlive the test. */
    @After
    public void stopMainThreads() throws Exception {
        // Only the IP camera test builds MainActivity, and JUnit makes a new instance for each
        // test, so in every other test main is null here.
        if (main == null) return;
        // The flag is private, so it is reached by reflection; setAccessible must come before
        // setBoolean, or the write throws IllegalAccessException.
        Field poll = MainActivity.class.getDeclaredField("check_alarm_flag");
        poll.setAccessible(true);
        poll.setBoolean(main, false);
    }

    /** The IP camera: one row and a one-tile view "My View - 1", which the main screen opens in live view and subscribes to alarm pushes. */
    @Test
    public void addingAnIpCameraStoresItAndOpensItsViewLive() throws Exception {
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pw").start(0)) {
            // Written with commit so the token is stored before the main screen is built; the
            // subscription awaited further down is keyed by this same token.
            RuntimeEnvironment.getApplication().getSharedPreferences("LILIN_H264_INITINFO", 0).edit()
                    .putString("system_info_device_token", "phone-token").commit();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Selecting the menu item directly makes the main screen start Add devices for a
            // result; that started intent is kept in toDevices so okAndReturn can hand Add
            // devices' result back to main.
            main.onNavigationItemSelected(new RoboMenuItem(R.id.menu_add_devices));
            toDevices = shadowOf(main).getNextStartedActivityForResult();
            // Add devices is built from the intent main started and main is set, so okAndReturn
            // takes its last branch and returns the favorite_id of the LiveActivity that main
            // opens.
            TestConnectionActivity test = testFromAddDevices(toDevices.intent, cam.port(), "pw");
            assertEquals("IPCAM", ((TextView) test.findViewById(R.id.status_info_textview)).getText().toString());
            int view = okAndReturn(test);

            // A second DBApi opened on the app's database reads what the flow stored; each cursor
            // is closed before the next query and the database is closed at the end.
            DBApi db = new DBApi(RuntimeEnvironment.getApplication()).open();
            Cursor c = db.GetCamFatherList();
            assertEquals(1, c.getCount());
            int camera = c.getInt(0);
            // The expected MAC is "000FFC", then "10", then the port in four uppercase hex digits;
            // for port 8080 that is 000FFC101F90.
            assertEquals(Arrays.asList("IPCAM", "127.0.0.1", "admin", "pw", "0", "IP CAM", "000FFC" + String.format("10%04X", cam.port())),
                    Arrays.asList(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(8), c.getString(11)));
            // Column 12 holds the port and column 18 the father id, which is 0 for a top-level
            // device; columns 15 and 32 are expected at 1 and 176.
            assertEquals(Arrays.asList(cam.port(), 0, 1, 176), Arrays.asList(c.getInt(12), c.getInt(18), c.getInt(15), c.getInt(32)));
            c.close();
            // views yields one [id, name, tile count] per favorite row, so this checks there is
            // exactly one view, a one-tile "My View - 1" whose id is the one main opened live.
            assertEquals(Arrays.asList(Arrays.asList(view, "My View - 1", 1)), views(db));
            c = db.GetFavoriteContent(view);
            assertEquals(1, c.getCount());
            assertEquals(camera, c.getInt(0));
            c.close();
            db.close();
            // The subscription is sent from the app's own threads, so waitFor keeps idling the
            // main looper until the server has recorded it or 30 s pass.
            waitFor(() -> cam.subscriptions().containsKey("phone-token"));   // the main screen subscribed the new camera to alarm pushes
            // containsAll ignores the order of the requests and any others sent besides these
            // four.
            assertTrue(cam.requests().containsAll(Arrays.asList("/server", "/snap", "/get_sencode_info", "/motion?cmd=get")));
        }
    }

    /** The NVR with four channels: the recorder row, a row per channel, and a four-tile view over the channels to open live. */
    @Test
    public void addingAnNvrStoresItsFourChannelsAndAViewOverThem() throws Exception {
        try (CameraStandIn nvr = new CameraStandIn(Model.NVR, 4, "admin", "pw").start(0)) {
            // An empty start intent leaves main null, so okAndReturn returns the return_father_id
            // extra of Add devices' result, which the assertions below use as the view id.
            int view = okAndReturn(testFromAddDevices(new Intent(), nvr.port(), "pw"));

            DBApi db = new DBApi(RuntimeEnvironment.getApplication()).open();
            Cursor c = db.GetCamFatherList();
            assertEquals(1, c.getCount());
            int father = c.getInt(0);
            assertEquals(Arrays.asList("NVR", "1", "NVR"), Arrays.asList(c.getString(1), c.getString(5), c.getString(8)));
            assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(c.getInt(23), c.getInt(24), c.getInt(25)));
            c.close();
            ArrayList<Integer> children = new ArrayList<Integer>();
            c = db.GetCamChildList(father);
            // The child rows come in channel order: row ch is named "CH" + (ch + 1), with channel
            // ch in column 13 and the recorder's id in column 18; the third row, for example, is
            // CH3 on channel 2.
            for (int ch = 0; ch < 4; ch++, c.moveToNext()) {
                children.add(c.getInt(0));
                assertEquals(Arrays.asList("CH" + (ch + 1), "1", "127.0.0.1", "admin"), Arrays.asList(c.getString(1), c.getString(5), c.getString(2), c.getString(3)));
                assertEquals(Arrays.asList(nvr.port(), ch, father, 1), Arrays.asList(c.getInt(12), c.getInt(13), c.getInt(18), c.getInt(15)));
            }
            // After four moves the cursor must be past its end, so the recorder has exactly four
            // children.
            assertTrue(c.isAfterLast());
            c.close();
            assertEquals(Arrays.asList(Arrays.asList(view, "My View - 1", 4)), views(db));
            ArrayList<Integer> tiles = new ArrayList<Integer>();
            c = db.GetFavoriteContent(view);
            for (; !c.isAfterLast(); c.moveToNext()) tiles.add(c.getInt(0));
            c.close();
            db.close();
            // The view's tiles must hold the channel rows in the same order that GetCamChildList
            // returns them.
            assertEquals(children, tiles);
        }
    }

    /** Error paths: a wrong password, no answer and a /server without a MAC address each end in Add devices' "no camera added", with nothing stored. */
    @Test
    public void aFailedTestAddsNothing() throws Exception {
        // The port is reserved and then released at once, so nothing is expected to be listening
        // on it when the test connects.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pw").start(0)) {
            // the stand-in has no setting for a /server without a MAC address: its MAC field is emptied
            Field mac = CameraStandIn.class.getDeclaredField("mac");
            mac.setAccessible(true);
            // Each case is {port, password, expected status text}; a port of -1 marks the no-MAC
            // case, which connects to the live server after its MAC has been emptied.
            Object[][] cases = {{cam.port(), "wrong", "Authentication Error!"}, {closed, "pw", "URL/Port Error!"}, {-1, "pw", "Error!"}};
            for (Object[] k : cases) {
                // The mac field stays empty from here on, which is why this case comes last in the
                // array.
                if ((int) k[0] == -1) mac.set(cam, "");
                TestConnectionActivity test = testFromAddDevices(new Intent(), (int) k[0] == -1 ? cam.port() : (int) k[0], (String) k[1]);
                assertEquals((String) k[2], ((TextView) test.findViewById(R.id.status_info_textview)).getText().toString());
                // okAndReturn returns 0 because Add devices does not finish after a failed test;
                // the alert it shows instead is checked next.
                assertEquals(0, okAndReturn(test));
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(devices.getString(R.string.no_camera_added), shadowOf(alert).getMessage().toString());
            }
        }
        DBApi db = new DBApi(RuntimeEnvironment.getApplication()).open();
        assertEquals(0, db.GetCamAllListLength());
        assertEquals(0, db.GetFavoriteListLength());
        db.close();
    }

    /** A device stored by the LAN scan as a camera turns out to be an NVR: EditDevice's re-test rewrites the row and adds its channels. */
    @Test
    public void editDeviceRetestAfterATypeChangeUpdatesTheRow() throws Exception {
        try (CameraStandIn nvr = new CameraStandIn(Model.NVR, 4, "", "").start(0)) {
            DBApi db = new DBApi(RuntimeEnvironment.getApplication()).open();
            // A row as the LAN scan stores it: type "0", an IP camera, at index 4 and the port at
            // index 11, with no username, password or MAC.
            ArrayList<Object> row = new ArrayList<Object>(Arrays.asList("Scanned", "127.0.0.1", "", "", "0", "", "", "IP CAM", "", "", "",
                    nvr.port(), 0, 0, 0, 0, 0, 0, 0, "", "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", "", 0, 0, 0));
            int id = (int) db.AddCamList(row);
            db.close();
            // The row list that EditDeviceActivity reads carries the row id in front of the
            // columns, so the id is inserted only after AddCamList has stored the row without it.
            row.add(0, id);
            DataList data = new DataList();
            data.list.add(row);
            EditDeviceActivity edit = Robolectric.buildActivity(EditDeviceActivity.class, new Intent().putExtra("camera_list", data)).setup().get();
            // "1" is the NVR type in the CamList type codes, so this waits until the screen has
            // changed the device's type.
            waitFor(() -> edit.DeviceType.equals("1"));   // its LoadSysFeatureTask found the NVR

            edit.findViewById(R.id.back_button).performClick();
            ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
            // Request code 11 is the same one that Manually add uses to start the connection test.
            assertEquals(11, started.requestCode);
            TestConnectionActivity test = Robolectric.buildActivity(TestConnectionActivity.class, started.intent).setup().get();
            waitFor(() -> test.findViewById(R.id.step_button).isEnabled());
            test.findViewById(R.id.step_button).performClick();
            assertEquals(2, shadowOf(test).getResultIntent().getIntExtra("return_value", 0));
            // Handing the re-test's result back makes the edit screen finish with return_value 1.
            shadowOf(edit).receiveResult(started.intent, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
            assertTrue(edit.isFinishing());
            assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("return_value", 0));

            db = new DBApi(RuntimeEnvironment.getApplication()).open();
            Cursor c = db.GetOneCamList(id);
            // The scanned name stays, while the type, model and MAC are rewritten; the MAC has
            // "11" before the port's hex digits, where the IP camera's had "10".
            assertEquals(Arrays.asList("Scanned", "1", "NVR", "000FFC" + String.format("11%04X", nvr.port())),
                    Arrays.asList(c.getString(1), c.getString(5), c.getString(8), c.getString(11)));
            c.close();
            assertEquals(4, db.GetCamChildListLength(id));
            // The total minus the four children must be exactly one, the recorder row, so the
            // re-test added no second copy of it.
            assertEquals(1, db.GetCamAllListLength() - 4);
            db.close();
        }
    }

    /**
     * From Add devices (started with start), Manually add: types 127.0.0.1:port, taps Step 1 and
     * opens the test it starts, run to its end.
     */
    private TestConnectionActivity testFromAddDevices(Intent start, int port, String password) throws Exception {
        // devices, toManually, manually and toTest are stored in fields because okAndReturn needs
        // them to pass each result back.
        devices = Robolectric.buildActivity(AddDevicesActivity.class, start).setup().get();
        View button = devices.findViewById(R.id.manually_add_button);
        // The manual-add button acts on touch events, so a DOWN and then an UP are dispatched
        // instead of performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        toManually = shadowOf(devices).getNextStartedActivityForResult();
        manually = Robolectric.buildActivity(ManuallyAddActivity.class, toManually.intent).setup().get();
        ((EditText) manually.findViewById(R.id.url_edittext)).setText("127.0.0.1");
        ((EditText) manually.findViewById(R.id.port_edittext)).setText(String.valueOf(port));
        ((EditText) manually.findViewById(R.id.username_edittext)).setText("admin");
        ((EditText) manually.findViewById(R.id.password_edittext)).setText(password);
        manually.findViewById(R.id.step_button).performClick();
        toTest = shadowOf(manually).getNextStartedActivityForResult();
        assertEquals(TestConnectionActivity.class.getName(), toTest.intent.getComponent().getClassName());
        assertEquals(11, toTest.requestCode);
        TestConnectionActivity test = Robolectric.buildActivity(TestConnectionActivity.class, toTest.intent).setup().get();
        // The step button is enabled only once the test has finished its work, so the status text
        // is final when the callers read it.
        waitFor(() -> test.findViewById(R.id.step_button).isEnabled());
        return test;
    }

    /**
     * These fields are shared between testFromAddDevices, which sets them, and okAndReturn, which
     * reads them; main is set only by the IP camera test.
     */
    private MainActivity main;
    private AddDevicesActivity devices;
    private ManuallyAddActivity manually;
    private ShadowActivity.IntentForResult toDevices, toManually, toTest;

    /**
     * Taps OK and hands each screen's result to the one that started it. Returns the view to open
     * live (that the main screen, if it started Add devices, opens in LiveActivity), or 0 when Add
     * devices stays open.
     */
    private int okAndReturn(TestConnectionActivity test) {
        // Each receiveResult passes a finished screen's result code and intent to the screen below
        // it, innermost first, as the app would deliver them.
        test.findViewById(R.id.step_button).performClick();
        assertTrue(test.isFinishing());
        shadowOf(manually).receiveResult(toTest.intent, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
        assertTrue(manually.isFinishing());
        shadowOf(devices).receiveResult(toManually.intent, shadowOf(manually).getResultCode(), shadowOf(manually).getResultIntent());
        // Add devices staying open means nothing was added; returning 0 lets the failure cases
        // assert on it.
        if (!devices.isFinishing()) return 0;
        // A success is result code 5 with return_value 1 in the result intent.
        assertEquals(Arrays.asList(5, 1), Arrays.asList(shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent().getIntExtra("return_value", 0)));
        if (main == null) return shadowOf(devices).getResultIntent().getIntExtra("return_father_id", 0);
        shadowOf(main).receiveResult(toDevices.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        // main's result handler must start LiveActivity, whose favorite_id extra is the view to
        // open.
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        return live.getIntExtra("favorite_id", 0);
    }

    /**
     * Reads from the cursor's current position without calling moveToFirst.
     */
    private static ArrayList<Object> views(DBApi db) {
        ArrayList<Object> views = new ArrayList<Object>();
        Cursor c = db.GetFavoriteList();
        for (; !c.isAfterLast(); c.moveToNext()) views.add(Arrays.asList(c.getInt(0), c.getString(1), c.getInt(2)));
        c.close();
        return views;
    }

    /**
     * Unlike Fixtures.await, this only idles the main looper and does not move its clock on, and
     * after the loop it asserts the condition once more, so a timeout fails here.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // The sleep gives the app's background threads time to run, and idle then runs
            // whatever they posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
