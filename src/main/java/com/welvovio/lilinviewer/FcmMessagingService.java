/*
 * Receives Firebase push messages and turns camera alarms into status-bar notifications and stored
 * alarm records. onMessageReceived handles one of two payloads. The first is a "message" text
 * whose "@$key=value,...$@" tail is parsed by check_alarm, matched to a saved camera by search_mac
 * and optionally renamed by check_io_box_alarm, with date, time and label taken from
 * SearchAlarmDate and SearchAlarmMsg. The second is an "aps"/"iwatch" JSON pair. Both run only
 * when the setting read by load_login_info is 1, post through lilinNotification (which schedules
 * the sound on a shared static Handler) and hand the alarm to StreamTool unless a matching record
 * exists.
 */
package com.welvovio.lilinviewer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welvovio.H264.AlarmDate;
import com.welvovio.H264.DBApi;
import com.welvovio.H264.H264CamSetting;
import com.welvovio.H264.StreamTool;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FcmMessagingService";
    /**
     * Name of the preferences file that holds the device token, the notification on/off setting
     * and the alarm-insert flag.
     */
    String PREF_INITINFO = "LILIN_H264_INITINFO";
    private SharedPreferences settings;
    private SharedPreferences.Editor PE;
    /**
     * Set to the service itself in onCreate and passed as the context to every StreamTool call, so
     * those calls depend on onCreate having run first.
     */
    Context ctx;
    /**
     * Incremented for every received message, before any filtering, and used both as the
     * notification id and as the number shown on it. Being static, it keeps counting across
     * instances of this service within one process.
     */
    public static int i_Notification = 0;
    /**
     * Copy of the user's notification setting, refreshed by load_login_info on each message; only
     * the value 1 lets either message path post or store anything.
     */
    int notification_flag = 0;
    NotificationManager nm_NotificationManager;

    private static int status_code = 0;

    /**
     * Holds the most recent token from onNewToken; empty until one arrives.
     */
    String device_token = "";

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
        Log.d(TAG, "消息接收服务被启动");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("#############NEW_TOKEN",token);
        // The field is assigned before save_token_info because that method reads the field rather
        // than taking the token as a parameter.
        device_token = token;
        save_token_info();
    }

    private void save_token_info() {
        SharedPreferences settings;
        SharedPreferences.Editor PE;

        settings = getSharedPreferences(PREF_INITINFO, 0);
        PE = settings.edit();
        PE.putString("system_info_device_token", device_token);

        // commit writes synchronously before returning, unlike apply.
        PE.commit();
    }

    /**
     * Overwritten from the "sound" data key on every message, and null when the key is absent;
     * SoundTimer reads it but plays the system default notification sound in every case.
     */
    String sound = "default";

    @Override // 인자로 들어오는 값이 알림 메시지
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String message=remoteMessage.getData().get("message");

        sound=remoteMessage.getData().get("sound");

        String badge;
        // Counted even for messages later dropped because notifications are off or no camera
        // matches, so posted notification ids can skip values.
        i_Notification ++;

        String h264Message, aps;
        h264Message = remoteMessage.getData().get("message");
        // A "message" key selects the camera-text path, which returns at its end, so the
        // aps/iwatch keys are never examined when "message" is present.
        if( h264Message != null ) {
            // lilin h264 push message
            // c528|ch:00|Motion Alert}yyyy/MM/dd HH:mm:ss@$mc=<mac>,ch=1,de=17,tp=1,os=1,ps=0,id=,ds=GV-CAM,es=,en=,$@

            badge= remoteMessage.getData().get("badge");
            settings = getSharedPreferences("IPcam_Input", 0);
            PE = settings.edit();

            // Re-read on every message, so a change to the setting applies to the next push
            // without restarting the service.
            load_login_info();

            if( notification_flag == 1) {
                // check_alarm gives null when the tail has no mc= value or no saved camera matches
                // mac and channel; a camera row whose address and user name are both empty is
                // rejected here the same way.
                H264CamSetting cam_info = check_alarm(h264Message);
                if( cam_info != null && (cam_info.ip_address.length() > 0 || cam_info.user_name.length() > 0) ) {
                    String date="", time="";
                    int de=0;
                    // SearchAlarmDate fills only fields whose text has the expected shape, so
                    // either may come back empty and is then replaced below by the phone's current
                    // date or time.
                    AlarmDate alarm_date = SearchAlarmDate(h264Message);
                    date = alarm_date.date;
                    time = alarm_date.time;

                    Date todayDate = new Date();  //取得Date物件
                    // These patterns match the yyyy/MM/dd and HH:mm:ss shapes SearchAlarmDate
                    // produces, so stored values have one shape whichever source they came from.
                    SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy/MM/dd");
                    SimpleDateFormat now_time = new SimpleDateFormat("HH:mm:ss");

                    if( date.length() == 0 )
                        date = sdf0.format(todayDate);
                    if( time.length() == 0 )
                        time = now_time.format(todayDate);

                    // lilin alarm event add io-box
                    String name = "";
                    // Looks the camera up in the favorite group of type 3; the result is empty
                    // when it is not listed there.
                    name = check_io_box_alarm(cam_info);
                    String io_box_msg = "";
                    if( name.length() > 0 ) {
                        cam_info.de = 10;
                        cam_info.tp = 9999;
                        cam_info.ds = name;
                        // Example: for date D, time T, name N, mac M and channel 1 the text
                        // becomes "[IOBox] D T N@$mc=M,ch=1,de=10,tp=9999$@", so the expanded
                        // notification shows only the part before "@$".
                        io_box_msg = "[IOBox] " + date + " " + time + " " + cam_info.ds + "@$" +
                                "mc=" + cam_info.mac + ",ch=" + cam_info.channel + ",de=" + cam_info.de + ",tp=" + cam_info.tp+"$@";
                    }
                    // tp 9999 marks the IO-box case and keeps the label switch below from
                    // overwriting the favorite's name.
                    int at = cam_info.tp;
                    String im=cam_info.im;
                    String as=cam_info.ds;

                    // With no ds= text the label falls back to the free text SearchAlarmMsg finds
                    // after the second ':'; it may be empty.
                    if (cam_info.ds.length() == 0)
                        as = SearchAlarmMsg(h264Message);

                    // http_port comes from search_mac as the decimal text of an integer column, so
                    // it parses back to that number.
                    int http_port = Integer.parseInt(cam_info.http_port);
                    de = cam_info.de;

                    String de_sadp="";

                    // A non-empty device type stored for the camera replaces the de= digit as the
                    // device code passed to add_alarm; it must be decimal text for the parse
                    // below.
                    if (cam_info.devicetype.length() > 0 )
                        de_sadp=cam_info.devicetype;

                    int de1 = de;

                    if( de_sadp.length() > 0 )
                        de1 = Integer.parseInt(de_sadp);

                    // After the fallbacks above, both strings are non-empty whenever this point is
                    // reached.
                    if (date.length() > 0 && time.length() > 0) {
                        // The IO-box text replaces the pushed text in the notification, so tapping
                        // it delivers the rewritten message in the intent extra.
                        if( io_box_msg.length() > 0 ) {
                            lilinNotification("IPVideo", io_box_msg,nm_NotificationManager,i_Notification);
                        }
                        else {
                            lilinNotification("IPVideo", h264Message,nm_NotificationManager,i_Notification);
                        }

                        // Label mapping by tp: 1 to 7 get fixed names, 8 keeps the ds= or
                        // extracted text, and 0 (also the value when tp= is missing or empty) or
                        // any other code becomes Alarm/Motion. Example: tp=6 gives Virtual Fence.
                        if (at != 9999) {
                            switch(at)
                            {
                                case 1:
                                { as="Tampering"; break; }
                                case 2:
                                { as="Audio"; break; }
                                case 3:
                                { as="Face"; break; }
                                case 4:
                                { as="Digital Input"; break; }
                                case 5:
                                { as="Color and Fence"; break; }
                                case 6:
                                { as="Virtual Fence"; break; }
                                case 7:
                                { as="Smart Event"; break; }
                                case 8:
                                { break; } //ds
                                default: //Alarm/Motion
                                { as="Alarm/Motion"; break; }
                            }
                        }
                        String img="";
                        StreamTool st = new StreamTool();

                        // Only an im= value of 16 to 19 characters is stored as the image
                        // reference; anything else, including the empty default, stores an empty
                        // string.
                        if( im != null && (im.length()>=16 && im.length() < 20) )
                        {
                            img=im;
                        }

                        // check_db is asked first, so a repeated push with the same mac, date,
                        // time, channel and label adds no second record; only a new record leads
                        // to save_alarm_info(ctx, 1).
                        if (!st.check_db(ctx, cam_info.mac, date, time, cam_info.channel, as)) {
                            st.add_alarm(ctx, as, date, time, cam_info.ip_address, http_port, "", de1, cam_info.channel, cam_info.mac, img, "");
                            st.save_alarm_info(ctx, 1);
                        }
                    }
                } // if( cam_info.ip_address.length() > 0 || cam_info.user_name.length() > 0)
            } // if( notification_flag == 1)
            return ;
        }

        aps = remoteMessage.getData().get("aps");
        String iwatch = remoteMessage.getData().get("iwatch");
        // This format needs both keys; a payload with neither "message" nor this pair does nothing
        // beyond the counter bump above.
        if( aps != null && iwatch != null ) {
            String alert = null, channel = null, datetime = null, gmtoffset = null, type2 = null, uuid = null;
            load_login_info();

            if( notification_flag == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(aps);
                    alert = jsonObject.getString("alert");

                    JSONObject iwatchObject = new JSONObject(iwatch);
                    channel = iwatchObject.getString("channel");
                    datetime = iwatchObject.getString("datetime");
                    gmtoffset = iwatchObject.getString("gmtoffset");
                    type2 = iwatchObject.getString("type");
                    uuid = iwatchObject.getString("uuid");

                    // datetime is taken as epoch seconds; multiplying by 1000 gives the
                    // milliseconds Date expects, and the formatters render it in the device's
                    // default time zone.
                    Date date = new Date(Long.parseLong(datetime) * 1000L);
                    SimpleDateFormat format_date = new SimpleDateFormat("yyyy/MM/dd");
                    SimpleDateFormat format_time = new SimpleDateFormat("HH:mm:ss");
                    String date1 = format_date.format(date); //轉換為String
                    String time1 = format_time.format(date);
                    int ch1 = Integer.parseInt(channel);

                    Date todayDate = new Date();  //取得Date物件

                    if( date1.length() == 0 )
                        date1 = format_date.format(todayDate);
                    if( time1.length() == 0 )
                        time1 = format_time.format(todayDate);

                    if (date1.length() > 0 && time1.length() > 0) {
                        lilinNotification("IPVideo", alert,nm_NotificationManager,i_Notification);

                        StreamTool st = new StreamTool();
                        // The iwatch uuid takes the place of a mac address as the device key, so
                        // duplicates are judged per uuid, date, time and channel; every event of
                        // this format is stored as Alarm/Motion with port 80, device code 1 and no
                        // address.
                        if (!st.check_db(ctx, uuid, date1, time1, ch1, "Alarm/Motion")) {
                            st.add_alarm(ctx, "Alarm/Motion", date1, time1, "", 80, "", 1, ch1, uuid, "", "");
                            st.save_alarm_info(ctx, 1);
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or malformed JSON in either object abandons the whole event
                    // before anything is posted or stored.
                    e.printStackTrace();
                }
            } // if( notification_flag == 1)
        } // if( aps != null && iwatch != null ) {
    }

    /**
     * Plays the system default notification sound once through a new MediaPlayer; create returns
     * null when the sound cannot be prepared, and then nothing plays. On Android 8+ this is the
     * only sound, since the channel is silent.
     */
    private Runnable SoundTimer = new Runnable() {
        @Override
        public void run() {
            if (sound != null && sound.length() > 0)
                sound.toLowerCase();

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), alarmSound);
            if (mp != null)
                mp.start();
        }
    };

    /**
     * Devices on Lollipop or later get ic_launcher_icon as the small icon, older ones ic_launcher.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_icon : R.drawable.ic_launcher;
    }

    /*
     * 接收server傳來的message內容，並顯示在狀態列
     */
    public void lilinNotification(String title, String message, NotificationManager nm_NotificationManager, int i_Notification) {
        // Posts one notification under the id passed in and requests the sound through ringtone on
        // both branches; each attaches an intent to MainActivity carrying the full message, tail
        // included, in the "gcmmsg" extra. Android 8+ needs a channel, and creating channel "1"
        // again on later calls does not duplicate it.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setShowBadge(true);
            // A channel's sound and importance cannot be changed by the app once the channel
            // exists, so edits to these values do not reach devices that already have channel "1".
            channel.setSound(null,null);

            manager.createNotificationChannel(channel);

            // the big text shows the message without its "@$...$@" parameter tail
            int tailIndex = message.indexOf("@$");
            // Example: "Door@$mc=ab,ch=1$@" shows "Door" as the expanded text while the collapsed
            // line still shows the whole string.
            Notification notification = new NotificationCompat.Builder(this, "1")
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(getNotificationIcon())
                    .setNumber(i_Notification)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(
                            tailIndex >= 0 ? message.substring(0, tailIndex) : message))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true).build();
            {
                Intent intent = new Intent(this, MainActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top of its task
                // receives the intent instead of a new copy being started.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("gcmmsg",message);
                // A random request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT
                // cannot replace the "gcmmsg" extra of an earlier notification that is still
                // shown.
                PendingIntent pendingIntent =PendingIntent.getActivity(this,
                        UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                notification.contentIntent = pendingIntent;
            }

            // Because the id comes from the per-message counter, each message adds a notification
            // instead of replacing the previous one.
            manager.notify(i_Notification, notification);

            ringtone(this);
        }
        else {
            Log.d(TAG, "######################## GCMIntentService lilinNotification ");
            // The single-argument builder takes no channel; this branch is only reached below
            // Android 8, where channels do not exist.
            NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
            nb.setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(getNotificationIcon())
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true).setNumber(i_Notification);

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            ringtone(this);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("gcmmsg",message);

            nb.setContentIntent(PendingIntent.getActivity(this,
                    UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
            nm.notify(i_Notification, nb.build());
        }
    }

    public void ringtone(Context ctx) {
        Log.d(TAG, "######################## GCMIntentService ringtone ");
        // Clearing any pending SoundTimer before posting means calls in quick succession leave at
        // most one playback queued. A negative delay makes the runnable due at once, so it runs as
        // soon as the handler's thread reaches it.
        sound_timer.removeCallbacks(SoundTimer);
        sound_timer.postDelayed(SoundTimer, -1);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * initializes this class; being static, it is shared by all instances.
     */
    private static Handler sound_timer = new Handler();

    /**
     * Finds a date laid out as four bytes, separator, two bytes, separator, two bytes, trying '/'
     * and using '-' only when the text holds no '/', and always writes it with '/'. The time
     * search then begins past the date's second separator, or at 0 when no date fits, and needs
     * two bytes, ':', two bytes, ':', two bytes. Fields that do not fit keep the values AlarmDate
     * was created with.
     */
    public AlarmDate SearchAlarmDate(String c) {
        int endIndex, totalMsgLen, tmp_index;
        int stMsgLen = 0;
        char[] tmpChar = {'/'};
        AlarmDate ad = new AlarmDate();

        // getBytes uses the platform default charset, which is UTF-8 on Android, so all positions
        // below are UTF-8 byte offsets.
        byte[] utf_bytes = c.getBytes();
        totalMsgLen = utf_bytes.length;

        tmp_index = find(utf_bytes, stMsgLen, totalMsgLen, new String(tmpChar).getBytes(), tmpChar.length); // yyyy/MM/dd
        if (tmp_index != -1) {
            // Example: in "X}yyyy/MM/dd" the first '/' is at 6, so stMsgLen becomes 7; the second
            // is found at offset 2, giving endIndex 9, which equals 7 - 1 + 3, so the year is
            // bytes 2-5, the month 7-8 and the day 10-11.
            stMsgLen = stMsgLen + tmp_index + 1;
            endIndex = find(utf_bytes, stMsgLen, totalMsgLen - stMsgLen, new String(tmpChar).getBytes(), tmpChar.length);
            if (endIndex != -1) {
                endIndex = stMsgLen + endIndex;
                // The three tests require exactly two bytes between the separators, four bytes
                // before the first and two after the second, so the substrings below stay inside
                // the array.
                if (endIndex == (stMsgLen - 1) + 3 && stMsgLen >= 5 && (endIndex + 3) <= totalMsgLen) {
                    String y, m, d;
                    try {
                        y = new String(utf_bytes, stMsgLen - 5, 4, "UTF-8");
                        m = new String(utf_bytes, stMsgLen, 2, "UTF-8");
                        d = new String(utf_bytes, endIndex + 1, 2, "UTF-8");
                        ad.date = y + "/" + m + "/" + d;
                        // Moving the start past the date keeps a ':' that comes earlier in the
                        // text from being taken for the time.
                        stMsgLen = endIndex + 1;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        stMsgLen = 0;
                    }
                }
                else {
                    // Resetting to 0 makes the time search cover the whole text when no date fits.
                    stMsgLen = 0;
                }
            }
            else{
                stMsgLen = 0;
            }
        }
        else {
            // Reached only when the text contains no '/' at all; a '/' that fails the shape test
            // does not lead to a '-' search.
            char[] tmpChar1 = {'-'};
            tmp_index = find(utf_bytes, stMsgLen, totalMsgLen, new String(tmpChar1).getBytes(), tmpChar1.length); // yyyy-MM-dd
            if (tmp_index != -1) {
                stMsgLen = stMsgLen + tmp_index + 1;
                endIndex = find(utf_bytes, stMsgLen, totalMsgLen - stMsgLen, new String(tmpChar1).getBytes(), tmpChar1.length);
                if (endIndex != -1) {
                    endIndex = stMsgLen + endIndex;
                    if (endIndex == (stMsgLen - 1) + 3 && stMsgLen >= 5 && (endIndex + 3) <= totalMsgLen) {
                        String y, m, d;
                        try {
                            y = new String(utf_bytes, stMsgLen - 5, 4, "UTF-8");
                            m = new String(utf_bytes, stMsgLen, 2, "UTF-8");
                            d = new String(utf_bytes, endIndex + 1, 2, "UTF-8");
                            ad.date = y + "/" + m + "/" + d;
                            stMsgLen = endIndex + 1;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            stMsgLen = 0;
                        }
                    }
                    else {
                        stMsgLen = 0;
                    }
                }
                else {
                    stMsgLen = 0;
                }
            }
        }

        // The first ':' found decides: if the next ':' is not exactly three bytes later, no time
        // is set, even when a valid time appears further on.
        tmp_index = find(utf_bytes, stMsgLen, totalMsgLen - stMsgLen, new String(":").getBytes(), 1);
        if (tmp_index != -1) {
            stMsgLen = stMsgLen + tmp_index + 1;
            endIndex = find(utf_bytes, stMsgLen, totalMsgLen - stMsgLen, new String(":").getBytes(), 1);
            if (endIndex != -1) {
                endIndex = stMsgLen + endIndex;
                if (endIndex == (stMsgLen - 1) + 3 && stMsgLen >= 3 && (endIndex + 3) <= totalMsgLen) {
                    String h, m, s;
                    try {
                        h = new String(utf_bytes, stMsgLen - 3, 2, "UTF-8");
                        m = new String(utf_bytes, stMsgLen, 2, "UTF-8");
                        s = new String(utf_bytes, endIndex + 1, 2, "UTF-8");
                        ad.time = h + ":" + m + ":" + s;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ad;
    }

    /**
     * Returns the text that starts one byte after the first space following the second ':' and
     * runs up to the next "@$"; any step not found gives "". Example: "a:b:c Door open@$x" has
     * colons at 1 and 3 and the space at 5, so the text starts at 6, "@$" is at 15, and the result
     * is "Door open".
     */
    public String SearchAlarmMsg(String c) {
        int endIndex, totalMsgLen, tmp_index;
        int stMsgLen = 0;
        char[] tmpChar = {':'};

        byte[] utf_bytes = c.getBytes();
        totalMsgLen = utf_bytes.length;

        tmp_index = find(utf_bytes, stMsgLen, totalMsgLen, new String(tmpChar).getBytes(), tmpChar.length);

        if (tmp_index != -1) {
            stMsgLen = stMsgLen + tmp_index + 1;
            endIndex = find(utf_bytes, stMsgLen, totalMsgLen - stMsgLen, new String(tmpChar).getBytes(), tmpChar.length);
            if (endIndex != -1) {
                endIndex = stMsgLen + endIndex; // position of the second ':'
            }
            else {
                return "";
            }
        }
        else {
            return "";
        }

        char[] split = new char[1];
        split[0] = ' ';
        byte[] tmpByte_split = new String(split).getBytes();
        tmp_index = find(utf_bytes, endIndex + 1, totalMsgLen - (endIndex + 1), tmpByte_split, tmpByte_split.length);

        if (tmp_index == -1) {
            return "";
        }
        // If the space is the last byte, the search below gets a negative length, find returns -1
        // and the result is "".
        int msgStartIdx = (endIndex + 1) + tmp_index + 1;

        // the "@$" terminator is searched from the byte after the message start
        int searchStart = msgStartIdx + 1;
        endIndex = find(utf_bytes, searchStart, totalMsgLen - searchStart, "@$".getBytes(), "@$".getBytes().length);
        if (endIndex != -1) {
            endIndex = searchStart + endIndex;
            String msg = "";
            try {
                msg = new String(utf_bytes, msgStartIdx, endIndex - msgStartIdx, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return msg;
        } else {
            return "";
        }
    }

    /**
     * Pulls mc, ch, de, tp, ds, im, es and en from the text, each search restarting at byte 0 and
     * taking the first "key=" found, then looks up the camera and copies the values onto it. A
     * value ends at the next ','; ds, im, es and en may also end at "$@" when no comma follows,
     * while mc, ch and tp then keep their defaults. A byte equal to 13 just before the terminator
     * is left out of the value.
     */
    public H264CamSetting check_alarm(String c) {
        if (c == null) return null;
        byte[] h264_message = c.getBytes();
        int stMsgLen = 0;
        int msgLen = h264_message.length;
        int endIndex, de=0, tp=0;

        char[] mc = {'m', 'c', '='};
        String mc_address = "";
        String ch = "0";
        String ds = "";
        String im = "";
        String es = "";
        String en = "";
        int de_ch=13;

        //find mc=
        int tmp_index = find(h264_message, stMsgLen, msgLen, new String(mc).getBytes(), mc.length);
        if (tmp_index != -1) {
            // stMsgLen now points at the value's first byte and endIndex is the value's length.
            // Example: "$mc=AB12,ch=1" finds "mc=" at 1, so the value starts at 4, the comma is 4
            // bytes on, and mc_address is "AB12".
            stMsgLen += tmp_index + mc.length;
            endIndex = find(h264_message, stMsgLen, msgLen - stMsgLen, new String(",").getBytes(), 1);
            if (endIndex != -1) {
                if( h264_message[endIndex+stMsgLen-1] == de_ch)
                    tmp_index = endIndex - 1;
                else
                    tmp_index = endIndex;
                try {
                    mc_address = new String(h264_message, stMsgLen, tmp_index, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                mc_address = "";
            }
        }

        //find ch=
        stMsgLen = 0;
        char[] ch_char = {'c', 'h', '='};
        tmp_index = find(h264_message, stMsgLen, msgLen, new String(ch_char).getBytes(), ch_char.length);
        if (tmp_index != -1) {
            stMsgLen += tmp_index + ch_char.length;
            endIndex = find(h264_message, stMsgLen, msgLen - stMsgLen, new String(",").getBytes(), 1);
            if (endIndex != -1) {
                if( h264_message[endIndex+stMsgLen-1] == de_ch)
                    tmp_index = endIndex - 1;
                else
                    tmp_index = endIndex;
                try {
                    ch = new String(h264_message, stMsgLen, tmp_index, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                ch = "0";
            }
        }

        //find de=
        stMsgLen = 0;
        char[] de_char = {'d', 'e', '='};
        tmp_index = find(h264_message, stMsgLen, msgLen, new String(de_char).getBytes(), de_char.length);
        if (tmp_index != -1) {
            stMsgLen += tmp_index + de_char.length;
            // Only the single digit right after "de=" is read, so "de=17" gives 1; a non-digit
            // there, or a digit that is the final byte, leaves de at 0.
            if (stMsgLen + 1 < msgLen && h264_message[stMsgLen] >= '0' && h264_message[stMsgLen] <= '9') {
                String de2;
                try {
                    de2 = new String(h264_message, stMsgLen, 1, "UTF-8");
                    de = Integer.parseInt(de2);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        //find tp=
        stMsgLen = 0;
        char[] tp_char = {'t', 'p', '='};

        int tp1 = find(h264_message, stMsgLen, msgLen, new String(tp_char).getBytes(), tp_char.length);
        if (tp1 != -1) {
            // tp is parsed as a whole decimal number; an empty value leaves 0, which the caller
            // labels Alarm/Motion.
            tp1 += (stMsgLen + tp_char.length);
            endIndex = find(h264_message, tp1, msgLen - tp1, new String(",").getBytes(), 1);
            if (endIndex != -1) {

                if( h264_message[endIndex+tp1-1] == de_ch)
                    tmp_index = endIndex - 1;
                else
                    tmp_index = endIndex;

                try {
                    String tp2 = new String(h264_message, tp1, tmp_index, "UTF-8");
                    if (tp2.length() > 0) {
                        tp = Integer.parseInt(tp2);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }

        //find ds= for out
        stMsgLen = 0;
        char[] ds_char = {'d', 's', '='};
        int ds1 = find(h264_message, stMsgLen, msgLen, new String(ds_char).getBytes(), ds_char.length);
        if (ds1 != -1) {
            ds1 += (stMsgLen + ds_char.length);
            stMsgLen = 0;
            // The comma is looked for first, so a ds value containing ',' is cut there; "$@" ends
            // it only when no comma follows.
            endIndex = find(h264_message, ds1, msgLen - ds1, new String(",").getBytes(), 1);
            if (endIndex == -1)
                endIndex = find(h264_message, ds1, msgLen - ds1, new String("$@").getBytes(), 2);
            if (endIndex != -1) {
                if( h264_message[endIndex+ds1-1] == de_ch)
                    tmp_index = endIndex - 1;
                else
                    tmp_index = endIndex;
                try {
                    ds = new String(h264_message, ds1, tmp_index, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        //find im= for out
        stMsgLen = 0;
        char[] im_char = {'i', 'm', '='};

        int im1 = find(h264_message, stMsgLen, msgLen, new String(im_char).getBytes(), im_char.length);
        if (im1 != -1) {
            im1 += (stMsgLen + im_char.length);
            stMsgLen = 0;
            endIndex = find(h264_message, im1, msgLen - im1, new String(",").getBytes(), 1);
            if (endIndex == -1)
                endIndex = find(h264_message, im1, msgLen - im1, new String("$@").getBytes(), 2);

            if (endIndex != -1) {
                if( h264_message[endIndex+im1-1] == de_ch)
                    tmp_index = endIndex - 1;
                else
                    tmp_index = endIndex;
                try {
                    im = new String(h264_message, im1, tmp_index, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        //find es= for out
        stMsgLen = 0;
        char[] es_char = {'e', 's', '='};
        int es1 = find(h264_message, stMsgLen, msgLen, new String(es_char).getBytes(), es_char.length);
        if (es1 != -1) {
            es1 += (stMsgLen + es_char.length);
            stMsgLen = 0;
            endIndex = find(h264_message, es1, msgLen - es1, new String(",").getBytes(), 1);
            if (endIndex == -1)
                endIndex = find(h264_message, es1, msgLen - es1, new String("$@").getBytes(), 2);
            if (endIndex != -1) {
                if( h264_message[endIndex+es1-1] == de_ch)
                    tmp_index = endIndex - 1;
                else
                    tmp_index = endIndex;

                try {
                    es = new String(h264_message, es1, tmp_index, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        //find en=
        stMsgLen = 0;
        char[] en_char = {'e', 'n', '='};
        int en1 = find(h264_message, stMsgLen, msgLen, new String(en_char).getBytes(), en_char.length);
        if (en1 != -1) {
            en1 += (stMsgLen + en_char.length);
            stMsgLen = 0;
            endIndex = find(h264_message, en1, msgLen - en1, new String(",").getBytes(), 1);
            if (endIndex == -1)
                endIndex = find(h264_message, en1, msgLen - en1, new String("$@").getBytes(), 2);

            if (endIndex != -1) {
                if( h264_message[endIndex+en1-1] == de_ch)
                    tmp_index = endIndex - 1;
                else
                    tmp_index = endIndex;

                try {
                    en = new String(h264_message, en1, tmp_index, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // A mac is required for the lookup, and ch is parsed as an int here and in search_mac, so
        // it must be decimal text. Fields are copied only when the row has an address or user
        // name, so a row with both empty comes back without mac, channel or tp, and the caller
        // rejects it by the same test.
        H264CamSetting cam_info = null;
        if( mc_address.length() > 0 ) {
            cam_info = search_mac(mc_address, ch);

            if( cam_info != null && (cam_info.ip_address.length() > 0 || cam_info.user_name.length() > 0) ) {
                cam_info.mac = new String(mc_address);

                cam_info.channel = Integer.parseInt(ch);
                cam_info.de = de;
                cam_info.tp = tp;
                cam_info.ds = new String(ds);
                cam_info.im = new String(im);
                cam_info.es = new String(es);
                cam_info.en = new String(en);
            }
        }
        return cam_info;
    }

    /**
     * Parses the aps JSON and the iwatch JSON in separate try blocks, so a bad first object still
     * lets the second be read; the method returns null in every case.
     */
    public H264CamSetting check_dhd_alarm(String c, String iwatch) {

        String alert = null, channel = null, datetime = null, gmtoffset = null, type2 = null, uuid = null;
        try {
            JSONObject jsonObject = new JSONObject(c);
            alert = jsonObject.getString("alert");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(iwatch);
            channel = jsonObject.getString("channel");
            datetime = jsonObject.getString("datetime");
            gmtoffset = jsonObject.getString("gmtoffset");
            type2 = jsonObject.getString("type");
            uuid = jsonObject.getString("uuid");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Walks the rows GetOneCamListWhereMac returns and takes the first whose column 11 matches the
     * mac and whose column 13 equals the channel, copying its id, address, port, user, password
     * and device type. The cursor and database are closed before returning, and null means no row
     * matched.
     */
    public H264CamSetting search_mac(String alarm_mode_mac, String alarm_mode_channel) {
        String db_mac;
        int db_channel;
        H264CamSetting cam_info=null;

        DBApi mDBApi_cam_list = new DBApi(this);
        mDBApi_cam_list.open();

        Cursor c_cam_list = mDBApi_cam_list.GetOneCamListWhereMac(alarm_mode_mac);
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body is skipped
        // and null is returned.
        c_cam_list.moveToFirst();

        Log.d(TAG, "################## alarm_mode_mac " + alarm_mode_mac + " alarm_mode_channel " + alarm_mode_channel);

        // The incoming mac is lowered once here and each row's mac inside the loop, so the
        // comparison ignores case on both sides.
        alarm_mode_mac = alarm_mode_mac.toLowerCase();
        while (c_cam_list.isAfterLast() == false) {
            new ArrayList<String>();
            db_channel = c_cam_list.getInt(13);

            db_mac = c_cam_list.getString(11);
            db_mac = db_mac.toLowerCase();

            // alarm_mode_channel is parsed on every row; text that is not a decimal number throws
            // here.
            if (alarm_mode_mac.equals(db_mac) && Integer.parseInt(alarm_mode_channel)==db_channel ) {
                cam_info = new H264CamSetting();
                cam_info.ID = c_cam_list.getInt(0);
                cam_info.ip_address = new String(c_cam_list.getString(2));
                // The port column is read as an int and turned back into text, which
                // onMessageReceived parses again.
                cam_info.http_port = new String(String.valueOf(c_cam_list.getInt(12)));
                cam_info.user_name = new String(c_cam_list.getString(3));
                cam_info.pass_word = new String(c_cam_list.getString(4));
                cam_info.devicetype = new String(c_cam_list.getString(5));
                break;
            }
            c_cam_list.moveToNext();
        }
        c_cam_list.close();
        mDBApi_cam_list.close();

        return cam_info;
    }
    /**
     * Returns the name (column 1) of the entry matching the camera's mac and channel inside the
     * favorite group whose type column is 3, or "" when there is no such group or entry. With
     * several type-3 groups the last in cursor order is used, since myId is overwritten on each
     * match. cam_info must already carry the mac and channel set by check_alarm.
     */
    public String check_io_box_alarm(H264CamSetting cam_info) {
        DBApi mDBApi = new DBApi(this);
        mDBApi.open();
        int myId = -1;
        if (mDBApi.GetFavoriteListLength() != 0) {
            Cursor c = mDBApi.GetFavoriteList();
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                int fid = c.getInt(0);
                int type = c.getInt(3);
                if( type == 3 )
                    myId = fid;
                c.moveToNext();
            }
            c.close();
        }

        String db_mac="", name="";
        int db_channel;

        if( myId != -1 ) {
            long nums = mDBApi.GetFavoriteContentLength(myId);
            if (nums != 0) {
                Cursor c = mDBApi.GetFavoriteContent(myId);
                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    db_mac = c.getString(11);
                    db_channel = c.getInt(13);
                    // Both macs are lowered, so one saved in another case still matches; the first
                    // matching entry wins.
                    if( cam_info.mac.toLowerCase().equals(db_mac.toLowerCase()) && cam_info.channel == db_channel ) {
                        name = c.getString(1);
                        break;
                    }
                    c.moveToNext();
                }
                c.close();
            }
        }
        // The database is closed on every path, including when no type-3 group was found.
        mDBApi.close();
        return name;
    }
    /**
     * Returns the offset, counted from start, of the first place within the next totalMsgLen bytes
     * of a where the first searchLen bytes of b appear in full, or -1; a searchLen or totalMsgLen
     * of 0 or less gives -1. Callers add start back to get an absolute index. Example: a =
     * "ab,cd", start 1, length 4, b = "," returns 1, absolute index 2. start + totalMsgLen must
     * not exceed a.length.
     */
    int find(byte[] a, int start, int totalMsgLen, byte[] b, int searchLen) {
        if (searchLen > 0) {
            for (int j = 0; j < totalMsgLen; j++) {
                // A first-byte match is followed up only when the whole pattern still fits in the
                // window, so a match never runs past start + totalMsgLen.
                if (a[start + j] == b[0] && j + searchLen <= totalMsgLen) {
                    int k;
                    boolean miss = false; // b and a are equals
                    for (k = 1; k < searchLen; k++) {
                        if (a[start + j + k] != b[k]) {
                            miss = true;
                            break;
                        }
                    }
                    if (k == searchLen && miss == false) {
                        return j;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Stores the flag under h264_info_insert_alarm_event_flag in the same preferences file as the
     * token, writing synchronously.
     */
    private void save_alarm_info(int value) { // 1/0
        SharedPreferences.Editor PE;

        PE = getSharedPreferences(PREF_INITINFO, 0).edit();
        PE.putInt("h264_info_insert_alarm_event_flag", value);
        PE.commit();
    }

    public void load_login_info() {
        // A missing setting reads as 1, so notifications stay on until the setting is written with
        // another value.
        notification_flag = getSharedPreferences(PREF_INITINFO, 0).getInt("system_info_notification", 1);
        Log.d(TAG, "################morgan load_login_info ");
    }
}
