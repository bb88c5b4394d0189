package com.welvovio.H264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBApiTest {

    @Test
    public void openCreatesTheFourTablesAndStoresADevice() {
        DBApi db = new DBApi(RuntimeEnvironment.getApplication()).open();
        ArrayList<Object> row = new ArrayList<Object>(Arrays.asList(
                "Front door", "127.0.0.1", "admin", "pass", "0", "80", "", "0", "0", "", "00:0F:FC:00:00:01",
                80, 0, 1, 0, 0, 0, 0, 80, "", "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", ""));
        long id = db.AddCamList(row);

        Cursor cursor = db.GetOneCamList((int) id);
        assertEquals("Front door", cursor.getString(1));
        assertEquals("00:0F:FC:00:00:01", cursor.getString(11));
        cursor.close();
        db.close();

        SQLiteDatabase file = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(DBApi.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor tables = file.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        ArrayList<String> names = new ArrayList<String>();
        while (tables.moveToNext()) names.add(tables.getString(0));
        tables.close();
        file.close();
        assertTrue(names.toString(), names.containsAll(Arrays.asList("CamList", "FavoriteList", "FavoriteContent", "AlarmList")));
    }
}
