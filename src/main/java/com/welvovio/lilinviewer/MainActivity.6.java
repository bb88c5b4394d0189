package com.welvovio.lilinviewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.welvovio.APNS2Api.APNS2Api;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.welvovio.H264.AddCloudNotification;
import com.welvovio.H264.AddCloudNotificationInterface;
import com.welvovio.H264.AlarmDate;
import com.welvovio.H264.AlarmMotionInterface;
import com.welvovio.H264.DBApi;
import com.welvovio.H264.H264CamSetting;
import com.welvovio.H264.P2PNVRInterface;
import com.welvovio.H264.TUTKPush;
import com.welvovio.H264.X2LibInterface;
import com.welvovio.SystemSetCloud.cloudapi.CloudApi;
import com.welvovio.SystemSetCloud.cloudapi.CloudApiListener;
import com.welvovio.SystemSetCloud.def.LoginInfo;
import com.welvovio.SystemSetCloud.util.UtilPreference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener
		, X2LibInterface, P2PNVRInterface, APNS2ApiListener, AlarmMotionInterface, CloudApiListener, AddCloudNotificationInterface
{
	String PREF_INITINFO;
	
	Context ctx;
	NavigationView navigationView;

	Button logon_button;
	Button no_logon_button;
	TextView logon_textview;

	int logon_flag;
	int notification_flag;

	TUTKPush tutk_push ;

	String device_token;
	
	int language_flag;

	// +++ APNS +++
	String cloud_username;
	String cloud_password;
	String pns_default_username;
	String pns_default_password;
	boolean pns_login_flag;
	// --- APNS ---

	// +++ 移動偵測通知 +++
	int cloud_notification_flag;

	String ddns_url;
	String ddns_email;
	String ddns_password;
	String ddns_app_mac;
	String ddns_device_unique_id;
	String ddns_pause_apns_url;

	boolean local_area_network_mode;
	// --- 移動偵測通知 ---

	// +++ Cloud API +++
	String cloud_api_login_info;
	// --- Cloud API ---
	
	int WindowDivisionMode;
	
	boolean ahdpro_flag;
	boolean ipvideo_flag;

	int find_i;
	int find_j;
	int find_value;
	boolean find_flag;
	
	boolean menu_io_control_enable_flag;
	boolean menu_help_enable_flag;
	
	DrawerLayout drawer;
	DialogInterface.OnClickListener listener;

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
			return strJson;
		}

		reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),  "UTF-8"));
		String line = reader.readLine();
		reader.close();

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
}
