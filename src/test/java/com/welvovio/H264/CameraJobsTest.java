package com.welvovio.H264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.camera.CameraStandIn;
import stubs.camera.CameraStandIn.Model;

/**
 * Device jobs through the calls the screens make (StreamTool, StreamPlayer), against the camera/NVR
 * stand-in stored as 127.0.0.1 and its port.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    private static final String HOST = "127.0.0.1";

    /** AZ1/AZ2 on a camera behind a recorder (type 1): the AI port is learned, and zones uploaded through cgiforward are read back. */
    @Test
    public void aiZonesUploadedThroughTheRecorderAreReadBack() throws Exception {
        try (CameraStandIn nvr = new CameraStandIn(Model.NVR, 4, "admin", "pw").ai(true).start(0)) {
            StreamTool st = new StreamTool();
            String port = String.valueOf(nvr.port());
            String plugin = st.nvr_send_cgi_forward_request(HOST, port, "admin", "pw", "1", "/plugin/json/LILINAidaCameraPlug-in.json", port);
            String aiPort = new JSONObject(st.get_nvr_cgi_forward_receive_data(plugin)).getString("port");

            st.nvr_send_cgi_forward_request(HOST, port, "admin", "pw", "1", "setconfig?detection_zone&zone=1&x1=11&y1=12&zone=2&zone=3&zone=4", aiPort);
            String zones = st.nvr_send_cgi_forward_request(HOST, port, "admin", "pw", "1", "getconfig?ch=1&detection_zone=all", aiPort);

            JSONObject first = new JSONArray(st.get_nvr_cgi_forward_receive_data(zones)).getJSONObject(0);
            assertEquals("11", first.getString("x1"));
            assertEquals("12", first.getString("y1"));
            assertTrue(nvr.requests().contains("/setconfig?detection_zone&zone=1&x1=11&y1=12&zone=2&zone=3&zone=4"));
        }
    }

    /** PB1: recorder playback over the app's own socket reader delivers H.264 frames from the chosen time. */
    @Test
    public void recorderPlaybackDeliversFramesOfTheChosenTime() throws Exception {
        try (CameraStandIn nvr = new CameraStandIn(Model.NVR, 4, "admin", "pw").start(0)) {
            BlockingQueue<Object[]> frames = new ArrayBlockingQueue<>(100);
            X2LibInterface screen = (X2LibInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {X2LibInterface.class}, (p, m, a) -> {
                if (m.getName().equals("x2lib_DoUserVideoFrameCallFunction")) {
                    frames.offer(new Object[] {a[3], Arrays.copyOf((byte[]) a[4], 5)});
                }
                return null;
            });
            StreamPlayer player = new StreamPlayer();
            player.nvr_playback(screen, HOST, nvr.port(), 1, "admin", "pw", 0, 1, 2026, 12, 16, 10, 20, 30);
            Object[] first = frames.poll(10, TimeUnit.SECONDS);
            player.stop_stream();

            long local = LocalDateTime.of(2026, 12, 16, 10, 20, 30).toEpochSecond(ZoneOffset.UTC);
            assertEquals(local - Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000, first[0]);
            assertArrayEquals(new byte[] {0, 0, 0, 1, 0x67}, (byte[]) first[1]);
            assertTrue(nvr.requests().contains("/getpbstream&channel=0x2&date=2026/12/16&time=10:20:30"));
        }
    }
}
