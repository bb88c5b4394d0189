package com.welvovio.H264;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewer.ipvideo.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;

/**
 * Playback screen for up to 16 channels. It also receives callbacks from the X2 library, the P2P
 * NVR server, the stream server and the calendar view. Per-channel arrays are indexed 0..15, and
 * favorite_content_sequence_table holds 36 slots.
 */
public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface
{
	ArrayList<ArrayList<Object>> favorite_list;
	int system_favorite_index;
	boolean alarm_playback_mode;
	String alarm_mode_mac;
	String alarm_mode_date;
	String alarm_mode_time;
	int alarm_mode_channel;
	int alarm_device_type;
	String titil_str;
	
	int dots_max;
	int view_number;
	int dots_index;
	int channel_index;
	int prev_channel_index;
	int channel_max;
	ImageView[] ui_imageView;
	String[] device_name;
	int display_mode;
	Surface[] display_surface;
	int ScreenWidth;
	int ScreenHeight;
	int[] begin_decode_flag;
	int cam_audio_rate;
	int p2p_start_channel;
	int favorite_id;
	boolean device_mode;
	
	Context ctx;
	boolean X2_init_flag;
	StreamTool stream_tool;
	
	boolean touch_mode;
	boolean tableview_flag;
	
	Button back_button;
	Button backup_button;
	Button favorite_button;
	Button search_button;
	
	Button video_fr_button;
	Button video_ff_button;
	Button video_pause_button;
	Button speaker_button;
	Button video_rec_button;
	Button capture_button;
	
	TextView preview_textview;
	TextView title_textview;
	ImageView touch_imageview;
	TextView search_textview;
	TextView PlaybackTime_textview;
	TextView video_speed_textview;
	
	RelativeLayout video_info_layout;
	LinearLayout title_bar_layout;
	LinearLayout title_line_layout;
	RelativeLayout seekbar_layout;
	ImageView capture_imageview;
	
	boolean[] wait_icon_flag;
	boolean ahdpro_flag;
	boolean[] connect_success_flag;
	int[] connect_count;
	ProgressBar p2p_progress_view;
	TextView p2p_progress_label;
	int progress_view_height;
	
	H264CalendarView h264_calendar;
	
	byte[][] playback_filelist;
	byte[][] default_filelist;
	H264Date[] get_rectime;
	String[] get_rectime_url;
	int[] get_rectime_port;
	boolean enable_backup_flag;
	H264Date playback_time;
	H264Date playback;
	H264Scale h264_scale;
	boolean enable_CalendarPicker_flag;
	
	long rec_t;
	String stream_rec_date;
	String stream_rec_time;
	int rec_width;
	int rec_height;
	
	H264BackupData backup_data;
	boolean[] backup_load_info_flag;
	boolean backup_load_flag;
	boolean hour_scrollview_eanble_flag;
	
	H264Audio h264_audio;
	boolean audio_enable_flag;
	
	int shift_flag;
	long[] playback_time_table;
	int[] playback_delay_table;
	boolean[] x2_connect; 
	boolean[] h264_connect;
	boolean[] h264_connect_flag;
	boolean[] snap_first_flag;
	boolean[] view_display_flag;
	boolean[] playback_filelist_flag;
	Timer[] playback_timer;
	Timer[] backup_timer;
	Timer[] get_filelist_timer;
	Timer[] playback_chose_timer;
	boolean[] vloss_flag;
	VlossHandler[] vloss_handler;
	ViewStatusHandler[] view_status_handler;
	int zoom_x;
	int zoom_y;
	int zoom_width;
	int zoom_height;
	int[] favorite_content_sequence_table;
	long[] osd_time;
	long[] osd_fps_count;
	long[] prev_playback_time;
	
	TextView swipe_info_label;
	boolean swipe_info_flag;
	Handler swipe_info_timer;
	private Runnable SwipeInfoTimer;
	
	boolean live_to_playback_mode;
	boolean live_p2p_connect_flag;
	int[] live_p2p_profile_flag;
	P2PServer p2p_server;
	P2PNVRInterface p2p_interface;
	X2LibInterface x2_interface;
	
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
	 * Handles message 1 with the channel in arg1 (0..15). Video loss is shown only if that channel
	 * has not connected by then.
	 */
	class VlossHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			int tmsg = msg.what;
			if(tmsg == 1)
			{
				int channel = msg.arg1;
				if(!connect_success_flag[channel])
					show_vloss(channel);
			}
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
	 * Handles message 2 by checking the view of the channel in arg1.
	 */
	class ViewStatusHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			int tmsg = msg.what;
			if(tmsg == 2)
			{
				int channel = msg.arg1;
				check_view(channel);
			}
		}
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
	 * Consumes every touch on the calendar so events do not reach views underneath. Only presses
	 * are logged.
	 */
	private class CalendarTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent ev)
		{	
			final int action = ev.getAction();
			if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
			{
				int id = v.getId();
				Log.d("[PlaybackActivity]", "########## onTouch " + id);
			}
			return true;
		}
	}
}
