/*
 * Loads up to four detection zones, each a polygon of up to six points, from a camera or recorder.
 * It scales them onto the screen in a ZoneImageView, lets the user drag the points, and uploads
 * the coordinates when the user leaves if they changed. Device type 3 talks over P2P: each
 * forwarded CGI reply lands in p2p_send_cgi_forward_callback, which uses p2p_step to pick the next
 * request. Other device types use SendCmdTask, whose replies onProcessReceiveData dispatches by
 * the command string. Both chains run in the same order: plug-in JSON (port), network info (port
 * override), zone count, view size, zone data. A one-second runnable polls load_progress and
 * load_error_code to drive the progress bar or show the failure text.
 */
package com.welvovio.AIZone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvovio.H264.H264BackupData;
import com.welvovio.H264.H264CamSetting;
import com.welvovio.H264.H264NvrAlarmData;
import com.welvovio.H264.H264RecList;
import com.welvovio.H264.H264SysFeature;
import com.welvovio.H264.P2PNVRInterface;
import com.welvovio.H264.P2PServer;
import com.welvovio.H264.StaticServer;
import com.welvovio.H264.StreamTool;
import com.welvovio.SystemSetCloud.util.UtilMyAsyncTask;
import com.viewer.ipvideo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ZoneImageViewListener to learn of dragged dots and P2PNVRInterface to receive P2P
 * replies; of the P2P callbacks, only the CGI-forward one does any work.
 */
public class AIZoneActivity extends Activity implements ZoneImageViewListener, P2PNVRInterface {
    private static final String TAG = "[" + "AIZoneActivity" + "]";
    /**
     * Copied from the launching intent in onCreate; camera_url must be non-null because each
     * onRetrieve method calls length() on it, and bitmap_url is handed to the image view on every
     * resize.
     */
    private String bitmap_url = null, camera_url = null, camera_port = null, camera_username = null, camera_password = null;
    private Context mContext;
    private Resources mResources;
    private Button mButton1,mButton2,mButton3,mButton4;
    private RelativeLayout mRelativeLayout;
    private TextView mTextView;
    private ZoneImageView mImageView;

    /**
     * Picks the transport. 3 uses the P2P server; sendCmd sends directly for 0 and forwards
     * through the recorder for 1; for any other value sendCmd returns null, which onPostExecute
     * treats as an error.
     */
    int camera_device_type = 0;
    String camera_channel = "";
    /**
     * Port of the AI service. The port field from the plug-in JSON replaces it, and a value parsed
     * from the network info may replace it again before any zone request is sent.
     */
    String ai_port = "8592";

    /**
     * Zone points in the camera's view-size coordinates, not screen pixels: four zones by six
     * dots. The entries stay null until zone data is parsed, and get_zone_str skips null dots.
     */
    private Dot[][] from_dot_data = new Dot[4][6];
    /**
     * Points in use per zone, clamped to 0..6 when parsed; it bounds every per-zone loop in
     * onCalculateCoordinate and is passed to the image view.
     */
    private int[] from_dot_count = new int[4];
    /**
     * Direction per zone, set only for four-point zones whose matching trigger event is checked;
     * otherwise it stays 0.
     */
    private int[] from_dot_direction = new int[4];
    /**
     * Camera view size parsed from the "WxH" reply; onCalculateCoordinate divides by these, so
     * they must be set before it runs.
     */
    private int from_res_w = 0, from_res_h = 0;
    private int to_res_w = 0, to_res_h = 0;
    /**
     * Screen pixels per source pixel, chosen in onCalculateCoordinate; setFromDotDataArray divides
     * by it to map touches back to source coordinates.
     */
    private float scale = 0;
    /**
     * Zone count reported by the device; it stays 0 when the reply does not parse, and 0 ends the
     * load with an error.
     */
    private int zone_count = 0;


    TextView title_textview = null;
    Button back_button = null;
    ProgressBar progress_view = null;
    /**
     * Posts update_progress every second until close_progress or stop_and_show_msg removes it.
     */
    Handler update_progress_timer = new Handler();
    TextView progress_label1 = null;
    TextView progress_label2 = null;
    int progress_view_y = 0;
    int progress_view_height = 0;
    /**
     * load_progress is the stage target set by each reply (10, 30, 40, 50, 70, 90, 100);
     * display_progress is what the bar shows and creeps toward it.
     */
    int load_progress = 0;
    int display_progress = 0;
    float prev_load_progress = -1;
    /**
     * Any non-zero value makes the next progress tick stop the timer and show the not-available
     * message.
     */
    int load_error_code = 0;
    /**
     * Stops show_dialog from overwriting a shown message until close_progress clears the flag.
     */
    boolean show_msg_flag = false;
    /**
     * The P2P reply path posts its UI work (buttons, image, hiding progress) through this handler,
     * whereas the HTTP path in onProcessReceiveData changes the buttons directly.
     */
    DisplayHandler display_handler = new DisplayHandler();
    final int MSG_DISPLAY = 1;
    final int MSG_BUTTON_VISIBLE = 2;
    final int MSG_SHOW_IMAGE = 3;
    /**
     * Set once zone data has been handled; until then onCalculateCoordinate returns at once and
     * onUploadZoneData sends nothing.
     */
    boolean load_success_flag = false;

    /**
     * Reads the connection extras, wires the views, starts the load chain for the device type, and
     * starts the progress ticker. The zone view and buttons stay hidden until data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_aizone);
        mContext = getApplicationContext();
        mResources = getResources();
        bitmap_url = getIntent().getStringExtra("bitmap_url");
        camera_url = getIntent().getStringExtra("url");
        camera_port = getIntent().getStringExtra("port");
        camera_username = getIntent().getStringExtra("username");
        camera_password = getIntent().getStringExtra("password");
        camera_device_type = getIntent().getIntExtra("device_type", 0);
        camera_channel = getIntent().getStringExtra("channel");

        mRelativeLayout = (RelativeLayout)findViewById(R.id.rl);
        mButton1 = (Button)findViewById(R.id.btn1);
        mButton2 = (Button)findViewById(R.id.btn2);
        mButton3 = (Button)findViewById(R.id.btn3);
        mButton4 = (Button)findViewById(R.id.btn4);
        mImageView = (ZoneImageView)findViewById(R.id.iv);
        mImageView.setZoneImageViewListener(this);

        progress_view = (ProgressBar)findViewById(R.id.progress_view);
        progress_view.setProgress(0);
        progress_label1 = (TextView)findViewById(R.id.progress_label1);
        progress_label2 = (TextView)findViewById(R.id.progress_label2);
        set_progress_view();


        // Hidden until the zone data is in; onCalculateCoordinate makes the view visible and the
        // zone-count handling shows the buttons.
        mImageView.setVisibility(View.INVISIBLE);
        mButton1.setVisibility(View.INVISIBLE);
        mButton2.setVisibility(View.INVISIBLE);
        mButton3.setVisibility(View.INVISIBLE);
        mButton4.setVisibility(View.INVISIBLE);

        title_textview = (TextView) findViewById(R.id.title_textview);
        back_button = (Button) findViewById(R.id.back_button);
        back_button.setOnClickListener(new button_listener());

        // Every device type except 3 starts the HTTP chain with the plug-in JSON request; type 3
        // first connects over P2P and then starts the same sequence through forwarded requests.
        if (camera_device_type != 3) {
            onRetrieveLPKGJson();
        } else {
            StaticServer.p2p_nvr_init();
            p2p_server = StaticServer.p2p_nvr_lib();
            p2p_server.set_ctx(this);

            // The connect runs under the server's command lock. The one-second sleep before it
            // blocks the UI thread, because onCreate runs there.
            p2p_server.P2P_command_lock();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int connect_status[] = new int[32];
            for (int c = 0; c < 32; c++) connect_status[c] = 0;
            p2p_server.P2P_connect(this, camera_url, camera_username, camera_password, connect_status);
            p2p_server.P2P_command_unlock();

            // Step 0 means the next forwarded reply is taken as the plug-in JSON; each later reply
            // advances p2p_step in p2p_send_cgi_forward_callback.
            p2p_step = 0;
            p2p_onRetrieveLPKGJson();
        }

        // The four buttons select zone 0 to 3 in the image view and highlight the chosen label;
        // only as many buttons as zones are made visible, and none when there is one zone.
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton1.setTextColor(Color.rgb(77, 222, 255));
                mButton2.setTextColor(Color.WHITE);
                mButton3.setTextColor(Color.WHITE);
                mButton4.setTextColor(Color.WHITE);
                mImageView.setCurrentZoneIdx(0);
            }
        });
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton1.setTextColor(Color.WHITE);
                mButton2.setTextColor(Color.rgb(77, 222, 255));
                mButton3.setTextColor(Color.WHITE);
                mButton4.setTextColor(Color.WHITE);
                mImageView.setCurrentZoneIdx(1);
            }
        });
        mButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton1.setTextColor(Color.WHITE);
                mButton2.setTextColor(Color.WHITE);
                mButton3.setTextColor(Color.rgb(77, 222, 255));
                mButton4.setTextColor(Color.WHITE);
                mImageView.setCurrentZoneIdx(2);
            }
        });
        mButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton1.setTextColor(Color.WHITE);
                mButton2.setTextColor(Color.WHITE);
                mButton3.setTextColor(Color.WHITE);
                mButton4.setTextColor(Color.rgb(77, 222, 255));
                mImageView.setCurrentZoneIdx(3);
            }
        });

        // Removing the runnable first ensures only one ticker chain exists before the first tick
        // is posted a second later.
        update_progress_timer.removeCallbacks(update_progress);
        update_progress_timer.postDelayed(update_progress, 1000);
    }

    /**
     * Advances the shown percentage toward load_progress. If it lags by more than 10 it jumps
     * there, otherwise it adds 1 but never on its own passes 99. Example: shown 20 with target 40
     * jumps to 40; shown 35 with target 40 becomes 36; shown 99 stays at 99 until the target
     * reaches 100 and a jump applies.
     */
    private Runnable update_progress = new Runnable() {
        @Override
        public void run() {
            // An error stops the ticker here: stop_and_show_msg does not re-post, so the chain
            // ends.
            if (load_error_code != 0) {
                stop_and_show_msg(getResources().getString(R.string.ai_not_available));
            } else {
                if (display_progress+10 < load_progress) {
                    display_progress = load_progress;
                } else {
                    if (display_progress+1 < 100) display_progress++;
                }

                if (progress_view != null) {
                    progress_view.setProgress(display_progress);
                    String str_progress = "(" + display_progress + "%)";
                    if (progress_label1 != null) progress_label1.setText(str_progress);
                    if (progress_label2 != null) progress_label2.setText(str_progress);

                    if (prev_load_progress != display_progress) {
                        prev_load_progress = display_progress;
                    }
                }

                // Re-posting itself keeps the ticker alive; the removeCallbacks calls elsewhere
                // are what end it.
                update_progress_timer.postDelayed(update_progress, 1000);
            }
        }
    };
    /**
     * Clears the error so a later load could tick again, stops the ticker, shows the message in
     * the progress labels, and after three seconds hides the progress views through
     * close_progress.
     */
    void stop_and_show_msg(String str_msg) {
        load_progress = 0; prev_load_progress = -1; load_error_code = 0;
        update_progress_timer.removeCallbacks(update_progress);

        show_dialog(str_msg);

        Handler dHandler = new Handler();
        dHandler.postDelayed(CloseMsg, 1000 * 3);

    }
    Runnable CloseMsg = new Runnable() {
        @Override
        public void run() {
            close_progress();
        }
    };
    /**
     * Resets all progress state, stops the ticker, and asks the display handler to hide the bar
     * and clear the labels. Any MSG_DISPLAY still queued is dropped first, so only one hide is
     * pending.
     */
    void close_progress() {
        load_progress = 0; display_progress = 0; prev_load_progress = -1; load_error_code = 0;
        progress_view.setProgress(display_progress);
        show_msg_flag = false;

        update_progress_timer.removeCallbacks(update_progress);
        display_handler.removeMessages(MSG_DISPLAY);
        Message msg = Message.obtain();
        msg.what = MSG_DISPLAY;
        display_handler.sendMessage(msg);
    }
    /**
     * The P2P server is set only on the type-3 path in onCreate; the upload path uses it again for
     * that type.
     */
    P2PServer p2p_server = null;
    /**
     * P2P reply state: 0 plug-in JSON, 1 network info, 2 zone count, 3 view size, 4 zone data, 5
     * done.
     */
    int p2p_step = 0;
    /**
     * Zone string as first loaded; an upload happens only when get_zone_str differs from it.
     */
    String src_data_str = "";

    /**
     * This and the following P2P callbacks up to the CGI-forward one are required by the interface
     * but ignored here.
     */
    @Override
    public void p2p_Connected_callback(String uid) {

    }

    @Override
    public void p2p_JPushMessage_callback(String uid, int status, int pushmsg_id) {

    }

    @Override
    public void p2p_filelist_callback(String uid, H264RecList up_DataRec) {

    }

    @Override
    public void p2p_read_alarmsetting_callback(String uid, H264NvrAlarmData up_DataRead) {

    }

    @Override
    public void x2lib_DoUserVideoFrameCallFunction(long db_handler, int camera_id, int channel, long rec_time, byte[] buf, int buflen) {

    }

    @Override
    public void x2lib_DoUserAudioFrameCallFunction(long db_handler, int camera_id, int channel, long rec_time, int len, byte[] buf, int RecType, int Frequency) {

    }

    @Override
    public void p2p_get_general_callback(String uid, String[] items) {

    }

    @Override
    public void p2p_show_mjpeg(String uid, Bitmap pixel, int result, int result2, int width, int height) {

    }

    @Override
    public void p2p_show_yuv(String uid, int iWidth, int iHeight, byte[] data, int result) {

    }

    @Override
    public void p2p_show_h264(String uid, byte[] data, int datalen, int width, int h264_type, int result2, long rec_time, int timestamp, int result3) {

    }

    @Override
    public void p2p_audio(String uid, byte[] sendbuf, int type, int len, int flag, long time, int SsnID, int AudedID) {

    }

    @Override
    public void p2p_get_camera_setting_callback(String uid, H264CamSetting[] items) {

    }

    @Override
    public void p2p_get_nvr_ptz_info_callback(String uid, int result) {

    }

    @Override
    public void p2p_media_stop_callback(String uid) {

    }

    @Override
    public void p2p_backup_callback(String uid, H264BackupData up_DataBackup) {

    }

    @Override
    public void p2p_reconnet_callback(String uid) {

    }

    @Override
    public void p2p_alarm_callback(String uid, String alarm_name) {

    }

    @Override
    public void p2p_getfeature_callback(String uid, H264SysFeature[] Feature) {

    }

    @Override
    public void p2p_connet_busy_callback(String uid) {

    }

    @Override
    public void p2p_getname_callback(String uid, String[] alias) {

    }

    @Override
    public void p2p_playback_callback(String uid) {

    }

    @Override
    public void p2p_jpeg_profiles_callback(String uid, int[] result) {

    }

    @Override
    public void show_video_time(String uid, long time) {

    }

    @Override
    public void p2p_video_loss_callback(String uid) {

    }

    @Override
    public void p2p_server_callback(String uid, H264SysFeature fs, int status) {

    }

    /**
     * Drives the P2P load. Each reply is unwrapped and read according to p2p_step, and each branch
     * sends the next request, so the steps always run in order. Any parse failure sets
     * load_error_code, which ends the chain because no further request is sent.
     */
    @Override
    public void p2p_send_cgi_forward_callback(String uid, String data) {
        StreamTool tool = new StreamTool();
        // Extracts the payload from the forwarded reply; every step reads only this extracted
        // text.
        String str_contain = tool.get_nvr_cgi_forward_receive_data(data);

        if (p2p_step == 0) {
            load_progress = 10;

            try {
                // The plug-in JSON's "port" becomes ai_port; a missing key or bad JSON goes to the
                // catch and stops the load.
                JSONObject jsonObj =  new JSONObject(str_contain);
                String port = jsonObj.getString("port");
                ai_port = port;
                p2p_step = 1;
                p2p_GetLPKGInfo();
            } catch (JSONException e) {
                e.printStackTrace();
                load_error_code = 1;
            }
        } else if (p2p_step == 1) {
            // Skips the 17 characters of the marker; the port is the text between the next comma
            // and the next carriage return. Example: "lpkg.wan0.info=1,abc,8592\r" leaves
            // "abc,8592\r", so nFind3=3, nFind2=8 and the port is "8592". If any part is absent,
            // ai_port keeps its previous value.
            int nFind = str_contain.indexOf("lpkg.wan0.info=1,");
            if (nFind > 0) {
                str_contain = str_contain.substring(nFind + 17);
                int nFind2 = str_contain.indexOf("\r");
                if (nFind2 > 0) {
                    int nFind3 = str_contain.indexOf(",");
                    if (nFind3 > 0) {
                        String str_port = str_contain.substring(nFind3+1, nFind2);
                        ai_port = str_port;
                    }
                }
            }

            // The chain continues whether or not a port was found in the network info.
            p2p_step = 2;
            p2p_onRetrieveZoneCount();
        } else if (p2p_step == 2) {
            load_progress = 30;

            try {
                // A non-numeric reply leaves zone_count unchanged, which on a first load is 0 and
                // so reports an error.
                zone_count = Integer.parseInt(str_contain);
            } catch (NumberFormatException e) {
                // nop
            }
            if (zone_count > 0) {
                load_progress = 40;

                // Button visibility goes through the display handler rather than touching the
                // buttons here.
                display_handler.removeMessages(MSG_BUTTON_VISIBLE);
                Message msg = Message.obtain();
                msg.what = MSG_BUTTON_VISIBLE;
                display_handler.sendMessage(msg);

                p2p_onRetrieveViewSize();
                p2p_step = 3;
            } else {
                load_error_code = 1;
            }
        } else if (p2p_step == 3) {
            load_progress = 70;

            // Drops the first and last characters, the quotes around the size. Example:
            // "\"1920x1080\"" becomes "1920x1080", which splits into width 1920 and height 1080.
            int nStart = 1; //"
            int nEnd = str_contain.length() - 1; //"
            str_contain = str_contain.substring(nStart, nEnd);
            String arrWH[] = str_contain.split("x");
            if (arrWH.length >= 2) {
                try {
                    from_res_w = Integer.parseInt(arrWH[0]);
                    from_res_h = Integer.parseInt(arrWH[1]);

                    p2p_step = 4;
                    p2p_onRetrieveZoneData();
                } catch (NumberFormatException e) {
                    load_error_code = 1;
                }
            } else {
                load_error_code = 1;
            }
        } else if (p2p_step == 4) {
            try {
                // Reads at most four zones, taking x1..y6 as strings. point_number is clamped to
                // 0..6, so "8" gives 6 and "-1" gives 0. For four-point zones, a checked trigger
                // event with the fixed id stores that zone's direction1.
                JSONArray zoneArray =  new JSONArray(str_contain);
                for (int i = 0; i < zoneArray.length() && i < from_dot_data.length; i++) {

                    JSONObject itemObj = zoneArray.getJSONObject(i);
                    String src_x1 = itemObj.getString("x1");
                    String src_y1 = itemObj.getString("y1");
                    String src_x2 = itemObj.getString("x2");
                    String src_y2 = itemObj.getString("y2");
                    String src_x3 = itemObj.getString("x3");
                    String src_y3 = itemObj.getString("y3");
                    String src_x4 = itemObj.getString("x4");
                    String src_y4 = itemObj.getString("y4");
                    String src_x5 = itemObj.getString("x5");
                    String src_y5 = itemObj.getString("y5");
                    String src_x6 = itemObj.getString("x6");
                    String src_y6 = itemObj.getString("y6");
                    Log.d("TAG", "x1:" + Integer.parseInt(src_x1)+", y1:" + Integer.parseInt(src_y1));
                    Log.d("TAG", "x2:" + src_x2+", y2:" + src_y2);
                    Log.d("TAG", "x3:" + src_x3+", y3:" + src_y3);
                    Log.d("TAG", "x4:" + src_x4+", y4:" + src_y4);
                    Log.d("TAG", "x5:" + src_x5+", y5:" + src_y5);
                    Log.d("TAG", "x6:" + src_x6+", y6:" + src_y6);
                    from_dot_data[i][0] = new Dot(Integer.parseInt(src_x1), Integer.parseInt(src_y1));
                    from_dot_data[i][1] = new Dot(Integer.parseInt(src_x2), Integer.parseInt(src_y2));
                    from_dot_data[i][2] = new Dot(Integer.parseInt(src_x3), Integer.parseInt(src_y3));
                    from_dot_data[i][3] = new Dot(Integer.parseInt(src_x4), Integer.parseInt(src_y4));
                    from_dot_data[i][4] = new Dot(Integer.parseInt(src_x5), Integer.parseInt(src_y5));
                    from_dot_data[i][5] = new Dot(Integer.parseInt(src_x6), Integer.parseInt(src_y6));

                    String point_number = itemObj.getString("point_number");
                    from_dot_count[i] = Math.max(0, Math.min(Integer.parseInt(point_number), from_dot_data[i].length));
                    if (point_number.equals("4")) {
                        JSONArray event_array =  itemObj.getJSONArray("trigger_events");
                        for (int j = 0; j < event_array.length(); j++) {
                            JSONObject eventObj = event_array.getJSONObject(j);
                            int checked = eventObj.getInt("checked");
                            String eventId = eventObj.getString("detect_event_id");
                            if (eventId.equals("0x00000008")) {
                                if (checked == 1) {
                                    String src_direction = itemObj.getString("direction1");
                                    from_dot_direction[i] = Integer.parseInt(src_direction);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Marks the load finished even after a JSON error, so the zone view is shown with
            // whatever was parsed.
            p2p_step = 5;
            load_success_flag = true;

            load_progress = 100;

            // The snapshot is taken only when empty, so a later reload still compares against the
            // first state.
            if (src_data_str.length() == 0)
                src_data_str = get_zone_str();

            // Any pending show request is replaced; the handler then runs onCalculateCoordinate to
            // lay out the image.
            display_handler.removeMessages(MSG_SHOW_IMAGE);
            Message msg = Message.obtain();
            msg.what = MSG_SHOW_IMAGE;
            display_handler.sendMessage(msg);

            close_progress();

        }
    }

    /**
     * Writes to both labels because set_progress_view makes just one visible, depending on
     * orientation; later messages are ignored until close_progress resets the flag.
     */
    void show_dialog(String str) {
        if (show_msg_flag == false) {
            show_msg_flag = true;
            progress_label1 .setText(str);
            progress_label2 .setText(str);
        }
    }

    /**
     * Sizes the progress bar and its label from the display size. In portrait the bar is
     * size.y*6/1920 tall with the label above it: a 1080x1920 screen gives a 6 px bar, a 26 px top
     * margin and a 63 px label (1920*22/667). In landscape the label sits 420 px down with the bar
     * below it.
     */
    void set_progress_view() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        if (size.x < size.y) {
            progress_label1.setVisibility(View.GONE);
            progress_label2.setVisibility(View.VISIBLE);
            progress_view_height = size.y*6/1920;
            progress_view_y = progress_view_height + 20;

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progress_view.getLayoutParams();
            params.leftMargin = 0;
            params.topMargin = progress_view_y;
            params.width = size.x;
            params.height = progress_view_height;
            progress_view.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) progress_label2.getLayoutParams();
            params2.leftMargin = 0;
            params2.topMargin = 0;
            params2.width = size.x;
            params2.height = size.y*22/667;
            progress_label2.setLayoutParams(params2);
        } else {
            progress_label1.setVisibility(View.VISIBLE);
            progress_label2.setVisibility(View.GONE);

            progress_view_height = size.x*6/1920;
            progress_view_y = 420;

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) progress_label1.getLayoutParams();
            params1.leftMargin = 0;
            params1.topMargin = progress_view_y;
            params1.width = size.x;
            params1.height = size.x*22/667;
            progress_label1 .setLayoutParams(params1);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progress_view.getLayoutParams();
            params.leftMargin = 0;
            params.topMargin = 0;
            params.width = size.x;
            params.height = progress_view_height;
            progress_view.setLayoutParams(params);
        }
    }

    /**
     * Runs the UI changes posted by close_progress and the P2P path.
     */
    class DisplayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISPLAY:
                    progress_view.setVisibility(View.GONE);
                    progress_label1.setVisibility(View.GONE);
                    progress_label2 .setText("");
                    progress_label1.setVisibility(View.GONE);
                    progress_label2 .setText("");
                    break;
                case MSG_BUTTON_VISIBLE:
                    // A single zone needs no selector, so buttons appear only from two zones up,
                    // one per zone.
                    if (zone_count >= 2) {
                        mButton1.setVisibility(View.VISIBLE);
                        mButton2.setVisibility(View.VISIBLE);
                    }
                    if (zone_count >= 3) {
                        mButton3.setVisibility(View.VISIBLE);
                    }
                    if (zone_count >= 4) {
                        mButton4.setVisibility(View.VISIBLE);
                    }
                    break;
                // Laying out waits for this message so the view size and zone data are both set
                // before scaling.
                case MSG_SHOW_IMAGE:
                    onCalculateCoordinate();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uploads changed zones, then returns result code 13 with return_value -1 in the launching
     * intent before finishing.
     */
    void back_button_click() {
        onUploadZoneData();

        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putInt("return_value", -1);
        intent.putExtras(bundle);
        setResult(13, intent);
        finish();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onRestart(){
        super.onRestart();
    }

    /**
     * Stops the progress ticker so it does not post after the activity is gone.
     */
    @Override
    protected void onDestroy(){
        update_progress_timer.removeCallbacks(update_progress);
        super.onDestroy();
    }

    /**
     * Uploads changed zones and finishes without setting a result, unlike the back button.
     */
    @Override
    public void onBackPressed() {
        onUploadZoneData();
        finish();
    }

    /**
     * Rescales the zones to the new screen size and re-lays out the progress views for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        onCalculateCoordinate();
        set_progress_view();
    }

    /**
     * Sends the network-info request to camera_port. Each onRetrieve method returns -1 either way;
     * the reply handling, not the return value, drives the chain.
     */
    int onRetrieveLPKGInfo() {
        if (camera_url.length() == 0) return -1;

        load_progress = 0;
        new SendCmdTask(camera_url, camera_port, camera_username, camera_password, "network?get=all", camera_port).executeContent();
        return -1;
    }

    /**
     * Start of the HTTP chain; its reply supplies ai_port.
     */
    int onRetrieveLPKGJson() {
        if (camera_url.length() == 0) return -1;

        load_progress = 0;
        new SendCmdTask(camera_url, camera_port, camera_username, camera_password, "/plugin/json/LILINAidaCameraPlug-in.json", camera_port).executeContent();
        return -1;
    }

    /**
     * For device type 0 the connection goes straight to ai_port; for other types it goes to
     * camera_port, with ai_port passed along for forwarding.
     */
    int onRetrieveZoneCount() {
        if (camera_url.length() == 0) return -1;

        load_progress = 0;
        if (camera_device_type != 0) {
            new SendCmdTask(camera_url, camera_port, camera_username, camera_password, "getconfig?ch=1&count_zone=all", ai_port).executeContent();
        } else {
            new SendCmdTask(camera_url, ai_port, camera_username, camera_password, "getconfig?ch=1&count_zone=all", ai_port).executeContent();
        }
        return -1;
    }

    /**
     * Sets the progress target to 50 while the view-size reply is awaited; that reply then raises
     * it to 70.
     */
    int onRetrieveViewSize() {
        if (camera_url.length() == 0) return -1;

        load_progress = 50;
        if (camera_device_type != 0) {
            new SendCmdTask(camera_url, camera_port, camera_username, camera_password, "getconfig?ch=1&tab_view_size=all", ai_port).executeContent();
        } else {
            new SendCmdTask(camera_url, ai_port, camera_username, camera_password, "getconfig?ch=1&tab_view_size=all", ai_port).executeContent();
        }
        return -1;
    }

    /**
     * Sets the target to 90; the zone-data reply finishes the load at 100.
     */
    int onRetrieveZoneData() {
        if (camera_url.length() == 0) return -1;

        load_progress = 90;
        if (camera_device_type != 0) {
            new SendCmdTask(camera_url, camera_port, camera_username, camera_password, "getconfig?ch=1&detection_zone=all", ai_port).executeContent();
        } else {
            new SendCmdTask(camera_url, ai_port, camera_username, camera_password, "getconfig?ch=1&detection_zone=all", ai_port).executeContent();
        }
        return -1;
    }

    /**
     * Builds the upload command from the source-coordinate dots, always listing zones 1 to 4 and
     * skipping null dots. Example: a zone-1 first dot at (100,200) yields
     * "setconfig?detection_zone&zone=1&x1=100&y1=200...". It serves both as the change snapshot
     * and as the request sent.
     */
    String get_zone_str() {

        String dot_str = "setconfig?detection_zone";
        for (int i=1; i<=4; i++) {
            dot_str += "&zone=" + i;
            for (int j = 1; j <= 6; j++) {
                if (from_dot_data[i - 1][j - 1] != null) {
                    dot_str += "&x" + j + "=" + from_dot_data[i - 1][j - 1].getCenterX();
                    dot_str += "&y" + j + "=" + from_dot_data[i - 1][j - 1].getCenterY();
                }
            }
        }
        return dot_str;
    }

    /**
     * Sends only after a finished load and only when the zones differ from the snapshot. Over P2P
     * a reload command follows the set; over HTTP a reload is requested only when the set gets no
     * reply.
     */
    private void onUploadZoneData() {
        String str = get_zone_str();
        if (load_success_flag && !str.equals(src_data_str)) {
            if (camera_device_type != 3) {
                new SendCmdTask(camera_url, camera_port, camera_username, camera_password, str, ai_port).executeContent();
            } else {
                p2p_server.P2P_nvr_send_cgi_forward_request(this, camera_url, camera_channel, str, 1, ai_port);
                p2p_server.P2P_nvr_send_cgi_forward_request(this, camera_url, camera_channel, "getconfig?reload=1", 1, ai_port);
            }
        }
    }

    /**
     * Asks the AI service to reload its configuration.
     */
    private void onSyncData() {
        new SendCmdTask(camera_url, camera_port, camera_username, camera_password, "getconfig?reload=1", ai_port).executeContent();
    }

    private void onSetColdobject(int x, int y, int w, int h, String dir) {
        String str = "setconfig?coldobjects&x=" + x + "&y=" + y + "&w=" + w + "&h=" + h + "&Object=" + dir;
        new SendCmdTask(camera_url, camera_port, camera_username, camera_password, str, ai_port).executeContent();
    }

    /**
     * The plug-in JSON and network-info requests use the overload without ai_port; the zone
     * requests pass ai_port.
     */
    void p2p_GetLPKGInfo() {
        p2p_server.P2P_nvr_send_cgi_forward_request(this, camera_url, camera_channel, "network?get=all", 1);
    }
    void p2p_onRetrieveLPKGJson() {
        p2p_server.P2P_nvr_send_cgi_forward_request(this, camera_url, camera_channel, "/plugin/json/LILINAidaCameraPlug-in.json", 1);
    }
    void p2p_onRetrieveZoneCount() {
        p2p_server.P2P_nvr_send_cgi_forward_request(this, camera_url, camera_channel, "getconfig?ch=1&count_zone=all", 1, ai_port);
    }
    void p2p_onRetrieveViewSize() {
        p2p_server.P2P_nvr_send_cgi_forward_request(this, camera_url, camera_channel, "getconfig?ch=1&tab_view_size=all", 1, ai_port);
    }
    void p2p_onRetrieveZoneData() {
        p2p_server.P2P_nvr_send_cgi_forward_request(this, camera_url, camera_channel, "getconfig?ch=1&detection_zone=all", 1, ai_port);
    }

    /**
     * The image view reports a dragged dot in screen pixels; it is stored back in source
     * coordinates.
     */
    @Override
    public void ZoneImageView_MovingDotCallback(int zone_index, int dot_index, int x, int y) {
        setFromDotDataArray(zone_index, dot_index, x, y);
    }

    /**
     * Divides by scale and truncates to int. Example: with scale 0.5 a touch at (300,150) stores
     * (600,300). The dot at these indexes must already exist, so this runs only after zone data
     * was parsed.
     */
    public void setFromDotDataArray(int zone_index, int dot_index, int x, int y) {
        float fromX = (x / scale);
        float fromY = (y / scale);
        from_dot_data[zone_index][dot_index].setCenterX((int)fromX);
        from_dot_data[zone_index][dot_index].setCenterY((int)fromY);
    }

    private class button_listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.back_button) {
                back_button_click();
            }
        }
    }

    /**
     * doInBackground does the network round trip; onPostExecute hands the reply, with the command
     * it answers, to onProcessReceiveData.
     */
    private class SendCmdTask extends UtilMyAsyncTask<Void, Void, byte[]> {
        String url, port, id, password, cmd, ai_port;

        public SendCmdTask(String url, String port, String id, String password, String cmd, String ai_port) {
            this.url = url;
            this.port = port;
            this.id = id;
            this.password = password;
            this.cmd = cmd;
            this.ai_port = ai_port;
        }

        @Override
        protected byte[] doInBackground(Void... voids) {
            return sendCmd(url, port, id, password, cmd, ai_port);
        }

        @Override
        protected void onPostExecute(byte[] recevice_data) {
            // With no reply, the load fails; if the command was a zone upload, a reload request is
            // sent as well.
            if (recevice_data != null) {
                String str_contain = new String(recevice_data);
                onProcessReceiveData(str_contain, cmd);
            } else {
                load_error_code = 1;
                if (cmd.contains("setconfig?detection_zone")) {
                    onSyncData();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Type 0 sends the command to the device directly; type 1 forwards it through the recorder to
     * ai_port and converts the returned string to bytes.
     */
    private byte[] sendCmd(String url, String port, String id, String password, String cmd, String ai_port) {
        byte[] result = null;
        StreamTool tool = new StreamTool();
        switch (camera_device_type) {
            case 0:
                result = tool.send_command_withrv(url, port, id, password, cmd);
                break;
            case 1:
                String nvr_data = tool.nvr_send_cgi_forward_request(url, port, id, password, camera_channel, cmd, ai_port);
                result = nvr_data.getBytes();
                break;
        }
        return result;
    }

    /**
     * Continues the HTTP chain: the reply is matched against the exact command strings sent by the
     * onRetrieve methods, and each branch sends the next request, so a changed command string must
     * change in both places.
     */
    private void onProcessReceiveData(String str_contain, String cmd) {
        StreamTool tool = new StreamTool();
        if (camera_device_type==1) {
            // Recorder replies are wrapped; the payload is extracted before parsing, as in the P2P
            // path.
            str_contain = tool.get_nvr_cgi_forward_receive_data(str_contain);
        }

        if (cmd.equals("/plugin/json/LILINAidaCameraPlug-in.json")) {
            try {
                JSONObject jsonObj =  new JSONObject(str_contain);
                String port = jsonObj.getString("port");

                ai_port = port;
                onRetrieveLPKGInfo();

            } catch (JSONException e) {
                e.printStackTrace();
                load_error_code = 1;
            }

        } else if (cmd.equals("network?get=all")) {
            // Same marker parse as the P2P step 1: the port lies between the first comma after the
            // marker and the carriage return, otherwise ai_port is kept.
            int nFind = str_contain.indexOf("lpkg.wan0.info=1,");
            if (nFind > 0) {
                str_contain = str_contain.substring(nFind + 17);
                int nFind2 = str_contain.indexOf("\r");
                if (nFind2 > 0) {
                    int nFind3 = str_contain.indexOf(",");
                    if (nFind3 > 0) {
                        String str_port = str_contain.substring(nFind3+1, nFind2);
                        ai_port = str_port;
                    }
                }
            }

            onRetrieveZoneCount();

        } else if (cmd.equals("getconfig?ch=1&count_zone=all")) {
            load_progress = 30;

            try {
                zone_count = Integer.parseInt(str_contain);
            } catch (NumberFormatException e) {
                // nop
            }
            if (zone_count > 0) {
                load_progress = 40;

                // Buttons are shown directly here, on the same rule as MSG_BUTTON_VISIBLE.
                if (zone_count >= 2) {
                    mButton1.setVisibility(View.VISIBLE);
                    mButton2.setVisibility(View.VISIBLE);
                }
                if (zone_count >= 3) {
                    mButton3.setVisibility(View.VISIBLE);
                }
                if (zone_count >= 4) {
                    mButton4.setVisibility(View.VISIBLE);
                }

                onRetrieveViewSize();
            } else {
                load_error_code = 1;
            }
        } else if (cmd.equals("getconfig?ch=1&tab_view_size=all")) {
            load_progress = 70;

            // Strips the surrounding quotes; a reply shorter than one character becomes empty,
            // which yields fewer than two parts and so an error.
            int nStart = 1; //"
            int nEnd = str_contain.length() - 1; //"
            str_contain = nEnd >= nStart ? str_contain.substring(nStart, nEnd) : "";
            String arrWH[] = str_contain.split("x");
            if (arrWH.length >= 2) {
                try {
                    from_res_w = Integer.parseInt(arrWH[0]);
                    from_res_h = Integer.parseInt(arrWH[1]);
                    onRetrieveZoneData();
                } catch (NumberFormatException e) {
                    load_error_code = 1;
                }
            } else {
                load_error_code = 1;
            }
        } else if (cmd.equals("getconfig?ch=1&detection_zone=all")) {
            // Same parse as the P2P step 4; the loop is limited to four zones.
            try {
                JSONArray zoneArray =  new JSONArray(str_contain);
                for (int i = 0; i < zoneArray.length() && i < from_dot_data.length; i++) {

                    JSONObject itemObj = zoneArray.getJSONObject(i);
                    String src_x1 = itemObj.getString("x1");
                    String src_y1 = itemObj.getString("y1");
                    String src_x2 = itemObj.getString("x2");
                    String src_y2 = itemObj.getString("y2");
                    String src_x3 = itemObj.getString("x3");
                    String src_y3 = itemObj.getString("y3");
                    String src_x4 = itemObj.getString("x4");
                    String src_y4 = itemObj.getString("y4");
                    String src_x5 = itemObj.getString("x5");
                    String src_y5 = itemObj.getString("y5");
                    String src_x6 = itemObj.getString("x6");
                    String src_y6 = itemObj.getString("y6");
                    Log.d("TAG", "x1:" + Integer.parseInt(src_x1)+", y1:" + Integer.parseInt(src_y1));
                    Log.d("TAG", "x2:" + src_x2+", y2:" + src_y2);
                    Log.d("TAG", "x3:" + src_x3+", y3:" + src_y3);
                    Log.d("TAG", "x4:" + src_x4+", y4:" + src_y4);
                    Log.d("TAG", "x5:" + src_x5+", y5:" + src_y5);
                    Log.d("TAG", "x6:" + src_x6+", y6:" + src_y6);
                    from_dot_data[i][0] = new Dot(Integer.parseInt(src_x1), Integer.parseInt(src_y1));
                    from_dot_data[i][1] = new Dot(Integer.parseInt(src_x2), Integer.parseInt(src_y2));
                    from_dot_data[i][2] = new Dot(Integer.parseInt(src_x3), Integer.parseInt(src_y3));
                    from_dot_data[i][3] = new Dot(Integer.parseInt(src_x4), Integer.parseInt(src_y4));
                    from_dot_data[i][4] = new Dot(Integer.parseInt(src_x5), Integer.parseInt(src_y5));
                    from_dot_data[i][5] = new Dot(Integer.parseInt(src_x6), Integer.parseInt(src_y6));

                    String point_number = itemObj.getString("point_number");
                    from_dot_count[i] = Math.max(0, Math.min(Integer.parseInt(point_number), from_dot_data[i].length));
                    if (point_number.equals("4")) {
                        JSONArray event_array =  itemObj.getJSONArray("trigger_events");
                        for (int j = 0; j < event_array.length(); j++) {
                            JSONObject eventObj = event_array.getJSONObject(j);
                            int checked = eventObj.getInt("checked");
                            String eventId = eventObj.getString("detect_event_id");
                            Log.d("TAG", "idx:" + j + ", checked:" + checked);
                            Log.d("TAG", "idx:" + j + ", event_id:" + eventId);
                            if (eventId.equals("0x00000008")) {
                                if (checked == 1) {
                                    String src_direction = itemObj.getString("direction1");
                                    from_dot_direction[i] = Integer.parseInt(src_direction);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The snapshot is taken before any drag, so the first upload sends only real edits.
            if (src_data_str.length() == 0)
                src_data_str = get_zone_str();

            load_success_flag = true;
            load_progress = 100;
            // Scales and shows the zones before the progress views are hidden.
            onCalculateCoordinate();

            close_progress();

        } else if (cmd.contains("setconfig?detection_zone")) {
            // the reply to a zone upload needs no handling
        }
    }

    /**
     * Fits the camera view into the screen by taking the smaller of the two ratios, keeping the
     * aspect ratio. Example: source 1920x1080 on a 1080x2340 screen gives scale_w 0.5625 and
     * scale_h about 2.17, so scale 0.5625 and a 1080x607 view.
     */
    private void onCalculateCoordinate() {
        if (!load_success_flag) return;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        to_res_h = metrics.heightPixels;
        to_res_w = metrics.widthPixels;
        float scale_h = to_res_h / (float)from_res_h;
        float scale_w = to_res_w / (float)from_res_w;
        if (scale_h > scale_w) {
            scale = scale_w;
        } else {
            scale = scale_h;
        }
        mImageView.resize((int)(from_res_w*scale), (int)(from_res_h*scale), bitmap_url, from_dot_count, from_dot_direction);

        // A zone whose used coordinates all sum to 0 has no stored shape. Its dots take the
        // defaults the view set in resize, converted back to source coordinates so get_zone_str
        // now includes them.
        for (int i=0; i<4; i++) {
            float total = 0;
            for (int j=0; j<from_dot_count[i]; j++) {
                total += from_dot_data[i][j].getCenterX() * scale;
                total += from_dot_data[i][j].getCenterY() * scale;
            }
            if (total>0) {
                for (int j = 0; j < from_dot_count[i]; j++) {
                    float tx = from_dot_data[i][j].getCenterX() * scale;
                    float ty = from_dot_data[i][j].getCenterY() * scale;
                    mImageView.setZoneDotXY(i, j, (int) tx, (int) ty);
                }
            } else {
                // no stored coordinates: take the view's default dots
                for (int j = 0; j < from_dot_count[i]; j++) {
                    int arrXY[] = mImageView.getZoneDotXY(i, j);
                    setFromDotDataArray(i, j, arrXY[0], arrXY[1]);
                }
            }
        }

        // Shown only after every zone's dots are set, so the first drawn frame has the final
        // positions.
        mImageView.setVisibility(View.VISIBLE);
        mImageView.showZone();
    }
}
