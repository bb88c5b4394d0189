package stubs.cloud;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The test JVM's settings (pom.xml argLine) send the vendor's fixed https and http names to the stand-ins, trusted. */
@RunWith(RobolectricTestRunner.class)
public class HostSettingsTest {

    @Test
    public void vendorHostNamesReachTheStandIns() throws Exception {
        VendorCloud.start();
        int before = VendorCloud.received().size();
        assertEquals(200, ((HttpURLConnection) new URL("https://cloud.vendor.example/pns/").openConnection()).getResponseCode());
        assertEquals(200, ((HttpURLConnection) new URL("http://www.account-server.example/").openConnection()).getResponseCode());
        assertEquals("cloud.vendor.example", VendorCloud.received().get(before).host);
        assertEquals("www.account-server.example", VendorCloud.received().get(before + 1).host);
    }
}
