package com.welvovio.lilinviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.welvovio.H264.AddCloudNotificationInterface;
import com.welvovio.H264.AddDevicesActivity;
import com.welvovio.H264.AlarmMotionInterface;
import com.welvovio.H264.DBApi;
import com.welvovio.H264.EventsActivity;
import com.welvovio.H264.H264Motion;
import com.welvovio.H264.H264SysFeature;
import com.welvovio.H264.HelpActivity;
import com.welvovio.H264.IOControlActivity;
import com.welvovio.H264.LiveActivity;
import com.welvovio.H264.ManuallyAddActivity;
import com.welvovio.H264.P2PNVRInterface;
import com.welvovio.H264.PlaybackActivity;
import com.welvovio.H264.SettingsActivity;
import com.welvovio.H264.StaticServer;
import com.welvovio.H264.StreamTool;
import com.welvovio.H264.TUTKPush;
import com.welvovio.H264.ViewSetupActivity;
import com.welvovio.H264.X2LibInterface;
import com.welvovio.H264.X2Server;
import com.welvovio.SystemSetCloud.ActivityCloudUpDn;
import com.welvovio.SystemSetCloud.cloudapi.CloudApiListener;
import java.util.ArrayList;

/**
 * Main screen. It handles drawer navigation to the other screens and callbacks for P2P, push and
 * local alarm events.
 */
public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener, X2LibInterface, P2PNVRInterface, APNS2ApiListener, AlarmMotionInterface, CloudApiListener, AddCloudNotificationInterface {

	public static int i_Notification = 0;
	NotificationManager nm_NotificationManager;

	Context ctx;

	Dialog dialog;
	EditText name_edittext;
	Button division_button;

	// System info
	boolean ahdpro_flag;
	boolean ipvideo_flag;
	int WindowDivisionMode;
	String PREF_INITINFO;

	boolean local_area_network_mode;
	int notification_flag;
	long[] getalarmmoiton_old_t;

	int add_devices_return_father_id;
	String device_token;

	int logon_flag;
	LinearLayout logon_layout;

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

		ArrayList<ArrayList<Object>> live_data = set_favorite_live();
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
}
