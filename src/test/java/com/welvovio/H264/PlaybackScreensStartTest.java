package com.welvovio.H264;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.viewer.ipvideo.R;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** View editing starts from its caller's extras, with its layout (events, playback and backup: their screen tests). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackScreensStartTest {
    private static Activity start(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void screensStartAndShowWhatTheyWereOpenedFor() {
        DBApi db = new DBApi(RuntimeEnvironment.getApplication()).open();
        db.AddCamList(new ArrayList<Object>(Arrays.asList(
                "Front door", "127.0.0.1", "admin", "pass", "0", "80", "", "IPCAM", "0", "", "00:0F:FC:00:00:01",
                80, 0, 1, 0, 0, 0, 0, 80, "", "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", "")));
        db.AddFavoriteList(new ArrayList<Object>(Arrays.asList("Gate", 4, 0)));
        db.AddFavoriteContent(new ArrayList<Object>(Arrays.asList(1, 1)));
        db.close();

        DataList view = new DataList();
        view.list.add(new ArrayList<Object>(Arrays.asList(1, "Gate", 4, 0)));
        Activity edit = start(EditViewActivity.class, new Intent().putExtra("favorite_id", 1).putExtra("view_list ", view));
        assertEquals("Gate", text(edit, R.id.view_name_info));
        assertEquals("Front door", text(edit, R.id.device_name_textview));
    }
}
