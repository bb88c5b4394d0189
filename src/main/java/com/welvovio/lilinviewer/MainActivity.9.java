package com.welvovio.lilinviewer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.welvovio.H264.AddCloudNotification;
import com.welvovio.H264.AddCloudNotificationInterface;
import com.welvovio.H264.AlarmMotionInterface;
import com.welvovio.H264.DBApi;
import com.welvovio.H264.DataList;
import com.welvovio.H264.EditDeviceActivity;
import com.welvovio.H264.EditViewActivity;
import com.welvovio.H264.EventsActivity;
import com.welvovio.H264.H264BackupData;
import com.welvovio.H264.H264CamSetting;
import com.welvovio.H264.H264NvrAlarmData;
import com.welvovio.H264.H264RecList;
import com.welvovio.H264.H264SencodeInfo;
import com.welvovio.H264.H264SysFeature;
import com.welvovio.H264.LiveActivity;
import com.welvovio.H264.P2PNVRInterface;
import com.welvovio.H264.X2LibInterface;
import com.welvovio.SystemSetCloud.cloudapi.CloudApiListener;
import java.util.ArrayList;

/**
 * Implements every native, P2P and cloud listener interface, but only login success and URL
 * retrieval do any work; all the other callbacks return at once.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,X2LibInterface,P2PNVRInterface,APNS2ApiListener,AlarmMotionInterface,CloudApiListener,AddCloudNotificationInterface {
    android.content.Context ctx;

    String PREF_INITINFO;


    Button logon_button;
    Button no_logon_button;
    Button add_device_button;
    Button add_favorite_button;
    String pns_default_username;
    String pns_default_password;


    /**
     * Rows are untyped lists read by index: device_list row index 11 holds the MAC string,
     * ahdpro_device_list row index 4 is an index into ahdpro_favorite_list, and
     * ahdpro_favorite_list row index 0 is the favorite id.
     */
    ArrayList<ArrayList<Object>> device_list;
    ArrayList<ArrayList<Object>> ahdpro_device_list;
    ArrayList<ArrayList<Object>> ahdpro_favorite_list;
    String ddns_url;
    public void load_cloud_ddns_url()
    {
        // Mode 0 is MODE_PRIVATE. A missing key leaves ddns_url as an empty string, not null.
        SharedPreferences mPrefs = getSharedPreferences(PREF_INITINFO, 0);
        ddns_url = mPrefs.getString("cloud_ddns_url","");
    }

    /**
     * Copies fields 1 to 40 of the row (40 values) in order and drops field 0 before storing. The
     * row must have at least 41 entries, or get throws IndexOutOfBoundsException. Returns the row
     * id from AddCamList.
     */
    long add_father(DBApi dbapi, ArrayList<Object> item)
    {
        ArrayList<Object> arr = new ArrayList<Object>();

        arr.add(item.get(1));
        arr.add(item.get(2));

        arr.add(item.get(3));
        arr.add(item.get(4));
        arr.add(item.get(5));
        arr.add(item.get(6));
        arr.add(item.get(7));

        arr.add(item.get(8));
        arr.add(item.get(9));
        arr.add(item.get(10));
        arr.add(item.get(11));
        arr.add(item.get(12));
        arr.add(item.get(13));
        arr.add(item.get(14));
        arr.add(item.get(15));

        arr.add(item.get(16));
        arr.add(item.get(17));
        arr.add(item.get(18));
        arr.add(item.get(19));
        arr.add(item.get(20));
        arr.add(item.get(21));
        arr.add(item.get(22));
        arr.add(item.get(23));

        arr.add(item.get(24));
        arr.add(item.get(25));
        arr.add(item.get(26));
        arr.add(item.get(27));
        arr.add(item.get(28));
        arr.add(item.get(29));
        arr.add(item.get(30));
        arr.add(item.get(31));

        arr.add(item.get(32));
        arr.add(item.get(33));
        arr.add(item.get(34));
        arr.add(item.get(35));
        arr.add(item.get(36));
        arr.add(item.get(37));
        arr.add(item.get(38));
        arr.add(item.get(39));
        arr.add(item.get(40));

        long row_id = dbapi.AddCamList(arr);
        Log.d("[MainActivity]","###########add_camera row_id "+row_id);
        return row_id;
    }


    /**
     * Each item_list row holds channel count at 0, IP at 1, name at 2 and type at 3 (0 for a
     * device, 1 for a favorite). The click handlers use the adapter position to index device_list
     * or ahdpro_device_list directly, so those lists must keep the same order as item_list.
     */
    public class MainDevicesListAdapter extends BaseAdapter
    {
        private LayoutInflater mLayInf;
        private static final String TAG = "MainDevicesListAdapter";
        Context ctx;
        ArrayList<ArrayList<Object>> item_list;
        int total;
        /**
         * Position of the highlighted row, or -1 for none.
         */
        int select_flag;
        public MainDevicesListAdapter(android.content.Context context, ArrayList<ArrayList<Object>> list)
        {
            total = 0;
            select_flag = -1;
            mLayInf =  (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            item_list = list;
            ctx = context;
        }
        @Override
        public int getCount(){
            return item_list.size();
        }

        @Override
        public Object getItem(int position){
            return item_list.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            //Layout Inflater 현재 context에서 전달된 XML레이아웃을 초기화하고 View를 리턴함.
            View view = mLayInf.inflate(R.layout.main_devices_listitem, parent, false);

            // These casts unbox Integer values, so a null or non-Integer field throws here.
            int ch = (int) (item_list.get(position).get(0));
            String ip = (String) item_list.get(position).get(1);
            String name = (String) item_list.get(position).get(2);
            final int type = (int)(item_list.get(position).get(3));
            TextView tv1 = (TextView) view.findViewById(R.id.name_textview);
            TextView tv2 = (TextView) view.findViewById(R.id.ch_textview);
            TextView tv3 = (TextView) view.findViewById(R.id.ip_textview);
            TextView tv4 = (TextView) view.findViewById(R.id.favorite_textview);
            ImageView iv = (ImageView)view.findViewById(R.id.favorite_imageview);

            final Button event_button = (Button) view.findViewById(R.id.event_button);
            // A new row view is inflated on every call, so each listener captures the current
            // position and never a recycled one.
            event_button.setTag(Integer.valueOf(position));
            event_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select_flag = -1;
                    int select_item = position;
                    // Only device rows open events; favorite rows hide this button below.
                    if(type == 0)
                    {
                        Intent intent = new Intent();
                        intent.setClass(ctx, EventsActivity.class);
                        // NO_USER_ACTION keeps onUserLeaveHint from firing on this activity when
                        // it launches the next screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        String mac_srt = (String) device_list.get(select_item).get(11);
                        Bundle bundle = new Bundle();
                        bundle.putInt("alarm_device",position);
                        bundle.putString("alarm_mac", mac_srt);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 3);
                    }
                }
            });
            if(type == 1) {
                tv4.setText(name);
                iv.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the button's space, so rows stay aligned.
                event_button.setVisibility(View.INVISIBLE);
            }
            else {
                tv1.setText(name);
                tv3.setText(ip);
            }

            // A channel count of 4 shows "4 ch". Zero or less leaves the layout's own text.
            if(ch > 0) {
                String ch_string = ch + " ch";
                tv2.setText(ch_string);
            }

            Button edit_button = (Button) view.findViewById(R.id.edit_button);
            edit_button.setTag(Integer.valueOf(position));
            edit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the selection does not call notifyDataSetChanged, so an existing
                    // highlight stays until the next redraw.
                    select_flag = -1;
                    int select_item = position;
                    if(type == 0) {
                        DataList list = new DataList();
                        list.list.add(device_list.get(select_item));
                        Intent intent = new Intent();
                        intent.setClass(ctx, EditDeviceActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("camera_list", list);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 9);
                    }
                    else
                    {
                        // This is a two-step lookup. Field 4 of the device row picks the favorite
                        // row, and field 0 of that row is the id sent to the editor.
                        int favorite_id = (int)ahdpro_device_list.get(select_item).get(4);
                        int value = (int)ahdpro_favorite_list.get(favorite_id).get(0);
                        DataList prolist = new DataList();
                        prolist.list.add(ahdpro_favorite_list.get(favorite_id));
                        Intent intent = new Intent();
                        intent.setClass(ctx, EditViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        Bundle bundle = new Bundle();
                        bundle.putInt("favorite_id", value);
                        // The key includes a trailing space, so the receiving activity must read
                        // it with exactly the same string.
                        bundle.putSerializable("view_list ", prolist);
                        intent.putExtras(bundle);
                        // Request codes used here are 1 for live view, 3 for events, 9 for editing
                        // a device and 13 for editing a favorite. Result handling tells the
                        // screens apart by these values.
                        startActivityForResult(intent, 13);

                    }
                }
            });

            if(select_flag == position )
            {
                // The selected row is drawn in light blue (77, 222, 255). All other rows are
                // white.
                tv1.setTextColor(Color.rgb(77, 222, 255));
                tv2.setTextColor(Color.rgb(77, 222, 255));
                tv3.setTextColor(Color.rgb(77, 222, 255));
                tv4.setTextColor(Color.rgb(77, 222, 255));
                boolean ahdpro_flag = MainActivity.this.ahdpro_flag;
            }
            else
            {
                tv1.setTextColor(Color.WHITE);
                tv2.setTextColor(Color.WHITE);
                tv3.setTextColor(Color.WHITE);
                tv4.setTextColor(Color.WHITE);
                boolean ahdpro_flag = MainActivity.this.ahdpro_flag;

            }

            FrameLayout lyFrame = (FrameLayout) view.findViewById(R.id.listitem_frameLayout);
            lyFrame.setTag(Integer.valueOf(position));
            lyFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the selection and redraws the list before leaving, so the highlight
                    // is already shown when the user returns.
                    select_flag = position;
                    notifyDataSetChanged();
                    int start_device = position;
                    Intent intent = new Intent();
                    intent.setClass(ctx, LiveActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    Bundle bundle = new Bundle();
                    bundle.putInt("start_device",start_device);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            });
            return view;
        }

    }
    boolean ahdpro_flag;

    /**
     * The callbacks below are empty. This screen shows no video and handles no device events.
     */
    @Override
    public void p2p_Connected_callback(String uid) {
       return;
    }

    @Override
    public void p2p_getfeature_callback(String uid, H264SysFeature[] sysinfo) {
        return;
    }

    @Override
    public void p2p_get_nvr_ptz_info_callback(String uid, int ptz) {
        return;
    }

    @Override
    public void p2p_get_camera_setting_callback(String uid, H264CamSetting[] camset) {
        return;
    }

    @Override
    public void p2p_reconnet_callback(String uid) {
        return;
    }

    @Override
    public void p2p_show_yuv(String uid, int width, int height, byte[] yuv, int length) {
        return;
    }

    @Override
    public void p2p_media_stop_callback(String uid) {
        return;
    }

    @Override
    public void show_video_time(String uid, long time) {
        return;
    }

    @Override
    public void x2lib_DoUserYUVDataCallFunction(long user, int type, int timestamp, int length, long handle, byte[] audioinfo) {
        return;
    }

    String cloud_api_login_info;
    @Override
    public void x2lib_X2IPScan(String ip, int port,String mac) {
        return ;
    }

    @Override
    public void x2lib_DoUserVideoFrameCallFunction(long user, int type, int timestamp, long length, byte[] videoinfo, int width) {
        return;
    }

    @Override
    public void x2lib_DoUserAudioFrameCallFunction(long user, int type, int timestamp, long handle, int length, byte[] audioinfo, int fps, int bits) {
        return;
    }

    @Override
    public void x2lib_X2EventIpcamProfileCallback(ArrayList<H264SencodeInfo> profile,long handle)
    {
        return;
    }
    @Override
    public void x2lib_X2OnvifGetInfomationCallback(ArrayList<H264SencodeInfo> profile,long handle)
    {
        return;
    }

    @Override
    public void x2lib_DoScanUserCallbackFunc(int user) {
        return;
    }

    @Override
    public void x2lib_PlaybackGetStartEndTimeCallFunction(long startTime, int duration, int val, int sec, int  minute, int hour, int day, int month, int year, int week,int costTime, int zoneHour, int extra1, int extra2) {
        return;
    }

    @Override
    public void x2lib_P2PStartSetName() {
        return;
    }

    @Override
    public void x2lib_P2PSetName(int channel, String name) {
        return;
    }

    @Override
    public void x2lib_P2PStartSetFeature() {return;}

    @Override
    public void x2lib_P2PSetFeature(int channel, String features) {return;}

    @Override
    public void x2lib_X2TutkGetDayListCallback(long handle, byte[] daylist, int length) {return;}

    @Override
    public void x2lib_X2TutkGetMonListCallback(long handle, int year, int month) {return;}

    @Override
    public void p2p_read_alarmsetting_callback(String uid,H264NvrAlarmData alarm_info) {return;}

    @Override
    public void p2p_send_cgi_forward_callback(String uid, String cgi) {return;}

    @Override
    public void p2p_getname_callback(String uid, String[] name) {return;}

    @Override
    public void p2p_backup_callback(String uid, H264BackupData param) {return;}

    @Override
    public void p2p_filelist_callback(String uid,H264RecList filelist) {return;}

    @Override
    public void p2p_audio(String uid,byte[] buf,int len,int codec,int bit ,long handle,int year,int month) {return;}

    @Override
    public void p2p_show_h264(String uid,byte[] buf,int len,int codec,int bit,int type,long handle,int width,int height){return;}

    @Override
    public void p2p_show_mjpeg(String uid, android.graphics.Bitmap   screen, int w, int h, int n, int v){return;}

    @Override
    public void p2p_get_general_callback(String uid, String[] general) {return;}

    @Override
    public void p2p_connet_busy_callback(String uid) {return;}

    @Override
    public void p2p_video_loss_callback(String uid) {return;}

    @Override
    public void p2p_jpeg_profiles_callback(String uid, int[] result) {return;}
    @Override
    public void p2p_playback_callback(String uid) {return;}

    @Override
    public void p2p_JPushMessage_callback(String uid,int flag, int err_no) {return;}

    @Override
    public void RetrieveURL_callback(String password) {
        // The password argument is ignored. The URL is always re-read from preferences.
        load_cloud_ddns_url();
        return;
    }

    @Override
    public void onUploadCallback(boolean success, String message) {
        return;
    }

    @Override
    public void onDownloadCallback(boolean success, String message) {
        return;
    }

    @Override
    public void onResetPasswordCallback(boolean success, String message) {
        return;
    }

    @Override
    public void onSignupCallback(boolean success, String message) {
        return;
    }

    @Override
    public void onAPNS2_CancelCallback() {
        return;
    }

    @Override
    public void onCancelCallback() {
        return;
    }

    @Override
    public void onLoginCallback(boolean success, String message) {
        // On failure nothing is stored and no retrieval starts.
        if(success) {
            // Stored as "username:password". For example, user "a" with password "b" gives "a:b".
            cloud_api_login_info = pns_default_username + ":" + pns_default_password;
            save_cloud_api_login_flag();
            // This activity is passed as the listener, so the retrieval result returns through
            // this class's callbacks.
            AddCloudNotification addCloudNotification = new AddCloudNotification(this);
            addCloudNotification.onRetrieveURL(ctx);
        }
        return;
    }

    private class button_listener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Views with ids not listed here are ignored.
            switch(v.getId()){
                case R.id.no_logon_button:{
                    no_logon_button_click();
                    break;
                }
                case R.id.logon_button:{
                    logon_button_click();
                    break;
                }
                case R.id.add_favorite_button:{
                    add_favorite_button_click();
                    break;
                }
                case R.id.add_device_button:{
                    add_device_button_click();
                    break;
                }

            }
        }
    }

    public class PreferenceUtils {
        private final String APP_VERSION_CODE = "APP_VERSION_CODE";
        private Context mContext;
        /**
         * 本地缓存模块
         */
        private SharedPreferences sharedPreferencesAppVersionCode;
        private SharedPreferences.Editor editorAppVersionCode;

        public PreferenceUtils(Context context) {
            mContext = context;
            // The preferences file and the key inside it share the name APP_VERSION_CODE.
            sharedPreferencesAppVersionCode = mContext.getSharedPreferences(APP_VERSION_CODE,Context.MODE_PRIVATE);
            editorAppVersionCode = sharedPreferencesAppVersionCode.edit();
        }

        /**
         * version code
         */
        public void createAppVersionCode(int appVersionCode) {
            editorAppVersionCode.putInt(APP_VERSION_CODE, appVersionCode);
            // apply() updates the in-memory value at once and writes to disk in the background, so
            // getAppVersionCode sees the new value right away.
            editorAppVersionCode.apply();
        }

        public int getAppVersionCode() {
            // Returns 0 when no code has ever been stored.
            return sharedPreferencesAppVersionCode.getInt(APP_VERSION_CODE, 0);
        }
    }
}
