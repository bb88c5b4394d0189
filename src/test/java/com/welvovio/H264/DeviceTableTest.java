package com.welvovio.H264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.viewer.ipvideo.R;
import com.welvovio.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.camera.CameraStandIn;
import stubs.camera.CameraStandIn.Model;
import stubs.cloud.VendorCloud;

/** The device table (DeviceTableActivity) and the LAN scan it opens (IPScanActivity), on the camera, LAN-scan and vendor-server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTableTest {

    /**
     * Stored under system_info_device_token in the deletion tests; it must come back in the
     * unsubscribe requests' del= and udid= parameters.
     */
    static final String TOKEN = "fcm-token-1";

    /** The table lists the stored devices, and an NVR's dropdown opens its channels below it. */
    @Test
    public void tableListsTheDevicesAndOpensAnNvrsChannels() {
        // The fourth Fixtures.camera argument is the parent row's id: 0 makes a top-level device,
        // and the NVR's own id makes CH1 and CH2 its children.
        DBApi db = new DBApi(Fixtures.app()).open();
        Fixtures.camera(db, "Porch", "0", 8001, 0, 0, "M1");
        int nvr = (int) Fixtures.camera(db, "Recorder", "1", 8002, 0, 0, "M2");
        Fixtures.camera(db, "CH1", "1", 8002, nvr, 0, "M2");
        Fixtures.camera(db, "CH2", "1", 8002, nvr, 1, "M2");
        db.close();
        DeviceTableActivity table = table();
        // Only top-level devices are listed until a dropdown is opened.
        assertEquals(Arrays.asList("Porch", "Recorder"), names(table));

        // Row 1 is Recorder; its children are inserted right after it, in channel order.
        row(table, 1).findViewById(R.id.dropdown_button).performClick();
        assertEquals(Arrays.asList("Porch", "Recorder", "CH1", "CH2"), names(table));
    }

    /** Deleting the selected NVR removes it, its channels and the view left empty, and drops the phone's push subscription on it. */
    @Test
    public void deletingTheSelectedNvrRemovesItsChannelsItsViewAndItsSubscription() throws Exception {
        // commit writes the token synchronously, so it is in place before the table or its
        // unsubscribe thread reads it.
        Fixtures.prefs().edit().putString("system_info_device_token", TOKEN).commit();
        try (CameraStandIn nvr = new CameraStandIn(Model.NVR, 2, "admin", "pass").start(0)) {
            DBApi db = new DBApi(Fixtures.app()).open();
            long porch = Fixtures.camera(db, "Porch", "0", 8001, 0, 0, "M1");
            int father = (int) Fixtures.camera(db, "Recorder", "1", nvr.port(), 0, 0, "M2");
            // Both channels go into "Yard" and nothing else does, so removing the NVR leaves that
            // view empty; "Front" keeps Porch and must survive.
            Fixtures.view(db, "Yard", 2, 1, Fixtures.camera(db, "CH1", "1", nvr.port(), father, 0, "M2"), Fixtures.camera(db, "CH2", "1", nvr.port(), father, 1, "M2"));
            Fixtures.view(db, "Front", 1, 1, porch);
            db.close();
            DeviceTableActivity table = table();
            // Position 1 is the Recorder, so that is the device the delete button acts on.
            tap(table, 1);
            Fixtures.touch(table.findViewById(R.id.delete_button));
            Fixtures.confirm();

            assertEquals(Arrays.asList("Porch"), names(table));
            db = new DBApi(Fixtures.app()).open();
            // Column 1 of each row is the device name.
            assertEquals(Arrays.asList(Arrays.asList("Porch")), Fixtures.rows(db.GetCamAllList(), 1));
            assertEquals(Arrays.asList(Arrays.asList("Front")), Fixtures.rows(db.GetFavoriteList(), 1));
            db.close();
            // The unsubscribe runs on its own thread after the dialog closes, so the test polls
            // for it instead of checking once.
            Fixtures.await("the unsubscribe", () -> nvr.requests().contains("/SubscribeAndroid?del=" + TOKEN));
        }
    }

    /** Delete and edit with nothing selected ask for a device and change nothing. */
    @Test
    public void deleteAndEditWithNothingSelectedAskForADevice() {
        DBApi db = new DBApi(Fixtures.app()).open();
        Fixtures.camera(db, "Porch", "0", 8001, 0, 0, "M1");
        db.close();
        DeviceTableActivity table = table();
        Fixtures.touch(table.findViewById(R.id.delete_button));
        // The prompt shows as the alert's title, not its message.
        assertEquals(table.getString(R.string.please_select_a_device_to_delete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Fixtures.touch(table.findViewById(R.id.edit_button));
        assertEquals(table.getString(R.string.please_select_a_device_to_edit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // No started activity proves that the edit button opened no editor.
        assertEquals(null, shadowOf(table).getNextStartedActivity());
        assertEquals(Arrays.asList("Porch"), names(table));
    }

    /**
     * The unsubscribe thread after deleting takes each device's own way: SubscribeAndroid?del= on an IP camera, the push
     * server's uncheck for a PNS2 camera, the DVRPOST command on a DHD recorder and the TUTK service's rm_mapping.
     */
    @Test
    public void deletedDevicesAreUnsubscribedTheWayTheirTypeTakes() throws Exception {
        VendorCloud.start();
        // The push account credentials are put in prefs for the push server's uncheck request.
        Fixtures.prefs().edit().putString("system_info_device_token", TOKEN).putString("pns_default_username", "pns-account@mail.example")
                .putString("pns_default_password", "PNS_DEFAULT_PASSWORD").commit();
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0);
                CameraStandIn dvr = new CameraStandIn(Model.DVR, 4, "admin", "pass").start(0)) {
            new StreamTool().add_dhd_alarm("127.0.0.1", dvr.port(), "admin", "pass", TOKEN, "Phone", 30);  // as the start left it
            assertEquals(Map.of(TOKEN, "Phone"), dvr.subscriptions());
            DBApi db = new DBApi(Fixtures.app()).open();
            Fixtures.camera(db, "Porch", "0", cam.port(), 0, 0, "M1");
            // Type "0" with PNS2Flag "1" makes Garden a PNS2 camera; its MAC is the one the
            // uncheck request must list.
            db.UpdateCamListData((int) Fixtures.camera(db, "Garden", "0", 1, 0, 0, "00:0F:FC:00:00:02"), "PNS2Flag", "1");
            // Type "9" makes this row a DHD recorder.
            Fixtures.camera(db, "Recorder", "9", dvr.port(), 0, 0, "M3");
            // The type "5" row is the one left for the TUTK rm_mapping path among the four ways in
            // the test's comment.
            Fixtures.camera(db, "Doorbell", "5", 2, 0, 0, "M4");
            db.close();
            DeviceTableActivity table = table();
            // Checking all four boxes makes this a multi-device delete, hence the plural
            // confirmation below.
            for (int position = 0; position < 4; position++)
                row(table, position).findViewById(R.id.check_box).performClick();
            Fixtures.touch(table.findViewById(R.id.delete_button));
            assertEquals(table.getString(R.string.are_you_sure_you_want_to_delete_these_devices), Fixtures.dialogMessage());
            Fixtures.confirm();

            assertEquals(Arrays.asList(), names(table));
            // The rm_mapping is waited for as the last request sent, so the three checks after it
            // need no waiting of their own.
            Fixtures.await("the TUTK rm_mapping, the last one", () -> VendorCloud.received().stream().anyMatch(r -> r.uri.startsWith(
                    "/tpns?cmd=rm_mapping&os=android&appid=com.viewer.ipvideo&uid=127.0.0.1&udid=" + TOKEN)));
            assertTrue(cam.requests().contains("/SubscribeAndroid?del=" + TOKEN));
            // The dev array must hold exactly the PNS2 camera's MAC, as JSON text.
            assertTrue(VendorCloud.received().stream().anyMatch(r -> r.uri.equals("/pns/") && r.data.optString("act").equals("uncheck")
                    && r.data.optJSONArray("dev").toString().equals("[\"00:0F:FC:00:00:02\"]")));
            assertTrue(dvr.subscriptions().isEmpty());
        }
    }

    /** Edit opens the screen that fits the selected device: EditDevice, ManuallyAdd for an I/O box, IOBoxEdit for one of its outputs. */
    @Test
    public void editOpensTheEditorThatFitsTheSelectedDevice() {
        DBApi db = new DBApi(Fixtures.app()).open();
        Fixtures.camera(db, "Porch", "0", 8001, 0, 0, "M1");
        int io = (int) Fixtures.camera(db, "IO box", "10", 8003, 0, 0, "M2");
        Fixtures.camera(db, "DO1", "10", 8003, io, 0, "M2");
        db.close();
        List<Object> opened = new ArrayList<Object>();
        // Cases: {0} selects Porch, {1} the I/O box, and {1, 2} taps the box first, after which
        // position 2 holds its output DO1.
        for (int[] taps : new int[][] {{0}, {1}, {1, 2}}) {
            // A new table for each case, so no selection carries over from the one before.
            DeviceTableActivity table = table();
            for (int position : taps) tap(table, position);
            Fixtures.touch(table.findViewById(R.id.edit_button));
            IntentForResult started = shadowOf(table).getNextStartedActivityForResult();
            Intent i = started.intent;
            // Each editor receives the device under a different extra: camera_list (a DataList,
            // first entry), ipcam_list or iobox_data; each is a list whose index 1 is the name.
            Object row = i.hasExtra("camera_list") ? ((DataList) i.getSerializableExtra("camera_list")).list.get(0)
                    : i.getSerializableExtra(i.hasExtra("ipcam_list") ? "ipcam_list" : "iobox_data");
            // edit_mode reads -1 when the extra is absent.
            opened.add(Arrays.asList(i.getComponent().getClassName(), started.requestCode, i.getIntExtra("edit_mode", -1), ((List<?>) row).get(1)));
        }
        // Porch opens EditDevice with request 9 and no edit_mode, the I/O box opens ManuallyAdd
        // with request 14 and edit_mode 1, and DO1 opens IOBoxEdit with request 19.
        assertEquals(Arrays.asList(Arrays.asList(EditDeviceActivity.class.getName(), 9, -1, "Porch"), Arrays.asList(ManuallyAddActivity.class.getName(), 14, 1, "IO box"),
                Arrays.asList(IOBoxEditActivity.class.getName(), 19, -1, "DO1")), opened);
    }

    /** An I/O box's new name, port and password saved from ManuallyAdd's edit mode reach the box and its outputs. */
    @Test
    public void ioBoxEditedFromTheTableKeepsItsOutputsInStep() {
        DBApi db = new DBApi(Fixtures.app()).open();
        int io = (int) Fixtures.camera(db, "IO box", "10", 8003, 0, 0, "M2");
        Fixtures.camera(db, "DO1", "10", 8003, io, 0, "M2");
        db.close();
        DeviceTableActivity table = table();
        tap(table, 0);
        Fixtures.touch(table.findViewById(R.id.edit_button));
        IntentForResult started = shadowOf(table).getNextStartedActivityForResult();
        // Built from the table's own intent, so ManuallyAdd starts in edit mode on the box's row.
        Activity edit = Robolectric.buildActivity(ManuallyAddActivity.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.device_name_edittext)).setText("Gate IO");
        ((EditText) edit.findViewById(R.id.port_edittext)).setText("8004");
        ((EditText) edit.findViewById(R.id.password_edittext)).setText("secret");
        // Back is what saves the edit and sets the result.
        edit.findViewById(R.id.back_button).performClick();
        // The editor's result is passed to the table by hand, which makes it reload its list.
        shadowOf(table).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertEquals(Arrays.asList("Gate IO", "DO1"), names(table));
        db = new DBApi(Fixtures.app()).open();
        // Columns 1, 2, 3, 4, 5 and 12 are name, address, user, password, type and port: the
        // output DO1 takes the new password "secret" but keeps its own port 8003, while the box
        // gets 8004.
        assertEquals(Arrays.asList(Arrays.asList("Gate IO", "127.0.0.1", "admin", "secret", "10", "8004"), Arrays.asList("DO1", "127.0.0.1", "admin", "secret", "10", "8003")),
                Fixtures.rows(db.GetCamAllList(), 1, 2, 3, 4, 5, 12));
        db.close();
    }

    /** The table's IP scan opens the LAN scan, which lists what it finds, and its scan button scans again. */
    @Test
    public void lanScanListsTheDevicesFound() throws Exception {
        // Devices are given as address:port:name, separated by commas.
        IPScanActivity scan = Robolectric.buildActivity(IPScanActivity.class, openScan(table(), "127.0.0.1:8101:Lobby,127.0.0.1:8102:Gate").intent).setup().get();
        // Each found device shows as its address and name joined by a space.
        Fixtures.play("the first scan", () -> scanned(scan).equals(Arrays.asList("127.0.0.1 Lobby", "127.0.0.1 Gate")));

        // Changing the property before scanning again makes the second scan find only Hall, and
        // the list is replaced, not extended.
        System.setProperty("stub.ipscan.devices", "127.0.0.1:8103:Hall");
        Fixtures.touch(scan.findViewById(R.id.scan_button));
        Fixtures.play("the second scan", () -> scanned(scan).equals(Arrays.asList("127.0.0.1 Hall")));
    }

    /** The checked device of a LAN scan is stored, with no credentials, and the table lists it. */
    @Test
    public void checkedScannedDeviceIsStoredAndListed() throws Exception {
        DeviceTableActivity table = table();
        IntentForResult started = openScan(table, "127.0.0.1:8101:Lobby,127.0.0.1:8102:Gate");
        IPScanActivity scan = Robolectric.buildActivity(IPScanActivity.class, started.intent).setup().get();
        Fixtures.play("the scan", () -> scanned(scan).equals(Arrays.asList("127.0.0.1 Lobby", "127.0.0.1 Gate")));
        // Checks row 1 of the results, Gate.
        Fixtures.row(scan.findViewById(R.id.view_listview), 1).findViewById(R.id.check_box).performClick();
        scan.findViewById(R.id.ok_button).performClick();
        // The scan's result is passed back by hand; only then does the table store and list the
        // device.
        shadowOf(table).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

        assertTrue(scan.isFinishing());
        assertEquals(Arrays.asList("Gate"), names(table));
        DBApi db = new DBApi(Fixtures.app()).open();
        // A scanned device is stored with empty user and password, type "0" and the port the scan
        // reported.
        assertEquals(Arrays.asList(Arrays.asList("Gate", "127.0.0.1", "", "", "0", "8102")), Fixtures.rows(db.GetCamAllList(), 1, 2, 3, 4, 5, 12));
        db.close();
    }

    /** With more than 100 devices found, OK still stores the tapped one, which is past the 100 check boxes. */
    @Test
    public void okWithMoreThanAHundredDevicesFoundStoresTheTappedOne() throws Exception {
        StringBuilder devices = new StringBuilder();
        // 101 devices, D0 to D100 on ports 8101 to 8201.
        for (int i = 0; i < 101; i++)
            devices.append("127.0.0.1:").append(8101 + i).append(":D").append(i).append(',');
        IPScanActivity scan = Robolectric.buildActivity(IPScanActivity.class, openScan(table(), devices.toString()).intent).setup().get();
        ListView list = scan.findViewById(R.id.view_listview);
        Fixtures.play("the scan", () -> list.getAdapter() != null && list.getAdapter().getCount() == 101);
        // Scrolls to the last row so it gets a laid-out view that Fixtures.row can return.
        list.setSelection(100);
        // Tapping the row itself, not its check box, is what picks D100.
        Fixtures.row(list, 100).findViewById(R.id.listitem_linearLayout).performClick();
        scan.findViewById(R.id.ok_button).performClick();

        DBApi db = new DBApi(Fixtures.app()).open();
        assertEquals(Arrays.asList(Arrays.asList("D100")), Fixtures.rows(db.GetCamAllList(), 1));
        db.close();
    }

    /** A tapped row counts as picked, but once its box is unchecked it is no longer picked: OK then stores nothing. */
    @Test
    public void tappedScannedDeviceThatIsUncheckedIsNotStored() throws Exception {
        IPScanActivity scan = Robolectric.buildActivity(IPScanActivity.class, openScan(table(), "127.0.0.1:8101:Lobby").intent).setup().get();
        Fixtures.play("the scan", () -> scanned(scan).equals(Arrays.asList("127.0.0.1 Lobby")));
        ListView list = scan.findViewById(R.id.view_listview);
        // First the tap picks the row, then the check box click clears it.
        Fixtures.row(list, 0).findViewById(R.id.listitem_linearLayout).performClick();
        Fixtures.row(list, 0).findViewById(R.id.check_box).performClick();
        scan.findViewById(R.id.ok_button).performClick();

        DBApi db = new DBApi(Fixtures.app()).open();
        // An empty device table shows that OK stored nothing.
        assertEquals(0, db.GetCamAllList().getCount());
        db.close();
    }

    /**
     * setup runs the full create-to-resume cycle, so the activity reads the database as it stands
     * at this call.
     */
    static DeviceTableActivity table() {
        return Robolectric.buildActivity(DeviceTableActivity.class).setup().get();
    }

    static View row(DeviceTableActivity table, int position) {
        return Fixtures.row(table.findViewById(R.id.cameras_listview), position);
    }

    /**
     * Clicking the row's frame selects that device for the edit and delete buttons.
     */
    static void tap(DeviceTableActivity table, int position) {
        row(table, position).findViewById(R.id.listitem_frameLayout).performClick();
    }

    static List<String> names(DeviceTableActivity table) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < ((ListView) table.findViewById(R.id.cameras_listview)).getAdapter().getCount(); i++) {
            View row = row(table, i);
            // Top-level and child rows show their names in different text views; a visible
            // listitem_parent marks a top-level row.
            boolean father = row.findViewById(R.id.listitem_parent).getVisibility() == View.VISIBLE;
            names.add(((TextView) row.findViewById(father ? R.id.device_name_textview : R.id.child_device_name_textview)).getText().toString());
        }
        return names;
    }

    /** Touches the table's IP scan button with the LAN-scan stand-in set to report devices; returns the scan screen it starts. */
    private static IntentForResult openScan(DeviceTableActivity table, String devices) {
        // The property must be set before the button is touched, since the scan reads it when it
        // runs.
        System.setProperty("stub.ipscan.devices", devices);
        Fixtures.touch(table.findViewById(R.id.ip_scan_button));
        IntentForResult started = shadowOf(table).getNextStartedActivityForResult();
        // The scan must be started for a result with request code 10.
        assertEquals(Arrays.asList(IPScanActivity.class.getName(), 10), Arrays.asList(started.intent.getComponent().getClassName(), started.requestCode));
        return started;
    }

    @After
    public void noLanDevices() {
        // Cleared so that a later test's scan does not see this test's devices.
        System.clearProperty("stub.ipscan.devices");
    }

    /** The rows the scan's list shows; a row of a new list that is not laid out yet shows as null. */
    private static List<String> scanned(IPScanActivity scan) {
        List<String> shown = new ArrayList<String>();
        ListView list = scan.findViewById(R.id.view_listview);
        // The adapter stays null until the scan has delivered results, so the loop checks it
        // before counting rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = Fixtures.row(list, i);
            shown.add(row == null ? null : ((TextView) row.findViewById(R.id.device_name_textview)).getText().toString());
        }
        return shown;
    }
}
