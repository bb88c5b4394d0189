/*
 * Checks what MainActivity's start does to stored databases before anything reads them. Each test
 * writes a file in an older form with plain SQLiteDatabase calls, then builds MainActivity or
 * opens DBApi and reads the converted rows back. The old file has to exist before that creation,
 * because the assertions expect the conversion it performs.
 */
package com.welvovio.lilinviewer;

import static com.welvovio.Fixtures.app;
import static com.welvovio.Fixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.viewer.ipvideo.R;
import com.welvovio.H264.DBApi;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the start does to the stored database before anything reads it. */
@RunWith(RobolectricTestRunner.class)
public class StartDatabaseTest {

    /**
     * Upgrade rules (check_database): a legacy CamDataBase.db is converted (groups to views, cameras to devices,
     * alarms kept) and set aside; device types are made to agree (a P2P NVR's type 1 becomes 3, an IP camera is named
     * IP CAM), the I/O-box view gets its type, and each recorder's channels get a recorder row as their father.
     */
    @Test
    public void legacyDatabaseIsConvertedAndPutInOrder() throws Exception {
        File legacy = app().getDatabasePath("CamDataBase.db");
        Files.createDirectories(legacy.toPath().getParent());
        // The raw resource's bytes become the legacy file, whose tables take the rows inserted
        // below.
        try (InputStream empty = app().getResources().openRawResource(R.raw.camdatabase)) {
            Files.copy(empty, legacy.toPath());
        }
        // the app looks for it under /data/data/<package>/databases, as a device has it
        Path databases = Paths.get("/data/data", app().getPackageName(), "databases");
        Files.createDirectories(databases.getParent());
        // Removes a link left behind by an earlier run, so that createSymbolicLink does not fail
        // on an existing path.
        Files.deleteIfExists(databases);
        Files.createSymbolicLink(databases, legacy.toPath().getParent());
        SQLiteDatabase old = SQLiteDatabase.openDatabase(legacy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // After conversion, Home and IOBoxView keep their second values, 3 and 1, as layouts, and
        // IOBoxView gains view type 3.
        old.execSQL("INSERT INTO GroupNameDataBase VALUES (?, ?, ?, ?), (?, ?, ?, ?)", new Object[] {"Home", 3, 1, 0, "IOBoxView", 1, 2, 0});
        // Yard 1 and Yard 2 are channels of one NVR and share a MAC, and Gate is a P2P NVR's
        // channel. The last value is the group: 1 for Home and 2 for IOBoxView.
        Object[][] cams = {
                {"Door", "127.0.0.1", "admin", "pass", "0", "8080", "", "", "", "", "00:0F:FC:00:30:01", 8080, 0, 0, 0, 0, 0, 1},
                {"Yard 1", "127.0.0.1", "admin", "pass", "1", "8081", "", "NVR", "", "", "00:0F:FC:00:30:02", 8081, 1, 0, 0, 0, 0, 1},
                {"Yard 2", "127.0.0.1", "admin", "pass", "1", "8081", "", "NVR", "", "", "00:0F:FC:00:30:02", 8081, 2, 0, 0, 0, 0, 1},
                {"Gate", "P2PUID0000000001", "admin", "pass", "1", "80", "", "P2PNVR", "", "", "", 80, 1, 0, 0, 0, 0, 2}};
        for (Object[] cam : cams)
            old.execSQL("INSERT INTO CamName(CameraName, URL, UserName, PassWord, DeviceType, CamVideoPort, CamDeviceName, CamDeviceType,"
                    + " SysFeature, CamVersion, MacAddress, Port, DVRStream, EnableMotion, MotionMode, PtzMode, PanoramicMode, IDGP)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", cam);
        old.beginTransaction();
        for (int i = 0; i < 2; i++)
            old.execSQL("INSERT INTO AlarmEvent VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {"Alarm/Motion", "2024/05/06",
                    String.format("%02d:%02d:%02d", i / 3600, i / 60 % 60, i % 60), "127.0.0.1", 8080, "", 0, 0, "00:0F:FC:00:30:01", 0});
        old.setTransactionSuccessful();
        old.endTransaction();
        old.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test never needs the alarm check flag set, so it is cleared at once.
        main.check_alarm_flag = false;

        assertFalse(legacy.exists());
        // The legacy file is moved aside under a backup name rather than deleted.
        assertTrue(new File(legacy.getParentFile(), "CamDataBase_backup2.db").exists());
        DBApi db = new DBApi(app()).open();
        // Columns 1, 5, 8 and 18 are checked. Gate's type 1 became 3, Door's type name became IP
        // CAM, and the appended NVR and P2P rows, ids 5 and 6, became the fathers in column 18.
        assertEquals("[[Door, 0, IP CAM, 0], [Yard 1, 1, NVR, 5], [Yard 2, 1, NVR, 5], [Gate, 3, P2PNVR, 6], [NVR, 1, NVR, 0], [P2P, 3, P2PNVR, 0]]",
                rows(db.GetCamAllList(), 1, 5, 8, 18).toString());
        assertEquals("[[Home, 3, 0], [IOBoxView, 1, 3]]", rows(db.GetFavoriteList(), 1, 2, 3).toString());
        // View 1 holds Home's three cameras, and view 2 holds Gate.
        assertEquals("[[Door], [Yard 1], [Yard 2]] [[Gate]]", rows(db.GetFavoriteContent(1), 1) + " " + rows(db.GetFavoriteContent(2), 1));
        SQLiteDatabase data = SQLiteDatabase.openDatabase(app().getDatabasePath("CamDataBase3.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Both legacy alarms reached AlarmList in CamDataBase3.db, the earliest at 00:00:00.
        assertEquals("[[2, 00:00:00]]", rows(data.rawQuery("SELECT COUNT(*), MIN(Time) FROM AlarmList", null), 0, 1).toString());
        data.close();
        db.close();
    }

    /** A version-1 file's alarms, which predate the AI columns, read as having no AI snapshot or event once it is opened. */
    @Test
    public void olderFilesAlarmsGetEmptyAiColumns() {
        File file = app().getDatabasePath("CamDataBase3.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version-1 layout of AlarmList, which lacks the AI columns.
        old.execSQL("CREATE TABLE AlarmList(ID INTEGER PRIMARY KEY AUTOINCREMENT,TypeName TEXT,Date TEXT,Time TEXT,CamURL TEXT,CamPort INTEGER,"
                + "VideoURL TEXT,DeviceType INTEGER,Channel INTEGER,MacAddress TEXT,AlarmReadFlag INTEGER)");
        old.execSQL("INSERT INTO AlarmList(TypeName, Date, Time) VALUES ('Alarm/Motion', '2024/05/06', '00:00:01')");
        // Version 1 is the version the open below has to upgrade from.
        old.setVersion(1);
        old.close();

        DBApi db = new DBApi(app()).open();
        // For the old row, columns 11 and 12 come back as empty strings.
        assertEquals("[[Alarm/Motion, , ]]", rows(db.GetAlarmList(), 1, 11, 12).toString());
        db.close();
    }
}
