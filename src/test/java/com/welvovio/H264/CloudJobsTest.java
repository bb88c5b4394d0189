package com.welvovio.H264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.VendorCloud;
import stubs.cloud.VendorCloud.Request;

/** Cloud and push jobs through the calls the main screen makes, against the vendor-server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    /** J02/J03 type 10: the start fetches the notification URL into prefs, and a cloud device registers there. */
    @Test
    public void notificationUrlIsStoredAndTheCloudDeviceRegistersThere() throws Exception {
        VendorCloud.start();
        Context ctx = RuntimeEnvironment.getApplication();
        BlockingQueue<String> urls = new ArrayBlockingQueue<>(1);
        AddCloudNotification cloud = new AddCloudNotification(urls::add);
        cloud.onRetrieveURL(ctx);
        String url = urls.poll(10, TimeUnit.SECONDS);
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        assertEquals(url, ctx.getSharedPreferences("LILIN_H264_INITINFO", 0).getString("cloud_ddns_url", ""));

        cloud.onAddCloudNotification(url, "pns-account@mail.example", "PNS_DEFAULT_PASSWORD", "phone-1", "fcm-token",
                "pns-account@mail.example", "PNS_DEFAULT_PASSWORD", "127.0.0.1", "8080", "0", "00:0F:FC:00:00:0A");
        Request add = awaitRequest("/notify");
        assertEquals("add", add.data.getString("act"));
        assertEquals("00:0F:FC:00:00:0A", add.data.getString("device_mac"));
        assertEquals("fcm-token", add.data.getString("app_token"));
    }

    /** J03 type 5: a TUTK device's subscription (add_tutk_p2p_alarm) reaches the TUTK push service. */
    @Test
    public void tutkDeviceSubscriptionReachesThePushService() throws Exception {
        VendorCloud.start();
        TUTKPush push = new TUTKPush();
        push.client("com.viewer.ipvideo", "fcm-token", "fcm-token");
        push.mapping("com.viewer.ipvideo", "TUTKUID0000000000001", "fcm-token");
        List<Request> got = VendorCloud.received();
        Request mapping = got.get(got.size() - 1), client = got.get(got.size() - 2);
        assertEquals("push.iotcplatform.com", mapping.host);
        assertTrue(client.uri, client.uri.startsWith("/tpns?cmd=client&os=android&appid=com.viewer.ipvideo&udid=fcm-token&token=fcm-token"));
        assertTrue(mapping.uri, mapping.uri.startsWith("/tpns?cmd=mapping&os=android&appid=com.viewer.ipvideo&uid=TUTKUID0000000000001&udid=fcm-token"));
    }

    private static Request awaitRequest(String path) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<Request> got = VendorCloud.received();
            if (!got.isEmpty() && got.get(got.size() - 1).uri.startsWith(path)) return got.get(got.size() - 1);
            Thread.sleep(100);
        }
        throw new AssertionError("no request to " + path + " in " + VendorCloud.received());
    }
}
