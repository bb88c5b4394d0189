package com.welvovio.H264;

import static com.welvovio.H264.DeviceTableTest.TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.viewer.ipvideo.R;
import com.welvovio.Fixtures;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.camera.CameraStandIn;
import stubs.camera.CameraStandIn.Model;

/** Editing one device (EditDeviceActivity, opened from the device table) against the camera/NVR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditDeviceTest {

    /** Test reads the camera: its snapshot is kept for the lists, the status clears and its recording span shows. */
    @Test
    public void testReadsTheCameraAndKeepsItsSnapshot() throws Exception {
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0)) {
            DBApi db = new DBApi(Fixtures.app()).open();
            Fixtures.camera(db, "Porch", "0", cam.port(), 0, 0, "M1");
            db.close();
            EditDeviceActivity edit = editor(0);
            Fixtures.touch(edit.findViewById(R.id.test_button));
            Fixtures.await("the test", () -> text(edit, R.id.status_info_textview).isEmpty() && !text(edit, R.id.sdcard_textview).isEmpty());

            File snap = snap(cam);
            BufferedImage picture = ImageIO.read(snap);
            snap.delete();
            assertEquals(Arrays.asList(176, 144), Arrays.asList(picture.getWidth(), picture.getHeight()));
            assertEquals(edit.getString(R.string.one_way), text(edit, R.id.audio_textview));
            assertTrue(cam.requests().containsAll(Arrays.asList("/snap", "/server", "/sdlist?getrec=start", "/get_sencode_info", "/motion?cmd=get")));

            // a second Test, now with a wrong password, judges by its own answer
            ((EditText) edit.findViewById(R.id.password_edittext)).setText("wrong");
            Fixtures.touch(edit.findViewById(R.id.test_button));
            Fixtures.await("the second test", () -> text(edit, R.id.status_info_textview).equals("Authentication Error!"));
        }
    }

    /** Test of a device that does not answer, and of one that refuses the stored password, says which it was. */
    @Test
    public void testOfAnUnreachableOrRefusingDeviceSaysWhy() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "other").start(0)) {
            DBApi db = new DBApi(Fixtures.app()).open();
            Fixtures.camera(db, "Gone", "0", closed, 0, 0, "M1");
            Fixtures.camera(db, "Porch", "0", cam.port(), 0, 0, "M2");
            db.close();
            for (String[] expected : new String[][] {{"0", "URL/Port Error!"}, {"1", "Authentication Error!"}}) {
                EditDeviceActivity edit = editor(Integer.parseInt(expected[0]));
                Fixtures.touch(edit.findViewById(R.id.test_button));
                Fixtures.await(expected[1], () -> text(edit, R.id.status_info_textview).equals(expected[1]));
            }
        }
    }

    /**
     * With no credentials stored the screen asks the device's /server what it is, and Back acts on it: recorders (DVR, NVR)
     * become type 1, NAV and CMX type 2 (named NAV), an ED name type 7, each re-tested as that type; a camera or I/O box stays an
     * IP camera (0), a model-640 camera saved with the PNS2 push flag.
     */
    @Test
    public void deviceTypeIsReadFromTheDeviceWhenNoCredentialsAreStored() throws Exception {
        List<String> got = new ArrayList<String>();
        for (Model model : Model.values()) {
            try (CameraStandIn device = new CameraStandIn(model, 4, "", "").start(0)) {
                DBApi db = new DBApi(Fixtures.app()).open();
                db.DelAllCamList();
                int id = (int) Fixtures.camera(db, "", "0", device.port(), 0, 0, "");
                db.UpdateCamListData(id, "UserName", "");
                db.UpdateCamListData(id, "PassWord", "");
                db.close();
                EditDeviceActivity edit = editor(0);
                Fixtures.await(model.name(), () -> edit.T_CHECKTIME.length() > 0 && text(edit, R.id.device_name_edittext).length() > 0);
                edit.findViewById(R.id.back_button).performClick();

                IntentForResult retest = shadowOf(edit).getNextStartedActivityForResult();
                db = new DBApi(Fixtures.app()).open();
                List<String> row = Fixtures.rows(db.GetOneCamList(id), 5, 38).get(0);
                db.close();
                got.add(model + " " + text(edit, R.id.device_name_edittext) + (retest != null ? " retested as " + Fixtures.prefs().getString("h264_info_test_device_type", "")
                        : " saved as " + row.get(0) + (row.get(1).equals("1") ? " PNS2" : "")));
            }
        }
        assertEquals(Arrays.asList("IP_CAMERA IPCAM saved as 0", "NVR NVR retested as 1", "DVR DVR retested as 1", "NAV NAV retested as 2",
                "CMX NAV retested as 2", "IO_BOX IOBOX saved as 0", "PNS_CAMERA IPCAM saved as 0 PNS2", "ED_CAMERA ED01 retested as 7"), got);
    }

    /** The motion switch turns the motion alarm off on the camera, and on a camera that the test found to be a recorder, on its channel. */
    @Test
    public void motionSwitchTurnsTheDevicesMotionAlarmOff() throws Exception {
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0);
                CameraStandIn nvr = new CameraStandIn(Model.NVR, 4, "admin", "pass").start(0)) {
            DBApi db = new DBApi(Fixtures.app()).open();
            db.UpdateCamListData((int) Fixtures.camera(db, "Porch", "0", cam.port(), 0, 0, "M1"), "MotionMode", "1");
            Fixtures.camera(db, "Recorder", "0", nvr.port(), 0, 0, "M2");
            db.close();
            editor(0).findViewById(R.id.motion_detection_button).performClick();
            Fixtures.await("the camera's switch", () -> !cam.motion(0));
            assertTrue(cam.requests().contains("/motion?cmd=set&mdEv=0"));

            EditDeviceActivity recorder = editor(1);
            Fixtures.touch(recorder.findViewById(R.id.test_button));
            Fixtures.await("the test", () -> !text(recorder, R.id.sdcard_textview).isEmpty());
            recorder.findViewById(R.id.motion_detection_button).performClick();
            Fixtures.await("the recorder's switch", () -> nvr.requests().contains("/alarmsetting?cmd=set&cam0=0:0:0:5:0:1:5"));
            assertTrue(!nvr.motion(0) && nvr.motion(1));   // the device's own channel (DVRStream 0), not the next one
            snap(nvr).delete();
        }
    }

    /**
     * A new name and port saved with Back update the row, keeping its stored video and ONVIF ports, and the push subscription
     * moves from the old port to the new one. A port and camera number emptied before Back keep their stored values.
     */
    @Test
    public void savedPortChangeMovesThePushSubscription() throws Exception {
        Fixtures.prefs().edit().putString("system_info_device_token", TOKEN).commit();
        try (CameraStandIn old = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0);
                CameraStandIn moved = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0)) {
            DBApi db = new DBApi(Fixtures.app()).open();
            int id = (int) Fixtures.camera(db, "Porch", "0", old.port(), 0, 0, "M1");
            db.close();
            EditDeviceActivity edit = editor(0);
            ((EditText) edit.findViewById(R.id.device_name_edittext)).setText("Porch east");
            ((EditText) edit.findViewById(R.id.port_edittext)).setText(String.valueOf(moved.port()));
            edit.findViewById(R.id.back_button).performClick();

            assertTrue(edit.isFinishing());
            assertEquals(Arrays.asList(9, 1), Arrays.asList(shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent().getIntExtra("return_value", 0)));
            db = new DBApi(Fixtures.app()).open();
            String oldPort = String.valueOf(old.port()), movedPort = String.valueOf(moved.port());
            assertEquals(Arrays.asList(Arrays.asList("Porch east", "0", movedPort, oldPort, oldPort)), Fixtures.rows(db.GetOneCamList(id), 1, 5, 12, 6, 19));
            db.close();
            Fixtures.await("the new subscription", () -> moved.subscriptions().containsKey(TOKEN));
            assertTrue(old.requests().contains("/SubscribeAndroid?del=" + TOKEN));

            EditDeviceActivity emptied = editor(0);
            ((EditText) emptied.findViewById(R.id.port_edittext)).setText("");
            ((EditText) emptied.findViewById(R.id.cam_no_edittext)).setText("");
            emptied.findViewById(R.id.back_button).performClick();
            db = new DBApi(Fixtures.app()).open();
            assertEquals(Arrays.asList(Arrays.asList(movedPort, "0")), Fixtures.rows(db.GetOneCamList(id), 12, 13));
            db.close();
        }
    }

    /** Delete removes the device and the view it leaves empty, and unsubscribes the phone from it. */
    @Test
    public void deleteRemovesTheDeviceItsEmptyViewAndItsSubscription() throws Exception {
        Fixtures.prefs().edit().putString("system_info_device_token", TOKEN).commit();
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0)) {
            DBApi db = new DBApi(Fixtures.app()).open();
            Fixtures.view(db, "Front", 1, 1, Fixtures.camera(db, "Porch", "0", cam.port(), 0, 0, "M1"));
            Fixtures.view(db, "Back", 1, 1, Fixtures.camera(db, "Gate", "0", 8001, 0, 0, "M2"));
            db.close();
            EditDeviceActivity edit = editor(0);
            edit.findViewById(R.id.del_button).performClick();
            Fixtures.confirm();

            assertTrue(edit.isFinishing());
            assertEquals(Arrays.asList(9, 1), Arrays.asList(shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent().getIntExtra("return_value", 0)));
            db = new DBApi(Fixtures.app()).open();
            assertEquals(Arrays.asList(Arrays.asList("Gate")), Fixtures.rows(db.GetCamAllList(), 1));
            assertEquals(Arrays.asList(Arrays.asList("Back")), Fixtures.rows(db.GetFavoriteList(), 1));
            db.close();
            Fixtures.await("the unsubscribe", () -> cam.requests().contains("/SubscribeAndroid?del=" + TOKEN));
        }
    }

    /** The editor the device table opens for the device at position. */
    static EditDeviceActivity editor(int position) {
        DeviceTableActivity table = DeviceTableTest.table();
        DeviceTableTest.tap(table, position);
        Fixtures.touch(table.findViewById(R.id.edit_button));
        return Robolectric.buildActivity(EditDeviceActivity.class, shadowOf(table).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The snapshot file that Test keeps for the device's first channel. */
    static File snap(CameraStandIn device) {
        return new File("/data/data/com.viewer.ipvideo/snap/127.0.0.1-" + device.port() + "-0.tmp");
    }

    static String text(EditDeviceActivity edit, int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }
}
