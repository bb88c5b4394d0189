package com.welvovio.H264;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;

public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface {

    int view_number;
    /**
     * Indexed 0 to 15. True marks the channels on the current page.
     */
    boolean[] view_display_flag;

    int channel_max;
    int dots_index, next_dots_index, now_dots_index;
    int channel_index;
    int prev_channel_index;

    ImageView[] dots;

    H264Date playback_time;

    StreamTool stream_tool;

    H264Scale h264_scale;
    boolean touch_mode;


    /**
     * Per-view touch handling. A double tap resets zoom, two fingers pinch, and one finger pans.
     * On an unzoomed image, a horizontal swipe changes the channel page and a short tap switches
     * to multi view.
     */
    private class ViewTouchListener implements View.OnTouchListener {
        int idx;

        private MotionEvent mPreviousUpEvent;
        private MotionEvent mCurrentDownEvent;

        float x, y;
        float down_x, down_y;
        float up_x, up_y;
        float move_x, move_y;

        long last_event_time;

        boolean move_flag = false;
        int move_count = 0;
        float move_shift_x = 0.0f;
        float move_shift_y = 0.0f;
        private Handler move_timer = new Handler();

        long move_down_t, move_up_t, tmp_move_down_t;
        float tmp_down_x, tmp_down_y;

        SquarePoint point1;
        SquarePoint point2;

        /**
         * 0 means idle, 1 means single-finger drag, and 2 means two-finger pinch.
         */
        int mode = 0;
        int value;

        private Runnable MoveTimer;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every view using this listener must carry an Integer tag. The tag is read even when
            // touch_mode is off.
            idx = (Integer) v.getTag();
            if (touch_mode == false)
                return false;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {      // first point
                if (mPreviousUpEvent != null && mCurrentDownEvent != null) {
                    if (isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event)) {      // double
                        // Zoomed means the display origin moved, or both display dimensions differ
                        // from the source. A double tap resets only in that state.
                        if (h264_scale.display_x != h264_scale.src_x || (h264_scale.display_width != h264_scale.src_width && h264_scale.display_height != h264_scale.src_height)) {        // now zoom status
                            h264_scale.reset();
                            zoom_imageview(idx, 0);
                        }
                        last_event_time = System.currentTimeMillis();
                        // A double tap ends here without consuming the event. mCurrentDownEvent is
                        // kept, so the next tap is still measured against the earlier down.
                        return false;
                    }
                }

                // Keep a copy, because the framework reuses MotionEvent objects after dispatch.
                mCurrentDownEvent = MotionEvent.obtain(event);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mPreviousUpEvent = MotionEvent.obtain(event);
            }

            // Any new touch event cancels a pending inertia run.
            if (move_flag != false) {
                move_flag = false;
                move_timer.removeCallbacks(MoveTimer);
                move_count = 0;
            }



            // X,Y move pixel
            x = event.getX();
            y = event.getY();


            // Check event mask
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:   // First point. down
                    down_x = x;
                    down_y = y;
                    move_down_t = System.currentTimeMillis();
                    h264_scale.save_move_point(x, y);
                    mode = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: // Second point. Multi points mode
                    if (touch_mode != false) {
                        if (event.getPointerCount() > 1) {
                            point1.x = event.getX(0);
                            point1.y = event.getY(0);
                            point2.x = event.getX(1);
                            point2.y = event.getY(1);
                            // Pinch mode starts only if the two fingers are more than 10 px apart,
                            // so nearly coincident points cannot produce a division-like jump in
                            // scale.
                            if (h264_scale.spacing(point1, point2) > 10f) {
                                h264_scale.save_zoom_point(point1, point2);
                                mode = 2;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:   // Multi points mode
                    if (event.getPointerCount() > 1) {        // Multi points
                        if (mode == 2) {      // Multi ponits zoom
                            point1.x = event.getX(0);
                            point1.y = event.getY(0);
                            point2.x = event.getX(1);
                            point2.y = event.getY(1);
                            // zoom returns -1 when it makes no change. Any other value redraws
                            // with mode 2 and consumes the event.
                            value = h264_scale.zoom(point1, point2);

                            if (value != -1) {
                                zoom_imageview(channel_index, 2);
                                last_event_time = System.currentTimeMillis();
                                return true;        // stop pass request
                            }
                        }
                        break;
                    } else  if (mode == 1){
                        // move returns -1 when it does not pan. The anchor is then moved to the
                        // current point, so the next move is measured from here.
                        value = h264_scale.move(x, y);
                        if (value != -1) {
                            zoom_imageview(idx, 1);
                            last_event_time = System.currentTimeMillis();
                            return true;        // stop pass request
                        } else {
                            h264_scale.save_move_point(x, y);
                            break;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_POINTER_UP:     // remove one point
                case MotionEvent.ACTION_UP:
                    // Only a full ACTION_UP touches the floating overlay. A lifted second finger
                    // goes straight to the swipe logic.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        // show the floating icons again and reschedule the seekbar hidden timer
                        seekbar_hidden_timer.removeCallbacks(SeekbarHieednTimer);
                        Point point = new Point();
                        getWindowManager().getDefaultDisplay().getSize(point);
                        // In portrait a hidden overlay is re-hidden after 100 ms. In landscape it
                        // stays for 5000 ms.
                        if (point.x < point.y) {      // portrait
                            if (seekbar_hidden_flag) {
                                seekbar_hidden_flag = false;
                                seekbar_hidden(seekbar_hidden_flag);
                                seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 100);
                            }
                        } else {
                            if (seekbar_hidden_flag) {
                                seekbar_hidden_flag = false;
                                seekbar_hidden(seekbar_hidden_flag);
                                seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 5000);
                                // In landscape, the tap that reveals the overlay is used for
                                // nothing else. No swipe or tap-to-multi-view follows.
                                return false;
                            }
                            seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 5000);
                        }
                    }

                    up_x = x;
                    up_y = y;
                    tmp_down_x = down_x;
                    tmp_down_y = down_y;
                    tmp_move_down_t = move_down_t;
                    move_up_t = System.currentTimeMillis();
                    int old_mode = mode;
                    // Clear mode before the swipe logic runs, but keep old_mode, so that only a
                    // single-finger drag (mode 1) can switch channels. Releasing a pinch (mode 2)
                    // never does.
                    mode = 0;

                    // move effect
                    move_flag = true;
                    // Inertia length comes from how quickly the finger lifted: (150 - held_ms) /
                    // 10 + 10 steps. Held 50 ms gives 100 / 10 + 10 = 20; held 150 ms gives 10;
                    // held 300 ms gives -150 / 10 + 10 = -5. Integer division truncates toward
                    // zero.
                    move_count = (150 - (int) (move_up_t - tmp_move_down_t)) / 10 + 10;
                    move_x = up_x;
                    move_y = up_y;
                    // The shift is a quarter of the raw finger travel, so the ±30 check below
                    // needs more than 120 px of horizontal travel. A 160 px swipe to the right
                    // gives a shift of 40.
                    move_shift_x = (up_x - tmp_down_x) / 4.0f;
                    move_shift_y = (up_y - tmp_down_y) / 4.0f;

                    if (old_mode == 1) {
                        // no zoom status. change left/right
                        boolean view_need_update = false;
                        int prev_all_view;

                        prev_all_view = channel_index;

                        if ((h264_scale.display_x == h264_scale.src_x) && ((h264_scale.display_width == h264_scale.src_width || h264_scale.display_height == h264_scale.src_height))) {
                            float check_move_shift = 30.0f;

                            // Audio, the stream and any recording are stopped before channel_index
                            // changes, so they act on the old channel.
                            if (move_shift_x > check_move_shift || move_shift_x < -check_move_shift) {
                                if (speaker_enable_flag) {
                                    set_speaker(!speaker_enable_flag);
                                }

                                stream_tool.stop();

                                if(video_rec_flag)
                                {
                                    stop_record();
                                }
                            }

                            // right
                            if (move_shift_x > check_move_shift) {      // to right. (pre channel)
                                prev_channel_index = channel_index;
                                channel_index -= view_number;
                                if (channel_index < 0)
                                    channel_index = (channel_index + channel_max) % channel_max;
                                // The page (dot) index is the channel divided by the views per
                                // page. Channel 12 with 4 views is dot 3.
                                next_dots_index = channel_index / view_number;
                                now_dots_index = dots_index;
                                dots_index = next_dots_index;
                                for (int i = 0; i < 16; i++) {
                                    view_display_flag[i] = false;
                                }
                                // Round down to the first channel of the page. Channel 13 with 4
                                // views gives 12, so slots 12 to 15 are shown. Slots at or past
                                // channel_max stay false.
                                int real_index = channel_index / view_number * view_number;
                                for (int i = 0; i < view_number; i++) {
                                    if ((real_index + i) < channel_max) {
                                        view_display_flag[real_index + i] = true;
                                    }
                                }

                                check_view_status();

                                // dots update
                                dots[now_dots_index].setEnabled(true);
                                dots[next_dots_index].setEnabled(false);

                                set_display_imageView_layout();
                                set_title();
                                set_p2p_progress_view();
                                set_h264_to_yuv_decode();

                                // disable slider if no backup data
                                if (view_number == 1) {
                                    // In single view, a full reset is needed only when the channel
                                    // moves into another group of four. 3 to 4 crosses a group; 4
                                    // to 5 does not.
                                    if (prev_channel_index / 4 == (channel_index / 4)) {
                                        view_need_update = false;
                                    } else {
                                        view_need_update = true;
                                    }

                                    if (prev_all_view != channel_index) {       // channel index change
                                        boolean detect_backup_flag;
                                        H264BackupData new_backup_data;

                                        // favorite_content_sequence_table is read only for indices
                                        // 0 to 15. Higher channels are treated as having no backup
                                        // data.
                                        if (channel_index < 16) {
                                            int camera_index = channel_index;
                                            int favorite_content_index = favorite_content_sequence_table[channel_index];

                                            if (favorite_content_index != -1) {
                                                String camid = (String) favorite_content_list.get(favorite_content_index).get(2);
                                                int favorite_source_type = Integer.parseInt((String) favorite_content_list.get(favorite_content_index).get(5));

                                                // Source type 3 takes backup data from the P2P
                                                // server. Type 4 has none. Every other type asks the
                                                // playback library.
                                                if (favorite_source_type == 3) {
                                                    new_backup_data = p2p_server.get_backup_data(camid);
                                                } else if (favorite_source_type == 4) {
                                                    new_backup_data = null;
                                                } else {
                                                    // Playback library ids are offset by 100 per
                                                    // favorite set. With system_favorite_index 0, camera
                                                    // 5 is id 105.
                                                    new_backup_data = StaticServer.playback_lib().get_backup_data(camera_index + (system_favorite_index + 1) * 100);
                                                }
                                            } else {
                                                new_backup_data = null;
                                            }
                                            // No backup data hides and disables every time and
                                            // playback control for this channel.
                                            detect_backup_flag = (new_backup_data == null);
                                        } else {
                                            detect_backup_flag = true;
                                            new_backup_data = null;
                                        }

                                        if (detect_backup_flag) {
                                            date_slider_eanble_flag = false;
                                            hour_scrollview_eanble_flag = false;

                                            speaker_eanble_flag = false;
                                            video_ff_eanble_flag = false;
                                            capture_enable_flag = false;
                                            video_rec_enable_flag = false;
                                            video_pause_eanble_flag = false;

                                            play_icon_seekbar.setVisibility(View.INVISIBLE);
                                            date_seekbar.setVisibility(View.INVISIBLE);
                                            hour_scrollview.setVisibility(View.INVISIBLE);
                                            speaker_button.setVisibility(View.INVISIBLE);
                                            video_ff_button.setVisibility(View.INVISIBLE);
                                            video_fr_button.setVisibility(View.INVISIBLE);
                                            video_pause_button.setVisibility(View.INVISIBLE);
                                            PlaybackTime_textview.setVisibility(View.INVISIBLE);
                                            capture_button.setVisibility(View.INVISIBLE);
                                            video_rec_button.setVisibility(View.INVISIBLE);

                                        }

                                        // backup_data is created on first use and then only has
                                        // its date range overwritten.
                                        if (new_backup_data != null) {
                                            if (backup_data == null) {
                                                backup_data = new H264BackupData();
                                            }
                                            backup_data.set_date(new_backup_data.start, new_backup_data.end);
                                            ShowAllSliderTimer(channel_index);
                                        }
                                    }
                                } else {
                                    view_need_update = true;
                                }

                            } else if (move_shift_x < -10.0f) { // to left. (next channel)
                                prev_channel_index = channel_index;
                                channel_index += view_number;
                                channel_index %= channel_max;
                                next_dots_index = channel_index / view_number;
                                now_dots_index = dots_index;
                                dots_index = next_dots_index;

                                for (int i = 0; i < 16; i++) {
                                    view_display_flag[i] = false;
                                }
                                int real_index = channel_index / view_number * view_number;
                                for (int i = 0; i < view_number; i++) {
                                    if ((real_index + i) < channel_max) {
                                        view_display_flag[real_index + i] = true;
                                    }
                                }

                                // dots update
                                dots[now_dots_index].setEnabled(true);
                                dots[next_dots_index].setEnabled(false);

                                set_display_imageView_layout();
                                set_title();
                                set_p2p_progress_view();
                                set_h264_to_yuv_decode();

                                // disable slider if no backup data
                                if (view_number == 1) {
                                    if (prev_channel_index / 4 == (channel_index / 4)) {
                                        view_need_update = false;
                                    } else {
                                        view_need_update = true;
                                    }

                                    if (prev_all_view != channel_index) {       // channel index change
                                        boolean detect_backup_flag;
                                        H264BackupData new_backup_data;

                                        if (channel_index < 16) {        // avoid over 16
                                            int camera_index = channel_index;
                                            int favorite_content_index = favorite_content_sequence_table[channel_index];

                                            if (favorite_content_index != -1) {
                                                String camid = (String) favorite_content_list.get(favorite_content_index).get(2);
                                                int favorite_source_type = Integer.parseInt((String) favorite_content_list.get(favorite_content_index).get(5));

                                                if (favorite_source_type == 3) {
                                                    new_backup_data = p2p_server.get_backup_data(camid);
                                                } else if (favorite_source_type == 4) {
                                                    new_backup_data = null;
                                                } else {
                                                    new_backup_data = StaticServer.playback_lib().get_backup_data(camera_index + (system_favorite_index + 1) * 100);
                                                }
                                            } else {
                                                new_backup_data = null;
                                            }
                                            detect_backup_flag = (new_backup_data == null);
                                        } else {
                                            detect_backup_flag = true;
                                            new_backup_data = null;
                                        }
                                        if (detect_backup_flag) {
                                            date_slider_eanble_flag = false;
                                            hour_scrollview_eanble_flag = false;

                                            speaker_eanble_flag = false;
                                            video_ff_eanble_flag = false;
                                            capture_enable_flag = false;
                                            video_rec_enable_flag = false;
                                            video_pause_eanble_flag = false;

                                            play_icon_seekbar.setVisibility(View.INVISIBLE);
                                            date_seekbar.setVisibility(View.INVISIBLE);
                                            hour_scrollview.setVisibility(View.INVISIBLE);
                                            speaker_button.setVisibility(View.INVISIBLE);
                                            video_ff_button.setVisibility(View.INVISIBLE);
                                            video_fr_button.setVisibility(View.INVISIBLE);
                                            video_pause_button.setVisibility(View.INVISIBLE);
                                            PlaybackTime_textview.setVisibility(View.INVISIBLE);
                                            capture_button.setVisibility(View.INVISIBLE);
                                            video_rec_button.setVisibility(View.INVISIBLE);

                                        }

                                        if (new_backup_data != null) {
                                            if (backup_data == null) {
                                                backup_data = new H264BackupData();
                                            }
                                            backup_data.set_date(new_backup_data.start, new_backup_data.end);
                                            ShowAllSliderTimer(channel_index);
                                        }
                                    }
                                } else {
                                    view_need_update = true;
                                }
                            } else {
                                view_need_update = false;
                            }


                            if (view_need_update) {
                                for (int i = 0; i < 16; i++) {
                                    // Every slot's playback clock is cleared and given a delay of
                                    // 3 before the new page plays.
                                    playback_time_table[i] = 0;
                                    playback_delay_table[i] = 3;
                                }

                                // show all views again
                                for (int i = 0; i < 4; i++) {
                                    img_imageView[i].setVisibility(View.VISIBLE);
                                }

                            }

                            // if over move more 30 pixel, restart streaming
                            if (move_shift_x > 30.0f || move_shift_x < -30.0f) {
                                stream_tool.start();

                                for (int i = 0; i < 4; i++) {
                                    StaticServer.DecodeStart(i);
                                }

                                H264DecodeMode = 1;
                                AudioEndFlag = false;

                                if (favorite_content_list.size() > 0) {     // not empty favorite

                                    // The NVR lookup tables are reset to -1 and the device list
                                    // dropped before PlaybackServerStart runs. The loop below
                                    // reads nvr_device_list only if it is non-null after those
                                    // calls.
                                    for (int i = 0; i < 16; i++) {        // reset all view
                                        nvr_father_table[i] = -1;
                                        nvr_idx_table[i] = -1;
                                        nvr_channel_table[i] = -1;
                                    }

                                    if (nvr_device_list != null) {
                                        nvr_device_list.clear();
                                        nvr_device_list = null;
                                    }

                                    // organize nvr channel
                                    for (int i = 0; i < 16; i++) {
                                        int favorite_content_index;
                                        int favorite_source_type;

                                        favorite_content_index = favorite_content_sequence_table[i];
                                        if (favorite_content_index == -1)    // empty view
                                            continue;

                                        favorite_source_type = Integer.parseInt((String) favorite_content_list.get(favorite_content_index).get(5));

                                        // Source type 4 gets no playback server.
                                        if (favorite_source_type != 4) {
                                            PlaybackServerStart(i);
                                        }
                                    }

                                    if (nvr_device_list != null) {
                                        for (int i = 0; i < nvr_device_list.size(); i++) {    // for all nvr device
                                            NVRDeviceInfo nvr_device_info;
                                            int favorite_content_index;
                                            int decode_id = -1;

                                            nvr_device_info = nvr_device_list.get(i);

                                            favorite_content_index = nvr_device_info.favorite_content_idx;
                                            if (favorite_content_index == -1)    // error handle
                                                continue;

                                            int camera_channel = (Integer) favorite_content_list.get(favorite_content_index).get(13);
                                            // decode_id_list is indexed only below 32. Any larger
                                            // channel skips this device.
                                            if (camera_channel < 32) {  // max nvr channel allow
                                                decode_id = nvr_device_info.decode_id_list[camera_channel];
                                            } else {        // error handle
                                                decode_id = -1;
                                            }
                                            if (decode_id == -1)        // error handle
                                                continue;

                                            String camid = (String) favorite_content_list.get(favorite_content_index).get(2);
                                            int camera_index = (Integer) favorite_content_list.get(favorite_content_index).get(12);
                                            String camera_name = (String) favorite_content_list.get(favorite_content_index).get(3);
                                            String view_name = (String) favorite_content_list.get(favorite_content_index).get(4);
                                            int intBitRate = (Integer) favorite_content_list.get(favorite_content_index).get(39);
                                            int fullhd = fullhd_flag;

                                            // The speaker is re-enabled once any NVR entry gets a
                                            // valid decode id.
                                            speaker_eanble_flag = true;


                                            if (nvr_device_info.device_type == 1) {

                                                int[] channel_map = new int[32];
                                                for (int j = 0; j < 32; j++) {
                                                    channel_map[j] = 0;
                                                }

                                                // nvr_idx_table[decode_id] is used as an index into
                                                // nvr_device_list only after the -1 and size checks.
                                                if (nvr_idx_table[decode_id] != -1) {
                                                    if (nvr_device_list != null) {
                                                        if (nvr_idx_table[decode_id] < nvr_device_list.size()) {
                                                            NVRDeviceInfo nvr_info = nvr_device_list.get(nvr_idx_table[decode_id]);
                                                            for (int k = 0; k < 32; k++) {
                                                                if (nvr_info.channel_list[k] != 0) {
                                                                    // In alarm playback every channel of the NVR is
                                                                    // requested. Otherwise only channels whose favorite
                                                                    // slot is in the current group of four are
                                                                    // requested. With channel_index 5, that is slots 4
                                                                    // to 7.
                                                                    if (alarm_playback_mode == true) {
                                                                        channel_map[k] = nvr_info.channel_list[k];
                                                                    } else {
                                                                        if (favorite_content_channel_table[k] != -1) {
                                                                            if ((favorite_content_channel_table[k] / 4) == (channel_index / 4)) {      // same view set
                                                                                channel_map[k] = nvr_info.channel_list[k];
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // The same 100-per-set id offset is applied to the
                                                // decode id.
                                                StaticServer.playback_lib().playback_start_time_mulit_ch(decode_id + (system_favorite_index + 1) * 100, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec, fullhd, channel_map);
                                            } else if (nvr_device_info.device_type == 3) {

                                                int[] channel_map = new int[32];
                                                int[] connect_id = new int[32];
                                                for (int j = 0; j < 32; j++) {
                                                    channel_map[j] = 0;
                                                    connect_id[j] = 0;
                                                }
                                                if (nvr_idx_table[decode_id] != -1) {
                                                    if (nvr_device_list != null) {
                                                        if (nvr_idx_table[decode_id] < nvr_device_list.size()) {
                                                            NVRDeviceInfo nvr_info = nvr_device_list.get(nvr_idx_table[decode_id]);
                                                            for (int k = 0; k < 32; k++) {
                                                                if (nvr_info.channel_list[k] != 0) {
                                                                    if (alarm_playback_mode == true) {
                                                                        channel_map[k] = nvr_info.channel_list[k];
                                                                        connect_id[k] = nvr_info.decode_id_list[k];
                                                                    } else {
                                                                        if (favorite_content_channel_table[k] != -1) {
                                                                            if ((favorite_content_channel_table[k] / 4) == (channel_index / 4)) {      // same view set
                                                                                channel_map[k] = nvr_info.channel_list[k];
                                                                                connect_id[k] = nvr_info.decode_id_list[k];
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                String str_date = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
                                                // The hour is taken modulo 24, so 24 is sent as
                                                // "00". The year uses %4d, so a short year is padded
                                                // with spaces, not zeros.
                                                String str_time = String.format("%02d:%02d:%02d", playback_time.hour % 24, playback_time.min, playback_time.sec);

                                                // Full-HD is requested only when p2p_video_mode is
                                                // non-zero.
                                                int tmp = (p2p_video_mode == 0) ? 0 : fullhd;
                                                P2P_channel = camera_channel;

                                                // The P2P request parameters are copied into fields
                                                // before the call.
                                                for(int k=0;k<32;k++) {
                                                    p2p_channel_list[k] = channel_map[k];
                                                    p2p_decode_id_list[k] = connect_id[k];
                                                }
                                                P2P_CamID = camid;
                                                P2P2_Flag = intBitRate;
                                                P2P_channel = camera_channel;
                                                p2p_server.P2P_playback_h264_mulit_ch(p2p_interface, camid, camera_channel, str_date, str_time, tmp, channel_map, system_favorite_index, connect_id ,intBitRate);
                                            }

                                        }
                                    }
                                }

                            }


                            // if under move less 10 pixel in a short tap, single screen to multi screen
                            if (move_shift_x < 10.0f && move_shift_x > -10.0f && (move_up_t - tmp_move_down_t) < 150) {   // to multi screen
                                SingleViewToMultiView();
                            }
                        }
                    }
                    return true;

                case MotionEvent.ACTION_OUTSIDE:
                    break;
            }
            return true;
        }
    }

    /**
     * At least four entries are accessed when views are shown again.
     */
    ImageView[] img_imageView;          // X2 View

    // floating icon mode
    boolean seekbar_hidden_flag;
    Handler seekbar_hidden_timer;
    private Runnable SeekbarHieednTimer;

    // NVR playback
    int[] nvr_father_table;
    int[] nvr_idx_table;
    int[] nvr_channel_table;
    int favorite_content_channel_table[];
    /**
     * Maps each view slot 0 to 15 to an index in favorite_content_list, or -1 for an empty slot.
     */
    int favorite_content_sequence_table[];
    /**
     * Each entry is read by position. 2 is camid, 3 is camera name, 4 is view name, 5 is source
     * type as a string, 12 is camera index, 13 is camera channel, and 39 is bit rate.
     */
    ArrayList<ArrayList<Object>> favorite_content_list;
    ArrayList<NVRDeviceInfo> nvr_device_list;
    int system_favorite_index;  // for device Unique id

    // P2P(Wi-Fi)
    P2PServer p2p_server;
    P2PNVRInterface p2p_interface;
    int[] p2p_channel_list;
    int[] p2p_decode_id_list;
    String P2P_CamID;
    int P2P_channel;
    int P2P2_Flag;
    int p2p_video_mode;

    // flag
    boolean speaker_eanble_flag;
    boolean video_ff_eanble_flag;
    boolean video_pause_eanble_flag;
    boolean capture_enable_flag;
    boolean video_rec_enable_flag;

    // video pre channel/pause/ff
    Button video_fr_button;
    Button video_pause_button;
    Button video_ff_button;


    // Bottom layout view
    Button video_rec_button;
    Button capture_button;
    Button speaker_button;

    // slider/time
    SeekBar play_icon_seekbar, date_seekbar;
    TextView PlaybackTime_textview;
    HorizontalScrollView hour_scrollview;
    boolean date_slider_eanble_flag;
    boolean hour_scrollview_eanble_flag;

    boolean speaker_enable_flag;

    // fullhd flag
    int fullhd_flag;
    boolean video_rec_flag;


    // alarm playback
    boolean alarm_playback_mode;

    H264BackupData backup_data;

    // slider
    int playback_delay_table[];
    long playback_time_table[];
    int H264DecodeMode;
    boolean AudioEndFlag;
}
