package com.welvovio.lilinviewer;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.welvovio.H264.AddCloudNotificationInterface;
import com.welvovio.H264.AlarmMotionInterface;
import com.welvovio.H264.DBApi;
import com.welvovio.H264.GetAlarmMotionData;
import com.welvovio.H264.GetAlarmMotionTool;
import com.welvovio.H264.P2PNVRInterface;
import com.welvovio.H264.X2LibInterface;
import com.welvovio.SystemSetCloud.cloudapi.CloudApiListener;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Main screen. Builds the device and favorite rows shown in cameras_listview from DBApi, keeps the
 * stored device type columns consistent, and owns the static list of running alarm/motion pollers.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        X2LibInterface,P2PNVRInterface, APNS2ApiListener, AlarmMotionInterface, CloudApiListener, AddCloudNotificationInterface {

    /**
     * Stays null until it is assigned elsewhere; while it is null, add_get_alarmmotion and
     * del_get_alarmmotion do nothing.
     */
    static LinkedList<GetAlarmMotionData> alarmmotion_list =null;
    /**
     * Starts one GetAlarmMotionTool per distinct (url, port, account, password, decode_id,
     * macaddress, channel) set. A call that matches an existing entry on all seven fields is
     * ignored, so repeated calls never start a second poller for the same target.
     */
    public static void add_get_alarmmotion(String url, int port, String account, String password , int decode_id,
                                    String macaddress, int channel)
    {
        if(alarmmotion_list!=null){
            GetAlarmMotionData data = new GetAlarmMotionData();
            boolean find = false;
            //確認是否存在清單內
            for(int i=0;i<alarmmotion_list.size();i++){
                // url is compared with equals, so stored urls must be non-null. The other strings
                // go through TextUtils.equals, where two nulls count as equal.
                if(alarmmotion_list.get(i).url.equals(url)
                   && alarmmotion_list.get(i).port==port
                   && TextUtils.equals(alarmmotion_list.get(i).username, account)
                   && TextUtils.equals(alarmmotion_list.get(i).password, password)
                   && TextUtils.equals(alarmmotion_list.get(i).alarm_mac, macaddress)
                   && alarmmotion_list.get(i).alarm_channel==channel
                   && alarmmotion_list.get(i).decode_id==decode_id){
                    find = true;
                }
            }
            // data is only filled and stored when no match was found; otherwise the new object is
            // dropped.
            if(find==false){
                data.url=url;
                data.port=port;
                data.username=account;
                data.password=password;
                data.decode_id=decode_id;
                data.alarm_mac=macaddress;
                data.alarm_channel=channel;
                data.get_alarm_motion_tool = new GetAlarmMotionTool();
                // The static alarmmotion_interface is read at this point, so it must be set before
                // the first add or the tool gets whatever value it holds then.
                data.get_alarm_motion_tool.set_alarmmotion(alarmmotion_interface,url, port, account, password,decode_id,macaddress, channel);
                // The entry is added before start() so the tool is already in the list, and
                // del_get_alarmmotion can find and stop it, by the time it begins running.
                alarmmotion_list.add(data);
                data.get_alarm_motion_tool.start();
            }
        }
    }

    /**
     * Uses the same seven-field match as add_get_alarmmotion. A matching entry has its tool
     * stopped and is then removed.
     */
    public static void del_get_alarmmotion(String url, int port, String account, String password, int decode_id, String macaddress, int channel)
    {
        if(alarmmotion_list!=null){
            //確認是否存在清單內
            for(int i=0;i<alarmmotion_list.size();i++){
                if(alarmmotion_list.get(i).url.equals(url)
                        && alarmmotion_list.get(i).port==port
                        && TextUtils.equals(alarmmotion_list.get(i).username, account)
                        && TextUtils.equals(alarmmotion_list.get(i).password, password)
                        && TextUtils.equals(alarmmotion_list.get(i).alarm_mac, macaddress)
                        && alarmmotion_list.get(i).alarm_channel==channel
                        && alarmmotion_list.get(i).decode_id==decode_id){
                    // An entry can exist without a tool, so stop() is only called when there is
                    // one.
                    if(alarmmotion_list.get(i).get_alarm_motion_tool!=null){
                        alarmmotion_list.get(i).get_alarm_motion_tool.stop();
                    }
                    alarmmotion_list.remove(i);
                }
            }
        }
    }

    static AlarmMotionInterface alarmmotion_interface;
    //設定Favorite的頁面
    ArrayList<ArrayList<Object>> ahdpro_favorite_list;
    /**
     * Rebuilds ahdpro_favorite_list from the favorite table. ahdpro_device_list must already
     * exist, because layout-4 favorites are appended to it. If set_devices runs after this, it
     * replaces that list and these rows are lost.
     */
    void set_ahdpro_favorite()
    {
        //Favorite的內容
        if(ahdpro_favorite_list!=null){
            // Inner rows are emptied as well as the outer list, so any other holder of the old
            // rows sees them empty.
            for(int i=0;i<ahdpro_favorite_list.size();i++){
                ahdpro_favorite_list.get(i).clear();
            }
            ahdpro_favorite_list.clear();
        }
        ahdpro_favorite_list = new ArrayList<ArrayList<Object>>();

        DBApi favorite_db = new DBApi(this);
        favorite_db.open();
        // With no favorites the cursor is never opened, and the list stays empty but non-null.
        if (favorite_db.GetFavoriteListLength() != 0) {
            Cursor favorite_cursor = favorite_db.GetFavoriteList();
            favorite_cursor.moveToFirst();
            while (!favorite_cursor.isAfterLast()) {
                ArrayList<Object> row = new ArrayList<Object>();
                ArrayList<Object> row2 = new ArrayList<Object>();
                int favorite_index = favorite_cursor.getInt(0);
                String favorite_name = favorite_cursor.getString(1);
                int favorite_count = favorite_cursor.getInt(2);
                int favorite_layout = favorite_cursor.getInt(3);
                int favorite_touch_index = favorite_cursor.getInt(4);
                // Row layout: [index, name, count, layout, touch_index], in cursor column order 0
                // to 4.
                row.add(favorite_index);
                row.add(favorite_name);
                row.add(favorite_count);
                row.add(favorite_layout);
                row.add(favorite_touch_index);

                //設定到ahdpro_favorite_list
                ahdpro_favorite_list.add(row);
                // Favorites with layout 4 also get a row in the device list. That row has the same
                // five-slot shape as the rows from set_devices, but slot 3 is 1 instead of 0,
                // which marks it as a favorite. Slot 4 is its position in ahdpro_favorite_list.
                // For example, if the third favorite has layout 4, its device row ends with 1, 2.
                if(favorite_layout==4){
                    row2.add(favorite_count);
                    row2.add("");
                    row2.add(favorite_name);
                    row2.add(1);
                    // Read after the add above, so size()-1 is the index of the row just added.
                    row2.add(ahdpro_favorite_list.size()-1);

                    //設定到ahdpro_device_list
                    ahdpro_device_list.add(row2);
                }
                favorite_cursor.moveToNext();
            }
            favorite_cursor.close();
        }

        favorite_db.close();
    }

    ArrayList<ArrayList<Object>> ahdpro_device_list;
    ArrayList<ArrayList<Object>> device_list;
    /**
     * Rebuilds two lists from the camera father table. device_list holds each row's columns 0 to
     * 40 in cursor order, so list index n equals column n. ahdpro_device_list holds the five-slot
     * rows the list adapter shows. Both are replaced with new objects, so an adapter built earlier
     * still points at the old, now-emptied lists.
     */
    void set_devices(){
        // 產生list需要用到的資料
        if (ahdpro_device_list != null) {
            for (int i = 0; i < ahdpro_device_list.size(); i++) {
                ahdpro_device_list.get(i).clear();
            }
            ahdpro_device_list.clear();
        }
        ahdpro_device_list = new ArrayList<ArrayList<Object>>();

        if (device_list != null) {
            for (int i = 0; i < device_list.size(); i++) {
                device_list.get(i).clear();
            }
            device_list.clear();
        }
        device_list = new ArrayList<ArrayList<Object>>();

        DBApi cfl_db = new DBApi(this);
        cfl_db.open();
        // With no rows, both lists stay empty but non-null.
        if (cfl_db.GetCamFatherListLength() != 0) {
            Cursor cfl_cursor = cfl_db.GetCamFatherList();
            cfl_cursor.moveToFirst();
            while (!cfl_cursor.isAfterLast()) {

                ArrayList<Object> row = new ArrayList<Object>();
                ArrayList<Object> row2 = new ArrayList<Object>();

                int cfl_index = cfl_cursor.getInt(0);
                String cfl_iobox = cfl_cursor.getString(1);
                String cfl_ip = cfl_cursor.getString(2);
                String cfl_user = cfl_cursor.getString(3);
                String cfl_pass = cfl_cursor.getString(4);
                String cfl_device_type = cfl_cursor.getString(5);
                String cfl_server_type = cfl_cursor.getString(6);
                String cfl_server_addr = cfl_cursor.getString(7);
                String cfl_device_type_ = cfl_cursor.getString(8);
                String cfl_mac = cfl_cursor.getString(9);
                String cfl_p2poption = cfl_cursor.getString(10);
                String cfl_devicekey = cfl_cursor.getString(11);
                int cfl_port = cfl_cursor.getInt(12);
                int cfl_h264 = cfl_cursor.getInt(13);
                int cfl_channel = cfl_cursor.getInt(14);
                int cfl_videoin_channel = cfl_cursor.getInt(15);
                int cfl_FatherId = cfl_cursor.getInt(16);
                int cfl_gmt = cfl_cursor.getInt(17);
                int cfl_TimeZone = cfl_cursor.getInt(18);
                int cfl_TimeZoneFlag = cfl_cursor.getInt(19);
                String cfl_CameraName = cfl_cursor.getString(20);
                String cfl_Host = cfl_cursor.getString(21);
                String cfl_Authentication = cfl_cursor.getString(22);
                int cfl_MacMapPort = cfl_cursor.getInt(23);
                int cfl_HttpMapPort = cfl_cursor.getInt(24);
                int cfl_Protocol = cfl_cursor.getInt(25);
                int cfl_RtspMapPort = cfl_cursor.getInt(26);
                int cfl_AudioPort = cfl_cursor.getInt(27);
                int cfl_VideoPort = cfl_cursor.getInt(28);
                int cfl_ctrl_port = cfl_cursor.getInt(29);
                int cfl_client_port = cfl_cursor.getInt(30);
                int cfl_playback_port = cfl_cursor.getInt(31);
                int cfl_talk_port = cfl_cursor.getInt(32);
                int cfl_point_port = cfl_cursor.getInt(33);
                int cfl_client_version = cfl_cursor.getInt(34);
                String cfl_mobile_Server = cfl_cursor.getString(35);
                String cfl_SubDeviceType = cfl_cursor.getString(36);
                String cfl_servicekey = cfl_cursor.getString(37);
                int cfl_UptimeDays = cfl_cursor.getInt(38);
                int cfl_UptimeHours = cfl_cursor.getInt(39);
                int cfl_UptimeMins = cfl_cursor.getInt(40);

                // The add order must stay in step with the getInt/getString column numbers above.
                // Code that reads device_list by position relies on this order.
                row.add(cfl_index);
                row.add(cfl_iobox);
                row.add(cfl_ip);
                row.add(cfl_user);
                row.add(cfl_pass);
                row.add(cfl_device_type);
                row.add(cfl_server_type);
                row.add(cfl_server_addr);
                row.add(cfl_device_type_);
                row.add(cfl_mac);
                row.add(cfl_p2poption);
                row.add(cfl_devicekey);
                row.add(cfl_port);
                row.add(cfl_h264);
                row.add(cfl_channel);
                row.add(cfl_videoin_channel);
                row.add(cfl_FatherId);
                row.add(cfl_gmt);
                row.add(cfl_TimeZone);
                row.add(cfl_TimeZoneFlag);
                row.add(cfl_CameraName);
                row.add(cfl_Host);
                row.add(cfl_Authentication);
                row.add(cfl_MacMapPort);
                row.add(cfl_HttpMapPort);
                row.add(cfl_Protocol);
                row.add(cfl_RtspMapPort);
                row.add(cfl_AudioPort);
                row.add(cfl_VideoPort);
                row.add(cfl_ctrl_port);
                row.add(cfl_client_port);
                row.add(cfl_playback_port);
                row.add(cfl_talk_port);
                row.add(cfl_point_port);
                row.add(cfl_client_version);
                row.add(cfl_mobile_Server);
                row.add(cfl_SubDeviceType);
                row.add(cfl_servicekey);
                row.add(cfl_UptimeDays);
                row.add(cfl_UptimeHours);
                row.add(cfl_UptimeMins);
                device_list.add(row);

                // getColumnIndex returns -1 for an unknown name, and the get call would then
                // throw. The cursor must therefore have ID, URL, Port and CameraName columns.
                int cam_child = cfl_db.GetCamChildListLength(cfl_cursor.getInt(cfl_cursor.getColumnIndex("ID")));

                String ip_info = cfl_cursor.getString(cfl_cursor.getColumnIndex("URL"));
                // ip_info is shown as "URL : Port", for example "cam1 : 80".
                ip_info = ip_info + " : " + cfl_cursor.getInt(cfl_cursor.getColumnIndex("Port"));
                String cameraname = cfl_cursor.getString(cfl_cursor.getColumnIndex("CameraName"));

                // Device row: [child count, "URL : Port", CameraName, 0, 0]. The 0 in slot 3 marks
                // a device row, as opposed to the favorite rows from set_ahdpro_favorite.
                row2.add(cam_child);
                row2.add(ip_info);
                row2.add(cameraname);
                row2.add(0);
                row2.add(0);

                ahdpro_device_list.add(row2);
                cfl_cursor.moveToNext();
            }
            cfl_cursor.close();
        }

        cfl_db.close();
    }
    ListView cameras_listview;
    MainDevicesListAdapter listAdapter;

    /**
     * The adapter binds the ahdpro_device_list object that exists at this moment. After
     * set_devices or set_ahdpro_favorite replace the list, this has to run again to show the new
     * rows.
     */
    void OpenList(){
        cameras_listview = findViewById(R.id.cameras_listview);
        listAdapter = new MainDevicesListAdapter(this, ahdpro_device_list);
        cameras_listview.setAdapter(listAdapter);
    }

    /**
     * Walks every father row and its children and makes DeviceType and CamDeviceType agree. Pairs:
     * "0"/IP CAM, "1"/NVR, "2"/NAV, "3"/P2PNVR, "4"/P2PIPCAM.
     */
    void check_download_db(){
        DBApi cfl_db = new DBApi(this);
        cfl_db.open();
        cfl_db.check_db();
        //P2PNVR P2PIPCAM的判別
        if (cfl_db.GetCamFatherListLength() != 0) {
            Cursor cfl_cursor = cfl_db.GetCamFatherList();
            cfl_cursor.moveToFirst();
            while (!cfl_cursor.isAfterLast()) {

                int cfl_index = cfl_cursor.getInt(0);
                String cfl_device_type = cfl_cursor.getString(5);
                String cfl_device_type_ = cfl_cursor.getString(8);

                if(cfl_device_type==null){
                    Log.d("[MainActivity]", "===========Avery father_deviceType null");
                }

                if(cfl_device_type_==null){
                    Log.d("[MainActivity]", "===========Avery father_CamDeviceType null");
                }

                // The else-if chain writes at most one column per row in each pass. The first two
                // branches take CamDeviceType as the source and rewrite DeviceType. For example,
                // DeviceType "1" with CamDeviceType "P2PNVR" becomes DeviceType "3". The later
                // branches take DeviceType as the source and rewrite CamDeviceType.
                if(!cfl_device_type.equals("3") && (cfl_device_type_ == null || cfl_device_type_.equals("P2PNVR"))){
                    Log.d("[MainActivity]", "===========Avery update P2PNVR");
                    cfl_db.UpdateCamListData(cfl_index,"DeviceType","3");
                }else if(!cfl_device_type.equals("4") && (cfl_device_type_ == null || cfl_device_type_.equals("P2PIPCAM"))){
                    Log.d("[MainActivity]", "===========Avery update P2PIPCAM");
                    cfl_db.UpdateCamListData(cfl_index,"DeviceType","4");
                }else if(cfl_device_type.equals("0") && (cfl_device_type_ == null || !cfl_device_type_.equals("IP CAM"))){
                    Log.d("[MainActivity]", "===========Avery update IPCAM");
                    cfl_db.UpdateCamListData(cfl_index,"CamDeviceType","IP CAM");
                }else if(cfl_device_type.equals("1") && (cfl_device_type_ == null || !cfl_device_type_.equals("NVR"))){
                    Log.d("[MainActivity]", "===========Avery update NVR");
                    cfl_db.UpdateCamListData(cfl_index,"CamDeviceType","NVR");
                }else if(cfl_device_type.equals("2") && (cfl_device_type_ == null || !cfl_device_type_.equals("NAV"))){
                    Log.d("[MainActivity]", "===========Avery update NAV");
                    cfl_db.UpdateCamListData(cfl_index,"CamDeviceType","NAV");
                }else if(cfl_device_type.equals("3") && (cfl_device_type_ == null || !cfl_device_type_.equals("P2PNVR"))){
                    Log.d("[MainActivity]", "===========Avery update P2PNVR");
                    cfl_db.UpdateCamListData(cfl_index,"CamDeviceType","P2PNVR");
                }else if(cfl_device_type.equals("4") && (cfl_device_type_ == null || !cfl_device_type_.equals("P2PIPCAM"))){
                    Log.d("[MainActivity]", "===========Avery update P2PIPCAM");
                    cfl_db.UpdateCamListData(cfl_index,"CamDeviceType","P2PIPCAM");
                }

                // Children are looked up by the father's column 0 value and checked with the same
                // rules as their father.
                int cam_child = cfl_db.GetCamChildListLength(cfl_index);
                if (cam_child != 0) {
                    Cursor cfl_cursor2 = cfl_db.GetCamChildList(cfl_index);
                    while (!cfl_cursor2.isAfterLast()) {

                        int index = cfl_cursor2.getInt(0);
                        cfl_device_type = cfl_cursor2.getString(5);
                        cfl_device_type_ = cfl_cursor2.getString(8);

                        if(!cfl_device_type.equals("3") && (cfl_device_type_ == null || cfl_device_type_.equals("P2PNVR"))){
                            Log.d("[MainActivity]", "===========Avery update P2PNVR");
                            cfl_db.UpdateCamListData(index,"DeviceType","3");
                        }else if(!cfl_device_type.equals("4") && (cfl_device_type_ == null || cfl_device_type_.equals("P2PIPCAM"))){
                            Log.d("[MainActivity]", "===========Avery update P2PIPCAM");
                            cfl_db.UpdateCamListData(index,"DeviceType","4");
                        }else if(cfl_device_type.equals("0") && (cfl_device_type_ == null || !cfl_device_type_.equals("IP CAM"))){
                            Log.d("[MainActivity]", "===========Avery update IPCAM");
                            cfl_db.UpdateCamListData(index,"CamDeviceType","IP CAM");
                        }else if(cfl_device_type.equals("1") && (cfl_device_type_ == null || !cfl_device_type_.equals("NVR"))){
                            Log.d("[MainActivity]", "===========Avery update NVR");
                            cfl_db.UpdateCamListData(index,"CamDeviceType","NVR");
                        }else if(cfl_device_type.equals("2") && (cfl_device_type_ == null || !cfl_device_type_.equals("NAV"))){
                            Log.d("[MainActivity]", "===========Avery update NAV");
                            cfl_db.UpdateCamListData(index,"CamDeviceType","NAV");
                        }else if(cfl_device_type.equals("3") && (cfl_device_type_ == null || !cfl_device_type_.equals("P2PNVR"))){
                            Log.d("[MainActivity]", "===========Avery update P2PNVR");
                            cfl_db.UpdateCamListData(index,"CamDeviceType","P2PNVR");
                        }else if(cfl_device_type.equals("4") && (cfl_device_type_ == null || !cfl_device_type_.equals("P2PIPCAM"))){
                            Log.d("[MainActivity]", "===========Avery update P2PIPCAM");
                            cfl_db.UpdateCamListData(index,"CamDeviceType","P2PIPCAM");
                        }

                        cfl_cursor2.moveToNext();
                    }
                    cfl_cursor2.close();
                }
                cfl_cursor.moveToNext();
            }
            cfl_cursor.close();
        }

        cfl_db.close();
        Log.d("[MainActivity]", "===========Avery check_download_db ok");
    }

    //將IOBoxView的Favorite類型改為3
    void check_iobox_view_type() {
        DBApi check_db = new DBApi(this);
        check_db.open();
        if (check_db.GetFavoriteListLength() != 0) {
            Cursor favorite_cursor = check_db.GetFavoriteList();
            favorite_cursor.moveToFirst();
            while (!favorite_cursor.isAfterLast()) {
                int index = favorite_cursor.getInt(0);
                String iobox_name = favorite_cursor.getString(1);
                int camera_count = favorite_cursor.getInt(3);
                if(iobox_name.equals("IOBoxView")){
                    int favorite_count = favorite_cursor.getInt(2);
                    ArrayList<Object> UpdateList = new ArrayList<Object>();
                    UpdateList.add(iobox_name);
                    UpdateList.add(favorite_count);
                    UpdateList.add(3);
                    check_db.UpdateFavoriteList(UpdateList,index);
                }
                favorite_cursor.moveToNext();
            }
            favorite_cursor.close();
        }
        check_db.close();
    }

    //檢查FatherID修正
    void check_db_father_id(){
        Log.d("[MainActivity]", "###########check_db_father_id ");
        ArrayList<ArrayList<ArrayList<Object>>> favorite_camera_list = new ArrayList<>();
        ArrayList<ArrayList<Object>> father_list = new ArrayList<>();
        ArrayList<Long> father_update_id = new ArrayList<>();
        DBApi favorite_db = new DBApi(this);
        favorite_db.open();

        //找出Favorite內所有iobox的分類
        if (favorite_db.GetFavoriteListLength() != 0) {
            Cursor favorite_cursor = favorite_db.GetFavoriteList();
            favorite_cursor.moveToFirst();
            while (!favorite_cursor.isAfterLast()) {
                //用來記錄這個favorite下的camera
                ArrayList<ArrayList<Object>> favorite_cams = new ArrayList<>();

                int favorite_index = favorite_cursor.getInt(0);
                if (favorite_db.GetFavoriteContentLength(favorite_index) != 0) {
                    Log.d("[MainActivity]", "###########GetFavoriteContent favorite_id "+favorite_index);
                    Cursor favorite_cursor_sub;
                    favorite_cursor_sub = favorite_db.GetFavoriteContent(favorite_index);
                    favorite_cursor_sub.moveToFirst();
                    while (!favorite_cursor_sub.isAfterLast()) {
                        ArrayList<Object> row = new ArrayList<Object>();
                        int position = favorite_cursor_sub.getInt(0);
                        // Column 1 of the copied row is replaced by a class derived from the type:
                        // "NVR" for "1"/NVR/DVR, "NAV" for "2"/NAV/CMX, "P2P" for "3"/P2PNVR.
                        // Other devices keep their stored column 1 value. Checks run in that
                        // order, so DeviceType "1" wins over a CamDeviceType of "NAV".
                        String camera_config_iobox ="";
                        String camera_config_device_type = favorite_cursor_sub.getString(5);
                        String camera_config_device_type_ = favorite_cursor_sub.getString(8);
                        if (camera_config_device_type.equals("1") || (camera_config_device_type_!=null && (camera_config_device_type_.equals("NVR") || camera_config_device_type_.equals("DVR")))) {
                            camera_config_iobox = "NVR";
                        }
                        else if (camera_config_device_type.equals("2") || (camera_config_device_type_!=null && (camera_config_device_type_.equals("NAV") || camera_config_device_type_.equals("CMX")))) {
                            camera_config_iobox = "NAV";
                        }
                        else if (camera_config_device_type.equals("3") || (camera_config_device_type_!=null && camera_config_device_type_.equals("P2PNVR"))) {
                            camera_config_iobox = "P2P";
                        }else {
                            camera_config_iobox = favorite_cursor_sub.getString(1);
                        }
                        String camera_config_ip = favorite_cursor_sub.getString(2);
                        String camera_config_user = favorite_cursor_sub.getString(3);
                        String camera_config_pass = favorite_cursor_sub.getString(4);
                        String camera_config_deviceType = favorite_cursor_sub.getString(5);
                        String camera_config_serverType = favorite_cursor_sub.getString(6);
                        String camera_config_serverAddr = favorite_cursor_sub.getString(7);
                        String camera_config_deviceType_ = favorite_cursor_sub.getString(8);
                        String camera_config_mac = favorite_cursor_sub.getString(9);
                        String camera_config_p2p_option = favorite_cursor_sub.getString(10);
                        String camera_config_deviceKey = favorite_cursor_sub.getString(11);
                        int camera_config_port = favorite_cursor_sub.getInt(12);
                        int camera_config_h264Port = favorite_cursor_sub.getInt(13);
                        int camera_config_channel = favorite_cursor_sub.getInt(14);
                        int camera_config_videoInChannel = favorite_cursor_sub.getInt(15);
                        int camera_config_fatherID = favorite_cursor_sub.getInt(16);
                        int camera_config_gmtdiff = favorite_cursor_sub.getInt(17);
                        int camera_config_gmthour = favorite_cursor_sub.getInt(18);
                        int camera_config_gmtminute = favorite_cursor_sub.getInt(19);
                        String camera_config_cameraName = favorite_cursor_sub.getString(20);
                        String camera_config_host = favorite_cursor_sub.getString(21);
                        String camera_config_authentication = favorite_cursor_sub.getString(22);
                        int camera_config_macMappedPort = favorite_cursor_sub.getInt(23);
                        int camera_config_httpMappedPort = favorite_cursor_sub.getInt(24);
                        int camera_config_httpProtocol = favorite_cursor_sub.getInt(25);
                        int camera_config_rtspMappedPort = favorite_cursor_sub.getInt(26);
                        int camera_config_audioPort = favorite_cursor_sub.getInt(27);
                        int camera_config_videoPort = favorite_cursor_sub.getInt(28);
                        int camera_config_ctrlPort = favorite_cursor_sub.getInt(29);
                        int camera_config_clientPort = favorite_cursor_sub.getInt(30);
                        int camera_config_playbackPort = favorite_cursor_sub.getInt(31);
                        int camera_config_talkPort = favorite_cursor_sub.getInt(32);
                        int camera_config_pointPort = favorite_cursor_sub.getInt(33);
                        int camera_config_clientVersion = favorite_cursor_sub.getInt(34);
                        String camera_config_mobilePort = favorite_cursor_sub.getString(35);
                        String camera_config_subDeviceType = favorite_cursor_sub.getString(36);
                        String camera_config_serviceKey = favorite_cursor_sub.getString(37);
                        int camera_config_uptimeDays = favorite_cursor_sub.getInt(38);
                        int camera_config_uptimeHours = favorite_cursor_sub.getInt(39);
                        int camera_config_uptimeMins = favorite_cursor_sub.getInt(40);
                        // These rows hold columns 0 to 44, four more than set_devices reads.
                        // add_father receives all 45 values.
                        int camera_config_sequence = favorite_cursor_sub.getInt(41);
                        int camera_config_shortcutCam = favorite_cursor_sub.getInt(42);
                        int camera_config_shortcutMode = favorite_cursor_sub.getInt(43);
                        int camera_config_maxSharePlayChannel = favorite_cursor_sub.getInt(44);

                        row.add(position);
                        row.add(camera_config_iobox);
                        row.add(camera_config_ip);
                        row.add(camera_config_user);
                        row.add(camera_config_pass);
                        row.add(camera_config_deviceType);
                        row.add(camera_config_serverType);
                        row.add(camera_config_serverAddr);
                        row.add(camera_config_deviceType_);
                        row.add(camera_config_mac);
                        row.add(camera_config_p2p_option);
                        row.add(camera_config_deviceKey);
                        row.add(camera_config_port);
                        row.add(camera_config_h264Port);
                        row.add(camera_config_channel);
                        row.add(camera_config_videoInChannel);
                        row.add(camera_config_fatherID);
                        row.add(camera_config_gmtdiff);
                        row.add(camera_config_gmthour);
                        row.add(camera_config_gmtminute);
                        row.add(camera_config_cameraName);
                        row.add(camera_config_host);
                        row.add(camera_config_authentication);
                        row.add(camera_config_macMappedPort);
                        row.add(camera_config_httpMappedPort);
                        row.add(camera_config_httpProtocol);
                        row.add(camera_config_rtspMappedPort);
                        row.add(camera_config_audioPort);
                        row.add(camera_config_videoPort);
                        row.add(camera_config_ctrlPort);
                        row.add(camera_config_clientPort);
                        row.add(camera_config_playbackPort);
                        row.add(camera_config_talkPort);
                        row.add(camera_config_pointPort);
                        row.add(camera_config_clientVersion);
                        row.add(camera_config_mobilePort);
                        row.add(camera_config_subDeviceType);
                        row.add(camera_config_serviceKey);
                        row.add(camera_config_uptimeDays);
                        row.add(camera_config_uptimeHours);
                        row.add(camera_config_uptimeMins);
                        row.add(camera_config_sequence);
                        row.add(camera_config_shortcutCam);
                        row.add(camera_config_shortcutMode);
                        row.add(camera_config_maxSharePlayChannel);

                        favorite_cams.add(row);
                        favorite_cursor_sub.moveToNext();
                    }
                    favorite_cursor_sub.close();
                }

                // One entry is added per favorite even when it has no content, so
                // favorite_camera_list stays aligned with the favorite cursor order.
                favorite_camera_list.add(favorite_cams);

                //確認所有IOBOX是否有放入父清單裡
                for(int i=0;i<favorite_cams.size();i++){
                    //確認是否為iobox
                    int devicetype = Integer.parseInt((String) favorite_cams.get(i).get(5));
                    String user = (String) favorite_cams.get(i).get(2);
                    int port = (Integer) favorite_cams.get(i).get(12);
                    String account = (String) favorite_cams.get(i).get(3);
                    String password = (String) favorite_cams.get(i).get(4);
                    String camera_config_device_type_ = (String)favorite_cams.get(i).get(8);
                    // Devices with DeviceType 0 or 4, or CamDeviceType "IP CAM" or "P2PIPCAM",
                    // never create a father. Column 5 must hold an integer string, or parseInt
                    // throws.
                    if(devicetype!=0 && (camera_config_device_type_==null ||!camera_config_device_type_.equals("IP CAM")) && devicetype!=4 && (camera_config_device_type_==null ||!camera_config_device_type_.equals("P2PIPCAM"))){
                        boolean check_father = false;
                        for(int x=0;x < father_list.size();x++){
                            String f_user = (String) father_list.get(x).get(2);
                            int f_port = (Integer) father_list.get(x).get(12);
                            String f_account = (String) father_list.get(x).get(3);
                            String f_password = (String) father_list.get(x).get(4);
                            // Matching uses equals on all four strings, so a null in column 2, 3
                            // or 4 of a camera throws here.
                            if(user.equals(f_user) && port==f_port && account.equals(f_account) && password.equals(f_password)){
                                check_father = true;
                            }
                        }

                        //判斷是否有找到需要的父要跟
                        if(check_father==false){
                            //如果沒找到要新增
                            ArrayList<Object> father_select = new ArrayList<>();
                            // The father is a copy of the first camera seen for its key, so later
                            // edits to the camera row do not change it.
                            for(int x=0;x < favorite_cams.get(i).size();x++){
                                father_select.add((Object)favorite_cams.get(i).get(x));
                            }
                            father_list.add(father_select);
                        }
                    }
                }

                favorite_cursor.moveToNext();
            }
            favorite_cursor.close();
        }

        //把所有父要放到cam_list
        for(int i=0;i < father_list.size();i++){
            long id = add_father(favorite_db,father_list.get(i));
            father_update_id.add(id);
        }
        //把所有子設定新的FatherID
        for(int i=0;i < favorite_camera_list.size();i++){
            for(int x=0;x < favorite_camera_list.get(i).size();x++){
                int cam_id = (Integer) favorite_camera_list.get(i).get(x).get(0);
                String user = (String) favorite_camera_list.get(i).get(x).get(2);
                int port = (Integer) favorite_camera_list.get(i).get(x).get(12);
                String account = (String) favorite_camera_list.get(i).get(x).get(3);
                String password = (String) favorite_camera_list.get(i).get(x).get(4);
                // -1 means no father matched. Such cameras keep their stored FatherID.
                long father_id = -1;
                boolean check_father = false;
                // This match has no device-type filter, so an IP camera that shares a key with an
                // NVR-type device is also moved under that father. break stops at the first match,
                // which is the only one, since keys in father_list are unique.
                for(int z=0;z < father_list.size();z++){
                    String f_user = (String) father_list.get(z).get(2);
                    int f_port = (Integer) father_list.get(z).get(12);
                    String f_account = (String) father_list.get(z).get(3);
                    String f_password = (String) father_list.get(z).get(4);
                    if(user.equals(f_user) && port==f_port && account.equals(f_account) && password.equals(f_password)){
                        if(z<father_update_id.size()) {
                            father_id = father_update_id.get(z);
                            check_father = true;
                        }
                        break;
                    }
                }

                //有找到則更新father id
                if(check_father==true && father_id!=-1){
                    favorite_db.UpdateCamListData(cam_id,"FatherID",Long.toString(father_id));
                }

            }
        }

        favorite_db.close();
        Log.d("[MainActivity]", "###########check_db_father_id ok");
    }

}
