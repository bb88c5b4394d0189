package com.welvovio.H264;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Timer;

public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface {
	ArrayList<ArrayList<Object>> cam_device_list, favorite_list, src_favorite_list, favorite_content_list;
	Handler swipe_info_timer;
	private Runnable SwipeInfoTimer;

	H264Scale h264_scale;

	int favorite_id, system_favorite_index;
    int[] favorite_content_sequence_table;
	int fullhd_flag, display_mode, channel_max, view_number, dots_index, dots_max, channel_index;
	boolean touch_mode;
	//***************
	//BarManager
	//***************
	TextView swipe_info_label;
	SeekBar play_icon_seekbar;

    int stream_decode_id, stream_port, stream_onvif_port, stream_video_port, stream_channel, stream_video_mode;
	int cam_audio_rate;
	String stream_url, stream_device_type, stream_username, stream_password;
	boolean audio_enable_flag, AudioEndFlag, speaker_enable_flag, video_rec_flag, live_to_playback_mode, swipe_info_flag;
    boolean[] view_display_flag;

    //*************
    //CamPlayback
    //*************
    Timer[] playback_timer, playback_chose_timer;
	VlossHandler[] vloss_handler;
    UIHandler ui_handler;
	H264Audio h264_audio;

    //BarManager
    int play_icon_locate, hour_scrollview_locate;

	void set_play_icon(int hour, int minute) {
		// Two units per minute, so a full day spans 2 * 60 * 24 = 2880 units. For example, 10:30
		// gives 630 minutes, which is 1260 units.
		int time_sec = (60 * hour + minute) * 2;
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		int screen_width = point.x - play_icon_seekbar.getThumbOffset();
		// Rounds the time down to a whole multiple of the usable screen width. With width 1000,
		// 1260 gives a scroll offset of 1000 and an icon offset of (1260 - 1000) / 2 = 130.
		hour_scrollview_locate = (time_sec / screen_width) * screen_width;
		play_icon_locate = (time_sec - hour_scrollview_locate) / 2;
		int max_hour_scrollview_locate = 2 * 60 * 24 - screen_width;
		// Keeps the last screen from scrolling past the end of the day. With width 1000, 23:00
		// (2760 units) would scroll to 2000, so it is clamped to 1880 and the icon moves to (2760
		// - 1880) / 2 = 440.
		if (hour_scrollview_locate > max_hour_scrollview_locate) {
			hour_scrollview_locate = max_hour_scrollview_locate;
			play_icon_locate = (time_sec - max_hour_scrollview_locate) / 2;
		}
		// Dropping any pending message 7 first leaves at most one layout update queued.
		ui_handler.removeMessages(7);
		Message message = Message.obtain();
		message.what = 7;
		ui_handler.sendMessageDelayed(message, 1);
	}

	void PlaybackChoseePoint(int channel, int time_out) {
		if ((favorite_list.size() > 0) && (channel < 16)) {
			// Maps the channel to a row of favorite_content_list, where -1 means the slot is
			// empty. Only the upper bound of channel is checked here.
			int type = favorite_content_sequence_table[channel];
			if (type != -1) {
				String url = ((String) favorite_content_list.get(type).get(2));// player url
				if (url.length() > 0) {
					AudioEndFlag = false;
					// One audio player is shared by all channels and is created only on the first
					// playback.
					if (h264_audio == null) {
						audio_enable_flag = true;
						h264_audio = new H264Audio();
						h264_audio.audio_init(cam_audio_rate);
						h264_audio.audio_play();
					}
					String device = ((String) favorite_content_list.get(type).get(8));
					// An empty device type is handled like an IP camera.
					if (device.equals("IP CAM") || (device.length() == 0)) {
						int port = ((Integer) favorite_content_list.get(type).get(12)).intValue();
						String username = ((String) favorite_content_list.get(type).get(3));
						String password = ((String) favorite_content_list.get(type).get(4));
						int video_mode = fullhd_flag;
						show_wait_icon(channel);
						Timer timer = playback_chose_timer[channel];
						// These stream_* fields are shared by all channels, so the last channel
						// scheduled overwrites them.
						stream_decode_id = channel;
						stream_url = url;
						stream_device_type = device;
						stream_port = port;
						stream_onvif_port = port;
						stream_video_port = 0;
						stream_username = username;
						stream_password = password;
						stream_channel = channel;
						stream_video_mode = video_mode;
						playback_chose_timer[channel].schedule(new PlaybackChoseTimer(channel, url, port, device), time_out);
					}
					else if (device.equals("NVR")) {
						int port = ((Integer) favorite_content_list.get(type).get(12)).intValue();
						String username = ((String) favorite_content_list.get(type).get(3));
						String password = ((String) favorite_content_list.get(type).get(4));
						int video_mode = fullhd_flag;
						show_wait_icon(channel);
						Timer timer = playback_chose_timer[channel];
						stream_decode_id = channel;
						stream_url = url;
						stream_device_type = device;
						stream_port = port;
						stream_onvif_port = port;
						stream_video_port = 0;
						stream_username = username;
						stream_password = password;
						stream_channel = channel;
						stream_video_mode = video_mode;
						playback_chose_timer[channel].schedule(new PlaybackChoseTimer(channel, url, port, device), time_out);
					}
					else if (device.equals("NAV") || device.equals("CMX")) {
						int port = ((Integer) favorite_content_list.get(type).get(12)).intValue();
						String username = ((String) favorite_content_list.get(type).get(3));
						String password = ((String) favorite_content_list.get(type).get(4));
						int video_mode = fullhd_flag;
						show_wait_icon(channel);
						Timer timer = playback_chose_timer[channel];
						stream_decode_id = channel;
						stream_url = url;
						stream_device_type = device;
						stream_port = port;
						stream_onvif_port = port;
						// Only NAV and CMX devices reuse the device port as the video port; the
						// other types use 0.
						stream_video_port = port;
						stream_username = username;
						stream_password = password;
						stream_channel = channel;
						stream_video_mode = video_mode;
						playback_chose_timer[channel].schedule(new PlaybackChoseTimer(channel, url, port, device), time_out);
					}
					// A device type matching no branch schedules nothing, but the 30 s timeout is
					// still armed. Removing the old message first restarts the window when the
					// same channel is chosen again.
					vloss_handler[channel].removeMessages(1);
					Message message = Message.obtain();
					message.what = 1;
					message.arg1 = channel;
					vloss_handler[channel].sendMessageDelayed(message, 30000L);
				}
			}
		}
	}

    void PlaybackWithChannel(int channel, int time_out) {
        if ((favorite_list.size() > 0) && (channel < 16)) {
            int type = favorite_content_sequence_table[channel];
            if (type != -1) {
                String url = ((String) favorite_content_list.get(type).get(2));// player url
                if (url.length() > 0) {
					AudioEndFlag = false;
					if (h264_audio == null) {
						audio_enable_flag = true;
						h264_audio = new H264Audio();
						h264_audio.audio_init(cam_audio_rate);
						h264_audio.audio_play();
					}
                    String device = ((String) favorite_content_list.get(type).get(8));
                    if (device.equals("IP CAM") || (device.length() == 0)) {
                        int port = ((Integer) favorite_content_list.get(type).get(12)).intValue();
                        String username = ((String) favorite_content_list.get(type).get(3));
                        String password = ((String) favorite_content_list.get(type).get(4));
                        int video_mode = fullhd_flag;
                        show_wait_icon(channel);
                        Timer timer = playback_timer[channel];
                        stream_decode_id = channel;
                        stream_url = url;
                        stream_device_type = device;
                        stream_port = port;
                        stream_onvif_port = port;
                        stream_video_port = 0;
                        stream_username = username;
                        stream_password = password;
                        stream_channel = channel;
                        stream_video_mode = video_mode;
                        playback_timer[channel].schedule(new PlaybackTimer(channel, url, port, device), time_out);
                    }
                    else if (device.equals("NVR")) {
                        int port = ((Integer) favorite_content_list.get(type).get(12)).intValue();
                        String username = ((String) favorite_content_list.get(type).get(3));
                        String password = ((String) favorite_content_list.get(type).get(4));
						int video_mode = fullhd_flag;
                        show_wait_icon(channel);
                        Timer timer = playback_timer[channel];
                        stream_decode_id = channel;
                        stream_url = url;
                        stream_device_type = device;
                        stream_port = port;
                        stream_onvif_port = port;
                        stream_video_port = 0;
                        stream_username = username;
                        stream_password = password;
                        stream_channel = channel;
                        stream_video_mode = video_mode;
                        playback_timer[channel].schedule(new PlaybackTimer(channel, url, port, device), time_out);
                    }
                    else if (device.equals("NAV") || device.equals("CMX")) {
                        int port = ((Integer) favorite_content_list.get(type).get(12)).intValue();
                        String username = ((String) favorite_content_list.get(type).get(3));
                        String password = ((String) favorite_content_list.get(type).get(4));
                        int video_mode = fullhd_flag;
                        show_wait_icon(channel);
                        Timer timer = playback_timer[channel];
                        stream_decode_id = channel;
                        stream_url = url;
                        stream_device_type = device;
                        stream_port = port;
                        stream_onvif_port = port;
                        stream_video_port = port;
                        stream_username = username;
                        stream_password = password;
                        stream_channel = channel;
                        stream_video_mode = video_mode;
                        playback_timer[channel].schedule(new PlaybackTimer(channel, url, port, device), time_out);
                    }
                }
            }
			// Unlike PlaybackChoseePoint, this arms the 30 s timeout even when the slot is empty
			// or the url is blank.
			vloss_handler[channel].removeMessages(1);
			Message message = Message.obtain();
			message.what = 1;
			message.arg1 = channel;
			vloss_handler[channel].sendMessageDelayed(message, 30000L);
        }
    }

    void SingleViewToMultiView() {
		// While the view is zoomed, the first press only resets the zoom. Width and height count
		// as zoomed only when both differ from the source.
		if ((h264_scale.display_x != h264_scale.src_x) || ((h264_scale.display_width != h264_scale.src_width) && (h264_scale.display_height != h264_scale.src_height))) {
			h264_scale.reset();
			zoom_imageview(channel_index, 0);
		}
		else {
			set_swipe_info_label_layout();
			// The swipe hint is shown for 5 s, and only once, when there is more than one page.
			if ((dots_max > 1) && (!swipe_info_flag)) {
				swipe_info_flag = true;
				set_swipe_info_label_layout();
				swipe_info_label.setVisibility(View.VISIBLE);
				swipe_info_timer.removeCallbacks(SwipeInfoTimer);
				swipe_info_timer.postDelayed(SwipeInfoTimer, 5000);
			}
			else {
				swipe_info_label.setVisibility(View.INVISIBLE);
			}
			if (channel_max > 1) {
				// Recording and the speaker are stopped before the layout switches away from this
				// channel.
				if (video_rec_flag) {
					stop_record();
				}
				if (speaker_enable_flag) {
					set_speaker(!speaker_enable_flag);
				}
				close_touch_view();
				view_button_click();
			}
			for (int i = 0; i < 16; i++) {
				view_display_flag[i] = false;
			}
			// Marks the page that contains channel_index. For example, view_number 4 and
			// channel_index 6 give offset 4, which shows channels 4 to 7, each limited to below
			// channel_max.
			int offset = view_number * (channel_index / view_number);
			for (int i = 0; i < view_number; i++) {
				if (offset + i < channel_max) {
					view_display_flag[offset + i] = true;
				}
			}
			check_view_status();
		}
    }

    void view_button_click() {
        // A single-channel favorite always goes to mode 4, but still with one view.
        if ((display_mode == 1) || (channel_max == 1)) {
            display_mode = 4;
			if ((h264_scale.display_x != h264_scale.src_x) || ((h264_scale.display_width != h264_scale.src_width) && (h264_scale.display_height != h264_scale.src_height))) {
				h264_scale.reset();
				zoom_imageview(channel_index, 0);
			}
        }
        else {
            display_mode = 1;
        }
        if (display_mode == 1) {
            view_number = 1;
            dots_index = channel_index;
            dots_max = channel_max;
        }
        else {
			if (touch_mode) {
				close_touch_view();
			}
			if (channel_max == 1) {
				view_number = 1;
			}
			else {
				view_number = 4;
			}
            dots_index = channel_index / view_number;
            // Rounds up to whole pages. For example, 9 channels at 4 per page give 3 dots, and
            // channel 6 is on dot 1.
            dots_max = (channel_max + view_number - 1) / view_number;
        }
        // These setters run after view_number and the dots_* fields are final.
        set_dot_layout();
        set_icon();
        set_display_imageView_layout();
        set_title();
		set_p2p_progress_view();
        set_h264_to_yuv_decode();
    }

	void open_touch_view() {
		touch_mode = true;
	}

	void close_touch_view() {
		touch_mode = false;
	}

    void set_devices() {
		// data clear
		if (favorite_list != null) {
			// Rows are shared with src_favorite_list, so clearing them here also empties that
			// list's rows.
			for(int i = 0; i < favorite_list.size(); i++) {
				favorite_list.get(i).clear();
			}
			favorite_list.clear();
		}
		favorite_list = new ArrayList<ArrayList<Object>>();
        if (src_favorite_list != null) {
            for(int i = 0; i < src_favorite_list.size(); i++) {
                src_favorite_list.get(i).clear();
            }
            src_favorite_list.clear();
        }
        src_favorite_list = new ArrayList<ArrayList<Object>>();
		if (cam_device_list != null) {
			for (int i = 0; i < cam_device_list.size(); i++) {
				cam_device_list.get(i).clear();
			}
			cam_device_list.clear();
		}
		cam_device_list = new ArrayList<ArrayList<Object>>();

		DBApi db = new DBApi(this);
		db.open();
		if (db.GetCamFatherListLength() != 0) {
			int index = 0, id = 0;
			boolean found = false;
			Cursor c = db.GetCamFatherList();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ArrayList<Object> single_favorite_list = new ArrayList<Object>();
				ArrayList<Object> single_cam_device_list = new ArrayList<Object>();
				int father_id = c.getInt(0);
				String favorite_string = c.getString(1);
				int fullhd_device = c.getInt(18);
				int favorite_channel = db.GetCamChildListLength(father_id);
				// A favorite is capped at 16 channels. A non-full-HD favorite with no children
				// still counts as one channel.
				if (favorite_channel > 16) {
					favorite_channel = 16;
				}
				if ((fullhd_device == 0) && (favorite_channel == 0)) {
					favorite_channel = 1;
				}
				// Row layout is father id, name, channel count, 0, then the 1-based position among
				// all favorites.
				single_favorite_list.add(father_id);
				single_favorite_list.add(favorite_string);
				single_favorite_list.add(favorite_channel);
				single_favorite_list.add(0);
				single_favorite_list.add(index + 1);
				single_cam_device_list.add(father_id);
				single_cam_device_list.add(favorite_string);
				single_cam_device_list.add(favorite_channel);
				single_cam_device_list.add(0);
				single_cam_device_list.add(index + 1);
				boolean device_flag = false;
				if (db.GetCamChildListLength(father_id) != 0) {
					Cursor d = db.GetCamChildList(father_id);
					d.moveToFirst();
					while (!d.isAfterLast()) {
						int type;
						try {
							// When column 5 is not numeric, the type is derived from column 8
							// instead. Column 23 has no such fallback, and a NumberFormatException
							// from it propagates.
							type = Integer.parseInt(d.getString(5));
						}
						catch (NumberFormatException e) {
							type = new H264Tool().check_device_type(d.getString(8));
						}
						int type_index = Integer.parseInt(d.getString(23));
						// A favorite is listed only if at least one child has a non-zero type or a
						// type_index of 1. Live-to-playback mode lists every favorite.
						if ((type != 0) || (type_index == 1)) {
							device_flag = true;
						}
						d.moveToNext();
					}
					d.close();
				}
				if (live_to_playback_mode) {
					device_flag = true;
				}
				if (device_flag) {
					if (index == father_id) {
						system_favorite_index = favorite_list.size();
						favorite_id = -1;
						save_system_info();
						found = true;
					}
					favorite_list.add(single_favorite_list);
					cam_device_list.add(single_cam_device_list);
				}
                src_favorite_list.add(single_favorite_list);
				// The stored index refers to all favorites. id remembers the last listed favorite
				// at or before it, or -1 if there is none.
				if (system_favorite_index == (src_favorite_list.size() - 1)) {
					id = favorite_list.size() - 1;
				}
				// The stored index is remapped to its position among the listed favorites.
				if (device_flag && (system_favorite_index == (src_favorite_list.size() - 1))) {
					system_favorite_index = favorite_list.size() - 1;
					found = true;
				}
				index++;
				c.moveToNext();
			}
			// no playable favorite matched the stored index
			if (!found) {
				// If the stored favorite was not listed, the nearest earlier listed one is used
				// instead. For example, with favorites 0 to 3, only 0 and 2 listed, and a stored
				// index of 3, the result is 1.
				system_favorite_index = id;
				Log.d("[PlaybackActivity]", "###########" + " system_favorite_index " + system_favorite_index);
			}
			c.close();
		}
		db.close();

		// When the index is out of range (including -1), channel_max keeps its previous value.
		if ((system_favorite_index >= 0) && (favorite_list != null) && (system_favorite_index < favorite_list.size())) {
			channel_max = (Integer) favorite_list.get(system_favorite_index).get(2);
		}

		//for debug
		for (int i = 0; i < favorite_list.size(); i++) {
			for (int j = 0; j < favorite_list.get(i).size(); j++) {
				Log.d("[PlaybackActivity]", "###########" + "favorite_list " + i + " " + j + " " + favorite_list.get(i).get(j) + "");
			}
		}
    }
}
