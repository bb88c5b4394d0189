/*
 * Shows the alarm events stored in the local database as a list that can be filtered, and keeps
 * that list fresh from background work. set_alarm_list reads the rows through DBApi and keeps
 * those whose camera still exists, then applies the type and date filters and, when launched for
 * one device, that device's MAC; open_alarm and OpenList rebuild the rows and bind a new
 * AlarmListAdapter. Two Handler loops run on the thread that built the activity: CheckListTimer
 * polls a shared-preference flag every second and reloads when it is set, and AlarmTimer starts
 * GetAlarmThreadFunc every five minutes to query cameras over HTTP or the APNS2 service.
 * load_ai_snapshot starts CheckAISnapshotThreadFunc, whose requests are answered through the APNS2
 * and CloudApi listener callbacks. Tapping a row opens PlaybackActivity for that event.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvovio.APNS2Api.APNS2Api;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.welvovio.SystemSetCloud.cloudapi.CloudApi;
import com.welvovio.SystemSetCloud.cloudapi.CloudApiListener;
import com.viewer.ipvideo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so that APNS2Api and CloudApi objects created here can
 * report back to this activity; only the APNS2 log and snapshot callbacks act on their results.
 */
public class EventsActivity extends Activity implements APNS2ApiListener, CloudApiListener{
    private static final String TAG = "[EventsActivity]";
    /**
     * Shared-preferences file name; each preference method below declares a local constant with
     * the same value instead of using this field.
     */
    String PREF_INITINFO = "LILIN_H264_INITINFO";

	Context ctx;
	/**
	 * Used only to bound the pause between snapshot requests in CheckAISnapshotThreadFunc.
	 */
	final int MAX_CHANNEL = 16;

	// Layout
	LinearLayout footer_layout;

	Button back_button = null;
	Button search_button = null;
	Button delete_button = null;
	/**
	 * Replaced by a new adapter on every OpenList call.
	 */
	AlarmListAdapter alarm_listAdapter;

	/**
	 * Each row is the 13 values set_alarm_list copies from the alarm table: index 0 row id, 1 type
	 * name, 2 date, 3 time, 7 device type, 8 zero-based channel, 9 MAC, 11 AI snapshot key, 12 AI
	 * event data.
	 */
	ArrayList<ArrayList<Object>> alarm_list = null;
	/**
	 * Empty means no date filter; otherwise a "yyyy/MM/dd" string built in onDateSet, compared
	 * verbatim with the stored date.
	 */
	String search_alarm_date = "";
	/**
	 * Empty means all types; set by the footer button handlers.
	 */
	String search_alarm_type = "";

	/**
	 * Index into alarm_list of the row last tapped or drawn as selected; listitem_click reads the
	 * event from here.
	 */
	int tableview_index = -1;
	/**
	 * A year of 0 marks the picker as not yet seeded; datePicker then fills these fields from
	 * today's date, with the month zero-based as Calendar and DatePicker use it.
	 */
	int picker_year = 0;
	int picker_month = 1;
	int picker_day = 1;

	// multi-language
	int language_flag = 0;
	TextView title_textview = null;
	TextView tv_Name = null;
	TextView tv_Time = null;

	String device_token = "";
	/**
	 * In-memory copy of a shared-preference flag; a value of 1 tells CheckListTimer that new
	 * events were stored and the list must be rebuilt.
	 */
	int insertAlarmEvent_flag = 1;
	ListView alarm_listview;
	Button FooterMotionEventButton;
	Button FooterAlarmEventButton;
	Button FooterFaceEventButton;
	Button FooterAudioEventButton;
	Button FooterVLossEventButton;
	Button FooterAllEventButton;
	Button FooterAIPersonEventButton;
	Button FooterAICarEventButton;
	Button FooterAIMotorbikeEventButton;
	Button FooterAIBusEventButton;
	Button FooterAIPoliceCarEventButton;
	Button FooterAILPREventButton;
	Button FooterAIZoneEventButton;
	Button FooterOthersEventButton;
	/**
	 * Nonzero enables the five-minute alarm poll; load_login_info defaults it to 1.
	 */
	int notification_flag = 0;
	int time_format = 1; //0: yyyy/MM/dd, 1: MM/dd/yyyy, 2: dd/MM/yyyy
	/**
	 * True while GetAlarmThreadFunc is running, so AlarmTimer and OpenList do not start a second
	 * poll.
	 */
	boolean check_get_alarm_flag = false;
	/**
	 * True while CheckAISnapshotThreadFunc is working; load_ai_snapshot starts no new thread while
	 * it is set.
	 */
	boolean check_ai_snapshot_flag = false;
	/**
	 * Both handlers post runnables that reschedule themselves; they are stopped only by
	 * removeCallbacks on back and in onDestroy.
	 */
	Handler alarm_timer = new Handler();
	Handler check_list_timer = new Handler();
	Thread check_ai_snapshot_thread = null;

	// PNS default
	String pns_default_username = "";
	String pns_default_password = "";
	int cloud_notification_flag = 0;

	/**
	 * Stays false in this class, so the face button is shown and the video-loss button is hidden.
	 */
	boolean ahdpro_flag = false;

	// alarm mode
	int alarm_mode = 0; //0: all devices, 1: only the device given by "alarm_mac"
	/**
	 * MAC passed in the "alarm_mac" extra; in alarm mode 1 it is compared to each row's MAC
	 * ignoring case.
	 */
	String alarm_device_mac = "";
	/**
	 * Cache of the last device-name lookup made in getView, keyed by MAC, channel and type name,
	 * so that runs of rows from the same camera skip the database.
	 */
	String search_alarm_name_mac = "";
	int search_alarm_name_channel = 0;
	String search_alarm_name_type_name = "";
	String search_alarm_name_device_name = "";
	/**
	 * Cache of the last camera-existence lookup in set_alarm_list; only successful lookups are
	 * stored, so a MAC and channel with no camera is queried again on every row.
	 */
	String search_alarm_mac_mac = "";
	int search_alarm_mac_channel = 0;
	boolean search_alarm_mac_find_flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Keep screen on
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Set content view
		setContentView(R.layout.events_main);

		// Kept for StreamTool calls made from the worker threads and callbacks.
		ctx = EventsActivity.this;

		// The intent carries "alarm_device" only when opened for one device; any value other than
		// -1 switches to alarm mode 1.
		int device_id = getIntent().getIntExtra("alarm_device", -1);
		alarm_device_mac = getIntent().getStringExtra("alarm_mac");
		if(device_id != -1)
			alarm_mode = 1;
		else
			alarm_mode = 0;

        // Must run before set_language and OpenList, which read the language, notification and
        // token values it loads.
        load_login_info();

		// multi-language
		title_textview = (TextView)findViewById(R.id.title_textview);
		tv_Name = (TextView)findViewById(R.id.tv_Name);
		tv_Time = (TextView)findViewById(R.id.tv_Time);

		// Button
		back_button = (Button)findViewById(R.id.back_button);
		back_button.setOnClickListener(new button_listener());
		search_button = (Button)findViewById(R.id.search_button);
		search_button.setOnClickListener(new button_listener());
		delete_button = (Button)findViewById(R.id.delete_button);
		delete_button.setOnClickListener(new button_listener());

		// Event Button
		FooterMotionEventButton = (Button)findViewById(R.id.FooterMotionEventButton);
		FooterMotionEventButton.setOnClickListener(new button_listener());
		FooterAlarmEventButton = (Button)findViewById(R.id.FooterAlarmEventButton);
		FooterAlarmEventButton.setOnClickListener(new button_listener());
		FooterFaceEventButton = (Button)findViewById(R.id.FooterFaceEventButton);
		FooterFaceEventButton.setOnClickListener(new button_listener());
		// Both visibility checks run before any footer filter is chosen.
		if(ahdpro_flag)
			FooterFaceEventButton.setVisibility(View.GONE);
		FooterAudioEventButton = (Button)findViewById(R.id.FooterAudioEventButton);
		FooterAudioEventButton.setOnClickListener(new button_listener());
		FooterVLossEventButton = (Button)findViewById(R.id.FooterVLossEventButton);
		FooterVLossEventButton.setOnClickListener(new button_listener());
		if(!ahdpro_flag)
			FooterVLossEventButton.setVisibility(View.GONE);
		FooterAllEventButton = (Button)findViewById(R.id.FooterAllEventButton);
		FooterAllEventButton.setOnClickListener(new button_listener());

		// footer layout
		footer_layout = (LinearLayout)findViewById(R.id.footer_layout);

		alarm_listview = (ListView)findViewById(R.id.alarm_listview);

		// Called only after the three title text views are found, because switchLanguage ends in
		// refresh_language, which writes to them.
		set_language();
		set_layout();
		
		// open_alarm builds the rows and OpenList binds them, starting the alarm poll when
		// notifications are on.
		open_alarm();
		OpenList();
		
		// Removing first leaves at most one pending CheckListTimer; the first check runs one
		// second after creation.
		check_list_timer.removeCallbacks(CheckListTimer);
		check_list_timer.postDelayed(CheckListTimer, 1000);
	}

	/**
	 * Starts CheckAISnapshotThreadFunc on a new thread unless one is flagged as busy. A thread
	 * left from an earlier run is joined first, so the caller blocks until it finishes.
	 */
	void load_ai_snapshot()
	{
		if(!check_ai_snapshot_flag)
		{
			if(check_ai_snapshot_thread != null)
			{
				try {
					check_ai_snapshot_thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				check_ai_snapshot_thread = null;
			}
			
			check_ai_snapshot_thread = new Thread(){

				@Override
				public void run() {
					CheckAISnapshotThreadFunc();
				}
				
			};
			check_ai_snapshot_thread.start();
		}
	}

	public void CheckAISnapshotThreadFunc()
	{
		// Without a device token nothing is fetched, and the busy flag is never set.
		if(device_token.length() > 0 )
		{
			check_ai_snapshot_flag = true;
			
			DBApi db = new DBApi(this);
			db.open();
			
			APNS2Api apns2Api = new APNS2Api(this);
			StreamTool tool = new StreamTool();
			// Environment.getDataDirectory() returns "/data", so this is /data/data/<package>/ai;
			// the folder is created if missing so downloads have a target.
			String path = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + getPackageName() + "/ai";

			File f = new File(path);
			if(!f.exists())
	        	f.mkdirs();

			ArrayList<ArrayList<Object>> search_alarm_list;
			// Uses set_alarm_list, so only rows that pass the current mode, type and date filters
			// are processed.
			search_alarm_list = set_alarm_list();

			for(int i=0; i<search_alarm_list.size(); i++) {
				// Column positions follow the row layout built in set_alarm_list.
				int id = (Integer)search_alarm_list.get(i).get(0);
				String mac = (String) search_alarm_list.get(i).get(9);
				String typeName = (String) search_alarm_list.get(i).get(1);
				String im_url = (String) search_alarm_list.get(i).get(11);

				String ai_event = (String)search_alarm_list.get(i).get(12);
				// Rows that already hold AI event data are decoded locally; rows without it have
				// their data requested from the APNS2 service in the else branch.
				if (ai_event.length() > 0) {
					AIObjectList imobj = tool.decode_im(ai_event);
					if (imobj != null) {
						String alert_event = "";
						if (imobj.desc_list != null)
						{
							// The last description that is either the first entry or has a nonzero
							// behavior_id wins; for behavior ids 0, 2, 0 the second entry's text
							// is kept.
							for (int j = 0; j < imobj.desc_list.size(); ++j) {
								AIObjectData data = imobj.desc_list.get(j);
								String event_desc = tool.getAIEventShowStr(data);
								if(j == 0 || data.behavior_id != 0)
									alert_event = event_desc;
							}

							// Only rows still typed with the generic "AI Event" name are renamed
							// to the decoded description.
							if(typeName.equals("AI Event"))
								if(alert_event.length() > 0)
									update_alarm_database(db, id, "TypeName", alert_event);

						}

						// Snapshot keys of 16 to 19 characters are treated as image ids; the same
						// range is checked in get_ai_snapshot_data.
						if((im_url.length() >= 16 && im_url.length() < 20))
						{
							if (imobj.user != null && imobj.user.length() > 0) {
								String output_path = path + "/" + im_url + ".tmp";
								File f2 = new File(path, im_url + ".tmp");
								// An existing .tmp file means the image was already fetched, so no
								// new download starts.
								if (!f2.exists()) {
									final String username = imobj.user;
									final String password = imobj.pass;
									final String ai_snap_url = "https://cloud.camera-vendor.example/pns/getimg?" + im_url;

									CloudApi cloudApi = new CloudApi(this);
									cloudApi.setCloudApiListener(this);
									cloudApi.download_snapshot(username, password, ai_snap_url, output_path);

									// Writing 1 to preferences makes CheckListTimer rebuild the
									// list within about a second.
									insertAlarmEvent_flag = 1;
									save_insertAlarmEvent(insertAlarmEvent_flag);
								}
							}
						}
						else
						{
							// For keys outside the 16 to 19 range, the decoded uuid becomes the
							// row's snapshot key.
							if (imobj.uuid.length() > 0)
								update_alarm_database(db, id, "AISnapURL", imobj.uuid);
						}
					}


				}
				else
				{
					if((im_url.length() >= 16 && im_url.length() < 20))
					{
						// The default PNS credentials are loaded from preferences on first need
						// and reused afterwards.
						if(pns_default_username == null ||pns_default_username.length() == 0 )
						{
							load_pns_default_info();
						}

						if (pns_default_username != null && pns_default_password != null && pns_default_username.length() > 0) {
							ArrayList<String> cids = new ArrayList<String>();
							cids.add(mac);
							ArrayList<String> imgs = new ArrayList<String>();
							imgs.add(im_url);

							apns2Api.setAPNS2ApiListener(this);
							// The reply arrives in onAPNS2_SnapshotCallback, which stores the
							// payload through get_ai_snapshot_data.
							apns2Api.snapshot(pns_default_username, pns_default_password, cids, imgs);
						}

						// Pauses 3 seconds after each request, but only while i + 1 is below
						// MAX_CHANNEL, so at index 15 and later no pause is made.
						if (i + 1 < MAX_CHANNEL) {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			
			db.close();

			// Cleared only on this path; when the token is empty the flag is never raised.
			check_ai_snapshot_flag = false;
		}
	}
	
	/**
	 * Removes the folder returned by StreamTool.get_ai_jpeg_path, where getView looks for the .tmp
	 * and .tmp2 images.
	 */
	void delete_all_ai_snap()
	{
		StreamTool tool = new StreamTool();
		String path = tool.get_ai_jpeg_path(getPackageName());
		
		File f = new File(path);
		tool.deleteFile(f);
	}

	/**
	 * Empties the alarm table and then rebuilds and rebinds the list, so the view shows no rows.
	 */
	void delete_all_alarm()
	{
		DBApi db = new DBApi(this);
		db.open();
		
		db.DelAllAlarmList();
		
		db.close();
		
		open_alarm();		
		OpenList();
	}

	/**
	 * Each footer handler follows the same sequence: set the type filter, repaint the button
	 * highlights, rebuild the rows, then rebind the list.
	 */
	void FooterMotionEventButton_click() {
		search_alarm_type = "Alarm/Motion";
		setEventButton();
		open_alarm();
		OpenList();
	}

	void FooterAlarmEventButton_click() {
		search_alarm_type = "Digital Input";
		setEventButton();
		open_alarm();
		OpenList();
	}

	void FooterFaceEventButton_click() {
		search_alarm_type = "Face";
		setEventButton();
		open_alarm();
		OpenList();
	}

	void FooterAudioEventButton_click() {
		search_alarm_type = "Audio";
		setEventButton();
		open_alarm();
		OpenList();
	}

	void FooterVLossEventButton_click() {
		search_alarm_type = "Video Loss";
		setEventButton();
		open_alarm();
		OpenList();
	}

	void FooterAIPersonEventButton_click() {
		search_alarm_type = "AI Person";
		setEventButton();
		open_alarm();
		OpenList();
	}

	void FooterAICarEventButton_click() {
		search_alarm_type = "AI Car";
		setEventButton();
		open_alarm();
		OpenList();
	}

	void FooterAIMotorbikeEventButton_click() {
		search_alarm_type = "AI Motorbike";
		setEventButton();
		open_alarm();
		OpenList();
	}

	void FooterAIBusEventButton_click() {
		search_alarm_type = "AI Bus";
		setEventButton();
		open_alarm();
		OpenList();
	}

	void FooterAIPoliceCarEventButton_click() {
		search_alarm_type = "AI Police car";
		setEventButton();
		open_alarm();
		OpenList();
	}

	void FooterAILPREventButton_click() {
		// The LPR button filters on the stored type name "AI ANPR".
		search_alarm_type = "AI ANPR";
		setEventButton();
		open_alarm();
		OpenList();
	}

	void FooterAIZoneEventButton_click() {
		search_alarm_type = "ZONE VIOLATION";
		setEventButton();
		open_alarm();
		OpenList();
	}

	void FooterOthersEventButton_click() {
		search_alarm_type = "Others";
		setEventButton();
		open_alarm();
		OpenList();
	}

	void FooterAllEventButton_click() {
		// An empty type turns the type filter off in set_alarm_list.
		search_alarm_type = "";
		setEventButton();
		open_alarm();
		OpenList();
	}

	/**
	 * All six buttons are reset to their plain image first, so only the button for the active
	 * filter turns blue; filters with no branch below leave every button plain.
	 */
	void setEventButton() {
		FooterMotionEventButton.setBackgroundResource(R.drawable.motion);
		FooterAlarmEventButton.setBackgroundResource(R.drawable.alarm_event);
		FooterFaceEventButton.setBackgroundResource(R.drawable.face);
		FooterAudioEventButton.setBackgroundResource(R.drawable.audio_event);
		FooterVLossEventButton.setBackgroundResource(R.drawable.vloss_icon);
		FooterAllEventButton.setBackgroundResource(R.drawable.all_event);
		
		if(search_alarm_type.equals("")) 
			FooterAllEventButton.setBackgroundResource(R.drawable.all_event_blue);
		else if(search_alarm_type.equals("Alarm/Motion")) 
			FooterMotionEventButton.setBackgroundResource(R.drawable.motion_blue);
		else if(search_alarm_type.equals("Digital Input"))
			FooterAlarmEventButton.setBackgroundResource(R.drawable.alarm_event_blue);
		else if(search_alarm_type.equals("Face"))
			FooterFaceEventButton.setBackgroundResource(R.drawable.face_blue);
		else if(search_alarm_type.equals("Audio"))
			FooterAudioEventButton.setBackgroundResource(R.drawable.audio_event_blue);
		else if(search_alarm_type.equals("Video Loss"))
			FooterVLossEventButton.setBackgroundResource(R.drawable.vloss_icon_blue);
	}
	
	/**
	 * Only the positive button deletes; the negative listener does nothing, and the dialog closes.
	 */
	void delete_button_click()
	{
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage("Are you sure you want to delete all alarms from the event log on this device?");
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.delete),
			new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface arg0, int arg1) {
    				delete_all_alarm();
    			}
			}
        );
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface arg0, int arg1) {
    			}
			}
        );
		dialog.show();
	}

	/**
	 * Opens the date picker at the last chosen date, or today on first use.
	 */
	public void datePicker(View v){
		if(picker_year == 0)
		{
			Calendar cal = Calendar.getInstance();      
			picker_year = cal.get(Calendar.YEAR);
			picker_month = cal.get(Calendar.MONTH); 
			picker_day = cal.get(Calendar.DAY_OF_MONTH);
		}
		// The value 3 is passed as the dialog theme argument; the picker is a DatePickerDialog
		// with date_picker_listener as its listener.
		new DatePickerDialog(v.getContext(),3,new date_picker_listener(), picker_year, picker_month, picker_day).show();
	}

	/**
	 * Stores the picked date and applies it as the date filter.
	 */
	class date_picker_listener implements DatePickerDialog.OnDateSetListener{
		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int day) {
			picker_year = year;
			picker_month = month;
			picker_day = day;

			String time = "";
			// DatePicker months are zero-based, hence the +1; a picked month index 0 and day 5
			// give ".../01/05", matching dates stored as "yyyy/MM/dd".
			time = String.format("%4d/%02d/%02d",picker_year,(picker_month+1),picker_day);
			search_alarm_date = time;
			open_alarm();
			OpenList();
		}
	}

	/**
	 * Reads every alarm row and returns those that pass the camera, device-mode, type and date
	 * filters, in cursor order. Returns an empty list when the table is empty.
	 */
	ArrayList<ArrayList<Object>> set_alarm_list()
	{
		ArrayList<ArrayList<Object>> table_list = new ArrayList<ArrayList<Object>>();
		DBApi db = new DBApi(this);
		db.open();
		// The length check skips opening a cursor on an empty table.
		int alarm_len = db.GetAlarmListLength();
		if(alarm_len != 0)
		{
			Cursor c = db.GetAlarmList();
			c.moveToFirst();
			while(!c.isAfterLast())
			{
				ArrayList<Object> temp_list = new ArrayList<Object>();
				// Columns are read by position except the two AI columns below, which are read by
				// name; getView and CheckAISnapshotThreadFunc depend on this order.
				temp_list.add(c.getInt(0));
				temp_list.add(c.getString(1));
				temp_list.add(c.getString(2));
				temp_list.add(c.getString(3));
				temp_list.add(c.getString(4));
				temp_list.add(c.getInt(5));
				temp_list.add(c.getString(6));
				temp_list.add(c.getInt(7));
				temp_list.add(c.getInt(8));
				temp_list.add(c.getString(9));
				temp_list.add(c.getInt(10));
				temp_list.add(c.getString(c.getColumnIndex("AISnapURL")));
				temp_list.add(c.getString(c.getColumnIndex("AIEvent")));

				// A value of 1 keeps the row; any failed filter sets it to 0.
				int check_flag = 1;
				String date = c.getString(2);
				String type_name = c.getString(1);
				String mac = c.getString(9);
				int channel = c.getInt(8);

				// the last found mac/channel is cached to spare database lookups
				boolean find_flag;
				// In mode 0 any camera counts, but the cached MAC is compared case-sensitively.
				if (alarm_mode == 0) {
					if(search_alarm_mac_mac.equals(mac) && search_alarm_mac_channel == channel)
						find_flag = search_alarm_mac_find_flag;
					else {
						find_flag = search_alarm_mac_and_channel(mac, channel);
						if(find_flag) {
							search_alarm_mac_mac = mac;
							search_alarm_mac_channel = channel;
							search_alarm_mac_find_flag = find_flag;
						}
					}
				}
				else {
					// In mode 1 rows from other devices are rejected before any lookup; the cache
					// compare ignores case here.
					if(alarm_device_mac.equalsIgnoreCase(mac))
					{
						if(search_alarm_mac_mac.equalsIgnoreCase(mac) && search_alarm_mac_channel == channel)
							find_flag = search_alarm_mac_find_flag;
						else {
							find_flag = search_alarm_mac_and_channel(mac, channel);
							if(find_flag) {
								search_alarm_mac_mac = mac;
								search_alarm_mac_channel = channel;
								search_alarm_mac_find_flag = find_flag;
							}
						}
					}
					else
						find_flag = false;
				}

				// Rows whose MAC and channel match no stored camera are dropped before the type
				// and date filters run.
				if(find_flag) {
					if (search_alarm_type.length() > 0) {
						if (search_alarm_type.equals("Others")) {
							check_flag = 0;
						}
						else if (search_alarm_type.equals("AI Car")) {
							// The "AI Car" filter also matches van, truck and pickup events.
							if (!type_name.equals("AI Car") &&
							    !type_name.equals("AI Van") &&
							    !type_name.equals("AI Truck") &&
								!type_name.equals("AI Pickup") )
							    check_flag = 0;
						}
						else if (search_alarm_type.equals("AI Police car")) {
							// The "AI Police car" filter also matches fire engine and ambulance
							// events.
							if (!type_name.equals("AI Fire engine") &&
								!type_name.equals("AI Police car") &&
								!type_name.equals("AI Ambulance") )
								check_flag = 0;
						}
						else {
							// Every other filter needs an exact, case-sensitive match with the
							// stored type name.
							if (!search_alarm_type.equals(type_name))
								check_flag = 0;
						}
					}

					// Both filters must pass; a type match on a different date still drops the
					// row.
					if (search_alarm_date.length() > 0) {
						if (!search_alarm_date.equals(date)) {
							check_flag = 0;
						}
					}

					if (check_flag == 1) {
						table_list.add(temp_list);
					}
				}

				c.moveToNext();
			}
			c.close();
			c = null;
		}

		db.close();
		db = null;

		return table_list;
	}

	/**
	 * Clears the old rows and each inner list before rebuilding from the database. Every caller
	 * follows it with OpenList, which binds a fresh adapter to the new list.
	 */
	void open_alarm()
	{
		if(alarm_list!=null)
		{
			for(int i=0; i<alarm_list.size(); i++)
			{
				alarm_list.get(i).clear();
			}

			alarm_list.clear();
			alarm_list = null;
		}

		alarm_list = set_alarm_list();
	}

	/**
	 * Binds a new adapter to alarm_list and, when notifications are on, starts a poll unless one
	 * is running and reschedules the five-minute timer.
	 */
	void OpenList() {
		alarm_listview = (ListView)findViewById(R.id.alarm_listview);
		alarm_listAdapter = new AlarmListAdapter(this, alarm_list);
		
		alarm_listview.setAdapter(alarm_listAdapter);
		if(notification_flag != 0) {
	        if(!check_get_alarm_flag)
	            start_get_alarm_thread();
	        alarm_timer.removeCallbacks(AlarmTimer);
	        // 300000 ms is five minutes; removing first leaves at most one pending AlarmTimer.
	        alarm_timer.postDelayed(AlarmTimer, 300000);
		}
	}

	/**
	 * Returns the display name of the camera with this MAC and channel, or an empty string when
	 * none matches. type_name is not used in the lookup.
	 */
	String search_alarm_name(String mac, int channel, String type_name) {
		DBApi db = new DBApi(this);
		db.open();
		
		// Column 11 is compared as the MAC, 13 as the channel, 1 as the name, 5 as the device type
		// and 18 as the parent row id.
		Cursor c_device = db.GetOneCamListWhereMacAndChannel(mac, channel);
		c_device.moveToFirst();

		String device_name = "";

		while (!c_device.isAfterLast()) {
			String device_mac = c_device.getString(11);
			int channel_id = c_device.getInt(13);
			String name = c_device.getString(1);
			String deviceType = c_device.getString(5);
			int device_id = c_device.getInt(18);

			// The MAC compare ignores case because both sides are lowered.
			if (mac.toLowerCase().equals(device_mac.toLowerCase()) && channel == channel_id) {
				// A row with a nonzero type and a parent id takes the parent's name as a prefix,
				// giving "<parent> <name>", and ends the search.
				if (!deviceType.equals("0") && device_id != 0) {
					// prefix the parent device name
					Cursor c_DeviceList = db.GetOneCamList(device_id);
					if (!c_DeviceList.isAfterLast()) {
						String device = c_DeviceList.getString(1);
						if (device.length() > 0)
							name = device + " " + name;

						c_DeviceList.moveToNext();
					}
					device_name = name;
					c_DeviceList.close();
					c_DeviceList = null;
					break;
				}
				// Other matches only record the name and keep scanning, so the last plain match is
				// returned if no parent row is found.
				device_name = name;
			}
			c_device.moveToNext();
		}

		c_device.close();
		c_device = null;
		
		db.close();
		db = null;

		return device_name;
	}

	/**
	 * True when GetOneCamListWhereMacAndChannel returns at least one row.
	 */
	boolean search_alarm_mac_and_channel(String mac, int channel) {
		DBApi db = new DBApi(this);
		db.open();
		boolean return_flag = false;

		Cursor c_device = db.GetOneCamListWhereMacAndChannel(mac, channel);
		c_device.moveToFirst();

		if(!c_device.isAfterLast())
			return_flag = true;

		c_device.close();
		c_device = null;

		db.close();
		db = null;

		return return_flag;
	}

	/**
	 * Scans the rows returned for this MAC and returns true on the first one whose lowered MAC and
	 * channel both match.
	 */
	boolean search_alarm_mac(String mac, int channel) {
		DBApi db = new DBApi(this);
		db.open();
		boolean return_flag = false;

		Cursor c_device = db.GetOneCamListWhereMac(mac);
		c_device.moveToFirst();

		while (!c_device.isAfterLast()) {
			String device_mac = c_device.getString(11);
			int channel_id = c_device.getInt(13);
			String name = c_device.getString(1);
			String deviceType = c_device.getString(5);
			int device_id = c_device.getInt(18);

			if (mac.toLowerCase().equals(device_mac.toLowerCase()) && channel == channel_id) {
				return_flag = true;
				break;
			}

			c_device.moveToNext();
		}

		c_device.close();
		c_device = null;

		db.close();
		db = null;

		return return_flag;
	}

	/**
	 * Returns columns 0 to 40 of the first camera row matching MAC and channel, or null when none
	 * matches. The snapshot click in getView reads indices 2, 3, 4, 5, 12 and 13 from it.
	 */
	ArrayList<Object> search_alarm_mac_data(String mac, int channel) {
		DBApi db = new DBApi(this);
		db.open();
		ArrayList<Object> return_list = null;

		Cursor c_device = db.GetOneCamListWhereMac(mac);
		c_device.moveToFirst();

		while (!c_device.isAfterLast()) {
			String device_mac = c_device.getString(11);
			int channel_id = c_device.getInt(13);
			String name = c_device.getString(1);
			String deviceType = c_device.getString(5);
			int device_id = c_device.getInt(18);

			if (mac.toLowerCase().equals(device_mac.toLowerCase()) && channel == channel_id) {
				return_list = new ArrayList<Object>();

				return_list.add(c_device.getInt(0));
				return_list.add(c_device.getString(1));
				return_list.add(c_device.getString(2));
				return_list.add(c_device.getString(3));
				return_list.add(c_device.getString(4));
				return_list.add(c_device.getString(5));
				return_list.add(c_device.getString(6));
				return_list.add(c_device.getString(7));
				return_list.add(c_device.getString(8));
				return_list.add(c_device.getString(9));
				return_list.add(c_device.getString(10));
				return_list.add(c_device.getString(11));
				return_list.add(c_device.getInt(12));
				return_list.add(c_device.getInt(13));
				return_list.add(c_device.getInt(14));
				return_list.add(c_device.getInt(15));
				return_list.add(c_device.getInt(16));
				return_list.add(c_device.getInt(17));
				return_list.add(c_device.getInt(18));
				return_list.add(c_device.getInt(19));
				return_list.add(c_device.getString(20));
				return_list.add(c_device.getString(21));
				return_list.add(c_device.getString(22));
				return_list.add(c_device.getInt(23));
				return_list.add(c_device.getInt(24));
				return_list.add(c_device.getInt(25));
				return_list.add(c_device.getInt(26));
				return_list.add(c_device.getInt(27));
				return_list.add(c_device.getInt(28));
				return_list.add(c_device.getInt(29));
				return_list.add(c_device.getInt(30));
				return_list.add(c_device.getInt(31));
				return_list.add(c_device.getInt(32));
				return_list.add(c_device.getInt(33));
				return_list.add(c_device.getInt(34));
				return_list.add(c_device.getString(35));
				return_list.add(c_device.getString(36));
				return_list.add(c_device.getString(37));
				return_list.add(c_device.getInt(38));
				return_list.add(c_device.getInt(39));
				return_list.add(c_device.getInt(40));
				break;
			}

			c_device.moveToNext();
		}

		c_device.close();
		c_device = null;

		db.close();
		db = null;

		return return_list;
	}

	/**
	 * Needs tableview_index to point at a valid row of alarm_list; the row click listener sets it
	 * just before calling.
	 */
	void listitem_click()
	{
		String mac = (String)alarm_list.get(tableview_index).get(9);
		int channel = (Integer)alarm_list.get(tableview_index).get(8);
		String date = (String)alarm_list.get(tableview_index).get(2);
		String time = (String)alarm_list.get(tableview_index).get(3);
		int device_type = (Integer)alarm_list.get(tableview_index).get(7);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Passes the event's MAC, date, time, channel and device type so the playback screen can
		// open at this alarm; the key names are sent exactly as spelled here.
		bundle.putBoolean("alarm_playback_mode", true);
		bundle.putString("alrm_mode_mac", mac);
		bundle.putString("alarm_mode_date", date);
		bundle.putString("alarm_mode_time", time);
		bundle.putInt("alarm_mode_channel", channel);
		bundle.putInt("alarm_device_type", device_type);
		intent.putExtras(bundle);
		intent.setClass(EventsActivity.this, PlaybackActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	/**
	 * One dispatcher for every button; a new instance is made per button, but it holds no state.
	 */
	private class button_listener implements android.view.View.OnClickListener 
	{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.back_button:
					// Both timers are cancelled before finish so their runnables stop posting.
					alarm_timer.removeCallbacks(AlarmTimer);
					check_list_timer.removeCallbacks(CheckListTimer);
					finish();

					break;
				case R.id.search_button:
					datePicker(v);
					break;
				case R.id.delete_button:
					delete_button_click();
					break;
				case R.id.FooterMotionEventButton:
					FooterMotionEventButton_click();
					break;																																										
				case R.id.FooterAlarmEventButton:
					FooterAlarmEventButton_click();
					break;
				case R.id.FooterFaceEventButton:
					FooterFaceEventButton_click();
					break;
				case R.id.FooterAudioEventButton:
					FooterAudioEventButton_click();
					break;
				case R.id.FooterVLossEventButton:
					FooterVLossEventButton_click();
					break;
				case R.id.FooterAllEventButton:
					FooterAllEventButton_click();
					break;
				case R.id.FooterAIPersonEventButton:
					FooterAIPersonEventButton_click();
					break;
				case R.id.FooterAICarEventButton:
					FooterAICarEventButton_click();
					break;
				case R.id.FooterAIMotorbikeEventButton:
					FooterAIMotorbikeEventButton_click();
					break;
				case R.id.FooterAIBusEventButton:
					FooterAIBusEventButton_click();
					break;
				case R.id.FooterAIPoliceCarEventButton:
					FooterAIPoliceCarEventButton_click();
					break;
				case R.id.FooterAILPREventButton:
					FooterAILPREventButton_click();
					break;
				case R.id.FooterAIZoneEventButton:
					FooterAIZoneEventButton_click();
					break;
				case R.id.FooterOthersEventButton:
					FooterOthersEventButton_click();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Maps the stored language_flag to a locale; 0 and any unknown value fall back to English.
	 */
	void set_language() {
		switch (language_flag) {
	    	case 1: // Traditional Chinese
	        	switchLanguage(Locale.TAIWAN);
	        	break;
	        case 2: // French
	        	switchLanguage(Locale.FRANCE);
	        	break;
	        case 3: // Spanish
	        	switchLanguage(new Locale("es", "ES"));
	        	break;
	        case 4: // Italian
	        	switchLanguage(Locale.ITALY);
	        	break;
	        case 5: // Turkish
	        	switchLanguage(new Locale("tr", "TR"));
	        	break;
	        case 6: // Simplified Chinese
	        	switchLanguage(Locale.CHINA);
	        	break;
	        case 7: // German
	        	switchLanguage(new Locale("de", "DE"));
	        	break;
	        case 8: // Arabic
	        	switchLanguage(new Locale("ar", "EG"));
	        	break;
	        case 9: // Japanese
	        	switchLanguage(new Locale("ja", "JP"));
	        	break;
	        case 0: // English
	        default:
	        	switchLanguage(Locale.ENGLISH);
	        	break;
    	}
	}
	
	/**
	 * Replaces the locale in the activity's resource configuration and then rewrites the title
	 * texts, so strings fetched afterwards use the new language.
	 */
	public void switchLanguage(Locale locale) {
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();

		configuration.locale = locale;
		resources.updateConfiguration(configuration, displayMetrics);
		refresh_language();
	}

	/**
	 * Reloads the three header strings; other views keep the text they were given until set again.
	 */
	void refresh_language() {
		// multi-language
		title_textview.setText(R.string.events);
		tv_Name.setText(R.string.name);
		tv_Time.setText(R.string.time);
		
	}

    /**
     * Removes both pending runnables so they stop rescheduling after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        alarm_timer.removeCallbacks(AlarmTimer);
        check_list_timer.removeCallbacks(CheckListTimer);
        super.onDestroy();
    }

    /**
     * Reapplies language_flag as loaded in onCreate; preferences are not read again here.
     */
    @Override
    public void onResume() {
    	super.onResume();
		set_language();
        refresh_language();
       
	}

    /**
     * Reapplies the stored locale after the system delivers a new configuration, so the chosen
     * language holds across such changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "######## onConfigurationChanged");
        set_language();
        
        refresh_language();
		
		set_layout();
    }

	void set_layout() {
		WindowManager mWindowManager = getWindowManager();
      	Display mDisplay = mWindowManager.getDefaultDisplay();
      	Point mPoint = new Point();
		mDisplay.getSize(mPoint);
		int height = mPoint.y;
		int width_orig = mPoint.x;
	}
	
	/**
	 * Returns true in every case, so getView inflates events_listitem and skips the snapshot-image
	 * branch.
	 */
	boolean get_list_mode_flag() {
		return true;
	}

	/**
	 * Runs the alarm poll on a new thread each time; callers check check_get_alarm_flag first.
	 */
	void start_get_alarm_thread() {
        Thread t = new Thread() {
            @Override
            public void run() {
                GetAlarmThreadFunc();
            }
        };
        t.start();
	}
    
    /**
     * For every favorite group and every camera in it, fetches new alarm events either from the
     * APNS2 service or directly from the camera over HTTP, pausing 3 seconds between cameras. Does
     * nothing without a device token.
     */
    public void GetAlarmThreadFunc() {
		if( device_token.length() > 0 ) {
			// Set before the loop and cleared at the end, so AlarmTimer skips a new poll
			// meanwhile.
			check_get_alarm_flag = true;
			ArrayList<ArrayList<Object>> fav_list = null;
			fav_list = set_favorite();

			APNS2Api apns2Api = new APNS2Api(this);

			for (int i = 0; i < fav_list.size(); ++i) {
				int favorite_id = (Integer) fav_list.get(i).get(0);

				ArrayList<ArrayList<Object>> fav_con_list = null;

				fav_con_list = set_favorite_content(favorite_id);
				for (int j = 0; j < fav_con_list.size(); ++j) {
					// Indices follow the row layout built in set_favorite_content, where index 5
					// is already a numeric type string.
					String url = (String) fav_con_list.get(j).get(2);
					int port = (Integer) fav_con_list.get(j).get(12);
					String username = (String) fav_con_list.get(j).get(3);
					String password = (String) fav_con_list.get(j).get(4);
					int channel = (Integer) fav_con_list.get(j).get(13);
					String deviceTypeStr = (String) fav_con_list.get(j).get(5);
					String mac = (String) fav_con_list.get(j).get(8);
					String im = (String) fav_con_list.get(j).get(11);
					int device_type = (Integer) fav_con_list.get(j).get(38);
					int cloud_service = (Integer) fav_con_list.get(j).get(39);

					// Entries with no address or username are skipped without the 3-second pause.
					if (url == null || url.length() == 0 || username.length() == 0)
						continue;

					// An empty type becomes "0" and the two P2P names become "3" and "4", so the
					// parse below gets a number.
					if (deviceTypeStr == null || deviceTypeStr.length() == 0)
						deviceTypeStr = "0";
					else if(deviceTypeStr.equals("P2PNVR"))
						deviceTypeStr = "3";
					else if(deviceTypeStr.equals("P2PIPCAM"))
						deviceTypeStr = "4";

					int deviceType = Integer.parseInt(deviceTypeStr);
					// Types 3 to 9 are not polled but still pause 3 seconds; type 0 and any other
					// number fall through to the polling code.
					switch (deviceType) {
						// these device types are not polled
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
							break;
						case 0:
						default:
							// A value of 1 at index 38 routes the query through APNS2 log, whose
							// reply arrives in onAPNS2_LogCallback.
							if (device_type == 1) {
								if(pns_default_username == null ||pns_default_username.length() == 0) {
									load_pns_default_info();
								}

								if (pns_default_username != null && pns_default_password != null && pns_default_username.length() > 0) {
									ArrayList<String> cids = new ArrayList<String>();
									cids.add(im);

									ArrayList<String> descs = new ArrayList<String>();
									// The camera's username and password are sent together as one
									// space-separated description.
									descs.add(String.format("%s %s", username, password));

									apns2Api.setAPNS2ApiListener(this);
									apns2Api.log(pns_default_username, pns_default_password, cids, descs);
								}
							} else {
								// Other devices are asked directly over HTTP, with the device
								// token appended to the query.
								String get_type = "SubscribeAndroid?get=";
								String get_str = "";
								try {
									get_str = check_alarm(url, port, username, password, get_type, device_token);
									// An empty reply is not passed on; any IOException is logged
									// and the loop continues with the next camera.
									if (get_str.length() > 0) {
										new StreamTool().AddAlarmJson(ctx, get_str);
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							break;
					}

					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			fav_list = null;
			check_get_alarm_flag = false;
		}
    }
    
    /**
     * Sends one authenticated GET and returns the first line of the reply with empty JSON values
     * patched; returns an empty string when the reply has no lines. Network errors propagate as
     * IOException.
     */
    public String check_alarm(String url, int port, String username, String password, String get_type, String token) throws IOException{
    	String path = "http://"+ url + ":" + port + "/" + get_type + token;
        URL resturl = new URL(path);
        String authorization = username + ":" + password;
        HttpURLConnection conn = null;
        conn = (HttpURLConnection) resturl.openConnection();
        String line = null;
        try {
            // HTTP Basic auth: "user:pass" encoded as Base64 without line breaks.
            conn.setRequestProperty("Authorization", "Basic " + new String(Base64.encode(authorization.getBytes(), Base64.NO_WRAP)));
            conn.setReadTimeout(15 * 1000);
            conn.setConnectTimeout(15 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            try {
                // Only the first line is read; the reply is expected on a single line.
                line = bufferedReader.readLine();
            } finally {
                bufferedReader.close();
            }
        } finally {
            conn.disconnect();
        }
        
        String check_result = "";
        
        // empty JSON values are replaced by "0"
        if (line != null)
        	check_result = line.replaceAll(":,", ":\"0\",");
        
        return check_result;
    }

	/**
	 * Returns each favorite group as five values; GetAlarmThreadFunc uses index 0 as the id passed
	 * to set_favorite_content.
	 */
	ArrayList<ArrayList<Object>> set_favorite()
	{
		ArrayList<ArrayList<Object>> table_list = new ArrayList<ArrayList<Object>>();
		DBApi db = new DBApi(this);
		db.open();
		int fav_len = db.GetFavoriteListLength();

		if(fav_len != 0)
		{
			Cursor c = db.GetFavoriteList();
			c.moveToFirst();
			while(!c.isAfterLast())
			{
				ArrayList<Object> temp_list = new ArrayList<Object>();
				temp_list.add(c.getInt(0));
				temp_list.add(c.getString(1));
				temp_list.add(c.getInt(2));
				temp_list.add(c.getInt(3));
				temp_list.add(c.getInt(4));
				table_list.add(temp_list);
				c.moveToNext();
			}
			c.close();
			c = null;
		}

		db.close();
		db = null;

		return table_list;
	}
	
	/**
	 * Returns the cameras of one favorite group as 45-value rows, normalizing and persisting the
	 * device type on the way. Top-level rows are kept only for type "0" or "4"; rows with a
	 * nonzero parent id in column 18 are always kept.
	 */
	ArrayList<ArrayList<Object>> set_favorite_content(int fav_index)
	{
		ArrayList<ArrayList<Object>> table_list = new ArrayList<ArrayList<Object>>();
		DBApi db = new DBApi(this);
		db.open();
		
		if(db.GetFavoriteContentLength(fav_index) != 0)
		{
			Cursor c_camlist = db.GetFavoriteContent(fav_index);
			c_camlist.moveToFirst();
			while(!c_camlist.isAfterLast())
			{
				ArrayList<Object> temp_list = new ArrayList<Object>();
				String deviceType = c_camlist.getString(5);
				// The P2P type names are rewritten to their numbers in the database as well, so
				// later reads see the numeric form.
				if(deviceType.equals("P2PNVR")) {
					deviceType = "3";
					db.UpdateCamListData(c_camlist.getInt(0), "DeviceType", "3");
				}
				else if(deviceType.equals("P2PIPCAM")) {
					deviceType = "4";
					db.UpdateCamListData(c_camlist.getInt(0), "DeviceType", "4");
				}

				String mac = c_camlist.getString(8);

				// A type that is still not a number is derived from the MAC by
				// H264Tool.check_device_type.
				try {
					int device_type = Integer.parseInt(deviceType);
				}
				catch(NumberFormatException e) {
					H264Tool h264tool = new H264Tool();
					int device_type = h264tool.check_device_type(mac);
					deviceType = Integer.toString(device_type);
				}

				boolean check_flag = false;

				// Column 18 is the parent id that search_alarm_name also reads; 0 marks a
				// top-level entry.
				if(c_camlist.getInt(18) == 0)
				{
					if(deviceType.equals("0"))
						check_flag = true;
					else if (deviceType.equals("4")) // P2P Device
						check_flag = true;
				}
				else check_flag = true;

				if(check_flag) {
					temp_list.add(c_camlist.getInt(0));
					temp_list.add(c_camlist.getString(1));
					temp_list.add(c_camlist.getString(2));
					temp_list.add(c_camlist.getString(3));
					temp_list.add(c_camlist.getString(4));
					// Index 5 holds the normalized type rather than the raw column value.
					temp_list.add(deviceType);
					temp_list.add(c_camlist.getString(6));
					temp_list.add(c_camlist.getString(7));
					temp_list.add(c_camlist.getString(8));
					temp_list.add(c_camlist.getString(9));
					temp_list.add(c_camlist.getString(10));
					temp_list.add(c_camlist.getString(11));
					temp_list.add(c_camlist.getInt(12));
					temp_list.add(c_camlist.getInt(13));
					temp_list.add(c_camlist.getInt(14));
					temp_list.add(c_camlist.getInt(15));
					temp_list.add(c_camlist.getInt(16));
					temp_list.add(c_camlist.getInt(17));
					temp_list.add(c_camlist.getInt(18));
					temp_list.add(c_camlist.getInt(19));
					temp_list.add(c_camlist.getString(20));
					temp_list.add(c_camlist.getString(21));
					temp_list.add(c_camlist.getString(22));
					temp_list.add(c_camlist.getInt(23));
					temp_list.add(c_camlist.getInt(24));
					temp_list.add(c_camlist.getInt(25));
					temp_list.add(c_camlist.getInt(26));
					temp_list.add(c_camlist.getInt(27));
					temp_list.add(c_camlist.getInt(28));
					temp_list.add(c_camlist.getInt(29));
					temp_list.add(c_camlist.getInt(30));
					temp_list.add(c_camlist.getInt(31));
					temp_list.add(c_camlist.getInt(32));
					temp_list.add(c_camlist.getInt(33));
					temp_list.add(c_camlist.getInt(34));
					temp_list.add(c_camlist.getString(35));
					temp_list.add(c_camlist.getString(36));
					temp_list.add(c_camlist.getString(37));
					temp_list.add(c_camlist.getInt(38));
					temp_list.add(c_camlist.getInt(39));
					temp_list.add(c_camlist.getInt(40));
					temp_list.add(c_camlist.getInt(41));
					temp_list.add(c_camlist.getInt(42));
					temp_list.add(c_camlist.getInt(43));
					temp_list.add(c_camlist.getInt(44));

					table_list.add(temp_list);
				}
				c_camlist.moveToNext();
			}
			c_camlist.close();
			c_camlist = null;
		}

		db.close();
		db = null;

		return table_list;
	}

    /**
     * Defaults when unset: English, notifications on, empty token, no pending reload, time format
     * 1.
     */
    public void load_login_info() {
        final String PREF_INITINFO="LILIN_H264_INITINFO";
        SharedPreferences sharefer=getSharedPreferences(PREF_INITINFO, MODE_PRIVATE);

        language_flag = sharefer.getInt("system_info_language", 0);
        notification_flag = sharefer.getInt("system_info_notification", 1);
        device_token = sharefer.getString("system_info_device_token", "");
        insertAlarmEvent_flag = sharefer.getInt("h264_info_insert_alarm_event_flag", 0);
        time_format = sharefer.getInt("system_info_time_format", 1);
        Log.d(TAG,"################jordan load_login_info ");
    }

    /**
     * Re-reads only the reload flag, which the worker threads may have written.
     */
    public void load_insertAlarmEvent() {
        final String PREF_INITINFO="LILIN_H264_INITINFO";
        SharedPreferences sharefer=getSharedPreferences(PREF_INITINFO, MODE_PRIVATE);

        insertAlarmEvent_flag = sharefer.getInt("h264_info_insert_alarm_event_flag", 0);
    }
    
    /**
     * commit writes synchronously, so the value is stored before CheckListTimer reads it again.
     */
    private void save_insertAlarmEvent(int value){
        final String PREF_INITINFO="LILIN_H264_INITINFO";
	    SharedPreferences sharedPreferences = getSharedPreferences(PREF_INITINFO, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("h264_info_insert_alarm_event_flag", value);
        editor.commit(); 
    }

	/**
	 * Empty strings as defaults make the callers' length checks skip APNS2 requests until
	 * credentials are saved.
	 */
	void load_pns_default_info() {
		final String PREF_INITINFO="LILIN_H264_INITINFO";
		SharedPreferences sharefer=getSharedPreferences(PREF_INITINFO, MODE_PRIVATE);

		cloud_notification_flag = sharefer.getInt("system_info_cloud_notification", 0);
		pns_default_username = sharefer.getString("pns_default_username", "");
		pns_default_password = sharefer.getString("pns_default_password", "");
	}

    /**
     * Starts a poll when notifications are on and none is running, then reschedules itself every
     * five minutes whether or not it started one.
     */
    private Runnable AlarmTimer = new Runnable(){
        public void run(){
            if(notification_flag != 0 && !check_get_alarm_flag) {
                start_get_alarm_thread();
            }
            
            alarm_timer.postDelayed(AlarmTimer, 300000);
        }
    };

	/**
	 * Runs every second: when the stored flag is 1 it is first reset to 0 and saved, then the list
	 * is rebuilt and rebound.
	 */
	private Runnable CheckListTimer = new Runnable(){
		public void run(){
			// The flag is re-read from preferences because other code writes it there, not to this
			// field.
			load_insertAlarmEvent();
			if(insertAlarmEvent_flag == 1)
			{
				// Resetting before the reload means a flag raised during the rebuild triggers one
				// more reload on the next tick.
				insertAlarmEvent_flag = 0;
				save_insertAlarmEvent(insertAlarmEvent_flag);

				open_alarm();
				OpenList();
			}

			check_list_timer.postDelayed(CheckListTimer, 1000);
		}
	};

    /**
     * The CloudApi callbacks take no action here; getView finds a downloaded snapshot by checking
     * for its .tmp file.
     */
    @Override
    public void onLoginCallback(boolean success, String message) {
    }

    @Override
    public void onSignupCallback(boolean success, String message) {
    }

    @Override
    public void onResetPasswordCallback(boolean success, String message) {

    }

    @Override
    public void onUploadCallback(boolean success, String message) {
    }

    @Override
    public void onDownloadCallback(boolean success, String message) {
    }

    @Override
    public void onCancelCallback() {

    }

    /**
     * This callback and the check, uncheck and list callbacks below only walk the key names of the
     * result; nothing is stored.
     */
    @Override
    public void onAPNS2_LoginCallback(boolean success, String message, JSONObject result) {
        if (result != null) {
            JSONArray names = result.names();
            for (int i = 0; i < names.length(); ++i) {
                String name;
                try {
                    name = names.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAPNS2_CheckCallback(boolean success, String message, JSONObject result) {
        if (result != null) {
            JSONArray names = result.names();
            for (int i = 0; i < names.length(); ++i) {
                String name;
                try {
                    name = names.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAPNS2_UncheckCallback(boolean success, String message, JSONObject result) {
        if (result != null) {
            JSONArray names = result.names();
            for (int i = 0; i < names.length(); ++i) {
                String name;
                try {
                    name = names.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAPNS2_ListCallback(boolean success, String message, JSONObject result) {
        if (result != null) {
            JSONArray names = result.names();
            for (int i = 0; i < names.length(); ++i) {
                String name;
                try {
                    name = names.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For replies whose "act" is "log", passes the "msg" text to StreamTool.Add_PNS2_Alarm; a
     * missing key is logged and ignored.
     */
    @Override
    public void onAPNS2_LogCallback(boolean success, String message, JSONObject result) {
        if(result != null) {
            try {
                String read_act = result.getString("act");
                if (read_act.equals("log")){
                    String log_result = result.getString("msg");
                    // A message of two characters or fewer, such as an empty JSON array "[]",
                    // carries no events and is skipped.
                    if(log_result.length() > 2) {
                        new StreamTool().Add_PNS2_Alarm(ctx, log_result);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Passes any "msg" longer than two characters on to get_ai_snapshot_data.
	 */
	@Override
	public void onAPNS2_SnapshotCallback(boolean success, String message, JSONObject result) {
		if(result != null) {
			try {
				String log_result = result.getString("msg");
				if(log_result.length() > 2) {
	                new StreamTool();
	                get_ai_snapshot_data(log_result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the message as a JSON array of snapshot entries and writes each non-empty payload
	 * into the alarm rows whose snapshot key matches. A parse error stops the loop but the
	 * database is still closed.
	 */
	void get_ai_snapshot_data(String log_result) {
	    DBApi db = new DBApi(this);
        db.open();
		try {
			JSONArray json_array = new JSONArray(log_result);
			for( int i=0; i<json_array.length(); i++ )
			{
				JSONObject read_result = json_array.getJSONObject(i);
				String im_url = read_result.getString("img");
				String cid_data = "";
				// The key is the text after the first "?": "x?abc" gives "abc"; without "?" it
				// stays empty and fails the length check.
				String[] split_im_url = im_url.split("[?]");
				if (split_im_url.length >= 2)
					cid_data = split_im_url[1];

				String payload = read_result.getString("payload");
				if (payload != null && payload.length() > 0)
				{
					// Only keys of 16 to 19 characters are stored, matching the range
					// CheckAISnapshotThreadFunc uses when it requests them.
					if((cid_data.length() >= 16 && cid_data.length() < 20))
						update_im_database(db, cid_data, payload);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        db.close();
	}
	
	/**
	 * Writes one column of the alarm row with this id; the caller owns the open DBApi.
	 */
	void update_alarm_database(DBApi db, int id, String field_name, String data) {
		db.UpdateAlarmDataForRowID(id, field_name, data);
	}
	
	/**
	 * Sets the AIEvent column on the alarm rows whose AISnapURL equals im_url;
	 * CheckAISnapshotThreadFunc then decodes that data on its next pass.
	 */
	void update_im_database(DBApi db, String im_url, String im_jpeg){
		db.UpdateAlarmData("AISnapURL", im_url, "AIEvent", im_jpeg);
	}

	@Override
	public void onAPNS2_CancelCallback() {
		   
	}
    
    /**
     * Draws each alarm row with device name, date, time, channel, type text and icon, and opens
     * playback on tap.
     */
    public class AlarmListAdapter extends BaseAdapter {
        private static final String TAG = "AlarmListAdapter";

        Context ctx;

        private LayoutInflater mLayInf;
        ArrayList<ArrayList<Object>> item_list;
        /**
         * Position of the highlighted row; -1 means none.
         */
        int select_flag = -1;

        public AlarmListAdapter(Context c, ArrayList<ArrayList<Object>> item_list){
            mLayInf = (LayoutInflater) c.getSystemService(LAYOUT_INFLATER_SERVICE); 
            // OpenList passes alarm_list itself, so item_list and the alarm_list that getView also
            // reads are the same rows until the next rebuild.
            this.item_list = item_list;
            ctx = c;
        }

        public int getCount() { 
        	return item_list.size();
        }
        
        public Object getItem(int position) { 
        	Log.d(TAG, "########## getItem");
            return item_list.get(position);
        }
        
        public long getItemId(int position) { 
        	Log.d(TAG, "########## getItemId");
            return position;
        }
        
        /**
         * Inflates a new row view on every call, so all fields and listeners are set from scratch
         * each time.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
        	View v;
            boolean list_mode_flag = get_list_mode_flag();
			v = (list_mode_flag==true)? mLayInf.inflate(R.layout.events_listitem, parent, false):
			mLayInf.inflate(R.layout.events_listitem2, parent, false);

            ImageView icon_imageview = (ImageView)v.findViewById(R.id.icon_imageview);
            TextView device_name_textview = (TextView)v.findViewById(R.id.device_name_textview);
            TextView date_textview = (TextView)v.findViewById(R.id.date_textview);
            TextView time_textview = (TextView)v.findViewById(R.id.time_textview);
            TextView channel_textview = (TextView)v.findViewById(R.id.channel_textview);
            TextView msg_textview = (TextView)v.findViewById(R.id.msg_textview);

			String mac = (String) alarm_list.get(position).get(9);
			int channel = (Integer) alarm_list.get(position).get(8);
			int device_type = (Integer) alarm_list.get(position).get(7);
            String type = (String) alarm_list.get(position).get(1);
            String ai_snap_url = (String) alarm_list.get(position).get(11);
            String ai_event = (String) alarm_list.get(position).get(12);
            msg_textview.setText(type);

			// This image branch runs only when get_list_mode_flag returns false.
			if(!list_mode_flag) {
				ImageView snap_imageview = (ImageView)v.findViewById(R.id.snap_imageview);
				StreamTool tool = new StreamTool();
				String path = tool.get_ai_jpeg_path(getPackageName());
				
				String output_path = path + "/" + ai_snap_url + ".tmp";
				String output_path2 = path + "/" + ai_snap_url + ".tmp2";
				boolean draw_flag = false;
				
				// The .tmp file is the downloaded JPEG; without it no image is shown.
				File f = new File(path, ai_snap_url + ".tmp");
				if(f.exists())
				{
					Bitmap jpegBitmap = tool.decode_jpeg_file(output_path);
					if(jpegBitmap != null)
					{
						// draw the AI objects once and keep the result as .tmp2
						File f2 = new File(path, ai_snap_url + ".tmp2");
						// The image with the AI objects drawn in is made once and saved as .tmp2;
						// later calls reuse it.
						if(!f2.exists())
						{
							if(ai_event.length() > 0 )
							{
								AIObjectList imobj = tool.decode_im(ai_event);
								if(imobj != null)
								{
									if(imobj.desc_list != null && imobj.desc_list.size() > 0)
									{
										Bitmap draw_bitmap = tool.draw_ai_image(jpegBitmap, imobj);
										if(draw_bitmap != null)
										{
											draw_flag = true;
											tool.save_jpeg(draw_bitmap, output_path2);
										}
									}
								}
							}
						}
						else
							draw_flag = true;
					}
					
					// Only the .tmp2 image is displayed, so a snapshot with no AI descriptions
					// stays blank.
					if(draw_flag)
					{
						Bitmap snap_bitmap = tool.decode_jpeg_file(output_path2);
						if(snap_bitmap != null)
							snap_imageview.setImageBitmap(snap_bitmap);
					}
				}
				snap_imageview.setOnClickListener(new android.view.View.OnClickListener(){
					public void onClick(View v){
						// Looks up the camera's connection data when tapped and passes it with the
						// snapshot key and AI data to ColdObjectActivity.
						ArrayList<Object> search_alarm_mac_data = search_alarm_mac_data(mac, channel);
						String url = (String) search_alarm_mac_data.get(2);
						int port = (Integer) search_alarm_mac_data.get(12);
						String username = (String) search_alarm_mac_data.get(3);
						String password = (String) search_alarm_mac_data.get(4);
						String deviceTypeStr = (String) search_alarm_mac_data.get(5);
						int channel = (Integer) search_alarm_mac_data.get(13);
						
						Intent intent_colorobject = new Intent();
						intent_colorobject.setClass(AlarmListAdapter.this.ctx, ColdObjectActivity.class);
						intent_colorobject.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						Bundle bundle = new Bundle();

						bundle.putString("ai_snapshot_snap_url", ai_snap_url);
						bundle.putString("ai_snapshot_im", ai_event);
						
						bundle.putString("ai_snapshot_url", url);
						bundle.putString("ai_snapshot_port", Integer.toString(port));
						bundle.putString("ai_snapshot_username", username);
						bundle.putString("ai_snapshot_password", password);
						bundle.putInt("ai_snapshot_channel", channel);
						// The stored type string is parsed to a number for the extra.
						bundle.putInt("ai_snapshot_device_type", Integer.parseInt(deviceTypeStr));
						
						intent_colorobject.putExtras(bundle);
						// Started for a result with request code 21.
						startActivityForResult(intent_colorobject, 21);
					}
				});
			}

            // Channels are zero-based: channel 0 shows "#1" for device type 10 and "ch:1" for
            // other nonzero types; type 0 shows no channel.
            if(device_type == 10) {
				channel_textview.setText("#" + (channel + 1));
            }
            else if( device_type != 0 )
			{
				channel_textview.setText("ch:" + (channel + 1));
			}

			// Types without a branch here keep the layout's default icon; only "Video Loss" is
			// trimmed before comparing.
			if(type.equals("Alarm/Motion"))
				icon_imageview.setBackgroundResource(R.drawable.motion);
			else if(type.equals("Audio"))
				icon_imageview.setBackgroundResource(R.drawable.audio_event);
			else if(type.equals("Face"))
				icon_imageview.setBackgroundResource(R.drawable.face);
			else if(type.equals("Digital Input"))
				icon_imageview.setBackgroundResource(R.drawable.alarm_event);
			else if(type.trim().equals("Video Loss"))
				icon_imageview.setBackgroundResource(R.drawable.vloss_icon);

			String device_name = "";
			// Reuses the cached name when MAC, channel and type all match the previous lookup;
			// only non-empty names are cached.
			if(search_alarm_name_mac.equals(mac) && search_alarm_name_channel == channel && search_alarm_name_type_name.equals(type) &&
			   search_alarm_name_device_name.length() > 0) {
				device_name = search_alarm_name_device_name;
			}
			else {
				device_name = search_alarm_name(mac, channel, type);

				if(device_name != null && device_name.length() > 0) {
					search_alarm_name_mac = mac;
					search_alarm_name_channel = channel;
					search_alarm_name_type_name = type;
					search_alarm_name_device_name = device_name;
				}
			}

			device_name_textview.setText(device_name);

			// Stored dates are "year/month/day"; they are reordered according to time_format.
			String date_temp = (String)item_list.get(position).get(2);
			String[] split_date = date_temp.split("/");
			if(split_date.length >= 3)
			{
				int pick_year,pick_month,pick_day;

				try {
					pick_year = Integer.parseInt(split_date[0]);
					pick_month = Integer.parseInt(split_date[1]);
					pick_day = Integer.parseInt(split_date[2]);

					String time = "";
					// For a stored date Y/3/7, format 0 shows it unchanged, format 2 gives "
					// 7/03/Y" and format 1 or any other value gives " 3/07/Y".
					switch(time_format) {
						case 0:
							time = date_temp;
							break;
						case 2:
							time = String.format("%2d/%02d/%4d",(pick_day),(pick_month),pick_year);
							break;
						case 1:
						default:
							time = String.format("%2d/%02d/%4d",(pick_month),pick_day,(pick_year));
							break;
					}

					date_textview.setText(time);
				}
				catch(NumberFormatException e) {
					pick_year = 0;
					pick_month = 0;
					pick_day = 0;
				}
			}

            time_textview.setText((String)item_list.get(position).get(3));
            // The selected row is drawn in light blue and refreshes tableview_index as it is
            // drawn.
            if( select_flag == position )
            {
            	tableview_index = position;
                
                device_name_textview.setTextColor(Color.rgb(77, 222, 255));
                date_textview.setTextColor(Color.rgb(77, 222, 255));
                time_textview.setTextColor(Color.rgb(77, 222, 255));
                msg_textview.setTextColor(Color.rgb(77, 222, 255));
                channel_textview.setTextColor(Color.rgb(77, 222, 255));
            }
            else
            {
                device_name_textview.setTextColor(Color.WHITE);
                date_textview.setTextColor(Color.WHITE);
                time_textview.setTextColor(Color.WHITE);
                msg_textview.setTextColor(Color.WHITE);
                channel_textview.setTextColor(Color.WHITE);
            }
            
            LinearLayout listitem_linearLayout = (LinearLayout)v.findViewById(R.id.listitem_linearLayout);
            // The position is kept in the tag because the click listener reads it from the view,
            // not from the getView argument.
            listitem_linearLayout.setTag(position);
            listitem_linearLayout.setOnClickListener(new View.OnClickListener(){

        		@Override
        		public void onClick(View v) {
        			int position = (Integer) v.getTag();
        			// Redraws the list only when the selection changes.
        			if(select_flag != position){
        				select_flag = position;
	        			notifyDataSetChanged(); 	        			
        			}
                	tableview_index = position;
					// tableview_index is set before listitem_click, which reads the event from
					// that row.
					listitem_click();
        		}
            	
            });

        	return v;
        } 
    }
}
