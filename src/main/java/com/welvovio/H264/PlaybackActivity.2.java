package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.viewer.ipvideo.R;
import java.util.ArrayList;
import java.util.Timer;

public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface{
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
	
	int yuv_image_width = 0, yuv_image_height = 0;
	/**
	 * One-element arrays, so whatever receives them can write a value back into them.
	 */
	int[] image_format = new int[1],  image_width = new int[1], image_height = new int[1];
	
	LinearLayout title_bar_layout = null;
	LinearLayout title_line_layout = null;
	RelativeLayout seekbar_layout = null;
	Button back_button = null,  backup_button = null,  favorite_button = null, search_button = null;
	Button video_fr_button = null, video_ff_button = null, video_pause_button = null, speaker_button = null, video_rec_button = null, capture_button = null; 
	TextView preview_textview = null, title_textview = null,  search_textview = null, video_speed_textview = null, PlaybackTime_textview = null;
	ImageView capture_imageview = null;
	boolean alarm_playback_mode = false;
	
	ArrayList<ArrayList<Object>> cam_device_list = null;
	ArrayList<ArrayList<Object>> favorite_list = null;
	ArrayList<ArrayList<Object>> src_favorite_list = null;
	ArrayList<ArrayList<Object>> favorite_content_list = new ArrayList<ArrayList<Object>>();
	int system_favorite_index = 0;
	
	RelativeLayout group_dot_layout = null;
	ImageView dots[] = new ImageView[MAX_CHANNEL];
	
	String alarm_mode_mac = "", alarm_mode_date = "", alarm_mode_time = "";
	int alarm_mode_channel = 0;
	int alarm_device_type = 0;
	
	ImageView[] ui_imageView = new ImageView[MAX_CHANNEL];
	/**
	 * Only four decoder views and frames exist, against sixteen channel overlays in ui_imageView.
	 */
	H264TextureView[] display_imageView = new H264TextureView[MAX_MEDIACODEC];
	ImageView[] img_imageView = new ImageView[MAX_MEDIACODEC];
	AbsoluteLayout.LayoutParams[] display_frame = new AbsoluteLayout.LayoutParams[MAX_MEDIACODEC];
	AbsoluteLayout.LayoutParams[] img_display_frame = new AbsoluteLayout.LayoutParams[MAX_MEDIACODEC];
	AbsoluteLayout.LayoutParams[] ui_frame = new AbsoluteLayout.LayoutParams[MAX_CHANNEL];
	boolean[] snap_first_flag = new boolean[MAX_CHANNEL];
	boolean fullscreen_flag = true;
	int fullhd_flag = 0;
	
	ViewTouchListener view_touchlistener = new ViewTouchListener();
	hour_scrollview_TouchListener hour_scrollview_touchlistener = new hour_scrollview_TouchListener();
	
	/**
	 * Zoom is bounded between 1x and 16x.
	 */
	final float max_ratio = 16.0f;
	final float min_ratio = 1.0f;
	
	Bitmap bg_bitmap = null;
	
	int display_mode = 4;
	int channel_max = 16;
	
	boolean X2_init_flag = false;
	boolean touch_mode = false;
	boolean tableview_flag = false;

	AlertDialog favorite_dialog = null;
	
	boolean[] wait_icon_flag = new boolean[MAX_CHANNEL];
	boolean[] backup_load_info_flag = new boolean[MAX_CHANNEL];
	boolean[] connect_success_flag = new boolean[MAX_CHANNEL];
	int[] connect_count = new int[MAX_CHANNEL];
	
	byte[][] playback_filelist = new byte[MAX_CHANNEL][]; 
	byte[][] default_filelist = new byte[MAX_CHANNEL][];
	H264Date[] get_rectime = new H264Date[MAX_CHANNEL]; 
	String[] get_rectime_url = new String[MAX_CHANNEL];
	int[] get_rectime_port = new int[MAX_CHANNEL];
	
	H264Date playback_time = new H264Date(); 
	H264Date playback = new H264Date();
	
	int seekbar_total = 0;
	
	int[] rec_year_table = null;
	int[] rec_mon_table = null;
	int[] rec_day_table = null;
	int[] rec_mon_count = null;
	
	SeekBar date_seekbar = null;
	SeekBar play_icon_seekbar = null;
	HorizontalScrollView hour_scrollview = null;
	H264BackupData backup_data = null;
	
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
	boolean AudioPauseFlag = true;
	boolean AudioRecPauseFlag = true;
	boolean AudioRecEndFlag = true;
	boolean audio_enable_flag = false;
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
	int ff_speed = 1;
	int fr_speed = 1;
	
	boolean video_rec_flag = false; 
	boolean speaker_enable_flag = false;
	AudioManager audioManager = null;
	SoundPool CamerasoundPool = null;
	boolean capture_alert_flag = false;
	boolean x2_capture_flag = false;
	byte[] capture_yuv_byte_array = null;
	int capture_image_width = 720;
	int capture_image_height = 480;
	
	String search_date = "";
	
	int picker_year = 0;
	int picker_month = 1;
	int picker_day = 1;
	boolean picker_is24HourView = true;
	
	/**
	 * Display aspect ratio of 16:9.
	 */
	int H264Width = 16;
	int H264Height = 9;
	
	boolean x2_connect[] = new boolean[MAX_CHANNEL];
	boolean h264_connect[] = new boolean[MAX_CHANNEL];
	boolean h264_connect_flag[] = new boolean[MAX_CHANNEL];
	boolean view_display_flag[] = new boolean[MAX_CHANNEL];
	
	Timer playback_timer[] = new Timer[MAX_CHANNEL];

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
}
