package com.welvovio.H264;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Step 2 of adding a device by address or P2P id (ManuallyAddActivity), and the re-test of a
 * device whose type changed (EditDeviceActivity). Both write the h264_info_test_* preferences and
 * start it with request code 11. It tests the device at once; OK stores it (a row id above 0
 * updates that row instead) and Back leaves without writing. It always ends with result code 11
 * and the extras return_value (1 backed out, 2 saved and open live view, 3 test failed and nothing
 * added, 4 saved without a view to open) and return_father_id, the id of the new view.
 */
public class TestConnectionActivity extends Activity implements P2PNVRInterface {

	String PREF_INITINFO = "LILIN_H264_INITINFO";
	/** system_info_language, by its stored number (0 English ... 9 Japanese), as every screen maps it */
	static final Locale[] LANGUAGES = { Locale.ENGLISH, Locale.TAIWAN, Locale.FRANCE, new Locale("es", "ES"), Locale.ITALY,
			new Locale("tr", "TR"), Locale.CHINA, new Locale("de", "DE"), new Locale("ar", "EG"), new Locale("ja", "JP") };

	TextView title_textview = null;
	TextView StatusTextView = null;
	TextView status_info_textview = null;
	ImageView snapshot_imageview = null;
	ProgressBar p2p_progress_view = null;
	Button back_button = null;
	Button step_button = null;

	int language_flag = 0;
	int row_id = 0;
	String device_name, url, port, username, password, device_type, p2p_cam_name;
	/** the device row to store, and one row per channel that becomes its child */
	CameraInfo father = new CameraInfo();
	ArrayList<CameraInfo> channel_list = new ArrayList<CameraInfo>();
	/** 0 testing, 1 authentication error, 2 passed, 3 URL/port error, 4 no usable /server reply, 5 P2P device busy */
	int status_mode = 0;
	Bitmap load_image = null;

	P2PServer p2p_server = null;
	Handler p2p_timer = new Handler();

	/** a P2P device that neither answers nor fails within 30 s counts as not answering */
	private Runnable P2PTimeout = new Runnable() {
		@Override
		public void run() {
			p2p_result(null, 4);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.test_connection_main);

		SharedPreferences settings = getSharedPreferences(PREF_INITINFO, 0);
		language_flag = settings.getInt("system_info_language", 0);
		row_id = settings.getInt("h264_info_test_row_id", 0);
		device_name = settings.getString("h264_info_test_device_name", "");
		url = settings.getString("h264_info_test_url", "");
		// the address as typed, without the scheme (EditDeviceActivity.getCameraURL)
		if (url.length() > 7 && url.indexOf("http://") == 0)
			url = url.substring(7);
		port = settings.getString("h264_info_test_port", "80");
		username = settings.getString("h264_info_test_username", "");
		password = settings.getString("h264_info_test_password", "");
		device_type = settings.getString("h264_info_test_device_type", "0");
		p2p_cam_name = settings.getString("p2p_info_cam_name", "P2P Camera");

		title_textview = (TextView) findViewById(R.id.title_textview);
		StatusTextView = (TextView) findViewById(R.id.StatusTextView);
		status_info_textview = (TextView) findViewById(R.id.status_info_textview);
		snapshot_imageview = (ImageView) findViewById(R.id.snapshot_imageview);
		p2p_progress_view = (ProgressBar) findViewById(R.id.p2p_progress_view);
		back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(new button_listener());
		step_button = (Button) findViewById(R.id.step_button);
		step_button.setOnClickListener(new button_listener());
		step_button.setEnabled(false);
		set_language();

		if (device_type.equals("3"))
			start_p2p_test();
		else
			new TestTask().execute();
	}

	void set_language() {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		config.locale = language_flag >= 0 && language_flag < LANGUAGES.length ? LANGUAGES[language_flag] : Locale.ENGLISH;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		title_textview.setText(device_type.equals("3") ? R.string.connecting_p2p_device : R.string.test);
		StatusTextView.setText(R.string.status);
		step_button.setText(R.string.ok);
		set_status_info();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		set_language();
	}

	void set_status_info() {
		Resources res = getResources();
		switch (status_mode) {
		case 1:
			status_info_textview.setText(res.getString(R.string.authentication) + " " + res.getString(R.string.error) + "!");
			break;
		case 2:
			status_info_textview.setText(father.T_CAMERANAME);
			break;
		case 3:
			status_info_textview.setText(res.getString(R.string.url) + "/" + res.getString(R.string.port) + " " + res.getString(R.string.error) + "!");
			break;
		case 4:
			status_info_textview.setText(res.getString(R.string.error) + "!");
			break;
		case 5:
			status_info_textview.setText(R.string.device_is_busy);
			break;
		default:
			status_info_textview.setText("");
		}
	}

	void show_result() {
		p2p_timer.removeCallbacks(P2PTimeout);
		p2p_progress_view.setVisibility(View.GONE);
		if (load_image != null) {
			snapshot_imageview.setImageBitmap(load_image);
			snapshot_imageview.setVisibility(View.VISIBLE);
		}
		step_button.setEnabled(true);
		set_status_info();
	}

	class TestTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... argv) {
			if (test_device())
				status_mode = 2;
			else if (status_mode == 0)
				status_mode = 4;
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			show_result();
		}
	}

	/**
	 * Reads /server and, by the device type it reports, the same details EditDeviceActivity's
	 * LoadDeviceTypeTask reads. A device without a MAC address in /server is not accepted.
	 */
	boolean test_device() {
		StreamTool tool = new StreamTool();
		H264SysFeature sf = tool.get_sys_feature(url, port, username, password, "");
		load_snapshot();
		if (!set_feature(sf))
			return false;
		father.T_CHECKTIME = String.format("%d", tool.get_time());
		String type = father.T_CAMDEVICETYPE;
		H264BackupData backup = null;
		if (type.equals("DVR") || type.equals("NVR")) {
			backup = tool.get_backup_data(url, port, username, password, "1");
			if (backup != null) {
				if (backup.start.year < 2000)
					backup.start.year += 2000;
				if (backup.end.year < 2000)
					backup.end.year += 2000;
			}
			set_rec_time(tool, backup, backup != null);
			String[] names = tool.get_name(url, port, username, password);
			H264SysFeature[] features = tool.get_feature(url, port, username, password);
			// get_name leaves the slots past the device's channel count null
			for (int ch = 0; names != null && ch < names.length && names[ch] != null; ch++) {
				CameraInfo channel = add_channel(ch, names[ch]);
				if (features != null && ch < features.length && features[ch] != null)
					channel.T_SYSFEATURE = features[ch].SysFeature;
				H264NvrAlarmData alarm = tool.get_nvr_alarmsetting(url, port, username, password, ch);
				channel.I_MOTIONMODE = alarm != null && alarm.motion_enable == 1 ? 1 : 0;
			}
		} else if (type.equals("CMX") || type.equals("NAV")) {
			ArrayList<Integer> active = tool.get_nav_active_channel(url, port, username, password);
			ArrayList<String> names = null;
			String first = "1";
			if (active != null && active.size() > 0) {
				names = tool.get_nav_channel_name(url, port, username, password, active);
				first = active.get(0).toString();
			}
			backup = tool.get_cmx_rec_data(url, port, username, password, first);
			set_rec_time(tool, backup, backup != null && backup.start.year > 0 && backup.end.year > 0);
			// NAV channels are numbered from 1; DVRStream counts from 0
			for (int i = 0; active != null && i < active.size(); i++)
				add_channel(active.get(i) - 1, names != null && i < names.size() ? names.get(i) : "");
		} else if (father.T_DEVICETYPE.equals("0")) {
			backup = tool.get_sd_list(url, port, username, password, "1");
			set_rec_time(tool, backup, backup != null && backup.start.year > 0 && backup.end.year > 0);
			set_streams(tool.get_sencode_info(url, port, username, password));
			father.I_MOTIONMODE = tool.get_ipcam_alarmsetting(url, port, username, password, 0) == 1 ? 1 : 0;
		}
		if (type.equals("DVR") || type.equals("NVR") || type.equals("CMX") || type.equals("NAV")) {
			father.I_AUDIOTYPE = 1;
			father.I_DIGITALOUTPUTTYPE = 1;
		}
		if (channel_list.size() > 0)
			father.I_MOTIONMODE = channel_list.get(0).I_MOTIONMODE;
		return true;
	}

	/**
	 * Fills the device row from a /server reply with EditDeviceActivity's rules: DVR/NVR is type 1,
	 * CMX/NAV type 2, anything else an IP camera (type 0), and a name containing ED, ER or EZ type 7.
	 * Returns false, and fills nothing, for no reply or a reply without a MAC address.
	 */
	boolean set_feature(H264SysFeature sf) {
		if (sf == null || sf.MAC_address.length() == 0)
			return false;
		father.T_URL = url;
		father.T_USERNAME = username;
		father.T_PASSWORD = password;
		try {
			father.I_PORT = Integer.parseInt(port);
		} catch (NumberFormatException e) {
		}
		father.T_CAMDEVICETYPE = sf.CamDeviceType;
		father.T_CAMDEVICENAME = sf.device_name.trim();
		if (sf.CamDeviceType.equals("DVR") || sf.CamDeviceType.equals("NVR"))
			father.T_DEVICETYPE = "1";
		else if (sf.CamDeviceType.equals("CMX") || sf.CamDeviceType.equals("NAV"))
			father.T_DEVICETYPE = "2";
		else {
			father.T_DEVICETYPE = "0";
			father.T_CAMDEVICETYPE = "IP CAM";
		}
		if (sf.CamDeviceType.equals("CMX") && father.T_CAMDEVICENAME.length() > 0)
			father.T_CAMDEVICENAME = "NAV";
		if (father.T_CAMDEVICENAME.contains("ED") || father.T_CAMDEVICENAME.contains("ER") || father.T_CAMDEVICENAME.contains("EZ"))
			father.T_DEVICETYPE = "7";
		father.T_CAMERANAME = device_name.length() > 0 ? device_name : father.T_CAMDEVICENAME;
		if (father.T_CAMERANAME.length() == 0)
			father.T_CAMERANAME = device_type.equals("3") ? "P2P" : "Cam";
		father.T_SYSFEATURE = sf.SysFeature;
		father.T_CAMVERSION = sf.Version;
		father.T_MACADDRESS = sf.MAC_address;
		father.I_AUDIOTYPE = sf.SYS_AUD_IN || sf.SYS_AUD_MIC_IN || sf.SYS_AUD_LINE_IN ? 1 : 0;
		father.I_DIGITALOUTPUTTYPE = sf.SYS_ALARM_OUT ? 1 : 0;
		father.I_PNS2FLAG = sf.pns_2_flag || sf.Model.equals("640") ? 1 : 0;
		father.I_P2P2FLAG = sf.p2p_2_flag ? 1 : 0;
		father.I_AIFLAG = sf.ai_flag ? 1 : 0;
		return true;
	}

	void set_rec_time(StreamTool tool, H264BackupData backup, boolean sd_card) {
		father.I_ISSDCARDREC = sd_card ? 1 : 0;
		if (backup != null) {
			father.T_RECSTARTTIME = String.format("%d", tool.get_utc_time(backup.start));
			father.T_RECENDTIME = String.format("%d", tool.get_utc_time(backup.end));
		}
	}

	/**
	 * Stream profile 2 is the enabled H.264 stream with the largest picture, profile 1 the one with
	 * the smallest, or the first from the end that is 700 to 800 wide (EditDeviceActivity's
	 * find_sencode_info).
	 */
	void set_streams(ArrayList<H264SencodeInfo> streams) {
		H264SencodeInfo hd = null, sd = null;
		for (int k = 0; streams != null && k < streams.size(); k++) {
			H264SencodeInfo s = streams.get(k);
			if (s.Disable == 0 && s.H264Flag == 1 && (hd == null || s.Width * s.Height > hd.Width * hd.Height))
				hd = s;
		}
		for (int k = streams != null ? streams.size() - 1 : -1; k >= 0; k--) {
			H264SencodeInfo s = streams.get(k);
			if (s.Disable != 0 || s.H264Flag != 1)
				continue;
			if (s.Width > 700 && s.Width < 800) {
				sd = s;
				break;
			}
			if (sd == null || s.Width * s.Height < sd.Width * sd.Height)
				sd = s;
		}
		if (sd != null) {
			father.I_STREAMPROFILE = sd.Stream;
			father.I_VIDEOWIDTH = sd.Width;
			father.I_VIDEOHEIGHT = sd.Height;
			father.I_VIDEOFPS = sd.FPS;
		}
		if (hd != null) {
			father.I_STREAMPROFILE2 = hd.Stream;
			father.I_VIDEOWIDTH2 = hd.Width;
			father.I_VIDEOHEIGHT2 = hd.Height;
			father.I_VIDEOFPS2 = hd.FPS;
		}
	}

	CameraInfo add_channel(int stream, String name) {
		CameraInfo channel = new CameraInfo();
		channel.I_DVRSTREAM = stream;
		channel.T_CAMERANAME = name;
		channel_list.add(channel);
		return channel;
	}

	/**
	 * GET /snap as EditDeviceActivity's GetSnapTask does: the picture for the preview, 401 for an
	 * authentication error and no answer for a URL/port error.
	 */
	void load_snapshot() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://" + url + ":" + port + "/snap").openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			if (username.length() > 0)
				conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK)
				load_image = BitmapFactory.decodeStream(conn.getInputStream());
			else if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
				status_mode = 1;
		} catch (IOException e) {
			status_mode = 3;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Connects to a P2P NVR through the relay as ColdObjectActivity does and asks for its /server,
	 * which comes back in p2p_server_callback on the relay's thread.
	 */
	void start_p2p_test() {
		p2p_timer.postDelayed(P2PTimeout, 30000);
		StaticServer.p2p_nvr_init();
		p2p_server = StaticServer.p2p_nvr_lib();
		p2p_server.set_ctx(this);
		new Thread() {
			@Override
			public void run() {
				p2p_server.P2P_command_lock();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				p2p_server.P2P_connect(TestConnectionActivity.this, url, username, password, new int[32]);
				p2p_server.P2P_command_unlock();
				p2p_server.P2P_get_server(TestConnectionActivity.this, url, 0, 0, 0);
			}
		}.start();
	}

	/**
	 * Ends a P2P test with mode, for 2 with the device's /server reply: a P2P NVR (type 3) on port 80
	 * with a row per channel named after p2p_info_cam_name, as ManuallyAddActivity.add_p2p_Child
	 * names them. The first outcome counts.
	 */
	void p2p_result(final H264SysFeature sf, final int mode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (status_mode != 0)
					return;
				status_mode = mode == 2 && !set_feature(sf) ? 4 : mode;
				if (status_mode == 2) {
					father.T_DEVICETYPE = "3";
					father.T_CAMDEVICETYPE = "P2PNVR";
					father.I_PORT = 80;
					father.T_CHECKTIME = String.format("%d", new StreamTool().get_time());
					for (int i = 0; i < sf.MaxChannel; i++)
						add_channel(i, String.format("%s %02d", p2p_cam_name, i + 1));
				}
				show_result();
			}
		});
	}

	@Override
	public void p2p_server_callback(String cam_id, H264SysFeature feature, int callback_id) {
		p2p_result(feature, 2);
	}

	@Override
	public void p2p_connet_busy_callback(String cam_id) {
		p2p_result(null, 5);
	}

	/**
	 * Stores the tested device: the device row, one row per channel, and a new view "My View - n"
	 * over the channels, or over the device when it has none. With a row id it rewrites that row
	 * and its children's login instead, as EditDeviceActivity.update_FatherAndChild does, and adds
	 * children and a view only when the device now has channels and the row had none.
	 */
	void save_device() {
		DBApi db = new DBApi(this);
		db.open();
		int father_id = row_id;
		boolean new_children = channel_list.size() > 0;
		if (row_id > 0) {
			// kept as EditDeviceActivity keeps them: channel, notification switch, parent, RTSP mode
			Cursor c = db.GetOneCamList(row_id);
			father.I_DVRSTREAM = c.getInt(13);
			father.I_ENABLEMOTION = c.getInt(14);
			father.I_FATHERID = c.getInt(18);
			father.I_RTSPMODE = c.getInt(26);
			c.close();
			db.UpdateCamList(camera_values(father), row_id);
			ArrayList<Integer> children = new ArrayList<Integer>();
			if (db.GetCamChildListLength(row_id) != 0) {
				c = db.GetCamChildList(row_id);
				for (; !c.isAfterLast(); c.moveToNext())
					children.add(c.getInt(0));
				c.close();
			}
			for (int child_id : children) {
				db.UpdateCamListData(child_id, "URL", father.T_URL);
				db.UpdateCamListData(child_id, "UserName", father.T_USERNAME);
				db.UpdateCamListData(child_id, "PassWord", father.T_PASSWORD);
				db.UpdateCamListData(child_id, "CamVideoPort", father.T_CAMVIDEOPORT);
			}
			new_children = new_children && father.I_FATHERID == 0 && children.size() == 0;
		} else
			father_id = (int) db.AddCamList(camera_values(father));

		int view_id = 0;
		if (row_id == 0 || new_children) {
			ArrayList<Integer> tiles = new ArrayList<Integer>();
			for (int i = 0; new_children && i < channel_list.size(); i++) {
				CameraInfo channel = channel_list.get(i);
				CameraInfo child = new CameraInfo();
				child.set_flag(father);
				child.T_CAMERANAME = channel.T_CAMERANAME.length() > 0 ? channel.T_CAMERANAME
						: String.format("%s %02d", father.T_CAMERANAME, channel.I_DVRSTREAM + 1);
				child.I_DVRSTREAM = channel.I_DVRSTREAM;
				child.I_FATHERID = father_id;
				if (channel.T_SYSFEATURE.length() > 0)
					child.T_SYSFEATURE = channel.T_SYSFEATURE;
				child.I_MOTIONMODE = channel.I_MOTIONMODE;
				tiles.add((int) db.AddCamList(camera_values(child)));
			}
			if (tiles.size() == 0)
				tiles.add(father_id);
			view_id = add_view(db, tiles);
		}
		db.close();
		// MainActivity's poll then subscribes the new device to alarm pushes
		StaticServer.set_check_notification_flag(true);
		finish_test(view_id != 0 ? 2 : 4, view_id);
	}

	/**
	 * Adds "My View - n" (n counting up from the number of views to the first free name, as
	 * ManuallyAddActivity.get_new_favorite_name) with the division ViewAddDevicesActivity gives
	 * that many tiles, links the tiles in order and returns the view's id.
	 */
	int add_view(DBApi db, ArrayList<Integer> tiles) {
		ArrayList<String> names = new ArrayList<String>();
		if (db.GetFavoriteListLength() != 0) {
			Cursor c = db.GetFavoriteList();
			for (; !c.isAfterLast(); c.moveToNext())
				names.add(c.getString(1));
			c.close();
		}
		int count = names.size();
		String name;
		do
			name = String.format("My View - %d", ++count);
		while (names.contains(name));
		int division = 32;
		for (int d : new int[] { 32, 16, 12, 8, 6, 4, 1 })
			if (tiles.size() <= d)
				division = d;
		int view_id = (int) db.AddFavoriteList(new ArrayList<Object>(Arrays.asList((Object) name, division, 1)));
		for (int cam_id : tiles)
			db.AddFavoriteContent(new ArrayList<Object>(Arrays.asList((Object) cam_id, view_id)));
		return view_id;
	}

	/** the 40 CamList columns in the order DBApi.AddCamList and UpdateCamList take them */
	static ArrayList<Object> camera_values(CameraInfo c) {
		return new ArrayList<Object>(Arrays.asList((Object) c.T_CAMERANAME, c.T_URL, c.T_USERNAME, c.T_PASSWORD, c.T_DEVICETYPE,
				c.T_CAMVIDEOPORT, c.T_CAMDEVICENAME, c.T_CAMDEVICETYPE, c.T_SYSFEATURE, c.T_CAMVERSION, c.T_MACADDRESS, c.I_PORT,
				c.I_DVRSTREAM, c.I_ENABLEMOTION, c.I_MOTIONMODE, c.I_PTZMODE, c.I_PANORAMICMODE, c.I_FATHERID, c.I_ONVIFPORT, c.T_SZSSD,
				c.T_SZSSD2, c.T_SZPROTOCAL, c.I_ISSDCARDREC, c.I_AUDIOTYPE, c.I_DIGITALOUTPUTTYPE, c.I_RTSPMODE, c.I_STREAMPROFILE,
				c.I_STREAMPROFILE2, c.I_VIDEOWIDTH, c.I_VIDEOHEIGHT, c.I_VIDEOFPS, c.I_VIDEOWIDTH2, c.I_VIDEOHEIGHT2, c.I_VIDEOFPS2,
				c.T_RECSTARTTIME, c.T_RECENDTIME, c.T_CHECKTIME, c.I_PNS2FLAG, c.I_P2P2FLAG, c.I_AIFLAG));
	}

	void finish_test(int return_value, int father_id) {
		p2p_timer.removeCallbacks(P2PTimeout);
		if (p2p_server != null)
			p2p_server.P2P_disconnect(url);
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putInt("return_value", return_value);
		bundle.putInt("return_father_id", father_id);
		intent.putExtras(bundle);
		setResult(H264Define.TEST_CONNECTION_ACTIVITY_FUNC, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		finish_test(1, 0);
	}

	private class button_listener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				finish_test(1, 0);
				break;
			case R.id.step_button:
				if (status_mode == 2)
					save_device();
				else
					finish_test(3, 0);
				break;
			}
		}
	}

	@Override
	public void p2p_Connected_callback(String cam_id) {
	}

	@Override
	public void p2p_reconnet_callback(String cam_id) {
	}

	@Override
	public void p2p_video_loss_callback(String cam_id) {
	}

	@Override
	public void p2p_getname_callback(String cam_id, String[] names) {
	}

	@Override
	public void p2p_backup_callback(String cam_id, H264BackupData data) {
	}

	@Override
	public void p2p_show_h264(String cam_id, byte[] frame, int frame_size, int current_channel, int encode_type, int frame_type, long timestamp, int w, int h) {
	}

	@Override
	public void p2p_show_yuv(String cam_id, int w, int h, byte[] data, int offset) {
	}

	@Override
	public void p2p_get_general_callback(String cam_id, String[] param) {
	}

	@Override
	public void p2p_get_camera_setting_callback(String cam_id, H264CamSetting[] cam) {
	}

	@Override
	public void p2p_filelist_callback(String cam_id, H264RecList rec_list) {
	}

	@Override
	public void p2p_playback_callback(String cam_id) {
	}

	@Override
	public void p2p_getfeature_callback(String cam_id, H264SysFeature[] feature) {
	}

	@Override
	public void p2p_media_stop_callback(String cam_id) {
	}

	@Override
	public void show_video_time(String cam_id, long time) {
	}

	@Override
	public void p2p_send_cgi_forward_callback(String cam_id, String msg) {
	}

	@Override
	public void p2p_alarm_callback(String cam_id, String push_count) {
	}

	@Override
	public void p2p_show_mjpeg(String cam_id, Bitmap bm, int current_channel, int decode_id, int h, int w) {
	}

	@Override
	public void p2p_read_alarmsetting_callback(String cam_id, H264NvrAlarmData alarm_data) {
	}

	@Override
	public void p2p_get_nvr_ptz_info_callback(String cam_id, int ptz_type) {
	}

	@Override
	public void p2p_jpeg_profiles_callback(String cam_id, int[] particulars) {
	}

	@Override
	public void p2p_JPushMessage_callback(String cam_id, int operation, int value) {
	}

	@Override
	public void x2lib_DoUserVideoFrameCallFunction(long ID, int type, int encode, long size, byte[] frame_data, int frame_offert) {
	}

	@Override
	public void x2lib_DoUserAudioFrameCallFunction(long ID, int size, int channel, long user_time_tick, int bit_persecond, byte[] adpcm_data, int data_len, int audio_spec_ptr) {
	}

	@Override
	public void p2p_audio(String cam_id, byte[] pcm_data, int pcm_size, int sample_rate, int ch, long timestamp, int bitrate, int sample_format) {
	}
}
