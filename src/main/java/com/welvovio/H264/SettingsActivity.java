/*
 * Settings screen that loads display, language, time format, dwell, bandwidth and alarm options
 * from the LILIN_H264_INITINFO preferences into fields, shows them on toggle buttons and
 * single-choice dialogs, and writes them back when the user leaves. Switching alarm notification
 * on or off starts worker threads that read every favorite group and its camera rows from the
 * local database and subscribe, unsubscribe or fetch alarms for each distinct device. By device
 * type they choose between the PNS server, a plain HTTP request, the P2P library and tutk_push. A
 * Handler repeats the fetch every five minutes, and busy flags shared with the threads keep each
 * kind from overlapping.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.welvovio.APNS2Api.APNS2Api;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.welvovio.SystemSetCloud.ActivityCloudUpDn;
import com.viewer.ipvideo.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity implements X2LibInterface,APNS2ApiListener{

	/**
	 * Set to this activity in onCreate; the update check, the store links and the alarm parsers
	 * called from worker threads all use it as their Context.
	 */
	Context ctx;

	private static final String TAG = "[SettingsActivity]";// Tag for the Log

	/**
	 * Name of the shared preferences file; every load and save method in this class opens this
	 * same file, so the key strings must match between them.
	 */
	String 				PREF_INITINFO = "LILIN_H264_INITINFO";
	final int MAX_CHANNEL = 16;// Definition of number of available slots

	TextView 			textview_title;

	Button 				back_button = null;
	Button 				format_button;
	Button 				window_division_button;

	Button 				backup_to_the_cloud_button;
	Button 				restore_from_cloud_button;
	Button 				alarm_notification_button;
	Button 				device_notification_button;
	Button 				full_hd_button;
	Button 				full_screen_button;
	Button 				osd_button;
	Button 				bandwidth_button;
	Button 				dwell_button;
	Button 				language_button;
	Button				local_area_network_mode_button;

	
	TextView 			tv_backup_to_the_cloud;
	TextView 			tv_restore_from_the_cloud;
	TextView 			tv_notifications;
	TextView 			tv_Alarm_Notification;
	TextView 			tv_Device_Notification;
	TextView 			tv_video_audio;
	TextView 			tv_FullScreen;
	TextView 			tv_window_division;
	TextView 			tv_osd;
	TextView 			tv_network;
	TextView 			tv_bandwidth;
	TextView 			tv_DoDwell;
	TextView 			tv_about;
	TextView 			tv_Language;
	TextView 			tv_Version;
	TextView 			tv_Version_Number;
	TextView            tv_RegID_Data;
	TextView 			tv_time;
	TextView 			tv_Format;
	TextView 			tv_Local_Area_Network_Mode;

	LinearLayout             LL_OsdScreen;
	LinearLayout			 LL_WindowDivision;
	LinearLayout			 LL_Local_Area_Network_Mode;
	LinearLayout			 LL_Device_Notification;

	/**
	 * Alarm notification switch, 1 on and 0 off. The alarm threads test it on every loop pass, so
	 * changing it ends an add or get run early, or a delete run when it becomes 1 again.
	 */
	int 				notification_flag= 0;
	int 				cloud_notification_flag = 0;
	/**
	 * 1 selects full HD; toggled by full_hd_button and written to preferences only by
	 * save_login_info.
	 */
	int 				full_hd_flag = 0;

	boolean				full_screen_flag = true;
	boolean				osd_flag = false;

	/**
	 * Index into the select_language array and into the set_language switch; must stay a valid
	 * index of that array because onCreate uses it directly.
	 */
	int 				language_flag = 0;
	/**
	 * 0 shows the high bandwidth label, any other value the low bandwidth label.
	 */
	int 				bandwidth_flag = 0;
	/**
	 * Dwell value as stored: 0 to 5 directly, then multiples of 5 up to 60; show_dwell_dialog
	 * converts between this value and the list index.
	 */
	int 				dwell_flag = 0;

	/**
	 * Push token read from preferences; while it is empty, none of the alarm thread functions do
	 * any database or network work.
	 */
	String device_token = "";
	/**
	 * Index into select_time_format; onCreate labels 0 as YYYY/MM/DD, 2 as DD/MM/YYYY and every
	 * other value as MM/DD/YYYY.
	 */
	int 					SelectTimeFormat = 1;
	int 					WindowDivisionMode = 0; // 0 = 8ch, 1 = 16ch


	/**
	 * Filled by the success listener in check_google_play_update.
	 */
	AppUpdateInfo        appUpdateInfo;


	/**
	 * Order matters: ipvideo_flag is set before load_login_info because the default division mode
	 * depends on it, the P2P libraries start before any alarm thread can call
	 * StaticServer.p2p_lib(), and every view is looked up before set_language runs at the end,
	 * since refresh_language writes to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, which is why the window setup
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.settings_main);


		// With ipvideo_flag true, a missing system_info_division_mode preference defaults to 1,
		// the 16-channel mode.
		ipvideo_flag = true;
		ctx = this;

		// check_p2p scans the favorite database; only when some camera row resolves to type 3 are
		// the X2 and P2P libraries initialised and this activity registered as the X2 callback
		// receiver.
		p2p_flag = check_p2p();

		if (p2p_flag) {
			StaticServer.x2_lib_init();
			StaticServer.x2_server.SetX2LibInterface(this);
			StaticServer.p2p_lib_init();
		}
		
		// Fills the flag fields from preferences; the button setup below reads them, so this call
		// must come first.
		load_login_info();

		textview_title            = findViewById(R.id.textview_title);
		tv_backup_to_the_cloud    = findViewById(R.id.tv_backup_to_the_cloud);
		tv_restore_from_the_cloud = findViewById(R.id.tv_restore_from_the_cloud);
		tv_notifications          = findViewById(R.id.tv_notifications);
		tv_Alarm_Notification     = findViewById(R.id.tv_Alarm_Notification);
		tv_Device_Notification    = findViewById(R.id.tv_Device_Notification);
		tv_video_audio            = findViewById(R.id.tv_video_audio);
		tv_FullScreen             = findViewById(R.id.tv_FullScreen);
		tv_window_division= findViewById(R.id.tv_window_division);
		tv_osd                    = findViewById(R.id.tv_osd);
		tv_network                = findViewById(R.id.tv_network);
		tv_bandwidth              = findViewById(R.id.tv_bandwidth);
		tv_DoDwell                = findViewById(R.id.tv_DoDwell);
		tv_about             = findViewById(R.id.tv_about);
		tv_Language          = findViewById(R.id.tv_Language);
		tv_Version           = findViewById(R.id.tv_Version);
		tv_Version_Number    = findViewById(R.id.tv_Version_Number);
		tv_RegID_Data        = findViewById(R.id.tv_RegID_Data);

		tv_time= findViewById(R.id.tv_time);
		tv_Format= findViewById(R.id.tv_Format);

		// Every button gets its own button_listener instance, but the listener dispatches on the
		// view id, so the instance itself carries no state.
		back_button = (Button)this.findViewById(R.id.back_button);// Get value for Back Button
		back_button.setOnClickListener(new button_listener());// Set event listener for Back Button

		format_button = (Button)this.findViewById(R.id.format_button);
		format_button.setOnClickListener(new button_listener());

		window_division_button = (Button)this.findViewById(R.id.window_division_button);
		window_division_button.setOnClickListener(new button_listener());

		// The division row is made visible only when neither product flag is set.
		if (!ahdpro_flag && !ipvideo_flag)
		{
			LL_WindowDivision = (LinearLayout)findViewById(R.id.LL_WindowDivision);
			LL_WindowDivision.setVisibility(View.VISIBLE);
		}


		// Time format
		switch (SelectTimeFormat) {
			// Any value other than 0 or 2, including the stored default 1, shows MM/DD/YYYY.
			default:
				format_button.setText("MM/DD/YYYY");
				break;
			case 0:
				format_button.setText("YYYY/MM/DD");
				break;
			case 2:
				format_button.setText("DD/MM/YYYY");
				break;
		}

		// Mode 1 is shown as 16; every other value, including the default 0, is shown as 8.
		if (WindowDivisionMode == 1)
		{
			window_division_button.setText("16");
		}
		else
		{
			window_division_button.setText("8");
		}


		backup_to_the_cloud_button = (Button)this.findViewById(R.id.backup_to_the_cloud_button);
		backup_to_the_cloud_button.setOnClickListener(new button_listener());
		restore_from_cloud_button = (Button)this.findViewById(R.id.restore_from_cloud_button);
		restore_from_cloud_button.setOnClickListener(new button_listener());

		alarm_notification_button = (Button)this.findViewById(R.id.alarm_notification_button);
		alarm_notification_button.setOnClickListener(new button_listener());
		// Each toggle shows its state by background, bottom_on_blue for on and bottom_off_white
		// for off; the click handler follows the same convention.
		if(notification_flag == 1) {
			alarm_notification_button.setBackgroundResource(R.drawable.bottom_on_blue);
		} else {
			alarm_notification_button.setBackgroundResource(R.drawable.bottom_off_white);
		}

		device_notification_button = (Button)this.findViewById(R.id.device_notification_button);
		device_notification_button.setOnClickListener(new button_listener());

		full_hd_button = (Button)this.findViewById(R.id.full_hd_button);
		full_hd_button.setOnClickListener(new button_listener());
		if(full_hd_flag == 1) {
			full_hd_button.setBackgroundResource(R.drawable.bottom_on_blue);
		} else {
			full_hd_button.setBackgroundResource(R.drawable.bottom_off_white);
		}

		full_screen_button = (Button)this.findViewById(R.id.full_screen_button);
		full_screen_button.setOnClickListener(new button_listener());
		if(full_screen_flag == true) {
			full_screen_button.setBackgroundResource(R.drawable.bottom_on_blue);
		} else {
			full_screen_button.setBackgroundResource(R.drawable.bottom_off_white);
		}

		osd_button = (Button)this.findViewById(R.id.osd_button);
		osd_button.setOnClickListener(new button_listener());
		if(osd_flag == true) {
			osd_button.setBackgroundResource(R.drawable.bottom_on_blue);
		} else {
			osd_button.setBackgroundResource(R.drawable.bottom_off_white);
		}

		language_button = (Button)this.findViewById(R.id.language_button);
		language_button.setOnClickListener(new button_listener());
		// language_flag indexes this array directly, so the stored value has to lie within the
		// array length.
		String[] language_array = getResources().getStringArray(R.array.select_language);
		language_button.setText(language_array[language_flag]);

		bandwidth_button = (Button)this.findViewById(R.id.bandwidth_button);
		bandwidth_button.setOnClickListener(new button_listener());

		if(bandwidth_flag == 0) {
			bandwidth_button.setText(R.string.high_bandwidth);
		} else {
			bandwidth_button.setText(R.string.low_bandwidth);
		}

		dwell_button = (Button)this.findViewById(R.id.dwell_button);
		dwell_button.setOnClickListener(new button_listener());
		// Shows the raw stored number, for example 10, rather than the array label the dwell
		// dialog shows after a choice.
		dwell_button.setText(Integer.toString(dwell_flag));

		// Shows only the last four characters of the token; a token ending in 9f3a displays 9f3a,
		// and a token of four or fewer characters, or an empty one, is shown whole.
		if(device_token.length() > 4){
			tv_RegID_Data.setText(device_token.substring(device_token.length() - 4));
		} else {
			tv_RegID_Data.setText(device_token);
		}

		try {

			// versionName of this package fills the version row; a lookup failure leaves the row
			// unchanged and only prints the stack trace.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			tv_Version_Number.setText(packageInfo.versionName);

		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Applies the stored locale and then relabels every view through refresh_language.
		set_language();


	}

	/**
	 * Asks the Play Core update manager for update info; on success the registration row is
	 * rewritten as the last four token characters, a #, the available version code, an &, and the
	 * availability value, for example 9f3a#57&2.
	 */
	void check_google_play_update(){

		// Create instance needed to check for update
		AppUpdateManagerFactory.create(ctx).getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
			this.appUpdateInfo = appUpdateInfo;
			int version_code = appUpdateInfo.availableVersionCode();
			int UpdateAvailability = appUpdateInfo.updateAvailability();

			tv_RegID_Data.setText(device_token.substring(device_token.length() - 4) + "#" + String.valueOf(version_code) + "&" + String.valueOf(UpdateAvailability));
		});
	}

	/**
	 * Opens this package's store page through a market: URI and, when no app handles that intent,
	 * through the web store page instead.
	 */
	void goto_google_play_update(){

		String packageName = ctx.getPackageName();
		try {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/*********************************************************************************
	 * Function Name :	back_button_click
	 * Parameters    :
	 * Return        :
	 * Description   :	Return to the Device List
	 **********************************************************************************/
	void back_button_click() {
		// Settings toggled on this screen live only in fields until this save, so it must run
		// before finish.
		save_login_info();
		finish();// End this activity
	}

	/**
	 * Opens DeviceNotificationActivity; the click handler calls save_login_info first so the
	 * preferences file holds the current values when it starts.
	 */
	void device_notification_button_click(){
		Intent intent_next = new Intent();
		Bundle bundle = new Bundle();

		intent_next.setClass(this, DeviceNotificationActivity.class);
		// FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from being called on this activity
		// when the next one starts.
		intent_next.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent_next);
	}

	/**
	 * Starts ActivityCloudUpDn with Func 0; restore_from_cloud_button_click starts the same
	 * activity with Func 1, so that extra alone tells backup and restore apart.
	 */
	void backup_to_the_cloud_button_click(){
		Intent intent_next = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("Func", 0);
		intent_next.putExtras(bundle);
		intent_next.setClass(this, ActivityCloudUpDn.class);
		intent_next.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent_next);
	}

	void restore_from_cloud_button_click(){
		Intent intent_next = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("Func", 1);
		intent_next.putExtras(bundle);
		intent_next.setClass(this, ActivityCloudUpDn.class);
		intent_next.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent_next);
	}

	// Select Language Dialog
	public void show_language_dialog() {
		// The current language_flag is preselected; choosing an item updates the label, stores the
		// index and reapplies the locale at once, but the index reaches preferences only through
		// save_login_info.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(R.array.select_language, language_flag, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String[] language_array = getResources().getStringArray(R.array.select_language);
				language_button.setText(language_array[which]);
				language_flag = which;
				set_language();
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}

	public void show_window_division_dialog() {
		// Preselects WindowDivisionMode and stores the chosen index as the new mode, so the
		// select_window_division order must match 0 for 8 and 1 for 16.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(R.array.select_window_division, WindowDivisionMode, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				String[] window_division_array = getResources().getStringArray(R.array.select_window_division);
				window_division_button.setText(window_division_array[which]);
				WindowDivisionMode = which;
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}

	// Time Format dialog
	public void show_format_dialog() {
		// The chosen index is stored as SelectTimeFormat and the label comes from the same array,
		// so the array order must agree with the switch in onCreate.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(R.array.select_time_format, SelectTimeFormat, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				String[] TimeFormat_array = getResources().getStringArray(R.array.select_time_format);
				format_button.setText(TimeFormat_array[which]);
				SelectTimeFormat = which;
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}

	// Bandwidth dialog
	public void show_bandwidth_dialog() {
		// Unlike the other dialogs, the label is taken from fixed strings rather than the array:
		// index 0 gives high bandwidth, any other index low bandwidth.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(R.array.select_bandwidth, bandwidth_flag, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				bandwidth_flag = which;
				if(bandwidth_flag == 0) {
					bandwidth_button.setText(R.string.high_bandwidth);
				} else {
					bandwidth_button.setText(R.string.low_bandwidth);
				}
				dialog.cancel();
			}

		});

		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}

	// do Dwell dialog
	public void show_dwell_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Reloads dwell_flag from preferences before building the dialog, so the preselected item
		// reflects the last saved value rather than the field.
		load_dodwell_flag();

		dwell_button.setText(Integer.toString(dwell_flag));

		// Converts the stored value to a list index: values up to 5 map to themselves and larger
		// ones to value/5+4, so 10 selects index 6 and 60 selects index 16.
		builder.setSingleChoiceItems(R.array.select_dodwell, dwell_flag <= 5 ? dwell_flag : dwell_flag / 5 + 4, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String[] dodwell_array = getResources().getStringArray(R.array.select_dodwell);
				dwell_button.setText(dodwell_array[which]);
				// Reverse mapping: index 0 to 5 is the value itself, index 6 to 16 gives
				// (index-4)*5, so 6 gives 10 and 16 gives 60; an index of 17 or more leaves 0.
				dwell_flag = 0;
				if(which <= 5)
				{
					dwell_flag = which;
				}
				else if(which < 17)
				{
					dwell_flag = (which - 4) * 5;
				}

				// Saved immediately, unlike most settings here, which wait for save_login_info.
				save_dodwell_flag();

				dialog.cancel();
			}

		});

		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}

	//read preference
	public void load_login_info() {

		// Defaults when a key is absent: fullscreen on, HD 1, OSD off, dwell 5, notification on,
		// language 0 (1 when ahdpro_flag), bandwidth 0, time format 1, and division 1 when
		// ahdpro_flag or ipvideo_flag, else 0.
		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, Activity.MODE_PRIVATE);
		full_screen_flag = pref.getBoolean("system_info_fullscreen",true);
		full_hd_flag = pref.getInt("system_info_hd_mode",1);
		osd_flag = pref.getBoolean("system_info_osd",false);
		dwell_flag = pref.getInt("system_info_dodwell",5);
		notification_flag = pref.getInt("system_info_notification",1);
		language_flag = pref.getInt("system_info_language",ahdpro_flag ? 1/* 繁體中文 */ : 0/* English */);
		bandwidth_flag = pref.getInt("system_info_bandwidth",0);
		device_token = pref.getString("system_info_device_token", "");
		SelectTimeFormat = pref.getInt("system_info_time_format",1);
		WindowDivisionMode = pref.getInt("system_info_division_mode",ahdpro_flag ? 1/* 16ch */ : ipvideo_flag ? 1/* 16ch */ : 0/* 8ch */);
		cloud_notification_flag = pref.getInt("system_info_cloud_notification",0);
		ddns_url = pref.getString("cloud_ddns_url", "");
		ddns_email = pref.getString("cloud_ddns_email", "");
		ddns_password = pref.getString("cloud_ddns_password", "");
		ddns_app_mac = pref.getString("cloud_ddns_app_mac", "");
		ddns_device_unique_id = pref.getString("cloud_ddns_device_unique_id", "");
		ddns_pause_apns_url = pref.getString("cloud_ddns_pause_apns_url", "");
		local_area_network_mode = pref.getBoolean("system_info_local_network",false);
		Log.d(TAG, "################devuser load_login_info ");
	}

	/*********************************************************************************
	 * Function Name : save_login_info
	 * Parameters    : 
	 * Return        : 
	 * Description   : Write the settings to preferences
	 **********************************************************************************/
	private void save_login_info() {

		// Set preference name
		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, Activity.MODE_PRIVATE);

		// Define a preferences editor
		SharedPreferences.Editor editor = pref.edit();

		// Save the settings in preferences editor
		editor.putBoolean("system_info_fullscreen", full_screen_flag);
		editor.putInt("system_info_hd_mode", full_hd_flag);
		editor.putBoolean("system_info_osd", osd_flag);
		editor.putInt("system_info_dodwell", dwell_flag);
		editor.putInt("system_info_notification", notification_flag);
		editor.putInt("system_info_language", language_flag);
		editor.putInt("system_info_bandwidth", bandwidth_flag);
		editor.putInt("system_info_time_format", SelectTimeFormat);
		editor.putInt("system_info_division_mode", WindowDivisionMode);
		editor.putBoolean("system_info_local_network", local_area_network_mode);
		editor.putInt("system_info_cloud_notification", cloud_notification_flag);
		editor.putString("cloud_ddns_url", ddns_url);
		editor.putString("cloud_ddns_device_unique_id", ddns_device_unique_id);
		editor.putString("cloud_ddns_pause_apns_url", ddns_pause_apns_url);
		// commit writes synchronously, so the values are stored before finish runs in
		// back_button_click. device_token, ddns_email, ddns_password and ddns_app_mac are read by
		// load_login_info but not written here, so their stored values stay as they were.
		editor.commit();// Save preference
	}

	/**
	 * Writes only the notification key, so toggling alarms is stored at once without also saving
	 * the other fields that are still pending.
	 */
	private void save_notification_info() {

		// Set preference name
		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, Activity.MODE_PRIVATE);

		// Define a preferences editor
		SharedPreferences.Editor editor = pref.edit();

		// Save the notification setting in preferences editor
		editor.putInt("system_info_notification", notification_flag);
		editor.commit();// Save preference
	}

	public void load_dodwell_flag() {

		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, Activity.MODE_PRIVATE);
		// Uses the same default of 5 as load_login_info.
		dwell_flag = pref.getInt("system_info_dodwell",5);
		Log.d(TAG, "################devuser dwell_flag " + dwell_flag);
	}

	private void save_dodwell_flag() {

		// Set preference name
		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, Activity.MODE_PRIVATE);

		// Define a preferences editor
		SharedPreferences.Editor editor = pref.edit();

		// Save the dwell setting in preferences editor
		editor.putInt("system_info_dodwell", dwell_flag);
		editor.commit();// Save preference
	}

	//language setting
	void set_language() {
		// Index order must match the select_language array: 0 English, 1 Taiwan Chinese, 2 French,
		// 3 Spanish, 4 Italian, 5 Turkish, 6 Simplified Chinese, 7 German, 8 Arabic (Egypt), 9
		// Japanese; any other value falls back to English.
		switch(language_flag) {
			case 0:
				// English
				switchLanguage(Locale.ENGLISH);
				break;
			case 1:
				//中文
				switchLanguage(Locale.TAIWAN);
				break;
			case 2:
				// french
				switchLanguage(Locale.FRANCE);
				break;
			case 3:
				// espanol
				switchLanguage(new Locale("es", "ES"));
				break;
			case 4:
				// italiano
				switchLanguage(Locale.ITALY);
				break;
			case 5:
				// turk
				switchLanguage(new Locale("tr","TR"));
				break;
			case 6:
				// china
				switchLanguage(Locale.CHINA);
				break;
			case 7:
				// deutsch
				switchLanguage(new Locale("de","DE"));
				break;
			case 8:
				// arab
				switchLanguage(new Locale("ar","EG"));
				break;
			case 9:
				// japan
				switchLanguage(new Locale("ja","JP"));
				break;
			default:
				switchLanguage(Locale.ENGLISH);
				break;
		}
	}

	/**
	 * Puts the locale into the Resources configuration and applies it with updateConfiguration, so
	 * later string lookups through these Resources use it. Texts already set on views do not
	 * change by themselves, hence the refresh_language call.
	 */
	public void switchLanguage(Locale locale){
		Resources resources = getResources();// Get Resources object from current Context
		Configuration config = resources.getConfiguration();// Get settings information
		DisplayMetrics dm = resources.getDisplayMetrics();// Get screen display metrics
		config.locale = locale;

		resources.updateConfiguration(config, dm);
		refresh_language();
	}

	//Language Setting
	void refresh_language() {
		// Re-reads every label string under the current locale; bandwidth_button is included
		// because its text is a localized string chosen by bandwidth_flag.
		textview_title.setText(R.string.settings);
		tv_backup_to_the_cloud.setText(R.string.backup_to_the_cloud);
		tv_restore_from_the_cloud.setText(R.string.restore_from_the_cloud);
		tv_notifications.setText    (R.string.notifications);
		tv_Alarm_Notification.setText(R.string.alarm_notification);
		tv_Device_Notification.setText(R.string.device_notification);
		tv_video_audio.setText      (R.string.video_audio);
		tv_FullScreen.setText       (R.string.auto_fit_video);
		tv_window_division.setText(R.string.window_division);
		tv_osd.setText              (R.string.osd);
		tv_network.setText          (R.string.network);
		tv_bandwidth.setText        (R.string.bandwidth);
		tv_DoDwell.setText          (R.string.digital_output_dwell);
		tv_about.setText            (R.string.about);
		tv_Language.setText         (R.string.language);
		tv_Version.setText          (R.string.versions);

		tv_time.setText(R.string.time);
		tv_Format.setText(R.string.format);

		if(bandwidth_flag == 0) {
			bandwidth_button.setText(R.string.high_bandwidth);
		} else {
			bandwidth_button.setText(R.string.low_bandwidth);
		}
	}

	@Override
	public void onResume() {
		// Reapplies language_flag on each resume; refresh_language ends up running twice because
		// switchLanguage already calls it.
		super.onResume();
		set_language();
		refresh_language();
	}

	@Override
	protected void onDestroy() {
		// Stops the five-minute AlarmTimer so the Handler no longer posts it after the activity is
		// gone; worker threads already running are not stopped.
		alarm_timer.removeCallbacks(AlarmTimer);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies language_flag after a configuration change handled by this activity, so the
		// labels stay in the chosen language.
		set_language();
		refresh_language();
	}

	////////////////////////////////////////////////////////////////////////////	
	// Button Event Listener Class
	////////////////////////////////////////////////////////////////////////////	

	private class button_listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Toggle cases change only a field and a background, and are stored later by
			// save_login_info; the alarm case and the dwell dialog store their values immediately.
			switch(v.getId()) {
				case R.id.back_button:
					back_button_click();
					break;
				
				case R.id.local_area_network_mode_button:
					// Flips local_area_network_mode and its background; the value reaches
					// preferences through save_login_info.
					if(local_area_network_mode == false) {
						local_area_network_mode = true;
						local_area_network_mode_button.setBackgroundResource(R.drawable.bottom_on_blue);
					} else {
						local_area_network_mode = false;
						local_area_network_mode_button.setBackgroundResource(R.drawable.bottom_off_white);
					}
					break;

				
				case R.id.device_notification_button:
					// Saves first so the preferences file holds the current values before the next
					// activity starts.
					save_login_info();
					device_notification_button_click();
					break;
				case R.id.format_button: {
					show_format_dialog();
					break;
				}
				case R.id.window_division_button:
					show_window_division_dialog();
					break;
				case R.id.backup_to_the_cloud_button: {
					backup_to_the_cloud_button_click();
					break;
				}
				case R.id.restore_from_cloud_button: {
					restore_from_cloud_button_click();
					break;
				}

				// Turning off stores the flag, starts the unsubscribe thread and clears the
				// StaticServer notification check. Turning on stores the flag, starts the
				// subscribe thread, restarts the repeating fetch timer and sets the check again.
				case R.id.alarm_notification_button:
					if(notification_flag == 1)
					{
						// 關閉推播
						notification_flag = 0;
						save_notification_info();
						alarm_notification_button.setBackgroundResource(R.drawable.bottom_off_white);
						// 呼叫刪除推播訂閱程序
						start_del_alarm_thread();
						
						// For TUTK P2P
						StaticServer.set_main_check_notification_flag(false);
						

					} else {
						// 開啟推播
						notification_flag = 1;
						save_notification_info();
						alarm_notification_button.setBackgroundResource(R.drawable.bottom_on_blue);
						// 呼叫新增推播訂閱程序
						start_add_alarm_thread();
						// removeCallbacks before postDelayed leaves only one pending AlarmTimer,
						// so repeated on/off taps do not stack timers; 300000 ms is five minutes.
						alarm_timer.removeCallbacks(AlarmTimer);
						alarm_timer.postDelayed(AlarmTimer, 300000);
						
						// For TUTK P2P
						StaticServer.set_main_check_notification_flag(true);
						
						
					}
					break;
				case R.id.full_hd_button:
					// full_hd_flag uses 1 for on and 0 for off, the same test onCreate uses to
					// choose the background.
					if(full_hd_flag == 1) {
						full_hd_flag = 0;
						full_hd_button.setBackgroundResource(R.drawable.bottom_off_white);
					} else {
						full_hd_flag = 1;
						full_hd_button.setBackgroundResource(R.drawable.bottom_on_blue);
					}
					break;
				case R.id.full_screen_button:
					if(full_screen_flag == true) {
						full_screen_flag = false;
						full_screen_button.setBackgroundResource(R.drawable.bottom_off_white);
					} else {
						full_screen_flag = true;
						full_screen_button.setBackgroundResource(R.drawable.bottom_on_blue);
					}
					break;
				case R.id.osd_button:
					if(osd_flag == true) {
						osd_flag = false;
						osd_button.setBackgroundResource(R.drawable.bottom_off_white);
					} else {
						osd_flag = true;
						osd_button.setBackgroundResource(R.drawable.bottom_on_blue);
					}
					break;
				case R.id.bandwidth_button:
					show_bandwidth_dialog();
					break;
				case R.id.dwell_button:
					show_dwell_dialog();
					break;
				case R.id.language_button:
					show_language_dialog();
					break;
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////	
	// Alarm subscription threads
	////////////////////////////////////////////////////////////////////////////	

	TUTKPush							tutk_push = new TUTKPush();
	/**
	 * Created on the thread that constructs the activity, so AlarmTimer runs there and only hands
	 * the network work to a new thread.
	 */
	Handler								alarm_timer = new Handler();
	/**
	 * Busy flags: each alarm thread function sets its flag while it walks the devices and clears
	 * it when done, and the start_* methods skip launching while it is set. They are plain fields
	 * written from worker threads and read from the UI thread.
	 */
	boolean								check_add_alarm_flag = false;
	boolean								check_get_alarm_flag = false;
	boolean								check_del_alarm_flag = false;
	/**
	 * Runs every five minutes and starts a fetch only while notifications are on and no fetch is
	 * running. It always reposts itself, so while notifications are off it just waits, until
	 * onDestroy removes it.
	 */
	private Runnable AlarmTimer = new Runnable() {

		@Override
		public void run() {
			if(notification_flag != 0) {
				if (check_get_alarm_flag == false) {
					start_get_alarm_thread();
				}
			}

			alarm_timer.postDelayed(AlarmTimer, 300000);
		}
	};

	/**
	 * Each start_* method spawns a new Thread only when its busy flag is false; the flag itself is
	 * set by the thread function once it begins work.
	 */
	void start_add_alarm_thread() {//For Add Alarm Thread
		if (check_add_alarm_flag == false) {
			new Thread() {
				public void run() {
					AddAlarmThreadFunc();
				}
			}.start();
		}
	}

	void start_del_alarm_thread() {// For Del Alarm Thread
		if (check_del_alarm_flag == false) {
			new Thread() {
				public void run() {
					DelAlarmThreadFunc();
				}
			}.start();
		}
	}

	void start_get_alarm_thread() {// For Get Alarm Thread
		if (check_get_alarm_flag == false) {
			new Thread() {
				public void run() {
					GetAlarmThreadFunc();
				}
			}.start();
		}
	}

	/**
	 * Walks every favorite group and its camera rows, registers this phone's push subscription
	 * with each distinct device, then fetches alarms. With an empty device_token it skips the walk
	 * and goes straight to GetAlarmThreadFunc, which also does nothing then.
	 */
	public void AddAlarmThreadFunc() {

		ArrayList<ArrayList<Object>> 	ipcam_list = new ArrayList<ArrayList<Object>>();

		if (device_token.length() > 0) {

			boolean 					thread_check = false;		
			check_add_alarm_flag = true;

			ipcam_list = set_favorite();

			APNS2Api ApnsApi = new APNS2Api(this);

			String url = "";
			String username = "";
			String password = "";
			int port = 0;

			// Both loops also test notification_flag, so switching notifications off during the
			// run skips the remaining subscriptions.
			for (int a = 0; a < ipcam_list.size() && notification_flag != 0; a++) {
				// Element 0 of a group row is the group id. Camera row indexes follow
				// set_favorite_content's column order: 2 address, 3 user, 4 password, 5 type, 8
				// model string, 11 device token, 12 port, 13 alarm channel, 38 PNS enable.
				ArrayList<ArrayList<Object>>  favorite_content_list = set_favorite_content((int)ipcam_list.get(a).get(0));

				for (int b = 0; b < favorite_content_list.size() && notification_flag != 0; b++) {

					String deviceType;
					int deviceType2 = 0;

					String tmp_url				= (String)favorite_content_list.get(b).get(2);
					int tmp_port				= (Integer)favorite_content_list.get(b).get(12);
					String tmp_username			= (String)favorite_content_list.get(b).get(3);
					String tmp_password			= (String)favorite_content_list.get(b).get(4);
					int tmp_alarm_ch			= (Integer)favorite_content_list.get(b).get(13);
					deviceType					= (String)favorite_content_list.get(b).get(5);
					String IpcDevice			= (String)favorite_content_list.get(b).get(8);
					String Device_Token         = (String)favorite_content_list.get(b).get(11);
					int tmp_PnsEnable			= (Integer)favorite_content_list.get(b).get(38);
					int PlatformType			= (Integer)favorite_content_list.get(b).get(39);

					// Compared only against the immediately preceding row: consecutive rows with
					// the same address, port and credentials, such as several channels of one
					// recorder, are handled once, while the same device reappearing after a
					// different one is handled again.
					if ((url.equals(tmp_url) == false) || (port != tmp_port) || (username.equals(tmp_username) == false) || (password.equals(tmp_password) == false))
					{
						url		 			= tmp_url;
						port 				= tmp_port;
						username 			= tmp_username;
						password			= tmp_password;

						// Rows with no address or user name are skipped, though they still replace
						// the remembered previous row.
						if (url != null && url.length() != 0 && username.length() != 0) {

							try
							{
								// The type column is normally numeric; a non-numeric value falls
								// back to H264Tool.check_device_type on the model string.
								deviceType2 = Integer.parseInt(deviceType);
							}
							catch(NumberFormatException e)
							{
								H264Tool h264Tool = new H264Tool();
								deviceType2 = h264Tool.check_device_type(IpcDevice);
							}

							switch(deviceType2)
							{

								case 0:	// IP CAM

									// With PNS enabled for the row, the subscription goes through
									// APNS2Api using the default PNS account; otherwise the
									// device's own HTTP endpoint is called with the phone token.
									if (tmp_PnsEnable == 1)
									{
										// Check if default user for PNS is empty
										// Start PNS
										if (pns_default_username == null || pns_default_username.length() == 0) {
											// Loads the default PNS account from preferences the
											// first time a PNS row needs it; later rows reuse the
											// fields.
											load_pns_default_info();
										}

										// 向 PNS 伺服器訂閱推播
										if (pns_default_username != null && pns_default_password != null && pns_default_username.length() > 0) {

											ArrayList<String> device_token_list = new ArrayList<String>();// Create a new List for device tokens
											ArrayList<String> device_id_list = new ArrayList<String>();// Create a new List for device_ids
											device_token_list.add(Device_Token);// Add device token
											// The device id sent to the PNS server is the device
											// user name and password joined by one space.
											device_id_list.add(String.format("%s %s", tmp_username, tmp_password));

											ApnsApi.setAPNS2ApiListener(this);
											ApnsApi.check(pns_default_username, pns_default_password, device_token_list, device_id_list);
										}
									}else{
										try {// Exception Handle routine
											// 向舊版伺服器訂閱推播
											check_alarm(url, port, username, password, "SubscribeAndroid?add=", device_token);// Subscribe to notifications from the server
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									break;
								case 1: // IPX
								case 2: // 流水號
								{
									if (tmp_PnsEnable == 1) {
										// Check if default user for PNS is empty
										// Start PNS
										if (pns_default_username == null || pns_default_username.length() == 0) {
											load_pns_default_info();
										}

										// 向 PNS 伺服器訂閱推播
										if (pns_default_username != null && pns_default_password != null && pns_default_username.length() > 0) {

											ArrayList<String> device_token_list = new ArrayList<String>();// Create a new List for device tokens
											ArrayList<String> device_id_list = new ArrayList<String>();// Create a new List for device_ids
											device_token_list.add(Device_Token);// Add device token
											device_id_list.add(String.format("%s %s", tmp_username, tmp_password));

											ApnsApi.setAPNS2ApiListener(this);
											ApnsApi.check(pns_default_username, pns_default_password, device_token_list, device_id_list);
										}
									} else {
										try {// Exception Handle routine
											// 向舊版伺服器訂閱推播
											check_alarm(url, port, username, password, "SubscribeAndroid?add=", device_token);// Subscribe to notifications from the server
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
								break;

								// Types 3 and 4 send no subscription here; type 3 alarms are
								// registered through the P2P library in GetAlarmThreadFunc.
								case 3: // P2P NVR
								case 4: // P2P IPCAM
									break;
								case 5: // P2P NVR TUTK

									// Type 5 goes through tutk_push, with the row address as the
									// P2P id and the phone token as both service id and token.
									add_tutk_p2p_alarm("com.viewer.ipvideo", tmp_url/* tagP2P_ID */, device_token, device_token);
									break;

								case 6: // 威聯通
								case 7: // 群暉
								case 8: // XMEYE
									break;

								// Types not listed take the same PNS-or-HTTP path as types 0 to 2.
								default:

									// Check if default user for PNS is empty
									if (tmp_PnsEnable == 1) {
										if (pns_default_username == null || pns_default_username.length() == 0) {
											load_pns_default_info();
										}

										// 向 PNS 伺服器訂閱推播
										if (pns_default_username != null && pns_default_password != null && pns_default_username.length() > 0) {

											ArrayList<String> device_token_list = new ArrayList<String>();// Create a new List for device tokens
											ArrayList<String> device_id_list = new ArrayList<String>();// Create a new List for device_ids
											device_token_list.add(Device_Token);// Add device token
											device_id_list.add(String.format("%s %s", tmp_username, tmp_password));

											ApnsApi.setAPNS2ApiListener(this);
											ApnsApi.check(pns_default_username, pns_default_password, device_token_list, device_id_list);
										}
									}else{
										try {// Exception Handle routine
											// 向舊版伺服器訂閱推播
											check_alarm(url, port, username, password, "SubscribeAndroid?add=", device_token);// Subscribe to notifications from the server
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									break;
							}

							try {// Exception Handle routine
								// Pauses three seconds after each distinct device with a usable
								// address, so a run over four such devices takes at least 12 s.
								Thread.sleep(3000);// Enter to active waiting for 3 seconds
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			thread_check = false;
			// Clears the busy flag only after the whole walk, so start_add_alarm_thread stays
			// blocked until then.
			check_add_alarm_flag = thread_check;
		}

		// Follows a subscribe run with an alarm fetch on the same worker thread, unless a fetch is
		// already running.
		if (check_get_alarm_flag == false) {
			GetAlarmThreadFunc();
		}
	}

	/**
	 * Counterpart of AddAlarmThreadFunc for unsubscribing: it loops only while notification_flag
	 * is 0, so turning notifications back on stops it, and it does not fetch alarms afterwards.
	 */
	public void DelAlarmThreadFunc() {
		boolean thread_check = false;
		ArrayList<ArrayList<Object>> ipcam_list = new ArrayList<ArrayList<Object>>();

		if (device_token.length() > 0) {
			check_del_alarm_flag = true;
			ipcam_list = set_favorite();

			APNS2Api ApnsApi = new APNS2Api(this);

			String url 		= "";		
			String username = "";
			String password = "";
			int port = 0;


			for (int a = 0; a < ipcam_list.size() && notification_flag == 0; a++) {
				ArrayList<ArrayList<Object>>  favorite_content_list = set_favorite_content((int)ipcam_list.get(a).get(0));
				for (int b = 0; b < favorite_content_list.size() && notification_flag == 0; b++) {
					String 		deviceType;
					int 		tmp_devtype;

					String tmp_url				= (String)favorite_content_list.get(b).get(2);
					int tmp_port				= (Integer)favorite_content_list.get(b).get(12);
					String tmp_username			= (String)favorite_content_list.get(b).get(3);
					String tmp_password			= (String)favorite_content_list.get(b).get(4);
					int tmp_alarm_ch			= (Integer)favorite_content_list.get(b).get(13);
					deviceType					= (String)favorite_content_list.get(b).get(5);
					String IpcDevice			= (String)favorite_content_list.get(b).get(8);
					String Device_Token         = (String)favorite_content_list.get(b).get(11);
					int tmp_PnsEnable			= (Integer)favorite_content_list.get(b).get(38);
					int PlatformType			= (Integer)favorite_content_list.get(b).get(39);

					if ((url.equals(tmp_url) == false) || (port != tmp_port) || (username.equals(tmp_username) == false) || (password.equals(tmp_password) == false))
					{
						Log.d(TAG, "#### prev_url.equals(url) " + url.equals(tmp_url) + " prev_port == port " + (port == tmp_port) + " prev_username.equals(username) " + username.equals(tmp_username) + " prev_password.equals(password) " + password.equals(tmp_password));

						url		 			= tmp_url;
						port 				= tmp_port;
						username 			= tmp_username;
						password			= tmp_password;

						if (url != null && url.length() != 0 && username.length() != 0) {

							try
							{
								tmp_devtype = Integer.parseInt(deviceType);
							}
							catch(NumberFormatException e)
							{
								H264Tool h264Tool = new H264Tool();
								tmp_devtype = h264Tool.check_device_type(IpcDevice);
							}
							// Type 0 unsubscribes through PNS uncheck or the HTTP ?del= request;
							// every other type goes through the switch below.
							if (tmp_devtype == 0)// APNS 訂閱
							{
								if (tmp_PnsEnable == 1)
								{
									// Check if default user for PNS is empty
									// Start PNS
									if (pns_default_username == null || pns_default_username.length() == 0) {
										load_pns_default_info();
									}

									// 向 PNS 伺服器取消訂閱推播
									if (pns_default_username != null && pns_default_password != null && pns_default_username.length() > 0) {

										ArrayList<String> device_token_list = new ArrayList<String>();// Create a new List for device tokens
										ArrayList<String> device_id_list = new ArrayList<String>();// Create a new List for device_ids
										device_token_list.add(Device_Token);// Add device token
										device_id_list.add(String.format("%s %s", tmp_username, tmp_password));

										ApnsApi.setAPNS2ApiListener(this);
										ApnsApi.uncheck(pns_default_username, pns_default_password, device_token_list, device_id_list);
									}
								}else{
									try {// Exception Handle routine
										// 向舊版伺服器取消訂閱推播
										check_alarm(url, port, username, password, "SubscribeAndroid?del=", device_token);// Unsubscribe from notifications on the server
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							else
							{
								switch(tmp_devtype)
								{
									// For a P2P NVR the PNS settings come from the recorder's own
									// list entry, found by the unit id in element 18, overriding
									// this row's values. There is no HTTP fallback for this type,
									// so with PNS off nothing is sent.
									case 3: // P2P NVR

										int tagUnitID = (Integer)favorite_content_list.get(b).get(18);
										DBApi dbApi = new DBApi(this);
										dbApi.open();
										Cursor camera_list_cursor = dbApi.GetOneCamList(tagUnitID);
										// Takes the first cursor row whose column 0 equals the
										// unit id; if none matches, the row's own PNS values stay
										// in effect.
										camera_list_cursor.moveToFirst();
										while (camera_list_cursor.isAfterLast() == false) {
											if (tagUnitID == camera_list_cursor.getInt(0))
											{
												tmp_PnsEnable 	= camera_list_cursor.getInt(38);
												PlatformType	= camera_list_cursor.getInt(39);

												break;
											}
											camera_list_cursor.moveToNext();
										}
										camera_list_cursor.close();
										dbApi.close();

										// Check if default user for PNS is empty
										if (tmp_PnsEnable == 1)
										{
											// Start PNS
											if (pns_default_username == null || pns_default_username.length() == 0) {
												load_pns_default_info();
											}

											// 向 PNS 伺服器取消訂閱推播
											if (pns_default_username != null && pns_default_password != null && pns_default_username.length() > 0) {

												ArrayList<String> device_token_list = new ArrayList<String>();// Create a new List for device tokens
												ArrayList<String> device_id_list = new ArrayList<String>();// Create a new List for device_ids
												device_token_list.add(Device_Token);// Add device token
												device_id_list.add(String.format("%s %s", tmp_username, tmp_password));

												ApnsApi.setAPNS2ApiListener(this);
												ApnsApi.uncheck(pns_default_username, pns_default_password, device_token_list, device_id_list);
											}
										}

										break;

									case 4: // P2P IPCAM
										break;
									case 5: // P2P NVR TUTK

										// Removes the tutk_push mapping for the row address and
										// the phone token.
										del_tutk_p2p_alarm("com.viewer.ipvideo", url, device_token);
										break;

									case 6: // 威聯通
									case 7: // 群暉
									case 8: // XMEYE
										break;

									// Types 1 and 2 and every unlisted type use PNS uncheck or the
									// HTTP ?del= request.
									case 1: // IPX
									case 2: // 流水號
									default:
										// Check if default user for PNS is empty
										if (tmp_PnsEnable == 1)
										{
											// Start PNS
											if (pns_default_username == null || pns_default_username.length() == 0) {
												load_pns_default_info();
											}

											// 向 PNS 伺服器取消訂閱推播
											if (pns_default_username != null && pns_default_password != null && pns_default_username.length() > 0) {

												ArrayList<String> device_token_list = new ArrayList<String>();// Create a new List for device tokens
												ArrayList<String> device_id_list = new ArrayList<String>();// Create a new List for device_ids
												device_token_list.add(Device_Token);// Add device token
												device_id_list.add(String.format("%s %s", tmp_username, tmp_password));

												ApnsApi.setAPNS2ApiListener(this);
												ApnsApi.uncheck(pns_default_username, pns_default_password, device_token_list, device_id_list);
											}
										}
										else{
											try {// Exception Handle routine
												// 向舊版伺服器取消訂閱推播
												check_alarm(url, port, username, password, "SubscribeAndroid?del=", device_token);// Unsubscribe from notifications on the server
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
										break;
								}
							}

							try {// Exception Handle routine
								// Same three-second spacing as the subscribe run.
								Thread.sleep(3000);// Enter to active waiting for 3 seconds
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			thread_check = false;
			check_del_alarm_flag = thread_check;
		}
	}

	/**
	 * Fetches pending alarms from each distinct device while notifications are on and stores them
	 * through StreamTool; per-run lists make sure each P2P NVR address is contacted once per run.
	 */
	public void GetAlarmThreadFunc() {
		boolean thread_check = false;		
		// Addresses of P2P NVRs already contacted during this run, checked before connecting.
		ArrayList<String> 				backup_ipaddr = new ArrayList<String>();
		ArrayList<String> 				backup_channel = new ArrayList<String>();
		ArrayList<ArrayList<Object>> 	ipcam_list = new ArrayList<ArrayList<Object>>();

		if (device_token.length() > 0) {

			// Set before the database is read, so AlarmTimer and AddAlarmThreadFunc do not start
			// another fetch while this one walks the devices.
			check_get_alarm_flag = true;

			ipcam_list = set_favorite();

			String url 		= "";
			String username = "";
			String password = "";
			int port		= 0;

			for (int a = 0; a < ipcam_list.size() && notification_flag != 0; a++) {
				ArrayList<ArrayList<Object>> favorite_content_list = set_favorite_content((int)ipcam_list.get(a).get(0));

				// A new APNS2Api is created for each favorite group here, while the add and delete
				// runs use one for the whole walk.
				APNS2Api ApnsApi = new APNS2Api(this);


				for (int b = 0; b < favorite_content_list.size() && notification_flag != 0; b++) {

					String deviceType;
					int deviceType2 = 0;

					String tmp_url				= (String)favorite_content_list.get(b).get(2);
					int tmp_port				= (Integer)favorite_content_list.get(b).get(12);
					String tmp_username			= (String)favorite_content_list.get(b).get(3);
					String tmp_password			= (String)favorite_content_list.get(b).get(4);
					int tmp_alarm_ch			= (Integer)favorite_content_list.get(b).get(13);
					deviceType					= (String)favorite_content_list.get(b).get(5);
					String IpcDevice			= (String)favorite_content_list.get(b).get(8);
					String Device_Token         = (String)favorite_content_list.get(b).get(11);
					int tmp_PnsEnable			= (Integer)favorite_content_list.get(b).get(38);
					int PlatformType			= (Integer)favorite_content_list.get(b).get(39);

					if ((url.equals(tmp_url) == false) || (port != tmp_port) || (username.equals(tmp_username) == false) || (password.equals(tmp_password) == false))
					{
						url		 			= tmp_url;
						port 				= tmp_port;
						username 			= tmp_username;
						password			= tmp_password;

						if (url != null && url.length() != 0 && username.length() != 0) {
							try {
								deviceType2 = Integer.parseInt(deviceType);
							} catch (NumberFormatException e) {
								H264Tool h264Tool = new H264Tool();
								deviceType2 = h264Tool.check_device_type(IpcDevice);
							}

							switch (deviceType2) {
								// Types 1 and 2 and every type not listed below, including 0, take
								// the PNS log path or the HTTP ?get= request.
								case 1: // IPX
								case 2: // 流水號
								default:

									if (tmp_PnsEnable == 1) {
										// Check if default user for PNS is empty
										// Start PNS
										if (pns_default_username == null || pns_default_username.length() == 0) {
											load_pns_default_info();
										}

										// 向 PNS 伺服器取得推播記錄
										if (pns_default_username != null && pns_default_password != null && pns_default_username.length() > 0) {

											ArrayList<String> device_token_list = new ArrayList<String>();// Create a new List for device tokens
											ArrayList<String> device_id_list = new ArrayList<String>();// Create a new List for device_ids
											device_token_list.add(Device_Token);// Add device token
											device_id_list.add(String.format("%s %s", tmp_username, tmp_password));

											ApnsApi.setAPNS2ApiListener(this);
											ApnsApi.log(pns_default_username, pns_default_password, device_token_list, device_id_list);
										}
									}else{
										try {// Exception Handle
											// The first response line, with empty values already
											// patched by check_alarm, goes to
											// StreamTool.AddAlarmJson; an empty line adds nothing.
											String msg = check_alarm(url, port, username, password, "SubscribeAndroid?get=", device_token);// Get notifications from server
											if (msg.length() > 0) {
												StreamTool parse_text = new StreamTool();
												parse_text.AddAlarmJson(ctx, msg);// Add notifications to the alarm list
											}
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									break;

								case 3: // P2P NVR

									// Same lookup of PNS settings by unit id as in
									// DelAlarmThreadFunc.
									int tagUnitID = (Integer)favorite_content_list.get(b).get(18);
									DBApi dbApi = new DBApi(this);
									dbApi.open();
									Cursor camera_list_cursor = dbApi.GetOneCamList(tagUnitID);
									camera_list_cursor.moveToFirst();
									while (camera_list_cursor.isAfterLast() == false) {
										if (tagUnitID == camera_list_cursor.getInt(0))
										{
											tmp_PnsEnable 	= camera_list_cursor.getInt(38);
											PlatformType	= camera_list_cursor.getInt(39);
											break;
										}
										camera_list_cursor.moveToNext();
									}
									camera_list_cursor.close();
									dbApi.close();

									// Check if default user for PNS is empty
									if (tmp_PnsEnable == 1)
									{
										// Start PNS
										if (pns_default_username == null || pns_default_username.length() == 0) {
											load_pns_default_info();
										}

										// 向 PNS 伺服器取得推播記錄
										if (pns_default_username != null && pns_default_password != null && pns_default_username.length() > 0) {

											ArrayList<String> device_token_list = new ArrayList<String>();// Create a new List for device tokens
											ArrayList<String> device_id_list = new ArrayList<String>();// Create a new List for device_ids
											device_token_list.add(Device_Token);// Add device token
											device_id_list.add(String.format("%s %s", tmp_username, tmp_password));

											ApnsApi.setAPNS2ApiListener(this);
											ApnsApi.log(pns_default_username, pns_default_password, device_token_list, device_id_list);
										}
									}
									else{
										boolean find_ip_flag = false;	
										String get_ip = url;
										// The channel number given to the P2P library is the
										// favorite group position plus one, so the third group
										// gives channel 3.
										String get_ch = String.format("%d", a + 1);

										// Connect to each P2P NVR only once
										for(int c=0; c<backup_ipaddr.size(); c++) {
											if(get_ip.equals(backup_ipaddr.get(c))) {
												find_ip_flag = true;
												break;
											}
										}

										if(find_ip_flag == false) {
											backup_ipaddr.add(get_ip);
											backup_channel.add(get_ch);

											// 32-entry channel mask, all zero, passed to
											// connect_mulit_ch.
											int[] ch_list = new int[32];
											for (int c = 0; c < 32; c++) {
												ch_list[c] = 0;
											}

											StaticServer.p2p_lib().connect_mulit_ch(a + 1, get_ip, port, port, 0, username, password, tmp_alarm_ch, 0, a + 1, deviceType2, false, false, ch_list);

											// p2p_add_list lives as long as the activity, so
											// add_alarm is sent to an address only on the first
											// fetch that reaches it; later runs go straight to
											// get_alarm.
											if (!p2p_add_list.contains(get_ip)) {
												p2p_add_list.add(get_ip);
												StaticServer.p2p_lib().add_alarm(a + 1, tmp_alarm_ch, device_token);
											}

											// notification_flag can change while the thread runs,
											// so it is tested again right before choosing
											// get_alarm or del_alarm.
											if (notification_flag != 0) {
												StaticServer.p2p_lib().get_alarm(a + 1, tmp_alarm_ch, device_token);
											} else {
												StaticServer.p2p_lib().del_alarm(a + 1, tmp_alarm_ch, device_token);
											}
										}
									}
									break;

								case 4: // P2P IPCAM
								case 5: // P2P NVR TUTK
								case 6: // 威聯通
								case 7: // 群暉
								case 8: // XMEYE
									break;
							}


							try {
								// Same three-second spacing as the other alarm runs.
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			// Cleared only when the walk ends; AlarmTimer skips its fetch until then.
			check_get_alarm_flag = false;
		}
	}

	// Exception Handle routine
	public String check_alarm(String url, int port, String id, String pw, String cgi, String cmd)throws IOException {

		String request_string	= "http://" + url + ":" + port + "/" + cgi + cmd;// Set request to be sent in format http://[IPCam]:[Port]/[CgiString]

		// Establish a URL connection
		URL u_request_string = new URL(request_string);
		String result = "";
		// Open Connection and set properties
		HttpURLConnection urlConnection = (HttpURLConnection)u_request_string.openConnection();
		String authorization = id + ":" + pw;
		// Basic authentication header: the bytes of user:password in Base64 without line breaks,
		// so user a and password b give Basic YTpi.
		String Authorization = "Basic " + new String(Base64.encode(authorization.getBytes(), Base64.NO_WRAP));
		urlConnection.setRequestProperty("Authorization", Authorization);

		// With both timeouts at 15 s, one unreachable device can hold the worker thread for about
		// 15 s to connect plus up to 15 s for each read.
		urlConnection.setReadTimeout(15000);// Wait 15 seconds for reading data
		urlConnection.setConnectTimeout(15000);// Wait 15 seconds for connection timeout
		urlConnection.setRequestMethod("GET");// Set this connection to GET mode
		urlConnection.setDoInput(true);
		// Only the first response line is read; the nested finally blocks close the reader and
		// disconnect even when reading throws, and the IOException still reaches the caller.
		try {
		urlConnection.connect();// Establish a connection

		// Read in message from server and close connection
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
        try {
            result = reader.readLine();
        } finally {
            reader.close();
        }
		} finally {
			urlConnection.disconnect();
		}
        
        // A missing line becomes an empty string, and an empty JSON value written as :, is filled
        // with "0", so {"a":,"b":1} becomes {"a":"0","b":1} and can be parsed.
        if(result == null) {
			result = "";
		} else {
			result = result.replaceAll(":,", ":\"0\",");
		}
		
		return result;
	}



	//add alarm
	int add_tutk_p2p_alarm(String imei, String p2p_id, String service_id, String token) {
		// Registers the client for the imei value with the service id and token, then maps the P2P
		// id to that service id; always returns 0.
		tutk_push.client(imei, service_id, token);
		tutk_push.mapping(imei, p2p_id, service_id);
		return 0;
	}

	//remove alarm
	int del_tutk_p2p_alarm(String imei, String p2p_id, String token) {

		// Removes the mapping for the given P2P id and token; always returns 0.
		tutk_push.removeMapping(imei, p2p_id, token);
		return 0;
	}

	/**
	 * Returns one list per favorite group: element 0 is the group id as an int, then the string in
	 * column 1 and the ints in columns 2 to 4. An empty table gives an empty list without opening
	 * a cursor.
	 */
	ArrayList<ArrayList<Object>> set_favorite() {// Function Setting
		ArrayList<ArrayList<Object>>	favorite_list = new ArrayList<ArrayList<Object>>();// Initialize list
		ArrayList<Object>				favorite_object;

		DBApi	dbApi = new DBApi(this);// Session management for SQLite Databse
		dbApi.open();// Open information

		if (dbApi.GetFavoriteListLength() != 0) {
			Cursor favorite_list_cursor = dbApi.GetFavoriteList();// Get a cursor pointing to the GetFavoriteList
			favorite_list_cursor.moveToFirst();// Move to the next favorite list
			while (favorite_list_cursor.isAfterLast() == false) {
				favorite_object = new ArrayList<Object>();// Identify favorite_object as a new ArrayList
				favorite_object.add(favorite_list_cursor.getInt(0));// Add to the favorite_object list

				favorite_object.add(favorite_list_cursor.getString(1));// Add to the favorite_object list
				favorite_object.add(favorite_list_cursor.getInt(2));// Add to the favorite_object list
				favorite_object.add(favorite_list_cursor.getInt(3));// Add to the favorite_object list
				favorite_object.add(favorite_list_cursor.getInt(4));// Add to the favorite_object list
				favorite_list.add(favorite_object);// Add to the favorite_object list
				favorite_list_cursor.moveToNext();// Move to next favorite cursor
			}
			favorite_list_cursor.close();// Close this favorite cursor as all favorites have been processed
		}
		dbApi.close();// Close the connection to the favorite databse

		return favorite_list;// Return favorite_list to settings
	}	

	/**
	 * Returns the camera rows of favorite group n as 45-element lists in cursor column order,
	 * which is why callers index them by column number. Opens and closes its own DBApi on each
	 * call.
	 */
	ArrayList<ArrayList<Object>> set_favorite_content(int n) {// Function Settings with favorite number
		ArrayList<ArrayList<Object>> favorite_content_list = new ArrayList<ArrayList<Object>>();// Identify a favorite_content_list containing number of favorites
		ArrayList<Object> favorite_content_object;// Identify a object within the favorite_content_list

		DBApi dbApi = new DBApi(this);// Access the favorite databse
		dbApi.open();// Open a communication with the favorite database

		if (dbApi.GetFavoriteContentLength(n) != 0) {

			Cursor favorite_content_list_cursor = dbApi.GetFavoriteContent(n);// Identify the current favorite_content
			favorite_content_list_cursor.moveToFirst();// Move to the next favorite item

			while (favorite_content_list_cursor.isAfterLast() == false) {// While inside the favorite_content_list_cursor

				{
					favorite_content_object = new ArrayList<Object>();// Identify additional favorite_content_object ArrayList
					String type = "";
					String ipcdevice = "";

					type = favorite_content_list_cursor.getString(5);

					// Convert legacy P2P type names to numeric device types
					if (type.equals("P2PNVR"))
					{
						// Legacy names are also rewritten to numeric types in the database; the
						// list built below still takes element 5 from the cursor as it was read.
						type = "3";
						dbApi.UpdateCamListData(favorite_content_list_cursor.getInt(0), "DeviceType", type);
					}
					else if (type.equals("P2PIPCAM"))
					{
						type = "4";
						dbApi.UpdateCamListData(favorite_content_list_cursor.getInt(0), "DeviceType", type);
					}

					ipcdevice = favorite_content_list_cursor.getString(8);
					String tempDeviceType = type;
					String tempIpcDevice = ipcdevice;
					int tempType = 0;

					// Non-numeric types are resolved from the model string in column 8 for the
					// filter below.
					try{
												tempType = Integer.parseInt(tempDeviceType);
											}catch(NumberFormatException e){
												tempType = new H264Tool().check_device_type(tempIpcDevice);
												tempDeviceType = Integer.toString(tempType);
											}

					// A row is kept only when its unit id in column 18 is non-zero or its type is
					// 0 or 4; all other rows are left out of the result.
					if (favorite_content_list_cursor.getInt(18) != 0 || tempDeviceType.equals("0") || tempDeviceType.equals("4"))
					{
						favorite_content_object.add(favorite_content_list_cursor.getInt(0));// idx of ipcam
							favorite_content_object.add(favorite_content_list_cursor.getString(1));// ucFavoriteId
							favorite_content_object.add(favorite_content_list_cursor.getString(2));// ucIP
							favorite_content_object.add(favorite_content_list_cursor.getString(3));// ucUn
							favorite_content_object.add(favorite_content_list_cursor.getString(4));// ucUp
							favorite_content_object.add(favorite_content_list_cursor.getString(5));// ucType
							favorite_content_object.add(favorite_content_list_cursor.getString(6));// ucProfile
							favorite_content_object.add(favorite_content_list_cursor.getString(7));// ucCodec
							favorite_content_object.add(favorite_content_list_cursor.getString(8));// ucIPCAMDevice
							favorite_content_object.add(favorite_content_list_cursor.getString(9));// ucCHANNEL
							favorite_content_object.add(favorite_content_list_cursor.getString(10));// ucDNSURL
							favorite_content_object.add(favorite_content_list_cursor.getString(11));// ucDeviceToken
							favorite_content_object.add(favorite_content_list_cursor.getInt(12));// nPort
							favorite_content_object.add(favorite_content_list_cursor.getInt(13));// ucAlarmCh
							favorite_content_object.add(favorite_content_list_cursor.getInt(14));// ucStreamSelect
							favorite_content_object.add(favorite_content_list_cursor.getInt(15));// ucChannelType
							favorite_content_object.add(favorite_content_list_cursor.getInt(16));// ucFishEyePtzOsdBgcolor
							favorite_content_object.add(favorite_content_list_cursor.getInt(17));// ucFishEyePtzOsdFgcolor
							favorite_content_object.add(favorite_content_list_cursor.getInt(18));// nvrUnitID
							favorite_content_object.add(favorite_content_list_cursor.getInt(19));// PlatformType
							favorite_content_object.add(favorite_content_list_cursor.getString(20));// SToken
							favorite_content_object.add(favorite_content_list_cursor.getString(21));// SEncode
							favorite_content_object.add(favorite_content_list_cursor.getString(22));// SDecode
							favorite_content_object.add(favorite_content_list_cursor.getInt(23));// TutkFlag
							favorite_content_object.add(favorite_content_list_cursor.getInt(24));// TwoWayAudioMode
							favorite_content_object.add(favorite_content_list_cursor.getInt(25));// FavoriteIndex
							favorite_content_object.add(favorite_content_list_cursor.getInt(26));// mini_width
							favorite_content_object.add(favorite_content_list_cursor.getInt(27));// ucDigitalChannel
							favorite_content_object.add(favorite_content_list_cursor.getInt(28));// VideoQuality
							favorite_content_object.add(favorite_content_list_cursor.getInt(29));// VideoSource
							favorite_content_object.add(favorite_content_list_cursor.getInt(30));// VideoResolution
							favorite_content_object.add(favorite_content_list_cursor.getInt(31));// VideoBrightness
							favorite_content_object.add(favorite_content_list_cursor.getInt(32));// VideoContrast
							favorite_content_object.add(favorite_content_list_cursor.getInt(33));// VideoSaturation
							favorite_content_object.add(favorite_content_list_cursor.getInt(34));// VideoSharpness
							favorite_content_object.add(favorite_content_list_cursor.getString(35));// OnvifProfileToken
							favorite_content_object.add(favorite_content_list_cursor.getString(36));// StreamURL
							favorite_content_object.add(favorite_content_list_cursor.getString(37));// SubStreamURL
							favorite_content_object.add(favorite_content_list_cursor.getInt(38));// nPnsEnable
							favorite_content_object.add(favorite_content_list_cursor.getInt(39));// nPnsPlatformType
							favorite_content_object.add(favorite_content_list_cursor.getInt(40));// nToneDetectionMode
							favorite_content_object.add(favorite_content_list_cursor.getInt(41));// nOsdSplicingLength
							favorite_content_object.add(favorite_content_list_cursor.getInt(42));// nPnsAlarmGap
							favorite_content_object.add(favorite_content_list_cursor.getInt(43));// nBitRateMode
							favorite_content_object.add(favorite_content_list_cursor.getInt(44));// nI_frame

							favorite_content_list.add(favorite_content_object);// Add current item into favorite_content_list
						}

					favorite_content_list_cursor.moveToNext();// procees the next item in favorite_content_list_cursor
					}
				}
				favorite_content_list_cursor.close();// End cursor
			}// if (dbApi.GetFavoriteContentLength(n) != 0)

		dbApi.close();// End session management for SQLite Databse

		return favorite_content_list;// Return to settings
	}

	/**
	 * Set once in onCreate; true means the X2 and P2P libraries were initialised.
	 */
	boolean p2p_flag = false;
	/**
	 * Addresses already sent add_alarm through the P2P library; the list is never cleared while
	 * the activity lives.
	 */
	ArrayList<String> p2p_add_list = new ArrayList<String>();
	/**
	 * Returns true once any usable camera row in any group resolves to type 3. Rows whose address
	 * is empty or the literal text null, or whose user name is empty, are skipped.
	 */
	boolean check_p2p() {// Check for P2P
		ArrayList<ArrayList<Object>> group = set_favorite();// Check number of favorites
		boolean tmp_flag		= false;

		for (int i = 0; i < group.size(); i++)// Loop for added groups
		{
			ArrayList<ArrayList<Object>> viewer_set_list = set_favorite_content((int)group.get(i).get(0));

			String url		 		= "";
			int port 				= 0;
			String username 		= "";
			String type				= "";
			int tmp_devtype			= 0;
			String IpcDevice		= "";

			for (int j = 0; j < viewer_set_list.size(); j++)// Loop for current group
			{
				url						= (String)viewer_set_list.get(j).get(2);
				port 					= (Integer)viewer_set_list.get(j).get(12);
				username 				= (String)viewer_set_list.get(j).get(3);
				type					= (String)viewer_set_list.get(j).get(5);
				IpcDevice				= (String)viewer_set_list.get(j).get(8);

				if (url.equalsIgnoreCase("null") == false && url.length() != 0 && username.length() != 0) {
					try
					{
						tmp_devtype = Integer.parseInt(type);
					}
					catch(NumberFormatException e)
					{
						H264Tool h264Tool = new H264Tool();
						tmp_devtype = h264Tool.check_device_type(IpcDevice);
					}

					if (tmp_devtype == 3)	// P2P NVR
					{
						tmp_flag = true;
					}
				}

				// Stops scanning a group at the first P2P NVR; because the flag stays true, every
				// later group is still loaded but its loop stops after its first row.
				if (tmp_flag == true)
					break;
			}
		}

		return tmp_flag;
	}

	////////////////////////////////////////////////////////////////////////////	
	// Send a pause / resume / check request for push notifications
	////////////////////////////////////////////////////////////////////////////	
	public void set_pause_apns(String _url, String _mac, int _state){

		// The MAC and the action word each pass through native Encrypt before going into the JSON;
		// state 0 sends the encrypted on, 1 the encrypted off, and any other state the encrypted
		// chk.
		String app_mac = Encrypt(_mac);// MAC address
		String pause_act = Encrypt("on");
		String resume_act = Encrypt("off");
		String check_act = Encrypt("chk");
		String act = check_act;//Default

		switch (_state) {
			case 0://pause
				act = pause_act;
				break;
			case 1://resume
				act = resume_act;
				break;
		}

		JSONObject json_msg = new JSONObject();
		try {
			json_msg.put("app_mac", app_mac);
			json_msg.put("act", act);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// DownloadTask runs doConnect2 off the UI thread with this URL and JSON.
		DownloadTask task = new DownloadTask(_url, json_msg);
		task.execute();

	}

	/**
	 * Posts jsonObject as a multipart form with one field named data, reads the first response
	 * line, keeps the text from its first { to its last }, and returns false when the decrypted
	 * err field equals 1, true otherwise. Any exception, such as malformed JSON, a missing field
	 * or an interrupt, yields false.
	 */
	private Boolean doConnect2(String url,JSONObject jsonObject){

		HttpURLConnection conn = null;

		String BOUNDARY = "*****";
		String lineEnd = "\r\n";
		String twoHyphens = "--";

		try {
			// Checks for interruption before connecting and again before writing, so a cancelled
			// task stops early with false.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			// Open connection
			URL _url = new URL(url);
			conn = (HttpURLConnection) _url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			conn.connect();
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			// Send the form data
			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			// Body layout: --*****, the Content-Disposition line, a blank line, the JSON text,
			// then --***** again, each ending in CRLF.
			ds.writeBytes(twoHyphens + BOUNDARY + lineEnd);
			ds.writeBytes("Content-Disposition: form-data; name=\"" + _UPLOAD_FIELD.JSON_DATA + "\"" + lineEnd);

			// send data
			ds.writeBytes(lineEnd);
			ds.writeBytes(jsonObject.toString());

			ds.writeBytes(lineEnd);
			ds.writeBytes(twoHyphens + BOUNDARY + lineEnd);

			// close streams
			ds.flush();
			ds.close();

			// read string
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String _msg = reader.readLine();
			reader.close();

			// Decrypt msg
			int stringStart = _msg.indexOf("{");
			int stringEnd = _msg.lastIndexOf("}");

			if (stringStart >= 0 && stringEnd >= 0){

				if (stringEnd > stringStart) {
					_msg = _msg.substring(stringStart, stringEnd + 1);

					JSONObject _msgJSON_obj = new JSONObject(_msg);

					String _err = Decrypt(_msgJSON_obj.getString("err"));
					String _msgStr = Decrypt(_msgJSON_obj.getString("msg"));
					// Only a decrypted err value of 1 counts as failure; any other value counts as
					// success.
					if(_err.equals("1")){
						return false;
					}else{
						return true;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			// disconnect runs on every path, including the early false returns and exceptions.
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	/**
	 * Runs doConnect2 in doInBackground; onPostExecute receives the Boolean but takes no action on
	 * it.
	 */
	private class DownloadTask extends AsyncTask<Void, Void, Boolean> {

		String url;
		JSONObject jsonObject;

		public DownloadTask(String url,JSONObject jsonObject){
			this.url = url;
			this.jsonObject = jsonObject;
		}

		@Override
		protected Boolean doInBackground(Void... urls) {
			return doConnect2(this.url, this.jsonObject);
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}

	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key saves and finishes, just like the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_button_click();
		}

		return false;
	}

	/**
	 * Holds the multipart field name that doConnect2 writes into the form.
	 */
	public class _UPLOAD_FIELD {
		public static final String JSON_DATA = "data";
	}

	/**
	 * Implemented in native code; the library must be linked before set_pause_apns or doConnect2
	 * calls them, or the call throws UnsatisfiedLinkError.
	 */
	public native String Encrypt(String _str);
	public native String Decrypt(String _str);
	public native String GetEncryptTimestamp();


	/**
	 * Product switches; onCreate sets ipvideo_flag to true before loading preferences, and both
	 * switches feed default values in load_login_info.
	 */
	boolean ipvideo_flag = false;////ipvideo enable setting
	boolean ahdpro_flag = false;////AHdPro enable setting
	/**
	 * Cloud DDNS values loaded from preferences; save_login_info writes back only the url, the
	 * unique id and the pause url.
	 */
	String ddns_url = "";
	String ddns_email = "";
	String ddns_password = "";
	String ddns_app_mac = "";
	String ddns_device_unique_id = "";
	String ddns_pause_apns_url = "";
	boolean local_area_network_mode = false;////Local Area Network mode enable setting

	/**
	 * Default PNS account, filled on first need by load_pns_default_info from the worker threads.
	 */
	String pns_default_username = "";
	String pns_default_password = "";

	/**
	 * Also refreshes cloud_notification_flag from preferences as a side effect.
	 */
	void load_pns_default_info(){
		SharedPreferences preferences = getSharedPreferences(PREF_INITINFO, Activity.MODE_PRIVATE);

		cloud_notification_flag = preferences.getInt("system_info_cloud_notification", 0);
		pns_default_username = preferences.getString("pns_default_username", "");
		pns_default_password = preferences.getString("pns_default_password", "");
	}

	@Override
	public void onAPNS2_LoginCallback(boolean result, String from, JSONObject msg) {
		if (msg != null){
			JSONArray keys = msg.names();
			for (int i = 0; i < keys.length(); ++i) {
				String key = null;
				try {
					key = keys.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onAPNS2_CheckCallback(boolean result, String from, JSONObject msg) {
		if (msg != null){
			JSONArray keys = msg.names();
			for (int i = 0; i < keys.length(); ++i) {
				String key = null;
				try {
					key = keys.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onAPNS2_UncheckCallback(boolean result, String from, JSONObject msg) {
		if (msg != null){
			JSONArray keys = msg.names();
			for (int i = 0; i < keys.length(); ++i) {
				String key = null;
				try {
					key = keys.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onAPNS2_ListCallback(boolean result, String from, JSONObject msg) {
		if (msg != null){
			JSONArray keys = msg.names();
			for (int i = 0; i < keys.length(); ++i) {
				String key = null;
				try {
					key = keys.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onAPNS2_LogCallback(boolean result, String from, JSONObject msg) {
		// Handles PNS log replies: when act equals log and the msg text is longer than two
		// characters, it is stored through StreamTool.Add_PNS2_Alarm. A missing act or msg field
		// throws JSONException, which is only printed.
		try {
			if (msg != null){
				if (msg.getString("act").equals("log")){
					String content = msg.getString("msg");
					if (content.length() > 2){
						StreamTool parse_text = new StreamTool();
						parse_text.Add_PNS2_Alarm(ctx, content);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAPNS2_CancelCallback() {
	}

	@Override
	public void onAPNS2_SnapshotCallback(boolean result, String from,JSONObject msg) {
	}

	public static String getDeviceUniqueID(Context context) {
		// Concatenates the Android ID with the device serial; the serial part is empty when the
		// system reports UNKNOWN.
		String  uniqueId = getAndroidID(context) + getDeviceSerial();
		Log.v(TAG,  "getDeviceUniqueID() uniqueid:"+uniqueId);
		return uniqueId;
	}

	public static String getAndroidID(Context context) {
		String androidId =  Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Log.v(TAG,  "getAndroidID() androidId:"+androidId);
		return androidId;
	}

	public static String getDeviceSerial() {
		String serial = null;
		// Build.SERIAL is read only from API level 9 on.
		if (Build.VERSION.SDK_INT >= 9) {
			serial = Build.SERIAL;
		}
		Log.v(TAG,  "getDeviceSerial() serial:"+serial);
		return serial.equals("UNKNOWN") ? "" : serial;
	}

	public void load_local_area_network_mode(){
		// Reloads only the notification flag and the local network mode, with the same defaults as
		// load_login_info.
		SharedPreferences pref = getSharedPreferences(PREF_INITINFO, Activity.MODE_PRIVATE);

		notification_flag = pref.getInt("system_info_notification",1);
		local_area_network_mode = pref.getBoolean("system_info_local_network",false);
	}

	/**
	 * The X2LibInterface callbacks below have empty bodies, so events delivered to this activity
	 * after its registration in onCreate have no effect here.
	 */
	public void x2lib_X2IPScan(String ip, int port, String info) {}

	public void x2lib_DoUserVideoFrameCallFunction(long handle, int channel, int type, long timestamp, byte[] data, int length) {}

	public void x2lib_DoUserYUVDataCallFunction(long handle, int channel, int width, int height, long timestamp, byte[] data) {}

	public void x2lib_DoUserAudioFrameCallFunction(long handle, int channel, int type, long timestamp, int codec, byte[] data, int length, int flag
	) {}

	public void x2lib_DoEventCallFunction(long handle, int channel, int event, byte[] data) {}

	public void x2lib_X2TutkGetMonListCallback(long handle, int year, int month) {}

	public void x2lib_X2TutkGetDayListCallback(long handle, byte[] data, int length) {}

	public void x2lib_P2PStartSetName() {}

	public void x2lib_P2PSetName(int channel, String name) {}

	public void x2lib_P2PStartSetFeature() {}

	public void x2lib_P2PSetFeature(int channel, String feature) {}

	public void x2lib_P2PGetAlarm(String alarm) {}

	public void x2lib_DoScanUserCallbackFunc(int count) {}

	public void x2lib_X2OnvifGetInfomationCallback(ArrayList<H264SencodeInfo> list, long handle) {}

	public void x2lib_X2EventIpcamProfileCallback(ArrayList<H264SencodeInfo> list, long handle) {}

	public void x2lib_PlaybackGetStartEndTimeCallFunction(long handle, int channel, int startYear, int startMonth, int startDay, int startHour, int startMinute
	, int startSecond, int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond) {}
}
