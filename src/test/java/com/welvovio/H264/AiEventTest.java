package com.welvovio.H264;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An alarm push's AI event: StreamTool decodes the camera's "AiEngine" objects and names the
 * event as the alarm list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class AiEventTest {

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /** CO1/EV7 rule: the event's objects are decoded with their frame size and box, and each is named as the log names it. */
    @Test
    public void decodesTheObjectsAndNamesTheEvent() {
        String desc = "{\"AiEngine\":["
                + "{\"id\":7,\"class_id\":0,\"label_name\":\"Person\",\"res_width\":1920,\"res_height\":1080,\"x\":960,\"y\":540,\"w\":100,\"h\":200},"
                + "{\"id\":8,\"class_id\":2,\"behavior_id\":1,\"label_name\":\"L._License_plate\","
                + "\"properties\":{\"plate\":\"ABC123\",\"country\":\"TW\",\"area\":\"\",\"area_id\":3,\"logo\":\"\"}}]}";
        String event = base64("{\"user\":\"admin\",\"pass\":\"pw\",\"uuid\":\"U-1\",\"desc\":\"" + base64(desc) + "\"}");

        StreamTool st = new StreamTool();
        AIObjectList list = st.decode_im(event);

        assertEquals("admin", list.user);
        assertEquals("pw", list.pass);
        assertEquals("U-1", list.uuid);
        assertEquals(2, list.desc_list.size());
        AIObjectData person = list.desc_list.get(0);
        assertEquals(1920, person.res_width);
        assertEquals(960, person.x);
        assertEquals("AI Person", st.getAIEventShowStr(person));
        AIObjectData plate = list.desc_list.get(1);
        assertEquals("License plate", plate.label_name);
        assertEquals(3, plate.area_id);
        assertEquals("AI ANPR", st.getAIEventShowStr(plate));
    }
}
