package com.welvovio.lilinviewer;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.welvovio.H264.AddCloudNotificationInterface;
import com.welvovio.H264.AlarmMotionInterface;
import com.welvovio.H264.DBApi;
import com.welvovio.H264.GetAlarmMotionData;
import com.welvovio.H264.P2PNVRInterface;
import com.welvovio.H264.P2PServer;
import com.welvovio.H264.StaticServer;
import com.welvovio.H264.TUTKPush;
import com.welvovio.H264.X2LibInterface;
import com.welvovio.SystemSetCloud.cloudapi.CloudApiListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
		X2LibInterface, P2PNVRInterface, APNS2ApiListener, AlarmMotionInterface,
		CloudApiListener, AddCloudNotificationInterface {
	private final String TAG = "[MainActivity]";

	public static P2PServer p2p_server;
	private static Handler sound_timer = new Handler();
	public static int i_Notification = 0;

	/**
	 * Static, so code outside this instance can reach the alarm list and the interface. onCreate
	 * sets alarmmotion_interface to the newest activity.
	 */
	static LinkedList<GetAlarmMotionData> alarmmotion_list = null;
	static AlarmMotionInterface alarmmotion_interface;

	//宣告 ListView 控制元件
	ListView cameras_listview;
	//宣告 NotificationManager  控制元件
	NotificationManager nm_NotificationManager;
	//宣告 Context 控制元件
	Context ctx;


	MainDevicesListAdapter listAdapter;
	//宣告 按鈕控制元件
	Button division_button;

	//宣告 msg
	Dialog dialog;
	EditText name_edittext;
	boolean menu_help_enable_flag;
	boolean menu_io_control_enable_flag;
	final int MAX_CHANNEL = 16;
	String device_token = "";

	boolean find_flag;
	int find_i;
	int find_j;
	int find_value;

	//permission
	int camera_permission = -1;
	int storage_permission = -1;
	int rec_audio_permission = -1;
	int phone_state_permission = -1;

	//navigation view
	DrawerLayout drawer;
	NavigationView navigationView;

	LinearLayout bg_layout;
	LinearLayout cameras_layout;

	Button logon_button = null;
	Button no_logon_button = null;
	Button add_device_button = null;
	Button add_favorite_button = null;
	LinearLayout logon_layout = null;
	TextView logon_textview;
	int logon_flag = 0;

	int notification_flag = 0;
	int add_devices_return_father_id;

	StaticServer StaticServer_2 = new StaticServer();
	TUTKPush tutk_push = new TUTKPush();

	boolean check_get_alarm_flag = false;
	int language_flag = 0;

	Handler alarm_timer = new Handler();     //接收器
	boolean p2p_flag = false;
	boolean p2p_add_flag = false;

	String cloud_username = "";
	String cloud_password = "";
	String pns_default_username = "";
	String pns_default_password = "";

	boolean pns_login_flag = false;

	int cloud_notification_flag = 0;
	boolean first_start_flag = true;

	String ddns_url = "";
	String ddns_email = "";
	String ddns_password = "";
	String ddns_app_mac = "";
	String ddns_device_unique_id = "";
	String ddns_pause_apns_url = "";
	boolean check_alarm_flag = false;
	boolean local_area_network_mode = false;
	String sound = "default";
	long[] getalarmmoiton_old_t = new long[7];

	ArrayList<ArrayList<Object>> ahdpro_device_list = null;

	ArrayList<ArrayList<Object>> device_list = null;

	ArrayList<ArrayList<Object>> ahdpro_favorite_list = null;
	String cloud_api_login_info = "";

	int WindowDivisionMode = 0;
	boolean ahdpro_flag = false;

	boolean ipvideo_flag = false;
	boolean check_ai_snapshot_flag = false;
	Thread check_ai_snapshot_thread = null;

	int insertAlarmEvent_flag = 1;//等待insert

	Handler check_list_timer = new Handler();     //接收器

	//每秒檢查 insert alarm event flag
	private Runnable CheckListTimer = new Runnable() {
		public void run() {
			load_insertAlarmEvent();
			// The flag is re-read from preferences on every tick, and a 1 is reset to 0 and saved
			// back straight away, so each 1 written elsewhere is consumed once.
			if(insertAlarmEvent_flag==1)
			{
				insertAlarmEvent_flag = 0;
				save_insertAlarmEvent(insertAlarmEvent_flag);
			}
			// Re-posts itself, so this runs every second until removed from check_list_timer.
			// onCreate removes any pending copy first so only one chain runs.
			check_list_timer.postDelayed(MainActivity.this.CheckListTimer, 1000*1);
		}
	};

	//每5分鐘取得alarm
	private Runnable AlarmTimer = new Runnable() {
		public void run() {
			// A fetch starts only while notifications are on and check_get_alarm_flag is false. A
			// tick that is skipped does not retry early and waits for the next one.
			if(notification_flag!=0 && !check_get_alarm_flag)
			{
				start_get_alarm_thread();
			}
			// 1000*60*5 = 300000 ms, so 5 minutes. This is re-posted on every tick, including
			// skipped ones.
			alarm_timer.postDelayed(MainActivity.this.AlarmTimer, 1000*60*5);
		}
	};

	String DB_NAME = "CamDataBase3.db";
	String EMPTY_DB_NAME = "CamDataBase_empty.db";
	String BACKUP_DB_NAME = "CamDataBase_backup.db";
	String PACKAG = "/databases";

	DialogInterface.OnClickListener alarm_listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface di, int which) {
			// The negative button also ends the whole process after closing the activity. The
			// positive button only closes the activity.
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				finish();
				System.exit(0);
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				finish();
			}
		}
	};

	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface di, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				boolean p2p_flag = MainActivity.this.p2p_flag;
				finish();
				System.exit(0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);      //Remove title bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Prevent the device from sleeping

		menu_io_control_enable_flag = false;
		ipvideo_flag = true;
		menu_help_enable_flag = true;

		setContentView(R.layout.activity_main);

		//宣告 this
		ctx = this;

		//alarm interface
		alarmmotion_interface = this;

		for(int i=0;i<getalarmmoiton_old_t.length;i++)
			getalarmmoiton_old_t[i] = 0;

		DBApi db = new DBApi(ctx);
		db.open();
		db.close();

		load_login_info();

		//build navigation view and add listener
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		drawer =  findViewById(R.id.drawer_layout);
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		logon_textview = (TextView)findViewById(R.id.logon_textview);

		logon_button = (Button) findViewById(R.id.logon_button); //登入
		logon_button.setOnClickListener(new button_listener());
		no_logon_button = (Button) findViewById(R.id.no_logon_button); //不登入
		no_logon_button.setOnClickListener(new button_listener());
		logon_layout = (LinearLayout)findViewById(R.id.logon_layout);

		bg_layout = (LinearLayout) findViewById(R.id.bg_layout);
		cameras_layout = (LinearLayout)findViewById(R.id.cameras_layout);

		load_logon_flag();
		load_device_token();

		//logon_flag==1 表示已登入
		if(logon_flag==1)
		{
			logon_layout.setVisibility(View.INVISIBLE);
		}
		set_language();

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		//permission check
		String[] permissionArrays = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
		// Each result is PERMISSION_GRANTED or PERMISSION_DENIED. The -1 starting values match
		// PERMISSION_DENIED.
		storage_permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		camera_permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		rec_audio_permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
		phone_state_permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

		// All four permissions are requested together when any one is missing. The result callback
		// must match request code 100.
		if(storage_permission != PackageManager.PERMISSION_GRANTED || camera_permission != PackageManager.PERMISSION_GRANTED || rec_audio_permission != PackageManager.PERMISSION_GRANTED || phone_state_permission != PackageManager.PERMISSION_GRANTED )
		{
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(this, permissionArrays, 100);
		}

		// check_database is true only when the old database file was found and renamed, so these
		// follow-up checks run once, right after a migration.
		if(check_database())
		{
			check_download_db();
			check_iobox_view_type();
			check_db_father_id();
		}

		//刪除alarm多餘的資料.
		check_database_alarm();

		load_pns_default_info();
		check_pns_default_info();

		StaticServer.p2p_nvr_init();
		p2p_server = StaticServer.p2p_nvr_lib();
		p2p_server.set_ctx(this);

		p2p_flag = check_p2p();

		if(notification_flag!=0)
		{
			start_add_alarm_thread();
			// Clearing first keeps a single pending AlarmTimer on this handler. The first timed
			// fetch comes 5 minutes after start.
			alarm_timer.removeCallbacks(AlarmTimer);
			alarm_timer.postDelayed(AlarmTimer, 1000*60*5);   //接收器
		}

		// check_add_alarm_thread joins any earlier thread it started before starting a new one.
		// Called here on the UI thread, it would block until that thread ends.
		check_add_alarm_thread();	//CheckAddAlarmThreadFunc

		if (menu_io_control_enable_flag==true) {
			check_iobox_view();
		}

		check_list_timer.removeCallbacks(CheckListTimer);
		check_list_timer.postDelayed(CheckListTimer, 1000*1);   //接收器



		// In-app update is checked only when the app runs under this package name.
		if(getApplicationContext().getPackageName().equals("com.videoplus.videoplusviewer")) {
			checkInAppUpdate();
		}
	}

	void goto_google_play_update()
	{
		final String appPackageName = ctx.getPackageName(); // getPackageName() from Context or Activity object
		try {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	/**
	 * Returns the installed versionCode of this package, or 0 when the package lookup fails.
	 */
	int getRemoteVersionNumber(Context context) {
		int verCode = 0;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String curVersionName = pInfo.versionName;
			verCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	void checkInAppUpdate() {
		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

		// Checks whether an update is available and an immediate update is allowed.
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
			// Starts the flow only when an update is available and IMMEDIATE is allowed. 9527 is
			// the request code sent back to the result callback. A failed lookup has no listener
			// and does nothing.
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
				// Immediate update
				if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
					try {
						appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 9527);
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	void check_google_play_update()
	{
		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(ctx);
		// Opens the store page when an update is available.
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
				goto_google_play_update();
			}
		});
	}

	public void load_insertAlarmEvent() {
		SharedPreferences sp =  getSharedPreferences(PREF_INITINFO, 0);
		// A missing key reads as 0, so CheckListTimer then leaves preferences unchanged.
		insertAlarmEvent_flag = sp.getInt("h264_info_insert_alarm_event_flag", 0);
	}

	void check_iobox_view()
	{
		int rows = -1;
		DBApi db = new DBApi(this);
		db.open();

		// Any type-3 favorite named "IOBox" is renamed "IOBoxView", keeping its column-2 value.
		// rows ends as the id of the last type-3 row, so a new IOBoxView row is added only when no
		// type-3 row exists.
		if (db.GetFavoriteListLength() != 0) {
			Cursor c = db.GetFavoriteList();
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				int _id = c.getInt(0);
				int dbtype = c.getInt(3);

				if(dbtype==3)
				{
					if(c.getString(1).equals("IOBox")) {

						int iobox_index = c.getInt(2);

						//update device list
						{
							ArrayList<Object> update_list = new ArrayList<Object>();
							update_list.add("IOBoxView");
							update_list.add( iobox_index);
							update_list.add( 3);

							db.UpdateFavoriteList(update_list, _id);
						}

					}
					rows = _id;
				}

				c.moveToNext();
			}
			c.close();
		}

		if(rows==-1)
		{
			//add io box list
			add_favorite_data(db, "IOBoxView", 1, 3);
		}
		db.close();
	}

	/**
	 * Values go in the order name, mode, camera_type. Returns the id given by AddFavoriteList.
	 */
	long add_favorite_data(DBApi db, String name, int mode, int camera_type)
	{
		ArrayList<Object> update_list = new ArrayList<Object>();
		update_list.add(name);
		update_list.add(mode);
		update_list.add(camera_type);

		long father_id = db.AddFavoriteList(update_list);
		return father_id;
	}

	boolean check_p2p()
	{
		boolean p2p_add_flag = false;
		ArrayList<ArrayList<Object>> device_list = set_favorite();
		// True when any entry of any favorite has a non-empty uid other than the text "null" (any
		// case), a non-empty username and iotype "3". The break only leaves the inner loop; once
		// set, the result stays true.
		for (int j = 0; j < device_list.size(); j++) {
			int songId = (Integer) device_list.get(j).get(0);
			ArrayList<ArrayList<Object>> musicList = set_favorite_content(songId);
			for (int k = 0; k < musicList.size(); k++) {
				String p2p_uid = (String) musicList.get(k).get(2);
				int remote_enable = (int) musicList.get(k).get(12);
				String p2p_username = (String) musicList.get(k).get(3);
				String iotype = (String) musicList.get(k).get(5);

				if(p2p_uid.equalsIgnoreCase("null")==false && p2p_uid.length()!= 0 && p2p_username.length()!= 0 && iotype.equals("3"))
				{
					p2p_add_flag = true;
				}

				if(p2p_add_flag==true)
					break;
			}
		}

		return p2p_add_flag;
	}

	public String getDbPath() {
		// The path is "/data" + data dir + "/" + package + "/databases". For example, with a data
		// dir of "/data" this gives "/data/data/com.welvovio.lilinviewer/databases".
		String dbPath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + getPackageName() + PACKAG;
		return dbPath;
	}

	void check_database_alarm()
	{
		DBApi db1 = new DBApi(this);
		db1.open();
		int i=0;

		// Trimming runs only above 1000 rows. The first 1000 rows in GetAlarmList order are kept
		// and the rest deleted, so 1250 rows lose 250. Which rows survive depends on that query's
		// order.
		if(db1.GetAlarmListLength()>1000)
		{
			Cursor c = db1.GetAlarmList();
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				ArrayList<Object> result_list = new ArrayList<Object>();
				if(i>=1000)
					db1.DelOneAlarmList(c.getInt(0));
				i++;
				c.moveToNext();
			}
			c.close();
		}
	}

	//舊資料庫存在時轉換並改名為備份檔
	boolean check_database()
	{
		// Returns false when there is no old CamDataBase.db or when the rename fails.
		File sdCardDir = Environment.getExternalStorageDirectory();
		File sdCardDir2 = Environment.getDataDirectory();
		String path = getDbPath() + "/CamDataBase.db";
		String rename_path = getDbPath() + "/CamDataBase_backup2.db";
		boolean ok = false;
		File file1 = new File(path);
		File file2 = new File(rename_path);

		if(file1.exists())
		{
			// The conversion reads the old file at its original name, so it must run before the
			// rename below.
			database_1to2();

			// Any earlier CamDataBase_backup2.db is removed so the rename target is free.
			if(file2.exists())
				file2.delete();

			ok = file1.renameTo(file2);
		}

		return ok;
	}

	void database_1to2()
	{
		DBApi db = new DBApi(this);
		db.open();
		db.convertPreviousDB();
		db.close();
	}

	//檢查alarm
	Thread check_add_thread = null;
	void check_add_alarm_thread() {

		Log.d(TAG, "################ check_add_alarm_thread ");
		// Reset before the new thread starts, so the new run begins with the flag false.
		check_alarm_flag = false;

		if(check_add_thread != null) {
			try {
				check_add_thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			check_add_thread = null;
		}

		check_add_thread = new Thread() {
			public void run() {
				CheckAddAlarmThreadFunc();
			}
		};
		check_add_thread.start();
	}

	void start_add_alarm_thread() {

		Log.d(TAG, "################ start_add_alarm_thread ");

		Thread t = new Thread() {
			public void run() {
				AddAlarmThreadFunc();
			}
		};
		t.start();
	}

	void start_del_alarm_thread() {

		Log.d(TAG, "################ start_add_alarm_thread ");

		Thread t = new Thread() {
			public void run() {
				DelAlarmThreadFunc();
			}
		};
		t.start();
	}

	void start_get_alarm_thread()
	{
		Thread t = new Thread() {
			public void run() {
				GetAlarmThreadFunc();
			}
		};
		t.start();
	}

	/**
	 * Each entry is [id, column 1 name, column 2, type, column 4]. Returns an empty list, never
	 * null, when there are no favorites.
	 */
	ArrayList<ArrayList<Object>> set_favorite() {

		//db.
		ArrayList<ArrayList<Object>> return_list = new ArrayList<ArrayList<Object>>();
		DBApi db = new DBApi(this);
		db.open();
		if (db.GetFavoriteListLength() != 0) {
			Cursor c = db.GetFavoriteList();
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				ArrayList<Object> result_list = new ArrayList<Object>();
				int dbindex = c.getInt(0);
				int dbtype = c.getInt(3);

				result_list.add( dbindex );
				result_list.add( c.getString(1) );
				result_list.add( c.getInt(2) );

				result_list.add( c.getInt(3) );
				result_list.add( c.getInt(4) );
				return_list.add(result_list);

				c.moveToNext();
			}
			c.close();
		}
		db.close();
		return return_list;
	}

	/**
	 * Same entry layout as set_favorite, but rows of type 3 are left out.
	 */
	ArrayList<ArrayList<Object>> set_favorite_live() { //favorite list without io box (type 3)

		//db.
		ArrayList<ArrayList<Object>> return_list = new ArrayList<ArrayList<Object>>();
		DBApi db = new DBApi(this);
		db.open();

		if (db.GetFavoriteListLength() != 0) {
			Cursor c = db.GetFavoriteList();
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				ArrayList<Object> result_list = new ArrayList<Object>();
				int dbindex = c.getInt(0);
				int dbtype = c.getInt(3);

				if(dbtype!=3)
				{
					result_list.add( dbindex );
					result_list.add( c.getString(1) );
					result_list.add( c.getInt(2) );

					result_list.add( c.getInt(3) );
					result_list.add( c.getInt(4) );
					return_list.add(result_list);
				}

				c.moveToNext();
			}
			c.close();
		}

		db.close();
		return return_list;
	}

	//Button 監聽
	private class button_listener implements Button.OnClickListener {
		@Override
		public void onClick(View v) {

			// One listener serves several buttons and dispatches on the view id. Unknown ids are
			// ignored.
			switch (v.getId()) {

				case R.id.add_device_button:  //click_add_devices:
					add_device_button_click();
					break;

				case R.id.logon_button:  //logon_button_click:
					logon_button_click();
					break;

				case R.id.no_logon_button:  //NoLogonButtonClick:
					no_logon_button_click();
					break;

				case R.id.add_favorite_button:  //click_add_favorite:
					add_favorite_button_click();
					break;

				default:
					break;
			}
		}
	}

	String PREF_INITINFO = "LILIN_H264_INITINFO";

	private Runnable SoundTimer = new Runnable() {
		public void run() {
			if(sound != null && sound.length() > 0)
				sound.toLowerCase();	//to lower case
			// Always plays the system default notification tone. MediaPlayer.create returns null
			// when the tone can't be prepared, which is checked before start.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			MediaPlayer mt = MediaPlayer.create(MainActivity.this.getApplicationContext(), notification);
			if(mt!=null)
				mt.start();
		}
	};
}
