package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.viewer.ipvideo.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Playback screen that pages up to 16 channels through 4 decoder slots and records the current
 * channel to a file.
 */
public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface,
        StreamServerInterface,
        H264CalendarInterface {
    ImageView[] ui_imageView;
    Button speaker_button;
    Button video_ff_button;
    Button video_fr_button;
    Button video_pause_button;
    Button video_rec_button;
    ImageView capture_imageview;
    Button capture_button;
    TextView title_textview;
    TextView PlaybackTime_textview;
    TextView swipe_info_label;
    SeekBar date_seekbar;
    SeekBar play_icon_seekbar;
    H264TextureView[] display_imageView;
    ImageView[] img_imageView;
    Surface[] display_surface;
    HorizontalScrollView hour_scrollview;

    Context ctx;
    Handler swipe_info_timer;
    StreamTool stream_tool;
    boolean video_rec_flag;   //录像标志
    boolean WhileFlag;
    boolean tableview_flag;    //选择列表标志

    private Runnable SwipeInfoTimer;

    int view_number;     //显示网格
    int display_mode;   //窗口样式
    int channel_index;
    int channel_max;
    int prev_channel_index;
    int dots_index;
    int dots_max;
    int ScreenWidth;
    int ScreenHeight;

    AlertDialog favorite_dialog;

    boolean[] view_display_flag;

    boolean[] backup_load_info_flag;    //备份装载标志

    boolean backup_load_flag;

    boolean[] h264_connect_flag;

    long[] playback_time_table;
    int[] playback_delay_table;

    long[] prev_playback_time;

    boolean[] wait_icon_flag;  //等待图标标志

    boolean[] vloss_flag;    //通道状态标志

    boolean[] connect_success_flag;

    boolean[] snap_first_flag;

    int[] connect_count;

    long rec_t;
    int video_rec_fps;
    int rec_width;
    int rec_height;
    String rec_filename;

    H264Scale h264_scale;              //缩放类

    H264BackupData backup_data;
    int cam_audio_rate;
    int system_favorite_index;
    ArrayList<ArrayList<Object>> favorite_list;
    VlossHandler[] vloss_handler;
    boolean hour_scrollview_eanble_flag;
    boolean date_slider_eanble_flag;
    boolean speaker_eanble_flag;
    boolean video_ff_eanble_flag;
    boolean capture_enable_flag;
    boolean video_rec_enable_flag;
    boolean video_pause_eanble_flag;
    boolean play_icon_slider_eanble_flag;

    boolean[] playback_filelist_flag;

    int progress_view_height;
    int progress_view_y;
    H264Date[] get_rectime;
    String[] get_rectime_url;
    int[] get_rectime_port;

    int[] rec_year_table;
    int[] rec_mon_table;
    int[] rec_day_table;

    /**
     * Set only once a recorder has started. It guards stop_record, so a second stop does nothing.
     * video_rec_flag follows the button state.
     */
    boolean VideoRecFlag;

    int[] begin_decode_flag;   //YUV解码标致

    Bitmap bg_bitmap;
    boolean swipe_info_flag;

    boolean device_mode;

    /**
     * The run method reads begin_decode_flag and channel_index when the thread runs, not when it
     * is created.
     */
    class FFmpegRecStopThread extends Thread {
        @Override
        public void run() {
            if (begin_decode_flag[channel_index] == 2) {
                FFmpegRecStop(0);
            }
        }
    }

    void video_rec_button_click() {
        long t = stream_tool.get_time();
        // The first click always passes while rec_t is still 0.
        if ((t - rec_t) > 1500) {         //1.5秒内只一次
            rec_t = t;

            if (video_rec_flag) {       //停止录像
                video_rec_flag = false;
                video_rec_button.setBackgroundResource(R.drawable.video_white);
                capture_imageview.setVisibility(View.INVISIBLE);
                stop_record();
            } else {                  //录像
                video_rec_flag = true;
                video_rec_button.setBackgroundResource(R.drawable.video_blue);
                capture_imageview.setVisibility(View.VISIBLE);

                // This local shadows the field. set_video_rec_on copies it into the field, and
                // stop_record shows that field in its toast.
                String rec_filename = get_video_rec_path();
                this.set_video_rec_on(rec_filename);
            }
        }
    }

    public void set_video_rec_on(String rec_filename) {
        int width;
        int height;

        this.rec_filename = rec_filename;

        video_rec_fps = 25;

        // StaticServer has one slot per position 0 to 3, and a channel uses slot channel_index %
        // 4. For example, channel 6 uses slot 2. The fps, image size and
        // RecVideoStart/RecVideoStop calls all use that slot.
        int fps = (int) StaticServer.get_fps(channel_index % 4);
        if (fps > 0) {
            video_rec_fps = fps;
        }

        rec_width = 720;
        rec_height = 480;

        width = StaticServer.StreamServerGetImageWidth(channel_index % 4, channel_index % 4);
        height = StaticServer.StreamServerGetImageHeight(channel_index % 4, channel_index % 4);

        // A non-positive size from the server keeps the 720x480 default, just as a non-positive
        // fps keeps 25.
        if ((width > 0) && (height > 0)) {
            rec_width = width;
            rec_height = height;
        }

        // Value 2 in begin_decode_flag selects the FFmpeg writer (.mp4); any other value uses the
        // stream writer (.avi). stop_record checks the same flag to pick the matching stop call,
        // so the flag must not change while a recording is running.
        if (begin_decode_flag[channel_index] == 2) {
            FFmpegRecStart(rec_filename + ".mp4", rec_width, rec_height, video_rec_fps, cam_audio_rate, 0, 1);
        } else {
            StreamRecStart(rec_filename + ".avi", rec_width, rec_height, video_rec_fps, cam_audio_rate, 0, 0);
        }
        StaticServer.RecVideoStart(channel_index % 4);
        VideoRecFlag = true;
    }

    void stop_record() {
        if (VideoRecFlag) {
            VideoRecFlag = false;

            StaticServer.RecVideoStop(channel_index % 4);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each writer is stopped only after RecVideoStop and a 500 ms pause. With the 800 ms
            // pause below, the calling thread is blocked for about 1.3 s.
            if (begin_decode_flag[channel_index] == 2) {
                new FFmpegRecStopThread().start();
            } else {
                StreamRecStop(0);
            }

            // The toast is shown only when WhileFlag is set.
            if (WhileFlag) {
                Toast toast = Toast.makeText(ctx, rec_filename, Toast.LENGTH_LONG);
                toast.show();
            }
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public String get_video_rec_path() {
        File ext_storage_state = Environment.getExternalStorageDirectory();
        String ext_storage_directory = ext_storage_state.toString() + "/DCIM/IPVideo/";
        File folder = new File(ext_storage_state.toString() + "/DCIM/");
        // mkdir does not create parents, so DCIM must be created before DCIM/IPVideo. Both results
        // are ignored.
        if (!folder.exists()) {
            //folder Dir doesn't exist, create it...
            folder.mkdir();
        }
        folder = new File(ext_storage_directory);
        if (!folder.exists()) {
            //folder Dir doesn't exist, create it...
            folder.mkdir();
        }
        return get_video_rec_filename(ext_storage_directory);
    }

    String get_video_rec_filename(String dir) {
        String filename = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        // Tries the bare timestamp, then suffixes -01 to -29, and stops at the first name that
        // does not exist. If all 30 names exist, the last one, "yyyyMMdd_HHmmss-29", is returned
        // anyway. The extension is added by the caller.
        for (int i = 0; i < 30; i++) {
            if (i == 0) {
                filename = dir + sdf.format(date);
            } else {
                filename = String.format("%s%s-%02d", dir, sdf.format(date), i);
            }

            File file = new File(filename);
            if (!file.exists()) {
                break;
            }
        }

        return filename;
    }

    void favorites_button_click() {      //列表
        if (display_mode == 1) {  //一画面
            // In single view, a zoomed or panned image is reset before the list opens. The image
            // counts as unzoomed when x matches the source and either the width or the height
            // matches.
            if (!((h264_scale.display_x == h264_scale.src_x) &&
                    ((h264_scale.display_width == h264_scale.src_width) ||
                    (h264_scale.display_height == h264_scale.src_height)))) {
                h264_scale.reset();
                zoom_imageview(channel_index, 0);
            }
        }

        if (tableview_flag) {
            close_tableview();
        } else {
            open_tableview();
        }
    }

    void select_tableview(int index) {
        // Recording is stopped before begin_decode_flag is reset to 0 below. In the other order
        // stop_record would see 0 and call StreamRecStop even for an FFmpeg recording.
        if (video_rec_flag) {   //录像标志
            stop_record();
        }

        system_favorite_index = index;
        // An index outside favorite_list skips the whole reset, but the index is still stored, the
        // list is closed and the system info is saved.
        if (system_favorite_index >= 0) {
            if (favorite_list != null) {
                if (system_favorite_index < favorite_list.size()) {
                    // Each favorite entry holds its title String at position 1 and its channel
                    // count int at position 2.
                    String system_title = (String) favorite_list.get(system_favorite_index).get(1);
                    title_textview.setText(system_title);

                    //hide
                    date_slider_eanble_flag = false;
                    speaker_eanble_flag = false;
                    video_ff_eanble_flag = false;
                    capture_enable_flag = false;
                    video_rec_enable_flag = false;
                    video_pause_eanble_flag = false;
                    play_icon_slider_eanble_flag = false;
                    hour_scrollview_eanble_flag = false;

                    backup_data = null;

                    date_seekbar.setVisibility(View.INVISIBLE);
                    play_icon_seekbar.setVisibility(View.INVISIBLE);

                    hour_scrollview.setVisibility(View.INVISIBLE);
                    speaker_button.setVisibility(View.INVISIBLE);
                    video_ff_button.setVisibility(View.INVISIBLE);
                    video_fr_button.setVisibility(View.INVISIBLE);
                    video_pause_button.setVisibility(View.INVISIBLE);
                    PlaybackTime_textview.setVisibility(View.INVISIBLE);
                    capture_button.setVisibility(View.INVISIBLE);
                    video_rec_button.setVisibility(View.INVISIBLE);

                    close_p2p_msg();

                    this.stream_tool.stop();

                    // Everything between video_lock and video_unlock tears down and restarts
                    // playback. Decoders for the 4 slots are stopped here and only started again
                    // after the new layout is set.
                    video_lock();
                    this.stop_playback();

                    clean_display_imageView();
                    // Decoder slots are always 0 to 3. The per-channel loops below assume every
                    // table is at least 16 long.
                    for (int i = 0; i < 4; i++) {
                        StaticServer.DecodeStop(i);
                        StaticServer.decode_exit(i);
                    }

                    Point size = new Point();
                    getWindowManager().getDefaultDisplay().getSize(size);
                    // Landscape example with size 1920x1080: (1077/2 + 1) * 2 + 1 = 1079, minus
                    // progress_view_height. Portrait example with size 1080x1920: h = 538*100/180
                    // + 1 = 299, so y = 598 + 1920*177/667 = 598 + 509 = 1107.
                    if (size.x > size.y) {
                        float h = (size.x - 2 - 1) / 2;
                        progress_view_y = (int) (2 * (((size.y - 2 - 1) / 2) + 1) + 1 - progress_view_height);
                    } else {
                        int h = (size.x - 2 - 1) / 2 * 100 / 180 + 1;
                        progress_view_y = (int) (2 * h + size.y * 177 / 667);
                    }

                    for (int snap_index = 0; snap_index < channel_max; snap_index++) {
                        ui_imageView[snap_index].setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < 16; i++) {
                        playback_time_table[i] = 0;
                        playback_delay_table[i] = 3;
                    }

                    PlaybackTime_textview.setText("");

                    if (device_mode) {
                        this.set_devices_content();
                    } else {
                        this.set_favorite_content();
                    }

                    for (int i = 0; i < 16; i++) {
                        ui_imageView[i].setVisibility(View.VISIBLE);

                        if (wait_icon_flag[i]) {
                            this.disable_wait_icon(i);
                            wait_icon_flag[i] = false;
                            connect_success_flag[i] = false;
                            snap_first_flag[i] = false;
                        }
                        connect_count[i] = 0;
                        vloss_flag[i] = false;

                        get_rectime[i].reset();
                        get_rectime_url[i] = "";
                        get_rectime_port[i] = 0;

                        backup_load_info_flag[i] = false;
                        playback_filelist_flag[i] = false;

                        vloss_handler[i].removeMessages(1);

                        prev_playback_time[i] = 0;
                        begin_decode_flag[i] = 0;
                    }

                    backup_load_flag = false;
                    rec_year_table = null;
                    rec_mon_table = null;
                    rec_day_table = null;

                    if (system_favorite_index >= 0) {
                        if (favorite_list != null) {
                            if (system_favorite_index < favorite_list.size()) {
                                channel_max = (int) favorite_list.get(system_favorite_index).get(2);
                            }
                        }
                    }

                    display_mode = 4;

                    // If the new favorite has fewer channels, the old index is kept in
                    // prev_channel_index and the view returns to channel 0.
                    if (channel_index >= channel_max) {
                        prev_channel_index = channel_index;
                        channel_index = 0;
                    }

                    if (channel_max == 1) {
                        view_number = 1;
                    } else {
                        view_number = 4;
                    }

                    // Pages hold view_number views. dots_max rounds up, so 9 channels with 4 per
                    // page gives (9+3)/4 = 3 pages.
                    dots_index = channel_index / view_number;
                    dots_max = (channel_max + (view_number - 1)) / view_number;

                    for (int i = 0; i < 16; i++) {
                        view_display_flag[i] = false;
                        h264_connect_flag[i] = false;
                    }

                    // start_channel rounds down to the first channel of the page. Channel 6 gives
                    // 4, which marks channels 4 to 7, clipped at channel_max.
                    int start_channel = channel_index / view_number * view_number;
                    for (int i = 0; i < view_number; i++) {
                        if ((i + start_channel) < channel_max) {
                            view_display_flag[i + start_channel] = true;
                        }
                    }
                    check_view_status();

                    set_dot_layout();

                    set_icon();

                    set_display_imageView_layout();

                    set_title();
                    set_p2p_progress_view();

                    for (int snap_index = 0; snap_index < channel_max; snap_index++) {
                        ui_imageView[snap_index].setImageBitmap(bg_bitmap);
                    }

                    for (int i = 0; i < 4; i++) {
                        StaticServer.DecodeStart(i);
                    }

                    this.playback_start();

                    this.set_h264_to_yuv_decode();

                    // The display and the playback times are cleared again after playback
                    // restarts, so the screen starts blank after the switch.
                    clean_display_imageView();
                    for (int i = 0; i < 16; i++) {
                        prev_playback_time[i] = 0;
                    }
                    PlaybackTime_textview.setText("");

                    video_unlock();
                }
            }
        }

        close_tableview();
        save_system_info();

        swipe_info_flag = false;
        // The swipe hint is shown only when there is more than one page. removeCallbacks keeps
        // repeated selections from queuing extra hide callbacks, so the 5 s countdown restarts
        // each time.
        if (dots_max > 1) {
            swipe_info_flag = true;
            set_swipe_info_label_layout();
            swipe_info_label.setVisibility(View.VISIBLE);
            swipe_info_timer.removeCallbacks(SwipeInfoTimer);
            swipe_info_timer.postDelayed(SwipeInfoTimer, 5000);
        }
    }

    /**
     * Same reset as select_tableview, but it also recreates the display surfaces and does not
     * close the list, because its only caller closes it first.
     */
    void select_tableview2(int index) {
        if (video_rec_flag) {   //录像标志
            stop_record();
        }

        system_favorite_index = index;
        if (system_favorite_index >= 0) {
            if (favorite_list != null) {
                if (system_favorite_index < favorite_list.size()) {
                    String system_title = (String) favorite_list.get(system_favorite_index).get(1);
                    title_textview.setText(system_title);

                    //hide
                    date_slider_eanble_flag = false;
                    speaker_eanble_flag = false;
                    video_ff_eanble_flag = false;
                    capture_enable_flag = false;
                    video_rec_enable_flag = false;
                    video_pause_eanble_flag = false;
                    play_icon_slider_eanble_flag = false;
                    hour_scrollview_eanble_flag = false;

                    backup_data = null;

                    date_seekbar.setVisibility(View.INVISIBLE);
                    play_icon_seekbar.setVisibility(View.INVISIBLE);

                    hour_scrollview.setVisibility(View.INVISIBLE);
                    speaker_button.setVisibility(View.INVISIBLE);
                    video_ff_button.setVisibility(View.INVISIBLE);
                    video_fr_button.setVisibility(View.INVISIBLE);
                    video_pause_button.setVisibility(View.INVISIBLE);
                    PlaybackTime_textview.setVisibility(View.INVISIBLE);
                    capture_button.setVisibility(View.INVISIBLE);
                    video_rec_button.setVisibility(View.INVISIBLE);

                    close_p2p_msg();

                    this.stream_tool.stop();

                    video_lock();
                    this.stop_playback();

                    clean_display_imageView();
                    for (int i = 0; i < 4; i++) {
                        StaticServer.DecodeStop(i);
                        StaticServer.decode_exit(i);
                    }

                    // The old Surface is released before a new one is built on the view's texture.
                    // Decoder slot i is then re-bound to that surface.
                    for (int i = 0; i < display_surface.length; i++) {   //recreate the surfaces
                        if (display_surface[i] != null) {
                            display_surface[i].release();
                            display_surface[i] = null;
                        }
                        display_surface[i] = new Surface(display_imageView[i].getSurfaceTexture());
                        StaticServer.decode_init(i, display_surface[i], 0);
                        img_imageView[i].setVisibility(View.VISIBLE);
                    }

                    Point size = new Point();
                    getWindowManager().getDefaultDisplay().getSize(size);
                    if (size.x > size.y) {
                        float h = (size.x - 2 - 1) / 2;
                        progress_view_y = (int) (2 * (((size.y - 2 - 1) / 2) + 1) + 1 - progress_view_height);
                    } else {
                        int h = (size.x - 2 - 1) / 2 * 100 / 180 + 1;
                        progress_view_y = (int) (2 * h + size.y * 177 / 667);
                    }

                    for (int snap_index = 0; snap_index < channel_max; snap_index++) {
                        ui_imageView[snap_index].setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < 16; i++) {
                        playback_time_table[i] = 0;
                        playback_delay_table[i] = 3;
                    }

                    PlaybackTime_textview.setText("");

                    if (device_mode) {
                        this.set_devices_content();
                    } else {
                        this.set_favorite_content();
                    }

                    for (int i = 0; i < 16; i++) {
                        ui_imageView[i].setVisibility(View.VISIBLE);

                        if (wait_icon_flag[i]) {
                            this.disable_wait_icon(i);
                            wait_icon_flag[i] = false;
                            connect_success_flag[i] = false;
                            snap_first_flag[i] = false;
                        }
                        connect_count[i] = 0;
                        vloss_flag[i] = false;

                        get_rectime[i].reset();
                        get_rectime_url[i] = "";
                        get_rectime_port[i] = 0;

                        backup_load_info_flag[i] = false;
                        playback_filelist_flag[i] = false;

                        vloss_handler[i].removeMessages(1);

                        prev_playback_time[i] = 0;
                        begin_decode_flag[i] = 0;
                    }

                    backup_load_flag = false;
                    rec_year_table = null;
                    rec_mon_table = null;
                    rec_day_table = null;

                    if (system_favorite_index >= 0) {
                        if (favorite_list != null) {
                            if (system_favorite_index < favorite_list.size()) {
                                channel_max = (int) favorite_list.get(system_favorite_index).get(2);
                            }
                        }
                    }

                    display_mode = 4;

                    if (channel_index >= channel_max) {
                        prev_channel_index = channel_index;
                        channel_index = 0;
                    }

                    if (channel_max == 1) {
                        view_number = 1;
                    } else {
                        view_number = 4;
                    }

                    dots_index = channel_index / view_number;
                    dots_max = (channel_max + (view_number - 1)) / view_number;

                    for (int i = 0; i < 16; i++) {
                        view_display_flag[i] = false;
                        h264_connect_flag[i] = false;
                    }

                    int start_channel = channel_index / view_number * view_number;
                    for (int i = 0; i < view_number; i++) {
                        if ((i + start_channel) < channel_max) {
                            view_display_flag[i + start_channel] = true;
                        }
                    }
                    check_view_status();

                    set_dot_layout();

                    set_icon();

                    set_display_imageView_layout();

                    set_title();
                    set_p2p_progress_view();

                    for (int snap_index = 0; snap_index < channel_max; snap_index++) {
                        ui_imageView[snap_index].setImageBitmap(bg_bitmap);
                    }

                    for (int i = 0; i < 4; i++) {
                        StaticServer.DecodeStart(i);
                    }

                    this.playback_start();

                    this.set_h264_to_yuv_decode();

                    clean_display_imageView();
                    for (int i = 0; i < 16; i++) {
                        prev_playback_time[i] = 0;
                    }
                    PlaybackTime_textview.setText("");

                    video_unlock();
                }
            }
        }

        save_system_info();

        swipe_info_flag = false;
        if (dots_max > 1) {
            swipe_info_flag = true;
            set_swipe_info_label_layout();
            swipe_info_label.setVisibility(View.VISIBLE);
            swipe_info_timer.removeCallbacks(SwipeInfoTimer);
            swipe_info_timer.postDelayed(SwipeInfoTimer, 5000);
        }
    }

    public void open_tableview() {
        this.tableview_flag = true;   //set table view flag.

        // favorite_list must not be null here. Titles come from position 1 of each entry.
        String[] op_list = new String[favorite_list.size()];
        for (int i = 0; i < favorite_list.size(); i++) {
            op_list[i] = (String) favorite_list.get(i).get(1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialThemeDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_camera_view, null);
        builder.setCustomTitle(view);
        // system_favorite_index marks the checked entry, and -1 leaves none checked. Picking the
        // current entry only closes the list. Any other entry closes it, then rebuilds playback.
        builder.setSingleChoiceItems(op_list, this.system_favorite_index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int index) {
                if (system_favorite_index == index) {
                    close_tableview();
                } else {
                    close_tableview();
                    select_tableview2(index);
                }
            }
        });

        favorite_dialog = builder.create();
        // The title feature must be requested before show.
        favorite_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        favorite_dialog.show();
    }

    /**
     * Sizes scale from a 1920x1080 reference. Integer division runs before the doubling, so with
     * ScreenHeight 1080 the margin is 30 and the width is 1080 - 60 = 1020.
     */
    void set_swipe_info_label_layout() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        if (size.x < size.y) {         //portrait(竖屏)
            switch (display_mode) {
                // Single view puts the label higher (1140/1920) than the grid and default layouts
                // (1380/1920).
                case 1:            //1
                    RelativeLayout.LayoutParams params_f = (RelativeLayout.LayoutParams) swipe_info_label.getLayoutParams();
                    params_f.width = ScreenHeight - (ScreenHeight * 30 / 1080 * 2);
                    params_f.height = ScreenWidth * 54 / 1920;
                    params_f.leftMargin = (int) (ScreenHeight * 30 / 1080);
                    params_f.topMargin = ScreenWidth * 1140 / 1920;
                    swipe_info_label.setLayoutParams(params_f);
                    break;

                case 4:            //4
                    RelativeLayout.LayoutParams params_fg = (RelativeLayout.LayoutParams) swipe_info_label.getLayoutParams();
                    params_fg.width = ScreenHeight - (ScreenHeight * 30 / 1080 * 2);
                    params_fg.height = ScreenWidth * 54 / 1920;
                    params_fg.leftMargin = (int) (ScreenHeight * 30 / 1080);
                    params_fg.topMargin = ScreenWidth * 1380 / 1920;
                    swipe_info_label.setLayoutParams(params_fg);
                    break;

                default:
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swipe_info_label.getLayoutParams();
                    params.width = ScreenHeight - (ScreenHeight * 30 / 1080 * 2);
                    params.height = ScreenWidth * 54 / 1920;
                    params.leftMargin = (int) (ScreenHeight * 30 / 1080);
                    params.topMargin = ScreenWidth * 1380 / 1920;
                    swipe_info_label.setLayoutParams(params);
                    break;
            }
        } else {        //landscape(横屏)
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swipe_info_label.getLayoutParams();

            params.width = ScreenWidth - (int) (ScreenHeight * 30 / 1080 * 2);
            params.height = ScreenWidth * 54 / 1920;
            params.leftMargin = (int) (ScreenHeight * 30 / 1080);
            params.topMargin = ScreenHeight * 300 / 1080;
            swipe_info_label.setLayoutParams(params);
        }
    }

    public void close_tableview() {
        this.tableview_flag = false;   //set table view flag.

        // This can be called when no dialog is open. The flag is cleared either way, and the
        // dialog reference is dropped after cancel.
        if (favorite_dialog != null) {
            favorite_dialog.cancel();
            favorite_dialog = null;
        }
    }

}
