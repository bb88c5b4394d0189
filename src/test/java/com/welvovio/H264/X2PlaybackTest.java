package com.welvovio.H264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playback from a device: connect, day list and start through the app's X2Server, as PlaybackServer drives it. */
@RunWith(RobolectricTestRunner.class)
public class X2PlaybackTest {

    static class Listener implements X2LibInterface {
        final List<Integer> events = new ArrayList<Integer>();
        byte[] dayList;
        final List<Long> stamps = new ArrayList<Long>();
        byte firstNal;

        public void x2lib_DoEventCallFunction(long handle, int type, int value, byte[] data) {
            events.add(type);
            if (type == 2564) dayList = java.util.Arrays.copyOf(data, value);
        }

        public synchronized void x2lib_DoUserVideoFrameCallFunction(long handle, int type, int size, long stamp, byte[] data, int channel) {
            if (stamps.isEmpty()) firstNal = data[4];
            stamps.add(stamp);
            notifyAll();
        }

        public void x2lib_DoScanUserCallbackFunc(int n) { }
        public void x2lib_DoUserAudioFrameCallFunction(long h, int c, int t, long pts, int d, byte[] b, int l, int f) { }
        public void x2lib_DoUserYUVDataCallFunction(long u, int a, int i, int s, long st, byte[] y) { }
        public void x2lib_X2IPScan(String ip, int port, String name) { }
        public void x2lib_PlaybackGetStartEndTimeCallFunction(long h, int c, int a, int b, int d, int e, int f, int g, int i, int j, int k, int l, int m, int n) { }
        public void x2lib_X2EventIpcamProfileCallback(ArrayList<H264SencodeInfo> r, long i) { }
        public void x2lib_X2OnvifGetInfomationCallback(ArrayList<H264SencodeInfo> r, long i) { }
        public void x2lib_X2TutkGetMonListCallback(long i, int n, int y) { }
        public void x2lib_X2TutkGetDayListCallback(long i, byte[] b, int n) { }
        public void x2lib_P2PStartSetName() { }
        public void x2lib_P2PSetName(int c, String n) { }
        public void x2lib_P2PStartSetFeature() { }
        public void x2lib_P2PSetFeature(int f, String v) { }
        public void x2lib_P2PGetAlarm(String v) { }
    }

    @Test
    public void playbackOfTodayConnectsListsTheDayAndSendsFramesFromTheChosenTime() throws Exception {
        new StaticServer();     // as MainActivity's field does: initialises the X2 library
        X2Server x2 = StaticServer.x2_lib();
        Listener listener = new Listener();
        x2.SetX2LibInterface(listener);
        int handle = 100;   // favorite 0, channel 0
        Calendar chosen = Calendar.getInstance();
        chosen.set(Calendar.MINUTE, 0);
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        int y = chosen.get(Calendar.YEAR), m = chosen.get(Calendar.MONTH) + 1, d = chosen.get(Calendar.DAY_OF_MONTH);

        x2.X2_playback_rtsp_connect("127.0.0.1", 80, 80, 554, 0, "admin", "pass", 0, handle);
        assertTrue(listener.events.contains(-268435445));

        x2.X2_playback_get_rectime(handle, y, m, d);
        assertEquals(1440, listener.dayList.length);
        assertEquals(1, listener.dayList[chosen.get(Calendar.HOUR_OF_DAY) * 60]);

        x2.X2_playback_start(handle, y, m, d, chosen.get(Calendar.HOUR_OF_DAY), 0, 0);
        synchronized (listener) {
            long end = System.currentTimeMillis() + 10000;
            while (listener.stamps.size() < 12 && System.currentTimeMillis() < end) listener.wait(500);
        }
        x2.X2_disconnect(handle);

        assertEquals(0x67, listener.firstNal);
        assertEquals(chosen.getTimeInMillis() / 1000, (long) listener.stamps.get(0));
        assertEquals(chosen.getTimeInMillis() / 1000 + 1, (long) listener.stamps.get(11));
    }
}
