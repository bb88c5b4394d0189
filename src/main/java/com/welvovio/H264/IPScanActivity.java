/*
 * Runs a network scan for devices, shows each reported device as a list row, and saves the rows
 * the user picks as cameras in the local database. The activity registers itself as the library's
 * callback target and starts a scan from a background task. Each x2lib_X2IPScan report is added to
 * ipscan_device_list on the activity's thread, and a handler message then rebuilds the list. Row
 * state is shared between the activity and the adapter: checkbox_list holds one flag per row
 * position, and tableview_index holds the last tapped row. The OK button writes the chosen rows
 * through DBApi and closes the screen with result code 10 and a "return_value" extra.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.util.ArrayList;
import java.util.Locale;

public class IPScanActivity extends Activity implements X2LibInterface{
	private static final String TAG = "[IPScanActivity]";
    String PREF_INITINFO = "LILIN_H264_INITINFO";
	Context ctx;
	TextView title_textview = null;
	TextView scan_textview = null;
	Button back_button = null;
	Button ok_button = null;
	Button scan_button = null;
	ListView view_listview;
	ListAdapter listAdapter;
	int language_flag = 0;
	/**
	 * Rows found by the current scan, in the order they were reported. It is cleared and appended
	 * only on the activity's thread.
	 */
	ArrayList<CameraInfo> ipscan_device_list = null;
	/**
	 * One checked flag per row position, sized checkbox_list_max_size. A scan clears the device
	 * list but not these flags, so a flag stays with its position.
	 */
	boolean[] checkbox_list;
	X2LibInterface x2_interface = null;
	/**
	 * prev_ip and prev_port hold the last accepted report. They are compared only with the next
	 * report, so A, A, B, A adds three rows.
	 */
	String prev_ip = "";
	int prev_port = 0;
	ArrayList<ArrayList<Object>> favorite_list = null;
	ArrayList<ArrayList<Object>> favorite_content_list = null;
	/**
	 * Row last tapped or highlighted, or -1 for none. ok_button_click counts it as a selection
	 * even when its box is unchecked.
	 */
	int tableview_index = -1;

	/**
	 * Reset to 0 after a save. No other shown code reads it.
	 */
	int select_father_id = 0;
	final int MSG_OPEN_LIST = 1;

	/**
	 * Created with the activity, so its messages run on the thread the activity was built on. This
	 * lets OpenList touch the ListView.
	 */
	OpenListHandler open_list_handler = new OpenListHandler();

	/**
	 * Runs OpenList for MSG_OPEN_LIST and ignores every other message.
	 */
	class OpenListHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == MSG_OPEN_LIST)
			{
				OpenList();
			}
		}
	}

    /**
     * Does no background work. Its onPostExecute calls OpenList on the activity's thread once the
     * empty doInBackground returns.
     */
    class OpenListTask extends AsyncTask<Integer, Integer, String>
    {
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(Integer... args)
		{
			return null;
		}

    	@Override
		protected void onProgressUpdate(Integer... args)
    	{
    		
    	}

    	@Override
		protected void onPostExecute(String params)
    	{
    		OpenList();
    	}
    	
    	@Override
		protected void onCancelled()
    	{
    		super.onCancelled();
    	}
    }

	void OpenList()
	{
    	view_listview = (ListView) findViewById(R.id.view_listview);
    	// A new adapter is built on every rebuild. Its select_flag therefore starts at -1, and any
    	// highlighted row is lost after each new scan result. It gets a copy, so results added
    	// before the next rebuild do not change the count the list view holds.
    	listAdapter = new DeviceTableListAdapter(ctx, new ArrayList<CameraInfo>(ipscan_device_list));
        view_listview.setAdapter((DeviceTableListAdapter) listAdapter);
	}

	/**
	 * Capacity of checkbox_list. Rows at this position or later can be shown but never checked.
	 */
	int checkbox_list_max_size = 100;	
	/**
	 * The order of steps matters. The three text views and the OK button are looked up before
	 * set_language, because it calls refresh_language, which writes to them. The list and the
	 * callback target are set before the first scan starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ctx = this;
		x2_interface = this;

		setContentView(R.layout.ip_scan_main);
        // Reads language_flag, which set_language needs a few lines below.
        load_login_info();

        title_textview = (TextView)findViewById(R.id.title_textview);
        scan_textview = (TextView)findViewById(R.id.scan_textview);

		back_button = (Button)findViewById(R.id.back_button);
		back_button.setOnClickListener(new button_listener());
		
		ok_button = (Button)findViewById(R.id.ok_button);
		ok_button.setOnClickListener(new button_listener());
		
		scan_button = (Button)findViewById(R.id.scan_button);
		scan_button.setOnTouchListener(new button_touch_listener());

		set_language();

		checkbox_list = new boolean[checkbox_list_max_size];
		for(int i=0;i<checkbox_list_max_size;i++)
		{
			checkbox_list[i] = false;
		}

		// Loads the favorite groups and their content from the database into memory.
		set_favorite();

		ipscan_device_list = new ArrayList<CameraInfo>();

		// Registers this activity as the library callback target before scanning, so scan reports
		// arrive in x2lib_X2IPScan.
		StaticServer.x2_server.SetX2LibInterface(x2_interface);
		// Starts a scan as soon as the screen opens, without waiting for a press.
		scan_button_click();		
	}
	
	/**
	 * The callback can arrive off the activity's thread. The duplicate check and the two prev_
	 * fields are handled on the calling thread. A new row always gets device type "0" and parent
	 * id 0.
	 */
	@Override
	public void x2lib_X2IPScan(String url, int port, String name)
	{
		// Skip repeated reports of the same device
		if(url.equals(prev_ip) && (port==prev_port)) return;
		prev_ip = url;
		prev_port = port;
		CameraInfo cam_info = new CameraInfo();
		cam_info.T_URL = url;
		cam_info.I_PORT = port;
		cam_info.T_DEVICETYPE = "0";
		cam_info.T_CAMERANAME = name;
		cam_info.I_FATHERID = 0;
		// The list is changed on the activity's thread, where the screen reads it.
		runOnUiThread(() -> {
			ipscan_device_list.add(cam_info);
			if(ipscan_device_list.size() > 0)
			{
				// Removes a rebuild that is still waiting before posting a new one. A burst of
				// reports handled within the 1 ms delay therefore causes a single OpenList call.
				open_list_handler.removeMessages(MSG_OPEN_LIST);
				Message msg = Message.obtain();
				msg.what = MSG_OPEN_LIST;
				open_list_handler.sendMessageDelayed(msg, 1);
			}
		});
	}

	/**
	 * Only logs. Scan results arrive through x2lib_X2IPScan instead.
	 */
	@Override
	public void x2lib_DoScanUserCallbackFunc(int a)
	{
		Log.d(TAG, "================================== x2lib_DoScanUserCallbackFunc");
	}

	/**
	 * Starts one scan off the activity's thread. Its results come back later through
	 * x2lib_X2IPScan.
	 */
	class ScanDeviceTask extends AsyncTask<Integer, Integer, String>
    {
		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected String doInBackground(Integer... args)
		{
			// Reset the duplicate filter so devices seen in an earlier scan are accepted again.
			// The list is emptied on the activity's thread, ahead of what ip_scan reports into it.
			prev_ip = "";
			prev_port = 0;
			if((ipscan_device_list != null) && (ipscan_device_list.size() > 0))
			{
				runOnUiThread(() -> { ipscan_device_list.clear(); OpenList(); });
			}
			// Runs on the background thread. Reports it produces pass the prev_ check, which was
			// reset just above.
			StaticServer.x2_lib().ip_scan(0);
			return null;
		}

    	@Override
		protected void onProgressUpdate(Integer... args)
    	{

    	}

    	@Override
		protected void onPostExecute(String params)
    	{
    	}
    	
    	@Override
		protected void onCancelled()
    	{
    		super.onCancelled();
    	}
    }

    /**
     * Shows the pressed look of the scan button. scan_button_touchup restores the normal look.
     */
    void scan_button_touchdown()
    {
		scan_textview.setTextColor(getResources().getColor(R.color.lilinBlue));
		scan_button.setBackgroundResource(R.drawable.ip_scan_blue);
    }

    /**
     * Restores the normal look and starts a new scan, so a scan begins on release, not on press.
     */
    void scan_button_touchup()
    {
		scan_textview.setTextColor(getResources().getColor(R.color.lilinWhite));
		scan_button.setBackgroundResource(R.drawable.ip_scan_white);
		scan_button_click();
    }

    /**
     * Each call makes a new ScanDeviceTask, because an AsyncTask can be executed only once.
     */
    void scan_button_click()
    {
    	new ScanDeviceTask().execute();
    }
	
	/**
	 * The remaining callbacks of the interface have empty bodies. This screen uses only the scan
	 * report.
	 */
	@Override
	public void x2lib_DoEventCallFunction(long user_obj, int event_type, int ch, byte[] data)
	{
	}
	@Override
	public void x2lib_DoUserVideoFrameCallFunction(long user_obj, int Mode, int format, long PTS, byte[] data, int Len)
	{
	}
	@Override
	public void x2lib_DoUserAudioFrameCallFunction(long user_obj, int Mode, int format, long PTS, int sample_rate, byte[] data, int len, int Bits)
	{
	}
	@Override
	public void x2lib_DoUserYUVDataCallFunction(long user_obj, int BufSize, int FrmFlag, int width, long PTS, byte[] data)
	{
	}
	@Override
	public void x2lib_X2EventIpcamProfileCallback(ArrayList<H264SencodeInfo> user_obj, long event_type)
	{
	}
	@Override
	public void x2lib_X2OnvifGetInfomationCallback(ArrayList<H264SencodeInfo> user_obj, long event_type)
	{
	}
	@Override
	public void x2lib_X2TutkGetDayListCallback(long user_obj, byte[] name, int length)
	{
	}
	@Override
	public void x2lib_X2TutkGetMonListCallback(long user_obj, int motion, int trigger)
	{
	}
	@Override
	public void x2lib_PlaybackGetStartEndTimeCallFunction(long user_obj,int Mode,int StartYear,
			int StartMonth, int StartDay, int StartHour, int StartMinute, int StartSecond,
	            int EndYear,   int EndMonth,  int EndDay,   int EndHour,    int EndMinute,  int EndSecond)
	{
	}
	@Override
	public void x2lib_P2PGetAlarm(String ip)
	{
	}
	@Override
	public void x2lib_P2PSetName(int index, String ip)
	{
	}
    @Override
    public void x2lib_P2PSetFeature(int index, String ip)
    {
    }
    @Override
    public void x2lib_P2PStartSetName()
    {
    }
    @Override
    public void x2lib_P2PStartSetFeature()
    {
    }
	int get_checkbox_list_count()
	{
		// Rows are indexed by position in ipscan_device_list. checkbox_list is fixed at 100, so
		// rows past it can't be checked and aren't read.
		int count = 0;
		if(checkbox_list != null)
		{
			for(int i=0;i<ipscan_device_list.size() && i<checkbox_list_max_size;i++)
			{
				if(checkbox_list[i]) count++;
			}
		}
		return count;
	}

	/**
	 * Packs every CameraInfo field into a positional list and passes it to AddCamList. The order
	 * of the entries is what matters, so a new field must be added at the position that AddCamList
	 * reads. A scanned row fills only name, URL, port, device type and parent id. It returns what
	 * AddCamList returns.
	 */
	long add_camera(DBApi camera_api, CameraInfo cam_info)
	{
		ArrayList<Object> add_fields = new ArrayList<Object>();
		add_fields.add(cam_info.T_CAMERANAME);				// cam_name
		add_fields.add(cam_info.T_URL);						// cam_ip
		add_fields.add(cam_info.T_USERNAME);					// cam_user
		add_fields.add(cam_info.T_PASSWORD);						// cam_password
		add_fields.add(cam_info.T_DEVICETYPE);				// cam_type
		add_fields.add(cam_info.T_CAMVIDEOPORT);
		add_fields.add(cam_info.T_CAMDEVICENAME);
		add_fields.add(cam_info.T_CAMDEVICETYPE);
		add_fields.add(cam_info.T_SYSFEATURE);
		add_fields.add(cam_info.T_CAMVERSION);				// cam_version
		add_fields.add(cam_info.T_MACADDRESS);
		add_fields.add(cam_info.I_PORT);
		add_fields.add(cam_info.I_DVRSTREAM);
		add_fields.add(cam_info.I_ENABLEMOTION);
		add_fields.add(cam_info.I_MOTIONMODE);  // cam_motion_flag
		add_fields.add(cam_info.I_PTZMODE);  // cam_ptz_flag
		add_fields.add(cam_info.I_PANORAMICMODE);
		add_fields.add(cam_info.I_FATHERID);
		add_fields.add(cam_info.I_ONVIFPORT);
		add_fields.add(cam_info.T_SZSSD);
		add_fields.add(cam_info.T_SZSSD2);
		add_fields.add(cam_info.T_SZPROTOCAL);
		add_fields.add(cam_info.I_ISSDCARDREC);
		add_fields.add(cam_info.I_AUDIOTYPE);
		add_fields.add(cam_info.I_DIGITALOUTPUTTYPE);
		add_fields.add(cam_info.I_RTSPMODE);
		add_fields.add(cam_info.I_STREAMPROFILE);
		add_fields.add(cam_info.I_STREAMPROFILE2);
		add_fields.add(cam_info.I_VIDEOWIDTH);
		add_fields.add(cam_info.I_VIDEOHEIGHT);
		add_fields.add(cam_info.I_VIDEOFPS);
		add_fields.add(cam_info.I_VIDEOWIDTH2);
		add_fields.add(cam_info.I_VIDEOHEIGHT2);
		add_fields.add(cam_info.I_VIDEOFPS2);
		add_fields.add(cam_info.T_RECSTARTTIME);
		add_fields.add(cam_info.T_RECENDTIME);
		add_fields.add(cam_info.T_CHECKTIME);
		add_fields.add(cam_info.I_PNS2FLAG);
		add_fields.add(cam_info.I_P2P2FLAG);
		add_fields.add(cam_info.I_AIFLAG);
		// The log loops assume the types by position. Indexes 0–10 and 19–21 are printed with %s,
		// and indexes 11–18 (I_PORT through I_ONVIFPORT) with %d.
		for(int i=0;i<=10;i++)
		{
			Log.d(TAG, String.format("######## add_camera %d %s ", i, add_fields.get(i)));
		}
		for(int i=11;i<=18;i++)
		{
			Log.d(TAG, String.format("######## add_camera %d %d ", i, add_fields.get(i)));
		}
		for(int i=19;i<=21;i++)
		{
			Log.d(TAG, String.format("######## add_camera %d %s ", i, add_fields.get(i)));
		}
		return camera_api.AddCamList(add_fields);
	}

	void ok_button_click()
	{
		int count = get_checkbox_list_count();
		// tableview_index is the last tapped row, until its box is unchecked. If it is not checked,
		// it still counts as one selection. For example, with no boxes checked and row 2 tapped,
		// count becomes 1 and row 2 is stored. A row past checkbox_list has no box.
		if((tableview_index != -1) && (checkbox_list != null))
		{
			if(tableview_index >= checkbox_list_max_size || !checkbox_list[tableview_index])
			{
				count++;
			}
		}
		// With nothing chosen, nothing is written, and return_value is 0.
		if(count == 0)
		{
			Intent intent = getIntent();
        	Bundle bundle = new Bundle();
        	bundle.putInt("return_value", 0);
			intent.putExtras(bundle);
			// Result code 10 is used in every branch. The data is the intent that started this
			// activity, with return_value added.
			setResult(10, intent);
		}
		else if(count == 1)
		{
			// Exactly one selection. It is the tapped row if there is one, else the first checked
			// box found.
			DBApi camera_api = new DBApi(IPScanActivity.this);
			camera_api.open();
			if(tableview_index == -1)
			{
				for(int j=0;j<ipscan_device_list.size();j++)
				{
					if((checkbox_list!=null) && checkbox_list[j])
					{
						add_camera(camera_api, ipscan_device_list.get(j));
						break;
					}
				}
			}
			else if(tableview_index < ipscan_device_list.size())
			{
				add_camera(camera_api, ipscan_device_list.get(tableview_index));
			}
			camera_api.close();

			tableview_index = -1;
			select_father_id = 0;
			Intent intent = getIntent();
        	Bundle bundle = new Bundle();
        	bundle.putInt("return_value", 1);
			intent.putExtras(bundle);
			setResult(10, intent);
		}
		else if(count > 0)
		{
			// Two or more selections. Only checked boxes are stored. A tapped row whose box is
			// unchecked added to count above, but it is not written here.
			DBApi camera_api = new DBApi(IPScanActivity.this);
			camera_api.open();
			for(int j=0;j<ipscan_device_list.size() && j<checkbox_list_max_size;j++)
			{
				if((checkbox_list!=null) && checkbox_list[j])
				{
					add_camera(camera_api, ipscan_device_list.get(j));
				}
			}
			camera_api.close();

			tableview_index = -1;
			select_father_id = 0;
			Intent intent = getIntent();
        	Bundle bundle = new Bundle();
        	bundle.putInt("return_value", 1);
			intent.putExtras(bundle);
			setResult(10, intent);
		}
		// The screen closes after every branch, including the branch with nothing chosen.
		finish();
	}

	/**
	 * The preference file and key match the ones the language setting is saved under elsewhere. A
	 * missing value gives 0, which set_language treats as English.
	 */
	public void load_login_info()
	{
    	SharedPreferences mySharedPreferences = getSharedPreferences(PREF_INITINFO, Activity.MODE_PRIVATE);
        language_flag = mySharedPreferences.getInt("system_info_language", 0);

        Log.d(TAG, "################alex load_login_info ");
	}	
	
	/**
	 * Maps the stored language number to a locale. Any number not listed, including 0, falls back
	 * to English.
	 */
	void set_language()
	{
		switch(language_flag)
		{
		case 1:	//繁體中文
			switchLanguage(Locale.TAIWAN);
			break;
		case 6: //簡體中文	
			switchLanguage(Locale.CHINA);
			break;
    	case 2:	//FRANCE
    		switchLanguage(Locale.FRANCE);
    		break;
    	case 3:	//SPANISH
    		switchLanguage(new Locale("es", "ES"));
    		break;
    	case 4:	//ITALIAN
    		switchLanguage(Locale.ITALY);
    		break;
    	case 5: //TURKEY
    		switchLanguage(new Locale("tr", "TR"));
    		break;
    	case 7:	//GERMANY
    		switchLanguage(new Locale("de", "DE"));
    		break;
    	case 9:	//JAPAN
    		switchLanguage(new Locale("ja", "JP"));
    		break;
    	case 8:
    		switchLanguage(new Locale("ar", "EG"));
    		break;
		default:
			switchLanguage(Locale.ENGLISH);
		}	
	}

	/**
	 * Changes the locale of the app's shared Resources configuration, then reloads this screen's
	 * fixed texts so they show the new language at once.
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
	 * Sets only the title, the OK label and the scan label. Row texts are not localized.
	 */
	void refresh_language()
	{
		title_textview.setText(R.string.ip_scan);
		ok_button.setText(R.string.ok);
		scan_textview.setText(R.string.scan);
	}
		
    /**
     * Applies the saved language again when the screen returns to the front.
     */
    @Override
	public void onResume()
    {
    	super.onResume();
		set_language();
		refresh_language();
	}

	/**
	 * Applies the saved language again over the new configuration, so the screen keeps the
	 * language chosen in the app.
	 */
	@Override
	public void onConfigurationChanged(Configuration config)
	{
	    super.onConfigurationChanged(config);
		set_language();
		refresh_language();
	}
	
	
	/**
	 * Empties any earlier favorite lists, then reloads them from the database. Group rows keep
	 * five columns (int, string, int, int, int) and content rows keep 45, each read with a fixed
	 * type by column position.
	 */
	void set_favorite()
	{
		if(favorite_list != null)
		{
			for(int i=0;i<favorite_list.size();i++)
			{
				favorite_list.get(i).clear();
			}
			favorite_list.clear();
		}
		favorite_list = new ArrayList<ArrayList<Object>>();

		if(favorite_content_list != null)
		{
			for(int i=0;i<favorite_content_list.size();i++)
			{
				favorite_content_list.get(i).clear();
			}
			favorite_content_list.clear();
		}
		favorite_content_list = new ArrayList<ArrayList<Object>>();

		DBApi camera_api = new DBApi(IPScanActivity.this);
		camera_api.open();
		
		// The cursor is read only when the stored length is non-zero.
		if(camera_api.GetFavoriteListLength()!=0)
		{
			Cursor cursor_source = camera_api.GetFavoriteList();
			if(cursor_source.getCount()>0)
			{
				ArrayList<Object> temp_list;
				cursor_source.moveToFirst();

				while (!cursor_source.isAfterLast())
				{
					temp_list = new ArrayList<Object>();
			    	temp_list.add(cursor_source.getInt(0));
		    		temp_list.add(cursor_source.getString(1));
		    		temp_list.add(cursor_source.getInt(2));
		    		temp_list.add(cursor_source.getInt(3));
		    		temp_list.add(cursor_source.getInt(4));
					favorite_list.add(temp_list);
	                cursor_source.moveToNext();
				}
			}
			cursor_source.close();
		}
		// Content is fetched by index from 1 to the number of groups, not by the id in column 0.
		// With three groups loaded, indexes 1, 2 and 3 are queried, and all content rows go into
		// one flat list.
		for(int i=1;i<=favorite_list.size();i++)
		{
			if(camera_api.GetFavoriteContentLength(i)!=0)
			{
				Cursor cursor_source = camera_api.GetFavoriteContent(i);
				if(cursor_source.getCount()>0)
				{
					ArrayList<Object> temp_list;
					cursor_source.moveToFirst();

					while (!cursor_source.isAfterLast())
					{
						temp_list = new ArrayList<Object>();
						temp_list.add(cursor_source.getInt(0));
						temp_list.add(cursor_source.getString(1));
						temp_list.add(cursor_source.getString(2));
						temp_list.add(cursor_source.getString(3));
						temp_list.add(cursor_source.getString(4));
						temp_list.add(cursor_source.getString(5));
						temp_list.add(cursor_source.getString(6));
						temp_list.add(cursor_source.getString(7));
						temp_list.add(cursor_source.getString(8));
						temp_list.add(cursor_source.getString(9));
						temp_list.add(cursor_source.getString(10));
						temp_list.add(cursor_source.getString(11));
						temp_list.add(cursor_source.getInt(12));
						temp_list.add(cursor_source.getInt(13));
						temp_list.add(cursor_source.getInt(14));
						temp_list.add(cursor_source.getInt(15));
						temp_list.add(cursor_source.getInt(16));
						temp_list.add(cursor_source.getInt(17));
						temp_list.add(cursor_source.getInt(18));
						temp_list.add(cursor_source.getInt(19));
						temp_list.add(cursor_source.getString(20));
						temp_list.add(cursor_source.getString(21));
						temp_list.add(cursor_source.getString(22));
						temp_list.add(cursor_source.getInt(23));
						temp_list.add(cursor_source.getInt(24));
						temp_list.add(cursor_source.getInt(25));
						temp_list.add(cursor_source.getInt(26));
						temp_list.add(cursor_source.getInt(27));
						temp_list.add(cursor_source.getInt(28));
						temp_list.add(cursor_source.getInt(29));
						temp_list.add(cursor_source.getInt(30));
						temp_list.add(cursor_source.getInt(31));
						temp_list.add(cursor_source.getInt(32));
						temp_list.add(cursor_source.getInt(33));
						temp_list.add(cursor_source.getInt(34));
                        temp_list.add(cursor_source.getString(35));
                        temp_list.add(cursor_source.getString(36));
                        temp_list.add(cursor_source.getString(37));
                        temp_list.add(cursor_source.getInt(38));
                        temp_list.add(cursor_source.getInt(39));
                        temp_list.add(cursor_source.getInt(40));
                        temp_list.add(cursor_source.getInt(41));
                        temp_list.add(cursor_source.getInt(42));
                        temp_list.add(cursor_source.getInt(43));
                        temp_list.add(cursor_source.getInt(44));
						favorite_content_list.add(temp_list);
						cursor_source.moveToNext();
					}
				}
				cursor_source.close();
			}
		}
		camera_api.close();
	}
	/**
	 * Runs on a second tap of the already highlighted row. Its body is empty.
	 */
	void listitem_click()
	{
	}

	/**
	 * Binds the rows. Each row shares checkbox_list and tableview_index with the activity, so a
	 * tap changes what ok_button_click will save.
	 */
	public class DeviceTableListAdapter extends BaseAdapter 
	{
		private static final String TAG = "DeviceTableListAdapter";
		Context ctx;
		private LayoutInflater mLayInf;
		/**
		 * Position of the highlighted row, or -1. It starts at -1 each time OpenList creates a new
		 * adapter.
		 */
		int select_flag = -1;
		ArrayList<CameraInfo> item_list;

		public DeviceTableListAdapter(Context context, ArrayList<CameraInfo> items) 
		{
		    mLayInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    item_list = items;
		    ctx = context;
		}

		//表格大小 -> 資料數量
		@Override
		public int getCount()
		{
			// Counts the copy given to this adapter. That copy stays fixed until the next
			// OpenList, even while ipscan_device_list grows.
			return item_list.size();
		}

		//表格物件 -> 依據不同位置回傳不同的資料
		@Override
		public Object getItem(int position)
		{	
		    Log.d(TAG, "########## getItem");
			return item_list.get(position);
		}

		//表格ID -> 可以直接回傳postion或是id
		@Override
		public long getItemId(int position)
		{
			Log.d(TAG, "########## getItemId");
			// The row position also serves as its id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView2, ViewGroup parent2) 
		{
			Log.d(TAG, "########## getView position "+position);
			// A new row view is inflated on every call, so each call binds fresh listeners and
			// tags for this position.
			View itemView = mLayInf.inflate(R.layout.ipscan_listitem, parent2, false);

			CheckBox checkbox1 = (CheckBox) itemView.findViewById(R.id.check_box);
			checkbox1.setTag(position);
			// Positions at or past the array length get an unchecked box that cannot be toggled.
			if((checkbox_list != null) && (position < checkbox_list.length))
			{
				checkbox1.setChecked(checkbox_list[position]);
			}
			checkbox1.setOnClickListener(new View.OnClickListener()
            {
                @Override
				public void onClick(View v)
                {
                	// Unchecking the highlighted row also removes the highlight and the tapped
                	// index, then redraws. Any other toggle only updates the flag and this box.
                	if((checkbox_list != null) && (position < checkbox_list.length))
    				{
                		if(checkbox_list[position])
                		{
                			checkbox_list[position] = false;
                			if(select_flag == position)
                			{
                				select_flag = -1;
                				tableview_index = -1;
        						notifyDataSetChanged();
        						return;
                			}
                		}
                		else
                		{
                			checkbox_list[position] = true;
                		}
            			((CheckBox) v.findViewById(R.id.check_box)).setChecked(checkbox_list[position]);
    				}
                }
            });

			ImageView drawable_imageview = (ImageView) itemView.findViewById(R.id.device_imageview);

			TextView title_textview = (TextView) itemView.findViewById(R.id.device_name_textview);
			if(position < ipscan_device_list.size())
			{
				title_textview.setText(ipscan_device_list.get(position).T_URL + " "+ipscan_device_list.get(position).T_CAMERANAME);
			}

			drawable_imageview.setBackgroundResource(R.drawable.camera_white);
			// Drawing the highlighted row makes it the tapped row and checks its box. For example,
			// a tap on row 2 sets select_flag to 2, and the redraw then sets checkbox_list[2] to
			// true.
			if (select_flag == position)
			{
				tableview_index = position;
				if((checkbox_list != null) && (position < checkbox_list.length))
				{
					checkbox_list[position] = true;
				}
				checkbox1.setChecked(true);
			}
			else
			{
				// Only rows that are not highlighted are set to white. The highlighted row keeps
				// the text colour from its layout.
				title_textview.setTextColor(Color.WHITE);
			}

			LinearLayout linearLayout1;
			linearLayout1 = (LinearLayout) itemView.findViewById(R.id.listitem_linearLayout);
			linearLayout1.setTag(position);
			linearLayout1.setOnClickListener(new View.OnClickListener()
            {
                @Override
				public void onClick(View v)
                {
    				// The first tap highlights the row and redraws it. A second tap on the same
    				// row calls listitem_click.
    				if (select_flag != position)
    				{
    					select_flag = position;
    					notifyDataSetChanged();
    				}
    				else
    				{
    					listitem_click();
    				}
				    // Set after either branch, so a tap always becomes the current row.
				    tableview_index = position;
                	}
            });
			return itemView;
		}
	}
	
    /**
     * Routes the back and OK buttons. Back closes the screen without setting a result, so the
     * caller gets the activity's default result.
     */
    private class button_listener implements View.OnClickListener
    {
    	public void onClick(View v)
    	{
    		int id = v.getId();
    		switch(id)
    		{
    		case R.id.back_button:
    			finish();
    			break;
    		case R.id.ok_button:
    			ok_button_click();
    			break;
    		}
    	}
    }

    private class button_touch_listener implements View.OnTouchListener
    {
    	/**
    	 * Returns false so the touch is not consumed, and the button's pressed state still updates
    	 * normally.
    	 */
    	public boolean onTouch(View v, MotionEvent event)
    	{
            switch (event.getAction())
            {
             // Button pressed
              case MotionEvent.ACTION_DOWN:
                  if(v.getId()==R.id.scan_button) scan_button_touchdown();
				  break;  
            case MotionEvent.ACTION_UP:
                if(v.getId()==R.id.scan_button) scan_button_touchup();
				break;  
            }
            return false;
         }
    }
}
