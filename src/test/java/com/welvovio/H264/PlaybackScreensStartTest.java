package com.welvovio.H264;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.viewer.ipvideo.R;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Events, view editing, playback and backup start from their callers' extras, with their layouts. */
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

        assertEquals("Events", text(start(EventsActivity.class, new Intent()), R.id.title_textview));

        DataList view = new DataList();
        view.list.add(new ArrayList<Object>(Arrays.asList(1, "Gate", 4, 0)));
        Activity edit = start(EditViewActivity.class, new Intent().putExtra("favorite_id", 1).putExtra("view_list ", view));
        assertEquals("Gate", text(edit, R.id.view_name_info));
        assertEquals("Front door", text(edit, R.id.device_name_textview));

        Activity playback = start(PlaybackActivity.class, new Intent().putExtra("alarm_playback_mode", false)
                .putExtra("live_to_playback_mode", false).putExtra("live_p2p_connect_flag", false)
                .putIntegerArrayListExtra("live_p2p_profile_flag", new ArrayList<Integer>()));
        assertEquals(View.INVISIBLE, playback.findViewById(R.id.h264_calendar).getVisibility());

        Activity backup = start(BackupActivity.class, new Intent().putExtra("decode_id", 0).putExtra("device_type", 0)
                .putExtra("url", "127.0.0.1").putExtra("port", 80).putExtra("username", "admin").putExtra("password", "pass")
                .putExtra("channel", 0).putExtra("video_mode", 1).putExtra("speaker_eanble_flag", true)
                .putExtra("video_ff_eanble_flag", true).putExtra("timebias", 0f).putExtra("favorite_index", 0)
                .putExtra("backup_data_start_year", 2024).putExtra("backup_data_start_month", 3)
                .putExtra("backup_data_start_day", 5).putExtra("backup_data_start_hour", 10)
                .putExtra("backup_data_end_year", 2024).putExtra("backup_data_end_month", 3)
                .putExtra("backup_data_end_day", 5).putExtra("backup_data_end_hour", 10).putExtra("backup_data_end_min", 3));
        assertEquals("Backup", text(backup, R.id.title_textview));
        assertEquals(" 3/05/2024 10:00", text(backup, R.id.start_time_button));
        backup.findViewById(R.id.start_time_button).performClick();
        assertEquals(View.VISIBLE, backup.findViewById(R.id.StartTime_calendar).getVisibility());
    }
}
