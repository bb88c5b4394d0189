package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Activity for recorded-video playback. It also takes the callbacks from the X2 library, P2P NVR,
 * stream server and calendar interfaces. Their callbacks may run off the UI thread, so view
 * changes go through the Handler classes below.
 */
public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface
{
	/**
	 * Audio encoding codes. The G.711 and ADPCM values follow the WAVE format tag numbering.
	 */
	public static final int WAVE_FORMAT_AAC 	= 0xFF;
	public static final int WAVE_FORMAT_ALAW	= 0x0006;					//8-bit ITU-T G.711 A-law
	public static final int WAVE_FORMAT_MULAW 	= 0x0007; 					//8-bit ITU-T G.711 µ-law
	public static final int WAVE_FORMAT_DVI_ADPCM = 0x0011;			// Intel's DVI ADPCM
	
	private final String TAG;
	String PREF_INITINFO;
	
	final int MAX_CHANNEL;
	final int MAX_MEDIACODEC;
	
	private final int NONE;
	private final int DRAG;
	private final int ZOOM;
	
	final int MSG_DISPLAY;
	final int MSG_VIEW_INVISIBLE;
	final int MSG_SHOW_SEARCH_TEXTVIEW;
	final int MSG_VIDEOLOSS;
	final int MSG_VIEWSTATUS;
	final int MSG_DRAW_HOUR;
	final int MSG_DRAW_DATE;
	final int MSG_DRAW_PLAY_ICON;
	final int MSG_SHOW_VIDEO_TIME;
	final int MSG_SET_PLAY_ICON;
	final int MSG_DRAW_DEFAULT_HOUR_PLAY;
	
	/**
	 * A Handler built with no Looper binds to the Looper of the thread that creates it. This one
	 * calls check_view, so it must be created on the UI thread.
	 */
	class ViewStatusHandler extends Handler 
    {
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
     */
    class VlossHandler extends Handler
    {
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
	
	LinearLayout title_bar_layout;
	LinearLayout title_line_layout;
	RelativeLayout seekbar_layout;
	
	Button back_button;
	Button search_button;
	Button favorite_button;
	Button backup_button;
	Button video_fr_button;
	Button video_ff_button;
	Button video_pause_button;
	Button speaker_button;
	Button video_rec_button;
	Button capture_button;
	TextView preview_textview;
	TextView title_textview;
	TextView search_textview;
	TextView video_speed_textview;
	TextView PlaybackTime_textview;
	ImageView capture_imageview;
	
	boolean alarm_playback_mode;
	ArrayList<ArrayList<Object>> cam_device_list;
	ArrayList<ArrayList<Object>> favorite_list;
	ArrayList<ArrayList<Object>> src_favorite_list;
	ArrayList<ArrayList<Object>> favorite_content_list;
	int system_favorite_index;
	int favorite_id;
	
	ImageView bg_imageView;
	ImageView touch_imageview;
	
    RelativeLayout group_dot_layout;
    ImageView[] dots;
    int dots_index;
    int dots_max;
    int now_dots_index;
    int next_dots_index;
    
    String stream_rec_date;
    String stream_rec_time;
    long rec_t;
	
	String alarm_mode_mac;
	String alarm_mode_date;
	String alarm_mode_time;
	int alarm_mode_channel;
	int alarm_device_type;
    
	ImageView[] ui_imageView;
	H264TextureView[] display_imageView;
	ImageView[] img_imageView;
	
	AbsoluteLayout.LayoutParams[] display_frame;
	AbsoluteLayout.LayoutParams[] img_display_frame;
	AbsoluteLayout.LayoutParams[] ui_frame;
	
	boolean[] snap_first_flag;
	
	boolean fullscreen_flag;
	int fullhd_flag;
	
	ViewTouchListener view_touchlistener;
	hour_scrollview_TouchListener hour_scrollview_touchlistener;
	
	final float max_ratio;
	final float min_ratio;
	
	int ScreenWidth;
	int ScreenHeight;
	Bitmap bg_bitmap;
	
	int yuv_image_width;
	int yuv_image_height;
	
	int[] image_format; 
	int[] image_width;
	int[] image_height;
	
	int display_mode;
	int view_number;
	int channel_index;
	int channel_max;
	int P2P_channel;
	
	boolean X2_init_flag;
	
	boolean touch_mode;
	boolean tableview_flag;
	
	AlertDialog favorite_dialog;
	
	boolean[] wait_icon_flag;
	
	boolean[] backup_load_info_flag;
	boolean[] connect_success_flag;
	int[] connect_count;
	
	byte[][] playback_filelist;
	byte[][] default_filelist;
	
	H264Date[] get_rectime;
	
	String[] get_rectime_url;
	int[] get_rectime_port;
	
	H264Date playback_time;
	H264Date playback;
	
	int seekbar_total;
	
	int[] rec_year_table;
	int[] rec_mon_table;
	int[] rec_day_table;
	int[] rec_mon_count;
	
	SeekBar date_seekbar;
	SeekBar play_icon_seekbar;
	
	int date_slider_hight;
	int play_icon_slider_hight;
	
	HorizontalScrollView hour_scrollview;
	LinearLayout hour_scrollview_layout;
	H264BackupData backup_data;
	
	H264Scale h264_scale;
	
	Drawable date_seekbar_thumb;
	Drawable play_icon_thumb;
	
	int hour_seekbar_progress;
	
	Bitmap hour_scrollview_bitmap;
	Canvas hour_scrollview_canvas;

	ImageView hour_scrollview_imageview;

	int hour_scrollview_content_hight;
	int shift_flag;
	
	H264Audio h264_audio;
	boolean AudioEndFlag;
	boolean AudioPauseFlag;
    boolean AudioRecPauseFlag;
    boolean AudioRecEndFlag;
    
    boolean audio_enable_flag;

	int cam_audio_rate;
    
	boolean hour_scrollview_eanble_flag;
	
	int stream_decode_id; 
	String stream_url; 
	String stream_device_type; 
	int stream_port; 
	int stream_onvif_port;
	int stream_video_port;

	String stream_username; 
	String stream_password; 
	int stream_channel;
	int stream_video_mode;
	int ff_speed;
	int fr_speed;
	
	boolean video_rec_flag;
	boolean video_pause_flag;
	
	boolean speaker_enable_flag;
	
	AudioManager audioManager;  
	SoundPool CamerasoundPool;  

	boolean capture_alert_flag;
	int capture_alert_id;
	boolean x2_capture_flag;
	
	byte[] capture_yuv_byte_array;
	
	int capture_image_width; 
	int capture_image_height;
	
	String search_date;
	
	int picker_year;
	int picker_month;
	int picker_day;
	
	//-----設定時間-----
	int picker_hourOfDay;
	int picker_minute;
	boolean picker_is24HourView;
	
	int time_format;
	
	int H264Width;
    int H264Height;
    
    boolean[] x2_connect;
    boolean[] h264_connect;
    boolean[] h264_connect_flag;
    boolean[] view_display_flag;
    boolean[] playback_filelist_flag;
    
    Timer[] playback_timer;
    Timer[] backup_timer;
    Timer[] get_filelist_timer;
    Timer[] playback_chose_timer;
    
	boolean[] vloss_flag;
	VlossHandler[] vloss_handler;
	ViewStatusHandler[] view_status_handler;
	UIHandler ui_handler; 
	
	Bitmap vloss_bitmap;
	
	int audiobuffer_size;
	byte[] audiobuffer;
	
	boolean date_slider_eanble_flag;
	boolean speaker_eanble_flag;
	boolean video_ff_eanble_flag;
	
	int zoom_x;
	int zoom_y;
	int zoom_width;
	int zoom_height;
	
	int[] begin_decode_flag;
	
	int[] favorite_content_sequence_table;
	int[] favorite_content_channel_table;
	
	int language_flag;
	String titil_str;
	
	StreamTool stream_tool;
	
	ArrayList<Object> play_favorite_index_list;
	
	boolean WhileFlag;
	
	ArrayList<NVRDeviceInfo> nvr_device_list;
	
	int[] nvr_father_table;
	int[] nvr_idx_table;
	int[] nvr_channel_table;
	
	boolean p2p_offline_flag;
	boolean p2p_busy_flag;
	
	String[] device_name;
	
	boolean capture_enable_flag;
	boolean video_rec_enable_flag;
	boolean video_pause_eanble_flag;
	
	int prev_channel_index;
	
	int p2p_progress;
	float p2p_prev_progress;
	int p2p_delay_count;
	
	boolean relay_mode_flag;
	boolean p2p_mode_mode_flag;
	
	int p2p_error_code;
	
	String datePicker_start_date;
	String datePicker_end_date;
	
	int seekbar_progress;
	
	boolean play_icon_slider_eanble_flag;
	
	long[] prev_playback_time;

	boolean show_p2p_msg_flag;

	ProgressBar p2p_progress_view;
	Handler p2p_update_progress_timer;
	TextView p2p_progress_label;

	int progress_view_y;
	int progress_view_height;
	
	boolean seekbar_hidden_flag;
	
	int H264DecodeMode;
	
	String rec_filename;
	boolean VideoRecEndFlag;
    boolean VideoRecFirstFlag;
    boolean VideoRecFlag;
    boolean VideoRecPauseFlag;
    
    int video_rec_fps;
	
	int rec_width;
	int rec_height;
	
	boolean video_lock_flag;
	
	Handler seekbar_hidden_timer;

	TextView swipe_info_label;
	boolean swipe_info_flag;
	Handler swipe_info_timer;
	
	boolean[] VideoLock;
	
	boolean live_to_playback_mode;
	
	boolean live_p2p_connect_flag;
	
	int[] live_p2p_profile_flag;
	
	boolean capture_release_flag;
	boolean video_rec_release_flag;
	
	P2PServer p2p_server;
	
	int p2p_start_channel;
	String P2P_CamID;
	
	int p2p_video_mode;
	int p2p_connect_error_count;
	
	int p2p_channel_list[];
	int p2p_decode_id_list[];
	
	P2PNVRInterface p2p_interface;
	X2LibInterface x2_interface;
	
	int video_rec_mode;
	
	//-----顯示文字的layout-----
	RelativeLayout video_info_layout;
	
	int hour_scrollview_locate;
	int play_icon_locate;
	
	Handler capture_timer;
	Handler capture_button_enable_timer;
	
	boolean scrollView_scroll_flag;
	
	long[] playback_time_table;
	
	int[] playback_delay_table;
	
	boolean PlaybackTime_flag;
	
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
	
}
