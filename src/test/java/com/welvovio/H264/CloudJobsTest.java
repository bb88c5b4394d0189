package com.welvovio.H264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.viewer.ipvideo.R;
import com.welvovio.SystemSetCloud.ActivityCloudUpDn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.cloud.VendorCloud;

/** Cloud jobs through the calls the screens make, against the vendor-server stand-ins (the start's push and cloud
 * registration is in lilinviewer.StartFlowTest). */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    /** M01/SettingsActivity backup and restore: a device list signed up and backed up to the cloud comes back from it. */
    @Test
    public void deviceListBackedUpToTheCloudIsRestoredFromIt() throws Exception {
        VendorCloud.start();
        Context ctx = RuntimeEnvironment.getApplication();
        // the device paths the backup screen names: /sdcard/Download and /data/data/<package>/databases
        new File("/sdcard/Download").mkdirs();
        Path databases = Paths.get("/data/data/com.viewer.ipvideo/databases");
        Files.createDirectories(databases.getParent());
        Files.deleteIfExists(databases);
        Files.createSymbolicLink(databases, ctx.getDatabasePath("CamDataBase3.db").getParentFile().toPath());
        DBApi db = new DBApi(ctx).open();
        int id = (int) db.AddCamList(new ArrayList<Object>(Arrays.asList(
                "Front door", "127.0.0.1", "admin", "pass", "0", "80", "", "0", "0", "", "00:0F:FC:00:00:01",
                80, 0, 1, 0, 0, 0, 0, 80, "", "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", "")));
        db.close();

        ActivityCloudUpDn backup = cloudScreen(ActivityCloudUpDn.BACKUP);
        tap(backup, R.id.RelativeLayout_ActivityCloudUpDn_signup);
        awaitDialog(ctx.getString(R.string.popmessage_cloud_ok_singup) + "\n" + ctx.getString(R.string.popmessage_cloud_singup_alert));
        tap(backup, R.id.Imageview_ActivityCloudUpDn_upload);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(ctx.getString(R.string.popmessage_cloud_ok_backup));

        db = new DBApi(ctx).open();
        db.DelOneCamList(id);
        db.close();
        ActivityCloudUpDn restore = cloudScreen(ActivityCloudUpDn.RESTORE);
        tap(restore, R.id.Imageview_ActivityCloudUpDn_download);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(ctx.getString(R.string.popmessage_cloud_ok_restore));

        db = new DBApi(ctx).open();
        Cursor cams = db.GetCamAllList();
        assertTrue(cams.moveToFirst());
        assertEquals("Front door", cams.getString(1));
        assertEquals("00:0F:FC:00:00:01", cams.getString(11));
        cams.close();
        db.close();
    }

    private static ActivityCloudUpDn cloudScreen(int func) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCloudUpDn.class).putExtra("Func", func);
        ActivityCloudUpDn screen = Robolectric.buildActivity(ActivityCloudUpDn.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.Edittext_ActivityCloudUpDn_email_input)).setText("me@mail.example");
        ((EditText) screen.findViewById(R.id.Edittext_ActivityCloudUpDn_password_input)).setText("secret");
        return screen;
    }

    private static void tap(ActivityCloudUpDn screen, int id) {
        screen.onTouch(screen.findViewById(id), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void awaitDialog(String message) throws InterruptedException {
        String shown = null;
        for (int i = 0; i < 100 && !message.equals(shown); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            TextView text = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
            shown = text == null ? null : text.getText().toString();
        }
        assertEquals(message, shown);
    }
}
