/*
 * Lets the user view, edit, test and delete one stored camera or recorder entry. onCreate unpacks
 * the 41-value row passed in the "camera_list" extra into fields and widgets. The test button
 * copies the edited fields back and starts background tasks that fetch a snapshot and probe the
 * device's features, while a Handler-posted runnable polls status_mode and load_feature_flag to
 * show the result. Saving or deleting writes the row and its child rows through DBApi. When
 * connection details change, a worker thread first unsubscribes push alarms with the values
 * captured at open (the *_src fields), then subscribes with the edited ones. A changed device type
 * instead stores the edits in shared preferences and hands over to TestConnectionActivity, whose
 * return values 1 to 4 close this screen.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvovio.APNS2Api.APNS2Api;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.viewer.ipvideo.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the P2P and APNS2 listener interfaces; most P2P callbacks have empty bodies, three
 * only set p2p_progress, and p2p_JPushMessage_callback tracks connection state.
 */
public class EditDeviceActivity  extends Activity implements P2PNVRInterface, APNS2ApiListener  
{
	private static final String 	TAG                   			  		= "[EditDeviceActivity]";
	
	/**
	 * Name of the shared preferences file that supplies language, time format, push token, push
	 * account defaults and network mode, and that save_login_info writes to.
	 */
	String							PREF_INITINFO						  = "LILIN_H264_INITINFO";

	TextView						title_textview						  = null;

	Context							ctx									  = null;
	TextView						test_textview						  = null;
	TextView 						test_info_label 					  = null;
	Button							back_button							  = null;
	Button							del_button							  = null;

	Button							plain_text_button		  	  			 = null;
	
	Button							test_button							  = null;
	Button							sd_card_button						  = null;
	Button							digital_output_button				  = null;	
	Button							motion_detection_button				 = null;
	
	EditText						url_edittext						  = null;
	EditText						port_edittext						  = null;

	EditText				 		 	username_edittext					 = null;

	EditText						cam_no_edittext						 = null;
	EditText						password_edittext					  = null;
	EditText							device_name_edittext				= null;

	TextView						status_info_textview				 = null;
	ImageView						snapshot_imageview					  = null;

	TextView						DeviceNameTextView					 = null;
	TextView						UrlTextView							  = null;
	TextView						PortTextView						  = null;
	TextView						UsernameTextView					  = null;
	TextView						PasswordTextView					  = null;
	TextView						CamNoTextView						  = null;
	TextView						StatusTextView						  = null;
	TextView						MotionDetectionTextView				 = null;
	TextView						SDCardTextView						  = null;
	TextView						AudioTextView						  = null;
	
	TextView						audio_textview 						 = null;
	TextView						sdcard_textview 					= null;
	TextView						DigitalOutputTextView			   = null;
	
	LinearLayout						port_line_LinearLayout			  = null;
	LinearLayout					PortLinearLayout					  = null;
	
	LinearLayout					StatusLinearLayout					 = null;
	
	LinearLayout					status_line_LinearLayout			   = null;
	LinearLayout					MotionDetectionLinearLayout			 = null;	
	LinearLayout						motion_detection_line_LinearLayout  	= null;
	
	LinearLayout					SDCardLinearLayout					   = null;
	
	LinearLayout							sd_card_line_LinearLayout			  = null;
	LinearLayout					AudioLinearLayout					  = null;
	
	LinearLayout					audio_line_LinearLayout				  = null;
	LinearLayout					DigitalOutputLinearLayout			   = null;
	
	LinearLayout							digital_output_line_LinearLayout	 = null;

	LinearLayout					CamNoLinearLayout					   = null;
	LinearLayout					CamNoLineLinearLayout				  = null;

	LinearLayout					AILayout							  = null;
	TextView						AITextView							  = null;
	LinearLayout					ai_line_LinearLayout				  = null;
	LinearLayout					DeviceNotificationLayout			  = null;
	TextView						DeviceNotificationTextView			  = null;
	LinearLayout					device_notification_line_LinearLayout = null;

	Button				 			device_notification_button			 = null;
	Button							ai_button							  = null;
	
	/**
	 * Url_src, Port_src and the other *_src fields keep the values the screen opened with.
	 * DelAlarmThreadFunc unsubscribes with them, and the save and delete paths compare the edit
	 * fields against them to decide whether to resubscribe.
	 */
	String							Url_src								= "";
	String							Port_src							="80";
	
	/**
	 * Working copies filled from the row in onCreate and refreshed from the edit fields by
	 * test_button_click; GetSnapTask and SetNotificationTask read these instead of the widgets.
	 */
	String							CameraName							= "";
	String							Username							= "";
	String							Password							= "";
	
	String							Url									= "";
	String							Port								="80";
	
	/**
	 * One-based camera number as shown in cam_no_edittext; the row stores it zero-based, so
	 * onCreate adds one and every task subtracts one again before talking to the device.
	 */
	String							Channel								= "0";
	/**
	 * Stored device type code. The feature tasks may overwrite it, and a value that then differs
	 * from DeviceType_src makes ok_button_click hand over to TestConnectionActivity instead of
	 * saving directly.
	 */
	String							DeviceType							= "0";
	
	/**
	 * Device class text from the row or from get_sys_feature. "DVR", "NVR", "CMX", "NAV" or an
	 * empty value hide the motion toggle in onCreate, and the same values choose the alarm calls
	 * in SetNotificationTask.
	 */
	String							cam_device_type						= "";
	String							cam_device_name						= "";
	String							cam_sys_feature						= "";
	String							cam_version							= "";
	String							cam_MAC_address						= "";
	
	/**
	 * Set to 1 when DeviceType is "3"; it hides the port, status and feature rows, and motion
	 * changes are then stored with the row but not sent to the device.
	 */
	int								p2p_mode							= 0;
	
	/**
	 * Cleared when LoadDeviceTypeTask starts and set when it ends. StatusTimer waits for it before
	 * showing a snapshot, and update_FatherAndChild takes the probed type, name, feature, version
	 * and MAC values only while it is true.
	 */
	boolean							load_feature_flag					= false;
	boolean							plain_text_flag						= false;
	
	/**
	 * Rebuilt by get_child_device_list and emptied again by its callers after use; each entry has
	 * the same 41-value layout as father_device.
	 */
	ArrayList<ArrayList<Object>>			child_device_list					= null;

	
	Handler							status_timer						= new Handler();
	/**
	 * Snapshot decoded by GetSnapTask; onPreExecute clears it, so a failed test never shows the
	 * image from an earlier run.
	 */
	Bitmap 							load_image						 	= null;
	
	/**
	 * Outcome of the last test: 0 while waiting, 1 for an authentication failure, 2 for a decoded
	 * snapshot and 3 for a URL or port failure, matching the texts set_status_info prints.
	 */
	int								status_mode							= 0;
	
	int								language_flag						= 0;
	
	Handler							test_info_timer						= new Handler();
	
	/**
	 * Feature flags loaded from the row, changed by the feature probe and the motion button, and
	 * written back by update_FatherAndChild; 1 means on.
	 */
	int								MotionDetectionFlag					= 0;
	int								SDCardFlag							= 0;
	/**
	 * 1 is shown as one-way audio, 2 as two-way and any other value as none.
	 */
	int								AudioFlag							= 0;
	int								DigitalOutputFlag					= 0;
	int								RTSPMODE							= 0;
	
	/**
	 * Stream profile and video size of the smaller stream picked by find_sencode_info_sd; the
	 * fields ending in 2 hold the larger stream picked by find_sencode_info_hd.
	 */
	int								I_STREAMPROFILE						= 0;
	int								I_STREAMPROFILE2					= 0;		
	int								I_VIDEOWIDTH						= 0;
	int								I_VIDEOHEIGHT						= 0;
	int								I_VIDEOFPS							= 0;
	int								I_VIDEOWIDTH2						= 0;
	int								I_VIDEOHEIGHT2						= 0;
	int								I_VIDEOFPS2							= 0;
	
	/**
	 * Recording range as decimal strings of get_utc_time values, plus the check time from
	 * get_time; set_layout parses them with Long.parseLong, so each must be empty or hold only
	 * digits.
	 */
	String							T_RECSTARTTIME						= "";
	String							T_RECENDTIME						= "";
	String							T_CHECKTIME							= "";
	
	int								I_PNS2FLAG							= 0;
	int								I_P2P2FLAG							= 0;

	int								I_AIFLAG							= 0;
	int								I_FATHERID							= 0;
	
	/**
	 * Parent row id from column 18: 0 marks a top-level entry whose children get its connection
	 * fields on save, any other value marks a child whose connection fields are locked.
	 */
	int								FATHERID							= 0;
	
	/**
	 * Recorder alarm settings read by LoadDeviceTypeTask and reused by SetNotificationTask, which
	 * fetches them itself only while this is still null.
	 */
	H264NvrAlarmData				alarm_data 							= null;
	/**
	 * -1 means the camera's motion alarm has not been read yet; SetNotificationTask reads it once
	 * and afterwards keeps it equal to the value it last wrote.
	 */
	int								ipcam_alarm_value					= -1;
	
	String[]						nvr_cam_name_list					= null;
	String[]						nvr_cam_status_list					= null;
	ArrayList<String>				nav_cam_name_list					= null;
	
	H264SysFeature[]				cam_sys_feature_list				= null;
	ArrayList<Integer>				nav_active_channel_list				= null;

	/**
	 * Row passed in by the caller: index 0 is the row id, and indices 1 to 40 follow the database
	 * columns in the same order update_camera writes them back.
	 */
	ArrayList<Object>				father_device						= null;
	
	/**
	 * 0 prints year/month/day, 2 prints day/month/year and any other value month/day/year;
	 * load_system_info supplies 1 when nothing is stored.
	 */
	int								SelectTimeFormat					= 1;
	
	/**
	 * While false, LoadSysFeatureTask treats a device that reports no device type as an IP camera
	 * instead of checking its model.
	 */
	boolean menu_io_control_enable_flag  = false;
	
	int 							RowID	 							= 0;
	
	String							Username_src						= "";
	String							Password_src						= "";
	
	int 							Channel_src 						= 0;
	String							DeviceType_src						= "";
	
	/**
	 * Push token read from preferences; both alarm thread functions return at once when it is
	 * empty.
	 */
	String							device_token						= "";
	String							MAC_address_src						= "";
	int 							pns_2_flag_src 						= 0;
	int 							p2p_2_flag_src 						= 0;	
	
	int 							FATHERID_src						= 0;

	/**
	 * Account used for APNS2 check and uncheck calls; the alarm functions load it through
	 * load_pns_default_info the first time it is needed while still empty.
	 */
	String							pns_default_username 				= "";
	String							pns_default_password				= "";
	int 							cloud_notification_flag				= 0;
	
	/**
	 * Used by add_tutk_p2p_alarm and del_tutk_p2p_alarm for devices whose type code is 5.
	 */
	TUTKPush						tutk_push 							= new TUTKPush();       

	P2PServer						p2p_server							= null;

	String							P2P_CamID							= "";
	String							P2P_Username						= "";
	String							P2P_Password						= "";

	int								P2P_channel							= 0;
	int[]							 p2p_channel_list				  =  new int[32];

	/**
	 * Connection progress in percent, raised step by step by p2p_JPushMessage_callback and set to
	 * 80, 90 and 100 by the three data callbacks.
	 */
	float							p2p_progress						= 0;
	boolean							p2p_mode_mode_flag					= false;
	boolean							relay_mode_flag						= false;
	
	boolean	p2p_offline_flag				  = false;
	int		p2p_error_code						= 0;
	
	boolean							local_area_network_mode				= false;
	
	int								notification_flag					= 0;

	/**
	 * Column 14 reduced to 0 or 1; ok_button_click compares it with src_DeviceNotificationFlag and
	 * update_FatherAndChild stores it as I_ENABLEMOTION.
	 */
	int								DeviceNotificationFlag				= 0;
	int								src_DeviceNotificationFlag			= 0;
	
	ArrayList<ArrayList<Object>>	del_alarm_list						= null;
	
	/**
	 * Hides the test hint; onCreate posts it 3 seconds after the screen opens and onDestroy
	 * removes a pending run.
	 */
	private Runnable TestInfoTimer = new Runnable() 
	{
	   	 @Override
	   	    public void run() 
	   	    {
	   		test_info_label.setVisibility(View.INVISIBLE);
			}
	};
	
	// Polls the snapshot result and shows or hides the preview image
	private Runnable StatusTimer = new Runnable() 
	{
  	 @Override
  	    public void run() 
  	    {
		switch (status_mode)
		{
		// Authentication failure: stop polling and hide the preview, then reset to the waiting
		// state.
		case 1:
			status_timer.removeCallbacks(StatusTimer);
			if (snapshot_imageview.getVisibility()!=View.INVISIBLE)
				snapshot_imageview.setVisibility(View.INVISIBLE);
			status_mode=0;
			break;
		case 2:
			// A decoded snapshot is shown only after LoadDeviceTypeTask has set load_feature_flag;
			// until then the runnable re-posts itself every 300 ms.
			if (load_feature_flag==true)
			{
				status_timer.removeCallbacks(StatusTimer);
				
				if (load_image!=null)
					snapshot_imageview.setImageBitmap(load_image);
				if (snapshot_imageview.getVisibility()!=View.VISIBLE)
					snapshot_imageview.setVisibility(View.VISIBLE);			
				status_mode=0;
			}
			else
				status_timer.postDelayed(StatusTimer, 300);
	  		break;
	  		
		// URL or port failure is handled like an authentication failure: no preview.
		case 3:
			status_timer.removeCallbacks(StatusTimer);
			if (snapshot_imageview.getVisibility()!=View.INVISIBLE)
				snapshot_imageview.setVisibility(View.INVISIBLE);
			status_mode=0;
			break;
			
		// status_mode 0 means GetSnapTask has not reported yet, so polling continues every 300 ms.
		default:
			status_timer.postDelayed(StatusTimer, 300);
			break;
		}		
	    }
	};
		
	String							date_str1							= "";
	String							date_str2							= "";
			
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, since window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
       		 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        menu_io_control_enable_flag  = false;
        
        setContentView(R.layout.edit_device_main);

        title_textview = (TextView)findViewById(R.id.title_textview);
		
		title_textview.setGravity(Gravity.CENTER);
        
        ctx 							=this;

        // Language, time format and push token must be loaded before any label or date text is
        // built below.
        load_system_info();
        
        load_local_area_network_mode();
        
        // The caller passes a DataList whose first entry is the row being edited; any further
        // entries are ignored.
        DataList data = (DataList) getIntent().getSerializableExtra("camera_list");
     
        // With an empty list every field keeps its default and the edit fields show those
        // defaults.
        if (data.list.size()>0)
        {
	        father_device = data.list.get(0);
		        
	        RowID 													=	(Integer) father_device.get(0);
	        Url 													=	(String) father_device.get(2);			
	     
	        // Column 12 holds the port as an integer; it is kept as text because the edit field
	        // and the comparisons work on strings.
	        Port			 										=	Integer.toString(((Integer) father_device.get(12)).intValue());
	        Username_src												=	Username													=	(String) father_device.get(3);									
	        Password_src												=	Password													=	(String) father_device.get(4);

	      
	        CameraName 												=	(String) father_device.get(1);
	        DeviceType_src										=	DeviceType																						=	(String) father_device.get(5);
	        
	        cam_device_type													=	(String) father_device.get(8);
	        
	        int int_value;
	        // Column 13 is the zero-based channel; int_value++ gives the one-based number shown,
	        // so a stored 0 appears as "1".
	        Channel_src 	                     					    = int_value											=	(Integer) father_device.get(13);
	        int_value++;
	        Channel																							= String.format("%d",int_value);			  	            	
	        
	        MAC_address_src													=	(String) father_device.get(11);	
	        pns_2_flag_src													=	(Integer) father_device.get(38);	
	        p2p_2_flag_src													=	(Integer) father_device.get(39);	
	        // FATHERID is compared and edited later, FATHERID_src keeps the value at open for
	        // DelAlarmThreadFunc.
	        FATHERID_src = FATHERID											=	(Integer) father_device.get(18);	     	
	        
	        // Connection values at open, used later to detect whether the user changed the
	        // address.
	        Url_src = Url;
	    	Port_src = Port;
	    		    	
	    	if (DeviceType.equals("3")==true)
	    		p2p_mode = 1;		

	    	MotionDetectionFlag 											=	(Integer) father_device.get(15);
	    	SDCardFlag														=	(Integer) father_device.get(23);
	    	AudioFlag													=	(Integer) father_device.get(24);	 								
	        DigitalOutputFlag													=	(Integer) father_device.get(25);

	        // Any non-zero value in column 14 counts as notifications enabled.
	        int int_flag																				= 	(Integer) father_device.get(14);
	        
	        if (int_flag==0)
	        	DeviceNotificationFlag = 0;
	        else
	        	DeviceNotificationFlag = 1;
	        	
	    
	    	// Kept so ok_button_click can tell whether the notification setting changed during
	    	// this visit.
	    	src_DeviceNotificationFlag = DeviceNotificationFlag;
	    	
	    	RTSPMODE 														= 	(Integer) father_device.get(26);
	        I_STREAMPROFILE													=	(Integer) father_device.get(27);
	        I_STREAMPROFILE2												=	(Integer) father_device.get(28);
	        I_VIDEOWIDTH													=	(Integer) father_device.get(29);
	        I_VIDEOHEIGHT													=	(Integer) father_device.get(30);
	        I_VIDEOFPS														=	(Integer) father_device.get(31);
	        I_VIDEOWIDTH2													=	(Integer) father_device.get(32);
	        I_VIDEOHEIGHT2													=	(Integer) father_device.get(33);
	        I_VIDEOFPS2														=	(Integer) father_device.get(34);
	        T_RECSTARTTIME													=	(String) father_device.get(35);
	        T_RECENDTIME													=	(String) father_device.get(36);
	        T_CHECKTIME														=	(String) father_device.get(37);
	        I_PNS2FLAG														=	(Integer) father_device.get(38);
	        I_P2P2FLAG														=	(Integer) father_device.get(39);	        
	        
	        I_AIFLAG														=	(Integer) father_device.get(40);
	        I_FATHERID = FATHERID;
	      	
	    	// The P2P fields mirror the connection fields of the row.
	    	P2P_CamID = Url;
	    	P2P_Username = Username;
	    	P2P_Password = Password;
	    	P2P_channel =	int_value; 
	      
	      	for (int k=0;k<32;k++)
	        	p2p_channel_list[k] = 0;

            for (int k=0;k<32;k++)
            	p2p_channel_list[k] = 1;       
	
            for (int k=0;k<32;k++)
            	p2p_channel_list[k] = p2p_channel_list[k] = 1;        	
        }
        
        // The back button saves: its click handler calls ok_button_click before closing.
        back_button = (Button)findViewById(R.id.back_button);
        back_button.setOnClickListener(new button_listener());
		
		
		del_button = (Button)findViewById(R.id.del_button);
		del_button.setOnClickListener(new button_listener());		

   
	    // Edit fields are drawn at 70 percent opacity.
	    url_edittext = (EditText)findViewById(R.id.url_edittext);
	    url_edittext.setText(Url);
	    url_edittext.setAlpha((float) 0.7);
	    
	    port_edittext = (EditText)findViewById(R.id.port_edittext);	    
	    port_edittext.setText(Port);
	    port_edittext.setAlpha((float) 0.7);
	    	    
	    username_edittext = (EditText)findViewById(R.id.username_edittext);	    
	    username_edittext.setText(Username);
	    username_edittext.setAlpha((float) 0.7);
	    

	    cam_no_edittext = (EditText)findViewById(R.id.cam_no_edittext);	    
	    cam_no_edittext.setText(Channel);
	    cam_no_edittext.setAlpha((float) 0.7);
	    
	    password_edittext = (EditText)findViewById(R.id.password_edittext);	    
		
	    password_edittext.setText(Password);
	    password_edittext.setAlpha((float) 0.7);
	    		
	    device_name_edittext = (EditText)findViewById(R.id.device_name_edittext);
	    device_name_edittext.setText(CameraName);
	    device_name_edittext.setAlpha((float) 0.7);
  
		plain_text_button = (Button)findViewById(R.id.plain_text_button);
		plain_text_button.setOnClickListener(new button_listener());
	    
	    DeviceNameTextView = (TextView)findViewById(R.id.DeviceNameTextView);

	    UrlTextView = (TextView)findViewById(R.id.UrlTextView);
	    
	    PortTextView = (TextView)findViewById(R.id.PortTextView);
	    
	    UsernameTextView = (TextView)findViewById(R.id.UsernameTextView);
	    
	    PasswordTextView = (TextView)findViewById(R.id.PasswordTextView);
	    
		CamNoTextView = (TextView)findViewById(R.id.CamNoTextView);
	    
	    StatusTextView = (TextView)findViewById(R.id.StatusTextView);
	    
	    MotionDetectionTextView = (TextView)findViewById(R.id.MotionDetectionTextView);
	    
	    SDCardTextView = (TextView)findViewById(R.id.SDCardTextView);
	    
	    AudioTextView = (TextView)findViewById(R.id.AudioTextView);
	    

	    audio_textview = (TextView)findViewById(R.id.audio_textview);
	    audio_textview.setAlpha((float) 0.7);
	    

	    sdcard_textview = (TextView)findViewById(R.id.sdcard_textview);
	    sdcard_textview.setAlpha((float) 0.7);

	    
	    DigitalOutputTextView = (TextView)findViewById(R.id.DigitalOutputTextView);
	    

	    port_line_LinearLayout = (LinearLayout)findViewById(R.id.port_line_LinearLayout);

	    StatusLinearLayout = (LinearLayout)findViewById(R.id.StatusLinearLayout);
	    
	    status_line_LinearLayout = (LinearLayout)findViewById(R.id.status_line_LinearLayout);
	    
	    MotionDetectionLinearLayout = (LinearLayout)findViewById(R.id.MotionDetectionLinearLayout);
	    
	    
	    motion_detection_line_LinearLayout = (LinearLayout)findViewById(R.id.motion_detection_line_LinearLayout);
	    
	    SDCardLinearLayout = (LinearLayout)findViewById(R.id.SDCardLinearLayout);
	    
	    sd_card_line_LinearLayout = (LinearLayout)findViewById(R.id.sd_card_line_LinearLayout);
	    
	    AudioLinearLayout = (LinearLayout)findViewById(R.id.AudioLinearLayout);
	    
	    
	    audio_line_LinearLayout = (LinearLayout)findViewById(R.id.audio_line_LinearLayout);
	    DigitalOutputLinearLayout = (LinearLayout)findViewById(R.id.DigitalOutputLinearLayout);
	    
	    digital_output_line_LinearLayout = (LinearLayout)findViewById(R.id.digital_output_line_LinearLayout);
	    
	    
        
        test_button = (Button)findViewById(R.id.test_button);
        test_button.setOnTouchListener(new button_touch_listener());
   
        digital_output_button = (Button)findViewById(R.id.digital_output_button);
        // Digital output and SD card buttons are dimmed to 30 percent, and set_layout disables
        // them, so they only display state.
        digital_output_button.setAlpha((float) 0.3);
        digital_output_button.setOnClickListener(new button_listener());

        motion_detection_button = (Button)findViewById(R.id.motion_detection_button);
        motion_detection_button.setOnClickListener(new button_listener());
        
        sd_card_button = (Button)findViewById(R.id.sd_card_button);
        sd_card_button.setAlpha((float) 0.3);
        sd_card_button.setOnClickListener(new button_listener());        
      
        snapshot_imageview = (ImageView)findViewById(R.id.snapshot_imageview); 
        snapshot_imageview.setScaleType(ImageView.ScaleType.FIT_XY);
        
        status_info_textview = (TextView)findViewById(R.id.status_info_textview);
        
        test_textview = (TextView)findViewById(R.id.test_textview);
        test_info_label = (TextView)findViewById(R.id.test_info_label);
        
        // Converts the one-based Channel to the zero-based string used in snapshot cache names;
        // unparsable text falls back to 0, so "3" gives "2" and "0" stays "0".
        int show_channel 		= 0;
        
        if (Channel!=null && Channel.length()>0)
        {
        	try
        	{
        		show_channel = Integer.parseInt(Channel);
        	}
			catch (NumberFormatException e) 
			{
				
			}
			if (show_channel>0)
				show_channel--;
        }

        
        String stream_channel_src	= Integer.toString(show_channel);

        // Shows the snapshot cached by an earlier test, if a file for this URL, port and channel
        // exists.
        String fname = read_snap_filename(Url,Port,stream_channel_src);
	    if (fname!=null)
	    {
	        Bitmap temp_bitmap =  decode_jpeg_file(fname);
	        if (temp_bitmap!=null)
	        	snapshot_imageview.setImageBitmap(temp_bitmap);
	    }
	        
        // Builds the recording-range text and feature buttons from the values just loaded.
        set_layout();

	         		
		test_info_timer.removeCallbacks(TestInfoTimer);
	    test_info_timer.postDelayed(TestInfoTimer, 3000);
	    
		CamNoLinearLayout = (LinearLayout)findViewById(R.id.CamNoLinearLayout);
	    CamNoLineLinearLayout = (LinearLayout)findViewById(R.id.CamNoLineLinearLayout);
	    PortLinearLayout = (LinearLayout)findViewById(R.id.PortLinearLayout);
		
	    
        
	    // A top-level entry has no camera number to edit, so that row is hidden.
	    if (FATHERID==0)
	    {
	    	CamNoLinearLayout.setVisibility(View.GONE);
	    	CamNoLineLinearLayout.setVisibility(View.GONE);
	    }
	    
	    // A child's connection is copied down from its parent by update_FatherAndChild, so its
	    // connection fields are read-only here.
	    if (FATHERID!=0)
	    {
	    	url_edittext.setEnabled(false);
		    port_edittext.setEnabled(false);
		    cam_no_edittext.setEnabled(false);
		    username_edittext.setEnabled(false);	    
		    password_edittext.setEnabled(false);
	    }
	    	    
	    // P2P entries are addressed by an account instead of an IP or DNS name and have no port,
	    // status or feature rows.
	    if (p2p_mode == 1)
	    {
	    	UrlTextView.setText(R.string.p2p_account);
  	
	    	url_edittext.setHint(R.string.enter_p2p_account_for_the_camera);
	    	
	    	PortLinearLayout.setVisibility(View.GONE);
	    	port_line_LinearLayout.setVisibility(View.GONE);
	    	motion_detection_button.setVisibility(View.GONE);
	        test_textview.setVisibility(View.INVISIBLE);
	        test_button.setVisibility(View.INVISIBLE);
	 	    
	  	      StatusTextView.setVisibility(View.INVISIBLE);
	  	      status_info_textview.setVisibility(View.INVISIBLE);
		   StatusLinearLayout.setVisibility(View.GONE);
		   status_line_LinearLayout.setVisibility(View.GONE);
		   
		   MotionDetectionTextView.setVisibility(View.INVISIBLE);
		   motion_detection_button.setVisibility(View.INVISIBLE);
		   MotionDetectionLinearLayout.setVisibility(View.GONE);	
		   motion_detection_line_LinearLayout.setVisibility(View.GONE);
		   
		   SDCardTextView.setVisibility(View.INVISIBLE);
	   
		   sdcard_textview.setVisibility(View.INVISIBLE);
		   sd_card_button.setVisibility(View.INVISIBLE);
		   SDCardLinearLayout.setVisibility(View.GONE);	
		   sd_card_line_LinearLayout.setVisibility(View.GONE);			   

		   AudioTextView.setVisibility(View.INVISIBLE);
		   audio_textview.setVisibility(View.INVISIBLE);
		   AudioLinearLayout.setVisibility(View.GONE);	
		   audio_line_LinearLayout.setVisibility(View.GONE);	 
		   
		   DigitalOutputTextView.setVisibility(View.INVISIBLE);
		   digital_output_button.setVisibility(View.INVISIBLE);
		   DigitalOutputLinearLayout.setVisibility(View.GONE);	
		   digital_output_line_LinearLayout.setVisibility(View.GONE);	   		   
	    }
	    else
	    {
		   	UrlTextView.setText(R.string.ip_dns);
		    url_edittext.setHint(R.string.enter_IP_DNS_for_the_camera);
	    }
	    
	    // Recorders and entries whose device class is unknown get no motion toggle.
	    if (cam_device_type.equals("DVR") || cam_device_type.equals("NVR") || cam_device_type.equals("NAV") || cam_device_type.equals("CMX") || cam_device_type.isEmpty())
	    {
		   MotionDetectionTextView.setVisibility(View.INVISIBLE);
		   motion_detection_button.setVisibility(View.INVISIBLE);
		   MotionDetectionLinearLayout.setVisibility(View.GONE);	
		   motion_detection_line_LinearLayout.setVisibility(View.GONE);			   
	    }
    
     
	    
		set_language();
		
		
		// The feature probe runs at open only for entries with neither a username nor a password;
		// LoadDeviceTypeTask, started by the test button, covers every entry.
		if (Username.length()==0 && Password.length()==0)
	   	  new LoadSysFeatureTask().execute("");

     
    }
    
    
    /**
     * Rebuilds the recording-range text and the feature button states from the current fields;
     * runs at creation and on each configuration change.
     */
    void set_layout()
    {
        date_str1 = "";
        date_str2 = "";
	    
        long T_RECSTARTTIME_long = 0;
        
        long T_RECENDTIME_long = 0;
        
		// Empty strings leave the times at 0, and a zero end produces no range text at all.
		if (T_RECSTARTTIME.length()>0)
			T_RECSTARTTIME_long = Long.parseLong(T_RECSTARTTIME);

		if (T_RECENDTIME.length()>0)
			T_RECENDTIME_long = Long.parseLong(T_RECENDTIME);
		
		 StreamTool stream_tool = new 	StreamTool();
		 
	    H264Date T_RECSTARTTIME_DATE = stream_tool.get_time_data(T_RECSTARTTIME_long);
	    H264Date T_RECENDTIME_DATE = stream_tool.get_time_data(T_RECENDTIME_long);
	    
	    // A range is printed only when both ends are positive. date_str1 breaks the line after the
	    // tilde and shortens years with year%2000 (2000+n prints as n); date_str2 stays on one
	    // line with the full year. %02d pads minutes, so minute 5 prints as 05.
	    if (T_RECSTARTTIME_long>0 && T_RECENDTIME_long>0)
	    {
		    switch (SelectTimeFormat)
		    {
		    	case 0:
		  		     
		    		date_str1 = String.format("%d/%d/%d %d:%02d~\n%d/%d/%d %d:%02d",
		    				T_RECSTARTTIME_DATE.year%2000, T_RECSTARTTIME_DATE.month,T_RECSTARTTIME_DATE.day,T_RECSTARTTIME_DATE.hour,T_RECSTARTTIME_DATE.min,
		    				T_RECENDTIME_DATE.year%2000, T_RECENDTIME_DATE.month,T_RECENDTIME_DATE.day,T_RECENDTIME_DATE.hour,T_RECENDTIME_DATE.min);			 
		    		date_str2 = String.format("%d/%d/%d %d:%02d~%d/%d/%d %d:%02d",
		    				T_RECSTARTTIME_DATE.year, T_RECSTARTTIME_DATE.month,T_RECSTARTTIME_DATE.day,T_RECSTARTTIME_DATE.hour,T_RECSTARTTIME_DATE.min,
		    				T_RECENDTIME_DATE.year, T_RECENDTIME_DATE.month,T_RECENDTIME_DATE.day,T_RECENDTIME_DATE.hour,T_RECENDTIME_DATE.min);
		    		break;
		    
		    	case 2:
		    		date_str1 = String.format("%d/%d/%d %d:%02d~\n%d/%d/%d %d:%02d",
		    				T_RECSTARTTIME_DATE.day, T_RECSTARTTIME_DATE.month,T_RECSTARTTIME_DATE.year%2000, T_RECSTARTTIME_DATE.hour,T_RECSTARTTIME_DATE.min,
		    				T_RECENDTIME_DATE.day, T_RECENDTIME_DATE.month,T_RECENDTIME_DATE.year%2000, T_RECENDTIME_DATE.hour,T_RECENDTIME_DATE.min);				 
		    		date_str2 = String.format("%d/%d/%d %d:%02d~%d/%d/%d %d:%02d",
		    				T_RECSTARTTIME_DATE.day, T_RECSTARTTIME_DATE.month,T_RECSTARTTIME_DATE.year, T_RECSTARTTIME_DATE.hour,T_RECSTARTTIME_DATE.min,   				 
		    				T_RECENDTIME_DATE.day, T_RECENDTIME_DATE.month,T_RECENDTIME_DATE.year, T_RECENDTIME_DATE.hour,T_RECENDTIME_DATE.min);
		    		break;
		    		
		    	default:
		    		date_str1 = String.format("%d/%d/%d %d:%02d~\n%d/%d/%d %d:%02d",
		    				T_RECSTARTTIME_DATE.month, T_RECSTARTTIME_DATE.day,T_RECSTARTTIME_DATE.year%2000, T_RECSTARTTIME_DATE.hour,T_RECSTARTTIME_DATE.min,
		    				T_RECENDTIME_DATE.month, T_RECENDTIME_DATE.day,T_RECENDTIME_DATE.year%2000, T_RECENDTIME_DATE.hour,T_RECENDTIME_DATE.min);				 
		    		date_str2 = String.format("%d/%d/%d %d:%02d~%d/%d/%d %d:%02d",
		    				T_RECSTARTTIME_DATE.month, T_RECSTARTTIME_DATE.day,T_RECSTARTTIME_DATE.year, T_RECSTARTTIME_DATE.hour,T_RECSTARTTIME_DATE.min,
		    				T_RECENDTIME_DATE.month, T_RECENDTIME_DATE.day,T_RECENDTIME_DATE.year, T_RECENDTIME_DATE.hour,T_RECENDTIME_DATE.min);					    		
		  	        break;	
		    	}	    	
	    }
        // Portrait (width less than height) gets the two-line text, landscape the one-line text.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);

		if (point.x < point.y) 
    		sdcard_textview.setText(date_str1);
		else	 
			sdcard_textview.setText(date_str2); 

	    if (AudioFlag==1)
	      	audio_textview.setText(R.string.one_way);
	    else 
	      if (AudioFlag==2)
	    	audio_textview.setText(R.string.two_way);
	      else
	    	audio_textview.setText(R.string.none);

		
		if (DigitalOutputFlag==1)
			digital_output_button.setBackgroundResource(R.drawable.bottom_on_blue);
		else
			digital_output_button.setBackgroundResource(R.drawable.bottom_off_white);
		
		// Display only: this button cannot be toggled by the user.
		digital_output_button.setEnabled(false);
		
		if (SDCardFlag==1)
			sd_card_button.setBackgroundResource(R.drawable.bottom_on_blue);
		else
			sd_card_button.setBackgroundResource(R.drawable.bottom_off_white);
		sd_card_button.setEnabled(false);

		if (MotionDetectionFlag==1)
			motion_detection_button.setBackgroundResource(R.drawable.bottom_on_blue);
		else
			motion_detection_button.setBackgroundResource(R.drawable.bottom_off_white);
		
		
		// Motion detection is the only feature button left enabled.
		motion_detection_button.setEnabled(true);

	    
    }

    @Override
	protected void onDestroy() 
	{
	    super.onDestroy();
	    // Removes a pending hide of the test hint so it cannot run after the activity is gone.
	    test_info_timer.removeCallbacks(TestInfoTimer);
	}  


    void test_button_touchdown()
    {
    	// Highlights the test button while it is pressed.
    	test_textview.setTextColor(getResources().getColor(R.color.lilinBlue));
		test_button.setBackgroundResource(R.drawable.test_blue);	
	    // getCurrentFocus can be null, so the soft keyboard is hidden only when some view holds
	    // focus.
	    if (getCurrentFocus()!=null)
	    {
		    InputMethodManager keyManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    keyManager.hideSoftInputFromWindow( getCurrentFocus().getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);   
	    }
		
    }
    
    
    /**
     * Restores the idle look, then runs the test on release rather than on press.
     */
    void test_button_touchup()
    {
    	test_textview.setTextColor(getResources().getColor(R.color.lilinWhite));
		test_button.setBackgroundResource(R.drawable.test_white);
		
		test_button_click();
    }
    
    
    /**
     * Toggles MotionDetectionFlag and its button image. In direct mode SetNotificationTask pushes
     * the new state to the device; in P2P mode the state is only saved with the row.
     */
    void motion_detection_button_click()
    {
    	
    	if (MotionDetectionFlag==1)
		{
    		MotionDetectionFlag=0;
			motion_detection_button.setBackgroundResource(R.drawable.bottom_off_white);
		}
		else
		{
			MotionDetectionFlag=1;
			motion_detection_button.setBackgroundResource(R.drawable.bottom_on_blue);
		}
    	
		if (p2p_mode==0)
			new SetNotificationTask().execute("");
	    	
    }
    
    
    /**
     * Copies the edit fields into the working fields that the tasks read, then starts the status
     * poll, the snapshot fetch and the feature probe, which run concurrently.
     */
    void test_button_click()
    {
    	String test_str = getResources().getString(R.string.test);
    	status_info_textview.setText(test_str+"...");
    	
    	CameraName 		= device_name_edittext.getText().toString();
    	Url 			= url_edittext.getText().toString();
    	
    	// P2P entries have no port, so Port keeps its loaded value there.
    	if (p2p_mode==0)
    		Port 		= port_edittext.getText().toString();
    	
    	Username 		= username_edittext.getText().toString();
    	Password 		= password_edittext.getText().toString();
    	Channel 		= cam_no_edittext.getText().toString();
    	
    	// Removing before posting keeps repeated taps from starting a second poll chain.
    	if (status_timer!=null)
    		status_timer.removeCallbacks(StatusTimer);
    	
    	status_timer.postDelayed(StatusTimer, 300);
    	
    	// Sets status_mode and load_image, which StatusTimer polls.
    	new GetSnapTask().execute("");
    	
    	getCameraURL(url_edittext.getText().toString());
    	username_edittext.getText().toString();
    	password_edittext.getText().toString();
    	port_edittext.getText().toString();
    	
    	// Sets load_feature_flag when done, which StatusTimer also waits for.
    	new LoadDeviceTypeTask().execute("");
    }
    

    void digital_output_button_click()
    {
    }
    
    void sd_card_button_click()
    {
    }
    
    
    void device_notification_button_click()
    {
    	
    }
    
    void ai_button_click()
    {
    	
    }


    // Returns [device count, favorite id] for each favorite view that is not of type 3
    ArrayList<ArrayList<Object>> get_view_list()
    {
    	// Favorites of type 3 are left out, so del_button_click never considers them.
    	ArrayList<ArrayList<Object>> view_list = new ArrayList<ArrayList<Object>>();
    	
    	DBApi db_api = new DBApi(this);
    	db_api.open();
    	
    	if (db_api.GetFavoriteListLength()!=0)
    	{
    		Cursor favorite_cursor = db_api.GetFavoriteList();
    		
    		favorite_cursor.moveToFirst();
    		while (favorite_cursor.isAfterLast() == false)
    		{
    			ArrayList<Object> one_view = new ArrayList<Object>();
    			
    			int length 			= 0;
    			int favorite_id 	= favorite_cursor.getInt(0);
    			
    			if (favorite_cursor.getInt(3)!=3)
    			{
    				// The count comes from stepping through the content cursor; a view with no
    				// content rows keeps length 0.
    				if (db_api.GetFavoriteContentLength(favorite_id)!=0)
    				{
    					Cursor content_cursor = db_api.GetFavoriteContent(favorite_id);
    					
    					content_cursor.moveToFirst();
    					while (content_cursor.isAfterLast() == false)
    					{
    						length++;
    						content_cursor.moveToNext();
    					}
    					content_cursor.close();
    				}
    				
    				one_view.add(length);
    				one_view.add(favorite_id);
    				view_list.add(one_view);
    			}
    			
    			favorite_cursor.moveToNext();
    		}
    		favorite_cursor.close();
    	}
    	
    	db_api.close();
    	
    	return view_list;
    }
    
    /**
     * Reads the row with the given id into a list of values in column order, column 0 first, as
     * int or string by column; each matching row appends another 41 values, so one row gives the
     * father_device layout.
     */
    ArrayList<Object> get_father_list(DBApi db_api, int father_row_id)
    {
    	ArrayList<Object> one_device = new ArrayList<Object>();
    	
    	Cursor pSetZoomLevel = db_api.GetOneCamList(father_row_id);
    	
    	pSetZoomLevel.moveToFirst();
    	while (pSetZoomLevel.isAfterLast() == false)
    	{
        	one_device.add(pSetZoomLevel.getInt(0));
        	one_device.add(pSetZoomLevel.getString(1));
        	one_device.add(pSetZoomLevel.getString(2));
        	one_device.add(pSetZoomLevel.getString(3));
        	one_device.add(pSetZoomLevel.getString(4));
        	one_device.add(pSetZoomLevel.getString(5));
        	one_device.add(pSetZoomLevel.getString(6));
        	one_device.add(pSetZoomLevel.getString(7));
        	one_device.add(pSetZoomLevel.getString(8));
        	one_device.add(pSetZoomLevel.getString(9));
        	one_device.add(pSetZoomLevel.getString(10));
        	one_device.add(pSetZoomLevel.getString(11));
        	one_device.add(pSetZoomLevel.getInt(12));
        	one_device.add(pSetZoomLevel.getInt(13));
        	one_device.add(pSetZoomLevel.getInt(14));
        	one_device.add(pSetZoomLevel.getInt(15));
        	one_device.add(pSetZoomLevel.getInt(16));
        	one_device.add(pSetZoomLevel.getInt(17));
        	one_device.add(pSetZoomLevel.getInt(18));
        	one_device.add(pSetZoomLevel.getInt(19));
        	one_device.add(pSetZoomLevel.getString(20));
        	one_device.add(pSetZoomLevel.getString(21));
        	one_device.add(pSetZoomLevel.getString(22));
        	one_device.add(pSetZoomLevel.getInt(23));
        	one_device.add(pSetZoomLevel.getInt(24));
        	one_device.add(pSetZoomLevel.getInt(25));
        	one_device.add(pSetZoomLevel.getInt(26));
        	one_device.add(pSetZoomLevel.getInt(27));
        	one_device.add(pSetZoomLevel.getInt(28));
        	one_device.add(pSetZoomLevel.getInt(29));
        	one_device.add(pSetZoomLevel.getInt(30));
        	one_device.add(pSetZoomLevel.getInt(31));
        	one_device.add(pSetZoomLevel.getInt(32));
        	one_device.add(pSetZoomLevel.getInt(33));
        	one_device.add(pSetZoomLevel.getInt(34));
        	one_device.add(pSetZoomLevel.getString(35));
        	one_device.add(pSetZoomLevel.getString(36));
        	one_device.add(pSetZoomLevel.getString(37));
        	one_device.add(pSetZoomLevel.getInt(38));
        	one_device.add(pSetZoomLevel.getInt(39));
        	one_device.add(pSetZoomLevel.getInt(40));
        	
        	pSetZoomLevel.moveToNext();
    	}
    	pSetZoomLevel.close();
    	
    	return one_device;
    }
    
    // Deletes the device and its children, then unsubscribes their alarms
    void delete_FatherAndChild(DBApi db_api, int father_row_id)
    {
    	Log.d(TAG, "###########Delete father_row_id " + father_row_id);
    	
    	// Each deleted row is copied into del_alarm_list before its database row is removed.
    	del_alarm_list = new ArrayList<ArrayList<Object>>();
    	
    	ArrayList<Object> father_list = get_father_list(db_api, father_row_id);
    	del_alarm_list.add(father_list);
    	
    	// Replaces child_device_list with the rows whose parent is father_row_id.
    	get_child_device_list(db_api, father_row_id);
    	
    	for (int k=0;k<child_device_list.size();k++)
    	{
    		int child_row_id = (Integer) child_device_list.get(k).get(0);
    		
    		// Children are removed before the parent row.
    		db_api.DelOneCamList(child_row_id);
    		
    		Log.d(TAG, "###########Delete child_row_id " + child_row_id);
    		
    		ArrayList<Object> child_list = new ArrayList<Object>();
    		
    		for (int j=0;j<child_device_list.get(k).size();j++)
    			child_list.add(child_device_list.get(k).get(j));
    		
    		del_alarm_list.add(child_list);
    	}
    	
    	db_api.DelOneCamList(father_row_id);
    	
    	// Unsubscribing runs on a worker thread and uses the *_src values captured at open.
    	if (del_alarm_list.size()>0)
    		start_del_alarm_thread();
    	
    	// Empties the inner lists as well as the outer one before the next use.
    	for (int k=0;k<child_device_list.size();k++)
    		child_device_list.get(k).clear();
    	
    	child_device_list.clear();
    }
    
    /**
     * Removes a favorite view's content rows before the view itself.
     */
    void delete_view_FatherAndChild(DBApi db_api, int favorite_id)
    {
    	db_api.DelFavoriteContentByFavoriteID(favorite_id);
    	db_api.DelOneFavoriteList(favorite_id);
    }
    
    /**
     * Asks for confirmation; only the positive button changes any data.
     */
    void del_button_click()
    {
		AlertDialog dialog = new AlertDialog.Builder(EditDeviceActivity.this).create();
		
		dialog.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_this_device));
		
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.delete), new DialogInterface.OnClickListener() 
		{    
			public void onClick(DialogInterface dialog, int which) 
			{  	
				// Fills an emptied port or camera number first, since update_FatherAndChild and
				// AddAlarmThreadFunc parse both as integers.
				restore_empty_port_and_cam_no();
				int del_row_id 							=	RowID;
				
				ArrayList<ArrayList<Object>> 	file_list		= null;
				
				// Device counts per favorite view before the delete, compared below with the
				// counts afterwards.
				file_list	=	get_view_list();			
 
 				DBApi db_api = new DBApi(ctx);
				 
				db_api.open();
				
				delete_FatherAndChild(db_api,del_row_id); 
				
				// Views are matched by list position: a view whose count drops to 0 was emptied by
				// this delete and is removed, so 1 before and 0 after removes it, while a view
				// that already had 0 stays.
				if (file_list!=null)
				{
					
					ArrayList<ArrayList<Object>> new_file_list		= get_view_list();
					
					for (int k=0;k<file_list.size();k++)
					{
						int length =	(Integer) file_list.get(k).get(0);
						
						if (k<new_file_list.size())
						{
							int new_length	= (Integer) new_file_list.get(k).get(0);
							
							if (new_length==0)
							{
								if (new_length<length)
								{
										int favorite_id	=	(Integer) new_file_list.get(k).get(1);
										
										delete_view_FatherAndChild(db_api,favorite_id);

								}
							}
						}
					}
				}

			   update_FatherAndChild( db_api);
			   db_api.close();
			   
			   String ori_url_src = getCameraURL(Url_src);
			   String now_url_src = getCameraURL(url_edittext.getText().toString());
			   
			   if (ori_url_src.equals(now_url_src)==false|| (Port_src.equals(port_edittext.getText().toString())==false)||
					   (Username_src.equals(	username_edittext.getText().toString())==false) ||
					   (Password_src.equals(password_edittext.getText().toString())==false))
			   {
				   	start_add_alarm_thread();
			   }
			   

			   // Result code 9 with return_value 1 is returned on the launching intent before the
			   // activity closes.
			   Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putInt("return_value", 1);
				intent.putExtras(bundle);
				setResult(9, intent);
				finish();   

		    	}    
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() 
		{    
			public void onClick(DialogInterface dialog, int which) 
			{  
				
			}
		});
		dialog.show(); 	      
    }
    

    // An emptied port or camera number can't be parsed when saving, so it keeps its stored value
    void restore_empty_port_and_cam_no()
    {
    	// Channel_src is zero-based, so adding 1 restores the shown number; a stored 0 puts back
    	// "1".
    	if (port_edittext.length()==0)
    		port_edittext.setText(Port_src);
    	if (cam_no_edittext.length()==0)
    		cam_no_edittext.setText(Integer.toString(Channel_src+1));
    }

    /**
     * Saves the edits and closes; when a feature probe has changed the device type, the save
     * instead goes through TestConnectionActivity.
     */
    void ok_button_click()
    {
    	restore_empty_port_and_cam_no();
  		if (DeviceType_src.equals(DeviceType)==false)
  		{
			String device_name =	device_name_edittext.getText().toString();
			
			String ip_str 												=	url_edittext.getText().toString();	
			String port_str												=	port_edittext.getText().toString();	
			
			String username_str		 		=	username_edittext.getText().toString();	
			String password_str			=	password_edittext.getText().toString();	
			
			// The edits go to preferences, and the next activity is started with request code 11,
			// whose result onActivityResult turns into closing this screen.
			save_login_info(RowID,device_name,ip_str,port_str,username_str,password_str,DeviceType);	

			
			Class<?> AddCamera_Intent;
	        
			AddCamera_Intent = TestConnectionActivity.class;   	   
	       
			Intent intent = new Intent();
				
			intent.setClass(ctx, AddCamera_Intent);
			
			// FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from being reported as the user
			// leaving, so onUserLeaveHint is not called.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		    startActivityForResult(intent, 11);		
  		}
  		else
  		{
  			boolean equ_flag = true;
  			
  			String ori_url_src = getCameraURL(Url_src);
 			String now_url_src = getCameraURL(url_edittext.getText().toString());
		    
		    if (ori_url_src.equals(now_url_src)==false)
		    	equ_flag = false;
		    
		    else	    
		        if (Port_src.equals(port_edittext.getText().toString())==false)
		        	equ_flag = false;
		        
		    else
		        if (Username_src.equals(	username_edittext.getText().toString())==false)
		        	equ_flag = false;
		        
		    else
		        if (Password_src.equals(password_edittext.getText().toString())==false)
		        	equ_flag = false;
		    
		    // Changed connection details resubscribe through start_add_alarm_thread, which removes
		    // the old subscription before adding the new one. With equal details, a changed
		    // notification flag starts the add thread when the flag is 0 and the delete thread
		    // otherwise.
		    if (equ_flag == false)
		    	start_add_alarm_thread();
		    else
		    	if (src_DeviceNotificationFlag!=DeviceNotificationFlag)
		    	{
		    		if (DeviceNotificationFlag==0)
		    			start_add_alarm_thread();
		    		else
		    			start_del_alarm_thread();
		    	}

  			DBApi db_api = new DBApi(this);
         	db_api.open();

		    // The database is written after the alarm thread has been started; both run from this
		    // click.
		    update_FatherAndChild( db_api);		    
		    db_api.close();
		    
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putInt("return_value", 1);
			intent.putExtras(bundle);
			setResult(9, intent);
			finish();
  		}
     }
   
    
    /**
     * Writes the edited entry back to its row and, for a top-level entry, copies the connection
     * fields to all of its child rows.
     */
    void update_FatherAndChild(DBApi db_api)
    {
    	int father_row_id 						=	(Integer) father_device.get(0);
		
   	    CameraInfo addcam = new CameraInfo();
		
		addcam.T_CAMERANAME 		= device_name_edittext.getText().toString();   
      
    	addcam.T_URL 				= url_edittext.getText().toString();
    	addcam.T_USERNAME			= username_edittext.getText().toString();
    	addcam.T_PASSWORD 			= password_edittext.getText().toString();
    	
    	// Integer.parseInt throws NumberFormatException for non-numeric text, so the field must
    	// hold digits; an empty field was filled beforehand by restore_empty_port_and_cam_no. In
    	// P2P mode I_PORT is left as CameraInfo sets it.
    	if (p2p_mode==0)
    		addcam.I_PORT 				= Integer.parseInt(port_edittext.getText().toString());
    	
    	// The shown one-based number becomes zero-based: "3" stores 2, while 0 or a negative
    	// number stores 1.
    	int int_dvrstream_temp		= Integer.parseInt(cam_no_edittext.getText().toString());
		
		if (int_dvrstream_temp>0)
			addcam.I_DVRSTREAM			= int_dvrstream_temp-1;
		else   
			addcam.I_DVRSTREAM			= 1;
    	
    	addcam.I_FATHERID    		= this.FATHERID;
    	// Fields the screen cannot edit are carried over from father_device at the same indices
    	// onCreate read them from.
    	addcam.T_DEVICETYPE 		= (String) father_device.get(5);
    	
    	addcam.T_CAMDEVICENAME  	= (String) father_device.get(7);
    	addcam.T_CAMDEVICETYPE 		= (String) father_device.get(8);
    	addcam.T_SYSFEATURE 		= (String) father_device.get(9);
    	addcam.T_CAMVERSION			= (String) father_device.get(10);
    	
    	addcam.T_MACADDRESS			= (String) father_device.get(11);
    	addcam.T_CAMVIDEOPORT		= (String) father_device.get(6);
    	addcam.I_PTZMODE			= (Integer) father_device.get(16);
    	addcam.I_PANORAMICMODE		= (Integer) father_device.get(17);
    	addcam.I_ONVIFPORT			= (Integer) father_device.get(19);
    	addcam.T_SZSSD				= (String) father_device.get(20);
    	addcam.T_SZSSD2				= (String) father_device.get(21);
    	addcam.T_SZPROTOCAL			= (String) father_device.get(22);
    		
    	
    	// After LoadDeviceTypeTask has finished, the probed type, names, features, version and MAC
    	// replace the stored ones.
    	if (load_feature_flag==true)
    	{
    		addcam.T_DEVICETYPE 		= DeviceType;
        	addcam.T_CAMDEVICENAME  	= cam_device_name;
        	addcam.T_CAMDEVICETYPE 		= cam_device_type;
        	addcam.T_SYSFEATURE 		= cam_sys_feature;
        	addcam.T_CAMVERSION			= cam_version;
        	addcam.T_MACADDRESS			= cam_MAC_address;    		
    	}
    	
    	addcam.I_MOTIONMODE			= MotionDetectionFlag;
    	addcam.I_ISSDCARDREC		= SDCardFlag;	
    	addcam.I_AUDIOTYPE			= AudioFlag;		
    	addcam.I_DIGITALOUTPUTTYPE	= DigitalOutputFlag;
    	
    	// The notification setting goes to I_ENABLEMOTION (column 14), while the motion button
    	// state goes to I_MOTIONMODE (column 15).
    	addcam.I_ENABLEMOTION		= DeviceNotificationFlag;
    	
    	addcam.I_RTSPMODE			= RTSPMODE;
    	addcam.I_STREAMPROFILE		= I_STREAMPROFILE;
    	addcam.I_STREAMPROFILE2 	= I_STREAMPROFILE2;

    	addcam.I_VIDEOWIDTH			= I_VIDEOWIDTH;
    	addcam.I_VIDEOHEIGHT		= I_VIDEOHEIGHT;
    	addcam.I_VIDEOFPS			= I_VIDEOFPS;

    	addcam.I_VIDEOWIDTH2		= I_VIDEOWIDTH2;
    	addcam.I_VIDEOHEIGHT2		= I_VIDEOHEIGHT2;
    	addcam.I_VIDEOFPS2			= I_VIDEOFPS2;

    	addcam.T_RECSTARTTIME		= T_RECSTARTTIME;
    	addcam.T_RECENDTIME			= T_RECENDTIME;
    	addcam.T_CHECKTIME			= T_CHECKTIME;		


    	addcam.I_PNS2FLAG			= I_PNS2FLAG;
    	addcam.I_P2P2FLAG			= I_P2P2FLAG;

    	addcam.I_AIFLAG			= I_AIFLAG;
    
        update_camera(db_api,father_row_id,addcam); 
         
        // Only a top-level row (FATHERID 0) passes its connection on to its children.
        if (FATHERID==0)
        {
        	 addcam.I_FATHERID							=	father_row_id;
	       
			get_child_device_list(db_api, father_row_id);
			
			for (int k=0;k<child_device_list.size();k++)
			{
				int child_row_id 						=	(Integer) child_device_list.get(k).get(0);   
			
				addcam.I_DVRSTREAM						=   (Integer) child_device_list.get(k).get(13);

				// update_child_camera writes only URL, username, password and video port, so each
				// child keeps its own channel and feature columns.
				update_child_camera(db_api,child_row_id,addcam);
				
			}
				
			
			for (int k=0;k<child_device_list.size();k++)
				child_device_list.get(k).clear();
			
			
			child_device_list.clear();
			
        }
    	
    }
	
    /**
     * Replaces child_device_list with all rows whose parent is father_row_id, each as 41 values in
     * column order.
     */
    void get_child_device_list(DBApi db_api, int father_row_id)
    {
		if (child_device_list!=null)
		{
			for (int k=0;k<child_device_list.size();k++)
				child_device_list.get(k).clear();
			
			
			child_device_list.clear();
		}
  		
    		
		child_device_list=new  ArrayList<ArrayList<Object>> ();
    	
    	// With no children the list stays empty but not null, so callers can loop over it without
    	// a check.
    	int len_child																			=	db_api.GetCamChildListLength(father_row_id);
        
        if (len_child!=0)   
        {
	        Cursor		pSetZoomLevel														=	db_api.GetCamChildList(father_row_id);
			   
	        pSetZoomLevel.moveToFirst();
	        while (pSetZoomLevel.isAfterLast() == false)
	        {
	        	ArrayList<Object> one_device												=	new ArrayList<Object> ();
	        	one_device.add(pSetZoomLevel.getInt(0));
	        	one_device.add(pSetZoomLevel.getString(1));
	        	one_device.add(pSetZoomLevel.getString(2));
	        	one_device.add(pSetZoomLevel.getString(3));
	        	one_device.add(pSetZoomLevel.getString(4));
	        	one_device.add(pSetZoomLevel.getString(5));
	        	one_device.add(pSetZoomLevel.getString(6));
	        	one_device.add(pSetZoomLevel.getString(7));
	        	one_device.add(pSetZoomLevel.getString(8));
	        	one_device.add(pSetZoomLevel.getString(9));
	        	one_device.add(pSetZoomLevel.getString(10));
	        	one_device.add(pSetZoomLevel.getString(11));
	        	one_device.add(pSetZoomLevel.getInt(12));
	        	one_device.add(pSetZoomLevel.getInt(13));
	        	one_device.add(pSetZoomLevel.getInt(14));
	        	one_device.add(pSetZoomLevel.getInt(15));
	        	one_device.add(pSetZoomLevel.getInt(16));
	        	one_device.add(pSetZoomLevel.getInt(17));
	        	one_device.add(pSetZoomLevel.getInt(18));
	        	one_device.add(pSetZoomLevel.getInt(19));
	        	one_device.add(pSetZoomLevel.getString(20));
	        	one_device.add(pSetZoomLevel.getString(21));
	        	one_device.add(pSetZoomLevel.getString(22));
	        	one_device.add(pSetZoomLevel.getInt(23));
	        	one_device.add(pSetZoomLevel.getInt(24));
	        	one_device.add(pSetZoomLevel.getInt(25));
	        	one_device.add(pSetZoomLevel.getInt(26));
	        	one_device.add(pSetZoomLevel.getInt(27));
	        	one_device.add(pSetZoomLevel.getInt(28));
	        	one_device.add(pSetZoomLevel.getInt(29));
	        	one_device.add(pSetZoomLevel.getInt(30));
	        	one_device.add(pSetZoomLevel.getInt(31));
	        	one_device.add(pSetZoomLevel.getInt(32));
	        	one_device.add(pSetZoomLevel.getInt(33));
	        	one_device.add(pSetZoomLevel.getInt(34));
	        	one_device.add(pSetZoomLevel.getString(35));
	        	one_device.add(pSetZoomLevel.getString(36));
	        	one_device.add(pSetZoomLevel.getString(37));
	        	one_device.add(pSetZoomLevel.getInt(38));
	        	one_device.add(pSetZoomLevel.getInt(39));
	        	one_device.add(pSetZoomLevel.getInt(40));
	        	
	        	child_device_list.add(one_device);
	        	
	        	pSetZoomLevel.moveToNext();
	        }
	        	

	        pSetZoomLevel.close();

        }
    }
    
    
    /**
     * Each column is updated separately by name for the given child row.
     */
    void update_child_camera(DBApi db_api,int row_id,	CameraInfo addcam)
    {
    	db_api.UpdateCamListData(row_id, "URL", addcam.T_URL);
    	db_api.UpdateCamListData(row_id, "UserName", addcam.T_USERNAME);
    	db_api.UpdateCamListData(row_id, "PassWord", addcam.T_PASSWORD);	
    	db_api.UpdateCamListData(row_id, "CamVideoPort", addcam.T_CAMVIDEOPORT);	
    }
    
    /**
     * Packs the 40 non-id columns for UpdateCamList: each value's position in the list is one less
     * than the father_device index it was read from, so the name comes first (index 1) and
     * I_AIFLAG last (index 40).
     */
    void update_camera(DBApi db_api,int row_id,	CameraInfo addcam)
    {
    	ArrayList<Object> values 		 			= new ArrayList<Object>();
    	
        values.add(addcam.T_CAMERANAME);
    	values.add(addcam.T_URL);
    	
    	values.add(addcam.T_USERNAME);
    	values.add(addcam.T_PASSWORD);
    	values.add(addcam.T_DEVICETYPE);
    	values.add(addcam.T_CAMVIDEOPORT);

    	values.add(addcam.T_CAMDEVICENAME);
    	values.add(addcam.T_CAMDEVICETYPE);
    	values.add(addcam.T_SYSFEATURE);
    	values.add(addcam.T_CAMVERSION);

    	values.add(addcam.T_MACADDRESS);
    	values.add(addcam.I_PORT);
    	values.add(addcam.I_DVRSTREAM);
    	values.add(addcam.I_ENABLEMOTION);
    	values.add(addcam.I_MOTIONMODE);
    	values.add(addcam.I_PTZMODE);
    	values.add(addcam.I_PANORAMICMODE);
    	values.add(addcam.I_FATHERID);
    	values.add(addcam.I_ONVIFPORT);
    	values.add(addcam.T_SZSSD);
    	values.add(addcam.T_SZSSD2);
    	values.add(addcam.T_SZPROTOCAL);
    	values.add(addcam.I_ISSDCARDREC);
    	values.add(addcam.I_AUDIOTYPE);
    	values.add(addcam.I_DIGITALOUTPUTTYPE);
    	values.add(addcam.I_RTSPMODE);
    	values.add(addcam.I_STREAMPROFILE);
    	values.add(addcam.I_STREAMPROFILE2);
    	values.add(addcam.I_VIDEOWIDTH);
    	values.add(addcam.I_VIDEOHEIGHT);
    	values.add(addcam.I_VIDEOFPS);
    	values.add(addcam.I_VIDEOWIDTH2);
    	values.add(addcam.I_VIDEOHEIGHT2);
    	values.add(addcam.I_VIDEOFPS2);
    	values.add(addcam.T_RECSTARTTIME);
    	values.add(addcam.T_RECENDTIME);
    	values.add(addcam.T_CHECKTIME);
    	values.add(addcam.I_PNS2FLAG);
    	values.add(addcam.I_P2P2FLAG);
    	values.add(addcam.I_AIFLAG);
    	
    	db_api.UpdateCamList(values,row_id);	  
    }
    
    String getCameraURL(String url)
    {
    	String rei_str = url;
    	
    	if (rei_str.length()>7)
    	{
    		if (rei_str.indexOf("http://")==0)
    			rei_str = rei_str.substring(7);
    	}
    	
    	return rei_str;
    }
    
    /**
     * language_flag 0 means English in set_language, SelectTimeFormat defaults to 1, and
     * device_token is empty when none was stored.
     */
    public void load_system_info()
    {
		SharedPreferences settings = getSharedPreferences(PREF_INITINFO, 0);
		
		language_flag								=	settings.getInt("system_info_language", 0);
		SelectTimeFormat							=	settings.getInt("system_info_time_format", 1);
		device_token								=	settings.getString("system_info_device_token", "");				
    }
    
	/**
	 * Notifications default to 0 and the account to empty strings, which makes the alarm functions
	 * skip their APNS2 calls.
	 */
	void load_pns_default_info()
	{
		SharedPreferences settings = getSharedPreferences(PREF_INITINFO, 0);
		
		cloud_notification_flag						= settings.getInt("system_info_cloud_notification", 0);
		
		pns_default_username						= settings.getString("pns_default_username", "");
		pns_default_password						= settings.getString("pns_default_password", "");
	}
    
    
    /**
     * Maps language_flag to a locale; 0 and any unlisted value fall back to English.
     */
    void set_language()
    {
    	switch (language_flag)
    	{
    		case 1:
    			switchLanguage(Locale.TAIWAN);
    			break;
    			
    		case 2:
    			switchLanguage(Locale.FRANCE);
    			break;
    			
    		case 3:
    			switchLanguage(new Locale("es", "ES"));//-->西班牙
    			break;
    			
    		case 4:
    			switchLanguage(Locale.ITALY);
    			break;
    			
    		case 5:
    			switchLanguage(new Locale("tr", "TR"));//-->土耳其
    			break;
    			
    		case 6:
    			switchLanguage(Locale.CHINA);
    			break;
    			
    		case 7:
    			switchLanguage(new Locale("de", "DE"));//-->德文--German
    			break;
    			
    		case 8:
    			switchLanguage(new Locale("ar", "EG"));//-->阿拉伯文
    			break;
    			
    		case 9:
    			switchLanguage(new Locale("ja", "JP"));//-->日文
    			break;
    			
    		default:
    			 switchLanguage(Locale.ENGLISH);
    			break;
    	}
    }
    
    /**
     * Changes the locale of this activity's Resources, then relabels the views, since text already
     * set does not follow the new configuration by itself.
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
    
    /**
     * Shows the outcome in status_mode as text; status 0 leaves the current text in place.
     */
    void set_status_info()
    {
		switch (status_mode)
		{
		case 1:
			status_info_textview.setText(getResources().getString(R.string.authentication)+" "+getResources().getString(R.string.error)+"!");
			break;
		case 2:
			status_info_textview.setText("");
	  		break;
	  		
		case 3:
			status_info_textview.setText(getResources().getString(R.string.url)+"/"+getResources().getString(R.string.port)+" "+getResources().getString(R.string.error)+"!");
			break;
		}
    	
    }
    
    /**
     * Writes the audio mode first, then, once a test has an outcome, overwrites it with the same
     * status text set_status_info shows, which is empty on success.
     */
    void set_audio_info()
    {
	   	 if (AudioFlag==1)
	     	audio_textview.setText(R.string.one_way);
	     else 
	      if (AudioFlag==2)
	    	audio_textview.setText(R.string.two_way);
	      else
	    	audio_textview.setText(R.string.none);  
		
		 switch (status_mode)
		 {
		   	case 1:
		   		audio_textview.setText(getResources().getString(R.string.authentication)+" "+getResources().getString(R.string.error)+"!");
				break;
				
			case 2:
				audio_textview.setText("");
		  		break;
		  		
			case 3:
				audio_textview.setText(getResources().getString(R.string.url)+"/"+getResources().getString(R.string.port)+" "+getResources().getString(R.string.error)+"!");
				break;
		 }
    }
    
    void refresh_language()
    {
    	// Every label is set from resources again, so this must run after each locale change.
    	title_textview.setText(R.string.edit_device);
    	
        DeviceNameTextView.setText(R.string.device_name);

    	
    	del_button.setText(R.string.delete);
		
    	test_textview.setText(R.string.test);
    	test_info_label.setText(R.string.click_test_button_for_connecting_the_camera);
        
        DeviceNameTextView.setText(R.string.device_name);
        
 	     // P2P entries label the address field as an account, others as IP or DNS.
 	     if (p2p_mode==1)
 	     {
 		      	UrlTextView.setText(R.string.p2p_account);
 	     }
 		 else
 		 {
 		      	UrlTextView.setText(R.string.ip_dns);
 		 }	 
    	PortTextView.setText(getResources().getString(R.string.port)+ " :");
        
    	UsernameTextView.setText(R.string.username);
    	
        PasswordTextView.setText(R.string.password);

		CamNoTextView.setText(R.string.camno);
        
        StatusTextView.setText(R.string.status);		
		
		MotionDetectionTextView.setText(R.string.enable_motion_detection);
		  
		SDCardTextView.setText(R.string.rec_time);
        
        AudioTextView.setText(R.string.audio);

        DigitalOutputTextView.setText(R.string.digital_output);
        
        // Runs last so the audio and status lines reflect status_mode after the labels are reset.
        set_audio_info();
        set_status_info();

    }
    
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	    // Reapplies language_flag as loaded in onCreate; set_language already ends by calling
	    // refresh_language.
	    set_language();
		
		refresh_language();
	}
	
	/**
	 * Index of the enabled H.264 stream with the largest area, or -1 for a null or empty list or
	 * when no stream is enabled.
	 */
	int find_sencode_info_hd(ArrayList<H264SencodeInfo> info_list)
	{
		if (info_list==null)
			return -1;
		
		if (info_list.size()==0)
			return -1;
		
		return find_sencode_info(info_list, 0);
	}
	
	/**
	 * Index chosen by the mode 1 search of find_sencode_info, or -1 for a null or empty list or
	 * when no stream is enabled.
	 */
	int find_sencode_info_sd(ArrayList<H264SencodeInfo> info_list)
	{
		if (info_list==null)
			return -1;
		
		if (info_list.size()==0)
			return -1;
		
		return find_sencode_info(info_list, 1);
	}
	
	// mode 0: enabled H264 stream with the largest area; other modes: search from the last stream for the
	// smallest area, returning at once a stream whose width lies between 700 and 800
	int find_sencode_info(ArrayList<H264SencodeInfo> info_list, int mode)
	{
		int ret_index = -1;
		
		if (info_list!=null)
		{
			int best_area 	= 0;
			int best_index 	= -1;
			
			if (mode==0)
			{
				// Ties keep the earlier stream; enabled 1920x1080 and 1280x720 streams give index
				// 0.
				for (int k=0;k<info_list.size();k++)
				{
					H264SencodeInfo info = info_list.get(k);
					
					if (info.Disable==0 && info.H264Flag==1)
					{
						if (best_index==-1 || info.Width*info.Height>best_area)
						{
							best_area 	= info.Width*info.Height;
							best_index 	= k;
						}
					}
				}
			}
			else
			{
				// Going backwards, a stream whose area is equal to or larger than the best one
				// does not replace it, so ties keep the higher index; with 1920x1080, 1280x720 and
				// 720x480 the search returns 2 at once, since 720 lies between 700 and 800.
				for (int k=info_list.size()-1;k>=0;k--)
				{
					H264SencodeInfo info = info_list.get(k);
					
					if (info.Disable==0 && info.H264Flag==1)
					{
						if (info.Width>700 && info.Width<800)
							return k;
						
						if (best_index!=-1)
						{
							if (info.Width*info.Height>=best_area)
								continue;
						}
						
						best_area 	= info.Width*info.Height;
						best_index 	= k;
					}
				}
			}
			
			// Stays -1 when no stream has Disable 0 and H264Flag 1.
			ret_index = best_index;
		}
		
		return ret_index;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The platform calls this instead of recreating the activity only for changes the app
		// declares; it recomputes the range text for the new orientation and reapplies the
		// language.
		super.onConfigurationChanged(newConfig);
		
		set_layout();
		set_language();
		refresh_language();
	}
	
	/**
	 * One listener class serves all click buttons and dispatches on the view id.
	 */
	private class button_listener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId())
			{
				// Leaving with the back button saves the edits.
				case	R.id.back_button:
					ok_button_click();
					break;				
								
			   case	R.id.del_button:
					del_button_click();
					break;
				
				
			 // Toggles between masked and plain password; a null transformation shows the text,
			 // and the cursor is then put at its end.
			 case	R.id.plain_text_button:
					if (plain_text_flag == true)
					{
						plain_text_flag=false;
						
						password_edittext.setTransformationMethod(new PasswordTransformationMethod());
					}
					else
					{
						plain_text_flag=true;
						
						password_edittext.setTransformationMethod(null);
								
						password_edittext.setSelection(password_edittext.getText().length());
					}
					
					break;								 
				
			case	R.id.motion_detection_button:
					motion_detection_button_click();
					break;					
						
			case	R.id.sd_card_button:
					sd_card_button_click();
					break;		

			case	R.id.digital_output_button:
					digital_output_button_click();
					break;


			case	R.id.ai_button:
					ai_button_click();
					break;
		

		case	R.id.device_notification_button:
					device_notification_button_click();
					break;
		}	
			
		}	
	}


	
	/**
	 * Returning false lets the button's own touch handling continue; a full tap highlights on
	 * ACTION_DOWN and runs the test on ACTION_UP.
	 */
	private class button_touch_listener implements View.OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
	        switch(event.getAction()){
	        case MotionEvent.ACTION_DOWN:
				switch (v.getId())
				{			
					case	R.id.test_button:
							test_button_touchdown();
						break;		
				}	

	            break;
	            
	        case MotionEvent.ACTION_UP:
				switch (v.getId())
				{			
					case	R.id.test_button:
							test_button_touchup();
						break;		
				}	

	            break;
	        }
		  	
			return false;
		}
	}
	
    /**
     * Probes the device with get_sys_feature and updates the type, audio, output and push flags,
     * without the type-specific queries or view updates that LoadDeviceTypeTask performs; onCreate
     * starts it for entries without credentials.
     */
    class LoadSysFeatureTask extends AsyncTask<String,Integer,String> 
    {
    	StreamTool   stream_tool						= new StreamTool();
    	H264BackupData  backup_data 						= null;
		H264SysFeature sys_feature						= null;
    	
    	boolean		ipcam_flag							= false;	
    	
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... argv) 
		{
			// Reads the current edit fields; Channel is turned into the zero-based text the device
			// query takes, so "2" gives "1".
			String stream_url				= getCameraURL(url_edittext.getText().toString());
			String username					= username_edittext.getText().toString();
			String password 				= password_edittext.getText().toString();
			String stream_port				= port_edittext.getText().toString();
			
			String stream_channel			= Channel;
			String value_str				= "";
			
			if (stream_channel!=null && stream_channel.length()>0)
				value_str = Integer.toString(Integer.parseInt(stream_channel)-1);
			
			// Nothing is queried for an empty URL, and T_CHECKTIME then keeps its value.
			if (stream_url.length()>0)
			{
				sys_feature	= stream_tool.get_sys_feature(stream_url,stream_port,username,password,value_str);
			
			   	if (sys_feature!=null)
			   	{
			   		// A reply without a MAC address counts as no valid answer and leaves the
			   		// device fields unchanged.
			   		if(sys_feature.MAC_address.length()>0)
			   		{
			   			ipcam_flag=false;
			   			
			   			cam_sys_feature								= sys_feature.SysFeature;
						cam_MAC_address								= sys_feature.MAC_address;
						cam_version									= sys_feature.Version;
						
						cam_device_type									= "";
						
				 		   // Any of the three audio inputs counts as one-way audio (AudioFlag 1);
				 		   // two-way is never set here.
				 		   if(sys_feature.SYS_AUD_IN==true || sys_feature.SYS_AUD_MIC_IN  || sys_feature.SYS_AUD_LINE_IN)
				 			  AudioFlag = 1;
				 		   else
				 			  AudioFlag = 0;   		
				 		   			
				 		   if (sys_feature.SYS_ALARM_OUT)
				 		   {
				 			DigitalOutputFlag = 1;					   
				 		   }
				 		   else
				 		   {
				 		  	DigitalOutputFlag = 0;
				 		   }
				 		   
				 		  // DVR or NVR become type "1", CMX or NAV type "2", and any other
				 		  // reported class is treated as an IP camera.
				 		  if (sys_feature.CamDeviceType.length()>0)
				 		  {
				 			 cam_device_type = sys_feature.CamDeviceType;
	
					 		  if(cam_device_type.equals("DVR")==true || cam_device_type.equals("NVR")==true)
					 			  DeviceType = "1";
					 		  else		
					 			  if (cam_device_type.equals("CMX")==true ||cam_device_type.equals("NAV")==true)
					 				 DeviceType = "2";
					 			  else
					 				 ipcam_flag = true; 
				 		  }
				 		  else
				 		  {
				 			 // With no reported class, model "587" becomes type "10" only while
				 			 // menu_io_control_enable_flag is set; otherwise the device counts as
				 			 // an IP camera.
				 			 if (menu_io_control_enable_flag==true )
				 			 {
						 		  if(sys_feature.Model.equals("587"))
						 		  {
						 			 DeviceType = "10";
						 		  }
						 		  else
						 		  {
						 			 ipcam_flag = true; 
						 		  }
				 			 }
				 			 else
				 				ipcam_flag = true;  
				 		  }
			 		  
				 		  // IP cameras get type "0" and the class label "IP CAM".
				 		  if (ipcam_flag == true)
				 		  {
				 			 cam_device_type = "IP CAM";
				 			 DeviceType = "0";    
				 		  }
				 		   
				 		 // A reported name fills the device name only when that field is empty;
				 		 // CMX devices are named "NAV", and names containing ED, ER or EZ set type
				 		 // "7", overriding the codes chosen above.
				 		 if (sys_feature.device_name.length()>0)
				 		 {               			   
			        		cam_device_name = sys_feature.device_name.trim();
			        		
			        		if (cam_device_type.equals("CMX")==true)
			        			cam_device_name = "NAV";
			        		
			        		if (cam_device_name.contains("ED") || cam_device_name.contains("ER") || cam_device_name.contains("EZ"))
			        			DeviceType = "7";
			        		
				 		 	// runOnUiThread is needed because views may only be changed on the UI
				 		 	// thread, and this runs on a background thread.
				 		 	if (device_name_edittext.getText().length()==0)
				 		 		runOnUiThread(() -> device_name_edittext.setText(cam_device_name));
				 		 }
				 		 
				 		 if (ipcam_flag == true)
				 		 {
				 			 if (!DeviceType.equals("7"))
				 			 {
				 			 }
				 		 }
				 		 
				 		// Push and P2P flags are recomputed from zero: each is 1 only when the
				 		// device reports it, and model "640" also sets I_PNS2FLAG.
				 		I_PNS2FLAG														=	0;
				 		
				 		if(sys_feature.pns_2_flag==true)
				 			I_PNS2FLAG														=	1;
				 		else
				 			if(sys_feature.Model.equals("640"))
				 				I_PNS2FLAG														=	1;
				 		
				 		I_P2P2FLAG														=	0;
				 		
				 		if(sys_feature.p2p_2_flag==true)
				 			I_P2P2FLAG														=	1;			 		   		
	
				 		I_AIFLAG														=	0;
				 		
				 		if(sys_feature.ai_flag==true)
				 			I_AIFLAG														=	1;
			   		}
			   	}  
			   	
			   	// The check time comes from StreamTool as a number and is kept as a decimal string
			   	// like the recording times.
			   	long cmx_time 									= stream_tool.get_time();
			    T_CHECKTIME 									=String.format("%d", cmx_time);
			}
    		
			return null;		     
		}

		@Override
		protected void onPreExecute() 
		{
		}

		@Override
		protected void onPostExecute(String result) 
		{
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
		}

    }
    
    
    /**
     * Full probe started by each test: classifies the device as LoadSysFeatureTask does, then runs
     * type-specific queries for names, recordings, alarm settings and stream profiles, and
     * onPostExecute shows the recording range and feature buttons.
     */
    class LoadDeviceTypeTask extends AsyncTask<String,Integer,String> 
     {
    	StreamTool   stream_tool						= new StreamTool();
    	H264BackupData  backup_data 						= null;
		H264SysFeature sys_feature						= null;
    	
    	boolean			ipcam_flag							= false;
    	

 		@Override
 		protected void onCancelled() 
 		{
 			super.onCancelled();
 		}

 		@Override
 		protected String doInBackground(String... argv) 
 		{
 			
 			// Cleared first so StatusTimer waits for this run and update_FatherAndChild ignores
 			// half-loaded values.
 			load_feature_flag = false;
 			
 			String stream_url				= getCameraURL(url_edittext.getText().toString());
 			String username					= username_edittext.getText().toString();
 			String password 				= password_edittext.getText().toString();
 			String stream_port				= port_edittext.getText().toString();
 			
 			String stream_channel			= Channel;
 			String value_str				= "";
 			
 			int value						= 0;
			
			// value is the zero-based channel used by the alarm queries and array lookups, so "1"
			// gives 0; an empty Channel leaves 0 and an empty value_str.
			if (stream_channel!=null && stream_channel.length()>0)
			{
				value	= Integer.parseInt(stream_channel)-1;
				
				value_str = Integer.toString(value);
			}

 			if (stream_url.length()>0)
 			{
 				sys_feature	= stream_tool.get_sys_feature(stream_url,stream_port,username,password,value_str);
 			
	 		   	if (sys_feature!=null)
	 		   	{
	 		   		if(sys_feature.MAC_address.length()>0)
	 		   		{
	 		   			ipcam_flag=false;
	 		   			
	 		   			cam_sys_feature								= sys_feature.SysFeature;
	 					cam_MAC_address								= sys_feature.MAC_address;
	 					cam_version									= sys_feature.Version;
	
	 					cam_device_type									= "";
	 					
	 			 		   if(sys_feature.SYS_AUD_IN==true || sys_feature.SYS_AUD_MIC_IN  || sys_feature.SYS_AUD_LINE_IN)
	 			 			  AudioFlag = 1;
	 			 		   else
	 			 			  AudioFlag = 0;   		
	 			 		   			
	 			 		   if (sys_feature.SYS_ALARM_OUT)
	 			 		   {			 			  
	 			 			DigitalOutputFlag = 1;					   
	 			 		   }
	 			 		   else
	 			 		   {			 			  
	 			 		  	DigitalOutputFlag = 0;
	 			 		   }
	 			 		   
	 			 		  if (sys_feature.CamDeviceType.length()>0)
	 			 		  {
	 			 			 cam_device_type = sys_feature.CamDeviceType;
	 			 			 
	 			 			  // Recorders: besides the type, camera names, camera status,
	 			 			  // per-channel features, recording range and motion alarm are read.
	 			 			  if(cam_device_type.equals("DVR")==true || cam_device_type.equals("NVR")==true)
								 {
	 			 				  DeviceType = "1";
	
	 			 					nvr_cam_name_list						= stream_tool.get_name( stream_url,stream_port,username,password);
	 			 					nvr_cam_status_list						= stream_tool.get_nvr_camera_status( stream_url,stream_port,username,password);
	 			 					
	 			 					cam_sys_feature_list						= stream_tool.get_feature( stream_url,stream_port,username,password);
	 			 					
	 			 					if (cam_sys_feature_list!=null)
	 			 					{
	 			 						// The per-channel feature entry receives the device-wide
	 			 						// class and version; value is range-checked against the
	 			 						// array first.
	 			 						if (value>=0 && value<cam_sys_feature_list.length)
	 			 						{
	 			 							H264SysFeature channel_feature	=	cam_sys_feature_list[value];
	 			 							if (channel_feature!=null)
	 			 							{
	 			 								channel_feature.CamDeviceType			=  cam_device_type;
	 			 								channel_feature.Version			=  cam_version;
	 			 							}
	 			 						}
	 			 					}
	 			 					
	 			 					  backup_data =  stream_tool.get_backup_data(stream_url,stream_port,username,password,stream_channel);
	 			 					  if (backup_data!=null)
	 			 					   {
	 			 						     // Years below 2000 are taken as two-digit years and
	 			 						     // moved up by 2000, so n becomes 2000+n before the
	 			 						     // range is formatted.
	 			 						     if (backup_data.start.year<2000)
	 			 						    	 backup_data.start.year=backup_data.start.year+2000;		    	    			
	 			 	    			
	 			 							if (backup_data.end.year<2000)
	 			 								backup_data.end.year=backup_data.end.year+2000;			    			
	 			 							 	    		
	 			 						   // Any recording data counts as SD recording for
	 			 						   // recorders, and audio and digital output are always
	 			 						   // marked present for them.
	 			 						   SDCardFlag = 1;
	 			 					   }
	 			 					   else
	 			 						  SDCardFlag = 0;
	 			 					   
	 			 						AudioFlag = 1;
	
	 			 	    				DigitalOutputFlag = 1;
	
					 					// Stored in alarm_data so SetNotificationTask can compare
					 					// against it without another query.
					 					alarm_data		  = stream_tool.get_nvr_alarmsetting(stream_url,stream_port,username,password,value);
	
	 			 	    				if (alarm_data!=null)
	 			 	    				{
	 			 	    					if(alarm_data.motion_enable == 1)
	 			 	    					{
	 			 	    						MotionDetectionFlag = 1;
	 			 	    					}
	 			 	    					else
	 			 	    					{
	 			 	    						MotionDetectionFlag = 0;
	 			 	    					}
	 			 	    				}					 
							 		}
	 			 			  else if (cam_device_type.equals("CMX")==true ||cam_device_type.equals("NAV")==true)
	 			 			  {
	 			 				  // CMX and NAV units have no motion toggle, so the flag is
	 			 				  // cleared.
	 			 				  MotionDetectionFlag = 0; 
	 			 				 
			 			 			 DeviceType = "2";
			 			 			 
								 	 nav_active_channel_list = stream_tool.get_nav_active_channel(stream_url,stream_port,username,password);
			 			 			 
			 			 			 if (nav_active_channel_list!=null)
				 			 		 {
					 			 		 if (nav_active_channel_list.size()>0)
					 			 		 {
					 			 			nav_cam_name_list							= stream_tool.get_nav_channel_name(stream_url,stream_port,username,password,nav_active_channel_list);
						 			 			
					 			 			// The first active channel replaces the user's channel
					 			 			// for the recording query; with no active channel the
					 			 			// one-based Channel text is sent unchanged.
					 			 			stream_channel								= nav_active_channel_list.get(0).toString();
					 			 		 }
				 			 		 }
				 			 		
					 				 backup_data =  stream_tool.get_cmx_rec_data(stream_url,stream_port,username,password,stream_channel);
				 				  
					 				 if (backup_data!=null)
					 				 {
					 					// Both range ends must have a positive year for the unit
					 					// to count as recording.
					 					if (backup_data.start.year>0 && backup_data.end.year>0)
					 						  SDCardFlag	= 1;
					 					  else
					 						  SDCardFlag	= 0;
					 				 }
		 							else
		 								SDCardFlag	= 0;
					 				
										AudioFlag = 1;
	
			 	    					DigitalOutputFlag = 1;
	 			 			 }
	 			 			  else
	 			 			  {
		 			 			 ipcam_flag=true;  
	 			 			  }
	
	 			 		  }
	 			 		  else
	 			 		  {
	 			 			 ipcam_flag=true;  
	 			 		  }
	 			 		  
	 			 		  if (ipcam_flag == true)
	 			 		  {
	 			 			 cam_device_type = "IP CAM";
	 			 			 DeviceType = "0";    
	 			 		  }
	 			 		   
	 			 		 if (sys_feature.device_name.length()>0)
	 			 		 {               			   
	 		        		cam_device_name = sys_feature.device_name.trim();
	 		        		
	 		        		if (cam_device_type.equals("CMX")==true)
	 		        			cam_device_name = "NAV";
	 		        		
	 		        		if (cam_device_name.contains("ED") || cam_device_name.contains("ER") || cam_device_name.contains("EZ"))
	 		        			DeviceType = "7";
	 		        		
	 			 		 	if (device_name_edittext.getText().length()==0)
	 			 		 		runOnUiThread(() -> device_name_edittext.setText(cam_device_name));
	 			 		 }
	 			 		 
	 			 		 if (ipcam_flag == true)
	 			 		 {
	 			 			 // IP cameras other than type "7" also get their SD recording range,
	 			 			 // stream profiles and motion alarm state.
	 			 			 if (DeviceType.equals("7")==false)
	 			 			 {
	 								backup_data =  stream_tool.get_sd_list( stream_url,stream_port,username,password,stream_channel);
	 				  
	 				 				 if (backup_data!=null)
	 				 				 {
	 				 					if (backup_data.start.year>0 && backup_data.end.year>0)
	 				 						  SDCardFlag	= 1;
	 				 					  else
	 				 						  SDCardFlag	= 0;
	 				 				 }
	 	 							else
	 	 								SDCardFlag	= 0;
	 				 				
	 				 				ArrayList<H264SencodeInfo> h264_sencode_info = stream_tool.get_sencode_info(stream_url,stream_port,username,password);
	
	 				 					
	 				 				if (h264_sencode_info!=null)
	 				 				{
	 				 					if (h264_sencode_info.size()>0)
	 				 					{
	 				 						// The larger stream fills the fields ending in 2 and
	 				 						// the smaller one the plain fields; an index of -1
	 				 						// leaves the stored profile unchanged.
	 				 						int k=find_sencode_info_hd(h264_sencode_info);
	 				 						
	 				 						int k2=find_sencode_info_sd(h264_sencode_info);
	 				 						
	 				 						if (k2!=-1)
	 				 						{
	 				 							H264SencodeInfo	h264_sencode_info_value = h264_sencode_info.get(k2);
	 				 							
	 				 							I_STREAMPROFILE			= h264_sencode_info_value.Stream;
	 				 							I_VIDEOWIDTH			= h264_sencode_info_value.Width;
	 				 							I_VIDEOHEIGHT			= h264_sencode_info_value.Height;
	 				 							I_VIDEOFPS				= h264_sencode_info_value.FPS;
	 				 						}
	 				 						
	 				 						if (k!=-1)
	 				 						{
	 				 							H264SencodeInfo	h264_sencode_info_value = h264_sencode_info.get(k);
	 				 							
	 				 							I_STREAMPROFILE2		= h264_sencode_info_value.Stream;
	 				 							I_VIDEOWIDTH2			= h264_sencode_info_value.Width;
	 				 							I_VIDEOHEIGHT2			= h264_sencode_info_value.Height;
	 				 							I_VIDEOFPS2				= h264_sencode_info_value.FPS;
	 				 						}			 						
	 				 					}
	 				 				}			
	 				 			
	 				 			// A returned 1 means motion detection is on; any other value,
	 				 			// including a failed read, counts as off.
	 				 			ipcam_alarm_value					= stream_tool.get_ipcam_alarmsetting(stream_url,stream_port,username,password,value);
	 				 			
	 				 			if (ipcam_alarm_value==1)
	 				 			{
	 				 				MotionDetectionFlag=1;
	 				 			}
	 				 			else
	 				 			{
	 				 				MotionDetectionFlag=0;
	 				 			}
	
	 			 			 }
	 			 		 }
	 			 		 
	 			 		I_PNS2FLAG														=	0;
	 			 		
	 			 		if(sys_feature.pns_2_flag==true)
	 			 			I_PNS2FLAG														=	1;
	 			 		else
	 			 			if(sys_feature.Model.equals("640"))
	 			 				I_PNS2FLAG														=	1;
	 			 		
	 			 		I_P2P2FLAG														=	0;
	 			 		
	 			 		if(sys_feature.p2p_2_flag==true)
	 			 			I_P2P2FLAG														=	1;			 		   		
	
	 			 		I_AIFLAG														=	0;
	 			 		
	 			 		if(sys_feature.ai_flag==true)
	 			 			I_AIFLAG														=	1;
	 		   		}
	 		   	}  
	 		   	
	 		   	long cmx_time 									= stream_tool.get_time();
	 		    T_CHECKTIME 									=String.format("%d", cmx_time);
 			}

			// Set whether or not the probe succeeded; StatusTimer only needs to know that the task
			// has ended.
			load_feature_flag = true;

 			return null;		     
 		}

 		@Override
 		protected void onPreExecute() 
 		{
 		}

 		@Override
 		protected void onPostExecute(String result) 
 		{
 			// Runs on the UI thread, so views can be updated directly here.
 			if (backup_data!=null)
 			{
 				long start_time 												= 0;
 				long end_time													= 0;
 				
 				// The range ends are kept as decimal strings of get_utc_time values, which
 				// update_camera saves and set_layout later parses back.
 				start_time = stream_tool.get_utc_time(backup_data.start);
 					
 				end_time = stream_tool.get_utc_time(backup_data.end);
 				
 				T_RECSTARTTIME 									=String.format("%d", start_time);						
 				T_RECENDTIME									=	String.format("%d", end_time);				    		
 			    		
			    	date_str1 = "";
			    	date_str2 = "";
			    	
			    	// Same three formats and the same positive-ends rule as set_layout, built from
			    	// the device's date fields instead of the stored times.
			    	if (start_time>0 && end_time>0)
			    	{
			    		switch (SelectTimeFormat)
			    		{
				    			case 0:
				    			date_str1 = String.format("%d/%d/%d %d:%02d~\n%d/%d/%d %d:%02d",
				    					backup_data.start.year%2000, backup_data.start.month,backup_data.start.day,backup_data.start.hour,backup_data.start.min,
				    					backup_data.end.year%2000, backup_data.end.month,backup_data.end.day,backup_data.end.hour,backup_data.end.min);
				    			date_str2 = String.format("%d/%d/%d %d:%02d~%d/%d/%d %d:%02d",
				    					backup_data.start.year, backup_data.start.month,backup_data.start.day,backup_data.start.hour,backup_data.start.min,
				    					backup_data.end.year, backup_data.end.month,backup_data.end.day,backup_data.end.hour,backup_data.end.min);
				    		  break;
 				    			
				    			case 2:
				    			date_str1 = String.format("%d/%d/%d %d:%02d~\n%d/%d/%d %d:%02d",
				    					backup_data.start.day, backup_data.start.month,backup_data.start.year%2000, backup_data.start.hour,backup_data.start.min,
				    					backup_data.end.day, backup_data.end.month,backup_data.end.year%2000, backup_data.end.hour,backup_data.end.min);				 
				    			date_str2 = String.format("%d/%d/%d %d:%02d~%d/%d/%d %d:%02d",
				    					backup_data.start.day, backup_data.start.month,backup_data.start.year, backup_data.start.hour,backup_data.start.min,
				    					backup_data.end.day, backup_data.end.month,backup_data.end.year, backup_data.end.hour,backup_data.end.min);
				    		  break;

				    			default:
				    			date_str1 = String.format("%d/%d/%d %d:%02d~\n%d/%d/%d %d:%02d",
				    					backup_data.start.month, backup_data.start.day,backup_data.start.year%2000, backup_data.start.hour,backup_data.start.min,
				    					backup_data.end.month, backup_data.end.day,backup_data.end.year%2000, backup_data.end.hour,backup_data.end.min);				 
				    			date_str2 = String.format("%d/%d/%d %d:%02d~%d/%d/%d %d:%02d",
				    					backup_data.start.month, backup_data.start.day,backup_data.start.year, backup_data.start.hour,backup_data.start.min,
				    					backup_data.end.month, backup_data.end.day,backup_data.end.year, backup_data.end.hour,backup_data.end.min);
				    		  break;
			    		}
			    	}
			
		        Point point = new Point();
		        getWindowManager().getDefaultDisplay().getSize(point);
	
				// IP cameras other than type "7" always get the two-line text; other devices
				// follow the orientation as in set_layout.
				if (ipcam_flag==true && DeviceType.equals("7")==false)
		        {
					sdcard_textview.setText(date_str1);
				}
				else
				{
					if (point.x < point.y) 
			    		sdcard_textview.setText(date_str1);
					else	 
						sdcard_textview.setText(date_str2); 
				}
			}
			
		    // Same audio text and button states as set_layout, now from the probed flags.
		    if (AudioFlag==1)
		      	audio_textview.setText(R.string.one_way);
		    else 
		      if (AudioFlag==2)
		    	audio_textview.setText(R.string.two_way);
		      else
		    	audio_textview.setText(R.string.none);

			
			if (DigitalOutputFlag==1)
				digital_output_button.setBackgroundResource(R.drawable.bottom_on_blue);
			else
				digital_output_button.setBackgroundResource(R.drawable.bottom_off_white);
			
			digital_output_button.setEnabled(false);
			
			if (SDCardFlag==1)
				sd_card_button.setBackgroundResource(R.drawable.bottom_on_blue);
			else
				sd_card_button.setBackgroundResource(R.drawable.bottom_off_white);
			sd_card_button.setEnabled(false);

			if (MotionDetectionFlag==1)
				motion_detection_button.setBackgroundResource(R.drawable.bottom_on_blue);
			else
				motion_detection_button.setBackgroundResource(R.drawable.bottom_off_white);

			motion_detection_button.setEnabled(true);
 			
 			// The status text is cleared for devices whose name contains ED, ER or EZ.
 			if (sys_feature!=null)
 			{
		 		 if (sys_feature.device_name.length()>0)
		 		 {                			   
		     		if (cam_device_name.contains("ED") || cam_device_name.contains("ER") || cam_device_name.contains("EZ"))
		     		{
		          	   	status_info_textview.setText("");
		     		}
		 	    }
 			}
 		}

 		@Override
 		protected void onProgressUpdate(Integer... values) 
 		{
 		}
     }    
    
    /**
     * Fetches one JPEG from the device's snap path over HTTP, caches it on disk and reports the
     * outcome through status_mode and load_image.
     */
    class GetSnapTask extends AsyncTask<String,Integer,String> 
    {
 		String msg_str								= "";
   	
 		String stream_url						= null;

 		String port							= null;
 		
 		String stream_channel					= "";
 		String channel							= "";
		
		int value							= 0;

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... argv) 
		{
			// Reads the working fields that test_button_click has just filled.
			stream_url				= getCameraURL(Url);
			port				= Port;
			
			String username				= Username;
			String password				= Password;
			
			stream_channel				= Channel;
			
			// Zero-based channel; unparsable text falls back to 0.
			if (stream_channel!=null && stream_channel.length()>0)
			{
				value = 0;
				
	        	try
	        	{
	        		value	= Integer.parseInt(stream_channel);
	        	}
				catch (NumberFormatException e) 
				{
					
				}
				if (value>0)
					value--;
			}
			
			String stream_channel2				= Integer.toString(value);
			
			// Channel suffix: zero-based 0 gives "/snap", 1 to 9 get a leading zero and larger
			// numbers are used as they are; Channel "3" gives value 2 and "/snap02", Channel "12"
			// gives "/snap11".
			if (value==0)
				channel = "";
			else
				if (value>0 && value<10)
				{
					channel = "0";
					channel = channel+value;
				}
				else
					channel = ""+value;
				
			String source_url = "http://"+stream_url+":"+port+"/snap"+channel;
			
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        InputStream is = null;
	        byte[] byteData = null;  
	            
	       	try 
	        {    	    	
	            URL url = new URL(source_url);
	            
	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

	    		// 3-second connect and read timeouts bound how long an unreachable address holds
	    		// the test.
	    		conn.setConnectTimeout(3000);
	    		conn.setReadTimeout(3000);
	    		conn.setDoInput(true); 
	    		conn.setUseCaches(false);
	    		conn.setRequestMethod("GET");
	    		
	    		// Basic authorization is sent only for a non-empty username; the header carries
	    		// Base64 of "username:password" without line wrapping.
	    		if (username!= null && password!= null )
	    		{
	        		if (username.length()>0)
	        		{
	        			String accountInfo = username+":"+password;
	        			String autuString = "Basic " + new String(Base64.encode(accountInfo.getBytes(), 
	        					Base64.NO_WRAP));
	        			
	        			conn.setRequestProperty("Authorization", autuString);
	        		}
	    		}
	           
	            // getResponseCode sends the request and waits for the status line.
	            int auth =   	conn.getResponseCode();
	          
	            if (auth==200)
	            {
		            is = conn.getInputStream();
		            
		            byte[] byteBuffer = new byte[1024];  
		              
		            int nLength = 0;  
		            
		            // Reads in 1 KB chunks until read returns -1 at the end of the stream.
		            while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) > 0)
		                baos.write(byteBuffer, 0, nLength);
		            
		            if(baos.size()>0)
		            {
		            	byteData = new byte[baos.size()]; 
		            	System.arraycopy(baos.toByteArray(), 0, byteData, 0, baos.size());           	
		            }
		            else
		            	byteData = null; 
	            }
	            else
	            {
	            	// Only 401 marks an authentication failure; other status codes are reported as
	            	// URL or port failures by onPostExecute.
	            	if (auth == HttpURLConnection.HTTP_UNAUTHORIZED)
	            	{
	            		status_mode= 1;
	            	}
	            	
	            	byteData = null;
	            }
	        }    	
	        catch (ProtocolException e) 
	        {
	        	e.printStackTrace();
	        	   
	        	// ProtocolException and IOException mark a URL or port failure; a
	        	// MalformedURLException leaves status_mode for onPostExecute to decide.
	        	status_mode= 3;
	        }
	        catch (MalformedURLException e) 
	        {
	        	e.printStackTrace();
	        } 
	        catch (IOException e) 
	        {
	        	e.printStackTrace();
	        	   
	        	status_mode= 3;
	        }
	       	
	       	if ((byteData!=null) && (byteData.length>0))
	       	{
	       		try
	       		{
	       			// decodeByteArray returns null for data it cannot decode; check_snap then
	       			// writes nothing and onPostExecute reports a failure.
	       			load_image = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);	
	       			check_snap(stream_url,port,stream_channel2,load_image);
	       			
	       			// Set here so StatusTimer, polling on the UI thread, can see success before
	       			// onPostExecute runs.
	       			status_mode= 2;
	       		}
	       		catch(OutOfMemoryError e)
	       		{
	       			// A decode that runs out of memory leaves load_image unset and only asks for
	       			// garbage collection.
	       			System.gc();
	       		}
	       	}

            return null;		     
		}

		@Override
		protected void onPreExecute() 
		{
			// Runs on the UI thread before doInBackground, so the flag check below never sees an
			// image from an earlier test.
			load_image = null;
		}

		@Override
		protected void onPostExecute(String result) 
		{			
			// A decoded image wins; otherwise an earlier 401 (status_mode 1) is kept and anything
			// else becomes 3. A reply with status 500 changes nothing in doInBackground and ends
			// as 3.
			int old_status_mode = status_mode;
			
			if (load_image!=null)
				status_mode= 2;
			else if (old_status_mode!=1)
				status_mode= 3;
			
			set_status_info();
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
		}

    }
    
    // Writes the motion detection setting to the device when it differs from the current one
    class SetNotificationTask extends AsyncTask<String,Integer,String> 
    {
    	StreamTool   stream_tool						= new StreamTool();
    	
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... argv) 
		{
			// Uses the working fields from the last test, not the current edit fields.
			String stream_url				= getCameraURL(Url);
			String username					= Username;
			String password					= Password;
			String stream_port				= Port;
			String stream_channel			= Channel;
			
			int value						= 0;
			
			// Zero-based channel; unparsable text falls back to 0.
			if (stream_channel!=null && stream_channel.length()>0)
			{
				try
				{
					value	= Integer.parseInt(stream_channel);
				}
				catch (NumberFormatException e) 
				{
					
				}
				if (value>0)
					value--;
			}
			
			// Recorders: the motion flag is written only when it differs from alarm_data, which is
			// fetched first if no probe has filled it; DVRs and NVRs use separate setters.
			if (cam_device_type.equals("DVR")==true || cam_device_type.equals("NVR")==true)
			{
				int motion_enable;
				
				if (MotionDetectionFlag==1)
					motion_enable = 1;
				else
					motion_enable = 0;
				
				if (alarm_data==null)
					alarm_data = stream_tool.get_nvr_alarmsetting(stream_url,stream_port,username,password,value);
				
				if (alarm_data!=null && motion_enable!=alarm_data.motion_enable)
				{
					alarm_data.motion_enable = motion_enable;
					
					if (cam_device_type.equals("DVR")==true)
						stream_tool.set_dvr_alarmsetting(stream_url,stream_port,username,password,value,alarm_data);
					else
						stream_tool.set_nvr_alarmsetting(stream_url,stream_port,username,password,value,alarm_data);
				}
			}
			else
			if (cam_device_type.equals("CMX")==false && cam_device_type.equals("NAV")==false)
			{
				int motion_enable;
				
				if (MotionDetectionFlag==1)
					motion_enable = 1;
				else
					motion_enable = 0;
				
				if (ipcam_alarm_value==-1)
					ipcam_alarm_value = stream_tool.get_ipcam_alarmsetting(stream_url,stream_port,username,password,value);
				
				// The cached value is updated before the write, so the next toggle is compared
				// with what was last sent.
				if (motion_enable!=ipcam_alarm_value)
				{
					ipcam_alarm_value = motion_enable;
					stream_tool.set_ipcam_alarmsetting(stream_url,stream_port,username,password,value,ipcam_alarm_value);
				}
			}
			
			return null;
		}

		@Override
		protected void onPreExecute() 
		{
		}

		@Override
		protected void onPostExecute(String result) 
		{
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
		}
    }
       
    /**
     * Caches a snapshot as a JPEG named <url>-<port>-<channel>.tmp in the app's snap folder; an
     * existing file is never overwritten, so the first snapshot stored under a name stays.
     */
    void check_snap(String snap_url,String snap_port,String stream_channel,Bitmap temp_image)
	 {
    	// Must build the same path and name format as read_snap_filename, or onCreate will not
    	// find the cached image.
    	String path = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + getPackageName() + "/snap";
    	
        String file_name = null;
    	
    	file_name = String.format("%s/%s-%s-%s.tmp", path,snap_url,snap_port,stream_channel);
    	
        File file_path = new File(path);  
        
        // Creates the snap folder, including missing parent folders, on first use.
        if(file_path.exists()==false)
        	file_path.mkdirs();      
    
        if (file_name!=null)
		{
	    	File file = new File(file_name);  
		    
			if(file.exists()==false && temp_image!=null)
			{
			    try
			    {
			    	FileOutputStream out = new FileOutputStream(file);
		
			    	// Quality 100 keeps the cached copy as close to the fetched snapshot as JPEG
			    	// allows.
			    	temp_image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			    	
			    	out.close();
		     	}
				 catch (IOException e) 
			    {
					
			    }
			}
		}
    }
    
	 /**
	  * Returns the cache file path for a URL, port and zero-based channel, or null when the URL is
	  * null, empty or "NULL", or when no file exists yet.
	  */
	 String read_snap_filename(String snap_url,String snap_port,String stream_channel)
	 {
		    String file_name									= null;

	    	if (snap_url!=null && snap_url.length()>0 && snap_url.equals("NULL")==false)		    			
	    	{
		    	String path = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + getPackageName() + "/snap";
		        file_name = String.format("%s/%s-%s-%s.tmp", path,snap_url,snap_port,stream_channel);
		        
		    	File file = new File(file_name);  
			    
				if(file.exists()==false)
					file_name							=	null;
	    	}		     
		     
	   	return file_name;
	 }
	 
	/**
	 * Decodes a cached JPEG in two passes: first only its size, then a sampled decode that keeps
	 * large images near 640x480 or smaller.
	 */
	private	Bitmap decode_jpeg_file(String fname) 
	 {
		 Bitmap bitmap = null;
		 
	        File f = new File(fname); 
	        
	        try 
	        {  	      
	        	BitmapFactory.Options options = new BitmapFactory.Options();  
	        
	        	// inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
	        	options.inJustDecodeBounds = true;
	        	
	    		options.inPurgeable=true;
	    		options.inInputShareable=true;
	            
	    		 FileInputStream fs_1 = new FileInputStream(f);
	    		 
        		BitmapFactory.decodeStream(fs_1, null, options);
        		
        		fs_1.close();
	    		 
	    		// The division is integer division before ceil: a 1920x1080 image gives 1080/480 =
	    		// 2, plus 1 = 3, and 1920/640 = 3, plus 1 = 4.
	    		int width_tmp = (int) (Math.ceil((float)(options.outHeight / 480))+1);
	    	     int height_tmp = (int) (Math.ceil((float)(options.outWidth / 640))+1);
	    	     
	    	     int scale = 1;
	    
		        // The larger factor wins, 4 in that example; a 640x480 image gives 2 and 2, so
		        // scale 2, and anything smaller than 640x480 in both sides keeps scale 1.
		        if (width_tmp>1 || height_tmp>1)
		        	if (width_tmp>height_tmp)
		        		scale=width_tmp;
		        	else
		        		scale=height_tmp;
	        	
	            BitmapFactory.Options decode_options = new BitmapFactory.Options();
	            // BitmapFactory rounds inSampleSize down to a power of two, so a factor of 3
	            // decodes at half size.
	            decode_options.inSampleSize=scale; 

	    		 FileInputStream fs_2 = new FileInputStream(f);
	    		 
        		bitmap = BitmapFactory.decodeStream(fs_2, null, decode_options);
        		
        		fs_2.close();
	            
	        }
	        catch (Exception e) 
	        { 
	            e.printStackTrace(); 
	        } 

		return bitmap;
	 }
	
	/**
	 * Runs AddAlarmThreadFunc on a new thread because it makes blocking network calls and sleeps.
	 */
	void start_add_alarm_thread()
	{
 	   Thread  add_alarm_thread = new Thread()
 	   {
 		   @Override
 		    public void run()
 		    {
 			   AddAlarmThreadFunc();
 		    }	   
 	   };
 	   add_alarm_thread.start();
	}
	
	
	/**
	 * Runs DelAlarmThreadFunc on a new thread for the same blocking calls.
	 */
	void start_del_alarm_thread()
	{
 	   Thread  del_alarm_thread = new Thread()
 	   {
 		   @Override
 		    public void run()
 		    {
 			   DelAlarmThreadFunc();
 		    }	   
 	   };
 	   del_alarm_thread.start();
	}
	
/**
 * Re-subscribes push alarms: it first removes the subscription made with the values at open, then
 * subscribes with the edited fields.
 */
public void AddAlarmThreadFunc()
 {
	// Runs synchronously on the same thread, so the old subscription is removed before the new one
	// is added.
	DelAlarmThreadFunc();   
	 
	 if (device_token.length()>0)
	 {       
		StreamTool stream_tool            			= new StreamTool();

		String url                                                                            		= url_edittext.getText().toString();
		// parseInt throws NumberFormatException for a non-numeric port; the save and delete paths
		// fill an empty field first.
		int port                                                                               		= Integer.parseInt(port_edittext.getText().toString());
		String  username                                                                     = username_edittext.getText().toString();
		String password                                                                     = password_edittext.getText().toString();
       
		Integer.parseInt(cam_no_edittext.getText().toString());
		String dvr_str 																										= DeviceType;
		
		// cam_MAC_address is set only by the feature tasks; without a probe in this visit it stays
		// empty.
		String MAC_address																									= cam_MAC_address;
		
		int pns_2_flag_local																								= I_PNS2FLAG;
		
		// Nothing is sent without a URL and a username.
		if (url != null && url.length()!=0)
		 {
			 if (  username.length()!=0)
			 {
				 // The named P2P types map to codes 3 and 4 and an empty type to 0; any other text
				 // must be numeric for the switch below.
				 if (dvr_str!=null && dvr_str.length()!=0)
				 {				 
					 if (dvr_str.equals("P2PNVR"))
					 {
						 dvr_str = "3";
					 }
					 else if (dvr_str.equals("P2PIPCAM"))
					 {
						 dvr_str = "4";
					 }
				 }
				 else
				 {
					 dvr_str = "0";
				 }
				 
				 switch (Integer.parseInt(dvr_str))
				 {
				 	// With I_PNS2FLAG 1 the device is registered through APNS2Api with the default
				 	// account, passing its MAC and "username password" as one string; otherwise
				 	// the device's SubscribeAndroid command is called with the token.
				 	case 0:
							   try 
							   {
								   if (pns_2_flag_local	== 1)
								   {
									   // The default account is loaded on first need and kept in
									   // the fields afterwards.
									   if (pns_default_username==null || pns_default_username.length()==0)
									   		load_pns_default_info();
									   
									   if (pns_default_username != null)
									   {
										   	if (pns_default_password != null)
										   	{
										   		if (pns_default_username.length()>0)
										   		{
										 		    ArrayList<String> MAC_address_list	= new ArrayList<String> ();
										 		    MAC_address_list.add(MAC_address);
										 			
										 			ArrayList<String> name_list			= new ArrayList<String> ();
										 			String info_str	= String.format("%s %s", username,password);
										 			
										 			name_list.add(info_str);

										 			APNS2Api APNS2	= new APNS2Api(this);
										 			
										 			APNS2.setAPNS2ApiListener(this);
										 			
										 			APNS2.check(pns_default_username, pns_default_password, MAC_address_list, name_list);
										   		}
									   		}
									   }
								   }
								   else
								   {
									   check_alarm(url,port,username,password,"SubscribeAndroid?add=",device_token, "");
								   }
								   
							   } 
							   catch (IOException e) 
							   {
								   e.printStackTrace();
							   }
						 break;
					// Type 1 works like type 0 but adds this phone's name as alias on the direct
					// path.
					case 1:
							   try 
							   {   
								   if (pns_2_flag_local	== 1)
								   {
									   if (pns_default_username==null || pns_default_username.length()==0)
									   		load_pns_default_info();
									   
									   if (pns_default_username != null)
									   {
										   	if (pns_default_password != null)
										   	{
										   		if (pns_default_username.length()>0)
										   		{
										 		    ArrayList<String> MAC_address_list	= new ArrayList<String> ();
										 		    MAC_address_list.add(MAC_address);
										 			
										 			ArrayList<String> name_list			= new ArrayList<String> ();
										 			String info_str	= String.format("%s %s", username,password);
										 			
										 			name_list.add(info_str);

										 			APNS2Api APNS2	= new APNS2Api(this);
										 			
										 			APNS2.setAPNS2ApiListener(this);
										 			
										 			APNS2.check(pns_default_username, pns_default_password, MAC_address_list, name_list);
										   		}
										   	}
									   }
								   }
								   else
								   {  
									   String person_name = getDeviceName();
									   check_alarm(url,port,username,password,"SubscribeAndroid?add=",device_token, person_name);
								   }
								   
							   } 
							   catch (IOException e) 
							   {
								   e.printStackTrace();
							   }
						 break;
					 // Type 3 re-reads the push flag from column 38 of the parent row (I_FATHERID)
					 // and has only the APNS2 path.
					 case 3:
						 if (device_token	!= null && device_token.length()>0)
						 {
			    			   int father_row_id 								=	I_FATHERID; 
			    			   
							    DBApi db_api = new DBApi(this);
							    
							    db_api.open();
							    
							    Cursor		pSetZoomLevel														=	db_api.GetOneCamList(father_row_id);
							    
							    pSetZoomLevel.moveToFirst();
						    	while(pSetZoomLevel.isAfterLast() == false)  
							    {
						    		// Stops at the first row whose id matches, leaving
						    		// pns_2_flag_local from that row.
						    		if (father_row_id == pSetZoomLevel.getInt(0) )
						    		{
						    			pns_2_flag_local																=	pSetZoomLevel.getInt(38);     
						    			pSetZoomLevel.getInt(39);  
						    			break;
						    		}
						    		
						    		pSetZoomLevel.moveToNext();    
							    }	    
							    pSetZoomLevel.close();
							    db_api.close();
							    
								   if (pns_2_flag_local	== 1)
								   {
									   if (pns_default_username==null || pns_default_username.length()==0)
									   		load_pns_default_info();
									   
									   if (pns_default_username != null)
									   {
										   	if (pns_default_password != null)
										   	{
										   		if (pns_default_username.length()>0)
										   		{
											 		    ArrayList<String> MAC_address_list	= new ArrayList<String> ();
											 		    MAC_address_list.add(MAC_address);
											 			ArrayList<String> name_list			= new ArrayList<String> ();
											 			String info_str	= String.format("%s %s", username,password);
											 			
											 			name_list.add(info_str);

											 			APNS2Api APNS2	= new APNS2Api(this);
											 			
											 			APNS2.setAPNS2ApiListener(this);
											 			APNS2.check(pns_default_username, pns_default_password, MAC_address_list, name_list);
										   		}
										   	}
									   }
								   }
						   }			 
						 break;
					// Types 4, 6, 7 and 8 register nothing.
					case 4:
					case 6:
					case 7:	
						 break;	
					case 5:	
						 
						 // Type 5 registers the token as both category and item, then maps the
						 // device URL to it.
						 add_tutk_p2p_alarm("com.viewer.ipvideo",url, device_token, device_token);
						 
						 break;
						 
					case 8:		   	            	            	
				
						 break;	
						 
					case 9:		
						 // Type 9 passes the phone name and 30 to add_dhd_alarm.
						 String person_name = getDeviceName();
						 stream_tool.add_dhd_alarm(url,port,username,password,device_token,person_name,30);
						 break;	
						 
					// Any other numeric type follows the same path as type 0.
					default:
							   try 
							   {
								   if (pns_2_flag_local	== 1)
								   {
									   if (pns_default_username==null || pns_default_username.length()==0)
									   		load_pns_default_info();
									   
									   if (pns_default_username != null)
									   {
										   	if (pns_default_password != null)
										   	{
										   		if (pns_default_username.length()>0)
										   		{
										 		    ArrayList<String> MAC_address_list	= new ArrayList<String> ();
										 		    MAC_address_list.add(MAC_address);
										 			
										 			ArrayList<String> name_list			= new ArrayList<String> ();
										 			String info_str	= String.format("%s %s", username,password);
										 			
										 			name_list.add(info_str);

										 			APNS2Api APNS2	= new APNS2Api(this);
										 			
										 			APNS2.setAPNS2ApiListener(this);
										 			
										 			APNS2.check(pns_default_username, pns_default_password, MAC_address_list, name_list);
										   		}
									   		}
									   }
								   }
								   else
								   {
									   check_alarm(url,port,username,password,"SubscribeAndroid?add=",device_token, "");
								   }
								   
							   } 
							   catch (IOException e) 
							   {
								   e.printStackTrace();
							   }
						 break;
				 }
				 
				    try 
				    {
						// Waits 3 seconds after the request before the thread ends.
						Thread.sleep(3000);
					} 
				    catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
			}
		 }
	 }
 }
       

 /**
  * Mirror of AddAlarmThreadFunc for unsubscribing, built only from the *_src values captured in
  * onCreate, so it removes what was registered before any edit.
  */
 public void DelAlarmThreadFunc()
 {
	 if (device_token.length()>0)
	 {       
		StreamTool stream_tool            			= new StreamTool();

    	String url                                                                            		= Url_src;
		int port                                                                               		= Integer.parseInt(Port_src);
		String  username                                                                     = Username_src;
		String password                                                                     = Password_src;
       
		String dvr_str 																										= DeviceType_src;
		String MAC_address																									= MAC_address_src;
		
		int pns_2_flag_local																								= pns_2_flag_src;
		
		if (url != null && url.length()!=0)
		 {
			 if (  username.length()!=0)
			 {
				 if (dvr_str!=null && dvr_str.length()!=0)
				 {				 
					 if (dvr_str.equals("P2PNVR"))
					 {
						 dvr_str = "3";
					 }
					 else if (dvr_str.equals("P2PIPCAM"))
					 {
						 dvr_str = "4";
					 }
				 }
				 else
				 {
					 dvr_str = "0";
				 }
				 
				 switch (Integer.parseInt(dvr_str))
				 {
					// uncheck and "SubscribeAndroid?del=" undo the matching add calls of
					// AddAlarmThreadFunc.
					case 0:
							   try 
							   {
								   if (pns_2_flag_local	== 1)
								   {
									   if (pns_default_username==null || pns_default_username.length()==0)
									   	load_pns_default_info();
									   
										   if (pns_default_username != null)
										   {
											   	if (pns_default_password != null)
											   	{
											   		if (pns_default_username.length()>0)
											   		{
											 		    ArrayList<String> MAC_address_list	= new ArrayList<String> ();
											 		    MAC_address_list.add(MAC_address);
											 			
											 			ArrayList<String> name_list			= new ArrayList<String> ();
											 			String info_str	= String.format("%s %s", username,password);
											 			
											 			name_list.add(info_str);

											 			APNS2Api APNS2	= new APNS2Api(this);
											 			
											 			APNS2.setAPNS2ApiListener(this);
											 			
											 			APNS2.uncheck(pns_default_username, pns_default_password, MAC_address_list, name_list);
											   		}
											   	}
										   }
								   }
								   else
								   {
									   check_alarm(url,port,username,password,"SubscribeAndroid?del=",device_token, "");
								   }
								   
							   } 
							   catch (IOException e) 
							   {
								   e.printStackTrace();
							   }
						 break;
					case 1:
							   try 
							   {
								   if (pns_2_flag_local	== 1)
								   {
									   if (pns_default_username==null || pns_default_username.length()==0)
									   		load_pns_default_info();  
									   
									   if (pns_default_username != null)
									   {
										   	if (pns_default_password != null)
										   	{
										   		if (pns_default_username.length()>0)
										   		{
										 		    ArrayList<String> MAC_address_list	= new ArrayList<String> ();
										 		    MAC_address_list.add(MAC_address);
										 			
										 			ArrayList<String> name_list			= new ArrayList<String> ();
										 			String info_str	= String.format("%s %s", username,password);
										 			
										 			name_list.add(info_str);

										 			APNS2Api APNS2	= new APNS2Api(this);
										 			
										 			APNS2.setAPNS2ApiListener(this);
										 			
										 			APNS2.uncheck(pns_default_username, pns_default_password, MAC_address_list, name_list);
										   		}
									   		}
									   }
								   }
								   else
								   {
									   String person_name = getDeviceName();
									   check_alarm(url,port,username,password,"SubscribeAndroid?del=",device_token, person_name);
								   }
								   
							   } 
							   catch (IOException e) 
							   {
								   e.printStackTrace();
							   }
						 break;
					 case 3:
						   if (device_token	!= null && device_token.length()>0)
						   {
				    			   // FATHERID_src chooses the row whose column 38 decides whether
				    			   // the APNS2 path is taken.
				    			   int father_row_id 							=	FATHERID_src;
		    			    
							    DBApi db_api = new DBApi(this);
							    
							    db_api.open();
							    
							    Cursor		pSetZoomLevel														=	db_api.GetOneCamList(father_row_id);
							    
							    pSetZoomLevel.moveToFirst();
						    	while(pSetZoomLevel.isAfterLast() == false)  
							    {
						    		if (father_row_id == pSetZoomLevel.getInt(0) )
						    		{
						    			pns_2_flag_local																=	pSetZoomLevel.getInt(38);     
						    			pSetZoomLevel.getInt(39);
						    			break;
						    		}
						    		
						    		pSetZoomLevel.moveToNext();
							    }												    
							    
							    pSetZoomLevel.close();
							    db_api.close();
							    
				            	  if (pns_2_flag_local	== 1)
								   {
									   if (pns_default_username==null || pns_default_username.length()==0)
									   	load_pns_default_info();
									   																											
									   if (pns_default_username != null)
									   {
										   	if (pns_default_password != null)
										   	{
										   		if (pns_default_username.length()>0)
										   		{
											 		    ArrayList<String> MAC_address_list	= new ArrayList<String> ();
											 		    MAC_address_list.add(MAC_address);
											 			
											 			ArrayList<String> name_list			= new ArrayList<String> ();
											 			String info_str	= String.format("%s %s", username,password);
											 			
											 			name_list.add(info_str);

											 			APNS2Api APNS2	= new APNS2Api(this);
											 			
											 			APNS2.setAPNS2ApiListener(this);
											 			
											 			APNS2.uncheck(pns_default_username, pns_default_password, MAC_address_list, name_list);
										   		}
									   		}
									   }
								   }
						   }
						 break;
					case 4:
					case 6:
					case 7:			 

						 break;
					case 5:	
							 
							 // Type 5 removes only the device mapping; the client registration is
							 // left.
							 del_tutk_p2p_alarm("com.viewer.ipvideo",url, device_token);
						 break;	
					case 8:		   	            	            	
						
						 break;	
						 
					case 9:		
						 String person_name = getDeviceName(); 
						 // Type 9 uses the same phone name and 30 as the add call.
						 stream_tool.del_dhd_alarm(url,port,username,password,device_token,person_name,30);
						 break;	
						 
					default:

							   try 
							   {
								   if (pns_2_flag_local	== 1)
								   {
									   if (pns_default_username==null || pns_default_username.length()==0)
									   		load_pns_default_info();
									   
									   if (pns_default_username != null)
									   {
										   	if (pns_default_password != null)
										   	{
										   		if (pns_default_username.length()>0)
										   		{
											 		    ArrayList<String> MAC_address_list	= new ArrayList<String> ();
											 		    MAC_address_list.add(MAC_address);
											 			
											 			ArrayList<String> name_list			= new ArrayList<String> ();
											 			String info_str	= String.format("%s %s", username,password);
											 			
											 			name_list.add(info_str);

											 			APNS2Api APNS2	= new APNS2Api(this);
											 			
											 			APNS2.setAPNS2ApiListener(this);
											 			
											 			APNS2.uncheck(pns_default_username, pns_default_password, MAC_address_list, name_list);
											   		}
										   	}
									   }
								   }
								   else
								   {
									   check_alarm(url,port,username,password,"SubscribeAndroid?del=",device_token, "");
								   }
								   
							   } 
							   catch (IOException e) 
							   {
								   e.printStackTrace();
							   }
						 break;
				 }
				 
				    try 
				    {
						Thread.sleep(3000);
					} 
				    catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
			}
		 }
	 }
 }

/**
 * Phone label used as the alert alias: the model alone when it already starts with the
 * manufacturer, otherwise manufacturer and model; manufacturer "acme" with model "acme X1" or
 * model "X1" both give "Acme X1".
 */
public String getDeviceName() 
{
	String manufacturer = Build.MANUFACTURER;
	String model = Build.MODEL;
  if (model.startsWith(manufacturer)) 
  {
	  return capitalize(model);
  } 
  else 
  {
	  return capitalize(manufacturer) + " " + model;
  }
}

/**
 * Upper-cases only the first character; null or empty input gives an empty string.
 */
private String capitalize(String s) 
{
  if (s == null || s.length() == 0) 
  {
    return "";
  }
  char first = s.charAt(0);
  if (Character.isUpperCase(first)) 
  {
    return s;
  } 
  else 
  {
    return Character.toUpperCase(first) + s.substring(1);
  }
} 

 /**
  * Sends one authenticated GET built from host, port, CGI command and token, adding "&alias=" with
  * the URL-encoded person when it is non-empty, and returns the first reply line.
  */
 public String check_alarm(String url,int port,String username,String password,String cgiCmd,String deviceToken,String person)throws IOException
 {
 		String url_str = "http://"+url+":"+port+"/"+cgiCmd+deviceToken;
 		
 		if (person!=null)
 		{
 			if (person.length()>0)
 			{
 				url_str = url_str+"&alias="+URLEncoder.encode(person, "UTF-8");
 			}
 		}
 		
		String accountInfo = username+":"+password;
		URL url2 = new URL(url_str);
		HttpURLConnection httpConnection = (HttpURLConnection) url2.openConnection();
		// Basic authorization from "username:password" is always sent here; callers only reach
		// this with a non-empty username.
		String autuString = "Basic " + new String(Base64.encode(accountInfo.getBytes(), 
		Base64.NO_WRAP));
		httpConnection.setRequestProperty("Authorization", autuString);
		// 15-second timeouts; this runs only on the alarm worker threads.
		httpConnection.setReadTimeout(15000);
		httpConnection.setConnectTimeout(15000);
		httpConnection.setRequestMethod("GET");
		httpConnection.setDoInput(true); 
		httpConnection.connect();
		// Only the first line is read; an error status makes getInputStream throw IOException,
		// which the callers catch and log.
		BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(),"UTF-8"));
		String line = reader.readLine();
		reader.close();
		if (line==null)
			line = "";
		
		// Fills empty values with "0": a reply containing "x":, becomes "x":"0",.
		line = line.replaceAll(":,", ":\"0\",");
		
		return line;
 }
 
 
    @Override
    public void onAPNS2_LoginCallback(boolean errorCode, String errorMessage,JSONObject jsonObject) 
    {
     	if (jsonObject!=null)
    	{
    		JSONArray names = jsonObject.names();

    		for (int k=0;k<names.length();k++)
    		{
                try 
                {
    				names.getString(k);
    			}
                catch (JSONException e1) 
    			{
    				e1.printStackTrace();
    			}
    		}
    	}
    }
  
    @Override
    public void onAPNS2_CheckCallback(boolean errorCode, String errorMessage,JSONObject jsonObject) 
    {
    	if (jsonObject!=null)
    	{
    		JSONArray names = jsonObject.names();

    		for (int k=0;k<names.length();k++)
    		{
                try 
                {
    				names.getString(k);
    			}
                catch (JSONException e1) 
    			{
    				e1.printStackTrace();
    			}
    		}
    	}    	
    }
    
    @Override
    public void onAPNS2_SnapshotCallback(boolean errorCode,
			String errorMessage, JSONObject jsonObject)
	{
    	
	}
    
    @Override
    public void onAPNS2_UncheckCallback(boolean errorCode, String errorMessage,JSONObject jsonObject ) 
    {	
    	if (jsonObject!=null)
    	{
    		JSONArray names = jsonObject.names();

    		for (int k=0;k<names.length();k++)
    		{
                try 
                {
    				names.getString(k);
    			}
                catch (JSONException e1) 
    			{
    				e1.printStackTrace();
    			}
    		}
    	}
    }
    
    @Override
    public void onAPNS2_ListCallback(boolean errorCode, String errorMessage,JSONObject jsonObject)
    {
    	if (jsonObject!=null)
    	{
    		JSONArray names = jsonObject.names();

    		for (int k=0;k<names.length();k++)
    		{
                try 
                {
    				names.getString(k);
    			}
                catch (JSONException e1) 
    			{
    				e1.printStackTrace();
    			}
    		}
    	}
    }
    
     @Override
    public void onAPNS2_CancelCallback()
    {
    	
    }
    
    @Override
    public void onAPNS2_LogCallback(boolean errorCode, String errorMessage,JSONObject jsonObject) 
    {
        try 
        {
            // Only messages whose "act" is "log" and whose "msg" is longer than 2 characters go to
            // Add_PNS2_Alarm; a missing key throws JSONException, which is logged.
            if (jsonObject!=null)
            {
                String type	= jsonObject.getString("act");

                if (type.equals("log")==true)
                {
                    String Msg	= jsonObject.getString("msg");

                    if (Msg.length()>2)
                    {
                       StreamTool stream_tool           = new StreamTool(); 

                      stream_tool.Add_PNS2_Alarm(ctx,Msg);
                    }
                }
            }
		} 
        catch (JSONException e) 
		{
			e.printStackTrace();
		}
    }
       
    /**
     * Registers the client first, then maps the device to it; returns 0 in every case.
     */
    int add_tutk_p2p_alarm(String Package_ID,String Device_ID,String Category,String Items)
    {
		tutk_push.client(Package_ID, Category, Items);
		
		tutk_push.mapping(Package_ID, Device_ID, Category);  
		
		return 0;
    }
    
    /**
     * Removes the mapping between the device and the category; returns 0 in every case.
     */
    int del_tutk_p2p_alarm(String Package_ID,String Device_ID,String Category)
    {		
		tutk_push.removeMapping(Package_ID, Device_ID, Category); 
		
		return 0;
    }


	 @Override
	 public void p2p_jpeg_profiles_callback(String CamID, int[] profiles)
	 {
		// Profiles received: progress 80, followed by features at 90 and names at 100.
		p2p_progress	= 80;	
	}
	 
	 @Override
	 public void p2p_getfeature_callback(String CamID, H264SysFeature[] sys_feature)
	 {
			p2p_progress	= 90;
	 }
	    
	 @Override
	 public void p2p_getname_callback(String CamID, String[] cam_name)
	 {
			p2p_progress	= 100;
	 }
		    
	 @Override
	 public void p2p_alarm_callback(String CamID, String response)
	 {
		 
	 }
	    
	    /**
	     * Stores the edited connection under the h264_info_test_* keys of PREF_INITINFO; commit
	     * writes synchronously, so the values are stored before ok_button_click starts the next
	     * activity.
	     */
	    private void save_login_info(int rowid,String camname,String camip,String campot,String camusername,String campassword,String device_type)
	  	{
	  		SharedPreferences settings	= getSharedPreferences(PREF_INITINFO, 0);
	  		
	  		SharedPreferences.Editor	settings_editor			= settings.edit();
	
		  	settings_editor.putInt("h264_info_test_row_id", rowid);
		  	
		  	settings_editor.putString("h264_info_test_url", camip);
		  	settings_editor.putString("h264_info_test_port", campot);
		  			
		  	settings_editor.putString("h264_info_test_username", camusername);
		  	settings_editor.putString("h264_info_test_password", campassword);
		  			
	    	settings_editor.putString("h264_info_test_device_name", camname);
	    	
	  		settings_editor.putString("h264_info_test_device_type", device_type);
	    
		  	settings_editor.commit();
	  	} 

	    /**
	     * Handles the TestConnectionActivity result (request 11): return_value 1 closes with
	     * return_value 0, values 2 to 4 close with 1, and any other value keeps this screen open;
	     * every closing uses result code 9.
	     */
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	    	
	        if (requestCode == 11) 
	        { 
	        	// A result without data, such as the user backing out, leaves the screen open.
	        	if (data!=null)
	        	{
		            int return_value	= data.getExtras()
		  		          .getInt("return_value", 0);
			        
			        switch (return_value)
			        {
			        	case 1:
			        		 Intent intent = getIntent();
				        	 Bundle bundle = new Bundle();
					            bundle.putInt("return_value", 0);
					            intent.putExtras(bundle);
					            setResult(9, intent);
					            finish();   
				            break;
			            
			        	case 2:
			        		Intent intent4 = getIntent();
				        	 Bundle bundle4 = new Bundle();
					            bundle4.putInt("return_value", 1);
					            intent4.putExtras(bundle4);
					            setResult(9, intent4);
					            finish();   
				            break;
				
			        	case 3:
			        		 Intent intent3 = getIntent();
				        	 Bundle bundle3 = new Bundle();
					            bundle3.putInt("return_value", 1);
					            intent3.putExtras(bundle3);
					            setResult(9, intent3);
					            finish();   
				            break;   
					            
			        	case 4:
			        		 Intent intent2 = getIntent();
				        	 Bundle bundle2 = new Bundle();
					            bundle2.putInt("return_value", 1);
					            intent2.putExtras(bundle2);
					            setResult(9, intent2);
					            finish();   
				            break;
				            
			            default:
			            	break;
			        }
	        	}
	        }
	    }

	    public void load_local_area_network_mode()
		{
			SharedPreferences settings = getSharedPreferences(PREF_INITINFO, 0);
			
			// Notifications default to on (1) and local network mode to off.
			notification_flag		 				= settings.getInt("system_info_notification",1);
			local_area_network_mode		 		= settings.getBoolean("system_info_local_network",false);
		}
	    
	 	@Override
	 	public void p2p_get_camera_setting_callback(String camId,H264CamSetting[] camera_setting)
		{
	 		
		}
		
		@Override
		public void p2p_get_general_callback(String p2papi_CamID,String[] type_str)
		{

		}
		
		@Override
		public void p2p_server_callback(String CamID,H264SysFeature sys_feature,int id_type)
		{
		
		}
		
		@Override
		public void p2p_get_nvr_ptz_info_callback(String CamID,int on_off_flag)
		{

		}
		
		@Override
		public void p2p_Connected_callback(String CamID)
		{

		}
		
		@Override
		public void p2p_show_mjpeg(String CamID,Bitmap bitmap,int ret, int serial_number ,int codec, int flag)
		{
			
		}
		
		@Override
		public void p2p_show_yuv(String CamID,int video_size, int frame_number,byte[] yuv_data,int adpcm_decode)
		{
			
		}
		
		@Override
		public void p2p_show_h264(String CamID,byte[] yuv_data,int video_size, int frame_width, int frame_height, int codec, long PTS, int flag, int timestamp)
		{
		
		}
		
		@Override
		public void p2p_audio(String CamID,byte[] audio_data,int audio_size, int sample_rate, int codec, long PTS, int flag, int timestamp)
		{
	
		} 
		
		@Override
		public void show_video_time(String CamID,long video_time)
		{

		}
		
		@Override
		public void p2p_playback_callback(String CamID)
		{

		}		
		
		@Override
		public void p2p_media_stop_callback(String CamID)
		{
			
		}
		
		@Override
		public void	x2lib_DoUserAudioFrameCallFunction(long X2id, int record , int adpcm_num_present , long sample_rate ,int sample_size, byte[] audio_data, int flag, int timestamp_present )
		{
			
		}
		 
		@Override
		public void	x2lib_DoUserVideoFrameCallFunction(long X2id, int record , int stream_id , long mTimeInSec ,byte[] video_data, int timestamp )
		{
			
		}
		
		@Override
		public void p2p_reconnet_callback(String CamID)
		{
			
		}
		
		@Override
		public void p2p_read_alarmsetting_callback(String CamID,H264NvrAlarmData nvr_alarm_data)
		{
			
		}
		
		@Override
		public void p2p_connet_busy_callback(String CamID)
		{
			
		}
		
		@Override
		public void p2p_video_loss_callback(String CamID)
		{
			
		}
		
		@Override
		public void p2p_send_cgi_forward_callback(String CamID,String url)
		{
			
		}
		
		@Override
		public void p2p_filelist_callback(String CamID,H264RecList rec_list)
		{
			
		}
		
		@Override
		public void p2p_backup_callback(String CamID,H264BackupData rec_data)
		{
			
	   	}
		
		// Tracks the P2P connection progress and error state from connection messages
		@Override
		public void p2p_JPushMessage_callback(String CamID,int id_int,int list_num)
		{				
			// ids 3 and 9 set fixed steps of 25 and 50, while each id 5 adds 5 only while below
			// 75; starting from 25, ten such messages reach 75 and further ones change nothing.
			if (id_int==3)
			{
				p2p_progress	= 25;
			}
			else
			if (id_int==5)
			{
				if (p2p_progress<75)
					p2p_progress	+= 5;
			}
			else
			if (id_int==9)
			{
				p2p_progress	= 50;
			}
			else
			if (list_num==11)
			{
				relay_mode_flag		= true;
				p2p_progress	= 75;
			}	
			else
			if (list_num==10)
			{
				p2p_mode_mode_flag		= true;
				p2p_progress	= 75;
			}	
			else
			if (id_int==12)
			{
				// id 12 marks the device offline and sets status_mode 1, which StatusTimer handles
				// like an authentication failure.
				p2p_offline_flag			= true;
				
				status_mode = 1;
			}
			else
			if (id_int==6)
			{
				// ids 6 and 4 record a list_num of 2 or 13 as p2p_error_code; other values leave
				// the previous code.
				if (list_num==2)
					p2p_error_code	= 2;
				else	
				if (list_num==13)
				    p2p_error_code	= 13;
			}
			else
			if (id_int==4)
			{
	    		if (list_num==2)
	    			p2p_error_code	= 2;
	    		else	
	    		if (list_num==13)
	    		    p2p_error_code	= 13;
			}
		}
}
