package com.welvovio.lilinviewer;

import static com.welvovio.Fixtures.app;
import static com.welvovio.Fixtures.prefs;
import static com.welvovio.Fixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.welvovio.Fixtures;
import com.welvovio.H264.DBApi;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Firebase's calls into FcmMessagingService: a new token, and alarm pushes in their two shapes. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    static FcmMessagingService service() {
        return Robolectric.buildService(FcmMessagingService.class).create().get();
    }

    static void push(String key, String value, String... more) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm.example").addData(key, value);
        for (int i = 0; i < more.length; i += 2) message.addData(more[i], more[i + 1]);
        service().onMessageReceived(message.build());
    }

    static List<List<String>> alarms() {
        DBApi db = new DBApi(app()).open();
        try {
            return rows(db.GetAlarmList(), 1, 2, 3, 4, 5, 7, 8, 9, 11);
        } finally {
            db.close();
        }
    }

    /** The token Firebase hands over is stored where the start flow reads it. */
    @Test
    public void newTokenIsStoredForTheStartFlow() {
        service().onNewToken("token-j06");
        assertEquals("token-j06", prefs().getString("system_info_device_token", ""));
    }

    /** A recorder's push ("message") and a cloud push ("aps" + "iwatch") each post a notification and log the alarm. */
    @Test
    public void pushOfEitherShapeIsNotifiedAndLogged() {
        DBApi db = new DBApi(app()).open();
        Fixtures.camera(db, "Yard", "1", 8081, 0, 2, "00:0F:FC:00:07:01");
        db.close();

        push("message", "c528|ch:02|Motion Alert}2024/05/06 12:34:56@$mc=00:0F:FC:00:07:01,ch=2,de=1,tp=1,os=1,ps=0,id=,ds=,es=,en=,$@");
        push("aps", "{\"alert\":\"Motion on channel 3\"}", "iwatch",
                "{\"channel\":\"3\",\"datetime\":\"1735732800\",\"gmtoffset\":\"0\",\"type\":\"1\",\"uuid\":\"DEV-UUID-7\"}");

        Date cloudTime = new Date(1735732800000L);
        assertEquals(Arrays.asList(
                Arrays.asList("Alarm/Motion", new SimpleDateFormat("yyyy/MM/dd").format(cloudTime), new SimpleDateFormat("HH:mm:ss").format(cloudTime),
                        "", "80", "1", "3", "DEV-UUID-7", ""),
                Arrays.asList("Tampering", "2024/05/06", "12:34:56", "127.0.0.1", "8081", "1", "2", "00:0F:FC:00:07:01", "")), alarms());
        assertEquals(1, prefs().getInt("h264_info_insert_alarm_event_flag", 0));
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getStringExtra("gcmmsg"), tap.getStringExtra("gcmmsg").contains("mc=00:0F:FC:00:07:01,ch=2")
                || shadowOf(posted.get(1).contentIntent).getSavedIntent().getStringExtra("gcmmsg").contains("mc=00:0F:FC:00:07:01,ch=2"));
    }

    /**
     * The parsers under the push messages: the date with '-' or '/', the type names by tp (8 keeps ds= or else the text after the
     * time), de's single digit giving way to the stored device type, a camera of the I/O-box view logged under its name
     * as type 10, im= kept only at 16..19 characters, a repeated push logged once, an unknown camera or notifications
     * off logging nothing.
     */
    @Test
    public void alarmMessagesAreParsedAsTheEventLogNeedsThem() {
        DBApi db = new DBApi(app()).open();
        Fixtures.camera(db, "Door", "0", 8080, 0, 0, "00:0F:FC:00:08:01");
        long relay = Fixtures.camera(db, "Relay", "10", 8082, 0, 1, "00:0F:FC:00:08:02");
        Fixtures.view(db, "Lights", 1, 3, relay);
        db.close();
        String tail = "@$mc=00:0F:FC:00:08:01,ch=0,de=17,";

        push("message", "Alert 2024-05-07 08:09:10" + tail + "tp=8,ds=Doorbell,im=0123456789abcdef,$@");
        push("message", "Alert 2024-05-07 08:09:10" + tail + "tp=8,ds=Doorbell,im=0123456789abcdef,$@");
        push("message", "2024/05/08 09:10:11 Window opened" + tail + "tp=8,ds=,im=0123456789abcdef0123,$@");
        push("message", "2024/05/06 07:08:09" + tail + "tp=3,$@");
        push("message", "2024/05/09 10:11:12@$mc=00:0F:FC:00:08:02,ch=1,de=1,tp=4,$@");
        push("message", "2024/05/09 10:11:12@$mc=00:0F:FC:00:08:99,ch=0,tp=4,$@");
        prefs().edit().putInt("system_info_notification", 0).commit();
        push("message", "2024/05/10 10:11:12" + tail + "tp=2,$@");

        assertEquals(Arrays.asList(
                Arrays.asList("Relay", "2024/05/09", "10:11:12", "127.0.0.1", "8082", "10", "1", "00:0F:FC:00:08:02", ""),
                Arrays.asList("Window opened", "2024/05/08", "09:10:11", "127.0.0.1", "8080", "0", "0", "00:0F:FC:00:08:01", ""),
                Arrays.asList("Doorbell", "2024/05/07", "08:09:10", "127.0.0.1", "8080", "0", "0", "00:0F:FC:00:08:01", "0123456789abcdef"),
                Arrays.asList("Face", "2024/05/06", "07:08:09", "127.0.0.1", "8080", "0", "0", "00:0F:FC:00:08:01", "")), alarms());
    }
}
