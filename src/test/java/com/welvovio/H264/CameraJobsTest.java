package com.welvovio.H264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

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

    /** ED1/ED2: the /server reply EditDevice routes on (device type text, model, name, push flag, MAC). */
    @Test
    public void editDeviceReadsWhichDeviceItIs() throws Exception {
        StreamTool st = new StreamTool();
        String[][] expected = {
                {"IP_CAMERA", "", "100", "IPCAM"}, {"NVR", "NVR", "200", "NVR"}, {"DVR", "DVR", "300", "DVR"},
                {"NAV", "NAV", "400", "NAV"}, {"CMX", "CMX", "410", "CMX"}, {"IO_BOX", "", "587", "IOBOX"},
                {"PNS_CAMERA", "", "640", "IPCAM"}, {"ED_CAMERA", "", "100", "ED01"}};
        for (String[] e : expected) {
            try (CameraStandIn cam = new CameraStandIn(Model.valueOf(e[0]), 4, "admin", "pw").pns2(e[0].equals("DVR")).start(0)) {
                H264SysFeature f = st.get_sys_feature(HOST, String.valueOf(cam.port()), "admin", "pw", "0");
                assertEquals(e[0], e[1], f.CamDeviceType);
                assertEquals(e[0], e[2], f.Model);
                assertEquals(e[0], e[3], f.device_name);
                assertEquals(e[0], e[0].equals("DVR"), f.pns_2_flag);
                assertEquals(12, f.MAC_address.length());
                assertTrue(f.SYS_ALARM_MOTION);
                if (e == expected[0]) {
                    assertEquals(null, st.get_sys_feature(HOST, String.valueOf(cam.port()), "admin", "wrong", "0"));
                }
            }
        }
    }

    /** ED3: switching a recorder channel's motion alarm as SetNotificationTask does changes what the recorder returns next. */
    @Test
    public void motionAlarmSetOnTheRecorderIsWhatItReturnsNext() throws Exception {
        try (CameraStandIn nvr = new CameraStandIn(Model.NVR, 4, "admin", "pw").start(0)) {
            StreamTool st = new StreamTool();
            String port = String.valueOf(nvr.port());
            H264NvrAlarmData alarm = st.get_nvr_alarmsetting(HOST, port, "admin", "pw", 1);
            assertEquals(1, alarm.motion_enable);

            alarm.motion_enable = 0;
            st.set_nvr_alarmsetting(HOST, port, "admin", "pw", 1, alarm);

            assertEquals(0, st.get_nvr_alarmsetting(HOST, port, "admin", "pw", 1).motion_enable);
            assertEquals(1, st.get_nvr_alarmsetting(HOST, port, "admin", "pw", 0).motion_enable);
            assertTrue(nvr.requests().contains("/alarmsetting?cmd=set&cam1=0:0:0:5:0:1:5"));
        }
    }

    /** ED4/J03 for a DHD recorder (type 9): the push registration goes over the raw DVRPOST command and is removed again. */
    @Test
    public void dhdRecorderTakesAndDropsThePushRegistration() throws Exception {
        try (CameraStandIn dvr = new CameraStandIn(Model.DVR, 4, "admin", "pw").start(0)) {
            StreamTool st = new StreamTool();
            st.add_dhd_alarm(HOST, dvr.port(), "admin", "pw", "fcm-token-1", "Pixel 7", 30);
            assertEquals(Map.of("fcm-token-1", "Pixel 7"), dvr.subscriptions());

            st.del_dhd_alarm(HOST, dvr.port(), "admin", "pw", "fcm-token-1", "Pixel 7", 30);
            assertTrue(dvr.subscriptions().isEmpty());
        }
    }
}
