package com.welvovio.lilinviewer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.welvovio.H264.AddCloudNotificationInterface;
import com.welvovio.H264.AlarmMotionInterface;
import com.welvovio.H264.DBApi;
import com.welvovio.H264.H264CamSetting;
import com.welvovio.H264.IOBoxServiceST;
import com.welvovio.H264.LiveActivity;
import com.welvovio.H264.P2PNVRInterface;
import com.welvovio.H264.StaticServer;
import com.welvovio.H264.StreamTool;
import com.welvovio.H264.X2LibInterface;
import com.welvovio.SystemSetCloud.cloudapi.CloudApiListener;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen. It routes push messages to the live view, registers the push service on I/O box
 * devices and posts notifications for the library, push and cloud callbacks it implements.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
		,X2LibInterface,
		P2PNVRInterface,
		APNS2ApiListener,
		AlarmMotionInterface,
		CloudApiListener,
		AddCloudNotificationInterface {

	Context ctx;
	String PREF_INITINFO;

	/**
	 * Shown as the badge number on posted notifications. It is static, so all instances share it.
	 */
	public static int i_Notification = 0;

	DrawerLayout drawer;

	private static Handler sound_timer = new Handler();

	Handler check_list_timer;

	private Runnable CheckListTimer;
	private Runnable AlarmTimer;
	private Runnable SoundTimer;

	/**
	 * Alarm polling restarts on return, and the list check runs 1 s later. Removing the callback
	 * first leaves only one pending post.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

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

				ArrayList<ArrayList<Object>> favorite_list = set_favorite_live();

				for (int num_father=0; num_father<favorite_list.size(); num_father++) {

					ArrayList<ArrayList<Object>> favorite_child_list = set_favorite_content_live((Integer) (favorite_list.get(num_father).get(0)) );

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



	boolean first_start_flag;
	@Override
	public void onResume(){
		super.onResume();

		load_login_info();

		set_language();
		refresh_language();

		drawer.openDrawer(Gravity.LEFT);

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

	String device_token, cloud_username, cloud_password;
	boolean pns_login_flag;
	int notification_flag;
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

                        iobox_service_st.set(StaticServer.x2_server.iobox_service_st);
                        //read iobox_service
                        StaticServer.x2_server.X2_get_iobox_service_one_data(
                                temp_ip,
                                temp_channel,
                                i,
                                temp_name,
                                temp_pass);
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

	Handler alarm_timer;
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


}
