package com.welvovio.AIZone;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Editing a detection zone: dragging a corner of the shown zone moves it and reports the new
 * position, as AIZoneActivity receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneDragTest {

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void draggingACornerMovesItAndReportsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZoneImageView view = new ZoneImageView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(800, 600));
        // four tripwire zones of 4 corners, tripwire on edge 1
        view.resize(800, 600, null, new int[] {4, 4, 4, 4}, new int[] {1, 1, 1, 1});
        final int[] reported = new int[4];
        view.setZoneImageViewListener(new ZoneImageViewListener() {
            public void ZoneImageView_MovingDotCallback(int zoneIdx, int movingDotIdx, int x, int y) {
                reported[0] = zoneIdx; reported[1] = movingDotIdx; reported[2] = x; reported[3] = y;
            }
        });

        // an 800x600 zone starts with its corners at (300,150) (300,300) (500,300) (500,150)
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 505, 295));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 600, 420));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 600, 420));

        assertArrayEquals(new int[] {0, 2, 600, 420}, reported);
        assertArrayEquals(new int[] {600, 420}, view.getZoneDotXY(0, 2));
        assertArrayEquals(new int[] {300, 300}, view.getZoneDotXY(0, 1));
    }
}
