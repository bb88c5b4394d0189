package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.viewer.ipvideo.R;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Live view, the twin of PlaybackActivity: it shows the cameras of one view (or of one device) 1
 * or 4 to a page through the four StreamServer decoder slots, a camera's slot being its position
 * % 4, and starts each camera of the shown page through the live call of its device type.
 *
 * Started by MainActivity with one of: favorite_id (-1: the current view, saved as the FavoriteList
 * SequenceID in system_info_favorite_index; otherwise a FavoriteList ID), start_device (a position
 * among the father rows of CamList), or start_live_view and start_live_channel (positions in the
 * lists set_favorite_live and set_favorite_content_live build).
 *
 * Stream ids are channel + (system_favorite_index + 1) * 100 (* 100000 from the P2P server), as in
 * PlaybackActivity, so callbacks of another view are dropped.
 */
@SuppressWarnings("deprecation")
public class LiveActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface
{
	String PREF_INITINFO = "LILIN_H264_INITINFO";

	final int MAX_CHANNEL = 16;
	final int MAX_MEDIACODEC = 4;

	/** PTZ commands, in the order of the P2P CGI table in ptz_command. */
	final int PTZ_STOP = 0, PTZ_UP = 1, PTZ_DOWN = 2, PTZ_LEFT = 3, PTZ_RIGHT = 4, PTZ_ZOOM_IN = 5, PTZ_ZOOM_OUT = 6, PTZ_PRESET1 = 7;
	/** Pan/tilt speed given to the X2 PTZ calls, the step the P2P CGIs use. */
	final int PTZ_SPEED = 4;

	/**
	 * Shows video loss for the channel in arg1 if it has not connected by then. Created on the UI
	 * thread.
	 */
	class VlossHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1 && !connect_success_flag[msg.arg1])
				show_vloss(msg.arg1);
		}
	}

	/**
	 * View changes asked for from other threads: 1 hides the P2P progress, 2 hides the cover of
	 * channel arg1 once it shows video of favorite arg2.
	 */
	class DisplayHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					p2p_progress_view.setVisibility(View.INVISIBLE);
					p2p_progress_label.setVisibility(View.INVISIBLE);
					break;
				case 2:
					if (msg.arg2 == system_favorite_index && h264_connect[msg.arg1])
						img_imageView[msg.arg1 % 4].setVisibility(View.INVISIBLE);
					break;
			}
		}
	}

	Button speaker_button, capture_button, do_button;
	TextView title_textview, p2p_progress_label;
	ProgressBar p2p_progress_view;
	LinearLayout ptz_layout, group_dot_layout;
	ImageView dots[] = new ImageView[MAX_CHANNEL];
	AlertDialog favorite_dialog = null;

	/** Rows [ID, name, camera count, type, SequenceID]; device rows [ID, name, count, 0, position + 1]. */
	ArrayList<ArrayList<Object>> favorite_list = new ArrayList<ArrayList<Object>>();
	/** The chosen view's cameras, 45 columns as set_favorite_content_live gives them (44: SequenceID). */
	ArrayList<ArrayList<Object>> favorite_content_list = new ArrayList<ArrayList<Object>>();
	/** Channel n (SequenceID n + 1) to its row in favorite_content_list, -1 for an empty tile. */
	int[] favorite_content_sequence_table = new int[36];
	int system_favorite_index = 0;
	int system_info_favorite_index = 0;
	int favorite_id = -1;
	boolean device_mode = false;

	CodecTextureView[] display_imageView = new CodecTextureView[MAX_MEDIACODEC];
	ImageView[] img_imageView = new ImageView[MAX_MEDIACODEC];
	Surface[] display_surface = new Surface[MAX_MEDIACODEC];
	AbsoluteLayout.LayoutParams[] display_frame = new AbsoluteLayout.LayoutParams[MAX_MEDIACODEC];

	int display_mode = 4;
	int view_number = 4;
	int channel_index = 0;
	int channel_max = 1;
	int dots_index;
	int dots_max;
	H264Scale h264_scale = new H264Scale();

	boolean[] h264_connect = new boolean[MAX_CHANNEL];
	boolean[] connect_success_flag = new boolean[MAX_CHANNEL];
	boolean[] first_frame_flag = new boolean[MAX_CHANNEL];
	int[] begin_decode_flag = new int[MAX_CHANNEL];
	VlossHandler[] vloss_handler = new VlossHandler[MAX_CHANNEL];
	DisplayHandler display_handler = new DisplayHandler();
	/** False while the streams are stopped; callbacks are dropped then. */
	boolean WhileFlag = false;

	int fullhd_flag = 1;
	int dodwell_sec = 5;

	H264Audio h264_audio = null;
	boolean AudioPauseFlag = true;
	boolean speaker_enable_flag = false;
	int cam_audio_rate = 8000;

	AudioManager audioManager = null;
	SoundPool CamerasoundPool = null;
	boolean capture_alert_flag = false;
	int capture_alert_id;

	/** The camera whose digital output is on (do_flag), turned off again after dodwell_sec. */
	ArrayList<Object> do_row = null;
	int do_handle;
	boolean do_flag = false;
	Handler do_dwell_timer = new Handler();
	private Runnable DoDwellTimer = new Runnable() {
		@Override
		public void run() {
			do_output(0);
		}
	};

	P2PServer p2p_server;
	/** Every P2P device connected here, disconnected when live view closes. */
	ArrayList<String> p2p_url_list = new ArrayList<String>();
	int p2p_progress = 0;
	boolean p2p_offline_flag = false;
	boolean p2p_busy_flag = false;
	boolean show_p2p_msg_flag = false;
	Handler p2p_update_progress_timer = new Handler();
	private Runnable p2p_update_progress = new Runnable() {
		@Override
		public void run() {
			if (p2p_offline_flag || p2p_busy_flag) {
				p2p_progress_label.setText(p2p_offline_flag ? R.string.device_is_offline : R.string.device_is_busy);
				return;
			}
			p2p_progress_view.setProgress(p2p_progress);
			p2p_progress_label.setText(getResources().getString(R.string.connecting_p2p_device) + " (" + p2p_progress + "%)");
			p2p_update_progress_timer.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.live_main);
		load_system_info();

		favorite_id = getIntent().getIntExtra("favorite_id", -1);
		int start_device = getIntent().getIntExtra("start_device", -1);
		int start_live_view = getIntent().getIntExtra("start_live_view", -1);
		int start_live_channel = getIntent().getIntExtra("start_live_channel", -1);

		for (int i = 0; i < MAX_CHANNEL; i++)
			vloss_handler[i] = new VlossHandler();

		h264_audio = new H264Audio();
		h264_audio.audio_init(cam_audio_rate);
		h264_audio.audio_play();

		int[] button_id = { R.id.back_button, R.id.favorite_button, R.id.playback_button, R.id.speaker_button,
				R.id.capture_button, R.id.digital_output_button };
		for (int id : button_id)
			findViewById(id).setOnClickListener(new button_listener());
		speaker_button = (Button) findViewById(R.id.speaker_button);
		capture_button = (Button) findViewById(R.id.capture_button);
		do_button = (Button) findViewById(R.id.digital_output_button);

		// Pan, tilt and zoom run while pressed; the presets are clicks.
		int[] ptz_id = { R.id.ptz_up_button, R.id.ptz_down_button, R.id.ptz_left_button, R.id.ptz_right_button,
				R.id.ptz_zoomin_button, R.id.ptz_zoomout_button, R.id.ptz_preset1_button, R.id.ptz_preset2_button,
				R.id.ptz_preset3_button, R.id.ptz_preset4_button };
		for (int i = 0; i < ptz_id.length; i++) {
			View v = findViewById(ptz_id[i]);
			v.setTag(PTZ_UP + i);
			if (PTZ_UP + i < PTZ_PRESET1)
				v.setOnTouchListener(new PtzTouchListener());
			else
				v.setOnClickListener(new button_listener());
		}
		ptz_layout = (LinearLayout) findViewById(R.id.ptz_layout);

		title_textview = (TextView) findViewById(R.id.title_textview);
		findViewById(R.id.touch_imageview).setOnTouchListener(new ScreenTouchListener());
		p2p_progress_view = (ProgressBar) findViewById(R.id.p2p_progress_view);
		p2p_progress_label = (TextView) findViewById(R.id.p2p_progress_label);
		group_dot_layout = (LinearLayout) findViewById(R.id.group_dot);
		for (int i = 0; i < MAX_CHANNEL; i++)
			dots[i] = (ImageView) group_dot_layout.getChildAt(i);

		if (start_device != -1) {
			device_mode = true;
			system_favorite_index = start_device;
			set_devices();
			set_devices_content();
		} else {
			set_favorite(start_live_view);
			set_favorite_content();
			// the notification's camera: its row's SequenceID gives its tile
			if (start_live_channel >= 0 && start_live_channel < favorite_content_list.size())
				channel_index = (Integer) favorite_content_list.get(start_live_channel).get(44) - 1;
		}
		if (channel_index < 0 || channel_index >= channel_max)
			channel_index = 0;

		init_display_imageView();
		set_channel_dot();

		StaticServer.x2_server.SetX2LibInterface(this);
		StaticServer.SetStreamInterface(this);
		StaticServer.p2p_nvr_init();
		p2p_server = StaticServer.p2p_nvr_lib();
		p2p_server.set_ctx(this);

		live_start();
	}

	/**
	 * After another screen (playback, or the app in the background): the single X2 listener and the
	 * stream listener point at this activity again before the streams restart.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		StaticServer.x2_server.SetX2LibInterface(this);
		StaticServer.SetStreamInterface(this);
		p2p_server.set_ctx(this);
		live_start();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (!WhileFlag)
			live_start();
	}

	@Override
	protected void onDestroy()
	{
		if (CamerasoundPool != null) {
			CamerasoundPool.release();
			CamerasoundPool = null;
			capture_alert_flag = false;
		}
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (favorite_dialog != null) {
			favorite_dialog.cancel();
			favorite_dialog = null;
		}
		live_stop(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		h264_scale.reset();
		set_display_imageView_layout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_button_click();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Reads the settings live view uses: the current view, HD mode and the digital-output dwell. */
	public void load_system_info()
	{
		SharedPreferences app_preferences = getSharedPreferences(PREF_INITINFO, 0);
		fullhd_flag = app_preferences.getInt("system_info_hd_mode", 1);
		dodwell_sec = app_preferences.getInt("system_info_dodwell", 5);
		system_info_favorite_index = app_preferences.getInt("system_info_favorite_index", 0);
	}

	/** Saves the shown view as the current one (its SequenceID, as PlaybackActivity reads it). */
	void save_system_info()
	{
		if (!device_mode && system_favorite_index >= 0 && system_favorite_index < favorite_list.size()) {
			SharedPreferences.Editor editor = getSharedPreferences(PREF_INITINFO, 0).edit();
			editor.putInt("system_info_favorite_index", (Integer) favorite_list.get(system_favorite_index).get(4));
			editor.commit();
		}
	}

	/**
	 * Same entry layout as MainActivity.set_favorite, but rows of type 3 are left out. MainActivity
	 * builds its notification positions from this list, so both read it in the same order.
	 */
	public static ArrayList<ArrayList<Object>> set_favorite_live(Context ctx) { //favorite list without io box (type 3)

		//db.
		ArrayList<ArrayList<Object>> return_list = new ArrayList<ArrayList<Object>>();
		DBApi db = new DBApi(ctx);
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

    /**
     * Same as MainActivity.set_favorite_content, including the type write-back, but the column 18 filter also
     * keeps types "5" and "7".
     */
    public static ArrayList<ArrayList<Object>> set_favorite_content_live(Context ctx, int FavoriteID) {
        ArrayList<ArrayList<Object>> GroupContent = new ArrayList<ArrayList<Object>>();
        DBApi m_DBApi = new DBApi(ctx);
        m_DBApi.open();

        if (m_DBApi.GetFavoriteContentLength(FavoriteID) != 0) {
            Cursor cGroup = m_DBApi.GetFavoriteContent(FavoriteID);
            cGroup.moveToFirst();
            while (cGroup.isAfterLast() == false) {
                ArrayList<Object> cameraArray = new ArrayList<Object>();

                String szDeviceType = cGroup.getString(5);
                if(szDeviceType.equals("P2PNVR")) {
                    szDeviceType = "3";
                    m_DBApi.UpdateCamListData(cGroup.getInt(0), "DeviceType", "3");
                } else if(szDeviceType.equals("P2PIPCAM")) {
                    m_DBApi.UpdateCamListData(cGroup.getInt(0), "DeviceType", "4");
                    szDeviceType = "4";
                }

                String szDeviceInfo = cGroup.getString(8);

                try {
                    Integer.parseInt(szDeviceType);
                } catch (NumberFormatException e) {
                    H264Tool m_H264Tool = new H264Tool();
                    szDeviceType = Integer.toString(m_H264Tool.check_device_type(szDeviceInfo));
                }


                // Unlike set_favorite_content, which keeps only "0" and "4", this list also keeps
                // "5" and "7" when column 18 is 0.
                if(cGroup.getInt(18) == 0 && (!szDeviceType.equals("0")) && (!szDeviceType.equals("4")) && (!szDeviceType.equals("5")) && (!szDeviceType.equals("7"))) {
                    // Advancing before continue keeps the loop from repeating the same row
                    // forever.
                    cGroup.moveToNext();
                    continue;
                }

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
            cGroup.close();
        }

        m_DBApi.close();
        return GroupContent;
    }

	/**
	 * The views of set_favorite_live. Picks start_live_view when given, else the view with ID
	 * favorite_id (which becomes the current view), else the current view; the first one when none
	 * matches.
	 */
	void set_favorite(int start_live_view)
	{
		favorite_list = set_favorite_live(this);
		int index = start_live_view;
		for (int i = 0; index < 0 && i < favorite_list.size(); i++) {
			ArrayList<Object> row = favorite_list.get(i);
			if (favorite_id >= 0 ? (Integer) row.get(0) == favorite_id : (Integer) row.get(4) == system_info_favorite_index)
				index = i;
		}
		system_favorite_index = (index >= 0 && index < favorite_list.size()) ? index : 0;
		if (favorite_id >= 0)
			save_system_info();
	}

	/** Loads the cameras of the view at system_favorite_index; its camera count is channel_max. */
	void set_favorite_content()
	{
		favorite_content_list = new ArrayList<ArrayList<Object>>();
		if (system_favorite_index < favorite_list.size()) {
			favorite_id = (Integer) favorite_list.get(system_favorite_index).get(0);
			channel_max = Math.min((Integer) favorite_list.get(system_favorite_index).get(2), MAX_CHANNEL);
			favorite_content_list = set_favorite_content_live(this, favorite_id);
		}
		set_sequence_table();
	}

	/** One row per father row of CamList, in MainActivity's device list order. */
	void set_devices()
	{
		favorite_list = new ArrayList<ArrayList<Object>>();
		DBApi db = new DBApi(this);
		db.open();
		Cursor c = db.GetCamFatherList();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			int count = db.GetCamChildListLength(c.getInt(0));
			ArrayList<Object> row = new ArrayList<Object>();
			row.add(c.getInt(0));
			row.add(c.getString(1));
			row.add(count == 0 ? 1 : Math.min(count, MAX_CHANNEL));
			row.add(0);
			row.add(favorite_list.size() + 1);
			favorite_list.add(row);
		}
		c.close();
		db.close();
	}

	/**
	 * The device's channels (its child rows), or the device itself when it has none, as rows of the
	 * favourite content layout: CamList columns 0 to 40, then 1, 1, the camera ID and the position.
	 */
	void set_devices_content()
	{
		favorite_content_list = new ArrayList<ArrayList<Object>>();
		if (system_favorite_index >= 0 && system_favorite_index < favorite_list.size()) {
			favorite_id = (Integer) favorite_list.get(system_favorite_index).get(0);
			channel_max = (Integer) favorite_list.get(system_favorite_index).get(2);
			DBApi db = new DBApi(this);
			db.open();
			Cursor c = db.GetCamChildListLength(favorite_id) != 0 ? db.GetCamChildList(favorite_id) : db.GetOneCamList(favorite_id);
			for (c.moveToFirst(); !c.isAfterLast() && favorite_content_list.size() < channel_max; c.moveToNext()) {
				ArrayList<Object> row = new ArrayList<Object>();
				for (int k = 0; k <= 40; k++)
					row.add(((k >= 12 && k <= 19) || (k >= 23 && k <= 34) || k >= 38) ? (Object) c.getInt(k) : c.getString(k));
				String type = c.getString(5);
				try {
					Integer.parseInt(type);
				} catch (NumberFormatException e) {
					type = type.equals("P2PNVR") ? "3" : type.equals("P2PIPCAM") ? "4" : Integer.toString(new H264Tool().check_device_type(c.getString(8)));
				}
				row.set(5, type);
				row.add(1);
				row.add(1);
				row.add(c.getInt(0));
				row.add(favorite_content_list.size() + 1);
				favorite_content_list.add(row);
			}
			c.close();
			db.close();
		}
		set_sequence_table();
	}

	void set_sequence_table()
	{
		for (int i = 0; i < 36; i++)
			favorite_content_sequence_table[i] = -1;
		for (int i = 0; i < favorite_content_list.size(); i++) {
			int sequence_no = (Integer) favorite_content_list.get(i).get(44) - 1;
			if (sequence_no >= 0 && sequence_no < 36)
				favorite_content_sequence_table[sequence_no] = i;
		}
	}

	/** The row of the camera on channel ch, or null for an empty tile. */
	ArrayList<Object> channel_row(int ch)
	{
		int index = favorite_content_sequence_table[ch];
		return index == -1 ? null : favorite_content_list.get(index);
	}

	static int device_type(ArrayList<Object> row)
	{
		return Integer.parseInt((String) row.get(5));
	}

	static int live_handle(int ch, int favorite_index)
	{
		return ch + (favorite_index + 1) * 100;
	}

	void init_display_imageView()
	{
		int[] id = { R.id.play_surface1, R.id.play_surface2, R.id.play_surface3, R.id.play_surface4 };
		int[] id_img = { R.id.img_surface1, R.id.img_surface2, R.id.img_surface3, R.id.img_surface4 };
		for (int i = 0; i < MAX_MEDIACODEC; i++) {
			display_imageView[i] = (CodecTextureView) findViewById(id[i]);
			img_imageView[i] = (ImageView) findViewById(id_img[i]);
		}
	}

	/** view_number, the page dots, the tiles, the title and the buttons for the shown page. */
	void set_channel_dot()
	{
		view_number = (display_mode == 1 || channel_max == 1) ? 1 : 4;
		dots_index = channel_index / view_number;
		dots_max = (channel_max + view_number - 1) / view_number;
		for (int i = 0; i < MAX_CHANNEL; i++) {
			dots[i].setVisibility((dots_max > 1 && i < dots_max) ? View.VISIBLE : View.GONE);
			dots[i].setAlpha(i == dots_index ? 1.0f : 0.4f);
		}
		set_display_imageView_layout();
		set_title();
		set_icon();
	}

	/**
	 * Places the tiles as PlaybackActivity does: the whole screen in landscape, a 16:9 band at
	 * 177/667 of the height in portrait; a 2x2 grid of the four slots, or the shown channel's slot
	 * alone with the others moved off to 1x1.
	 */
	void set_display_imageView_layout()
	{
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		int left = 0, top = 0, w = size.x, h = size.y;
		if (size.x < size.y) {
			left = 1;
			top = size.y * 177 / 667;
			w = size.x - 2;
			h = w * 100 / 180;
		}
		for (int i = 0; i < MAX_MEDIACODEC; i++) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) display_imageView[i].getLayoutParams();
			if (view_number == 4) {
				lp.width = (w - 3) / 2;
				lp.height = (h - 3) / 2;
				lp.x = left + (i % 2) * (lp.width + 1) + 1;
				lp.y = top + (i / 2) * (lp.height + 1);
			} else if (i == channel_index % 4) {
				lp.width = w;
				lp.height = h;
				lp.x = left;
				lp.y = top;
			} else {
				lp.width = 1;
				lp.height = 1;
				lp.x = 0;
				lp.y = 0;
			}
			display_frame[i] = lp;
			display_imageView[i].setLayoutParams(lp);
			img_imageView[i].setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width, lp.height, lp.x, lp.y));
		}
		if (view_number == 1)
			h264_scale.set(left, top, w, h, 16.0f, 1.0f);
	}

	/** Single view: the camera's name; quad view: the view's name. */
	void set_title()
	{
		ArrayList<Object> row = channel_row(channel_index);
		if (view_number == 1 && row != null)
			title_textview.setText((String) row.get(1));
		else if (system_favorite_index >= 0 && system_favorite_index < favorite_list.size())
			title_textview.setText((String) favorite_list.get(system_favorite_index).get(1));
	}

	/**
	 * The camera controls appear in single view: snapshot, the speaker when the camera has audio
	 * (AudioType), the digital output when it has one (DigitalOutputType), PTZ for the device
	 * types that have a live path.
	 */
	void set_icon()
	{
		ArrayList<Object> row = view_number == 1 ? channel_row(channel_index) : null;
		int type = row == null ? 4 : device_type(row);
		capture_button.setVisibility(row != null ? View.VISIBLE : View.INVISIBLE);
		speaker_button.setVisibility(row != null && (Integer) row.get(24) >= 1 ? View.VISIBLE : View.INVISIBLE);
		do_button.setVisibility(row != null && (Integer) row.get(25) == 1 ? View.VISIBLE : View.INVISIBLE);
		ptz_layout.setVisibility(type != 4 && type != 8 ? View.VISIBLE : View.INVISIBLE);
		if (speaker_enable_flag && speaker_button.getVisibility() != View.VISIBLE)
			set_speaker(false);
	}

	/** Starts the decoder slots and the streams of the cameras on the shown page. */
	void live_start()
	{
		for (int i = 0; i < MAX_MEDIACODEC; i++)
			StaticServer.DecodeStart(i);
		WhileFlag = true;
		int top_index = dots_index * view_number;
		for (int ch = top_index; ch < top_index + view_number && ch < channel_max; ch++)
			LiveServerStart(ch);
	}

	/**
	 * Starts channel decodeIdx through the live call of its device type, with the arguments the
	 * playback connects take (url, port, port, 0, channel, user, password, HD mode, stream id). A P2P
	 * NVR streams one channel per line, so a second channel of the same NVR on the page keeps its
	 * cover; types 4 and 8 have no live call in the tree and keep theirs too.
	 */
	void LiveServerStart(int decodeIdx)
	{
		ArrayList<Object> row = channel_row(decodeIdx);
		if (row == null || ((String) row.get(2)).length() == 0)
			return;
		String url = (String) row.get(2);
		String username = (String) row.get(3);
		String password = (String) row.get(4);
		int port = (Integer) row.get(12);
		int channel = (Integer) row.get(13);
		int handle = live_handle(decodeIdx, system_favorite_index);
		X2Server x2 = StaticServer.x2_server;

		switch (device_type(row)) {
			case 0:
			case 7:
				x2.X2_live_rtsp(url, port, port, 0, channel, username, password, fullhd_flag, handle, "");
				break;
			case 1:
				x2.X2_live_nvr(url, port, port, 0, channel, username, password, fullhd_flag, handle);
				break;
			case 2:
				x2.X2_live_http(url, port, port, 0, channel, username, password, fullhd_flag, handle);
				break;
			case 5:
			case 6:
				x2.X2_tutk_p2p_live(url, port, port, 0, channel, username, password, fullhd_flag, handle);
				break;
			case 9:
				x2.X2_live_dhd(url, port, port, 0, channel, username, password, fullhd_flag, handle);
				break;
			case 3: {
				for (int ch = 0; ch < MAX_CHANNEL; ch++) {
					ArrayList<Object> other = channel_row(ch);
					if (h264_connect[ch] && other != null && device_type(other) == 3 && url.equals(other.get(2)))
						return;
				}
				if (!p2p_url_list.contains(url))
					p2p_url_list.add(url);
				StaticServer.p2p_set_id(url);
				p2p_server.set_group_id(system_favorite_index);
				P2P_Data p2p_info = new P2P_Data();
				p2p_info.url = url;
				p2p_info.username = username;
				p2p_info.password = password;
				p2p_info.channel = channel;
				p2p_info.channel_list[channel % 32] = 1;
				p2p_info.decode_id = decodeIdx;
				p2p_info.system_favorite_index = system_favorite_index;
				p2p_info.p2p_2_flag = (Integer) row.get(39);
				show_p2p_msg();
				p2p_connect_thread p2p_thread = new p2p_connect_thread();
				p2p_thread.set_p2p_data(p2p_info);
				p2p_thread.start();
				break;
			}
			default:
				return;
		}
		h264_connect[decodeIdx] = true;

		vloss_handler[decodeIdx].removeMessages(1);
		Message msg = Message.obtain();
		msg.what = 1;
		msg.arg1 = decodeIdx;
		vloss_handler[decodeIdx].sendMessageDelayed(msg, 30 * 1000);
	}

	/** Connects a P2P NVR on the shared P2P server and asks for the channel's live H.264. */
	class p2p_connect_thread extends Thread {
		P2P_Data p2p_data = null;
		public void set_p2p_data(P2P_Data p2p_data) {
			this.p2p_data = p2p_data;
		}

		public void run() {
			p2p_progress = 10;
			p2p_server.P2P_command_lock();
			p2p_server.P2P_connect(LiveActivity.this, p2p_data.url, p2p_data.username, p2p_data.password, p2p_data.channel_list);
			p2p_server.P2P_command_unlock();
			if (!p2p_server.get_p2p_profile_flag(p2p_data.url))
				p2p_server.P2P_get_jpeg_profiles(LiveActivity.this, p2p_data.url, p2p_data.p2p_2_flag);
			p2p_server.P2P_set_channel_list(p2p_data.url, p2p_data.channel_list);
			// channel, HD mode, the favourite the frames are keyed to, the stream's channel id
			p2p_server.P2P_play_h264(LiveActivity.this, p2p_data.url, p2p_data.channel, fullhd_flag,
					p2p_data.system_favorite_index, p2p_data.decode_id, p2p_data.p2p_2_flag);
		}
	}

	/**
	 * Stops every stream and the decoder slots and shows the covers again. With exit set the P2P
	 * devices are disconnected as well; otherwise their lines stay up (for playback, or the next
	 * page).
	 */
	void live_stop(boolean exit)
	{
		WhileFlag = false;
		X2Server x2 = StaticServer.x2_server;
		for (int ch = 0; ch < MAX_CHANNEL; ch++) {
			vloss_handler[ch].removeMessages(1);
			ArrayList<Object> row = channel_row(ch);
			if (h264_connect[ch] && row != null) {
				String url = (String) row.get(2);
				int port = (Integer) row.get(12);
				int channel = (Integer) row.get(13);
				int handle = live_handle(ch, system_favorite_index);
				switch (device_type(row)) {
					case 3:
						p2p_server.P2P_stop_h264(this, url, channel, (Integer) row.get(39));
						break;
					case 5:
					case 6:
						x2.X2_tutk_p2p_stop(url, port, port, 0, channel, (String) row.get(3), (String) row.get(4), fullhd_flag, handle);
						break;
					default:
						x2.X2_stop_live(handle);
						x2.X2_disconnect(handle);
						break;
				}
			}
			h264_connect[ch] = false;
			connect_success_flag[ch] = false;
			first_frame_flag[ch] = false;
			begin_decode_flag[ch] = 0;
		}
		if (exit) {
			for (String url : p2p_url_list)
				p2p_server.P2P_disconnect(url);
			p2p_url_list.clear();
		}
		for (int i = 0; i < MAX_MEDIACODEC; i++) {
			StaticServer.DecodeStop(i);
			StaticServer.decode_exit(i);
			if (display_surface[i] != null) {
				display_surface[i].release();
				display_surface[i] = null;
			}
			img_imageView[i].setImageResource(R.drawable.lilin_bg2);
			img_imageView[i].setVisibility(View.VISIBLE);
		}
		close_p2p_msg();
	}

	/** Changes the shown page (step -1 or 1), wrapping around, and restarts its streams. */
	void change_page(int step)
	{
		live_stop(false);
		channel_index = channel_index / view_number * view_number + step * view_number;
		if (channel_index < 0)
			channel_index = (channel_max - 1) / view_number * view_number;
		else if (channel_index >= channel_max)
			channel_index = 0;
		h264_scale.reset();
		set_channel_dot();
		live_start();
	}

	/** Switches between the quad view and the single view of channel_index. */
	void view_button_click()
	{
		if (channel_max == 1)
			return;
		live_stop(false);
		display_mode = (display_mode == 1) ? 4 : 1;
		h264_scale.reset();
		set_channel_dot();
		live_start();
	}

	boolean zoomed()
	{
		return (h264_scale.display_x != h264_scale.src_x) || ((h264_scale.display_width != h264_scale.src_width) && (h264_scale.display_height != h264_scale.src_height));
	}

	void zoom_imageview(int index)
	{
		AbsoluteLayout.LayoutParams display_params = (AbsoluteLayout.LayoutParams) display_imageView[index % 4].getLayoutParams();
		display_params.width = (int) h264_scale.display_width;
		display_params.height = (int) h264_scale.display_height;
		display_params.x = (int) h264_scale.display_x;
		display_params.y = (int) h264_scale.display_y;
		display_imageView[index % 4].setLayoutParams(display_params);
	}

	/**
	 * A horizontal swipe of more than 120 px changes the page; a short tap opens the tapped tile in
	 * single view or goes back to the quad view; in single view two fingers zoom and one finger pans
	 * the zoomed picture.
	 */
	private class ScreenTouchListener implements View.OnTouchListener
	{
		float down_x;
		long down_t;
		/** 1 one finger, 2 pinch. */
		int mode = 0;
		SquarePoint point1 = new SquarePoint();
		SquarePoint point2 = new SquarePoint();

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			float x = event.getX(), y = event.getY();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					down_x = x;
					down_t = System.currentTimeMillis();
					mode = 1;
					h264_scale.save_move_point(x, y);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					if (view_number == 1 && event.getPointerCount() > 1) {
						point1.x = event.getX(0);
						point1.y = event.getY(0);
						point2.x = event.getX(1);
						point2.y = event.getY(1);
						if (h264_scale.spacing(point1, point2) > 10f) {
							h264_scale.save_zoom_point(point1, point2);
							mode = 2;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == 2 && event.getPointerCount() > 1) {
						point1.x = event.getX(0);
						point1.y = event.getY(0);
						point2.x = event.getX(1);
						point2.y = event.getY(1);
						if (h264_scale.zoom(point1, point2) != -1)
							zoom_imageview(channel_index);
					} else if (mode == 1 && view_number == 1 && zoomed()) {
						if (h264_scale.move(x, y) != -1)
							zoom_imageview(channel_index);
						else
							h264_scale.save_move_point(x, y);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (mode == 1 && !zoomed()) {
						if (x - down_x > 120)
							change_page(-1);
						else if (x - down_x < -120)
							change_page(1);
						else if (System.currentTimeMillis() - down_t < 150) {
							for (int i = 0; view_number == 4 && i < MAX_MEDIACODEC; i++) {
								AbsoluteLayout.LayoutParams f = display_frame[i];
								if (x >= f.x && x < f.x + f.width && y >= f.y && y < f.y + f.height && dots_index * 4 + i < channel_max)
									channel_index = dots_index * 4 + i;
							}
							view_button_click();
						}
					} else if (mode == 1 && view_number == 1 && System.currentTimeMillis() - down_t < 150) {
						h264_scale.reset();
						zoom_imageview(channel_index);
					}
					mode = 0;
					break;
			}
			return true;
		}
	}

	private class button_listener implements Button.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
				case R.id.back_button:
					back_button_click();
					break;
				case R.id.favorite_button:
					favorites_button_click();
					break;
				case R.id.playback_button:
					playback_button_click();
					break;
				case R.id.speaker_button:
					set_speaker(!speaker_enable_flag);
					break;
				case R.id.capture_button:
					capture_button_click();
					break;
				case R.id.digital_output_button:
					do_button_click();
					break;
				default:
					ptz_command((Integer) v.getTag());
					break;
			}
		}
	}

	/** Pan, tilt and zoom while pressed, stop on release. */
	private class PtzTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN)
				ptz_command((Integer) v.getTag());
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				ptz_command(PTZ_STOP);
			return false;
		}
	}

	/**
	 * Sends a PTZ command to the shown camera: the X2 PTZ calls for IP cameras and NVRs, the NVR's
	 * PTZControl CGI for a P2P NVR, the zoom calls of the TUTK P2P devices.
	 */
	void ptz_command(int cmd)
	{
		ArrayList<Object> row = channel_row(channel_index);
		if (row == null)
			return;
		String url = (String) row.get(2);
		String username = (String) row.get(3);
		String password = (String) row.get(4);
		int port = (Integer) row.get(12);
		int channel = (Integer) row.get(13);
		int handle = live_handle(channel_index, system_favorite_index);
		X2Server x2 = StaticServer.x2_server;

		switch (device_type(row)) {
			case 3: {
				String[] cgi = { p2p_server.P2P_CGI_PTZ_CONTROL_NVR_PAN_TILT_STOP, p2p_server.P2P_CGI_PTZ_CONTROL_NVR_TILT_UP,
						p2p_server.P2P_CGI_PTZ_CONTROL_NVR_TILT_DOWN, p2p_server.P2P_CGI_PTZ_CONTROL_NVR_PAN_LEFT,
						p2p_server.P2P_CGI_PTZ_CONTROL_NVR_PAN_RIGHT, p2p_server.P2P_CGI_PTZ_CONTROL_NVR_ZOOM_IN,
						p2p_server.P2P_CGI_PTZ_CONTROL_NVR_ZOOM_OUT, p2p_server.P2P_CGI_PTZ_CONTROL_NVR_PRESET1,
						p2p_server.P2P_CGI_PTZ_CONTROL_NVR_PRESET2, p2p_server.P2P_CGI_PTZ_CONTROL_NVR_PRESET3,
						p2p_server.P2P_CGI_PTZ_CONTROL_NVR_PRESET4 };
				p2p_server.P2P_send_cgi_command(this, url, cgi[cmd], channel, (Integer) row.get(39));
				break;
			}
			case 5:
			case 6:
				if (cmd == PTZ_ZOOM_IN)
					x2.X2_tutk_p2p_ptz_zoomin(url, port, port, 0, channel, username, password, fullhd_flag, handle);
				else if (cmd == PTZ_ZOOM_OUT)
					x2.X2_tutk_p2p_ptz_zoomout(url, port, port, 0, channel, username, password, fullhd_flag, handle);
				else if (cmd == PTZ_STOP)
					x2.X2_tutk_p2p_ptz_stop(url, port, port, 0, channel, username, password, fullhd_flag, handle);
				break;
			default:
				switch (cmd) {
					case PTZ_STOP: x2.X2_ptz_stop(url, port, port, 0, channel, username, password, PTZ_SPEED, handle); break;
					case PTZ_UP: x2.X2_ptz_up(url, port, port, 0, channel, username, password, PTZ_SPEED, handle); break;
					case PTZ_DOWN: x2.X2_ptz_down(url, port, port, 0, channel, username, password, PTZ_SPEED, handle); break;
					case PTZ_LEFT: x2.X2_ptz_left(url, port, port, 0, channel, username, password, PTZ_SPEED, handle); break;
					case PTZ_RIGHT: x2.X2_ptz_right(url, port, port, 0, channel, username, password, PTZ_SPEED, handle); break;
					case PTZ_ZOOM_IN: x2.X2_ptz_zoomin(url, port, port, 0, channel, username, password, PTZ_SPEED, handle); break;
					case PTZ_ZOOM_OUT: x2.X2_ptz_zoomout(url, port, port, 0, channel, username, password, PTZ_SPEED, handle); break;
					case PTZ_PRESET1: x2.X2_ptz_preset1(url, port, port, 0, channel, username, password, 0, handle); break;
					case PTZ_PRESET1 + 1: x2.X2_ptz_preset2(url, port, port, 0, channel, username, password, 0, handle); break;
					case PTZ_PRESET1 + 2: x2.X2_ptz_preset3(url, port, port, 0, channel, username, password, 0, handle); break;
					case PTZ_PRESET1 + 3: x2.X2_ptz_preset4(url, port, port, 0, channel, username, password, 0, handle); break;
				}
				break;
		}
	}

	/**
	 * Switches the shown camera's digital output on, or off when it is on. It goes off by itself
	 * after the dwell set in Settings (system_info_dodwell, seconds; 0 keeps it on).
	 */
	void do_button_click()
	{
		do_dwell_timer.removeCallbacks(DoDwellTimer);
		if (do_flag) {
			do_output(0);
			return;
		}
		do_row = channel_row(channel_index);
		do_handle = live_handle(channel_index, system_favorite_index);
		if (do_row == null)
			return;
		do_output(1);
		if (dodwell_sec > 0)
			do_dwell_timer.postDelayed(DoDwellTimer, dodwell_sec * 1000L);
	}

	/** Sets do_row's output: the NVR relay CGI for a P2P NVR, the X2 NVR or IP camera DO call otherwise. */
	void do_output(int on_off)
	{
		String url = (String) do_row.get(2);
		int port = (Integer) do_row.get(12);
		int channel = (Integer) do_row.get(13);
		switch (device_type(do_row)) {
			case 3:
				p2p_server.P2P_send_io_command(this, url, on_off == 1 ? p2p_server.P2P_CGI_CTL_CONTROL_NVR_RELAY_HIGH
						: p2p_server.P2P_CGI_CTL_CONTROL_NVR_RELAY_LOW, channel, (Integer) do_row.get(39));
				break;
			case 1:
				StaticServer.x2_server.X2_device_nvr_DIDO(url, port, port, 0, channel, (String) do_row.get(3), (String) do_row.get(4), on_off, do_handle);
				break;
			default:
				StaticServer.x2_server.X2_device_ipcam_DIDO(url, port, port, 0, channel, (String) do_row.get(3), (String) do_row.get(4), on_off, do_handle);
				break;
		}
		do_flag = on_off == 1;
		do_button.setAlpha(do_flag ? 1.0f : 0.5f);
	}

	void set_speaker(boolean onoff)
	{
		speaker_enable_flag = onoff;
		speaker_button.setBackgroundResource(onoff ? R.drawable.sound_off_blue_2 : R.drawable.sound_off_white_2);
		AudioPauseFlag = !onoff;
		for (int i = 0; i < MAX_MEDIACODEC; i++) {
			if (onoff)
				StaticServer.ResumeAudio(i);
			else
				StaticServer.PauseAudio(i);
		}
	}

	/**
	 * Saves the shown camera's picture as a JPEG in DCIM/IPVideo, with the shutter sound, as
	 * PlaybackActivity does.
	 */
	void capture_button_click()
	{
		if (audioManager == null)
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (CamerasoundPool == null)
			CamerasoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		if (capture_alert_flag == false) {
			capture_alert_flag = true;
			capture_alert_id = CamerasoundPool.load(this, R.raw.camera_click, 1);
		}
		CamerasoundPool.play(capture_alert_id, 1, 1, 0, 0, 1);

		int video_width = StaticServer.StreamServerGetImageWidth(channel_index, channel_index % 4);
		int video_height = StaticServer.StreamServerGetImageHeight(channel_index, channel_index % 4);
		if (begin_decode_flag[channel_index] != 0 && video_width > 0 && video_height > 0) {
			Bitmap bitmap = display_imageView[channel_index % 4].getBitmap(video_width, video_height);
			if (bitmap != null) {
				try {
					FileOutputStream out = new FileOutputStream(PlaybackActivity.get_capture_path());
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Opens the list of views (or devices) to show another one. */
	void favorites_button_click()
	{
		String[] op_list = new String[favorite_list.size()];
		for (int i = 0; i < favorite_list.size(); i++)
			op_list[i] = (String) favorite_list.get(i).get(1);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialThemeDialog);
		builder.setCustomTitle(LayoutInflater.from(this).inflate(R.layout.dialog_camera_view, null));
		builder.setSingleChoiceItems(op_list, system_favorite_index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int index) {
				dialog.cancel();
				favorite_dialog = null;
				if (index != system_favorite_index)
					select_tableview(index);
			}
		});
		favorite_dialog = builder.create();
		favorite_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		favorite_dialog.show();
	}

	/** Shows view (or device) index from its first page in the quad view; it becomes the current view. */
	void select_tableview(int index)
	{
		live_stop(false);
		system_favorite_index = index;
		if (device_mode)
			set_devices_content();
		else
			set_favorite_content();
		channel_index = 0;
		display_mode = 4;
		h264_scale.reset();
		save_system_info();
		set_channel_dot();
		live_start();
	}

	/**
	 * Opens playback of the current view (or device). PlaybackActivity reuses a connected P2P NVR line
	 * (live_p2p_connect_flag, with its profiles) and leaves disconnecting it to live view; onPause
	 * stops the live streams and onRestart starts them again when playback returns (result 18).
	 */
	void playback_button_click()
	{
		save_system_info();
		boolean p2p_connect_flag = false;
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int ch = 0; ch < MAX_CHANNEL && !p2p_connect_flag; ch++) {
			ArrayList<Object> row = channel_row(ch);
			if (h264_connect[ch] && row != null && device_type(row) == 3) {
				p2p_connect_flag = p2p_server.get_connect_flag((String) row.get(2));
				int[] profile = p2p_server.get_profile((String) row.get(2));
				for (int i = 0; profile != null && i < 32; i++)
					list.add(profile[i]);
			}
		}
		Intent i = new Intent();
		Bundle info = new Bundle();
		info.putBoolean("alarm_playback_mode", false);
		info.putBoolean("live_to_playback_mode", true);
		info.putBoolean("live_p2p_connect_flag", p2p_connect_flag);
		info.putIntegerArrayList("live_p2p_profile_flag", list);
		if (device_mode)
			info.putInt("start_device", system_favorite_index);
		i.putExtras(info);
		i.setClass(this, PlaybackActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(i, 18);
	}

	/**
	 * In single view Back resets the zoom, then returns to the quad view. Otherwise it stops every
	 * stream and decoder slot, turns a digital output off, closes the P2P lines and the P2P library
	 * that PlaybackActivity leaves open for live view, stops the audio and closes.
	 */
	void back_button_click()
	{
		if (view_number == 1 && zoomed()) {
			h264_scale.reset();
			zoom_imageview(channel_index);
			return;
		}
		if (display_mode == 1 && channel_max > 1) {
			view_button_click();
			return;
		}
		live_stop(true);
		for (int i = 0; i < MAX_MEDIACODEC; i++)
			StaticServer.DecodeEnd(i);
		do_dwell_timer.removeCallbacks(DoDwellTimer);
		if (do_flag)
			do_output(0);
		StaticServer.p2p_lib_exit();
		StaticServer.p2p_set_id("");
		save_system_info();
		set_speaker(false);
		if (h264_audio != null) {
			h264_audio.audio_stop();
			h264_audio = null;
		}
		finish();
	}

	void show_vloss(final int channel)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (h264_connect[channel]) {
					first_frame_flag[channel] = false;
					img_imageView[channel % 4].setImageResource(R.drawable.vloss);
					img_imageView[channel % 4].setVisibility(View.VISIBLE);
				}
			}
		});
	}

	void show_p2p_msg()
	{
		if (show_p2p_msg_flag)
			return;
		show_p2p_msg_flag = true;
		p2p_progress = 0;
		p2p_offline_flag = false;
		p2p_busy_flag = false;
		p2p_progress_view.setProgress(0);
		p2p_progress_view.setVisibility(View.VISIBLE);
		p2p_progress_label.setVisibility(View.VISIBLE);
		p2p_update_progress_timer.postDelayed(p2p_update_progress, 1000);
	}

	/** Any thread. */
	void close_p2p_msg()
	{
		if (!show_p2p_msg_flag)
			return;
		show_p2p_msg_flag = false;
		p2p_update_progress_timer.removeCallbacks(p2p_update_progress);
		display_handler.sendEmptyMessage(1);
	}

	/** The channel of a stream id of the shown view, or -1. */
	int live_channel(long nCam)
	{
		long key = nCam >= 100000 ? 100000 : 100;
		if (nCam / key != system_favorite_index + 1 || nCam % key >= MAX_CHANNEL)
			return -1;
		return (int) (nCam % key);
	}

	@Override
	public void x2lib_DoEventCallFunction(long nCam, int index, int wparam, byte[] lparam)
	{
		int ch = live_channel(nCam);
		if (WhileFlag && ch != -1 && index == X2Server.X2_EVENT_CALLBACK_VIDEOLOSS) {
			show_vloss(ch);
			vloss_handler[ch].removeMessages(1);
			Message msg = Message.obtain();
			msg.what = 1;
			msg.arg1 = ch;
			vloss_handler[ch].sendMessageDelayed(msg, 30000L);
		}
	}

	/**
	 * Frames of the X2 lines and of the P2P server. The first SPS (0x67) or VPS (0x40) of a channel
	 * once its slot's TextureView has a SurfaceTexture (live streams start at once, before the first
	 * layout) binds the slot's decoder to it; from then on every frame goes to the slot
	 * (StaticServer.DecodeStream, as PlaybackActivity passes it).
	 */
	@Override
	public void x2lib_DoUserVideoFrameCallFunction(long nCam, int type, int lparam_count, long timestamp, byte[] pFrame, int flagI)
	{
		int ch = live_channel(nCam);
		if (WhileFlag == false || ch == -1 || !h264_connect[ch] || pFrame == null || lparam_count < 5 || lparam_count > pFrame.length)
			return;
		vloss_handler[ch].removeMessages(1);
		if (connect_success_flag[ch] == false) {
			connect_success_flag[ch] = true;
			begin_decode_flag[ch] = 0;
		}
		close_p2p_msg();

		int base_idx = PlaybackActivity.skip_sei_aud(pFrame, lparam_count);
		int slot = ch % 4;
		if (begin_decode_flag[ch] == 0 && (pFrame[base_idx + 4] == 0x67 || pFrame[base_idx + 4] == 0x40) && display_imageView[slot].isAvailable()) {
			begin_decode_flag[ch] = pFrame[base_idx + 4] == 0x67 ? 1 : 2;
			if (display_surface[slot] == null) {
				display_surface[slot] = new Surface(display_imageView[slot].getSurfaceTexture());
				StaticServer.decode_init(slot, display_surface[slot], begin_decode_flag[ch] - 1);
			}
		}
		if (begin_decode_flag[ch] != 0 && WhileFlag)
			StaticServer.DecodeStream(pFrame, base_idx, lparam_count - base_idx, ch, flagI, timestamp, begin_decode_flag[ch] - 1, slot, system_favorite_index, display_surface[slot]);
	}

	/** Audio of the shown channel goes to its slot while the speaker is on. */
	@Override
	public void x2lib_DoUserAudioFrameCallFunction(long nCam, int type, int size, long timestamp, int rate, byte[] pFrame, int id, int flag)
	{
		int ch = live_channel(nCam);
		if (WhileFlag && ch == channel_index && h264_connect[ch] && AudioPauseFlag == false) {
			if (rate > 0 && rate != cam_audio_rate)
				cam_audio_rate = rate;
			StaticServer.DecodeAudio(pFrame, size, ch, id, timestamp, flag, ch % 4, system_favorite_index, 0, cam_audio_rate);
		}
	}

	/** The first decoded frame of a channel hides its cover. */
	@Override
	public void display_callback(int display_index, int display_sequence, long display_count)
	{
		if (display_sequence == system_favorite_index && display_index < MAX_CHANNEL && !first_frame_flag[display_index]) {
			first_frame_flag[display_index] = true;
			Message msg = Message.obtain();
			msg.what = 2;
			msg.arg1 = display_index;
			msg.arg2 = display_sequence;
			display_handler.sendMessage(msg);
		}
	}

	@Override
	public void write_audio_callback(byte[] audio_data, int audio_size, int codec, int channel, int cam_id, long time_stamp)
	{
		if (cam_id != system_favorite_index || channel != channel_index || AudioPauseFlag || h264_audio == null)
			return;
		if (audio_data == null || audio_size < 0 || audio_size > audio_data.length)
			return;
		if (cam_audio_rate > 0 && cam_audio_rate != h264_audio.get_audio_rate())
			h264_audio.reset_audio_rate(cam_audio_rate);
		int len = h264_audio.decode_audio(audio_data, audio_size, codec, cam_audio_rate);
		h264_audio.audio_write(h264_audio.audiobuffer, 0, len);
	}

	@Override
	public void p2p_JPushMessage_callback(String g_CamID, int status, int error_code)
	{
		switch (status) {
			case 3: p2p_progress = 25; break;
			case 5: if (p2p_progress < 75) p2p_progress += 5; break;
			case 9: p2p_progress = 50; break;
			case 10:
			case 11: p2p_progress = 75; break;
			case 12: p2p_offline_flag = true; break;
			case 13: p2p_busy_flag = true; break;
		}
	}

	@Override
	public void p2p_jpeg_profiles_callback(String g_CamID, int[] profiles)
	{
		p2p_progress = 80;
	}

	@Override
	public void p2p_connet_busy_callback(String g_CamID)
	{
		p2p_busy_flag = true;
	}

	// The callbacks below carry nothing live view uses.
	@Override public void show_yuv(int width, int height, byte[] buffer, int buffer_length, int chIdx) { }
	@Override public void show_yuv(int width, int height, byte[] bufferY, int bufferYLen, int strideY, int bufferUWidth, byte[] bufferU, int bufferULen, int strideU,
			int bufferVWidth, byte[] bufferV, int bufferVLen, int strideV, int chIdx, int option1, int option2, int option3, int option4) { }
	@Override public void decode_audio_callback(byte[] buffer, int buffer_length, byte[] pcmbuffer, int pcmbuffer_length, int bits, int sample, int channelmode) { }
	@Override public void x2lib_DoScanUserCallbackFunc(int AnsNum) { }
	@Override public void x2lib_DoUserYUVDataCallFunction(long UserData, int AVUnionIndex, int AVIndex, int AVSource, long Stamp, byte[] YuvData) { }
	@Override public void x2lib_X2IPScan(String host_ip, int host_port, String mac) { }
	@Override public void x2lib_PlaybackGetStartEndTimeCallFunction(long event_index, int channel, int StartYear, int StartMon, int StartDay,
			int StartHour, int StartMin, int StartSec, int EndYear, int EndMon, int EndDay, int EndHour, int EndMin, int EndSec) { }
	@Override public void x2lib_X2EventIpcamProfileCallback(ArrayList<H264SencodeInfo> result, long index) { }
	@Override public void x2lib_X2OnvifGetInfomationCallback(ArrayList<H264SencodeInfo> result, long index) { }
	@Override public void x2lib_X2TutkGetMonListCallback(long AVUnionIndex, int ServerListNumber, int get_year) { }
	@Override public void x2lib_X2TutkGetDayListCallback(long AVUnionIndex, byte[] daylist_buf, int maxlen) { }
	@Override public void x2lib_P2PStartSetName() { }
	@Override public void x2lib_P2PSetName(int obj_channel, String obj_camera_name) { }
	@Override public void x2lib_P2PStartSetFeature() { }
	@Override public void x2lib_P2PSetFeature(int Function, String Value) { }
	@Override public void x2lib_P2PGetAlarm(String Value) { }
	@Override public void p2p_Connected_callback(String cam_id) { }
	@Override public void p2p_reconnet_callback(String cam_id) { }
	@Override public void p2p_video_loss_callback(String cam_id) { }
	@Override public void p2p_getname_callback(String cam_id, String[] names) { }
	@Override public void p2p_backup_callback(String cam_id, H264BackupData data) { }
	@Override public void p2p_show_h264(String cam_id, byte[] frame, int frame_size, int current_channel, int encode_type, int frame_type, long timestamp, int w, int h) { }
	@Override public void p2p_show_yuv(String cam_id, int w, int h, byte[] data, int offset) { }
	@Override public void p2p_get_general_callback(String cam_id, String[] param) { }
	@Override public void p2p_get_camera_setting_callback(String cam_id, H264CamSetting[] cam) { }
	@Override public void p2p_filelist_callback(String cam_id, H264RecList rec_list) { }
	@Override public void p2p_playback_callback(String cam_id) { }
	@Override public void p2p_getfeature_callback(String cam_id, H264SysFeature[] feature) { }
	@Override public void p2p_media_stop_callback(String cam_id) { }
	@Override public void show_video_time(String cam_id, long time) { }
	@Override public void p2p_send_cgi_forward_callback(String cam_id, String msg) { }
	@Override public void p2p_alarm_callback(String cam_id, String push_count) { }
	@Override public void p2p_show_mjpeg(String cam_id, android.graphics.Bitmap bm, int current_channel, int decode_id, int h, int w) { }
	@Override public void p2p_read_alarmsetting_callback(String cam_id, H264NvrAlarmData alarm_data) { }
	@Override public void p2p_server_callback(String cam_id, H264SysFeature feature, int callback_id) { }
	@Override public void p2p_get_nvr_ptz_info_callback(String cam_id, int ptz_type) { }
	@Override public void p2p_audio(String cam_id, byte[] pcm_data, int pcm_size, int sample_rate, int ch, long timestamp, int bitrate, int sample_format) { }
}
