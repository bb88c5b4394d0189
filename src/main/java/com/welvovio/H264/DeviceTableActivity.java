/*
 * Shows the stored cameras, grouped devices and IO boxes as a two-level table, and lets the user
 * check or highlight entries to delete or edit them. set_devices reads each top-level database row
 * and its children into ipcam_list, with one section per top-level row and that row first.
 * set_display_list projects ipcam_list into display_list, keeping the first row of every section
 * plus all rows of at most one expanded section, and OpenList binds display_list to a new
 * DeviceTableListAdapter. Check state is held twice: checkbox_list follows ipcam_list's shape, and
 * tmp_checkbox_list follows display_list's shape and records each row's source cell, so handlers
 * copy tmp flags back into checkbox_list before any rebuild. Deleting removes database rows,
 * prunes favorite views left empty, and passes copies of the deleted entries to a background
 * thread that unsubscribes their alarm notifications.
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
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvovio.APNS2Api.APNS2Api;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.viewer.ipvideo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements APNS2ApiListener so the alarm-removal thread can register this activity as the
 * listener for its unsubscribe calls; of the callbacks, only the log callback stores anything.
 */
public class DeviceTableActivity extends Activity implements APNS2ApiListener{
	private static final String TAG = "[DeviceTableActivity]";
	Context ctx;
	/**
	 * Name of the SharedPreferences file read by load_login_info, load_device_token,
	 * load_pns_default_info and load_local_area_network_mode.
	 */
	String PREF_INITINFO = "LILIN_H264_INITINFO";
	ListView cameras_listview;
	DeviceTableListAdapter listAdapter;
	/**
	 * One flag per entry of ipcam_list, indexed [section][row] the same way. set_devices rebuilds
	 * it all false, and it is refreshed from tmp_checkbox_list before each display rebuild, count
	 * or delete.
	 */
	boolean[][] checkbox_list;
	/**
	 * Check state for exactly the rows in display_list, indexed like display_list. Each cell also
	 * records which ipcam_list cell it came from, plus that row's father id and type string, so
	 * click handlers need no further lookup.
	 */
	CheckBoxData[][] tmp_checkbox_list;
	
	TextView title_textview		;
	TextView delete_textview	;
	TextView edit_textview		;
	TextView ip_scan_textview	;
	
	Button back_button			;
	Button delete_button		;
	Button edit_button			;
	Button ip_scan_button	;
	
	/**
	 * Scratch list filled by get_child_device_list and emptied again at the end of
	 * delete_FatherAndChild.
	 */
	ArrayList<ArrayList<Object>> child_device_list = null;	
	
	/**
	 * Flat list of every loaded entry, fathers and children in cursor order; each entry is a
	 * 41-slot list whose slot order is given by the comments in set_devices.
	 */
	ArrayList<ArrayList<Object>>device_list			= null;
	/**
	 * Section i holds the top-level entry at row 0 followed by that entry's children, so row 0 is
	 * the father of its section.
	 */
	ArrayList<ArrayList<ArrayList<Object>>>ipcam_list	= null;//按照Father分
	/**
	 * Subset of ipcam_list that is actually shown. It shares entry objects with ipcam_list, its
	 * section indices match ipcam_list's, and every displayed row keeps the same row index it has
	 * in ipcam_list.
	 */
	ArrayList<ArrayList<ArrayList<Object>>>display_list	= null;
	
	/**
	 * Each element is a slot-by-slot copy of a deleted entry. start_del_alarm_thread copies the
	 * outer list, so this field can be reassigned while the thread runs.
	 */
	ArrayList<ArrayList<Object>> del_alarm_list = null; //用于删除设备后的推送
	
	/**
	 * Reset to 0 after every reload or delete.
	 */
	int select_father_id = 0;
	/**
	 * Highlighted row in display_list coordinates, with -1/-1 meaning none. A second tap on the
	 * highlighted row opens its editor, and delete and edit count it as selected even when it is
	 * unchecked.
	 */
	TableItem tableview_index = new TableItem();
	
	/**
	 * Index read from preferences; set_language maps it to a Locale, and unknown values fall back
	 * to English.
	 */
	int language_flag = 0;
	/**
	 * Section currently expanded in display_list, or -1 when every section shows only its
	 * top-level row; passed to set_display_list on rebuilds.
	 */
	int favorite_select = -1;
	/**
	 * List position to scroll back to after an editor returns; cleared to 0 once it has been used.
	 */
	int prev_section = 0;

	/**
	 * Credentials for the push-notification service. load_pns_default_info loads them from
	 * preferences the first time the alarm thread finds the username empty.
	 */
	String pns_default_username	 = "";
	String pns_default_password  = "";

	int cloud_notification_flag = 0;
	
	/**
	 * Used by del_tutk_p2p_alarm to drop the push mapping of a deleted device.
	 */
	TUTKPush tutk_push = new TUTKPush();
	
	int notification_flag = 0;
	boolean local_area_network_mode = false;

	/**
	 * Target bounds for preview thumbnails; decode_jpeg_file derives its sample size by dividing
	 * the image size by these.
	 */
	int IMAGE_MAX_WIDTH = 640;
	int IMAGE_MAX_HEIGHT = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	  	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	      		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  	this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	      		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.device_table_main);		
		ctx = this;
		
		// Preferences are read before set_language so the stored locale index is known before any
		// text is set.
		load_login_info();
		load_local_area_network_mode();
		
		// No row starts highlighted.
		tableview_index.section = -1;
		tableview_index.row = -1;
		
		// Views must be looked up before set_language runs, because switchLanguage ends in
		// refresh_language, which writes text into these views.
		title_textview		= (TextView)findViewById(R.id.title_textview);
		delete_textview		= (TextView)findViewById(R.id.delete_textview);
		edit_textview		= (TextView)findViewById(R.id.edit_textview);
		ip_scan_textview	= (TextView)findViewById(R.id.ip_scan_textview);
		
		back_button			= (Button)	findViewById(R.id.back_button);
		delete_button		= (Button) 	findViewById(R.id.delete_button);
		edit_button			= (Button) 	findViewById(R.id.edit_button);
		ip_scan_button		= (Button) 	findViewById(R.id.ip_scan_button);
		
	
		
		// The back button uses a plain click, while the other three use touch listeners so they
		// can swap colors on press and act on release.
		back_button.setOnClickListener(new button_listener());

		delete_button		.setOnTouchListener(new button_touch_listener());
		edit_button			.setOnTouchListener(new button_touch_listener());
		ip_scan_button		.setOnTouchListener(new button_touch_listener());
		
		set_language();
		
		// Order matters: set_display_list reads the ipcam_list and checkbox_list that set_devices
		// fills, and OpenList binds the display_list it builds. The -1 starts with every section
		// collapsed.
		set_devices(); // get camera from db
		set_display_list(-1); // classify father and child
		OpenList();
	}
	//APNS2ApiListener
	@Override
	public void onAPNS2_CancelCallback() {
	}	
	@Override
	public void onAPNS2_LoginCallback(boolean result, String msg, JSONObject json) {
		if(json!=null){
			JSONArray array = json.names(); 
	        for(int i=0; i< array.length(); i++)
	        { 
	            String name=null; 
	            try { 
	                name=array.getString(i); 
	            } catch (JSONException e) { 
	                e.printStackTrace(); 
	            }
	        }
		}
		
	}
	@Override
	public void onAPNS2_CheckCallback(boolean result, String msg, JSONObject json) {
		if(json!=null){
			JSONArray array = json.names(); 
	        for(int i=0; i< array.length(); i++)
	        { 
	            String name=null; 
	            try { 
	                name=array.getString(i); 
	            } catch (JSONException e) { 
	                e.printStackTrace(); 
	            }
	        } 	
		}
	}
	@Override
	public void onAPNS2_UncheckCallback(boolean result, String msg, JSONObject json) {
		if(json!=null){
			JSONArray array = json.names(); 
	        for(int i=0; i< array.length(); i++)
	        { 
	            String name=null; 
	            try { 
	                name=array.getString(i); 
	            } catch (JSONException e) { 
	                e.printStackTrace(); 
	            }
	        } 	
		}
	}
	@Override
	public void onAPNS2_SnapshotCallback(boolean result, String msg, JSONObject json) {
	}
	@Override
	public void onAPNS2_ListCallback(boolean result, String msg, JSONObject json) {
		if(json!=null){
			JSONArray array = json.names(); 
	        for(int i=0; i< array.length(); i++)
	        { 
	            String name=null; 
	            try { 
	                name=array.getString(i); 
	            } catch (JSONException e) { 
	                e.printStackTrace(); 
	            }
	        }
		}
	}
	/**
	 * Acts only when the payload's act field equals "log"; the msg field is then stored through
	 * StreamTool if it is longer than two characters. A missing act or msg key throws
	 * JSONException, which is caught and printed, so nothing is stored.
	 */
	@Override
	public void onAPNS2_LogCallback(boolean result, String msg, JSONObject json) {
		try {
            if(json!=null){
                String act = json.getString("act");
                if(act.equals("log")){
                    String alarm_msg = json.getString("msg");
                    if (alarm_msg.length()>2) {
                        StreamTool alarm = new StreamTool();
                        alarm.Add_PNS2_Alarm(ctx, alarm_msg);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	/**
	 * Pressed look for delete; the action itself runs on release in delete_button_touchup.
	 */
	void delete_button_touchdown( ) {
		delete_textview		.setTextColor(getResources().getColor(R.color.lilinBlue));
		delete_button		.setBackgroundResource(R.drawable.delete_blue);
	}

	/**
	 * Restores the idle look, then runs the delete flow.
	 */
	void delete_button_touchup( ) {
		delete_textview		.setTextColor(getResources().getColor(R.color.lilinWhite));
		delete_button		.setBackgroundResource(R.drawable.delete_white);
		
		delete_button_click();
	}
	
	/**
	 * Pressed look for edit; editing starts on release.
	 */
	void edit_button_touchdown( ) {
		edit_textview		.setTextColor(getResources().getColor(R.color.lilinBlue));
		edit_button			.setBackgroundResource(R.drawable.edit_blue);
	}

	/**
	 * Restores the idle look, then runs the edit flow.
	 */
	void edit_button_touchup( ) {
		edit_textview		.setTextColor(getResources().getColor(R.color.lilinWhite));
		edit_button			.setBackgroundResource(R.drawable.edit_white);
		
		edit_button_click();
	}
	
	/**
	 * Pressed look for IP scan; the scan screen opens on release.
	 */
	void ip_scan_button_touchdown( ){
		ip_scan_textview.setTextColor(getResources().getColor(R.color.lilinBlue));
		ip_scan_button	.setBackgroundResource(R.drawable.ip_scan_blue);
	}
	
	/**
	 * Restores the idle look, then opens the scan screen.
	 */
	void ip_scan_button_touchup( ){
		ip_scan_textview.setTextColor(getResources().getColor(R.color.lilinWhite));
		ip_scan_button	.setBackgroundResource(R.drawable.ip_scan_white);
		
		ip_scan_button_click();
	}

	/**
	 * Opens the IP scan screen with request code 10. onActivityResult reloads the list when the
	 * screen returns return_value 1, but it does not restore the scroll position for this code.
	 */
	void ip_scan_button_click(){
		Intent intent = new Intent();
		intent.setClass(ctx, IPScanActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(intent, 10);
	}
	
	
	/**
	 * Dispatches press and release by view id to the matching touchdown and touchup pair; every
	 * other action, such as a move, is ignored.
	 */
	private class button_touch_listener implements View.OnTouchListener{

		public boolean onTouch(View v, MotionEvent event) {
		    int action = event.getAction();
		    switch (action) {
		        case MotionEvent.ACTION_DOWN:
			 		switch(v.getId()){
						case R.id.delete_button:delete_button_touchdown();break;
						case R.id.edit_button:edit_button_touchdown();break;
						case R.id.ip_scan_button:ip_scan_button_touchdown();break;
					}
			 		break;
		        case MotionEvent.ACTION_UP:
			 		switch(v.getId()){
						case R.id.delete_button:delete_button_touchup();break;
						case R.id.edit_button:edit_button_touchup();break;
						case R.id.ip_scan_button:ip_scan_button_touchup();break;
						}
			 		break;
		    }
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}
		
	}
	

	private class button_listener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.back_button:
				finish();
				break;
			}
		}

	}


	/**
	 * A (section, row) pair, used both for the highlighted row and for the adapter's table that
	 * maps list positions to cells.
	 */
	class TableItem{
		int section;
		int row;
	}

	/**
	 * Reloads everything from the database. The old lists are cleared, then each top-level cursor
	 * row becomes section i, holding itself at row 0 and its children after it, and every entry is
	 * also appended to device_list. For example, fathers A with two children and B with none give
	 * ipcam_list [[A,a1,a2],[B]] and device_list [A,a1,a2,B].
	 */
	void set_devices(){
		if(device_list != null){
			for(int i=0;i<device_list.size();i++){
				device_list.get(i).clear();
			}
			device_list.clear();
		}
		
		device_list = new ArrayList<ArrayList<Object>>();
		
		if(ipcam_list != null){
			for(int i=0;i<ipcam_list.size();i++){
				for(int j=0;j<ipcam_list.get(i).size();j++){
					ipcam_list.get(i).get(j).clear();
				}
				ipcam_list.get(i).clear();
			}
			ipcam_list.clear();
		}
		
		ipcam_list = new ArrayList<ArrayList<ArrayList<Object>>>();
		
		// The database stays open for the whole load so that child queries can run while the
		// father cursor is being walked.
		DBApi db = new DBApi(this);

		db.open();
		if(db.GetCamFatherListLength() != 0){
			Cursor cr = db.GetCamFatherList();
			cr.moveToFirst(); 
			while (!cr.isAfterLast()) {
				ArrayList<Object> father = new ArrayList<Object>();
				ArrayList<ArrayList<Object>> section_list = new ArrayList<ArrayList<Object>>();

				// Slot 0 of the entry; used below to query this father's children.
				int father_id = cr.getInt(0);

				// Each entry is a 41-slot list in the column order noted on each line. Other
				// methods read slots by number (1 name, 2 address, 5 type, 12 port, 13 channel, 18
				// father id), so this order must stay in step with theirs.
				father.add(father_id);//[0] CAMERAINFO_ROWID
				father.add(cr.getString(1));//[1] CAMERAINFO_CAMERANAME
				father.add(cr.getString(2));//[2] CAMERAINFO_URL
				father.add(cr.getString(3));//[3] CAMERAINFO_CAMERAUSER
				father.add(cr.getString(4));//[4] CAMERAINFO_CAMERAPASSWORD
				father.add(cr.getString(5));//[5] CAMERAINFO_CAM_TYPE
				father.add(cr.getString(6));//[6] CAMERAINFO_DHD_USER
				father.add(cr.getString(7));//[7] CAMERAINFO_DHD_PASSWORD
				father.add(cr.getString(8));//[8] CAMERAINFO_P2P_TYPE
				father.add(cr.getString(9));//[9] CAMERAINFO_SERIAL_NUMBER
				father.add(cr.getString(10));//[10] CAMERAINFO_CAMERAALIAS
				father.add(cr.getString(11));//[11] CAMERAINFO_CAMERASN

				father.add(cr.getInt(12));//[12] CAMERAINFO_PORT
				father.add(cr.getInt(13));//[13] CAMERAINFO_CHANNEL
				father.add(cr.getInt(14));//[14] CAMERAINFO_P2P_MODE
				father.add(cr.getInt(15));//[15] CAMERAINFO_CAMERA_ORDER
				father.add(cr.getInt(16));//[16] CAMERAINFO_CAMERA_TYPE
				father.add(cr.getInt(17));//[17] CAMERAINFO_CONNECT_STATUS
				
				father.add(cr.getInt(18));//[18]CAMERAINFO_FATHER_ID
				father.add(cr.getInt(19));//[19]CAMERAINFO_SUBDEVICE_INDEX
				father.add(cr.getString(20));//[20]CAMERAINFO_USER_ATTR0
				father.add(cr.getString(21));//[21]CAMERAINFO_USER_ATTR1
				father.add(cr.getString(22));//[22]CAMERAINFO_USER_ATTR2

				father.add(cr.getInt(23));//[23] CAMERAINFO_REC_DURATION1_START_HR;
				father.add(cr.getInt(24));//[24] CAMERAINFO_REC_DURATION1_START_MIN;
				father.add(cr.getInt(25));//[25] CAMERAINFO_REC_DURATION1_STOP_HR;
				father.add(cr.getInt(26));//[26] CAMERAINFO_REC_DURATION1_STOP_MIN;
				father.add(cr.getInt(27));//[27] CAMERAINFO_REC_DURATION2_START_HR;
				father.add(cr.getInt(28));//[28] CAMERAINFO_REC_DURATION2_START_MIN;				
				father.add(cr.getInt(29));//[29] CAMERAINFO_REC_DURATION2_STOP_HR;
				father.add(cr.getInt(30));//[30] CAMERAINFO_REC_DURATION2_STOP_MIN;
				father.add(cr.getInt(31));//[31] CAMERAINFO_REC_INTERVAL1;
				father.add(cr.getInt(32));//[32] CAMERAINFO_REC_INTERVAL2;
				father.add(cr.getInt(33));//[33] CAMERAINFO_FTP_MODE;
				father.add(cr.getInt(34));//[34] CAMERAINFO_TUTK_ALARM_NOTIFY;

				father.add(cr.getString(35));//[35] CAMERAINFO_FTP_IP;
				father.add(cr.getString(36));//[36] CAMERAINFO_FTP_USER;
				father.add(cr.getString(37));//[37] CAMERAINFO_FTP_PASSWORD;

				father.add(cr.getInt(38));//[38] CAMERAINFO_REC_WEEK;
				father.add(cr.getInt(39));//[39] CAMERAINFO_DEVICE_TYPE;
				father.add(cr.getInt(40));//[40] CAMERAINFO_ALARM_CONNECT_MODE


				device_list.add(father);//全部加
				section_list.add(father);//全部加
				
				// Children are queried by the father's row id; a zero count skips the query
				// entirely.
				if(db.GetCamChildListLength(father_id) != 0){
					Cursor cr_child = db.GetCamChildList(father_id);

					while (!cr_child.isAfterLast()) {
						ArrayList<Object> child = new ArrayList<Object>();

						child.add(cr_child.getInt(0));//[0] CAMERAINFO_ROWID
						child.add(cr_child.getString(1));//[1] CAMERAINFO_CAMERANAME
						child.add(cr_child.getString(2));//[2] CAMERAINFO_URL
						child.add(cr_child.getString(3));//[3] CAMERAINFO_CAMERAUSER
						child.add(cr_child.getString(4));//[4] CAMERAINFO_CAMERAPASSWORD
						child.add(cr_child.getString(5));//[5] CAMERAINFO_CAM_TYPE
						child.add(cr_child.getString(6));//[6] CAMERAINFO_DHD_USER
						child.add(cr_child.getString(7));//[7] CAMERAINFO_DHD_PASSWORD
						child.add(cr_child.getString(8));//[8] CAMERAINFO_P2P_TYPE
						child.add(cr_child.getString(9));//[9] CAMERAINFO_SERIAL_NUMBER
						child.add(cr_child.getString(10));//[10] CAMERAINFO_CAMERAALIAS
						child.add(cr_child.getString(11));//[11] CAMERAINFO_CAMERASN

						child.add(cr_child.getInt(12));//[12] CAMERAINFO_PORT
						child.add(cr_child.getInt(13));//[13] CAMERAINFO_CHANNEL						
						child.add(cr_child.getInt(14));//[14] CAMERAINFO_P2P_MODE
						child.add(cr_child.getInt(15));//[15] CAMERAINFO_CAMERA_ORDER
						child.add(cr_child.getInt(16));//[16] CAMERAINFO_CAMERA_TYPE
						child.add(cr_child.getInt(17));//[17] CAMERAINFO_CONNECT_STATUS
						
						child.add(cr_child.getInt(18));//[18]CAMERAINFO_FATHER_ID
						child.add(cr_child.getInt(19));//[19]CAMERAINFO_SUBDEVICE_INDEX
						child.add(cr_child.getString(20));//[20]CAMERAINFO_USER_ATTR0
						child.add(cr_child.getString(21));//[21]CAMERAINFO_USER_ATTR1
						child.add(cr_child.getString(22));//[22]CAMERAINFO_USER_ATTR2

						child.add(cr_child.getInt(23));//[23] CAMERAINFO_REC_DURATION1_START_HR;
						child.add(cr_child.getInt(24));//[24] CAMERAINFO_REC_DURATION1_START_MIN;
						child.add(cr_child.getInt(25));//[25] CAMERAINFO_REC_DURATION1_STOP_HR;
						child.add(cr_child.getInt(26));//[26] CAMERAINFO_REC_DURATION1_STOP_MIN;
						child.add(cr_child.getInt(27));//[27] CAMERAINFO_REC_DURATION2_START_HR;
						child.add(cr_child.getInt(28));//[28] CAMERAINFO_REC_DURATION2_START_MIN;				
						child.add(cr_child.getInt(29));//[29] CAMERAINFO_REC_DURATION2_STOP_HR;
						child.add(cr_child.getInt(30));//[30] CAMERAINFO_REC_DURATION2_STOP_MIN;
						child.add(cr_child.getInt(31));//[31] CAMERAINFO_REC_INTERVAL1;
						child.add(cr_child.getInt(32));//[32] CAMERAINFO_REC_INTERVAL2;
						child.add(cr_child.getInt(33));//[33] CAMERAINFO_FTP_MODE;
						child.add(cr_child.getInt(34));//[34] CAMERAINFO_TUTK_ALARM_NOTIFY;

						child.add(cr_child.getString(35));//[35] CAMERAINFO_FTP_IP;
						child.add(cr_child.getString(36));//[36] CAMERAINFO_FTP_USER;
						child.add(cr_child.getString(37));//[37] CAMERAINFO_FTP_PASSWORD;

						child.add(cr_child.getInt(38));//[38] CAMERAINFO_REC_WEEK;
						child.add(cr_child.getInt(39));//[39] CAMERAINFO_DEVICE_TYPE;
						child.add(cr_child.getInt(40));//[40] CAMERAINFO_ALARM_CONNECT_MODE
						
						device_list.add(child);//全部加

						section_list.add(child);//全部加						

						cr_child.moveToNext();
					}
					cr_child.close();
				}		
				// The section is added even when it holds only the father.
				ipcam_list.add(section_list);
				cr.moveToNext();
			}
			cr.close();	
		}
		
		// checkbox_list is rebuilt to the new shape with every flag false, so a reload drops all
		// previous checks; when no sections exist, it is not reassigned.
		if(ipcam_list.size() > 0){
			checkbox_list = new boolean[ipcam_list.size()]	[];
			for(int i=0; i<ipcam_list.size(); i++){
				checkbox_list[i] = new boolean[ipcam_list.get(i).size()];
				for(int j=0; j<ipcam_list.get(i).size(); j++){
					checkbox_list[i][j] = false;
				}
			}	
			
		}
		
		// The database is closed only after both cursors have been closed.
		db.close();
	}
	/**
	 * Builds display_list and a matching tmp_checkbox_list. Every section keeps its row 0, and
	 * only the section equal to select_section also keeps rows 1..n. With sections of sizes 1, 4
	 * and 1 and select_section 1, the display sizes are 1, 4, 1; with -1 they are 1, 1, 1. Flags
	 * are copied from checkbox_list, so callers must write tmp flags back first or pending toggles
	 * are lost.
	 */
	void set_display_list(int select_section){//只保留Father和當前selection的Child
		// The old tmp arrays are discarded before the rebuild; rows that are not shown keep their
		// state only in checkbox_list.
		if(display_list != null){
			if(tmp_checkbox_list != null){
				for(int i=0; i<display_list.size(); i++){
					if(tmp_checkbox_list[i] != null){
						tmp_checkbox_list[i] = null;
					}
				}
				tmp_checkbox_list = null;
			}
			display_list.clear();
		}
		display_list = new ArrayList<ArrayList<ArrayList<Object>>>();
		
		if(ipcam_list.size() > 0){
			tmp_checkbox_list = new CheckBoxData[ipcam_list.size()][];
			for(int i=0; i<ipcam_list.size(); i++){
				ArrayList<ArrayList<Object>> child_list = new ArrayList<ArrayList<Object>>();
				
				Log.d(TAG, "###########ipcam_list CAMERAINFO_CAMERANAME " + 
						ipcam_list.get(i).get(0).get(1));
				
				// Row 0 is always the top-level entry, so every section stays visible even when
				// collapsed.
				child_list.add(ipcam_list.get(i).get(0));
				if(select_section == i){
					tmp_checkbox_list[i] = new CheckBoxData[ipcam_list.get(select_section).size()];
					tmp_checkbox_list[i][0] = new CheckBoxData();
					tmp_checkbox_list[i][0].src_section = i;
					tmp_checkbox_list[i][0].src_row = 0;
					tmp_checkbox_list[i][0].flag = checkbox_list[i][0];
					
					// The father id (slot 18) and type string (slot 5) are cached per displayed
					// row; click handlers test for father id 0 and the type to choose between
					// expanding and checking.
					int father_id = (int) ipcam_list.get(i).get(0).get(18);
					String device_type = (String) ipcam_list.get(i).get(0).get(5);
					tmp_checkbox_list[i][0].father_id = father_id;
					tmp_checkbox_list[i][0].device_type = device_type;
					
					// Starts at 1 because row 0 was filled just above; the displayed row index j
					// equals the ipcam_list row index here.
					for(int j=1; j<ipcam_list.get(i).size(); j++){
						tmp_checkbox_list[i][j] = new CheckBoxData();
						child_list.add(ipcam_list.get(i).get(j));
						tmp_checkbox_list[i][j].src_section = i;
						tmp_checkbox_list[i][j].src_row = j;
						tmp_checkbox_list[i][j].flag = checkbox_list[i][j];
						
						father_id = (int) ipcam_list.get(i).get(j).get(18);
						device_type = (String) ipcam_list.get(i).get(j).get(5);
						tmp_checkbox_list[i][j].father_id = father_id;
						tmp_checkbox_list[i][j].device_type = device_type;
					}
				}else{
					// A collapsed section gets a one-cell array, so it can only be indexed at row
					// 0.
					tmp_checkbox_list[i] = new CheckBoxData[1];
					tmp_checkbox_list[i][0] = new CheckBoxData();
					tmp_checkbox_list[i][0].src_section = i;
					tmp_checkbox_list[i][0].src_row = 0;
					tmp_checkbox_list[i][0].flag = checkbox_list[i][0];
					
					int father_id = (int) ipcam_list.get(i).get(0).get(18);
					String device_type = (String) ipcam_list.get(i).get(0).get(5);
					tmp_checkbox_list[i][0].father_id = father_id;
					tmp_checkbox_list[i][0].device_type = device_type;
				}
				
				display_list.add(child_list);
			}
		}
	}
	/**
	 * Adapter that flattens a sectioned list into ListView positions. The constructor counts all
	 * rows and fills obj_table so that position p maps to its (section, row). For display sizes 1,
	 * 3 and 1, total is 5 and positions 0..4 map to (0,0), (1,0), (1,1), (1,2) and (2,0).
	 */
	public class DeviceTableListAdapter extends BaseAdapter{
		private static final String TAG = "DeviceTableListAdapter";
		private LayoutInflater mLayInf;
		ArrayList<ArrayList<ArrayList<Object>>> item_list;
		TableItem[] obj_table;
		Context ctx;
		/**
		 * Row count fixed at construction; when sections expand or collapse, the adapter is
		 * replaced rather than updated.
		 */
		int total = 0;
		int select_flag = -1;
		public DeviceTableListAdapter(Context context,
				ArrayList<ArrayList<ArrayList<Object>>> list) {
			mLayInf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item_list = list;
			ctx = context;
			
			for(int i=0;i<item_list.size();i++){
				total += item_list.get(i).size();
			}
			
			
			// Rows are listed section by section in order, so a father always comes just before
			// its shown children.
			obj_table = new TableItem[total];
			int counter = 0;
			for(int i=0;i<item_list.size();i++){
				int count = item_list.get(i).size();
				for(int j=0;j<count;j++){
					obj_table[counter] = new TableItem();
					obj_table[counter].section = i;
					obj_table[counter].row = j;
					counter++;
				}
			}
		}

		/**
		 * Total number of displayed rows across all sections.
		 */
		public int getCount() {
			return total;
		}

		/**
		 * Looks up the entry through obj_table in item_list, the list given to the constructor.
		 */
		public Object getItem(int position) {
			return item_list.get(obj_table[position].section).get(obj_table[position].row);
		}

		/**
		 * The position doubles as the id.
		 */
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Inflates a new row on every call instead of reusing convertView, so no state carries
		 * over between rows. It reads entry data from display_list, the same list OpenList passes
		 * in, picks the parent or child layout by father id, attaches the three click handlers,
		 * and tints the highlighted row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = mLayInf.inflate(R.layout.view_add_devices_listitem, parent, false);

			final int section = obj_table[position].section;
			final int row = obj_table[position].row;
			
			// Slot 18 is the father id; 0 marks a top-level entry, which uses the parent layout.
			int father_id = (int) display_list.get(section).get(row).get(18);
			final String device_type = (String) display_list.get(section).get(row).get(5);
			String device_name = (String) display_list.get(section).get(row).get(1);
			
			LinearLayout listitem_parent = (LinearLayout)convertView.findViewById(R.id.listitem_parent);
			LinearLayout listitem_child = (LinearLayout)convertView.findViewById(R.id.listitem_child);
			if(father_id == 0){
				listitem_child.setVisibility(View.INVISIBLE);
				listitem_parent.setVisibility(View.VISIBLE);
				
				ImageView device_imageview = null;
				TextView device_name_textview = null;
				Button dropdown_button = null;
				
				//get views
				device_imageview = (ImageView)	convertView.findViewById(R.id.device_imageview);
				device_name_textview = (TextView)convertView.findViewById(R.id.device_name_textview);
				dropdown_button = (Button)convertView.findViewById(R.id.dropdown_button);
				
				// An empty type or the types "0", "4", "5" and "7" are not expandable: no
				// dropdown, the camera_white icon, and a snapshot preview when one is stored. Type
				// "10" gets the IO box icon and any other type the NVR icon, both with a dropdown
				// arrow.
				if(device_type.length() == 0 || 
					device_type.equals("0") ||  
					device_type.equals("4") ||  
					device_type.equals("5") ||  
					device_type.equals("7")){
					device_imageview.setBackgroundResource(R.drawable.camera_white);
					dropdown_button		.setVisibility(View.INVISIBLE);
					
					// Slots 2, 12 and 13 (address, port, channel) form the snapshot file name; a
					// missing file or a failed decode leaves the preview empty.
					String host = (String) display_list.get(section).get(row).get(2);
					String port	= Integer.toString((int) display_list.get(section).get(row).get(12));
					String channel = Integer.toString((int) display_list.get(section).get(row).get(13));
					
					ImageView preview_imageview = (ImageView)convertView.findViewById(R.id.preview_imageview);
					String file_name = read_snap_filename(host, port, channel);			
					if(file_name != null){				
						Bitmap tmp_bitmap = decode_jpeg_file(file_name);
						if(tmp_bitmap != null){
							preview_imageview.setImageBitmap(tmp_bitmap);
						}
					}							
				}else if(device_type.equals("10")) {
					device_imageview.setBackgroundResource(R.drawable.iobox_white);
					// The arrow points up for the expanded section and down for all the others.
					if(favorite_select == section){
						dropdown_button		.setBackgroundResource(R.drawable.changebtn_dropup);
					}else{
						dropdown_button		.setBackgroundResource(R.drawable.changebtn_dropdown);
					}
					dropdown_button		.setVisibility(View.VISIBLE);
				}else{
					device_imageview.setBackgroundResource(R.drawable.nvr_white);
					if(favorite_select == section){
						dropdown_button		.setBackgroundResource(R.drawable.changebtn_dropup);
					}else{
						dropdown_button		.setBackgroundResource(R.drawable.changebtn_dropdown);
					}
					dropdown_button		.setVisibility(View.VISIBLE);
				}
				device_name_textview.setText(device_name);
				
			}else{
				// Child rows use the child layout, and the dropdown in the row is hidden because
				// children never expand.
				listitem_parent.setVisibility(View.INVISIBLE);
				listitem_child.setVisibility(View.VISIBLE);
				
				ImageView child_device_imageview 		= null;
				TextView child_device_name_textview 	= null;
				
				Button dropdown_button = null;
				
				//get views
				child_device_imageview 		= (ImageView)convertView.findViewById(R.id.child_device_imageview);
				child_device_name_textview 	= (TextView)convertView.findViewById(R.id.child_device_name_textview);
				dropdown_button = (Button)convertView.findViewById(R.id.dropdown_button);
				
				// A child of type "10" uses the button icon, and any other child uses the camera
				// icon.
				if(device_type.equals("10")){
					child_device_imageview.setBackgroundResource(R.drawable.button_white);
				}else{
					child_device_imageview.setBackgroundResource(R.drawable.camera_white);
				}
				child_device_name_textview.setText(device_name);
				
				dropdown_button		.setVisibility(View.INVISIBLE);

				String host = (String) display_list.get(section).get(row).get(2);
				String port	= Integer.toString((int) display_list.get(section).get(row).get(12));
				String channel = Integer.toString((int) display_list.get(section).get(row).get(13));
				ImageView preview_imageview = (ImageView)convertView.findViewById(R.id.child_preview_image);
				String file_name = read_snap_filename(host, port, channel);			
				if(file_name != null){				
					Bitmap tmp_bitmap = decode_jpeg_file(file_name);
					if(tmp_bitmap != null){
						preview_imageview.setImageBitmap(tmp_bitmap);
					}
				}
			}
			CheckBox checkbox;
			
			checkbox = (CheckBox)convertView.findViewById(R.id.check_box);
			checkbox.setTag(position);
			// Check state comes from tmp_checkbox_list, which is indexed like display_list, so it
			// matches this row's section and row.
			checkbox.setChecked(
					tmp_checkbox_list[obj_table[position].section][obj_table[position].row].flag
					);
			checkbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Reads the cached father id and type instead of the entry itself.
					int father_id = tmp_checkbox_list[section][row].father_id;
					String device_type = tmp_checkbox_list[section][row].device_type;
					
					// a father NVR / IO box expands its children, any other item toggles its own check
					boolean retry = false;
					if((father_id == 0) && 
							(device_type.length() != 0 && 
							!device_type.equals("0") &&  
							!device_type.equals("4") &&  
							!device_type.equals("5") &&  
							!device_type.equals("7"))){
						retry = false;
					}else{
						retry = true;
					}
					
					if(retry == true){
						// Plain toggle: only the flag and this checkbox change, and the list is
						// not rebuilt.
						if(section<display_list.size()){
							if(tmp_checkbox_list[section][row].flag){
								tmp_checkbox_list[section][row].flag = false;
							}else{
								tmp_checkbox_list[section][row].flag = true;
							}
							CheckBox chk = (CheckBox)v.findViewById(R.id.check_box);
							chk.setChecked(tmp_checkbox_list[section][row].flag);
						}

					}else{
						// Checking an expandable father always expands its section (this path
						// never collapses) and applies the new flag to every row of that section.
						favorite_select = section;
						
						// The new flag is computed before the rebuild, because set_display_list
						// replaces tmp_checkbox_list.
						boolean flag = !tmp_checkbox_list[section][row].flag;
						// Writes the current display flags back into checkbox_list so that
						// set_display_list, which reads from checkbox_list, keeps them.
						for(int i=0; i<display_list.size();i++){
							for(int j=0;j<display_list.get(i).size();j++){
								checkbox_list[tmp_checkbox_list[i][j].src_section][tmp_checkbox_list[i][j].src_row] 
										= tmp_checkbox_list[i][j].flag;
							}
						}
						
						set_display_list(favorite_select);
						// After the rebuild the section shows all of its rows, so the father and
						// every child get the same flag.
						for(int i=0; i<display_list.get(section).size();i++){
							tmp_checkbox_list[section][i].flag = flag;
						}
						    
						// Checking also highlights the father row, and unchecking clears any
						// highlight.
						if(flag == true){
							tableview_index.section = section;
							tableview_index.row = row;
						}else{
							tableview_index.section = -1;
							tableview_index.row = -1;
						}
						
						// A new adapter is needed because the row count changed. Scrolling to the
						// section index lands on the father because every section before it is
						// collapsed; for expanded section 2, positions 0 and 1 are the fathers of
						// sections 0 and 1, and position 2 is its own father.
						OpenList();
						
						cameras_listview.setSelection(section);
						
					}

				}
			});

			Button dropdown_button = (Button)convertView.findViewById(R.id.dropdown_button);
			dropdown_button.setTag(position);
			// Only expandable fathers react. A tap collapses the section if it is the expanded
			// one; otherwise it expands this section and collapses the previous one.
			dropdown_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int	father_id	= tmp_checkbox_list[section][row].father_id;
					String device_type = tmp_checkbox_list[section][row].device_type;
					
					boolean retry = false;
					if((father_id == 0) &&
							(device_type.length() != 0 && 
							!device_type.equals("0") &&  
							!device_type.equals("4") &&  
							!device_type.equals("5") &&  
							!device_type.equals("7"))){
						retry = false;
					}else{
						retry = true;
					}				
					
					if(retry == false){
						
						if(favorite_select == section){
							favorite_select = -1;
						}else{
							favorite_select = section;
						}
						
						// Same write-back as in the checkbox handler, needed before
						// set_display_list rebuilds tmp_checkbox_list.
						for(int i=0; i<display_list.size();i++){
							for(int j=0;j<display_list.get(i).size();j++){
								checkbox_list[tmp_checkbox_list[i][j].src_section][tmp_checkbox_list[i][j].src_row] 
										= tmp_checkbox_list[i][j].flag;
							}
						}
						
						set_display_list(favorite_select);
							
						OpenList();
						
						cameras_listview.setSelection(section);
					}
				}
			});

			FrameLayout listitem_frameLayout;
			listitem_frameLayout = (FrameLayout)convertView
					.findViewById(R.id.listitem_frameLayout);
			listitem_frameLayout.setTag(position);
			
			
			// Tap on the row body. A non-expandable row toggles its check, and an expandable
			// father toggles expansion. After that, a tap on the already highlighted row opens the
			// matching editor, while a tap on any other row highlights it and leaves it checked.
			listitem_frameLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						
					boolean reset_list = true;
					boolean retry = false;
					
					int father_id = tmp_checkbox_list[section][row].father_id;
					String device_type = tmp_checkbox_list[section][row].device_type;
					
					if((father_id == 0) &&
							(device_type.length() != 0 && 
							!device_type.equals("0") &&  
							!device_type.equals("4") &&  
							!device_type.equals("5") &&  
							!device_type.equals("7"))){
						retry = false;
					}else{
						retry = true;
					}					
					
					if(retry == true){
						// reset_list false means the row count did not change, so
						// notifyDataSetChanged is enough below.
						reset_list = false;
						if(section<display_list.size()){
							if(tmp_checkbox_list[section][row].flag){
								tmp_checkbox_list[section][row].flag = false;
							}else{
								tmp_checkbox_list[section][row].flag = true;
							}
							CheckBox chk = (CheckBox)v.findViewById(R.id.check_box);
							chk.setChecked(tmp_checkbox_list[section][row].flag);
						}
					}else{
						if(favorite_select == section){
							favorite_select = -1;
						}else{
							favorite_select = section;
						}
						
						for(int i=0; i<display_list.size();i++){
							for(int j=0;j<display_list.get(i).size();j++){
								checkbox_list[tmp_checkbox_list[i][j].src_section][tmp_checkbox_list[i][j].src_row] 
										= tmp_checkbox_list[i][j].flag;
							}
						}
						 
						// display_list is rebuilt here, but the adapter is replaced further down
						// only when this tap highlights rather than edits.
						set_display_list(favorite_select);
					}
					
					// Second tap on the same highlighted row: clear the highlight and open the
					// editor chosen by type and father id.
					if((tableview_index.section != -1) && (tableview_index.row != -1)){
						if(tableview_index.section == section && tableview_index.row == row){
							//Call edit
							tableview_index.section = -1;
							tableview_index.row = -1;			
							
							int father_id_tmp = tmp_checkbox_list[section][row].father_id;
							String device_type_tmp = tmp_checkbox_list[section][row].device_type;
							
							// A top-level entry of type "10" goes to ManuallyAddActivity in edit
							// mode with request 14, a type "10" child goes to IOBoxEditActivity
							// with request 19, and everything else goes to EditDeviceActivity with
							// request 9. Indexing ipcam_list with the display section and row is
							// valid because displayed rows keep their ipcam_list indices.
							if(device_type_tmp.equals("10")){
								if(father_id_tmp == 0){
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putInt("p2p_mode", 0);
									bundle.putInt("edit_mode", 1);
									bundle.putSerializable("ipcam_list", ipcam_list.get(section).get(row));
	
									intent.putExtras(bundle);
									intent.setClass(ctx, ManuallyAddActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
									startActivityForResult(intent, 14);
								}else{
									  check_iobox_type(ipcam_list, section, row);
									
									  Intent intent = new Intent();
									  intent.setClass(DeviceTableActivity.this, IOBoxEditActivity.class);
									  intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
									  	
									  Bundle bundle = new Bundle();
									  bundle.putSerializable("iobox_data", ipcam_list.get(section).get(row));
									  intent.putExtras(bundle);
									  startActivityForResult(intent, 19);   
								}
							}
							else{
								// Remembers the section so onActivityResult can scroll back to it.
								prev_section = section;
								
								Intent intent = new Intent();
								intent.setClass(DeviceTableActivity.this, EditDeviceActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

								// EditDeviceActivity receives the entry wrapped in a DataList
								// under the key camera_list.
								DataList data = new DataList();
								data.list.add(ipcam_list.get(section).get(row));

								Bundle bundle = new Bundle();
								bundle.putSerializable("camera_list", data);
								intent.putExtras(bundle);
								startActivityForResult(intent, 9);
							}								
						}else{
							// First tap on this row: highlight it and mark it checked. For a
							// non-expandable row toggled above, the flag therefore ends true
							// whatever it was before.
							tableview_index.section = section;
							tableview_index.row = row;
							tmp_checkbox_list[obj_table[position].section][obj_table[position].row].flag = true;
			
							if(reset_list == false){
			
								listAdapter.notifyDataSetChanged();
								
							}else{
				
								OpenList();
								cameras_listview.setSelection(section);
				
							}
						}					
					}else{
						// No row was highlighted yet, so this tap highlights and checks the row,
						// as in the branch above.
						tableview_index.section = section;
						tableview_index.row = row;
						tmp_checkbox_list[obj_table[position].section][obj_table[position].row].flag = true;
		
						if(reset_list == false){
		
							listAdapter.notifyDataSetChanged();
							
						}else{
			
							OpenList();
							cameras_listview.setSelection(section);
			
						}			    
					}
					
				}
			});
			TextView temp_textview = null;
			temp_textview = (TextView)convertView.findViewById(R.id.device_name_textview);
			TextView child_temp_textview = null;
			child_temp_textview = (TextView)convertView.findViewById(R.id.child_device_name_textview);
			// Tints the highlighted row's name; both name views are colored because only one of
			// the two layouts is visible.
			if((tableview_index.section == section) &&
			   (tableview_index.row == row))
			{
				temp_textview.setTextColor(Color.rgb(77, 222, 255));
				child_temp_textview.setTextColor(Color.rgb(77, 222, 255));
			}else{
				temp_textview.setTextColor(Color.WHITE);
				child_temp_textview.setTextColor(Color.WHITE);
			}
			
			return convertView;
		}
	}

	/**
	 * Replaces the adapter on every call, because DeviceTableListAdapter fixes its row count and
	 * position table in its constructor. The scroll position resets as a result, which is why
	 * callers follow with setSelection.
	 */
	void OpenList() {
		cameras_listview = (ListView)findViewById(R.id.cameras_listview);
		

		listAdapter = new DeviceTableListAdapter(DeviceTableActivity.this, display_list);


		cameras_listview.setAdapter(listAdapter);
	}
	
	
	int count_child_num(DBApi db, int father_id){
		return db.GetCamChildListLength(father_id);
	}

	private AdapterView.OnItemClickListener listViewRegionOnItemClick=
			new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		}
	};

	void set_select_father_id(int father_id){
		select_father_id = father_id;
	}
	
	/**
	 * First copies the displayed flags back into checkbox_list, then counts every true cell across
	 * all of ipcam_list, including rows of collapsed sections that were checked earlier.
	 */
	int get_checkbox_list_count(){
		
		int tmp_line_count = 0;
		for(int i=0; i<display_list.size();i++){
			for(int j=0;j<display_list.get(i).size();j++){
				checkbox_list[tmp_checkbox_list[i][j].src_section][tmp_checkbox_list[i][j].src_row] = tmp_checkbox_list[i][j].flag;
			}
		}
		
		for(int i=0; i<ipcam_list.size();i++){
			for(int j=0;j<ipcam_list.get(i).size();j++){
				if(checkbox_list[i][j] == true) tmp_line_count++;
			}
		}	
		return tmp_line_count;
	}
	
	/**
	 * Counts the checked entries and adds one when a highlighted row is not itself checked;
	 * select_flag records that extra. For example, two checks plus an unchecked highlight give 3
	 * with select_flag true. Zero shows a notice, one asks to delete this device, and more ask to
	 * delete these devices; deletion runs only in the positive button handler.
	 */
	void delete_button_click(){
		int line_count = get_checkbox_list_count();
		
		boolean select_flag = false;
		
		// The highlight is tested against checkbox_list, which the sync in get_checkbox_list_count
		// has just made current.
		if(tableview_index.section != -1 && tableview_index.row != -1){
			if(checkbox_list[tableview_index.section][tableview_index.row] == false) {
				line_count++;
				select_flag = true;
			}
		}
		
		// Nothing is selected, so only a notice is shown.
		if(line_count == 0){
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(getResources().getString(R.string.please_select_a_device_to_delete));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		
			dialog.show();
		}else if(line_count == 1){
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_this_device));
			
			
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.delete),
				new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
										
					DBApi db = new DBApi(ctx);
					db.open();

					// With a highlighted row the whole section is removed: delete_FatherAndChild
					// deletes its top-level entry and every database child, even when the
					// highlight is on a child.
					if(tableview_index.section != -1 && tableview_index.row != -1){
						//list Remove
						ArrayList <ArrayList<Object>> old_view_list = get_view_list();
						int section = tableview_index.section;
						delete_FatherAndChild(db, section);
						
						if(old_view_list != null){
							ArrayList <ArrayList<Object>> new_view_list = get_view_list();
							for(int i=0; i<old_view_list.size(); i++){
								int old_view_list_count = (Integer) old_view_list.get(i).get(0);
								if(i<new_view_list.size()){				
									int new_view_list_count = (Integer) new_view_list.get(i).get(0);
									if(new_view_list_count == 0 && new_view_list_count<old_view_list_count){
										int view_id = (Integer) new_view_list.get(i).get(1);
										delete_view_FatherAndChild(db, view_id);
									}
								}
							}
						}
			
					}else{//CheckBox
						// Without a highlight, the single checked entry is deleted and copied for
						// alarm removal.
						del_alarm_list = new ArrayList<ArrayList<Object>>();
						
						for(int i=0; i<ipcam_list.size();i++){
							// j advances only on unchecked rows; after a match, the break ends
							// this section's scan, so at most one entry per section is deleted
							// here.
							for(int j=0;j<ipcam_list.get(i).size();){
								if(checkbox_list[i][j] == true){		
			
									db.DelOneCamList((int) ipcam_list.get(i).get(j).get(0));
									
									ArrayList<Object> tmp_alarm_list = new ArrayList<Object>();
									for(int k=0; k<ipcam_list.get(i).get(j).size();k++){
										tmp_alarm_list.add(ipcam_list.get(i).get(j).get(k));
									}
									del_alarm_list.add(tmp_alarm_list);
									favorite_select = -1;
									break;
								}else{
									j++;
								}
							}
						}
						if(del_alarm_list.size()>0){
							start_del_alarm_thread();
						}
					}			
					db.close();

					// After any delete the lists are reloaded from the database and every section
					// is collapsed, which drops all checks and the highlight.
					set_devices();
					
					set_display_list(-1);
					
					OpenList();

					// Scrolls to the deleted section's index, which now shows whatever section
					// followed it.
					if(tableview_index.section>=0){
						cameras_listview.setSelection(tableview_index.section);
					}
					tableview_index.section = -1;
					tableview_index.row = -1;
					select_father_id = 0;
				}
			});	
			
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});	
			
			dialog.show();
		}else if(line_count > 0){
			// New list that the multi-delete fills with copies of every checked entry.
			del_alarm_list = new ArrayList<ArrayList<Object>>();
			// Captured for the click handler: the highlighted section is deleted only when it was
			// counted as the extra, unchecked selection.
			final boolean finalSelect_flag = select_flag;
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_these_devices));
			
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.delete),
				new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DBApi db = new DBApi(ctx);
					db.open();
					// Taken before any delete, for the empty-view check afterwards.
					ArrayList <ArrayList<Object>> old_view_list = get_view_list();
					if(tableview_index.section != -1 && tableview_index.row != -1 && finalSelect_flag){
						int section = tableview_index.section;
						delete_FatherAndChild(db, section);
						// delete_FatherAndChild has already started its own alarm thread for its
						// entries, so the list is reset to keep them from being sent twice.
						del_alarm_list = new ArrayList<ArrayList<Object>>();
					}
					//check CheckBox
			
					for(int i=0; i<ipcam_list.size();i++){
						// Every checked entry is deleted by row id, using the ipcam_list that was
						// loaded before this delete.
						for(int j=0;j<ipcam_list.get(i).size();j++){
							if(checkbox_list[i][j] == true){
								db.DelOneCamList((int) ipcam_list.get(i).get(j).get(0));
								ArrayList<Object> tmp_alarm_list = new ArrayList<Object>();
								for(int k=0; k<ipcam_list.get(i).get(j).size();k++){
									tmp_alarm_list.add(ipcam_list.get(i).get(j).get(k));
								}
								del_alarm_list.add(tmp_alarm_list);
								favorite_select = -1;
							}
						}
					}
					if(del_alarm_list.size()>0){
						start_del_alarm_thread();
					}
					// Same favorite-view pruning as in the single-delete path.
					if(old_view_list != null){
						ArrayList <ArrayList<Object>> new_view_list = get_view_list();
						for(int i=0; i<old_view_list.size(); i++){
							int old_view_list_count = (Integer) old_view_list.get(i).get(0);
							if(i<new_view_list.size()){				
								int new_view_list_count = (Integer) new_view_list.get(i).get(0);
								if(new_view_list_count == 0 && new_view_list_count<old_view_list_count){
									int view_id = (Integer) new_view_list.get(i).get(1);
									delete_view_FatherAndChild(db, view_id);
								}
							}
						}
					}
					db.close();
					set_devices();
					set_display_list(-1);
					OpenList();
					
					if(tableview_index.section>=0){
						cameras_listview.setSelection(tableview_index.section);
					}					
					tableview_index.section = -1;
					tableview_index.row = -1;		
					select_father_id = 0;

				}
			});	
			
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});	
			
			dialog.show();
		}

	}

	/**
	 * Deletes the section's top-level row and all of its database children. Copies of the father
	 * and then each child go into del_alarm_list, and a background thread unsubscribes them.
	 * Children are read fresh from the database by the father's row id, not taken from ipcam_list.
	 */
	void delete_FatherAndChild(DBApi db, int section){
		//delete all child, if exist.		
		int father_row_id = (int) ipcam_list.get(section).get(0).get(0); //[0] CAMERAINFO_ROWID
		Log.d(TAG, "###########Delete father_row_id " + father_row_id);
		
		del_alarm_list = new ArrayList<ArrayList<Object>>();
		
		ArrayList<Object> tmp_list = new ArrayList<Object>();
		for(int k=0; k<ipcam_list.get(section).get(0).size();k++){
			tmp_list.add(ipcam_list.get(section).get(0).get(k));
		}
		del_alarm_list.add(tmp_list);
		
		get_child_device_list(db, father_row_id);	
		
		Log.d(TAG, "###########[child_device_list count] " + child_device_list.size());
		
		for(int i=0; i<child_device_list.size(); i++){
			int child_row_id = (int) child_device_list.get(i).get(0);
			db.DelOneCamList(child_row_id);
			
			Log.d(TAG, "###########Delete child_row_id " + child_row_id);
			
			tmp_list = new ArrayList<Object>();
			for(int k=0; k<child_device_list.get(i).size();k++){
				tmp_list.add(child_device_list.get(i).get(k));
			}
			del_alarm_list.add(tmp_list);
		}
		// The father row is deleted after its children.
		db.DelOneCamList(father_row_id);
		
		if(del_alarm_list.size()>0){
			start_del_alarm_thread();
		}
		
		// Empties the scratch list so its entries are not held after the delete.
		for(int j=0; j<child_device_list.size(); j++){
			child_device_list.get(j).clear();
		}
		child_device_list.clear();	
	}
	
	/**
	 * Replaces child_device_list with one 41-slot entry per database child of father_id, in the
	 * same slot order as set_devices; a zero child count leaves the list empty.
	 */
	void get_child_device_list(DBApi db, int father_id){
		Log.d(TAG, "###########get_child_device_list father_id " + father_id);
		if(child_device_list != null){
			for (int i = 0; i < child_device_list.size(); i++) {
				child_device_list.get(i).clear();
			}
			child_device_list.clear();
		}
		
		child_device_list = new ArrayList<ArrayList<Object>>();
		
		if(db.GetCamChildListLength(father_id) != 0){
			Cursor cr = db.GetCamChildList(father_id);
			cr.moveToFirst();  
			while (!cr.isAfterLast()) {
				
				ArrayList<Object> element = new ArrayList<Object>();

				element.add(cr.getInt(0));//[0] CAMERAINFO_ROWID
				element.add(cr.getString(1));//[1] CAMERAINFO_CAMERANAME
				element.add(cr.getString(2));//[2] CAMERAINFO_URL
				element.add(cr.getString(3));//[3] CAMERAINFO_CAMERAUSER
				element.add(cr.getString(4));//[4] CAMERAINFO_CAMERAPASSWORD
				element.add(cr.getString(5));//[5] CAMERAINFO_CAM_TYPE
				element.add(cr.getString(6));//[6] CAMERAINFO_DHD_USER
				element.add(cr.getString(7));//[7] CAMERAINFO_DHD_PASSWORD
				element.add(cr.getString(8));//[8] CAMERAINFO_P2P_TYPE
				element.add(cr.getString(9));//[9] CAMERAINFO_SERIAL_NUMBER
				element.add(cr.getString(10));//[10] CAMERAINFO_CAMERAALIAS
				element.add(cr.getString(11));//[11] CAMERAINFO_CAMERASN

				element.add(cr.getInt(12));//[12] CAMERAINFO_PORT
				element.add(cr.getInt(13));//[13] CAMERAINFO_CHANNEL
				element.add(cr.getInt(14));//[14] CAMERAINFO_P2P_MODE
				element.add(cr.getInt(15));//[15] CAMERAINFO_CAMERA_ORDER
				element.add(cr.getInt(16));//[16] CAMERAINFO_CAMERA_TYPE
				element.add(cr.getInt(17));//[17] CAMERAINFO_CONNECT_STATUS
				
				element.add(cr.getInt(18));//[18]CAMERAINFO_FATHER_ID
				element.add(cr.getInt(19));//[19]CAMERAINFO_SUBDEVICE_INDEX
				element.add(cr.getString(20));//[20]CAMERAINFO_USER_ATTR0
				element.add(cr.getString(21));//[21]CAMERAINFO_USER_ATTR1
				element.add(cr.getString(22));//[22]CAMERAINFO_USER_ATTR2

				element.add(cr.getInt(23));//[23] CAMERAINFO_REC_DURATION1_START_HR;
				element.add(cr.getInt(24));//[24] CAMERAINFO_REC_DURATION1_START_MIN;
				element.add(cr.getInt(25));//[25] CAMERAINFO_REC_DURATION1_STOP_HR;
				element.add(cr.getInt(26));//[26] CAMERAINFO_REC_DURATION1_STOP_MIN;
				element.add(cr.getInt(27));//[27] CAMERAINFO_REC_DURATION2_START_HR;
				element.add(cr.getInt(28));//[28] CAMERAINFO_REC_DURATION2_START_MIN;				
				element.add(cr.getInt(29));//[29] CAMERAINFO_REC_DURATION2_STOP_HR;
				element.add(cr.getInt(30));//[30] CAMERAINFO_REC_DURATION2_STOP_MIN;
				element.add(cr.getInt(31));//[31] CAMERAINFO_REC_INTERVAL1;
				element.add(cr.getInt(32));//[32] CAMERAINFO_REC_INTERVAL2;
				element.add(cr.getInt(33));//[33] CAMERAINFO_FTP_MODE;
				element.add(cr.getInt(34));//[34] CAMERAINFO_TUTK_ALARM_NOTIFY;

				element.add(cr.getString(35));//[35] CAMERAINFO_FTP_IP;
				element.add(cr.getString(36));//[36] CAMERAINFO_FTP_USER;
				element.add(cr.getString(37));//[37] CAMERAINFO_FTP_PASSWORD;

				element.add(cr.getInt(38));//[38] CAMERAINFO_REC_WEEK;
				element.add(cr.getInt(39));//[39] CAMERAINFO_DEVICE_TYPE;
				element.add(cr.getInt(40));//[40] CAMERAINFO_ALARM_CONNECT_MODE

				child_device_list.add(element);
				
				cr.moveToNext();
			}
			cr.close();	
		}		
	}
	
	/**
	 * Uses the same selection count as delete. With exactly one selection it edits the highlighted
	 * row if there is one, otherwise the checked entry. With more than one it edits the
	 * highlighted row if there is one, otherwise it asks for a single device. Editors are chosen
	 * as in the row tap handler: request 14, 19 or 9.
	 */
	void edit_button_click( ){
		int line_count = get_checkbox_list_count();

		if(tableview_index.section != -1 && tableview_index.row != -1){
			if(checkbox_list[tableview_index.section][tableview_index.row] == false) line_count++;
		}

		// Nothing is selected, so only a notice is shown.
		if(line_count == 0){
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(getResources().getString(R.string.please_select_a_device_to_edit));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			dialog.show();

		}else if(line_count == 1){

			// A highlighted row takes priority over checked entries.
			if(tableview_index.section != -1 && tableview_index.row != -1){
				
				int section = tableview_index.section;
				int row = tableview_index.row;
				
				// The highlight is cleared before launching, so the reloaded list starts
				// unselected.
				tableview_index.section = -1;
				tableview_index.row = -1;	
				
				int	father_id = tmp_checkbox_list[section][row].father_id;
				String device_type = tmp_checkbox_list[section][row].device_type;
				if(device_type.equals("10")){
					if(father_id == 0){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
		
						bundle.putInt("p2p_mode", 0);
						bundle.putInt("edit_mode", 1);
						bundle.putSerializable("ipcam_list", ipcam_list.get(section).get(row));
		
						intent.putExtras(bundle);
						intent.setClass(ctx, ManuallyAddActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivityForResult(intent, 14);
					}else{
						  check_iobox_type(ipcam_list, section, row);
						
						  Intent intent = new Intent();
						  intent.setClass(DeviceTableActivity.this, IOBoxEditActivity.class);
						  intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						  	
						  Bundle bundle = new Bundle();
						  bundle.putSerializable("iobox_data", ipcam_list.get(section).get(row));
						  intent.putExtras(bundle);
						  startActivityForResult(intent, 19);   
					}
				}else{
					prev_section = section;
					
					Intent intent = new Intent();
					intent.setClass(DeviceTableActivity.this, EditDeviceActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

					DataList data = new DataList();
					data.list.add(ipcam_list.get(section).get(row));

					Bundle bundle = new Bundle();
					bundle.putSerializable("camera_list", data);
					intent.putExtras(bundle);
					startActivityForResult(intent, 9);
				}
			}else{
				// Remembers the first visible position to scroll back to after the edit.
				prev_section = cameras_listview.getFirstVisiblePosition();
				
				// The break leaves only the inner loop; with a count of one there is only one
				// checked entry to find.
				for(int i=0; i<ipcam_list.size();i++){
					for(int j=0;j<ipcam_list.get(i).size();j++){
						if(checkbox_list[i][j] == true){
							
							tableview_index.section = -1;
							tableview_index.row = -1;			
		
							Intent intent = new Intent();
							intent.setClass(DeviceTableActivity.this, EditDeviceActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							
							DataList data = new DataList();
							data.list.add(ipcam_list.get(i).get(j));
		
							Bundle bundle = new Bundle();
							bundle.putSerializable("camera_list", data);
							intent.putExtras(bundle);
							startActivityForResult(intent, 9);
							
							break;
						}
					}
				}
			}
		}else if(line_count > 0){

			// Several selections including a highlight: the highlighted row is the one edited, and
			// the checks are ignored.
			if(tableview_index.section != -1 && tableview_index.row != -1){
				int section = tableview_index.section;
				int row = tableview_index.row;
				
				
				tableview_index.section = -1;
				tableview_index.row = -1;	
				
				int	father_id = tmp_checkbox_list[section][row].father_id;
				String device_type = tmp_checkbox_list[section][row].device_type;
				
				if(device_type.equals("10")){
					if(father_id == 0){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
		
						bundle.putInt("p2p_mode", 0);
						bundle.putInt("edit_mode", 1);
						bundle.putSerializable("ipcam_list", ipcam_list.get(section).get(row));
		
						intent.putExtras(bundle);
						intent.setClass(ctx, ManuallyAddActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivityForResult(intent, 14);
					}else{
						  check_iobox_type(ipcam_list, section, row);
						
						  Intent intent = new Intent();
						  intent.setClass(DeviceTableActivity.this, IOBoxEditActivity.class);
						  intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						  	
						  Bundle bundle = new Bundle();
						  bundle.putSerializable("iobox_data", ipcam_list.get(section).get(row));
						  intent.putExtras(bundle);
						  startActivityForResult(intent, 19);   
					}
				}else{
					// This branch stores the first visible position, while the one-selection
					// branch stores the section.
					prev_section = cameras_listview.getFirstVisiblePosition();
					
					Intent intent = new Intent();
					intent.setClass(DeviceTableActivity.this, EditDeviceActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					
					DataList data = new DataList();
					data.list.add(ipcam_list.get(section).get(row));
		
					Bundle bundle = new Bundle();
					bundle.putSerializable("camera_list", data);
					intent.putExtras(bundle);
					startActivityForResult(intent, 9);
				}				
			}else{
				// Several checks and no highlight: the user must narrow the selection to one
				// device.
				AlertDialog dialog = new AlertDialog.Builder(this).create();
	
				dialog.setTitle(getResources().getString(R.string.Please_select_one_device_to_edit));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			}			
		}		
	}

	/**
	 * Each handled request reloads only when the result extras carry return_value 1. The expanded
	 * section (favorite_select) is kept, while the highlight and select_father_id reset. Requests
	 * 9, 14 and 19 also scroll back to prev_section, and request 10 does not. A null data intent
	 * leaves the list unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		  case 9:
			if(data!=null){
				Bundle bundle=data.getExtras();
				// A missing return_value counts as 0, which skips the reload.
				int res=bundle.getInt("return_value",0);
				if(res==1){
					set_devices();
					set_display_list(favorite_select);
					
					OpenList();
					if(prev_section>=0){
						cameras_listview.setSelection(prev_section);
					}
					prev_section = 0;	
					tableview_index.section = -1;
					tableview_index.row = -1;				
					select_father_id = 0;
				}
			}
			break;
	 		
		  case 10:	
				if(data!=null){
					Bundle bundle=data.getExtras();
					int res=bundle.getInt("return_value",0);
					if(res==1){
						set_devices();
						set_display_list(favorite_select);
						
						OpenList();
						tableview_index.section = -1;
						tableview_index.row = -1;
						select_father_id = 0;
					}
				}
	  	  	  break;
	  	  
			case 14:
				if(data!=null){
					Bundle bundle=data.getExtras();
					int res=bundle.getInt("return_value",0);
					if(res==1){
						set_devices();
						set_display_list(favorite_select);
						
						OpenList();
						if(prev_section>=0){
							cameras_listview.setSelection(prev_section);
						}
						prev_section = 0;
						tableview_index.section = -1;
						tableview_index.row = -1;
						select_father_id = 0;
					}
				}
				break;
				
			case 19:
				if(data!=null){
					Bundle bundle=data.getExtras();
					int res=bundle.getInt("return_value",0);
					if(res==1){
						set_devices();
						set_display_list(favorite_select);
						
						OpenList();
						if(prev_section>=0){
							cameras_listview.setSelection(prev_section);
						}
						prev_section = 0;
						tableview_index.section = -1;
						tableview_index.row = -1;
						select_father_id = 0;
					}
				}
				break;
		}
	}
	
	/**
	 * Opens EditDeviceActivity for the highlighted entry; with no highlight, the DataList it
	 * passes is empty.
	 */
	void listitem_click(){
		DataList data = new DataList();
		
		Log.d(TAG, "##########tableview_index " + tableview_index);
		if(tableview_index.section != -1 && tableview_index.row != -1){
			 data.list.add(ipcam_list.get(tableview_index.section).get(tableview_index.row));
		}

		prev_section = cameras_listview.getFirstVisiblePosition();
		
		Intent intent = new Intent();
		intent.setClass(DeviceTableActivity.this, EditDeviceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		Bundle bundle = new Bundle();
		bundle.putSerializable("camera_list", data);
		intent.putExtras(bundle);
		startActivityForResult(intent, 9);
	}
	
	/**
	 * A missing value gives index 0, which set_language maps to English.
	 */
	public void load_login_info(){
		SharedPreferences sp = getSharedPreferences(PREF_INITINFO, MODE_PRIVATE);
		language_flag = sp.getInt("system_info_language", 0);//預設值0
		Log.d(TAG, "################jordan load_login_info ");
	}

	/**
	 * Maps the stored index to a locale, for example 1 to Locale.TAIWAN and 6 to Locale.CHINA;
	 * unlisted values use English.
	 */
	void set_language(){
		switch(language_flag){
		case 0:		switchLanguage( Locale.ENGLISH); break;
		case 1:		switchLanguage( Locale.TAIWAN); break;
		case 6:		switchLanguage( Locale.CHINA); break;
		case 2:		switchLanguage( Locale.FRANCE); break;
		case 7:		switchLanguage( new Locale("de" , "DE")); break;
		case 4:		switchLanguage( Locale.ITALY); break;
		case 3:		switchLanguage( new Locale("es" , "ES")); break;
		case 5:		switchLanguage( new Locale("tr" , "TR")); break;
		case 8:		switchLanguage( new Locale("ar" , "EG")); break;
		case 9:		switchLanguage( new Locale("ja" , "JP")); break;
		default:
			switchLanguage(Locale.ENGLISH );
			break; 
		}
	}
	/**
	 * Overwrites the locale in the app's resource configuration and refreshes the four fixed
	 * texts, so later getString calls return the chosen language.
	 */
	public void switchLanguage(Locale locale){ 
		Resources resources = getResources(); 
		Configuration configuration=resources.getConfiguration(); 
		DisplayMetrics dm = resources.getDisplayMetrics(); 
		configuration.locale = locale; 
		resources.updateConfiguration(configuration, dm); 
		refresh_language();
	}
	
	void refresh_language(){
		title_textview		.setText(R.string.device_table);
		delete_textview		.setText(R.string.delete);
		edit_textview    	.setText(R.string.edit);
		ip_scan_textview    .setText(R.string.ip_scan);
	}
	
	/**
	 * Reapplies the stored locale on each resume and configuration change, so a system change does
	 * not replace the user's choice on this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		set_language();
		refresh_language();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  Log.d(TAG, "######## onConfigurationChanged");
	    set_language();
	    refresh_language();
	}
	
	public void createSimpleCursorAdapter(Cursor cur){
		
	}
	
	/**
	 * Builds "/data" + the data directory + /<package>/snap/<ip>-<port>-<channel>.tmp and returns
	 * it only if the file exists. With data directory /data, host h, port 80 and channel 1, the
	 * result is /data/data/<package>/snap/h-80-1.tmp. A null or empty address, or the literal
	 * "NULL", returns null without touching the file system.
	 */
	String read_snap_filename(String ip, String port, String channel){
		String result					= null;

		String file_name;
		if(ip != null && ip.length() > 0 && !ip.equals("NULL")){
			file_name = String.format("%s/%s-%s-%s.tmp", "/data"+
				Environment.getDataDirectory().getAbsolutePath() +"/"+getPackageName()+ "/snap", ip, port, channel);
		
			if(new File(file_name).exists()){
				result = file_name;
			}
		}
		return result;
	}
	
	/**
	 * Decodes in two passes: the first reads only the image size, and the second decodes at a
	 * sample size derived from the size and the IMAGE_MAX bounds.
	 */
	private Bitmap decode_jpeg_file(String path) {
		File imageFile = new File(path);
		Bitmap tmpBitmap = null;

		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			o.inPurgeable=true;
			o.inInputShareable=true;
			FileInputStream fis = new FileInputStream(imageFile);
			// With inJustDecodeBounds set, this pass returns no bitmap and only fills outWidth and
			// outHeight.
			tmpBitmap = BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			// Both divisions are integer divisions done before conversion to double, so ceil
			// changes nothing and 1 is then added. For 1920x1080: 1080/480 = 2 gives 3, and
			// 1920/640 = 3 gives 4, so the sample size is 4 and the decode is about 480x270. A
			// 320x240 image gives 1 and 1 and is decoded at full size.
			double scale_h = o.outHeight / IMAGE_MAX_HEIGHT;
			double scale_w = o.outWidth / IMAGE_MAX_WIDTH;

			int scale_f = 1;
			scale_h = Math.ceil(scale_h)+1;
			scale_w = Math.ceil(scale_w)+1;
			if (scale_h > 1 || scale_w > 1) {
				scale_f = (int)(scale_h > scale_w ? scale_h : scale_w);
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale_f;

			fis = new FileInputStream(imageFile);
			tmpBitmap = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmpBitmap;
	}
	
	/**
	 * Copies del_alarm_list into a new outer list before starting the thread, so later
	 * reassignments of the field do not change what the thread processes; the inner entries are
	 * shared.
	 */
	void start_del_alarm_thread(){
		Log.d(TAG, "################ start_add_alarm_thread ");
		final ArrayList<ArrayList<Object>> alarm_list = new ArrayList<ArrayList<Object>>(del_alarm_list);
		new Thread(){
			public void run(){
				 DelAlarmThreadFunc(alarm_list);
			}
		}.start();
	}
	
	/**
	 * Empty when no token is stored, which makes DelAlarmThreadFunc do nothing.
	 */
	public String load_device_token(){
		SharedPreferences sp = getSharedPreferences(PREF_INITINFO, MODE_PRIVATE);
		String device_token = sp.getString("system_info_device_token", "");
		return device_token;
	}
	
	/**
	 * A missing stored username leaves pns_default_username empty, which skips every push-service
	 * unsubscribe.
	 */
	void load_pns_default_info(){
		SharedPreferences sp = getSharedPreferences(PREF_INITINFO, MODE_PRIVATE);
		cloud_notification_flag = sp.getInt("system_info_cloud_notification", 0);
		pns_default_username = sp.getString("pns_default_username", "");
		pns_default_password = sp.getString("pns_default_password", "");
	}
	
	/**
	 * Runs on the worker thread. For each deleted entry it removes that device's alarm
	 * subscription by the route its type selects, then waits 3 seconds before the next entry;
	 * skipped entries do not wait.
	 */
	public void DelAlarmThreadFunc(ArrayList<ArrayList<Object>> del_alarm_list)
	{
		 String device_token = load_device_token();
		 if(device_token.length()>0){
			 
			String pre_dev_addr = "";
			String pre_username = "";
			String pre_password = "";
			int pre_port = 0;
			
			StreamTool Alarm = new StreamTool();
			APNS2Api apns2_api = new APNS2Api(DeviceTableActivity.this);
			
			for(int i=0; i< del_alarm_list.size(); i++){
				
				// Address, port, user, password and channel come from slots 2, 12, 3, 4 and 13 of
				// the copied entry.
				String Alarm_list_IP 		= (String) del_alarm_list.get(i).get(2); //[2] CAMERAINFO_URL
				int Alarm_list_Port			= (int) del_alarm_list.get(i).get(12);//[12] CAMERAINFO_PORT
				String Alarm_list_user 		= (String) del_alarm_list.get(i).get(3);//[3] CAMERAINFO_CAMERAUSER
				String Alarm_list_pwd 		= (String) del_alarm_list.get(i).get(4);//[4] CAMERAINFO_CAMERAPASSWORD
				int channel_num				= (int) del_alarm_list.get(i).get(13);//[13] CAMERAINFO_CHANNEL

				String device_type			= (String) del_alarm_list.get(i).get(5);//[5] CAMERAINFO_CAM_TYPE
				String device_type_text		= (String) del_alarm_list.get(i).get(8);//[8] CAMERAINFO_P2P_TYPE
				// Slot 11 is sent as the alias, and slots 38 and 39 are read as the push flag and
				// the alarm channel.
				String alias				= (String) del_alarm_list.get(i).get(11);
				int tutk_p2p_flag			= (int) del_alarm_list.get(i).get(38);
				int p2p_alarm_channel		= (int) del_alarm_list.get(i).get(39);
				// consecutive entries of the same device are handled only once
				if(pre_dev_addr.equals(Alarm_list_IP) && pre_port == Alarm_list_Port && pre_username.equals(Alarm_list_user) && pre_password.equals(Alarm_list_pwd))
				{
					continue;
				}
				
				// The previous-device fields are updated before the empty checks, so an entry with
				// an empty address still blocks an identical entry right after it.
				pre_dev_addr = Alarm_list_IP;
				pre_port = Alarm_list_Port;
				pre_username = Alarm_list_user;
				pre_password = Alarm_list_pwd;
				
				if(Alarm_list_IP == null || Alarm_list_IP.length() == 0){
					continue;
				}
				
				// Entries with no user name are skipped.
				if(Alarm_list_user.length() == 0){
					continue;
				}
				
				// The type comes from slot 5 when it parses as an integer; otherwise H264Tool maps
				// the slot 8 text to a type number.
				int check_type = 0;
				try { 
					check_type = Integer.parseInt(device_type); 
				} catch(NumberFormatException nfe) { 
					H264Tool tool = new H264Tool();
					check_type = tool.check_device_type(device_type_text);
				}
				
				// Type 0: with push flag 1, unregister through APNS2Api using the default push
				// account and a subject of "user password"; otherwise send an HTTP unsubscribe
				// request to the device itself.
				if(check_type == 0){
					if(tutk_p2p_flag == 1){
						// Defaults are loaded from preferences only while the username is still
						// empty; if the stored username is also empty, the call is skipped.
						if(pns_default_username == null || pns_default_username.length() == 0){
							load_pns_default_info();
						}
						
						if(pns_default_username != null){
							if(pns_default_password != null){
								if(pns_default_username.length() > 0){
									ArrayList<String> alias_list = new ArrayList<String>();
									alias_list.add(alias);
									
									ArrayList<String> subject_list = new ArrayList<String>();
									subject_list.add(String.format("%s %s", Alarm_list_user, Alarm_list_pwd));
									
									apns2_api.setAPNS2ApiListener(this);
									apns2_api.uncheck(pns_default_username, pns_default_password, alias_list, subject_list);
								}
							}
						}
					}else{
						try {
							check_alarm(Alarm_list_IP, Alarm_list_Port, Alarm_list_user, Alarm_list_pwd, "SubscribeAndroid?del=", device_token, "");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}else if(check_type == 3){
					// Type 3: looks up the row whose id equals this entry's father id (slot 18)
					// and uses column 38 of that row as the push flag.
					DBApi db = new DBApi(this);
					db.open();
						
					int father_row_id			= (int) del_alarm_list.get(i).get(18);//[18] CAMERAINFO_FATHER_ID
					
					int child_tutk_p2p_flag = tutk_p2p_flag;
					int child_p2p_alarm_channel = 0;
					Cursor cr_child = db.GetOneCamList(father_row_id);

					// Walks the cursor until a row id matches; if none matches, the entry's own
					// flag remains.
					cr_child.moveToFirst(); 
					while (!cr_child.isAfterLast()) {
						int child_father_row_id	 = cr_child.getInt(0);
						if(father_row_id == child_father_row_id){
							child_tutk_p2p_flag = cr_child.getInt(38);
							child_p2p_alarm_channel = cr_child.getInt(39);
							break;
						}
						cr_child.moveToNext();
					}
					cr_child.close();	
					
					db.close();

					// Type 3 has only the push-service route, so no HTTP request is sent.
					if(child_tutk_p2p_flag == 1){
						if(pns_default_username == null || pns_default_username.length() == 0){
							load_pns_default_info();
						}
						
						if(pns_default_username != null){
							if(pns_default_password != null){
								if(pns_default_username.length() > 0){
									ArrayList<String> alias_list = new ArrayList<String>();
									alias_list.add(alias);
									
									ArrayList<String> subject_list = new ArrayList<String>();
									subject_list.add(String.format("%s %s", Alarm_list_user, Alarm_list_pwd));
									
									apns2_api.setAPNS2ApiListener(this);
									apns2_api.uncheck(pns_default_username, pns_default_password, alias_list, subject_list);
								}
							}
						}	
					}
				}else if(check_type == 5){//for TUTK PNS to delete
					// Type 5: removes the push mapping keyed by the address slot and the device
					// token.
					del_tutk_p2p_alarm("com.viewer.ipvideo", Alarm_list_IP, device_token);
				}else if(check_type == 9){
					// Type 9: unsubscribes through StreamTool with this phone's readable name; the
					// pre fields equal the current entry's values here.
					Alarm.del_dhd_alarm(Alarm_list_IP, pre_port, pre_username, pre_password, device_token, getDeviceName(), 30);
				}else if(check_type != 4 && check_type != 6 && check_type != 7 && check_type != 8 && check_type != 10){
					if(tutk_p2p_flag == 1){
						if(pns_default_username == null || pns_default_username.length() == 0){
							load_pns_default_info();
						}
						
						if(pns_default_username != null){
							if(pns_default_password != null){
								if(pns_default_username.length() > 0){
									ArrayList<String> alias_list = new ArrayList<String>();
									alias_list.add(alias);
							
									ArrayList<String> subject_list = new ArrayList<String>();
									subject_list.add(String.format("%s %s", Alarm_list_user, Alarm_list_pwd));
									
									apns2_api.setAPNS2ApiListener(this);
									apns2_api.uncheck(pns_default_username, pns_default_password, alias_list, subject_list);
								}
							}
						}	
					
					}else{
					
						try {
							check_alarm(Alarm_list_IP, Alarm_list_Port, Alarm_list_user, Alarm_list_pwd, "SubscribeAndroid?del=", device_token, "");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				try {
					// A 3-second pause between devices.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		 }


	}
	
	/**
	 * Prefixes the manufacturer unless the model already starts with it. For manufacturer "acme",
	 * model "X1" gives "Acme X1", and model "acme X1" gives "Acme X1".
	 */
	public String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    if (model.startsWith(manufacturer)) {
	        return capitalize(model);
	    } else {
	        return capitalize(manufacturer) + " " + model;
	    }
	}

	/**
	 * Returns "" for null or empty input; otherwise it uppercases only the first character.
	 */
	private String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	} 
	
	public String check_alarm(String ip, int port, String user, String password, String add, 
			String device_token, String alias)throws IOException {
		String result = "";
    	String uriAPI;
    	if(alias != null && alias.length() > 0){
    		uriAPI = "http://" + ip +":" + port + "/" + add + device_token + "&alias=" + alias;
    	}else{
    		uriAPI = "http://" + ip +":" + port + "/" + add + device_token;
    	}
		URL url = new URL(uriAPI); //create URL
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		//setting Header
		connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((user+":"+password).getBytes(),Base64.NO_WRAP));
		// 15-second limits on connecting and on each read.
		connection.setReadTimeout(15000);
		connection.setConnectTimeout(15000);
		connection.setRequestMethod("GET");
		connection.setDoInput(true);
		BufferedReader reader = null;
		try {
			//send request
			connection.connect();
			// get response
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			result = reader.readLine();
		} finally {
			if (reader != null) reader.close();
			connection.disconnect();
		}
		// A response with no lines becomes an empty string.
		if (result == null)
		   result = "";
		// Fills empty values so the line parses as JSON: {"a":,"b":1} becomes {"a":"0","b":1}.
		// Only a colon directly followed by a comma is changed, so an empty last value before the
		// closing brace stays as it is.
		result = result.replaceAll(":,", ":\"0\",");
		return result;
	}
	
	/**
	 * Always returns 0; the outcome of removeMapping is not reported.
	 */
	int del_tutk_p2p_alarm(String app_name, String strSerialToken, String device_token){
		
		int result = 0;
		
		tutk_push.removeMapping(app_name, strSerialToken, device_token);
		
		
		return result;
	}
	
	/**
	 * Returns one [content count, view id] pair per favorite view whose type (column 3) is not 3,
	 * in cursor order. Counts come from stepping through each view's content cursor, and the
	 * delete paths compare two of these lists by index.
	 */
	ArrayList <ArrayList<Object>> get_view_list(){
		
		ArrayList <ArrayList<Object>> result = new ArrayList <ArrayList<Object>>();
		
		DBApi db = new DBApi(this);

		db.open();
		if(db.GetFavoriteListLength() != 0){
			Cursor cr = db.GetFavoriteList();
			cr.moveToFirst(); 
			while (!cr.isAfterLast()) {
				ArrayList <Object> child = new ArrayList <Object>();
				int view_content_count	= 0;
				
				int view_id = cr.getInt(0); //[0] FAVORITELISTINFO_ROWID
				int view_type = cr.getInt(3); //[3] FAVORITELISTINFO_VIEWTYPE
				
				if(view_type != 3){
					if(db.GetFavoriteContentLength(view_id) != 0){
						Cursor cr2 = db.GetFavoriteContent(view_id);
						cr2.moveToFirst();
						while(!cr2.isAfterLast()){
							view_content_count ++;
							cr2.moveToNext();
						}
						cr2.close();	
					}
					
					child.add(view_content_count);	//[0]
					child.add(view_id);				//[1]
					result.add(child);
				}
				cr.moveToNext();
			}
			cr.close();	
		}
		db.close();
		return result;
		
	}

	/**
	 * Removes the view's content rows before the view row itself.
	 */
	void delete_view_FatherAndChild(DBApi db, int view_id){
		
		//delete all child, if exist.		
		db.DelFavoriteContentByFavoriteID(view_id);

		db.DelOneFavoriteList(view_id);
		
	}
	
	void check_iobox_type(ArrayList<ArrayList<ArrayList<Object>>> list, int section, int row){
		   DBApi db = new DBApi(ctx);
		   db.open();
		   for(int l=0; l<list.get(section).size(); l++){         
		    int father_row_id = (int) list.get(section).get(l).get(0);
		    int alarm_connect_mode = (int) list.get(section).get(l).get(15);
		   }  
		   db.close();
		}  

	/**
	 * When no value is stored, notification_flag defaults to 1 and local network mode to false.
	 */
	public void load_local_area_network_mode(){
		SharedPreferences sp = getSharedPreferences(PREF_INITINFO, MODE_PRIVATE);
		notification_flag = sp.getInt("system_info_notification", 1);
		local_area_network_mode = sp.getBoolean("system_info_local_network", false);
	}
	
}
