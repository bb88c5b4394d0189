package com.welvovio.H264;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.TimerTask;

public class PlaybackActivity extends Activity implements
		X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface {

	/**
	 * Holds one flag per decode slot, 0 to 15, and is read when deciding whether to show video
	 * loss.
	 */
	boolean[] connect_success_flag = new boolean[16];
	ProgressBar p2p_progress_view;
	TextView p2p_progress_label;
	SeekBar play_icon_seekbar;

	TextView PlaybackTime_textview;

	int fullhd_flag = 1;

	int system_favorite_index = 0;
	ArrayList<ArrayList<Object>> favorite_content_list = new ArrayList<ArrayList<Object>>();
	/**
	 * Maps a decode slot to its index in favorite_content_list. A value of -1 marks an unused
	 * slot.
	 */
	int[] favorite_content_sequence_table = new int[16];

	StreamTool stream_tool;
	H264BackupData load_backup_data;

	ImageView[] img_imageView = null;

	H264Date playback_time;

	int channel_index = 0;
	int view_number = 4;
	H264Scale h264_scale;

	boolean speaker_eanble_flag = false;

	void clean_display_imageView() {
	}

	void set_h264_to_yuv_decode() {
	}

	private class ViewTouchListener implements View.OnTouchListener {
		int idx;
		int value;
		boolean move_flag = false;
		float x, y, down_x, down_y, up_x, up_y;
		float tmp_down_x, tmp_down_y, move_x, move_y, move_shift_x,
				move_shift_y;
		float dist;

		int move_count = 0;
		long move_down_t, move_up_t, tmp_move_down_t;
		int mode = 0;
		private Handler move_timer = new Handler();

		/**
		 * The limit between two taps, in milliseconds, for them to count as a double tap.
		 */
		private final int DOUBLE_TAP_TIMEOUT = 200;
		private MotionEvent mCurrentDownEvent;
		private MotionEvent mPreviousUpEvent;

		SquarePoint point1 = new SquarePoint();
		SquarePoint point2 = new SquarePoint();

		// Keeps panning the zoomed view for a while after the finger is lifted
		private Runnable MoveTimer = new Runnable() {
			int value;

			@Override
			public void run() {
				if (move_count > 0) {
					move_count--;
					move_x += move_shift_x;
					move_y += move_shift_y;

					// A result of -1 from move leaves the image as it is, so only a pan that was
					// accepted is redrawn.
					if ((value = h264_scale.move(move_x, move_y)) != -1) {
						zoom_imageview(idx, 1);
					}
					// The delay grows as the glide runs down: with move_count 9 after the
					// decrement the next step waits 11 ms, and the last waits 20 ms. Posting stops
					// once move_count reaches 0.
					move_timer.postDelayed(this, 20 - move_count);
				}
			}
		};

		long last_event_time = System.currentTimeMillis();

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the event unconsumed, so other listeners on the view still
			// receive it.
			return false;
		}
	}

	/**
	 * This activity passes itself to playback_connect to receive playback callbacks.
	 */
	X2LibInterface x2_interface = this;
	int hour_scrollview_locate = 0;
	int play_icon_locate = 0;

	@Override
	public void decode_audio_callback(byte[] data, int length, byte[] out_data,
			int out_length, int sample_rate, int channels, int decode_id) {
	}

	@Override
	public void p2p_Connected_callback(String arg0) {
	}

	@Override
	public void p2p_alarm_callback(String arg0, String arg1) {
	}

	@Override
	public void p2p_audio(String device_id, byte[] data, int length,
			int sample_rate, int channels, long time_stamp, int seq, int decode_id) {
	}

	@Override
	public void p2p_connet_busy_callback(String arg0) {
	}

	@Override
	public void p2p_get_camera_setting_callback(String arg0,
			H264CamSetting[] arg1) {
	}

	@Override
	public void p2p_get_general_callback(String arg0, String[] arg1) {
	}

	@Override
	public void p2p_get_nvr_ptz_info_callback(String arg0, int context) {
	}

	@Override
	public void p2p_getfeature_callback(String arg0, H264SysFeature[] arg1) {
	}

	@Override
	public void p2p_getname_callback(String arg0, String[] arg1) {
	}

	@Override
	public void p2p_media_stop_callback(String arg0) {
	}

	@Override
	public void p2p_playback_callback(String arg0) {
	}

	@Override
	public void p2p_read_alarmsetting_callback(String arg0, H264NvrAlarmData arg1) {
	}

	@Override
	public void p2p_reconnet_callback(String arg0) {
	}

	@Override
	public void p2p_send_cgi_forward_callback(String arg0, String arg1) {
	}

	@Override
	public void p2p_server_callback(String arg0, H264SysFeature arg1,
			int arg2) {
	}

	@Override
	public void p2p_show_h264(String device_id, byte[] frame, int width,
			int height, int length, int seq, long time_stamp, int codec, int buffer_size) {
	}

	@Override
	public void p2p_show_mjpeg(String arg0, Bitmap arg1, int arg2, int arg3,
			int arg4, int arg5) {
	}

	@Override
	public void p2p_show_yuv(String arg0, int arg1, int arg2, byte[] arg3,
			int arg4) {
	}

	@Override
	public void p2p_video_loss_callback(String arg0) {
	}

	@Override
	public void show_yuv(int decode_id, int length, byte[] y_data,
			int y_stride, int y_width, int y_height, byte[] u_data,
			int u_stride, int u_width, int u_height, byte[] v_data,
			int v_stride, int v_width, int v_height, int width,
			int height, int frame_type, int time_stamp) {
	}

	@Override
	public void x2lib_P2PGetAlarm(String arg0) {
	}

	@Override
	public void x2lib_P2PSetFeature(int arg0, String arg1) {
	}

	@Override
	public void x2lib_P2PSetName(int arg0, String arg1) {
	}

	@Override
	public void x2lib_P2PStartSetFeature() {
	}

	@Override
	public void x2lib_P2PStartSetName() {
	}

	@Override
	public void x2lib_X2EventIpcamProfileCallback(
			ArrayList<H264SencodeInfo> arg0, long context) {
	}

	@Override
	public void x2lib_X2IPScan(String arg0, int arg1, String arg2) {
	}

	@Override
	public void x2lib_X2OnvifGetInfomationCallback(
			ArrayList<H264SencodeInfo> arg0, long time_video_texture) {
	}

	@Override
	public void x2lib_DoScanUserCallbackFunc(int arg0) {
	}

	@Override
	public void show_video_time(String device_type_text, long decode_id) {
	}

	class NAVPlaybackTask extends AsyncTask<String, Integer, String> {
		String url = "";
		String port = "";
		String username = "";
		String password = "";
		String channel = "";
		String decode_id_str;
		int DeviceType = 2;
		float timebias = (float) 0;
		int decode_id = 0;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			int len = params.length;
			// With fewer than six params, the empty defaults remain. onPostExecute then cannot
			// parse port or channel.
			if (len >= 6) {
				decode_id_str = params[0];
				url = params[1];
				port = params[2];
				username = params[3];
				password = params[4];
				channel = params[5];
				// parseInt throws NumberFormatException if the decode id is not numeric.
				decode_id = Integer.parseInt(decode_id_str);
			}
			// the feature query takes a zero-based channel
			String sys_channel;
			if (channel != null && channel.length() > 0) {
				// Channels are one-based here. "1" becomes "0", and "0" or a negative value is
				// clamped to "0".
				int tmp_channel = Integer.parseInt(channel) - 1;
				if (tmp_channel < 0)
					tmp_channel = 0;
				sys_channel = Integer.toString(tmp_channel);
			} else
				sys_channel = "";
			H264SysFeature sys_feature = stream_tool.get_sys_feature(url, port,
					username, password, sys_channel);
			if (sys_feature != null) {
				// If no feature data comes back, timebias stays 0.
				timebias = sys_feature.timebias;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// The same port is used for all three port arguments of playback_connect.
			int int_port = Integer.parseInt(port);
			int video_flags = fullhd_flag;
			speaker_eanble_flag = true;
			// The session id is decode_id + (system_favorite_index + 1) * 100; for example,
			// decode_id 3 on favorite page 0 gives 103, and on page 2 gives 303. The same id must
			// be used for the backup, file list and start-time calls that follow. Ids stay
			// distinct only while decode_id is below 100.
			StaticServer.playback_lib().playback_connect(x2_interface,
					decode_id + (system_favorite_index + 1) * 100,
					url, int_port, int_port,
					int_port, username, password, Integer.parseInt(channel),
					video_flags, decode_id + (system_favorite_index + 1) * 100,
					DeviceType, speaker_eanble_flag, true, timebias);

			StaticServer.playback_lib().get_backup(
					decode_id + (system_favorite_index + 1) * 100);
			StaticServer.playback_lib().get_filelist(
					decode_id + (system_favorite_index + 1) * 100);

			StaticServer.playback_lib()
					.playback_start_time(decode_id + (system_favorite_index + 1) * 100,
							playback_time.year, playback_time.month,
							playback_time.day, playback_time.hour,
							playback_time.min, playback_time.sec);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Asks for the recording start and end time of one decode slot on the current favorite page.
	 */
	class BackupTimer extends TimerTask {
		BackupTimer(int _id) {
			decode_id = _id;
		}

		int decode_id = 0;

		public void run() {
			if (favorite_content_list.size() <= 0)
				return;

			if (!(decode_id < 16))
				return;

			// The table maps a decode slot to its favorite entry, and -1 means the slot is empty.
			// The check above keeps decode_id inside the 16-entry table.
			int favorite_index = favorite_content_sequence_table[decode_id];
			if (favorite_index == -1)
				return;

			// Column 8 holds the device type. Any type other than the ones listed below sends no
			// request.
			String device_type = (String) favorite_content_list.get(
					favorite_index).get(8);
			if (device_type.equals("IP CAM")) {
				StaticServer.x2_server
						.X2_playback_get_start_end_time(decode_id
								+ (system_favorite_index + 1) * 100);
			} else if (device_type.length() == 0) {
				StaticServer.x2_server
						.X2_playback_get_start_end_time(decode_id
								+ (system_favorite_index + 1) * 100);
			} else if (device_type.equals("NVR")) {
				StaticServer.x2_server
						.X2_playback_get_start_end_time(decode_id
								+ (system_favorite_index + 1) * 100);
			} else if (device_type.equals("NAV")) {
				StaticServer.x2_server
						.X2_playback_get_start_end_time(decode_id
								+ (system_favorite_index + 1) * 100);
			} else if (device_type.equals("CMX")) {
				StaticServer.x2_server
						.X2_playback_get_start_end_time(decode_id
								+ (system_favorite_index + 1) * 100);
			}
		}
	}

	/**
	 * Starts playback at the requested time, or at the recording end when the request is past it.
	 */
	class PlaybackTimer extends TimerTask {
		int decode_id = 0;
		String url = "";
		String device_type = "";
		int http_port = 80;
		int value;

		PlaybackTimer(int _id, String str_url, int port, String str_device_type) {
			decode_id = _id;
			url = str_url;
			http_port = port;
			device_type = str_device_type;
		}

		public void run() {
			if (backup_data == null)
				return;

			// An all-zero end date means the recording range is not known yet, so this run does
			// nothing.
			if (backup_data.end.year != 0 || backup_data.end.month != 0
					|| backup_data.end.day != 0) {
				int year = playback_time.year;
				int month = playback_time.month;
				int day = playback_time.day;

				int hour = playback_time.hour;
				int min = playback_time.min;
				int sec = playback_time.sec;

				// a requested date after the last recording starts at the recording end
				if (year != 0
						&& (backup_data.end.year < year
						|| backup_data.end.year == year
						&& backup_data.end.month < month
						|| backup_data.end.year == year
						&& backup_data.end.month == month
						&& backup_data.end.day < day)) {
					Log.d("[PlaybackActivity]",
							String.format(
									"########### PlaybackTimer a decode_id %d %d %d %d %d %d %d",
									decode_id, backup_data.end.year,
									backup_data.end.month,
									backup_data.end.day,
									backup_data.end.hour,
									backup_data.end.min, backup_data.end.sec));

					if (device_type.equals("IP CAM") || device_type.length() == 0) {
						StaticServer.x2_server
								.X2_playback_start(decode_id
										+ (system_favorite_index + 1) * 100,
										backup_data.end.year,
										backup_data.end.month,
										backup_data.end.day,
										backup_data.end.hour,
										backup_data.end.min, backup_data.end.sec);
					} else {
						StaticServer.x2_server
								.X2_playback_start(decode_id
										+ (system_favorite_index + 1) * 100,
										backup_data.end.year,
										backup_data.end.month,
										backup_data.end.day,
										backup_data.end.hour,
										backup_data.end.min, backup_data.end.sec);
					}

				} else {
					Log.d("[PlaybackActivity]",
							String.format(
									"########### PlaybackTimer b decode_id %d %d %d %d %d %d %d",
									decode_id, year, month, day, hour, min, sec));

					if (device_type.equals("IP CAM") || device_type.length() == 0) {
						StaticServer.x2_server
								.X2_playback_start(decode_id
										+ (system_favorite_index + 1) * 100,
										year, month, day, hour, min, sec);
					} else {
						StaticServer.x2_server
								.X2_playback_start(decode_id
										+ (system_favorite_index + 1) * 100,
										year, month, day, hour, min, sec);
					}
				}
			}
		}
	}

	class PlaybackChoseTimer extends TimerTask {
		int decode_id = 0;
		String url = "";
		String device_type = "";
		int http_port = 80;
		int value;

		PlaybackChoseTimer(int _id, String str_url, int port,
				String str_device_type) {
			decode_id = _id;
			url = str_url;
			http_port = port;
			device_type = str_device_type;
		}

		public void run() {
			if (backup_data == null)
				return;

			// With no known recording end date, no seek is sent.
			if (backup_data.end.year != 0 || backup_data.end.month != 0
					|| backup_data.end.day != 0) {
				int year = playback_time.year;
				int month = playback_time.month;
				int day = playback_time.day;

				int hour = playback_time.hour;
				int min = playback_time.min;
				int sec = playback_time.sec;

				// This uses the same clamp as PlaybackTimer, but it moves the point within a
				// session that is already running instead of starting playback.
				if (year != 0 && (backup_data.end.year < year ||
						backup_data.end.year == year
						&& backup_data.end.month < month ||
						backup_data.end.year == year
						&& backup_data.end.month == month
						&& backup_data.end.day < day)) {
					Log.d("[PlaybackActivity]", String.format(
							"########### PlaybackTimer a decode_id %d %d %d %d %d %d %d",
							decode_id, backup_data.end.year,
							backup_data.end.month, backup_data.end.day,
							backup_data.end.hour, backup_data.end.min,
							backup_data.end.sec));

					if (device_type.equals("IP CAM") || device_type.length() == 0) {
						StaticServer.x2_server.X2_playback_chose_point(
								decode_id + (system_favorite_index + 1) * 100,
								backup_data.end.year, backup_data.end.month,
								backup_data.end.day, backup_data.end.hour,
								backup_data.end.min, backup_data.end.sec);
					} else {
						StaticServer.x2_server.X2_playback_chose_point(
								decode_id + (system_favorite_index + 1) * 100,
								backup_data.end.year, backup_data.end.month,
								backup_data.end.day, backup_data.end.hour,
								backup_data.end.min, backup_data.end.sec);
					}

				} else {
					Log.d("[PlaybackActivity]",
							String.format(
									"########### PlaybackChoseTimer b decode_id %d %d %d %d %d %d %d",
									decode_id, year, month, day, hour, min, sec));

					if (device_type.equals("IP CAM") || device_type.length() == 0) {
						StaticServer.x2_server.X2_playback_chose_point(
								decode_id + (system_favorite_index + 1) * 100,
								year, month, day, hour, min, sec);
					} else {
						StaticServer.x2_server.X2_playback_chose_point(
								decode_id + (system_favorite_index + 1) * 100,
								year, month, day, hour, min, sec);
					}
				}
			}
		}
	}

	class LoadBackupData extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Integer... params) {
			int decode_id = params[0];
			// params[0] must be 0 to 15, because the table has 16 entries and is not
			// bounds-checked here.
			int index = favorite_content_sequence_table[decode_id];
			if (index != -1) {
				// Favorite entries are positional. Column 5 is the group type as a string, 2 is
				// passed as the address, 12 is the HTTP port, 3 and 4 are the credentials, and 13
				// is the channel.
				int GroupType = Integer.parseInt((String) favorite_content_list.get(index).get(5));
				String device_type = (String) favorite_content_list.get(index).get(2);
				int http_port = (Integer) favorite_content_list.get(index).get(12);
				String username = (String) favorite_content_list.get(index).get(3);
				String password = (String) favorite_content_list.get(index).get(4);
				int channel = (Integer) favorite_content_list.get(index).get(13);
				if (GroupType == 1) {
					// The data is fetched only once. Later runs reuse it until load_backup_data is
					// cleared.
					if (load_backup_data == null) {
						load_backup_data = stream_tool.get_backup_data(device_type,
								String.valueOf(http_port), username, password,
								String.valueOf(channel));
					}
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	class VlossHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int index = msg.arg1;
				// arg1 indexes the 16-entry connection flags. The video-loss view is shown only if
				// that slot never connected.
				if (connect_success_flag[index] == false) {
					show_vloss(index);
				}
			}
		}
	};

	void show_wait_icon(int index) {
	}

	void disable_wait_icon(int index) {
	}

	class DisplayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int view_index, decode_id;
			switch (msg.what) {
			case 1:
				p2p_progress_view.setVisibility(View.INVISIBLE);
				p2p_progress_label.setVisibility(View.INVISIBLE);
				p2p_progress_label.setText("");
				break;
			case 3:
				String text = (String) msg.obj;
				search_textview.setText(text);
				break;
			case 2:
				decode_id = msg.arg1;
				view_index = msg.arg2;

				if (view_number == 4) {
					// In four-view mode, the cover is hidden only when decode_id is on the same
					// page of four as channel_index. For example, decode_id 6 and channel_index 5
					// are both on page 1, and slot 6 % 4 = 2 is hidden.
					if (decode_id / 4 == channel_index / 4) {
						// Messages from another favorite page are ignored.
						if (view_index == system_favorite_index) {

							img_imageView[decode_id % 4]
									.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					if (view_index == system_favorite_index) {
						img_imageView[decode_id % 4]
								.setVisibility(View.INVISIBLE);
					}
				}
				break;
			}
		}
	};

	HorizontalScrollView hour_scrollview;
	TextView search_textview;
	H264BackupData backup_data;

	class ViewStatusHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				int value = msg.arg1;
				check_view(value);
			}
		}
	};

	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 8 redraws the hour strip with flag 1 and also moves the play slider. What 3
			// redraws only the strip, with flag 0.
			case 8:
				int index = msg.arg1;
				show_hour_scrollview(index, 1);
				show_play_icon_slider(index);
				break;
			case 3:
				index = msg.arg1;
				show_hour_scrollview(index, 0);
				break;
			case 4:
				index = msg.arg1;
				show_date_slider(index);
				break;
			case 5:
				index = msg.arg1;
				show_play_icon_slider(index);
				break;
			case 6:
				String text = (String) msg.obj;
				PlaybackTime_textview.setText(text);
				break;
			case 7:
				// The views may not exist yet when this arrives, so the stored positions are
				// applied only to views that do.
				if (hour_scrollview != null)
					hour_scrollview.smoothScrollTo(hour_scrollview_locate, 0);
				if (play_icon_seekbar != null)
					play_icon_seekbar.setProgress(play_icon_locate);
				break;
			}
		}
	}
}
