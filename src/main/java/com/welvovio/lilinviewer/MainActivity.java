package com.welvovio.lilinviewer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.welvovio.APNS2Api.APNS2Api;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.welvovio.H264.AIObjectData;
import com.welvovio.H264.AIObjectList;
import com.welvovio.H264.AddCloudNotification;
import com.welvovio.H264.AddCloudNotificationInterface;
import com.welvovio.H264.AddDevicesActivity;
import com.welvovio.H264.AlarmDate;
import com.welvovio.H264.AlarmMotionInterface;
import com.welvovio.H264.DBApi;
import com.welvovio.H264.DataList;
import com.welvovio.H264.EditDeviceActivity;
import com.welvovio.H264.EditViewActivity;
import com.welvovio.H264.EventsActivity;
import com.welvovio.H264.GetAlarmMotionData;
import com.welvovio.H264.GetAlarmMotionTool;
import com.welvovio.H264.H264BackupData;
import com.welvovio.H264.H264CamSetting;
import com.welvovio.H264.H264Motion;
import com.welvovio.H264.H264NvrAlarmData;
import com.welvovio.H264.H264RecList;
import com.welvovio.H264.H264SencodeInfo;
import com.welvovio.H264.H264SysFeature;
import com.welvovio.H264.H264Tool;
import com.welvovio.H264.HelpActivity;
import com.welvovio.H264.IOBoxServiceST;
import com.welvovio.H264.IOControlActivity;
import com.welvovio.H264.LiveActivity;
import com.welvovio.H264.ManuallyAddActivity;
import com.welvovio.H264.P2PNVRInterface;
import com.welvovio.H264.P2PServer;
import com.welvovio.H264.PlaybackActivity;
import com.welvovio.H264.SettingsActivity;
import com.welvovio.H264.StaticServer;
import com.welvovio.H264.StreamTool;
import com.welvovio.H264.TUTKPush;
import com.welvovio.H264.ViewSetupActivity;
import com.welvovio.H264.X2LibInterface;
import com.welvovio.H264.X2Server;
import com.welvovio.SystemSetCloud.ActivityCloudUpDn;
import com.welvovio.SystemSetCloud.cloudapi.CloudApi;
import com.welvovio.SystemSetCloud.cloudapi.CloudApiListener;
import com.welvovio.SystemSetCloud.def.LoginInfo;
import com.welvovio.SystemSetCloud.util.UtilPreference;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen. It handles drawer navigation to the other screens and callbacks for P2P, push and
 * local alarm events.
 *
 * Main screen. It routes push messages to the live view, registers the push service on I/O box
 * devices and posts notifications for the library, push and cloud callbacks it implements.
 *
 * Main screen. Builds the device and favorite rows shown in cameras_listview from DBApi, keeps the
 * stored device type columns consistent, and owns the static list of running alarm/motion pollers.
 *
 * Implements every native, P2P and cloud listener interface.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
		X2LibInterface, P2PNVRInterface, APNS2ApiListener, AlarmMotionInterface,
		CloudApiListener, AddCloudNotificationInterface {
	private final String TAG = "[MainActivity]";

    /**
     * Static, so it is shared by every instance of this activity.
     */
	public static P2PServer p2p_server;
	private static Handler sound_timer = new Handler();
	/**
	 * Shown as the badge number on posted notifications. It is static, so all instances share it.
	 */
	public static int i_Notification = 0;

	/**
	 * Static, so code outside this instance can reach the alarm list and the interface. onCreate
	 * sets alarmmotion_interface to the newest activity.
	 *
     * Nothing assigns it, so it stays null; while it is null, add_get_alarmmotion and
     * del_get_alarmmotion do nothing.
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

    /**
     * Deletion runs only while this is 0, and fetching only while it is non-zero.
     */
	int notification_flag = 0;
	int add_devices_return_father_id;

	StaticServer StaticServer_2 = new StaticServer();
	TUTKPush tutk_push = new TUTKPush();

	boolean check_get_alarm_flag = false;
	int language_flag = 0;

	Handler alarm_timer = new Handler();     //接收器
	boolean p2p_flag = false;
	ArrayList<String> p2p_add_list = new ArrayList<String>();

	// +++ APNS +++
	String cloud_username = "";
	String cloud_password = "";
    // Default pns information
	String pns_default_username = "";
	String pns_default_password = "";

	boolean pns_login_flag = false;
	// --- APNS ---

	// +++ 移動偵測通知 +++
	int cloud_notification_flag = 0;
	boolean first_start_flag = true;

	String ddns_url = "";
	String ddns_email = "";
	String ddns_password = "";
	String ddns_app_mac = "";
	String ddns_device_unique_id = "";
	String ddns_pause_apns_url = "";
    /**
     * Set true by CheckAddAlarmThreadFunc, and its polling loop runs until this is cleared.
     */
	boolean check_alarm_flag = false;
	boolean local_area_network_mode = false;
	// --- 移動偵測通知 ---
	String sound = "default";
	long[] getalarmmoiton_old_t = new long[7];

	ArrayList<ArrayList<Object>> ahdpro_device_list = null;

    /**
     * Rows are untyped lists read by index: device_list row index 11 holds the MAC string,
     * ahdpro_device_list row index 4 is an index into ahdpro_favorite_list, and
     * ahdpro_favorite_list row index 0 is the favorite id.
     */
	ArrayList<ArrayList<Object>> device_list = null;

    //設定Favorite的頁面
	ArrayList<ArrayList<Object>> ahdpro_favorite_list = null;
	// +++ Cloud API +++
	String cloud_api_login_info = "";
	// --- Cloud API ---

	int WindowDivisionMode = 0;
	// System info
	boolean ahdpro_flag = false;

	boolean ipvideo_flag = false;
	boolean check_ai_snapshot_flag = false;
	Thread check_ai_snapshot_thread = null;

    /**
     * Mirrored into shared preferences whenever a snapshot download is requested.
     */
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
		add_device_button = (Button) findViewById(R.id.add_device_button);
		add_device_button.setOnClickListener(new button_listener());
		add_favorite_button = (Button) findViewById(R.id.add_favorite_button);
		add_favorite_button.setOnClickListener(new button_listener());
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
		db1.close();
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
			if(mt!=null) {
				mt.setOnCompletionListener(mp -> mp.release());
				mt.start();
			}
		}
	};
	
	/**
	 * Builds one list per camera row in favorite FavoriteID, reading all 45 cursor columns (0 to
	 * 44) in column order. Returns an empty list when the favorite has no rows. Opens its own
	 * DBApi and closes it before returning.
	 */
	ArrayList<ArrayList<Object>> set_favorite_content(int FavoriteID)
	{
		ArrayList<ArrayList<Object>>	GroupContent = new ArrayList<ArrayList<Object>>();
		DBApi m_DBApi= new DBApi(MainActivity.this);
		m_DBApi.open();

		// Without this check no cursor is fetched or closed, and the empty list goes back as is.
		if(m_DBApi.GetFavoriteContentLength(FavoriteID)!= 0)
		{
			Cursor cGroup = m_DBApi.GetFavoriteContent(FavoriteID);
			cGroup.moveToFirst();
			while( cGroup.isAfterLast() == false ) {
                ArrayList<Object> cameraArray = new ArrayList<Object>();

                String szDeviceType = cGroup.getString(5);
                // Rewrites the two legacy type strings as numbers, both in the database row and in
                // the local value used for filtering. The row list still gets the cursor's column
                // 5 as it was read.
                if(szDeviceType.equals("P2PNVR")) {
                    szDeviceType = "3";
                    m_DBApi.UpdateCamListData(cGroup.getInt(0), "DeviceType", "3");
                } else if(szDeviceType.equals("P2PIPCAM")) {
                    m_DBApi.UpdateCamListData(cGroup.getInt(0), "DeviceType", "4");
                    szDeviceType = "4";
                }

                String szDeviceInfo = cGroup.getString(8);

                // The result of parseInt is unused; the call only tests whether the type is
                // numeric. A non-numeric type is replaced by the code check_device_type returns
                // for column 8.
                try {
                    Integer.parseInt(szDeviceType);
                } catch (NumberFormatException e) {
                    H264Tool m_H264Tool = new H264Tool();
                    szDeviceType = Integer.toString(m_H264Tool.check_device_type(szDeviceInfo));
                }


                // Rows whose column 18 is 0 are skipped, except for types "0" and "4".
                if(cGroup.getInt(18) == 0 && (!szDeviceType.equals("0")) && (!szDeviceType.equals("4"))) {
                    // The cursor has to advance before continue, or the loop keeps reading the
                    // same row and never ends.
                    cGroup.moveToNext();
                    continue;
                }

                // Consumers read these entries by position, so the order and the String or Integer
                // type of each entry must stay matched to the cursor columns. Columns 12 to 19, 23
                // to 34 and 38 to 44 go in as Integer; the rest go in as String.
                cameraArray.add(cGroup.getInt(0));
                cameraArray.add(cGroup.getString(1));
                cameraArray.add(cGroup.getString(2));
                cameraArray.add(cGroup.getString(3));
                cameraArray.add(cGroup.getString(4));
                cameraArray.add(cGroup.getString(5));
                cameraArray.add(cGroup.getString(6));
                cameraArray.add(cGroup.getString(7));
                cameraArray.add(cGroup.getString(8));
                cameraArray.add(cGroup.getString(9));
                cameraArray.add(cGroup.getString(10));
                cameraArray.add(cGroup.getString(11));
                cameraArray.add(cGroup.getInt(12));
                cameraArray.add(cGroup.getInt(13));
                cameraArray.add(cGroup.getInt(14));
                cameraArray.add(cGroup.getInt(15));
                cameraArray.add(cGroup.getInt(16));
                cameraArray.add(cGroup.getInt(17));
                cameraArray.add(cGroup.getInt(18));
                cameraArray.add(cGroup.getInt(19));
                cameraArray.add(cGroup.getString(20));
                cameraArray.add(cGroup.getString(21));
                cameraArray.add(cGroup.getString(22));
                cameraArray.add(cGroup.getInt(23));
                cameraArray.add(cGroup.getInt(24));
                cameraArray.add(cGroup.getInt(25));
                cameraArray.add(cGroup.getInt(26));
                cameraArray.add(cGroup.getInt(27));
                cameraArray.add(cGroup.getInt(28));
                cameraArray.add(cGroup.getInt(29));
                cameraArray.add(cGroup.getInt(30));
                cameraArray.add(cGroup.getInt(31));
                cameraArray.add(cGroup.getInt(32));
                cameraArray.add(cGroup.getInt(33));
                cameraArray.add(cGroup.getInt(34));
                cameraArray.add(cGroup.getString(35));
                cameraArray.add(cGroup.getString(36));
                cameraArray.add(cGroup.getString(37));
                cameraArray.add(cGroup.getInt(38));
                cameraArray.add(cGroup.getInt(39));
                cameraArray.add(cGroup.getInt(40));
                cameraArray.add(cGroup.getInt(41));
                cameraArray.add(cGroup.getInt(42));
                cameraArray.add(cGroup.getInt(43));
                cameraArray.add(cGroup.getInt(44));

                GroupContent.add(cameraArray);
                cGroup.moveToNext();
			}
			// Only closed on the non-empty path, which is the only path that opens a cursor.
			cGroup.close();
		}

		m_DBApi.close();

        return GroupContent;
	}

    /**
     * Runs one subscription pass over every favorite group. For each device it first removes the
     * existing alarm subscription when the row is flagged for removal, then adds a subscription
     * for this phone's device token in the way that device type needs. Network calls and a 3 s
     * pause per handled device block the caller, so running it on the main thread would freeze the
     * UI.
     */
    public void AddAlarmThreadFunc() {
        // An empty token means it is not loaded yet, so one load is tried. If it stays empty,
        // nothing is subscribed, but GetAlarmThreadFunc still runs.
        if (this.device_token.length() == 0) {
            load_device_token();
        }
        if (this.device_token.length() > 0) {
            StreamTool streamTool = new StreamTool();
            // Column 0 of each favorite is the group id used to load its devices.
            ArrayList<ArrayList<Object>> favorites = set_favorite();
            // Loaded once per pass. Flag updates in this pass work from this snapshot.
            ArrayList<ArrayList<Object>> allDevices = get_all_device();
            APNS2Api apns2Api = new APNS2Api(this);
            // Runs once per pass, before any subscription, and only when the IO control menu is
            // enabled.
            if (this.menu_io_control_enable_flag) {
                check_iobox_httppost();
            }
            // The device handled last; the same device following directly is not subscribed again
            String lastAddress = "";
            String lastUsername = "";
            String lastPassword = "";
            int lastPort = 0;
            // Checked per group here and again per device after reloading, so either condition
            // ends the whole pass.
            for (int i = 0; i < favorites.size() && this.notification_flag != 0 && !StaticServer.get_notification_pause_flag(); i++) {
                ArrayList<ArrayList<Object>> favoriteContent = set_favorite_content(((Integer) favorites.get(i).get(0)).intValue());
                for (int j = 0; j < favoriteContent.size(); j++) {
                    // Settings are reloaded before each device, so turning notifications off or
                    // pausing them during a run stops it at the next device. Devices not yet
                    // reached are left as they were.
                    load_notification_info();
                    if (this.notification_flag == 0 || StaticServer.get_notification_pause_flag()) {
                        break;
                    }
                    // The row is read by fixed column positions. A different row layout makes
                    // these casts throw ClassCastException.
                    String address = (String) favoriteContent.get(j).get(2);
                    int port = ((Integer) favoriteContent.get(j).get(12)).intValue();
                    String username = (String) favoriteContent.get(j).get(3);
                    String password = (String) favoriteContent.get(j).get(4);
                    int sysFeatureParam = ((Integer) favoriteContent.get(j).get(13)).intValue();
                    String deviceTypeText = (String) favoriteContent.get(j).get(5);
                    String deviceModel = (String) favoriteContent.get(j).get(8);
                    String pushId = (String) favoriteContent.get(j).get(11);
                    int pns2Flag = ((Integer) favoriteContent.get(j).get(38)).intValue();
                    int p2p2Flag = ((Integer) favoriteContent.get(j).get(39)).intValue();
                    String parentDevice = (String) favoriteContent.get(j).get(37);
                    int removeFlag = ((Integer) favoriteContent.get(j).get(14)).intValue();
                    int deviceType;
                    // The device type column holds text. A non-numeric value falls back to
                    // detection from the model string in column 8.
                    try {
                        deviceType = Integer.parseInt(deviceTypeText);
                    } catch (NumberFormatException unused) {
                        deviceType = new H264Tool().check_device_type(deviceModel);
                    }
                    // Remove the existing subscription first
                    if (removeFlag != 0) {
                        // The removal cases match the subscribe switch below: types 4, 6, 7 and 8
                        // send nothing in either.
                        switch (deviceType) {
                            case 3: {
                                // Type 3 takes its PNS2 and P2P2 flags from the camera list entry
                                // named by column 18, not from this row. If no entry matches, the
                                // row values stay. An empty cursor skips the loop, because
                                // moveToFirst leaves it after the last row.
                                int camId = ((Integer) favoriteContent.get(j).get(18)).intValue();
                                DBApi dBApi = new DBApi(this);
                                dBApi.open();
                                Cursor GetOneCamList = dBApi.GetOneCamList(camId);
                                GetOneCamList.moveToFirst();
                                while (!GetOneCamList.isAfterLast()) {
                                    if (camId == GetOneCamList.getInt(0)) {
                                        pns2Flag = GetOneCamList.getInt(38);
                                        p2p2Flag = GetOneCamList.getInt(39);
                                        break;
                                    }
                                    GetOneCamList.moveToNext();
                                }
                                GetOneCamList.close();
                                dBApi.close();
                                if (pns2Flag == 1) {
                                    // Default PNS credentials are loaded lazily, only when
                                    // missing. If they are still empty after loading, the
                                    // unsubscribe is skipped without notice.
                                    if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                        load_pns_default_info();
                                    }
                                    if (this.pns_default_username != null && this.pns_default_password != null && this.pns_default_username.length() > 0) {
                                        ArrayList<String> tokens = new ArrayList<>();
                                        tokens.add(pushId);
                                        ArrayList<String> names = new ArrayList<>();
                                        // The name entry is the username and password joined by
                                        // one space; for example, "admin" and "pw" give "admin
                                        // pw". The check calls below build the same form.
                                        names.add(String.format("%s %s", new Object[]{username, password}));
                                        // Set before every call, so results come back to this
                                        // activity through its APNS2ApiListener callbacks.
                                        apns2Api.setAPNS2ApiListener(this);
                                        apns2Api.uncheck(this.pns_default_username, this.pns_default_password, tokens, names);
                                    }
                                }
                                break;
                            }
                            case 4:
                            case 6:
                            case 7:
                            case 8:
                                break;
                            case 5:
                                del_tutk_p2p_alarm("com.viewer.ipvideo", address, this.device_token);
                                break;
                            case 9: {
                                String deviceName = getDeviceName();
                                streamTool.del_dhd_alarm(address, port, username, password, this.device_token, deviceName, 30);
                                break;
                            }
                            case 10:
                                // Type 10 rows without a push id are neither removed nor added.
                                if (pushId.length() > 0) {
                                    if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                        load_pns_default_info();
                                    }
                                    new AddCloudNotification(this).onDelCloudNotification(this.ddns_url, this.pns_default_username, this.pns_default_password, this.ddns_device_unique_id, pushId);
                                }
                                break;
                            default:
                                // A PNS2 device is unsubscribed through APNS2 and skips the HTTP
                                // delete below. Every other default-type device gets the HTTP
                                // delete.
                                if (pns2Flag == 1) {
                                    if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                        load_pns_default_info();
                                    }
                                    if (this.pns_default_username != null && this.pns_default_password != null && this.pns_default_username.length() > 0) {
                                        ArrayList<String> tokens = new ArrayList<>();
                                        tokens.add(pushId);
                                        ArrayList<String> names = new ArrayList<>();
                                        names.add(String.format("%s %s", new Object[]{username, password}));
                                        apns2Api.setAPNS2ApiListener(this);
                                        apns2Api.uncheck(this.pns_default_username, this.pns_default_password, tokens, names);
                                    }
                                    break;
                                }
                                try {
                                    // A failed delete is only logged, and the pass goes on to the
                                    // subscribe step.
                                    check_alarm(address, port, username, password, "SubscribeAndroid?del=", this.device_token, "");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        // Same 3 s pause after every removal, whatever the device type.
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the directly preceding row is compared, so a device repeated after some
                    // other device is subscribed again. The removal step above runs before this
                    // check, so a repeated row still gets its own unsubscribe.
                    if (!lastAddress.equals(address) || lastPort != port || !lastUsername.equals(username) || !lastPassword.equals(password)) {
                        // Rows with no address or username are not subscribed, but they still
                        // become the last device for the duplicate check.
                        if (address != null && address.length() != 0 && username.length() != 0) {
                            switch (deviceType) {
                                case 1:
                                    // Features are probed only for rows without a parent device. A
                                    // flag found is written through update_FatherAndChild, matched
                                    // on address, port and credentials.
                                    if (parentDevice == null || parentDevice.length() == 0) {
                                        if (pns2Flag == 0) {
                                            // Column 13 is passed as decimal text.
                                            H264SysFeature sys_feature = streamTool.get_sys_feature(address, String.valueOf(port), username, password, Integer.toString(sysFeatureParam));
                                            if (sys_feature != null) {
                                                int rowId = ((Integer) favoriteContent.get(j).get(0)).intValue();
                                                DBApi dBApi = new DBApi(this);
                                                dBApi.open();
                                                if (sys_feature.pns_2_flag) {
                                                    update_FatherAndChild(dBApi, allDevices, address, port, username, password, "PNS2Flag", "1");
                                                    pns2Flag = 1;
                                                }
                                                // CheckTime is stored as the decimal string of
                                                // get_time().
                                                dBApi.UpdateCamListData(rowId, "CheckTime", String.format("%d", new Object[]{Long.valueOf(streamTool.get_time())}));
                                                dBApi.close();
                                            }
                                        }
                                        if (p2p2Flag == 0) {
                                            // P2P2 support is probed separately, and only while
                                            // this row's P2P2 flag is still 0.
                                            H264SysFeature sys_feature = streamTool.get_sys_feature(address, String.valueOf(port), username, password, Integer.toString(sysFeatureParam));
                                            if (sys_feature != null) {
                                                int rowId = ((Integer) favoriteContent.get(j).get(0)).intValue();
                                                DBApi dBApi = new DBApi(this);
                                                dBApi.open();
                                                if (sys_feature.p2p_2_flag) {
                                                    update_FatherAndChild(dBApi, allDevices, address, port, username, password, "P2P2Flag", "1");
                                                }
                                                dBApi.UpdateCamListData(rowId, "CheckTime", String.format("%d", new Object[]{Long.valueOf(streamTool.get_time())}));
                                                dBApi.close();
                                            }
                                        }
                                    }
                                    // PNS2 devices subscribe through APNS2. All others subscribe
                                    // by HTTP with this phone's device name, unlike the default
                                    // branch, which sends an empty name.
                                    if (pns2Flag == 1) {
                                        if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                            load_pns_default_info();
                                        }
                                        if (this.pns_default_username != null && this.pns_default_password != null && this.pns_default_username.length() > 0) {
                                            ArrayList<String> tokens = new ArrayList<>();
                                            tokens.add(pushId);
                                            ArrayList<String> names = new ArrayList<>();
                                            names.add(String.format("%s %s", new Object[]{username, password}));
                                            apns2Api.setAPNS2ApiListener(this);
                                            apns2Api.check(this.pns_default_username, this.pns_default_password, tokens, names);
                                        }
                                    } else {
                                        try {
                                            String deviceName = getDeviceName();
                                            check_alarm(address, port, username, password, "SubscribeAndroid?add=", this.device_token, deviceName);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                case 3: {
                                    int camId = ((Integer) favoriteContent.get(j).get(18)).intValue();
                                    DBApi dBApi = new DBApi(this);
                                    dBApi.open();
                                    Cursor GetOneCamList = dBApi.GetOneCamList(camId);
                                    GetOneCamList.moveToFirst();
                                    while (!GetOneCamList.isAfterLast()) {
                                        if (camId == GetOneCamList.getInt(0)) {
                                            pns2Flag = GetOneCamList.getInt(38);
                                            GetOneCamList.getInt(39);
                                            break;
                                        }
                                        GetOneCamList.moveToNext();
                                    }
                                    GetOneCamList.close();
                                    dBApi.close();
                                    if (pns2Flag == 1) {
                                        if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                            load_pns_default_info();
                                        }
                                        if (this.pns_default_username != null && this.pns_default_password != null && this.pns_default_username.length() > 0) {
                                            ArrayList<String> tokens = new ArrayList<>();
                                            tokens.add(pushId);
                                            ArrayList<String> names = new ArrayList<>();
                                            names.add(String.format("%s %s", new Object[]{username, password}));
                                            apns2Api.setAPNS2ApiListener(this);
                                            apns2Api.check(this.pns_default_username, this.pns_default_password, tokens, names);
                                        }
                                    }
                                    break;
                                }
                                case 4:
                                case 6:
                                case 7:
                                case 8:
                                    break;
                                case 5:
                                    add_tutk_p2p_alarm("com.viewer.ipvideo", address, this.device_token, this.device_token);
                                    break;
                                case 9: {
                                    String deviceName = getDeviceName();
                                    streamTool.add_dhd_alarm(address, port, username, password, this.device_token, deviceName, 30);
                                    break;
                                }
                                // The login is the cloud account when cloud notification is on and
                                // a cloud username is set. It falls back to the device's own
                                // credentials when that username is empty, and to the default PNS
                                // credentials when cloud notification is off. The same pair is
                                // passed both as login and as device credentials.
                                case 10:
                                    if (pushId.length() > 0) {
                                        String loginUsername;
                                        String loginPassword;
                                        if (this.cloud_notification_flag != 0) {
                                            // Cloud info is loaded only when the username is null.
                                            // An empty username is not reloaded.
                                            if (this.cloud_username == null) {
                                                load_cloud_info();
                                            }
                                            if (this.cloud_username.length() > 0) {
                                                loginUsername = this.cloud_username;
                                                loginPassword = this.cloud_password;
                                            } else {
                                                loginPassword = password;
                                                loginUsername = username;
                                            }
                                        } else {
                                            if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                                load_pns_default_info();
                                            }
                                            loginUsername = this.pns_default_username;
                                            loginPassword = this.pns_default_password;
                                        }
                                        AddCloudNotification notification = new AddCloudNotification(this);
                                        // The port goes as decimal text; for example, 8080 gives
                                        // "8080".
                                        String portText = String.format("%d", new Object[]{Integer.valueOf(port)});
                                        notification.onAddCloudNotification(this.ddns_url, loginUsername, loginPassword, this.ddns_device_unique_id, this.device_token, loginUsername, loginPassword, address, portText, "0", pushId);
                                    }
                                    break;
                                // Type 0 probes features like type 1, then falls through to the
                                // default subscription.
                                case 0:
                                    if (parentDevice == null || parentDevice.length() == 0) {
                                        if (pns2Flag == 0) {
                                            H264SysFeature sys_feature = streamTool.get_sys_feature(address, String.valueOf(port), username, password, Integer.toString(sysFeatureParam));
                                            if (sys_feature != null) {
                                                int rowId = ((Integer) favoriteContent.get(j).get(0)).intValue();
                                                DBApi dBApi = new DBApi(this);
                                                dBApi.open();
                                                if (sys_feature.pns_2_flag) {
                                                    update_FatherAndChild(dBApi, allDevices, address, port, username, password, "PNS2Flag", "1");
                                                    pns2Flag = 1;
                                                }
                                                dBApi.UpdateCamListData(rowId, "CheckTime", String.format("%d", new Object[]{Long.valueOf(streamTool.get_time())}));
                                                dBApi.close();
                                            }
                                        }
                                        if (p2p2Flag == 0) {
                                            H264SysFeature sys_feature = streamTool.get_sys_feature(address, String.valueOf(port), username, password, Integer.toString(sysFeatureParam));
                                            if (sys_feature != null) {
                                                int rowId = ((Integer) favoriteContent.get(j).get(0)).intValue();
                                                DBApi dBApi = new DBApi(this);
                                                dBApi.open();
                                                if (sys_feature.p2p_2_flag) {
                                                    update_FatherAndChild(dBApi, allDevices, address, port, username, password, "P2P2Flag", "1");
                                                }
                                                dBApi.UpdateCamListData(rowId, "CheckTime", String.format("%d", new Object[]{Long.valueOf(streamTool.get_time())}));
                                                dBApi.close();
                                            }
                                        }
                                    }
                                    // falls through to the default subscription
                                default:
                                    if (pns2Flag == 1) {
                                        if (this.pns_default_username == null || this.pns_default_username.length() == 0) {
                                            load_pns_default_info();
                                        }
                                        if (this.pns_default_username != null && this.pns_default_password != null && this.pns_default_username.length() > 0) {
                                            ArrayList<String> tokens = new ArrayList<>();
                                            tokens.add(pushId);
                                            ArrayList<String> names = new ArrayList<>();
                                            names.add(String.format("%s %s", new Object[]{username, password}));
                                            apns2Api.setAPNS2ApiListener(this);
                                            apns2Api.check(this.pns_default_username, this.pns_default_password, tokens, names);
                                        }
                                    } else {
                                        try {
                                            check_alarm(address, port, username, password, "SubscribeAndroid?add=", this.device_token, "");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                            }
                            // A 3 s pause follows every device that passes the address check,
                            // including types 4, 6, 7 and 8, which send nothing. For example, 10
                            // distinct devices take at least 30 s, plus 3 s more for each row
                            // flagged for removal. An interrupt is only logged, so the pass keeps
                            // going.
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        lastAddress = address;
                        lastUsername = username;
                        lastPort = port;
                        lastPassword = password;
                    }
                }
            }
        }
        // Runs on every path: when no token could be loaded, when notifications are off or paused,
        // and when the loop stops early.
        GetAlarmThreadFunc();
    }

    /**
     * Removes alarm subscriptions for every favorite device, using a method chosen by device type.
     * It blocks for about 3 seconds per handled device, so it belongs on a worker thread. It stops
     * early on pause or when notifications turn back on.
     */
    public void DelAlarmThreadFunc()
    {
        if(device_token.length()==0) {
            load_device_token();
        }
        if(device_token.length()>0)
        {
            StreamTool st=new StreamTool();
            ArrayList<ArrayList<Object>> fav_list=set_favorite();

            int i;
            String uid="";
            String name="";
            String location="";
            int channel=0, protocol_type=0;
            String type_string="", ddns_url="";
            int push_flag=0, p2p_flag=0;
            String pns_device_unique_id="";

            APNS2Api api = new APNS2Api(this);
            for(i=0;i<fav_list.size();i++)
            {
                // Deletion continues only while notification_flag stays 0. It is re-read for every
                // device below.
                if(notification_flag!=0)break;
                if(StaticServer.get_notification_pause_flag())break;
                ArrayList<ArrayList<Object>> av_list=set_favorite_content((int)fav_list.get(i).get(0));

                // These are reset for each favorite group. Only consecutive repeats within one
                // group are skipped.
                String pre_uid="", pre_name="", pre_location="";
                int pre_id=0;
                int n;

                for(n=0;n<av_list.size();n++)
                {
                    if(StaticServer.get_notification_pause_flag())break;
                    load_notification_info();
                    if(notification_flag!=0)break;
                    uid=(String)av_list.get(n).get(2);
                    channel=(int)av_list.get(n).get(12);
                    name=(String)av_list.get(n).get(3);
                    location=(String)av_list.get(n).get(4);
                    protocol_type=(int)av_list.get(n).get(13);
                    type_string=(String)av_list.get(n).get(5);
                    ddns_url=(String)av_list.get(n).get(8);

                    pns_device_unique_id=(String)av_list.get(n).get(11);
                    push_flag=(int)av_list.get(n).get(38);
                    p2p_flag=(int)av_list.get(n).get(39);

                    //////////////////////////////////////////////////////////////////////
                    // If the current device is the same device as before,
                    // no additional work will be performed.
                    //////////////////////////////////////////////////////////////////////
                    boolean same_device_flag=true;
                    if(!pre_uid.equals(uid))same_device_flag=false;
                    if(pre_id!=channel)same_device_flag=false;
                    if(!pre_name.equals(name))same_device_flag=false;
                    if(!pre_location.equals(location))same_device_flag=false;

                    if(same_device_flag==true) {
                        continue;
                    }

                    // The previous values are recorded before the empty uid/name check. A blank
                    // row still becomes the "previous" device for the next row.
                    pre_uid=uid;
                    pre_id=channel;
                    pre_name=name;
                    pre_location=location;

                    if(uid==null||uid.length()==0||name.length()==0)continue;

                    int ptype;
                    try {
                        // Column 5 holds the numeric device type. When it is not a number, the
                        // type is derived from the DDNS URL.
                        ptype=Integer.parseInt(type_string);
                    } catch (NumberFormatException nfe) {
                        ptype=new H264Tool().check_device_type(ddns_url);
                    }

                    switch(ptype)
                    {
                        case 3:
                        {
                            DBApi dbapi = new DBApi(this);
                            int cam_index=(int)av_list.get(n).get(18);
                            dbapi.open();
                            // The flags from the database row whose column 0 equals cam_index
                            // override the values read from av_list columns 38/39.
                            Cursor curAV=dbapi.GetOneCamList(cam_index);
                            curAV.moveToFirst();
                            while(curAV.isAfterLast() == false)
                            {
                                if(cam_index==curAV.getInt(0))
                                {
                                    push_flag=curAV.getInt(38);
                                    p2p_flag=curAV.getInt(39);
                                    break;
                                }
                                curAV.moveToNext();
                            }
                            curAV.close();
                            dbapi.close();

                            if(push_flag==1)
                            {
                                if(pns_default_username==null||pns_default_username.length()==0)
                                    load_pns_default_info();

                                if(pns_default_username!=null&&pns_default_password!=null&&pns_default_username.length()>0) {
                                    ArrayList<String> pns_device_list = new ArrayList<String>();
                                    pns_device_list.add(pns_device_unique_id);
                                    ArrayList<String> pns_title_list = new ArrayList<String>();
                                    pns_title_list.add(String.format("%s %s", name, location));
                                    api.setAPNS2ApiListener(this);
                                    api.uncheck(pns_default_username, pns_default_password, pns_device_list, pns_title_list);
                                }
                            }
                        }
                        break;
                        // Types 4, 6, 7 and 8 have no deletion step.
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                            break;
                        case 5:
                            del_tutk_p2p_alarm("YOUR_TUTK_APP_ID", uid, device_token);
                            break;
                        case 9:
                            // Type 9 deletion goes through StreamTool and includes this device's
                            // name.
                            st.del_dhd_alarm(uid, channel, name, location, device_token, getDeviceName(), 30);
                            break;
                        case 10:
                        {
                            // Cloud removal happens only for devices that have a PNS unique id.
                            if(pns_device_unique_id.length()>0)
                            {
                                if(pns_default_username==null||pns_default_username.length()==0)
                                    load_pns_default_info();

                                AddCloudNotification addcloud=new AddCloudNotification(this);
                                // This uses the fields this.ddns_url and ddns_device_unique_id,
                                // not the row's ddns_url local that shadows the field.
                                addcloud.onDelCloudNotification(this.ddns_url, pns_default_username, pns_default_password, ddns_device_unique_id, pns_device_unique_id);
                            }
                        }
                        break;
                        default:
                            // Devices with push_flag 1 are unsubscribed through APNS2Api. The
                            // others are unsubscribed through check_alarm with the "del" tag.
                            if(push_flag==1)
                            {
                                if(pns_default_username==null || pns_default_username.length()==0)
                                    load_pns_default_info();

                                if(pns_default_username!=null&&pns_default_password!=null&&pns_default_username.length()>0)
                                {
                                    ArrayList<String> pns_device_list=new ArrayList<String>();
                                    pns_device_list.add(pns_device_unique_id);
                                    ArrayList<String> pns_title_list=new ArrayList<String>();
                                    String pns_title=String.format("%s %s", name, location);
                                    pns_title_list.add(pns_title);

                                    api.setAPNS2ApiListener(this);
                                    api.uncheck(pns_default_username, pns_default_password, pns_device_list, pns_title_list);
                                }
                            }
                            else
                            {
                                try {
                                    String tmp_uid=uid;
                                    int tmp_channel=channel;

                                    String tag_string="SubscribeAndroid?del=";
                                    String ddns_unique_id="";
                                    check_alarm(tmp_uid, tmp_channel, name, location, tag_string, device_token, ddns_unique_id);
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }

                    try
                    {
                        // Skipped rows reach "continue" before this, so only handled devices cost
                        // the 3-second pause. An interrupt is logged and the loop goes on.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void load_ai_snapshot()
    {
        // The flag is only set inside the worker once it runs. A second call made before that
        // still passes this check, and then waits on the join below.
        if(check_ai_snapshot_flag==false)
        {
            // Wait for the previous snapshot check to finish before starting a new one
            if(check_ai_snapshot_thread!=null)
            {
                try {
                    check_ai_snapshot_thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                check_ai_snapshot_thread=null;
            }
            check_ai_snapshot_thread=new Thread() {
                public void run() {
                    CheckAISnapshotThreadFunc();
                }
            };
            check_ai_snapshot_thread.start();
        }
    }

    /**
     * Does nothing, and leaves check_ai_snapshot_flag false, when there is no device token.
     * Otherwise it walks every stored alarm, either decoding its AI data or requesting a snapshot.
     */
    public void CheckAISnapshotThreadFunc()
    {
        if(device_token.length()>0) {
            check_ai_snapshot_flag=true;
            DBApi dbapi=new DBApi(this);
            dbapi.open();

            APNS2Api api=new APNS2Api(this);
            StreamTool st=new StreamTool();
            // With the usual data directory "/data", this gives "/data/data/<package>/ai".
            String snapshot_file_path="/data"+ Environment.getDataDirectory().getAbsolutePath() + "/"+getPackageName()+"/ai";

            File fileDir=new File(snapshot_file_path);
            if(!fileDir.exists())fileDir.mkdirs();

            ArrayList<ArrayList<Object>> alarm_list=set_alarm_list();
            for(int i=0;i<alarm_list.size();i++)
            {
                int rowID=(int)alarm_list.get(i).get(0);
                String type_name=(String)alarm_list.get(i).get(9);
                // By set_alarm_list's layout, index 11 is the AISnapURL column and index 12 is the
                // AIEvent column. So call_id holds AISnapURL and aiSnapshotURL holds AIEvent.
                String call_id=(String)alarm_list.get(i).get(11);
                String uuid=(String)alarm_list.get(i).get(1);
                String aiSnapshotURL=(String)alarm_list.get(i).get(12);
                if(aiSnapshotURL.length()>0)
                {
                    AIObjectList desc_list=st.decode_im(aiSnapshotURL);
                    if(desc_list!=null)
                    {
                        if(desc_list.desc_list!=null)
                        {
                            String event_str="";
                            // event_str starts as the first object's text and is then replaced by
                            // each later object whose behavior_id is non-zero. For ids 0, 5, 0,
                            // the second object's text wins.
                            for (int n=0;n<desc_list.desc_list.size();n++) {
                                AIObjectData object = desc_list.desc_list.get(n);
                                String str=st.getAIEventShowStr(object);
                                if(n==0)
                                {
                                    event_str=str;
                                }
                                else
                                {
                                    if(object.behavior_id!=0)event_str=str;
                                }
                            }

                            // Only rows whose column-1 value is exactly "AI Event" get a new
                            // TypeName, and only with non-empty text.
                            if(uuid.equals("AI Event")) {
                                if(event_str.length()>0)
                                    update_alarm_database(dbapi, rowID, "TypeName", event_str);
                            }
                        }

                        // A value is fetched only when its length is 16 to 19 inclusive. A
                        // 20-character value instead stores the decoded uuid into AISnapURL and
                        // moves to the next row.
                        if(call_id.length()<16||call_id.length()>=20)
                        {
                            if(desc_list.uuid.length()>0)
                                update_alarm_database(dbapi, rowID, "AISnapURL", desc_list.uuid);
                            continue;
                        }

                        // A download is requested only when the decoded data carries a user name.
                        if(desc_list.user!=null&&desc_list.user.length()>0)
                        {
                            String filename=snapshot_file_path+"/"+call_id+".tmp";
                            File f=new File(snapshot_file_path, call_id+".tmp");
                            // An existing .tmp file for this value is never requested again.
                            if(!f.exists())
                            {
                                String auth_id=desc_list.user;
                                String auth_pwd=desc_list.pass;

                                String url_string="https://snapshots.example/pns/getimg?"+call_id;
                                CloudApi api_snapshot=new CloudApi(this);
                                api_snapshot.setCloudApiListener(this);
                                api_snapshot.download_snapshot(auth_id, auth_pwd, url_string, filename);
                                // The flag is persisted as 1 on each download request. The
                                // download result arrives through the CloudApiListener callbacks.
                                insertAlarmEvent_flag=1;
                                save_insertAlarmEvent(insertAlarmEvent_flag);
                            }
                        }
                    }
                }
                else
                {
                    if(call_id.length()<16||call_id.length()>=20)continue;

                    if(pns_default_username==null || pns_default_username.length()==0)
                        load_pns_default_info();

                    if(pns_default_username!=null&&pns_default_password!=null&&pns_default_username.length()>0)
                    {
                        ArrayList<String> pns_title_list=new ArrayList<String>();
                        pns_title_list.add(type_name);
                        ArrayList<String> pns_device_list=new ArrayList<String>();
                        pns_device_list.add(call_id);
                        api.setAPNS2ApiListener(this);
                        api.snapshot(pns_default_username, pns_default_password, pns_title_list, pns_device_list);
                    }

                    // Only the first 15 rows (i from 0 to 14) pause 3 seconds after a snapshot
                    // request. For example, i=14 gives 15<16 and sleeps, while i=15 is sent at
                    // once.
                    if(i+1<16)
                    {
                        try
                        {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The database stays open for the whole loop because update_alarm_database writes
            // through it.
            dbapi.close();
            check_ai_snapshot_flag=false;
        }
    }

    /**
     * Each row becomes 13 entries. Indices 0 to 10 are columns 0 to 10 in order, then AISnapURL,
     * then AIEvent. An empty table returns an empty list without opening a cursor.
     */
    ArrayList<ArrayList<Object>> set_alarm_list() {
        ArrayList<ArrayList<Object>> array = new ArrayList<ArrayList<Object>>();
        DBApi dbapi=new DBApi(this);
        dbapi.open();

        int length=dbapi.GetAlarmListLength();
        if(length!=0) {
            Cursor cur = dbapi.GetAlarmList();
            cur.moveToFirst();
            while (cur.isAfterLast() == false) {
                ArrayList<Object> list = new ArrayList<Object>();
                int rowID=cur.getInt(0);
                list.add(rowID);

                String id=cur.getString(1);
                list.add(id);

                String date=cur.getString(2);
                list.add(date);

                String alarm_title=cur.getString(3);
                list.add(alarm_title);

                String alarm_location=cur.getString(4);
                list.add(alarm_location);

                int time=cur.getInt(5);
                list.add(time);

                String typeid=cur.getString(6);
                list.add(typeid);
                list.add(cur.getInt(7));
                list.add(cur.getInt(8));

                String type_alarm=cur.getString(9);
                list.add(type_alarm);
                list.add(cur.getInt(10));

                // Both columns must exist, because getColumnIndex returns -1 for a missing name.
                String ai_snap_url=cur.getString(cur.getColumnIndex("AISnapURL"));
                String ai_event=cur.getString(cur.getColumnIndex("AIEvent"));
                list.add(ai_snap_url);
                list.add(ai_event);
                array.add(list);

                cur.moveToNext();
            }
            cur.close();
        }
        dbapi.close();
        return array;
    }

    /**
     * ai_flag is the column name to update. The caller owns dbapi and must have opened it.
     */
    void update_alarm_database(DBApi dbapi, int rowID, String ai_flag, String ai_event_str)
    {
        dbapi.UpdateAlarmDataForRowID(rowID, ai_flag, ai_event_str);
    }

    /**
     * commit() writes synchronously, so callers should be off the UI thread.
     */
    private void save_insertAlarmEvent(int flag) {
        SharedPreferences sp = getSharedPreferences("LILIN_H264_INITINFO", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("h264_info_insert_alarm_event_flag", flag);
        editor.commit();
    }

    /**
     * Fetches alarms for every favorite device, using a method chosen by device type.
     * check_get_alarm_flag is true while it runs, and it blocks about 3 seconds per handled
     * device.
     */
    public void GetAlarmThreadFunc()
    {
        // Type 3 devices without push are connected only once per run per uid, even when the uid
        // appears in several groups.
        ArrayList<String> notification_uid_list=new ArrayList<String>();
        ArrayList<String> notification_display_list=new ArrayList<String>();
        if(device_token.length()==0)load_device_token();
        if(device_token.length()>0)
        {
            check_get_alarm_flag=true;
            ArrayList<ArrayList<Object>> fav_list = set_favorite();

            String uid="", name="";
            int channel=0;
            int i, n;
            String type_string;
            int ptype;
            String pns_device_unique_id="";
            int push_flag=0, p2p_flag=0;
            String p2p_server_addr="";

            // Unlike DelAlarmThreadFunc, these are declared outside both loops. The duplicate
            // check therefore carries across favorite groups.
            String pre_uid="", pre_name="", pre_location="";
            int pre_channel=0;

            APNS2Api api=new APNS2Api(this);
            // Fetching runs only while notification_flag is non-zero, the opposite of
            // DelAlarmThreadFunc.
            for(i=0;i<fav_list.size() && notification_flag!=0;i++)
            {
                if(StaticServer.get_notification_pause_flag())break;
                int fav_id=(int)fav_list.get(i).get(0);
                ArrayList<ArrayList<Object>> av_list=set_favorite_content(fav_id);
                for(n=0;n<av_list.size();n++)
                {
                    if(StaticServer.get_notification_pause_flag())break;
                    load_notification_info();
                    if(notification_flag==0)break;
                    uid=(String)av_list.get(n).get(2);
                    channel=(int)av_list.get(n).get(12);
                    name=(String)av_list.get(n).get(3);
                    String location=(String)av_list.get(n).get(4);
                    int protocol_type=(int)av_list.get(n).get(13);
                    type_string=(String)av_list.get(n).get(5);
                    String ddns_url=(String)av_list.get(n).get(8);
                    pns_device_unique_id=(String)av_list.get(n).get(11);
                    push_flag=(int)av_list.get(n).get(38);
                    p2p_flag=(int)av_list.get(n).get(39);
                    p2p_server_addr=(String)av_list.get(n).get(37);
                    int ui_hidden_flag=(int)av_list.get(n).get(14);

                    try {
                        ptype=Integer.parseInt(type_string);
                    } catch (NumberFormatException nfe) {
                        H264Tool h264tool = new H264Tool();
                        ptype = h264tool.check_device_type(ddns_url);
                    }

                    // Hidden devices are only handled for type 3
                    if(ui_hidden_flag!=0&&ptype!=3)continue;

                    boolean same_device_flag=true;
                    if(!pre_uid.equals(uid))same_device_flag=false;
                    if(pre_channel!=channel)same_device_flag=false;
                    if(!pre_name.equals(name))same_device_flag=false;
                    if(!pre_location.equals(location))same_device_flag=false;

                    if(same_device_flag==true)continue;

                    pre_uid=uid;
                    pre_channel=channel;
                    pre_name=name;
                    pre_location=location;
                    if(uid==null||uid.length()==0||name.length()==0)continue;

                    switch (ptype)
                    {
                        case 3:
                        {
                            if(device_token.length()>0)
                            {
                                DBApi dbapi=new DBApi(this);
                                int cam_index=(int)av_list.get(n).get(18);
                                dbapi.open();
                                Cursor curAV = dbapi.GetOneCamList(cam_index);
                                curAV.moveToFirst();
                                while (curAV.isAfterLast() == false) {
                                    if(cam_index==curAV.getInt(0))
                                    {
                                        push_flag=curAV.getInt(38);
                                        p2p_flag=curAV.getInt(39);
                                        break;
                                    }
                                    curAV.moveToNext();
                                }
                                curAV.close();
                                dbapi.close();

                                if(push_flag==1)
                                {
                                    if(pns_default_username==null || pns_default_username.length()==0)
                                        load_pns_default_info();

                                    if(pns_default_username!=null&&pns_default_password!=null&&pns_default_username.length()>0) {
                                        ArrayList<String> pns_device_list = new ArrayList<String>();
                                        pns_device_list.add(pns_device_unique_id);
                                        ArrayList<String> pns_title_list = new ArrayList<String>();
                                        pns_title_list.add(String.format("%s %s", name, location));
                                        api.setAPNS2ApiListener(this);
                                        api.log(pns_default_username, pns_default_password, pns_device_list, pns_title_list);
                                    }
                                }
                                else
                                {
                                    boolean check_exist_flag=false;
                                    for(int k=0;k<notification_uid_list.size();k++)
                                    {
                                        if(uid.equals(notification_uid_list.get(k)))
                                        {
                                            check_exist_flag=true;
                                            break;
                                        }
                                    }
                                    if(check_exist_flag==false)
                                    {
                                        notification_uid_list.add(uid);
                                        // Stores the 1-based group index, for example "1" for the
                                        // first group. It is only used for the size check at the
                                        // end.
                                        notification_display_list.add(String.format("%d", i+1));
                                        int[] connect_info=new int[32];
                                        for(int t=0;t<32;t++)connect_info[t]=0;
                                        // The P2P path runs only when a server exists, the uid is
                                        // not the server's own id, and p2p_flag is 0.
                                        if(p2p_server!=null && !StaticServer.p2p_get_id().equals(uid) && p2p_flag==0)
                                        {
                                            // The command lock is held across the 1-second pause
                                            // and the connect, and is released right after
                                            // connect.
                                            p2p_server.P2P_command_lock();
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            p2p_server.P2P_connect(this, uid, name, location, connect_info);
                                            p2p_server.P2P_command_unlock();
                                            // A server lookup is made only when the row has no
                                            // stored server address (column 37).
                                            if (p2p_server_addr == null || p2p_server_addr.length() == 0)
                                                p2p_server.P2P_get_server(this, uid, fav_id, 0, p2p_flag);
                                            // P2P_add_alarm is sent once per device in this
                                            // activity's lifetime.
                                            if (!p2p_add_list.contains(uid)) {
                                                p2p_add_list.add(uid);
                                                p2p_server.P2P_add_alarm(this, uid,
                                                        this.device_token, p2p_flag);
                                            }
                                            if (notification_flag != 0)
                                                p2p_server.P2P_get_alarm(this, uid,
                                                        this.device_token, p2p_flag);
                                            else
                                                p2p_server.P2P_del_alarm(this, uid,
                                                        this.device_token, p2p_flag);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                        // Types 4 to 9 have no fetch step, although types 5 and 9 are handled when
                        // deleting.
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            break;
                        default:
                            if(push_flag==1)
                            {
                                if(pns_default_username==null || pns_default_username.length()==0)
                                    load_pns_default_info();

                                if(pns_default_username!=null&&pns_default_password!=null&&pns_default_username.length()>0)
                                {
                                    ArrayList<String> pns_device_list=new ArrayList<String>();
                                    pns_device_list.add(pns_device_unique_id);
                                    ArrayList<String> pns_title_list=new ArrayList<String>();
                                    pns_title_list.add(String.format("%s %s", name, location));
                                    api.setAPNS2ApiListener(this);
                                    api.log(pns_default_username, pns_default_password, pns_device_list, pns_title_list);
                                }
                            }
                            else {
                                try {
                                    String tmp_uid=uid;
                                    int tmp_channel=channel;
                                    String tag_string="SubscribeAndroid?get=";

                                    String ddns_unique_id="";
                                    String alarm_data = check_alarm(tmp_uid, tmp_channel, name, location, tag_string, device_token, ddns_unique_id);

                                    // An empty reply means no new alarms. Otherwise the JSON is
                                    // stored using ctx, which must already be set.
                                    if(alarm_data.length()>0) {
                                        StreamTool st = new StreamTool();
                                        st.AddAlarmJson(ctx, alarm_data);
                                    }
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }

                    try
                    {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if(notification_display_list.size()>0)
            {
                notification_uid_list.clear();
                notification_display_list.clear();
            }
            check_get_alarm_flag=false;
        }
    }

    /**
     * Polls once per second until check_alarm_flag is cleared. Interrupts do not end the loop.
     */
    public void CheckAddAlarmThreadFunc()
    {
        check_alarm_flag=true;
        while(check_alarm_flag)
        {
            if(StaticServer.get_main_check_notification_flag())
            {
                load_notification_flag();
                if(notification_flag!=0&&StaticServer.get_check_notification_flag())
                {
                    // The shared flag is cleared before starting the thread, so each request
                    // starts at most one AddAlarmThreadFunc.
                    StaticServer.set_check_notification_flag(false);
                    new Thread() {
                        public void run() {
                            AddAlarmThreadFunc();
                        }
                    }.start();
                }
            }

            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void x2lib_DoEventCallFunction(long mode, int arg1, int arg2, byte[] data) {
		switch ((int) mode) {
			case 99:
				X2Server x2_server = StaticServer.x2_server;
				break;
		}
	}

	@Override
	public void x2lib_P2PGetAlarm(String data) {
		StreamTool st = new StreamTool();
		st.Add_PNS2_Alarm(ctx, data);
	}

	@Override
	public void p2p_server_callback(String uid, H264SysFeature sysfeature, int camID) {

		if (sysfeature == null)
			return;
		// Only devices reporting PNS2 or P2P2 support are recorded.
		if (sysfeature.pns_2_flag || sysfeature.p2p_2_flag) {
			ArrayList<ArrayList<Object>> camdata = set_favorite_content(camID);
			ArrayList<ArrayList<Object>> camlist = get_all_device();

			for (int i = 0; i < camdata.size(); i++) {
				// Row fields used here are 0 row id, 2 UID, 3 IP address, 4 MAC and 12 father id.
				// Only the first row with a matching UID is updated, and the database is opened
				// and closed for that row alone.
				String favorite_uid = (String) camdata.get(i).get(2);
				if (favorite_uid.equals(uid) == true) {
					int father_id = (int) camdata.get(i).get(12);
					String ipaddress = (String) camdata.get(i).get(3);
					String mac = (String) camdata.get(i).get(4);

					DBApi dbApi = new DBApi(this);
					dbApi.open();
					if (sysfeature.pns_2_flag) {
						update_FatherAndChild(dbApi, camlist, uid, father_id, ipaddress, mac, "PNS2Flag", "1");
					}

					if (sysfeature.p2p_2_flag) {
						update_FatherAndChild(dbApi, camlist, uid, father_id, ipaddress, mac, "P2P2Flag", "1");
					}

					// CheckTime is stored as the decimal text of get_time().
					long mtime = new StreamTool().get_time();
					String time = String.format("%d", mtime);

					dbApi.UpdateCamListData((int) camdata.get(i).get(0), "CheckTime", time);
					dbApi.close();
					break;
				}
			}
		}
	}

	@Override
	public void p2p_alarm_callback(String str, String data) {

		StreamTool st = new StreamTool();
		st.Add_PNS2_Alarm(ctx, data);
	}

	@Override
	public void get_alarmmotion_callback(H264Motion h264motion, String uid, int number, String ip, String url, int port,
										 String Mac, int ch, int dtype) {

		load_local_area_network_mode();

		// Local alarms are handled only in local area network mode with notification_flag
		// non-zero. load_local_area_network_mode runs on every call, before the mode is tested.
		if (!local_area_network_mode || notification_flag == 0) {
			return;
		}

		// Returns before any work when no alarm source is set.
		if ((h264motion.MotionDetect == 0) &&
				(h264motion.AlarmInputDetect == 0) &&
				(h264motion.AlarmInput2Detect == 0) &&
				(h264motion.AudioDetect == 0) &&
				(h264motion.TemperDetect == 0) &&
				(h264motion.FaceDetectNumber == 0) &&
				(h264motion.AlarmOutputStatus == 0)) {
			return;
		}

		boolean[] haveAlarm = new boolean[7];
		for (int x = 0; x < 7; x++) {
			haveAlarm[x] = false;
		}

		if (h264motion.MotionDetect != 0) {
			haveAlarm[0] = true;
		}

		// alarmnum and alarm_name are shared by every source, so the last non-zero source in this
		// order wins. With AudioDetect and FaceDetectNumber both set, alarmnum ends as 3 and every
		// flagged slot reports "Face". Reordering these blocks changes which event type is
		// reported.
		int alarmnum = 0;

		if (h264motion.AlarmInputDetect != 0) {
			haveAlarm[1] = true;
			alarmnum = 4;
		}

		String alarm_name = "";
		if (h264motion.AlarmInput2Detect != 0) {
			haveAlarm[2] = true;
			// With 9999 the switch below leaves alarm_name as set here. Alarm Output is checked
			// later, so it overrides Alarm Input when both are set.
			alarmnum = 9999;
			alarm_name = "Alarm Input";
		}

		if (h264motion.AudioDetect != 0) {
			haveAlarm[3] = true;
			alarmnum = 2;
		}

		if (h264motion.TemperDetect != 0) {
			haveAlarm[4] = true;
			alarmnum = 1;
		}

		if (h264motion.FaceDetectNumber != 0) {
			haveAlarm[5] = true;
			alarmnum = 3;
		}

		if (h264motion.AlarmOutputStatus != 0) {
			haveAlarm[6] = true;
			alarmnum = 9999;
			alarm_name = "Alarm Output";
		}

		StreamTool st = new StreamTool();

		long nowTime = st.get_time();
		String date_filter = "";
		String time_filter = "";
		for (int xx = 0; xx < 7; xx++) {
			if (haveAlarm[xx] == true) {
				// Each source slot is throttled on its own: a slot reports only when more than
				// 20000 get_time units have passed since it last fired. getalarmmoiton_old_t must
				// hold at least 7 entries.
				long time_set = nowTime - getalarmmoiton_old_t[xx];
				if (time_set > 20000) {
					String date = h264motion.CamTime;
					// CamTime is read as "date time" with a dash-separated date. For example
					// "2018-01-02 12:11:11" gives date_filter "2018/01/02" and time_filter
					// "12:11:11". A date without three dash parts is kept as it is.
					String[] CamTime = date.split(" ");
					if (CamTime.length >= 2) {
						String temp = CamTime[0];
						String[] temp_array = temp.split("-");
						if (temp_array.length >= 3) {
							temp = String.format("%s/%s/%s", temp_array[0], temp_array[1], temp_array[2]);
						}
						date_filter = temp;
						time_filter = CamTime[1];
					} else {
						date_filter = "";
						time_filter = "";
					}

					switch (alarmnum) {
						case 1:
							alarm_name = "Tampering";
							break;
						case 2:
							alarm_name = "Audio";
							break;
						case 3:
							alarm_name = "Face";
							break;
						case 4:
							alarm_name = "Digital Input";
							break;
						case 5:
							alarm_name = "Color and Fence";
							break;
						case 6:
							alarm_name = "Virtual Fence";
							break;
						case 7:
							alarm_name = "Smart Event";
							break;
						case 8:
							alarm_name = "AI Event";
							break;
						case 9999:
							break;
						default:
							alarm_name = "Alarm/Motion";
							break;
					}

					// data format: [IPCam] <date> <time> <event>@$mc=<mac>,ch=<channel>,de=0,tp=<type>$@

					String data = String.format("[%s] %s %s %s@$mc=%s,ch=%d,de=0,tp=%d$@", "IPCam", date_filter, time_filter,
							alarm_name, Mac, ch, alarmnum);

					// Without both a date and a time nothing is shown or stored. The slot's
					// timestamp below is still refreshed, so such an event also starts a new
					// throttle window.
					if (date_filter.length() > 0 && time_filter.length() > 0) {
						lilinNotification("IPVideo", data, nm_NotificationManager, i_Notification);

						// check_db keeps an event with the same MAC, date, time, channel and name
						// from being stored twice. The notification above is posted either way.
						if (false == st.check_db(ctx, Mac, date_filter, time_filter, ch, alarm_name)) {
							st.add_alarm(ctx, alarm_name, date_filter, time_filter, uid, number, "", 0, ch, Mac, "", "");
							st.save_alarm_info(ctx, 1);
						}
					}
					getalarmmoiton_old_t[xx] = nowTime;
				}
			}
		}
	}

	String get_new_favorite_name() {
		boolean same_flag = false;
		String name = "";

		ArrayList<ArrayList<Object>> live_data = LiveActivity.set_favorite_live(this);
		int sum_id = live_data.size();

		// Numbering starts after the current view count and moves up until the name is unused.
		// With views "My View - 1", "My View - 4" and "Home", it tries 4, finds it taken, and
		// returns "My View - 5".
		do {
			same_flag = false;
			sum_id++;
			name = String.format("My View - %d", sum_id);
			for (int i = 0; i < live_data.size(); i++) {
				String temp_name = (String) live_data.get(i).get(1);
				if (temp_name.equals(name) == true) {
					same_flag = true;
					break;
				}
			}
		} while (same_flag);

		return name;
	}

	public void HideSoftKeyBoard() {
		// The keyboard is hidden through the focused view's window token, so nothing happens when
		// no view has focus.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	void done_button_click() {
		DBApi dbApi = new DBApi(this);
		dbApi.open();
		add_favorite_data(dbApi, name_edittext.getText().toString(), Integer.parseInt(division_button.getText().toString()), 4);
		dbApi.close();

		set_devices();
		OpenList();
	}

	void add_favorite_button_click() {
		dialog = new Dialog(this, R.style.DialogNotTitle);
		dialog.setContentView(R.layout.dialog_new_view);
		TextView custom_title = dialog.findViewById(R.id.tv_editdialog_title);
		TextView custom_title_2 = dialog.findViewById(R.id.tv_editdialog_title2);

		name_edittext = dialog.findViewById(R.id.name_edittext);
		name_edittext.setText(get_new_favorite_name());

		Button cancel_button = dialog.findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				HideSoftKeyBoard();
			}
		});

		division_button = dialog.findViewById(R.id.division_button);
		// Default division is 16 when ahdpro_flag or ipvideo_flag is set. Otherwise it is 8 for
		// WindowDivisionMode 0 and 16 for any other mode.
		if (ahdpro_flag || ipvideo_flag) {
			division_button.setText("16");
		} else {
			if (WindowDivisionMode == 0) {
				division_button.setText("8");
			} else {
				division_button.setText("16");
			}
		}

		division_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				int select_item = 0;
				int now_select_int = Integer.valueOf(division_button.getText().toString());

				// Maps the current count to its index in R.array.select_dvrnumber, assuming the
				// array lists 1, 4, 6, 8, 12 and 16 in that order. Any other count selects index
				// 3.
				switch (now_select_int) {
					case 1:
						select_item = 0;
						break;
					case 4:
						select_item = 1;
						break;
					case 6:
						select_item = 2;
						break;
					case 8:
						select_item = 3;
						break;
					case 12:
						select_item = 4;
						break;
					case 16:
						select_item = 5;
						break;
					default:
						select_item = 3;
						break;
				}

				builder.setSingleChoiceItems(R.array.select_dvrnumber, select_item, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						// The chosen entry becomes the button text, which done_button_click parses
						// with Integer.parseInt, so every array entry must be numeric.
						String[] division_number = getResources().getStringArray(R.array.select_dvrnumber);
						division_button.setText(division_number[item]);
						dialog.cancel();
					}
				});

				AlertDialog alert = builder.create();
				alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alert.show();
			}
		});

		Button done_button = dialog.findViewById(R.id.done_button);
		done_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				done_button_click();
				dialog.dismiss();
				HideSoftKeyBoard();
			}
		});

		dialog.show();
	}

	void add_device_button_click() {
		Bundle info = new Bundle();
		Intent i = new Intent();
		info.putInt("p2p_mode", 0);
		info.putInt("edit_mode", 0);
		i.putExtras(info);
		i.setClass(ctx, ManuallyAddActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// Request code 14. onActivityResult refreshes the device list only when return_value is 4.
		startActivityForResult(i, 14);
	}

	void logon_button_click() {
		Bundle info = new Bundle();
		Intent i = new Intent();
		info.putInt("Func", 0);
		i.putExtras(info);
		i.setClass(this, ActivityCloudUpDn.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(i);
	}

	void no_logon_button_click() {
		logon_layout.setVisibility(View.INVISIBLE);
		logon_flag = 1;
		save_logon_flag();
	}

	public void load_device_token() {
		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, 0);
		// An absent token loads as an empty string.
		device_token = pref.getString("system_info_device_token", "");
	}

	public void load_logon_flag() {
		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, 0);
		logon_flag = pref.getInt("system_info_logon", 0);

		Log.d("[MainActivity]", "################cooper logon_flag " + logon_flag);
	}

	void tutk_test() {
		load_device_token();

		TUTKPush tutkPush = new TUTKPush();
		String UID = "YOUR_TUTK_UID";

		// the device token is masked so it never reaches the log
		String Notification_str = String.format("######## BundleID %s UID %s Device_Token %s UDID %s", "com.viewer.ipvideo", UID, "***", "***");

		Log.d("", Notification_str);

		// The push event is sent only when a device token has been stored.
		if (device_token.length() > 0) {
			tutkPush.event(UID);
		}
	}

	void db_test() {
		DBApi dbApi = new DBApi(this);
		dbApi.open();

		add(dbApi);

		dbApi.close();
	}

	private void query(DBApi dbApi) {
		int index;

		if (dbApi.GetAlarmListLength() != 0) {
			Cursor cursor = dbApi.GetAlarmList();
			for (cursor.moveToFirst(); !(cursor.isAfterLast()); cursor.moveToNext()) {
			}
			cursor.close();
		}

		if (dbApi.GetFavoriteListLength() != 0) {
			Cursor cursor = dbApi.GetFavoriteList();
			for (cursor.moveToFirst(); !(cursor.isAfterLast()); cursor.moveToNext()) {
			}
			cursor.close();
		}

		for (int i = 1; i < 6; i++) {
			if (dbApi.GetFavoriteContentLength(i) != 0) {
				Cursor cursor = dbApi.GetFavoriteContent(i);
				cursor.moveToFirst();
				for (index = 0; index < 23; index++) {
				}
				for (; !(cursor.isAfterLast()); cursor.moveToNext()) {
				}
				cursor.close();
			}
		}

		if (dbApi.GetCamFatherListLength() != 0) {
			Cursor cursor = dbApi.GetCamFatherList();
			for (cursor.moveToFirst(); !(cursor.isAfterLast()); cursor.moveToNext()) {
			}
			cursor.close();
		}

		if (dbApi.GetCamChildListLength(5) != 0) {
			Cursor cursor = dbApi.GetCamChildList(5);
			for (cursor.moveToFirst(); !(cursor.isAfterLast()); cursor.moveToNext()) {
			}
			cursor.close();
		}

		if (dbApi.GetCamAllListLength() != 0) {
			Cursor cursor = dbApi.GetCamAllList();
			for (cursor.moveToFirst(); !(cursor.isAfterLast()); cursor.moveToNext()) {
				for (index = 0; index < 23; index++) {
				}
			}
			cursor.close();
		}
	}

	private void delete(DBApi dbApi) {
		dbApi.DelAllAlarmList();
		dbApi.DelAllCamList();
		dbApi.DelAllFavoriteList();
		dbApi.DelAllFavoriteContent();
	}

	/**
	 * Inserts fixed sample rows: five alarms, five favorites with five content rows each, and five
	 * cameras. A further five camera rows differ from the first five in their name prefix and in
	 * field 17, which is 5 instead of 0.
	 */
	private void add(DBApi dbApi) {
		ArrayList<Object> criteria;

		for (int i = 0; i < 5; i++) {
			criteria = new ArrayList<Object>();
			criteria.add("Alarm" + i);
			criteria.add("2018/1/1");
			criteria.add("12:11:11");
			criteria.add("192.1.13.1");
			criteria.add(8021);
			criteria.add("192.1.13.1/url");
			criteria.add(i);
			criteria.add(i);
			criteria.add("11:11:11:11:11:11");
			criteria.add(i);
			criteria.add("");
			criteria.add("");
			dbApi.AddAlarmList(criteria);

			criteria = new ArrayList<Object>();
			criteria.add("Favorite" + i);
			criteria.add(4);
			criteria.add(i);
			dbApi.AddFavoriteList(criteria);

			for (int j = 0; j < 5; j++) {
				criteria = new ArrayList<Object>();
				criteria.add(j + 1);
				criteria.add(i + 1);
				dbApi.AddFavoriteContent(criteria);
			}

			criteria = new ArrayList<Object>();
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);//11
			criteria.add(i + 1);
			criteria.add(i + 1);
			criteria.add(i + 1);
			criteria.add(i + 1);
			criteria.add(i + 1);
			criteria.add(i + 1);
			criteria.add(0);
			criteria.add(0);
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);
			dbApi.AddCamList(criteria);
		}

		for (int i = 0; i < 5; i++) {
			criteria = new ArrayList<Object>();
			criteria.add("Camera-child" + i);
			criteria.add("Camera-child" + i);
			criteria.add("Camera-child" + i);
			criteria.add("Camera-child" + i);
			criteria.add("Camera-child" + i);
			criteria.add("Camera-child" + i);
			criteria.add("Camera-child" + i);
			criteria.add("Camera-child" + i);
			criteria.add("Camera-child" + i);
			criteria.add("Camera-child" + i);
			criteria.add("Camera-child" + i);
			criteria.add(i + 1);
			criteria.add(i + 1);
			criteria.add(i + 1);
			criteria.add(i + 1);
			criteria.add(i + 1);
			criteria.add(i + 1);
			criteria.add(5);
			criteria.add(0);
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);
			criteria.add("Camera" + i);
			dbApi.AddCamList(criteria);
		}
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
		// Back closes an open drawer first and leaves the activity only when the drawer is already
		// closed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if (id == R.id.menu_live) {
			Intent i = new Intent();
			i.setClass(this, LiveActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			Bundle info = new Bundle();
			// Live view from the menu passes favorite_id -1. A device added through request 5
			// passes its father id instead.
			info.putInt("favorite_id", -1);
			i.putExtras(info);
			startActivityForResult(i, 1);
		} else if (id == R.id.menu_playback) {
			Intent i = new Intent();
			Bundle info = new Bundle();
			info.putBoolean("alarm_playback_mode", false);
			info.putBoolean("live_to_playback_mode", false);
			info.putBoolean("live_p2p_connect_flag", false);
			ArrayList<Integer> new_live_p2p_profile_flag = new ArrayList<Integer>();
			info.putIntegerArrayList("live_p2p_profile_flag", new_live_p2p_profile_flag);
			i.putExtras(info);
			i.setClass(this, PlaybackActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(i);
		} else if (id == R.id.menu_events) {
			Intent i = new Intent();
			i.setClass(this, EventsActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(i);
		} else if (id == R.id.menu_view_setup) {
			Intent i = new Intent();
			i.setClass(this, ViewSetupActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(i);
		} else if (id == R.id.menu_add_devices) {
			Intent i = new Intent();
			i.setClass(this, AddDevicesActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			// Request code 5. A return_value of 1 leads straight to live view of the added device.
			startActivityForResult(i, 5);
		} else if (id == R.id.menu_io_control) {
			Intent i = new Intent();
			i.setClass(this, IOControlActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(i);
		} else if (id == R.id.menu_settings) {
			Intent i = new Intent();
			i.setClass(this, SettingsActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(i);
		} else if (id == R.id.menu_help) {
			Intent i = new Intent();
			i.setClass(this, HelpActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(i);
		}

		// The drawer closes after any item, including unknown ids, and the selection is always
		// reported as handled.
		DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null result Intent is skipped. A missing return_value counts as 0, which refreshes
		// nothing.
		switch (requestCode) {
			case 5: {
				if (data != null) {
					int return_type = data.getExtras().getInt("return_value", 0);

					if (return_type == 1) {
						int new_father_id = data.getExtras().getInt("return_father_id", 0);
						// The return type is committed synchronously, before LiveActivity opens
						// with the new father id as favorite_id.
						save_playback_info(return_type);
						add_devices_return_father_id = new_father_id;
						Intent i = new Intent();
						i.setClass(this, LiveActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						Bundle info = new Bundle();
						info.putInt("favorite_id", add_devices_return_father_id);
						i.putExtras(info);
						startActivityForResult(i, 1);
					}
				}
				break;
			}
			case 9: {
				if (data != null) {
					int return_type = data.getExtras().getInt("return_value", 0);
					if (return_type == 1) {
						set_devices();
						OpenList();
					}
				}
				break;
			}
			case 13: {
				if (data != null) {
					int return_type = data.getExtras().getInt("return_value", 0);
					if (return_type == 1) {
						set_devices();
						OpenList();
					}
				}
				break;
			}
			case 14: {
				if (data != null) {
					int return_type = data.getExtras().getInt("return_value", 0);
					if (return_type == 4) {
						set_devices();
						OpenList();
					}
				}
				break;
			}
		}
	}

	private void save_playback_info(int return_type) {
		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("playback_info_return_value", return_type);
		editor.commit();
	}

	private void save_logon_flag(){

		SharedPreferences settings = getSharedPreferences(PREF_INITINFO, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("system_info_logon",logon_flag);
		editor.commit();

	}
	
	// +++ 移動偵測通知 +++
	public void load_notification_flag() {
		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, 0);
		notification_flag = pref.getInt("system_info_notification", 1);
	}

	public void load_login_info() {
		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, 0);
		notification_flag 		= pref.getInt("system_info_notification", 1);
		language_flag 			= pref.getInt("system_info_language", 0);
		ddns_url 				= pref.getString("cloud_ddns_url", "");
		ddns_email  			= pref.getString("cloud_ddns_email", "");
		ddns_password  			= pref.getString("cloud_ddns_password", "");
		ddns_app_mac  			= pref.getString("cloud_ddns_app_mac", "");
		ddns_device_unique_id 	= pref.getString("cloud_ddns_device_unique_id", "");
		ddns_pause_apns_url 	= pref.getString("cloud_ddns_pause_apns_url", "");
		cloud_api_login_info 	= pref.getString("cloud_api_login_info", "");
		local_area_network_mode = pref.getBoolean("system_info_local_network", false);
		WindowDivisionMode  	= pref.getInt("system_info_division_mode", ((ahdpro_flag || ipvideo_flag ) ? 1 : 0));
	}


	public void save_cloud_api_login_flag() {

		SharedPreferences settings 		= getSharedPreferences(PREF_INITINFO, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("cloud_api_login_info", cloud_api_login_info);
		editor.commit();
	}

	public void load_local_area_network_mode() {
		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, 0);
		notification_flag = pref.getInt("system_info_notification", 1);
		local_area_network_mode = pref.getBoolean("system_info_local_network", false);
	}
	
	public void save_login_info(){

		SharedPreferences settings 		= getSharedPreferences(PREF_INITINFO, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("cloud_ddns_url", ddns_url);
		editor.putString("cloud_ddns_device_unique_id", ddns_device_unique_id);
		editor.putString("cloud_ddns_pause_apns_url", ddns_pause_apns_url);
		editor.commit();
	}

	public String check_alarm(String _http_ip_address,int _http_port,String _user_name,String _pass_word,
			String _url_1,String _url_2,String _lilin_alias) throws IOException{

		BufferedReader reader 				= null;
		String strJson 	  					= "";
		int nReadTimeout                = 15000; // milliseconds
		int nConnectTimeout             = 15000; // milliseconds

		String _url = "http://" + _http_ip_address + ":" + _http_port + "/" + _url_1 + _url_2;

		if (_lilin_alias != null && _lilin_alias.length() > 0)
			_url = _url + "&alias=" + URLEncoder.encode(_lilin_alias, "UTF-8");

		URL url;


		url = new URL(_url);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

		String userpass = _user_name + ":" + _pass_word;

		String basicAuth 				= "Basic " + new String(Base64.encode(userpass.getBytes(), Base64.NO_WRAP));
		urlConnection.setRequestProperty ("Authorization", basicAuth);

		urlConnection.setReadTimeout(nReadTimeout);
		urlConnection.setConnectTimeout(nConnectTimeout);
		urlConnection.setRequestMethod("GET");
		urlConnection.setDoInput(true);

		try
		{
			urlConnection.connect();
		} catch (SocketTimeoutException e) {
			urlConnection.disconnect();
			return strJson;
		}

		String line;
		try {
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),  "UTF-8"));
			line = reader.readLine();
		} finally {
			if (reader != null)
				reader.close();
			urlConnection.disconnect();
		}

		if (line != null){
			strJson = line.replaceAll(":,", ":\"0\",");
		}

		return strJson;
	}
	// --- 移動偵測通知 ---

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_HOME == keyCode) {
			return super.onKeyDown(keyCode, event);
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {

			if(drawer.isDrawerOpen(GravityCompat.START))
			{
				drawer.closeDrawer(GravityCompat.START);						
				return true;
			}

			AlertDialog alertDialog =	new AlertDialog.Builder(MainActivity.this).create();
			alertDialog.setTitle(getResources().getString(R.string.exit) + " " + getResources().getString(R.string.app_name) + "?");
			alertDialog.setButton(getResources().getString(R.string.yes), listener);
			alertDialog.setButton2(getResources().getString(R.string.cancel), listener);

			alertDialog.show();

			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	// ############### Push TUTK Operations ###############
	int add_tutk_p2p_alarm(String tutk_id, String alias, String push_address, String push_appid)
	{	
		tutk_push.client(tutk_id,push_address,push_appid);
		tutk_push.mapping(tutk_id,alias,push_address);
		
	    return 0;
	}

	int del_tutk_p2p_alarm(String tutk_id, String alias, String push_address)
	{	
		tutk_push.removeMapping(tutk_id,alias,push_address);
	    
	    return 0;
	}
		
	void set_language()
	{
		switch (language_flag) {
			case 1:	switchLanguage(Locale.TRADITIONAL_CHINESE); break;
			case 2: switchLanguage(Locale.FRANCE); break;
			case 3: switchLanguage(new Locale("es","ES")); break;
			case 4: switchLanguage(Locale.ITALY); break;
			case 5: switchLanguage(new Locale("tr","TR")); break;
			case 6: switchLanguage(Locale.CHINA); break;		
			case 7: switchLanguage(new Locale("de","DE")); break;
			case 8: switchLanguage(new Locale("ar","EG")); break;
			case 9: switchLanguage(new Locale("ja","JP")); break;
			case 0: default: switchLanguage(Locale.ENGLISH); break;
		}										
	}

	public void switchLanguage(Locale locale) {
		Resources resources = this.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		config.locale = locale;
		resources.updateConfiguration(config, dm);
		
		refresh_language();
	}

	void refresh_language()
	{
		// #### Set Language Start-->
		MenuItem item_live;
		MenuItem item_playback;
		MenuItem item_view_setup;
		MenuItem item_add_devices;
		MenuItem item_io_control = null;
		MenuItem item_events;
		MenuItem item_settings;
		MenuItem item_help = null;
		Menu menu = null;
		
		menu = navigationView.getMenu();

		item_live 			= menu.findItem(R.id.menu_live);
		item_playback 		= menu.findItem(R.id.menu_playback);
		item_view_setup 	= menu.findItem(R.id.menu_view_setup);
		item_add_devices 	= menu.findItem(R.id.menu_add_devices);
		
		if(menu_io_control_enable_flag)
			item_io_control  = menu.findItem(R.id.menu_io_control);
		
		item_live.setTitle(R.string.live);
		item_playback.setTitle(R.string.playback);			
		item_view_setup.setTitle(R.string.view_setup);
		item_add_devices.setTitle(R.string.add_devices);
		
		if(menu_io_control_enable_flag)
			item_io_control.setTitle(R.string.io_control);
		
		item_events  = menu.findItem(R.id.menu_events);
		item_settings  = menu.findItem(R.id.menu_settings);
		
		if(menu_help_enable_flag)
			item_help  = menu.findItem(R.id.menu_help);
		
		item_events.setTitle(R.string.events);
		item_settings.setTitle(R.string.settings);
		
		if(menu_help_enable_flag)
			item_help.setTitle(R.string.help);
		
		// #### Set Language Finish-->

		logon_textview.setText(R.string.click_on_the_button_below);
		logon_button.setText(R.string.backup);
		no_logon_button.setText(R.string.no_thanks);
	}
	
	public String SearchAlarmMsg(String msg)
	{
		byte[] bbuf;

		int bbuf_len 			= 0;
		String str_getmessage   = "";
		int index_addts 		= 0;
		int index_addtc 		= 0;
		int index_addm 			= 0;
		int index_addms 		= 0;

		bbuf 		    = msg.getBytes();
		bbuf_len 	    = bbuf.length;

		index_addts = find(bbuf, 0, bbuf_len, ":".getBytes(), ":".getBytes().length);
		if(index_addts != -1)
		{
			index_addtc = find(bbuf, index_addts + 1, bbuf_len - (index_addts + 1), ":".getBytes(), ":".getBytes().length);
			if(index_addtc != -1)
			{
				index_addm = find(bbuf, index_addts + index_addtc + 2, bbuf_len - (index_addts + index_addtc + 2), " ".getBytes(), " ".getBytes().length);
				if(index_addm != -1)
				{
					index_addms = find(bbuf, index_addts + index_addtc + index_addm + 4, bbuf_len - (index_addts + index_addtc + index_addm + 4), "@$".getBytes(), "@$".getBytes().length);
					if(index_addms != -1)
					{
						try {
							str_getmessage = new String(bbuf, index_addts + index_addtc + index_addm + 3, (index_addts + index_addtc + index_addm + 4 + index_addms) - (index_addts + index_addtc + index_addm + 3),"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return str_getmessage;
	}

	// 判断讯息中的MAC和CH是否存在手机资料库内，存在时返回对应的设定
	public H264CamSetting check_alarm(String temp)
	{
		byte[] bbuf;

		int bbuf_len 			= 0;
		String str_mac 		    = "";
		int index_mc 			= 0;
		int index_mc_addc 		= 0;
		String channel_number 	= "0";
		int index_ch 			= 0;
		int index_ch_addc 		= 0;
		int de_flag 			= 0;
		int index_de 			= 0;
		int tp_flag 			= 0;
		int index_tp = 0;

		H264CamSetting tmp_setting = null;

		bbuf 		    = temp.getBytes();
		bbuf_len 	    = bbuf.length;

		index_mc = find(bbuf, 0, bbuf_len, "mc=".getBytes(), "mc=".getBytes().length);
		if(index_mc != -1)
		{
			index_mc_addc = find(bbuf, index_mc + 3, bbuf_len - (index_mc + 3), ",".getBytes(), ",".getBytes().length);

			if(index_mc_addc != -1)
			{
				if((index_mc+3+index_mc_addc-1)>=0)
					if(bbuf[index_mc+3+index_mc_addc-1]==13)
						index_mc_addc = index_mc_addc - 1;

				try {
					str_mac = new String(bbuf, index_mc + 3, (index_mc+3+index_mc_addc) - (index_mc+3),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		else return null;

		index_ch = find(bbuf, 0, bbuf_len, "ch=".getBytes(), "ch=".getBytes().length);

		if(index_ch != -1)
		{
			index_ch_addc = find(bbuf, index_ch + 3, bbuf_len - (index_ch + 3), ",".getBytes(), ",".getBytes().length);

			if(index_ch_addc != -1)
			{
				if((index_ch+3+index_ch_addc-1)>=0)
					if(bbuf[index_ch+3+index_ch_addc-1]==13)
						index_ch_addc = index_ch_addc - 1;

				try {
					channel_number = new String(bbuf, index_ch + 3, (index_ch+3+index_ch_addc) - (index_ch+3),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		index_de = find(bbuf, 0, bbuf_len, "de=".getBytes(), "de=".getBytes().length);
		if(index_de != -1)
		{
			if(((index_de+3+1) < bbuf_len) &&
					(bbuf[index_de+3]>=('0'))&& (bbuf[index_de+3]<=('9')))
			{
				try {
					de_flag = Integer.parseInt(new String(bbuf, index_de + 3, 1,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		index_tp = find(bbuf, 0, bbuf_len, "tp=".getBytes(), "tp=".getBytes().length);
		if(index_tp != -1)
		{
			if(((index_tp+3+1) < bbuf_len) &&
					(bbuf[index_tp+3]>=('0'))&& (bbuf[index_tp+3]<=('9')))
			{
				try {
					String str_tp = new String(bbuf, index_tp + 3, 1,"UTF-8");
					if(str_tp.length()>0)
						tp_flag = Integer.parseInt(str_tp);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		if(str_mac.length()>0)
		{
			tmp_setting = search_mac(str_mac,channel_number);

			if((tmp_setting!=null)&&
					((tmp_setting.ip_address.length()>0) || (tmp_setting.user_name.length()>0)))
			{
				tmp_setting.mac     	= new String(str_mac);
				tmp_setting.channel 	= Integer.parseInt(channel_number);
				tmp_setting.de      	= de_flag;
				tmp_setting.tp      	= tp_flag;
			}
		}

		return tmp_setting;
	}

	public AlarmDate SearchAlarmDate(String temp)
	{       
		AlarmDate tmp_alarm_date 	= new AlarmDate();
		byte[] bbuf 				= temp.getBytes();

		int bbuf_len 				= bbuf.length;
		int index_date_slash 		= 0;
		int index_date_slash_addc   = 0;
		int index_date_slash_addm   = 0;
		int index_date_slash_addec  = 0;
		int index_time_start        = 0;	// 日期解析成功時，從日期之後開始找時間

		int index_hour_colon 		= 0;
		int index_hour_colon_addc   = 0;
		int index_hour_colon_addm   = 0;
		int index_hour_colon_addec  = 0;

		index_date_slash = find(bbuf, 0, bbuf_len, "/".getBytes(), "/".getBytes().length);

		if(index_date_slash != -1)
		{
			index_date_slash_addc = find(bbuf, index_date_slash + 1, bbuf_len - (index_date_slash + 1), "/".getBytes(), "/".getBytes().length);

			if(index_date_slash_addc != -1)
			{
				index_date_slash_addm = (index_date_slash + 1) + index_date_slash_addc;	

				index_date_slash_addec = index_date_slash_addm + 1;

				if((index_date_slash_addm == (index_date_slash + 3)) && (index_date_slash>=4) && ((index_date_slash_addm+3) <=bbuf_len))
				{
					try {
						tmp_alarm_date.date = new String(bbuf, index_date_slash-4, 4,"UTF-8")
								+"/"+
								new String(bbuf, index_date_slash+1, 2,"UTF-8")
								+"/"+
								new String(bbuf, index_date_slash_addec, 2,"UTF-8");
						index_time_start = index_date_slash_addec;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			index_date_slash = find(bbuf, 0, bbuf_len, "-".getBytes(), "-".getBytes().length);

			if(index_date_slash != -1)
			{
				index_date_slash_addc = find(bbuf, index_date_slash + 1, bbuf_len - (index_date_slash + 1), "-".getBytes(), "-".getBytes().length);

				if(index_date_slash_addc != -1)
				{
					index_date_slash_addm = (index_date_slash + 1) + index_date_slash_addc;	

					index_date_slash_addec = index_date_slash_addm + 1;

					if((index_date_slash_addm == (index_date_slash + 3)) && (index_date_slash>=4) && ((index_date_slash_addm+3) <=bbuf_len))
					{
						try {
							tmp_alarm_date.date = new String(bbuf, index_date_slash-4, 4,"UTF-8")
									+"/"+
									new String(bbuf, index_date_slash+1, 2,"UTF-8")
									+"/"+
									new String(bbuf, index_date_slash_addec, 2,"UTF-8");
							index_time_start = index_date_slash_addec;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		index_hour_colon = find(bbuf, index_time_start, bbuf_len - index_time_start, ":".getBytes(), ":".getBytes().length);

		if(index_hour_colon != -1)
		{
			index_hour_colon += index_time_start;
			index_hour_colon_addc = find(bbuf, index_hour_colon + 1, bbuf_len - (index_hour_colon + 1), ":".getBytes(), ":".getBytes().length);

			if(index_hour_colon_addc != -1)
			{
				index_hour_colon_addm = (index_hour_colon + 1) + index_hour_colon_addc;	

				index_hour_colon_addec = index_hour_colon_addm + 1;

				if((index_hour_colon_addm == (index_hour_colon + 3)) && (index_hour_colon>=2) && ((index_hour_colon_addm+3) <=bbuf_len))
				{
					try {
						tmp_alarm_date.time = new String(bbuf, index_hour_colon-2, 2,"UTF-8")
								+":"+
								new String(bbuf, index_hour_colon+1, 2,"UTF-8")
								+":"+
								new String(bbuf, index_hour_colon_addec, 2,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return tmp_alarm_date;
	}


	public H264CamSetting search_mac(String mac, String ch) 
	{
		DBApi m_Db_Api = new DBApi(MainActivity.this);
		m_Db_Api.open();

		Cursor c = m_Db_Api.GetOneCamListWhereMac(mac);
		c.moveToFirst();

		H264CamSetting tmp_setting = null;

		mac = mac.toLowerCase();

		while(!c.isAfterLast())
		{
			ArrayList<String> tmp_array = new ArrayList<String>(); 

			int _ch = c.getInt(13);

			String tmp_mac = c.getString(11);

			if((mac.equals(tmp_mac.toLowerCase()))&&(Integer.parseInt(ch) == _ch))
			{
				tmp_setting = new H264CamSetting();

				tmp_setting.ID           = c.getInt(0);
				tmp_setting.ip_address   = new String(c.getString(2));
				tmp_setting.http_port    = new String(String.valueOf(c.getInt(12)));
				tmp_setting.user_name    = new String(c.getString(3));
				tmp_setting.pass_word    = new String(c.getString(4));
				tmp_setting.devicetype   = new String(c.getString(5));

				break;
			}
			else 
			{ 
				c.moveToNext(); 
			}
		}

		c.close();
		m_Db_Api.close();

		return tmp_setting;
	}



	private void save_alarm_info(int alarm_flag){

		SharedPreferences settings = this.getSharedPreferences("LILIN_H264_INITINFO", 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("h264_info_insert_alarm_event_flag",alarm_flag);
		editor.commit();

	}

	int find(byte[] putees, int start, int length, byte[] finds, int num_length) 
	{
		find_value = -1;

		if(num_length>0)
		{
			for(find_i=0;find_i<length;find_i++)
			{
				if((putees[start+find_i]==finds[0]) && ((find_i+num_length)<=length))
				{
					find_flag=false;

					for(find_j=1;find_j<num_length;find_j++)
					{
						if(putees[find_i+start+find_j]!=finds[find_j])
						{
							find_flag = true;
							break;
						}
					}

					if(find_flag==false)
					{
						find_value = find_i;
						return find_value;
					}

				}

			}

		}

		return find_value;
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		Log.d("[MainActivity]","######## onConfigurationChanged");
		set_language();
		refresh_language();		
	}

	// +++ APNS +++
	void load_notification_info(){

		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, 0);

		notification_flag = pref.getInt("system_info_notification", 1);
	}

	void load_cloud_info(){

		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, 0);

		cloud_notification_flag = pref.getInt("system_info_cloud_notification", 0);

		LoginInfo li = UtilPreference.readPref_LoginInfo(this);
		cloud_username = li.get_loginId();
		cloud_password = li.get_loginPassword();
	}

	void load_pns_default_info(){

		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, 0);

		cloud_notification_flag = pref.getInt("system_info_cloud_notification", 0);

		pns_default_username 	= pref.getString("pns_default_username", "");
		pns_default_password 	= pref.getString("pns_default_password", "");
	}
	// --- APNS ---
	
	void check_pns_default_info(){

		if(device_token.length()>0){

			SharedPreferences pref 			= getSharedPreferences(PREF_INITINFO, 0);
			SharedPreferences.Editor editor = pref.edit();

			if(pns_default_username.length()==0 || pns_default_password.length()==0 ||
				pns_default_username.equals("pns-account@mail.example")==false ||pns_default_password.equals("PNS_DEFAULT_PASSWORD")==false){

				pns_default_username = "pns-account@mail.example";
				pns_default_password = "PNS_DEFAULT_PASSWORD";

				editor.putString("pns_default_username", pns_default_username);
				editor.putString("pns_default_password", pns_default_password);
			}


			// APNS Login 檢查
			String pns_login_token_flag = pref.getString("pns_login_token_flag", "");

			if(pns_login_token_flag==null || pns_login_token_flag.length()==0 || (pns_login_token_flag.length() > 0 && pns_login_token_flag.equals(device_token)==false)){
				pns_login_flag = true;

				ArrayList<String> default_tag_array 		= new ArrayList<String>();
				ArrayList<String> default_settings_array 	= new ArrayList<String>();

				APNS2Api apns2Api = new APNS2Api(MainActivity.this);
				apns2Api.setAPNS2ApiListener(MainActivity.this);
				apns2Api.login(pns_default_username, pns_default_password, default_tag_array, default_settings_array);
			}

			//Cloud API 檢查 並自動登入
			String verify 	= pns_default_username + ":" + pns_default_password;

			if(cloud_api_login_info.equals(verify)==false){

				CloudApi api_1 = new CloudApi(MainActivity.this);
				api_1.setCloudApiListener(MainActivity.this);
				api_1.login(pns_default_username, pns_default_password);
			}
			else
			{
				// 已登入，但沒有取得 URL 時，再取一次
				if(ddns_url==null || ddns_url.length()==0)
				{
					AddCloudNotification addCloudNotification = new AddCloudNotification(MainActivity.this);
					addCloudNotification.onRetrieveURL(ctx);
				}

			}

			editor.commit();
		}
	}

	// +++ APNS2 +++
	@Override
	public void onAPNS2_LoginCallback(boolean login, String account, JSONObject obj) {

		if(obj != null){

			JSONArray names = obj.names ();

			for( int q=0 ; q<names.length(); q++ ){

				String key;

				try {
					key = names.getString( q );

				} catch (JSONException e) {
					// Couldn't get JSON string.
					e.printStackTrace();
				}
			}
		}

		if(pns_login_flag){

			if(login){
				if(device_token!=null && device_token.length()>0){

					SharedPreferences pref = getSharedPreferences(PREF_INITINFO, 0);
					SharedPreferences.Editor editor = pref.edit();

					editor.putString("pns_login_token_flag", device_token);
					editor.commit();
				}
			}

			pns_login_flag = false;
		}

	}

	@Override
	public void onAPNS2_CheckCallback(boolean login, String account, JSONObject obj) {

		if(obj != null){

			JSONArray names = obj.names ();

			for( int q=0 ; q<names.length(); q++ ){

				String key;

				try {
					key = names.getString( q );

				} catch (JSONException e) {
					// Couldn't get JSON string.
					e.printStackTrace();
				}
			}
		}

	}
	// --- APNS2 ---

	/**
	 * Alarm polling restarts on return, and the list check runs 1 s later. Removing the callback
	 * first leaves only one pending post.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if(!check_get_alarm_flag)
			start_get_alarm_thread();

		check_list_timer.removeCallbacks(CheckListTimer);
		check_list_timer.postDelayed(CheckListTimer, 1000);
	}

	@Override
	public void onPause(){
		super.onPause();

		// Stops the list check while the screen is not in front. onRestart re-arms it.
		check_list_timer.removeCallbacks(CheckListTimer);
	}

	/**
	 * The message is resolved to a camera. LiveActivity opens at the first favorite whose MAC (col
	 * 11, case-insensitive) and channel (col 13) match. No match, a null camera, or an empty ip
	 * and user name returns without action.
	 */
	void check_gcmmsg(String str_gcmsg) {

		H264CamSetting h264Cam = check_alarm(str_gcmsg);
		if (h264Cam != null) {
			if (h264Cam.ip_address.length() > 0 ||
					h264Cam.user_name.length() > 0) {

				String ip_address = h264Cam.ip_address;
				String http_port = h264Cam.http_port;
				String user_name = h264Cam.user_name;
				String pass_word = h264Cam.pass_word;
				String channel = "";
				if (h264Cam.channel >= 0) {
					channel = Integer.toString(h264Cam.channel);
				}

				ArrayList<ArrayList<Object>> favorite_list = LiveActivity.set_favorite_live(this);

				for (int num_father=0; num_father<favorite_list.size(); num_father++) {

					ArrayList<ArrayList<Object>> favorite_child_list = LiveActivity.set_favorite_content_live(MainActivity.this, (Integer) (favorite_list.get(num_father).get(0)) );

					for (int list_num = 0; list_num < favorite_child_list.size(); list_num++) {

						int i_ch = ((Integer) favorite_child_list.get(list_num).get(13)).intValue();

						if (((String) favorite_child_list.get(list_num).get(11)).equalsIgnoreCase(h264Cam.mac) && h264Cam.channel == i_ch) {

							Intent intent = new Intent();
							intent.setClass(MainActivity.this, LiveActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							Bundle bundle = new Bundle();
							// Positions are passed, not ids. LiveActivity must read the same
							// favorite lists in the same order for these indexes to hit the right
							// camera.
							bundle.putInt("start_live_view", num_father);
							bundle.putInt("start_live_channel", list_num);
							intent.putExtras(bundle);
							startActivityForResult(intent, 1);
							return;
						}
					}
				}
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(this.getIntent());

		if(intent != null && intent.getExtras() != null && intent.getExtras().size() > 0){
			check_gcmmsg(intent.getExtras().getString("gcmmsg"));
		}

	}
	@Override
	public void onResume(){
		super.onResume();

		load_login_info();

		set_language();
		refresh_language();

		drawer.openDrawer(Gravity.LEFT);

		set_devices();
		OpenList();

		// The launch intent is routed only once per instance. Later taps arrive through
		// onNewIntent.
		if(first_start_flag){
			first_start_flag = false;

			Intent intent = getIntent();
			if(intent.hasExtra("gcmmsg")){
				check_gcmmsg(intent.getExtras().getString("gcmmsg"));
			}
		}

		// An empty token means push registration has not been loaded in this instance yet, so
		// loading and the default push setup run here only until a token exists.
		if(device_token.length() == 0){

			load_device_token();

			check_pns_default_info();

		}
    }

	//-------------------------------------------------------//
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
	 * Null or empty returns "". Only the first character changes, so "lge" becomes "Lge".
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
	//-------------------------------------------------------//

	//-------------------------------------------------------//
	ArrayList<ArrayList<Object>> get_all_device()
	{
		ArrayList<ArrayList<Object>> parent_list = new ArrayList<ArrayList<Object>>();

		ArrayList<Object> group;
		ArrayList<Object> child;

		Cursor CamFatherCursor;
		Cursor CamChildCursor;

		DBApi dbapi = new DBApi(MainActivity.this);
		dbapi.open();

		//----------------------------//
		int CamFatherLength = 0;
		CamFatherLength = dbapi.GetCamFatherListLength();
		if(CamFatherLength != 0) {
			CamFatherCursor = dbapi.GetCamFatherList();
			CamFatherCursor.moveToFirst();
			while (!CamFatherCursor.isAfterLast()) {
				group = new ArrayList<>();
				int camfather_id = CamFatherCursor.getInt(0);
				group.add(camfather_id);
				group.add(CamFatherCursor.getString(1));
				group.add(CamFatherCursor.getString(2));
				group.add(CamFatherCursor.getString(3));
				group.add(CamFatherCursor.getString(4));
				group.add(CamFatherCursor.getString(5));
				group.add(CamFatherCursor.getString(6));
				group.add(CamFatherCursor.getString(7));
				group.add(CamFatherCursor.getString(8));
				group.add(CamFatherCursor.getString(9));
				group.add(CamFatherCursor.getString(10));
				group.add(CamFatherCursor.getString(11));
				group.add(CamFatherCursor.getInt(12));
				group.add(CamFatherCursor.getInt(13));
				group.add(CamFatherCursor.getInt(14));
				group.add(CamFatherCursor.getInt(15));
				group.add(CamFatherCursor.getInt(16));
				group.add(CamFatherCursor.getInt(17));
				group.add(CamFatherCursor.getInt(18));
				group.add(CamFatherCursor.getInt(19));
				group.add(CamFatherCursor.getString(20));
				group.add(CamFatherCursor.getString(21));
				group.add(CamFatherCursor.getString(22));
				group.add(CamFatherCursor.getInt(23));
				group.add(CamFatherCursor.getInt(24));
				group.add(CamFatherCursor.getInt(25));
				group.add(CamFatherCursor.getInt(26));
				group.add(CamFatherCursor.getInt(27));
				group.add(CamFatherCursor.getInt(28));
				group.add(CamFatherCursor.getInt(29));
				group.add(CamFatherCursor.getInt(30));
				group.add(CamFatherCursor.getInt(31));
				group.add(CamFatherCursor.getInt(32));
				group.add(CamFatherCursor.getInt(33));
				group.add(CamFatherCursor.getInt(34));
				group.add(CamFatherCursor.getString(35));
				group.add(CamFatherCursor.getString(36));
				group.add(CamFatherCursor.getString(37));
				group.add(CamFatherCursor.getInt(38));
				group.add(CamFatherCursor.getInt(39));
				group.add(CamFatherCursor.getInt(40));
				parent_list.add(group); //parent

				int CamChildLength = 0;
				CamChildLength = dbapi.GetCamChildListLength(camfather_id);
				if (CamChildLength != 0) {
					CamChildCursor = dbapi.GetCamChildList(camfather_id);
					while (!CamChildCursor.isAfterLast()) {
						child = new ArrayList<>();

						child.add(CamChildCursor.getInt(0));
						child.add(CamChildCursor.getString(1));
						child.add(CamChildCursor.getString(2));
						child.add(CamChildCursor.getString(3));
						child.add(CamChildCursor.getString(4));
						child.add(CamChildCursor.getString(5));
						child.add(CamChildCursor.getString(6));
						child.add(CamChildCursor.getString(7));
						child.add(CamChildCursor.getString(8));
						child.add(CamChildCursor.getString(9));
						child.add(CamChildCursor.getString(10));
						child.add(CamChildCursor.getString(11));
						child.add(CamChildCursor.getInt(12));
						child.add(CamChildCursor.getInt(13));
						child.add(CamChildCursor.getInt(14));
						child.add(CamChildCursor.getInt(15));
						child.add(CamChildCursor.getInt(16));
						child.add(CamChildCursor.getInt(17));
						child.add(CamChildCursor.getInt(18));
						child.add(CamChildCursor.getInt(19));
						child.add(CamChildCursor.getString(20));
						child.add(CamChildCursor.getString(21));
						child.add(CamChildCursor.getString(22));
						child.add(CamChildCursor.getInt(23));
						child.add(CamChildCursor.getInt(24));
						child.add(CamChildCursor.getInt(25));
						child.add(CamChildCursor.getInt(26));
						child.add(CamChildCursor.getInt(27));
						child.add(CamChildCursor.getInt(28));
						child.add(CamChildCursor.getInt(29));
						child.add(CamChildCursor.getInt(30));
						child.add(CamChildCursor.getInt(31));
						child.add(CamChildCursor.getInt(32));
						child.add(CamChildCursor.getInt(33));
						child.add(CamChildCursor.getInt(34));
						child.add(CamChildCursor.getString(35));
						child.add(CamChildCursor.getString(36));
						child.add(CamChildCursor.getString(37));
						child.add(CamChildCursor.getInt(38));
						child.add(CamChildCursor.getInt(39));
						child.add(CamChildCursor.getInt(40));

						parent_list.add(child); //child

						CamChildCursor.moveToNext();
					}
					CamChildCursor.close();

				}
				CamFatherCursor.moveToNext();
			}
			CamFatherCursor.close();
		}
		dbapi.close();

		return parent_list;
	}//parent list
	//-------------------------------------------------------//

	void update_FatherAndChild(DBApi dbapi, ArrayList<ArrayList<Object>> parent_list, String address, int channel,
			String name, String pass, String data1, String data2) {
		for (int num = 0; num < parent_list.size(); num++) {
			int cam_id = (Integer) parent_list.get(num).get(0);
			String temp_address = (String) parent_list.get(num).get(2);
			int temp_channel = (Integer) parent_list.get(num).get(12);
			String temp_name = (String) parent_list.get(num).get(3);
			String temp_pass = (String) parent_list.get(num).get(4);
			if (temp_address.equals(address) && temp_channel == channel && (temp_name.equals(name) && temp_pass.equals(pass))) {
				dbapi.UpdateCamListData(cam_id, data1, data2);
			}
		}
	}
	/**
	 * For each parent row whose column 5 is "10" and whose node index (column 18) is 0, this reads
	 * service slots 21 to 24. It rewrites any slot that does not already point at the push server
	 * on port 80. Nothing happens while device_token is empty.
	 */
	void check_iobox_httppost(){

		ArrayList<ArrayList<Object>> parent_list = new ArrayList<ArrayList<Object>>();

		ArrayList<Object> group;

		Cursor CamFatherCursor;

		DBApi dbapi = new DBApi(MainActivity.this);
		dbapi.open();

		//----------------------------//
		int CamFatherLength = 0;
		CamFatherLength = dbapi.GetCamFatherListLength();
		if(CamFatherLength != 0) {
			CamFatherCursor = dbapi.GetCamFatherList();
			CamFatherCursor.moveToFirst();
			while (!CamFatherCursor.isAfterLast()) {
				group = new ArrayList<>();
				int camfather_id = CamFatherCursor.getInt(0);
				group.add(camfather_id);
				group.add(CamFatherCursor.getString(1));
				group.add(CamFatherCursor.getString(2));
				group.add(CamFatherCursor.getString(3));
				group.add(CamFatherCursor.getString(4));
				group.add(CamFatherCursor.getString(5));
				group.add(CamFatherCursor.getString(6));
				group.add(CamFatherCursor.getString(7));
				group.add(CamFatherCursor.getString(8));
				group.add(CamFatherCursor.getString(9));
				group.add(CamFatherCursor.getString(10));
				group.add(CamFatherCursor.getString(11));
				group.add(CamFatherCursor.getInt(12));
				group.add(CamFatherCursor.getInt(13));
				group.add(CamFatherCursor.getInt(14));
				group.add(CamFatherCursor.getInt(15));
				group.add(CamFatherCursor.getInt(16));
				group.add(CamFatherCursor.getInt(17));
				group.add(CamFatherCursor.getInt(18));
				group.add(CamFatherCursor.getInt(19));
				group.add(CamFatherCursor.getString(20));
				group.add(CamFatherCursor.getString(21));
				group.add(CamFatherCursor.getString(22));
				group.add(CamFatherCursor.getInt(23));
				group.add(CamFatherCursor.getInt(24));
				group.add(CamFatherCursor.getInt(25));
				group.add(CamFatherCursor.getInt(26));
				group.add(CamFatherCursor.getInt(27));
				group.add(CamFatherCursor.getInt(28));
				group.add(CamFatherCursor.getInt(29));
				group.add(CamFatherCursor.getInt(30));
				group.add(CamFatherCursor.getInt(31));
				group.add(CamFatherCursor.getInt(32));
				group.add(CamFatherCursor.getInt(33));
				group.add(CamFatherCursor.getInt(34));
				group.add(CamFatherCursor.getString(35));
				group.add(CamFatherCursor.getString(36));
				group.add(CamFatherCursor.getString(37));
				group.add(CamFatherCursor.getInt(38));
				group.add(CamFatherCursor.getInt(39));
				group.add(CamFatherCursor.getInt(40));
				parent_list.add(group); //parent

				CamFatherCursor.moveToNext();
			}
			CamFatherCursor.close();
		}
		//-----------------------------//

        for (int num_father = 0; num_father < parent_list.size(); num_father++) {
            if(device_token != null && device_token.length() > 0) {

				load_cloud_info();

                String temp_ip = ((String) (parent_list.get(num_father).get(2)));
                int temp_channel = ((Integer) (parent_list.get(num_father).get(12)));
                String temp_name = ((String) (parent_list.get(num_father).get(3)));
                String temp_pass = ((String) (parent_list.get(num_father).get(4)));
                String temp_mac = ((String) (parent_list.get(num_father).get(11)));
                int temp_nodeindex = ((Integer) (parent_list.get(num_father).get(18)));

                if (((String) (parent_list.get(num_father).get(5))).equals("10") && temp_nodeindex == 0) {

                    IOBoxServiceST iobox_service_st = new IOBoxServiceST();
                    // i runs over slots 21, 22, 23 and 24. The upper bound is exclusive.
                    for(int i=21;i<25;i++) {

                        //read iobox_service
                        StaticServer.x2_server.X2_get_iobox_service_one_data(
                                temp_ip,
                                temp_channel,
                                i,
                                temp_name,
                                temp_pass);
                        iobox_service_st.set(StaticServer.x2_server.iobox_service_st);
                        // point the service at the DDNS push server when it isn't already
                        if (iobox_service_st.nPort != 80 || !iobox_service_st.szIP.equals("www.ddns-service.example")) {

                            iobox_service_st.nPort = 80;
                            iobox_service_st.szName = "DDNS Server";
                            iobox_service_st.szIP = "www.ddns-service.example";
                            // The cloud login is used when the username is non-empty and the
                            // password is non-null. Otherwise a fixed fallback account is written.
                            if(cloud_username != null && cloud_username.length() > 0 && cloud_password!=null) {
                                iobox_service_st.szUsername = cloud_username;
                                iobox_service_st.szPassword = cloud_password;
                            }
                            else {
                                iobox_service_st.szUsername = "pns-user@mail.example";
                                iobox_service_st.szPassword = "YOUR_PNS_PASSWORD";
                            }
                            // The device MAC goes in the url so the push server can tell which
                            // device raised the event.
                            iobox_service_st.szUrl = "home2apns?mac=" + temp_mac;

                            String szName = iobox_service_st.szName;
                            String szIP = iobox_service_st.szIP;
                            int nPort = iobox_service_st.nPort;
                            String szUsername = iobox_service_st.szUsername;
                            String szPassword = iobox_service_st.szPassword;
                            String szUrl = iobox_service_st.szUrl;
                            String szContent = iobox_service_st.szContent;

                            StaticServer.x2_server.X2_set_iobox_service_one_data(
                                    temp_ip,
                                    temp_channel,
                                    i,
                                    temp_name,
                                    temp_pass,
                                    szName,
                                    szIP,
                                    nPort,
                                    szUsername,
                                    szPassword,
                                    szUrl,
                                    szContent);
                        }
                    }
                }
            }
        }
		dbapi.close();
	}

	private void save_notification_info() {

		// commit() writes synchronously, so the flag is stored before the alarm timer changes that
		// follow.
		SharedPreferences.Editor editor = getSharedPreferences(PREF_INITINFO, MODE_PRIVATE).edit();
		editor.putInt ("system_info_notification", notification_flag);
		editor.commit();
	}
	@Override
	public void onAPNS2_LogCallback(boolean b, String s, JSONObject jsonObject) {

		if(jsonObject != null){
			try {
				String act = jsonObject.getString("act");

				if (act.equals("log")){
					String payload = jsonObject.getString("msg");
					if(payload.length() > 2)
						new StreamTool().Add_PNS2_Alarm(ctx, payload);

				}else if (act.equals("check") && jsonObject.getString("err").equals("1")){
					String msg = jsonObject.getString("msg");
					// "noAppLink" means the server no longer links this app. The login token is
					// cleared, the defaults are reapplied, and notifications are switched off and
					// then on. This order re-adds the alarm registration and ends with flag 1
					// persisted.
					if(msg.equals("noAppLink")){
						//remove pns login token.
						pns_login_flag = false;
						SharedPreferences sp = getSharedPreferences(PREF_INITINFO, MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("pns_login_token_flag", "");
						editor.commit();

						//default
						check_pns_default_info();

						//clear notification info
						notification_flag = 0;
						save_notification_info();
						alarm_timer.removeCallbacks(AlarmTimer);
						StaticServer.set_main_check_notification_flag(false);

						//open notification info
						notification_flag = 1;
						save_notification_info();
						start_add_alarm_thread();
						alarm_timer.removeCallbacks(AlarmTimer);
						// The alarm timer is re-armed at 300000 ms, which is 5 minutes.
						// removeCallbacks just before keeps a single pending run.
						alarm_timer.postDelayed(AlarmTimer, 300000);
						StaticServer.set_main_check_notification_flag(true);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAPNS2_SnapshotCallback(boolean b, String s, JSONObject jsonObject) {

		if(jsonObject != null){
			try {
				String msg = jsonObject.getString("msg");

				// A message of 2 characters or fewer, such as "[]", carries nothing to store.
				if(msg.length() > 2){
					new StreamTool();
					get_ai_snapshot_data(msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * data is a JSON array of objects with "img" and "payload". The key is the text after the
	 * first '?' in "img". For example, "snap.jpg?0123456789abcdef" gives a 16-character key, which
	 * is accepted. Keys outside 16 to 19 characters are ignored. A parse error stops the remaining
	 * items, but the database is still closed because close() follows the catch.
	 */
	void get_ai_snapshot_data(String data) {
		DBApi dbapi = new DBApi(this);
		dbapi.open();
		try {
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				// the snapshot key is the query part of the image url
				String[] img_parts = item.getString("img").split("[?]");
				String snap_key = "";
				if (img_parts.length >= 2) {
					snap_key = img_parts[1];
				}
				String payload = item.getString("payload");
				if (payload != null && payload.length() > 0 && snap_key.length() >= 16 && snap_key.length() < 20) {
					update_im_database(dbapi, snap_key, payload);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dbapi.close();
	}

	void update_im_database(DBApi dbapi, String snap_key, String payload) {
		dbapi.UpdateAlarmData("AISnapURL", snap_key, "AIEvent", payload);
	}

    @Override
    public void onAPNS2_ListCallback(boolean b, String s, JSONObject jsonObject) {
        if(jsonObject != null){
            JSONArray jsonArray = jsonObject.names();
            for (int i=0; i<jsonArray.length(); i++) {
                try {
                    String token = jsonArray.getString(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAPNS2_UncheckCallback(boolean b, String s, JSONObject jsonObject) {
        if(jsonObject != null){
            JSONArray jsonArray = jsonObject.names();
            for (int i=0; i<jsonArray.length(); i++) {
                try {
                    String token = jsonArray.getString(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * API 21 and later use a separate icon resource.
	 */
	private int getNotificationIcon() {
		return Build.VERSION.SDK_INT >= 21 ? R.drawable.ic_launcher_icon : R.drawable.ic_launcher;
	}

	public void lilinNotification(String title, String message, NotificationManager manager, int notify_id) {
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Channel "1" is created on every call. Once it exists, Android keeps its first sound
			// and importance, so editing these lines does not change channels already on a device.
			NotificationChannel channel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableLights(true);
			channel.setShowBadge(true);
			// The channel is silent because sound comes from ringtone(). Both branches call
			// ringtone(), so a notification plays sound once.
			channel.setSound(null, null);
			notificationManager.createNotificationChannel(channel);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");
			builder.setContentTitle(title);
			builder.setContentText(message);
			builder.setSmallIcon(getNotificationIcon());
			builder.setNumber(i_Notification);
			// the expanded text is the part before the "@$" separator
			String big_text = message.substring(0, message.indexOf("@$"));
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(big_text));
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);

			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP delivers a tap to the running instance through
			// onNewIntent, so check_gcmmsg gets the full message.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("gcmmsg", message);
			// A random request code makes each PendingIntent distinct. FLAG_UPDATE_CURRENT
			// therefore cannot overwrite the "gcmmsg" extra of a notification that is still
			// showing.
			builder.setContentIntent(PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
			notificationManager.notify(notify_id, builder.build());
			ringtone(this);
		} else {
			Log.d("[MainActivity]", "######################## GCMIntentService lilinNotification ");
			// This path has no channel and no big-text style, so the "@$" separator is not
			// required here.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setContentTitle(title);
			builder.setContentText(message);
			builder.setSmallIcon(getNotificationIcon());
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);
			builder.setNumber(i_Notification);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			ringtone(this);

			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("gcmmsg", message);
			builder.setContentIntent(PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
			notificationManager.notify(notify_id, builder.build());
		}
	}

	public void ringtone(Context context) {
		Log.d("[MainActivity]", "######################## GCMIntentService ringtone ");
		// Any pending post is removed before a new one, so a burst of notifications queues only
		// one sound.
		sound_timer.removeCallbacks(SoundTimer);
		sound_timer.postDelayed(SoundTimer, -1);
	}

    /**
     * Starts one GetAlarmMotionTool per distinct (url, port, account, password, decode_id,
     * macaddress, channel) set. A call that matches an existing entry on all seven fields is
     * ignored, so repeated calls never start a second poller for the same target.
     */
    public static void add_get_alarmmotion(String url, int port, String account, String password , int decode_id,
                                    String macaddress, int channel)
    {
        if(alarmmotion_list!=null){
            GetAlarmMotionData data = new GetAlarmMotionData();
            boolean find = false;
            //確認是否存在清單內
            for(int i=0;i<alarmmotion_list.size();i++){
                // url is compared with equals, so stored urls must be non-null. The other strings
                // go through TextUtils.equals, where two nulls count as equal.
                if(alarmmotion_list.get(i).url.equals(url)
                   && alarmmotion_list.get(i).port==port
                   && TextUtils.equals(alarmmotion_list.get(i).username, account)
                   && TextUtils.equals(alarmmotion_list.get(i).password, password)
                   && TextUtils.equals(alarmmotion_list.get(i).alarm_mac, macaddress)
                   && alarmmotion_list.get(i).alarm_channel==channel
                   && alarmmotion_list.get(i).decode_id==decode_id){
                    find = true;
                }
            }
            // data is only filled and stored when no match was found; otherwise the new object is
            // dropped.
            if(find==false){
                data.url=url;
                data.port=port;
                data.username=account;
                data.password=password;
                data.decode_id=decode_id;
                data.alarm_mac=macaddress;
                data.alarm_channel=channel;
                data.get_alarm_motion_tool = new GetAlarmMotionTool();
                // The static alarmmotion_interface is read at this point, so it must be set before
                // the first add or the tool gets whatever value it holds then.
                data.get_alarm_motion_tool.set_alarmmotion(alarmmotion_interface,url, port, account, password,decode_id,macaddress, channel);
                // The entry is added before start() so the tool is already in the list, and
                // del_get_alarmmotion can find and stop it, by the time it begins running.
                alarmmotion_list.add(data);
                data.get_alarm_motion_tool.start();
            }
        }
    }

    /**
     * Uses the same seven-field match as add_get_alarmmotion. A matching entry has its tool
     * stopped and is then removed.
     */
    public static void del_get_alarmmotion(String url, int port, String account, String password, int decode_id, String macaddress, int channel)
    {
        if(alarmmotion_list!=null){
            //確認是否存在清單內
            for(int i=0;i<alarmmotion_list.size();i++){
                if(alarmmotion_list.get(i).url.equals(url)
                        && alarmmotion_list.get(i).port==port
                        && TextUtils.equals(alarmmotion_list.get(i).username, account)
                        && TextUtils.equals(alarmmotion_list.get(i).password, password)
                        && TextUtils.equals(alarmmotion_list.get(i).alarm_mac, macaddress)
                        && alarmmotion_list.get(i).alarm_channel==channel
                        && alarmmotion_list.get(i).decode_id==decode_id){
                    // An entry can exist without a tool, so stop() is only called when there is
                    // one.
                    if(alarmmotion_list.get(i).get_alarm_motion_tool!=null){
                        alarmmotion_list.get(i).get_alarm_motion_tool.stop();
                    }
                    alarmmotion_list.remove(i);
                }
            }
        }
    }
    /**
     * Rebuilds ahdpro_favorite_list from the favorite table. ahdpro_device_list must already
     * exist, because layout-4 favorites are appended to it. If set_devices runs after this, it
     * replaces that list and these rows are lost.
     */
    void set_ahdpro_favorite()
    {
        //Favorite的內容
        if(ahdpro_favorite_list!=null){
            // Inner rows are emptied as well as the outer list, so any other holder of the old
            // rows sees them empty.
            for(int i=0;i<ahdpro_favorite_list.size();i++){
                ahdpro_favorite_list.get(i).clear();
            }
            ahdpro_favorite_list.clear();
        }
        ahdpro_favorite_list = new ArrayList<ArrayList<Object>>();

        DBApi favorite_db = new DBApi(this);
        favorite_db.open();
        // With no favorites the cursor is never opened, and the list stays empty but non-null.
        if (favorite_db.GetFavoriteListLength() != 0) {
            Cursor favorite_cursor = favorite_db.GetFavoriteList();
            favorite_cursor.moveToFirst();
            while (!favorite_cursor.isAfterLast()) {
                ArrayList<Object> row = new ArrayList<Object>();
                ArrayList<Object> row2 = new ArrayList<Object>();
                int favorite_index = favorite_cursor.getInt(0);
                String favorite_name = favorite_cursor.getString(1);
                int favorite_count = favorite_cursor.getInt(2);
                int favorite_layout = favorite_cursor.getInt(3);
                int favorite_touch_index = favorite_cursor.getInt(4);
                // Row layout: [index, name, count, layout, touch_index], in cursor column order 0
                // to 4.
                row.add(favorite_index);
                row.add(favorite_name);
                row.add(favorite_count);
                row.add(favorite_layout);
                row.add(favorite_touch_index);

                //設定到ahdpro_favorite_list
                ahdpro_favorite_list.add(row);
                // Favorites with layout 4 also get a row in the device list. That row has the same
                // five-slot shape as the rows from set_devices, but slot 3 is 1 instead of 0,
                // which marks it as a favorite. Slot 4 is its position in ahdpro_favorite_list.
                // For example, if the third favorite has layout 4, its device row ends with 1, 2.
                if(favorite_layout==4){
                    row2.add(favorite_count);
                    row2.add("");
                    row2.add(favorite_name);
                    row2.add(1);
                    // Read after the add above, so size()-1 is the index of the row just added.
                    row2.add(ahdpro_favorite_list.size()-1);

                    //設定到ahdpro_device_list
                    ahdpro_device_list.add(row2);
                }
                favorite_cursor.moveToNext();
            }
            favorite_cursor.close();
        }

        favorite_db.close();
    }
    /**
     * Rebuilds two lists from the camera father table. device_list holds each row's columns 0 to
     * 40 in cursor order, so list index n equals column n. ahdpro_device_list holds the five-slot
     * rows the list adapter shows. Both are replaced with new objects, so an adapter built earlier
     * still points at the old, now-emptied lists.
     */
    void set_devices(){
        // 產生list需要用到的資料
        if (ahdpro_device_list != null) {
            for (int i = 0; i < ahdpro_device_list.size(); i++) {
                ahdpro_device_list.get(i).clear();
            }
            ahdpro_device_list.clear();
        }
        ahdpro_device_list = new ArrayList<ArrayList<Object>>();

        if (device_list != null) {
            for (int i = 0; i < device_list.size(); i++) {
                device_list.get(i).clear();
            }
            device_list.clear();
        }
        device_list = new ArrayList<ArrayList<Object>>();

        DBApi cfl_db = new DBApi(this);
        cfl_db.open();
        // With no rows, both lists stay empty but non-null.
        if (cfl_db.GetCamFatherListLength() != 0) {
            Cursor cfl_cursor = cfl_db.GetCamFatherList();
            cfl_cursor.moveToFirst();
            while (!cfl_cursor.isAfterLast()) {

                ArrayList<Object> row = new ArrayList<Object>();
                ArrayList<Object> row2 = new ArrayList<Object>();

                int cfl_index = cfl_cursor.getInt(0);
                String cfl_iobox = cfl_cursor.getString(1);
                String cfl_ip = cfl_cursor.getString(2);
                String cfl_user = cfl_cursor.getString(3);
                String cfl_pass = cfl_cursor.getString(4);
                String cfl_device_type = cfl_cursor.getString(5);
                String cfl_server_type = cfl_cursor.getString(6);
                String cfl_server_addr = cfl_cursor.getString(7);
                String cfl_device_type_ = cfl_cursor.getString(8);
                String cfl_mac = cfl_cursor.getString(9);
                String cfl_p2poption = cfl_cursor.getString(10);
                String cfl_devicekey = cfl_cursor.getString(11);
                int cfl_port = cfl_cursor.getInt(12);
                int cfl_h264 = cfl_cursor.getInt(13);
                int cfl_channel = cfl_cursor.getInt(14);
                int cfl_videoin_channel = cfl_cursor.getInt(15);
                int cfl_FatherId = cfl_cursor.getInt(16);
                int cfl_gmt = cfl_cursor.getInt(17);
                int cfl_TimeZone = cfl_cursor.getInt(18);
                int cfl_TimeZoneFlag = cfl_cursor.getInt(19);
                String cfl_CameraName = cfl_cursor.getString(20);
                String cfl_Host = cfl_cursor.getString(21);
                String cfl_Authentication = cfl_cursor.getString(22);
                int cfl_MacMapPort = cfl_cursor.getInt(23);
                int cfl_HttpMapPort = cfl_cursor.getInt(24);
                int cfl_Protocol = cfl_cursor.getInt(25);
                int cfl_RtspMapPort = cfl_cursor.getInt(26);
                int cfl_AudioPort = cfl_cursor.getInt(27);
                int cfl_VideoPort = cfl_cursor.getInt(28);
                int cfl_ctrl_port = cfl_cursor.getInt(29);
                int cfl_client_port = cfl_cursor.getInt(30);
                int cfl_playback_port = cfl_cursor.getInt(31);
                int cfl_talk_port = cfl_cursor.getInt(32);
                int cfl_point_port = cfl_cursor.getInt(33);
                int cfl_client_version = cfl_cursor.getInt(34);
                String cfl_mobile_Server = cfl_cursor.getString(35);
                String cfl_SubDeviceType = cfl_cursor.getString(36);
                String cfl_servicekey = cfl_cursor.getString(37);
                int cfl_UptimeDays = cfl_cursor.getInt(38);
                int cfl_UptimeHours = cfl_cursor.getInt(39);
                int cfl_UptimeMins = cfl_cursor.getInt(40);

                // The add order must stay in step with the getInt/getString column numbers above.
                // Code that reads device_list by position relies on this order.
                row.add(cfl_index);
                row.add(cfl_iobox);
                row.add(cfl_ip);
                row.add(cfl_user);
                row.add(cfl_pass);
                row.add(cfl_device_type);
                row.add(cfl_server_type);
                row.add(cfl_server_addr);
                row.add(cfl_device_type_);
                row.add(cfl_mac);
                row.add(cfl_p2poption);
                row.add(cfl_devicekey);
                row.add(cfl_port);
                row.add(cfl_h264);
                row.add(cfl_channel);
                row.add(cfl_videoin_channel);
                row.add(cfl_FatherId);
                row.add(cfl_gmt);
                row.add(cfl_TimeZone);
                row.add(cfl_TimeZoneFlag);
                row.add(cfl_CameraName);
                row.add(cfl_Host);
                row.add(cfl_Authentication);
                row.add(cfl_MacMapPort);
                row.add(cfl_HttpMapPort);
                row.add(cfl_Protocol);
                row.add(cfl_RtspMapPort);
                row.add(cfl_AudioPort);
                row.add(cfl_VideoPort);
                row.add(cfl_ctrl_port);
                row.add(cfl_client_port);
                row.add(cfl_playback_port);
                row.add(cfl_talk_port);
                row.add(cfl_point_port);
                row.add(cfl_client_version);
                row.add(cfl_mobile_Server);
                row.add(cfl_SubDeviceType);
                row.add(cfl_servicekey);
                row.add(cfl_UptimeDays);
                row.add(cfl_UptimeHours);
                row.add(cfl_UptimeMins);
                device_list.add(row);

                // getColumnIndex returns -1 for an unknown name, and the get call would then
                // throw. The cursor must therefore have ID, URL, Port and CameraName columns.
                int cam_child = cfl_db.GetCamChildListLength(cfl_cursor.getInt(cfl_cursor.getColumnIndex("ID")));

                String ip_info = cfl_cursor.getString(cfl_cursor.getColumnIndex("URL"));
                // ip_info is shown as "URL : Port", for example "cam1 : 80".
                ip_info = ip_info + " : " + cfl_cursor.getInt(cfl_cursor.getColumnIndex("Port"));
                String cameraname = cfl_cursor.getString(cfl_cursor.getColumnIndex("CameraName"));

                // Device row: [child count, "URL : Port", CameraName, 0, 0]. The 0 in slot 3 marks
                // a device row, as opposed to the favorite rows from set_ahdpro_favorite.
                row2.add(cam_child);
                row2.add(ip_info);
                row2.add(cameraname);
                row2.add(0);
                row2.add(0);

                ahdpro_device_list.add(row2);
                cfl_cursor.moveToNext();
            }
            cfl_cursor.close();
        }

        cfl_db.close();
        set_ahdpro_favorite();  // the views added from this screen (type 4) follow the devices
    }

    /**
     * The adapter binds the ahdpro_device_list object that exists at this moment. After
     * set_devices or set_ahdpro_favorite replace the list, this has to run again to show the new
     * rows.
     */
    void OpenList(){
        cameras_listview = findViewById(R.id.cameras_listview);
        listAdapter = new MainDevicesListAdapter(this, ahdpro_device_list);
        cameras_listview.setAdapter(listAdapter);
    }

    /**
     * Walks every father row and its children and makes DeviceType and CamDeviceType agree. Pairs:
     * "0"/IP CAM, "1"/NVR, "2"/NAV, "3"/P2PNVR, "4"/P2PIPCAM.
     */
    void check_download_db(){
        DBApi cfl_db = new DBApi(this);
        cfl_db.open();
        cfl_db.check_db();
        //P2PNVR P2PIPCAM的判別
        if (cfl_db.GetCamFatherListLength() != 0) {
            Cursor cfl_cursor = cfl_db.GetCamFatherList();
            cfl_cursor.moveToFirst();
            while (!cfl_cursor.isAfterLast()) {

                int cfl_index = cfl_cursor.getInt(0);
                String cfl_device_type = cfl_cursor.getString(5);
                String cfl_device_type_ = cfl_cursor.getString(8);

                if(cfl_device_type==null){
                    Log.d("[MainActivity]", "===========Avery father_deviceType null");
                }

                if(cfl_device_type_==null){
                    Log.d("[MainActivity]", "===========Avery father_CamDeviceType null");
                }

                // The else-if chain writes at most one column per row in each pass. The first two
                // branches take CamDeviceType as the source and rewrite DeviceType. For example,
                // DeviceType "1" with CamDeviceType "P2PNVR" becomes DeviceType "3". The later
                // branches take DeviceType as the source and rewrite CamDeviceType.
                if(!cfl_device_type.equals("3") && (cfl_device_type_ != null && cfl_device_type_.equals("P2PNVR"))){
                    Log.d("[MainActivity]", "===========Avery update P2PNVR");
                    cfl_db.UpdateCamListData(cfl_index,"DeviceType","3");
                }else if(!cfl_device_type.equals("4") && (cfl_device_type_ != null && cfl_device_type_.equals("P2PIPCAM"))){
                    Log.d("[MainActivity]", "===========Avery update P2PIPCAM");
                    cfl_db.UpdateCamListData(cfl_index,"DeviceType","4");
                }else if(cfl_device_type.equals("0") && (cfl_device_type_ == null || !cfl_device_type_.equals("IP CAM"))){
                    Log.d("[MainActivity]", "===========Avery update IPCAM");
                    cfl_db.UpdateCamListData(cfl_index,"CamDeviceType","IP CAM");
                }else if(cfl_device_type.equals("1") && (cfl_device_type_ == null || !cfl_device_type_.equals("NVR"))){
                    Log.d("[MainActivity]", "===========Avery update NVR");
                    cfl_db.UpdateCamListData(cfl_index,"CamDeviceType","NVR");
                }else if(cfl_device_type.equals("2") && (cfl_device_type_ == null || !cfl_device_type_.equals("NAV"))){
                    Log.d("[MainActivity]", "===========Avery update NAV");
                    cfl_db.UpdateCamListData(cfl_index,"CamDeviceType","NAV");
                }else if(cfl_device_type.equals("3") && (cfl_device_type_ == null || !cfl_device_type_.equals("P2PNVR"))){
                    Log.d("[MainActivity]", "===========Avery update P2PNVR");
                    cfl_db.UpdateCamListData(cfl_index,"CamDeviceType","P2PNVR");
                }else if(cfl_device_type.equals("4") && (cfl_device_type_ == null || !cfl_device_type_.equals("P2PIPCAM"))){
                    Log.d("[MainActivity]", "===========Avery update P2PIPCAM");
                    cfl_db.UpdateCamListData(cfl_index,"CamDeviceType","P2PIPCAM");
                }

                // Children are looked up by the father's column 0 value and checked with the same
                // rules as their father.
                int cam_child = cfl_db.GetCamChildListLength(cfl_index);
                if (cam_child != 0) {
                    Cursor cfl_cursor2 = cfl_db.GetCamChildList(cfl_index);
                    while (!cfl_cursor2.isAfterLast()) {

                        int index = cfl_cursor2.getInt(0);
                        cfl_device_type = cfl_cursor2.getString(5);
                        cfl_device_type_ = cfl_cursor2.getString(8);

                        if(!cfl_device_type.equals("3") && (cfl_device_type_ != null && cfl_device_type_.equals("P2PNVR"))){
                            Log.d("[MainActivity]", "===========Avery update P2PNVR");
                            cfl_db.UpdateCamListData(index,"DeviceType","3");
                        }else if(!cfl_device_type.equals("4") && (cfl_device_type_ != null && cfl_device_type_.equals("P2PIPCAM"))){
                            Log.d("[MainActivity]", "===========Avery update P2PIPCAM");
                            cfl_db.UpdateCamListData(index,"DeviceType","4");
                        }else if(cfl_device_type.equals("0") && (cfl_device_type_ == null || !cfl_device_type_.equals("IP CAM"))){
                            Log.d("[MainActivity]", "===========Avery update IPCAM");
                            cfl_db.UpdateCamListData(index,"CamDeviceType","IP CAM");
                        }else if(cfl_device_type.equals("1") && (cfl_device_type_ == null || !cfl_device_type_.equals("NVR"))){
                            Log.d("[MainActivity]", "===========Avery update NVR");
                            cfl_db.UpdateCamListData(index,"CamDeviceType","NVR");
                        }else if(cfl_device_type.equals("2") && (cfl_device_type_ == null || !cfl_device_type_.equals("NAV"))){
                            Log.d("[MainActivity]", "===========Avery update NAV");
                            cfl_db.UpdateCamListData(index,"CamDeviceType","NAV");
                        }else if(cfl_device_type.equals("3") && (cfl_device_type_ == null || !cfl_device_type_.equals("P2PNVR"))){
                            Log.d("[MainActivity]", "===========Avery update P2PNVR");
                            cfl_db.UpdateCamListData(index,"CamDeviceType","P2PNVR");
                        }else if(cfl_device_type.equals("4") && (cfl_device_type_ == null || !cfl_device_type_.equals("P2PIPCAM"))){
                            Log.d("[MainActivity]", "===========Avery update P2PIPCAM");
                            cfl_db.UpdateCamListData(index,"CamDeviceType","P2PIPCAM");
                        }

                        cfl_cursor2.moveToNext();
                    }
                    cfl_cursor2.close();
                }
                cfl_cursor.moveToNext();
            }
            cfl_cursor.close();
        }

        cfl_db.close();
        Log.d("[MainActivity]", "===========Avery check_download_db ok");
    }

    //將IOBoxView的Favorite類型改為3
    void check_iobox_view_type() {
        DBApi check_db = new DBApi(this);
        check_db.open();
        if (check_db.GetFavoriteListLength() != 0) {
            Cursor favorite_cursor = check_db.GetFavoriteList();
            favorite_cursor.moveToFirst();
            while (!favorite_cursor.isAfterLast()) {
                int index = favorite_cursor.getInt(0);
                String iobox_name = favorite_cursor.getString(1);
                int camera_count = favorite_cursor.getInt(3);
                if(iobox_name.equals("IOBoxView")){
                    int favorite_count = favorite_cursor.getInt(2);
                    ArrayList<Object> UpdateList = new ArrayList<Object>();
                    UpdateList.add(iobox_name);
                    UpdateList.add(favorite_count);
                    UpdateList.add(3);
                    check_db.UpdateFavoriteList(UpdateList,index);
                }
                favorite_cursor.moveToNext();
            }
            favorite_cursor.close();
        }
        check_db.close();
    }

    //檢查FatherID修正
    void check_db_father_id(){
        Log.d("[MainActivity]", "###########check_db_father_id ");
        ArrayList<ArrayList<ArrayList<Object>>> favorite_camera_list = new ArrayList<>();
        ArrayList<ArrayList<Object>> father_list = new ArrayList<>();
        ArrayList<Long> father_update_id = new ArrayList<>();
        DBApi favorite_db = new DBApi(this);
        favorite_db.open();

        //找出Favorite內所有iobox的分類
        if (favorite_db.GetFavoriteListLength() != 0) {
            Cursor favorite_cursor = favorite_db.GetFavoriteList();
            favorite_cursor.moveToFirst();
            while (!favorite_cursor.isAfterLast()) {
                //用來記錄這個favorite下的camera
                ArrayList<ArrayList<Object>> favorite_cams = new ArrayList<>();

                int favorite_index = favorite_cursor.getInt(0);
                if (favorite_db.GetFavoriteContentLength(favorite_index) != 0) {
                    Log.d("[MainActivity]", "###########GetFavoriteContent favorite_id "+favorite_index);
                    Cursor favorite_cursor_sub;
                    favorite_cursor_sub = favorite_db.GetFavoriteContent(favorite_index);
                    favorite_cursor_sub.moveToFirst();
                    while (!favorite_cursor_sub.isAfterLast()) {
                        ArrayList<Object> row = new ArrayList<Object>();
                        int position = favorite_cursor_sub.getInt(0);
                        // Column 1 of the copied row is replaced by a class derived from the type:
                        // "NVR" for "1"/NVR/DVR, "NAV" for "2"/NAV/CMX, "P2P" for "3"/P2PNVR.
                        // Other devices keep their stored column 1 value. Checks run in that
                        // order, so DeviceType "1" wins over a CamDeviceType of "NAV".
                        String camera_config_iobox ="";
                        String camera_config_device_type = favorite_cursor_sub.getString(5);
                        String camera_config_device_type_ = favorite_cursor_sub.getString(8);
                        if (camera_config_device_type.equals("1") || (camera_config_device_type_!=null && (camera_config_device_type_.equals("NVR") || camera_config_device_type_.equals("DVR")))) {
                            camera_config_iobox = "NVR";
                        }
                        else if (camera_config_device_type.equals("2") || (camera_config_device_type_!=null && (camera_config_device_type_.equals("NAV") || camera_config_device_type_.equals("CMX")))) {
                            camera_config_iobox = "NAV";
                        }
                        else if (camera_config_device_type.equals("3") || (camera_config_device_type_!=null && camera_config_device_type_.equals("P2PNVR"))) {
                            camera_config_iobox = "P2P";
                        }else {
                            camera_config_iobox = favorite_cursor_sub.getString(1);
                        }
                        String camera_config_ip = favorite_cursor_sub.getString(2);
                        String camera_config_user = favorite_cursor_sub.getString(3);
                        String camera_config_pass = favorite_cursor_sub.getString(4);
                        String camera_config_deviceType = favorite_cursor_sub.getString(5);
                        String camera_config_serverType = favorite_cursor_sub.getString(6);
                        String camera_config_serverAddr = favorite_cursor_sub.getString(7);
                        String camera_config_deviceType_ = favorite_cursor_sub.getString(8);
                        String camera_config_mac = favorite_cursor_sub.getString(9);
                        String camera_config_p2p_option = favorite_cursor_sub.getString(10);
                        String camera_config_deviceKey = favorite_cursor_sub.getString(11);
                        int camera_config_port = favorite_cursor_sub.getInt(12);
                        int camera_config_h264Port = favorite_cursor_sub.getInt(13);
                        int camera_config_channel = favorite_cursor_sub.getInt(14);
                        int camera_config_videoInChannel = favorite_cursor_sub.getInt(15);
                        int camera_config_fatherID = favorite_cursor_sub.getInt(16);
                        int camera_config_gmtdiff = favorite_cursor_sub.getInt(17);
                        int camera_config_gmthour = favorite_cursor_sub.getInt(18);
                        int camera_config_gmtminute = favorite_cursor_sub.getInt(19);
                        String camera_config_cameraName = favorite_cursor_sub.getString(20);
                        String camera_config_host = favorite_cursor_sub.getString(21);
                        String camera_config_authentication = favorite_cursor_sub.getString(22);
                        int camera_config_macMappedPort = favorite_cursor_sub.getInt(23);
                        int camera_config_httpMappedPort = favorite_cursor_sub.getInt(24);
                        int camera_config_httpProtocol = favorite_cursor_sub.getInt(25);
                        int camera_config_rtspMappedPort = favorite_cursor_sub.getInt(26);
                        int camera_config_audioPort = favorite_cursor_sub.getInt(27);
                        int camera_config_videoPort = favorite_cursor_sub.getInt(28);
                        int camera_config_ctrlPort = favorite_cursor_sub.getInt(29);
                        int camera_config_clientPort = favorite_cursor_sub.getInt(30);
                        int camera_config_playbackPort = favorite_cursor_sub.getInt(31);
                        int camera_config_talkPort = favorite_cursor_sub.getInt(32);
                        int camera_config_pointPort = favorite_cursor_sub.getInt(33);
                        int camera_config_clientVersion = favorite_cursor_sub.getInt(34);
                        String camera_config_mobilePort = favorite_cursor_sub.getString(35);
                        String camera_config_subDeviceType = favorite_cursor_sub.getString(36);
                        String camera_config_serviceKey = favorite_cursor_sub.getString(37);
                        int camera_config_uptimeDays = favorite_cursor_sub.getInt(38);
                        int camera_config_uptimeHours = favorite_cursor_sub.getInt(39);
                        int camera_config_uptimeMins = favorite_cursor_sub.getInt(40);
                        // These rows hold columns 0 to 44, four more than set_devices reads.
                        // add_father receives all 45 values.
                        int camera_config_sequence = favorite_cursor_sub.getInt(41);
                        int camera_config_shortcutCam = favorite_cursor_sub.getInt(42);
                        int camera_config_shortcutMode = favorite_cursor_sub.getInt(43);
                        int camera_config_maxSharePlayChannel = favorite_cursor_sub.getInt(44);

                        row.add(position);
                        row.add(camera_config_iobox);
                        row.add(camera_config_ip);
                        row.add(camera_config_user);
                        row.add(camera_config_pass);
                        row.add(camera_config_deviceType);
                        row.add(camera_config_serverType);
                        row.add(camera_config_serverAddr);
                        row.add(camera_config_deviceType_);
                        row.add(camera_config_mac);
                        row.add(camera_config_p2p_option);
                        row.add(camera_config_deviceKey);
                        row.add(camera_config_port);
                        row.add(camera_config_h264Port);
                        row.add(camera_config_channel);
                        row.add(camera_config_videoInChannel);
                        row.add(camera_config_fatherID);
                        row.add(camera_config_gmtdiff);
                        row.add(camera_config_gmthour);
                        row.add(camera_config_gmtminute);
                        row.add(camera_config_cameraName);
                        row.add(camera_config_host);
                        row.add(camera_config_authentication);
                        row.add(camera_config_macMappedPort);
                        row.add(camera_config_httpMappedPort);
                        row.add(camera_config_httpProtocol);
                        row.add(camera_config_rtspMappedPort);
                        row.add(camera_config_audioPort);
                        row.add(camera_config_videoPort);
                        row.add(camera_config_ctrlPort);
                        row.add(camera_config_clientPort);
                        row.add(camera_config_playbackPort);
                        row.add(camera_config_talkPort);
                        row.add(camera_config_pointPort);
                        row.add(camera_config_clientVersion);
                        row.add(camera_config_mobilePort);
                        row.add(camera_config_subDeviceType);
                        row.add(camera_config_serviceKey);
                        row.add(camera_config_uptimeDays);
                        row.add(camera_config_uptimeHours);
                        row.add(camera_config_uptimeMins);
                        row.add(camera_config_sequence);
                        row.add(camera_config_shortcutCam);
                        row.add(camera_config_shortcutMode);
                        row.add(camera_config_maxSharePlayChannel);

                        favorite_cams.add(row);
                        favorite_cursor_sub.moveToNext();
                    }
                    favorite_cursor_sub.close();
                }

                // One entry is added per favorite even when it has no content, so
                // favorite_camera_list stays aligned with the favorite cursor order.
                favorite_camera_list.add(favorite_cams);

                //確認所有IOBOX是否有放入父清單裡
                for(int i=0;i<favorite_cams.size();i++){
                    //確認是否為iobox
                    int devicetype = Integer.parseInt((String) favorite_cams.get(i).get(5));
                    String user = (String) favorite_cams.get(i).get(2);
                    int port = (Integer) favorite_cams.get(i).get(12);
                    String account = (String) favorite_cams.get(i).get(3);
                    String password = (String) favorite_cams.get(i).get(4);
                    String camera_config_device_type_ = (String)favorite_cams.get(i).get(8);
                    // Devices with DeviceType 0 or 4, or CamDeviceType "IP CAM" or "P2PIPCAM",
                    // never create a father. Column 5 must hold an integer string, or parseInt
                    // throws.
                    if(devicetype!=0 && (camera_config_device_type_==null ||!camera_config_device_type_.equals("IP CAM")) && devicetype!=4 && (camera_config_device_type_==null ||!camera_config_device_type_.equals("P2PIPCAM"))){
                        boolean check_father = false;
                        for(int x=0;x < father_list.size();x++){
                            String f_user = (String) father_list.get(x).get(2);
                            int f_port = (Integer) father_list.get(x).get(12);
                            String f_account = (String) father_list.get(x).get(3);
                            String f_password = (String) father_list.get(x).get(4);
                            // Matching uses equals on all four strings, so a null in column 2, 3
                            // or 4 of a camera throws here.
                            if(user.equals(f_user) && port==f_port && account.equals(f_account) && password.equals(f_password)){
                                check_father = true;
                            }
                        }

                        //判斷是否有找到需要的父要跟
                        if(check_father==false){
                            //如果沒找到要新增
                            ArrayList<Object> father_select = new ArrayList<>();
                            // The father is a copy of the first camera seen for its key, so later
                            // edits to the camera row do not change it.
                            for(int x=0;x < favorite_cams.get(i).size();x++){
                                father_select.add((Object)favorite_cams.get(i).get(x));
                            }
                            father_list.add(father_select);
                        }
                    }
                }

                favorite_cursor.moveToNext();
            }
            favorite_cursor.close();
        }

        //把所有父要放到cam_list
        for(int i=0;i < father_list.size();i++){
            long id = add_father(favorite_db,father_list.get(i));
            father_update_id.add(id);
        }
        //把所有子設定新的FatherID
        for(int i=0;i < favorite_camera_list.size();i++){
            for(int x=0;x < favorite_camera_list.get(i).size();x++){
                int cam_id = (Integer) favorite_camera_list.get(i).get(x).get(0);
                String user = (String) favorite_camera_list.get(i).get(x).get(2);
                int port = (Integer) favorite_camera_list.get(i).get(x).get(12);
                String account = (String) favorite_camera_list.get(i).get(x).get(3);
                String password = (String) favorite_camera_list.get(i).get(x).get(4);
                // -1 means no father matched. Such cameras keep their stored FatherID.
                long father_id = -1;
                boolean check_father = false;
                // This match has no device-type filter, so an IP camera that shares a key with an
                // NVR-type device is also moved under that father. break stops at the first match,
                // which is the only one, since keys in father_list are unique.
                for(int z=0;z < father_list.size();z++){
                    String f_user = (String) father_list.get(z).get(2);
                    int f_port = (Integer) father_list.get(z).get(12);
                    String f_account = (String) father_list.get(z).get(3);
                    String f_password = (String) father_list.get(z).get(4);
                    if(user.equals(f_user) && port==f_port && account.equals(f_account) && password.equals(f_password)){
                        if(z<father_update_id.size()) {
                            father_id = father_update_id.get(z);
                            check_father = true;
                        }
                        break;
                    }
                }

                //有找到則更新father id
                if(check_father==true && father_id!=-1){
                    favorite_db.UpdateCamListData(cam_id,"FatherID",Long.toString(father_id));
                }

            }
        }

        favorite_db.close();
        Log.d("[MainActivity]", "###########check_db_father_id ok");
    }

    public void load_cloud_ddns_url()
    {
        // Mode 0 is MODE_PRIVATE. A missing key leaves ddns_url as an empty string, not null.
        SharedPreferences mPrefs = getSharedPreferences(PREF_INITINFO, 0);
        ddns_url = mPrefs.getString("cloud_ddns_url","");
    }

    /**
     * Copies fields 1 to 40 of the row (40 values) in order and drops field 0 before storing. The
     * row must have at least 41 entries, or get throws IndexOutOfBoundsException. Returns the row
     * id from AddCamList.
     */
    long add_father(DBApi dbapi, ArrayList<Object> item)
    {
        ArrayList<Object> arr = new ArrayList<Object>();

        arr.add(item.get(1));
        arr.add(item.get(2));

        arr.add(item.get(3));
        arr.add(item.get(4));
        arr.add(item.get(5));
        arr.add(item.get(6));
        arr.add(item.get(7));

        arr.add(item.get(8));
        arr.add(item.get(9));
        arr.add(item.get(10));
        arr.add(item.get(11));
        arr.add(item.get(12));
        arr.add(item.get(13));
        arr.add(item.get(14));
        arr.add(item.get(15));

        arr.add(item.get(16));
        arr.add(item.get(17));
        arr.add(item.get(18));
        arr.add(item.get(19));
        arr.add(item.get(20));
        arr.add(item.get(21));
        arr.add(item.get(22));
        arr.add(item.get(23));

        arr.add(item.get(24));
        arr.add(item.get(25));
        arr.add(item.get(26));
        arr.add(item.get(27));
        arr.add(item.get(28));
        arr.add(item.get(29));
        arr.add(item.get(30));
        arr.add(item.get(31));

        arr.add(item.get(32));
        arr.add(item.get(33));
        arr.add(item.get(34));
        arr.add(item.get(35));
        arr.add(item.get(36));
        arr.add(item.get(37));
        arr.add(item.get(38));
        arr.add(item.get(39));
        arr.add(item.get(40));

        long row_id = dbapi.AddCamList(arr);
        Log.d("[MainActivity]","###########add_camera row_id "+row_id);
        return row_id;
    }


    /**
     * Each item_list row holds channel count at 0, IP at 1, name at 2 and type at 3 (0 for a
     * device, 1 for a favorite). The click handlers use the adapter position to index device_list
     * or ahdpro_device_list directly, so those lists must keep the same order as item_list.
     */
    public class MainDevicesListAdapter extends BaseAdapter
    {
        private LayoutInflater mLayInf;
        private static final String TAG = "MainDevicesListAdapter";
        Context ctx;
        ArrayList<ArrayList<Object>> item_list;
        int total;
        /**
         * Position of the highlighted row, or -1 for none.
         */
        int select_flag;
        public MainDevicesListAdapter(android.content.Context context, ArrayList<ArrayList<Object>> list)
        {
            total = 0;
            select_flag = -1;
            mLayInf =  (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            item_list = list;
            ctx = context;
        }
        @Override
        public int getCount(){
            return item_list.size();
        }

        @Override
        public Object getItem(int position){
            return item_list.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            //Layout Inflater 현재 context에서 전달된 XML레이아웃을 초기화하고 View를 리턴함.
            View view = mLayInf.inflate(R.layout.main_devices_listitem, parent, false);

            // These casts unbox Integer values, so a null or non-Integer field throws here.
            int ch = (int) (item_list.get(position).get(0));
            String ip = (String) item_list.get(position).get(1);
            String name = (String) item_list.get(position).get(2);
            final int type = (int)(item_list.get(position).get(3));
            TextView tv1 = (TextView) view.findViewById(R.id.name_textview);
            TextView tv2 = (TextView) view.findViewById(R.id.ch_textview);
            TextView tv3 = (TextView) view.findViewById(R.id.ip_textview);
            TextView tv4 = (TextView) view.findViewById(R.id.favorite_textview);
            ImageView iv = (ImageView)view.findViewById(R.id.favorite_imageview);

            final Button event_button = (Button) view.findViewById(R.id.event_button);
            // A new row view is inflated on every call, so each listener captures the current
            // position and never a recycled one.
            event_button.setTag(Integer.valueOf(position));
            event_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select_flag = -1;
                    int select_item = position;
                    // Only device rows open events; favorite rows hide this button below.
                    if(type == 0)
                    {
                        Intent intent = new Intent();
                        intent.setClass(ctx, EventsActivity.class);
                        // NO_USER_ACTION keeps onUserLeaveHint from firing on this activity when
                        // it launches the next screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        String mac_srt = (String) device_list.get(select_item).get(11);
                        Bundle bundle = new Bundle();
                        bundle.putInt("alarm_device",position);
                        bundle.putString("alarm_mac", mac_srt);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 3);
                    }
                }
            });
            if(type == 1) {
                tv4.setText(name);
                iv.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the button's space, so rows stay aligned.
                event_button.setVisibility(View.INVISIBLE);
            }
            else {
                tv1.setText(name);
                tv3.setText(ip);
            }

            // A channel count of 4 shows "4 ch". Zero or less leaves the layout's own text.
            if(ch > 0) {
                String ch_string = ch + " ch";
                tv2.setText(ch_string);
            }

            Button edit_button = (Button) view.findViewById(R.id.edit_button);
            edit_button.setTag(Integer.valueOf(position));
            edit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the selection does not call notifyDataSetChanged, so an existing
                    // highlight stays until the next redraw.
                    select_flag = -1;
                    int select_item = position;
                    if(type == 0) {
                        DataList list = new DataList();
                        list.list.add(device_list.get(select_item));
                        Intent intent = new Intent();
                        intent.setClass(ctx, EditDeviceActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("camera_list", list);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 9);
                    }
                    else
                    {
                        // This is a two-step lookup. Field 4 of the device row picks the favorite
                        // row, and field 0 of that row is the id sent to the editor.
                        int favorite_id = (int)ahdpro_device_list.get(select_item).get(4);
                        int value = (int)ahdpro_favorite_list.get(favorite_id).get(0);
                        DataList prolist = new DataList();
                        prolist.list.add(ahdpro_favorite_list.get(favorite_id));
                        Intent intent = new Intent();
                        intent.setClass(ctx, EditViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        Bundle bundle = new Bundle();
                        bundle.putInt("favorite_id", value);
                        // The key includes a trailing space, so the receiving activity must read
                        // it with exactly the same string.
                        bundle.putSerializable("view_list ", prolist);
                        intent.putExtras(bundle);
                        // Request codes used here are 1 for live view, 3 for events, 9 for editing
                        // a device and 13 for editing a favorite. Result handling tells the
                        // screens apart by these values.
                        startActivityForResult(intent, 13);

                    }
                }
            });

            if(select_flag == position )
            {
                // The selected row is drawn in light blue (77, 222, 255). All other rows are
                // white.
                tv1.setTextColor(Color.rgb(77, 222, 255));
                tv2.setTextColor(Color.rgb(77, 222, 255));
                tv3.setTextColor(Color.rgb(77, 222, 255));
                tv4.setTextColor(Color.rgb(77, 222, 255));
                boolean ahdpro_flag = MainActivity.this.ahdpro_flag;
            }
            else
            {
                tv1.setTextColor(Color.WHITE);
                tv2.setTextColor(Color.WHITE);
                tv3.setTextColor(Color.WHITE);
                tv4.setTextColor(Color.WHITE);
                boolean ahdpro_flag = MainActivity.this.ahdpro_flag;

            }

            FrameLayout lyFrame = (FrameLayout) view.findViewById(R.id.listitem_frameLayout);
            lyFrame.setTag(Integer.valueOf(position));
            lyFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the selection and redraws the list before leaving, so the highlight
                    // is already shown when the user returns.
                    select_flag = position;
                    notifyDataSetChanged();
                    int start_device = position;
                    Intent intent = new Intent();
                    intent.setClass(ctx, LiveActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    Bundle bundle = new Bundle();
                    bundle.putInt("start_device",start_device);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            });
            return view;
        }

    }

    /**
     * The callbacks below are empty. This screen shows no video and handles no device events.
     */
    @Override
    public void p2p_Connected_callback(String uid) {
       return;
    }

    @Override
    public void p2p_getfeature_callback(String uid, H264SysFeature[] sysinfo) {
        return;
    }

    @Override
    public void p2p_get_nvr_ptz_info_callback(String uid, int ptz) {
        return;
    }

    @Override
    public void p2p_get_camera_setting_callback(String uid, H264CamSetting[] camset) {
        return;
    }

    @Override
    public void p2p_reconnet_callback(String uid) {
        return;
    }

    @Override
    public void p2p_show_yuv(String uid, int width, int height, byte[] yuv, int length) {
        return;
    }

    @Override
    public void p2p_media_stop_callback(String uid) {
        return;
    }

    @Override
    public void show_video_time(String uid, long time) {
        return;
    }

    @Override
    public void x2lib_DoUserYUVDataCallFunction(long user, int type, int timestamp, int length, long handle, byte[] audioinfo) {
        return;
    }
    @Override
    public void x2lib_X2IPScan(String ip, int port,String mac) {
        return ;
    }

    @Override
    public void x2lib_DoUserVideoFrameCallFunction(long user, int type, int timestamp, long length, byte[] videoinfo, int width) {
        return;
    }

    @Override
    public void x2lib_DoUserAudioFrameCallFunction(long user, int type, int timestamp, long handle, int length, byte[] audioinfo, int fps, int bits) {
        return;
    }

    @Override
    public void x2lib_X2EventIpcamProfileCallback(ArrayList<H264SencodeInfo> profile,long handle)
    {
        return;
    }
    @Override
    public void x2lib_X2OnvifGetInfomationCallback(ArrayList<H264SencodeInfo> profile,long handle)
    {
        return;
    }

    @Override
    public void x2lib_DoScanUserCallbackFunc(int user) {
        return;
    }

    @Override
    public void x2lib_PlaybackGetStartEndTimeCallFunction(long startTime, int duration, int val, int sec, int  minute, int hour, int day, int month, int year, int week,int costTime, int zoneHour, int extra1, int extra2) {
        return;
    }

    @Override
    public void x2lib_P2PStartSetName() {
        return;
    }

    @Override
    public void x2lib_P2PSetName(int channel, String name) {
        return;
    }

    @Override
    public void x2lib_P2PStartSetFeature() {return;}

    @Override
    public void x2lib_P2PSetFeature(int channel, String features) {return;}

    @Override
    public void x2lib_X2TutkGetDayListCallback(long handle, byte[] daylist, int length) {return;}

    @Override
    public void x2lib_X2TutkGetMonListCallback(long handle, int year, int month) {return;}

    @Override
    public void p2p_read_alarmsetting_callback(String uid,H264NvrAlarmData alarm_info) {return;}

    @Override
    public void p2p_send_cgi_forward_callback(String uid, String cgi) {return;}

    @Override
    public void p2p_getname_callback(String uid, String[] name) {return;}

    @Override
    public void p2p_backup_callback(String uid, H264BackupData param) {return;}

    @Override
    public void p2p_filelist_callback(String uid,H264RecList filelist) {return;}

    @Override
    public void p2p_audio(String uid,byte[] buf,int len,int codec,int bit ,long handle,int year,int month) {return;}

    @Override
    public void p2p_show_h264(String uid,byte[] buf,int len,int codec,int bit,int type,long handle,int width,int height){return;}

    @Override
    public void p2p_show_mjpeg(String uid, android.graphics.Bitmap   screen, int w, int h, int n, int v){return;}

    @Override
    public void p2p_get_general_callback(String uid, String[] general) {return;}

    @Override
    public void p2p_connet_busy_callback(String uid) {return;}

    @Override
    public void p2p_video_loss_callback(String uid) {return;}

    @Override
    public void p2p_jpeg_profiles_callback(String uid, int[] result) {return;}
    @Override
    public void p2p_playback_callback(String uid) {return;}

    @Override
    public void p2p_JPushMessage_callback(String uid,int flag, int err_no) {return;}

    @Override
    public void RetrieveURL_callback(String password) {
        // The password argument is ignored. The URL is always re-read from preferences.
        load_cloud_ddns_url();
        return;
    }

    @Override
    public void onUploadCallback(boolean success, String message) {
        return;
    }

    @Override
    public void onDownloadCallback(boolean success, String message) {
        return;
    }

    @Override
    public void onResetPasswordCallback(boolean success, String message) {
        return;
    }

    @Override
    public void onSignupCallback(boolean success, String message) {
        return;
    }

    @Override
    public void onAPNS2_CancelCallback() {
        return;
    }

    @Override
    public void onCancelCallback() {
        return;
    }

    @Override
    public void onLoginCallback(boolean success, String message) {
        // On failure nothing is stored and no retrieval starts.
        if(success) {
            // Stored as "username:password". For example, user "a" with password "b" gives "a:b".
            cloud_api_login_info = pns_default_username + ":" + pns_default_password;
            save_cloud_api_login_flag();
            // This activity is passed as the listener, so the retrieval result returns through
            // this class's callbacks.
            AddCloudNotification addCloudNotification = new AddCloudNotification(this);
            addCloudNotification.onRetrieveURL(ctx);
        }
        return;
    }

    public class PreferenceUtils {
        private final String APP_VERSION_CODE = "APP_VERSION_CODE";
        private Context mContext;
        /**
         * 本地缓存模块
         */
        private SharedPreferences sharedPreferencesAppVersionCode;
        private SharedPreferences.Editor editorAppVersionCode;

        public PreferenceUtils(Context context) {
            mContext = context;
            // The preferences file and the key inside it share the name APP_VERSION_CODE.
            sharedPreferencesAppVersionCode = mContext.getSharedPreferences(APP_VERSION_CODE,Context.MODE_PRIVATE);
            editorAppVersionCode = sharedPreferencesAppVersionCode.edit();
        }

        /**
         * version code
         */
        public void createAppVersionCode(int appVersionCode) {
            editorAppVersionCode.putInt(APP_VERSION_CODE, appVersionCode);
            // apply() updates the in-memory value at once and writes to disk in the background, so
            // getAppVersionCode sees the new value right away.
            editorAppVersionCode.apply();
        }

        public int getAppVersionCode() {
            // Returns 0 when no code has ever been stored.
            return sharedPreferencesAppVersionCode.getInt(APP_VERSION_CODE, 0);
        }
    }
}
