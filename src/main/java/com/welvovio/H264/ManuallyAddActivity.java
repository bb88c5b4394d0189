/*
 * Android screen for entering a camera by IP/DNS address or P2P account, with port, username,
 * password and name. It either writes the entry to the local database through DBApi or passes it
 * to TestConnectionActivity through shared preferences. onCreate reads p2p_mode and edit_mode from
 * the launching intent. If a serialized "ipcam_list" row comes with it, set_edit_mode copies that
 * row's columns into fields, which the form and update_FatherAndChild reuse later. The step button
 * runs step_touchdown, which either creates a P2P father row plus a new favorite view, or saves
 * the form and starts the connection test with request code 11; onActivityResult turns that test's
 * answer into this screen's result 14. In edit mode the back button saves the edited row and its
 * children before finishing.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps the form widgets, the column values of the edited row, and the per-screen favorite cache
 * as plain fields, so set_edit_mode, the database helpers and the listeners share them without
 * passing them around.
 */
public class ManuallyAddActivity extends Activity {

	private static final String TAG = "[ManuallyAddActivity]";
	/**
	 * Native call backed by the libraries loaded in the static block below; CamID_decode is its
	 * only caller here, and step_touchdown checks only the length and first byte of the string it
	 * returns.
	 */
	public native String QrcodeDecode(String sImageFileName);
	
	Context ctx;
	/**
	 * Preference file read by load_login_info and written by save_login_info, so both sides use
	 * the same keys.
	 */
	String PREF_INITINFO = "LILIN_H264_INITINFO";
	
	TextView title_textview = null;
	TextView username_textview = null;
	TextView password_textview = null;
	TextView device_name_textview = null;
	Button back_button = null;
	Button step_button = null;
	Button plain_text_button = null;
	EditText url_edittext = null;
	EditText port_edittext = null;
	EditText username_edittext = null;
	EditText password_edittext = null;
	EditText device_name_edittext = null;
	TextView url_textview  = null;
	LinearLayout port_layout = null;
	LinearLayout port_line_layout = null;
	/**
	 * The *_src values keep the address, port and credentials as they were loaded in
	 * set_edit_mode; update_FatherAndChild compares the edited form text against DDNS_src and
	 * Port_src.
	 */
	String DDNS_src = "";
	String Port_src = "";
	String Username_src = "";
	String Password_src = "";
	String CameraName = "";
	String Username = "";
	String Password = "";
	String DDNS = "";
	String Port = "";
	String Channel = "";
	String DeviceType = "";
	/**
	 * cam_device_type is taken from column 8 in set_edit_mode; these fields become the stored
	 * device details when the address or port was changed in edit mode.
	 */
	String cam_device_type = "";
	String cam_device_name = "";
	String cam_sys_feature = "";
	String cam_version = "";
	String cam_MAC_address = "";
	int DigitalOutputFlag;
	int AudioFlag;
	int RTSPMODE;
	String T_CHECKTIME, T_RECENDTIME, T_RECSTARTTIME;
	int MotionDetectionFlag;
	int SDCardFlag;
	int I_STREAMPROFILE, I_VIDEOFPS, I_VIDEOHEIGHT, I_VIDEOWIDTH;
	int I_STREAMPROFILE2, I_VIDEOFPS2, I_VIDEOHEIGHT2, I_VIDEOWIDTH2;
	int I_PNS2FLAG, I_P2P2FLAG , I_AIFLAG;
	int I_FATHERID = 0;
	/**
	 * The Edit* values start from preferences in load_login_info and are overwritten by
	 * set_edit_mode when a row is passed in; onCreate then copies them into the form.
	 */
	String EditGroupName = "";
	String EditCamName = "";
	String EditCamID = "";
	String EditUsername = "";
	String EditPassword = "";
	int FATHERID = 0;
	int EditDivision = 16;
	int p2p_mode = 0;
	int edit_mode = 0;		
	int EditPort = 80;
	boolean plain_text_flag = false;
	/**
	 * Loaded lazily by set_favorite; get_new_favorite_name needs it to be non-null before it is
	 * called.
	 */
	ArrayList<ArrayList<Object>> favorite_list = null;
	int language_flag = 0;
	ArrayList<Object> father_device = null; 
	
	static {    
		// Runs once when the class loads, so the native code behind QrcodeDecode is ready before
		// any instance calls it.
		System.loadLibrary("coder");
	    System.loadLibrary("jpeg-jni");
	    System.loadLibrary("stream-jni");
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, so these calls come before
		// the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.manually_add_main);
		ctx = this;		
		// Runs before the intent row is read, so any values from set_edit_mode replace the stored
		// P2P defaults and not the other way round.
		load_login_info();		
		// The launching intent must carry extras; getInt returns 0 for a missing key, which
		// selects address mode and add mode.
		Bundle bundle = this.getIntent().getExtras();
		p2p_mode = bundle.getInt("p2p_mode");
		edit_mode = bundle.getInt("edit_mode");
		
		ArrayList<Object> data = 
				(ArrayList<Object>) this.getIntent().getSerializableExtra("ipcam_list");
		if(data!=null)
		{
			// set_edit_mode can switch p2p_mode to 1, so it has to run before the title, labels
			// and port visibility are chosen below.
			set_edit_mode(data);			
		}
		
		title_textview = (TextView)this.findViewById(R.id.title_textview); 
		if(p2p_mode==1 || p2p_mode==2)title_textview.setText(R.string.connecting_p2p_device); 
		else title_textview.setText(R.string.manually_add);
		username_textview = (TextView)this.findViewById(R.id.username_textview);
		password_textview = (TextView)this.findViewById(R.id.password_textview);
		device_name_textview = (TextView)this.findViewById(R.id.device_name_textview);
		back_button = (Button)this.findViewById(R.id.back_button);
		back_button.setOnClickListener( new button_listener() );
		step_button = (Button)this.findViewById(R.id.step_button);
		step_button.setOnClickListener( new button_listener() );
		if(edit_mode==1)
		{
			step_button.setVisibility(View.INVISIBLE);
		}
		
		// After a possible swap, window_width is the longer screen side and window_height the
		// shorter, whatever the orientation; for example 1080x1920 in portrait gives width 1920
		// and height 1080.
		Point outSize = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(outSize);
		int window_width = outSize.x;
		int window_height = outSize.y;
		if(outSize.y>outSize.x)
		{
			window_width = outSize.y;
			window_height = outSize.x;
		}
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.step_LinearLayout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout.getLayoutParams();
		// With the numbers above, the step bar is 1080-60=1020 wide with 30 on each side. Its top
		// margin is 1920-1920*1485/1920=435; for a 1280 side it is 1280-1900800/1920=1280-990=290,
		// because the multiplication happens before the integer division.
		params.width = window_height - 60;
		params.height = 120;
		params.leftMargin = 30;
		params.rightMargin = 30;
		params.topMargin = window_width - window_width*1485/1920;
		layout.setLayoutParams(params);
		url_edittext = (EditText) this.findViewById(R.id.url_edittext);
		url_textview  = (TextView)this.findViewById(R.id.url_textview);
		port_edittext = (EditText) this.findViewById(R.id.port_edittext);
		// These defaults are mostly replaced by the branches below, but in p2p_mode 1 the hidden
		// port field keeps "80", and add_TUTK_P2P_Father later parses it.
		port_edittext.setText("80");
		username_edittext = (EditText) this.findViewById(R.id.username_edittext);
		username_edittext.setText("admin");
		password_edittext = (EditText) this.findViewById(R.id.password_edittext);
		password_edittext.setText("pass");
		device_name_edittext = (EditText) this.findViewById(R.id.device_name_edittext);
		device_name_edittext.setText("Cam");
		plain_text_button = (Button)this.findViewById(R.id.plain_text_button);
		plain_text_button.setOnClickListener(new button_listener());
		port_layout = (LinearLayout) this.findViewById(R.id.port_layout);
		port_line_layout = (LinearLayout) this.findViewById(R.id.port_line_layout);
		
		// Must run after every label and the step button are found, because switchLanguage calls
		// refresh_language, which sets text on them.
		set_language();
		if(p2p_mode==1)
		{
			port_layout.setVisibility(View.GONE);
			port_line_layout.setVisibility(View.GONE);
		}
		// Both P2P modes fill the form from the Edit* values; only mode 1 hides the port row, so
		// mode 2 still lets the user edit the port.
		if(p2p_mode == 1 || p2p_mode==2)
		{
			url_textview.setText(R.string.p2p_account);
			device_name_edittext.setText(EditGroupName);			
			url_edittext.setText(EditCamID);
			url_edittext.setHint(R.string.enter_p2p_account_for_the_camera);
			username_edittext.setText(EditUsername);
			password_edittext.setText(EditPassword);
			if(p2p_mode==2)
			{
				port_edittext.setText("80");
			}
		}
		else 
		{
			if(edit_mode==1)
			{
				device_name_edittext.setText(EditGroupName);
				device_name_edittext.setHint(R.string.optional_auto_load);
				url_edittext.setText(EditCamID);
				url_edittext.setHint(R.string.enter_IP_DNS_for_the_camera);
				username_edittext.setText(EditUsername);
				password_edittext.setText(EditPassword);
				// EditPort is the row's port when a row was passed in, otherwise the stored
				// preference, which defaults to 16.
				String string = String.format("%d", EditPort);
				port_edittext.setText(string);
			}
			else
			{
				url_textview.setText(R.string.ip_dns);
				device_name_edittext.setText("");
				device_name_edittext.setHint(R.string.optional_auto_load);
				url_edittext.setText("");
				url_edittext.setHint(R.string.enter_IP_DNS_for_the_camera);
				port_edittext.setText("80");
				username_edittext.setText("admin");
				password_edittext.setText("pass");
			}
		}		
	}
	
	/**
	 * Reads the passed camera row by column index: 0 id, 1 name, 2 address, 3 username, 4
	 * password, 5 device type, 12 port, 13 stream index, 18 father id, and the feature and video
	 * columns after that. Every cast has to match the Integer or String type that
	 * get_child_device_list puts at that index; a null Integer fails on unboxing.
	 */
	void set_edit_mode(ArrayList<Object> data) 
	{
		father_device = data;
		DDNS = (String)father_device.get(2);
		Port = Integer.toString((Integer)father_device.get(12));
		// Column 13 counts from zero, so a stored 0 becomes the text "1".
		Channel = String.format("%d", 1+(Integer)father_device.get(13));
		FATHERID = (Integer)father_device.get(18);
		Username = (String)father_device.get(3);
		Password = (String)father_device.get(4);
		Username_src = Username;
		Password_src = Password;
		DeviceType = (String)father_device.get(5);
		cam_device_type = (String)father_device.get(8);
		DDNS_src = DDNS;
		Port_src = Port;			
		// A device type of "3", which add_p2p_Child writes for its rows, switches this screen into
		// P2P mode 1.
		if(DeviceType.equals("3"))
		{
			p2p_mode = 1;
		}
		MotionDetectionFlag = (Integer)father_device.get(15);
		SDCardFlag = (Integer)father_device.get(23);
		AudioFlag = (Integer)father_device.get(24);
		DigitalOutputFlag = (Integer)father_device.get(25);
		RTSPMODE = (Integer)father_device.get(26);
		
		I_STREAMPROFILE = (Integer)father_device.get(27);
		I_STREAMPROFILE2 = (Integer)father_device.get(28);
		I_VIDEOWIDTH = (Integer)father_device.get(29);
		I_VIDEOHEIGHT = (Integer)father_device.get(30);
		I_VIDEOFPS = (Integer)father_device.get(31);
		I_VIDEOWIDTH2 = (Integer)father_device.get(32);
		I_VIDEOHEIGHT2 = (Integer)father_device.get(33);
		I_VIDEOFPS2 = (Integer)father_device.get(34);
		T_RECSTARTTIME = (String)father_device.get(35);
		T_RECENDTIME = (String)father_device.get(36);
		T_CHECKTIME = (String)father_device.get(37);
		I_PNS2FLAG = (Integer)father_device.get(38);
		I_P2P2FLAG = (Integer)father_device.get(39);
		I_AIFLAG = (Integer)father_device.get(40);
		I_FATHERID = (Integer)father_device.get(18);
		EditGroupName = (String)father_device.get(1);
		EditCamName = (String)father_device.get(1);
		EditCamID = DDNS;
		EditUsername = Username;
		EditPassword = Password;
		// Editing always works on a single division, whatever value was stored in preferences.
		EditDivision =  1;
		// Port was produced by Integer.toString above, so this parse cannot fail.
		EditPort = Integer.parseInt(Port);
	}
	
	/**
	 * Opens the database, writes the edited row and any children, and closes it again;
	 * set_edit_mode must have run first, because update_FatherAndChild reads father_device.
	 */
	void save_camera_data()
	{
		DBApi mDBApi = new DBApi(this);
		mDBApi.open();
		update_FatherAndChild(mDBApi);
		mDBApi.close();
	}
	
	/**
	 * Saves the edited camera under its original id (column 0). Name, address and credentials come
	 * from the form, the port comes from the form only in address mode, and the remaining fields
	 * come from the stored row or the fields filled by set_edit_mode. A row whose father id is 0
	 * is a father, and its children then get the new address, credentials and video port.
	 */
	void update_FatherAndChild(DBApi mDBApi)
	{
		int original_father_id = (Integer) father_device.get(0);
		CameraInfo info = new CameraInfo();
		info.T_CAMERANAME = device_name_edittext.getText().toString();
		info.T_URL = url_edittext.getText().toString();
		info.T_USERNAME = username_edittext.getText().toString();
		info.T_PASSWORD = password_edittext.getText().toString();
		info.I_PORT = (Integer) father_device.get(12);
		// Only address mode reads the port field. parseInt throws NumberFormatException on empty
		// or non-numeric text, and the stored port is then kept.
		if(p2p_mode==0)
		{
			try
			{
				info.I_PORT = Integer.parseInt(port_edittext.getText().toString());
			}
			catch(NumberFormatException e)
			{
				// the stored port set above is kept
			}
    	}
		// A father row always gets stream index 0; children get their own index in the loop below.
		info.I_DVRSTREAM = 0;
		info.I_FATHERID = FATHERID;
		// address and port unchanged: keep the stored device details
		if(DDNS_src.equals(url_edittext.getText().toString()) && Port_src.equals(port_edittext.getText().toString()))
		{
			info.T_DEVICETYPE = (String) father_device.get(5);
			info.T_CAMDEVICENAME = (String) father_device.get(7);
			info.T_CAMDEVICETYPE = (String) father_device.get(8);
			info.T_SYSFEATURE = (String) father_device.get(9);
			info.T_CAMVERSION = (String) father_device.get(10);
			info.T_MACADDRESS = (String) father_device.get(11);
		}
		else
		{
			// Also reached when only the text differs, for example a port typed as "080" against a
			// stored "80", because the comparison is on strings and not on numbers.
			info.T_DEVICETYPE = DeviceType;
			info.T_CAMDEVICENAME = cam_device_name;
			info.T_CAMDEVICETYPE = cam_device_type;
			info.T_SYSFEATURE = cam_sys_feature;
			info.T_CAMVERSION = cam_version;
			info.T_MACADDRESS = cam_MAC_address;
		}
		info.I_MOTIONMODE = MotionDetectionFlag;
		// The video port, motion, PTZ, panoramic, ONVIF and protocol values are taken straight
		// from the stored row and are not edited on this screen.
		info.T_CAMVIDEOPORT = (String) father_device.get(6);
		info.I_ENABLEMOTION = (Integer) father_device.get(14);
		info.I_PTZMODE = (Integer) father_device.get(16);
		info.I_PANORAMICMODE = (Integer) father_device.get(17);
		info.I_ONVIFPORT = (Integer) father_device.get(19);
		info.T_SZSSD = (String) father_device.get(20);
		info.T_SZSSD2 = (String) father_device.get(21);
		info.T_SZPROTOCAL = (String) father_device.get(22);
		info.I_ISSDCARDREC = SDCardFlag;
		info.I_AUDIOTYPE = AudioFlag;
		info.I_DIGITALOUTPUTTYPE = DigitalOutputFlag;
		info.I_RTSPMODE = RTSPMODE;
		info.I_STREAMPROFILE = I_STREAMPROFILE;
		info.I_STREAMPROFILE2 = I_STREAMPROFILE2;
		info.I_VIDEOWIDTH = I_VIDEOWIDTH;
		info.I_VIDEOHEIGHT = I_VIDEOHEIGHT;
		info.I_VIDEOFPS = I_VIDEOFPS;
		info.I_VIDEOWIDTH2 = I_VIDEOWIDTH2;
		info.I_VIDEOHEIGHT2 = I_VIDEOHEIGHT2;
		info.I_VIDEOFPS2 = I_VIDEOFPS2;
		info.T_RECSTARTTIME = T_RECSTARTTIME;
		info.T_RECENDTIME = T_RECENDTIME;
		info.T_CHECKTIME = T_CHECKTIME;
		info.I_PNS2FLAG = I_PNS2FLAG;
		update_camera(mDBApi, original_father_id, info);
		if(FATHERID==0)
		{
			//如果是father 進來編輯, 且child存在, 則把所有該father的child，同樣的IP、帳號、與密碼都更新資料庫
			info.I_FATHERID = original_father_id;
			ArrayList<ArrayList<Object>> child_device_list = get_child_device_list(mDBApi, original_father_id);
			for(int child_index=0;child_index<child_device_list.size();child_index++)
			{
				int child_id = (Integer) child_device_list.get(child_index).get(0);
				info.I_DVRSTREAM = (Integer) child_device_list.get(child_index).get(13);
				update_child_camera(mDBApi, child_id, info);
			}
			// Empties the child rows and the list after use, because they are local to this
			// update.
			for(int child_index=0;child_index<child_device_list.size();child_index++)
			{
				child_device_list.get(child_index).clear();
			}
			child_device_list.clear();
		}
	}
	
	/**
	 * Writes only four named columns for each child, so the child's name, port, stream index and
	 * other settings stay as they were.
	 */
	void update_child_camera(DBApi mDBApi, int id, CameraInfo info)
	{
		mDBApi.UpdateCamListData(id,"URL",info.T_URL);
		mDBApi.UpdateCamListData(id,"UserName",info.T_USERNAME);
		mDBApi.UpdateCamListData(id,"PassWord",info.T_PASSWORD);
		mDBApi.UpdateCamListData(id,"CamVideoPort",info.T_CAMVIDEOPORT);
	}
	
	/**
	 * Returns one 41-entry list per child of father_id, in the same index layout that
	 * set_edit_mode reads; if the count is zero, no cursor is opened and the list is empty.
	 * Entries 1-11, 20-22 and 35-37 are strings and all the others are ints.
	 */
	ArrayList<ArrayList<Object>> get_child_device_list(DBApi mDBApi, int father_id)
	{
		ArrayList<ArrayList<Object>> camera_list = new ArrayList<ArrayList<Object>>();
		int child_count = mDBApi.GetCamChildListLength(father_id);
		if(child_count!=0)
		{
		    Cursor cursor = mDBApi.GetCamChildList(father_id);
		    cursor.moveToFirst();
		    while (cursor.isAfterLast() == false) 
		    {
		    	ArrayList<Object> data = new ArrayList<Object>();
		    	data.add(cursor.getInt(0));data.add(cursor.getString(1));data.add(cursor.getString(2));data.add(cursor.getString(3));data.add(cursor.getString(4));
		    	data.add(cursor.getString(5));data.add(cursor.getString(6));data.add(cursor.getString(7));data.add(cursor.getString(8));data.add(cursor.getString(9));
		    	data.add(cursor.getString(10));data.add(cursor.getString(11));data.add(cursor.getInt(12));data.add(cursor.getInt(13));data.add(cursor.getInt(14));
		    	data.add(cursor.getInt(15));data.add(cursor.getInt(16));data.add(cursor.getInt(17));data.add(cursor.getInt(18));data.add(cursor.getInt(19));
		    	data.add(cursor.getString(20));data.add(cursor.getString(21));data.add(cursor.getString(22));data.add(cursor.getInt(23));data.add(cursor.getInt(24));
		    	data.add(cursor.getInt(25));data.add(cursor.getInt(26));data.add(cursor.getInt(27));data.add(cursor.getInt(28));data.add(cursor.getInt(29));
		    	data.add(cursor.getInt(30));data.add(cursor.getInt(31));data.add(cursor.getInt(32));data.add(cursor.getInt(33));data.add(cursor.getInt(34));
		    	data.add(cursor.getString(35));data.add(cursor.getString(36));data.add(cursor.getString(37));data.add(cursor.getInt(38));data.add(cursor.getInt(39));
		    	data.add(cursor.getInt(40));
		    	camera_list.add(data);
		    	cursor.moveToNext();
		    }
		    cursor.close();     
		}
		return camera_list;
	}
	
	/**
	 * Builds the 38 values in the order UpdateCamList expects, which is the same order add_camera
	 * uses. Each index here is the stored row's column index minus one, because the id is passed
	 * on its own; for example row column 12 (port) becomes entry 11.
	 */
	void update_camera(DBApi mDBApi, int id, CameraInfo info)
	{
    	ArrayList<Object> dbinfo = new ArrayList<Object>();
    	dbinfo.add(info.T_CAMERANAME);
    	dbinfo.add(info.T_URL);
    	dbinfo.add(info.T_USERNAME);
    	dbinfo.add(info.T_PASSWORD);
    	dbinfo.add(info.T_DEVICETYPE);
    	dbinfo.add(info.T_CAMVIDEOPORT);
    	dbinfo.add(info.T_CAMDEVICENAME);
    	dbinfo.add(info.T_CAMDEVICETYPE);
    	dbinfo.add(info.T_SYSFEATURE);
    	dbinfo.add(info.T_CAMVERSION);
    	dbinfo.add(info.T_MACADDRESS);
    	dbinfo.add(info.I_PORT);
    	dbinfo.add(info.I_DVRSTREAM);
    	dbinfo.add(info.I_ENABLEMOTION);
    	dbinfo.add(info.I_MOTIONMODE);
    	dbinfo.add(info.I_PTZMODE);
    	dbinfo.add(info.I_PANORAMICMODE);
    	dbinfo.add(info.I_FATHERID);
    	dbinfo.add(info.I_ONVIFPORT);
    	dbinfo.add(info.T_SZSSD);
    	dbinfo.add(info.T_SZSSD2);
    	dbinfo.add(info.T_SZPROTOCAL);
    	dbinfo.add(info.I_ISSDCARDREC);
    	dbinfo.add(info.I_AUDIOTYPE);
    	dbinfo.add(info.I_DIGITALOUTPUTTYPE);
    	dbinfo.add(info.I_RTSPMODE);
    	dbinfo.add(info.I_STREAMPROFILE);
    	dbinfo.add(info.I_STREAMPROFILE2);
    	dbinfo.add(info.I_VIDEOWIDTH);
    	dbinfo.add(info.I_VIDEOHEIGHT);
    	dbinfo.add(info.I_VIDEOFPS);
    	dbinfo.add(info.I_VIDEOWIDTH2);
    	dbinfo.add(info.I_VIDEOHEIGHT2);
    	dbinfo.add(info.I_VIDEOFPS2);
    	dbinfo.add(info.T_RECSTARTTIME);
    	dbinfo.add(info.T_RECENDTIME);
    	dbinfo.add(info.T_CHECKTIME);
    	dbinfo.add(info.I_PNS2FLAG);
    	mDBApi.UpdateCamList(dbinfo, id);
	}
	
	/**
	 * For P2P input, a string shorter than 23 characters creates a type "5" father. A longer
	 * string is decoded: a 6-character result starting with byte 49 creates a type "4" father, and
	 * any other result is handed to the connection test as type "3". Each father gets a new
	 * favorite view linked to it, and the screen finishes with result 14 carrying return_value 4
	 * and that favorite's id.
	 */
	void step_touchdown()
	{		
		
		if(p2p_mode == 1 || p2p_mode == 2)
		{						
			DBApi mDBApi = new DBApi(this);
			mDBApi.open();
			String string_id = url_edittext.getText().toString();
			int father_id = 0;
			
			// For example, a 20-character account takes this branch, while a 23-character one goes
			// to decoding.
			if(string_id.length() < 23)
			{	
				// The port text must be a number, because add_TUTK_P2P_Father parses it without
				// catching NumberFormatException; in mode 1 it holds the hidden default "80".
				int tutk_father_id = add_TUTK_P2P_Father(mDBApi, "5");
				
				
				// The favorite cache is loaded only once per screen and kept in the field after
				// that.
				if(favorite_list == null)
		        {
					set_favorite(mDBApi);
		        }
				String favorite_name = get_new_favorite_name();
				int I_SCN = 1;
				int I_ISCN = 1; 
		        father_id = (int) add_favorite_data(mDBApi, favorite_name, I_SCN, I_ISCN);
	        	ArrayList<Object> dbinfo = new ArrayList<Object>();
	        	// The link pair holds the camera id first and the favorite id second.
	        	dbinfo.add(tutk_father_id);
	        	dbinfo.add(father_id);
	        	mDBApi.AddFavoriteContent(dbinfo);
			}	
			else 
			{
				String id = CamID_decode(string_id);
				if(id.length()==6 && id.getBytes()[0]==49)
				{
					int pns_father_id = add_P2P_Father(mDBApi, "4");
					
					
					if(favorite_list == null)
			        {
						set_favorite(mDBApi);
			        }
					String favorite_name = get_new_favorite_name();
					int I_SCN = 1;
					int I_ISCN = 1; 
			        father_id = (int) add_favorite_data(mDBApi, favorite_name, I_SCN, I_ISCN);
		        	ArrayList<Object> dbinfo = new ArrayList<Object>();
		        	dbinfo.add(pns_father_id);
		        	dbinfo.add(father_id);
		        	mDBApi.AddFavoriteContent(dbinfo);
				}
				else 
				{
					// This path returns early and skips the close below, so the database is closed
					// here first.
					mDBApi.close();
					save_login_info(device_name_edittext.getText().toString(), url_edittext.getText().toString(), port_edittext.getText().toString(), username_edittext.getText().toString(), password_edittext.getText().toString(), "3");
					
					Intent intent = new Intent();
					intent.setClass(ctx,TestConnectionActivity.class);
					intent.setFlags( Intent.FLAG_ACTIVITY_NO_USER_ACTION  );
					// Request code 11 is the only code that onActivityResult handles.
					startActivityForResult(intent,11);					
					return;
				}
			}
			mDBApi.close();
	    	// The launching intent is reused to carry the result; the id put in it is the
	    	// favorite's id, not the camera's.
	    	Intent intent = this.getIntent();
	    	Bundle mBundle = new Bundle();
	    	mBundle.putInt("return_value", 4);
	    	mBundle.putInt("return_father_id", father_id);
	    	intent.putExtras(mBundle);
	    	this.setResult(14, intent);
        	this.finish();
		}
        else if(edit_mode != 1)
        {
    		save_login_info(device_name_edittext.getText().toString(), url_edittext.getText().toString(), port_edittext.getText().toString(), username_edittext.getText().toString(), password_edittext.getText().toString(), "0");
			
			Intent intent = new Intent();
			intent.setClass(ctx,TestConnectionActivity.class);
			intent.setFlags( Intent.FLAG_ACTIVITY_NO_USER_ACTION  );
			startActivityForResult(intent,11);
        }
	}
	
	String CamID_decode(String string_id)
	{
		return QrcodeDecode(string_id);
	}
	
	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);
		// Handles only answers to the connection test that come with data; the test's own result
		// code is ignored.
		if(aRequestCode==11 && aData!=null)
		{
			Bundle bundle = aData.getExtras();
			int return_value = bundle.getInt("return_value", 0);
			int father_id = 0;
			Intent intent;
			Bundle sendBundle;
			// Maps the test's return_value 2, 3 and 4 to 4, 6 and 7 for the caller and forwards
			// return_father_id; any other value, including the default 0, leaves this screen open.
			switch(return_value)
			{
				case 2:
					father_id = aData!=null?aData.getExtras().getInt("return_father_id", 0):0;
	        	    intent = this.getIntent();
	            	sendBundle = new Bundle();
	            	sendBundle.putInt("return_value", 4);
	            	sendBundle.putInt("return_father_id", father_id);
	            	intent.putExtras(sendBundle);
	            	this.setResult(14, intent);
	            	this.finish();
					break;
				case 3:
					father_id = aData!=null?aData.getExtras().getInt("return_father_id", 0):0;
	        	    intent = this.getIntent();
	            	sendBundle = new Bundle();
	            	sendBundle.putInt("return_value", 6);
	            	sendBundle.putInt("return_father_id", father_id);
	            	intent.putExtras(sendBundle);
	            	this.setResult(14, intent);
	            	this.finish();
					break;
				case 4:
					father_id = aData!=null?aData.getExtras().getInt("return_father_id", 0):0;
		    	    intent = this.getIntent();
		        	sendBundle = new Bundle();
		        	sendBundle.putInt("return_value", 7);
		        	sendBundle.putInt("return_father_id", father_id);
		        	intent.putExtras(sendBundle);
		        	this.setResult(14, intent);
		        	this.finish();
					break;
			}
		}
	}
	
 	void set_p2p_mode(int mode)
    {
    	p2p_mode = mode;
    }
 	
 	/**
 	 * Counts up from the number of existing views plus one until "My View - n" is not taken. For
 	 * example, with views named 1, 4 and 5 it tries 4, then 5, and returns "My View - 6". The
 	 * chosen name is not added to favorite_list.
 	 */
 	String get_new_favorite_name()
	{
		String new_name = "";
		boolean flag = false;
		int count = favorite_list.size();
		while(true)
		{
			count++;
			new_name = String.format("My View - %d", count);
			boolean find_existing= false;
			for(int i=0;i<favorite_list.size();i++)
			{
				ArrayList<Object> data = favorite_list.get(i);
				String name = (String) data.get(1);
				if(name.equals(new_name))
				{
					find_existing = true;
					break;
				}
			}
			if(!find_existing)
			{
				flag = true;
			}
			if(flag)break;
		}
		return new_name;
	}
 	
 	/**
 	 * Stores a favorite with its name and two counts and returns the new row id from
 	 * AddFavoriteList; step_touchdown passes 1 and 1.
 	 */
 	long add_favorite_data(DBApi mDBApi, String name, int Scn, int Column)
	{
		ArrayList<Object> dbinfo = new ArrayList<Object>();
		dbinfo.add(name);
		dbinfo.add(Scn);
		dbinfo.add(Column);
		return mDBApi.AddFavoriteList(dbinfo);
	}
	
	/**
	 * Empties any earlier cache and reloads every favorite row as five entries: id, name and three
	 * ints; get_new_favorite_name reads the name at index 1.
	 */
	void set_favorite(DBApi mDBApi)
	{
		if(favorite_list!=null)
        {
			for(int i=0;i<favorite_list.size();i++)
			{
				favorite_list.get(i).clear();
			}
			favorite_list.clear();
        }
		favorite_list = new ArrayList<ArrayList<Object>>();
		int count = mDBApi.GetFavoriteListLength();
		if(count!=0)
		{
		    Cursor cursor = mDBApi.GetFavoriteList();
		    cursor.moveToFirst();
		    while (cursor.isAfterLast() == false) 
		    {
		    	ArrayList<Object> info = new ArrayList<Object>();
		    	info.add(cursor.getInt(0));info.add(cursor.getString(1));info.add(cursor.getInt(2));
		    	info.add(cursor.getInt(3));info.add(cursor.getInt(4));
		    	favorite_list.add(info);
		    	cursor.moveToNext();
		    }
		    cursor.close();   
		}
	}
	
 	
 	/**
 	 * Walks the father table, but the child query always uses the fatherid argument. The
 	 * dataSet.isEmpty() check stops later father rows from adding children again once some have
 	 * been loaded. If the father table or the child list is empty, an empty list is returned.
 	 */
 	ArrayList<ArrayList<Object>> get_device_id(DBApi dbapi, int fatherid)
	{
		ArrayList<ArrayList<Object>> dataSet = new ArrayList<ArrayList<Object>>();
		int length = dbapi.GetCamFatherListLength();
		if(length!=0)
		{
			Cursor cursor = dbapi.GetCamFatherList();
		    cursor.moveToFirst();
		    while (cursor.isAfterLast() == false) 
		    {	
		    	int childlength = dbapi.GetCamChildListLength(fatherid);
		    	if(childlength!=0 && dataSet.isEmpty())
		       	{
		    		Cursor cursor1 = dbapi.GetCamChildList(fatherid);
		    		while (cursor1.isAfterLast() == false) 
		   		    {	
		    			ArrayList<Object> data = new ArrayList<Object>();
				    	data.add(cursor1.getInt(0));data.add(cursor1.getString(1));data.add(cursor1.getString(2));data.add(cursor1.getString(3));data.add(cursor1.getString(4));
				    	data.add(cursor1.getString(5));data.add(cursor1.getString(6));data.add(cursor1.getString(7));data.add(cursor1.getString(8));data.add(cursor1.getString(9));
				    	data.add(cursor1.getString(10));data.add(cursor1.getString(11));data.add(cursor1.getInt(12));data.add(cursor1.getInt(13));data.add(cursor1.getInt(14));
				    	data.add(cursor1.getInt(15));data.add(cursor1.getInt(16));data.add(cursor1.getInt(17));data.add(cursor1.getInt(18));data.add(cursor1.getInt(19));
				    	data.add(cursor1.getString(20));data.add(cursor1.getString(21));data.add(cursor1.getString(22));data.add(cursor1.getInt(23));data.add(cursor1.getInt(24));
				    	data.add(cursor1.getInt(25));data.add(cursor1.getInt(26));data.add(cursor1.getInt(27));data.add(cursor1.getInt(28));data.add(cursor1.getInt(29));
				    	data.add(cursor1.getInt(30));data.add(cursor1.getInt(31));data.add(cursor1.getInt(32));data.add(cursor1.getInt(33));data.add(cursor1.getInt(34));
				    	data.add(cursor1.getString(35));data.add(cursor1.getString(36));data.add(cursor1.getString(37));data.add(cursor1.getInt(38));data.add(cursor1.getInt(39));
				    	data.add(cursor1.getInt(40));
				    	dataSet.add(data);
		    			cursor1.moveToNext();
		   		    }
		   		    cursor1.close();
		       	}
		    	cursor.moveToNext();
		    }
		    cursor.close();
		}
		 return dataSet;
	}
	
 	/**
 	 * Builds the same 38-value layout as update_camera, logs entries 0 to 21, and returns the id
 	 * of the new row. Entries 11 to 18 are logged with %d, so they must be Integers.
 	 */
 	long add_camera(DBApi mDBApi, CameraInfo info)
	{
		ArrayList<Object> dbinfo = new ArrayList<Object>();
		dbinfo.add(info.T_CAMERANAME);
		dbinfo.add(info.T_URL);
		dbinfo.add(info.T_USERNAME);
		dbinfo.add(info.T_PASSWORD);
		dbinfo.add(info.T_DEVICETYPE);
		dbinfo.add(info.T_CAMVIDEOPORT);
		dbinfo.add(info.T_CAMDEVICENAME);
		dbinfo.add(info.T_CAMDEVICETYPE);
		dbinfo.add(info.T_SYSFEATURE);
		dbinfo.add(info.T_CAMVERSION);
		dbinfo.add(info.T_MACADDRESS);
		dbinfo.add(info.I_PORT);
		dbinfo.add(info.I_DVRSTREAM);
		dbinfo.add(info.I_ENABLEMOTION);
		dbinfo.add(info.I_MOTIONMODE);
		dbinfo.add(info.I_PTZMODE);
		dbinfo.add(info.I_PANORAMICMODE);
		dbinfo.add(info.I_FATHERID);
		dbinfo.add(info.I_ONVIFPORT);
		dbinfo.add(info.T_SZSSD);
		dbinfo.add(info.T_SZSSD2);
		dbinfo.add(info.T_SZPROTOCAL);
		dbinfo.add(info.I_ISSDCARDREC);
		dbinfo.add(info.I_AUDIOTYPE);
		dbinfo.add(info.I_DIGITALOUTPUTTYPE);
		dbinfo.add(info.I_RTSPMODE);
		dbinfo.add(info.I_STREAMPROFILE);
		dbinfo.add(info.I_STREAMPROFILE2);
		dbinfo.add(info.I_VIDEOWIDTH);
		dbinfo.add(info.I_VIDEOHEIGHT);
		dbinfo.add(info.I_VIDEOFPS);
		dbinfo.add(info.I_VIDEOWIDTH2);
		dbinfo.add(info.I_VIDEOHEIGHT2);
		dbinfo.add(info.I_VIDEOFPS2);
		dbinfo.add(info.T_RECSTARTTIME);
		dbinfo.add(info.T_RECENDTIME);
		dbinfo.add(info.T_CHECKTIME);
		dbinfo.add(info.I_PNS2FLAG);
		for(int i=0;i<=10;i++)
		{
			// index 3 is the password, which stays out of the log
			Log.d(TAG, String.format("######## %d %s ", i, i==3 ? "****" : dbinfo.get(i)));	
		}
		for(int i=11;i<=18;i++)
		{
			Log.d(TAG, String.format("######## %d %d ", i, dbinfo.get(i)));	
		}	
		for(int i=19;i<=21;i++)
		{
			Log.d(TAG, String.format("######## %d %s ", i, dbinfo.get(i)));	
		}
		
		return mDBApi.AddCamList(dbinfo);
	}
	
 	/**
 	 * Adds a father row (father id 0) with a fixed port 80, using the type code the caller gives;
 	 * an empty name becomes "P2P". The long row id is cast to int.
 	 */
 	int add_P2P_Father(DBApi mDBApi, String pns_type)
	{
		CameraInfo info = new CameraInfo();
		info.T_URL = url_edittext.getText().toString();
		info.T_USERNAME =username_edittext.getText().toString();
		info.T_PASSWORD = password_edittext.getText().toString();
		info.I_PORT = 80;
		info.I_DVRSTREAM = 0;
		info.T_DEVICETYPE = pns_type;
		info.T_CAMERANAME = device_name_edittext.getText().toString();
		if(info.T_CAMERANAME.length()==0)info.T_CAMERANAME = "P2P";
		info.I_FATHERID = 0;
		long new_id = add_camera(mDBApi, info);
        return (int) new_id;
	}
 	
 	/**
 	 * Same as add_P2P_Father, except that the port is parsed from the port field, so empty or
 	 * non-numeric text throws NumberFormatException here.
 	 */
 	int add_TUTK_P2P_Father(DBApi mDBApi, String device_type)
	{
		CameraInfo info = new CameraInfo();
		info.T_URL = url_edittext.getText().toString();
		info.T_USERNAME = username_edittext.getText().toString();
		info.T_PASSWORD = password_edittext.getText().toString();
		info.I_PORT = Integer.parseInt(port_edittext.getText().toString());
		info.I_DVRSTREAM = 0;
		info.T_DEVICETYPE = device_type;
		info.T_CAMERANAME = device_name_edittext.getText().toString();
		if(info.T_CAMERANAME.length()==0) info.T_CAMERANAME = "P2P";
		info.I_FATHERID = 0;
		long new_id = add_camera(mDBApi, info);
        return (int) new_id;
	}
	
 	/**
 	 * Adds device_count child rows that share one CameraInfo and differ only in name and stream
 	 * index. For example, EditCamName "P2P Camera" with a count of 3 gives "P2P Camera 01" to "03"
 	 * with indexes 0 to 2; a count of 0 adds nothing.
 	 */
 	void add_p2p_Child(DBApi mDBApi, int father_id, int device_count)
	{
 		CameraInfo info = new CameraInfo();
		info.T_URL = url_edittext.getText().toString();
		info.T_USERNAME =username_edittext.getText().toString();
		info.T_PASSWORD = password_edittext.getText().toString();
		info.I_PORT = 80;
		info.T_DEVICETYPE = "3";
		info.T_CAMERANAME = device_name_edittext.getText().toString();
		info.I_FATHERID = father_id;
		info.I_PNS2FLAG = I_PNS2FLAG;
		info.I_P2P2FLAG = I_P2P2FLAG;
		info.I_AIFLAG = I_AIFLAG;
		for(int i=0;i<device_count;i++)
		{
			int channel = i + 1;
			info.T_CAMERANAME = String.format("%s %02d", EditCamName, channel);
			info.I_DVRSTREAM = i;
	    	add_camera(mDBApi, info);
		}
	}  
	
    /**
     * Stores the entry that TestConnectionActivity is started for, under fixed keys with row id 0;
     * commit writes synchronously, so the values are stored before startActivityForResult runs.
     */
    private void save_login_info(String device_name, String ip, String port, String username, String password, String type) {
    	SharedPreferences 	    setting2;
    	SharedPreferences.Editor prefs2;
    	
        setting2 = getSharedPreferences(PREF_INITINFO, 0);
        prefs2 = setting2.edit();
        prefs2.putInt("h264_info_test_row_id",0);
        prefs2.putString("h264_info_test_url",ip);
        prefs2.putString("h264_info_test_port",port);
        prefs2.putString("h264_info_test_username",username);           
        prefs2.putString("h264_info_test_password",password);  
        prefs2.putString("h264_info_test_device_name",device_name);
        prefs2.putString("h264_info_test_device_type",type);  
        prefs2.commit();
    }        
    
	/**
	 * Reads only fields and no views, which is why onCreate can call it before setContentView has
	 * any effect on the widgets.
	 */
	public void load_login_info(){
		SharedPreferences	setting2 = getSharedPreferences(PREF_INITINFO, 0);
		language_flag = setting2.getInt("system_info_language", 0);
		EditGroupName = setting2.getString("p2p_info_group_name", "P2P Group");
		EditCamName = setting2.getString("p2p_info_cam_name", "P2P Camera");
		EditCamID = setting2.getString("p2p_info_camid", "");
		EditUsername = setting2.getString("p2p_info_username", "admin");
		EditPassword = setting2.getString("p2p_info_password", "1111");
		EditDivision = setting2.getInt("p2p_info_play_division", 16);
		// The stored port defaults to 16 when the key is missing.
		EditPort = setting2.getInt("p2p_info_port", 16);
		
	}
	
	/**
	 * Maps the stored language number to a Locale; an unknown number falls through the default
	 * label into case 0 and gives English.
	 */
	void set_language()
    {
      	switch(language_flag)
      	{
      		default:
      		case 0:
      			switchLanguage(Locale.ENGLISH);
	      		break;
      		case 6:
      			switchLanguage(Locale.CHINA);
      			break;
      		case 1:
      			switchLanguage(Locale.TAIWAN);
      			break;
      		case 9:    
        		switchLanguage(new Locale("ja","JP"));
        		break;    		
      		case 2:
      			switchLanguage(Locale.FRANCE);
	      		break;
      		case 7:
      			switchLanguage(new Locale("de","DE"));
      			break;
      		case 8:
    			switchLanguage(new Locale("ar","EG"));
    			break;
      		case 4:
      			switchLanguage(Locale.ITALY);
      			break;
      		case 3:
      			switchLanguage(new Locale("es","ES"));
      			break;
      		case 5:
      			switchLanguage(new Locale("tr","TR"));
      			break;
      		                
      	}
    }
    /**
     * Changes the locale in the app's resource configuration and then reloads every label, so the
     * views must already exist.
     */
    public void switchLanguage (Locale locale) 
    {    
    	Resources resources = getResources();
    	Configuration config = resources.getConfiguration();
    	DisplayMetrics dm = resources.getDisplayMetrics();
    	config.locale = locale;  
    	resources.updateConfiguration(config, dm);  
    	refresh_language();
    }	
    /**
     * Reloads the labels from resources so that they follow the current locale; the address label
     * and title depend on p2p_mode.
     */
    void refresh_language()
    {
    	username_textview.setText(R.string.username); 
		password_textview.setText(R.string.password); 
		device_name_textview.setText(R.string.device_name);
		step_button.setText(R.string.step_1);
		if(p2p_mode==1 || p2p_mode==2)
		{
			url_textview.setText(R.string.p2p_account);
			title_textview.setText(R.string.connecting_p2p_device); 
		}
		else
		{
			url_textview.setText(R.string.ip_dns);
			title_textview.setText(R.string.manually_add); 
		}
    }
    @Override
    public void onResume()
    {
       super.onResume();
       // Reapplies the stored language each time the screen comes back to the front.
       set_language();
       refresh_language();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	Log.d(TAG, "######## onConfigurationChanged");
        // Reapplies the stored choice after a configuration change, so a new system configuration
        // does not leave the labels in another language.
        set_language();
    	refresh_language();
    }

  	/**
  	 * One listener class serves all three buttons and picks the action by view id.
  	 */
  	private class button_listener implements View.OnClickListener 
    {  
          public void onClick(View v) 
          {   
        	  switch( v.getId() )
        	  {
	        	  case R.id.back_button:
	        		  // In edit mode, leaving through back is what saves the changes; the caller
	        		  // always gets result 14 with return_value 1.
	        		  if(edit_mode==1)
	        		  {
	        			  save_camera_data();
	        		  }
	        		  Intent intent = getIntent();
	              	  Bundle bundle = new Bundle();
	              	  bundle.putInt("return_value", 1);
	              	  intent.putExtras(bundle);
	              	  setResult(14, intent);
        	          finish();
	        		  break;
	        	  case R.id.plain_text_button:
	        		// Switches the password between masked and plain text and puts the cursor at
	        		// the end of the text after each switch.
	        		if(plain_text_flag)
	         		{
	         			plain_text_flag = false;
	         			password_edittext.setTransformationMethod(new PasswordTransformationMethod());
	         			password_edittext.setSelection(password_edittext.getText().length());
	         		}
	         		else
	         		{
	         			plain_text_flag = true;
	         			password_edittext.setTransformationMethod(null);
	         			password_edittext.setSelection(password_edittext.getText().length());
	         		}
	        		break;
	        	  case R.id.step_button:
	        		  step_touchdown();
	        		  break;
        	  }
          }
    }
}
