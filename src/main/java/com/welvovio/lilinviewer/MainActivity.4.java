package com.welvovio.lilinviewer;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.welvovio.APNS2Api.APNS2Api;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.welvovio.H264.AIObjectData;
import com.welvovio.H264.AIObjectList;
import com.welvovio.H264.AddCloudNotification;
import com.welvovio.H264.AddCloudNotificationInterface;
import com.welvovio.H264.AlarmMotionInterface;
import com.welvovio.H264.DBApi;
import com.welvovio.H264.H264Tool;
import com.welvovio.H264.P2PNVRInterface;
import com.welvovio.H264.P2PServer;
import com.welvovio.H264.StaticServer;
import com.welvovio.H264.StreamTool;
import com.welvovio.H264.X2LibInterface;
import com.welvovio.SystemSetCloud.cloudapi.CloudApi;
import com.welvovio.SystemSetCloud.cloudapi.CloudApiListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, X2LibInterface, P2PNVRInterface, APNS2ApiListener, AlarmMotionInterface, CloudApiListener, AddCloudNotificationInterface {

    /**
     * Static, so it is shared by every instance of this activity.
     */
    public static P2PServer p2p_server;

    boolean check_get_alarm_flag;

    Context ctx;
    String device_token;
    /**
     * Deletion runs only while this is 0, and fetching only while it is non-zero.
     */
    int notification_flag;
    String ddns_device_unique_id;
    String ddns_url;

    boolean p2p_add_flag;

    // Default pns information
    String pns_default_username;
    String pns_default_password;

    /**
     * Set true by CheckAddAlarmThreadFunc, and its polling loop runs until this is cleared.
     */
    boolean check_alarm_flag;

    Thread check_ai_snapshot_thread;
    boolean check_ai_snapshot_flag;
    /**
     * Mirrored into shared preferences whenever a snapshot download is requested.
     */
    int insertAlarmEvent_flag;

    /**
     * Removes alarm subscriptions for every favorite device, using a method chosen by device type.
     * It blocks for about 3 seconds per handled device, so it belongs on a worker thread. It stops
     * early on pause or when notifications turn back on.
     */
    public void DelAlarmThreadFunc()
    {
        if(device_token.length()==0) {
            load_device_token();
        }
        if(device_token.length()>0)
        {
            StreamTool st=new StreamTool();
            ArrayList<ArrayList<Object>> fav_list=set_favorite();

            int i;
            String uid="";
            String name="";
            String location="";
            int channel=0, protocol_type=0;
            String type_string="", ddns_url="";
            int push_flag=0, p2p_flag=0;
            String pns_device_unique_id="";

            APNS2Api api = new APNS2Api(this);
            for(i=0;i<fav_list.size();i++)
            {
                // Deletion continues only while notification_flag stays 0. It is re-read for every
                // device below.
                if(notification_flag!=0)break;
                if(StaticServer.get_notification_pause_flag())break;
                ArrayList<ArrayList<Object>> av_list=set_favorite_content((int)fav_list.get(i).get(0));

                // These are reset for each favorite group. Only consecutive repeats within one
                // group are skipped.
                String pre_uid="", pre_name="", pre_location="";
                int pre_id=0;
                int n;

                for(n=0;n<av_list.size();n++)
                {
                    if(StaticServer.get_notification_pause_flag())break;
                    load_notification_info();
                    if(notification_flag!=0)break;
                    uid=(String)av_list.get(n).get(2);
                    channel=(int)av_list.get(n).get(12);
                    name=(String)av_list.get(n).get(3);
                    location=(String)av_list.get(n).get(4);
                    protocol_type=(int)av_list.get(n).get(13);
                    type_string=(String)av_list.get(n).get(5);
                    ddns_url=(String)av_list.get(n).get(8);

                    pns_device_unique_id=(String)av_list.get(n).get(11);
                    push_flag=(int)av_list.get(n).get(38);
                    p2p_flag=(int)av_list.get(n).get(39);

                    //////////////////////////////////////////////////////////////////////
                    // If the current device is the same device as before,
                    // no additional work will be performed.
                    //////////////////////////////////////////////////////////////////////
                    boolean same_device_flag=true;
                    if(!pre_uid.equals(uid))same_device_flag=false;
                    if(pre_id!=channel)same_device_flag=false;
                    if(!pre_name.equals(name))same_device_flag=false;
                    if(!pre_location.equals(location))same_device_flag=false;

                    if(same_device_flag==true) {
                        continue;
                    }

                    // The previous values are recorded before the empty uid/name check. A blank
                    // row still becomes the "previous" device for the next row.
                    pre_uid=uid;
                    pre_id=channel;
                    pre_name=name;
                    pre_location=location;

                    if(uid==null||uid.length()==0||name.length()==0)continue;

                    int ptype;
                    try {
                        // Column 5 holds the numeric device type. When it is not a number, the
                        // type is derived from the DDNS URL.
                        ptype=Integer.parseInt(type_string);
                    } catch (NumberFormatException nfe) {
                        ptype=new H264Tool().check_device_type(ddns_url);
                    }

                    switch(ptype)
                    {
                        case 3:
                        {
                            DBApi dbapi = new DBApi(this);
                            int cam_index=(int)av_list.get(n).get(18);
                            dbapi.open();
                            // The flags from the database row whose column 0 equals cam_index
                            // override the values read from av_list columns 38/39.
                            Cursor curAV=dbapi.GetOneCamList(cam_index);
                            curAV.moveToFirst();
                            while(curAV.isAfterLast() == false)
                            {
                                if(cam_index==curAV.getInt(0))
                                {
                                    push_flag=curAV.getInt(38);
                                    p2p_flag=curAV.getInt(39);
                                    break;
                                }
                                curAV.moveToNext();
                            }
                            curAV.close();
                            dbapi.close();

                            if(push_flag==1)
                            {
                                if(pns_default_username==null||pns_default_username.length()==0)
                                    load_pns_default_info();

                                if(pns_default_username!=null&&pns_default_password!=null&&pns_default_username.length()>0) {
                                    ArrayList<String> pns_device_list = new ArrayList<String>();
                                    pns_device_list.add(pns_device_unique_id);
                                    ArrayList<String> pns_title_list = new ArrayList<String>();
                                    pns_title_list.add(String.format("%s %s", name, location));
                                    api.setAPNS2ApiListener(this);
                                    api.uncheck(pns_default_username, pns_default_password, pns_device_list, pns_title_list);
                                }
                            }
                        }
                        break;
                        // Types 4, 6, 7 and 8 have no deletion step.
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                            break;
                        case 5:
                            del_tutk_p2p_alarm("YOUR_TUTK_APP_ID", uid, device_token);
                            break;
                        case 9:
                            // Type 9 deletion goes through StreamTool and includes this device's
                            // name.
                            st.del_dhd_alarm(uid, channel, name, location, device_token, getDeviceName(), 30);
                            break;
                        case 10:
                        {
                            // Cloud removal happens only for devices that have a PNS unique id.
                            if(pns_device_unique_id.length()>0)
                            {
                                if(pns_default_username==null||pns_default_username.length()==0)
                                    load_pns_default_info();

                                AddCloudNotification addcloud=new AddCloudNotification(this);
                                // This uses the fields this.ddns_url and ddns_device_unique_id,
                                // not the row's ddns_url local that shadows the field.
                                addcloud.onDelCloudNotification(this.ddns_url, pns_default_username, pns_default_password, ddns_device_unique_id, pns_device_unique_id);
                            }
                        }
                        break;
                        default:
                            // Devices with push_flag 1 are unsubscribed through APNS2Api. The
                            // others are unsubscribed through check_alarm with the "del" tag.
                            if(push_flag==1)
                            {
                                if(pns_default_username==null || pns_default_username.length()==0)
                                    load_pns_default_info();

                                if(pns_default_username!=null&&pns_default_password!=null&&pns_default_username.length()>0)
                                {
                                    ArrayList<String> pns_device_list=new ArrayList<String>();
                                    pns_device_list.add(pns_device_unique_id);
                                    ArrayList<String> pns_title_list=new ArrayList<String>();
                                    String pns_title=String.format("%s %s", name, location);
                                    pns_title_list.add(pns_title);

                                    api.setAPNS2ApiListener(this);
                                    api.uncheck(pns_default_username, pns_default_password, pns_device_list, pns_title_list);
                                }
                            }
                            else
                            {
                                try {
                                    String tmp_uid=uid;
                                    int tmp_channel=channel;

                                    String tag_string="SubscribeAndroid?del=";
                                    String ddns_unique_id="";
                                    check_alarm(tmp_uid, tmp_channel, name, location, tag_string, device_token, ddns_unique_id);
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }

                    try
                    {
                        // Skipped rows reach "continue" before this, so only handled devices cost
                        // the 3-second pause. An interrupt is logged and the loop goes on.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void load_ai_snapshot()
    {
        // The flag is only set inside the worker once it runs. A second call made before that
        // still passes this check, and then waits on the join below.
        if(check_ai_snapshot_flag==false)
        {
            // Wait for the previous snapshot check to finish before starting a new one
            if(check_ai_snapshot_thread!=null)
            {
                try {
                    check_ai_snapshot_thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                check_ai_snapshot_thread=null;
            }
            check_ai_snapshot_thread=new Thread() {
                public void run() {
                    CheckAISnapshotThreadFunc();
                }
            };
            check_ai_snapshot_thread.start();
        }
    }

    /**
     * Does nothing, and leaves check_ai_snapshot_flag false, when there is no device token.
     * Otherwise it walks every stored alarm, either decoding its AI data or requesting a snapshot.
     */
    public void CheckAISnapshotThreadFunc()
    {
        if(device_token.length()>0) {
            check_ai_snapshot_flag=true;
            DBApi dbapi=new DBApi(this);
            dbapi.open();

            APNS2Api api=new APNS2Api(this);
            StreamTool st=new StreamTool();
            // With the usual data directory "/data", this gives "/data/data/<package>/ai".
            String snapshot_file_path="/data"+ Environment.getDataDirectory().getAbsolutePath() + "/"+getPackageName()+"/ai";

            File fileDir=new File(snapshot_file_path);
            if(!fileDir.exists())fileDir.mkdirs();

            ArrayList<ArrayList<Object>> alarm_list=set_alarm_list();
            for(int i=0;i<alarm_list.size();i++)
            {
                int rowID=(int)alarm_list.get(i).get(0);
                String type_name=(String)alarm_list.get(i).get(9);
                // By set_alarm_list's layout, index 11 is the AISnapURL column and index 12 is the
                // AIEvent column. So call_id holds AISnapURL and aiSnapshotURL holds AIEvent.
                String call_id=(String)alarm_list.get(i).get(11);
                String uuid=(String)alarm_list.get(i).get(1);
                String aiSnapshotURL=(String)alarm_list.get(i).get(12);
                if(aiSnapshotURL.length()>0)
                {
                    AIObjectList desc_list=st.decode_im(aiSnapshotURL);
                    if(desc_list!=null)
                    {
                        if(desc_list.desc_list!=null)
                        {
                            String event_str="";
                            // event_str starts as the first object's text and is then replaced by
                            // each later object whose behavior_id is non-zero. For ids 0, 5, 0,
                            // the second object's text wins.
                            for (int n=0;n<desc_list.desc_list.size();n++) {
                                AIObjectData object = desc_list.desc_list.get(n);
                                String str=st.getAIEventShowStr(object);
                                if(n==0)
                                {
                                    event_str=str;
                                }
                                else
                                {
                                    if(object.behavior_id!=0)event_str=str;
                                }
                            }

                            // Only rows whose column-1 value is exactly "AI Event" get a new
                            // TypeName, and only with non-empty text.
                            if(uuid.equals("AI Event")) {
                                if(event_str.length()>0)
                                    update_alarm_database(dbapi, rowID, "TypeName", event_str);
                            }
                        }

                        // A value is fetched only when its length is 16 to 19 inclusive. A
                        // 20-character value instead stores the decoded uuid into AISnapURL and
                        // moves to the next row.
                        if(call_id.length()<16||call_id.length()>=20)
                        {
                            if(desc_list.uuid.length()>0)
                                update_alarm_database(dbapi, rowID, "AISnapURL", desc_list.uuid);
                            continue;
                        }

                        // A download is requested only when the decoded data carries a user name.
                        if(desc_list.user!=null&&desc_list.user.length()>0)
                        {
                            String filename=snapshot_file_path+"/"+call_id+".tmp";
                            File f=new File(snapshot_file_path, call_id+".tmp");
                            // An existing .tmp file for this value is never requested again.
                            if(!f.exists())
                            {
                                String auth_id=desc_list.user;
                                String auth_pwd=desc_list.pass;

                                String url_string="https://snapshots.example/pns/getimg?"+call_id;
                                CloudApi api_snapshot=new CloudApi(this);
                                api_snapshot.setCloudApiListener(this);
                                api_snapshot.download_snapshot(auth_id, auth_pwd, url_string, filename);
                                // The flag is persisted as 1 on each download request. The
                                // download result arrives through the CloudApiListener callbacks.
                                insertAlarmEvent_flag=1;
                                save_insertAlarmEvent(insertAlarmEvent_flag);
                            }
                        }
                    }
                }
                else
                {
                    if(call_id.length()<16||call_id.length()>=20)continue;

                    if(pns_default_username==null || pns_default_username.length()==0)
                        load_pns_default_info();

                    if(pns_default_username!=null&&pns_default_password!=null&&pns_default_username.length()>0)
                    {
                        ArrayList<String> pns_title_list=new ArrayList<String>();
                        pns_title_list.add(type_name);
                        ArrayList<String> pns_device_list=new ArrayList<String>();
                        pns_device_list.add(call_id);
                        api.setAPNS2ApiListener(this);
                        api.snapshot(pns_default_username, pns_default_password, pns_title_list, pns_device_list);
                    }

                    // Only the first 15 rows (i from 0 to 14) pause 3 seconds after a snapshot
                    // request. For example, i=14 gives 15<16 and sleeps, while i=15 is sent at
                    // once.
                    if(i+1<16)
                    {
                        try
                        {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The database stays open for the whole loop because update_alarm_database writes
            // through it.
            dbapi.close();
            check_ai_snapshot_flag=false;
        }
    }

    /**
     * Each row becomes 13 entries. Indices 0 to 10 are columns 0 to 10 in order, then AISnapURL,
     * then AIEvent. An empty table returns an empty list without opening a cursor.
     */
    ArrayList<ArrayList<Object>> set_alarm_list() {
        ArrayList<ArrayList<Object>> array = new ArrayList<ArrayList<Object>>();
        DBApi dbapi=new DBApi(this);
        dbapi.open();

        int length=dbapi.GetAlarmListLength();
        if(length!=0) {
            Cursor cur = dbapi.GetAlarmList();
            cur.moveToFirst();
            while (cur.isAfterLast() == false) {
                ArrayList<Object> list = new ArrayList<Object>();
                int rowID=cur.getInt(0);
                list.add(rowID);

                String id=cur.getString(1);
                list.add(id);

                String date=cur.getString(2);
                list.add(date);

                String alarm_title=cur.getString(3);
                list.add(alarm_title);

                String alarm_location=cur.getString(4);
                list.add(alarm_location);

                int time=cur.getInt(5);
                list.add(time);

                String typeid=cur.getString(6);
                list.add(typeid);
                list.add(cur.getInt(7));
                list.add(cur.getInt(8));

                String type_alarm=cur.getString(9);
                list.add(type_alarm);
                list.add(cur.getInt(10));

                // Both columns must exist, because getColumnIndex returns -1 for a missing name.
                String ai_snap_url=cur.getString(cur.getColumnIndex("AISnapURL"));
                String ai_event=cur.getString(cur.getColumnIndex("AIEvent"));
                list.add(ai_snap_url);
                list.add(ai_event);
                array.add(list);

                cur.moveToNext();
            }
            cur.close();
        }
        dbapi.close();
        return array;
    }

    /**
     * ai_flag is the column name to update. The caller owns dbapi and must have opened it.
     */
    void update_alarm_database(DBApi dbapi, int rowID, String ai_flag, String ai_event_str)
    {
        dbapi.UpdateAlarmDataForRowID(rowID, ai_flag, ai_event_str);
    }

    /**
     * commit() writes synchronously, so callers should be off the UI thread.
     */
    private void save_insertAlarmEvent(int flag) {
        SharedPreferences sp = getSharedPreferences("LILIN_H264_INITINFO", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("h264_info_insert_alarm_event_flag", flag);
        editor.commit();
    }

    /**
     * Fetches alarms for every favorite device, using a method chosen by device type.
     * check_get_alarm_flag is true while it runs, and it blocks about 3 seconds per handled
     * device.
     */
    public void GetAlarmThreadFunc()
    {
        // Type 3 devices without push are connected only once per run per uid, even when the uid
        // appears in several groups.
        ArrayList<String> notification_uid_list=new ArrayList<String>();
        ArrayList<String> notification_display_list=new ArrayList<String>();
        if(device_token.length()==0)load_device_token();
        if(device_token.length()>0)
        {
            check_get_alarm_flag=true;
            ArrayList<ArrayList<Object>> fav_list = set_favorite();

            String uid="", name="";
            int channel=0;
            int i, n;
            String type_string;
            int ptype;
            String pns_device_unique_id="";
            int push_flag=0, p2p_flag=0;
            String p2p_server_addr="";

            // Unlike DelAlarmThreadFunc, these are declared outside both loops. The duplicate
            // check therefore carries across favorite groups.
            String pre_uid="", pre_name="", pre_location="";
            int pre_channel=0;

            APNS2Api api=new APNS2Api(this);
            // Fetching runs only while notification_flag is non-zero, the opposite of
            // DelAlarmThreadFunc.
            for(i=0;i<fav_list.size() && notification_flag!=0;i++)
            {
                if(StaticServer.get_notification_pause_flag())break;
                int fav_id=(int)fav_list.get(i).get(0);
                ArrayList<ArrayList<Object>> av_list=set_favorite_content(fav_id);
                for(n=0;n<av_list.size();n++)
                {
                    if(StaticServer.get_notification_pause_flag())break;
                    load_notification_info();
                    if(notification_flag==0)break;
                    uid=(String)av_list.get(n).get(2);
                    channel=(int)av_list.get(n).get(12);
                    name=(String)av_list.get(n).get(3);
                    String location=(String)av_list.get(n).get(4);
                    int protocol_type=(int)av_list.get(n).get(13);
                    type_string=(String)av_list.get(n).get(5);
                    String ddns_url=(String)av_list.get(n).get(8);
                    pns_device_unique_id=(String)av_list.get(n).get(11);
                    push_flag=(int)av_list.get(n).get(38);
                    p2p_flag=(int)av_list.get(n).get(39);
                    p2p_server_addr=(String)av_list.get(n).get(37);
                    int ui_hidden_flag=(int)av_list.get(n).get(14);

                    try {
                        ptype=Integer.parseInt(type_string);
                    } catch (NumberFormatException nfe) {
                        H264Tool h264tool = new H264Tool();
                        ptype = h264tool.check_device_type(ddns_url);
                    }

                    // Hidden devices are only handled for type 3
                    if(ui_hidden_flag!=0&&ptype!=3)continue;

                    boolean same_device_flag=true;
                    if(!pre_uid.equals(uid))same_device_flag=false;
                    if(pre_channel!=channel)same_device_flag=false;
                    if(!pre_name.equals(name))same_device_flag=false;
                    if(!pre_location.equals(location))same_device_flag=false;

                    if(same_device_flag==true)continue;

                    pre_uid=uid;
                    pre_channel=channel;
                    pre_name=name;
                    pre_location=location;
                    if(uid==null||uid.length()==0||name.length()==0)continue;

                    switch (ptype)
                    {
                        case 3:
                        {
                            if(device_token.length()>0)
                            {
                                DBApi dbapi=new DBApi(this);
                                int cam_index=(int)av_list.get(n).get(18);
                                dbapi.open();
                                Cursor curAV = dbapi.GetOneCamList(cam_index);
                                curAV.moveToFirst();
                                while (curAV.isAfterLast() == false) {
                                    if(cam_index==curAV.getInt(0))
                                    {
                                        push_flag=curAV.getInt(38);
                                        p2p_flag=curAV.getInt(39);
                                        break;
                                    }
                                    curAV.moveToNext();
                                }
                                curAV.close();
                                dbapi.close();

                                if(push_flag==1)
                                {
                                    if(pns_default_username==null || pns_default_username.length()==0)
                                        load_pns_default_info();

                                    if(pns_default_username!=null&&pns_default_password!=null&&pns_default_username.length()>0) {
                                        ArrayList<String> pns_device_list = new ArrayList<String>();
                                        pns_device_list.add(pns_device_unique_id);
                                        ArrayList<String> pns_title_list = new ArrayList<String>();
                                        pns_title_list.add(String.format("%s %s", name, location));
                                        api.setAPNS2ApiListener(this);
                                        api.log(pns_default_username, pns_default_password, pns_device_list, pns_title_list);
                                    }
                                }
                                else
                                {
                                    boolean check_exist_flag=false;
                                    for(int k=0;k<notification_uid_list.size();k++)
                                    {
                                        if(uid.equals(notification_uid_list.get(k)))
                                        {
                                            check_exist_flag=true;
                                            break;
                                        }
                                    }
                                    if(check_exist_flag==false)
                                    {
                                        notification_uid_list.add(uid);
                                        // Stores the 1-based group index, for example "1" for the
                                        // first group. It is only used for the size check at the
                                        // end.
                                        notification_display_list.add(String.format("%d", i+1));
                                        int[] connect_info=new int[32];
                                        for(int t=0;t<32;t++)connect_info[t]=0;
                                        // The P2P path runs only when a server exists, the uid is
                                        // not the server's own id, and p2p_flag is 0.
                                        if(p2p_server!=null && !StaticServer.p2p_get_id().equals(uid) && p2p_flag==0)
                                        {
                                            // The command lock is held across the 1-second pause
                                            // and the connect, and is released right after
                                            // connect.
                                            p2p_server.P2P_command_lock();
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            p2p_server.P2P_connect(this, uid, name, location, connect_info);
                                            p2p_server.P2P_command_unlock();
                                            // A server lookup is made only when the row has no
                                            // stored server address (column 37).
                                            if (p2p_server_addr == null || p2p_server_addr.length() == 0)
                                                p2p_server.P2P_get_server(this, uid, fav_id, 0, p2p_flag);
                                            // p2p_add_flag is a field that nothing here resets.
                                            // P2P_add_alarm is therefore sent for only the first
                                            // qualifying device in this activity's lifetime.
                                            if (p2p_add_flag == false) {
                                                p2p_add_flag = true;
                                                p2p_server.P2P_add_alarm(this, uid,
                                                        this.device_token, p2p_flag);
                                            }
                                            if (notification_flag != 0)
                                                p2p_server.P2P_get_alarm(this, uid,
                                                        this.device_token, p2p_flag);
                                            else
                                                p2p_server.P2P_del_alarm(this, uid,
                                                        this.device_token, p2p_flag);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                        // Types 4 to 9 have no fetch step, although types 5 and 9 are handled when
                        // deleting.
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            break;
                        default:
                            if(push_flag==1)
                            {
                                if(pns_default_username==null || pns_default_username.length()==0)
                                    load_pns_default_info();

                                if(pns_default_username!=null&&pns_default_password!=null&&pns_default_username.length()>0)
                                {
                                    ArrayList<String> pns_device_list=new ArrayList<String>();
                                    pns_device_list.add(pns_device_unique_id);
                                    ArrayList<String> pns_title_list=new ArrayList<String>();
                                    pns_title_list.add(String.format("%s %s", name, location));
                                    api.setAPNS2ApiListener(this);
                                    api.log(pns_default_username, pns_default_password, pns_device_list, pns_title_list);
                                }
                            }
                            else {
                                try {
                                    String tmp_uid=uid;
                                    int tmp_channel=channel;
                                    String tag_string="SubscribeAndroid?get=";

                                    String ddns_unique_id="";
                                    String alarm_data = check_alarm(tmp_uid, tmp_channel, name, location, tag_string, device_token, ddns_unique_id);

                                    // An empty reply means no new alarms. Otherwise the JSON is
                                    // stored using ctx, which must already be set.
                                    if(alarm_data.length()>0) {
                                        StreamTool st = new StreamTool();
                                        st.AddAlarmJson(ctx, alarm_data);
                                    }
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }

                    try
                    {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if(notification_display_list.size()>0)
            {
                notification_uid_list.clear();
                notification_display_list.clear();
            }
            check_get_alarm_flag=false;
        }
    }

    /**
     * Polls once per second until check_alarm_flag is cleared. Interrupts do not end the loop.
     */
    public void CheckAddAlarmThreadFunc()
    {
        check_alarm_flag=true;
        while(check_alarm_flag)
        {
            if(StaticServer.get_main_check_notification_flag())
            {
                load_notification_flag();
                if(notification_flag!=0&&StaticServer.get_check_notification_flag())
                {
                    // The shared flag is cleared before starting the thread, so each request
                    // starts at most one AddAlarmThreadFunc.
                    StaticServer.set_check_notification_flag(false);
                    new Thread() {
                        public void run() {
                            AddAlarmThreadFunc();
                        }
                    }.start();
                }
            }

            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
