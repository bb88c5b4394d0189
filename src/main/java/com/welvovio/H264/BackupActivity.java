package com.welvovio.H264;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.viewer.ipvideo.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Registers itself with StaticServer as the X2 listener and the stream listener, and with the P2P
 * server context, so library callbacks reach this activity while it is open.
 */
public class BackupActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface{
	private final String	TAG="[BackupViewController]";
	
	/**
	 * Audio format codes compared with the format argument of the audio callbacks; any code not
	 * listed here is decoded as mu-law G.711.
	 */
	public static final int WAVE_FORMAT_DVI_ADPCM =0x0011; //Intel Corporation	
	public static final int WAVE_FORMAT_ALAW =0x0006; //	Microsoft Corporation
	public static final int WAVE_FORMAT_MULAW =0x0007; //	Microsoft Corporation
	public static final int WAVE_FORMAT_AAC =0x00FF; 
	
	Context ctx;
	/**
	 * SharedPreferences file from which load_system_info reads the date display format.
	 */
	String	PREF_INITINFO = "LILIN_H264_INITINFO";	
	
	/**
	 * Upper bound for normalized user indexes in the X2 callbacks; indexes of 16 and above are
	 * dropped.
	 */
	final int MAX_CHANNEL = 16;
	TextView	channel_textview;
	TextView	duration_info_textview;
	TextView	backup_free_space_info_textview;
	SeekBar duration_seekbar;
	Button backup_button;
	TextView	title_textview = null;
	Button	back_button = null;
	Button	start_time_button;
	Button	end_time_button;
	
	/**
	 * These hold what the two time buttons show; set_time keeps them in step with start_date and
	 * end_date.
	 */
	H264Date start_time= new H264Date();
	H264Date end_time= new H264Date();
	/**
	 * 0 selects YYYY/MM/DD and 2 selects DD/MM/YYYY; any other value selects MM/DD/YYYY.
	 * load_system_info replaces it from preferences.
	 */
	int time_format = 1;
	H264BackupData backup_data = new H264BackupData();
	/**
	 * Backup length in minutes, 1 to 5 from the seek bar. End times are start plus Duration, and
	 * recording stops after Duration*60 units of frame time.
	 */
	int Duration = 3 ;
	boolean picker_is24HourView = true; 
	 
	
	// StartTime
	 boolean StartTime_calendar_mode = false;
	 /**
	  * This flag and StartTime_calendar_mode above mark which calendar is open, so
	  * calendar_ok_button_click knows which time the chosen day applies to.
	  */
	 boolean EndTime_calendar_mode = false;
	
	H264CalendarView	StartTime_calendar;
	H264CalendarView	EndTime_calendar;
	int backup_decode_id;
	int backup_device_type;
	String backup_url;
	int backup_port;
	String backup_username;
	String backup_password;
	int backup_channel;
	int backup_video_mode;
	boolean backup_speaker_eanble_flag;
	boolean backup_video_ff_eanble_flag;
	float backup_timebias;
	/**
	 * Recorded range that LoadBackupData fetches once in the background for type-1 devices; it is
	 * passed to the calendars together with backup_data.
	 */
	H264BackupData load_backup_data;
	
	// datePicker
	boolean StartTime_datePicker_mode = false;
	boolean EndTime_datePicker_mode = false;
	/**
	 * A year of 0 means the start picker has never been seeded; start_time_button_click then fills
	 * the picker fields from the current clock.
	 */
	int StartTime_picker_year = 0;
	int StartTime_picker_month=1;
	int StartTime_picker_day=1;
	int StartTime_picker_hour=0;
	int StartTime_picker_min=0;
	int StartTime_picker_sec=0;
	
	/**
	 * The end picker fields follow the same rule: year 0 until end_time_button_click seeds them.
	 */
	int EndTime_picker_year = 0;
	int EndTime_picker_month=1;
	int EndTime_picker_day=1;
	int EndTime_picker_hour=0;
	int EndTime_picker_min=0;
	int EndTime_picker_sec=0;
	int ScreenWidth;
	int ScreenHeight;
	
	Calendar	start_date;
	Calendar	end_date;
	
	StreamPlayer	stream_player = null;
	int	p2p_start_channel = 0;
	P2PServer	p2p_server = null;
	/**
	 * When false, x2lib_DoEventCallFunction ignores every event and the X2 audio callback stops
	 * before it writes anything.
	 */
	boolean WhileFlag = true;
	
	/**
	 * Connection progress percentage that the event callbacks raise in steps (25, 50, 75, 80, 85,
	 * 90) as the connection advances.
	 */
	float	p2p_progress = 0.0f;
	boolean	p2p_offline_flag = false;
	int	p2p_error_code = 0;
	int		system_favorite_index;
	
	ProgressDialog	backup_msg_dialog = null;
	/**
	 * Percentage shown in the dialog; backup_prev_progress starts at -1, so the first tick always
	 * counts as a change.
	 */
	int	backup_progress = 0;
	int	backup_prev_progress = -1;
	Handler backup_update_progress_timer = new Handler();
	int	progress_view_y = 0;
	int	progress_view_height = 0;
	String	backup_message = "";
	/**
	 * start_rec_flag covers the whole backup session, video_rec_flag is set once start_record has
	 * opened a file, and VideoRecFlag is set while the native recorder accepts data.
	 */
	boolean	start_rec_flag = false;
	/**
	 * Frame time of the first frame seen after the backup starts; 0 means it has not been captured
	 * yet.
	 */
	long	start_rec_time = 0;	
	boolean	video_rec_flag = false;
	int		video_rec_mode = 0;
	/**
	 * 0 until a frame sets it, then 1 or 2 from that frame's first NAL byte; a value of 2 makes
	 * set_video_rec_on pass profile 1 to StreamRecStart.
	 */
	int		begin_decode_flag = 0;
	/**
	 * Elapsed frame time since start_rec_time; it drives both the dialog percentage and the stop
	 * check.
	 */
	long	backup_size = 0;
	
	
    String rec_filename="";
    /**
     * Used as the recording rate when backup_fps is still 0; once backup_fps is known,
     * set_video_rec_on overwrites it.
     */
    int video_rec_fps = 25;
    int rec_width = 720;
    int rec_height = 480;
    boolean VideoRecFlag=false;
    int cam_audio_rate = 8000;
    boolean VideoRecEndFlag = false;
    boolean AudioPauseFlag = false;
    boolean AudioEndFlag = false;
    
    /**
     * audiobuffer only grows: each audio callback allocates a larger array when the decoded size
     * would exceed audiobuffer_size.
     */
    int	audiobuffer_size = 0;
	byte[]	audiobuffer = null;	
	H264Audio	h264_audio = null;
	int	channel_index;
	/**
	 * Keyframes counted since the activity started; frame_num counts frames since the last
	 * keyframe, and max_frame_num keeps the longest such run.
	 */
	int		backup_iframe_count = 0;
	int		frame_num = 0;
	int		max_frame_num = 0;
	int		backup_fps = 0;
	/**
	 * Start of the span to fetch. set_data fills it from the extras, set_time copies the start
	 * button into it, and the file-list event can pull it back to the end of the recorded range.
	 */
	H264Date playback_time;

	static {
		// Loaded in the class initializer, so the native methods below resolve before onCreate can
		// call them.
		System.loadLibrary("coder");
		System.loadLibrary("jpeg-jni");
		System.loadLibrary("stream-jni");
	}
	
    /**
     * Native recorder: StreamRecStart opens the output file and StreamRecVideo and StreamRecAudio
     * append to it; set_video_rec_off calls StreamRecUpdateHeader and then StreamRecStop on index
     * 0.
     */
    public native int StreamRecStart(String filename, int width, int height,float fps,int audiorate,int have_audio,int profile);
    public native int StreamRecStop(int index);
    public native int StreamRecVideo(byte[] nal,int nal_size,int is_iframe,int break_rec);
    public native int StreamRecAudio(byte[] audio_raw,int audio_size,int rec_start);
    public native int StreamRecUpdateHeader(int index,int width,int height,float new_fps);
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.backup_main);	
	   	ctx=this;
	   	// The extras must be read before init_layout, which builds the dates and the channel label
	   	// from backup_data and backup_channel.
	   	set_data(this.getIntent().getExtras());
		
	   	// The activity registers as listener before any backup starts, so the X2 and stream
	   	// callbacks reach it.
	   	StaticServer.x2_server.SetX2LibInterface(this);
		StaticServer.SetStreamInterface(this);
		
		p2p_start_channel = 0;
		StaticServer.p2p_nvr_init();
		p2p_server = StaticServer.p2p_nvr_lib();
		p2p_server.set_ctx(this);
		
		StaticServer.playback_lib_init();
	
		
		// Decoders 0 to 3 are started here, and back_button_click stops all four.
		for(int i =0;i < 4;i++)
			StaticServer.DecodeStart(i);	
		
		// Audio is set up at cam_audio_rate, 8000 by default; the same rate is passed to the AAC
		// decoder and to StreamRecStart.
		h264_audio = new H264Audio();
		h264_audio.audio_init(cam_audio_rate);
		h264_audio.audio_play();
		h264_audio.rec_init(cam_audio_rate);
		// time_format must be loaded before init_layout, because set_time uses it to format the
		// button text.
		load_system_info();
   	 	init_layout();	
   	 	
   	 	// Runs as an AsyncTask so the type-1 range fetch stays off the UI thread; the result lands
   	 	// in load_backup_data.
   	 	LoadBackupData loadLilinBackupData = new LoadBackupData();
   	 	loadLilinBackupData.execute();
	}
	
    /**
     * Copies the connection settings and the recorded range from the launching intent. Bundle
     * getters return 0, false or null for missing keys, so a missing start date leaves zeros in
     * backup_data and playback_time.
     */
    void set_data(Bundle extras) {
    	backup_decode_id = extras.getInt("decode_id");
		backup_device_type = extras.getInt("device_type");
		backup_url = extras.getString("url");
		backup_port = extras.getInt("port");
		backup_username = extras.getString("username");
		backup_password = extras.getString("password");
		backup_channel = extras.getInt("channel");
		backup_video_mode = extras.getInt("video_mode");
		backup_speaker_eanble_flag = extras.getBoolean("speaker_eanble_flag");
		backup_video_ff_eanble_flag = extras.getBoolean("video_ff_eanble_flag");
		backup_timebias = extras.getFloat("timebias");		
		system_favorite_index = extras.getInt("favorite_index");		
		backup_data.start.year = extras.getInt("backup_data_start_year");
		backup_data.start.month = extras.getInt("backup_data_start_month");
		backup_data.start.day = extras.getInt("backup_data_start_day");
		backup_data.start.hour = extras.getInt("backup_data_start_hour");
		backup_data.start.min = extras.getInt("backup_data_start_min");
		backup_data.start.sec = extras.getInt("backup_data_start_sec");
		backup_data.end.year = extras.getInt("backup_data_end_year");
		backup_data.end.month = extras.getInt("backup_data_end_month");
		backup_data.end.day = extras.getInt("backup_data_end_day");
		backup_data.end.hour = extras.getInt("backup_data_end_hour");
		backup_data.end.min = extras.getInt("backup_data_end_min");
		backup_data.end.sec = extras.getInt("backup_data_end_sec");	
		// channel_index is compared with the user indexes in the callbacks, so it holds the decode
		// id, not the device channel.
		channel_index = backup_decode_id;
		
		// playback_time starts at the recorded start; set_time later replaces it with the value on
		// the start button.
		this.playback_time = new H264Date();
		if(this.backup_data!=null && this.backup_data.start!=null)
		{
			this.playback_time.year = this.backup_data.start.year;
			this.playback_time.month = this.backup_data.start.month;
			this.playback_time.day = this.backup_data.start.day;
			this.playback_time.hour = this.backup_data.start.hour;
			this.playback_time.min = this.backup_data.start.min;
			this.playback_time.sec = this.backup_data.start.sec;
		}
    }
	
	void init_layout()
	{
        // ScreenWidth always holds the longer side, so the layout math works in either
        // orientation; a 1080x1920 portrait display gives ScreenWidth 1920 and ScreenHeight 1080.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        ScreenWidth = size.x;
        ScreenHeight = size.y;
        if(size.y>size.x)
        {
        	ScreenWidth = size.y;
        	ScreenHeight = size.x;
        }
        
        // Scales 6 pixels at a width of 1920: a width of 1280 gives 1280*6/1920 = 4.
        progress_view_height = ScreenWidth*6/1920;
       	
    	title_textview = (TextView)findViewById(R.id.title_textview);
    	back_button = (Button)findViewById(R.id.back_button);
    	back_button.setOnClickListener(new button_listener());
    	
    	start_time_button = (Button)findViewById(R.id.start_time_button);
    	start_time_button.setOnClickListener(new button_listener());
    	end_time_button = (Button)findViewById(R.id.end_time_button);
    	end_time_button.setOnClickListener(new button_listener());
    	
    	backup_button= (Button)findViewById(R.id.backup_button);
    	backup_button.setOnClickListener(new button_listener());
    	
    	duration_seekbar = (SeekBar)findViewById(R.id.duration_seekbar);
    	// Progress 0 to 4 maps to 1 to 5 minutes. Progress 2 matches the Duration default of 3,
    	// and it is set before the listener exists, so Duration keeps that default.
    	duration_seekbar.setMax(4);
    	duration_seekbar.setProgress(2); // 3min    	
    	duration_info_textview = (TextView)findViewById(R.id.duration_info_textview);
    	duration_info_textview.setText((duration_seekbar.getProgress()+1)+" "+getResources().getString(R.string.minute));
    	duration_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    	
    			@Override
    			public void onStartTrackingTouch(SeekBar seekBar) 
    			{
    				// Starting a drag refreshes the label and the end time with the current
    				// Duration.
    				show(seekBar);

    			}    	
    			@Override
    			public void onStopTrackingTouch(SeekBar seekBar) 
    			{    				
    		
    			}    	
    			@Override
    			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
    			{  
    				// Each step recomputes the end time. With a start of 23:59 and progress 2,
    				// Duration is 3 and Calendar.add rolls the end over to 00:02 on the next day.
    				Duration = progress+1;
    				show(seekBar);
    			
    			}
    			void show(SeekBar seekBar)
    			{    				
					duration_info_textview.setText((seekBar.getProgress()+1)+" "+getResources().getString(R.string.minute));					
	    	 
					// update end time from start time and duration
		    		end_date = Calendar.getInstance();
		    		end_date.set(Calendar.YEAR, start_time.year);
		    		end_date.set(Calendar.MONTH, start_time.month-1);
		    		end_date.set(Calendar.DATE, start_time.day);
		    		end_date.set(Calendar.HOUR_OF_DAY, start_time.hour);
		    		end_date.set(Calendar.MINUTE, start_time.min);
		    		end_date.set(Calendar.SECOND, start_time.sec);
		    		end_date.add(Calendar.MINUTE, Duration);
		    		
		    		set_time(end_time_button,  end_time,end_date);  
		    		
    			}
    	});
    	
    	channel_textview = (TextView)findViewById(R.id.channel_textview);
    	backup_free_space_info_textview = (TextView)findViewById(R.id.backup_free_space_info_textview);
    	// Free space is shown in MiB, as returned by GetSystemFreeSpace.
    	backup_free_space_info_textview.setText(""+this.GetSystemFreeSpace());
    	
    	// The channel is shown one-based: channel 0 displays as 1.
    	channel_textview.setText(String.format("%d",  backup_channel+1));
    	
    	// Both dates start from the recorded start in the extras; Calendar months are zero-based,
    	// hence month-1.
    	start_date = Calendar.getInstance();
    	if(backup_data!=null)
    	{
	    	start_date.set(Calendar.YEAR, backup_data.start.year);
	    	start_date.set(Calendar.MONTH, backup_data.start.month-1);
	    	start_date.set(Calendar.DATE, backup_data.start.day);
	    	start_date.set(Calendar.HOUR_OF_DAY, backup_data.start.hour);
	    	start_date.set(Calendar.MINUTE, backup_data.start.min);
	    	start_date.set(Calendar.SECOND, backup_data.start.sec);
    	}
    	// end_date is the start plus Duration, so the buttons open showing a Duration-minute
    	// window.
    	end_date = Calendar.getInstance();
    	end_date.set(Calendar.YEAR, backup_data.start.year);
    	end_date.set(Calendar.MONTH, backup_data.start.month-1);
    	end_date.set(Calendar.DATE, backup_data.start.day);
    	end_date.set(Calendar.HOUR_OF_DAY, backup_data.start.hour);
    	end_date.set(Calendar.MINUTE, backup_data.start.min);
    	end_date.set(Calendar.SECOND, backup_data.start.sec);
    	end_date.add(Calendar.MINUTE, Duration);
       	    	
    	StartTime_calendar = (H264CalendarView)findViewById(R.id.StartTime_calendar);
    	// CalendarTouchListener receives touches on the calendars; selections come back through
    	// calendar_ok_button_click via SetH264CalendarInterface.
    	StartTime_calendar.setOnTouchListener(new CalendarTouchListener());
    	StartTime_calendar.SetH264CalendarInterface(this);
    	EndTime_calendar = (H264CalendarView)findViewById(R.id.EndTime_calendar);
    	EndTime_calendar.setOnTouchListener(new CalendarTouchListener());
    	EndTime_calendar.SetH264CalendarInterface(this);
    	
    	// set_time also copies the start into playback_time, so start_backup uses whatever this
    	// button shows.
    	set_time(start_time_button, start_time, start_date);    
    	set_time(end_time_button, end_time, end_date);    
    	
	}
	
    /**
     * Called by the open calendar. The *_calendar_mode flags choose whether the chosen day goes to
     * the start or the end time, and a TimePickerDialog then collects the hour and minute.
     */
    @Override
    public void calendar_ok_button_click(int year,int month,int day)
    {    
    	if(StartTime_calendar_mode)
    	{
    		StartTime_calendar_mode = false;
    		StartTime_calendar.setVisibility(View.INVISIBLE);
    		StartTime_datePicker_mode = true;
    		start_time.year = year;
    		start_time.month = month;
    		start_time.day = day;
    		StartTime_picker_year = start_time.year;
    		StartTime_picker_month = start_time.month;
    		StartTime_picker_day = start_time.day;
	    		   		
    		set_time(start_time_button, start_time, start_date);    
    		// The end is rebuilt as start plus Duration, so the window keeps its length.
    		end_date = Calendar.getInstance();
    		end_date.set(Calendar.YEAR, start_time.year);
    		end_date.set(Calendar.MONTH, start_time.month-1);
    		end_date.set(Calendar.DATE, start_time.day);
    		end_date.set(Calendar.HOUR_OF_DAY, start_time.hour);
    		end_date.set(Calendar.MINUTE, start_time.min);
    		end_date.set(Calendar.SECOND, start_time.sec);
    		end_date.add(Calendar.MINUTE, Duration);
    		set_time(end_time_button,  end_time,end_date);    
    		 
    		// StartTimeDatePicker_listener combines the chosen hour and minute with the day stored
    		// in the StartTime_picker fields just above.
    		TimePickerDialog dialog = new TimePickerDialog(BackupActivity.this, new StartTimeDatePicker_listener(),StartTime_picker_hour ,StartTime_picker_min,picker_is24HourView);
    		dialog.show();

			  
    	}
    	else if(EndTime_calendar_mode)
    	{
    		EndTime_calendar_mode = false;
    		EndTime_calendar.setVisibility(View.INVISIBLE);
    		EndTime_datePicker_mode = true;
    		end_time.year = year;
    		end_time.month = month;
    		end_time.day = day;
    		EndTime_picker_year = end_time.year;
    		EndTime_picker_month = end_time.month;
    		EndTime_picker_day = end_time.day;
	    		   		
    		set_time(end_time_button, end_time, start_date);    
    		end_date = Calendar.getInstance();
    		end_date.set(Calendar.YEAR, end_time.year);
    		end_date.set(Calendar.MONTH, end_time.month-1);
    		end_date.set(Calendar.DATE, end_time.day);
    		end_date.set(Calendar.HOUR_OF_DAY, end_time.hour);
    		end_date.set(Calendar.MINUTE, end_time.min);
    		end_date.set(Calendar.SECOND, end_time.sec);
    		end_date.add(Calendar.MINUTE, Duration);
    		set_time(end_time_button,  end_time,end_date);   
    		
    		 // Here the end time moves; EndTimeDatePicker_listener then pulls the start back to
    		 // the end minus Duration.
    		 TimePickerDialog dialog = new TimePickerDialog(BackupActivity.this, new EndTimeDatePicker_listener(),EndTime_picker_hour ,EndTime_picker_min,picker_is24HourView);
    		 dialog.show();
    		 
    	}
    }

    void update_datepicker()
    {
    	
    }
    

    /**
     * Builds the start date from the picker fields and the chosen time, then moves the end to
     * start plus Duration.
     */
    class StartTimeDatePicker_listener implements TimePickerDialog.OnTimeSetListener
    {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			 StartTime_picker_hour = hourOfDay;
			 StartTime_picker_min = minute;		
    		 start_date = Calendar.getInstance();
    		 start_date.set(Calendar.YEAR, StartTime_picker_year );
	    	 start_date.set(Calendar.MONTH, StartTime_picker_month-1);
	    	 start_date.set(Calendar.DATE, StartTime_picker_day);
	    	 start_date.set(Calendar.HOUR_OF_DAY, StartTime_picker_hour);
	    	 start_date.set(Calendar.MINUTE, StartTime_picker_min);
	    	 start_date.set(Calendar.SECOND, StartTime_picker_sec);
			 set_time(start_time_button, start_time,start_date);    
	    		
    		end_date = Calendar.getInstance();
    		end_date.set(Calendar.YEAR, start_time.year);
    		end_date.set(Calendar.MONTH, start_time.month-1);
    		end_date.set(Calendar.DATE, start_time.day);
    		end_date.set(Calendar.HOUR_OF_DAY, start_time.hour);
    		end_date.set(Calendar.MINUTE, start_time.min);
    		end_date.set(Calendar.SECOND, start_time.sec);
    		end_date.add(Calendar.MINUTE, Duration);
    		set_time(end_time_button,  end_time,end_date);    
    		    		
			
		}

    	
    }
    
    /**
     * Mirror of the start listener: the end comes from the picker fields, and the start becomes
     * end minus Duration. For example, an end of 10:05 with Duration 3 gives a start of 10:02.
     */
    class EndTimeDatePicker_listener implements TimePickerDialog.OnTimeSetListener
    {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			 EndTime_picker_hour = hourOfDay;
			 EndTime_picker_min = minute;		
		
    		 end_date = Calendar.getInstance();
    		 end_date.set(Calendar.YEAR, EndTime_picker_year );
	    	 end_date.set(Calendar.MONTH, EndTime_picker_month-1);
	    	 end_date.set(Calendar.DATE, EndTime_picker_day);
	    	 end_date.set(Calendar.HOUR_OF_DAY, EndTime_picker_hour);
	    	 end_date.set(Calendar.MINUTE, EndTime_picker_min);
	    	 end_date.set(Calendar.SECOND, EndTime_picker_sec);
			 set_time(end_time_button, end_time,end_date);  
			 
    		start_date = Calendar.getInstance();
    		start_date.set(Calendar.YEAR, end_time.year);
    		start_date.set(Calendar.MONTH, end_time.month-1);
    		start_date.set(Calendar.DATE, end_time.day);
    		start_date.set(Calendar.HOUR_OF_DAY, end_time.hour);
    		start_date.set(Calendar.MINUTE, end_time.min);
    		start_date.set(Calendar.SECOND, end_time.sec);
    		start_date.add(Calendar.MINUTE,  (Duration*-1));
    		set_time(start_time_button, start_time,start_date);    
			
			
		}

    	
    }    
    
    /**
     * Hides both calendars, whichever one was open.
     */
    @Override
    public void calendar_cancel_button_click()
    {
    	StartTime_calendar.setVisibility(View.INVISIBLE);	
    	EndTime_calendar.setVisibility(View.INVISIBLE);	
    }
 

    private class CalendarTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	// Only the down event is logged; returning true reports every touch as handled.
        	if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
        		Log.d(TAG,"########## onTouch "+ v.getId());
        	}
        	return true;    
        }
    }      
    
    /**
     * Copies the calendar's date, hour and minute into time and writes the formatted text on the
     * button; for the start button it also mirrors the value into playback_time.
     */
    void set_time(Button  time_button,H264Date time,Calendar calendar)
    {
    	String date_text="";
    	time.year = calendar.get(Calendar.YEAR);
    	// Calendar months are zero-based, while H264Date months are one-based.
    	time.month = calendar.get(Calendar.MONTH)+1;
    	time.day = calendar.get(Calendar.DATE);
    	time.hour = calendar.get(Calendar.HOUR_OF_DAY);
    	time.min = calendar.get(Calendar.MINUTE);
    	// default sits between the cases but matches only values other than 0 and 2, so 1 and any
    	// unknown setting give MM/DD/YYYY. %2d pads with a space, so month 3, day 7 at 9:05 begins
    	// " 3/07/".
    	switch(time_format)
    	{
    		case 0: //YYYY/MM/DD
    			date_text = String.format("%4d/%02d/%2d %2d:%02d",time.year,time.month,time.day,time.hour,time.min);
    			break;
    		default: //MM/DD/YYYY
    			date_text = String.format("%2d/%02d/%4d %2d:%02d",time.month,time.day,time.year,time.hour,time.min);
    			break;
    		case 2: //DD/MM/YYYY
    			date_text = String.format("%2d/%02d/%4d %2d:%02d",time.day,time.month,time.year,time.hour,time.min);
    			break;
    	}
    	time_button.setText(date_text);  
    	// An identity check: only the start button feeds playback_time.
    	if(start_time_button==time_button)
    	{
    		playback_time.year = time.year;
    		playback_time.month = time.month;
    		playback_time.day = time.day;
    		playback_time.hour = time.hour;
    		playback_time.min = time.min;
    		playback_time.sec = time.sec;
    	}
    }

    
    void load_system_info()
    {    	   // load time_format info
    	
			// Mode 0 opens the file as private; a missing key falls back to 1 (MM/DD/YYYY).
			SharedPreferences settings = this.getSharedPreferences(PREF_INITINFO,0);
		 	time_format = settings.getInt("system_info_time_format", 1);
		 	Log.d(TAG,"################alex load_login_info ");
    }
    

    void start_time_button_click()
    {
    	// set the start date and start Time
    	if(StartTime_picker_year==0)
    	{
	    	 // Year 0 marks the picker as unset, so the first time it opens the calendar shows the
	    	 // current day and time.
	    	 Calendar c = Calendar.getInstance();
	    	 StartTime_picker_year = c.get(Calendar.YEAR);
	    	 StartTime_picker_month  = c.get(Calendar.MONTH)+1;
	    	 StartTime_picker_day = c.get(Calendar.DATE);
	    	 StartTime_picker_hour = c.get(Calendar.HOUR_OF_DAY);
	    	 StartTime_picker_min = c.get(Calendar.MINUTE);      
	    	
    	}
     	
		// The calendar also receives the range from the extras and from the background fetch;
		// load_backup_data is still null if LoadBackupData has not finished.
		StartTime_calendar.setDate(StartTime_picker_year,StartTime_picker_month,StartTime_picker_day,backup_data,load_backup_data);
		StartTime_calendar_mode = true;
		StartTime_calendar.setVisibility(View.VISIBLE);
		
    }
    
    void end_time_button_click()
    {
    	// set the end date and end Time
    	if(EndTime_picker_year==0)
    	{
	    	 Calendar c = Calendar.getInstance();
	    	 EndTime_picker_year = c.get(Calendar.YEAR);
	    	 EndTime_picker_month  = c.get(Calendar.MONTH)+1;
	    	 EndTime_picker_day = c.get(Calendar.DATE);
	    	 EndTime_picker_hour = c.get(Calendar.HOUR_OF_DAY);
	    	 EndTime_picker_min = c.get(Calendar.MINUTE);        	 
    	}
    	// Same seeding and hand-off as the start calendar, using the EndTime picker fields.
    	EndTime_calendar.setDate(EndTime_picker_year,EndTime_picker_month,EndTime_picker_day,backup_data,load_backup_data);
		EndTime_calendar_mode = true;
		EndTime_calendar.setVisibility(View.VISIBLE);
		
    }
    
    void backup_button_click()
    {   	
	    // start_backup runs first; show_backup_msg then opens the dialog and starts the one-second
	    // poll.
	    start_backup();
	    show_backup_msg();
		    
    }
    
    void stop_record()
    {   
    
		// Closes the native file only if start_record opened one; clearing video_rec_flag
		// afterwards makes a second call do nothing.
		if(video_rec_flag)
		{
			set_video_rec_off();
		    video_rec_flag = false;	
		}
    }
    
    /**
     * Creates DCIM and then DCIM/IPVideo one level at a time, because File.mkdir creates only the
     * last directory, then picks a free file name in that folder.
     */
    public String get_video_rec_path()
    {
    	 String rec_path="";
    	 File d = Environment.getExternalStorageDirectory();
    	 rec_path = ""+d+"/DCIM/IPVideo/";
                
         File file = new File(""+d+"/DCIM/");
         if (!file.exists())
        		file.mkdir();
   
         file = new File(rec_path);
         if (!file.exists())
        		file.mkdir();
    	
		return get_video_rec_filename(rec_path);
    }
    
    String	get_video_rec_filename(String rec_path)
    {
    	String return_filename="";
    	String title_str="";
        // Names follow yyyyMMdd_HHmmss plus .avi. If that file exists, suffixes -01, -02 and so on
        // up to -29 are tried, and the first missing file is used.
        SimpleDateFormat tsDatetime = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date ts = new Date();
        int index = 0;
        Boolean run = true;
        while(run)
        {
        	if(index==0)
        		title_str = tsDatetime.format(ts);
        	else
        		title_str = String.format("%s-%02d",tsDatetime.format(ts),index);
        	
        	return_filename = rec_path+title_str+".avi";
        	//check file exist
        	File f = new File(return_filename);
        	if(!f.exists())
        		break;

        	// The loop covers index 0 to 29 and breaks out at the first free name.
        	run= false;
        	if(index<29)
        	{
	        	index = index +1;
	        	run= true;
        	}
        }
        return return_filename;
    }

		
    void start_record()
    {
		// Guarded by video_rec_flag, so only one file is opened per session.
		if(!video_rec_flag)
		{
			video_rec_flag = true;
			String rec_filename;
			rec_filename = this.get_video_rec_path();
			set_video_rec_on(rec_filename);
		}        
    }
    
   
    
    public void set_video_rec_on(String video_rec_filename)
    {
        int tmp_video_rec_fps = 0;
    	   
	    rec_filename = video_rec_filename;
	    
		
		// backup_fps comes from keyframe spacing in the video callback; when it is 0, the previous
		// video_rec_fps (25 at first) is kept.
		if(backup_fps>0)
			tmp_video_rec_fps = backup_fps;
			
	     //adjust with stream fps
	     if(tmp_video_rec_fps>0)
	    	video_rec_fps = tmp_video_rec_fps;
	     
	    rec_width = 720;
		rec_height = 480;
        // Uses the image size of stream server decoder 0; if either side is not positive, the
        // recording stays at 720x480.
        int tmp_width = StaticServer.StreamServerGetImageWidth(0,0);
        int tmp_height = StaticServer.StreamServerGetImageHeight(0,0);
        if(tmp_width>0 && tmp_height>0)
        {
        	rec_width = tmp_width;
        	rec_height = tmp_height;	        	
        }

        // have_audio is passed as 0; the profile is 1 only when the first frame's NAL byte set
        // begin_decode_flag to 2.
        if(this.begin_decode_flag==2)
            StreamRecStart(rec_filename,rec_width, rec_height, video_rec_fps,cam_audio_rate,0,1);
        else
	        StreamRecStart(rec_filename,rec_width, rec_height, video_rec_fps,cam_audio_rate,0,0);
	    VideoRecFlag=true;
    }

    public void set_video_rec_off()
    {
    	VideoRecFlag=false;
    	 // The header is rewritten with the final size and rate before the file is closed.
    	 StreamRecUpdateHeader(0,rec_width, rec_height, video_rec_fps);
         StreamRecStop(0);
    }

 

    
    /**
     * Stops the file and then the remote playback, using the same device types and channel key as
     * start_backup.
     */
    void stop_backup()
    {
    	if(this.start_rec_flag)
        {
        	stop_record();
        	this.start_rec_flag = false;
        	this.start_rec_time = 0;
    	   
        	switch(backup_device_type)
    	   	{
    	   		case 1:
    	   			stream_player.stop_stream();    				
    	   			break;
    	   		case 9:   	 
    	   			// Same key start_backup used: decode id 2 with favorite index 0 gives 2 + 100
    	   			// = 102.
    	   			int channel = this.backup_decode_id+(this.system_favorite_index+1)*100;
					StaticServer.playback_lib().playback_stop(channel);
   					break;    	
    	   	}    	   
        }
    }
    
    /**
     * Runs once per session: start_rec_flag is set first, so a second click does nothing until
     * stop_backup. start_rec_time is reset so the first incoming frame sets the time origin.
     * Device types other than 1 and 9 only set the flag.
     */
    void start_backup()
    {
    	if(!this.start_rec_flag)
    	{
    		this.start_rec_flag = true;
    		this.start_rec_time = 0;
    		int channel = this.backup_decode_id;
    		String url = this.backup_url;
    		int port = this.backup_port;
    		String username = this.backup_username;
    		String password = this.backup_password;
    		int external_channel = this.backup_channel;
    		int video_mode = this.backup_video_mode;
    		boolean speaker_eanble_flag = this.backup_speaker_eanble_flag;
    		boolean video_ff_eanble_flag = this.backup_video_ff_eanble_flag;
    		float timebias = this.backup_timebias;
    		// The start time comes from playback_time, which holds the start button's value or the
    		// end of the recorded range after the file-list event.
    		int year = this.playback_time.year;
    		int month = this.playback_time.month;
    		int day = this.playback_time.day;
    		int hour = this.playback_time.hour;
    		int min = this.playback_time.min;
    		int sec = this.playback_time.sec;   		
    		
    		switch(backup_device_type)
    		{
    			case 1:
    				// The StreamPlayer is created once and reused across backups.
    				if(stream_player==null)
       					stream_player = new StreamPlayer();
    				stream_player.nvr_playback_backup(this,url,port,external_channel,username,password,video_mode,channel,year, month, day,hour, min, sec);
    				break;
    			case 9:   				
    				// For type 9, the calls run in this order: connect, fetch the recorded range,
    				// fetch the file list, then seek to the start time. The line is keyed as the
    				// event handlers key it: channel + (favorite index + 1) * 100.
    				channel += (this.system_favorite_index+1)*100;
    				StaticServer.playback_lib().playback_connect_backup(this,channel,url,port,port,0,username,password,external_channel,video_mode,channel,backup_device_type,speaker_eanble_flag,video_ff_eanble_flag,timebias,true);
    				StaticServer.playback_lib().get_backup(channel);
    				StaticServer.playback_lib().get_filelist(channel);	
    				StaticServer.playback_lib().playback_start_time(channel,year, month, day,hour, min, sec);
    				break;
    		}
    	}	
    }
    

	/**
	 * Reposts itself every second, whether or not the dialog is showing; only close_backup_msg
	 * removes it.
	 */
	private Runnable PackupCheckStatusTimer = new Runnable() {
		
		@Override
		public void run() 
		{		
			if(backup_msg_dialog!=null && backup_msg_dialog.isShowing())
			{	
					// A negative value counts up by one per tick instead of following the elapsed
					// time.
					if(backup_progress<0)
					{
						backup_progress++;
						backup_msg_dialog.setProgress(backup_progress);
						String str = ctx.getString(R.string.backup)+" ...";
						backup_msg_dialog.setMessage(str);
					}
					else
					{
						// Elapsed frame time over Duration*60: with Duration 3 and backup_size 90,
						// 90*100/180 = 50. Values above 100 are clamped.
						backup_progress = (int)(backup_size*100/(Duration*60));
						if(backup_progress>100)
							backup_progress = 100;
						backup_msg_dialog.setProgress(backup_progress);
						
						
						String str = ctx.getString(R.string.backup)+"...";
						if(backup_msg_dialog!=null)
							backup_msg_dialog.setMessage(str);
						
					}
				
				if(backup_prev_progress!=backup_progress)
				{
					backup_prev_progress = backup_progress;
				}
				
					
			}
			backup_update_progress_timer.postDelayed(PackupCheckStatusTimer, 1000);
		}
	};    
    
    /**
     * Does nothing unless the dialog is showing; otherwise it clears the message and the previous
     * progress and stops the poll.
     */
    void close_backup_msg()
    {
		  if (backup_msg_dialog != null && backup_msg_dialog.isShowing()) 
		  {  
				backup_msg_dialog.dismiss();  
				backup_msg_dialog = null;  
				this.backup_message = "";
				this.backup_prev_progress = -1;
				backup_update_progress_timer.removeCallbacks(PackupCheckStatusTimer); 
		  }
    }
	
	void show_backup_msg()
	{
		// The dialog is built only when none exists, so repeated backup clicks do not stack
		// dialogs or timers.
		if(backup_msg_dialog==null)
		{
	    	backup_msg_dialog = new ProgressDialog(BackupActivity.this);
	    	backup_msg_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	String str = ctx.getString(R.string.backup)+"...";
	    	backup_msg_dialog.setMessage(str);
	    	backup_msg_dialog.setIndeterminate(false);
	    	// Not cancelable, so only the OK button closes it.
	    	backup_msg_dialog.setCancelable(false);
	    	backup_msg_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){  
		        @Override  
		        public void onClick(DialogInterface dialog, int which) {    
		        	// OK stops a running backup before closing the dialog, so the native file is
		        	// finalized.
		        	if(start_rec_flag)
		        		stop_backup();
		        	close_backup_msg();
		        }  
		    });
	    
	    	  
			if(backup_msg_dialog!=null)
				backup_msg_dialog.show();
			backup_progress = 0;
			backup_prev_progress = -1;
			backup_message = "";
		    // The first poll runs one second after the dialog opens.
		    backup_update_progress_timer.postDelayed(PackupCheckStatusTimer, 1000);
		}
	}
    
    @Override
    public void onBackPressed()
    {
    	// The hardware back key takes the same cleanup path as the on-screen back button.
    	back_button_click();
    }
    
    void back_button_click()
    {
   
        // The backup and its recorder are stopped before the decoders and audio are torn down.
        if(this.start_rec_flag)
        {
        	stop_backup();
        }
   
        for(int i =0;i < 4;i++)
			StaticServer.DecodeStop(i);	
        
        if(h264_audio!=null)
        {
        	h264_audio.rec_stop();
			h264_audio.rec_exit();
			h264_audio.audio_stop();
        }
	   	// Returns result code 20 with return_value -1 to the launching activity.
	   	Intent intent = this.getIntent();
		Bundle bData = new Bundle();			
		bData.putInt("return_value", -1);
		intent.putExtras(bData);
		this.setResult(20, intent);
		finish();
    }
    
    /**
     * Same folder creation as get_video_rec_path, but it returns the folder itself.
     */
    public String get_rec_path()
    {
    	 String rec_path="";
    	 File d = Environment.getExternalStorageDirectory();
    	 rec_path = ""+d+"/DCIM/IPVideo/";
                
         File file = new File(""+d+"/DCIM/");
         if (!file.exists())
        		file.mkdir();
   
         file = new File(rec_path);
         if (!file.exists())
        		file.mkdir();
    	
		return rec_path;
    }
    
    long	GetSystemFreeSpace()
    {
    	
		// Converts bytes to MiB with two divisions by 1024: 5368709120 bytes gives 5120.
		long FreeSpace = new File(this.get_rec_path()).getFreeSpace();
		FreeSpace = FreeSpace/1024;
		FreeSpace = FreeSpace/1024;
		return FreeSpace;
    }
    
    
    //////////////////////////////////////////////////////////////
    /////////////////////  interface begin ////////////////////////
    //////////////////////////////////////////////////////////////  
    
	@Override
	public void show_yuv(int w,int h,byte[] yuv,int ysize,int type)
	{
		// The display callbacks have empty bodies; this screen only records, and frames reach the
		// file through x2lib_DoUserVideoFrameCallFunction.
		return;
	}
	
	@Override
	public void show_video_time(String channel,long lTime)
	{
		
	}
	
	@Override
	public void show_yuv(int w, int h, byte[] y, int ysize, int ysrc, int ypitch,byte[] u, int usize, int usrc, int upitch,byte[] v, int vsize, int vsrc, int vpitch,int src_crop_x,int src_crop_y,int angle,int type) 
	{
			
	}
	

	/**
	 * The P2P callbacks below have empty bodies; this activity reacts to X2 events instead.
	 */
	@Override
	public void p2p_Connected_callback(String channel) 
	{		
		
	}

	@Override
	public void p2p_connet_busy_callback(String channel) 
	{
	
	}
	
	
	@Override
	public void p2p_reconnet_callback(String uid) 
	{
	
	}

	
	@Override
	public void p2p_alarm_callback(String channel,String alarm_msg) 
	{
	

	}
	
	
	@Override
	public void p2p_getfeature_callback(String channel,H264SysFeature[] featurelist)
	{
	

	}
	

	@Override
	public void p2p_server_callback(String channel,H264SysFeature feature,int Setvalue)
	{
		

	}
	
	@Override
	public void p2p_playback_callback(String channel)
	{
		
	}

	@Override
	public void p2p_show_h264(String channel,byte[] h264,int h264_size,int videoWidth,int videoHeight,int ImageOut,long lTime,
					int timezone,int update_flag)
	{
		
	}
	
	@Override
	public void p2p_show_mjpeg(String channel,Bitmap bitmap,int Degree,int Flip,int BUF_MODE,int dwIndex)
	{
		
	}
	
	@Override
	public void p2p_filelist_callback(String channel,H264RecList filelist)
	{
		
	}
	
	@Override
	public void p2p_backup_callback(String channel,H264BackupData backup_data)
	{
		
	}
	
	@Override
	public void p2p_media_stop_callback(String channel)
	{
		
	}
	
	@Override
	public void p2p_video_loss_callback(String channel)
	{
		
	}

	@Override
	public void p2p_get_nvr_ptz_info_callback(String channel,int support_ptz_flag)
	{
		
	}
	
	@Override
	public void p2p_read_alarmsetting_callback(String channel,H264NvrAlarmData h264alarmdata)
	{
		
	}
	
	@Override
	public void p2p_JPushMessage_callback(String uid, int option, int iPushID) 
	{
	
	}
	
	@Override
	public void p2p_getname_callback(String channel,String[] namelist)
	{
		
	}

	@Override
	public void p2p_jpeg_profiles_callback(String channel,int[] profiles) 
	{		
		
	}
	
	@Override
	public void p2p_get_camera_setting_callback(String channel,H264CamSetting[] h264camsetting)
	{
		
	}
	
	@Override
	public void p2p_get_general_callback(String channel,String[] po_general)
	{
		
	}
	
	@Override
	public void p2p_send_cgi_forward_callback(String channel,String cgi_setting)
	{
		
	}
	
	@Override
	public void decode_audio_callback(byte[] decode_audio,int decode_audio_size,byte[]pcm,int pcmsize,
						int mode,int ALawEnc,int UlawEnc)
	{
		
	}
	
	// decode stream audio and append it to the running recording
	@Override
	public void write_audio_callback(byte[] audio_raw,int audio_size,int wave_format,int samplerate,int channels,long time)
	{
		// Paused or ended audio is dropped before any decoding.
		if(this.AudioPauseFlag || this.AudioEndFlag)
			return;
		
		// Two output bytes per input byte, since G.711 expands each 8-bit sample to 16-bit PCM:
		// 320 bytes in gives 640 out.
		int rec_audiolen = audio_size*2;
		
		if(this.h264_audio!=null)
		{
			if(rec_audiolen>this.audiobuffer_size)
			{
				audiobuffer = new byte[rec_audiolen];
				this.audiobuffer_size = rec_audiolen;
			}
			
			// The default type is WAVE_FORMAT_MULAW. Any format other than AAC or DVI ADPCM falls through to the
			// last branch and is decoded with g711_decode.
			int s_wave_format_type = WAVE_FORMAT_MULAW;
			if(wave_format==WAVE_FORMAT_ALAW)
				s_wave_format_type = WAVE_FORMAT_ALAW;
			else if(wave_format==WAVE_FORMAT_AAC)
				s_wave_format_type = WAVE_FORMAT_AAC;
			else if(wave_format==WAVE_FORMAT_DVI_ADPCM)
				s_wave_format_type = WAVE_FORMAT_DVI_ADPCM;
			else
				s_wave_format_type = WAVE_FORMAT_MULAW;
			
			if(s_wave_format_type==WAVE_FORMAT_ALAW)
			{
				this.h264_audio.g711_decode_a_law(audio_raw, audio_size, audiobuffer);
			}
			else if(s_wave_format_type==WAVE_FORMAT_DVI_ADPCM)
			{
				// The ADPCM output length comes from the decoder's return value, limited to the
				// 1000 bytes it is given.
				if(1000>this.audiobuffer_size)
				{
					audiobuffer = new byte[1000];
					this.audiobuffer_size = 1000;
				}
				rec_audiolen = StaticServer.x2_lib().X2_adpcm_decode(audio_raw,audio_size,audiobuffer,1000);
			}
			else if(s_wave_format_type==WAVE_FORMAT_AAC)
			{
				// The AAC output length comes from acc_decode, which writes into a buffer of at
				// least 4200 bytes.
				if(4200>this.audiobuffer_size)
				{
					audiobuffer = new byte[4200];
					this.audiobuffer_size = 4200;
				}
				// skip the 7 byte ADTS header when present
				if(audio_size>=7 && (audio_raw[0] & 0xff)==0xff && (audio_raw[1] & 0xf0)==0xf0)
					rec_audiolen = this.h264_audio.acc_decode(audio_raw, 7, audio_size-7, audiobuffer, 4200, cam_audio_rate);
				else
					rec_audiolen = this.h264_audio.acc_decode(audio_raw, 0, audio_size, audiobuffer, 4200, cam_audio_rate);
			}
			else
			{
				this.h264_audio.g711_decode(audio_raw, audio_size, audiobuffer);
			}
		}
		
		// Audio is appended only once start_record has opened a file.
		if(this.video_rec_flag)
			StreamRecAudio(this.audiobuffer, rec_audiolen, 0);
	}
	
	@Override
	public void display_callback(int width, int height, long time_stamp) 
	{	
	}
	
	@Override
	public void p2p_audio(String channel, byte[] rdata, int rdata_size,int audio_format, int samplerate, long pts, int ALawEnc,int UlawEnc)
	{
		
	}
	
	@Override
	public void p2p_show_yuv(String channel, int width, int height,byte yuv[], int yuvlen)
	{
		
	}
	
		
	
	//////////////////////////////////////////////////////////////
	/////////////////////  interface end //////////////////////////
	//////////////////////////////////////////////////////////////  
	

	class LoadBackupData extends AsyncTask<Integer, Integer, String> 
	{

		   @Override
		   protected void onPreExecute() 
		   {
		   }
		  
		   @Override
		   protected String doInBackground(Integer... params) 
		   {
			    
				// Reads the connection fields on the worker thread. Only type 1 fetches, and only
				// while load_backup_data is still null; port and channel are passed as strings.
				String	url = backup_url;
				int		port = backup_port;
				String	username = backup_username;
				String	password = backup_password;
				int		channel = backup_channel;
			
		    	switch(backup_device_type)
			   	{
			   		case 1:
			   			if(load_backup_data==null)
			   			{
				   			StreamTool st=new StreamTool();
				   			load_backup_data = st.get_backup_data(url,String.valueOf(port),username,password,String.valueOf(channel));
			   			}
			   			break;
			   	}
		      
		   		return null;
	   	   
		   }
		  

		   @Override
		   protected void onProgressUpdate(Integer... progress) 
		   {		  
		   }

		   @Override
		   protected void onPostExecute(String result) 
		   {
			   
			   
		   }

		   @Override
		   protected void onCancelled() 
		   {
			   super.onCancelled();
		   
		   }
	}
	
	/**
	 * Dispatches clicks by view id; each of the four buttons gets its own instance of this
	 * listener.
	 */
	private class button_listener implements View.OnClickListener  
	{
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.back_button:
					back_button_click();
					break;
				case R.id.backup_button:
					backup_button_click();
					break;	
				case R.id.start_time_button:
					start_time_button_click();
					break;	
				case R.id.end_time_button:
					end_time_button_click();
					break;	
					
			}
		}

	 
	}
	
    @Override
    public void x2lib_DoScanUserCallbackFunc(int count)
    {
   	 
    }
    
    @Override
    public void x2lib_X2IPScan(String ip_str,int status,String mac_address)
    {
   	 	
    }
    
    /**
     * Routes X2 library events. File-list, connect and profile events go to the playback library
     * under the key index + (favorite index + 1) * 100; connection events update p2p_progress and
     * the error fields.
     */
    @Override
    public void x2lib_DoEventCallFunction(long iUserIndex ,int iEvent,int iDataLength,byte[] szDest) 
    {
 	    
   	   if(this.WhileFlag==false)
   		 return;  	
   	   // Normalizes the user index: above 100000 it keeps the remainder modulo 100000, otherwise
   	   // the last two digits. For example, 1203 becomes 3 and 100007 becomes 7.
   	   if(iUserIndex > 100000)
   		   iUserIndex = iUserIndex%100000;
   	   else
   		   iUserIndex = iUserIndex%100;	 
   	   // Indexes of 16 and above are ignored.
   	   if(iUserIndex >= this.MAX_CHANNEL)
   		   return;
   	   
   	   // playback file list
   	   if(iEvent == 2564)
   	   {
   		    if(StaticServer.playback_lib()!=null)
   	   		{
   				this.p2p_progress = 90;
   		    	// The file list is stored for this index; with favorite index 1, index 3 is stored
   		    	// under 203.
   		    	StaticServer.playback_lib().set_filelist((int)iUserIndex+(this.system_favorite_index+1)*100,szDest,iDataLength);	

   		    }
   		    // Only this screen's channel checks its start time against the recorded range.
   		    if(iUserIndex==this.channel_index)
   		    {
   		    		H264BackupData backup_data = StaticServer.playback_lib().get_backup_data(this.channel_index+(this.system_favorite_index+1)*100);
   		    		if(backup_data==null)
   		    			return;
   					int year =  backup_data.end.year;
   					int month =  backup_data.end.month;
   					int day =  backup_data.end.day;
   					int hour =  backup_data.end.hour;
   					int min =  backup_data.end.min;
   					int sec =  backup_data.end.sec;
   					// A year of 0 means no start time is set, so nothing is clamped. Otherwise
   					// playback_time is reset when the recorded end is earlier by year, month, day,
   					// or seconds within the day. For example, a start of 10:30:00 and an end of
   					// 10:15:20 on the same day give 37800 > 36920, so playback_time moves to the
   					// end.
   					boolean reset_time_flag = false;
   					// clamp the playback time to the end of the recorded data
   					if(playback_time.year!=0)
   					{
   						if(year < playback_time.year)
   						{
   							reset_time_flag = true;
   						}
   						else if(year == playback_time.year)
   						{
   							if(month < playback_time.month)
   							{
   								reset_time_flag = true;
   							}
   							else if(month == playback_time.month)
   							{
   								if(day < playback_time.day)
   								{
   									reset_time_flag = true;
   								}
   								else if(day == playback_time.day)
   								{
   									int backup_timepace = hour*60*60+min*60+sec;
   			   						int playback_timepace = playback_time.hour*60*60+playback_time.min*60+playback_time.sec;
   			   						if(backup_timepace<playback_timepace)
   			   						{
   			   							reset_time_flag = true;
   			   						}
   			   					}
   							}
   						}
   					}
   					
   					if(reset_time_flag)
   					{
   						
   						playback_time.year = backup_data.end.year;
   						playback_time.month = backup_data.end.month;
   						playback_time.day = backup_data.end.day;
   						playback_time.hour = backup_data.end.hour;
   						playback_time.min = backup_data.end.min;
   						playback_time.sec = backup_data.end.sec;
   						// A year under 2000 from the device gets 2000 added.
   						if(playback_time.year<2000)
   							playback_time.year +=2000;
   						String playback_time_str = "";
   						switch(time_format)
   						{
   							case 0: //YYYY/MM/DD
   								playback_time_str = String.format("%4d/%02d/%02d %02d:%02d:00",playback_time.year,playback_time.month,playback_time.day,playback_time.hour,playback_time.min);
   								break;
   							default: //MM/DD/YYYY
   								playback_time_str = String.format("%02d/%02d/%4d %02d:%02d:00",playback_time.month,playback_time.day,playback_time.year,playback_time.hour,playback_time.min);
   								break;
   							case 2: //DD/MM/YYYY
   								playback_time_str = String.format("%02d/%02d/%4d %02d:%02d:00",playback_time.day,playback_time.month,playback_time.year,playback_time.hour,playback_time.min);
   								break;
   						}
   						
   						
   					}
   		    }
   	   }
   	   else if(iEvent == -268435445)
   	   {
   		   
   		   // Both of these event codes mark the connection for this key as up.
   		   if(StaticServer.playback_lib()!=null)
   	   		{
   			   StaticServer.playback_lib().set_connect_flag((int)iUserIndex+(this.system_favorite_index+1)*100,true);

   		    }
   	   }
   	   else if(iEvent == -268435444)
   	   {
   		  if(StaticServer.playback_lib()!=null)
	   		{
		   		StaticServer.playback_lib().set_connect_flag((int)iUserIndex+(this.system_favorite_index+1)*100,true);
	
		    }
   	   }
   	   // p2p connection progress
   	   else if(iEvent == 3)
   	   {
   		   // Progress stages: 25 at event 3, plus 5 per event 5 while below 75, at least 50 at
   		   // event 9, and 75 at events 10 and 11.
   		   this.p2p_progress = 25;
   	   }
   	   else if(iEvent == 5)
   	   {
   		    if(this.p2p_progress<75)
   		    	this.p2p_progress+=5;
   		    
   		   
   	   }
   	   else if(iEvent == 9)
   	   {
   		   if(p2p_progress<50)
   			   p2p_progress = 50;
   		
   	   }
   	   else if(iEvent == 11)
   	   {
   		  
   		  this.p2p_progress = 75;
   		  
   	   }
   	   else if(iEvent == 10)
   	   {
   		   this.p2p_progress = 75;
   		  
   	   }
   	   else if(iEvent == 12)
   	   {
   		  // The offline state and error codes are only recorded in fields.
   		  this.p2p_offline_flag = true;
   		  
   	   }
   	   else if(iEvent == 2)
   	   {
   		   this.p2p_error_code = 2;
   		   
   	   }
   	   else if(iEvent == 13)
   	   {
   		   this.p2p_error_code = 13;
   		    		
   		   
   	   } 
   	   else if(iEvent == 6403)
       {
   		   
   		    if(StaticServer.playback_lib()!=null)
   	   		{
   		    	this.p2p_progress = 80;
   		    	// The profile and the connect flag are keyed by backup_decode_id, not by the
   		    	// incoming index.
   		    	int channel = this.backup_decode_id;
   		    	StaticServer.playback_lib().set_profile((this.system_favorite_index+1)*100+channel,szDest,iDataLength);
   		    	StaticServer.playback_lib().set_connect_flag(channel+(this.system_favorite_index+1)*100,true);
   		    }
       }
   	   
   	   
 
   	   return;
    }
    
    @Override
    public void x2lib_DoUserYUVDataCallFunction(long nChannel,
														    int  nWidth,
														    int  nHeight,
														    int	 nParam1,
														    long nParam2,
														    byte szYuv[]	)
    {
    	
    }
    
    /**
     * Handles each encoded frame while a backup runs: skips leading AUD and SEI units, tracks
     * keyframe spacing to estimate the frame rate, opens the recording after the third keyframe,
     * appends frames, and stops the backup after Duration minutes of frame time.
     */
    @Override
    public void x2lib_DoUserVideoFrameCallFunction(long nChannel,
            												int  nWidth, 
            												int  nFrameLen, 
            												long nStartTime,
            												byte szFrame[],
            												int nCodecId)
	{
	
		if(this.start_rec_flag)
		{
			  // The frame needs at least a 4-byte start code plus one NAL header byte, all within
			  // the array.
			  if(szFrame==null || nFrameLen<5 || nFrameLen>szFrame.length)
				  return;
			  int first_index = 0;
			  int continue_flag = 0;
			  int check_length = nFrameLen;
			  int first_nal_type = szFrame[first_index+4] & 0x1f;
			  // skip leading AUD (9) and SEI (6) NAL units
			  while(first_nal_type==9 || first_nal_type==6)
			  {
				  continue_flag = 0;
				  int x;
				  // Searches for the next 00 00 00 01 start code after the current one; the
				  // x+4<nFrameLen bound keeps the header read at x+4 inside the frame.
				  for(x=first_index+4;x<check_length && x+4<nFrameLen;x++)
				  {
					  if((szFrame[x]==0 && szFrame[x+1]==0 && szFrame[x+2]==0 && szFrame[x+3]==1))
					  {
						  first_nal_type = szFrame[x+4] & 0x1f;
						  check_length = nFrameLen-x;
						  first_index = x;
						  continue_flag = 1;
						  break;
					  }
				  }
				  // The scan stops when no further start code is found, leaving first_index on the
				  // last AUD or SEI unit.
				  if(continue_flag==0 || x>=check_length || x+4>=nFrameLen)
					  break;
			  }   	 
			  
			  // Checked on each frame until set: a first NAL byte of 0x67 gives 1 and 0x40 gives
			  // 2; any other byte leaves 0 for the next frame.
			  if(this.begin_decode_flag ==0)
			  {
				if(szFrame[first_index+4]==0x67)
					this.begin_decode_flag = 1;
				else if(szFrame[first_index+4]==0x40)
					this.begin_decode_flag = 2;
			  }
			  
			  if((szFrame[first_index+0]==0 && szFrame[first_index+1]==0 && szFrame[first_index+2]==0 && szFrame[first_index+3]==1))
			  {
				  int nal_type = szFrame[first_index+4] & 0x1f;
				  // These header bytes and NAL types reset the count to 1 as a keyframe boundary;
				  // type-1 slices then raise frame_num.
				  if(szFrame[first_index+4]==0x67 || szFrame[first_index+4]==0x40 || szFrame[first_index+4]==0x65 || nal_type==5 || nal_type==6)			
				  {
					  backup_iframe_count++;				  
					  this.frame_num = 1;
				  }	
				  else
				  {
					  int s_type = nFrameLen>6 ? szFrame[6] : 0;		   
					  if(nal_type==1)
					  {
						  // A keyframe followed by 24 type-1 frames gives frame_num 25, so
						  // max_frame_num, and later backup_fps, become 25.
						  this.frame_num++;
						  if(this.frame_num>this.max_frame_num)
							  this.max_frame_num =  this.frame_num;
					  }
			  	}
			}
			
				  
			if(!this.video_rec_flag)
			{
		   		// Recording waits for a third keyframe, so max_frame_num has covered at least two
		   		// full runs.
		   		if(backup_iframe_count>2 && max_frame_num>0)
		   		{
			   		this.backup_fps = max_frame_num;
		   			start_record();
		   		}	
			}
			
			if(this.video_rec_flag)
			{
		   		if(!this.VideoRecEndFlag)
		   		{	
		   			// Frames go to the file only while VideoRecFlag is set and VideoRecEndFlag is
		   			// clear; frames before the third keyframe are not written.
		   			if(this.VideoRecFlag)		   	    	   
		   			    this.StreamRecVideo(szFrame, nFrameLen,0,0);	
		   		}	
			}	
		   
			// The first frame's nStartTime becomes the origin for backup_size.
			if(this.start_rec_time==0)
	   		{
	   			this.start_rec_time = nStartTime;
	   		}
			
			this.backup_size = nStartTime-this.start_rec_time;
			// With Duration 3, the backup stops once nStartTime has advanced 180 from the origin.
			if(this.backup_size>=this.Duration*60)
			{
				if(this.start_rec_flag)		
				{
					this.stop_backup();
				}		
			}
	
		}   
		return ;
	}
	
	// audio frame p2p call back
	@Override
	public void x2lib_DoUserAudioFrameCallFunction(long Userdata,int SourceAddress,int nLen,
 										   long nTime,int nDateSecond,byte szFrame[],
 										   int nWavFormatType,int nWavFormat)
	{
		// Handles audio from the X2 library: only frames for this screen's channel are decoded, as
		// AAC or G.711 (A-law, otherwise mu-law), and appended to the recording while it is open.
		if(AudioPauseFlag)
			return;
		
		long channel_index = Userdata;
	
		if(channel_index!=this.channel_index)
		{
	   		return ;
		}   
		
		// The buffer is sized for G.711 doubling, as in write_audio_callback.
		int rec_audiolen = nLen*2;
		
		if(rec_audiolen>this.audiobuffer_size)
		{
			audiobuffer = new byte[rec_audiolen];
			this.audiobuffer_size = rec_audiolen;
		}
 
	    int s_wave_format_type = WAVE_FORMAT_MULAW;
	    
	    // There is no ADPCM case here: any code other than A-law or AAC is decoded as mu-law.
	    if(nWavFormat==WAVE_FORMAT_ALAW)
		{
	    	s_wave_format_type = WAVE_FORMAT_ALAW;
		}
	    else if(nWavFormat==WAVE_FORMAT_AAC)
	    {
	    	s_wave_format_type = WAVE_FORMAT_AAC;
	    }
	    else
	    {
	    	s_wave_format_type = WAVE_FORMAT_MULAW;
	    }

	    if(s_wave_format_type==WAVE_FORMAT_AAC)
	    {
			if(4200>this.audiobuffer_size)
			{
				audiobuffer = new byte[4200];
				this.audiobuffer_size = 4200;
			}
			// skip the 7 byte ADTS header when present
			if(nLen>=7 && (szFrame[0] & 0xff)==0xff && (szFrame[1] & 0xf0)==0xf0)
				rec_audiolen = this.h264_audio.acc_decode(szFrame, 7, nLen-7, audiobuffer, 4200, cam_audio_rate);
			else
				rec_audiolen = this.h264_audio.acc_decode(szFrame, 0, nLen, audiobuffer, 4200, cam_audio_rate);
	    }
	    else
	    {
		    switch(s_wave_format_type)
			{
				case WAVE_FORMAT_ALAW:
					if(!this.AudioPauseFlag && !this.AudioEndFlag)
						this.h264_audio.g711_decode_a_law(szFrame,  nLen, audiobuffer);	
					break;
				default:
					if(!this.AudioPauseFlag && !this.AudioEndFlag)
						this.h264_audio.g711_decode(szFrame,  nLen, audiobuffer);	
					break;
			}
	    }
		
		// With WhileFlag cleared, decoding still happens but nothing is written.
		if(!WhileFlag)
			return;
		
		// Written only while the native recorder is open and not ended.
		if(!this.VideoRecEndFlag && this.VideoRecFlag)
   			StreamRecAudio(this.audiobuffer, rec_audiolen,0);	
		
		return ;
	}
    
    @Override
    public void x2lib_PlaybackGetStartEndTimeCallFunction(long iUserIndex,
														    int nResult,
															int playback_time_year,
															int playback_time_month,
															int playback_time_day,
															int playback_time_hour,
															int playback_time_min,
															int playback_time_sec,
															int playback_time_end_year,
															int playback_time_end_month,
															int playback_time_end_day,
															int playback_time_end_hour,
															int playback_time_end_min,
															int playback_time_end_sec)
    { 
	
		
    	// Only the last two digits select the channel here, unlike the 100000 rule in
    	// x2lib_DoEventCallFunction.
    	iUserIndex = iUserIndex%100;
	
		H264BackupData backup_data = new H264BackupData();
		backup_data.start.year = playback_time_year;
		backup_data.start.month = playback_time_month;
		backup_data.start.day = playback_time_day;
		backup_data.start.hour = playback_time_hour;
		backup_data.start.min = playback_time_min;
		backup_data.start.sec = playback_time_sec;
		backup_data.end.year = playback_time_end_year;
		backup_data.end.month = playback_time_end_month;
		backup_data.end.day = playback_time_end_day;
		backup_data.end.hour = playback_time_end_hour;
		backup_data.end.min = playback_time_end_min;
		backup_data.end.sec = playback_time_end_sec;
		
		// Years under 2000 get 2000 added.
		if(backup_data.start.year < 2000)
			backup_data.start.year += 2000;
		
		if(backup_data.end.year < 2000)
			backup_data.end.year += 2000;
		
		//playback_time_end_year
		if(backup_data.end.year < backup_data.start.year)
		{
			// Only the years are compared: an end year before the start year makes the end equal
			// to the start.
			backup_data.end.year = backup_data.start.year;
			backup_data.end.month = backup_data.start.month;
			backup_data.end.day = backup_data.start.day;
			backup_data.end.hour = backup_data.start.hour;
			backup_data.end.min = backup_data.start.min;
			backup_data.end.sec = backup_data.start.sec;
		}
		
		// Checked after the range is built; indexes of 16 and above are dropped before anything is
		// stored.
		if(iUserIndex >= this.MAX_CHANNEL)
			return;
		
       if(StaticServer.playback_lib()!=null)
    	{
    		this.p2p_progress = 85;
    		// Stored under index + (favorite index + 1) * 100, the same key the event callback and
    		// start_backup use.
    		StaticServer.playback_lib().set_backup_data((int)iUserIndex+(this.system_favorite_index+1)*100,backup_data);
    	}

    	
        // For this screen's channel, the stored range is copied into backup_data, which the
        // calendars receive the next time they open.
        if(iUserIndex==this.channel_index)
        {
	    		H264BackupData backup_data_info = StaticServer.playback_lib().get_backup_data(this.channel_index+(this.system_favorite_index+1)*100);
	    		if(backup_data_info==null)
	    			return;
				{
					
					if(this.backup_data==null)
						this.backup_data = new H264BackupData();
					
					this.backup_data.set_date(backup_data_info.start, backup_data_info.end);
						
				}
		
		
        }				
		
		return ;
    }
    /**
     * This callback and the remaining X2 callbacks below have empty bodies.
     */
    @Override
    public void x2lib_X2TutkGetDayListCallback(long iUserIndex,byte[] recviced_data,int length)
    {
    	return;    	
    }
    @Override
    public void x2lib_X2TutkGetMonListCallback(long iUserIndex, int Year, int Month)
    {
    	return;
    }
	@Override
	public void x2lib_X2EventIpcamProfileCallback(ArrayList<H264SencodeInfo>lilinstream, long iUserIndex)
	{
		
	}
	@Override
	 public void x2lib_X2OnvifGetInfomationCallback(ArrayList<H264SencodeInfo> lilinstream, long iUserIndex)
	{
		 
	}
	 
	@Override
	public  void x2lib_P2PSetName(int count, String names)
	{
			
	}
	@Override
	public  void x2lib_P2PSetFeature(int errorvalue, String channel)
	{
		
	}
	@Override
	public  void x2lib_P2PGetAlarm(String channel)
    {
		
    }
	@Override
   	public  void x2lib_P2PStartSetFeature()
    {
    	
    }
	@Override
    public  void x2lib_P2PStartSetName()
    {
    	
    }


}
