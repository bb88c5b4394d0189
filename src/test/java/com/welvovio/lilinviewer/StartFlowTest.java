package com.welvovio.lilinviewer;

import static com.welvovio.Fixtures.app;
import static com.welvovio.Fixtures.await;
import static com.welvovio.Fixtures.prefs;
import static com.welvovio.Fixtures.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvovio.Fixtures;
import com.welvovio.APNS2Api.APNS2CryptoHandler;
import com.welvovio.H264.DBApi;
import com.welvovio.H264.StaticServer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.camera.CameraStandIn;
import stubs.camera.CameraStandIn.Model;
import stubs.cloud.VendorCloud;
import stubs.cloud.VendorCloud.Request;

/** The launcher's start flow (MainActivity.onCreate and its threads) against the camera and vendor-server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    static final String ACCOUNT = "pns-account@mail.example";
    MainActivity main;

    /** Starts the launcher as the phone does, with the Firebase token stored earlier (none when token is null). */
    MainActivity start(String token) {
        if (token != null) prefs().edit().putString("system_info_device_token", token).commit();
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A device as a connection test stores it: checked (CheckTime set) and with its push on (EnableMotion 0). */
    static long device(DBApi db, String name, String type, int port, int father, int channel, String mac) {
        long id = Fixtures.camera(db, name, type, port, father, channel, mac);
        db.UpdateCamListData((int) id, "CheckTime", "1700000000");
        db.UpdateCamListData((int) id, "EnableMotion", "0");
        return id;
    }

    static List<List<String>> alarms() {
        DBApi db = new DBApi(app()).open();
        try {
            return rows(db.GetAlarmList(), 1, 2, 3, 9);
        } finally {
            db.close();
        }
    }

    /** Whether a server stand-in received this act for this phone token with value in its data. */
    static boolean received(String act, String token, String value) {
        for (Request r : VendorCloud.received())
            if (r.data.optString("act").equals(act) && (r.data.optString("token") + r.data.optString("app_token")).equals(token)
                    && r.data.toString().contains(value)) return true;
        return false;
    }

    static boolean receivedUri(String uri) {
        for (Request r : VendorCloud.received()) if (r.uri.startsWith(uri)) return true;
        return false;
    }

    /** The app's threads stop at their next device (push off) and its 1-second poll ends, as the next test starts. */
    @After
    public void stopThreads() {
        prefs().edit().putInt("system_info_notification", 0).commit();
        if (main != null) main.check_alarm_flag = false;
    }

    /** A fresh install starts: the database with its four tables, the permissions asked, P2PServer on this screen, the drawer open. */
    @Test
    public void freshStartCreatesTheDatabaseAndStartsTheServers() {
        MainActivity main = start(null);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("CamDataBase3.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<List<String>> tables = rows(db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name NOT IN (?, ?) ORDER BY name",
                new String[] {"table", "sqlite_sequence", "android_metadata"}), 0);
        db.close();
        assertEquals("[[AlarmList], [CamList], [FavoriteContent], [FavoriteList]]", tables.toString());
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(MainActivity.p2p_server != null && MainActivity.p2p_server == StaticServer.p2p_nvr_lib());
        assertTrue(main.drawer.isDrawerOpen(main.navigationView));
        assertEquals(0, main.cameras_listview.getCount());
    }

    /** With a token, the start logs the phone in at the push server and the account server and stores the replies in prefs. */
    @Test
    public void startRegistersThePhoneWithThePushServiceAndTheCloud() throws Exception {
        VendorCloud.start();
        start("token-j02");

        await("the notification URL", () -> prefs().getString("cloud_ddns_url", "").startsWith("http://127.0.0.1:"));
        await("the push login", () -> prefs().getString("pns_login_token_flag", "").equals("token-j02"));
        assertEquals(ACCOUNT + ":PNS_DEFAULT_PASSWORD", prefs().getString("cloud_api_login_info", ""));
        assertEquals(ACCOUNT, prefs().getString("pns_default_username", ""));
        assertTrue(received("login", "token-j02", ACCOUNT));
        assertTrue(receivedUri("/app_login_api/login.php"));
    }

    /**
     * By device type: an IP camera gets SubscribeAndroid?add=, a camera that announces PNS 2 (found unchecked) is
     * checked in at the push server, a TUTK device's requests reach the TUTK push service, a DHD recorder takes the
     * DVRPOST command and a cloud I/O box is added at the notification URL.
     */
    @Test
    public void startSubscribesEachDeviceTheWayItsTypeNeeds() throws Exception {
        VendorCloud.start();
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0);
             CameraStandIn pns = new CameraStandIn(Model.PNS_CAMERA, 1, "admin", "pass").pns2(true).start(0);
             CameraStandIn dvr = new CameraStandIn(Model.DVR, 4, "admin", "pass").start(0)) {
            DBApi db = new DBApi(app()).open();
            long camId = device(db, "Door", "0", cam.port(), 0, 0, "00:0F:FC:00:03:01");
            long pnsId = Fixtures.camera(db, "Gate", "0", pns.port(), 0, 0, "00:0F:FC:00:03:02");
            db.UpdateCamListData((int) pnsId, "EnableMotion", "0");
            long tutk = device(db, "TUTK", "5", 1, 0, 0, "");
            db.UpdateCamListData((int) tutk, "URL", "TUTKUID0000000000003");
            long tutkCh = device(db, "TUTK 1", "5", 1, (int) tutk, 1, "");
            db.UpdateCamListData((int) tutkCh, "URL", "TUTKUID0000000000003");
            long dhd = device(db, "DHD", "9", dvr.port(), 0, 0, "");
            long dhdCh = device(db, "DHD 1", "9", dvr.port(), (int) dhd, 1, "");
            long box = device(db, "I/O box", "10", 8003, 0, 0, "00:0F:FC:00:03:10");
            long boxCh = device(db, "Relay 1", "10", 8003, (int) box, 1, "00:0F:FC:00:03:10");
            Fixtures.view(db, "Home", 16, 1, camId, pnsId, tutkCh, dhdCh, boxCh);
            db.close();

            start("token-j03");

            await("the camera's subscription", () -> cam.subscriptions().containsKey("token-j03"));
            await("the PNS check-in", () -> received("check", "token-j03", "00:0F:FC:00:03:02"));
            for (Request r : VendorCloud.received())   // the device's login travels AES-encrypted in dauth
                if (r.data.optString("act").equals("check"))
                    assertEquals("admin pass", APNS2CryptoHandler.getInstance().AesDecrypt(r.data.getJSONArray("dauth").getString(0)));
            await("the TUTK mapping", () -> receivedUri("/tpns?cmd=mapping&os=android&appid=com.viewer.ipvideo&uid=TUTKUID0000000000003&udid=token-j03"));
            assertTrue(receivedUri("/tpns?cmd=client&os=android&appid=com.viewer.ipvideo&udid=token-j03&token=token-j03"));
            await("the DHD registration", () -> dvr.subscriptions().containsKey("token-j03"));
            await("the cloud device", () -> received("add", "token-j03", "00:0F:FC:00:03:10"));

            assertTrue(cam.requests().contains("/SubscribeAndroid?add=token-j03"));
            db = new DBApi(app()).open();
            Cursor gate = db.GetOneCamList((int) pnsId);
            assertEquals(1, gate.getInt(38));
            assertTrue(gate.getString(37).length() > 0);
            gate.close();
            db.close();
        }
    }

    /** Alarms a camera raised while the phone was away reach the event log; a device that does not answer before it is passed over. */
    @Test
    public void missedAlarmsOfEachAnsweringCameraReachTheEventLog() throws Exception {
        try (CameraStandIn cam = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0)) {
            int gone;
            try (CameraStandIn off = new CameraStandIn(Model.IP_CAMERA, 1, "admin", "pass").start(0)) {
                gone = off.port();
            }
            cam.addAlarm(8, 0, "Door opened");
            DBApi db = new DBApi(app()).open();
            Fixtures.view(db, "Home", 4, 1, device(db, "Off", "0", gone, 0, 0, "00:0F:FC:00:04:01"),
                    device(db, "Door", "0", cam.port(), 0, 0, "00:0F:FC:00:04:02"));
            db.close();

            start("token-j04");

            await("the missed alarm", () -> !alarms().isEmpty());
            assertEquals("Door opened", alarms().get(0).get(0));
            assertEquals(1, alarms().size());
            assertTrue(cam.requests().contains("/SubscribeAndroid?get=token-j04"));
        }
    }

    /**
     * The log and its error path: the push server answers the first log with err 1 "noAppLink" (it does not know the
     * phone), so the app logs in again and re-subscribes, and the next log's alarms reach the event log.
     */
    @Test
    public void pushServerAlarmsReachTheEventLogAfterTheServerAsksForALogin() throws Exception {
        VendorCloud.stop();
        VendorCloud.start();
        VendorCloud.alarm("00:0F:FC:00:05:01", new JSONObject("{\"ch\":0,\"cp\":\"80\",\"cu\":\"127.0.0.1\",\"de\":0,\"dt\":\"2024-05-06\","
                + "\"mc\":\"00:0F:FC:00:05:01\",\"tm\":\"12:34:56\",\"tp\":8,\"vu\":\"\",\"ds\":\"Window%20opened\",\"im\":\"\",\"es\":\"\",\"en\":\"\"}"));
        // the phone believes it logged in earlier; the server has forgotten it
        prefs().edit().putString("pns_login_token_flag", "token-j05").commit();
        DBApi db = new DBApi(app()).open();
        long cam = device(db, "Window", "0", 8005, 0, 0, "00:0F:FC:00:05:01");
        db.UpdateCamListData((int) cam, "PNS2Flag", "1");
        Fixtures.view(db, "Home", 4, 1, cam);
        db.close();

        start("token-j05");

        await("the alarm from the push server", () -> !alarms().isEmpty());
        assertEquals(Arrays.asList("Window opened", "2024/05/06", "12:34:56", "00:0F:FC:00:05:01"), alarms().get(0));
        assertTrue(received("login", "token-j05", ACCOUNT));
        assertEquals("token-j05", prefs().getString("pns_login_token_flag", ""));
        assertEquals(1, prefs().getInt("system_info_notification", 0));
    }
}
