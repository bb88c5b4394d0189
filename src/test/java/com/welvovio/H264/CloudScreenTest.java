package com.welvovio.H264;

import static com.welvovio.Fixtures.app;
import static com.welvovio.Fixtures.await;
import static com.welvovio.Fixtures.camera;
import static com.welvovio.Fixtures.confirm;
import static com.welvovio.Fixtures.dialogMessage;
import static com.welvovio.Fixtures.prefs;
import static com.welvovio.Fixtures.rows;
import static com.welvovio.Fixtures.touch;
import static com.welvovio.Fixtures.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.viewer.ipvideo.R;
import com.welvovio.SystemSetCloud.ActivityCloudUpDn;
import com.welvovio.SystemSetCloud.def.Constants;
import com.welvovio.SystemSetCloud.def.MSG;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.cloud.VendorCloud;
import stubs.cloud.VendorCloud.Request;

/**
 * The cloud jobs: backup, restore, sign-up and password reset on ActivityCloudUpDn (opened by the settings' buttons),
 * and the older ActivityCloudLogin, against the vendor-server stand-ins. The account the stand-in knows from the start
 * is the app's built-in push account.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudScreenTest {

    private static final String ACCOUNT = "pns-account@mail.example", PASSWORD = "PNS_DEFAULT_PASSWORD";

    /** The device's folders that the cloud screens name (/sdcard/Download, /data/data/<package>/databases), and fresh servers. */
    @Before
    public void deviceFoldersAndFreshServers() throws Exception {
        VendorCloud.stop();
        VendorCloud.start();
        new File("/sdcard/Download").mkdirs();
        Path databases = Paths.get("/data/data/com.viewer.ipvideo/databases");
        Files.createDirectories(databases.getParent());
        Files.deleteIfExists(databases);
        Files.createSymbolicLink(databases, Files.createDirectories(app().getDatabasePath("CamDataBase3.db").getParentFile().toPath()));
    }

    /**
     * The export/import round trip: Backup (from the settings) sends the device list (a camera, an NVR
     * with two channels, two views) to the file server and leaves the database as it was; Restore (from the settings)
     * into an empty database brings back the same rows with the restore's fix-ups (device kinds named, the I/O view
     * typed 3) and asks for the push check. A restore before any backup says so after asking both servers once.
     */
    @Test
    public void backedUpDeviceListIsRestoredIntoAnEmptyDatabase() throws Exception {
        DBApi db = new DBApi(app()).open();
        long door = camera(db, "Door", "0", 80, 0, 0, "00:0F:FC:00:00:01");
        int nvr = (int) camera(db, "Recorder", "1", 81, 0, 0, "00:0F:FC:00:00:02");
        camera(db, "Ch 1", "1", 81, nvr, 0, "00:0F:FC:00:00:02");
        long ch2 = camera(db, "Ch 2", "1", 81, nvr, 1, "00:0F:FC:00:00:02");
        db.UpdateCamListData(nvr, "PNS2Flag", "1");
        db.UpdateCamListData((int) door, "szProtocol", "00:0F:FC:00:00:05/1");
        view(db, "Lobby", 4, 1, door, ch2);
        view(db, "IOBoxView", 1, 0);
        db.close();
        Map<String, List<List<String>>> before = tables();

        // nothing stored yet: the file server, then the old server once, then the message
        ActivityCloudUpDn none = cloudScreen(R.id.restore_from_cloud_button, ACCOUNT, PASSWORD);
        touch(none.findViewById(R.id.Imageview_ActivityCloudUpDn_download));
        confirm();
        awaitDialog("errFileNotExsist");
        assertEquals(2, VendorCloud.received().size());

        ActivityCloudUpDn backup = cloudScreen(R.id.backup_to_the_cloud_button, ACCOUNT, PASSWORD);
        touch(backup.findViewById(R.id.Imageview_ActivityCloudUpDn_upload));
        confirm();
        awaitDialog(app().getString(R.string.popmessage_cloud_ok_backup));
        Request upload = last();
        assertEquals("/fileUpload/app", upload.uri);
        assertEquals(List.of("upload", ACCOUNT), List.of(upload.data.getString("act"), upload.data.getString("email")));
        assertEquals(before, tables());

        app().deleteDatabase("CamDataBase3.db");
        StaticServer.set_check_notification_flag(false);
        ActivityCloudUpDn restore = cloudScreen(R.id.restore_from_cloud_button, ACCOUNT, PASSWORD);
        touch(restore.findViewById(R.id.Imageview_ActivityCloudUpDn_download));
        confirm();
        awaitDialog(app().getString(R.string.popmessage_cloud_ok_restore));

        List<List<String>> cams = before.get("CamList");
        for (List<String> cam : cams) cam.set(8, cam.get(5).equals("0") ? "IP CAM" : "NVR");
        before.get("FavoriteList").get(1).set(3, "3");
        assertEquals(before, tables());
        assertTrue(StaticServer.get_check_notification_flag());
    }

    /** Sign up on the backup screen registers the account at the account server and says so; the e-mail is offered next time. */
    @Test
    public void signUpRegistersTheAccount() throws Exception {
        ActivityCloudUpDn screen = cloudScreen(R.id.backup_to_the_cloud_button, "new@mail.example", "secret");
        touch(screen.findViewById(R.id.RelativeLayout_ActivityCloudUpDn_signup));
        awaitDialog(app().getString(R.string.popmessage_cloud_ok_singup) + "\n" + app().getString(R.string.popmessage_cloud_singup_alert));

        Request signup = last();
        assertEquals("/app_login_api/register.php", signup.uri);
        assertEquals(List.of("new@mail.example", "secret"), List.of(signup.data.getString("email"), signup.data.getString("password")));
        ActivityCloudUpDn again = Robolectric.buildActivity(ActivityCloudUpDn.class, new Intent().putExtra("Func", 1)).setup().get();
        assertEquals("new@mail.example", ((EditText) again.findViewById(R.id.Edittext_ActivityCloudUpDn_email_input)).getText().toString());
    }

    /** Reset password for an existing account asks the account server (forgetpass) and says the mail is on its way. */
    @Test
    public void resetPasswordAsksTheAccountServer() throws Exception {
        ActivityCloudUpDn screen = cloudScreen(R.id.restore_from_cloud_button, ACCOUNT, "");
        touch(screen.findViewById(R.id.RelativeLayout_ActivityCloudUpDn_resetpassword));
        awaitDialog(app().getString(R.string.popmessage_cloud_ok_reset_password));

        Request reset = last();
        assertEquals("/app_login_api/login.php", reset.uri);
        assertEquals(List.of("forgetpass", ACCOUNT), List.of(reset.data.getString("act_tag"), reset.data.getString("email")));
    }

    /**
     * Error paths: an empty e-mail, one without "@" and an empty password are refused before any request; the
     * servers' error replies are shown (sign-up of an existing account, a wrong password at backup and at restore).
     */
    @Test
    public void missingFieldsAreRefusedAndServerErrorsShown() throws Exception {
        new DBApi(app()).open().close();
        ActivityCloudUpDn backup = cloudScreen(R.id.backup_to_the_cloud_button, "", "secret");
        touch(backup.findViewById(R.id.RelativeLayout_ActivityCloudUpDn_signup));
        awaitDialog(app().getString(R.string.popmessage_cloud_error_id_missing));
        type(backup, "me.mail.example", "secret");
        touch(backup.findViewById(R.id.RelativeLayout_ActivityCloudUpDn_resetpassword));
        awaitDialog(app().getString(R.string.popmessage_cloud_error_id_format));
        type(backup, "me@mail.example", "");
        touch(backup.findViewById(R.id.Imageview_ActivityCloudUpDn_upload));
        confirm();
        awaitDialog(app().getString(R.string.popmessage_cloud_error_password_missing));
        assertTrue(VendorCloud.received().isEmpty());

        type(backup, ACCOUNT, "wrong");
        touch(backup.findViewById(R.id.RelativeLayout_ActivityCloudUpDn_signup));
        awaitDialog("errAccountExist");
        touch(backup.findViewById(R.id.Imageview_ActivityCloudUpDn_upload));
        confirm();
        awaitDialog("errLogin");
        ActivityCloudUpDn restore = cloudScreen(R.id.restore_from_cloud_button, ACCOUNT, "wrong");
        touch(restore.findViewById(R.id.Imageview_ActivityCloudUpDn_download));
        confirm();
        awaitDialog("errLogin");
    }

    /** On the older cloud login screen the upload image logs in; the URL service's notification address is stored, and Back turns cloud notification on. */
    @Test
    public void cloudLoginStoresTheNotificationAddress() throws Exception {
        ActivityCloudLogin login = cloudLogin(ActivityCloudLogin.BACKUP, ACCOUNT, PASSWORD);
        touch(login.findViewById(R.id.Imageview_ActivityCloudUpDn_upload));
        confirm();
        awaitDialog(app().getString(R.string.popmessage_cloud_ok_login));
        assertEquals("login", VendorCloud.received().get(0).data.getString("act_tag"));

        await("the notification address", () -> prefs().getString("cloud_ddns_url", "").startsWith("http://127.0.0.1:"));
        assertEquals(ACCOUNT, prefs().getString("cloud_ddns_email", ""));
        touch(login.findViewById(R.id.back_button));
        assertEquals(1, prefs().getInt("system_info_cloud_notification", 0));
        assertTrue(login.isFinishing());
    }

    /** A device list saved by the screen's upload (on_Upload, which no button reaches now) comes back with Download (XMLtoSQL); a restore with no empty database to fill shows why. */
    @Test
    public void cloudLoginRestoresTheSavedDeviceList() throws Exception {
        DBApi db = new DBApi(app()).open();
        int door = (int) camera(db, "Door", "0", 80, 0, 0, "00:0F:FC:00:00:01");
        ActivityCloudLogin backup = cloudLogin(ActivityCloudLogin.BACKUP, ACCOUNT, PASSWORD);
        Method upload = ActivityCloudLogin.class.getDeclaredMethod("on_Upload");
        upload.setAccessible(true);
        upload.invoke(backup);
        awaitDialog(app().getString(R.string.popmessage_cloud_ok_backup));
        assertEquals("fupload", last().data.getString("act_tag"));

        db.DelOneCamList(door);
        ActivityCloudLogin restore = cloudLogin(ActivityCloudLogin.RESTORE, ACCOUNT, PASSWORD);
        touch(restore.findViewById(R.id.Imageview_ActivityCloudUpDn_download));
        confirm();
        awaitDialog(app().getString(R.string.popmessage_cloud_ok_restore));
        assertEquals(List.of(List.of(String.valueOf(door), "Door", "00:0F:FC:00:00:01")), rows(db.GetCamAllList(), 0, 1, 11));

        // a restore that finds no empty database to fill says so; the task checks that off the main thread
        ActivityCloudLogin failing = cloudLogin(ActivityCloudLogin.RESTORE, ACCOUNT, PASSWORD);
        new File(Constants.db_empty).delete();
        touch(failing.findViewById(R.id.Imageview_ActivityCloudUpDn_download));
        confirm();
        awaitDialog(MSG.MSGWithOrdinal(failing, R.string.popmessage_cloud_error_restore, MSG.ERROR.error_AFTERWARD_DOWNLOAD_DBempty_NOT_EXIST));
    }

    /** Sign-up and then a password reset on the older screen reach the account server and are confirmed. */
    @Test
    public void cloudLoginSignsUpAndResetsThePassword() throws Exception {
        ActivityCloudLogin login = cloudLogin(ActivityCloudLogin.BACKUP, "old@mail.example", "secret");
        touch(login.findViewById(R.id.RelativeLayout_ActivityCloudUpDn_signup));
        awaitDialog(app().getString(R.string.popmessage_cloud_ok_singup) + "\n" + app().getString(R.string.popmessage_cloud_singup_alert));
        touch(login.findViewById(R.id.RelativeLayout_ActivityCloudUpDn_resetpassword));
        awaitDialog(app().getString(R.string.popmessage_cloud_ok_reset_password));

        assertEquals(List.of("/app_login_api/register.php", "/app_login_api/login.php"),
                List.of(VendorCloud.received().get(0).uri, VendorCloud.received().get(1).uri));
        assertEquals("old@mail.example", last().data.getString("email"));
    }

    /** Error paths: an empty e-mail is refused before any request; a wrong password is shown as the server's reply, and OK closes the screen. */
    @Test
    public void cloudLoginRefusesAnEmptyEmailAndAWrongPassword() throws Exception {
        ActivityCloudLogin login = cloudLogin(ActivityCloudLogin.BACKUP, "", PASSWORD);
        touch(login.findViewById(R.id.Imageview_ActivityCloudUpDn_upload));
        confirm();
        awaitDialog(app().getString(R.string.popmessage_cloud_error_id_missing));
        assertTrue(VendorCloud.received().isEmpty());

        type(login, ACCOUNT, "wrong");
        touch(login.findViewById(R.id.Imageview_ActivityCloudUpDn_upload));
        confirm();
        awaitDialog("errLogin");
        assertTrue(login.isFinishing());
    }

    /** The cloud screen as the settings' Backup or Restore button opens it, with the account typed in. */
    private static ActivityCloudUpDn cloudScreen(int button, String email, String password) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(button).performClick();
        ActivityCloudUpDn screen = Robolectric.buildActivity(ActivityCloudUpDn.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        type(screen, email, password);
        return screen;
    }

    private static ActivityCloudLogin cloudLogin(int func, String email, String password) {
        ActivityCloudLogin screen = Robolectric.buildActivity(ActivityCloudLogin.class, new Intent().putExtra("Func", func)).setup().get();
        type(screen, email, password);
        return screen;
    }

    private static void type(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.Edittext_ActivityCloudUpDn_email_input)).setText(email);
        ((EditText) screen.findViewById(R.id.Edittext_ActivityCloudUpDn_password_input)).setText(password);
    }

    /** Waits for a shown alert with this message, then answers it with OK as the user does. */
    private static void awaitDialog(String message) throws Exception {
        await("the message " + message, () -> {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            return shown != null && shown.isShowing() && message.equals(dialogMessage());
        });
        confirm();
    }

    private static Request last() {
        List<Request> got = VendorCloud.received();
        return got.get(got.size() - 1);
    }

    /** Every row of the device database's tables, as text. */
    private static Map<String, List<List<String>>> tables() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("CamDataBase3.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Map<String, List<List<String>>> tables = new LinkedHashMap<>();
        for (String table : List.of("CamList", "FavoriteList", "FavoriteContent")) {
            android.database.Cursor c = db.rawQuery("SELECT * FROM " + table + " ORDER BY ID", null);
            tables.put(table, new ArrayList<>(rows(c, IntStream.range(0, c.getColumnCount()).toArray())));
        }
        db.close();
        return tables;
    }
}
