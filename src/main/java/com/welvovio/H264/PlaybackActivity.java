package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.viewer.ipvideo.R;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for recorded-video playback. It also takes the callbacks from the X2 library, P2P NVR,
 * stream server and calendar interfaces. Their callbacks may run off the UI thread, so view
 * changes go through the Handler classes below.
 *
 * Playback screen for up to 16 channels. It also receives callbacks from the X2 library, the P2P
 * NVR server, the stream server and the calendar view. Per-channel arrays are indexed 0..15, and
 * favorite_content_sequence_table holds 36 slots.
 *
 * This activity handles playback of a favorite group of up to 16 slots through the local playback
 * library or P2P, with a slider and an hour scroll view for choosing the time.
 *
 * Playback screen. It takes event, video, audio and YUV callbacks for up to 16 channels of the
 * current favorite and decodes the shown page into four display slots.
 *
 * Playback screen. The ff/fr button methods change trick-play speed for the selected channel. They route
 * each speed change either to the local playback library or to the P2P server, depending on the
 * record type stored in that channel's favorite row.
 *
 * Playback screen that drives pause, resume, speed reset, speaker and snapshot for the selected
 * channel. Stream ids sent to the playback library are channel_index + (system_favorite_index + 1)
 * * 100. For example, channel 5 in favorite 0 gives 105, and in favorite 2 gives 305, so ids stay
 * distinct only while channel_index is below 100.
 *
 * Playback screen that pages up to 16 channels through 4 decoder slots and records the current
 * channel to a file.
 *
 * Playback screen. It keeps the rows of the chosen favourite in favorite_content_list with two
 * 36-slot lookup tables over it, and redoes its layout on rotation in onConfigurationChanged.
 *
 * Playback screen that also receives callbacks from the implemented interfaces.
 *
 * Playback screen that opens per-channel recording connections and receives their month-list and
 * day-list callbacks. Each channel is addressed by an actor id of decodeIdx +
 * (system_favorite_index + 1) * 100.
 *
 * Playback screen that drives the date slider, the hour strip, the play-icon slider and the
 * playback control buttons for one selected channel.
 *
 * Playback screen: it receives P2P connection, recording-range, file-list and frame callbacks and
 * drives the multi-view playback UI.
 *
 * This is the playback screen. It pages through channel groups and starts recorded playback per
 * device protocol.
 */
@SuppressWarnings("deprecation")
public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface
{
	/**
	 * Audio encoding codes. The G.711 and ADPCM values follow the WAVE format tag numbering.
	 */
	public static final int WAVE_FORMAT_AAC 	= 0xFF;
	public static final int WAVE_FORMAT_ALAW	= 0x0006;					//8-bit ITU-T G.711 A-law
	public static final int WAVE_FORMAT_MULAW 	= 0x0007; 					//8-bit ITU-T G.711 µ-law
	public static final int WAVE_FORMAT_DVI_ADPCM = 0x0011;			// Intel's DVI ADPCM
	
	private final String TAG = "[PlaybackActivity]";
	String PREF_INITINFO = "LILIN_H264_INITINFO";
	
	final int MAX_CHANNEL = 16;
	final int MAX_MEDIACODEC = 4;
	
	private final int NONE = 0;
    private final int DRAG = 1;
    private final int ZOOM = 2;
	
    /**
     * These ids and the ones below reuse the values 1 to 3, so an id only has meaning within its
     * own group.
     */
    final int MSG_DISPLAY = 1;
	final int MSG_VIEW_INVISIBLE = 2;
	final int MSG_SHOW_SEARCH_TEXTVIEW = 3;
	final int MSG_VIDEOLOSS = 1;
	final int MSG_VIEWSTATUS = 2;
	final int MSG_DRAW_HOUR = 3;
	final int MSG_DRAW_DATE = 4;
	final int MSG_DRAW_PLAY_ICON = 5;
	final int MSG_SHOW_VIDEO_TIME = 6;
	final int MSG_SET_PLAY_ICON = 7;
	final int MSG_DRAW_DEFAULT_HOUR_PLAY = 8;
	
	/**
	 * A Handler built with no Looper binds to the Looper of the thread that creates it. This one
	 * calls check_view, so it must be created on the UI thread.
	 *
	 * Handles message 2 by checking the view of the channel in arg1.
	 */
	class ViewStatusHandler extends Handler 
    {
    	@Override
    	public void handleMessage(Message msg) 
        {
            switch (msg.what)
            {
            	case 2:
                    
            		// arg1 is handed to check_view unchanged as its show flag.
            		int show_flag = msg.arg1;
            		
                	check_view(show_flag);
                    break;
            }
        }
    }
    
    /**
     * Shows the video-loss image for a channel when its loss message is handled. The same
     * UI-thread creation rule applies.
     *
	 * Handles message 1 with the channel in arg1 (0..15). Video loss is shown only if that channel
	 * has not connected by then.
	 */
    class VlossHandler extends Handler
    {
    	@Override
    	public void handleMessage(Message msg) 
        {            
            switch(msg.what)
            {
            	case 1: 
            		
            		// arg1 is used as an index into connect_success_flag, so it must be a valid
            		// channel index.
            		int ch = msg.arg1;
            		
					// The message can be handled after the channel has already connected. The flag
					// check stops a stale loss image from covering live video.
					if(!connect_success_flag[ch])
					{
						show_vloss(ch);
					}
        			break;
            }
        }	
    }
    
    /**
     * Applies display updates sent from other threads. It must be created on the UI thread because
     * every case touches views.
     */
    class DisplayHandler extends Handler
    {
		@Override
		public void handleMessage(Message msg)
        {
        	int screen_index = 0;
        	int index = 0;
        	
        	switch(msg.what)
    		{
    			// Hides the P2P progress bar and label. The label is also cleared so stale text
    			// does not flash when it is shown again.
    			case 1:

					p2p_progress_view.setVisibility(View.INVISIBLE);
					p2p_progress_label.setVisibility(View.INVISIBLE);
					p2p_progress_label.setText("");

					break;
					
        		case 2:	
        			
        			// arg1 is the absolute screen slot and arg2 a favorite index. With 4 slots per
        			// page, slot 5 and channel_index 2 fall on pages 1 and 0, so the update is
        			// skipped.
        			screen_index = msg.arg1;
        			index = msg.arg2;

        			// In the 4-screen view only channels on the current page are updated
        			if((view_number==4)&&((screen_index/4)!=(channel_index/4)))
        				return;
        			
        			// Only the system favorite hides its overlay. The modulo maps the absolute
        			// slot to the on-page view, for example slot 6 becomes view 2.
        			if(index==system_favorite_index)
        			   img_imageView[screen_index%4].setVisibility(View.INVISIBLE);
        			
        			break;

				// obj must be a String, otherwise the cast throws ClassCastException.
				case 3:

					String time = (String) msg.obj;
					search_textview.setText(time);
					break;
        			
        	}
        }
    }
	
	// Drives the playback slider from touches on the hour scroll view
	/**
	 * Routes touches on the hour scroll view to the play-icon slider handlers: down starts, move
	 * updates and up ends a drag.
	 */
	private class hour_scrollview_TouchListener implements View.OnTouchListener
	{
		float x;
		float y;

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			// Kept in fields, but in this listener they are only logged.
			x = event.getX();
			y = event.getY();
			
			Log.d("[PlaybackActivity]", "hour_scrollview_TouchListener ====> event.getX() " + x + " event.getY() " + y);
			
			// The mask strips the pointer-index bits, so multi-touch events still match the plain
			// action constants.
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					
					play_icon_slider_TouchDown();
					break;
					
				case MotionEvent.ACTION_MOVE:
					
					play_icon_slider_ValueChange();
					break;
					
				case MotionEvent.ACTION_UP:
				// Lifting any finger ends the slider drag, not only the last one.
				case MotionEvent.ACTION_POINTER_UP:
					
					play_icon_slider_TouchUp();
					break;
			}
			
			// Returning false leaves the event unconsumed, so the view the listener is attached to
			// still scrolls normally.
			return false;
		}
	}
	
	Context ctx;
	
	private Cursor ipcam_cursor;
	
    // layout
	LinearLayout title_bar_layout = null;
	LinearLayout title_line_layout = null;
	RelativeLayout seekbar_layout = null;
	
	//backup	
	Button back_button = null,  backup_button = null,  favorite_button = null, search_button = null;
    //video button
    // video pre channel/pause/ff
    // Bottom layout view
	Button video_fr_button = null, video_ff_button = null, video_pause_button = null, speaker_button = null, video_rec_button = null, capture_button = null; 
	TextView preview_textview = null, title_textview = null,  search_textview = null, video_speed_textview = null, PlaybackTime_textview = null;
	ImageView capture_imageview = null;
	
	//favorite
    // alarm playback
    /**
     * When true, every active NVR channel follows a speed change, not only those in the current
     * group of four.
     *
     * When true, type 3 pause and resume cover every channel the NVR lists, not only the current
     * block of four.
     */
	boolean alarm_playback_mode = false;
	ArrayList<ArrayList<Object>> cam_device_list = null;
	// favorite table
    /**
     * Each row is read by position: 1 name, 2 url, 3 username, 4 password, 5 device type as a
     * String, 8 product name, 9 serial, 12 port as an int, 13 channel as an int.
     */
	ArrayList<ArrayList<Object>> favorite_list = null;
	ArrayList<ArrayList<Object>> src_favorite_list = null;
    // System.My Favorite 連線內容
    /**
     * Each entry is read by position. 2 is camid, 3 is camera name, 4 is view name, 5 is source
     * type as a string, 12 is camera index, 13 is camera channel, and 39 is bit rate.
     */
	ArrayList<ArrayList<Object>> favorite_content_list = new ArrayList<ArrayList<Object>>();
    // --- 我的最愛 ---
    // 系統我的最愛索引
    //favorite
    // for device Unique id
	int system_favorite_index = 0;
	int favorite_id;
	
	ImageView bg_imageView;
	ImageView touch_imageview;
	
	RelativeLayout group_dot_layout = null;
	ImageView dots[] = new ImageView[MAX_CHANNEL];
    int dots_index;
    int dots_max;
    int now_dots_index;
    int next_dots_index;
    
    String stream_rec_date;
    String stream_rec_time;
    long rec_t;
	
	String alarm_mode_mac = "", alarm_mode_date = "", alarm_mode_time = "";
	int alarm_mode_channel = 0;
	int alarm_device_type = 0;
    
    /* icon */
	//ui
	ImageView[] ui_imageView = new ImageView[MAX_CHANNEL];
    // 視訊播放 View
	/**
	 * Only four decoder views and frames exist, against sixteen channel overlays in ui_imageView.
	 */
	CodecTextureView[] display_imageView = new CodecTextureView[MAX_MEDIACODEC];
    // X2 View
    /**
     * At least four entries are accessed when views are shown again.
     */
	ImageView[] img_imageView = new ImageView[MAX_MEDIACODEC];
	
	AbsoluteLayout.LayoutParams[] display_frame = new AbsoluteLayout.LayoutParams[MAX_MEDIACODEC];
	AbsoluteLayout.LayoutParams[] img_display_frame = new AbsoluteLayout.LayoutParams[MAX_MEDIACODEC];
	AbsoluteLayout.LayoutParams[] ui_frame = new AbsoluteLayout.LayoutParams[MAX_CHANNEL];
	
    // 第一次取得影像
	boolean[] snap_first_flag = new boolean[MAX_CHANNEL];
	
	boolean fullscreen_flag = true;
    // Full HD 旗標
    // fullhd flag
	int fullhd_flag = 0;
	
	ViewTouchListener view_touchlistener = new ViewTouchListener();
	hour_scrollview_TouchListener hour_scrollview_touchlistener = new hour_scrollview_TouchListener();
	
	/**
	 * Zoom is bounded between 1x and 16x.
	 */
	final float max_ratio = 16.0f;
	final float min_ratio = 1.0f;
	
    /* system */
	int ScreenWidth;
	int ScreenHeight;
	Bitmap bg_bitmap = null;
	
	int yuv_image_width = 0, yuv_image_height = 0;
	
	/**
	 * One-element arrays, so whatever receives them can write a value back into them.
	 */
	int[] image_format = new int[1],  image_width = new int[1], image_height = new int[1];
	
    //窗口样式
    // view
	int display_mode = 4;
    // 視窗顯示數
    //显示网格
	int view_number = 4;
    // 視窗編號
    //multi channel
	int channel_index = 0;
	int channel_max = 16;
    // 頻道編號
	int P2P_channel;
	
	boolean X2_init_flag = false;
	
	boolean touch_mode = false;
    //选择列表标志
	boolean tableview_flag = false;
	
	AlertDialog favorite_dialog = null;
	
	//wait icon
    //等待图标标志
	boolean[] wait_icon_flag = new boolean[MAX_CHANNEL];
	
    //备份装载标志
	boolean[] backup_load_info_flag = new boolean[MAX_CHANNEL];
    // 已收到視訊資料
    /**
     * Per-channel state, indexed by the same channel number as ui_imageView.
     *
	 * Holds one flag per decode slot, 0 to 15, and is read when deciding whether to show video
	 * loss.
	 */
	boolean[] connect_success_flag = new boolean[MAX_CHANNEL];
	int[] connect_count = new int[MAX_CHANNEL];
	
	byte[][] playback_filelist = new byte[MAX_CHANNEL][]; 
	byte[][] default_filelist = new byte[MAX_CHANNEL][];
	
	H264Date[] get_rectime = new H264Date[MAX_CHANNEL]; 
	
	String[] get_rectime_url = new String[MAX_CHANNEL];
	int[] get_rectime_port = new int[MAX_CHANNEL];
	
    // 回放時間
	H264Date playback_time = new H264Date(); 
	H264Date playback = new H264Date();
	
	int seekbar_total = 0;
	
	//seekbar
	int[] rec_year_table = null;
	int[] rec_mon_table = null;
	int[] rec_day_table = null;
	int[] rec_mon_count = null;
	
    // slider/time
	SeekBar date_seekbar = null;
	SeekBar play_icon_seekbar = null;
	
	int date_slider_hight;
	int play_icon_slider_hight;
	
	HorizontalScrollView hour_scrollview = null;
	LinearLayout hour_scrollview_layout;
	H264BackupData backup_data = null;
	
    //缩放类
	H264Scale h264_scale;
	
	Drawable date_seekbar_thumb = null;
	Drawable play_icon_thumb = null;
	
	int hour_seekbar_progress = 0;
	
	Bitmap hour_scrollview_bitmap = null;
	Canvas hour_scrollview_canvas = null;

	ImageView hour_scrollview_imageview = null;

	int hour_scrollview_content_hight = 0;
	int shift_flag = 1; 
	
	H264Audio h264_audio = null;
	boolean AudioEndFlag = true;
    // 暫停解音訊
	boolean AudioPauseFlag = true;
	boolean AudioRecPauseFlag = true;
	boolean AudioRecEndFlag = true;
    
	boolean audio_enable_flag = false;

    // 聲音採樣頻率
	/**
	 * Audio sample rate in Hz.
	 */
	int cam_audio_rate = 8000;
    
	boolean hour_scrollview_eanble_flag = false;
	
	int stream_decode_id = 0;
	String stream_url = "";
	String stream_device_type = "";
	int stream_port = 0;
	int stream_onvif_port = 0;
	int stream_video_port = 0;

	String stream_username = "";
	String stream_password = "";
	int stream_channel = 0;
	int stream_video_mode = 0;
    // fast-forward
    /**
     * Forward multiplier. 1 means normal speed, and the other values used are 2, 4, 8, 16 and 32.
     *
     * 1 is normal speed. Any other value means fast-forward is active, and the next pause tap
     * resets it.
     */
	int ff_speed = 1;
    // fast-rewind
    /**
     * Reverse multiplier, positive. 1 means normal speed. It is negated only when passed to the
     * playback library.
     *
     * 1 is normal speed. Any other value means fast-rewind is active, and the next pause tap
     * resets it.
     */
	int fr_speed = 1;
	
    //是否录像
    //rec & speed
    //录像标志
	boolean video_rec_flag = false; 
	boolean video_pause_flag;
	
	boolean speaker_enable_flag = false;
	
	AudioManager audioManager = null;
	SoundPool CamerasoundPool = null;

	boolean capture_alert_flag = false;
	int capture_alert_id;
	boolean x2_capture_flag = false;
	
	byte[] capture_yuv_byte_array = null;
	
	int capture_image_width = 720;
	int capture_image_height = 480;
	
	String search_date = "";
	
    // 月曆回傳資料
	int picker_year = 0;
	int picker_month = 1;
	int picker_day = 1;
	
	//-----設定時間-----
	int picker_hourOfDay;
	int picker_minute;
	boolean picker_is24HourView = true;
	
    // 時間格式
	//0:YYYY/MM/DD 1:MM/DD/YYYY 2:DD/MM/YYYY
	int time_format;
	
	/**
	 * Display aspect ratio of 16:9.
	 */
	int H264Width = 16;
	int H264Height = 9;
    
	boolean x2_connect[] = new boolean[MAX_CHANNEL];
    // H264 視訊連線
	boolean h264_connect[] = new boolean[MAX_CHANNEL];
    /* playback */
    // H264 視訊連線(確認連線)
	boolean h264_connect_flag[] = new boolean[MAX_CHANNEL];
    /**
     * Indexed 0 to 15. True marks the channels on the current page.
     */
	boolean view_display_flag[] = new boolean[MAX_CHANNEL];
    boolean[] playback_filelist_flag;
    
    //*************
    //CamPlayback
	Timer playback_timer[] = new Timer[MAX_CHANNEL];
    Timer[] backup_timer;
    Timer[] get_filelist_timer;
    Timer[] playback_chose_timer;
    
	//vloss
    //通道状态标志
	boolean[] vloss_flag;
    // 視訊遺失 Handler
	VlossHandler[] vloss_handler;
    // 顯示狀態 Handler
	ViewStatusHandler[] view_status_handler;
    // UI Handler
	UIHandler ui_handler; 
	
	Bitmap vloss_bitmap;
	
	int audiobuffer_size;
	byte[] audiobuffer;
	
	boolean date_slider_eanble_flag;
	//是否开启声音(按钮开启)
    // flag
	boolean speaker_eanble_flag = false;
	boolean video_ff_eanble_flag;
	
	int zoom_x;
	int zoom_y;
	int zoom_width;
	int zoom_height;
	
    // 開始解視訊
    //YUV解码标致
	int[] begin_decode_flag;
	
    // 最愛連線的索引表
	/**
	 * Slot n holds the index into favorite_content_list of the entry with sequence number n+1, or
	 * -1 when there is none.
	 *
     * -1 when the channel has no favorite entry.
     *
     * Maps a screen channel to its row in favorite_content_list, or -1 when the slot is empty.
     *
     * Maps a decode index to a row of favorite_content_list; -1 marks an empty slot.
     *
	 * Maps a decode slot to its index in favorite_content_list. A value of -1 marks an unused
	 * slot.
	 *
     * Maps each view slot 0 to 15 to an index in favorite_content_list, or -1 for an empty slot.
     */
	int[] favorite_content_sequence_table = new int[36];
	/**
	 * Slot c holds the index into favorite_content_list of the entry on channel c, or -1 when
	 * there is none.
	 *
     * Indexed by NVR channel slot (0 to 31). Holds the screen channel showing it, or -1.
     */
	int[] favorite_content_channel_table = new int[36];	
	
	int language_flag;
	String titil_str;
	
	StreamTool stream_tool;
	
	ArrayList<Object> play_favorite_index_list;
	
    // false 時不處理回呼資料
	boolean WhileFlag;
	
    /* nvr */
    // NVR 子機清單
	ArrayList<NVRDeviceInfo> nvr_device_list;
	
    // NVR playback
    /**
     * -1 means the channel has no entry. Any other value makes the channel use its own playback
     * id.
     *
     * All three tables are indexed by decode index. nvr_father_table holds 1 when that slot
     * created its NVR entry and -1 when it joined an existing one.
     */
	int[] nvr_father_table;
    // NVR 子機資料索引
    //nvr
    /**
     * -1 when the channel is not an NVR sub-device.
     */
	int[] nvr_idx_table;
	int[] nvr_channel_table;
	
	boolean p2p_offline_flag;
    // P2P 忙線中
	boolean p2p_busy_flag;
	
	String[] device_name;
	
	boolean capture_enable_flag;
	boolean video_rec_enable_flag;
	boolean video_pause_eanble_flag;
	
	int prev_channel_index;
	
    //--- P2P 遠端連線 ---
    // P2P 進度
	int p2p_progress;
	float p2p_prev_progress;
	int p2p_delay_count;
	
	boolean relay_mode_flag;
	boolean p2p_mode_mode_flag;
	
    // P2P 錯誤碼
	int p2p_error_code;
	
	String datePicker_start_date;
	String datePicker_end_date;
	
	int seekbar_progress;
	
	boolean play_icon_slider_eanble_flag;
	
    // 上次顯示的回放時間
	long[] prev_playback_time;

	boolean show_p2p_msg_flag;

	ProgressBar p2p_progress_view;
	Handler p2p_update_progress_timer;
	TextView p2p_progress_label;

	int progress_view_y;
	int progress_view_height;
	
    // floating icon mode
	boolean seekbar_hidden_flag;
	
    // 0 時不解碼
	int H264DecodeMode;
	
	String rec_filename;
	boolean VideoRecEndFlag;
    boolean VideoRecFirstFlag;
    // --- 錄影 ---
    /**
     * Set only once a recorder has started. It guards stop_record, so a second stop does nothing.
     * video_rec_flag follows the button state.
     */
    boolean VideoRecFlag;
    boolean VideoRecPauseFlag;
    
    int video_rec_fps;
	
	int rec_width;
	int rec_height;
	
	boolean video_lock_flag;
	
	Handler seekbar_hidden_timer = new Handler();

	//***************
	//BarManager
	TextView swipe_info_label;
	boolean swipe_info_flag;
	Handler swipe_info_timer;
	
	boolean[] VideoLock;
	
	boolean live_to_playback_mode;
	
	boolean live_p2p_connect_flag;
	
	int[] live_p2p_profile_flag;
	
	boolean capture_release_flag;
	boolean video_rec_release_flag;
	
    /* p2p */
    // p2p 連線
	//p2p
    //device
    // P2P(Wi-Fi)
	P2PServer p2p_server;
	
	int p2p_start_channel;
    // P2P 裝置 ID
	String P2P_CamID;
	
    // P2P 畫質
	// Switch P2P Video mode, QVGA and HD
	int p2p_video_mode;
    // P2P 連線異常發生回數
	int p2p_connect_error_count;
	
    // 回放連線頻道
	int p2p_channel_list[];
    // 連線編號清單
	int p2p_decode_id_list[];
	
	P2PNVRInterface p2p_interface;
	/**
	 * This activity passes itself to playback_connect to receive playback callbacks.
	 */
	X2LibInterface x2_interface = this;
	
	int video_rec_mode;
	
	//-----顯示文字的layout-----
	RelativeLayout video_info_layout;
	
    //BarManager
	int hour_scrollview_locate = 0;
	int play_icon_locate = 0;
	
	Handler capture_timer;
	Handler capture_button_enable_timer;
	
	boolean scrollView_scroll_flag;
	
	long[] playback_time_table;
	
    // slider
	int[] playback_delay_table;
	
	boolean PlaybackTime_flag;
	
    // 視訊播放 Surface
	Surface[] display_surface;
	
	DisplayHandler display_handler;
	
	int return_value;
	
	boolean enable_backup_flag;
	
	boolean ahdpro_flag;
	
	boolean enable_CalendarPicker_flag;
	
	H264BackupData load_backup_data;
	
	H264CalendarView h264_calendar;
	
	boolean device_mode;
	
	//OSD
	boolean osd_enable_flag;
	long[] osd_time;
	long[] osd_fps_count;
	TextView[] osd_textview;

	boolean backup_load_flag;
	
	float src_alpha_value;
	float ptz_alpha_value;
	
	int P2P2_Flag;
	
	private Runnable CaptureButtonEnableTimer;
	private Runnable CaptureTimer;
	private Runnable SwipeInfoTimer;
	private Runnable ViewStatusTimer;
	
    /**
     * Must be non-zero; the decode helpers divide by these.
     */
	int IMAGE_MAX_WIDTH;
	int IMAGE_MAX_HEIGHT;
	
	private Runnable p2p_update_progress;
	private Runnable CloseP2pMsg;
	private Runnable SeekbarHieednTimer;
	
	/**
	 * Loaded once when the class is initialized, before any instance exists, so the native methods
	 * can be resolved. If a library is missing, UnsatisfiedLinkError is thrown and the class fails
	 * to initialize.
	 */
	static
	{
		System.loadLibrary("coder");
		System.loadLibrary("jpeg-jni");
		System.loadLibrary("stream-jni");
	}

	public PlaybackActivity() {
		playback_filelist_flag = new boolean[MAX_CHANNEL];
		backup_timer = new Timer[MAX_CHANNEL];
		get_filelist_timer = new Timer[MAX_CHANNEL];
		playback_chose_timer = new Timer[MAX_CHANNEL];
		
		vloss_flag = new boolean[MAX_CHANNEL];
		vloss_handler = new VlossHandler[MAX_CHANNEL];
		view_status_handler = new ViewStatusHandler[MAX_CHANNEL];
		
		ui_handler = new UIHandler();
		
		vloss_bitmap = null;
		audiobuffer_size = 0;
		audiobuffer = null;
		
		date_slider_eanble_flag = false;
		speaker_eanble_flag = false;
		video_ff_eanble_flag = false;
		
		zoom_x = 0;
		// Zoom defaults worked out: y = 792 - 243 = 549, width = 960 + 120 = 1080, height = 1080 -
		// 482 = 598.
		zoom_y = 792-243;
		zoom_width = 960+120;
		zoom_height = 1080-482;
		
		begin_decode_flag = new int[MAX_CHANNEL];
		// Fixed at 36 entries, independent of MAX_CHANNEL.
		favorite_content_sequence_table = new int[36];
		favorite_content_channel_table = new int[36];
		
		language_flag = 0;
		titil_str = "";
		
		stream_tool = new StreamTool();
		play_favorite_index_list = new ArrayList<>();
		
		WhileFlag = false;
		nvr_device_list = null;
		nvr_father_table = new int[MAX_CHANNEL];
		nvr_idx_table = new int[MAX_CHANNEL];
		nvr_channel_table = new int[MAX_CHANNEL];
		p2p_offline_flag = false;
		p2p_busy_flag = false;
		device_name = new String[MAX_CHANNEL];
		
		capture_enable_flag = false;
		video_rec_enable_flag = false;
		video_pause_eanble_flag = false;
		prev_channel_index = 0;
		p2p_progress = 0;
		// Starting at -1.0f ensures the first progress value read never equals it.
		p2p_prev_progress = -1.0f;
		p2p_delay_count = -1;
		relay_mode_flag = false;
		p2p_mode_mode_flag = false;
		p2p_error_code = 0;
		
		datePicker_start_date = "";
		datePicker_end_date = "";
		
		seekbar_progress = 0;
		play_icon_slider_eanble_flag = false;
		prev_playback_time = new long[MAX_CHANNEL];
		show_p2p_msg_flag = false;
		p2p_progress_view = null;
		// A Handler created without a looper binds to the constructing thread's looper. The
		// runnables posted to it touch views, so they rely on that thread being the UI thread.
		p2p_update_progress_timer = new Handler();
		p2p_progress_label = null;
		
		progress_view_y = 0;
		progress_view_height = 0;
		
		seekbar_hidden_flag = false;
		
		H264DecodeMode = 0;
		
		// Video Record
		rec_filename = "";
		VideoRecEndFlag = false;
		VideoRecFirstFlag = false;
		VideoRecFlag = false;
		VideoRecPauseFlag = false;
		video_rec_fps = 25;
		rec_width = 720;
		rec_height = 480;
		video_lock_flag = false;
		
		seekbar_hidden_timer = new Handler();
		swipe_info_label = null;
		swipe_info_flag = false;
		swipe_info_timer = new Handler();
		VideoLock = new boolean[MAX_CHANNEL];
		live_to_playback_mode = false;
		
		live_p2p_connect_flag = false;
		// Two entries per channel, 2 * 16 = 32, like the P2P channel and decode id lists below.
		live_p2p_profile_flag = new int[2*MAX_CHANNEL]; 
		capture_release_flag = true;
		video_rec_release_flag = true;
		
		p2p_server = null;
		p2p_start_channel = 0;
		P2P_CamID = "";
		p2p_video_mode = 1;
		p2p_connect_error_count = 0;
		
		p2p_channel_list = new int[2*MAX_CHANNEL]; 
		p2p_decode_id_list = new int[2*MAX_CHANNEL];
		
		p2p_interface = null;
		x2_interface = null;

		video_rec_mode = 0;
		video_info_layout = null;

		hour_scrollview_locate = 0;
		play_icon_locate = 0;
		
		capture_timer = new Handler();

		capture_button_enable_timer = new Handler();
		scrollView_scroll_flag = false;
		playback_time_table = new long[MAX_CHANNEL]; 
		playback_delay_table = new int[MAX_CHANNEL]; 
		PlaybackTime_flag = false;
		display_surface = new Surface[MAX_MEDIACODEC]; 
		display_handler = new DisplayHandler();
		
		return_value = 0;
		enable_backup_flag = false;
		ahdpro_flag = false;
		enable_CalendarPicker_flag = false;
		load_backup_data = null;
		device_mode = false;
		
		osd_enable_flag = false;
		osd_time = new long[MAX_CHANNEL];
		osd_fps_count = new long[MAX_CHANNEL];
		osd_textview = new TextView[MAX_CHANNEL];
		
		backup_load_flag = false;
		
		src_alpha_value = 1.0f;
		ptz_alpha_value = 0.3f;
		
		P2P2_Flag = 0;
		
		// Undoes the disabled state and dimming of the capture button, restoring the full alpha of
		// src_alpha_value (1.0).
		CaptureButtonEnableTimer = new Runnable(){
			@Override
			public void run() {		 
				capture_button.setEnabled(true);
				capture_button.setAlpha(src_alpha_value);
			}
		};
		
		CaptureTimer = new Runnable(){
			@Override
			public void run() {		 
				capture_imageview.setVisibility(View.INVISIBLE);
			}
		};
		
		SwipeInfoTimer = new Runnable(){
			@Override
			public void run() {		 
				swipe_info_label.setVisibility(View.INVISIBLE);
			}
		};
		
		ViewStatusTimer = new Runnable(){
			@Override
			public void run() {		 
				check_view_status();
			}
		};
		
		IMAGE_MAX_WIDTH = 640;
		IMAGE_MAX_HEIGHT = 480;
		
		// Updates the P2P connection progress once a second and gives up on errors or stalls
		p2p_update_progress = new Runnable(){
			@Override
			public void run() {
				if (StaticServer.p2p_lib() != null) {
					// Error codes are acted on only while the P2P library exists. Code 2 is
					// reported as an authentication failure.
					if (p2p_error_code == 2) {
						p2p_stop_connect_and_show_msg(getResources().getString(R.string.authentication_failed));
						return;
					}
					// Code 13 is reported as an account domain that is not legal.
					if (p2p_error_code == 13) {
						p2p_stop_connect_and_show_msg(getResources().getString(R.string.domain_of_the_account_is_no_legal));
						return;
					}
				}
				// Offline takes precedence over busy, and both take precedence over the progress
				// display.
				if (p2p_offline_flag) {
					p2p_stop_connect_and_show_msg(getResources().getString(R.string.device_is_offline));
				} else if (p2p_busy_flag) {
					p2p_stop_connect_and_show_msg(getResources().getString(R.string.device_is_busy));
				} else if (p2p_progress_view != null) {
					// A negative progress is a countdown before reconnecting. Each tick adds one
					// until it reaches 0, showing the reconnecting text meanwhile; for example -3
					// takes three ticks.
					if (p2p_progress < 0) {
						p2p_progress++;
						p2p_progress_view.setProgress(p2p_progress);
						if (p2p_progress_label != null) {
							p2p_progress_label.setText(R.string.reconnecting_p2p_device);
						}
					} else {
						p2p_progress_view.setProgress(p2p_progress);
						String s = getResources().getString(R.string.connecting_p2p_device) + " (" + p2p_progress + "%)";
						if (relay_mode_flag) {
							s = getResources().getString(R.string.connecting_p2p_device) + " (" + p2p_progress + "%) "
									+ getResources().getString(R.string.relay_mode);
						}
						// This check comes after the relay one, so when both flags are set the
						// P2P-mode text wins.
						if (p2p_mode_mode_flag) {
							s = getResources().getString(R.string.connecting_p2p_device) + " (" + p2p_progress + "%) "
									+ getResources().getString(R.string.p2p_mode);
						}
						if (p2p_progress_label != null) {
							p2p_progress_label.setText(s);
						}
					}
					// The float starts at -1.0f, so the first tick always counts as a change and
					// resets the stall count to 0.
					if (p2p_prev_progress != p2p_progress) {
						p2p_prev_progress = p2p_progress;
						p2p_delay_count = 0;
					} else {
						// Progress unchanged for more than 30 ticks (about 31 seconds) counts as a
						// stall.
						p2p_delay_count++;
						if (p2p_delay_count > 30) {
							// Below 90% the attempt starts over from 0 with all mode and error
							// state cleared. At 90% or more it stops and reports video loss.
							if (p2p_progress < 90) {
								p2p_progress = 0;
								p2p_delay_count = 0;
								p2p_prev_progress = -1.0f;
								relay_mode_flag = false;
								p2p_mode_mode_flag = false;
								p2p_error_code = 0;
							} else {
								p2p_stop_connect_and_show_msg(getResources().getString(R.string.video_loss));
							}
						}
					}
				}
				p2p_update_progress_timer.postDelayed(p2p_update_progress, 1000L);
			}
		};
		
		CloseP2pMsg = new Runnable(){
			@Override
			public void run() {
				close_p2p_msg();
			}
		};
		
		// Hides the seekbar in landscape orientation
		SeekbarHieednTimer = new Runnable(){
			@Override
			public void run() {
				Point point = new Point();
				getWindowManager().getDefaultDisplay().getSize(point);
				if (point.x > point.y && !seekbar_hidden_flag) {
					seekbar_hidden_flag = true;
					seekbar_hidden(seekbar_hidden_flag);
				}
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | 
				WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON| 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.playback_main);
		
		ahdpro_flag = false;
		enable_backup_flag = false;
		enable_CalendarPicker_flag = false;
		ctx = this;
		StaticServer.playback_lib_init();
		load_system_info();
		p2p_interface = this;
		x2_interface = this;
		titil_str = getResources().getString(R.string.playback);

		alarm_playback_mode = getIntent().getBooleanExtra("alarm_playback_mode", false);
		if(alarm_playback_mode)
		{
			alarm_mode_mac = getIntent().getStringExtra("alrm_mode_mac");
			alarm_mode_date = getIntent().getStringExtra("alarm_mode_date");
			alarm_mode_time = getIntent().getStringExtra("alarm_mode_time");
			alarm_mode_channel = getIntent().getIntExtra("alarm_mode_channel", 0);
			
			alarm_device_type = getIntent().getIntExtra("alarm_device_type", 0);
			// For device type 10, column 22 of the matching row may hold a route "mac/channel"
			// with an optional "#..." suffix. When a route resolves, alarm_mode_mac,
			// alarm_mode_channel and alarm_device_type are replaced by the routed device's values.
			if(alarm_device_type == 10)
			{
				DBApi dbApi = new DBApi(this);
				dbApi.open();
				Cursor cur = dbApi.GetOneCamListWhereMac(alarm_mode_mac);
				cur.moveToFirst();
				
				String org_mac = alarm_mode_mac.toLowerCase();
				while (cur.isAfterLast() == false)
        		{
					int channel = cur.getInt(13);
					String.format("%d", channel);
					// MACs are compared case-insensitively, so stored values may differ in case
					// from the intent extra.
					if(org_mac.equals(cur.getString(11).toLowerCase()) && alarm_mode_channel == channel)
					{	
						String str = cur.getString(22);
						// A null route becomes empty and is skipped. Anything from '#' onward is
						// not part of the route.
						if(str == null) str = "";
						else
						{
							int index = str.indexOf("#");
							if(index != -1) 
								str = str.substring(0, index);
						}
						if(str != null && str.length() > 0)
						{
							String tmp[] = str.split("/");
							// The route needs both a MAC and a channel. A MAC shorter than 12
							// characters is ignored.
							if(tmp.length >= 2)
							{
								String local_mac = tmp[0];
								String route_channel = tmp[1];
								if(local_mac.length() >= 12)
								{
									Cursor cur1 = dbApi.GetOneCamListWhereMac(local_mac);
									cur1.moveToFirst();
									
									String lc_mac = local_mac.toLowerCase();
									while (cur1.isAfterLast() == false)
									{
										int t_channel = cur1.getInt(13);
										String tmp_channel = String.format("%d", t_channel);
										String tmp_mac = cur1.getString(11);
										String check_mac = tmp_mac.toLowerCase();
										// The channel from the route is text, so the row's channel
										// is formatted as decimal before comparing.
										if(lc_mac.equals(check_mac) && route_channel.equals(tmp_channel))
										{
											alarm_mode_mac = tmp_mac;
											alarm_mode_channel = t_channel;
											
											String tmp_dev = cur1.getString(5);
											// The named types are mapped to numeric codes 3 and 4.
											// The code is written back to the alarm device's row
											// (outer cursor, column 0).
											if(tmp_dev.equals("P2PNVR"))
											{
												tmp_dev = "3";
												dbApi.UpdateCamListData(cur.getInt(0), "DeviceType", "3");
											}
											else if(tmp_dev.equals("P2PIPCAM"))
											{
												tmp_dev = "4";
												dbApi.UpdateCamListData(cur.getInt(0), "DeviceType", "4");
											}
											
											String local_info = cur1.getString(8);
											// A type that is still not numeric is derived from the
											// row's column 8.
											try
											{
												Integer.parseInt(tmp_dev);
											}
											catch(java.lang.NumberFormatException e)
											{
												H264Tool h264_tool = new H264Tool();
												tmp_dev = Integer.toString(h264_tool.check_device_type(local_info));
											}
											
											alarm_device_type = Integer.parseInt(tmp_dev);
											// Only the first matching routed row is used. The
											// outer cursor keeps scanning.
											break;
										}
										cur1.moveToNext();
									}
									cur1.close();
								}
							}
						}
					}
					cur.moveToNext();
				}
				cur.close();
				dbApi.close();
			}
		}
		
		live_to_playback_mode = getIntent().getBooleanExtra("live_to_playback_mode", false);
		live_p2p_connect_flag = getIntent().getBooleanExtra("live_p2p_connect_flag", false);
		int favorite_device = getIntent().getIntExtra("start_device", -1);
		if(favorite_device != -1) 
		{
			device_mode = true;
			favorite_id = favorite_device;
		}
		else device_mode = false;

		ArrayList<Integer> live_p2p_profile = getIntent().getIntegerArrayListExtra("live_p2p_profile_flag");
		rec_t = stream_tool.get_time();
		// All 32 slots are set: a nonzero entry becomes 1, and a missing list or short list leaves
		// 0.
		for(int i=0;i<32;i++)
		{
			live_p2p_profile_flag[i] = 0;
			if(live_p2p_profile != null && i < live_p2p_profile.size())
			{
				if(live_p2p_profile.get(i) != 0) 
					live_p2p_profile_flag[i] = 1;
			}
		}
		
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		ScreenWidth = size.x;
		ScreenHeight = size.y;
		// ScreenWidth is always the longer side, so later sizes are landscape values whatever the
		// current orientation.
		if(size.y > size.x)
		{
			ScreenWidth = size.y;
			ScreenHeight = size.x;
		}
		
		// Scales a 6 px bar from a 1920-wide reference, for example 1280 * 6 / 1920 = 4.
		progress_view_height = ScreenWidth * 6 / 1920;
		h264_scale = new H264Scale();
		h264_scale.set(0.0f, 0.0f, ScreenWidth, ScreenHeight, 16.0f, 1.0f);
		
		for(int i=0;i<4;i++)
			display_surface[i] = null;
		
		for(int i=0;i<16;i++)
		{
			wait_icon_flag[i] = false;
			connect_success_flag[i] = false;
			snap_first_flag[i] = false;
			connect_count[i] = 0;
			backup_load_info_flag[i] = false;
			playback_filelist[i] = null;
			default_filelist[i] = null;
			get_rectime[i] = new H264Date();
			get_rectime_url[i] = "";
			get_rectime_port[i] = 0;
			x2_connect[i] = false;
			h264_connect[i] = false;
			playback_filelist_flag[i] = false;
			playback_timer[i] = new Timer();
			playback_chose_timer[i] = new Timer();
			backup_timer[i] = new Timer();
			get_filelist_timer[i] = new Timer();
			vloss_handler[i] = new VlossHandler();
			view_status_handler[i] = new ViewStatusHandler();
			device_name[i] = "";
			playback_time_table[i] = 0;
			playback_delay_table[i] = 1;
			osd_time[i] = 0;
			osd_fps_count[i] = 0;
		}
		backup_load_flag = false;
		for(int i=0;i<36;i++)
			favorite_content_sequence_table[i] = -1;
		
		display_mode = 4;
		// A channel index past the current channel count restarts at 0, and the old index is kept
		// in prev_channel_index.
		if(channel_index >= channel_max)
		{
			prev_channel_index = channel_index;
			channel_index = 0;
		}
		
		// A single channel gets one full view, otherwise a 4-view page. dots_max rounds up: 9
		// channels give 3 pages, and channel 5 is on page 1.
		if(channel_max == 1) view_number = 1;
		else view_number = 4;
		dots_index = channel_index / view_number;
		dots_max = (channel_max + view_number - 1) / view_number;
		
		for(int i=0;i<16;i++)
		{
			view_display_flag[i] = false;
			h264_connect_flag[i] = false;
		}
		
		// Only channels on the current page are marked for display. With 9 channels the last page
		// starts at 8 and flags only channel 8.
		int view_index = channel_index / view_number;
		int top_index = view_index * view_number;
		for(int i=0;i<view_number;i++) 
		{
			if(top_index + i < channel_max) 
				view_display_flag[top_index + i] = true;
		}
		
		h264_audio = new H264Audio();
		audio_enable_flag = true;
		h264_audio.audio_init(cam_audio_rate);
		h264_audio.audio_play();
		h264_audio.rec_init(cam_audio_rate);
		
		title_bar_layout = (LinearLayout) findViewById(R.id.title_bar_layout);
		title_line_layout = (LinearLayout) findViewById(R.id.title_line_layout);
		seekbar_layout = (RelativeLayout) findViewById(R.id.seekbar_layout);
		video_info_layout = (RelativeLayout) findViewById(R.id.video_info_layout);
		
		back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(new button_listener());
		
		backup_button = (Button) findViewById(R.id.backup_button);
		backup_button.setOnClickListener(new button_listener());
		
		favorite_button = (Button) findViewById(R.id.favorite_button);
		favorite_button.setOnClickListener(new button_listener());
		
		search_button = (Button) findViewById(R.id.search_button);
		search_button.setOnClickListener(new button_listener());
		
		video_fr_button = (Button) findViewById(R.id.video_fr_button);
		video_fr_button.setVisibility(View.INVISIBLE);
		video_fr_button.setOnClickListener(new button_listener());
		
		video_ff_button = (Button) findViewById(R.id.video_ff_button);
		video_ff_button.setVisibility(View.INVISIBLE);
		video_ff_button.setOnClickListener(new button_listener());
		
		video_pause_button = (Button) findViewById(R.id.video_pause_button);
		video_pause_button.setVisibility(View.INVISIBLE);
		video_pause_button.setOnClickListener(new button_listener());
		
		speaker_button = (Button) findViewById(R.id.speaker_button);
		speaker_button.setVisibility(View.INVISIBLE);
		speaker_button.setOnClickListener(new button_listener());
		
		video_rec_button = (Button) findViewById(R.id.video_rec_button);
		video_rec_button.setVisibility(View.INVISIBLE);
		video_rec_button.setOnClickListener(new button_listener());
		
		capture_button = (Button) findViewById(R.id.capture_button);
		capture_button.setVisibility(View.INVISIBLE);
		capture_button.setOnClickListener(new button_listener());

		title_textview = (TextView) findViewById(R.id.title_textview);
		search_textview = (TextView) findViewById(R.id.search_textview);
		touch_imageview = (ImageView) findViewById(R.id.touch_imageview);
		PlaybackTime_textview = (TextView) findViewById(R.id.PlaybackTime_textview);
		video_speed_textview = (TextView) findViewById(R.id.video_speed_textview);
		
		touch_imageview.setOnTouchListener(new ScreenTouchListener());
		preview_textview = (TextView) findViewById(R.id.talkbox_textview);
		if(ahdpro_flag)
			preview_textview.setTextColor(Color.rgb(220, 222, 224));
		
		p2p_progress_view = (ProgressBar) findViewById(R.id.p2p_progress_view);
		p2p_progress_view.setProgress(0);
		p2p_progress_label = (TextView) findViewById(R.id.p2p_progress_label);

		capture_imageview = (ImageView) findViewById(R.id.capture_imageview);
		capture_imageview.setVisibility(View.GONE);
		
		swipe_info_label = (TextView) findViewById(R.id.swipe_info_label);
		
		h264_calendar = (H264CalendarView) findViewById(R.id.h264_calendar);
		h264_calendar.setOnTouchListener(new CalendarTouchListener());
		h264_calendar.SetH264CalendarInterface(this);
		
		set_language();
		// Alarm playback shows exactly one channel and hides the favorite selector.
		if(alarm_playback_mode)
		{
			favorite_button.setVisibility(View.INVISIBLE);
			channel_max = 1;
			set_alarm_favorite_content();
		}
		else if(device_mode)
		{
			set_devices();
			set_devices_content();
		}
		else
		{
			set_favorite();
			set_favorite_content();
		}

		init_display_imageView();
		set_channel_dot();
		init_layout();
		// The raw display size decides the layout (1 = landscape), not the swapped
		// ScreenWidth/ScreenHeight.
		if(size.x > size.y) 
			set_layout(1, shift_flag);
		else set_layout(0, shift_flag);
		
		// The scale is set again with the zoom rectangle only after the layout has been applied.
		h264_scale.set(zoom_x, zoom_y, zoom_width, zoom_height, 16.0f, 1.0f);
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat tf = new SimpleDateFormat("HH:mm:00");
		// The default playback point is five minutes ago (300000 ms), with seconds forced to 00 by
		// the pattern.
		Date d = new Date(System.currentTimeMillis() - 300000);
		stream_rec_date = df.format(d);
		stream_rec_time = tf.format(d);
		String tmp[] = stream_rec_date.split("/");
		if(tmp.length >= 3)
		{
			try
			{
				playback_time.year = Integer.parseInt(tmp[0]);
				playback_time.month = Integer.parseInt(tmp[1]);
				playback_time.day = Integer.parseInt(tmp[2]);
				// A two-digit year is lifted into the 2000s. A parse failure leaves the previous
				// field values.
				if(playback_time.year < 2000) playback_time.year = playback_time.year + 2000;
			}
			catch(java.lang.NumberFormatException e)
			{
			}
		}
		String tmp2[] = stream_rec_time.split(":");
		if(tmp2.length >= 3)
		{
			try
			{
				playback_time.hour = Integer.parseInt(tmp2[0]);
				playback_time.min = Integer.parseInt(tmp2[1]);
				playback_time.sec = Integer.parseInt(tmp2[2]);
			}
			catch(java.lang.NumberFormatException e)
			{
			}
		}
		
		// 2592000000 ms is 30 days. The backup range defaults to 30 days ago up to the playback
		// time, with seconds zeroed.
		Date x2 = new Date(System.currentTimeMillis() - 2592000000L);
		backup_data = new H264BackupData();
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy");
		backup_data.start.year = Integer.parseInt(df1.format(x2));
		df1 = new SimpleDateFormat("MM");
		backup_data.start.month = Integer.parseInt(df1.format(x2));
		df1 = new SimpleDateFormat("dd");
		backup_data.start.day = Integer.parseInt(df1.format(x2));
		df1 = new SimpleDateFormat("HH");
		backup_data.start.hour = Integer.parseInt(df1.format(x2));
		df1 = new SimpleDateFormat("mm");
		backup_data.start.min = Integer.parseInt(df1.format(x2));
		backup_data.start.sec = 0;
		backup_data.end.year = playback_time.year;
		backup_data.end.month = playback_time.month;
		backup_data.end.day = playback_time.day;
		backup_data.end.hour = playback_time.hour;
		backup_data.end.min = playback_time.min;
		backup_data.end.sec = 0;
		hour_scrollview_eanble_flag = true;
		
		// Interfaces and the P2P library are set up before playback starts, so early callbacks
		// have a receiver.
		StaticServer.x2_server.SetX2LibInterface(this);
		StaticServer.SetStreamInterface(this);
		p2p_start_channel = 0;
		StaticServer.p2p_nvr_init();
		p2p_server = StaticServer.p2p_nvr_lib();
		p2p_server.set_ctx(this);
		
		RecInit(rec_width, rec_height, 0);//video record
		
		X2_init_flag = true;
		
		if(alarm_playback_mode)
			alarm_playback();
		else playback_start();
		set_h264_to_yuv_decode();
		
		//set swipe info label
		swipe_info_flag = false;
		// The swipe hint appears only when there is more than one page. Any pending hide is
		// removed first, so exactly one 5 s timer runs.
		if(dots_max > 1)
		{
			swipe_info_flag = true;
			set_swipe_info_label_layout();
			swipe_info_label.setVisibility(View.VISIBLE);
			swipe_info_timer.removeCallbacks(SwipeInfoTimer);
			swipe_info_timer.postDelayed(SwipeInfoTimer, 5000);
		}
		
		if(live_to_playback_mode)
		{
			// GONE also frees the button's layout space, while INVISIBLE keeps it.
			if(ahdpro_flag) favorite_button.setVisibility(View.GONE);
			else favorite_button.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Rebuilds the content and channel count after returning to the foreground, then restarts
	 * playback and decoding.
	 */
	void playback_enter_foreground()
	{
		if(device_mode)
		{
			set_devices_content();
		}
		else
		{
			set_favorite_content();
		}
		
		// Index 2 of the selected favorite entry is its channel count. If the index is out of
		// range, the previous channel_max stays.
		if(system_favorite_index >= 0 && favorite_list != null && system_favorite_index < favorite_list.size())
			channel_max = (Integer) favorite_list.get(system_favorite_index).get(2);
		display_mode = 4;
		if(channel_index >= channel_max)
		{
			prev_channel_index = channel_index;
			channel_index = 0;
		}
		if(channel_max == 1) view_number = 1;
		else view_number = 4;
		dots_index = channel_index / view_number;
		dots_max = (channel_max + view_number - 1) / view_number;
		set_dot_layout();
		set_icon();
		set_display_imageView_layout();
		set_title();
		set_p2p_progress_view();
		
		playback_start();
		set_h264_to_yuv_decode();
		clean_display_imageView();
	}
	
	/**
	 * Closes overlays before stopping playback, then resets per-channel state for all 16 channels
	 * so the next start begins clean.
	 */
	void playback_resign_active()
	{
		if(touch_mode) close_touch_view();
		if(tableview_flag) close_tableview();
		stop_playback();
		clean_display_imageView();

		for(int i=0;i<16;i++)
		{
			if(ui_imageView[i].getVisibility() != View.VISIBLE)
				ui_imageView[i].setVisibility(View.VISIBLE);
			if(wait_icon_flag[i]) disable_wait_icon(i);
			device_name[i] = "";
			playback_time_table[i] = 0;
			playback_delay_table[i] = 1;
			connect_count[i] = 0;
			vloss_flag[i] = false;
			get_rectime_url[i] = "";
			get_rectime_port[i] = 0;
			backup_load_info_flag[i] = false;
			h264_connect_flag[i] = false;
			prev_playback_time[i] = 0;
			begin_decode_flag[i] = 0;
		}
		backup_load_flag = false;
	}
	
	/**
	 * Builds a 1440-entry per-minute map for one channel. Minutes inside the backup range hold the
	 * character '1', all others 0. Channels 16 and above are ignored.
	 */
	void load_default_filelist(int channel)
	{
		if(channel < 16)
		{
			if(default_filelist[channel] == null)
				default_filelist[channel] = new byte[1440];
			Arrays.fill(default_filelist[channel], 0, default_filelist.length, (byte) 0);
			if(backup_data != null)
			{
				int y = playback_time.year;
				int m = playback_time.month;
				int d = playback_time.day;
				int start_index = 0;
				int end_index = 0;
				// The range is clipped to the displayed day. If that day is neither the start day
				// nor the end day, nothing is marked.
				if(y == backup_data.start.year && m == backup_data.start.month && d == backup_data.start.day &&
						y == backup_data.end.year && m == backup_data.end.month && d == backup_data.end.day)
				{
					// Minute-of-day index, for example 14:05 gives 845. end_index is exclusive.
					start_index = backup_data.start.hour * 60 + backup_data.start.min;
					end_index = backup_data.end.hour * 60 + backup_data.end.min;
				}
				else if(y == backup_data.start.year && m == backup_data.start.month && d == backup_data.start.day)
				{
					start_index = backup_data.start.hour * 60 + backup_data.start.min;
					end_index = 1440;
				}
				else if(y == backup_data.end.year && m == backup_data.end.month && d == backup_data.end.day)
				{
					start_index = 0;
					end_index = backup_data.end.hour * 60 + backup_data.end.min;
				}
				// The whole map is cleared before marking, so no marks from an earlier day remain.
				for(int i=0;i<1440;i++)
					default_filelist[channel][i] = 0;
				// each minute of the backup range is marked with '1'
				for(int i=start_index;i<end_index;i++)
					default_filelist[channel][i] = '1';
			}

		}
	}

	/**
	 * Seeks every loaded slot to the time in playback: it stops current playback, resets per-slot
	 * display state, then restarts each slot from the new time.
	 */
	void play_icon_slider_TouchUp(){
		
		playback_time.year = playback.year;
		playback_time.month = playback.month;
		playback_time.day = playback.day;
		playback_time.hour = playback.hour;
		playback_time.min = playback.min;
		
		picker_year = playback_time.year;
		picker_month = playback_time.month;
		picker_day = playback_time.day;
		picker_hourOfDay = playback_time.hour;
		picker_minute = playback_time.min;
		
		// Years below 2000 are taken as two-digit and shifted, so 24 becomes 2024; the date picker
		// takes a zero-based month, hence month - 1 below.
		if(playback_time.year < 2000) playback_time.year += 2000;
		
		picker_year = playback_time.year;
		picker_month = playback_time.month - 1;
		picker_day = playback_time.day;
		picker_hourOfDay = playback_time.hour;
		picker_minute = playback_time.min;
		
		String sDateTime = null;
		
		// Format 0 shows year/month/day, format 2 shows day/month/year, and any other value shows
		// month/day/year.
		switch(time_format){
		case 0:
			sDateTime = String.format("%4d/%02d/%02d %02d:%02d:00",
					playback_time.year, playback_time.month, playback_time.day,
					playback_time.hour, playback_time.min);
	         
			break;
		case 2:
			sDateTime = String.format("%02d/%02d/%4d %02d:%02d:00",
					playback_time.day, playback_time.month, playback_time.year,
					playback_time.hour, playback_time.min);
			 
			break;
		default:
			sDateTime = String.format("%02d/%02d/%4d %02d:%02d:00",
					playback_time.month, playback_time.day, playback_time.year,
					playback_time.hour, playback_time.min);
	         
			break;
		}
		
		search_textview.setText(sDateTime);
		
		preview_textview.setVisibility(View.INVISIBLE);
		
		// Stop and start build the same handle, (system_favorite_index + 1) * 100 + slot; favorite
		// 0, slot 3 gives 103. Both must keep using this formula.
		if(system_favorite_index >= 0 && favorite_list != null && system_favorite_index < favorite_list.size()){
			for(int i = 0; i < 16; i++){
				int ds_index = favorite_content_sequence_table[i];
				if(ds_index != -1){
					String camera_id = (String) favorite_content_list.get(ds_index).get(2);
					int product_type = Integer.parseInt((String) favorite_content_list.get(ds_index).get(5));
					int nvr_decode_id = (Integer) favorite_content_list.get(ds_index).get(39);
					// NVR-backed slots (types 1 and 3) are stopped whenever they have a parent
					// entry, whatever view group is shown.
					switch(product_type){
					case 1:
						if(nvr_father_table[i] != -1)
							StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);					
						break;
					case 3:
						if(nvr_father_table[i] != -1)
							p2p_server.P2P_playback_stop(this, camera_id, 1, nvr_decode_id);
						break;
					}
					
					// Other types are stopped only inside the current group of four slots;
					// channel_index 6 covers slots 4 to 7.
					if((i / 4) == (channel_index / 4)){
						switch(product_type){
						case 0:
						case 2:
							StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);					
							break;
						case 5:
							StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);					
							break;
						case 7:
							StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);					
							break;
						case 9:
							StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
							break;
						}
					}
				}				
			}			
		}

		
		clean_display_imageView();
		
		PlaybackTime_textview.setText("");	
		
		// Every one of the 16 slots is reset, so each per-slot array must hold at least 16
		// entries.
		for(int i = 0; i < 16; i++){
			if(ui_imageView[i].getVisibility() != View.VISIBLE)
				ui_imageView[i].setVisibility(View.VISIBLE);
			
			if(wait_icon_flag[i] == true)
				disable_wait_icon(i);
			
			
			vloss_flag[i] = false;
			h264_connect_flag[i] = false;
			prev_playback_time[i] = 0;
			begin_decode_flag[i] = 0;
		}
		
		// Copied again, now with seconds, because the first copy had no seconds.
		playback_time.year = playback.year;
		playback_time.month = playback.month;
		playback_time.day = playback.day;
		playback_time.hour = playback.hour;
		playback_time.min = playback.min;
		playback_time.sec = playback.sec;

		if(playback_time.year < 2000) playback_time.year += 2000;
			
		// With no content there is nothing to restart; the cleared display stays empty.
		if(favorite_content_list.size() <= 0) return;
					
		for(int i = 0; i < 16; i++){
			int ds_index = favorite_content_sequence_table[i];
			if(ds_index != -1){
				String camera_id = (String) favorite_content_list.get(ds_index).get(2);
				int nvr_decode_id = (Integer) favorite_content_list.get(ds_index).get(39);
				// Entry fields: 2 is the camera id, 5 the product type as a numeric string, 13 the
				// channel list and 39 the NVR decode id. A non-numeric type makes parseInt throw.
				int product_type = Integer.parseInt((String) favorite_content_list.get(ds_index).get(5));
				int channel_list = (Integer) favorite_content_list.get(ds_index).get(13);
				
				int P2P_fullhd_flag = fullhd_flag;
				
			
				switch(product_type){
				case 0:
				case 2:
					StaticServer.playback_lib().playback_start_time((system_favorite_index + 1) * 100 + i,
							playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
					break;
				case 1:
				{
					if(nvr_father_table[i] != -1){
	
						int[] channel_flag = new int[32];
						
						for(int j = 0; j < 32; j++)
							channel_flag[j] = 0;
						
						// If the NVR index is missing or out of range, the flags stay all zero and
						// playback is still requested with no channels selected.
						if(nvr_idx_table[i] != -1){
							if(nvr_device_list != null){
								if(nvr_idx_table[i] < nvr_device_list.size()){
									NVRDeviceInfo nvr_device_info = nvr_device_list.get(nvr_idx_table[i]);

									// select the NVR channels that belong to the current view group
									for(int j = 0; j < 32; j++){
										if(nvr_device_info.channel_list[j] != 0){
											// In alarm playback every channel the NVR reports is
											// requested, regardless of view group.
											if(alarm_playback_mode){
												channel_flag[j] = nvr_device_info.channel_list[j];		
											} else{
												if(favorite_content_channel_table[j] != -1){
													if((favorite_content_channel_table[j] / 4) == (channel_index / 4)){
														channel_flag[j] = nvr_device_info.channel_list[j];		
													}
												}
											}
										}
									}
								}
							}
						}
										
						StaticServer.playback_lib().playback_start_time_mulit_ch((system_favorite_index + 1) * 100 + i,
								playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec, P2P_fullhd_flag, channel_flag);	
					}
					break;
				}
				case 3:
				{
					if(nvr_father_table[i] != -1){
	
						int[] channel_flag = new int[32];
						int[] decode_id_list = new int[32];
						
						for(int j = 0; j < 32; j++){
							channel_flag[j] = 0;
							decode_id_list[j] = 0;
						}
						
						if(nvr_idx_table[i] != -1){
							if(nvr_device_list != null){
								if(nvr_idx_table[i] < nvr_device_list.size()){
									NVRDeviceInfo nvr_device_info = nvr_device_list.get(nvr_idx_table[i]);

									for(int j = 0; j < 32; j++){
										if(nvr_device_info.channel_list[j] != 0){
											if(alarm_playback_mode){
												channel_flag[j] = nvr_device_info.channel_list[j];		
												decode_id_list[j] = nvr_device_info.decode_id_list[j];
											} else{
												if(favorite_content_channel_table[j] != -1){
													if((favorite_content_channel_table[j] / 4) == (channel_index / 4)){
														channel_flag[j] = nvr_device_info.channel_list[j];		
														decode_id_list[j] = nvr_device_info.decode_id_list[j];
													}
												}
											}
										}
									}
								}
							}
						}
										
						String datestring = String.format("%4d/%02d/%02d",
								playback_time.year, playback_time.month, playback_time.day);    
					        
						// The hour wraps into 0..23, so 24 is sent as 00.
						String timestring = String.format("%02d:%02d:%02d",
								playback_time.hour % 24, playback_time.min, playback_time.sec);    		    
						 
						// Only this request's copy is cleared; fullhd_flag itself keeps its value.
						if(p2p_video_mode == 0)
							P2P_fullhd_flag = 0;
						
						// These fields are overwritten for each type 3 slot, so after the loop
						// they hold the values of the last such slot.
						P2P_channel = channel_list;
						for(int k = 0; k < 32; k ++){
							p2p_channel_list[k] = channel_flag[k];
							p2p_decode_id_list[k] = decode_id_list[k];
						}
						P2P_CamID = camera_id;
						P2P2_Flag = nvr_decode_id;
						P2P_channel = channel_list;
						
						p2p_server.P2P_playback_h264_mulit_ch(this, camera_id, channel_list, datestring, timestring, P2P_fullhd_flag, channel_flag, system_favorite_index, decode_id_list, nvr_decode_id);
					}
					break;
				}
				case 5:
					StaticServer.playback_lib().playback_start_time((system_favorite_index + 1) * 100 + i,
							playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
					break;
				case 7:
					StaticServer.playback_lib().playback_start_time((system_favorite_index + 1) * 100 + i,
							playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
					break;
				case 9:
					StaticServer.playback_lib().playback_start_time((system_favorite_index + 1) * 100 + i,
							playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
					break;
					
				}
			}			
		}	
	 }

    /**
     * When the slider is released, the chosen time is committed, every favorite slot is stopped,
     * the display is reset, and playback restarts at the new time. The slot tables must hold at
     * least 16 entries.
     */
    void date_slider_TouchUp()
    {
        int hour_padding = 0;
        int i;
        int father_decode_id;

        preview_textview.setVisibility(View.INVISIBLE);
        if(hour_scrollview != null) {
            // Half the horizontal scroll offset is added as minutes to the slider progress, giving
            // minutes since midnight. For example, progress 90 with scrollX 120 gives 150 minutes,
            // so the time is 2:30.
            hour_padding = hour_scrollview.getScrollX() / 2;
        }
        playback.hour = (play_icon_seekbar.getProgress() + hour_padding) / 60;
        playback.min = (play_icon_seekbar.getProgress() + hour_padding) % 60;
        playback.year = playback_time.year;
        playback.month = playback_time.month;
        playback.day = playback_time.day;
        // Two-digit years are widened, so a stored year of 24 becomes 2024.
        if (playback.year < 2000) {
            playback.year += 2000;
        }

        playback_time.hour = playback.hour;
        playback_time.min = playback.min;
        playback_time.sec = 0;

        // Format 0 is year/month/day and format 2 is day/month/year. Format 1 and any unknown
        // value fall through to month/day/year.
        switch (time_format) {
            case 0: {
                search_textview.setText(String.format("%4d/%02d/%02d %02d:%02d:00", playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min));
            } break;
            case 2: {
                search_textview.setText(String.format("%02d/%02d/%4d %02d:%02d:00", playback_time.day, playback_time.month, playback_time.year, playback_time.hour, playback_time.min));
            } break;
            default:
            case 1: {
                search_textview.setText(String.format("%02d/%02d/%4d %02d:%02d:00", playback_time.month, playback_time.day, playback_time.year, playback_time.hour, playback_time.min));
            } break;
        }

        /*--- stop playback ---*/
        if((system_favorite_index >= 0) && (favorite_list != null) && (system_favorite_index < favorite_list.size())) {
            int sequence;
            for(i = 0 ; i < 16 ; i++) {
                sequence = favorite_content_sequence_table[i];
                if (sequence != -1) {
                    // Each slot's stream index is (favorite index + 1) * 100 + slot. For example,
                    // favorite 0 and slot 3 give 103. The start loop below must build the same
                    // number, or the stop misses the stream.
                    int stream_index = (system_favorite_index + 1) * 100;
                    String CamID_ = (String) favorite_content_list.get(sequence).get(2);
                    // The record type is stored as a string at entry 5. A non-numeric value throws
                    // NumberFormatException. The channel is at entry 13 and the decode type is an
                    // Integer at entry 39.
                    int record_type = Integer.parseInt((String) favorite_content_list.get(sequence).get(5));
                    int decode_type = (Integer) favorite_content_list.get(sequence).get(39);

                    switch (record_type) {
                        case 3: {
                            if (nvr_father_table[i] != -1)
                            {
                                p2p_server.P2P_playback_stop(this, CamID_, 1, decode_type);
                            }
                            else if ((nvr_idx_table[i] != -1) && (nvr_device_list != null) && (nvr_idx_table[i] < nvr_device_list.size()))
                            {
                                NVRDeviceInfo nvr_device = nvr_device_list.get(nvr_idx_table[i]);
                                int NVRch = (Integer) favorite_content_list.get(sequence).get(13);
                                // decode_id_list and channel_list are read only for channels below
                                // 32, which matches the 32-entry channel tables built below.
                                if ((NVRch < 32) && (nvr_device.decode_id_list[NVRch] != -1))
                                {
                                    p2p_server.P2P_playback_stop(this, CamID_, 1, decode_type);
                                }
                            }
                        } break;
                        case 5:
                        case 7:
                        case 9: {
                            stream_index += i;
                            StaticServer.playback_lib().playback_stop(stream_index);
                        } break;
                        case 2:
                        case 0: {
                            stream_index += i;
                            StaticServer.playback_lib().playback_stop(stream_index);
                        } break;
                        case 1: {
                            if (nvr_father_table[i] != -1)
                            {
                                stream_index += i;
                                StaticServer.playback_lib().playback_stop(stream_index);
                            }
                            else if ((nvr_idx_table[i] != -1) && (nvr_device_list != null) && (nvr_idx_table[i] < nvr_device_list.size()))
                            {
                                NVRDeviceInfo nvr_device = nvr_device_list.get(nvr_idx_table[i]);
                                int ichannel = (int) favorite_content_list.get(sequence).get(13);
                                if ((ichannel < 32) && (nvr_device.decode_id_list[ichannel] != -1))
                                {
                                    father_decode_id = nvr_device.father_decode_id;
                                    // An NVR child slot is stopped through its father's decode id
                                    // plus the favorite base, not through its own slot index. For
                                    // example, father 3 with favorite 0 gives 103.
                                    stream_index = father_decode_id + ((system_favorite_index + 1) * 100);
                                    StaticServer.playback_lib().playback_stop(stream_index);
                                }
                            }
                        } break;
                    }
                }
            }
        }

        try {
            // This blocks the calling thread for one second between the stop requests above and
            // the restart below.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        clean_display_imageView();
        PlaybackTime_textview.setText("");
        // Per-slot decode state is cleared for all 16 slots, so every restarted stream begins as
        // unconnected with no previous time.
        for(i = 0 ; i < 16 ; i++) {
            if (ui_imageView[i].getVisibility() != View.VISIBLE) {
                ui_imageView[i].setVisibility(View.VISIBLE);
            }
            if (wait_icon_flag[i]) {
                disable_wait_icon(i);
            }
            vloss_flag[i] = false;
            h264_connect_flag[i] = false;
            prev_playback_time[i] = 0;
            begin_decode_flag[i] = 0;
        }
        preview_textview.setVisibility(View.INVISIBLE);

        /*----- reload file list -----*/
        load_default_filelist(channel_index);

        show_hour_scrollview(channel_index, 1);

        /*----- start playback -----*/
        if(favorite_content_list.size() > 0) {
            for (i = 0; i < 16; i++) {
                int sequence = favorite_content_sequence_table[i];
                if (sequence != -1) {
                    int stream_index = (system_favorite_index + 1) * 100;
                    String CamID_ = (String) favorite_content_list.get(sequence).get(2);
                    int ichannel = (int) favorite_content_list.get(sequence).get(13);
                    int record_type = Integer.parseInt((String) favorite_content_list.get(sequence).get(5));
                    int decode_type = (Integer) favorite_content_list.get(sequence).get(39);

                    switch (record_type) {
                        case 3: {
                            if (nvr_father_table[i] != -1)
                            {
                                // This file-list id uses a factor of 100000, not the 100 used for
                                // stream_index. For example, favorite 0 and slot 2 give 100002,
                                // while the stream index would be 102.
                                StaticServer.playback_lib().get_filelist((system_favorite_index + 1) * 100000 + i);
                                int[] playback_P2P_channel_list = new int [32];
                                int[] playback_P2P_decode_id_list = new int [32];
                                for(int j=0;j<32;j++) {
                                    playback_P2P_channel_list[j] = 0;
                                    playback_P2P_decode_id_list[j] = 0;
                                }
                                if ((nvr_idx_table[i] != -1) && (nvr_device_list != null) && (nvr_idx_table[i] < nvr_device_list.size())) {
                                    NVRDeviceInfo nvr_device = nvr_device_list.get(nvr_idx_table[i]);
                                    for (int j = 0; j < 32; j++) {
                                        if(nvr_device.channel_list[j] != 0) {
                                            if(alarm_playback_mode == false) {
                                                // Outside alarm mode only NVR channels whose
                                                // favorite slot is in the same group of four as
                                                // channel_index are played. For example,
                                                // channel_index 5 is group 1, so only slots 4–7
                                                // count. In alarm mode every connected NVR channel
                                                // is played.
                                                if((favorite_content_channel_table[j] != -1) && (favorite_content_channel_table[j] / 4) == (channel_index / 4)) {
                                                    playback_P2P_channel_list[j] = nvr_device.channel_list[j];
                                                    playback_P2P_decode_id_list[j] = nvr_device.decode_id_list[j];
                                                }
                                            }
                                            else
                                            {
                                                playback_P2P_channel_list[j] = nvr_device.channel_list[j];
                                                playback_P2P_decode_id_list[j] = nvr_device.decode_id_list[j];
                                            }
                                        }
                                    }
                                }

                                String date;
                                String time;
                                date = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
                                // The hour is reduced modulo 24, so a slider time of 24:xx is sent
                                // as 00:xx.
                                time = String.format("%02d:%02d:%02d", playback_time.hour % 24, playback_time.min, playback_time.sec);
                                int res = fullhd_flag;
                                // When p2p_video_mode is 0, resolution 0 is requested whatever
                                // fullhd_flag holds.
                                if(p2p_video_mode == 0)
                                    res = 0;
                                P2P_channel = ichannel;
                                P2P_CamID = CamID_;
                                P2P2_Flag = decode_type;

                                // The shared P2P lists are overwritten with this slot's selection.
                                // Unselected entries stay 0 because the local arrays were zeroed.
                                for (int k = 0; k < 32; k++) {
                                    p2p_channel_list[k] = playback_P2P_channel_list[k];
                                    p2p_decode_id_list[k] = playback_P2P_decode_id_list[k];
                                }
                                p2p_server.P2P_get_nvr_filelist_short_format(this, CamID_, date, decode_type);
                                P2P_channel = ichannel;
                                p2p_server.P2P_playback_h264_mulit_ch(this, CamID_, ichannel, date, time, res, playback_P2P_channel_list, system_favorite_index, playback_P2P_decode_id_list, decode_type);
                            }
                        } break;
                        case 7: {
                            stream_index += i;
                            StaticServer.playback_lib().get_filelist(stream_index);
                            StaticServer.playback_lib().playback_start_time(stream_index, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                        } break;
                        case 2:
                        case 0: {
                            stream_index += i;
                            StaticServer.playback_lib().get_filelist(stream_index);
                            StaticServer.playback_lib().playback_start_time(stream_index, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                        } break;
                        case 9: {
                            stream_index += i;
                            StaticServer.playback_lib().get_filelist(stream_index);
                            StaticServer.playback_lib().playback_start_time(stream_index, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                        } break;
                        case 5: {
                            stream_index += i;
                            StaticServer.playback_lib().get_filelist(stream_index);
                            StaticServer.playback_lib().playback_start_time(stream_index, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                        } break;
                        case 1: {
                            if (nvr_father_table[i] != -1)
                            {
                                stream_index += i;
                                StaticServer.playback_lib().get_filelist(stream_index);
                                int playback_channel_list[] = new int[32];
                                for (int k = 0; k < 32; k++) {
                                    playback_channel_list[k] = 0;
                                }
                                if ((nvr_idx_table[i] != -1) && (nvr_device_list != null) && (nvr_idx_table[i] < nvr_device_list.size())) {
                                    NVRDeviceInfo nvr_device = nvr_device_list.get(nvr_idx_table[i]);
                                    for (int j = 0; j < 32; j++) {
                                        if(nvr_device.channel_list[j] != 0) {
                                            if(alarm_playback_mode == false) {
                                                if((favorite_content_channel_table[j] != -1) && (favorite_content_channel_table[j] / 4) == (channel_index / 4)) {
                                                    playback_channel_list[j] = nvr_device.channel_list[j];
                                                }
                                            }
                                            else
                                            {
                                                    playback_channel_list[j] = nvr_device.channel_list[j];
                                            }
                                        }
                                    }
                                }
                                StaticServer.playback_lib().playback_start_time_mulit_ch(stream_index, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec, fullhd_flag, playback_channel_list);
                            }
                        } break;
                    }
                }
            }
        }
    }
    void play_icon_slider_ValueChange() {
        int hour_padding = 0;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preview_textview.getLayoutParams();
        if(hour_scrollview != null) {
            hour_padding = hour_scrollview.getScrollX() / 2;
        }
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        if (screenSize.x > screenSize.y) {
            // The preview box is 256/1920 of the screen width on each side. For example, a width
            // of 1080 gives 144 px. Its left margin scales the slider progress across the travel
            // left after the box width.
            layoutParams.width = ScreenWidth * 256 / 1920;
            layoutParams.height = ScreenWidth * 256 / 1920;
            // Checking getMax() avoids a division by zero. When it is 0, leftMargin keeps its
            // previous value.
            if (play_icon_seekbar.getMax() > 0)
                layoutParams.leftMargin = play_icon_seekbar.getProgress() * (ScreenWidth - layoutParams.width) / play_icon_seekbar.getMax();
            layoutParams.topMargin = ScreenHeight - (ScreenWidth * (256 + 184) / 1920) - layoutParams.height;
        }
        else {
            layoutParams.width = ScreenWidth * 256 / 1920;
            layoutParams.height = ScreenWidth * 256 / 1920;
            if (play_icon_seekbar.getMax() > 0)
                layoutParams.leftMargin = play_icon_seekbar.getProgress() * (ScreenHeight - layoutParams.width) / play_icon_seekbar.getMax();
            // In portrait the top margin sits at the bottom of the video area. The video height is
            // ScreenHeight * H264Height / H264Width, so H264Width must be nonzero. For example,
            // 1920 * 1080 / 1920 gives 1080, and with ScreenWidth 1080 the top margin is 1080
            // minus the box height.
            layoutParams.topMargin = (ScreenHeight * H264Height / H264Width) + ((ScreenWidth - (ScreenHeight * H264Height / H264Width)) / 2) - layoutParams.height;
        }
        preview_textview.setLayoutParams(layoutParams);

        playback.hour = (play_icon_seekbar.getProgress() + hour_padding) / 60;
        playback.min = (play_icon_seekbar.getProgress() + hour_padding) % 60;
        playback.year = playback_time.year;
        playback.month = playback_time.month;
        playback.day = playback_time.day;
        /* hour 24 rolls over to the next day */
        if (playback.hour == 24)
        {
            int it;
            it = get_days(playback.year, playback.month);
            // Only an hour of exactly 24 advances the date. For example, December 31 becomes
            // January 1 of the next year.
            if (playback.day < it)
                playback.day++;
            else
            {
                playback.day = 1;
                if (playback.month < 12)
                    playback.month++;
                else
                {
                    playback.month = 1;
                    playback.year++;
                }
            }
        }
        // The preview bubble shows the hour modulo 24, so 24:10 appears as 0:10 on the advanced
        // date.
        preview_textview.setText(String.format("%d/%d\n%d:%02d", playback.month, playback.day, playback.hour % 24, playback.min));
        switch (time_format) {
            case 0: {
                search_textview.setText(String.format("%4d/%02d/%02d %02d:%02d:00", playback.year, playback.month, playback.day, playback.hour, playback.min));
            } break;
            case 2: {
                search_textview.setText(String.format("%02d/%02d/%4d %02d:%02d:00", playback.day, playback.month, playback.year, playback.hour, playback.min));
            } break;
            default:
            case 1: {
                search_textview.setText(String.format("%02d/%02d/%4d %02d:%02d:00", playback.month, playback.day, playback.year, playback.hour, playback.min));
            } break;
        }
    }

    void play_icon_slider_TouchDown() {
        // An active recording is stopped as soon as scrubbing begins.
        if(video_rec_flag)
            stop_record();
        preview_textview.setVisibility(View.VISIBLE);
        search_textview.setVisibility(View.VISIBLE);
    }

	void init_layout() {
		// The thumb is 60 px at a 1920 reference width and scales with the screen.
		int thumb_w = ScreenWidth * 60 / 1920;
		date_seekbar_thumb = (Drawable) getResources().getDrawable(
				R.drawable.diamond);
		Bitmap s_peer_dot = Bitmap
				.createScaledBitmap(
						((BitmapDrawable) getResources().getDrawable(
								R.drawable.diamond)).getBitmap(), thumb_w,
						thumb_w, false);
		play_icon_thumb = new BitmapDrawable(getResources(), s_peer_dot);

		date_seekbar = (SeekBar) findViewById(R.id.date_seekbar);
		date_seekbar.setVisibility(View.INVISIBLE);
		date_seekbar.setThumb(date_seekbar_thumb);
		// set max tick num
		date_seekbar.setMax(100);
		// set default tick number
		date_seekbar.setProgress(50);
		date_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						date_slider_TouchUp();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						show(seekBar);
						preview_textview.setVisibility(View.VISIBLE);
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						show(seekBar);
					}

					void show(SeekBar seekBar) {
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preview_textview
								.getLayoutParams();

						Point outSize = new Point();
						getWindowManager().getDefaultDisplay().getSize(outSize);
						if (outSize.x > outSize.y) {
							layoutParams.width = ScreenWidth * 256 / 1920;
							layoutParams.height = ScreenWidth * 256 / 1920;
							// This guards the division. For example, progress 50 of 100 on a 1920
							// screen with a 256 box gives 50 * 1664 / 100 = 832.
							if (seekBar.getMax() > 0)
								layoutParams.leftMargin = seekBar.getProgress()
										* (ScreenWidth - layoutParams.width)
										/ seekBar.getMax();
							layoutParams.topMargin = ScreenHeight
									- ScreenWidth * 440 / 1920
									- layoutParams.height;
						} else {
							layoutParams.width = ScreenWidth * 256 / 1920;
							layoutParams.height = ScreenWidth * 256 / 1920;
							if (seekBar.getMax() > 0)
								layoutParams.leftMargin = seekBar.getProgress()
										* (ScreenHeight - layoutParams.width)
										/ seekBar.getMax();
							// This branch treats ScreenHeight as the horizontal span. h is the
							// video height at full width, for example 1080 * 1080 / 1920 = 607.
							// H264Width must be nonzero.
							int h = ScreenHeight * H264Height / H264Width;
							layoutParams.topMargin = h
									+ (ScreenWidth - h)
									/ 2
									- layoutParams.height;
						}
						preview_textview.setLayoutParams(layoutParams);
					
						int value = seekBar.getProgress();
						// If a table is missing or shorter than the progress value, the previously
						// shown date is kept.
						if (rec_year_table != null
								&& rec_year_table.length > value
								&& rec_mon_table != null
								&& rec_mon_table.length > value
								&& rec_day_table != null
								&& rec_day_table.length > value) {
							playback_time.year = rec_year_table[value];
							playback_time.month = rec_mon_table[value];
							playback_time.day = rec_day_table[value];
							// Years below 2000 are stored as offsets, so 23 becomes 2023.
							if (playback_time.year < 2000) {
								playback_time.year += 2000;
							}
						}
						preview_textview.setText(playback_time.month + "/"
								+ playback_time.day);
					}
				});

		play_icon_seekbar = (SeekBar) findViewById(R.id.play_icon_seekbar);
		play_icon_seekbar.setVisibility(View.INVISIBLE);
		play_icon_seekbar.setThumb(play_icon_thumb);
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		if (outSize.x > outSize.y) {
			// The max is half the usable track width, so one progress step covers two pixels, the
			// same scale as one minute on the hour strip.
			play_icon_seekbar.setMax((ScreenWidth - play_icon_seekbar
					.getThumbOffset() * 3) / 2);
		} else {
			play_icon_seekbar.setMax((ScreenHeight - play_icon_seekbar
					.getThumbOffset() * 3) / 2);
		}

		playbackProgressDrawable play_icon_seekbar_drawable = new playbackProgressDrawable(
				play_icon_seekbar.getThumbOffset());
		play_icon_seekbar.setProgressDrawable(play_icon_seekbar_drawable);
		play_icon_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					int h_scrollview_x = 0;

					public void onStopTrackingTouch(SeekBar seekBar) {
						
						// The flag is cleared first so the final progress change during touch-up
						// does not trigger another value change.
						scrollView_scroll_flag = false;
						preview_textview.setVisibility(View.INVISIBLE);
						if (video_rec_flag == true) {
							video_rec_button_click();
						}
						play_icon_slider_TouchUp();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						scrollView_scroll_flag = true;
						play_icon_slider_TouchDown();
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Only user drags are forwarded. Progress changes made while no touch is
						// active are ignored.
						if (scrollView_scroll_flag == true) {
							play_icon_slider_ValueChange();
						}
					}
				});

		hour_scrollview = (HorizontalScrollView) findViewById(R.id.hour_scrollview);
		hour_scrollview.setOnTouchListener(hour_scrollview_touchlistener);
		hour_scrollview.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						int x = 0;
						if (hour_scrollview != null)
							x = hour_scrollview.getScrollX() / 2;

						// The slider progress and the scroll offset are both minutes and add to a
						// minute of the day. For example, 30 + 600 = 630 gives hour 10, minute 30.
						// Both playback_time and playback are kept equal.
						playback_time.hour = playback.hour = (play_icon_seekbar
								.getProgress() + x) / 60;
						playback_time.min = playback.min = (play_icon_seekbar
								.getProgress() + x) % 60;
					}
				});

		hour_scrollview_layout = (LinearLayout) findViewById(R.id.hour_scrollview_layout);
		int hour_offset = ScreenHeight * 10 / 1080;
		hour_scrollview_content_hight = ScreenHeight * 190 / 1080;

		// The width is 24 * 60 * 2 = 2880, two pixels per minute. The extra row is needed because
		// draw_filelist also draws a line at y = hour_scrollview_content_hight.
		hour_scrollview_bitmap = Bitmap.createBitmap(2880,
				hour_scrollview_content_hight + 1, Bitmap.Config.ARGB_4444);
		hour_scrollview_canvas = new Canvas(hour_scrollview_bitmap);
		hour_scrollview_imageview = new ImageView(this);

		if (hour_scrollview_bitmap != null)
			hour_scrollview_imageview.setImageBitmap(hour_scrollview_bitmap);
		hour_scrollview_layout.addView(hour_scrollview_imageview);
	}

	void draw_filelist(byte[] filelist, int filelist_size) {
		Paint paint = new Paint();
		Paint paint2 = new Paint();

		// These set the vertical bands. Hour ticks start at 30% of the height, labels sit at
		// 45/1080 and recording bars start at 50/1080 of the screen height.
		int line_logos = hour_scrollview_content_hight * 3 / 10;
		int line_num = ScreenHeight * 45 / 1080;
		int line_list = ScreenHeight * 50 / 1080;

		paint2.setColor(Color.rgb(44, 44, 44));
		paint.setColor(Color.rgb(0x4d, 0xde, 0xff));

		if (filelist != null) {
			// two pixels per minute; '1' marks a minute with a recording
			for (int x = 0; x < (60 * 24 * 2); x += 2) {
				// filelist must hold at least 1440 bytes, one per minute. filelist_size is not
				// consulted.
				if (filelist[x / 2] == 49) {
					hour_scrollview_canvas.drawLine(x, line_list, x,
							hour_scrollview_content_hight, paint);
					if (x + 1 < (60 * 24 * 2))
						hour_scrollview_canvas.drawLine(x + 1, line_list,
								x + 1, hour_scrollview_content_hight, paint);

				} else {
					hour_scrollview_canvas.drawLine(x, line_list, x,
							hour_scrollview_content_hight, paint2);
					if (x + 1 < (60 * 24 * 2))
						hour_scrollview_canvas.drawLine(x + 1, line_list,
								x + 1, hour_scrollview_content_hight, paint2);
				}
			}
		}
		paint.setColor(Color.WHITE);

		int text_size = ScreenHeight * 40 / 1080;
		paint.setTextSize(text_size);
		// This draws a two-pixel baseline, rows content_hight - 1 and content_hight.
		hour_scrollview_canvas.drawLine(0, hour_scrollview_content_hight - 1,
				60 * 24 * 2 - 1, hour_scrollview_content_hight - 1, paint);
		hour_scrollview_canvas.drawLine(0, hour_scrollview_content_hight,
				60 * 24 * 2 - 1, hour_scrollview_content_hight, paint);

		for (int min = 0, hour = 0; min < (60 * 24 * 2); hour++, min += 60 * 2) {
			// Each hour tick is three pixels wide. The pixel left of hour 0 is skipped because it
			// would fall outside the bitmap.
			if ((min - 1) > 0) {
				hour_scrollview_canvas.drawLine(min - 1, line_logos, min - 1,
						hour_scrollview_content_hight, paint);
			}
			hour_scrollview_canvas.drawLine(min, line_logos, min,
					hour_scrollview_content_hight, paint);
			if ((min + 1) < (60 * 24 * 2))
				hour_scrollview_canvas.drawLine(min + 1, line_logos, min + 1,
						hour_scrollview_content_hight, paint);

			// Labels shift left by a quarter or half of the text size to centre one- or two-digit
			// hours. Hour 0 stays at x = 0 so it is not clipped.
			if (hour == 0) {
				hour_scrollview_canvas.drawText(hour + "", 0, line_num, paint);
			} else if (hour < 10) {
				hour_scrollview_canvas.drawText(hour + "", min
						- (text_size / 4), line_num, paint);

			} else {
				hour_scrollview_canvas.drawText(hour + "", min
						- (text_size / 2), line_num, paint);
			}
		}
		if (hour_scrollview_bitmap != null)
			hour_scrollview_imageview.setImageBitmap(hour_scrollview_bitmap);
		hour_scrollview_imageview.invalidate();
	}

	public void write_audio_callback(byte[] audio_data, int audio_size,
			int codec, int channel, int cam_id, long time_stamp) {
		// Only audio for the displayed favorite and channel is played.
		if (cam_id != system_favorite_index)
			return;
		if (channel != channel_index)
			return;
		if (AudioPauseFlag == true || AudioEndFlag == true) {
			return;
		}
		// This rejects sizes the array cannot hold before any decoder reads it.
		if (audio_data == null || audio_size < 0
				|| audio_size > audio_data.length) {
			return;
		}
		stream_tool.get_time();
		int audio_data_size = audio_size;
		// G.711 expands each 8-bit sample to 16-bit PCM, so the output is twice the input size.
		int len = audio_size * 2;

		if (AudioEndFlag == false) {
			if (cam_audio_rate > 0
					&& cam_audio_rate != h264_audio.get_audio_rate()) {
				h264_audio.reset_audio_rate(cam_audio_rate);
			}
			if (h264_audio != null) {
				len = h264_audio.decode_audio(audio_data, audio_data_size, codec, cam_audio_rate);
				audiobuffer = h264_audio.audiobuffer;
				// len bytes are written. For codec 7 that is twice audio_size; for 17 and 255 it
				// is the decoded length.
				h264_audio.audio_write(audiobuffer,0, len);	

			}
			if (video_rec_flag == true && VideoRecEndFlag == false
					&& VideoRecFlag == true) {
				// A flag value of 2 sends recorded audio to the FFmpeg recorder; any other value
				// goes to the stream recorder.
				if (begin_decode_flag[channel_index] == 2) {
					FFmpegRecAudio(audiobuffer, len, 0);
				} else {
					StreamRecAudio(audiobuffer, len, 0);
				}
			}
		}
	}

	int get_days(int year, int month) {
		// Index 0 is a placeholder so month 1..12 indexes directly. Any other month throws.
		int days_table[] = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		// This is the Gregorian leap rule: 2000 gives 29 days and 1900 gives 28.
		if (month == 2 && (year % 4 == 0 && year % 100 != 0 || year % 400 == 0)) {
			days_table[2] = 29;
		}
		return days_table[month];
	}

	void init_display_imageView() {
		int[] id = { R.id.play_surface1, R.id.play_surface2, R.id.play_surface3,
				R.id.play_surface4, };

		int[] id_img = { R.id.img_surface1, R.id.img_surface2,
				R.id.img_surface3, R.id.img_surface4 };

		int[] ui_id = { R.id.mjpeg_surface1, R.id.mjpeg_surface2,
				R.id.mjpeg_surface3, R.id.mjpeg_surface4, R.id.mjpeg_surface5,
				R.id.mjpeg_surface6, R.id.mjpeg_surface7, R.id.mjpeg_surface8,
				R.id.mjpeg_surface9, R.id.mjpeg_surface10,
				R.id.mjpeg_surface11, R.id.mjpeg_surface12,
				R.id.mjpeg_surface13, R.id.mjpeg_surface14,
				R.id.mjpeg_surface15, R.id.mjpeg_surface16,

		};


		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2; 

		bg_bitmap = decode_jpeg_resource(R.drawable.lilin_bg2);
		vloss_bitmap = decode_jpeg_resource(R.drawable.vloss);

		for (int i = 0; i < 4; i++) {
			display_imageView[i] = (CodecTextureView) findViewById(id[i]);
			display_frame[i] = (AbsoluteLayout.LayoutParams) display_imageView[i]
					.getLayoutParams();
			display_imageView[i].setTag(i);
			display_imageView[i].setOnTouchListener(view_touchlistener);
		}
		for (int i = 0; i < 4; i++) {
			img_imageView[i] = (ImageView) findViewById(id_img[i]);
			img_imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
			img_imageView[i].setImageBitmap(bg_bitmap);
		}

		for (int i = 0; i < 16; i++) {
		}
		bg_imageView = (ImageView) findViewById(R.id.bg_surface);
		for (int i = 0; i < 16; i++) {
			ui_imageView[i] = (ImageView) findViewById(ui_id[i]);
			ui_imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);

			ui_frame[i] = (AbsoluteLayout.LayoutParams) ui_imageView[i]
					.getLayoutParams();
			ui_imageView[i].setTag(i);
			ui_imageView[i].setOnTouchListener(view_touchlistener);
		}
		// All 16 flags are cleared before the current page is marked.
		for (int i = 0; i < 16; i++) {
			view_display_flag[i] = false;
			h264_connect_flag[i] = false;
		}

	
		// This rounds down to the first channel of the current page. With view_number 4 and
		// channel_index 6 it gives 4, so channels 4..7 are marked visible, limited by channel_max.
		int scr_index_begin = channel_index / view_number * view_number;
		for (int j = 0; j < view_number; j++) {
			if ((scr_index_begin + j) < channel_max) {
				view_display_flag[scr_index_begin + j] = true;
			}
		}
		check_view_status();
		set_display_imageView_layout();
		set_title();
		set_p2p_progress_view();

		// channel_max must not exceed 16, the number of ui_imageView entries filled above.
		for (int i = 0; i < channel_max; i++) {
			ui_imageView[i].setImageBitmap(bg_bitmap);
		}

	}

    //set display imageView parameters
    void set_display_imageView_layout() {
        int view = display_mode;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // A single channel always forces the touch view open and the single layout.
        if (channel_max == 1) {
            if (touch_mode == false) {
                open_touch_view();
            }
        }

        // quad layout only when quad mode is set and more than one channel exists
        if (view != 4 || channel_max == 1)
            view = 1;

        if (view != 1) {
            int top = 0;
            int w = 0, h = 0;

            if (width > height) {
                // Leaves a 1px border at the left, the middle and the right. With width 1923, w is
                // 960 and the columns start at x 1 and 962.
                w = (width - 3) / 2;
                h = (height - 3) / 2;
                // Places the progress bar so its bottom edge sits on the bottom of the 2x2 grid.
                progress_view_y = (h + 1) * 2 + 1 - progress_view_height;
                top = 1;
            } else {
                // In portrait the video area starts 177/667 of the way down. Its height is w * 100
                // / 180, so w 186 gives h 103.
                top = height * 177 / 667;
                w = (width - 3) / 2;
                h = w * 100 / 180;
                progress_view_y = (h + 1) * 2 + top;
            }

            int left = 0, bw = 0, bh = 0, btop = 0;

            if (width > height) {
                bw = width;
                bh = height;
                left = 0;
                btop = 0;
            } else {
                btop = height * 177 / 667;
                bw = width - 2;
                bh = bw * 100 / 180;
                left = 1;
            }

            AbsoluteLayout.LayoutParams bglp = (AbsoluteLayout.LayoutParams) bg_imageView.getLayoutParams();
            bglp.width = bw;
            bglp.height = bh;
            bglp.x = left;
            bglp.y = btop;
            bg_imageView.setLayoutParams(bglp);

            for (int i = 0; i < 4; i++) {

                int y = (i / 2) % 2;
                int z = i % 2;

                display_frame[i] = (AbsoluteLayout.LayoutParams) display_imageView[i].getLayoutParams();
                display_frame[i].width = w;
                display_frame[i].height = h;
                display_frame[i].x = 0 + z * (w + 1) + 1;
                display_frame[i].y = top + y * (h + 1);
                display_imageView[i].setLayoutParams(display_frame[i]);

                img_display_frame[i] = (AbsoluteLayout.LayoutParams) img_imageView[i].getLayoutParams();
                img_display_frame[i].width = w;
                img_display_frame[i].height = h;
                img_display_frame[i].x = display_frame[i].x;
                img_display_frame[i].y = display_frame[i].y;
                img_imageView[i].setLayoutParams(img_display_frame[i]);

            }

            // x is the page of channel i. Each page other than dots_index is shifted by whole
            // screen widths. Frames that land off screen collapse to 1x1 at x 0.
            for (int i = 0; i < channel_max; i++) {
                int x = i / view;
                int y = (i / 2) % 2;
                int z = i % 2;

                int _x = (x - dots_index) * width;

                ui_frame[i] = (AbsoluteLayout.LayoutParams) ui_imageView[i].getLayoutParams();
                ui_frame[i].width = w;
                ui_frame[i].height = h;
                ui_frame[i].x = 0 + z * (w + 1) + 1 + _x;
                ui_frame[i].y = top + y * (h + 1);

                if ((ui_frame[i].x < 0) || (ui_frame[i].x > width))
                {
                    ui_frame[i].x = 0;
                    ui_frame[i].width = 1;
                    ui_frame[i].height = 1;
                }

                ui_imageView[i].setLayoutParams(ui_frame[i]);
            }

            // The slots from channel_max up to 16 get the same placement, so all 16 ui views are
            // always repositioned.
            for (int i = channel_max; i < 16; i++) {
                int x = i / view;
                int y = (i / 2) % 2;
                int z = i % 2;

                int _x = (x - dots_index) * width;

                ui_frame[i] = (AbsoluteLayout.LayoutParams) ui_imageView[i].getLayoutParams();
                ui_frame[i].width = w;
                ui_frame[i].height = h;
                ui_frame[i].x = 0 + z * (w + 1) + 1 + _x;
                ui_frame[i].y = top + y * (h + 1);

                if ((ui_frame[i].x < 0) || (ui_frame[i].x > width))
                {
                    ui_frame[i].x = 0;
                    ui_frame[i].width = 1;
                    ui_frame[i].height = 1;
                }

                ui_imageView[i].setLayoutParams(ui_frame[i]);
            }

        } else {
            int top = 0;
            int w = 0, h = 0, left = 0;
            if (width > height) {
                w = width;
                h = height;
                progress_view_y = 0 - progress_view_height;
                top = 0;
                left = 0;
            } else {
                top = height * 177 / 667;
                w = width - 2;
                h = w * 100 / 180;
                progress_view_y = top + h;
                left = 1;
            }

            AbsoluteLayout.LayoutParams bglp = (AbsoluteLayout.LayoutParams) bg_imageView.getLayoutParams();
            bglp.width = w;
            bglp.height = h;
            bglp.x = left;
            bglp.y = top;
            bg_imageView.setLayoutParams(bglp);

            for (int i = 0; i < 4; i++) {
                // Only four display views exist, and they are reused in turn. The one at
                // dots_index % 4 lands on screen.
                int _x = ((i - (dots_index % 4)) * width);

                display_frame[i] = (AbsoluteLayout.LayoutParams) display_imageView[i].getLayoutParams();
                display_frame[i].width = w;
                display_frame[i].height = h;
                display_frame[i].x = left + _x;
                display_frame[i].y = top;

                // The test is x > width, so in landscape a frame starting exactly at x == width
                // keeps its full size just off screen.
                if ((display_frame[i].x < 0) || (display_frame[i].x > width)) {
                    display_frame[i].x = 0;
                    display_frame[i].width = 1;
                    display_frame[i].height = 1;
                }

                display_imageView[i].setLayoutParams(display_frame[i]);

                img_display_frame[i] = (AbsoluteLayout.LayoutParams) img_imageView[i].getLayoutParams();
                img_display_frame[i].width = w;
                img_display_frame[i].height = h;
                img_display_frame[i].x = left + _x;
                img_display_frame[i].y = top;

                if ((img_display_frame[i].x < 0) || (img_display_frame[i].x > width)) {
                    img_display_frame[i].x = 0;
                    img_display_frame[i].width = 1;
                    img_display_frame[i].height = 1;
                }

                img_imageView[i].setLayoutParams(img_display_frame[i]);

            }

            for (int i = 0; i < 16; i++) {
                int _x = ((i - dots_index) * width);

                ui_frame[i] = (AbsoluteLayout.LayoutParams) ui_imageView[i].getLayoutParams();
                ui_frame[i].width = w;
                ui_frame[i].height = h;
                ui_frame[i].x = left + _x;
                ui_frame[i].y = top;

                if ((ui_frame[i].x < 0) || (ui_frame[i].x > width)) {
                    ui_frame[i].x = 0;
                    ui_frame[i].width = 1;
                    ui_frame[i].height = 1;
                }

                ui_imageView[i].setLayoutParams(ui_frame[i]);

            }

            // Read after the loop so the zoom rectangle matches the frame just placed. In quad
            // mode the zoom values are not updated.
            zoom_x = display_frame[channel_index % 4].x;
            zoom_y = display_frame[channel_index % 4].y;
            zoom_width = display_frame[channel_index % 4].width;
            zoom_height = display_frame[channel_index % 4].height;

        }

    }

    void set_channel_dot() {
        int width = ScreenHeight - ScreenWidth / 16 * 3;
        int t_margin = ScreenWidth * 48 / 64;

        group_dot_layout = (RelativeLayout) findViewById(R.id.group_dot);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) group_dot_layout.getLayoutParams();
        lp.width = width;
        lp.height = ScreenWidth / 16;
        lp.leftMargin = ScreenHeight / 16 + ScreenWidth / 16;
        lp.topMargin = t_margin;

        group_dot_layout.setLayoutParams(lp);


        // The first 16 children of group_dot must be the dot ImageViews. Each tag holds its index.
        for (int i = 0; i < 16; i++) {
            if (i < 16) {
                dots[i] = (ImageView) group_dot_layout.getChildAt(i);
                dots[i].setTag(i);
            }
        }

        switch (display_mode) {
            case 1:
                view_number = 1;
                dots_index = channel_index;
                dots_max = channel_max;
                break;
            case 4:
                view_number = 4;
                dots_index = channel_index / 4;
                // Rounds up to whole pages of four, so 6 channels give 2 dots. Any other
                // display_mode leaves view_number, dots_index and dots_max unchanged.
                dots_max = (channel_max + (view_number - 1)) / 4;
                break;
        }

        set_dot_layout();
        set_icon();
    }

    void set_dot_layout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) group_dot_layout.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int top = 0;
        if (size.x > size.y) {
            top = size.y * 58 / 667;
            top = top + (size.x - 9) / 2 * 77 / 123;
        } else {
            top = size.y * 148 / 667;
            top = top + (size.x - 9) / 2 * 77 / 123;
        }

        int _dots_max = dots_max;
        // A single page shows no dots.
        if (dots_max == 1) {
            _dots_max = 0;
        }

        // The same (size.x - 9) / 2 * 77 / 123 term is added again, plus 6px.
        top = top + (size.x - 9) / 2 * 77 / 123 + 3 + 3;
        int margin = size.x / 10 + size.y / 16;

        // With more than 4 dots, the row uses the full screen width with no side margin.
        if ((_dots_max > 4)) {
            margin = 0;
        }

        int width = size.x - margin * 2;
        int height = size.x / 10;

        lp.width = width;
        lp.height = height;
        lp.leftMargin = margin;
        lp.topMargin = top;

        group_dot_layout.setLayoutParams(lp);


        // With more than 16 dots, only the group is resized. The dots keep their previous size and
        // visibility.
        if (_dots_max > 16) {
            return;
        }

        int w = size.x / 40;
        // The dots are spread over the middle half of the row, starting at width / 4. With width
        // 300, w 9 and 3 dots, the gap is (150 - 27) / 4 = 30, so the first dot sits at 105.
        int flag = (width / 2 - w * _dots_max) / (_dots_max + 1);
        int d_width = width / 4;
        int left = d_width + flag;
        int h = size.y / 16;

        // Centers each dot vertically within size.y / 16.
        int t_margin = (h - w) / 2;

        for (int i = 0; i < 16; i++) {
            if (i < _dots_max) {
                RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) dots[i].getLayoutParams();
                dlp.width = w;
                dlp.height = w;
                dlp.leftMargin = left;
                dlp.topMargin = t_margin;

                dots[i].setLayoutParams(dlp);
                left = left + w + flag;

                dots[i].setVisibility(View.VISIBLE);
            } else {
                dots[i].setVisibility(View.INVISIBLE);
            }

            // The dot for the current page is disabled to mark it. All other dots are enabled.
            if (i == dots_index) {
                dots[dots_index].setEnabled(false);
            } else {
                dots[i].setEnabled(true);
            }
        }
    }

    @Override
    public void x2lib_PlaybackGetStartEndTimeCallFunction(long param, int date_count,
                                                          int year_start, int month_start, int day_start,
                                                          int hour_start, int minute_start, int second_start,
                                                          int year_end, int month_end, int day_end,
                                                          int hour_end, int minute_end, int second_end) {
        // The param packs the favorite index and the channel as (favorite index + 1) * 100 +
        // channel, so the last two digits give the channel. For example, 203 means channel 3.
        int channel = (int)(param % (long)100);
        H264BackupData data = new H264BackupData();

        data.start.year = year_start;
        data.start.month = month_start;
        data.start.day = day_start;
        data.start.hour = hour_start;
        data.start.min = minute_start;
        data.start.sec = second_start;

        data.end.year = year_end;
        data.end.month = month_end;
        data.end.day = day_end;
        data.end.hour = hour_end;
        data.end.min = minute_end;
        data.end.sec = second_end;

        // Years below 2000 are read as two-digit years, so 15 becomes 2015.
        if (data.start.year < 2000)
            data.start.year += 2000;
        if (data.end.year < 2000)
            data.end.year += 2000;
        // Only the year is compared here. An end in the same year but earlier in the month or day
        // is kept as it is.
        if (data.end.year < data.start.year) {
            data.end.year = data.start.year;
            data.end.month = data.start.month;
            data.end.day = data.start.day;
            data.end.hour = data.start.hour;
            data.end.min = data.start.min;
            data.end.sec = data.start.sec;
        }

        // Channels 16 and above are dropped before anything is stored, because the per-channel
        // flags hold 16 entries.
        if (channel < 16) {
            backup_load_info_flag[channel] = true;
            backup_load_flag = true;
        } else {
            return;
        }

        if (StaticServer.playback_lib() != null) {
            p2p_progress = 85;

            // The key uses the same packing as param. With favorite index 0 and channel 3, the key
            // is 103.
            StaticServer.playback_lib().set_backup_data((system_favorite_index + 1) * 100 + channel, data);
        }
        backup_load_info_flag[channel] = true;
        backup_load_flag = true;

        // Only the channel on screen refreshes backup_data and the date slider. Other channels are
        // just stored.
        if (channel == channel_index) {

            data = StaticServer.playback_lib().get_backup_data((system_favorite_index + 1) * 100 + channel_index);

            if (data != null) {
                if (backup_data == null)
                    backup_data = new H264BackupData();

                backup_data.set_date(data.start, data.end);

                // A value of -1 means the channel has no favorite entry. Column 5 must hold a
                // numeric string, or parseInt throws.
                int index = favorite_content_sequence_table[channel_index];
                if (index != -1) {
                    int type = Integer.parseInt((String) favorite_content_list.get(index).get(5));

                    if (type != 3) {
                        ShowDateSliderTimer(channel_index);
                    } else {
                        ShowDateSliderTimer(channel_index);
                    }
                }
            }
        }
    }


    @Override
    public void x2lib_DoEventCallFunction(long nCam, int index, int wparam, byte[] lparam) {

        /*
         * nCam : 裝置頻道編號
         * index : 訊息類型(message type)
         * wparam : 資料長度
         * lparam : 回傳資料
         */
        if (WhileFlag == false)
            return;

        int channel_index;
        // Above 100000 the channel is the last five digits, otherwise the last two. For example,
        // 300005 and 305 both give channel 5. Channels 16 and up are ignored.
        if (nCam > 100000)
            channel_index = (int) (nCam % 100000);
        else
            channel_index = (int) (nCam % 100);

        if (channel_index >= 16)
            return;

        switch (index) {
            default:
                break;

            case -268435453: { // 訊號中斷
                // --- 訊號遺失 ---
                show_vloss(channel_index);
                // Only one loss timeout per channel is pending, and each new loss event restarts
                // the 30 s delay.
                vloss_handler[channel_index].removeMessages(1);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = channel_index;
                vloss_handler[channel_index].sendMessageDelayed(msg, 30000L);
            }
            break;

            // --- P2P 連線進度 ---
            case 3:
                this.p2p_progress = 25;
                break;
            case 5:
                if (this.p2p_progress < 75)
                    this.p2p_progress += 5;
                break;
            case 9:
                if (this.p2p_progress < 50)
                    this.p2p_progress = 50;
                break;
            case 11:
                this.p2p_progress = 75;
                break;
            case 10:
                this.p2p_progress = 75;
                break;
            case 12:            // P2P Offline
                this.p2p_offline_flag = true;
                break;
            case 13:
                this.p2p_busy_flag = true;
                break;
            case 2:
                this.p2p_error_code = 2;
                break;

            case 2564: {        // 檔案清單
                if (StaticServer.playback_lib() != null) {
                    this.p2p_progress = 100;
                    CloseP2pMsg();
                    // The playback key is channel + (system_favorite_index + 1) * 100. For
                    // example, index 2 and channel 5 give 305.
                    StaticServer.playback_lib().set_filelist(channel_index + (this.system_favorite_index + 1) * 100, lparam, wparam);
                }
                if (channel_index == this.channel_index) {
                    int server_type, table_index;
                    String location;

                    H264BackupData backup = null;
                    // Read before the -1 check but used only after it.
                    table_index = this.favorite_content_sequence_table[channel_index];

                    // 取得最後一筆資料的結束時間
                    if (favorite_content_sequence_table[channel_index] != -1) {
                        // Entry 5 is the server type as a numeric string (parseInt throws
                        // otherwise), and entry 2 is the location. Type 4 has no backup data, so
                        // its time is never clamped.
                        server_type = Integer.parseInt((String) this.favorite_content_list.get(table_index).get(5));
                        location = (String) this.favorite_content_list.get(table_index).get(2);
                        switch (server_type) {
                            case 3: {
                                backup = p2p_server.get_backup_data(location);
                            }
                            break;

                            case 4:
                                break;

                            default:
                                backup = StaticServer.playback_lib().get_backup_data(channel_index + (this.system_favorite_index + 1) * 100);
                                break;
                        }
                    }

                    if (backup != null) {
                        // 回放時間晚於資料結束時間時, 改用結束時間
                        int time_end = backup.end.hour * 60 * 60 + backup.end.min * 60 + backup.end.sec;
                        int temp_play_time = this.playback_time.hour * 60 * 60 + this.playback_time.min * 60 + this.playback_time.sec;
                        // Year 0 means no playback time is set, so nothing is clamped. Otherwise
                        // the dates are compared field by field and the time of day in seconds.
                        // For example, 14:00:00 gives 50400, which is past an end of 12:30:15 =
                        // 45015, so playback moves to the end time.
                        boolean set_flag = this.playback_time.year != 0 && (
                                (backup.end.year < this.playback_time.year) ||
                                        (backup.end.year == this.playback_time.year && backup.end.month < this.playback_time.month) ||
                                        (backup.end.year == this.playback_time.year && backup.end.month == this.playback_time.month && backup.end.day < this.playback_time.day) ||
                                        (backup.end.year == this.playback_time.year && backup.end.month == this.playback_time.month && backup.end.day == this.playback_time.day && temp_play_time > time_end));

                        if (set_flag) {
                            this.playback_time.year = backup.end.year;
                            this.playback_time.month = backup.end.month;
                            this.playback_time.day = backup.end.day;
                            this.playback_time.hour = backup.end.hour;
                            this.playback_time.min = backup.end.min;
                            this.playback_time.sec = backup.end.sec;

                            // A year below 2000 gets 2000 added.
                            if (this.playback_time.year < 2000) this.playback_time.year += 2000;
                            set_play_icon(this.playback_time.hour, this.playback_time.min);

                            this.picker_year = playback_time.year;
                            // picker_month is kept one less than playback_time.month.
                            this.picker_month = playback_time.month - 1;
                            this.picker_day = playback_time.day;
                            this.picker_hourOfDay = this.playback_time.hour;
                            this.picker_minute = this.playback_time.min;

                            String str;
                            // time_format 0 is year/month/day, 2 is day/month/year, and any other
                            // value is month/day/year. Seconds always show as 00.
                            switch (this.time_format) {
                                case 0:
                                    str = String.format("%4d/%02d/%02d %02d:%02d:00",
                                            this.playback_time.year, this.playback_time.month, this.playback_time.day, this.playback_time.hour, this.playback_time.min);
                                    break;
                                case 2:
                                    str = String.format("%02d/%02d/%4d %02d:%02d:00",
                                            this.playback_time.day, this.playback_time.month, this.playback_time.year, this.playback_time.hour, this.playback_time.min);
                                    break;
                                default:
                                    str = String.format("%02d/%02d/%4d %02d:%02d:00",
                                            this.playback_time.month, this.playback_time.day, this.playback_time.year, this.playback_time.hour, this.playback_time.min);
                                    break;
                            }

                            final String play_date = str;
                            // TextViews must be changed on the UI thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    search_textview.setText(play_date);
                                }
                            });
                        }
                    }
                    // Runs for the selected channel even when there is no backup data.
                    ShowHourPlaySliderTimer(channel_index);
                }
            }
            break;

            case -268435445:        // 設定連線旗標
                if (StaticServer.playback_lib() != null)
                    StaticServer.playback_lib().set_connect_flag(
                            channel_index + (this.system_favorite_index + 1) * 100, true);
                break;

            case -268435444:        // 設定連線旗標
                if (StaticServer.playback_lib() != null)
                    StaticServer.playback_lib().set_connect_flag(
                            channel_index + (this.system_favorite_index + 1) * 100, true);
                break;

            case 6403: {            // NVR 設定檔
                if (StaticServer.playback_lib() != null) {
                    // Skips channels that are not NVR sub-devices (-1) or whose index is past the
                    // device list. The profile and connect flag are keyed by the parent's decode
                    // id.
                    if (this.nvr_idx_table[channel_index] != -1 && this.nvr_idx_table[channel_index] < nvr_device_list.size()) {
                        int father_decode_id = nvr_device_list.get(this.nvr_idx_table[channel_index]).father_decode_id;
                        this.p2p_progress = 80;
                        StaticServer.playback_lib().set_profile(
                                (this.system_favorite_index + 1) * 100 + father_decode_id, lparam, wparam);

                        StaticServer.playback_lib().set_connect_flag(
                                father_decode_id + (this.system_favorite_index + 1) * 100, true);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void x2lib_DoUserVideoFrameCallFunction(long nCam, int type, int lparam_count, long timestamp, byte[] pFrame, int flagI) {

        // nCam: (我的最愛索引 + 1) * 100 (或 * 100000) + 頻道編號
        // ncam % 100: 頻道編號

        if (WhileFlag == false) return;
        // nCam comes in two encodings: favorite * 100000 + channel, or favorite * 100 + channel,
        // where favorite is system_favorite_index + 1. With index 2, both 300007 and 307 mean
        // channel 7. Frames for any other favorite are dropped.
        if (nCam >= 100000) {

            int favorite_sync = (int) (nCam / 100000);
            int local_sync = this.system_favorite_index + 1;

            // 只處理目前我的最愛的資料
            if (favorite_sync != local_sync) {

                return;
            }

            nCam = (int) (nCam % 100000);           // Channel ID = No.

        } else {

            // 只處理目前我的最愛的資料
            int favorite_sync = (int) (nCam / 100);
            int local_sync = this.system_favorite_index + 1;

            if (favorite_sync != local_sync) {

                return;
            }

            nCam = (int) (nCam % 100);              // Channel ID = No.
        }

        if (nCam < 0 || nCam >= 16) return;

        int channel = (int) nCam;

        // NVR 子機: 轉換為解碼編號
        if (nvr_idx_table[channel] != -1 && nvr_idx_table[channel] < this.nvr_device_list.size()) {

            NVRDeviceInfo nvr_device_info = this.nvr_device_list.get(this.nvr_idx_table[channel]);
            if (flagI < 0 || flagI >= nvr_device_info.decode_id_list.length || nvr_device_info.decode_id_list[flagI] == -1)
                return;

            nCam = nvr_device_info.decode_id_list[flagI];
        }

        if (nCam >= 0 && nCam < 16 && lparam_count > 0) { // *** 16Ch ***

            // Marks the channel busy while this frame is handled. Every return after this point
            // must clear it again.
            VideoLock[(int) nCam] = true;

            // *** 連線成功-訊號中斷暫存器狀態 ***
            this.vloss_handler[(int) nCam].removeMessages(1);

            // On the first frame after a connect, the decode state goes back to 0 and waits for a
            // new parameter set.
            if (this.connect_success_flag[(int) nCam] == false) {
                this.connect_success_flag[(int) nCam] = true;
                this.begin_decode_flag[(int) nCam] = 0;
            }

            // *** 連接成功-進度條 ***
            if (this.p2p_progress < 100) {
                this.p2p_progress = 100;
                CloseP2pMsg();
            }

            if (nCam < 16) {

                // *** 顯示連線狀態, 解碼-連線成功 ***
                if (h264_connect[(int) nCam] == false) {
                    VideoLock[(int) nCam] = false;
                    return;
                }

                // 只解目前顯示頁面上的頻道
                int h264_id = this.channel_index / this.view_number * this.view_number;
                if (nCam >= h264_id && nCam < h264_id + this.view_number) {

                    // Byte 4, the NAL header, is read below, so at least 5 bytes are required, and
                    // lparam_count must not exceed the buffer.
                    if (pFrame == null || lparam_count < 5 || lparam_count > pFrame.length) {
                        VideoLock[(int) nCam] = false;
                        return;
                    }

                    // ** [0..3]=start code, [4]=NAL header **
                    int base_idx = skip_sei_aud(pFrame, lparam_count);
                    int size = lparam_count - base_idx;

                    if (this.begin_decode_flag[(int) nCam] == 0) {

                        // 103 (0x67) is an H.264 SPS NAL header and starts mode 1. 64 (0x40) is an
                        // H.265 VPS header and starts mode 2. Decoding begins only on one of
                        // these, so frames before the first parameter set are dropped.
                        if (pFrame[base_idx + 4] == 103) {
                            this.begin_decode_flag[(int) nCam] = 1;

                            // *** 尚未建立 Surface 時建立並初始化解碼器 ***
                            if (this.display_surface[(int) (nCam % 4)] == null) {
                                this.display_surface[(int) (nCam % 4)] = new Surface(display_imageView[(int) (nCam % 4)].getSurfaceTexture());

                                StaticServer
                                        .decode_init((int) (nCam % 4), this.display_surface[(int) (nCam % 4)], 0);
                            }
                        } else if (pFrame[base_idx + 4] == 64) {
                            this.begin_decode_flag[(int) nCam] = 2;

                            // *** 尚未建立 Surface 時建立並初始化解碼器 ***
                            if (this.display_surface[(int) (nCam % 4)] == null) {
                                this.display_surface[(int) (nCam % 4)] = new Surface(display_imageView[(int) (nCam % 4)].getSurfaceTexture());

                                StaticServer
                                        .decode_init((int) (nCam % 4), this.display_surface[(int) (nCam % 4)], 1);
                            }
                        } else {

                            // Counts frames that arrive before a parameter set, shared by all
                            // channels. Only when fullhd_flag is 1 and the count passes 60 is
                            // playback restarted in quality mode 0. The count then returns to 0
                            // whether or not a restart happened.
                            this.p2p_connect_error_count++;

                            // 超過 60 次時以畫質模式 0 重新回放
                            if (this.fullhd_flag == 1 && p2p_connect_error_count > 60) {
                                int table_id = this.favorite_content_sequence_table[(int) nCam];

                                if (table_id != -1) {
                                    String location = (String) this.favorite_content_list.get(table_id).get(2);
                                    int server_type = Integer.parseInt((String) this.favorite_content_list.get(table_id).get(5));

                                    // Entry 39 must hold an Integer, because the cast unboxes it.
                                    int key = (int) this.favorite_content_list.get(table_id).get(39);

                                    // Only P2P entries (type 3) restart. Setting p2p_video_mode to
                                    // 0 afterwards keeps the restart from repeating.
                                    if (server_type == 3 && p2p_video_mode != 0) {
                                        p2p_server.P2P_playback_stop(this, P2P_CamID, 1, key);

                                        String playback_date = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
                                        String play_time = String.format("%02d:%02d:%02d", playback_time.hour % 24, playback_time.min, playback_time.sec);

                                        P2P_channel = (int) nCam;
                                        p2p_server.P2P_playback_h264_mulit_ch(this.p2p_interface, location, P2P_channel, playback_date, play_time, 0, p2p_channel_list, this.system_favorite_index, p2p_decode_id_list, key);

                                        p2p_video_mode = 0;
                                    }
                                }

                                p2p_connect_error_count = 0;
                            }
                        }
                    }

                    // Decode
                    int live_play_mode = 0;
                    int flag = -1;
                    // begin_decode_flag 0 waits, 1 decodes H.264 to the slot Surface, 2 decodes
                    // H.265 to it, and 3 decodes with no Surface. With H264DecodeMode 0 nothing is
                    // decoded, flag stays -1 and the time label is not updated.
                    if (this.begin_decode_flag[(int) nCam] != 0 && WhileFlag) {
                        if (WhileFlag == false) {
                            VideoLock[(int) nCam] = false;
                            return;
                        }

                        if (H264DecodeMode != 0) {

                            // 多個鏡頭對一個 SurfaceView
                            if (this.begin_decode_flag[(int) nCam] == 1) {
                                live_play_mode = 0;
                                flag = StaticServer.DecodeStream(pFrame, base_idx, size, (int) nCam, flagI, timestamp, live_play_mode, (int) (nCam % 4), this.system_favorite_index, this.display_surface[(int) (nCam % 4)]);

                            } else if (this.begin_decode_flag[(int) nCam] == 2) {
                                live_play_mode = 1;
                                flag = StaticServer.DecodeStream(pFrame, base_idx, size, (int) nCam, flagI, timestamp, live_play_mode, (int) (nCam % 4), this.system_favorite_index, this.display_surface[(int) (nCam % 4)]);

                            } else if (this.begin_decode_flag[(int) nCam] == 3) {
                                live_play_mode = 1;
                                flag = StaticServer.DecodeStream(pFrame, base_idx, size, (int) nCam, flagI, timestamp, live_play_mode, (int) (nCam % 4), this.system_favorite_index, null);

                            }

                            // *** 錄影 ***
                            if (VideoRecEndFlag == false) {
                                if (VideoRecFlag) {
                                    // The recorder follows the selected channel's mode, not
                                    // nCam's. Mode 2 goes to FFmpegRecVideo and any other mode to
                                    // StreamRecVideo.
                                    if (this.begin_decode_flag[this.channel_index] == 2)
                                        FFmpegRecVideo(pFrame, lparam_count, 0, 0);

                                    else
                                        StreamRecVideo(pFrame, lparam_count, 0, 0);

                                }
                            }
                        }
                    }

                    if (flag != -1) {

                        // *** 更新回放時間 ***
                        if (nCam == this.channel_index) {

                            // timestamp is in seconds, hence * 1000 for Date. The label is rebuilt
                            // only when the timestamp changes, not for every frame of the same
                            // second.
                            if (timestamp != prev_playback_time[(int) nCam]) {

                                Date mDate = new Date(timestamp * 1000);

                                SimpleDateFormat sdf;
                                switch (this.time_format) {
                                    case 0:
                                        sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                        break;
                                    case 2:
                                        sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                        break;
                                    default:
                                        sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                        break;
                                }

                                String strRecTime = sdf.format(mDate);

                                String str = String.format("%s: %s", getResources().getString(R.string.playback_time), strRecTime);
                                SetPlaybackTimeLabel(str);
                                prev_playback_time[(int) nCam] = timestamp;
                            }
                        }

                        if (this.h264_connect_flag[(int) nCam] == false) {

                            // This tests byte 4 of the raw buffer, so the connected state is shown
                            // only for a frame that starts directly with an SPS or VPS. The status
                            // message is then sent once per connection.
                            if (lparam_count > 4 && (pFrame[4] == 103 || pFrame[4] == 64)) {

                                this.h264_connect_flag[(int) nCam] = true;

                                // *** 顯示連線狀態, 解碼-連線成功 ***
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.arg1 = (int) nCam;

                                this.view_status_handler[(int) nCam].removeMessages(2);
                                this.view_status_handler[(int) nCam].sendMessage(msg);
                            }
                        }

                        if (snap_first_flag[(int) nCam] == false) {

                            snap_first_flag[(int) nCam] = true;
                        }
                    }
                }
            }

            VideoLock[(int) nCam] = false;
        }
    }

    /**
     * Returns where the frame's first NAL unit other than SEI (6) or AUD (9) starts: 0, or the
     * 4-byte start code of the unit that follows them. pFrame holds lparam_count bytes, at least 5.
     */
    static int skip_sei_aud(byte[] pFrame, int lparam_count) {
        int base_idx = 0;
        int size = lparam_count;

        // ** 略過 SEI (6) 及 AUD (9) **
        int idx = base_idx;
        int idr_info = pFrame[4] & 0x1F;
        // Skips leading SEI (6) and AUD (9) units by moving base_idx to the next
        // 4-byte start code 00 00 00 01 and shrinking size to the bytes left.
        // Three-byte start codes are not recognized, and with no further start code
        // the loop stops at the current unit.
        while (idr_info == 9 || idr_info == 6) {

            boolean start_flag = false;
            for (idx = base_idx + 4; idx < size && idx + 4 < lparam_count; idx++) {

                if (pFrame[idx] == 0x00 && pFrame[idx + 1] == 0x00 && pFrame[idx + 2] == 0x00 && pFrame[idx + 3] == 0x01) {

                    base_idx = idx;
                    idr_info = pFrame[idx + 4] & 0x1F;
                    size = lparam_count - base_idx;

                    start_flag = true;
                    break;
                }
            }
            if (start_flag == false || idx >= size)
                break;
        }
        return base_idx;
    }

    // 回放時間顯示更新
    void SetPlaybackTimeLabel(String s_out) {

        // Posts only when the text differs, and drops any older pending message 6 so only the
        // newest label is applied.
        boolean flag = !this.PlaybackTime_textview.getText().equals(s_out);
        if (flag) {
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = s_out;

            this.ui_handler.removeMessages(6);
            this.ui_handler.sendMessage(msg);
        }
    }

    void check_snap_yuv(String user_key_str, String snap_type, String SystemFavorite_index_str, byte[] bmpByte, int width, int height) {
        // Nothing is saved without a user key; null, empty and the literal "NULL" all stop here.
        if (user_key_str == null || user_key_str.length() <= 0 || user_key_str.equals("NULL"))
            return;

        String file_folder = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + this.getPackageName() + "/snap";
        String img_name = String.format("%s/%s-%s-%s.tmp", file_folder, user_key_str, snap_type, SystemFavorite_index_str);

        // 壓縮為 JPEG 儲存
        File img_file = new File(file_folder);

        if (!img_file.exists()) {
            // mkdir creates only the last folder level.
            img_file.mkdir();
        }

        try {
            FileOutputStream os = new FileOutputStream(img_name);
            // bmpByte must be NV21, width * height * 3 / 2 bytes. For example, 640 x 480 needs
            // 460800. The file keeps the .tmp name although it holds a JPEG at quality 100.
            YuvImage yuvImage = new YuvImage(bmpByte, ImageFormat.NV21, width, height, null);
            Rect rect = new Rect(0, 0, width, height);
            yuvImage.compressToJpeg(rect, 100, os);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void x2lib_DoUserAudioFrameCallFunction(long nCam, int type, int size, long timestamp, int rate, byte[] pFrame, int id, int flag) {
        if (WhileFlag == false)
            return;

        // nCam: (我的最愛索引 + 1) * 100 (或 * 100000) + 頻道編號
        // ncam % 100: 頻道編號
        if (nCam >= 100000) {
            int favorite_sync = (int) (nCam / 100000);
            int local_sync = this.system_favorite_index + 1;

            // 只處理目前我的最愛的資料
            if (favorite_sync != local_sync) {
                return;
            }

            nCam = (int) (nCam % 100000); // Channel ID = No.

        } else {
            // The short form is reduced to the channel with no favorite check.
            nCam = (int) (nCam % 100);
        }

        if (nCam < 0 || nCam >= 16) return;

        // NVR 子機: 轉換為解碼編號
        if (nvr_idx_table[(int) nCam] != -1 && nvr_idx_table[(int) nCam] < this.nvr_device_list.size()) {

            NVRDeviceInfo nvr_device_info = this.nvr_device_list.get(this.nvr_idx_table[(int) nCam]);
            if (id < 0 || id >= nvr_device_info.decode_id_list.length || nvr_device_info.decode_id_list[id] == -1) return;
            nCam = nvr_device_info.decode_id_list[id];
        }

        if (this.h264_connect[(int) nCam] == false) {
            return;
        }

        // 只播放目前選取頻道的聲音
        if (AudioPauseFlag == false && nCam == this.channel_index) {

            // Cam audio Rate
            if (rate > 0 && rate != this.cam_audio_rate)
                this.cam_audio_rate = rate;

            StaticServer.DecodeAudio(pFrame, size, (int) nCam, id, timestamp, flag, (int) (nCam % 4), this.system_favorite_index, this.video_rec_mode, this.cam_audio_rate);
        }
    }

    @Override
    public void x2lib_DoUserYUVDataCallFunction(long nCam, int flag, int width, int height, long timestamp, byte[] yuvFrame) {
        // nCam: (我的最愛索引 + 1) * 100 + 頻道編號
        // ncam % 100: 頻道編號
        int favorite_sync = (int) (nCam / 100);
        int local_sync = this.system_favorite_index + 1;
        if (favorite_sync != local_sync) return;

        nCam = (int) (nCam % 100);


        if (width != this.yuv_image_width || height != this.yuv_image_height) {
            this.yuv_image_width = width;
            this.yuv_image_height = height;
        }
    }

    /**
     * Builds a capture file name from the current time. The first try is path +
     * "yyyyMMdd_HHmmss.jpg", and later tries add "-01" to "-29" before ".jpg". If all 30 names
     * exist, the "-29" name is returned anyway.
     */
    static String get_capture_filename(String path) 
    {
        String name="";
        File file;
    	SimpleDateFormat time_format  = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date curDate = new Date();
        
        // Thirty tries share one Date, so every candidate uses the same second and differs only in
        // its suffix.
        for(int i=0;i<30;i++)
        {
        	if(i==0)
        		name = (path + time_format.format(curDate) + ".jpg");
        	else
        		name = String.format("%s%s-%02d.jpg",path, time_format.format(curDate),i);
        	
        	file = new File(name);
        	if(!file.exists())
        		break;
        }
    	return name;
    }
	
    /**
     * Returns a full .jpg file name, not the folder.
     */
    public static String get_capture_path() 
    {
        File file;
        File storage_dir = Environment.getExternalStorageDirectory();
        String file_path = storage_dir+"/DCIM/IPVideo/";
        	
        // mkdir creates only the last level, so DCIM must exist before IPVideo can be made inside
        // it.
        file = new File(storage_dir+"/DCIM/");
        if(!file.exists())
        	file.mkdir();
        	
        file= new File(file_path);
        if(!file.exists())
        	file.mkdir();
        	
        return get_capture_filename(file_path);
    }
	
	/**
	 * Clears all 16 view slots, then opens BackupActivity for the current channel. Nothing opens
	 * if that channel has no favorite entry.
	 */
	void backup_button_click() 
	{
		int i,index;
		
		if(touch_mode)
			close_touch_view();
		
		if(tableview_flag) 
			close_tableview();
		
 		stop_playback();
		clean_display_imageView();
	        
		for (i = 0; i < 16; i++) 
		{
			if (ui_imageView[i].getVisibility() != View.VISIBLE)
				ui_imageView[i].setVisibility(View.VISIBLE);
			
			if (wait_icon_flag[i] == true)
				disable_wait_icon(i);
            
            device_name[i] = "";
			playback_time_table[i] = 0;
			playback_delay_table[i] = 1;
			connect_count[i] = 0;
			vloss_flag[i] = false;
			get_rectime_url[i] = "";
			get_rectime_port[i] = 0;
			backup_load_info_flag[i] = false;
			h264_connect_flag[i] = false;
			prev_playback_time[i] = 0;
			begin_decode_flag[i]=0;
		}

		backup_load_flag=true;
		// -1 in the sequence table marks an empty slot.
		index = favorite_content_sequence_table[channel_index];
        if (index != -1) 
        {
            // Favorite entries are positional: 5 is the type as a String, 2 the url, 3 and 4 the
            // credentials, 12 the port and 13 the channel as Integer.
            int device_type = Integer.parseInt((String) favorite_content_list.get(index).get(5));
            String device_url = (String) favorite_content_list.get(index).get(2);
            int device_port = (Integer) favorite_content_list.get(index).get(12);
            String username = (String) favorite_content_list.get(index).get(3);
            String password = (String) favorite_content_list.get(index).get(4);
            int device_channel = (Integer) favorite_content_list.get(index).get(13);
            int video_mode = fullhd_flag;
        	speaker_eanble_flag=true;
            
            Intent intent=new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt ("decode_id", channel_index);
            bundle.putInt ("device_type",device_type);
			bundle.putString("url",device_url);
			bundle.putInt("port",device_port);
			bundle.putString("username",username);
			bundle.putString("password",password);
			bundle.putInt("channel" , device_channel);
			bundle.putInt ("video_mode", video_mode);
			bundle.putBoolean("speaker_eanble_flag", speaker_eanble_flag);
			bundle.putBoolean("video_ff_eanble_flag", true);
	        bundle.putFloat("timebias",(float)0);
	        bundle.putInt("favorite_index", system_favorite_index);
	        
	        bundle.putInt("backup_data_start_year", backup_data.start.year);
	        bundle.putInt("backup_data_start_month", backup_data.start.month);
	        bundle.putInt("backup_data_start_day", backup_data.start.day);
	        bundle.putInt("backup_data_start_hour", backup_data.start.hour);
	        bundle.putInt("backup_data_start_min", backup_data.start.min);
	        bundle.putInt("backup_data_start_sec", backup_data.start.sec);
	        
	        bundle.putInt("backup_data_end_year", backup_data.end.year);
	        bundle.putInt("backup_data_end_month", backup_data.end.month);
	        bundle.putInt("backup_data_end_day", backup_data.end.day);
	        bundle.putInt("backup_data_end_hour", backup_data.end.hour);
	        bundle.putInt("backup_data_end_min", backup_data.end.min);
	        bundle.putInt("backup_data_end_sec", backup_data.end.sec);
	        intent.putExtras(bundle);
			intent.setClass(ctx, BackupActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	        // Result code 20 identifies this request when BackupActivity returns.
	        startActivityForResult(intent, 20);
		}
		
	}
	
	/**
	 * In single view, a zoomed image is reset first and the method returns, so leaving takes a
	 * second press. In multi view with touch mode on, it only switches back to the multi view.
	 * Otherwise it tears everything down and finishes.
	 */
	void back_button_click() 
	{
		boolean close_flag = false;
 		
		ArrayList<Integer> list=new ArrayList<Integer>();
		boolean p2p_connect_flag=false;
		
		if (channel_max == 1) 
		{
			if ((h264_scale.display_x != h264_scale.src_x)){
				h264_scale.reset();
				zoom_imageview(channel_index, 0);
				return;
			} 
			else if ((h264_scale.display_width != h264_scale.src_width && h264_scale.display_height != h264_scale.src_height)) {
				h264_scale.reset();
				zoom_imageview(channel_index, 0);
				return;
			} else
				close_flag = false;
		} 
		else if (touch_mode)
			close_flag = true;
		
		
		if(close_flag != true)
		{
			int threadID=0;
            
			WhileFlag = false;
			swipe_info_timer.removeCallbacks(SwipeInfoTimer);
          
	        // Decoders 0 to 3 are stopped before the disconnects and again after them.
	        for (threadID=0;threadID<4;threadID++) 
	        {
	        	StaticServer.DecodeStop(threadID);
	        	StaticServer.decode_exit(threadID);	
	        	StaticServer.DecodeEnd(threadID);
			}
	        
            save_system_info();
            if(video_rec_flag)
            {
                stop_record();
            }
			
			X2_init_flag=false;
     	    AudioEndFlag = true;
     	    
     	    if(touch_mode){
     	        close_touch_view();
     	    }
     	    
     	    ui_handler.removeMessages(4);
     	    ui_handler.removeMessages(3);
     	    ui_handler.removeMessages(5);
     	    for(int i=0;i<16;i++)
     	    	vloss_handler[i].removeMessages(1);
			
			int favorite_index;
            for (threadID=0;threadID<16;threadID++) 
            {
            	x2_connect[threadID] = false;
            	h264_connect[threadID]=false;
            	
                favorite_index = favorite_content_sequence_table[threadID];
                if (favorite_index != -1)
                {
                    if(favorite_index < favorite_content_list.size()) 
                    {
                        String iVstr = (String) favorite_content_list.get(favorite_index).get(2);
                        int p2p_channel = (Integer) favorite_content_list.get(favorite_index).get(39);
                        int iType = Integer.parseInt((String) favorite_content_list.get(favorite_index).get(5));
                        switch(iType)
                        {
                            case 3:
                                if (nvr_father_table[threadID] != -1) //NVR extension Device Playback
                                {
                                    int count=0;
                                    int [] ret=p2p_server.get_profile(iVstr);
                                    if(ret!=null)
                                    {
                                    	// Adds the profile of each of the line's 32 channels.
                                    	for(count=0;count<8*4;count++)
                                    		list.add(ret[count]);
                                    }
                                    p2p_connect_flag = p2p_server.get_connect_flag(iVstr);
                                	if(live_to_playback_mode)
                                		p2p_server.P2P_playback_stop(this, iVstr, 1,p2p_channel);
                                	else
                                		p2p_server.P2P_playback_stop(this, iVstr, 1,p2p_channel);
                                }
                                break;
                            case 1:	
                                if (nvr_father_table[threadID] != -1) //NVR extension Device Playback
                                	StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + threadID);
                                break;
                        }

                        switch (iType) 
                        {
                            case 0:
                            case 2:
                            case 5:
                            case 7:
                            case 9:
                            	// Only views in the same group of four as the current channel are
                            	// disconnected. For example, channel 6 covers views 4 to 7.
                            	if ((threadID / 4) == (channel_index / 4))
                            		StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + threadID);
                            	break;
                        }
                        
                    }
                }
                vloss_handler[threadID].removeMessages(1);
            }
            
            for (threadID=0;threadID<4;threadID++) 
	        {
	        	StaticServer.DecodeStop(threadID);
	        	StaticServer.decode_exit(threadID);	
	        	StaticServer.DecodeEnd(threadID);
			}
            
            H264DecodeMode=0;
            
            AudioEndFlag=true;
     	    stream_tool.stop();
     	
            // The P2P library is shut down and its id cleared only when playback was not entered
            // from live view.
            if(live_to_playback_mode != true)
            {
            	StaticServer.p2p_lib_exit();
            	StaticServer.p2p_set_id("");
            }
            
			RecExit(0);
			if(alarm_playback_mode)
				save_playback_info(2);
			StaticServer.playback_lib_exit();
			
			// wait until each view releases its video lock, giving up after a number of rounds
			int exit_time=0;
			int i=0;
			while(i<16)
			{
				if(VideoLock[i]!=true)
				{
					i++;
				}
				else
				{
					try
					{
						Thread.sleep(1*1000);
					}
					catch(InterruptedException  err)
					{
						err.printStackTrace();
					}
					// exit_time counts every pass, free views included, and is checked only after
					// a sleep. If all views stay locked, this means at most 17 one-second sleeps.
					if(exit_time >  30/2)
						break;
				}
				exit_time++;
			}
			
			if(audio_enable_flag)
			{
				if(h264_audio!=null)
				{
			        h264_audio.rec_stop();
	    			h264_audio.rec_exit();
			  		h264_audio.audio_stop();
			  		h264_audio=null;
				}
			}
			
			if(nvr_device_list!=null)
			{
				nvr_device_list.clear();
				nvr_device_list=null;
			}
            
            if(play_favorite_index_list.size()>0)
            	play_favorite_index_list.clear();
            
            // Returning to live view sends back the P2P connect state and profile list under
            // result code 18.
            if(live_to_playback_mode)
            {
            	Intent intent=getIntent();
            	Bundle bundle = new Bundle();
	            bundle.putBoolean("playback_to_live_mode", live_to_playback_mode);
	            bundle.putBoolean("playback_p2p_connect_flag", p2p_connect_flag);
	            bundle.putIntegerArrayList("playback_p2p_profile_flag",list);
	            intent.putExtras(bundle);
		        setResult(18,intent);
            }
     	    finish();
		}
		else
		{
	       	SingleViewToMultiView();
		}
		
	}
	
	public void datePicker(View v) 
	{
		// A zero year means the picker has never been set, so it starts from the current date and
		// time once.
		if(picker_year==0)
	  	{
	    	Calendar c = Calendar.getInstance();
	    	picker_year = c.get(Calendar.YEAR);
	    	picker_month = c.get(Calendar.MONTH);
	    	picker_day = c.get(Calendar.DAY_OF_MONTH);
	    	picker_hourOfDay = c.get(Calendar.HOUR_OF_DAY);
	    	picker_minute = c.get(Calendar.MINUTE);
	  	}
		if(enable_CalendarPicker_flag)
		{
			// Calendar months count from 0, while the calendar view expects them from 1.
			h264_calendar.setDate(picker_year, picker_month+1, picker_day,backup_data,load_backup_data);
			h264_calendar.setVisibility(ImageView.VISIBLE);
		}
		else
		{
	        // DatePickerDialog takes the month as stored, counting from 0.
	        new DatePickerDialog(v.getContext(), 3, new date_picker_listener(), picker_year, picker_month, picker_day) .show();
		}
    }

	/**
	 * Moves playback to another day when one is picked. Month arrives zero-based (the picker's),
	 * so month + 1 is what is stored and compared. Picking the current date does nothing.
	 */
	void chooseDate(int year, int month, int day) {
		picker_year = year;
		picker_month = month;
		picker_day = day;
		if ((year != playback_time.year)
				|| (month + 1 != playback_time.month)
				|| (day != playback_time.day)) {
			playback_time.year = year;
			playback_time.month = month + 1;
			playback_time.day = day;
			// A two-digit year such as 24 becomes 2024.
			if (playback_time.year < 2000)
				playback_time.year += 2000;
			// Streams restart only if the date has a recording entry on the seekbar; otherwise
			// playback_time still holds the new date but nothing is stopped or restarted.
			for (int cnt = 0; cnt < seekbar_total; cnt++) {
				if ((rec_year_table != null)
						&& (rec_year_table[cnt] == playback_time.year)
						&& (rec_mon_table[cnt] == playback_time.month)
						&& (rec_day_table[cnt] == playback_time.day)) {
					// The first matching entry wins; the return below skips any later duplicate of
					// the same date.
					date_seekbar.setProgress(cnt);
					if (favorite_content_list.size() > 0) {
						// Every stream is stopped in this first pass before any is restarted in
						// the second pass.
						for (int i = 0; i < 16; i++) {
							if (i < 36) {
								int content_total_index = favorite_content_sequence_table[i];
								if (content_total_index != -1) {
									// device type code is stored as text in column 5
									int device_type = Integer.parseInt((String) favorite_content_list.get(
											content_total_index).get(5));
									String favorite_CamID = (String) favorite_content_list.get(
											content_total_index).get(2);
									int favorite_nvr_id = (Integer) favorite_content_list.get(
											content_total_index).get(39);
									int favorite_channel = ((Integer) favorite_content_list.get(content_total_index).get(13)).intValue();

									switch (device_type) {
									case 1:
										if (nvr_father_table[i] != -1) {
											// Playback ids are (favorite + 1) * 100 + view, e.g.
											// favorite 0, view 3 gives 103, so ids stay distinct
											// while there are fewer than 100 views.
											StaticServer.playback_lib().playback_stop(
													(system_favorite_index + 1) * 100 + i);
										}
										break;
									case 3:
										if (nvr_father_table[i] != -1) {
											p2p_server.P2P_playback_stop(p2p_interface,
													favorite_CamID, 1, favorite_nvr_id);
										}
										break;
									}
									// Single cameras are stopped only when they sit in the same
									// group of four as channel_index. For example, channel_index 5
									// covers views 4..7. NVR and P2P devices (types 1 and 3) are
									// stopped whatever page they are on.
									if ((i / 4) == (channel_index / 4)) {
										switch (device_type) {
										case 0:
										case 2:
										case 5:
										case 7:
										case 9:
											StaticServer.playback_lib().playback_stop(
													(system_favorite_index + 1) * 100 + i);
											break;
										}
									}
								}
							}
						}
						for (int i = 0; i < 16; i++) {
							if (i < 36) {
								int content_total_index = favorite_content_sequence_table[i];
								if (content_total_index != -1) {
									int device_type = Integer.parseInt((String) favorite_content_list.get(
											content_total_index).get(5));
									String favorite_CamID = (String) favorite_content_list.get(
											content_total_index).get(2);
									int favorite_nvr_id = (Integer) favorite_content_list.get(
											content_total_index).get(39);
									int favorite_channel = ((Integer) favorite_content_list.get(content_total_index).get(13)).intValue();
									int flag = fullhd_flag;

									switch (device_type) {
									case 0:
									case 2:
									case 5:
									case 7:
									case 9:
										StaticServer.playback_lib().get_filelist(
												(system_favorite_index + 1) * 100 + i);
										StaticServer.playback_lib().playback_start_time(
												i + (system_favorite_index + 1) * 100,
												playback_time.year, playback_time.month,
												playback_time.day, playback_time.hour,
												playback_time.min, playback_time.sec);
										break;
									case 3:
										if (nvr_father_table[i] != -1) {
											int[] channel_list;
											channel_list = new int[32];
											// All 32 NVR slots start at 0, so a slot left at 0 is
											// not requested.
											for (int ii = 0; ii < 32; ii++) {
												channel_list[ii] = 0;
											}
											int[] decode_id_list;
											decode_id_list = new int[32];
											for (int ii = 0; ii < 32; ii++) {
												decode_id_list[ii] = 0;
											}
											if (nvr_idx_table[i] != -1) {
												if ((nvr_device_list != null)
														&& (nvr_idx_table[i] < nvr_device_list.size())) {
													NVRDeviceInfo nvr_device_info = (NVRDeviceInfo) nvr_device_list.get(nvr_idx_table[i]);
													for (int ii = 0; ii < 32; ii++) {
														if (nvr_device_info.channel_list[ii] != 0) {
															boolean camera_checked = true;
															// In alarm playback every channel the NVR reports is
															// requested. Otherwise only channels whose favorite
															// position falls in the current group of four are
															// requested.
															if (alarm_playback_mode == false) {
																camera_checked = false;
																if (favorite_content_channel_table[ii] != -1) {
																	if ((favorite_content_channel_table[ii] / 4) == (channel_index / 4)) {
																		camera_checked = true;
																	}
																}
															}

															if (camera_checked) {
																channel_list[ii] = nvr_device_info.channel_list[ii];
																decode_id_list[ii] = nvr_device_info.decode_id_list[ii];
															}
														}
													}
												}
											}
											String rec_date = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
											// hour % 24 keeps the time string within 00..23, e.g.
											// hour 25 is sent as 01.
											String rec_time = String.format("%02d:%02d:%02d", playback_time.hour % 24, playback_time.min, playback_time.sec);
											// With p2p_video_mode 0 the stream is requested with
											// flag 0 rather than fullhd_flag; type 1 devices
											// always get fullhd_flag.
											if (p2p_video_mode == 0)
												flag = 0;

											P2P_channel = favorite_channel;
											// The request's channel and decode tables are copied
											// into fields, so they keep the values of the last P2P
											// device started in this loop.
											for (int ii = 0; ii < 32; ii++) {
												p2p_channel_list[ii] = channel_list[ii];
												p2p_decode_id_list[ii] = decode_id_list[ii];
											}

											P2P_CamID = favorite_CamID;
											P2P2_Flag = favorite_nvr_id;
											p2p_server.P2P_get_nvr_filelist_short_format(p2p_interface,
													favorite_CamID, rec_date, favorite_nvr_id);
											P2P_channel = favorite_channel;

											p2p_server.P2P_playback_h264_mulit_ch(
													p2p_interface, favorite_CamID,
													favorite_channel, rec_date,
													rec_time, flag,
													channel_list,
													system_favorite_index,
													decode_id_list,
													favorite_nvr_id);
										}
										break;
									// Type 1 sends only the channel list; no decode ids are passed
									// to playback_start_time_mulit_ch.
									case 1:
										if (nvr_father_table[i] != -1) {
											StaticServer.playback_lib().get_filelist(
													(system_favorite_index + 1) * 100 + i);

											//send the search list to nvr
											int[] channel_list;
											channel_list = new int[32];
											for (int ii = 0; ii < 32; ii++) {
												channel_list[ii] = 0;
											}

											if (nvr_idx_table[i] != -1) {
												if ((nvr_device_list != null)
														&& (nvr_idx_table[i] < nvr_device_list.size())) {
													NVRDeviceInfo nvr_device_info = (NVRDeviceInfo) nvr_device_list.get(nvr_idx_table[i]);
													for (int ii = 0; ii < 32; ii++) {
														if (nvr_device_info.channel_list[ii] != 0) {
															boolean camera_checked = true;
															if (alarm_playback_mode == false) {
																camera_checked = false;
																if (favorite_content_channel_table[ii] != -1) {
																	if ((favorite_content_channel_table[ii] / 4) == (channel_index / 4)) {
																		camera_checked = true;
																	}
																}
															}

															if (camera_checked) {
																channel_list[ii] = nvr_device_info.channel_list[ii];
															}
														}
													}
												}
											}

											StaticServer.playback_lib().playback_start_time_mulit_ch(
													i + (system_favorite_index + 1) * 100,
													playback_time.year, playback_time.month,
													playback_time.day, playback_time.hour,
													playback_time.min, playback_time.sec,
													flag,
													channel_list);
										}
										break;
									}
								}
							}
						}
					}
					return;
				}
			}

		}
	}

	/**
	 * Confirms the picked date and time: stops the current streams, clears the per-view state,
	 * then restarts every favorite slot at the picked minute.
	 */
	void ok_touchup() {

		// An empty search_date makes this a no-op.
		if (search_date.length() > 0) {
			if (system_favorite_index >= 0) {
				// The stop pass runs only when system_favorite_index is within favorite_list. The
				// restart pass below checks only that favorite_content_list is non-empty.
				if ((favorite_list != null)
						&& (system_favorite_index < favorite_list.size())) {
					for (int i = 0; i < 16; i++) {

						// Here the view index i picks the favorite entry directly, as in chooseDate.
						int content_total_index = favorite_content_sequence_table[i];
						if (content_total_index != -1) {
							int device_type = Integer.parseInt((String) favorite_content_list.get(content_total_index).get(5));
							String favorite_CamID = (String) favorite_content_list.get(content_total_index).get(2);
							int favorite_nvr_id = (Integer) favorite_content_list.get(content_total_index).get(39);
							int favorite_channel = ((Integer) favorite_content_list.get(content_total_index).get(13)).intValue();

							switch (device_type) {
							case 1:
								if (nvr_father_table[i] != -1) {
									StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
								}
								break;
							case 3:
								if (nvr_father_table[i] != -1) {
									p2p_server.P2P_playback_stop(PlaybackActivity.this,
											favorite_CamID, 1, favorite_nvr_id);
								}
								break;
							}

							if ((i / 4) == (channel_index / 4)) {
								switch (device_type) {
								case 0:
								case 2:
								case 5:
								case 7:
								case 9:
									StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
									break;
								}
							}

						}
					}
				}
			}

			clean_display_imageView();
			PlaybackTime_textview.setText("");
			// Resets all 16 views so that stale frames, wait icons, video-loss marks and decode
			// timing from the old position do not carry into the new one.
			for (int cnt = 0; cnt < 16; cnt++) {
				if (ui_imageView[cnt].getVisibility() != View.VISIBLE) {
					ui_imageView[cnt].setVisibility(View.VISIBLE);
				}
				if (wait_icon_flag[cnt] == true) {
					disable_wait_icon(cnt);
				}
				vloss_flag[cnt] = false;
				h264_connect_flag[cnt] = false;
				prev_playback_time[cnt] = 0;
				begin_decode_flag[cnt] = 0;
			}

			// picker_month is zero-based, so 1 is added here as in chooseDate.
			stream_rec_date = String.format("%4d/%02d/%02d", picker_year, picker_month + 1, picker_day);
			// The hour is space-padded, not zero-padded: 9:05 becomes " 9:05:00". Seconds are
			// always 00.
			stream_rec_time = String.format("%2d:%02d:00", picker_hourOfDay, picker_minute);
			playback_time.year = picker_year;
			playback_time.month = picker_month + 1;
			playback_time.day = picker_day;
			playback_time.hour = picker_hourOfDay;
			playback_time.min = picker_minute;
			// Playback always starts on a whole minute.
			playback_time.sec = 0;
			if (playback_time.year < 2000)
				playback_time.year += 2000;
			// Entries are parsed from the same columns as the stop pass: 5 is the device type, 2
			// the CamID, 39 the NVR id and 13 the channel.
			if (favorite_content_list.size() > 0) {
				for (int i = 0; i < 16; i++) {
					int content_total_index = favorite_content_sequence_table[i];
					if (content_total_index != -1) {
						int device_type = Integer.parseInt((String) favorite_content_list.get(content_total_index).get(5));
						String favorite_CamID = (String) favorite_content_list.get(content_total_index).get(2);
						int favorite_nvr_id = (Integer) favorite_content_list.get(content_total_index).get(39);
						int favorite_channel = ((Integer) favorite_content_list.get(content_total_index).get(13)).intValue();
						int flag = fullhd_flag;

						switch (device_type) {
						case 0:
						case 2:
						case 5:
						case 7:
						case 9:
							StaticServer.playback_lib().get_filelist((system_favorite_index + 1) * 100 + i);
							StaticServer.playback_lib().playback_start_time(i + (system_favorite_index + 1) * 100,
									playback_time.year, playback_time.month,
									playback_time.day, playback_time.hour,
									playback_time.min, playback_time.sec);
							break;
						case 3:
							if (nvr_father_table[i] != -1) {
								int[] channel_list;
								channel_list = new int[32];
								for (int ii = 0; ii < 32; ii++) {
									channel_list[ii] = 0;
								}
								int[] decode_id_list;
								decode_id_list = new int[32];
								for (int ii = 0; ii < 32; ii++) {
									decode_id_list[ii] = 0;
								}
								if (nvr_idx_table[i] != -1) {
									if ((nvr_device_list != null)
											&& (nvr_idx_table[i] < nvr_device_list.size())) {
										NVRDeviceInfo nvr_device_info = (NVRDeviceInfo) nvr_device_list.get(nvr_idx_table[i]);
										for (int ii = 0; ii < 32; ii++) {
											if (nvr_device_info.channel_list[ii] != 0) {
												boolean camera_checked = true;
												if (alarm_playback_mode == false) {
													camera_checked = false;
													if (favorite_content_channel_table[ii] != -1) {
														if ((favorite_content_channel_table[ii] / 4) == (channel_index / 4)) {
															camera_checked = true;
														}
													}
												}

												if (camera_checked) {
													channel_list[ii] = nvr_device_info.channel_list[ii];
													decode_id_list[ii] = nvr_device_info.decode_id_list[ii];
												}
											}
										}
									}
								}
								String rec_date = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
								String rec_time = String.format("%02d:%02d:%02d", playback_time.hour % 24, playback_time.min, playback_time.sec);
								if (p2p_video_mode == 0)
									flag = 0;

								P2P_channel = favorite_channel;
								for (int ii = 0; ii < 32; ii++) {
									p2p_channel_list[ii] = channel_list[ii];
									p2p_decode_id_list[ii] = decode_id_list[ii];
								}

								P2P_CamID = favorite_CamID;
								P2P2_Flag = favorite_nvr_id;
								p2p_server.P2P_get_nvr_filelist_short_format(this,
										favorite_CamID, rec_date, favorite_nvr_id);

								P2P_channel = favorite_channel;
								p2p_server.P2P_playback_h264_mulit_ch(
										this, favorite_CamID,
										favorite_channel, rec_date,
										rec_time, flag,
										channel_list,
										system_favorite_index,
										decode_id_list,
										favorite_nvr_id);
							}
							break;
						case 1:
							if (nvr_father_table[i] != -1) {
								StaticServer.playback_lib().get_filelist((system_favorite_index + 1) * 100 + i);

								//send the search list to nvr
								int[] channel_list;
								channel_list = new int[32];
								for (int ii = 0; ii < 32; ii++) {
									channel_list[ii] = 0;
								}

								if (nvr_idx_table[i] != -1) {
									if ((nvr_device_list != null)
											&& (nvr_idx_table[i] < nvr_device_list.size())) {
										NVRDeviceInfo nvr_device_info = (NVRDeviceInfo) nvr_device_list.get(nvr_idx_table[i]);
										for (int ii = 0; ii < 32; ii++) {
											if (nvr_device_info.channel_list[ii] != 0) {
												boolean camera_checked = true;
												if (alarm_playback_mode == false) {
													camera_checked = false;
													if (favorite_content_channel_table[ii] != -1) {
														if ((favorite_content_channel_table[ii] / 4) == (channel_index / 4)) {
															camera_checked = true;
														}
													}
												}

												if (camera_checked) {
													channel_list[ii] = nvr_device_info.channel_list[ii];
												}
											}
										}
									}
								}

								StaticServer.playback_lib().playback_start_time_mulit_ch(
										i + (system_favorite_index + 1) * 100,
										playback_time.year, playback_time.month,
										playback_time.day, playback_time.hour,
										playback_time.min, playback_time.sec,
										flag,
										channel_list);
							}
							break;
						}
					}
				}
			}
			// The icon, file list and hour view are refreshed only after all restart requests have
			// been sent.
			set_play_icon(playback_time.hour, playback_time.min);

			load_default_filelist(channel_index);
			show_hour_scrollview(channel_index, 1);
		}
	}

    /**
     * Reverse button. If fast forward is active, the first press only returns to 1x and leaves
     * fr_speed as it is. Otherwise each press steps the reverse speed up. So pressing the opposite
     * direction always passes through normal speed before reversing.
     */
    void video_fr_button_click() {
        //stop rec
        if (video_rec_flag) {
            // Recording is stopped before any speed change, so a recording never continues across
            // a speed switch.
            stop_record();
        }
        //fast backward

        if (ff_speed != 1) {
            // Only the forward speed is reset here, and 1 means normal speed.
            ff_speed = 1;
            //play by speed
            int content_index = favorite_content_sequence_table[channel_index];
            // -1 marks a channel with no favorite row. The size check also covers a sequence table
            // that refers past the end of the list.
            if (content_index != -1 && content_index < favorite_content_list.size()) {
                // Row layout relied on here: index 2 holds the device uid, 5 the record type, 13
                // the logical channel and 39 the device type. The casts fail if a row stores other
                // types there.
                String record_uid = (String) (favorite_content_list.get(content_index).get(2));
                int record_dev_type = (int) (favorite_content_list.get(content_index).get(39));
                int logic_channel_index = (int) (favorite_content_list.get(content_index).get(13));
                // The record type is stored as a String. A non-numeric value throws
                // NumberFormatException before any speed is sent. Types other than 0 to 3 send
                // nothing, but the button and text below still update.
                int record_type = Integer.parseInt((String) (favorite_content_list.get(content_index).get(5)));
                switch (record_type) {
                    case 0:
                        // The playback id packs the favorite set and the screen channel into one
                        // int. For example, system_favorite_index 0 and channel_index 3 give 103,
                        // and index 2 with channel 7 gives 307. Ids stay distinct only while
                        // channel_index is below 100.
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);
                        break;
                    case 1:
                        // A channel with an entry in nvr_father_table is driven by its own id.
                        // Otherwise it is looked up as a child of an NVR device, and the command
                        // goes to that device's shared decode stream.
                        if (nvr_father_table[channel_index] != -1) {
                            StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {

                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            // decode_id_list has 32 slots, so logic_channel_index must be
                            // non-negative here. A value of 32 or more skips the speed change
                            // silently. A value of -1 in decode_id_list means the channel is not
                            // decoded, and nothing is sent.
                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                // The speed applies to the parent decode stream, so every child
                                // channel decoded through it changes speed together.
                                int video_content_index = temp_nvr_device.father_decode_id;
                                StaticServer.playback_lib().playback_speed(video_content_index + (system_favorite_index + 1) * 100, ff_speed);
                            }
                        }
                        break;
                    case 2:
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);
                        break;
                    case 3:
                        if (nvr_father_table[channel_index] != -1) {
                            // Per-channel mask for the multi-channel command. Slot i holds the
                            // device's channel_list[i] when that channel should follow the speed
                            // change, and 0 otherwise.
                            int[] set_playback_channel = new int[32];
                            for (int i = 0; i < 32; i++) {
                                set_playback_channel[i] = 0;
                            }
                            if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }
                            }
                            // This is sent even when the NVR lookup above failed, in which case
                            // the mask stays all zero.
                            p2p_server.set_video_ff_mulit_ch(this, record_uid, logic_channel_index, ff_speed, set_playback_channel, record_dev_type);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {

                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int[] set_playback_channel = new int[32];
                                for (int i = 0; i < 32; i++) {
                                    set_playback_channel[i] = 0;
                                }
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }

                                p2p_server.set_video_ff_mulit_ch(this, record_uid, logic_channel_index, ff_speed, set_playback_channel, record_dev_type);
                            }
                        }
                        break;
                }
            }
            // Back at normal speed: the speed label is cleared and the pause flag is reset.
            video_pause_button.setBackgroundResource(R.drawable.stop_white);
            video_speed_textview.setText("");
            video_pause_flag = false;
        } else {
            // Reverse speeds cycle 1→2→4→8→16→32 and then wrap to 2. Any other value has no case,
            // so it stays unchanged and is sent as it is.
            switch (fr_speed) {

                case 32:
                    fr_speed = 2;
                    break;
                case 16:
                    fr_speed = 32;
                    break;
                case 8:
                    fr_speed = 16;
                    break;
                case 4:
                    fr_speed = 8;
                    break;
                case 2:
                    fr_speed = 4;
                    break;
                case 1:
                    fr_speed = 2;
                    break;

            }
            // The label shows the new reverse speed, for example "4x <<".
            video_speed_textview.setText(fr_speed + "x <<");
            //play by speed
            int content_index = favorite_content_sequence_table[channel_index];
            if (content_index != -1 && content_index < favorite_content_list.size()) {
                String record_uid = (String) (favorite_content_list.get(content_index).get(2));
                int record_dev_type = (int) (favorite_content_list.get(content_index).get(39));
                int logic_channel_index = (int) (favorite_content_list.get(content_index).get(13));
                int record_type = Integer.parseInt((String) (favorite_content_list.get(content_index).get(5)));
                switch (record_type) {
                    case 0:
                        // The playback library takes reverse speed as a negative number. For
                        // example, fr_speed 4 is sent as -4.
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed * -1);
                        break;
                    case 1:
                        if (nvr_father_table[channel_index] != -1) {
                            StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed * -1);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {

                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int video_content_index = temp_nvr_device.father_decode_id;
                                StaticServer.playback_lib().playback_speed(video_content_index + (system_favorite_index + 1) * 100, fr_speed * -1);
                            }
                        }
                        break;
                    case 2:
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed * -1);
                        break;
                    case 3:
                        if (nvr_father_table[channel_index] != -1) {
                            int[] set_playback_channel = new int[32];
                            for (int i = 0; i < 32; i++) {
                                set_playback_channel[i] = 0;
                            }
                            if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }
                            }
                            // The P2P call gets the positive fr_speed. Direction is carried by
                            // calling the fr method instead of the ff one.
                            p2p_server.set_video_fr_mulit_ch(this, record_uid, logic_channel_index, fr_speed, set_playback_channel, record_dev_type);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {

                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int[] set_playback_channel = new int[32];
                                for (int i = 0; i < 32; i++) {
                                    set_playback_channel[i] = 0;
                                }
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }
                                p2p_server.set_video_fr_mulit_ch(this, record_uid, logic_channel_index, fr_speed, set_playback_channel, record_dev_type);
                            }
                        }
                        break;
                }
            }
            // While a reverse speed is active, the pause button shows the play icon and
            // video_pause_flag is true.
            video_pause_button.setBackgroundResource(R.drawable.play_white);
            video_pause_flag = true;
        }
    }

    /**
     * Forward button, the mirror of the reverse button. If reverse is active, the first press only
     * returns to 1x. Later presses step the forward speed.
     */
    void video_ff_button_click() {
        //stop rec
        if (video_rec_flag) {
            stop_record();
        }
        //fast forward
        if (fr_speed != 1) {

            // Only the reverse speed is reset here, and 1 means normal speed.
            fr_speed = 1;
            //play by speed
            int content_index = favorite_content_sequence_table[channel_index];


            if (content_index != -1 && content_index < favorite_content_list.size()) {
                String record_uid = (String) (favorite_content_list.get(content_index).get(2));
                int record_dev_type = (int) (favorite_content_list.get(content_index).get(39));
                int logic_channel_index = (int) (favorite_content_list.get(content_index).get(13));
                int record_type = Integer.parseInt((String) (favorite_content_list.get(content_index).get(5)));

                switch (record_type) {
                    case 0:
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed);
                        break;
                    case 1:
                        if (nvr_father_table[channel_index] != -1) {
                            StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int video_content_index = temp_nvr_device.father_decode_id;
                                StaticServer.playback_lib().playback_speed(video_content_index + (system_favorite_index + 1) * 100, fr_speed);
                            }
                        }
                        break;
                    case 2:
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed);
                        break;
                    case 3:
                        if (nvr_father_table[channel_index] != -1) {
                            int[] set_playback_channel = new int[32];
                            for (int i = 0; i < 32; i++) {
                                set_playback_channel[i] = 0;
                            }
                            if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }
                            }
                            p2p_server.set_video_ff_mulit_ch(this, record_uid, logic_channel_index, ff_speed, set_playback_channel, record_dev_type);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int[] set_playback_channel = new int[32];
                                for (int i = 0; i < 32; i++) {
                                    set_playback_channel[i] = 0;
                                }
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }
                                p2p_server.set_video_ff_mulit_ch(this, record_uid, logic_channel_index, ff_speed, set_playback_channel, record_dev_type);
                            }
                        }
                        break;
                }
            }
            // Back at normal speed: the speed label is cleared and the pause flag is reset.
            video_pause_button.setBackgroundResource(R.drawable.play_white);
            video_speed_textview.setText("");
            video_pause_flag = false;
        } else {
            switch (ff_speed) {

                // Every value without a case, including 32, restarts at 2. So forward speeds cycle
                // 2→4→8→16→32→2.
                default:
                    ff_speed = 2;
                    break;
                case 16:
                    ff_speed = 32;
                    break;
                case 8:
                    ff_speed = 16;
                    break;
                case 4:
                    ff_speed = 8;
                    break;
                case 2:
                    ff_speed = 4;
                    break;
                case 1:
                    ff_speed = 2;
                    break;


            }
            // The label shows the new forward speed, for example "8x >>".
            video_speed_textview.setText(ff_speed + "x >>");
            //play by speed
            int content_index = favorite_content_sequence_table[channel_index];
            if (content_index != -1 && content_index < favorite_content_list.size()) {
                String record_uid = (String) (favorite_content_list.get(content_index).get(2));
                int record_dev_type = (int) (favorite_content_list.get(content_index).get(39));
                int logic_channel_index = (int) (favorite_content_list.get(content_index).get(13));
                int record_type = Integer.parseInt((String) (favorite_content_list.get(content_index).get(5)));

                switch (record_type) {
                    case 0:
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);
                        break;
                    case 1:
                        if (nvr_father_table[channel_index] != -1) {
                            StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);

                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int video_content_index = temp_nvr_device.father_decode_id;
                                StaticServer.playback_lib().playback_speed(video_content_index + (system_favorite_index + 1) * 100, ff_speed);
                            }
                        }
                        break;
                    case 2:
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);
                        break;
                    case 3:
                        if (nvr_father_table[channel_index] != -1) {
                            int[] set_playback_channel = new int[32];
                            for (int i = 0; i < 32; i++) {
                                set_playback_channel[i] = 0;
                            }
                            if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }
                            }
                            p2p_server.set_video_ff_mulit_ch(this, record_uid, logic_channel_index, ff_speed, set_playback_channel, record_dev_type);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {

                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int[] set_playback_channel = new int[32];
                                for (int i = 0; i < 32; i++) {
                                    set_playback_channel[i] = 0;
                                }
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }

                                p2p_server.set_video_ff_mulit_ch(this, record_uid, logic_channel_index, ff_speed, set_playback_channel, record_dev_type);
                            }
                        }
                        break;
                }
            }
            // While a forward speed is active, the pause button shows the play icon and
            // video_pause_flag is true.
            video_pause_button.setBackgroundResource(R.drawable.play_white);
            video_pause_flag = true;
        }
    }

    /**
     * Switches audio for the four stream slots 0 to 3 and updates the speaker icon. Turning off
     * sets AudioPauseFlag before pausing the slots; turning on resumes the slots before clearing
     * it.
     */
    void set_speaker(boolean onoff) {
        if (!onoff) {
            speaker_enable_flag = false;
            speaker_button.setBackgroundResource(R.drawable.sound_off_white_2);
            set_speaker_off();
            for (int i = 0; i < 4; i++) {
                StaticServer.PauseAudio(i);
            }
        } else {
            speaker_enable_flag = true;
            speaker_button.setBackgroundResource(R.drawable.sound_off_blue_2);
            for (int i = 0; i < 4; i++) {
                StaticServer.ResumeAudio(i);
            }
            set_speaker_on();
        }
    }

    /**
     * Order matters here. An active fast-forward is cancelled first, then an active fast-rewind,
     * and only when both speeds are 1 does the tap toggle pause. Any running recording is stopped
     * before any of these. Each branch returns, so one tap never both resets speed and toggles
     * pause.
     */
    void video_pause_button_click() {
        int content_index;
        int NVR24_ch_index;
        String devicename;
        int x2_param;
        int video_channel;
        int ch_idx;

        if (video_rec_flag == true) {
            stop_record();
        }

        video_speed_textview.setText("");
        // A speed other than 1 means fast-forward is running. It is reset to 1 and normal playback
        // resumed, leaving the screen in the playing state.
        if (ff_speed != 1) {
            ff_speed = 1;

            // -1 marks a slot with no favorite content. That case, and an index past the end of
            // the list, only show the playing state and tell no server.
            content_index = favorite_content_sequence_table[channel_index];
            if (content_index == -1) {
                video_pause_button.setBackgroundResource(R.drawable.stop_white);
                video_pause_flag = false;
                return;
            }

            if (content_index >= favorite_content_list.size()) {
                video_pause_button.setBackgroundResource(R.drawable.stop_white);
                video_pause_flag = false;
                return;
            }

            // Row layout read here: 2 is the device name, 5 the content type as a numeric string,
            // 13 the video channel, 39 the x2 parameter. A non-numeric type makes parseInt throw
            // NumberFormatException. A type outside 0 to 3 matches no case, so only the button
            // state changes.
            devicename = (String) favorite_content_list.get(content_index).get(2);
            x2_param = ((Integer) favorite_content_list.get(content_index).get(39));
            video_channel = ((Integer) favorite_content_list.get(content_index).get(13));
            ch_idx = video_channel;

            int content_type = Integer.parseInt((String) favorite_content_list.get(content_index).get(5));
            switch (content_type) {
                case 1:
                    // For type 1, a channel with an nvr_father_table entry is addressed by its own
                    // index. Otherwise the stream is addressed through the NVR's father_decode_id,
                    // and only when this channel has a decode id on that device.
                    if (nvr_father_table[channel_index] != -1) {
                        StaticServer.playback_lib().
                                playback_playing(channel_index + (system_favorite_index + 1) * 100);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                // The bound keeps ch_idx inside the 32-entry decode_id_list.
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    NVR24_ch_index = devInfo.father_decode_id;
                                    StaticServer.playback_lib().
                                            playback_playing(NVR24_ch_index + (system_favorite_index + 1) * 100);
                                }
                            }
                        }
                    }
                    break;
                case 0:
                case 2:
                    // ff_speed was just set to 1, so this asks for normal speed rather than the
                    // previous fast rate.
                    StaticServer.playback_lib().
                            playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);

                    break;
                case 3:
                    if (nvr_father_table[channel_index] != -1) {
                        // Type 3 sends one mask of 32 slots, one per NVR channel. Each slot
                        // carries the channel_list value of a channel to act on, and slots left at
                        // 0 are not included.
                        int channel_bitwise[] = new int[32];
                        for (int KK = 0; KK < 32; KK++)
                            channel_bitwise[KK] = 0;

                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                // ch_idx is reused as the loop counter, so after this loop it no
                                // longer holds video_channel.
                                for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                    if (devInfo.channel_list[ch_idx] != 0) {
                                        // In alarm playback every channel the device lists is
                                        // included. Otherwise only channels whose favorite slot
                                        // lies in the same block of four as channel_index qualify.
                                        // With channel_index 6, slots 4 to 7 match (6 / 4 == 1)
                                        // and slot 3 does not.
                                        if (alarm_playback_mode == true) {
                                            channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                        } else {
                                            if (favorite_content_channel_table[ch_idx] != -1) {
                                                if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                    channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // This is sent even when the device lookup above fails, in which case the
                        // mask is all zeros.
                        p2p_server.set_video_resume_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                // Without a father entry, the mask is built and sent only when
                                // this channel has a decode id on the NVR; otherwise nothing goes
                                // out.
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    int channel_bitwise[] = new int[32];
                                    for (int KK = 0; KK < 32; KK++)
                                        channel_bitwise[KK] = 0;

                                    for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                        if (devInfo.channel_list[ch_idx] != 0) {
                                            if (alarm_playback_mode == true) {
                                                channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                            } else {
                                                if (favorite_content_channel_table[ch_idx] != -1) {
                                                    if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                        channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    p2p_server.set_video_resume_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                                }
                            }
                        }
                    }
                    break;
            }

            video_pause_button.setBackgroundResource(R.drawable.stop_white);
            video_pause_flag = false;
            return;
        }
        // Same reset as the fast-forward branch, applied to fast-rewind. Speed 1 is normal
        // playback.
        if (fr_speed != 1) {
            fr_speed = 1;

            content_index = favorite_content_sequence_table[channel_index];
            if (content_index == -1) {
                video_pause_button.setBackgroundResource(R.drawable.stop_white);
                video_pause_flag = false;
                return;
            }

            if (content_index >= favorite_content_list.size()) {
                video_pause_button.setBackgroundResource(R.drawable.stop_white);
                video_pause_flag = false;
                return;
            }

            devicename = (String) favorite_content_list.get(content_index).get(2);
            x2_param = ((Integer) favorite_content_list.get(content_index).get(39));
            video_channel = ((Integer) favorite_content_list.get(content_index).get(13));
            ch_idx = video_channel;

            int content_type = Integer.parseInt((String) favorite_content_list.get(content_index).get(5));
            switch (content_type) {
                case 1:
                    if (nvr_father_table[channel_index] != -1) {
                        StaticServer.playback_lib().
                                playback_playing(channel_index + (system_favorite_index + 1) * 100);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    NVR24_ch_index = devInfo.father_decode_id;
                                    StaticServer.playback_lib().
                                            playback_playing(NVR24_ch_index + (system_favorite_index + 1) * 100);
                                }
                            }
                        }
                    }
                    break;
                case 0:
                case 2:
                    StaticServer.playback_lib().
                            playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed);

                    break;
                case 3:
                    if (nvr_father_table[channel_index] != -1) {
                        int channel_bitwise[] = new int[32];
                        for (int KK = 0; KK < 32; KK++)
                            channel_bitwise[KK] = 0;

                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                    if (devInfo.channel_list[ch_idx] != 0) {
                                        if (alarm_playback_mode == true) {
                                            channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                        } else {
                                            if (favorite_content_channel_table[ch_idx] != -1) {
                                                if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                    channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        p2p_server.set_video_resume_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    int channel_bitwise[] = new int[32];
                                    for (int KK = 0; KK < 32; KK++)
                                        channel_bitwise[KK] = 0;

                                    for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                        if (devInfo.channel_list[ch_idx] != 0) {
                                            if (alarm_playback_mode == true) {
                                                channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                            } else {
                                                if (favorite_content_channel_table[ch_idx] != -1) {
                                                    if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                        channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    p2p_server.set_video_resume_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                                }
                            }
                        }
                    }
                    break;
            }

            video_pause_button.setBackgroundResource(R.drawable.stop_white);
            video_pause_flag = false;
            return;
        }

        // The button and flag flip before the content lookup, so the icon changes even when the
        // slot has no content and nothing is sent.
        if (video_pause_flag) {
            video_pause_button.setBackgroundResource(R.drawable.stop_white);
            video_pause_flag = false;

            content_index = favorite_content_sequence_table[channel_index];
            if (content_index == -1) {
                return;
            }

            if (content_index >= favorite_content_list.size())
                return;

            devicename = (String) favorite_content_list.get(content_index).get(2);
            x2_param = ((Integer) favorite_content_list.get(content_index).get(39));
            video_channel = ((Integer) favorite_content_list.get(content_index).get(13));
            ch_idx = video_channel;

            int content_type = Integer.parseInt((String) favorite_content_list.get(content_index).get(5));
            switch (content_type) {
                case 1:
                    if (nvr_father_table[channel_index] != -1) {
                        StaticServer.playback_lib().
                                playback_playing(channel_index + (system_favorite_index + 1) * 100);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    NVR24_ch_index = devInfo.father_decode_id;
                                    StaticServer.playback_lib().
                                            playback_playing(NVR24_ch_index + (system_favorite_index + 1) * 100);
                                }
                            }
                        }
                    }
                    break;
                case 0:
                case 2:
                    // Resuming a paused type 0 or 2 stream uses playback_playing, not
                    // playback_speed as the speed resets above do.
                    StaticServer.playback_lib().
                            playback_playing(channel_index + (system_favorite_index + 1) * 100);
                    break;
                case 3:
                    if (nvr_father_table[channel_index] != -1) {
                        int channel_bitwise[] = new int[32];
                        for (int KK = 0; KK < 32; KK++)
                            channel_bitwise[KK] = 0;

                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                    if (devInfo.channel_list[ch_idx] != 0) {
                                        if (alarm_playback_mode == true) {
                                            channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                        } else {
                                            if (favorite_content_channel_table[ch_idx] != -1) {
                                                if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                    channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        p2p_server.set_video_resume_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    int channel_bitwise[] = new int[32];
                                    for (int KK = 0; KK < 32; KK++)
                                        channel_bitwise[KK] = 0;

                                    for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                        if (devInfo.channel_list[ch_idx] != 0) {
                                            if (alarm_playback_mode == true) {
                                                channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                            } else {
                                                if (favorite_content_channel_table[ch_idx] != -1) {
                                                    if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                        channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    p2p_server.set_video_resume_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                                }
                            }
                        }
                    }
                    break;
            }
        } else {
            // Pausing switches the icon to play and sets the flag that makes the next tap resume.
            video_pause_button.setBackgroundResource(R.drawable.play_white);
            video_pause_flag = true;

            content_index = favorite_content_sequence_table[channel_index];
            if (content_index == -1) {
                return;
            }

            if (content_index >= favorite_content_list.size())
                return;

            devicename = (String) favorite_content_list.get(content_index).get(2);
            x2_param = ((Integer) favorite_content_list.get(content_index).get(39));
            video_channel = ((Integer) favorite_content_list.get(content_index).get(13));
            ch_idx = video_channel;

            int content_type = Integer.parseInt((String) favorite_content_list.get(content_index).get(5));
            switch (content_type) {
                case 1:
                    if (nvr_father_table[channel_index] != -1) {
                        StaticServer.playback_lib().
                                playback_pause(channel_index + (system_favorite_index + 1) * 100);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    NVR24_ch_index = devInfo.father_decode_id;
                                    StaticServer.playback_lib().
                                            playback_pause(NVR24_ch_index + (system_favorite_index + 1) * 100);
                                }
                            }
                        }
                    }
                    break;
                case 0:
                case 2:
                    StaticServer.playback_lib().
                            playback_pause(channel_index + (system_favorite_index + 1) * 100);
                    break;
                case 3:
                    if (nvr_father_table[channel_index] != -1) {
                        int channel_bitwise[] = new int[32];
                        for (int KK = 0; KK < 32; KK++)
                            channel_bitwise[KK] = 0;

                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                    if (devInfo.channel_list[ch_idx] != 0) {
                                        if (alarm_playback_mode == true) {
                                            channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                        } else {
                                            if (favorite_content_channel_table[ch_idx] != -1) {
                                                if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                    channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Type 3 pauses go through the P2P server with the same channel mask rules
                        // as resume.
                        p2p_server.set_video_pause_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    int channel_bitwise[] = new int[32];
                                    for (int KK = 0; KK < 32; KK++)
                                        channel_bitwise[KK] = 0;

                                    for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                        if (devInfo.channel_list[ch_idx] != 0) {
                                            if (alarm_playback_mode == true) {
                                                channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                            } else {
                                                if (favorite_content_channel_table[ch_idx] != -1) {
                                                    if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                        channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    p2p_server.set_video_pause_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * AudioPauseFlag true means audio is muted; false means it plays.
     */
    void set_speaker_on() {
        AudioPauseFlag = false;
    }

    void set_speaker_off() {
        AudioPauseFlag = true;
    }

    /**
     * Takes a snapshot of the current channel: disables and dims the button, plays the shutter
     * sound and writes a JPEG of the shown frame. The button is re-enabled by
     * CaptureButtonEnableTimer, posted 1000 ms later.
     */
    void capture_button_click() {
        capture_button.setEnabled(false);
        capture_button.setAlpha(ptz_alpha_value);
        // While recording, the capture overlay is not shown and its timer is not started.
        if (video_rec_flag == false) {
            capture_imageview.setVisibility(View.VISIBLE);
        }

        if (x2_capture_flag == false) {
            x2_capture_flag = true;
        }

        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        // Created once and reused. maxStreams 1 means at most one shutter sound plays at a time.
        if (CamerasoundPool == null) {
            CamerasoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        // The sound is loaded only on the first capture; later taps replay the stored id.
        if (capture_alert_flag == false) {
            capture_alert_flag = true;
            capture_alert_id = CamerasoundPool.load(this, R.raw.camera_click, 1);
        }
        CamerasoundPool.play(capture_alert_id, 1, 1, 0, 0, 1);

        int video_width = StaticServer.StreamServerGetImageWidth(channel_index, 0);
        int video_height = StaticServer.StreamServerGetImageHeight(channel_index, 0);
        Bitmap bitmap = null;
        // Flag values 1 and 2 both allow reading a frame. Any other value leaves bitmap null, and
        // no file is written. The view is picked by channel_index % 4, so channel 6 uses view 2.
        if (begin_decode_flag[channel_index] == 1) {
            if (video_width > 0 && video_height > 0) {   // 確定有解析度才執行。
                bitmap = display_imageView[channel_index % 4].getBitmap(video_width, video_height);
            }
        } else if (begin_decode_flag[channel_index] == 2) {
            if (video_width > 0 && video_height > 0) {   // 確定有解析度才執行。
                bitmap = display_imageView[channel_index % 4].getBitmap(video_width, video_height);
            }
        }
        if (bitmap != null) {
            try {
                // JPEG at quality 100. Write errors are printed and dropped, so a failed save does
                // not stop the timers below.
                FileOutputStream out = new FileOutputStream(get_capture_path());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (video_rec_flag == false) { // 如果不是錄影狀態再開拍照定時器。
            // Removing before posting keeps a single pending callback when the button is tapped
            // again within the second.
            capture_timer.removeCallbacks(CaptureTimer);
            capture_timer.postDelayed(CaptureTimer, 1000);
        }

        // Same single-pending rule for the re-enable callback, so the 1000 ms counts from the
        // latest tap.
        capture_button_enable_timer.removeCallbacks(CaptureButtonEnableTimer);
        capture_button_enable_timer.postDelayed(CaptureButtonEnableTimer, 1000);
    }

	//FFmpegRecStop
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

    /**
     * Runs only when both the alarm date and time are non-null and non-empty. It then connects at
     * that moment and mirrors the result into the picker and label.
     */
    void alarm_playback(){
        if(alarm_mode_date != null && alarm_mode_time != null && alarm_mode_date.length()>0 && alarm_mode_time.length()>0){
            PlaybackServerContect(alarm_mode_date, alarm_mode_time);
            set_play_icon(playback_time.hour, playback_time.min);

            picker_year = playback_time.year;
            // picker_month is 0-based and gets + 1 when printed. For example, month 3 is stored as
            // 2 and shown as "03".
            picker_month = playback_time.month - 1;
            picker_day = playback_time.day;
            picker_hourOfDay = playback_time.hour;
            picker_minute = playback_time.min;

            String text_string;
            // 0 shows year/month/day, 2 shows day/month/year, and any other value shows
            // month/day/year.
            if (time_format == 0) {
                text_string = String.format("%4d/%02d/%02d %02d:%02d:00", picker_year, picker_month + 1, picker_day, picker_hourOfDay, picker_minute);
            } else if (time_format == 2) {
                text_string = String.format("%02d/%02d/%4d %02d:%02d:00", picker_day, picker_month + 1, picker_year, picker_hourOfDay, picker_minute);
            } else {
                text_string = String.format("%02d/%02d/%4d %02d:%02d:00", picker_month + 1, picker_day, picker_year, picker_hourOfDay, picker_minute);
            }
            search_textview.setText(text_string);
        }
    }

    void playback_start(){
        // Starts five minutes in the past with seconds forced to 00. For example, 14:07:42 becomes
        // "14:02:00".
        Date now_time = new Date(System.currentTimeMillis() - 5 * 60 * 1000);
        SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:00");

        // These patterns produce the "/" and ":" separated three-part strings
        // PlaybackServerContect splits on.
        PlaybackServerContect(sdf_date.format(now_time), sdf_time.format(now_time));
        // Must follow PlaybackServerContect, which fills playback_time from the strings.
        set_play_icon(playback_time.hour, playback_time.min);

        picker_year = playback_time.year;
        picker_month = playback_time.month - 1;
        picker_day = playback_time.day;
        picker_hourOfDay = playback_time.hour;
        picker_minute = playback_time.min;

        String text_string;
        if(time_format == 0){
            text_string = String.format("%4d/%02d/%02d %02d:%02d:00", picker_year, picker_month + 1, picker_day, picker_hourOfDay, picker_minute);
        }
        else if(time_format == 2){
            text_string = String.format("%02d/%02d/%4d %02d:%02d:00", picker_day, picker_month + 1, picker_year, picker_hourOfDay, picker_minute);
        }
        else{
            text_string = String.format("%02d/%02d/%4d %02d:%02d:00", picker_month + 1, picker_day, picker_year, picker_hourOfDay, picker_minute);
        }
        search_textview.setText(text_string);
    }

    void PlaybackServerContect(String rec_date, String rec_time){
        int x;
        int y;
        String p_url, u_name, p_word;
        int port;
        int channel_index_value;
        int decode_id;
        int device_type;
        int p2p_2_flag;

        WhileFlag = true;

        stream_rec_date = rec_date;
        stream_rec_time = rec_time;

        String date_token[] = stream_rec_date.split("/");
        String time_token[] = stream_rec_time.split(":");

        // With fewer than three parts the date is left as it was. A NumberFormatException part-way
        // keeps the fields already parsed, so playback_time can mix old and new values.
        if(date_token.length >= 3){
            try {
                playback_time.year = Integer.parseInt(date_token[0]);
                playback_time.month = Integer.parseInt(date_token[1]);
                playback_time.day = Integer.parseInt(date_token[2]);

                // Any year below 2000 gets 2000 added, so a two-digit "24" becomes 2024.
                if (playback_time.year < 2000) playback_time.year += 2000;
            }
            catch (NumberFormatException e){
                // malformed date is ignored
            }
        }
        if(time_token.length >= 3){
            try{
                playback_time.hour = Integer.parseInt(time_token[0]);
                playback_time.min = Integer.parseInt(time_token[1]);
                playback_time.sec = Integer.parseInt(time_token[2]);
            }
            catch (NumberFormatException e){
                // malformed time is ignored
            }
        }

        stream_tool.start();

        // Decoders 0 to 3 are started even when there are no favorites.
        for( x = 0 ; x < 4 ; x++ ){
            StaticServer.DecodeStart(x);
        }

        H264DecodeMode = 1;

        AudioEndFlag = false;

        if(favorite_content_list.size() > 0){
            int key_index = system_favorite_index;
            // Appended on every call and never removed here, so stop_playback tears down each
            // recorded favorite once per time it was added.
            play_favorite_index_list.add(key_index);

            // -1 marks a slot of the 16 as having no parent, index or channel.
            for (x = 0; x < 16; x++) {
                nvr_father_table[x] = -1;
                nvr_idx_table[x] = -1;
                nvr_channel_table[x] = -1;
            }

            // Cleared and nulled so the list read below holds only entries set during the start
            // loop. If none are set it stays null and the connect loop is skipped.
            if (nvr_device_list != null) {
                nvr_device_list.clear();
                nvr_device_list = null;
            }

            for (x = 0; x < 16; x++) {
                y = favorite_content_sequence_table[x];
                if(y != -1){
                    // Column 5 holds the decode mode as a String and must parse as an int. Mode 4
                    // slots are not started.
                    int decode_mode = Integer.parseInt((String) favorite_content_list.get(y).get(5));
                    if (decode_mode != 4) {
                        PlaybackServerStart(x);
                    }
                }
            }
            if (nvr_device_list != null) {
                for (x = 0; x < nvr_device_list.size(); x++) {
                    NVRDeviceInfo nvr_device_info = nvr_device_list.get(x);
                    y = nvr_device_info.favorite_content_idx;

                    if(y != -1) {
                        // Column 13 is the channel index. Only 0 to 31 index the 32-entry
                        // decode_id_list; 32 and above yield -1 and the entry is skipped.
                        channel_index_value = (int) favorite_content_list.get(y).get(13);
                        if (channel_index_value < 32) {
                            decode_id = nvr_device_info.decode_id_list[channel_index_value];
                        } else {
                            decode_id = -1;
                        }
                        if (decode_id != -1) {
                            p_url = (String) favorite_content_list.get(y).get(2);
                            port = (int) favorite_content_list.get(y).get(12);
                            u_name = (String) favorite_content_list.get(y).get(3);
                            p_word = (String) favorite_content_list.get(y).get(4);
                            p2p_2_flag = (int)favorite_content_list.get(y).get(39);

                            stream_url = p_url;
                            stream_username = u_name;
                            stream_password = p_word;

                            int channel_resolution_mode = fullhd_flag;
                            speaker_eanble_flag = true;

                            device_type = nvr_device_info.device_type;

                            // Types 0 and 2 do nothing here. Type 1 connects directly through the
                            // playback library, and type 3 goes through P2P.
                            switch (device_type) {
                                case 0:
                                case 2:
                                    break;
                                case 1:
                                    Log.d("[PlaybackActivity]", "###########PlaybackContect playback_connect_mulit_ch 2");
                                    if(enable_CalendarPicker_flag)
                                        new LoadBackupData().execute(decode_id);

                                    // The stream id is (system_favorite_index + 1) * 100 +
                                    // decode_id. For example, favorite 2 with decode id 5 gives
                                    // 305. stop_playback rebuilds the same id from
                                    // play_favorite_index_list to stop and disconnect it.
                                    StaticServer.playback_lib().playback_connect_mulit_ch(this, (system_favorite_index + 1) * 100 + decode_id, p_url,
                                            port, port, 0,
                                            u_name, p_word, channel_index_value, decode_id + ((system_favorite_index + 1) * 100),
                                            device_type, speaker_eanble_flag, true, 0);

                                    // Backup and file list requests use the same stream id as the
                                    // connect call, so they must follow it.
                                    StaticServer.playback_lib().get_backup(decode_id + ((system_favorite_index + 1) * 100));
                                    StaticServer.playback_lib().get_filelist(decode_id + ((system_favorite_index + 1) * 100));

                                    int[] null_table = new int[32];
                                    for (int j = 0; j < 32; j++) {
                                        null_table[j] = 0;
                                    }

                                    if (nvr_idx_table[decode_id] != -1 && nvr_device_list != null && nvr_idx_table[decode_id] < nvr_device_list.size()) {
                                        NVRDeviceInfo father_nvr_device_info = nvr_device_list.get(nvr_idx_table[decode_id]);
                                        for (int j = 0; j < 32; j++) {
                                            if (father_nvr_device_info.channel_list[j] != 0) {
                                                if (alarm_playback_mode) {
                                                    null_table[j] = father_nvr_device_info.channel_list[j];
                                                } else {
                                                    // Outside alarm mode, only channels in the same
                                                    // group of four as channel_index are requested. For
                                                    // example, channel_index 6 is group 1, so table
                                                    // values 4 to 7 qualify.
                                                    if (favorite_content_channel_table[j] / 4 == channel_index / 4) {
                                                        null_table[j] = father_nvr_device_info.channel_list[j];
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The start time uses playback_time with its 1-based month,
                                    // not the 0-based picker_month.
                                    int start_year = playback_time.year;
                                    int start_month = playback_time.month;
                                    int start_day = playback_time.day;
                                    int start_hour = playback_time.hour;
                                    int start_minute = playback_time.min;
                                    int start_second = playback_time.sec;

                                    StaticServer.playback_lib().playback_start_time_mulit_ch((decode_id) + ((system_favorite_index + 1) * 100), start_year, start_month, start_day, start_hour, start_minute, start_second, channel_resolution_mode, null_table);

                                    break;
                                case 3:
                                    // Flags are reset between close and show so the message shows
                                    // neither offline nor busy.
                                    close_p2p_msg();
                                    p2p_offline_flag = false;
                                    p2p_busy_flag = false;
                                    show_p2p_msg();

                                    StaticServer.p2p_set_id(stream_url);
                                    Log.d("[PlaybackActivity]", "###########PlaybackContect playback_connect_mulit_ch 3 decode_id " + ((system_favorite_index + 1) * 100000 + decode_id));

                                    // When coming from live view with a P2P link already up, the
                                    // existing link and its profiles are handed to p2p_server and
                                    // progress jumps to 85.
                                    if(live_to_playback_mode && live_p2p_connect_flag) {
                                        p2p_server.set_connect_flag(stream_url, live_p2p_connect_flag);

                                        // One flag per channel: 1 where the live profile entry is
                                        // nonzero. A null live table leaves all 32 at 0.
                                        final byte[] profile_list = new byte[32];
                                        for (int i = 0; i < 32; i++) {
                                            profile_list[i] = 0;
                                        }
                                        if (live_p2p_profile_flag != null) {
                                            for (int i = 0; i < 32; i++) {
                                                if (live_p2p_profile_flag[i] != 0) profile_list[i] = 1;
                                            }
                                        }
                                        p2p_server.set_profile(stream_url, profile_list, 32);

                                        p2p_progress = 85;

                                        close_p2p_msg();
                                        p2p_offline_flag = false;
                                        p2p_busy_flag = false;
                                        show_p2p_msg();
                                    }

                                    final int nvr_channel_id_list[] = new int[32];
                                    final int nvr_channel_id_index_list[] = new int[32];
                                    for (int j = 0; j < 32; j++) {
                                        nvr_channel_id_list[j] = 0;
                                        nvr_channel_id_index_list[j] = 0;
                                    }
                                    if (nvr_idx_table[decode_id] != -1 && nvr_device_list != null && nvr_idx_table[decode_id] < nvr_device_list.size()) {
                                        NVRDeviceInfo father_nvr_device_info = nvr_device_list.get(nvr_idx_table[decode_id]);
                                        // The P2P connect thread is only started when the parent
                                        // entry has a father_decode_id. Otherwise this device gets
                                        // no connection here.
                                        if (father_nvr_device_info.father_decode_id != -1) {
                                            for (int j = 0; j < 32; j++) {
                                                if (father_nvr_device_info.channel_list[j] != 0) {
                                                    if (alarm_playback_mode) {
                                                        nvr_channel_id_list[j] = father_nvr_device_info.channel_list[j];
                                                        nvr_channel_id_index_list[j] = father_nvr_device_info.decode_id_list[j];
                                                    } else {
                                                        // Same group-of-four filter as the direct path, but
                                                        // slots whose table value is -1 are excluded
                                                        // explicitly.
                                                        if (favorite_content_channel_table[j] != -1 && favorite_content_channel_table[j] / 4 == channel_index / 4) {
                                                            nvr_channel_id_list[j] = father_nvr_device_info.channel_list[j];
                                                            nvr_channel_id_index_list[j] = father_nvr_device_info.decode_id_list[j];

                                                        }
                                                    }
                                                }
                                            }

                                            start_year = playback_time.year;
                                            start_month = playback_time.month;
                                            start_day = playback_time.day;
                                            start_hour = playback_time.hour;
                                            start_minute = playback_time.min;
                                            start_second = playback_time.sec;

                                            p2p_server.set_group_id(system_favorite_index);

                                            P2P_Data p2p_info = new P2P_Data();
                                            p2p_info.url = p_url;
                                            p2p_info.port = port;
                                            p2p_info.username = u_name;
                                            p2p_info.password = p_word;
                                            p2p_info.channel = channel_index_value;
                                            p2p_info.decode_id = decode_id;
                                            p2p_info.system_favorite_index = system_favorite_index;
                                            p2p_info.p2p_2_flag = p2p_2_flag;

                                            // otherwise the previous start channel is kept
                                            if (nvr_channel_id_list[0] == 0 && nvr_channel_id_list[16] == 1)
                                                p2p_start_channel = 16;
                                            else if (nvr_channel_id_list[0] == 1 && nvr_channel_id_list[16] == 0)
                                                p2p_start_channel = 0;
                                            // Slot 0 at 0 with slot 16 at 1 gives 16, and the
                                            // reverse gives 0. Any other pair leaves the previous
                                            // start channel in place.
                                            p2p_info.p2p_start_channel = p2p_start_channel;

                                            for (int j = 0; j < 32; j++)
                                                p2p_info.channel_list[j] = nvr_channel_id_list[j];
                                            // UserID_list comes from the device being looped over,
                                            // while channel_list comes from its parent entry.
                                            for (int j = 0; j < 32; j++)
                                                p2p_info.UserID_list[j] = nvr_device_info.decode_id_list[j];
                                            for (int j = 0; j < 32; j++) {
                                                p2p_info.p2p_channel_list[j] = 0;
                                                p2p_info.decode_id_list[j] = 0;
                                            }
                                            // Looked up by stream_decode_id, not by the decode_id
                                            // of this device. Nothing is copied unless that index
                                            // maps into the current device list.
                                            if (nvr_idx_table[stream_decode_id] != -1 && nvr_device_list != null && nvr_idx_table[stream_decode_id] < nvr_device_list.size()) {
                                                NVRDeviceInfo stream_nvr_device_info = nvr_device_list.get(nvr_idx_table[stream_decode_id]);
                                                for (int j = 0; j < 32; j++) {
                                                    if (stream_nvr_device_info.channel_list[j] != 0) {
                                                        if (alarm_playback_mode) {
                                                            p2p_info.p2p_channel_list[j] = stream_nvr_device_info.channel_list[j];
                                                            p2p_info.decode_id_list[j] = stream_nvr_device_info.decode_id_list[j];
                                                        } else {
                                                            if (favorite_content_channel_table[j] != -1 && favorite_content_channel_table[j] / 4 == channel_index / 4) {
                                                                p2p_info.p2p_channel_list[j] = stream_nvr_device_info.channel_list[j];
                                                                p2p_info.decode_id_list[j] = stream_nvr_device_info.decode_id_list[j];
                                                            }
                                                        }
                                                    }
                                                    // Every decode id that is not -1 is copied for all
                                                    // 32 slots, even where the channel filter above left
                                                    // the slot at 0, so p2p_channel_list is filtered by
                                                    // group but decode_id_list is not.
                                                    if (stream_nvr_device_info.decode_id_list[j] != -1)
                                                        p2p_info.decode_id_list[j] = stream_nvr_device_info.decode_id_list[j];
                                                }
                                            }

                                            // The P2P connect runs on its own thread, so this
                                            // method returns before the connection is made.
                                            p2p_connect_thread p2p_thread = new p2p_connect_thread();
                                            p2p_thread.set_p2p_data(p2p_info);
                                            p2p_thread.start();
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Connects all 16 slots or none. The condition tests the slot at channel_index, not slot x,
     * and needs both favorite lists to be non-empty.
     */
    void PlaybackContect(){
        if(favorite_list.size() > 0 && favorite_content_list.size() > 0){
            for(int x = 0 ; x < 16 ; x++){
                if(favorite_content_sequence_table[channel_index] != -1){
                    x2_connect[x] = true;
                    h264_connect[x] = true;

                    PlaybackContectDevice(x);
                }
            }
        }
    }

    /**
     * Returns the path only when id is non-empty, not "NULL", and the file exists; otherwise it
     * returns null. For example, id "A1", idx 3 and type 0 give "<path>/A1-3-0.tmp".
     */
    String read_snap_filename(String id, int idx, int type){
        String ret_string = null;
        String path = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + this.getPackageName() + "/snap";
        String tmp_snapfile = String.format("%s/%s-%d-%d.tmp",path, id, idx, type);
        File f = new File(tmp_snapfile);
        if(id != null && id.length() > 0 && !id.equals("NULL")) {
            if (f.exists()) {
                ret_string = tmp_snapfile;
            }
        }

        return ret_string;
    }

    void PlaybackContectDevice(int x){
        int favorite_resolution_mode;
        int y;
        String device_type;
        String p_url, u_name, p_word;
        int port;
        int channel_index_value;

        if(favorite_list.size() > 0) {
            y = favorite_content_sequence_table[x];

            if(y != -1) {
                p_url = (String) favorite_content_list.get(y).get(2);
                if(p_url.length() > 0) {
                    device_type = (String) favorite_content_list.get(x).get(8);
                    // "IP CAM" or an empty type uses RTSP, "NVR" uses the NVR call, and "NAV" or
                    // "CMX" use HTTP. Any other type connects nothing.
                    if (device_type.equals("IP CAM") || device_type.length() == 0) {
                        port = (int) favorite_content_list.get(y).get(12);
                        u_name = (String) favorite_content_list.get(y).get(3);
                        p_word = (String) favorite_content_list.get(y).get(4);
                        favorite_resolution_mode = (int) favorite_content_list.get(y).get(13);


                        StaticServer.x2_server.X2_playback_rtsp_connect(p_url, port, port, 0, x,
                                u_name, p_word, fullhd_flag, x + ((system_favorite_index + 1) * 100));
                    } else {
                        if (device_type.equals("NVR")) {
                            port = (int) favorite_content_list.get(y).get(12);
                            u_name = (String) favorite_content_list.get(y).get(3);
                            p_word = (String) favorite_content_list.get(y).get(4);
                            channel_index_value = (int) favorite_content_list.get(y).get(13);

                            favorite_resolution_mode = fullhd_flag;

                            StaticServer.x2_server.X2_playback_nvr_connect(p_url, port, port, 0, x,
                                    u_name, p_word, fullhd_flag, x + ((system_favorite_index + 1) * 100));
                        } else if (device_type.equals("NAV") || device_type.equals("CMX")) {
                            port = (int) favorite_content_list.get(y).get(12);
                            u_name = (String) favorite_content_list.get(y).get(3);
                            p_word = (String) favorite_content_list.get(y).get(4);
                            channel_index_value = (int) favorite_content_list.get(y).get(13);

                            favorite_resolution_mode = fullhd_flag;


                            // The HTTP call passes the port in all three port positions, where the
                            // other calls pass port, port, 0.
                            StaticServer.x2_server.X2_playback_http_connect(p_url, port, port, port, x,
                                    u_name, p_word, fullhd_flag, x + ((system_favorite_index + 1) * 100));
                        }
                    }
                }
            }
        }
    }

    void stop_playback(){
        int decode_mode;
        String p_url;
        int y;
        int key_index;
        int p2p_2_flag;

        for(int x = 0 ; x < 16 ; x++){
            // Pending message 1 is removed from every slot's handler before the connections are
            // torn down.
            vloss_handler[x].removeMessages(1);
        }

        // Favorites are walked in reverse order of being added. Every slot's connect flags are
        // cleared whether or not it has an entry.
        for(int x = play_favorite_index_list.size() - 1; x >= 0 ; x--){
            key_index = (int)play_favorite_index_list.get(x);

            for(int i = 0; i < channel_max; i++){
                x2_connect[i] = false;
                h264_connect[i] = false;
                y = favorite_content_sequence_table[i];

                // Skips slots whose sequence entry is -1 or beyond the current list size.
                if(y != -1 && y < favorite_content_list.size()){
                    p_url = (String) favorite_content_list.get(y).get(2);
                    p2p_2_flag = (int)favorite_content_list.get(y).get(39);

                    decode_mode = Integer.parseInt((String) favorite_content_list.get(y).get(5));

                    switch(decode_mode){
                        case 0:
                        case 2:
                            StaticServer.playback_lib().playback_stop((key_index + 1) * 100 + i);
                            StaticServer.playback_lib().playback_disconnect((key_index + 1) * 100 + i);
                            break;
                        case 1:
                            // Modes 1 and 3 only tear down slots that have a parent entry.
                            if (nvr_father_table[i] != -1) {
                                StaticServer.playback_lib().playback_stop((key_index + 1) * 100 + i);
                                StaticServer.playback_lib().playback_disconnect((key_index + 1) * 100 + i);
                            }
                            break;
                        case 3:
                            if (nvr_father_table[i] != -1) {
                                // The P2P stop and disconnect run only when p2p_2_flag is 0. The
                                // library disconnect below always runs.
                                if(p2p_2_flag == 0) {
                                    p2p_server.P2P_playback_stop(this, p_url, 1, p2p_2_flag);
                                    p2p_server.P2P_disconnect(p_url);
                                }
                                // P2P slots are disconnected under (key_index + 1) * 100000 + i.
                                // For example, key 0 and slot 3 give 100003, unlike the * 100 ids
                                // used by the other modes.
                                StaticServer.playback_lib().playback_disconnect((key_index + 1) * 100000 + i);
                            }
                            break;
                        case 5:
                            StaticServer.playback_lib().playback_stop((key_index + 1) * 100 + i);
                            StaticServer.playback_lib().playback_disconnect((key_index + 1) * 100 + i);
                            break;
                        case 7:
                            StaticServer.playback_lib().playback_stop((key_index + 1) * 100 + i);
                            StaticServer.playback_lib().playback_disconnect((key_index + 1) * 100 + i);
                            break;
                        case 9:
                            StaticServer.playback_lib().playback_stop((key_index + 1) * 100 + i);
                            StaticServer.playback_lib().playback_disconnect((key_index + 1) * 100 + i);
                            break;
                        default: break;
                    }
                }
            }
        }
    }

    /**
     * Schedules a one-shot BackupTimer 3000 ms ahead, only when favorites exist and channel is
     * below 16.
     */
    void load_backup_info(int channel){
        if(favorite_list.size() > 0 && channel < 16)
            backup_timer[channel].schedule(new BackupTimer(channel),3000);
    }

	void set_play_icon(int hour, int minute) {
		// Two units per minute, so a full day spans 2 * 60 * 24 = 2880 units. For example, 10:30
		// gives 630 minutes, which is 1260 units.
		int time_sec = (60 * hour + minute) * 2;
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		int screen_width = point.x - play_icon_seekbar.getThumbOffset();
		// Rounds the time down to a whole multiple of the usable screen width. With width 1000,
		// 1260 gives a scroll offset of 1000 and an icon offset of (1260 - 1000) / 2 = 130.
		hour_scrollview_locate = (time_sec / screen_width) * screen_width;
		play_icon_locate = (time_sec - hour_scrollview_locate) / 2;
		int max_hour_scrollview_locate = 2 * 60 * 24 - screen_width;
		// Keeps the last screen from scrolling past the end of the day. With width 1000, 23:00
		// (2760 units) would scroll to 2000, so it is clamped to 1880 and the icon moves to (2760
		// - 1880) / 2 = 440.
		if (hour_scrollview_locate > max_hour_scrollview_locate) {
			hour_scrollview_locate = max_hour_scrollview_locate;
			play_icon_locate = (time_sec - max_hour_scrollview_locate) / 2;
		}
		// Dropping any pending message 7 first leaves at most one layout update queued.
		ui_handler.removeMessages(7);
		Message message = Message.obtain();
		message.what = 7;
		ui_handler.sendMessageDelayed(message, 1);
	}

	void PlaybackChoseePoint(int channel, int time_out) {
		if ((favorite_list.size() > 0) && (channel < 16)) {
			// Maps the channel to a row of favorite_content_list, where -1 means the slot is
			// empty. Only the upper bound of channel is checked here.
			int type = favorite_content_sequence_table[channel];
			if (type != -1) {
				String url = ((String) favorite_content_list.get(type).get(2));// player url
				if (url.length() > 0) {
					AudioEndFlag = false;
					// One audio player is shared by all channels and is created only on the first
					// playback.
					if (h264_audio == null) {
						audio_enable_flag = true;
						h264_audio = new H264Audio();
						h264_audio.audio_init(cam_audio_rate);
						h264_audio.audio_play();
					}
					String device = ((String) favorite_content_list.get(type).get(8));
					// An empty device type is handled like an IP camera.
					if (device.equals("IP CAM") || (device.length() == 0)) {
						int port = ((Integer) favorite_content_list.get(type).get(12)).intValue();
						String username = ((String) favorite_content_list.get(type).get(3));
						String password = ((String) favorite_content_list.get(type).get(4));
						int video_mode = fullhd_flag;
						show_wait_icon(channel);
						Timer timer = playback_chose_timer[channel];
						// These stream_* fields are shared by all channels, so the last channel
						// scheduled overwrites them.
						stream_decode_id = channel;
						stream_url = url;
						stream_device_type = device;
						stream_port = port;
						stream_onvif_port = port;
						stream_video_port = 0;
						stream_username = username;
						stream_password = password;
						stream_channel = channel;
						stream_video_mode = video_mode;
						playback_chose_timer[channel].schedule(new PlaybackChoseTimer(channel, url, port, device), time_out);
					}
					else if (device.equals("NVR")) {
						int port = ((Integer) favorite_content_list.get(type).get(12)).intValue();
						String username = ((String) favorite_content_list.get(type).get(3));
						String password = ((String) favorite_content_list.get(type).get(4));
						int video_mode = fullhd_flag;
						show_wait_icon(channel);
						Timer timer = playback_chose_timer[channel];
						stream_decode_id = channel;
						stream_url = url;
						stream_device_type = device;
						stream_port = port;
						stream_onvif_port = port;
						stream_video_port = 0;
						stream_username = username;
						stream_password = password;
						stream_channel = channel;
						stream_video_mode = video_mode;
						playback_chose_timer[channel].schedule(new PlaybackChoseTimer(channel, url, port, device), time_out);
					}
					else if (device.equals("NAV") || device.equals("CMX")) {
						int port = ((Integer) favorite_content_list.get(type).get(12)).intValue();
						String username = ((String) favorite_content_list.get(type).get(3));
						String password = ((String) favorite_content_list.get(type).get(4));
						int video_mode = fullhd_flag;
						show_wait_icon(channel);
						Timer timer = playback_chose_timer[channel];
						stream_decode_id = channel;
						stream_url = url;
						stream_device_type = device;
						stream_port = port;
						stream_onvif_port = port;
						// Only NAV and CMX devices reuse the device port as the video port; the
						// other types use 0.
						stream_video_port = port;
						stream_username = username;
						stream_password = password;
						stream_channel = channel;
						stream_video_mode = video_mode;
						playback_chose_timer[channel].schedule(new PlaybackChoseTimer(channel, url, port, device), time_out);
					}
					// A device type matching no branch schedules nothing, but the 30 s timeout is
					// still armed. Removing the old message first restarts the window when the
					// same channel is chosen again.
					vloss_handler[channel].removeMessages(1);
					Message message = Message.obtain();
					message.what = 1;
					message.arg1 = channel;
					vloss_handler[channel].sendMessageDelayed(message, 30000L);
				}
			}
		}
	}

    void PlaybackWithChannel(int channel, int time_out) {
        if ((favorite_list.size() > 0) && (channel < 16)) {
            int type = favorite_content_sequence_table[channel];
            if (type != -1) {
                String url = ((String) favorite_content_list.get(type).get(2));// player url
                if (url.length() > 0) {
					AudioEndFlag = false;
					if (h264_audio == null) {
						audio_enable_flag = true;
						h264_audio = new H264Audio();
						h264_audio.audio_init(cam_audio_rate);
						h264_audio.audio_play();
					}
                    String device = ((String) favorite_content_list.get(type).get(8));
                    if (device.equals("IP CAM") || (device.length() == 0)) {
                        int port = ((Integer) favorite_content_list.get(type).get(12)).intValue();
                        String username = ((String) favorite_content_list.get(type).get(3));
                        String password = ((String) favorite_content_list.get(type).get(4));
                        int video_mode = fullhd_flag;
                        show_wait_icon(channel);
                        Timer timer = playback_timer[channel];
                        stream_decode_id = channel;
                        stream_url = url;
                        stream_device_type = device;
                        stream_port = port;
                        stream_onvif_port = port;
                        stream_video_port = 0;
                        stream_username = username;
                        stream_password = password;
                        stream_channel = channel;
                        stream_video_mode = video_mode;
                        playback_timer[channel].schedule(new PlaybackTimer(channel, url, port, device), time_out);
                    }
                    else if (device.equals("NVR")) {
                        int port = ((Integer) favorite_content_list.get(type).get(12)).intValue();
                        String username = ((String) favorite_content_list.get(type).get(3));
                        String password = ((String) favorite_content_list.get(type).get(4));
						int video_mode = fullhd_flag;
                        show_wait_icon(channel);
                        Timer timer = playback_timer[channel];
                        stream_decode_id = channel;
                        stream_url = url;
                        stream_device_type = device;
                        stream_port = port;
                        stream_onvif_port = port;
                        stream_video_port = 0;
                        stream_username = username;
                        stream_password = password;
                        stream_channel = channel;
                        stream_video_mode = video_mode;
                        playback_timer[channel].schedule(new PlaybackTimer(channel, url, port, device), time_out);
                    }
                    else if (device.equals("NAV") || device.equals("CMX")) {
                        int port = ((Integer) favorite_content_list.get(type).get(12)).intValue();
                        String username = ((String) favorite_content_list.get(type).get(3));
                        String password = ((String) favorite_content_list.get(type).get(4));
                        int video_mode = fullhd_flag;
                        show_wait_icon(channel);
                        Timer timer = playback_timer[channel];
                        stream_decode_id = channel;
                        stream_url = url;
                        stream_device_type = device;
                        stream_port = port;
                        stream_onvif_port = port;
                        stream_video_port = port;
                        stream_username = username;
                        stream_password = password;
                        stream_channel = channel;
                        stream_video_mode = video_mode;
                        playback_timer[channel].schedule(new PlaybackTimer(channel, url, port, device), time_out);
                    }
                }
            }
			// Unlike PlaybackChoseePoint, this arms the 30 s timeout even when the slot is empty
			// or the url is blank.
			vloss_handler[channel].removeMessages(1);
			Message message = Message.obtain();
			message.what = 1;
			message.arg1 = channel;
			vloss_handler[channel].sendMessageDelayed(message, 30000L);
        }
    }

    void SingleViewToMultiView() {
		// While the view is zoomed, the first press only resets the zoom. Width and height count
		// as zoomed only when both differ from the source.
		if ((h264_scale.display_x != h264_scale.src_x) || ((h264_scale.display_width != h264_scale.src_width) && (h264_scale.display_height != h264_scale.src_height))) {
			h264_scale.reset();
			zoom_imageview(channel_index, 0);
		}
		else {
			set_swipe_info_label_layout();
			// The swipe hint is shown for 5 s, and only once, when there is more than one page.
			if ((dots_max > 1) && (!swipe_info_flag)) {
				swipe_info_flag = true;
				set_swipe_info_label_layout();
				swipe_info_label.setVisibility(View.VISIBLE);
				swipe_info_timer.removeCallbacks(SwipeInfoTimer);
				swipe_info_timer.postDelayed(SwipeInfoTimer, 5000);
			}
			else {
				swipe_info_label.setVisibility(View.INVISIBLE);
			}
			if (channel_max > 1) {
				// Recording and the speaker are stopped before the layout switches away from this
				// channel.
				if (video_rec_flag) {
					stop_record();
				}
				if (speaker_enable_flag) {
					set_speaker(!speaker_enable_flag);
				}
				close_touch_view();
				view_button_click();
			}
			for (int i = 0; i < 16; i++) {
				view_display_flag[i] = false;
			}
			// Marks the page that contains channel_index. For example, view_number 4 and
			// channel_index 6 give offset 4, which shows channels 4 to 7, each limited to below
			// channel_max.
			int offset = view_number * (channel_index / view_number);
			for (int i = 0; i < view_number; i++) {
				if (offset + i < channel_max) {
					view_display_flag[offset + i] = true;
				}
			}
			check_view_status();
		}
    }

    void view_button_click() {
        // A single-channel favorite always goes to mode 4, but still with one view.
        if ((display_mode == 1) || (channel_max == 1)) {
            display_mode = 4;
			if ((h264_scale.display_x != h264_scale.src_x) || ((h264_scale.display_width != h264_scale.src_width) && (h264_scale.display_height != h264_scale.src_height))) {
				h264_scale.reset();
				zoom_imageview(channel_index, 0);
			}
        }
        else {
            display_mode = 1;
        }
        if (display_mode == 1) {
            view_number = 1;
            dots_index = channel_index;
            dots_max = channel_max;
        }
        else {
			if (touch_mode) {
				close_touch_view();
			}
			if (channel_max == 1) {
				view_number = 1;
			}
			else {
				view_number = 4;
			}
            dots_index = channel_index / view_number;
            // Rounds up to whole pages. For example, 9 channels at 4 per page give 3 dots, and
            // channel 6 is on dot 1.
            dots_max = (channel_max + view_number - 1) / view_number;
        }
        // These setters run after view_number and the dots_* fields are final.
        set_dot_layout();
        set_icon();
        set_display_imageView_layout();
        set_title();
		set_p2p_progress_view();
        set_h264_to_yuv_decode();
    }

	void open_touch_view() {
		touch_mode = true;
	}

	void close_touch_view() {
		touch_mode = false;
	}

    void set_devices() {
		// data clear
		if (favorite_list != null) {
			// Rows are shared with src_favorite_list, so clearing them here also empties that
			// list's rows.
			for(int i = 0; i < favorite_list.size(); i++) {
				favorite_list.get(i).clear();
			}
			favorite_list.clear();
		}
		favorite_list = new ArrayList<ArrayList<Object>>();
        if (src_favorite_list != null) {
            for(int i = 0; i < src_favorite_list.size(); i++) {
                src_favorite_list.get(i).clear();
            }
            src_favorite_list.clear();
        }
        src_favorite_list = new ArrayList<ArrayList<Object>>();
		if (cam_device_list != null) {
			for (int i = 0; i < cam_device_list.size(); i++) {
				cam_device_list.get(i).clear();
			}
			cam_device_list.clear();
		}
		cam_device_list = new ArrayList<ArrayList<Object>>();

		DBApi db = new DBApi(this);
		db.open();
		if (db.GetCamFatherListLength() != 0) {
			int index = 0, id = 0;
			boolean found = false;
			Cursor c = db.GetCamFatherList();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ArrayList<Object> single_favorite_list = new ArrayList<Object>();
				ArrayList<Object> single_cam_device_list = new ArrayList<Object>();
				int father_id = c.getInt(0);
				String favorite_string = c.getString(1);
				int fullhd_device = c.getInt(18);
				int favorite_channel = db.GetCamChildListLength(father_id);
				// A favorite is capped at 16 channels. A non-full-HD favorite with no children
				// still counts as one channel.
				if (favorite_channel > 16) {
					favorite_channel = 16;
				}
				if ((fullhd_device == 0) && (favorite_channel == 0)) {
					favorite_channel = 1;
				}
				// Row layout is father id, name, channel count, 0, then the 1-based position among
				// all favorites.
				single_favorite_list.add(father_id);
				single_favorite_list.add(favorite_string);
				single_favorite_list.add(favorite_channel);
				single_favorite_list.add(0);
				single_favorite_list.add(index + 1);
				single_cam_device_list.add(father_id);
				single_cam_device_list.add(favorite_string);
				single_cam_device_list.add(favorite_channel);
				single_cam_device_list.add(0);
				single_cam_device_list.add(index + 1);
				boolean device_flag = false;
				if (db.GetCamChildListLength(father_id) != 0) {
					Cursor d = db.GetCamChildList(father_id);
					d.moveToFirst();
					while (!d.isAfterLast()) {
						int type;
						try {
							// When column 5 is not numeric, the type is derived from column 8
							// instead. Column 23 has no such fallback, and a NumberFormatException
							// from it propagates.
							type = Integer.parseInt(d.getString(5));
						}
						catch (NumberFormatException e) {
							type = new H264Tool().check_device_type(d.getString(8));
						}
						int type_index = Integer.parseInt(d.getString(23));
						// A favorite is listed only if at least one child has a non-zero type or a
						// type_index of 1. Live-to-playback mode lists every favorite.
						if ((type != 0) || (type_index == 1)) {
							device_flag = true;
						}
						d.moveToNext();
					}
					d.close();
				}
				if (live_to_playback_mode) {
					device_flag = true;
				}
				if (device_flag) {
					if (index == favorite_id) {
						system_favorite_index = favorite_list.size();
						favorite_id = -1;
						save_system_info();
						found = true;
					}
					favorite_list.add(single_favorite_list);
					cam_device_list.add(single_cam_device_list);
				}
                src_favorite_list.add(single_favorite_list);
				// The stored index refers to all favorites. id remembers the last listed favorite
				// at or before it, or -1 if there is none.
				if (system_favorite_index == (src_favorite_list.size() - 1)) {
					id = favorite_list.size() - 1;
				}
				// The stored index is remapped to its position among the listed favorites.
				if (device_flag && (system_favorite_index == (src_favorite_list.size() - 1))) {
					system_favorite_index = favorite_list.size() - 1;
					found = true;
				}
				index++;
				c.moveToNext();
			}
			// no playable favorite matched the stored index
			if (!found) {
				// If the stored favorite was not listed, the nearest earlier listed one is used
				// instead. For example, with favorites 0 to 3, only 0 and 2 listed, and a stored
				// index of 3, the result is 1.
				system_favorite_index = id;
				Log.d("[PlaybackActivity]", "###########" + " system_favorite_index " + system_favorite_index);
			}
			c.close();
		}
		db.close();

		// When the index is out of range (including -1), channel_max keeps its previous value.
		if ((system_favorite_index >= 0) && (favorite_list != null) && (system_favorite_index < favorite_list.size())) {
			channel_max = (Integer) favorite_list.get(system_favorite_index).get(2);
		}

		//for debug
		for (int i = 0; i < favorite_list.size(); i++) {
			for (int j = 0; j < favorite_list.get(i).size(); j++) {
				Log.d("[PlaybackActivity]", "###########" + "favorite_list " + i + " " + j + " " + favorite_list.get(i).get(j) + "");
			}
		}
    }

    void set_devices_content() {
		// Returns without touching favorite_content_list when the selected index is out of range
		// for either list.
		if (this.system_favorite_index < 0 || this.favorite_list == null || this.system_favorite_index >= this.favorite_list.size() || this.system_favorite_index >= this.cam_device_list.size()) {
			return;
		}

		// Slot 0 of a favorite row is its id, and slot 2 holds cursor column 2.
		this.favorite_id = (Integer)this.favorite_list.get(this.system_favorite_index).get(0);
		int favorite_type = (Integer)this.favorite_list.get(this.system_favorite_index).get(2);
        
        boolean bCalChannelIndex = true;
        
		if (this.favorite_content_list != null) {
			for (int i = 0; i < this.favorite_content_list.size(); i++) {
				(this.favorite_content_list.get(i)).clear();
			}
			this.favorite_content_list.clear();
		}
		// The list is rebuilt on every call. Old rows are cleared first, so holders of the old
		// inner lists see them empty.
		this.favorite_content_list = new ArrayList<ArrayList<Object>>();

		DBApi database = new DBApi(this);
		database.open();
		if (favorite_type == 1) {
			Cursor cursor_cam_device = database.GetOneCamList(this.favorite_id);

			cursor_cam_device.moveToFirst();
			int i = 1;
			while (!cursor_cam_device.isAfterLast()) {
				ArrayList<Object> tempArrayList = new ArrayList<Object>();

				String device_type = cursor_cam_device.getString(5);
				// Legacy type names are rewritten to numeric codes both in the database and in
				// this row, so later loads read the number directly.
				if (device_type.equals("P2PNVR")) {
					database.UpdateCamListData(cursor_cam_device.getInt(0), "DeviceType", "3");
					device_type = "3";
				}
				else if (device_type.equals("P2PIPCAM")) {
					database.UpdateCamListData(cursor_cam_device.getInt(0), "DeviceType", "4");
					device_type = "4";
				}

				String device_protocol = cursor_cam_device.getString(8);                                // compatible with old data
				// The type must end up numeric, because the table build below parses slot 5 with
				// Integer.parseInt and would throw on a leftover name.
				try{
                    Integer.parseInt(device_type);
                }catch(NumberFormatException e){
                    device_type = Integer.toString(new H264Tool().check_device_type(device_protocol));
                }

				// Rows with column 18 equal to 0 are skipped unless the type is "0" or "4".
				// Skipped rows take no sequence number, so sequence numbers stay 1..n with no
				// gaps.
				if (cursor_cam_device.getInt(18) == 0 && (!device_type.equals("0") && !device_type.equals("4")))
					; // filter no sd card rec device but add analog local, p2pipcam
				else {
					int cam_list_id = cursor_cam_device.getInt(0);

					tempArrayList.add(cam_list_id);
					tempArrayList.add(cursor_cam_device.getString(1));
					tempArrayList.add(cursor_cam_device.getString(2));
					tempArrayList.add(cursor_cam_device.getString(3));
					tempArrayList.add(cursor_cam_device.getString(4));
					tempArrayList.add(device_type);
					tempArrayList.add(cursor_cam_device.getString(6));
					tempArrayList.add(cursor_cam_device.getString(7));
					tempArrayList.add(cursor_cam_device.getString(8));
					tempArrayList.add(cursor_cam_device.getString(9));
					tempArrayList.add(cursor_cam_device.getString(10));
					tempArrayList.add(cursor_cam_device.getString(11));
					tempArrayList.add(cursor_cam_device.getInt(12));
					tempArrayList.add(cursor_cam_device.getInt(13));
					tempArrayList.add(cursor_cam_device.getInt(14));
					tempArrayList.add(cursor_cam_device.getInt(15));
					tempArrayList.add(cursor_cam_device.getInt(16));
					tempArrayList.add(cursor_cam_device.getInt(17));
					tempArrayList.add(cursor_cam_device.getInt(18));
					tempArrayList.add(cursor_cam_device.getInt(19));
					tempArrayList.add(cursor_cam_device.getString(20));
					tempArrayList.add(cursor_cam_device.getString(21));
					tempArrayList.add(cursor_cam_device.getString(22));
					tempArrayList.add(cursor_cam_device.getInt(23));
					tempArrayList.add(cursor_cam_device.getInt(24));
					tempArrayList.add(cursor_cam_device.getInt(25));
					tempArrayList.add(cursor_cam_device.getInt(26));
					tempArrayList.add(cursor_cam_device.getInt(27));
					tempArrayList.add(cursor_cam_device.getInt(28));
					tempArrayList.add(cursor_cam_device.getInt(29));
					tempArrayList.add(cursor_cam_device.getInt(30));
					tempArrayList.add(cursor_cam_device.getInt(31));
					tempArrayList.add(cursor_cam_device.getInt(32));
					tempArrayList.add(cursor_cam_device.getInt(33));
					tempArrayList.add(cursor_cam_device.getInt(34));
					tempArrayList.add(cursor_cam_device.getString(35));
					tempArrayList.add(cursor_cam_device.getString(36));
					tempArrayList.add(cursor_cam_device.getString(37));
					tempArrayList.add(cursor_cam_device.getInt(38));
					tempArrayList.add(cursor_cam_device.getInt(39));
					tempArrayList.add(cursor_cam_device.getInt(40));
					int cam_index = 1;
					tempArrayList.add(cam_index);
					tempArrayList.add(1);	// is checked
					tempArrayList.add(cam_list_id);		// server id, default is cam_list id
					tempArrayList.add(i);		// content sequence no
					i++;
					this.favorite_content_list.add(tempArrayList);
					// Only the first row meeting the condition below sets channel_index; later
					// rows leave it alone.
					if (bCalChannelIndex) {
                        
						int main_device = cursor_cam_device.getInt(23);
						// This reads the raw column 5, not the normalized device_type, so a row
						// still stored as "P2PNVR" does not match "3" on this pass.
						if (!cursor_cam_device.getString(5).equals("3") && main_device == 1) {
                            this.prev_channel_index = this.channel_index;
							this.channel_index = this.favorite_content_list.size() - 1;
							if (this.channel_max == 1) {
								this.view_number = 1;
							} else	{
								this.view_number = 4;
							}
							// Example: channel_max 9 gives view_number 4 and dots_max (9+3)/4 = 3,
							// and channel_index 5 gives dots_index 1. With channel_max 1,
							// view_number and dots_max are both 1.
							this.dots_index = this.channel_index / view_number;
							this.dots_max = (this.channel_max + (this.view_number - 1)) / this.view_number;

							bCalChannelIndex = false;
						}
					}
				}
				
				cursor_cam_device.moveToNext();
			}
			cursor_cam_device.close();
		} else {
			if (database.GetCamChildListLength(this.favorite_id) != 0) {
				Cursor cursor_cam_child = database.GetCamChildList(this.favorite_id);

				cursor_cam_child.moveToFirst();
				int i = 1;
				while (!cursor_cam_child.isAfterLast()) {
					ArrayList<Object> tempArrayList = new ArrayList<Object>();

					String device_type = cursor_cam_child.getString(5);
					if (device_type.equals("P2PNVR")) {
						database.UpdateCamListData(cursor_cam_child.getInt(0), "DeviceType", "3");
						device_type = "3";
					}
					else if (device_type.equals("P2PIPCAM")) {
						database.UpdateCamListData(cursor_cam_child.getInt(0), "DeviceType", "4");
						device_type = "4";
					}

					String device_protocol = cursor_cam_child.getString(8);     // compatible with old data
                    try{
                        Integer.parseInt(device_type);
                    }catch(NumberFormatException e){
                        device_type = Integer.toString(new H264Tool().check_device_type(device_protocol));
                    }

					if (cursor_cam_child.getInt(18) == 0 && (!device_type.equals("0") && !device_type.equals("4")))
						; // filter no sd card rec device
					else {
						int cam_list_id = cursor_cam_child.getInt(0);

						tempArrayList.add(cam_list_id);
						tempArrayList.add(cursor_cam_child.getString(1));
						tempArrayList.add(cursor_cam_child.getString(2));
						tempArrayList.add(cursor_cam_child.getString(3));
						tempArrayList.add(cursor_cam_child.getString(4));
						tempArrayList.add(device_type);
						tempArrayList.add(cursor_cam_child.getString(6));
						tempArrayList.add(cursor_cam_child.getString(7));
						tempArrayList.add(cursor_cam_child.getString(8));
						tempArrayList.add(cursor_cam_child.getString(9));
						tempArrayList.add(cursor_cam_child.getString(10));
						tempArrayList.add(cursor_cam_child.getString(11));
						tempArrayList.add(cursor_cam_child.getInt(12));
						tempArrayList.add(cursor_cam_child.getInt(13));
						tempArrayList.add(cursor_cam_child.getInt(14));
						tempArrayList.add(cursor_cam_child.getInt(15));
						tempArrayList.add(cursor_cam_child.getInt(16));
						tempArrayList.add(cursor_cam_child.getInt(17));
						tempArrayList.add(cursor_cam_child.getInt(18));
						tempArrayList.add(cursor_cam_child.getInt(19));
						tempArrayList.add(cursor_cam_child.getString(20));
						tempArrayList.add(cursor_cam_child.getString(21));
						tempArrayList.add(cursor_cam_child.getString(22));
						tempArrayList.add(cursor_cam_child.getInt(23));
						tempArrayList.add(cursor_cam_child.getInt(24));
						tempArrayList.add(cursor_cam_child.getInt(25));
						tempArrayList.add(cursor_cam_child.getInt(26));
						tempArrayList.add(cursor_cam_child.getInt(27));
						tempArrayList.add(cursor_cam_child.getInt(28));
						tempArrayList.add(cursor_cam_child.getInt(29));
						tempArrayList.add(cursor_cam_child.getInt(30));
						tempArrayList.add(cursor_cam_child.getInt(31));
						tempArrayList.add(cursor_cam_child.getInt(32));
						tempArrayList.add(cursor_cam_child.getInt(33));
						tempArrayList.add(cursor_cam_child.getInt(34));
						tempArrayList.add(cursor_cam_child.getString(35));
						tempArrayList.add(cursor_cam_child.getString(36));
						tempArrayList.add(cursor_cam_child.getString(37));
						tempArrayList.add(cursor_cam_child.getInt(38));
						tempArrayList.add(cursor_cam_child.getInt(39));
						tempArrayList.add(cursor_cam_child.getInt(40));
						int cam_index = 1;
						tempArrayList.add(cam_index);
						tempArrayList.add(1);	// is checked
						tempArrayList.add(cam_list_id);		// server id, default is cam_list id
						tempArrayList.add(i);		// content sequence no

						i++;
						this.favorite_content_list.add(tempArrayList);
						if (bCalChannelIndex) {
							int main_device = cursor_cam_child.getInt(23);
							if (!cursor_cam_child.getString(5).equals("3") && main_device == 1) {
                                this.prev_channel_index = this.channel_index;
								this.channel_index = this.favorite_content_list.size() - 1;
								if (this.channel_max == 1) {
									this.view_number = 1;
								} else	{
									this.view_number = 4;
								}
								this.dots_index = this.channel_index / this.view_number;
								this.dots_max = (this.channel_max + (this.view_number - 1)) / this.view_number;

								bCalChannelIndex = false;
							}
						}
					}
					
					cursor_cam_child.moveToNext();
				}
				cursor_cam_child.close();
			}
		}
		database.close();
		
		// Both tables need at least 36 slots; -1 marks an empty slot.
		for (int i = 0; i < 36; i++) {
			this.favorite_content_sequence_table[i] = -1;
			this.favorite_content_channel_table[i] = -1;
		}

		for (int i = 0; i < this.favorite_content_list.size(); i++) {
			// Rows use a fixed 45-slot layout. Slots 0 to 40 mirror cursor columns 0 to 40, with
			// slot 5 holding the normalized type. Slot 41 is the cam index, 42 the checked flag,
			// 43 the server id and 44 the 1-based sequence number. Slot 13 is read as the channel
			// number.
			int sequence_no = (Integer)this.favorite_content_list.get(i).get(44);
			int channel_no = (Integer)this.favorite_content_list.get(i).get(13);

			// Sequence n fills slot n-1, and values above 36 are dropped. Only types 1 and 3 are
			// indexed by channel, and a later row with the same channel overwrites an earlier one.
			if (sequence_no > 0) {
				sequence_no = sequence_no - 1;
				if (sequence_no < 36) {
					this.favorite_content_sequence_table[sequence_no] = i;

					int device_type = Integer.parseInt((String)this.favorite_content_list.get(i).get(5));
					if ((device_type == 1 || device_type == 3) && channel_no < 36) {
						this.favorite_content_channel_table[channel_no] = i;
					}
				}
			}
		}

		for (int i = 0; i < 16; i++) {
			int sequence_no = this.favorite_content_sequence_table[i];
		}
	}

	/**
	 * Unlike set_favorite, this appends type 4 favorites to the existing lists without clearing
	 * them and never changes system_favorite_index. Both lists must already exist.
	 */
	void set_ahdpro_favorite() {
		DBApi database = new DBApi(this);
		database.open();
		if (database.GetFavoriteListLength() != 0) {
			Cursor cursor_favorite = database.GetFavoriteList();

			boolean is_current_find = false;
			cursor_favorite.moveToFirst();
			while (!cursor_favorite.isAfterLast()) {
				ArrayList<Object> tempArrayList = new ArrayList<Object>();

				int favorite_id = cursor_favorite.getInt(0);

				int favorite_type = cursor_favorite.getInt(3);
				if (favorite_type != 4) {
					cursor_favorite.moveToNext();
					continue;
				}

				tempArrayList.add(favorite_id);
				tempArrayList.add(cursor_favorite.getString(1));
				tempArrayList.add(cursor_favorite.getInt(2));
				tempArrayList.add(cursor_favorite.getInt(3));
				tempArrayList.add(cursor_favorite.getInt(4));

				boolean can_add_favorite = false;
				if (database.GetFavoriteContentLength(favorite_id) != 0) {
					Cursor cursor_favorite_content = database.GetFavoriteContent(favorite_id);

					cursor_favorite_content.moveToFirst();
					while (!cursor_favorite_content.isAfterLast()) {
						int device_type = Integer.parseInt(cursor_favorite_content.getString(cursor_favorite_content.getColumnIndex("DeviceType")));
						int is_sd_card_rec = Integer.parseInt(cursor_favorite_content.getString(cursor_favorite_content.getColumnIndex("IsSDCardRec")));
						String rec_start_time = cursor_favorite_content.getString(cursor_favorite_content.getColumnIndex("RecStartTime"));

						// One qualifying content row is enough for the favorite to be kept.
						if (device_type != 0 || is_sd_card_rec == 1 || rec_start_time.length() > 0) {
							can_add_favorite = true;
						}
						cursor_favorite_content.moveToNext();
					}
					cursor_favorite_content.close();
				}

				// In live-to-playback mode every favorite is kept regardless of its content.
				if (live_to_playback_mode) {
					can_add_favorite = true;
				}

				if (can_add_favorite) {
					int favorite_index = favorite_list.size();

					if (this.favorite_id != -1) {
						if (this.favorite_id == favorite_index) {
							//need to reset favorite id from db
							this.favorite_id = -1;
							save_system_info();
							is_current_find = true;
						}
					}
					favorite_list.add(tempArrayList);
                    
				}
                
                src_favorite_list.add(tempArrayList);
                
                if (this.system_favorite_index == src_favorite_list.size()-1) {
					favorite_list.size();
				}
                
                if (can_add_favorite && this.system_favorite_index == src_favorite_list.size()-1) {
                    is_current_find = true;
                }
				cursor_favorite.moveToNext();
			}
			
			if (is_current_find == false) {
				Log.d("[PlaybackActivity]", "########### system_favorite_index " + this.system_favorite_index);
			}
			cursor_favorite.close();
		}
		database.close();

		
		if (this.system_favorite_index >= 0 && this.favorite_list != null && this.system_favorite_index < this.favorite_list.size()) {
			this.channel_max = (Integer)favorite_list.get(this.system_favorite_index).get(2);
		}
		
		for (int i = 0; i < this.favorite_list.size(); i++) {
			for (int j = 0; j < this.favorite_list.get(i).size(); j++) {
				Log.d("[PlaybackActivity]", "###########favorite_list " + i + " " + j + " " + this.favorite_list.get(i).get(j));
			}
		}
	}

	
	void set_favorite() {
		if (this.favorite_list != null) {
			// The inner lists are shared with src_favorite_list, so clearing them here also
			// empties the matching src entries and any inner list handed out earlier.
			for (int i = 0; i < this.favorite_list.size(); i++) {
				(this.favorite_list.get(i)).clear();
			}
			this.favorite_list.clear();
		}
		favorite_list = new ArrayList<ArrayList<Object>>();
        
		if (this.src_favorite_list != null) {
			for (int i = 0; i < this.src_favorite_list.size(); i++) {
				(this.src_favorite_list.get(i)).clear();
			}
			this.src_favorite_list.clear();
		}
		src_favorite_list = new ArrayList<ArrayList<Object>>();

		DBApi database = new DBApi(this);
		database.open();
		if (database.GetFavoriteListLength() != 0) {
			Cursor cursor_favorite = database.GetFavoriteList();

			int last_favorite_index = 0;
			boolean is_current_find = false;
			cursor_favorite.moveToFirst();
			while (!cursor_favorite.isAfterLast()) {
				ArrayList<Object> tempArrayList = new ArrayList<Object>();

				int favorite_id = cursor_favorite.getInt(0);

				int favorite_type = cursor_favorite.getInt(3);
				// Type 3 favorites are left out of both lists, so they never take a position.
				if (favorite_type == 3) {
					cursor_favorite.moveToNext();
					continue;
				}

				tempArrayList.add(favorite_id);
				tempArrayList.add(cursor_favorite.getString(1));
				tempArrayList.add(cursor_favorite.getInt(2));
				tempArrayList.add(cursor_favorite.getInt(3));
				tempArrayList.add(cursor_favorite.getInt(4));

				boolean can_add_favorite = false;
				if (database.GetFavoriteContentLength(favorite_id) != 0) {
					Cursor cursor_favorite_content = database.GetFavoriteContent(favorite_id);

					cursor_favorite_content.moveToFirst();
					// values keep the last parsed row when a row fails to parse
					int device_type = 0;
					int is_sd_card_rec = 0;
					while (!cursor_favorite_content.isAfterLast()) {
						try {
							device_type = Integer.parseInt(cursor_favorite_content.getString(cursor_favorite_content.getColumnIndex("DeviceType")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						try {
							is_sd_card_rec = Integer.parseInt(cursor_favorite_content.getString(cursor_favorite_content.getColumnIndex("IsSDCardRec")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						String rec_start_time = cursor_favorite_content.getString(cursor_favorite_content.getColumnIndex("RecStartTime"));
						if (device_type != 0 || is_sd_card_rec == 1 || rec_start_time.length() > 0) {
							can_add_favorite = true;
						}
						cursor_favorite_content.moveToNext();
					}
					cursor_favorite_content.close();
				}

				if (live_to_playback_mode) {
					can_add_favorite = true;
				}
				if (can_add_favorite) {
					// A pending favorite_id takes priority and selects this entry. It is then
					// reset to -1 and persisted, so later calls select by position only.
					if (this.favorite_id == favorite_id) {
						this.system_favorite_index = this.favorite_list.size();
						this.favorite_id = -1;
						save_system_info();
						is_current_find = true;
					}
					favorite_list.add(tempArrayList);
				}
                
                // Every favorite not skipped by type lands here, while favorite_list keeps only
                // the qualifying ones. Until it is translated below, system_favorite_index is a
                // position in this list.
                src_favorite_list.add(tempArrayList);
                
                // Remembers the favorite_list position reached when the saved position is passed,
                // so a selection that did not qualify falls back to the nearest earlier kept
                // favorite. If B is selected in the example above, the fallback is 0 (A).
                if (this.system_favorite_index == src_favorite_list.size()-1) {
                    last_favorite_index = this.favorite_list.size() - 1;
                }
                
                // Translates system_favorite_index from a src_favorite_list position to a
                // favorite_list position. Example: A kept, B not kept, C kept; index 2 (C) becomes
                // 1.
                if (can_add_favorite && this.system_favorite_index == src_favorite_list.size()-1) {
					is_current_find = true;
					this.system_favorite_index = this.favorite_list.size() - 1;
				}
				cursor_favorite.moveToNext();
			}
			
			if (is_current_find == false) {
				// With no match, this is 0 if the saved position was never passed, or -1 if the
				// first favorite was selected but not kept. When that index is out of range, the
				// check below leaves channel_max unchanged.
				this.system_favorite_index = last_favorite_index;
				Log.d("[PlaybackActivity]", "########### system_favorite_index " + this.system_favorite_index);
			}
			cursor_favorite.close();
		}
        database.close();

		// channel_max keeps its previous value when the selected index is out of range.
		if (this.system_favorite_index >= 0 && this.favorite_list != null && this.system_favorite_index < this.favorite_list.size()) {
            this.channel_max = (Integer)favorite_list.get(this.system_favorite_index).get(2);
		}

		for (int i = 0; i < this.favorite_list.size(); i++) {
			for (int j = 0; j < this.favorite_list.get(i).size(); j++) {
				Log.d("[PlaybackActivity]", "###########favorite_list " + i + " " + j + " " + this.favorite_list.get(i).get(j));
			}
		}
	}
	
	void set_ahdpro_favorite_content() {

		// Runs only for an index past the end of cam_device_list, so these favourites come after
		// the plain device entries. Unlike set_favorite_content, the list is not emptied here:
		// rows are appended to whatever it already holds, and channel_index below counts those
		// earlier rows too.
		if (system_favorite_index >= 0 && favorite_list != null && system_favorite_index < favorite_list.size() && system_favorite_index >= cam_device_list.size()) {
			ArrayList<Object> select_item;
			int temp_favorite_id;
			
			select_item = favorite_list.get(system_favorite_index);
			temp_favorite_id = (Integer) select_item.get(0);
			
			favorite_id = temp_favorite_id;
			
			if (favorite_content_list == null) {
				favorite_content_list = new ArrayList<ArrayList<Object>>();
			} 
			
			DBApi db_api_close = null;
			boolean set_first_channel_flag = true;
			
	    	db_api_close = new DBApi(this);
			db_api_close.open();	
			
			int length;
			length = db_api_close.GetFavoriteContentLength(favorite_id);
			if (length != 0) {
				Cursor cursor;
				cursor = db_api_close.GetFavoriteContent(favorite_id);
				
				
		        cursor.moveToFirst();
		        
		    	while (cursor.isAfterLast() == false) {        	
		        	ArrayList<Object> favorite_temp_content;
		        	favorite_temp_content = new ArrayList<Object>();
		        	
		        	String device_type;
		        	String ip;
		        	device_type = cursor.getString(5);		        	
		        	
		        	// Legacy text types are written back to the camera row as numeric codes, so
		        	// later reads find the number. The in-memory row gets the same code.
		        	if (device_type.equals("P2PNVR") == true) {
		        		db_api_close.UpdateCamListData(cursor.getInt(0), "DeviceType", "3");
		        		device_type = "3";
		        	}
		        	else if (device_type.equals("P2PIPCAM") == true) {
		        		db_api_close.UpdateCamListData(cursor.getInt(0), "DeviceType", "4");
		        		device_type = "4";
		        	}
		        	
		        	
		        	ip = cursor.getString(8);
		        	

		        	// Any type still not numeric is derived from the address in column 8. After
		        	// this, device_type is always a numeric string, which the Integer.parseInt on
		        	// entry 5 further down relies on.
		        	try {
		                /* 使用 parseInt() 進行轉型 會產生 NumberFormatException */
		                int iTemp = Integer.parseInt(device_type); 
		            } catch (NumberFormatException numberFormatException) {
		                /* 轉換失敗 可做錯誤處理 */
						H264Tool h264_tool;
						h264_tool = new H264Tool();
						device_type = Integer.toString(h264_tool.check_device_type(ip));
		            }
		            
		        	// A row is kept only if column 18 is non-zero or the type is "0" or "4". Other
		        	// rows get no entry, so list positions need not match cursor positions.
		        	if (cursor.getInt(18) != 0 || device_type.equals("0") || device_type.equals("4")) {
		        	
			        	// Entry k holds column k for k from 0 to 44, except entry 5, which holds
			        	// the normalised type. Later code reads entries 5, 13 and 44 by position,
			        	// so this order must stay.
			        	favorite_temp_content.add(cursor.getInt(0));
			        	favorite_temp_content.add(cursor.getString(1));
				        favorite_temp_content.add(cursor.getString(2));
				        favorite_temp_content.add(cursor.getString(3));
				        favorite_temp_content.add(cursor.getString(4));
				        favorite_temp_content.add(device_type);
				        favorite_temp_content.add(cursor.getString(6));
				        favorite_temp_content.add(cursor.getString(7));
				        favorite_temp_content.add(cursor.getString(8));
				        favorite_temp_content.add(cursor.getString(9));
				        favorite_temp_content.add(cursor.getString(10));
				        favorite_temp_content.add(cursor.getString(11));
				        favorite_temp_content.add(cursor.getInt(12));
				        favorite_temp_content.add(cursor.getInt(13));
				        favorite_temp_content.add(cursor.getInt(14));
				        favorite_temp_content.add(cursor.getInt(15));
				        favorite_temp_content.add(cursor.getInt(16));
				        favorite_temp_content.add(cursor.getInt(17));
				        favorite_temp_content.add(cursor.getInt(18));
				        favorite_temp_content.add(cursor.getInt(19));
				        favorite_temp_content.add(cursor.getString(20));
				        favorite_temp_content.add(cursor.getString(21));
				        favorite_temp_content.add(cursor.getString(22));
				        favorite_temp_content.add(cursor.getInt(23));
				        favorite_temp_content.add(cursor.getInt(24));
				        favorite_temp_content.add(cursor.getInt(25));
				        favorite_temp_content.add(cursor.getInt(26));
				        favorite_temp_content.add(cursor.getInt(27));
				        favorite_temp_content.add(cursor.getInt(28));
				        favorite_temp_content.add(cursor.getInt(29));	 
				        favorite_temp_content.add(cursor.getInt(30));
				        favorite_temp_content.add(cursor.getInt(31));
				        favorite_temp_content.add(cursor.getInt(32));	
				        favorite_temp_content.add(cursor.getInt(33));
				        favorite_temp_content.add(cursor.getInt(34));
				        favorite_temp_content.add(cursor.getString(35));
				        favorite_temp_content.add(cursor.getString(36));
				        favorite_temp_content.add(cursor.getString(37));
				        favorite_temp_content.add(cursor.getInt(38));
				        favorite_temp_content.add(cursor.getInt(39));
				        favorite_temp_content.add(cursor.getInt(40));
				        favorite_temp_content.add(cursor.getInt(41));
				        favorite_temp_content.add(cursor.getInt(42));
				        favorite_temp_content.add(cursor.getInt(43));
				        favorite_temp_content.add(cursor.getInt(44));				        
				        
				        favorite_content_list.add(favorite_temp_content);

	        			
				        if (set_first_channel_flag == true) {
				        	int show_index;
				        	show_index = cursor.getInt(23);
				        			
				        	// Compares column 5 as read from this cursor, not the normalised
				        	// device_type. Only the first row that passes this test sets the
				        	// starting channel.
				        	if (!cursor.getString(5).equals("3") && show_index == 1) {

				        			prev_channel_index = channel_index;
					        		channel_index = favorite_content_list.size() - 1;
					        		
						        	if (channel_max == 1) {
						        		view_number = 1;
						        	}
						        	else {
						        		view_number = 4;	        		
						        	}
						        	
				        			// Worked: channel_max 9 gives view_number 4 and dots_max
				        			// (9+3)/4 = 3 pages. A channel_index of 5 then gives
				        			// dots_index 1.
				        			dots_index = channel_index / view_number;
				        			dots_max = (channel_max+view_number-1) / view_number;
					        		
					        		set_first_channel_flag = false;
					        }
				        }			        			        
			        	
		        	}
		        	
		        	cursor.moveToNext();
		        }
		        cursor.close();
		    }		    
	        db_api_close.close();

	        // Every slot is reset to -1 (no entry) before rebuilding, so indexes from a previously
	        // loaded list do not survive.
	        for (int i=0; i < 36; i++) {
	        	favorite_content_sequence_table[i] = -1;		
	        	favorite_content_channel_table[i] = -1;
	        }
	        
	        for (int i=0; i < favorite_content_list.size(); i++) {
	        	int search_num;
				int search_channel;
				
	        	search_num = (Integer) favorite_content_list.get(i).get(44);
	        	search_channel = (Integer) favorite_content_list.get(i).get(13);
	        	
	        	// Entry 44 is a 1-based sequence number, so sequence 1 goes to slot 0. A value of
	        	// 0 or less leaves the entry out of both tables, and values above 36 are dropped.
	        	// When two entries share a number, the later one wins.
	        	if (search_num > 0) {
	        		search_num--;
		        	if (search_num < 36) {	        				        		
		        		favorite_content_sequence_table[search_num] = i;
		        		
		        		int type;
		        		type = Integer.parseInt((String) favorite_content_list.get(i).get(5));
		        		
		        		// Only types 1 and 3 are indexed by channel (entry 13), and only for
		        		// channels below 36. A later entry on the same channel replaces an earlier
		        		// one.
		        		if (type == 1 || type == 3) {
		        			if (search_channel < 36) {
				        		favorite_content_channel_table[search_channel] = i;	
		        			}
		        		}
		        	}
	        	}
	        }
	        
	        for (int i=0; i < 16; i++) {if(favorite_content_sequence_table[i] < 0);}
		}
	}	
	
	
	/**
	 * Loads the rows of the favourite at system_favorite_index into a new favorite_content_list,
	 * picks the starting channel and page, then rebuilds both lookup tables. Does nothing when
	 * favorite_list is null or the index is out of range.
	 */
	void set_favorite_content() {

		if (system_favorite_index >= 0 && favorite_list != null && system_favorite_index < favorite_list.size()) {
			ArrayList<Object> select_item;
			int temp_favorite_id;
			
			select_item = favorite_list.get(system_favorite_index);
			temp_favorite_id = (Integer) select_item.get(0);
			
			favorite_id = temp_favorite_id;
	
			// Each inner list is cleared before the outer one, so any other holder of these same
			// row lists sees them empty.
			if (favorite_content_list != null) {
				for (int i=0; i < favorite_content_list.size(); i++) {
					favorite_content_list.get(i).clear();
				}
				
				favorite_content_list.clear();			
			} 
			
			favorite_content_list = new ArrayList<ArrayList<Object>>();
			
			
			DBApi db_api_close = null;
			boolean set_first_channel_flag = true;
			
	    	db_api_close = new DBApi(this);
			db_api_close.open();	
			
			int length;
			length = db_api_close.GetFavoriteContentLength(favorite_id);
			if (length != 0) {
				Cursor cursor;
				cursor = db_api_close.GetFavoriteContent(favorite_id);
				
				
		        cursor.moveToFirst();
		        
		    	while (cursor.isAfterLast() == false) {        	
		        	ArrayList<Object> favorite_temp_content;
		        	favorite_temp_content = new ArrayList<Object>();
		        	
		        	String device_type;
		        	String ip;
		        	device_type = cursor.getString(5);		        	
		        	
		        	// Legacy text types are written back to the camera row as numeric codes, so
		        	// later reads find the number. The in-memory row gets the same code.
		        	if (device_type.equals("P2PNVR") == true) {
		        		db_api_close.UpdateCamListData(cursor.getInt(0), "DeviceType", "3");
		        		device_type = "3";
		        	}
		        	else if (device_type.equals("P2PIPCAM") == true) {
		        		db_api_close.UpdateCamListData(cursor.getInt(0), "DeviceType", "4");
		        		device_type = "4";
		        	}
		        	
		        	
		        	ip = cursor.getString(8);
		        	

		        	try {
		                /* 使用 parseInt() 進行轉型 會產生 NumberFormatException */
		                int iTemp = Integer.parseInt(device_type); 
		            } catch (NumberFormatException numberFormatException) {
		                /* 轉換失敗 可做錯誤處理 */
						H264Tool h264_tool;
						h264_tool = new H264Tool();
						device_type = Integer.toString(h264_tool.check_device_type(ip));
		            }
		            
		        	if (cursor.getInt(18) != 0 || device_type.equals("0") || device_type.equals("4")) {
		        	
			        	favorite_temp_content.add(cursor.getInt(0));
			        	favorite_temp_content.add(cursor.getString(1));
				        favorite_temp_content.add(cursor.getString(2));
				        favorite_temp_content.add(cursor.getString(3));
				        favorite_temp_content.add(cursor.getString(4));
				        favorite_temp_content.add(device_type);
				        favorite_temp_content.add(cursor.getString(6));
				        favorite_temp_content.add(cursor.getString(7));
				        favorite_temp_content.add(cursor.getString(8));
				        favorite_temp_content.add(cursor.getString(9));
				        favorite_temp_content.add(cursor.getString(10));
				        favorite_temp_content.add(cursor.getString(11));
				        favorite_temp_content.add(cursor.getInt(12));
				        favorite_temp_content.add(cursor.getInt(13));
				        favorite_temp_content.add(cursor.getInt(14));
				        favorite_temp_content.add(cursor.getInt(15));
				        favorite_temp_content.add(cursor.getInt(16));
				        favorite_temp_content.add(cursor.getInt(17));
				        favorite_temp_content.add(cursor.getInt(18));
				        favorite_temp_content.add(cursor.getInt(19));
				        favorite_temp_content.add(cursor.getString(20));
				        favorite_temp_content.add(cursor.getString(21));
				        favorite_temp_content.add(cursor.getString(22));
				        favorite_temp_content.add(cursor.getInt(23));
				        favorite_temp_content.add(cursor.getInt(24));
				        favorite_temp_content.add(cursor.getInt(25));
				        favorite_temp_content.add(cursor.getInt(26));
				        favorite_temp_content.add(cursor.getInt(27));
				        favorite_temp_content.add(cursor.getInt(28));
				        favorite_temp_content.add(cursor.getInt(29));	 
				        favorite_temp_content.add(cursor.getInt(30));
				        favorite_temp_content.add(cursor.getInt(31));
				        favorite_temp_content.add(cursor.getInt(32));	
				        favorite_temp_content.add(cursor.getInt(33));
				        favorite_temp_content.add(cursor.getInt(34));
				        favorite_temp_content.add(cursor.getString(35));
				        favorite_temp_content.add(cursor.getString(36));
				        favorite_temp_content.add(cursor.getString(37));
				        favorite_temp_content.add(cursor.getInt(38));
				        favorite_temp_content.add(cursor.getInt(39));
				        favorite_temp_content.add(cursor.getInt(40));
				        favorite_temp_content.add(cursor.getInt(41));
				        favorite_temp_content.add(cursor.getInt(42));
				        favorite_temp_content.add(cursor.getInt(43));
				        favorite_temp_content.add(cursor.getInt(44));				        
				        
				        favorite_content_list.add(favorite_temp_content);
				        
				        if (set_first_channel_flag == true) {
				        	int show_index;
				        	show_index = cursor.getInt(23);
				        			
				        	if (!cursor.getString(5).equals("3") && show_index == 1) {

				        			prev_channel_index = channel_index;
					        		channel_index = favorite_content_list.size() - 1;
					        		
						        	if (channel_max == 1) {
						        		view_number = 1;
						        	}
						        	else {
						        		view_number = 4;	        		
						        	}
						        	
				        			dots_index = channel_index / view_number;
				        			dots_max = (channel_max+view_number-1) / view_number;
					        		
					        		set_first_channel_flag = false;
					        }
				        }			        			        
			        	
		        	}
		        	
		        	cursor.moveToNext();
		        }
		        cursor.close();
		    }		    
	        db_api_close.close();

	        for (int i=0; i < 36; i++) {
	        	favorite_content_sequence_table[i] = -1;		
	        	favorite_content_channel_table[i] = -1;
	        }
	        
	        for (int i=0; i < favorite_content_list.size(); i++) {
	        	int search_num;
				int search_channel;
				
	        	search_num = (Integer) favorite_content_list.get(i).get(44);
	        	search_channel = (Integer) favorite_content_list.get(i).get(13);
	        	
	        	if (search_num > 0) {
	        		search_num--;
		        	if (search_num < 36) {	        				        		
		        		favorite_content_sequence_table[search_num] = i;
		        		
		        		int type;
		        		type = Integer.parseInt((String) favorite_content_list.get(i).get(5));
		        		
		        		if (type == 1 || type == 3) {
		        			if (search_channel < 36) {
				        		favorite_content_channel_table[search_channel] = i;	
		        			}
		        		}
		        	}
	        	}
	        }
	        
	        for (int i=0; i < 16; i++) {if(favorite_content_sequence_table[i] < 0);}
		}
	}	
	
	/**
	 * Builds a list holding at most the one camera row that matches alarm_mode_mac and
	 * alarm_mode_channel, then rebuilds both lookup tables over it.
	 */
	void set_alarm_favorite_content() {

		if (alarm_mode_mac != null && alarm_mode_mac.length() > 0) {

			if (favorite_content_list != null) {
				for (int i=0; i < favorite_content_list.size(); i++) {
					favorite_content_list.get(i).clear();
				}
				
				favorite_content_list.clear();			
			} 
			
			favorite_content_list = new ArrayList<ArrayList<Object>>();
			
			
			DBApi db_api_close = null;
			
	    	db_api_close = new DBApi(this);
			db_api_close.open();	
			
			Cursor cursor = null;
			cursor = db_api_close.GetOneCamListWhereMac(alarm_mode_mac);

			cursor.moveToFirst();
			
			Log.d("[PlaybackActivity]", "################## alarm_mode_mac " + alarm_mode_mac + " alarm_mode_channel " + alarm_mode_channel);			
            String alarm_mode_mac_lower;
            alarm_mode_mac_lower = alarm_mode_mac.toLowerCase();   
            
    		while (cursor.isAfterLast() == false) { 
	        	
	        	
				ArrayList<Object> temp_content;
	        	temp_content = new ArrayList<Object>();
	        	
	        	String name;
	        	String ip;
	        	String device_type;	        	
	        	
	        	name = cursor.getString(1);
	        	// This runs for every row visited, including the ones skipped below. The title
	        	// ends as the last non-empty name read up to and including the match.
	        	if (name.length() > 0) {
	        		titil_str = name;
	        	}
   	        		        	
	        	String mac;
	        	String mac_lower;
	        	int cam_channel;
	        	int cam_enable;
	        
	        	{
		        	cam_channel = cursor.getInt(13);
		        	mac = cursor.getString(11);
		        	cam_enable = cursor.getInt(18);
		        	// Both MAC strings are lower-cased, so the match ignores letter case.
		        	mac_lower = mac.toLowerCase();

		        	// only the camera that raised the alarm is used
		        	if (alarm_mode_mac_lower.compareTo(mac_lower) != 0 || alarm_mode_channel != cam_channel) {
		        		cursor.moveToNext();
		        		continue;
		        	}
		        	
		        	// With a non-zero alarm_device_type, a matching row whose column 18 is zero is
		        	// skipped, and the search goes on to the next row.
		        	if (alarm_device_type != 0) { 
		        		
		        		if (cam_enable == 0) {
			        		cursor.moveToNext();
			        		continue;
		        		}
		        		
		        	}
		        	
	        		device_type = cursor.getString(5);	  
	        		
		        	if (device_type.equals("P2PNVR") == true) {
		        		device_type = "3";
		        		db_api_close.UpdateCamListData(cursor.getInt(0), "DeviceType", "3");
		        	}
		        	else if (device_type.equals("P2PIPCAM") == true) {
		        		device_type = "4";
		        		db_api_close.UpdateCamListData(cursor.getInt(0), "DeviceType", "4");
		        	}
		        	
		        	
		        	ip = cursor.getString(8);
		        	

		        	try {
		                /* 使用 parseInt() 進行轉型 會產生 NumberFormatException */
		                int iTemp = Integer.parseInt(device_type); 
		            } catch (NumberFormatException numberFormatException) {
		                /* 轉換失敗 可做錯誤處理 */
						H264Tool h264_tool;
						h264_tool = new H264Tool();
						device_type = Integer.toString(h264_tool.check_device_type(ip));
		            } 
	        	}
	        	
	        	temp_content.add(cursor.getInt(0));
	        	temp_content.add(cursor.getString(1));
		        temp_content.add(cursor.getString(2));
		        temp_content.add(cursor.getString(3));
		        temp_content.add(cursor.getString(4));
		        temp_content.add(device_type);
		        temp_content.add(cursor.getString(6));
		        temp_content.add(cursor.getString(7));
		        temp_content.add(cursor.getString(8));
		        temp_content.add(cursor.getString(9));
		        temp_content.add(cursor.getString(10));
		        temp_content.add(cursor.getString(11));
		        temp_content.add(cursor.getInt(12));
		        temp_content.add(cursor.getInt(13));
		        temp_content.add(cursor.getInt(14));
		        temp_content.add(cursor.getInt(15));
		        temp_content.add(cursor.getInt(16));
		        temp_content.add(cursor.getInt(17));
		        temp_content.add(cursor.getInt(18));
		        temp_content.add(cursor.getInt(19));
		        temp_content.add(cursor.getString(20));
		        temp_content.add(cursor.getString(21));
		        temp_content.add(cursor.getString(22));
		        temp_content.add(cursor.getInt(23));
		        temp_content.add(cursor.getInt(24));
		        temp_content.add(cursor.getInt(25));
		        temp_content.add(cursor.getInt(26));
		        temp_content.add(cursor.getInt(27));
		        temp_content.add(cursor.getInt(28));
		        temp_content.add(cursor.getInt(29));	 
		        temp_content.add(cursor.getInt(30));
		        temp_content.add(cursor.getInt(31));
		        temp_content.add(cursor.getInt(32));	
		        temp_content.add(cursor.getInt(33));
		        temp_content.add(cursor.getInt(34));
		        temp_content.add(cursor.getString(35));
		        temp_content.add(cursor.getString(36));
		        temp_content.add(cursor.getString(37));
		        temp_content.add(cursor.getInt(38));
		        temp_content.add(cursor.getInt(39));
		        temp_content.add(cursor.getInt(40));
		        // Entries 41 to 43 are fixed at 0 and entry 44 at 1, in place of the stored
		        // columns, so the single row always lands in sequence slot 0.
		        temp_content.add(0);
		        temp_content.add(0);
		        temp_content.add(0);
		        temp_content.add(1);
		        
		        favorite_content_list.add(temp_content);
		        
			    // Stops at the first matching row, so the list holds at most one entry. If no row
			    // matches, the list stays empty.
			    break;
			}
    		    		
	        db_api_close.close();
		}

        for (int i=0; i < 36; i++) {
        	favorite_content_sequence_table[i] = -1;		
        	favorite_content_channel_table[i] = -1;
        }
        
        for (int i=0; i < favorite_content_list.size(); i++) {
        	int search_num;
			int search_channel;
			
        	search_num = (Integer) favorite_content_list.get(i).get(44);
        	search_channel = (Integer) favorite_content_list.get(i).get(13);
        	
        	if (search_num > 0) {
        		search_num--;
	        	if (search_num < 36) {	        				        		
	        		favorite_content_sequence_table[search_num] = i;		        				        		
	        		
	        		int type;
	        		type = Integer.parseInt((String) favorite_content_list.get(i).get(5));
	        		
	        		if (type == 1 || type == 3) {
	        			if (search_channel < 36) {
			        		favorite_content_channel_table[search_channel] = i;		        				        				        		
	        			}
	        		}
	        	}
        	}
        }
        
        for (int i=0; i < 16; i++) {if(favorite_content_sequence_table[i] < 0);}
	}	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        Log.d("[PlaybackActivity]", "######## onConfigurationChanged");
        
		// Any pending hide is cancelled first. It is posted again below only in landscape, so a
		// rotation never leaves two hides queued or one firing in portrait.
		seekbar_hidden_timer.removeCallbacks(SeekbarHieednTimer);
		
        // True when the view is panned (x differs) or scaled in both width and height. The zoom is
        // then reset to the zoom_x to zoom_height rectangle and the picture redrawn, so the new
        // layout starts unzoomed.
        if (h264_scale.display_x != h264_scale.src_x || (h264_scale.display_width != h264_scale.src_width && h264_scale.display_height != h264_scale.src_height)) {	     		
			h264_scale.set(zoom_x, zoom_y, zoom_width, zoom_height, 16, 1);
			h264_scale.reset(); 

			zoom_imageview(channel_index, 0); 
        }
        
        
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            
            set_layout(1, shift_flag);
            
            if (seekbar_hidden_flag == false) {
                // In landscape the bars hide on their own 5000 ms after rotating, unless they are
                // already hidden.
                seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 5000L);
            }
  
        }
        else {
        	
            set_layout(0, shift_flag);

            // Hidden bars only come from landscape. Turning to portrait shows them again and
            // clears the flag.
            if (seekbar_hidden_flag == true) {
            	seekbar_hidden_flag = false;
            	
        	
            	title_bar_layout.setVisibility(LinearLayout.VISIBLE);
            	title_line_layout.setVisibility(LinearLayout.VISIBLE);
            	
    	    	
    	    	search_button.setVisibility(Button.VISIBLE);
    	    	search_textview.setVisibility(TextView.VISIBLE);
    	    	
    	    	// Each control comes back only if its enable flag is set, so controls turned off
    	    	// elsewhere stay hidden.
    	    	if (play_icon_slider_eanble_flag == true) {
    	    		play_icon_seekbar.setVisibility(SeekBar.VISIBLE);
    	    	}

    	    	if (date_slider_eanble_flag == true) {
    	    		date_seekbar.setVisibility(SeekBar.VISIBLE);
    	    	}

    	    	if (hour_scrollview_eanble_flag == true) {
    	    		hour_scrollview.setVisibility(HorizontalScrollView.VISIBLE);
    	    	}
    	    	
    	    	if (capture_enable_flag == true) {
    	    		if (capture_release_flag == true) {
    					// Capture, recording and speaker buttons also need display_mode 1 or
    					// channel_max 1.
    					if (display_mode == 1 || channel_max == 1) 
    						capture_button.setVisibility(Button.VISIBLE);
    				}
    			}

    	    	if (video_rec_enable_flag == true) {
    	    		if (video_rec_release_flag == true) {
    					if (display_mode == 1 || channel_max == 1) 
    						video_rec_button.setVisibility(Button.VISIBLE);
    				}
    			}
    	    	

    			if (speaker_eanble_flag == true) {
    				if (display_mode == 1 || channel_max == 1)
    					speaker_button.setVisibility(LinearLayout.VISIBLE);
    			}
    	    	
    			
    	    	if (video_ff_eanble_flag == true) {
    	    		
    	    		video_ff_button.setVisibility(Button.VISIBLE);
    	    		video_fr_button.setVisibility(Button.VISIBLE);
    	    		video_pause_button.setVisibility(Button.VISIBLE);
    	    	}
    	    	
    	    	if (PlaybackTime_flag == true) {
    	    		PlaybackTime_textview.setVisibility(TextView.VISIBLE);
    	    	}
    	    	
    	    	video_speed_textview.setVisibility(TextView.VISIBLE);
            }
        	
        }
           
    	
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            set_layout(1, shift_flag);
        }
        else {
            set_layout(0, shift_flag);          
        }
        set_dot_layout(); 
        set_icon();             
        
        set_display_imageView_layout();

		set_title();	
		set_p2p_progress_view();
		set_language();  
    	set_play_icon(playback_time.hour, playback_time.min);    
		refresh_language();
        
		h264_scale.set(zoom_x, zoom_y, zoom_width, zoom_height, 16, 1);
    }
    
    /**
     * Lays out the title bar, search controls, the six playback buttons, the capture icon and the
     * info panel. Only display_mode 0 and 1 are handled; any other value leaves the layout
     * unchanged. video_hd_mode is not read.
     */
    void set_layout(int display_mode, int video_hd_mode){
        int play_icon_button_x = 0;
        int play_icon_button_y = 0;
        int play_icon_button_width = 0;
        int play_icon_button_height = 0;
        int play_icon_button_diff = 0;

        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        // Sizes are scaled from a 1920 x 1080 reference. With ScreenHeight 1080 a button is 153 px
        // and buttons step 174 px apart, leaving a 21 px gap. The arithmetic is integer, so it
        // truncates before the cast.
        play_icon_button_width = (int)(ScreenHeight * 153 / 1080);
        play_icon_button_height = (int)(ScreenHeight * 153 / 1080);
        play_icon_button_diff = (int)(ScreenHeight * 174 / 1080);

        LinearLayout.LayoutParams llParams;
        RelativeLayout.LayoutParams rvParams;
	
		switch (display_mode){
			case 1:
				llParams = (LinearLayout.LayoutParams)title_bar_layout.getLayoutParams();
				llParams.width = ScreenWidth;
				llParams.height = (int) (ScreenWidth * 90 / 1920);
				llParams.leftMargin = 0;
				llParams.topMargin = 0;
				title_bar_layout.setLayoutParams(llParams);

				llParams = (LinearLayout.LayoutParams)title_line_layout.getLayoutParams();
				llParams.width = ScreenWidth;
				// A 3 px divider in both modes.
				llParams.height = 3;
				llParams.leftMargin = 0;
				llParams.topMargin = 0;
				title_line_layout.setLayoutParams(llParams);

				rvParams = (RelativeLayout.LayoutParams)search_button.getLayoutParams();
				rvParams.width = (int) (ScreenWidth * 150 / 1920);
				rvParams.height = (int) (ScreenWidth * 150 / 1920);
				rvParams.leftMargin = (int) (ScreenHeight * 30 / 1080);
				rvParams.topMargin = (int) (ScreenWidth * 105 / 1920);
				search_button.setLayoutParams(rvParams);

				rvParams = (RelativeLayout.LayoutParams)search_textview.getLayoutParams();
				// Fixed pixel size, not scaled to the screen, unlike the surrounding controls.
				rvParams.width = 615;
				rvParams.height = 66;
				rvParams.leftMargin = ScreenWidth - (int) (ScreenHeight * 675 / 1080);
				rvParams.topMargin = (int) (ScreenWidth * 120 / 1920);
				Log.d("[PlaybackActivity]", "###########set_layout a laParafavorite_content_sequence_tablems.leftMargin "
						+ rvParams.leftMargin + " laParams.topMargin " + rvParams.topMargin
						+ " laParams.width " + rvParams.width + " laParams.height " + rvParams.height);
				search_textview.setLayoutParams(rvParams);

				rvParams = (RelativeLayout.LayoutParams)seekbar_layout.getLayoutParams();
				rvParams.width = ScreenWidth;
				rvParams.height = (int) (ScreenHeight * 510 / 1080);
				rvParams.leftMargin = 0;
				rvParams.topMargin = (int) (ScreenHeight * 705 / 1080);
				seekbar_layout.setLayoutParams(rvParams);

				// Centres six buttons that span five steps plus one width. Example at 1920 x 1080:
				// (1920 - 870 - 153) / 2 = 448, so the row covers 448 to 1471.
				play_icon_button_x = (ScreenWidth - play_icon_button_diff * 5 - play_icon_button_width) / 2;
				int GeometricHeight = outSize.y;
		        // Measured up from the real display height, not ScreenHeight. Each offset is
		        // scaled to a 667-unit width and truncated separately, so rounding losses add up.
		        play_icon_button_y = GeometricHeight - ScreenWidth * 42 / 667 - ScreenWidth * 40 / 667 - ScreenWidth * 72 / 667 - play_icon_button_height - ScreenWidth * 5 / 667;
			
                rvParams = (RelativeLayout.LayoutParams)video_fr_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_fr_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)video_pause_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_pause_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)video_ff_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_ff_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)speaker_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                speaker_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)video_rec_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_rec_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)capture_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                capture_button.setLayoutParams(rvParams);

                rvParams = (RelativeLayout.LayoutParams)capture_imageview.getLayoutParams();
                rvParams.width = (int) (ScreenWidth * 60 / 1920);
                rvParams.height = (int) (ScreenWidth * 60 / 1920);
                rvParams.leftMargin = ScreenWidth - (int) (ScreenWidth * 75 / 1920) - rvParams.width;
                rvParams.topMargin = (ScreenWidth * 60 / 1920) + (ScreenWidth * 45 / 1920);
                capture_imageview.setLayoutParams(rvParams);
                
				rvParams = (RelativeLayout.LayoutParams)video_info_layout.getLayoutParams();
				rvParams.width = ScreenWidth;
				rvParams.height = (int) (ScreenHeight * 510 / 1080);
				rvParams.leftMargin = 0;
				rvParams.topMargin = (int) (ScreenHeight * 705 / 1080);
				video_info_layout.setLayoutParams(rvParams);
				
				// Example: width 1920 with a thumb offset of 20 gives (1920 - 60) / 2 = 930 steps.
				play_icon_seekbar.setMax(((ScreenWidth-play_icon_seekbar.getThumbOffset()*3)/2));
				break;			
			case 0:
				// In this mode ScreenHeight serves as the horizontal extent and ScreenWidth as the
				// vertical one, the reverse of mode 1.
				llParams = (LinearLayout.LayoutParams)title_bar_layout.getLayoutParams();
				llParams.width = ScreenHeight;
				llParams.height = (int) (ScreenWidth * 189 / 1920);
				llParams.leftMargin = 0;
				llParams.topMargin = 0;
				title_bar_layout.setLayoutParams(llParams);

				llParams = (LinearLayout.LayoutParams)title_line_layout.getLayoutParams();
				llParams.width = ScreenHeight;
				llParams.height = 3;
				llParams.leftMargin = 0;
				llParams.topMargin = 0;
				title_line_layout.setLayoutParams(llParams);

				rvParams = (RelativeLayout.LayoutParams)search_button.getLayoutParams();
				rvParams.width = (int) (ScreenWidth * 150 / 1920);
				rvParams.height = (int) (ScreenWidth * 150 / 1920);
				rvParams.leftMargin = (int) (ScreenHeight * 141 / 1080);
				rvParams.topMargin = (int) (ScreenWidth * 285 / 1920);
				search_button.setLayoutParams(rvParams);

				rvParams = (RelativeLayout.LayoutParams)search_textview.getLayoutParams();
				rvParams.width = 615;
				rvParams.height = 66;
				rvParams.leftMargin = (int) (ScreenHeight * 384 / 1080);
				rvParams.topMargin = (int) (ScreenWidth * 300 / 1920);
				search_textview.setLayoutParams(rvParams);

                rvParams = (RelativeLayout.LayoutParams)seekbar_layout.getLayoutParams();
                rvParams.width = ScreenHeight;
                rvParams.height = (int) (ScreenWidth * 510 / 1920);
                rvParams.leftMargin = 0;
                rvParams.topMargin = (int) (ScreenWidth * 1200 / 1920);
                seekbar_layout.setLayoutParams(rvParams);
				
                //center the play button group
                int count=6;
                
                // The first button sits one equal gap in from the edge, but later buttons step by
                // play_icon_button_diff, not by that gap. Example with ScreenHeight 1080: (1080 -
                // 918) / 7 = 23, so the last button starts at 23 + 5 * 174 = 893 and ends at 1046.
                play_icon_button_x = (ScreenHeight - play_icon_button_width * count) / (count+1);
                play_icon_button_y = (int)(ScreenWidth * 1710 / 1920);
				
                rvParams = (RelativeLayout.LayoutParams)video_fr_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_fr_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)video_pause_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_pause_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)video_ff_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_ff_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)speaker_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                speaker_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)video_rec_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_rec_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)capture_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                capture_button.setLayoutParams(rvParams);

                rvParams = (RelativeLayout.LayoutParams)capture_imageview.getLayoutParams();
                rvParams.width = (int) (ScreenWidth * 60 / 1920);
                rvParams.height = (int) (ScreenWidth * 60 / 1920);
                rvParams.leftMargin = ScreenHeight - (int) (ScreenWidth * 45 / 1920) - rvParams.width;
                rvParams.topMargin = (int) (ScreenWidth * 177 / 667) + (ScreenWidth * 45 / 1920);
                capture_imageview.setLayoutParams(rvParams);
				
				rvParams = (RelativeLayout.LayoutParams)video_info_layout.getLayoutParams();
				rvParams.width = ScreenHeight;
				rvParams.height = (int) (ScreenWidth * 510 / 1920);
				rvParams.leftMargin = 0;
				rvParams.topMargin = (int) (ScreenWidth * 1200 / 1920);
				video_info_layout.setLayoutParams(rvParams);
				
				play_icon_seekbar.setMax((ScreenHeight-play_icon_seekbar.getThumbOffset()*3)/2);
				break;
		}
	}

    void save_playback_info(int return_value) {

        SharedPreferences app_preferences = this.getSharedPreferences(
                PREF_INITINFO, 0);
        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putInt("playback_info_return_value", return_value);
        // commit writes synchronously on the calling thread. Mode 0 is MODE_PRIVATE.
        editor.commit();
    }
	
    private void save_system_info() {
        // The value stored is column 4 of the favorite row, not the list position.
        // load_system_info matches that column to recover the position, so both must use the same
        // column. Element 4 must be an Integer or the cast throws. A device's playback leaves the
        // stored view as it is.
        if (!device_mode && (system_favorite_index >= 0) && (favorite_list!=null) && (system_favorite_index < favorite_list.size())) {
            int id = (Integer)favorite_list.get(system_favorite_index).get(4);
            
            SharedPreferences app_preferences = this.getSharedPreferences(
                    PREF_INITINFO, 0);
            SharedPreferences.Editor editor = app_preferences.edit();
            editor.putInt("system_info_favorite_index", id);
            editor.commit();
        }
    }

    public void load_system_info() {
        SharedPreferences app_preferences = this.getSharedPreferences(
                PREF_INITINFO, 0);
		  
		// Defaults apply when a key was never saved: English, HD mode 1, fullscreen on, OSD off,
		// time format 1.
		language_flag = app_preferences.getInt("system_info_language", 0);
		fullhd_flag = app_preferences.getInt("system_info_hd_mode", 1);
		fullscreen_flag = app_preferences.getBoolean("system_info_fullscreen", true);
		osd_enable_flag = app_preferences.getBoolean("system_info_osd", false);
		time_format = app_preferences.getInt("system_info_time_format", 1);
        // The stored value is the column-4 id written by save_system_info, despite the key name.
        int tmp_favorite_id = app_preferences.getInt("system_info_favorite_index", 0); //0 is default

        DBApi db_api = new DBApi(this);
        db_api.open();
        // The cursor is only opened when the list has rows.
        if (db_api.GetFavoriteListLength() != 0) {
            Cursor eventNameCursor = db_api.GetFavoriteList();
            eventNameCursor.moveToFirst();
            int i=0;
            while (!eventNameCursor.isAfterLast()) {
                // If several rows match, system_favorite_index ends at the last one. If none
                // match, it keeps its previous value.
                if (eventNameCursor.getInt(4) == tmp_favorite_id) {
                    system_favorite_index = i;
                    // The id is only filled in while it is still unset (0 or -1), so an id already
                    // chosen is kept.
                    if(favorite_id==0||favorite_id==-1)
                        favorite_id = eventNameCursor.getInt(0); //set the system select favorite
                }
                
                i++;
                eventNameCursor.moveToNext();
            }
            eventNameCursor.close();
        }
        db_api.close();
            Log.d("[PlaybackActivity]","################cooper load_system_info ");
    }
	@Override
	protected void onRestart(){
		super.onRestart();
		playback_enter_foreground();
		WhileFlag = true;
	}
	
    @Override
    public void onPause() {
        super.onPause();

        WhileFlag = false;
        playback_resign_active();
    }
    @Override
    public void onResume() {
        super.onResume();
	
        // The locale is reapplied on every resume, which also rewrites swipe_info_label.
        set_language();
    }
    
    
    /**
     * Only indices below 16 are handled. The bitmap swap is posted to the UI thread, but the icon
     * and playback calls below run on the caller's thread.
     */
    void show_vloss(final int channel_index) {
        if (channel_index < 16) {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                        	ui_imageView[channel_index].setImageBitmap(vloss_bitmap);
                            
                        }
                    }
            );
            if (wait_icon_flag[channel_index]) {
                disable_wait_icon(channel_index);
            }
            if (connect_success_flag[channel_index]) {
                // Playback for this channel is only restarted if it had connected.
                PlaybackWithChannel(channel_index, 1);
            }
        }
    }
        
    /**
     * Decodes a JPEG in two passes. The first reads only its size; the second decodes it with a
     * sample size chosen to stay near IMAGE_MAX_WIDTH x IMAGE_MAX_HEIGHT. Any exception returns
     * null.
     */
    private Bitmap decode_jpeg_file(String path) {

        File file = new File(path);
        Bitmap jpeg_bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            opt.inPurgeable = true;
            opt.inInputShareable = true;

            FileInputStream in = new FileInputStream(file);

            BitmapFactory.decodeStream(in, null, opt);

            in.close();
            // The bounds pass leaves the stream at its end, so the file is opened again below. The
            // division is on ints, so the ceil has no effect and each factor is the whole-number
            // ratio plus one: 1080 high with IMAGE_MAX_HEIGHT 720 gives 1 + 1 = 2, and a side
            // exactly equal to its limit also gives 2. A zero limit throws ArithmeticException,
            // which the catch turns into a null result.
            int scaleX = (int) Math.ceil(opt.outHeight / IMAGE_MAX_HEIGHT) + 1;
            int scaleY = (int) Math.ceil(opt.outWidth / IMAGE_MAX_WIDTH) + 1;
            int scale = 1;
            if (scaleX > 1 || scaleY > 1) {
                if (scaleX > scaleY) {
                    scale = scaleX;
                } else {
                    scale = scaleY;
                }
            }
            BitmapFactory.Options opt_bitmap = new BitmapFactory.Options();

            opt_bitmap.inSampleSize = scale;

            FileInputStream in_file = new FileInputStream(file);
            jpeg_bitmap = BitmapFactory.decodeStream(in_file, null, opt_bitmap);

            in_file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jpeg_bitmap;
    }

    private Bitmap decode_jpeg_buffer(byte tBuf[]) {
        Bitmap jpeg_bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            ByteArrayInputStream in = new ByteArrayInputStream(tBuf);

            BitmapFactory.decodeStream(in, null, opt);

            in.close();
            // Same rule as for files. The second ByteArrayInputStream is needed because the bounds
            // pass consumed the first. A zero limit makes this return null.
            int scaleX = (int) Math.ceil(opt.outHeight / IMAGE_MAX_HEIGHT) + 1;
            int scaleY = (int) Math.ceil(opt.outWidth / IMAGE_MAX_WIDTH) + 1;
            int scale = 1;
            if (scaleX > 1 || scaleY > 1) {
                if (scaleX > scaleY) {
                    scale = scaleX;
                } else {
                    scale = scaleY;
                }
            }
            BitmapFactory.Options opt_bitmap = new BitmapFactory.Options();

            opt_bitmap.inSampleSize = scale;

            ByteArrayInputStream in_file = new ByteArrayInputStream(tBuf);
            jpeg_bitmap = BitmapFactory.decodeStream(in_file, null, opt_bitmap);

            in_file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jpeg_bitmap;
    }

    private Bitmap decode_jpeg_resource(int resource_id) {
        Bitmap jpeg_bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            opt.inPurgeable = true;
            opt.inInputShareable = true;

            InputStream in = getResources().openRawResource(resource_id);

            BitmapFactory.decodeStream(in, null, opt);

            in.close();
            // Same rule as for files. openRawResource is called again below because the bounds
            // pass read this stream to its end.
            int scaleX = (int) Math.ceil(opt.outHeight / IMAGE_MAX_HEIGHT) + 1;
            int scaleY = (int) Math.ceil(opt.outWidth / IMAGE_MAX_WIDTH) + 1;
            int scale = 1;
            if (scaleX > 1 || scaleY > 1) {
                if (scaleX > scaleY) {
                    scale = scaleX;
                } else {
                    scale = scaleY;
                }
            }
            BitmapFactory.Options opt_bitmap = new BitmapFactory.Options();

            opt_bitmap.inSampleSize = scale;

            InputStream in_file = getResources().openRawResource(resource_id);

            jpeg_bitmap = BitmapFactory.decodeStream(in_file, null, opt_bitmap);

            in_file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jpeg_bitmap;
    }
    
    
    
    
    /**
     * Only applied in display_mode 1 or with a single channel. The video views are addressed by
     * index % 4, while the overlay views use the full index. Float scale values are truncated to
     * whole pixels.
     */
    void zoom_imageview(int index, int zoom) {
        if ((display_mode == 1)||(channel_max==1)) {
            AbsoluteLayout.LayoutParams display_params = (AbsoluteLayout.LayoutParams) display_imageView[index%4]
                    .getLayoutParams();
            display_params.width = (int) h264_scale.display_width;
            display_params.height = (int) h264_scale.display_height;
            display_params.x = (int) h264_scale.display_x;
            display_params.y = (int) h264_scale.display_y;
            display_imageView[index%4].setLayoutParams(display_params);

            Point outSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(outSize);

            AbsoluteLayout.LayoutParams ui_params = (AbsoluteLayout.LayoutParams) ui_imageView[index]
                    .getLayoutParams();
            ui_params.width = (int) h264_scale.display_width;
            ui_params.height = (int) h264_scale.display_height;
            ui_params.x = (int) h264_scale.display_x;
            ui_params.y = (int) h264_scale.display_y;
            ui_imageView[index].setLayoutParams(ui_params);
        }
    }
    
    @SuppressWarnings("deprecation")
	void set_language(){
		// Codes 0 to 9 select a locale. Any other value falls back to English.
		switch(language_flag){
			case 0:
			default:
				switchLanguage(Locale.ENGLISH);
				break;
			case 1:
				switchLanguage(Locale.TAIWAN);
				break;
			case 2:
				switchLanguage(Locale.FRANCE);
				break;
			case 3:
				switchLanguage(new Locale("es","ES"));
				break;
			case 4:
				switchLanguage(Locale.ITALY);
				break;
			case 5:
				switchLanguage(new Locale("tr","TR"));
				break;
			case 6:
				switchLanguage(Locale.CHINA);
				break;
			case 7:
				switchLanguage(new Locale("de","DE"));
				break;
			case 8:
				switchLanguage(new Locale("ar","EG"));
				break;
			case 9:
				switchLanguage(new Locale("ja","JP"));
				break;
        }
    }
    /**
     * Changes the locale on the shared Resources configuration. Only swipe_info_label is reloaded
     * here; other texts keep their old strings until they are set again.
     */
    public void switchLanguage(Locale locale)
    {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);    
        refresh_language();
    }
    
    void refresh_language(){
		swipe_info_label.setText(R.string.swipe_cameras);
    }

    @Override
    public void x2lib_X2TutkGetMonListCallback(long actor_id, int start_day, int end_day) {

        // The low two digits of the actor id are the decode index. For example, favorite 2 and
        // slot 5 give 305, and 305 % 100 gives back 5.
        int decodeIdx = (int) (actor_id % 100);

        H264BackupData backup_data = new H264BackupData();
        backup_data.start.year = playback_time.year;
        backup_data.start.month = playback_time.month;
        // A day of -1 means the library gave no day, so the currently selected day is kept.
        if (start_day != -1)
            backup_data.start.day = start_day;
        else
            backup_data.start.day = playback_time.day;
        // The range always spans whole days, from 00:00:00 on the start day to 23:59:59 on the end
        // day.
        backup_data.start.hour = 0;
        backup_data.start.min = 0;
        backup_data.start.sec = 0;
        backup_data.end.year = playback_time.year;
        backup_data.end.month = playback_time.month;
        if (end_day != -1)
            backup_data.end.day = end_day;
        else
            backup_data.end.day = playback_time.day;
        backup_data.end.hour = 23;
        backup_data.end.min = 59;
        backup_data.end.sec = 59;

        // Only decode indices below 16 are stored or reported.
        if (decodeIdx < 16) {
            if (StaticServer.playback_lib() != null) {
                // The month list moves the progress to 85. The day-list callback finishes it at
                // 100.
                p2p_progress = 85;
                StaticServer.playback_lib().set_connect_flag((system_favorite_index + 1) * 100 + decodeIdx, true);
                StaticServer.playback_lib().set_backup_data(decodeIdx + (system_favorite_index + 1) * 100, backup_data);
            }
            backup_load_info_flag[decodeIdx] = true;
            backup_load_flag = true;
            // The slider is redrawn only when the answer belongs to the channel on screen. Other
            // slots just record that their range has arrived.
            if (decodeIdx == channel_index) {
                H264BackupData back_date = StaticServer.playback_lib().get_backup_data(channel_index + (system_favorite_index + 1) * 100);
                // Created on first use, then updated in place on later callbacks.
                if (this.backup_data == null)
                    this.backup_data = new H264BackupData();
                this.backup_data.set_date(back_date.start, back_date.end);
                ShowDateSliderTimer(channel_index);
            }
        }
    }

    @Override
    public void x2lib_X2TutkGetDayListCallback(long actor_id, byte[] download_data, int iLen) {

        // Same actor id decoding as the month-list callback.
        int decodeIdx = (int) (actor_id % 100);

        if (StaticServer.playback_lib() != null) {
            p2p_progress = 100;
            CloseP2pMsg();
            StaticServer.playback_lib().set_filelist(decodeIdx + (system_favorite_index + 1) * 100, download_data, iLen);
        }

        // The range checked here is the one for the channel on screen, not the slot that sent the
        // file list.
        int channel = channel_index;
        H264BackupData back_date =
                StaticServer.playback_lib().get_backup_data(channel + (system_favorite_index + 1) * 100);
        if (back_date != null) {

        // A year of 0 means no playback time has been set, so the clamp is skipped.
        int play_time = playback_time.year;
        int play_month = playback_time.month;
        int play_day = playback_time.day;
        int play_hour = playback_time.hour;
        int play_min = playback_time.min;
        // Past the year, month and day, times are compared as seconds of the day. For example,
        // 13:05:10 gives 13*3600 + 5*60 + 10 = 47110.
        int play_sec = playback_time.sec;

        // clamp the requested time to the end of the recorded range
        if((play_time != 0) && (back_date.end.year < play_time || back_date.end.year == play_time && back_date.end.month < play_month ||
                back_date.end.year == play_time && back_date.end.month == play_month && back_date.end.day < play_day ||
                back_date.end.year == play_time && back_date.end.month == play_month && back_date.end.day == play_day &&
                        ((play_hour*60*60 + play_min*60 + play_sec) > (back_date.end.hour*60*60 + back_date.end.min*60 + back_date.end.sec)))) {

            playback_time.year = back_date.end.year;
            playback_time.month = back_date.end.month;
            playback_time.day = back_date.end.day;
            playback_time.hour = back_date.end.hour;
            playback_time.min = back_date.end.min;
            playback_time.sec = back_date.end.sec;
            // Years below 2000 are offset by 2000 so they match the four-digit years used
            // elsewhere.
            if (playback_time.year < 2000)
                playback_time.year += 2000;

            set_play_icon(playback_time.hour, playback_time.min);

            picker_year=playback_time.year;
            // The picker month is zero-based, so months 1–12 become 0–11.
            picker_month=(playback_time.month-1);
            picker_day=playback_time.day;
            picker_hourOfDay=playback_time.hour;
            picker_minute=playback_time.min;

            String text;
            // time_format 0 gives Y/M/D, 2 gives D/M/Y, and any other value gives M/D/Y. Seconds
            // are always shown as 00.
            switch(time_format) {
                case 0:
                    text = String.format("%4d/%02d/%02d %02d:%02d:00", playback_time.year,
                            playback_time.month, playback_time.day, playback_time.hour, playback_time.min);
                    break;
                case 2:
                    text = String.format("%02d/%02d/%4d %02d:%02d:00", playback_time.day,
                            playback_time.month, playback_time.year, playback_time.hour, playback_time.min);
                    break;
                default:
                    text = String.format("%02d/%02d/%4d %02d:%02d:00", playback_time.month,
                            playback_time.day, playback_time.year, playback_time.hour, playback_time.min);
                    break;
            }
            search_textview.setText(text);
            }
        }

         // This runs whether or not a range was found or the time was clamped, and it uses the
         // reporting slot's index.
         ShowHourPlaySliderTimer(decodeIdx);
    }

    /**
     * Starts playback for one decode slot from its favorite row. Empty slots, slots with no url
     * and indices of 16 or more are ignored.
     */
    void PlaybackServerStart(int decodeIdx){

        if(decodeIdx < 16) {
            int index = favorite_content_sequence_table[decodeIdx];
            if (index != -1) {
                device_name[decodeIdx] = (String) favorite_content_list.get(index).get(1);
                String url = (String) favorite_content_list.get(index).get(2);
                if (url.length() > 0) {
                    x2_connect[decodeIdx] = true;
                    h264_connect[decodeIdx] = true;
                    boolean find_flag = false;
                    AudioEndFlag = false;

                    String product_name = (String) favorite_content_list.get(index).get(8);
                    int device_type = 0;

                    // The type is stored as text. A non-numeric value makes parseInt throw
                    // NumberFormatException.
                    device_type = Integer.parseInt((String) favorite_content_list.get(index).get(5));
                    // Types 1 and 3 only register an NVR entry, so they are set up for every slot.
                    // Other types connect only when the slot is in the same group of four as the
                    // current channel. For example, channel_index 5 allows slots 4–7.
                    if (device_type != 1 && device_type != 3 && (decodeIdx / 4 != channel_index / 4))
                        return;

                    // No connection is opened here. Slots that share url, port, username and
                    // password share one NVRDeviceInfo entry.
                    if (device_type == 3) {
                        int urlport = (int) favorite_content_list.get(index).get(12);
                        String urlusername = (String) favorite_content_list.get(index).get(3);
                        String urlpassword = (String) favorite_content_list.get(index).get(4);
                        int channel = (int) favorite_content_list.get(index).get(13);

                        speaker_eanble_flag = true;

                        if (nvr_device_list != null) {

                            for (int i = 0; i < nvr_device_list.size(); i++) {
                                NVRDeviceInfo nvr_info = nvr_device_list.get(i);
                                if (nvr_info.url.equals(url) && (nvr_info.port == urlport) &&
                                        nvr_info.username.equals(urlusername) &&
                                        nvr_info.password.equals(urlpassword)) {
                                    // Only channels below 32 are recorded in the per-channel
                                    // lists. The slot mapping tables are filled regardless.
                                    if (channel < 32) {
                                        nvr_info.channel_list[channel] = 1;
                                        nvr_info.decode_id_list[channel] = decodeIdx;
                                    }
                                    nvr_info.device_type = device_type;
                                    nvr_idx_table[decodeIdx] = i;
                                    nvr_father_table[decodeIdx] = -1;
                                    nvr_channel_table[decodeIdx] = channel;

                                    find_flag = true;
                                    break;
                                }
                            }
                            // No matching entry was found, so this slot becomes the owner (father)
                            // of a new one.
                            if (find_flag == false) {
                                NVRDeviceInfo nvr_info = new NVRDeviceInfo();
                                nvr_info.url = url;
                                nvr_info.username = urlusername;
                                nvr_info.password = urlpassword;
                                nvr_info.port = urlport;
                                if (channel < 32) {
                                    nvr_info.channel_list[channel] = 1;
                                    nvr_info.decode_id_list[channel] = decodeIdx;
                                }
                                nvr_info.father_decode_id = decodeIdx;
                                nvr_info.favorite_content_idx = index;
                                nvr_info.device_type = device_type;
                                nvr_device_list.add(nvr_info);

                                nvr_idx_table[decodeIdx] = nvr_device_list.size() - 1;
                                nvr_father_table[decodeIdx] = 1;
                                nvr_channel_table[decodeIdx] = channel;
                            }
                        } else {

                            // The first NVR slot creates the list.
                            nvr_device_list = new ArrayList<NVRDeviceInfo>();
                            NVRDeviceInfo nvr_info = new NVRDeviceInfo();
                            nvr_info.url = url;
                            nvr_info.username = urlusername;
                            nvr_info.password = urlpassword;
                            nvr_info.port = urlport;
                            if (channel < 32) {
                                nvr_info.channel_list[channel] = 1;
                                nvr_info.decode_id_list[channel] = decodeIdx;
                            }
                            nvr_info.father_decode_id = decodeIdx;
                            nvr_info.favorite_content_idx = index;
                            nvr_info.device_type = device_type;
                            nvr_device_list.add(nvr_info);
                            nvr_idx_table[decodeIdx] = nvr_device_list.size() - 1;
                            nvr_father_table[decodeIdx] = 1;
                        }
                    } else if (device_type == 4) {
                        // nothing to connect for this device type
                    } else if (device_type == 5) {
                        int urlport = (int) favorite_content_list.get(index).get(12);
                        String urlusername = (String) favorite_content_list.get(index).get(3);
                        String urlpassword = (String) favorite_content_list.get(index).get(4);
                        int channel = (int) favorite_content_list.get(index).get(13);

                        // The same actor id is used for connect, backup range, file list and start
                        // time, so callbacks map back to this slot through % 100.
                        StaticServer.playback_lib().playback_connect(PlaybackActivity.this,
                                decodeIdx + (system_favorite_index + 1) * 100, url, urlport, urlport, 0, urlusername,
                                urlpassword, channel, fullhd_flag, decodeIdx + (system_favorite_index + 1) * 100, device_type, speaker_eanble_flag, video_ff_eanble_flag, 0.0f);
                        StaticServer.playback_lib().get_backup((system_favorite_index + 1) * 100 + decodeIdx);
                        StaticServer.playback_lib().get_filelist((system_favorite_index + 1) * 100 + decodeIdx);
                        StaticServer.playback_lib().playback_start_time(decodeIdx + (system_favorite_index + 1) * 100, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                    } else if (device_type == 6) {
                        // nothing to connect for this device type
                    } else if (device_type == 9) {
                        int urlport = (int) favorite_content_list.get(index).get(12);
                        String urlusername = (String) favorite_content_list.get(index).get(3);
                        String urlpassword = (String) favorite_content_list.get(index).get(4);
                        int channel = (int) favorite_content_list.get(index).get(13);

                        // Type 9 always passes true for speaker support, whatever
                        // speaker_eanble_flag holds.
                        StaticServer.playback_lib().playback_connect(PlaybackActivity.this,
                                decodeIdx + (system_favorite_index + 1) * 100, url, urlport, urlport, 0, urlusername,
                                urlpassword, channel, fullhd_flag, decodeIdx + (system_favorite_index + 1) * 100, device_type, true, video_ff_eanble_flag, 0.0f);
                        StaticServer.playback_lib().get_backup((system_favorite_index + 1) * 100 + decodeIdx);
                        StaticServer.playback_lib().get_filelist((system_favorite_index + 1) * 100 + decodeIdx);
                        StaticServer.playback_lib().playback_start_time(decodeIdx + (system_favorite_index + 1) * 100, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                    } else if (product_name.equals("IP CAM") || product_name.length() == 0 || device_type == 0) {
                        int urlport = (int) favorite_content_list.get(index).get(12);
                        String urlusername = (String) favorite_content_list.get(index).get(3);
                        String urlpassword = (String) favorite_content_list.get(index).get(4);
                        int channel = (int) favorite_content_list.get(index).get(13);
                        speaker_eanble_flag = false;

                        StaticServer.playback_lib().playback_connect(PlaybackActivity.this,
                                decodeIdx + (system_favorite_index + 1) * 100, url, urlport, urlport, 0, urlusername,
                                urlpassword, channel, fullhd_flag, decodeIdx + (system_favorite_index + 1) * 100, 0, speaker_eanble_flag, false, 0.0f);
                        StaticServer.playback_lib().get_backup((system_favorite_index + 1) * 100 + decodeIdx);
                        StaticServer.playback_lib().get_filelist((system_favorite_index + 1) * 100 + decodeIdx);
                        // Alarm playback starts on a whole minute.
                        if (alarm_playback_mode)
                            playback_time.sec = 0;
                        StaticServer.playback_lib().playback_start_time(decodeIdx + (system_favorite_index + 1) * 100, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                    } else if (product_name.equals("NVR") || (device_type == 1)) {
                        int urlport = (int) favorite_content_list.get(index).get(12);
                        String urlusername = (String) favorite_content_list.get(index).get(3);
                        String urlpassword = (String) favorite_content_list.get(index).get(4);
                        int channel = (int) favorite_content_list.get(index).get(13);

                        speaker_eanble_flag = true;

                        if (nvr_device_list != null) {

                            for (int i = 0; i < nvr_device_list.size(); i++) {
                                NVRDeviceInfo nvr_info = nvr_device_list.get(i);
                                if (nvr_info.url.equals(url) && (nvr_info.port == urlport) &&
                                        nvr_info.username.equals(urlusername) &&
                                        nvr_info.password.equals(urlpassword)) {
                                    if (channel < 32) {
                                        nvr_info.channel_list[channel] = 1;
                                        nvr_info.decode_id_list[channel] = decodeIdx;
                                    }
                                    nvr_info.device_type = device_type;
                                    nvr_idx_table[decodeIdx] = i;
                                    nvr_father_table[decodeIdx] = -1;
                                    nvr_channel_table[decodeIdx] = channel;

                                    find_flag = true;
                                    break;
                                }
                            }
                            if (find_flag == false) {
                                NVRDeviceInfo nvr_info = new NVRDeviceInfo();
                                nvr_info.url = url;
                                nvr_info.username = urlusername;
                                nvr_info.password = urlpassword;
                                nvr_info.port = urlport;
                                if (channel < 32) {
                                    nvr_info.channel_list[channel] = 1;
                                    nvr_info.decode_id_list[channel] = decodeIdx;
                                }
                                nvr_info.father_decode_id = decodeIdx;
                                nvr_info.favorite_content_idx = index;
                                nvr_info.device_type = device_type;
                                nvr_device_list.add(nvr_info);
                                nvr_idx_table[decodeIdx] = nvr_device_list.size() - 1;
                                nvr_father_table[decodeIdx] = 1;
                                nvr_channel_table[decodeIdx] = channel;
                            }
                        } else {

                            nvr_device_list = new ArrayList<NVRDeviceInfo>();
                            NVRDeviceInfo nvr_info = new NVRDeviceInfo();
                            nvr_info.url = url;
                            nvr_info.username = urlusername;
                            nvr_info.password = urlpassword;
                            nvr_info.port = urlport;
                            if (channel < 32) {
                                nvr_info.channel_list[channel] = 1;
                                nvr_info.decode_id_list[channel] = decodeIdx;
                            }
                            nvr_info.father_decode_id = decodeIdx;
                            nvr_info.favorite_content_idx = index;
                            nvr_info.device_type = device_type;
                            nvr_device_list.add(nvr_info);
                            nvr_idx_table[decodeIdx] = nvr_device_list.size() - 1;
                            nvr_father_table[decodeIdx] = 1;
                        }
                    } else if (product_name.equals("NAV") || product_name.equals("CMX") || device_type == 2) {
                        int urlport = (int) favorite_content_list.get(index).get(12);
                        String urlusername = (String) favorite_content_list.get(index).get(3);
                        String urlpassword = (String) favorite_content_list.get(index).get(4);
                        int channel = (int) favorite_content_list.get(index).get(13);
                        String urlserial = (String) favorite_content_list.get(index).get(9);
                        speaker_eanble_flag = true;
                        // All arguments are passed to the task as strings.
                        new NAVPlaybackTask().execute(Integer.toString(decodeIdx), url, Integer.toString(urlport), urlusername, urlpassword, Integer.toString(channel));
                    }

                    // Clearing any pending message first keeps at most one 30-second timeout per
                    // slot. This is scheduled for every device type, including 4 and 6.
                    vloss_handler[decodeIdx].removeMessages(1);

                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = decodeIdx;
                    vloss_handler[decodeIdx].sendMessageDelayed(msg, 30 * 1000);
                }
            }
        }

    }

    /**
     * Does nothing unless the progress message is showing. It resets the P2P state, stops the
     * progress timer and replaces any pending display message 1 with a fresh one.
     */
    void close_p2p_msg() {
        if (show_p2p_msg_flag) {
            show_p2p_msg_flag = false;

            p2p_progress = 0;
            p2p_delay_count = 0;
            p2p_prev_progress = -1;
            relay_mode_flag = false;
            p2p_mode_mode_flag = false;
            p2p_error_code = 0;
            p2p_progress_view.setProgress(0);
            p2p_update_progress_timer.removeCallbacks(p2p_update_progress);
            display_handler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what = 1;
            display_handler.sendMessage(msg);
        }
    }
    /**
     * Calling this again while the message is shown has no effect. The first progress update runs
     * after one second.
     */
    void show_p2p_msg() {
        if (show_p2p_msg_flag == false) {
            show_p2p_msg_flag = true;
            p2p_progress_view.setVisibility(View.VISIBLE);
            p2p_progress_label.setVisibility(View.VISIBLE);
            p2p_progress = 0;
            p2p_delay_count = 0;
            p2p_prev_progress = -1;
            relay_mode_flag = false;
            p2p_mode_mode_flag = false;

            p2p_error_code = 0;
            p2p_update_progress_timer.postDelayed(p2p_update_progress, 1000);
        }
    }

    /**
     * The fields are reset before close_p2p_msg, because that method only resets them when the
     * message is showing.
     */
    void p2p_stop_connect_and_show_msg(String device_id) {
        p2p_progress = 0;
        p2p_delay_count = 0;
        p2p_prev_progress = -1;
        relay_mode_flag = false;
        p2p_mode_mode_flag = false;
        p2p_error_code = 0;

        p2p_update_progress_timer.removeCallbacks(p2p_update_progress);
        close_p2p_msg();
        show_p2p_dialog(device_id);

        p2p_offline_flag = false;
        p2p_busy_flag = false;

        // The Handler attaches to the calling thread's Looper, so this method must run on a thread
        // that has one. CloseP2pMsg fires three seconds after the dialog is shown.
        final Handler main_handler = new Handler();
        main_handler.postDelayed(CloseP2pMsg, 3000);
    }

    /**
     * In single view, or with one channel, the title is the current channel's device name.
     * Otherwise it is the favorite group name. The title is left unchanged when the group index is
     * out of range.
     */
    void set_title() {
        boolean done_flag = false;
        String title="";
        // An empty device name leaves the title empty rather than keeping the previous text.
        if ((display_mode == 1) || (channel_max == 1)) {
            done_flag = true;
            int index = favorite_content_sequence_table[channel_index];
            if (index != -1) {
                String name = (String) favorite_content_list.get(index).get(1);
                if (name.length() > 0) {
                    title = name;
                }
            }
        } else {
            if (system_favorite_index >= 0 && favorite_list != null &&
                    system_favorite_index < favorite_list.size()) {
                title = (String) favorite_list.get(system_favorite_index).get(1);
                done_flag = true;
            }
        }
        if (done_flag) {
            title_textview.setText(title);
        }

    }


    /**
     * Capture, recording and speaker buttons appear only in single view or with one channel.
     * INVISIBLE keeps their layout space so other views do not shift.
     */
    void set_icon() {
        if (capture_enable_flag && capture_release_flag && (display_mode == 1 || channel_max == 1)) {
            capture_button.setVisibility(View.VISIBLE);
        } else {
            capture_button.setVisibility(View.INVISIBLE);
        }
        if (video_rec_enable_flag && video_rec_release_flag && (display_mode == 1 || channel_max == 1)) {
            video_rec_button.setVisibility(View.VISIBLE);
        } else {
            video_rec_button.setVisibility(View.INVISIBLE);
        }
        if (speaker_eanble_flag && (display_mode == 1 || channel_max == 1)) {
            speaker_button.setVisibility(View.VISIBLE);
        } else {
            speaker_button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Places the progress bar and its label across the full width.
     */
    void set_p2p_progress_view(){
        Point show = new Point();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getSize(show);
        // In portrait the bar sits just above progress_view_y. In landscape it sits at the bottom
        // edge of the screen.
        if(show.x < show.y){
            RelativeLayout.LayoutParams parent = (RelativeLayout.LayoutParams) p2p_progress_view.getLayoutParams();
            parent.leftMargin = 0;
            parent.topMargin = progress_view_y - progress_view_height;
            parent.width = show.x;
            parent.height = progress_view_height;
            p2p_progress_view.setLayoutParams(parent);
            RelativeLayout.LayoutParams child = (RelativeLayout.LayoutParams) p2p_progress_label.getLayoutParams();
            child.leftMargin = 0;
            // The label gap and height scale with ScreenWidth against a base of 667. Multiplying
            // before dividing keeps integer precision: ScreenWidth 1334 gives a 60 px gap and a 44
            // px height.
            child.topMargin = progress_view_y - progress_view_height - (30*ScreenWidth/667);
            child.width = show.x;
            child.height = (22*ScreenWidth/ 667);
            p2p_progress_label.setLayoutParams(child);

        }
        else{
            RelativeLayout.LayoutParams parent = (RelativeLayout.LayoutParams) p2p_progress_view.getLayoutParams();
            parent.leftMargin = 0;
            parent.topMargin = show.y - progress_view_height;
            parent.width = show.x;
            parent.height = progress_view_height;
            p2p_progress_view.setLayoutParams(parent);
            RelativeLayout.LayoutParams child = (RelativeLayout.LayoutParams) p2p_progress_label.getLayoutParams();
            child.leftMargin = 0;
            child.topMargin = show.y - progress_view_height - (30*ScreenWidth/667);
            child.width = show.x;
            child.height = (22*ScreenWidth/ 667);
            p2p_progress_label.setLayoutParams(child);

        }
    }

    /**
     * Queues updates 3 and 5 for which_win, then places the play icon at the current playback hour
     * and minute right away.
     */
    void ShowHourPlaySliderTimer(int which_win) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = which_win;
        // Any pending message of the same kind is removed first, so at most one of each what code
        // waits in the queue.
        ui_handler.removeMessages(3);
        ui_handler.sendMessage(msg);
        Message msg1 = Message.obtain();
        msg1.what = 5;
        msg1.arg1 = which_win;
        ui_handler.removeMessages(5);
        ui_handler.sendMessage(msg1);

        set_play_icon(playback_time.hour, playback_time.min);
    }

    /**
     * Posts what codes 4, 3 and 5 in that order, each replacing any pending copy.
     */
    void ShowAllSliderTimer(int which_win) {
        Message msg0 = Message.obtain();
        msg0.what = 4;
        msg0.arg1 = which_win;
        ui_handler.removeMessages(4);
        ui_handler.sendMessage(msg0);
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = which_win;
        ui_handler.removeMessages(3);
        ui_handler.sendMessage(msg);
        Message msg1 = Message.obtain();
        msg1.what = 5;
        msg1.arg1 = which_win;
        ui_handler.removeMessages(5);
        ui_handler.sendMessage(msg1);
    }

    void ShowDateSliderTimer(int which_win) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1 = which_win;
        ui_handler.removeMessages(4);
        ui_handler.sendMessage(msg);
    }

    void Show_DefaultHourPlaySlider(int which_win) {
        Message msg = Message.obtain();
        msg.what = 8;
        msg.arg1 = which_win;
        ui_handler.removeMessages(8);
        ui_handler.sendMessage(msg);
    }

    void show_date_slider(int which_win) {
        if (swipe_info_flag) {
            swipe_info_label.setVisibility(View.INVISIBLE);
        }
        if (backup_data == null) {
            return;
        }
        // time_format 0 gives year/month/day, 2 gives day/month/year, and any other value gives
        // month/day/year. The same pattern is used for the start and end strings.
        if (time_format == 0) {
            datePicker_start_date = String.format("%4d/%02d/%2d %2d:%02d"
                    , backup_data.start.year
                    , backup_data.start.month
                    , backup_data.start.day
                    , backup_data.start.hour
                    , backup_data.start.min
            );
            datePicker_end_date = String.format("%4d/%02d/%2d %2d:%02d"
                    , backup_data.end.year
                    , backup_data.end.month
                    , backup_data.end.day
                    , backup_data.end.hour
                    , backup_data.end.min
            );
        } else if (time_format == 2) {
            datePicker_start_date = String.format("%2d/%02d/%4d %2d:%02d"
                    , backup_data.start.day
                    , backup_data.start.month
                    , backup_data.start.year
                    , backup_data.start.hour
                    , backup_data.start.min
            );
            datePicker_end_date = String.format("%2d/%02d/%4d %2d:%02d"
                    , backup_data.end.day
                    , backup_data.end.month
                    , backup_data.end.year
                    , backup_data.end.hour
                    , backup_data.end.min
            );
        } else {
            datePicker_start_date = String.format("%2d/%02d/%4d %2d:%02d"
                    , backup_data.start.month
                    , backup_data.start.day
                    , backup_data.start.year
                    , backup_data.start.hour
                    , backup_data.start.min
            );
            datePicker_end_date = String.format("%2d/%02d/%4d %2d:%02d"
                    , backup_data.end.month
                    , backup_data.end.day
                    , backup_data.end.year
                    , backup_data.end.hour
                    , backup_data.end.min
            );
        }
        // Number of calendar months the backup range touches, counting both ends. For example,
        // start month 11 and end month 2 of the next year give (12 + 2) - 11 + 1 = 4. An end
        // before the start gives 0 or less, which skips all table building below.
        int mon_counter = (backup_data.end.year * 12 + backup_data.end.month)
                - (backup_data.start.year * 12 + backup_data.start.month) + 1;
        seekbar_total = 0;
        if (mon_counter >= 1) {
            rec_mon_count = new int[mon_counter];
            int yy = backup_data.start.year;
            int mm = backup_data.start.month;
            for (int j = 0; j < mon_counter; j++) {
                rec_mon_count[j] = get_days(yy, mm);
                mm++;
                if (mm > 12) {
                    mm = 1;
                    yy++;
                }
            }
            if (mon_counter == 1) {
                // With a single month, positions run from start.day to end.day. If the playback
                // date is in another month, the thumb goes to the last day.
                seekbar_total = backup_data.end.day - backup_data.start.day + 1;
                if (playback_time.year == backup_data.start.year &&
                        playback_time.month == backup_data.start.month) {
                    seekbar_progress = playback_time.day - backup_data.start.day;
                } else {
                    seekbar_progress = backup_data.end.day - backup_data.start.day;
                }
            } else {
                // With several months, the slider has one position per day. The first month counts
                // from start.day to its month end, middle months count in full, and the last month
                // counts up to end.day. For example, starting on the 28th of a 30-day month and
                // ending on the 3rd of the next month gives 3 + 3 = 6 positions.
                int month_counter = 0;
                int y = backup_data.start.year;
                int m;
                for (; y <= backup_data.end.year; y++) {
                    if (y == backup_data.start.year) {
                        m = backup_data.start.month;
                    } else {
                        m = 1;
                    }
                    int m1;
                    if (y == backup_data.end.year) {
                        m1 = backup_data.end.month;
                    } else {
                        m1 = 12;
                    }
                    for (; m <= m1; m++) {
                        if (month_counter == 0) {
                            if (playback_time.year == y &&
                                    playback_time.month == m) {
                                // The first month's offset is measured from start.day. Later
                                // months add the days already counted and make playback_time.day
                                // 1-based. If the playback date falls in no month of the range,
                                // seekbar_progress keeps the value it held before this call.
                                seekbar_progress = playback_time.day - backup_data.start.day;
                            }
                            seekbar_total = rec_mon_count[0] - backup_data.start.day + 1;
                        } else if (month_counter == mon_counter - 1) {
                            if (playback_time.year == y &&
                                    playback_time.month == m) {
                                seekbar_progress = seekbar_total + playback_time.day - 1;
                            }
                            seekbar_total += backup_data.end.day;
                        } else {
                            if (playback_time.year == y &&
                                    playback_time.month == m) {
                                seekbar_progress = seekbar_total + playback_time.day - 1;
                            }
                            if (month_counter < mon_counter) {
                                seekbar_total += rec_mon_count[month_counter];
                            }
                        }
                        month_counter++;
                    }
                }
            }
            // Positions are 0-based day indices, so 6 days give a max of 5.
            date_seekbar.setMax(seekbar_total - 1);
            date_seekbar.setProgress(seekbar_progress);
            if (seekbar_total > 0) {
                rec_year_table = new int[seekbar_total];
                rec_mon_table = new int[seekbar_total];
                rec_day_table = new int[seekbar_total];
                int cnt = 0;
                int mon_idx = 0;
                yy = backup_data.start.year;
                mm = backup_data.start.month;
                int dd = backup_data.start.day;
                // Each rec_*_table[i] holds the year, month and day for slider position i. The
                // walk follows rec_mon_count in the same month order used to size it, so mon_idx
                // stays in step with yy/mm when the day wraps.
                int dby = seekbar_total - 1;
                for (int i = 0; i <= dby; i++) {
                    rec_year_table[cnt] = yy;
                    rec_mon_table[cnt] = mm;
                    rec_day_table[cnt] = dd;
                    dd++;
                    if (dd > rec_mon_count[mon_idx]) {
                        mon_idx++;
                        dd = 1;
                        mm++;
                        if (mm > 12) {
                            mm = 1;
                            yy++;
                        }
                    }
                    cnt++;
                }
            }
        }
        if (rec_year_table != null) {

        }
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        Drawable d = new draw_rec_date(date_seekbar.getThumbOffset());
        date_seekbar.setProgressDrawable(d);
        // A range that starts and ends on the same day gives the slider only one position, so the
        // slider is hidden and the disabled flag keeps seekbar_hidden from animating it.
        if (backup_data != null && (backup_data.start.year == backup_data.end.year &&
                backup_data.start.month == backup_data.end.month &&
                backup_data.start.day == backup_data.end.day)) {
            date_seekbar.setVisibility(View.INVISIBLE);
            date_slider_eanble_flag = false;
        } else {
            date_seekbar.setVisibility(View.VISIBLE);
            date_slider_eanble_flag = true;
        }
        // The hour strip is shown again only in portrait or square layouts, and only if a file
        // list has already enabled it.
        if (outSize.x <= outSize.y && hour_scrollview_eanble_flag) {
            hour_scrollview.setVisibility(View.VISIBLE);
        }
    }

    void show_hour_scrollview(int channel, int type) {
        byte[] filelist = null;
        if (type == 0) {
            // -1 marks a channel with no favourite entry; filelist then stays null and nothing is
            // drawn.
            int idx = favorite_content_sequence_table[channel];
            if (idx != -1) {
                // Element 5 of a favourite entry holds the content type as a String, and element 2
                // holds the uid. Type 3 entries get their file list from the P2P server by uid
                // instead of from the playback library.
                int content_type = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
                String uid = (String) favorite_content_list.get(idx).get(2);
                if (content_type != 3) {
                    // The playback library keys channels as (system_favorite_index + 1) * 100 +
                    // channel, so favourite 0, channel 5 is key 105. Keys stay distinct only while
                    // channel is below 100.
                    filelist = StaticServer.playback_lib().get_filelist_data((system_favorite_index + 1) * 100 + channel);
                } else {
                    filelist = p2p_server.get_filelist_data(uid);
                }
            }
        } else {
            filelist = default_filelist[channel];
        }
        if (filelist != null) {
            // The flag is set before draw_filelist and read again afterwards. The view becomes
            // visible only if the flag is still set once drawing is done.
            hour_scrollview_eanble_flag = true;
            draw_filelist(filelist, 1);
            if (hour_scrollview_eanble_flag) {
                hour_scrollview.setVisibility(View.VISIBLE);
            }
        }
    }

    void show_play_icon_slider(int channel) {
        int hour_pos = 0;
        if (hour_scrollview != null) {
            // The slider value plus half the hour strip's scroll offset gives minutes since
            // midnight. For example, progress 30 with scrollX 1200 gives 630, which is 10:30.
            hour_pos = hour_scrollview.getScrollX() / 2;
        }
        playback.hour = (play_icon_seekbar.getProgress() + hour_pos) / 60;
        playback.min = (play_icon_seekbar.getProgress() + hour_pos) % 60;
        playback.year = playback_time.year;
        playback.month = playback_time.month;
        playback.day = playback_time.day;
        // Two-digit years are moved into the 2000s before use.
        if (playback.year < 2000) playback.year += 2000;
        int year = playback.year;
        int month = playback.month;
        int day = playback.day;
        play_icon_slider_eanble_flag = true;
        speaker_eanble_flag = StaticServer.playback_lib().get_speaker_eanble_flag((system_favorite_index + 1) * 100 + channel);
        video_ff_eanble_flag = StaticServer.playback_lib().get_video_ff_eanble_flag((system_favorite_index + 1) * 100 + channel);
        int idx = favorite_content_sequence_table[channel];
        if (idx != -1) {
            int content_type = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
            // Type 3 overrides the speaker and fast-forward flags read from the library just
            // above. Type 0 hides the playback time. With no favourite entry, PlaybackTime_flag
            // keeps its previous value.
            switch (content_type) {
                case 0:
                    PlaybackTime_flag = false;
                    break;
                case 3:
                    speaker_eanble_flag = true;
                    video_ff_eanble_flag = true;
                    PlaybackTime_flag = true;
                    break;
                default:
                    PlaybackTime_flag = true;
                    break;
            }
        }
        capture_enable_flag = true;
        video_rec_enable_flag = true;
        video_pause_eanble_flag = true;
        if (play_icon_slider_eanble_flag) {
            play_icon_seekbar.setVisibility(View.VISIBLE);
        }
        if (capture_enable_flag && capture_release_flag) {
            // Capture, record and speaker buttons appear only in display_mode 1 or when there is a
            // single channel. seekbar_hidden repeats the same test so that it only moves buttons
            // that were shown.
            if (display_mode == 1 || channel_max == 1) {
                capture_button.setVisibility(View.VISIBLE);
            }
        }
        if (video_rec_enable_flag && video_rec_release_flag) {
            if (display_mode == 1 || channel_max == 1) {
                video_rec_button.setVisibility(View.VISIBLE);
            }
        }
        if (speaker_eanble_flag) {
            if (display_mode == 1 || channel_max == 1) {
                speaker_button.setVisibility(View.VISIBLE);
            }
        }
        // The fast-forward flag also reveals the pause button.
        if (video_ff_eanble_flag) {
            video_ff_button.setVisibility(View.VISIBLE);
            video_fr_button.setVisibility(View.VISIBLE);
            video_pause_button.setVisibility(View.VISIBLE);
        }
        if (PlaybackTime_flag) {
            PlaybackTime_textview.setVisibility(View.VISIBLE);
        } else {
            PlaybackTime_textview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only sets video_lock_flag; video_unlock clears it.
     */
    void video_lock() {
        video_lock_flag = true;
    }

    void video_unlock() {
        video_lock_flag = false;
    }

    /**
     * Only the first message is shown. Later calls are ignored while show_p2p_msg_flag stays set.
     */
    void show_p2p_dialog(String msg) {
        if (!show_p2p_msg_flag) {
            show_p2p_msg_flag = true;
            p2p_progress_label.setText(msg);
            p2p_progress_label.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides or restores the playback controls. Bottom controls slide by a full screen height and
     * the title area by half, each over 500 ms. Every flag check mirrors the show methods, so a
     * view that was never shown is not animated or made visible.
     */
    void seekbar_hidden(boolean hidden_flag) {
        int p = ScreenHeight / 2;
        if (hidden_flag) {
            Animation translateAnimation1 = new TranslateAnimation(0, 0, 0, ScreenHeight);
            Animation translateAnimation2 = new TranslateAnimation(0, 0, 0, -p);
            translateAnimation1.setDuration(500);
            translateAnimation2.setDuration(500);
            // One Animation object is shared by several views so they move together.
            title_bar_layout.startAnimation(translateAnimation2);
            title_line_layout.startAnimation(translateAnimation2);
            search_button.startAnimation(translateAnimation2);
            search_textview.startAnimation(translateAnimation2);
            if (play_icon_slider_eanble_flag) {
                play_icon_seekbar.startAnimation(translateAnimation1);
            }

            if (date_slider_eanble_flag) {
                date_seekbar.startAnimation(translateAnimation1);
            }
            if (hour_scrollview_eanble_flag) {
                hour_scrollview.startAnimation(translateAnimation1);
            }
            if (capture_enable_flag && capture_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    capture_button.startAnimation(translateAnimation1);
                }
            }
            if (video_rec_enable_flag && video_rec_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    video_rec_button.startAnimation(translateAnimation1);
                }
            }
            if (speaker_eanble_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    speaker_button.startAnimation(translateAnimation1);
                }
            }
            if (video_ff_eanble_flag) {
                video_ff_button.startAnimation(translateAnimation1);
                video_fr_button.startAnimation(translateAnimation1);
            }
            if (video_pause_eanble_flag) {
                video_pause_button.startAnimation(translateAnimation1);
            }
            video_info_layout.startAnimation(translateAnimation1);
            // Visibility changes right after the animations start; the slide plays on views that
            // are already marked invisible.
            title_bar_layout.setVisibility(View.INVISIBLE);
            title_line_layout.setVisibility(View.INVISIBLE);
            search_button.setVisibility(View.INVISIBLE);
            search_textview.setVisibility(View.INVISIBLE);
            if (play_icon_slider_eanble_flag) {
                play_icon_seekbar.setVisibility(View.INVISIBLE);
            }
            if (date_slider_eanble_flag) {
                date_seekbar.setVisibility(View.INVISIBLE);
            }
            if (hour_scrollview_eanble_flag) {
                hour_scrollview.setVisibility(View.INVISIBLE);
            }
            if (capture_enable_flag && capture_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    capture_button.setVisibility(View.INVISIBLE);
                }
            }
            if (video_rec_enable_flag && video_rec_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    video_rec_button.setVisibility(View.INVISIBLE);
                }
            }
            if (speaker_eanble_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    speaker_button.setVisibility(View.INVISIBLE);
                }
            }
            if (video_ff_eanble_flag) {
                video_ff_button.setVisibility(View.INVISIBLE);
                video_fr_button.setVisibility(View.INVISIBLE);
            }
            if (video_pause_eanble_flag) {
                video_pause_button.setVisibility(View.INVISIBLE);
            }
            // The playback time and speed labels are always hidden here, but on restore the time
            // label returns only when PlaybackTime_flag is set.
            PlaybackTime_textview.setVisibility(View.INVISIBLE);
            video_speed_textview.setVisibility(View.INVISIBLE);
        } else {
            Animation translateAnimation1 = new TranslateAnimation(0, 0, ScreenHeight, 0);
            Animation translateAnimation2 = new TranslateAnimation(0, 0, -p, 0);
            translateAnimation1.setDuration(500);
            translateAnimation2.setDuration(500);
            title_bar_layout.startAnimation(translateAnimation2);
            title_line_layout.startAnimation(translateAnimation2);
            search_button.startAnimation(translateAnimation2);
            search_textview.startAnimation(translateAnimation2);
            if (play_icon_slider_eanble_flag) {
                play_icon_seekbar.startAnimation(translateAnimation1);
            }

            if (date_slider_eanble_flag) {
                date_seekbar.startAnimation(translateAnimation1);
            }
            if (hour_scrollview_eanble_flag) {
                hour_scrollview.startAnimation(translateAnimation1);
            }
            if (capture_enable_flag && capture_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    capture_button.startAnimation(translateAnimation1);
                }
            }
            if (video_rec_enable_flag && video_rec_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    video_rec_button.startAnimation(translateAnimation1);
                }
            }
            if (speaker_eanble_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    speaker_button.startAnimation(translateAnimation1);
                }
            }
            if (video_ff_eanble_flag) {
                video_ff_button.startAnimation(translateAnimation1);
                video_fr_button.startAnimation(translateAnimation1);
            }
            if (video_pause_eanble_flag) {
                video_pause_button.startAnimation(translateAnimation1);
            }
            video_info_layout.startAnimation(translateAnimation1);
            title_bar_layout.setVisibility(View.VISIBLE);
            title_line_layout.setVisibility(View.VISIBLE);
            search_button.setVisibility(View.VISIBLE);
            search_textview.setVisibility(View.VISIBLE);
            if (play_icon_slider_eanble_flag) {
                play_icon_seekbar.setVisibility(View.VISIBLE);
            }
            if (date_slider_eanble_flag) {
                date_seekbar.setVisibility(View.VISIBLE);
            }
            if (hour_scrollview_eanble_flag) {
                hour_scrollview.setVisibility(View.VISIBLE);
            }
            if (capture_enable_flag && capture_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    capture_button.setVisibility(View.VISIBLE);
                }
            }
            if (video_rec_enable_flag && video_rec_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    video_rec_button.setVisibility(View.VISIBLE);
                }
            }
            if (speaker_eanble_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    speaker_button.setVisibility(View.VISIBLE);
                }
            }
            if (video_ff_eanble_flag) {
                video_ff_button.setVisibility(View.VISIBLE);
                video_fr_button.setVisibility(View.VISIBLE);
                video_pause_button.setVisibility(View.VISIBLE);
            }
            if (PlaybackTime_flag) {
                PlaybackTime_textview.setVisibility(View.VISIBLE);
            }
            video_speed_textview.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Forwards to close_p2p_msg.
     */
    void CloseP2pMsg() {
        close_p2p_msg();
    }
	
	@Override
	public void p2p_backup_callback(String g_CamID, H264BackupData backup_data_ptr) {
		H264BackupData backup_data;
		int channel;
		int i;
		
		if( backup_data_ptr != null ) {
			if( p2p_server.get_backup_data(g_CamID) == null ) {
				p2p_server.set_backup_data(g_CamID, new H264BackupData());
			}
			p2p_server.get_backup_data(g_CamID).set_date(backup_data_ptr.start, backup_data_ptr.end);
		}
		// The channel is read once, so every step below uses the same index even if channel_index
		// changes later.
		channel = channel_index;
		
		p2p_progress = 85;
		
		backup_data = new H264BackupData();
		
		if( backup_data_ptr != null ) {
			backup_data.set_date(backup_data_ptr.start, backup_data_ptr.end);
			// Two-digit years are widened, e.g. 24 becomes 2024.
			if( backup_data.start.year < 2000 ) {
				backup_data.start.year += 2000;
			}
			if( backup_data.end.year < 2000 ) {
				backup_data.end.year += 2000;
			}
			// Only the year is compared. An end year before the start year collapses the end onto
			// the start; an earlier month in the same year passes unchanged.
			if( backup_data.end.year < backup_data.start.year ) {
				backup_data.end.year = backup_data.start.year;
				backup_data.end.month = backup_data.start.month;
				backup_data.end.day = backup_data.start.day;
				backup_data.end.hour = backup_data.start.hour;
				backup_data.end.min = backup_data.start.min;
				backup_data.end.sec = backup_data.start.sec;
			}
			if( StaticServer.playback_lib() != null ) {
				if( favorite_content_sequence_table[channel] != -1 ) {
					String g_CamID1 = (String)(favorite_content_list.get(favorite_content_sequence_table[channel]).get(2));
	    			int device_type = Integer.parseInt((String)(favorite_content_list.get(favorite_content_sequence_table[channel]).get(5)));
	    			
	        		// Type 3 entries are cached in p2p_server under the camera ID. All others go
	        		// to playback_lib under a numeric key.
	        		if( device_type != 3 ) {
	        			// Key is (favorite index + 1) * 100 + channel, e.g. favorite 0, channel 3
	        			// gives 103, and favorite 2, channel 5 gives 305. Keys stay distinct while
	        			// channel is below 100.
	        			StaticServer.playback_lib().set_connect_flag((system_favorite_index+1)*100+channel, true);
	        			StaticServer.playback_lib().set_backup_data((system_favorite_index+1)*100+channel, backup_data);
	        		}
	        		else {
	        			p2p_server.set_connect_flag(g_CamID1, true);
	        			p2p_server.set_backup_data(g_CamID1, backup_data);
	        		}
				}
				if( channel == channel_index ) {
					if(this.backup_data == null) {
						this.backup_data = new H264BackupData();
					}
					this.backup_data.set_date(backup_data.start, backup_data.end);
					ShowDateSliderTimer(channel);
					load_default_filelist(channel);
					Show_DefaultHourPlaySlider(channel);
					String year_mon = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
	            	p2p_server.P2P_get_nvr_filelist_short_format(PlaybackActivity.this, stream_url, year_mon, P2P2_Flag);
				}
			}
		}
		backup_load_info_flag[channel] = true;
		backup_load_flag = true;
		
		int fullhd_flag_temp = fullhd_flag;
		
        int []get_channel_list = new int[32];
        int []get_decode_id_list = new int[32];
		for(i = 0;i < 32;i++) {
			get_channel_list[i] = 0;
			get_decode_id_list[i] = 0;
		}
		// nvr_idx_table holds -1 for "no NVR" and is bounds-checked before indexing the list.
		if( (nvr_idx_table[channel] != -1) && (nvr_device_list != null) && (nvr_idx_table[channel] < nvr_device_list.size()) ) {
			NVRDeviceInfo item;
			item = nvr_device_list.get(nvr_idx_table[channel]);
			for(i = 0;i < 32;i++) {
				if( item.channel_list[i] != 0 ) {
					if( alarm_playback_mode == true ) {
						get_channel_list[i] = item.channel_list[i];
						get_decode_id_list[i] = item.decode_id_list[i];
					}
					else {
						// Outside alarm mode, only channels in the current group of four are
						// requested. For example, channel_index 5 is group 1, which covers
						// channels 4 to 7.
						if( (favorite_content_channel_table[i] != -1) && ((favorite_content_channel_table[i]/4)==(channel_index/4)) ) {	
							get_channel_list[i] = item.channel_list[i];
							get_decode_id_list[i] = item.decode_id_list[i];
						}
					}
				}
			}
		}

        int year = playback_time.year;
    	int month = playback_time.month;
    	int day = playback_time.day;
    	int hour = playback_time.hour;
    	int min = playback_time.min;
    	int sec = playback_time.sec;
        // True when playback_time lies after the last recording. A year of 0 means no time is set,
        // and no backup data means no known end: then nothing is clamped. Same-day times compare
        // as seconds, e.g. 10:30:15 is 37815.
        boolean result = (year != 0)&&(backup_data_ptr != null)&&((backup_data.end.year < year) || 
        		((backup_data.end.year == year)&&(backup_data.end.month < month)) || 
        		((backup_data.end.year == year)&&(backup_data.end.month == month)&&(backup_data.end.day < day)) || 
			((backup_data.end.year == year)&&(backup_data.end.month == month)&&(backup_data.end.day == day)&&(hour*60*60+min*60+sec) > (backup_data.end.hour*60*60+backup_data.end.min*60+backup_data.end.sec)));
		if( result ) {
			playback_time.year = backup_data.end.year;
	    	playback_time.month = backup_data.end.month;
	    	playback_time.day = backup_data.end.day;
	    	playback_time.hour = backup_data.end.hour;
	    	playback_time.min = backup_data.end.min;
	    	playback_time.sec = backup_data.end.sec;
	    	if( playback_time.year < 2000 ) {
	    		playback_time.year += 2000;
	    	}
	    	set_play_icon(playback_time.hour, playback_time.min);
	    	String play_time;
	    	// Format 0 puts the year first and 2 puts the day first; any other value puts the
	    	// month first. Seconds are always shown as 00.
	    	switch(time_format) {
	    	case 0:
	    		play_time = String.format("%4d/%02d/%02d %02d:%02d:00", 
	    				playback_time.year, playback_time.month, playback_time.day, 
	    				playback_time.hour, playback_time.min);
	    		break;
	    	case 2:
	    		play_time = String.format("%02d/%02d/%4d %02d:%02d:00", 
	    				playback_time.day, playback_time.month,  playback_time.year, 
	    				playback_time.hour, playback_time.min);
	    		break;
	    	default:
	    		play_time = String.format("%02d/%02d/%4d %02d:%02d:00", 
	    				playback_time.month, playback_time.day,  playback_time.year, 
	    				playback_time.hour, playback_time.min);
	    		break;
	    	}
	    	// Dropping pending label updates means only the newest time string reaches the
	    	// handler.
	    	display_handler.removeMessages(3);
        	Message msg = Message.obtain();
        	msg.what = 3;
        	msg.obj = play_time;
        	display_handler.sendMessage(msg);
        	set_play_icon(playback_time.hour, playback_time.min);
		}

    	String year_mon_day = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
    	// Hour is wrapped into 0-23, e.g. 24 prints as 00.
    	String time = String.format("%02d:%02d:%02d", playback_time.hour%24, playback_time.min, playback_time.sec);
		
        // This only lowers the value sent with this request; the fullhd_flag field keeps its
        // value.
        if( p2p_video_mode == 0 ) {
			fullhd_flag_temp = 0;
		}
		
		P2P_channel = stream_channel;
		
		// The requested lists are kept in fields so later code can see which channels this
		// playback asked for.
		for(i = 0;i < 32;i++) {
			p2p_channel_list[i] = get_channel_list[i];
			p2p_decode_id_list[i] = get_decode_id_list[i];
		}
		P2P_CamID = stream_url;
		P2P_channel = stream_channel;

    	p2p_server.P2P_playback_h264_mulit_ch(PlaybackActivity.this, P2P_CamID, P2P_channel, year_mon_day, time, fullhd_flag_temp, get_channel_list, system_favorite_index, get_decode_id_list, P2P2_Flag);
	}
	
	@Override
	public void p2p_filelist_callback(String g_CamID, H264RecList rec_list) {
		H264RecList rec_list_buffer = null;
		byte []filelist_buffer = null;
	
		if( rec_list != null ) {
			rec_list_buffer = p2p_server.get_rec_list(g_CamID);
			if( rec_list_buffer == null ) {
				rec_list_buffer = new H264RecList();
				p2p_server.set_rec_list(g_CamID, rec_list_buffer);
				rec_list_buffer.start_date = new H264Date();
				rec_list_buffer.end_date = new H264Date();
				// 24*60 = 1440 entries, one per minute of the day.
				rec_list_buffer.rec_minute_list = new byte[24*60];
			}
			rec_list_buffer.start_date.year = rec_list.start_date.year;
			rec_list_buffer.start_date.month = rec_list.start_date.month;
			rec_list_buffer.start_date.day = rec_list.start_date.day;
			rec_list_buffer.start_date.hour = rec_list.start_date.hour;
			rec_list_buffer.start_date.min = rec_list.start_date.min;
			rec_list_buffer.start_date.sec = rec_list.start_date.sec;
			rec_list_buffer.end_date.year = rec_list.end_date.year;
			rec_list_buffer.end_date.month = rec_list.end_date.month;
			rec_list_buffer.end_date.day = rec_list.end_date.day;
			rec_list_buffer.end_date.hour = rec_list.end_date.hour;
			rec_list_buffer.end_date.min = rec_list.end_date.min;
			rec_list_buffer.end_date.sec = rec_list.end_date.sec;
			// The incoming minute list must hold at least 1440 entries, or arraycopy throws.
			System.arraycopy(rec_list.rec_minute_list, 0, rec_list_buffer.rec_minute_list, 0, 24*60);
		}
		int channel = channel_index;
		p2p_progress = 100;
		CloseP2pMsg();
		if( (rec_list != null) && (rec_list.rec_minute_list != null) ) {
			filelist_buffer = new byte[24*60];
			for(int i = 0;i < 24*60;i++) {
				// Only the character '1' marks a recorded minute. Every other byte, including the
				// value 1, becomes 0.
				if( rec_list.rec_minute_list[i] == '1' ) {
					filelist_buffer[i] = 1;
				}
				else {
					filelist_buffer[i] = 0;
				}
			}
			if( favorite_content_sequence_table[channel] != -1 ) {
				String g_CamID1 = (String)(favorite_content_list.get(favorite_content_sequence_table[channel]).get(2));
				int device_type = Integer.parseInt((String)(favorite_content_list.get(favorite_content_sequence_table[channel]).get(5)));
				if( device_type != 3 ) {
					if( StaticServer.playback_lib() != null ) {
						StaticServer.playback_lib().set_filelist((system_favorite_index+1)*100+channel, filelist_buffer, 24*60);
					}
				}
				else {
					p2p_server.set_filelist(g_CamID1, filelist_buffer, 24*60);
				}
			}
		}
		if( channel == channel_index ) {
	    	H264BackupData backup_data = null;
	    	String g_CamID1;
	    	int device_type;
			if( favorite_content_sequence_table[channel] != -1 ) {
				g_CamID1 = (String)(favorite_content_list.get(favorite_content_sequence_table[channel]).get(2));
	    		device_type = Integer.parseInt((String)(favorite_content_list.get(favorite_content_sequence_table[channel]).get(5)));
        		if( device_type != 3 ) {
        			backup_data = StaticServer.playback_lib().get_backup_data((channel)+(system_favorite_index+1)*100);
        		}
        		else {
        			backup_data = p2p_server.get_backup_data(g_CamID1);
        		}
			}
			
			if( backup_data != null ) {
				int year = playback_time.year;
		    	int month = playback_time.month;
		    	int day = playback_time.day;
		    	int hour = playback_time.hour;
		    	int min = playback_time.min;
		    	int sec = playback_time.sec;
		        boolean result = (year != 0)&&((backup_data.end.year < year) || 
		        		((backup_data.end.year == year)&&(backup_data.end.month < month)) || 
		        		((backup_data.end.year == year)&&(backup_data.end.month == month)&&(backup_data.end.day < day)) || 
					((backup_data.end.year == year)&&(backup_data.end.month == month)&&(backup_data.end.day == day)&&(hour*60*60+min*60+sec) > (backup_data.end.hour*60*60+backup_data.end.min*60+backup_data.end.sec)));
        		if( result ) {
    	        	playback_time.year = backup_data.end.year;
    	        	playback_time.month = backup_data.end.month;
    	        	playback_time.day = backup_data.end.day;
    	        	playback_time.hour = backup_data.end.hour;
    	        	playback_time.min = backup_data.end.min;
    	        	playback_time.sec = backup_data.end.sec;
	    	    	if( playback_time.year < 2000 ) {
	    	    		playback_time.year += 2000;
	    	    	}
	    	    	set_play_icon(playback_time.hour, playback_time.min);
    	        	String play_time;
    	        	switch(time_format) {
    	        	case 0:
    	        		play_time = String.format("%4d/%02d/%02d %02d:%02d:00", 
         				playback_time.year, playback_time.month, playback_time.day, 
         				playback_time.hour, playback_time.min);
    	        		break;
    	        	case 2:
    	        		play_time = String.format("%02d/%02d/%4d %02d:%02d:00", 
          				playback_time.day, playback_time.month, playback_time.year, 
          				playback_time.hour, playback_time.min);
    	        		break;
    	        	default:
    	        		play_time = String.format("%02d/%02d/%4d %02d:%02d:00", 
          				playback_time.month, playback_time.day, playback_time.year, 
          				playback_time.hour, playback_time.min);
    	        		break;
    	        	}
			    	// this callback comes on the P2P server's thread
			    	runOnUiThread(() -> search_textview.setText(play_time));
        		}
			}
			
			ShowHourPlaySliderTimer(channel);
			
		}
	}
	
	@Override
	public void p2p_jpeg_profiles_callback(String g_CamID, int []profiles) {
		boolean result = false;
		
		p2p_progress = 80;
		
		for(int i = p2p_start_channel;(i < p2p_start_channel+16)&&(i < 32);i++) {
			if( (profiles[i] == 2) || (profiles[i] == 1) ) {
				result = true;
			}
		}
		if( result == false ) {
			p2p_progress = 100;
			CloseP2pMsg();
		} 
	}
	
	@Override
	public void p2p_JPushMessage_callback(String g_CamID, int status, int error_code) {
       	if( status == 3 ) {
       		p2p_progress = 25;
       	}
       	else if( status == 5 ) {
       		if( p2p_progress < 75 ) {
       			p2p_progress += 5;
       		}
       	}
       	else if( status == 9 ) {
       		p2p_progress = 50;
       	}
       	else if( status == 11 ) {
       		relay_mode_flag = true;
       		p2p_progress = 75;
       	}
       	else if( status == 10 ) {
       		p2p_mode_mode_flag = true;
       		p2p_progress = 75;
       	}
       	else if( status == 12 ) {
       		p2p_offline_flag = true;
       	}
       	else if( status == 13 ) {
       		p2p_busy_flag = true;
       	}
       	else if( status == 6 ) {
       		if( error_code == 2 ) {
       			p2p_error_code = 2;
       		}
       		else if( error_code == 13 ) {
       			p2p_error_code = 13;
       		}
       	}
       	else if( status == 4 ) {
       		if( error_code == 2 ) {
       			p2p_error_code = 2;
       		}
       		else if( error_code == 13 ) {
       			p2p_error_code = 13;
       		}
       	}
	}
	
	@Override
	public void show_yuv(int width, int height, byte[] yuv_ptr, int offset, int h264_information) {
		if( (width != yuv_image_width)||(height != yuv_image_height) ) {
			yuv_image_width = width;
			yuv_image_height = height;
		}

	}

	@Override
	public void display_callback(int display_index, int display_sequence, long display_count) {
		long current_time = stream_tool.get_time();
		if( playback_time_table[display_index] == 0 ) {
			playback_time_table[display_index] = current_time;
		}
		else if( playback_delay_table[display_index] == 3 ){
			if( current_time - playback_time_table[display_index] > 2000 ) {
				playback_delay_table[display_index] = 1;
				if( display_sequence == system_favorite_index ) {
					if( ui_imageView[display_index].getVisibility() != View.INVISIBLE ) {
						display_handler.removeMessages(2);
						Message msg = Message.obtain();
						msg.what = 2;
						msg.arg1 = display_index;
						msg.arg2 = display_sequence;
						display_handler.sendMessage(msg);
					}
				}
			}
		}
		else {
			if( current_time - playback_time_table[display_index] > 2000 ) {
				if( display_sequence == system_favorite_index ) {
					if( ui_imageView[display_index].getVisibility() != View.INVISIBLE ) {
						display_handler.removeMessages(2);
						Message msg = Message.obtain();
						msg.what = 2;
						msg.arg1 = display_index;
						msg.arg2 = display_sequence;
						display_handler.sendMessage(msg);
					}
				}
			}
		}
	}
	

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode) {
    	case 20:
    		if( data != null ) {
      			// If data is null, return_value keeps its previous value.
      			return_value = data.getExtras().getInt("return_value", 0);
    		}
    		if( (return_value == -1)||(return_value == 0) ) {
    			change_camera_info(-1, channel_index);
    		}
    		// This activity is registered again as the listener for the X2 library, stream server
    		// and P2P server.
    		StaticServer.x2_server.SetX2LibInterface(this);
    		StaticServer.SetStreamInterface(this);
    		p2p_server.set_ctx(this);
    		break;
    	}
    }
	/**
	 * Clears all 16 views' connection, record-time and decode state, reloads the camera list and
	 * restarts playback on the page holding channel_index.
	 */
	void change_camera_info(int channel_number, int channel_select) {
		int camera_index_temp = favorite_content_sequence_table[channel_select];
		clean_display_imageView();
		PlaybackTime_textview.setText("");
		if( device_mode == true ) {
			set_devices_content();
		}
		else {
			set_favorite_content();
		}
		for(int i = 0;i < 16;i++) {
			ui_imageView[i].setVisibility(View.VISIBLE);
			if( wait_icon_flag[i] == true ) {
				disable_wait_icon(i);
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
		
        if( (system_favorite_index >= 0) && (favorite_list != null) && (system_favorite_index < favorite_list.size()) ) {
	   		channel_max = (Integer)(favorite_list.get(system_favorite_index).get(2)); 
	    }
		
		display_mode = 4;
		// An out-of-range channel restarts at 0, and the old index is kept in prev_channel_index.
		if( channel_index >= channel_max ) {
			prev_channel_index = channel_index;
			channel_index = 0;
		}
		if( channel_max == 1 ) {
			view_number = 1;
		}
		else {
			view_number = 4;
		}
		dots_index = channel_index/view_number;
		// Page count rounds up, e.g. channel_max 9 with 4 views per page gives 3. With
		// channel_index 6, dots_index is 1.
		dots_max = (channel_max+(view_number-1))/view_number;
  	
    	for(int i = 0;i < 16;i++) {
    		view_display_flag[i] = false;
    		h264_connect_flag[i] = false;
    	}

		// Starts at the first channel of the current page, e.g. channel 6 in 4-view mode starts at
		// 4. Slots beyond channel_max stay hidden.
		for(int i = channel_index/view_number*view_number,j =0;j < view_number;i++,j++) {
			if( i < channel_max ) {
				view_display_flag[i] = true;
			}
		}
        check_view_status();
        set_dot_layout();
        set_icon();
        set_display_imageView_layout();
        set_title();
        set_p2p_progress_view();
		// ui_imageView is indexed up to channel_max, so channel_max must not exceed the array
		// length.
		for(int i = 0;i < channel_max;i++) {
			ui_imageView[i].setImageBitmap(bg_bitmap);
		}
		playback_start();
	}

	@Override
	public void calendar_ok_button_click(int year, int mon, int day) {
		h264_calendar.setVisibility(View.INVISIBLE);
		// The calendar month is 1-based and chooseDate takes 0-based months, e.g. March is 3 in
		// and 2 out.
		int mon_temp = mon-1;
		chooseDate(year, mon_temp, day);
        new TimePickerDialog(this, new time_picker_listener(), picker_hourOfDay, picker_minute, picker_is24HourView).show();
	}

	@Override
	public void calendar_cancel_button_click() {
		h264_calendar.setVisibility(View.INVISIBLE);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// HOME gets default handling; BACK is consumed here.
		case KeyEvent.KEYCODE_HOME:	
			break;
		case KeyEvent.KEYCODE_BACK:
			back_button_click();		
			return(true);
		default:
			break;
		}
		return(super.onKeyDown(keyCode, event));
	}

    /**
     * These bodies are native. Calling them before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    public native int RecInit(int rec_mode, int width, int height);

    public native int RecExit(int exitflag);

    public native int FFmpegRecStart(String filename, int fullhd_flag, int testflag, float fps, int samplerate, int channels, int audioflag);

    public native int FFmpegRecStop(int exitflag);

    public native int FFmpegRecAudio(byte[] strbuffer, int framesize, int timestamp);

    public native int FFmpegRecVideo(byte[] strbuffer, int framesize, int timestamp, int iFrame);

    public native int StreamRecStart(String filename, int fullhd_flag, int testflag, float fps, int samplerate, int channels, int audioflag);

    public native int StreamRecStop(int exitflag);

    public native int StreamRecAudio(byte[] strbuffer, int framesize, int timestamp);

    public native int StreamRecVideo(byte[] strbuffer, int framesize, int timestamp, int iFrame);


	void check_view(int channel) {
	}

	void check_view_status() {
	}

	void clean_display_imageView() {
	}

	void set_h264_to_yuv_decode() {
	}

	@Override
	public void decode_audio_callback(byte[] data, int length, byte[] out_data,
			int out_length, int sample_rate, int channels, int decode_id) {
	}

	@Override
	public void p2p_Connected_callback(String arg0) {
	}

	@Override
	public void p2p_alarm_callback(String arg0, String arg1) {
	}

	@Override
	public void p2p_audio(String device_id, byte[] data, int length,
			int sample_rate, int channels, long time_stamp, int seq, int decode_id) {
	}

	@Override
	public void p2p_connet_busy_callback(String arg0) {
	}

	@Override
	public void p2p_get_camera_setting_callback(String arg0,
			H264CamSetting[] arg1) {
	}

	@Override
	public void p2p_get_general_callback(String arg0, String[] arg1) {
	}

	@Override
	public void p2p_get_nvr_ptz_info_callback(String arg0, int context) {
	}

	@Override
	public void p2p_getfeature_callback(String arg0, H264SysFeature[] arg1) {
	}

	@Override
	public void p2p_getname_callback(String arg0, String[] arg1) {
	}

	@Override
	public void p2p_media_stop_callback(String arg0) {
	}

	@Override
	public void p2p_playback_callback(String arg0) {
	}

	@Override
	public void p2p_read_alarmsetting_callback(String arg0, H264NvrAlarmData arg1) {
	}

	@Override
	public void p2p_reconnet_callback(String arg0) {
	}

	@Override
	public void p2p_send_cgi_forward_callback(String arg0, String arg1) {
	}

	@Override
	public void p2p_server_callback(String arg0, H264SysFeature arg1,
			int arg2) {
	}

	@Override
	public void p2p_show_h264(String device_id, byte[] frame, int width,
			int height, int length, int seq, long time_stamp, int codec, int buffer_size) {
	}

	@Override
	public void p2p_show_mjpeg(String arg0, Bitmap arg1, int arg2, int arg3,
			int arg4, int arg5) {
	}

	@Override
	public void p2p_show_yuv(String arg0, int arg1, int arg2, byte[] arg3,
			int arg4) {
	}

	@Override
	public void p2p_video_loss_callback(String arg0) {
	}

	@Override
	public void show_yuv(int decode_id, int length, byte[] y_data,
			int y_stride, int y_width, int y_height, byte[] u_data,
			int u_stride, int u_width, int u_height, byte[] v_data,
			int v_stride, int v_width, int v_height, int width,
			int height, int frame_type, int time_stamp) {
	}

	@Override
	public void x2lib_P2PGetAlarm(String arg0) {
	}

	@Override
	public void x2lib_P2PSetFeature(int arg0, String arg1) {
	}

	@Override
	public void x2lib_P2PSetName(int arg0, String arg1) {
	}

	@Override
	public void x2lib_P2PStartSetFeature() {
	}

	@Override
	public void x2lib_P2PStartSetName() {
	}

	@Override
	public void x2lib_X2EventIpcamProfileCallback(
			ArrayList<H264SencodeInfo> arg0, long context) {
	}

	@Override
	public void x2lib_X2IPScan(String arg0, int arg1, String arg2) {
	}

	@Override
	public void x2lib_X2OnvifGetInfomationCallback(
			ArrayList<H264SencodeInfo> arg0, long time_video_texture) {
	}

	@Override
	public void x2lib_DoScanUserCallbackFunc(int arg0) {
	}

	@Override
	public void show_video_time(String device_type_text, long decode_id) {
	}

	class NAVPlaybackTask extends AsyncTask<String, Integer, String> {
		String url = "";
		String port = "";
		String username = "";
		String password = "";
		String channel = "";
		String decode_id_str;
		int DeviceType = 2;
		float timebias = (float) 0;
		int decode_id = 0;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			int len = params.length;
			// With fewer than six params, the empty defaults remain. onPostExecute then cannot
			// parse port or channel.
			if (len >= 6) {
				decode_id_str = params[0];
				url = params[1];
				port = params[2];
				username = params[3];
				password = params[4];
				channel = params[5];
				// parseInt throws NumberFormatException if the decode id is not numeric.
				decode_id = Integer.parseInt(decode_id_str);
			}
			// the feature query takes a zero-based channel
			String sys_channel;
			if (channel != null && channel.length() > 0) {
				// Channels are one-based here. "1" becomes "0", and "0" or a negative value is
				// clamped to "0".
				int tmp_channel = Integer.parseInt(channel) - 1;
				if (tmp_channel < 0)
					tmp_channel = 0;
				sys_channel = Integer.toString(tmp_channel);
			} else
				sys_channel = "";
			H264SysFeature sys_feature = stream_tool.get_sys_feature(url, port,
					username, password, sys_channel);
			if (sys_feature != null) {
				// If no feature data comes back, timebias stays 0.
				timebias = sys_feature.timebias;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// The same port is used for all three port arguments of playback_connect.
			int int_port = Integer.parseInt(port);
			int video_flags = fullhd_flag;
			speaker_eanble_flag = true;
			// The session id is decode_id + (system_favorite_index + 1) * 100; for example,
			// decode_id 3 on favorite page 0 gives 103, and on page 2 gives 303. The same id must
			// be used for the backup, file list and start-time calls that follow. Ids stay
			// distinct only while decode_id is below 100.
			StaticServer.playback_lib().playback_connect(x2_interface,
					decode_id + (system_favorite_index + 1) * 100,
					url, int_port, int_port,
					int_port, username, password, Integer.parseInt(channel),
					video_flags, decode_id + (system_favorite_index + 1) * 100,
					DeviceType, speaker_eanble_flag, true, timebias);

			StaticServer.playback_lib().get_backup(
					decode_id + (system_favorite_index + 1) * 100);
			StaticServer.playback_lib().get_filelist(
					decode_id + (system_favorite_index + 1) * 100);

			StaticServer.playback_lib()
					.playback_start_time(decode_id + (system_favorite_index + 1) * 100,
							playback_time.year, playback_time.month,
							playback_time.day, playback_time.hour,
							playback_time.min, playback_time.sec);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Asks for the recording start and end time of one decode slot on the current favorite page.
	 */
	class BackupTimer extends TimerTask {
		BackupTimer(int _id) {
			decode_id = _id;
		}

		int decode_id = 0;

		public void run() {
			if (favorite_content_list.size() <= 0)
				return;

			if (!(decode_id < 16))
				return;

			// The table maps a decode slot to its favorite entry, and -1 means the slot is empty.
			// The check above keeps decode_id inside the 16-entry table.
			int favorite_index = favorite_content_sequence_table[decode_id];
			if (favorite_index == -1)
				return;

			// Column 8 holds the device type. Any type other than the ones listed below sends no
			// request.
			String device_type = (String) favorite_content_list.get(
					favorite_index).get(8);
			if (device_type.equals("IP CAM")) {
				StaticServer.x2_server
						.X2_playback_get_start_end_time(decode_id
								+ (system_favorite_index + 1) * 100);
			} else if (device_type.length() == 0) {
				StaticServer.x2_server
						.X2_playback_get_start_end_time(decode_id
								+ (system_favorite_index + 1) * 100);
			} else if (device_type.equals("NVR")) {
				StaticServer.x2_server
						.X2_playback_get_start_end_time(decode_id
								+ (system_favorite_index + 1) * 100);
			} else if (device_type.equals("NAV")) {
				StaticServer.x2_server
						.X2_playback_get_start_end_time(decode_id
								+ (system_favorite_index + 1) * 100);
			} else if (device_type.equals("CMX")) {
				StaticServer.x2_server
						.X2_playback_get_start_end_time(decode_id
								+ (system_favorite_index + 1) * 100);
			}
		}
	}

	/**
	 * Starts playback at the requested time, or at the recording end when the request is past it.
	 */
	class PlaybackTimer extends TimerTask {
		int decode_id = 0;
		String url = "";
		String device_type = "";
		int http_port = 80;
		int value;

		PlaybackTimer(int _id, String str_url, int port, String str_device_type) {
			decode_id = _id;
			url = str_url;
			http_port = port;
			device_type = str_device_type;
		}

		public void run() {
			if (backup_data == null)
				return;

			// An all-zero end date means the recording range is not known yet, so this run does
			// nothing.
			if (backup_data.end.year != 0 || backup_data.end.month != 0
					|| backup_data.end.day != 0) {
				int year = playback_time.year;
				int month = playback_time.month;
				int day = playback_time.day;

				int hour = playback_time.hour;
				int min = playback_time.min;
				int sec = playback_time.sec;

				// a requested date after the last recording starts at the recording end
				if (year != 0
						&& (backup_data.end.year < year
						|| backup_data.end.year == year
						&& backup_data.end.month < month
						|| backup_data.end.year == year
						&& backup_data.end.month == month
						&& backup_data.end.day < day)) {
					Log.d("[PlaybackActivity]",
							String.format(
									"########### PlaybackTimer a decode_id %d %d %d %d %d %d %d",
									decode_id, backup_data.end.year,
									backup_data.end.month,
									backup_data.end.day,
									backup_data.end.hour,
									backup_data.end.min, backup_data.end.sec));

					if (device_type.equals("IP CAM") || device_type.length() == 0) {
						StaticServer.x2_server
								.X2_playback_start(decode_id
										+ (system_favorite_index + 1) * 100,
										backup_data.end.year,
										backup_data.end.month,
										backup_data.end.day,
										backup_data.end.hour,
										backup_data.end.min, backup_data.end.sec);
					} else {
						StaticServer.x2_server
								.X2_playback_start(decode_id
										+ (system_favorite_index + 1) * 100,
										backup_data.end.year,
										backup_data.end.month,
										backup_data.end.day,
										backup_data.end.hour,
										backup_data.end.min, backup_data.end.sec);
					}

				} else {
					Log.d("[PlaybackActivity]",
							String.format(
									"########### PlaybackTimer b decode_id %d %d %d %d %d %d %d",
									decode_id, year, month, day, hour, min, sec));

					if (device_type.equals("IP CAM") || device_type.length() == 0) {
						StaticServer.x2_server
								.X2_playback_start(decode_id
										+ (system_favorite_index + 1) * 100,
										year, month, day, hour, min, sec);
					} else {
						StaticServer.x2_server
								.X2_playback_start(decode_id
										+ (system_favorite_index + 1) * 100,
										year, month, day, hour, min, sec);
					}
				}
			}
		}
	}

	class PlaybackChoseTimer extends TimerTask {
		int decode_id = 0;
		String url = "";
		String device_type = "";
		int http_port = 80;
		int value;

		PlaybackChoseTimer(int _id, String str_url, int port,
				String str_device_type) {
			decode_id = _id;
			url = str_url;
			http_port = port;
			device_type = str_device_type;
		}

		public void run() {
			if (backup_data == null)
				return;

			// With no known recording end date, no seek is sent.
			if (backup_data.end.year != 0 || backup_data.end.month != 0
					|| backup_data.end.day != 0) {
				int year = playback_time.year;
				int month = playback_time.month;
				int day = playback_time.day;

				int hour = playback_time.hour;
				int min = playback_time.min;
				int sec = playback_time.sec;

				// This uses the same clamp as PlaybackTimer, but it moves the point within a
				// session that is already running instead of starting playback.
				if (year != 0 && (backup_data.end.year < year ||
						backup_data.end.year == year
						&& backup_data.end.month < month ||
						backup_data.end.year == year
						&& backup_data.end.month == month
						&& backup_data.end.day < day)) {
					Log.d("[PlaybackActivity]", String.format(
							"########### PlaybackTimer a decode_id %d %d %d %d %d %d %d",
							decode_id, backup_data.end.year,
							backup_data.end.month, backup_data.end.day,
							backup_data.end.hour, backup_data.end.min,
							backup_data.end.sec));

					if (device_type.equals("IP CAM") || device_type.length() == 0) {
						StaticServer.x2_server.X2_playback_chose_point(
								decode_id + (system_favorite_index + 1) * 100,
								backup_data.end.year, backup_data.end.month,
								backup_data.end.day, backup_data.end.hour,
								backup_data.end.min, backup_data.end.sec);
					} else {
						StaticServer.x2_server.X2_playback_chose_point(
								decode_id + (system_favorite_index + 1) * 100,
								backup_data.end.year, backup_data.end.month,
								backup_data.end.day, backup_data.end.hour,
								backup_data.end.min, backup_data.end.sec);
					}

				} else {
					Log.d("[PlaybackActivity]",
							String.format(
									"########### PlaybackChoseTimer b decode_id %d %d %d %d %d %d %d",
									decode_id, year, month, day, hour, min, sec));

					if (device_type.equals("IP CAM") || device_type.length() == 0) {
						StaticServer.x2_server.X2_playback_chose_point(
								decode_id + (system_favorite_index + 1) * 100,
								year, month, day, hour, min, sec);
					} else {
						StaticServer.x2_server.X2_playback_chose_point(
								decode_id + (system_favorite_index + 1) * 100,
								year, month, day, hour, min, sec);
					}
				}
			}
		}
	}

	class LoadBackupData extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Integer... params) {
			int decode_id = params[0];
			// params[0] must be 0 to 15, because the table has 16 entries and is not
			// bounds-checked here.
			int index = favorite_content_sequence_table[decode_id];
			if (index != -1) {
				// Favorite entries are positional. Column 5 is the group type as a string, 2 is
				// passed as the address, 12 is the HTTP port, 3 and 4 are the credentials, and 13
				// is the channel.
				int GroupType = Integer.parseInt((String) favorite_content_list.get(index).get(5));
				String device_type = (String) favorite_content_list.get(index).get(2);
				int http_port = (Integer) favorite_content_list.get(index).get(12);
				String username = (String) favorite_content_list.get(index).get(3);
				String password = (String) favorite_content_list.get(index).get(4);
				int channel = (Integer) favorite_content_list.get(index).get(13);
				if (GroupType == 1) {
					// The data is fetched only once. Later runs reuse it until load_backup_data is
					// cleared.
					if (load_backup_data == null) {
						load_backup_data = stream_tool.get_backup_data(device_type,
								String.valueOf(http_port), username, password,
								String.valueOf(channel));
					}
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	void show_wait_icon(int index) {
	}

	void disable_wait_icon(int index) {
	}

	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 8 redraws the hour strip with flag 1 and also moves the play slider. What 3
			// redraws only the strip, with flag 0.
			case 8:
				int index = msg.arg1;
				show_hour_scrollview(index, 1);
				show_play_icon_slider(index);
				break;
			case 3:
				index = msg.arg1;
				show_hour_scrollview(index, 0);
				break;
			case 4:
				index = msg.arg1;
				show_date_slider(index);
				break;
			case 5:
				index = msg.arg1;
				show_play_icon_slider(index);
				break;
			case 6:
				String text = (String) msg.obj;
				PlaybackTime_textview.setText(text);
				break;
			case 7:
				// The views may not exist yet when this arrives, so the stored positions are
				// applied only to views that do.
				if (hour_scrollview != null)
					hour_scrollview.smoothScrollTo(hour_scrollview_locate, 0);
				if (play_icon_seekbar != null)
					play_icon_seekbar.setProgress(play_icon_locate);
				break;
			}
		}
	}


    /**
     * Per-view touch handling. A double tap resets zoom, two fingers pinch, and one finger pans.
     * On an unzoomed image, a horizontal swipe changes the channel page and a short tap switches
     * to multi view.
     */
    private class ViewTouchListener implements View.OnTouchListener {
        int idx;

        private MotionEvent mPreviousUpEvent;
        private MotionEvent mCurrentDownEvent;

        float x, y;
        float down_x, down_y;
        float up_x, up_y;
        float move_x, move_y;

		long last_event_time = System.currentTimeMillis();

        boolean move_flag = false;
        int move_count = 0;
        float move_shift_x = 0.0f;
        float move_shift_y = 0.0f;
		float dist;
        private Handler move_timer = new Handler();

		/**
		 * The limit between two taps, in milliseconds, for them to count as a double tap.
		 */
		private final int DOUBLE_TAP_TIMEOUT = 200;

        long move_down_t, move_up_t, tmp_move_down_t;
        float tmp_down_x, tmp_down_y;

		SquarePoint point1 = new SquarePoint();
		SquarePoint point2 = new SquarePoint();

        /**
         * 0 means idle, 1 means single-finger drag, and 2 means two-finger pinch.
         */
        int mode = 0;
        int value;

		// Keeps panning the zoomed view for a while after the finger is lifted
		private Runnable MoveTimer = new Runnable() {
			int value;

			@Override
			public void run() {
				if (move_count > 0) {
					move_count--;
					move_x += move_shift_x;
					move_y += move_shift_y;

					// A result of -1 from move leaves the image as it is, so only a pan that was
					// accepted is redrawn.
					if ((value = h264_scale.move(move_x, move_y)) != -1) {
						zoom_imageview(idx, 1);
					}
					// The delay grows as the glide runs down: with move_count 9 after the
					// decrement the next step waits 11 ms, and the last waits 20 ms. Posting stops
					// once move_count reaches 0.
					move_timer.postDelayed(this, 20 - move_count);
				}
			}
		};

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every view using this listener must carry an Integer tag. The tag is read even when
            // touch_mode is off.
            idx = (Integer) v.getTag();
            if (touch_mode == false)
                return false;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {      // first point
                if (mPreviousUpEvent != null && mCurrentDownEvent != null) {
                    if (isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event)) {      // double
                        // Zoomed means the display origin moved, or both display dimensions differ
                        // from the source. A double tap resets only in that state.
                        if (h264_scale.display_x != h264_scale.src_x || (h264_scale.display_width != h264_scale.src_width && h264_scale.display_height != h264_scale.src_height)) {        // now zoom status
                            h264_scale.reset();
                            zoom_imageview(idx, 0);
                        }
                        last_event_time = System.currentTimeMillis();
                        // A double tap ends here without consuming the event. mCurrentDownEvent is
                        // kept, so the next tap is still measured against the earlier down.
                        return false;
                    }
                }

                // Keep a copy, because the framework reuses MotionEvent objects after dispatch.
                mCurrentDownEvent = MotionEvent.obtain(event);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mPreviousUpEvent = MotionEvent.obtain(event);
            }

            // Any new touch event cancels a pending inertia run.
            if (move_flag != false) {
                move_flag = false;
                move_timer.removeCallbacks(MoveTimer);
                move_count = 0;
            }



            // X,Y move pixel
            x = event.getX();
            y = event.getY();


            // Check event mask
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:   // First point. down
                    down_x = x;
                    down_y = y;
                    move_down_t = System.currentTimeMillis();
                    h264_scale.save_move_point(x, y);
                    mode = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: // Second point. Multi points mode
                    if (touch_mode != false) {
                        if (event.getPointerCount() > 1) {
                            point1.x = event.getX(0);
                            point1.y = event.getY(0);
                            point2.x = event.getX(1);
                            point2.y = event.getY(1);
                            // Pinch mode starts only if the two fingers are more than 10 px apart,
                            // so nearly coincident points cannot produce a division-like jump in
                            // scale.
                            if (h264_scale.spacing(point1, point2) > 10f) {
                                h264_scale.save_zoom_point(point1, point2);
                                mode = 2;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:   // Multi points mode
                    if (event.getPointerCount() > 1) {        // Multi points
                        if (mode == 2) {      // Multi ponits zoom
                            point1.x = event.getX(0);
                            point1.y = event.getY(0);
                            point2.x = event.getX(1);
                            point2.y = event.getY(1);
                            // zoom returns -1 when it makes no change. Any other value redraws
                            // with mode 2 and consumes the event.
                            value = h264_scale.zoom(point1, point2);

                            if (value != -1) {
                                zoom_imageview(channel_index, 2);
                                last_event_time = System.currentTimeMillis();
                                return true;        // stop pass request
                            }
                        }
                        break;
                    } else  if (mode == 1){
                        // move returns -1 when it does not pan. The anchor is then moved to the
                        // current point, so the next move is measured from here.
                        value = h264_scale.move(x, y);
                        if (value != -1) {
                            zoom_imageview(idx, 1);
                            last_event_time = System.currentTimeMillis();
                            return true;        // stop pass request
                        } else {
                            h264_scale.save_move_point(x, y);
                            break;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_POINTER_UP:     // remove one point
                case MotionEvent.ACTION_UP:
                    // Only a full ACTION_UP touches the floating overlay. A lifted second finger
                    // goes straight to the swipe logic.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        // show the floating icons again and reschedule the seekbar hidden timer
                        seekbar_hidden_timer.removeCallbacks(SeekbarHieednTimer);
                        Point point = new Point();
                        getWindowManager().getDefaultDisplay().getSize(point);
                        // In portrait a hidden overlay is re-hidden after 100 ms. In landscape it
                        // stays for 5000 ms.
                        if (point.x < point.y) {      // portrait
                            if (seekbar_hidden_flag) {
                                seekbar_hidden_flag = false;
                                seekbar_hidden(seekbar_hidden_flag);
                                seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 100);
                            }
                        } else {
                            if (seekbar_hidden_flag) {
                                seekbar_hidden_flag = false;
                                seekbar_hidden(seekbar_hidden_flag);
                                seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 5000);
                                // In landscape, the tap that reveals the overlay is used for
                                // nothing else. No swipe or tap-to-multi-view follows.
                                return false;
                            }
                            seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 5000);
                        }
                    }

                    up_x = x;
                    up_y = y;
                    tmp_down_x = down_x;
                    tmp_down_y = down_y;
                    tmp_move_down_t = move_down_t;
                    move_up_t = System.currentTimeMillis();
                    int old_mode = mode;
                    // Clear mode before the swipe logic runs, but keep old_mode, so that only a
                    // single-finger drag (mode 1) can switch channels. Releasing a pinch (mode 2)
                    // never does.
                    mode = 0;

                    // move effect
                    move_flag = true;
                    // Inertia length comes from how quickly the finger lifted: (150 - held_ms) /
                    // 10 + 10 steps. Held 50 ms gives 100 / 10 + 10 = 20; held 150 ms gives 10;
                    // held 300 ms gives -150 / 10 + 10 = -5. Integer division truncates toward
                    // zero.
                    move_count = (150 - (int) (move_up_t - tmp_move_down_t)) / 10 + 10;
                    move_x = up_x;
                    move_y = up_y;
                    // The shift is a quarter of the raw finger travel, so the ±30 check below
                    // needs more than 120 px of horizontal travel. A 160 px swipe to the right
                    // gives a shift of 40.
                    move_shift_x = (up_x - tmp_down_x) / 4.0f;
                    move_shift_y = (up_y - tmp_down_y) / 4.0f;

                    if (old_mode == 1) {
                        // no zoom status. change left/right
                        boolean view_need_update = false;
                        int prev_all_view;

                        prev_all_view = channel_index;

                        if ((h264_scale.display_x == h264_scale.src_x) && ((h264_scale.display_width == h264_scale.src_width || h264_scale.display_height == h264_scale.src_height))) {
                            float check_move_shift = 30.0f;

                            // Audio, the stream and any recording are stopped before channel_index
                            // changes, so they act on the old channel.
                            if (move_shift_x > check_move_shift || move_shift_x < -check_move_shift) {
                                if (speaker_enable_flag) {
                                    set_speaker(!speaker_enable_flag);
                                }

                                stream_tool.stop();

                                if(video_rec_flag)
                                {
                                    stop_record();
                                }
                            }

                            // right
                            if (move_shift_x > check_move_shift) {      // to right. (pre channel)
                                prev_channel_index = channel_index;
                                channel_index -= view_number;
                                if (channel_index < 0)
                                    channel_index = (channel_index + channel_max) % channel_max;
                                // The page (dot) index is the channel divided by the views per
                                // page. Channel 12 with 4 views is dot 3.
                                next_dots_index = channel_index / view_number;
                                now_dots_index = dots_index;
                                dots_index = next_dots_index;
                                for (int i = 0; i < 16; i++) {
                                    view_display_flag[i] = false;
                                }
                                // Round down to the first channel of the page. Channel 13 with 4
                                // views gives 12, so slots 12 to 15 are shown. Slots at or past
                                // channel_max stay false.
                                int real_index = channel_index / view_number * view_number;
                                for (int i = 0; i < view_number; i++) {
                                    if ((real_index + i) < channel_max) {
                                        view_display_flag[real_index + i] = true;
                                    }
                                }

                                check_view_status();

                                // dots update
                                dots[now_dots_index].setEnabled(true);
                                dots[next_dots_index].setEnabled(false);

                                set_display_imageView_layout();
                                set_title();
                                set_p2p_progress_view();
                                set_h264_to_yuv_decode();

                                // disable slider if no backup data
                                if (view_number == 1) {
                                    // In single view, a full reset is needed only when the channel
                                    // moves into another group of four. 3 to 4 crosses a group; 4
                                    // to 5 does not.
                                    if (prev_channel_index / 4 == (channel_index / 4)) {
                                        view_need_update = false;
                                    } else {
                                        view_need_update = true;
                                    }

                                    if (prev_all_view != channel_index) {       // channel index change
                                        boolean detect_backup_flag;
                                        H264BackupData new_backup_data;

                                        // favorite_content_sequence_table is read only for indices
                                        // 0 to 15. Higher channels are treated as having no backup
                                        // data.
                                        if (channel_index < 16) {
                                            int camera_index = channel_index;
                                            int favorite_content_index = favorite_content_sequence_table[channel_index];

                                            if (favorite_content_index != -1) {
                                                String camid = (String) favorite_content_list.get(favorite_content_index).get(2);
                                                int favorite_source_type = Integer.parseInt((String) favorite_content_list.get(favorite_content_index).get(5));

                                                // Source type 3 takes backup data from the P2P
                                                // server. Type 4 has none. Every other type asks the
                                                // playback library.
                                                if (favorite_source_type == 3) {
                                                    new_backup_data = p2p_server.get_backup_data(camid);
                                                } else if (favorite_source_type == 4) {
                                                    new_backup_data = null;
                                                } else {
                                                    // Playback library ids are offset by 100 per
                                                    // favorite set. With system_favorite_index 0, camera
                                                    // 5 is id 105.
                                                    new_backup_data = StaticServer.playback_lib().get_backup_data(camera_index + (system_favorite_index + 1) * 100);
                                                }
                                            } else {
                                                new_backup_data = null;
                                            }
                                            // No backup data hides and disables every time and
                                            // playback control for this channel.
                                            detect_backup_flag = (new_backup_data == null);
                                        } else {
                                            detect_backup_flag = true;
                                            new_backup_data = null;
                                        }

                                        if (detect_backup_flag) {
                                            date_slider_eanble_flag = false;
                                            hour_scrollview_eanble_flag = false;

                                            speaker_eanble_flag = false;
                                            video_ff_eanble_flag = false;
                                            capture_enable_flag = false;
                                            video_rec_enable_flag = false;
                                            video_pause_eanble_flag = false;

                                            play_icon_seekbar.setVisibility(View.INVISIBLE);
                                            date_seekbar.setVisibility(View.INVISIBLE);
                                            hour_scrollview.setVisibility(View.INVISIBLE);
                                            speaker_button.setVisibility(View.INVISIBLE);
                                            video_ff_button.setVisibility(View.INVISIBLE);
                                            video_fr_button.setVisibility(View.INVISIBLE);
                                            video_pause_button.setVisibility(View.INVISIBLE);
                                            PlaybackTime_textview.setVisibility(View.INVISIBLE);
                                            capture_button.setVisibility(View.INVISIBLE);
                                            video_rec_button.setVisibility(View.INVISIBLE);

                                        }

                                        // backup_data is created on first use and then only has
                                        // its date range overwritten.
                                        if (new_backup_data != null) {
                                            if (backup_data == null) {
                                                backup_data = new H264BackupData();
                                            }
                                            backup_data.set_date(new_backup_data.start, new_backup_data.end);
                                            ShowAllSliderTimer(channel_index);
                                        }
                                    }
                                } else {
                                    view_need_update = true;
                                }

                            } else if (move_shift_x < -check_move_shift) { // to left. (next channel)
                                prev_channel_index = channel_index;
                                channel_index += view_number;
                                channel_index %= channel_max;
                                next_dots_index = channel_index / view_number;
                                now_dots_index = dots_index;
                                dots_index = next_dots_index;

                                for (int i = 0; i < 16; i++) {
                                    view_display_flag[i] = false;
                                }
                                int real_index = channel_index / view_number * view_number;
                                for (int i = 0; i < view_number; i++) {
                                    if ((real_index + i) < channel_max) {
                                        view_display_flag[real_index + i] = true;
                                    }
                                }

                                // dots update
                                dots[now_dots_index].setEnabled(true);
                                dots[next_dots_index].setEnabled(false);

                                set_display_imageView_layout();
                                set_title();
                                set_p2p_progress_view();
                                set_h264_to_yuv_decode();

                                // disable slider if no backup data
                                if (view_number == 1) {
                                    if (prev_channel_index / 4 == (channel_index / 4)) {
                                        view_need_update = false;
                                    } else {
                                        view_need_update = true;
                                    }

                                    if (prev_all_view != channel_index) {       // channel index change
                                        boolean detect_backup_flag;
                                        H264BackupData new_backup_data;

                                        if (channel_index < 16) {        // avoid over 16
                                            int camera_index = channel_index;
                                            int favorite_content_index = favorite_content_sequence_table[channel_index];

                                            if (favorite_content_index != -1) {
                                                String camid = (String) favorite_content_list.get(favorite_content_index).get(2);
                                                int favorite_source_type = Integer.parseInt((String) favorite_content_list.get(favorite_content_index).get(5));

                                                if (favorite_source_type == 3) {
                                                    new_backup_data = p2p_server.get_backup_data(camid);
                                                } else if (favorite_source_type == 4) {
                                                    new_backup_data = null;
                                                } else {
                                                    new_backup_data = StaticServer.playback_lib().get_backup_data(camera_index + (system_favorite_index + 1) * 100);
                                                }
                                            } else {
                                                new_backup_data = null;
                                            }
                                            detect_backup_flag = (new_backup_data == null);
                                        } else {
                                            detect_backup_flag = true;
                                            new_backup_data = null;
                                        }
                                        if (detect_backup_flag) {
                                            date_slider_eanble_flag = false;
                                            hour_scrollview_eanble_flag = false;

                                            speaker_eanble_flag = false;
                                            video_ff_eanble_flag = false;
                                            capture_enable_flag = false;
                                            video_rec_enable_flag = false;
                                            video_pause_eanble_flag = false;

                                            play_icon_seekbar.setVisibility(View.INVISIBLE);
                                            date_seekbar.setVisibility(View.INVISIBLE);
                                            hour_scrollview.setVisibility(View.INVISIBLE);
                                            speaker_button.setVisibility(View.INVISIBLE);
                                            video_ff_button.setVisibility(View.INVISIBLE);
                                            video_fr_button.setVisibility(View.INVISIBLE);
                                            video_pause_button.setVisibility(View.INVISIBLE);
                                            PlaybackTime_textview.setVisibility(View.INVISIBLE);
                                            capture_button.setVisibility(View.INVISIBLE);
                                            video_rec_button.setVisibility(View.INVISIBLE);

                                        }

                                        if (new_backup_data != null) {
                                            if (backup_data == null) {
                                                backup_data = new H264BackupData();
                                            }
                                            backup_data.set_date(new_backup_data.start, new_backup_data.end);
                                            ShowAllSliderTimer(channel_index);
                                        }
                                    }
                                } else {
                                    view_need_update = true;
                                }
                            } else {
                                view_need_update = false;
                            }


                            if (view_need_update) {
                                for (int i = 0; i < 16; i++) {
                                    // Every slot's playback clock is cleared and given a delay of
                                    // 3 before the new page plays.
                                    playback_time_table[i] = 0;
                                    playback_delay_table[i] = 3;
                                }

                                // show all views again
                                for (int i = 0; i < 4; i++) {
                                    img_imageView[i].setVisibility(View.VISIBLE);
                                }

                            }

                            // if over move more 30 pixel, restart streaming
                            if (move_shift_x > 30.0f || move_shift_x < -30.0f) {
                                stream_tool.start();

                                for (int i = 0; i < 4; i++) {
                                    StaticServer.DecodeStart(i);
                                }

                                H264DecodeMode = 1;
                                AudioEndFlag = false;

                                if (favorite_content_list.size() > 0) {     // not empty favorite

                                    // The NVR lookup tables are reset to -1 and the device list
                                    // dropped before PlaybackServerStart runs. The loop below
                                    // reads nvr_device_list only if it is non-null after those
                                    // calls.
                                    for (int i = 0; i < 16; i++) {        // reset all view
                                        nvr_father_table[i] = -1;
                                        nvr_idx_table[i] = -1;
                                        nvr_channel_table[i] = -1;
                                    }

                                    if (nvr_device_list != null) {
                                        nvr_device_list.clear();
                                        nvr_device_list = null;
                                    }

                                    // organize nvr channel
                                    for (int i = 0; i < 16; i++) {
                                        int favorite_content_index;
                                        int favorite_source_type;

                                        favorite_content_index = favorite_content_sequence_table[i];
                                        if (favorite_content_index == -1)    // empty view
                                            continue;

                                        favorite_source_type = Integer.parseInt((String) favorite_content_list.get(favorite_content_index).get(5));

                                        // Source type 4 gets no playback server.
                                        if (favorite_source_type != 4) {
                                            PlaybackServerStart(i);
                                        }
                                    }

                                    if (nvr_device_list != null) {
                                        for (int i = 0; i < nvr_device_list.size(); i++) {    // for all nvr device
                                            NVRDeviceInfo nvr_device_info;
                                            int favorite_content_index;
                                            int decode_id = -1;

                                            nvr_device_info = nvr_device_list.get(i);

                                            favorite_content_index = nvr_device_info.favorite_content_idx;
                                            if (favorite_content_index == -1)    // error handle
                                                continue;

                                            int camera_channel = (Integer) favorite_content_list.get(favorite_content_index).get(13);
                                            // decode_id_list is indexed only below 32. Any larger
                                            // channel skips this device.
                                            if (camera_channel < 32) {  // max nvr channel allow
                                                decode_id = nvr_device_info.decode_id_list[camera_channel];
                                            } else {        // error handle
                                                decode_id = -1;
                                            }
                                            if (decode_id == -1)        // error handle
                                                continue;

                                            String camid = (String) favorite_content_list.get(favorite_content_index).get(2);
                                            int camera_index = (Integer) favorite_content_list.get(favorite_content_index).get(12);
                                            String camera_name = (String) favorite_content_list.get(favorite_content_index).get(3);
                                            String view_name = (String) favorite_content_list.get(favorite_content_index).get(4);
                                            int intBitRate = (Integer) favorite_content_list.get(favorite_content_index).get(39);
                                            int fullhd = fullhd_flag;

                                            // The speaker is re-enabled once any NVR entry gets a
                                            // valid decode id.
                                            speaker_eanble_flag = true;


                                            if (nvr_device_info.device_type == 1) {

                                                int[] channel_map = new int[32];
                                                for (int j = 0; j < 32; j++) {
                                                    channel_map[j] = 0;
                                                }

                                                // nvr_idx_table[decode_id] is used as an index into
                                                // nvr_device_list only after the -1 and size checks.
                                                if (nvr_idx_table[decode_id] != -1) {
                                                    if (nvr_device_list != null) {
                                                        if (nvr_idx_table[decode_id] < nvr_device_list.size()) {
                                                            NVRDeviceInfo nvr_info = nvr_device_list.get(nvr_idx_table[decode_id]);
                                                            for (int k = 0; k < 32; k++) {
                                                                if (nvr_info.channel_list[k] != 0) {
                                                                    // In alarm playback every channel of the NVR is
                                                                    // requested. Otherwise only channels whose favorite
                                                                    // slot is in the current group of four are
                                                                    // requested. With channel_index 5, that is slots 4
                                                                    // to 7.
                                                                    if (alarm_playback_mode == true) {
                                                                        channel_map[k] = nvr_info.channel_list[k];
                                                                    } else {
                                                                        if (favorite_content_channel_table[k] != -1) {
                                                                            if ((favorite_content_channel_table[k] / 4) == (channel_index / 4)) {      // same view set
                                                                                channel_map[k] = nvr_info.channel_list[k];
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // The same 100-per-set id offset is applied to the
                                                // decode id.
                                                StaticServer.playback_lib().playback_start_time_mulit_ch(decode_id + (system_favorite_index + 1) * 100, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec, fullhd, channel_map);
                                            } else if (nvr_device_info.device_type == 3) {

                                                int[] channel_map = new int[32];
                                                int[] connect_id = new int[32];
                                                for (int j = 0; j < 32; j++) {
                                                    channel_map[j] = 0;
                                                    connect_id[j] = 0;
                                                }
                                                if (nvr_idx_table[decode_id] != -1) {
                                                    if (nvr_device_list != null) {
                                                        if (nvr_idx_table[decode_id] < nvr_device_list.size()) {
                                                            NVRDeviceInfo nvr_info = nvr_device_list.get(nvr_idx_table[decode_id]);
                                                            for (int k = 0; k < 32; k++) {
                                                                if (nvr_info.channel_list[k] != 0) {
                                                                    if (alarm_playback_mode == true) {
                                                                        channel_map[k] = nvr_info.channel_list[k];
                                                                        connect_id[k] = nvr_info.decode_id_list[k];
                                                                    } else {
                                                                        if (favorite_content_channel_table[k] != -1) {
                                                                            if ((favorite_content_channel_table[k] / 4) == (channel_index / 4)) {      // same view set
                                                                                channel_map[k] = nvr_info.channel_list[k];
                                                                                connect_id[k] = nvr_info.decode_id_list[k];
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                String str_date = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
                                                // The hour is taken modulo 24, so 24 is sent as
                                                // "00". The year uses %4d, so a short year is padded
                                                // with spaces, not zeros.
                                                String str_time = String.format("%02d:%02d:%02d", playback_time.hour % 24, playback_time.min, playback_time.sec);

                                                // Full-HD is requested only when p2p_video_mode is
                                                // non-zero.
                                                int tmp = (p2p_video_mode == 0) ? 0 : fullhd;
                                                P2P_channel = camera_channel;

                                                // The P2P request parameters are copied into fields
                                                // before the call.
                                                for(int k=0;k<32;k++) {
                                                    p2p_channel_list[k] = channel_map[k];
                                                    p2p_decode_id_list[k] = connect_id[k];
                                                }
                                                P2P_CamID = camid;
                                                P2P2_Flag = intBitRate;
                                                P2P_channel = camera_channel;
                                                p2p_server.P2P_playback_h264_mulit_ch(p2p_interface, camid, camera_channel, str_date, str_time, tmp, channel_map, system_favorite_index, connect_id ,intBitRate);
                                            }

                                        }
                                    }
                                }

                            }


                            // if under move less 10 pixel in a short tap, single screen to multi screen
                            if (move_shift_x < 10.0f && move_shift_x > -10.0f && (move_up_t - tmp_move_down_t) < 150) {   // to multi screen
                                SingleViewToMultiView();
                            }
                        }
                    }
                    return true;

                case MotionEvent.ACTION_OUTSIDE:
                    break;
            }
            return true;
        }

		private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) 
		{
	        final int MAX_DURATION = 200;
	        final int MAX_DISTANCE = 10000;
			
	        // A second press that comes more than 200 ms after the first release is never a double
	        // tap.
	        if (secondDown.getEventTime() - firstUp.getEventTime() > MAX_DURATION) 
	        {
				return false;
			}
	        
			// Each coordinate is truncated to int before subtracting.
			int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
			int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
			
	        // MAX_DISTANCE is compared with the squared distance, so taps must be under 100 pixels
	        // apart; for example, a gap of 60 by 80 gives exactly 10000 and is not a double tap.
	        return (deltaX * deltaX + deltaY * deltaY < MAX_DISTANCE);
	    }
    }
	
	class p2p_connect_thread extends Thread {
		P2P_Data p2p_data = null;
		public void set_p2p_data(P2P_Data p2p_data) {
			this.p2p_data = p2p_data;
		}
		
		public void run() {
			int i;
			p2p_progress = 10;
			int p2p_has_backup_data = 0;
			
			// Cached backup data is delivered at once and the backup request at the end is
			// skipped.
			H264BackupData back_data = p2p_server.get_backup_data(p2p_data.url);
			if(back_data != null) {
				p2p_backup_callback(p2p_data.url, p2p_server.get_backup_data(p2p_data.url));
				p2p_has_backup_data = 1;
			}

			H264RecList rec_list = p2p_server.get_rec_list(p2p_data.url);
			if(rec_list != null) {
				p2p_filelist_callback(p2p_data.url, p2p_server.get_rec_list(p2p_data.url));
			}
				
			p2p_server.set_p2p_connect_flag(p2p_data.url, true);
			
			// P2P NVR Connect
			p2p_server.P2P_command_lock();
			// A live P2P connection is reused, and the connect happens inside the command lock.
			if(!live_p2p_connect_flag) {
				p2p_server.P2P_connect(p2p_interface, p2p_data.url, p2p_data.username, p2p_data.password, p2p_data.channel_list);
			}
			p2p_server.P2P_command_unlock();
			
			if(!p2p_server.get_p2p_profile_flag(p2p_data.url)) {
				p2p_server.P2P_get_jpeg_profiles(p2p_interface, p2p_data.url, p2p_data.p2p_2_flag);
			}
			
			// Both source arrays and both target fields must hold at least 32 entries.
			int other_p2p_channel_list[] = new int[32];
			int other_decode_id_list[] = new int[32];
			for(i = 0; i < 32; i++) {
				other_p2p_channel_list[i] = p2p_data.p2p_channel_list[i];
				other_decode_id_list[i] = p2p_data.decode_id_list[i];
			}

			int year, month, day, hour, min, sec, fullhd;
			
			year = playback_time.year;
			month = playback_time.month;
			day = playback_time.day;
			hour = playback_time.hour;
			min = playback_time.min;
			sec = playback_time.sec;
			fullhd = fullhd_flag;
			
			String time_str = String.format("%4d/%02d/%02d", year, month, day);
			// The hour wraps past midnight, so hour 25 gives "01:..".
			String sec_str = String.format("%02d:%02d:%02d", hour % 24, min, sec);
			
			int fo_flag = fullhd;
			if(p2p_video_mode == 0) {
				fo_flag = 0; // if Playback QVGA, this flag must be zero.
			}
						
			P2P_channel = stream_channel;
			
			// Set List
			for(i = 0; i < 32; i++) {
				p2p_channel_list[i] = other_p2p_channel_list[i];
				p2p_decode_id_list[i] = other_decode_id_list[i];
			}
			p2p_server.P2P_set_channel_list(p2p_data.url, p2p_channel_list);
						
			// P2P NVR Playback Record
			P2P_CamID = stream_url;
			
			P2P2_Flag = p2p_data.p2p_2_flag;
			
			P2P_channel = stream_channel;
						
			p2p_server.P2P_playback_h264_mulit_ch(p2p_interface, p2p_data.url, stream_channel, time_str, sec_str, fo_flag, p2p_data.channel_list, p2p_data.system_favorite_index, p2p_data.UserID_list, p2p_data.p2p_2_flag);

			if(p2p_has_backup_data == 0) {
				p2p_server.P2P_get_backup_data(p2p_interface, p2p_data.url, p2p_data.p2p_2_flag);
			}
		}
	}

	class SelectTableView extends AsyncTask<Integer, Integer, String> {
		int which;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Integer... params) {
			which = params[0];
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the UI thread after doInBackground has stored the index.
			select_tableview(which);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

    // Handles swipes between channel groups and taps on a single view.
	/**
	 * 使用者觸摸螢幕時事件
	 */
    private class ScreenTouchListener implements View.OnTouchListener {
        float x, y, down_x, down_y, up_x, up_y, move_x, move_y, move_shift_x, move_shift_y;
        long move_down_t, move_up_t;
        boolean move_flag = false;
        int move_count = 0;
        int mode = 0;
		int value;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // While touch_mode is set, every event is left unconsumed. Returning false on
            // ACTION_DOWN also means this listener gets no further events from that gesture.
            if (touch_mode == true) {
                return false;
            }
            x = event.getX();
            y = event.getY();

            // Masking drops the pointer index, so a second finger lifting matches
            // ACTION_POINTER_UP.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    down_x = x;
                    down_y = y;
                    move_down_t = System.currentTimeMillis();
                    h264_scale.save_move_point(x, y);
                    mode = 1;
                    break;
                case MotionEvent.ACTION_UP:
                    Point point = new Point();
                    getWindowManager().getDefaultDisplay().getSize(point);
                    // In portrait the hide timer fires after 100 ms, while in landscape the
                    // controls stay up for 5 seconds. In landscape the hide timer is posted on
                    // every tap.
                    if (point.x < point.y) {
                        if (seekbar_hidden_flag == true) {
                            seekbar_hidden_flag = false;
                            seekbar_hidden(seekbar_hidden_flag);
                            seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 100);
                        }
                    } else {
                        if (seekbar_hidden_flag == true) {
                            seekbar_hidden_flag = false;
                            seekbar_hidden(seekbar_hidden_flag);
                            seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 5000);
                            // In landscape, the first tap while the controls are hidden only
                            // reveals them. Returning here skips both the swipe and the tap
                            // handling for that gesture.
                            return false;
                        } else {
                            seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 5000);
                        }
                    }
                    // fall through
                case MotionEvent.ACTION_POINTER_UP:
                    up_x = x;
                    up_y = y;
                    move_up_t = System.currentTimeMillis();
                    mode = 0;
                    move_flag = true;
                    // Worked numbers for move_count: a 50 ms gesture gives (150 - 50) / 10 + 10 =
                    // 20 and a 150 ms gesture gives 10. A 400 ms gesture gives -250 / 10 + 10 =
                    // -15, because integer division truncates toward zero.
                    move_count = (((int) (150 - (move_up_t - move_down_t))) / 10) + 10;
                    move_x = up_x;
                    move_y = up_y;
                    // The shifts are a quarter of the raw travel, so the threshold of 30 below
                    // means more than 120 pixels of horizontal movement. Vertical travel never
                    // triggers a page change.
                    move_shift_x = (move_x - down_x) / 4;
                    move_shift_y = (move_y - down_y) / 4;
                    int old_channel_index = channel_index;
                    // With a single page, swipes change nothing and only taps are handled.
                    if (dots_max > 1) {
                        // old_group is the current channel rounded down to a multiple of 4, e.g.
                        // channel 6 gives 4. It is taken before channel_index changes.
                        int old_group = channel_index / 4 * 4;
                        // Before any page change, the speaker, stream_tool and recording are
                        // stopped, so audio and recording from the page being left do not carry
                        // over.
                        if (move_shift_x > 30 || move_shift_x < -30) {
                            if (speaker_enable_flag == true) {
                                set_speaker(!speaker_enable_flag);
                            }
                            stream_tool.stop();
                            if (video_rec_flag == true) {
                                stop_record();
                            }
                        }
                        if (move_shift_x > 30) {
                            // Swiping right goes back one page. On underflow it wraps to the last
                            // page, e.g. channel_max 16, view_number 4: 0 - 4 = -4, and (-4 + 16)
                            // % 16 = 12. In this branch prev_channel_index is written only when
                            // wrapping, and it then holds the negative intermediate value.
                            channel_index = channel_index - view_number;
                            if (channel_index < 0) {
                                prev_channel_index = channel_index;
                                channel_index = (channel_index + channel_max) % channel_max;
                            }
                            next_dots_index = channel_index / view_number;
                            now_dots_index = dots_index;
                            dots_index = next_dots_index;
                            for (int i = 0; i < 16; i++) {
                                view_display_flag[i] = false;
                            }
                            int index = (channel_index / view_number) * view_number;
                            // Only the views of the new page are flagged, capped at channel_max so
                            // a short last page leaves its empty slots hidden. For example, with
                            // channel_max 6 and view_number 4, page 1 flags only 4 and 5.
                            for (int i = 0; i < view_number; i++) {
                                if ((index + i) < channel_max) {
                                    view_display_flag[index + i] = true;
                                }
                            }
                            // The dot of the current page is the disabled one. The page being left
                            // is re-enabled first, so the two calls also work when both indexes
                            // are equal.
                            dots[now_dots_index].setEnabled(true);
                            dots[next_dots_index].setEnabled(false);
                            set_display_imageView_layout();
                            set_title();
                            set_p2p_progress_view();
                            set_h264_to_yuv_decode();
                            H264BackupData t = null;
                            if (view_number == 1) {
                                if (old_channel_index != channel_index) {
                                    boolean flag = true;
                                    // Only the first 16 channels have favorite slots. Any higher
                                    // index is treated as having no recording.
                                    if (channel_index < 16) {
                                        int c = channel_index;
                                        t = null;
                                        int idx = favorite_content_sequence_table[channel_index];
                                        if (idx != -1) {
                                            String u = "";
                                            u = (String) favorite_content_list.get(idx).get(2);
                                            // Item 5 holds the protocol as a string. A non-numeric
                                            // value makes parseInt throw a NumberFormatException.
                                            int protocol = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
                                            if (protocol == 3) {
                                                t = p2p_server.get_backup_data(u);
                                            } else if (protocol != 4) {
                                                // Non-P2P channels are keyed by channel +
                                                // (system_favorite_index + 1) * 100. For example,
                                                // favorite index 0 and channel 5 give 105. P2P
                                                // (protocol 3) is keyed by the camera id in item 2,
                                                // and protocol 4 has no recorded range at all.
                                                t = StaticServer.playback_lib().get_backup_data(c + (system_favorite_index + 1) * 100);
                                            }
                                        } else {
                                            t = null;
                                        }
                                        flag = t == null ? true : false;
                                    } else {
                                        t = null;
                                        flag = true;
                                    }
                                    // Without a recorded range every playback control is disabled
                                    // and hidden, so nothing can seek or record on an empty
                                    // channel.
                                    if (flag == true) {
                                        date_slider_eanble_flag = hour_scrollview_eanble_flag = speaker_eanble_flag = video_ff_eanble_flag = capture_enable_flag = video_rec_enable_flag = video_pause_eanble_flag = false;
                                        play_icon_seekbar.setVisibility(View.INVISIBLE);
                                        date_seekbar.setVisibility(View.INVISIBLE);
                                        hour_scrollview.setVisibility(View.INVISIBLE);
                                        speaker_button.setVisibility(View.INVISIBLE);
                                        video_ff_button.setVisibility(View.INVISIBLE);
                                        video_fr_button.setVisibility(View.INVISIBLE);
                                        video_pause_button.setVisibility(View.INVISIBLE);
                                        PlaybackTime_textview.setVisibility(View.INVISIBLE);
                                        capture_button.setVisibility(View.INVISIBLE);
                                        video_rec_button.setVisibility(View.INVISIBLE);
                                    }
                                    if (t != null) {
                                        // backup_data is created lazily on first use and then
                                        // overwritten with the new channel's start and end.
                                        if (backup_data == null) {
                                            backup_data = new H264BackupData();
                                        }
                                        backup_data.set_date(t.start, t.end);
                                        ShowAllSliderTimer(channel_index);
                                    }
                                }
                            }
                        } else if (move_shift_x < -30) {
                            prev_channel_index = channel_index;
                            // Swiping left goes forward one page and wraps to the start, e.g. (12
                            // + 4) % 16 = 0.
                            channel_index = (channel_index + view_number) % channel_max;

                            next_dots_index = channel_index / view_number;
                            now_dots_index = dots_index;
                            dots_index = next_dots_index;
                            for (int i = 0; i < 16; i++) {
                                view_display_flag[i] = false;
                            }
                            int index = (channel_index / view_number) * view_number;
                            for (int i = 0; i < view_number; i++) {
                                if ((index + i) < channel_max) {
                                    view_display_flag[index + i] = true;
                                }
                            }
                            dots[now_dots_index].setEnabled(true);
                            dots[next_dots_index].setEnabled(false);
                            set_display_imageView_layout();
                            set_title();
                            set_p2p_progress_view();
                            set_h264_to_yuv_decode();
                            H264BackupData t = null;
                            if (view_number == 1) {
                                if (old_channel_index != channel_index) {
                                    boolean flag = true;

                                    if (channel_index < 16) {
                                        int c = channel_index;
                                        t = null;
                                        int idx = favorite_content_sequence_table[channel_index];
                                        if (idx != -1) {
                                            String u = "";
                                            u = (String) favorite_content_list.get(idx).get(2);
                                            int protocol = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
                                            if (protocol == 3) {
                                                t = p2p_server.get_backup_data(u);
                                            } else if (protocol != 4) {
                                                t = StaticServer.playback_lib().get_backup_data(c + (system_favorite_index + 1) * 100);
                                            }
                                        } else {
                                            t = null;
                                        }
                                        flag = t == null ? true : false;
                                    } else {
                                        t = null;
                                        flag = true;
                                    }
                                    if (flag == true) {
                                        date_slider_eanble_flag = hour_scrollview_eanble_flag = speaker_eanble_flag = video_ff_eanble_flag = capture_enable_flag = video_rec_enable_flag = video_pause_eanble_flag = false;
                                        play_icon_seekbar.setVisibility(View.INVISIBLE);
                                        date_seekbar.setVisibility(View.INVISIBLE);
                                        hour_scrollview.setVisibility(View.INVISIBLE);
                                        speaker_button.setVisibility(View.INVISIBLE);
                                        video_ff_button.setVisibility(View.INVISIBLE);
                                        video_fr_button.setVisibility(View.INVISIBLE);
                                        video_pause_button.setVisibility(View.INVISIBLE);
                                        PlaybackTime_textview.setVisibility(View.INVISIBLE);
                                        capture_button.setVisibility(View.INVISIBLE);
                                        video_rec_button.setVisibility(View.INVISIBLE);

                                    }
                                    if (t != null) {
                                        if (backup_data == null) {
                                            backup_data = new H264BackupData();
                                        }
                                        backup_data.set_date(t.start, t.end);
                                        ShowAllSliderTimer(channel_index);
                                    }
                                }
                                Message message = Message.obtain();
                                message.what = 3;
                                message.arg1 = channel_index;
                                // Any still-queued message with what 3 is dropped first, so only
                                // the newest channel index is delivered. This message is sent only
                                // from the left-swipe, single-view path.
                                ui_handler.removeMessages(3);
                                ui_handler.sendMessage(message);
                            }
                        }
                        if (move_shift_x > 30 || move_shift_x < -30) {
                            // The full teardown and restart happens only when the swipe crosses
                            // into another group of four channels. For example, moving from 3 to 4
                            // restarts everything, while moving from 4 to 5 does not.
                            if (channel_index / 4 * 4 != old_group) {
                                // The restart is skipped entirely when there are no favorites.
                                if (favorite_content_list.size() > 0) {
                                    clean_display_imageView();

                                    // The four decoders are stopped and exited before the streams
                                    // are stopped. They are started again only after the tables
                                    // are reset.
                                    for (int i = 0; i < 4; i++) {
                                        StaticServer.DecodeStop(i);
                                        StaticServer.decode_exit(i);
                                    }
                                    for (int i = 0; i < 16; i++) {
                                        ui_imageView[i].setVisibility(View.VISIBLE);
                                    }
                                    // Each of the 16 slots is stopped according to its protocol,
                                    // using id (system_favorite_index + 1) * 100 + slot. Protocols
                                    // 1 and 3 are stopped only when the slot has an NVR parent,
                                    // and protocol 1 is never disconnected. Protocols 4 and 6 are
                                    // left untouched.
                                    for (int i = 0; i < 16; i++) {

                                        x2_connect[i] = false;
                                        h264_connect[i] = false;
                                        int idx = favorite_content_sequence_table[i];
                                        if (idx != -1) {
                                            String u = "";
                                            u = (String) favorite_content_list.get(idx).get(2);
                                            int a = (Integer) favorite_content_list.get(idx).get(39);
                                            int protocol = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
                                            switch (protocol) {
                                                case 0:
                                                    StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                    StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                    break;
                                                case 1:
                                                    if (nvr_father_table[i] != -1) {
                                                        StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                    }
                                                    break;
                                                case 2:
                                                    StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                    StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                    break;
                                                case 3:
                                                    if (nvr_father_table[i] != -1) {
                                                        p2p_server.P2P_playback_stop(p2p_interface, u, 1, a);
                                                    }
                                                    break;
                                                case 5:
                                                    StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                    StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                    break;
                                                case 6:
                                                    break;
                                                case 7:
                                                    StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                    StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                    break;
                                                case 9:
                                                    StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                    StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                    break;
                                            }
                                            if (i / 4 == old_group) {
                                                switch (protocol) {
                                                    case 0:
                                                    case 2:
                                                        StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                        StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                        break;

                                                    case 5:
                                                        StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                        StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                        break;
                                                    case 7:
                                                        StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                        StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                        break;
                                                    case 9:
                                                        StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                        StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                        break;
                                                }
                                            }

                                        }
                                    }

                                    // All NVR mapping tables go back to -1 and the device list is
                                    // dropped. This must finish before PlaybackServerStart runs
                                    // for the new group.
                                    for (int i = 0; i < 16; i++) {
                                        nvr_father_table[i] = -1;
                                        nvr_idx_table[i] = -1;
                                        nvr_channel_table[i] = -1;
                                    }
                                    if (nvr_device_list != null) {
                                        nvr_device_list.clear();
                                        nvr_device_list = null;
                                    }

                                    for (int i = 0; i < 16; i++) {
                                        playback_time_table[i] = 0;
                                        // Every slot's timestamp is cleared and its delay counter
                                        // reset to 3.
                                        playback_delay_table[i] = 3;
                                    }
                                    for (int i = 0; i < 4; i++) {
                                        img_imageView[i].setVisibility(View.VISIBLE);
                                    }
                                    for (int i = 0; i < 16; i++) {
                                        begin_decode_flag[i] = 0;
                                    }

                                    clean_display_imageView();
                                    // stream_tool and the four decoders restart only after the old
                                    // sessions and tables are cleared.
                                    stream_tool.start();


                                    for (int i = 0; i < 4; i++) {
                                        StaticServer.DecodeStart(i);

                                    }
                                    H264DecodeMode = 1;
                                    AudioEndFlag = false;


                                    if (favorite_content_list.size() > 0) {

                                        for (int i = 0; i < 16; i++) {
                                            int idx = favorite_content_sequence_table[i];
                                            if (idx != -1) {
                                                int protocol = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
                                                // Protocol 4 slots never get a playback server.
                                                if (protocol != 4) {

                                                    PlaybackServerStart(i);
                                                }
                                            }
                                        }
                                        // The list was set to null above, so this loop runs only
                                        // if it was rebuilt since then.
                                        if (nvr_device_list != null) {
                                            for (int i = 0; i < nvr_device_list.size(); i++) {

                                                NVRDeviceInfo nvrd = nvr_device_list.get(i);
                                                int idx = nvrd.favorite_content_idx;
                                                if (idx != -1) {
                                                    int decode_id = -1;

                                                    int ch_idx = (int) favorite_content_list.get(idx).get(13);
                                                    // The channel index from item 13 is used only below
                                                    // 32, matching the 32-entry channel and decode
                                                    // lists.
                                                    if (ch_idx < 32) {
                                                        decode_id = nvrd.decode_id_list[ch_idx];
                                                    }

                                                    if (decode_id != -1) {
                                                        String u, v;
                                                        u = (String) favorite_content_list.get(idx).get(2);
                                                        int a = (int) favorite_content_list.get(idx).get(39);
                                                        // Here the protocol is read from item 12 as an
                                                        // Integer rather than from item 5 as a string. The
                                                        // branch below goes by nvrd.device_type instead.
                                                        int protocol = (int) favorite_content_list.get(idx).get(12);
                                                        v = (String) favorite_content_list.get(idx).get(3);
                                                        String password = (String) favorite_content_list.get(idx).get(4);
                                                        speaker_eanble_flag = true;
                                                        switch (nvrd.device_type) {
                                                            case 3:
                                                                int[] channel_list = new int[32];
                                                                int[] decode_list = new int[32];
                                                                for (int i1 = 0; i1 < 32; i1++) {
                                                                    channel_list[i1] = 0;
                                                                    decode_list[i1] = 0;
                                                                }
                                                                // This builds the channel mask. In alarm playback
                                                                // every channel of the device is requested.
                                                                // Otherwise only channels whose favorite slot lies
                                                                // in the same group of four as channel_index are
                                                                // requested, e.g. channel_index 5 selects slots 4 to
                                                                // 7.
                                                                if (nvr_idx_table[decode_id] != -1 && nvr_device_list != null) {
                                                                    if (nvr_idx_table[decode_id] < nvr_device_list.size()) {
                                                                        NVRDeviceInfo d = nvr_device_list.get(nvr_idx_table[decode_id]);
                                                                        for (int i1 = 0; i1 < 32; i1++) {
                                                                            if (d.channel_list[i1] != 0) {

                                                                                if (alarm_playback_mode == true) {
                                                                                    channel_list[i1] = d.channel_list[i1];
                                                                                    decode_list[i1] = d.decode_id_list[i1];
                                                                                } else {
                                                                                    if (favorite_content_channel_table[i1] != -1) {
                                                                                        if (favorite_content_channel_table[i1] / 4 == channel_index / 4) {
                                                                                            channel_list[i1] = d.channel_list[i1];
                                                                                            decode_list[i1] = d.decode_id_list[i1];
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                String date, t;
                                                                date = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
                                                                // The hour is reduced modulo 24, so 25 becomes 01.
                                                                // The year is space-padded to width 4, while month
                                                                // and day are zero-padded to two digits.
                                                                t = String.format("%02d:%02d:%02d", (playback_time.hour % 24), playback_time.min, playback_time.sec);

                                                                int hd_flag = 0;
                                                                // In P2P mode 0 the stream is always requested at
                                                                // flag 0. Otherwise fullhd_flag is used.
                                                                if (p2p_video_mode == 0) {
                                                                    hd_flag = 0;
                                                                } else {
                                                                    hd_flag = fullhd_flag;
                                                                }
                                                                P2P_channel = ch_idx;
                                                                for (int kk = 0; kk < 32; kk++) {
                                                                    p2p_channel_list[kk] = channel_list[kk];
                                                                    p2p_decode_id_list[kk] = decode_list[kk];
                                                                }
                                                                P2P_CamID = u;
                                                                P2P2_Flag = a;
                                                                P2P_channel = ch_idx;

                                                                p2p_server.P2P_playback_h264_mulit_ch(p2p_interface, u, ch_idx, date, t, hd_flag, channel_list, system_favorite_index, decode_list, a);
                                                                break;
                                                            case 1:
                                                                int[] channel_list1 = new int[32];
                                                                for (int i1 = 0; i1 < 32; i1++) {
                                                                    channel_list1[i1] = 0;
                                                                }
                                                                if (nvr_idx_table[decode_id] != -1 && nvr_device_list != null) {
                                                                    if (nvr_idx_table[decode_id] < nvr_device_list.size()) {
                                                                        NVRDeviceInfo d = nvr_device_list.get(nvr_idx_table[decode_id]);
                                                                        for (int i1 = 0; i1 < 32; i1++) {
                                                                            if (d.channel_list[i1] != 0) {

                                                                                if (alarm_playback_mode == true) {
                                                                                    channel_list1[i1] = d.channel_list[i1];
                                                                                } else {
                                                                                    if (favorite_content_channel_table[i1] != -1) {
                                                                                        if (favorite_content_channel_table[i1] / 4 == channel_index / 4) {
                                                                                            channel_list1[i1] = d.channel_list[i1];
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // Device type 1 goes through playback_lib with
                                                                // decode_id + (system_favorite_index + 1) * 100. It
                                                                // passes the raw hour and fullhd_flag regardless of
                                                                // p2p_video_mode.
                                                                StaticServer.playback_lib().playback_start_time_mulit_ch(decode_id + (system_favorite_index + 1) * 100, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec, fullhd_flag, channel_list1);
                                                                break;
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // a short tap without a swipe selects the view under the finger
                    if (!(move_shift_x > 30 || move_shift_x < -30)) {
                        // A tap counts only when no swipe happened and the finger was down for
                        // under 150 ms.
                        if (move_up_t - move_down_t < 150) {
                            for (int i = 0; i < view_number; i++) {
                                // Hit testing uses the frames of the current page, e.g. page 1
                                // with four views checks frames 4 to 7. Frame edges count as
                                // inside.
                                int index = dots_index * view_number + i;
                                if (x >= ui_frame[index].x && x <= ui_frame[index].x + ui_frame[index].width &&
                                        y >= ui_frame[index].y && y <= ui_frame[index].y + ui_frame[index].height) {

                                    int old_index = channel_index;
                                    prev_channel_index = channel_index;
                                    channel_index = index;
                                    // A tap leaves exactly one view flagged for display.
                                    for (int k = 0; k < 16; k++) {
                                        view_display_flag[k] = false;
                                    }
                                    view_display_flag[channel_index] = true;
                                    view_button_click();

                                    if (view_number == 1) {
                                        if (old_index != channel_index) {
                                            boolean flag = true;
                                            H264BackupData t = null;
                                            if (channel_index < 16) {
                                                int idx = favorite_content_sequence_table[channel_index];
                                                int c = channel_index;
                                                if (idx != -1) {
                                                    int protocol = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
                                                    String cam_id = (String) favorite_content_list.get(idx).get(2);
                                                    if (protocol == 3) {
                                                        t = p2p_server.get_backup_data(cam_id);
                                                    } else if (protocol != 4) {
                                                        t = StaticServer.playback_lib().get_backup_data(c + (system_favorite_index + 1) * 100);
                                                    }

                                                } else {
                                                    t = null;
                                                }
                                                flag = t == null ? true : false;
                                            } else {
                                                t= null;
                                                flag = true;
                                            }
                                            if (flag == true) {
                                                date_slider_eanble_flag = hour_scrollview_eanble_flag = speaker_eanble_flag = video_ff_eanble_flag = capture_enable_flag = video_rec_enable_flag = video_pause_eanble_flag = false;
                                                play_icon_seekbar.setVisibility(View.INVISIBLE);
                                                date_seekbar.setVisibility(View.INVISIBLE);
                                                hour_scrollview.setVisibility(View.INVISIBLE);
                                                speaker_button.setVisibility(View.INVISIBLE);
                                                video_ff_button.setVisibility(View.INVISIBLE);
                                                video_fr_button.setVisibility(View.INVISIBLE);
                                                video_pause_button.setVisibility(View.INVISIBLE);
                                                PlaybackTime_textview.setVisibility(View.INVISIBLE);
                                                capture_button.setVisibility(View.INVISIBLE);
                                                video_rec_button.setVisibility(View.INVISIBLE);

                                            }
                                            if (t != null) {
                                                if (backup_data == null) {
                                                    backup_data = new H264BackupData();
                                                }
                                                backup_data.set_date(t.start, t.end);
                                                ShowAllSliderTimer(channel_index);
                                            }
                                        }
                                    }
                                    if (display_mode == 1) {
                                        open_touch_view();
                                    }

                                    check_view_status();
                                    // The swipe hint appears only when there is more than one
                                    // page, and only while swipe_info_flag is false. It is hidden
                                    // by the timer after 5 seconds.
                                    if (dots_max > 1) {
                                        if (swipe_info_flag == false) {
                                            swipe_info_flag = true;
                                            set_swipe_info_label_layout();
                                            swipe_info_label.setVisibility(View.VISIBLE);
                                            swipe_info_timer.removeCallbacks(SwipeInfoTimer);
                                            swipe_info_timer.postDelayed(SwipeInfoTimer, 5000);
                                        }
                                    }
                                    // The first matching frame wins, so overlapping frames resolve
                                    // to the lowest index.
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
            // Returning true consumes the event. Android only delivers the MOVE and UP events of a
            // gesture to a listener that consumed its DOWN.
            return true;
        }
    }

	class time_picker_listener implements TimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {

			picker_hourOfDay=hourOfDay;
			picker_minute=minute;

			String date_str ;
			// Format 0 puts the year first, 2 puts the day first, and any other value puts the
			// month first. The +1 turns the zero-based picker month into a calendar month.
			switch (time_format) {
				case 0:
					date_str = String.format("%4d/%02d/%02d %02d:%02d:00",picker_year, picker_month+1,
							picker_day, picker_hourOfDay, picker_minute);
					break;
				case 2:
					date_str = String.format("%02d/%02d/%4d %02d:%02d:00",picker_day, picker_month+1,
							picker_year,picker_hourOfDay, picker_minute);
					break;
				default:
					date_str = String.format("%02d/%02d/%4d %02d:%02d:00",picker_month+1,picker_day,
							picker_year,picker_hourOfDay, picker_minute);
					break;
			}

			search_textview.setText(date_str);

			// search_date must be set before ok_touchup runs.
			search_date = date_str;

			ok_touchup();
		}


	}

	/**
	 * Choosing a date opens the time picker right away, so both are set in one step.
	 */
	class date_picker_listener implements DatePickerDialog.OnDateSetListener{

		@Override
		public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {

			chooseDate(year, monthOfYear, dayOfMonth);

			// The time dialog opens only after a date is chosen. It starts from the last picked
			// hour and minute.
			TimePickerDialog timepicker = new TimePickerDialog(view.getContext(),
				new time_picker_listener(),
				picker_hourOfDay , picker_minute, picker_is24HourView);
			timepicker.show();
		}
	}

	/**
	 * Consumes every touch on the calendar so events do not reach views underneath. Only presses
	 * are logged.
	 */
	private class CalendarTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking with 0xff drops the pointer-index bits, so a down event is matched on any
			// pointer.
			if ((event.getAction() & 0x00ff) == MotionEvent.ACTION_DOWN) {
				Log.d("[PlaybackActivity]","########## onTouch "+v.getId());
			}

			// Returning true consumes every touch, so no touch reaches the view's other handlers.
			return true;
		}
	}

	private class button_listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.backup_button:
					backup_button_click();
					break;
				case R.id.back_button:
					back_button_click();
					break;
				case R.id.search_button:
					datePicker(v);
					break;
				case R.id.video_fr_button:
					video_fr_button_click();
					break;
				case R.id.video_ff_button:
					video_ff_button_click();
					break;
				case R.id.video_pause_button:
					video_pause_button_click();
					break;
				case R.id.speaker_button:
					set_speaker(!speaker_enable_flag);
					break;
				case R.id.capture_button:
					capture_button_click();
					break;
				case R.id.video_rec_button:
					video_rec_button_click();
					break;
				case R.id.favorite_button:
					favorites_button_click();
					break;
			}

		}
	}

	class Mp4CloseThread extends Thread {

		@Override
		public void run() {
			// A flag of 2 closes an MP4 recording and any other value closes an AVI one. The % 4
			// maps the channel to 0–3.
			if (begin_decode_flag[channel_index] == 2 ) {

				int channel=channel_index%4;
				StaticServer.mp4_close(channel);
			}
			else	{
				StaticServer.avi_close(channel_index%4);
			}
		}
	}

	class SaveJpegTask extends AsyncTask<String, Integer, String> {

		 @Override
		 protected String doInBackground(String... params) {

			 try {
				 // The buffer is cleared only after a successful write, so the same frame is not
				 // saved twice. After an IOException the buffer is kept.
				 if(capture_yuv_byte_array != null) {
					 FileOutputStream jpgfos = new FileOutputStream(params[0]);
					 YuvImage yuvimage = new YuvImage(capture_yuv_byte_array, ImageFormat.NV21, capture_image_width, capture_image_height, null);
					 yuvimage.compressToJpeg(new Rect(0, 0, capture_image_width, capture_image_height), 100, jpgfos);
					 jpgfos.close();
					 capture_yuv_byte_array = null;
				 }
			 } catch (IOException e) {
				 e.printStackTrace();
			 }

			return null;
		 }

		 @Override
		 protected void onPreExecute() {
		 }

		 @Override
		 protected void onProgressUpdate(Integer... params) {
		 }

		 @Override
		 protected void onPostExecute(String result) {
			 // This runs on the UI thread after the save, whether it succeeded or not.
			 capture_imageview.setVisibility(View.INVISIBLE);
		 }

		 @Override
		 protected void onCancelled() {
			 super.onCancelled();
		 }
	}
	
	class draw_rec_date extends Drawable{
		 private Paint mPaint = new Paint();
		 private int mOffset;

		 public draw_rec_date(int part) {

			 mPaint.setColor(Color.WHITE);
			 mPaint.setTextAlign(Paint.Align.CENTER);
			 // Sizes are tuned for a 1920-wide screen and scaled. For example, 50 * 1080 / 1920 =
			 // 28.
			 mPaint.setTextSize(50 * ScreenWidth / 1920);

			 mOffset = 0;
		 }

		 @Override
		 public void draw(Canvas canvas) {
			 Rect bounds = getBounds();
			 int left = bounds.left + mOffset;
			 int right = bounds.right - mOffset;
			 // A negative month span means the end is before the start, and nothing is drawn. For
			 // example, start month 5 and end month 3 of the same year gives 3 - 5 + 1 = -1.
			 if (backup_data == null ||
			     ((backup_data.end.year*12 + backup_data.end.month)-
				  (backup_data.start.year*12 + backup_data.start.month)+1 )< 1)
			 	return;

			 int total_count = seekbar_total - 1;
			 int line_top = 95 * ScreenWidth / 1920;
			 int g_line_bottom = 66 * ScreenWidth / 1920; //guide line bottom

			 // The cast applies before the scaling, so the offset is truncated and then scaled.
			 // With descent 10 and width 1080: (int)56.0 * 1080 / 1920 = 31.
			 int top =(int)(96.0f-mPaint.descent()-30.0f)*ScreenWidth/1920;
			 if (g_line_bottom > 0) {
				 Paint line_paint = new Paint();
				 line_paint.setColor(Color.WHITE);
				 int tx;

				 canvas.drawLine(bounds.left, line_top, bounds.right, line_top, line_paint);
				 canvas.drawLine(bounds.left, line_top - 1, bounds.right, line_top - 1, line_paint);

				 // Ticks are spread evenly from left to right. For example, a width of 1000 with
				 // total_count 4 puts a tick every 250 px.
				 for (int x = 0; x <= total_count; x++) {
					 if (total_count>0)
					 	tx = (right - left)*x/total_count + left;
					 else
						 tx = left;
					 canvas.drawLine(tx, line_top, tx, g_line_bottom, line_paint);
					 canvas.drawLine(tx + 1, line_top, tx, g_line_bottom, line_paint);
				 }
			 }

			 // Labels read indices 0 to seekbar_total - 1, so each table must hold at least
			 // seekbar_total entries. A single day (total_count 0) gets tick marks but no labels.
			 if ((rec_year_table == null) ||
			     (rec_year_table.length < seekbar_total)||
				 (rec_mon_table == null) ||
				 (rec_mon_table.length < seekbar_total) ||
				 (rec_day_table== null) ||
				 (rec_day_table.length < seekbar_total) ||
			 	total_count <= 0)
			 	return;

			 // Only the branch for seekbar_total of 100 or more uses step, so total_count is at
			 // least 99 and step at least 16, and x % step never divides by zero.
			 int step = total_count/6;
			 for (int x=0; x<=total_count; x++) {
				 int tx1;
				 if (total_count>0)
					 tx1 = (right - left)*x/total_count + left;
				 else//total_count=0 ==>only 1 day ==>divide by zero
					 tx1 = left;

				 // the longer the timeline, the fewer date labels are drawn
				 if(seekbar_total<9)
					 canvas.drawText((rec_mon_table[x])+"/"+rec_day_table[x] ,tx1, top,mPaint);
				 else if (seekbar_total<18) {
					 if ((rec_day_table[x]%2)==0)
						 canvas.drawText((rec_mon_table[x])+"/"+rec_day_table[x] ,tx1, top, mPaint);
				 }
				 else if (seekbar_total<30) {
					 if ((rec_day_table[x]%4)==0)
						 canvas.drawText((rec_mon_table[x])+"/"+rec_day_table[x] ,tx1, top,mPaint);
				 }
				 else if (seekbar_total<40){
					 // Labels go on days 10 and 20 and on the last day of each month.
					 if (rec_day_table[x]==10 ||
						 rec_day_table[x]==20 ||
						 rec_day_table[x]==get_days(rec_year_table[x], rec_mon_table[x]) )
						 canvas.drawText((rec_mon_table[x])+"/"+rec_day_table[x] ,tx1, top,mPaint);
				 }
				 else if (seekbar_total<100)
				 {
					 // Labels go on the 1st and 15th of each month.
					 if (rec_day_table[x]==1|| rec_day_table[x]==15)
						 canvas.drawText((rec_mon_table[x]) + "/" + rec_day_table[x], tx1, top, mPaint);
				 }
				 else {
					 if(x%step == 0)
						 canvas.drawText((rec_mon_table[x]) + "/" + rec_day_table[x], tx1, top, mPaint);
				 }
			 }
		 }

		 @Override
		 public int getOpacity() {
			 return PixelFormat.TRANSLUCENT;
		 }

		 @Override
		 public void setAlpha(int alpha) {
		 }

		 @Override
		 public void setColorFilter(ColorFilter cf) {
		 }

		 @Override
		 public int getIntrinsicHeight() {

			 // The height leaves room for about three lines of label text.
			 return (int)(mPaint.getTextSize()*3.0f);
		 }

	}

	/**
	 * This draws nothing and only supplies a height, so the seek bar shows its thumb without a
	 * visible track.
	 */
	class playbackProgressDrawable extends Drawable {

		public playbackProgressDrawable(int part) {

		}

		@Override
		public int getIntrinsicHeight() {
			// The height scales from 120 px at a 1920 reference width, for example 80 px on a 1280
			// screen.
			return 120 * ScreenWidth / 1920;
		}

		@Override
		public void draw(Canvas canvas) {
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

	}
}
