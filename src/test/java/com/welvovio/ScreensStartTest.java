package com.welvovio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.viewer.ipvideo.R;
import com.welvovio.AIZone.AIZoneActivity;
import com.welvovio.H264.ColdObjectActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each screen starts from the extras its callers pass, with its layout, and shows its title. */
@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {
    private static String title(Class<? extends Activity> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.title_textview)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void screensStartAndShowTheirTitles() {
        assertEquals(text(R.string.cold_zone), title(ColdObjectActivity.class, new Intent()
                .putExtra("ai_snapshot_snap_url", "snap").putExtra("ai_snapshot_im", "")
                .putExtra("ai_snapshot_url", "127.0.0.1").putExtra("ai_snapshot_port", "80")
                .putExtra("ai_snapshot_username", "admin").putExtra("ai_snapshot_password", "pass")
                .putExtra("ai_snapshot_channel", 0).putExtra("ai_snapshot_device_type", 0)));
        assertEquals("AI Zone", title(AIZoneActivity.class, new Intent()
                .putExtra("bitmap_url", "snap").putExtra("url", "127.0.0.1").putExtra("port", "1")
                .putExtra("username", "admin").putExtra("password", "pass")
                .putExtra("device_type", 0).putExtra("channel", "0")));
    }
}
