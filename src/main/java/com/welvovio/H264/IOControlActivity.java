/*
 * Shows the IO box entries stored in the local database as a list, colours each one white or blue
 * by its on/off state, flips that state on the device when a row is tapped, and lets the user
 * reorder rows by dragging in edit mode. onCreate reads the language setting, loads the rows
 * through set_io_devices, seeds their states from the stored column, builds the list, and then
 * starts a LoadTask at once and again every 10 seconds. LoadTask and SelectTask talk to
 * StaticServer.x2_server on a background thread, working from a copy of the row list made by
 * copy_device_list. Status results are written into device_status_list, which the adapter reads. A
 * drop writes new sequence ids to the database and then reloads and redraws everything.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.viewer.ipvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IOControlActivity extends Activity implements APNS2ApiListener
{
	private static final String TAG = "[IOControlActivity]";	
	/**
	 * Name of the SharedPreferences file that load_login_info reads the language choice from.
	 */
	String PREF_INITINFO = "LILIN_H264_INITINFO";
	
	private WindowManager.LayoutParams mLayoutParams;
    WindowManager mWindowManager;
	
	Context ctx;
	ListAdapter listAdapter;
	ImageView mDragView;
	
	DragSortListView cameras_listview;
	
	TextView title_textview = null;
	Button back_button = null;
	Button edit_button = null;
	
	boolean edit_mode = false;
	
	/**
	 * One inner list per IO box row, holding the 45 database columns in column order, so index 1
	 * is the name, 2 the address, 3 and 4 the credentials, 16 the stored status, 21 the icon index
	 * as a String and 41 the sequence id.
	 */
	ArrayList<ArrayList<Object>> device_list = null;
	/**
	 * Parallel to device_list: entry i is the state shown for row i, where 0 draws the white icon
	 * and any other value draws the blue one.
	 */
	int[] device_status_list = null;
	
	/**
	 * Position of the row last tapped; reset to -1 on create.
	 */
	int tableview_index = -1;
	
	int language_flag = 0;
	
	/**
	 * Both arrays have nine entries in the same order, indexed by the icon number from element 21,
	 * so one index picks the off and on versions of the same icon.
	 */
	int[] arryIconWhite = new int[] { R.drawable.alarm_white2, R.drawable.bell_white, R.drawable.calendar_white, R.drawable.door_white, R.drawable.elevator_white, R.drawable.gate_white, R.drawable.light_white, R.drawable.metadata_white, R.drawable.people_detection_white };
	int[] arryIconBlue = new int[] { R.drawable.alarm_blue2, R.drawable.bell_blue, R.drawable.calendar_blue, R.drawable.door_blue, R.drawable.elevator_blue, R.drawable.gate_blue, R.drawable.light_blue, R.drawable.metadata_blue, R.drawable.people_detection_blue };
	
	/**
	 * Holds the position of the last row clicked outside edit mode.
	 */
	int select_flag = -1;
	
	/**
	 * Created on the main thread, so ReloadTimer runs there and can safely start AsyncTasks.
	 */
	Handler reload_timer = new Handler();

	private AdapterView.OnItemClickListener listViewRegionOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.io_control_main);
		
		ctx = this;	
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        
        
    	// Must run before set_language, which switches locale from language_flag; title_textview
    	// is found before set_language because refresh_language writes to it.
    	load_login_info();
		
        tableview_index = -1;
        
		title_textview = (TextView) findViewById(R.id.title_textview);		
		back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(new button_listener());	
		edit_button = (Button) findViewById(R.id.edit_button);
		edit_button.setOnTouchListener(new button_touch_listener());
		
		set_language();
		
		// set_io_devices allocates device_status_list sized to the rows, so it must come before
		// load_device_status fills it.
		set_io_devices();
		load_device_status();

		OpenList();

        // Fetches live states at once; the timer below adds the first periodic run 10 seconds
        // later.
        reloadIOBoxStatus();
        
        // Removing first keeps at most one pending ReloadTimer on the handler.
        reload_timer.removeCallbacks(ReloadTimer);
        reload_timer.postDelayed(ReloadTimer, 10000);
        
	}

    void reloadIOBoxStatus()
    {
    	// An AsyncTask can be executed only once, so each reload builds a new task.
    	LoadTask loadtask = new LoadTask();
    	loadtask.execute();
    }


    void set_io_devices()
    {		
		// Old inner lists are cleared in place; running tasks are unaffected because they hold
		// copies made by copy_device_list.
		if(device_list != null)
		{
			for(int i=0;i<device_list.size();i++)
				device_list.get(i).clear();
			device_list.clear();
		}
		device_list = new ArrayList<ArrayList<Object>>();
		
		DBApi db = new DBApi(this);
		db.open();
		int iboxfavoriteid = -1;
		
		// Scans the favorite list for rows of type 3; rows of any other type are passed over.
		if(db.GetFavoriteListLength() != 0)
		{
			Cursor cursor = db.GetFavoriteList();
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast())
			{
				
		    	  	int id = cursor.getInt(0);
		    	  	
		    	  	
		    	  	int type = cursor.getInt(3);  		
		    	  	if(type != 3)
		    	  	{
		    	  		
		    	  	}
		    	  	else
		    	  	{
		    	  		// If several type-3 rows exist, the last one read is the one whose content
		    	  		// gets loaded.
		    	  		iboxfavoriteid = id;
		    	  		String itemtype = cursor.getString(1);
		    	  		
		    	  		// A type-3 row named "IOBox" is rewritten as "IOBoxView", keeping its
		    	  		// sequence id and type 3.
		    	  		if(itemtype.equals("IOBox"))
		    	  		{
		    	  			int sequenceid = cursor.getInt(2);
		    	  			ArrayList<Object> list = new ArrayList<Object>();
		    	  			list.add("IOBoxView");
		    	  			list.add(sequenceid);
		    	  			list.add(3);
		    	  			db.UpdateFavoriteList(list, id);
		    	  		}
		    	  		
		    	  	}
		    	  	
		    	  	cursor.moveToNext();
				}
			
			cursor.close();
		}

		// On a first run with no type-3 row, one is created with sequence 1; iboxfavoriteid stays
		// -1, so no content is loaded and device_list is empty until a later call.
		if(iboxfavoriteid == -1)
		{		
			add_favorite_data(db, "IOBoxView", 1, 3);
		}

		if(iboxfavoriteid != -1)
		{
			long content_count = db.GetFavoriteContentLength(iboxfavoriteid);
			
			if(content_count != 0)
			{
				Cursor cinfo = db.GetFavoriteContent(iboxfavoriteid);
				cinfo.moveToFirst();
				
				while(!cinfo.isAfterLast())
				{
					
					// Each column is read in order and appended in the same order below, so list
					// index equals column index.
					int id = cinfo.getInt(0);
					String name = cinfo.getString(1);
					String ipaddress = cinfo.getString(2);
					String username = cinfo.getString(3);
					String userpassword = cinfo.getString(4);
					String videowidth = cinfo.getString(5);
					String videoheight = cinfo.getString(6);
					String videobitrate = cinfo.getString(7);
					String sharemode = cinfo.getString(8);
					String imageview = cinfo.getString(9);
					String compress = cinfo.getString(10);
					String snapshare = cinfo.getString(11);
					int network = cinfo.getInt(12);
					int connectstatus = cinfo.getInt(13);
					int videochannel_ch = cinfo.getInt(14);
					int iochannel_ch = cinfo.getInt(15);
					int get_io_st = cinfo.getInt(16);
					int get_reo_st = cinfo.getInt(17);
					int get_zoom_st = cinfo.getInt(18);
					int get_profile_st = cinfo.getInt(19);
					String get_nonce = cinfo.getString(20);
					String iconindex = cinfo.getString(21);
					// Null or empty icon values become "0" so that Integer.parseInt in getView
					// always gets a number string.
					if(iconindex == null || iconindex.length() == 0 || (iconindex.equals("0")))
						iconindex = "0";
					String onekeycalltoken = cinfo.getString(22);
					int logintech = cinfo.getInt(23);
					int x1_port = cinfo.getInt(24);
					int x1_menu_on = cinfo.getInt(25);
					int dual_streaming = cinfo.getInt(26);
					int udp_packet_size = cinfo.getInt(27);
					int use_https = cinfo.getInt(28);
					int presetangle = cinfo.getInt(29);
					int presetposx = cinfo.getInt(30);
					int presetposy = cinfo.getInt(31);
					int presetselect = cinfo.getInt(32);
					int presetstopdelay = cinfo.getInt(33);
					int presetautoret = cinfo.getInt(34);
					String rs485baudrate = cinfo.getString(35);
					String rs485studeg = cinfo.getString(36);
					String rs485stopbit = cinfo.getString(37);
					
					int recordduration = cinfo.getInt(38);
					int recordnum = cinfo.getInt(39);
					int x3_menu_on = cinfo.getInt(40);
					int sequenceid = cinfo.getInt(41);
					int httpport = cinfo.getInt(42);
					int retransfer = cinfo.getInt(43);
					int slowblend = cinfo.getInt(44);
					
			  	  	ArrayList<Object> device_data = new ArrayList<Object>();
			  	  	
			  	  	device_data.add(id);
			  	  	device_data.add(name);
			  	  	device_data.add(ipaddress);
			  	  	device_data.add(username);
			  	  	device_data.add(userpassword);
			  	  	device_data.add(videowidth);
			  	  	device_data.add(videoheight);
			  	  	device_data.add(videobitrate);
			  	  	device_data.add(sharemode);
			  	  	device_data.add(imageview);
			  	  	device_data.add(compress);
			  	  	device_data.add(snapshare);
			  	  	device_data.add(network);
			  	    device_data.add(connectstatus);
			  	    device_data.add(videochannel_ch);
			  	    device_data.add(iochannel_ch);
			  	  	device_data.add(get_io_st);
			  	    device_data.add(get_reo_st);
			  	    device_data.add(get_zoom_st);
			  	  	device_data.add(get_profile_st);
			  	  	device_data.add(get_nonce);
			  	  	device_data.add(iconindex);
			  	    device_data.add(onekeycalltoken);
			  	    device_data.add(logintech);
			  	    device_data.add(x1_port);
			  	    device_data.add(x1_menu_on);
			  	    device_data.add(dual_streaming);
			  	    device_data.add(udp_packet_size);
			  	    device_data.add(use_https);
			  	  	device_data.add(presetangle);
			  	  	device_data.add(presetposx);
			  	  	device_data.add(presetposy);
			  	  	device_data.add(presetselect);
			  	    device_data.add(presetstopdelay);
			  	    device_data.add(presetautoret);
			  	    device_data.add(rs485baudrate);
			  	    device_data.add(rs485studeg);
			  	    device_data.add(rs485stopbit);
			  	    device_data.add(recordduration);
			  	    device_data.add(recordnum);
			  	    device_data.add(x3_menu_on);
			  	    device_data.add(sequenceid);
			  	    device_data.add(httpport);
			  	    device_data.add(retransfer);
			  	    device_data.add(slowblend);
			  	
			  	    device_list.add(device_data);

			  	  	cinfo.moveToNext();
			  	}
			  	
				cinfo.close();
			}
		}
		
		db.close();
		
		// A fresh zero-filled array, one entry per row; load_device_status then overwrites it with
		// element 16.
		device_status_list = new int[device_list.size()];
    }

    private ArrayList<ArrayList<Object>> copy_device_list()
    {
    	// New outer and inner lists, so clearing or replacing device_list later does not change
    	// the copy; the elements themselves are shared, being immutable Strings and Integers.
    	ArrayList<ArrayList<Object>> copy = new ArrayList<ArrayList<Object>>();
    	for(int i=0;i<device_list.size();i++)
    		copy.add(new ArrayList<Object>(device_list.get(i)));
    	return copy;
    }

    void load_device_status()
    {
    	int i;
    	
    	for(i=0;i<device_list.size();i++)
    	{
    		// Element 16 is stored as an Integer, so the cast and unboxing give the saved state
    		// for row i.
    		device_status_list[i] = (Integer)device_list.get(i).get(16);
    	}
    }



	/**
	 * Adds a favorite-list row of name, sequence id and type, returning whatever AddFavoriteList
	 * returns.
	 */
	long add_favorite_data(DBApi db, String name, int sequenceid, int type)
	{
	  	ArrayList<Object> list = new ArrayList<Object>();
	  	
	  	list.add(name);
	  	list.add(sequenceid);
	  	list.add(type);
	  	
	  	return db.AddFavoriteList(list);
	}
	
	// Refreshes the IO box status every 10 seconds
	private Runnable ReloadTimer = new Runnable() {

		public void run() {
			
	    	// Re-posting itself after each run keeps the 10-second cycle going until onDestroy
	    	// removes it.
	    	reloadIOBoxStatus();

	    	reload_timer.postDelayed(this, 10000);
	    	
	    }
		  
	};

	@Override
	public void onAPNS2_LoginCallback(boolean status, String res, JSONObject response) {
		if(response != null)
		{
			JSONArray json_array = response.names();
			for(int i=0;i<json_array.length();i++)
			{
				String data = "";
				try {
					data = json_array.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
					
	}

	@Override
	public void onAPNS2_CheckCallback(boolean status, String res, JSONObject response) {
		if(response != null)
		{
			JSONArray json_array = response.names();
			for(int i=0;i<json_array.length();i++)
			{
				String data = "";
				try {
					data = json_array.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void onAPNS2_CancelCallback() {
		
	}

	@Override
	public void onAPNS2_UncheckCallback(boolean status, String res, JSONObject response) {
		if(response != null)
		{
			JSONArray json_array = response.names();
			for(int i=0;i<json_array.length();i++)
			{
				String data = "";
				try {
					data = json_array.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onAPNS2_ListCallback(boolean status, String res, JSONObject response) {
		if(response != null)
		{
			JSONArray json_array = response.names();
			for(int i=0;i<json_array.length();i++)
			{
				String data = "";
				try {
					data = json_array.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onAPNS2_LogCallback(boolean status, String res, JSONObject response) {
		try
		{
			if(response != null)
			{
				// getString throws JSONException when "act" or "msg" is missing, which lands in
				// the catch below.
				String value = response.getString("act");
				
				if(value.equals("log"))
				{
					value = response.getString("msg");
					
					// Only messages longer than two characters are stored as an alarm.
					if(value.length() > 2)
					{
					    StreamTool streamtool = new StreamTool();
					    streamtool.Add_PNS2_Alarm(ctx, value);
					}
					
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onAPNS2_SnapshotCallback(boolean status, String res, JSONObject response) {
		
	}
	

	void edit_button_touchdown()
	{
		
	}
	
	void edit_button_touchup()
	{
		// Edit mode can only be entered when at least one row exists; otherwise an alert asks the
		// user to add an IO box.
		if(device_list != null && device_list.size() > 0)
		{
			if(edit_mode)
			{
				edit_mode = false;
				edit_button.setText(R.string.edit);

				// Rebuilding the list is what applies the new mode, since getView decides
				// edit-icon visibility and click handlers from edit_mode.
				OpenList();
			}
			else
			{
				edit_mode = true;
				edit_button.setText(R.string.done);

				OpenList();
			}
		}
		else
		{
			String alert_message = getResources().getString(R.string.please_add_an_io_box_for_the_setting);
			
		    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	
			alertDialog.setTitle(alert_message);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			String confirm_text = getResources().getString(R.string.ok);
			// The OK button has no action; tapping it just dismisses the dialog.
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, confirm_text, new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {

			    } }); 
			
			alertDialog.show();
			return;
		}
	}
	
	void OpenList()
	{
		cameras_listview = (DragSortListView)findViewById(R.id.cameras_listview);
		
		// Dragging is enabled only in edit mode, so rows cannot be moved while taps toggle
		// devices.
		if(edit_mode) cameras_listview.setDragEnabled(true);
		else cameras_listview.setDragEnabled(false);

		// A new adapter on every call, wrapping the live device_list rather than a copy.
		listAdapter = new DeviceTableListAdapter(this, device_list);
		
		cameras_listview.setAdapter((DeviceTableListAdapter)listAdapter);

		cameras_listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			      } 
			      public void onNothingSelected(AdapterView<?> parent) {
			    	  
			      }
		});
		
		cameras_listview.setOnScrollListener(new AbsListView.OnScrollListener(){
			   public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) 
			   { 
			   }
			   public void onScrollStateChanged(AbsListView view, int scrollState){
			   }
		});
		
		cameras_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		cameras_listview.setDragSortListener(new DragSortListView.DragSortListener() {
			public void drag(int from, int to) {
				
			}

			public void drop(int from, int to) {

			}

			public void remove(int which) {
				
			}
		});
		
		cameras_listview.setDropListener(new DragSortListView.DropListener(){
			@Override
			public void drop(int from_flag, int to_flag) {

				// Dropping a row back where it started changes nothing, so no database work is
				// done.
				if(from_flag == to_flag) return;
				
				DBApi db = new DBApi(ctx);
				
				db.open();
				
				int list_length = device_list.size();
				
				// Both positions must lie inside the list, otherwise the database is left
				// untouched and only the reload below runs.
				if(list_length > 0 && from_flag < list_length && to_flag < list_length)
				{
			    	// temp_array is the identity order 0..n-1; sel_array becomes the new order as
			    	// old indices.
			    	int[] temp_array = new int[list_length];
			    	int[] sel_array = new int[list_length];
			    	
			    	int i = 0;
			    	for(i=0;i<list_length;i++)
			    	{
			    		temp_array[i] = i;
			    	}
		    	
			    	int index = 0;

					// Build the new order with the dragged item moved to its drop position
					if(from_flag > to_flag)
					{
						// Moving up, for example from 3 to 1 in four rows: rows 0, then 3, then 1
						// and 2 skipping 3, giving [0, 3, 1, 2].
						for(i=0;i<to_flag;i++)
						{
							sel_array[index] = temp_array[i];
							index++;
						}
						
						sel_array[index] = temp_array[from_flag];
						index++;
						
						for(i=to_flag;i<list_length;i++)
						{
							if(i != from_flag)
							{
								sel_array[index] = temp_array[i];
								index++;
							}
						}
					}
					else
					{
						// Moving down, for example from 0 to 2 in four rows: rows 1 and 2 skipping
						// 0, then 0, then 3, giving [1, 2, 0, 3].
						for(i=0;i<=to_flag;i++)
						{
							if(i != from_flag)
							{
								sel_array[index] = temp_array[i];
								index++;
							}
							
						}
					
						sel_array[index] = temp_array[from_flag];
						index++;
						
						for(i=to_flag+1;i<list_length;i++)
						{
							sel_array[index] = temp_array[i];
							index++;
						}
					}


					// Numbers the rows 1..n in their new order: element 41 of the row now at slot
					// i is passed with SequenceID set to i + 1.
					for(i=0;i<list_length;i++)
					{
						int sequenceid = (Integer)device_list.get(sel_array[i]).get(41);
						
			    		db.UpdateFavoriteContentData(sequenceid, "SequenceID", String.format("%d", i + 1));			    		
					}
					
					
					int j = 0;
					
					int[] t1_favorite_status_list = new int[list_length];
					int[] t2_favorite_status_list = new int[list_length];
					
					for(i=0;i<list_length;i++)
					{
						t2_favorite_status_list[i] = device_status_list[i];
					}
					
					// Reorders the shown states the same way, so slot i takes the state of old row
					// sel_array[i].
					for(i=0;i<list_length;i++)
					{
						j = sel_array[i];
						t1_favorite_status_list[i] = device_status_list[j];
					}
					
					for(i=0;i<list_length;i++)
					{
						device_status_list[i] = t1_favorite_status_list[i];
					}
				}

				db.close();

			    // Reloads rows from the database in their new order; this allocates a new status
			    // array, refills it from element 16 and then fetches live states.
			    set_io_devices();	
			    load_device_status();
				OpenList();
				reloadIOBoxStatus();
			}
		});
	}
    
	public class DeviceTableListAdapter extends BaseAdapter
	{
		private static final String TAG = "DeviceTableListAdapter";
		
		Context ctx;
		
		ArrayList<ArrayList<Object>> item_list;
		
		private LayoutInflater mLayInf;
		
		public DeviceTableListAdapter(Context ctx, ArrayList<ArrayList<Object>> all_data)
		{
			// The adapter keeps the list reference it is given, so it sees the same rows as the
			// activity until OpenList replaces it.
			mLayInf = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
			item_list = all_data;
			this.ctx = ctx;
		}
		
		@Override
		public int getCount()
		{
			return item_list.size();
		}

		@Override
		public Object getItem(int position)
		{
			Log.d(TAG, "########## getItem");
			return item_list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			Log.d(TAG, "########## getItemId");
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			
			// A fresh view is inflated on each call instead of reusing convertView, so the tag and
			// click listener are always bound to this position.
			convertView = mLayInf.inflate(R.layout.io_control_listitem, parent, false);
			
			ImageView device_image = (ImageView) convertView.findViewById(R.id.device_image);
			TextView device_name = (TextView) convertView.findViewById(R.id.device_name);
			ImageView edit_item_imageview = (ImageView) convertView.findViewById(R.id.edit_item_imageview);
			edit_item_imageview.setTag(position);
			
			if(edit_mode) edit_item_imageview.setVisibility(View.VISIBLE);
			else edit_item_imageview.setVisibility(View.INVISIBLE);
			
			int iconindex = Integer.parseInt((String)device_list.get(position).get(21));
			
			int device_status = device_status_list[position];
			
			// Icon numbers above 8 fall back to 0, because each icon array has nine entries.
			if(iconindex > 8) iconindex = 0;
			
			if(device_status == 0)
			{
				device_image.setBackgroundResource(arryIconWhite[iconindex]);
				device_name.setTextColor(Color.rgb(220, 222, 224));
			}
			else
			{
				device_image.setBackgroundResource(arryIconBlue[iconindex]);
				device_name.setTextColor(Color.rgb(77, 222, 255));
			}
			
			
			device_name.setText((String)device_list.get(position).get(1));
			
			LinearLayout device_linearLayout = (LinearLayout)convertView.findViewById(R.id.listitem_linearLayout);
			device_linearLayout.setTag(position);
			// In edit mode rows get no click listener, so taps during reordering never toggle a
			// device.
			if(!edit_mode)
			{
				device_linearLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view){
						
				    	if(select_flag != position) select_flag = position;
						ImageView device_image = (ImageView) view.findViewById(R.id.device_image);
						TextView device_name = (TextView) view.findViewById(R.id.device_name);
						
						device_name.setTextColor(Color.rgb(77, 222, 255));

						int iconindex = Integer.parseInt((String)device_list.get(position).get(21));
						
						int device_status = device_status_list[position];
						
						if(iconindex > 8) iconindex = 0;
						
						// The on-screen state is flipped at once, before the device answers; the
						// next LoadTask overwrites it with what the server reports.
						if(device_status == 0)
						{
							device_status_list[position] = 1;
						}
						else
						{
							device_status_list[position] = 0;
						}

						device_status = device_status_list[position];
						
						if(device_status == 0)
						{
							device_image.setBackgroundResource(arryIconWhite[iconindex]);
							device_name.setTextColor(Color.rgb(220, 222, 224));
						}
						else
						{
							device_image.setBackgroundResource(arryIconBlue[iconindex]);
							device_name.setTextColor(Color.rgb(77, 222, 255));
						}
						
						tableview_index = position;
						
						// SelectTask is started with the row position; it reads the device's
						// current value and writes the opposite.
						SelectTask selecttask = new SelectTask();
			    	  	selecttask.execute(position);	
						
				      }
				});
			}
			
			return convertView;
			
		}

	}
	
	public void load_login_info()
    {
		SharedPreferences prefs = getSharedPreferences(PREF_INITINFO, Context.MODE_PRIVATE);

		// A missing setting reads as 0, which set_language maps to English.
		language_flag = prefs.getInt("system_info_language", 0);
		Log.d(TAG, "################dev load_login_info ");
    }
    
    void set_language()
    {
    	// Flags 0 to 9 each pick a locale; any other value uses English.
    	switch (language_flag)
		  {
			case 0:
				switchLanguage(Locale.ENGLISH);
				break;
			case 1:
				switchLanguage(Locale.TAIWAN);
				break;
			case 2:
				switchLanguage(Locale.FRANCE);
				break;
			case 3:
				Locale es = new Locale("es", "ES");
				switchLanguage(es);
			    break;
			case 4:
				switchLanguage(Locale.ITALY);
				break;
			case 5:
				Locale tr = new Locale("tr", "TR");
				switchLanguage(tr);
			    break;
			case 6:
				switchLanguage(Locale.CHINA);
				break; 
			case 7:
				Locale gr = new Locale("de", "DE");
				switchLanguage(gr);
			    break;
			case 8:
				Locale ar = new Locale("ar", "EG");
				switchLanguage(ar);
				break;  
			case 9:
				Locale ja = new Locale("ja", "JP");
				switchLanguage(ja);
				break;    
			
			default:
				switchLanguage(Locale.ENGLISH);
		    	break;
		 }
    }
    
    public void switchLanguage(Locale locale) {   
    	  
        Resources resources = getResources();   
        Configuration configuration = resources.getConfiguration();   
        DisplayMetrics dm = resources.getDisplayMetrics();   
        configuration.locale = locale;   
        // Applies the locale to this activity's Resources so later getString and setText calls use
        // the new language.
        resources.updateConfiguration(configuration, dm);
        refresh_language();
    }
    
    void refresh_language()
    {
		title_textview.setText(R.string.io_control);
    }
    
    public void onResume()
	  {
    	super.onResume();
    	// Re-applies the locale from the cached language_flag; the preference is not re-read here.
    	set_language();
    	refresh_language();
	  }
	
	@Override
	protected void onDestroy()
	{
		// Stops the 10-second reload; without this, ReloadTimer keeps firing after the activity is
		// gone.
		reload_timer.removeCallbacks(ReloadTimer);
		super.onDestroy();
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
	   super.onConfigurationChanged(newConfig);
	   Log.d(TAG, "######## onConfigurationChanged");
	   set_language();
	   refresh_language();
	}
    
    
    private class button_listener implements Button.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Only the back button closes the activity.
			if(v.getId() == R.id.back_button)
			{
				finish();
			}
		}	
	}
	
	private class listview_touch_listener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(v.getId() == R.id.cameras_listview)
				{
					
					
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
			
			}
			return false;
		}	
	}
	
    
	private class button_touch_listener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Edit mode switches on touch release; returning false lets the button keep its normal
			// press handling.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(v.getId() == R.id.edit_button)
				{
					edit_button_touchdown();
				}

			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(v.getId() == R.id.edit_button)
				{
					edit_button_touchup();
				}
			}
			return false;
		}	
	}
	
    /**
     * Queries each distinct IO box server once in the background and writes the reported state of
     * every row on that server into the status array, then redraws the list.
     */
    class LoadTask extends AsyncTask<String, Integer, String> {
    	// Taken on the UI thread when the task is created, so a reload during the run can't change it.
    	ArrayList<ArrayList<Object>> task_device_list = copy_device_list();
    	/**
    	 * Holds the status array current when the task is made; if set_io_devices replaces it
    	 * meanwhile, results go to the old array.
    	 */
    	int[] task_status_list = device_status_list;
        
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
        	ArrayList<ArrayList<Object>> device_list = task_device_list;
        	int[] device_status_list = task_status_list;
        	
        	ArrayList<Integer> index_list = new ArrayList<Integer>();
        	int i=0;
        	int j=0;
        	
        	// Collect one device index per distinct IO box server
        	for(i=0;i<device_list.size();i++)
        	{
        		// Empty rows are skipped so the index reads below cannot fail.
        		if(device_list.get(i).size() > 0)
        		{
            		String camera_ipaddress = (String)device_list.get(i).get(2);
            		int camera_iochannel = (Integer)device_list.get(i).get(12);     		
            		String camera_username = (String)device_list.get(i).get(3);
                	String camera_userpassword = (String)device_list.get(i).get(4);
                	
                	boolean same_server = false;
                	
                	for(j=0;j<index_list.size();j++)
                	{
	            		String camera_ipaddress_tmp = (String)device_list.get(index_list.get(j)).get(2);
	            		int camera_iochannel_tmp = (Integer)device_list.get(index_list.get(j)).get(12);   	
	            		String camera_username_tmp = (String)device_list.get(index_list.get(j)).get(3);
	                	String camera_userpassword_tmp = (String)device_list.get(index_list.get(j)).get(4);

	                	// Rows match when address, element 12 and both credentials are equal; for
	                	// example, if rows 0 and 1 share a server and row 2 does not, index_list
	                	// becomes [0, 2] and only two queries are made.
	                	if(camera_ipaddress.equals(camera_ipaddress_tmp) && camera_iochannel == camera_iochannel_tmp
	                			&& camera_username.equals(camera_username_tmp) && camera_userpassword.equals(camera_userpassword_tmp))
	                	{
	                		same_server = true;
	                	}
                	}

            		if(same_server == false)
            		{
            			index_list.add(i);
            		}
        		}
        		
        	}
        	
        	DBApi db = new DBApi(ctx);
        	
        	db.open();
        	
        	for(i=0;i<index_list.size();i++)
        	{
        		int index = index_list.get(i);
            	
            	String camera_ipaddress = (String)device_list.get(index).get(2);
            	int camera_iochannel = (Integer)device_list.get(index).get(12);
            	String camera_username = (String)device_list.get(index).get(3);
            	String camera_userpassword = (String)device_list.get(index).get(4);

            	// Each call fills StaticServer.x2_server.iobox_io_st, which the loop below reads
            	// before the next server's query overwrites it.
            	StaticServer.x2_server.X2_get_iobox_all_data(camera_ipaddress, camera_iochannel, camera_username, camera_userpassword);
            	
            	// After each query, the status of every device on that server is read from
            	// iobox_io_st. Element 15 picks the table and element 13 is the index.
            	for(j=0;j<device_list.size();j++)
            	{
            		// Only rows with the same address, element 12 and credentials as the queried
            		// server take values from this result.
            		if(!camera_ipaddress.equals(device_list.get(j).get(2)) || camera_iochannel != (Integer)device_list.get(j).get(12)
            				|| !camera_username.equals(device_list.get(j).get(3)) || !camera_userpassword.equals(device_list.get(j).get(4)))
            			continue;
            		int camera_get_iochannel = (Integer)device_list.get(j).get(13);
            		
            		int status = 0;
            		
            		if(((Integer)device_list.get(j).get(15)) != 2)
            		{
                		status = StaticServer.x2_server.iobox_io_st.nDIDOVal[camera_get_iochannel];
                		device_status_list[j] = status;
            		}
            		else
            		{
            			status = StaticServer.x2_server.iobox_io_st.nVIVal[camera_get_iochannel];
                		device_status_list[j] = status;
            		}

            	}            	
        	}

        	
        	db.close();
        	
    		return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
        
        @Override
        protected void onCancelled() {
        	super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
        	// Rebuilding the adapter on the UI thread shows the states just written.
        	OpenList();
        }
    }
    
    /**
     * Returns the path of a cached snapshot file, or null when api is null, empty or "NULL", or
     * when no such file exists.
     */
    String read_snap_filename(String api, String ip, String filename)
    {
    	if(api != null && api.length() > 0 && !api.equals("NULL"))
    	{
    		String snapdir = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + getPackageName() + "/snap";
			// For example, api "a", ip "cam" and filename "f" give snapdir followed by
			// "/a-cam-f.tmp".
			String snapfilepath = String.format("%s/%s-%s-%s.tmp", snapdir, api, ip, filename);
			
			File readfile = new File(snapfilepath);
			if(readfile.exists())
			{	
				return snapfilepath;
			}
    	}
		
		return null;
    }
    
    /**
     * Flips one output or virtual input on the device for the row position it is given, working
     * from a snapshot taken when the task is made.
     */
    class SelectTask extends AsyncTask<Integer, Integer, String> {
    	// Taken on the UI thread when the task is created, so a reload during the run can't change it.
    	ArrayList<ArrayList<Object>> task_device_list = copy_device_list();
        
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... params) {
        	ArrayList<ArrayList<Object>> device_list = task_device_list;
        	
	        // The position refers to the snapshot, which matches the list the user tapped because
	        // it was copied when the task was created.
	        int position = params[0];
	        
	        String camera_ipaddress = (String)device_list.get(position).get(2);
	    	int camera_channel = (Integer)device_list.get(position).get(12);
	    	int camera_sequenceid = (Integer)device_list.get(position).get(13);
	    	String camera_username = (String)device_list.get(position).get(3);
	    	String camera_userpassword = (String)device_list.get(position).get(4);
	    	
	    	// The current values are fetched first, so the new value is the opposite of the
	    	// device's state rather than of the cached state.
	    	StaticServer.x2_server.X2_get_iobox_all_data(camera_ipaddress, camera_channel, camera_username, camera_userpassword);

	    	// Element 15 picks the target: any value other than 2 toggles a digital output, and 2
	    	// toggles a virtual input, each indexed by element 13.
	    	if(((Integer)device_list.get(position).get(15)) != 2)
			{
	    		int set_st = StaticServer.x2_server.iobox_io_st.nDIDOVal[camera_sequenceid];
	    	
		    	if(set_st == 0)
		    	{
		    		set_st = 1;
		    	}
		    	else
		    	{
		    		set_st = 0;
		    	}
		    	
		    	// Sends the inverted value; for example, a read of 0 sends 1, and any non-zero
		    	// read sends 0.
		    	StaticServer.x2_server.X2_set_iobox_digital_output_one_data(camera_ipaddress, camera_channel, camera_sequenceid, camera_username, camera_userpassword, set_st);
			}
	    	else
	    	{
	    		int set_st = StaticServer.x2_server.iobox_io_st.nVIVal[camera_sequenceid];
		    	
		    	if(set_st == 0)
		    	{
		    		set_st = 1;
		    	}
		    	else
		    	{
		    		set_st = 0;
		    	}
		    	
		    	// Same inversion as the digital branch, sent to the virtual input with the same
		    	// index.
		    	StaticServer.x2_server.X2_set_iobox_virtual_input_one_data(camera_ipaddress, camera_channel, camera_sequenceid, camera_username, camera_userpassword, set_st);
	    	}

        	return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
        
        @Override
        protected void onCancelled() {
        	super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
    
}
