package com.welvovio.H264;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * This is the playback screen. It pages through channel groups and starts recorded playback per
 * device protocol.
 */
public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface {

    TextView PlaybackTime_textview;
    int view_number;
    Button speaker_button, video_fr_button, video_pause_button, video_ff_button, capture_button, video_rec_button;
    ArrayList<ArrayList<Object>> favorite_content_list;
    int system_favorite_index;
    int channel_index, dots_max, dots_index, next_dots_index, now_dots_index;
    H264Scale h264_scale;
    ImageView[] dots;
    ImageView[] ui_imageView;
    ImageView[] img_imageView;
    AbsoluteLayout.LayoutParams[] ui_frame;
    int[] favorite_content_sequence_table;
    int[] favorite_content_channel_table;
    ArrayList<NVRDeviceInfo> nvr_device_list;
    int[] nvr_father_table;
    int[] nvr_idx_table;
    int[] nvr_channel_table;
    boolean[] view_display_flag;
    boolean[] x2_connect;
    boolean[] h264_connect;
    boolean alarm_playback_mode;
    int channel_max;

    int fullhd_flag, prev_channel_index, display_mode;
    boolean touch_mode;
    H264Date playback_time;
    SeekBar date_seekbar, play_icon_seekbar;
    HorizontalScrollView hour_scrollview;
    H264BackupData backup_data;
    StreamTool stream_tool;
    int[] begin_decode_flag;
    int[] playback_delay_table;
    long[] playback_time_table;
    UIHandler ui_handler;
    Handler seekbar_hidden_timer;
    int H264DecodeMode;
    boolean AudioEndFlag;
    TextView swipe_info_label;
    boolean swipe_info_flag, seekbar_hidden_flag;
    Handler swipe_info_timer;
    boolean capture_enable_flag, video_pause_eanble_flag, video_rec_enable_flag;
    boolean date_slider_eanble_flag, hour_scrollview_eanble_flag, speaker_eanble_flag, video_ff_eanble_flag;
    boolean speaker_enable_flag, video_rec_flag;
    P2PServer p2p_server;
    int p2p_video_mode, P2P_channel;
    int[] p2p_channel_list;
    int[] p2p_decode_id_list;
    String P2P_CamID;
    P2PNVRInterface p2p_interface;
    boolean ahdpro_flag;
    int P2P2_Flag;
    private Runnable SwipeInfoTimer;
    private Runnable SeekbarHieednTimer;

    // Handles swipes between channel groups and taps on a single view.
    private class ScreenTouchListener implements View.OnTouchListener {
        float x, y, down_x, down_y, up_x, up_y, move_x, move_y, move_shift_x, move_shift_y;
        long move_down_t, move_up_t;
        boolean move_flag = false;
        int move_count = 0;
        int mode = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // While touch_mode is set, every event is left unconsumed. Returning false on
            // ACTION_DOWN also means this listener gets no further events from that gesture.
            if (touch_mode == true) {
                return false;
            }
            x = event.getX();
            y = event.getY();

            // Masking drops the pointer index, so a second finger lifting matches
            // ACTION_POINTER_UP.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    down_x = x;
                    down_y = y;
                    move_down_t = System.currentTimeMillis();
                    h264_scale.save_move_point(x, y);
                    mode = 1;
                    break;
                case MotionEvent.ACTION_UP:
                    Point point = new Point();
                    getWindowManager().getDefaultDisplay().getSize(point);
                    // In portrait the hide timer fires after 100 ms, while in landscape the
                    // controls stay up for 5 seconds. In landscape the hide timer is posted on
                    // every tap.
                    if (point.x < point.y) {
                        if (seekbar_hidden_flag == true) {
                            seekbar_hidden_flag = false;
                            seekbar_hidden(seekbar_hidden_flag);
                            seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 100);
                        }
                    } else {
                        if (seekbar_hidden_flag == true) {
                            seekbar_hidden_flag = false;
                            seekbar_hidden(seekbar_hidden_flag);
                            seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 5000);
                            // In landscape, the first tap while the controls are hidden only
                            // reveals them. Returning here skips both the swipe and the tap
                            // handling for that gesture.
                            return false;
                        } else {
                            seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 5000);
                        }
                    }
                    // fall through
                case MotionEvent.ACTION_POINTER_UP:
                    up_x = x;
                    up_y = y;
                    move_up_t = System.currentTimeMillis();
                    mode = 0;
                    move_flag = true;
                    // Worked numbers for move_count: a 50 ms gesture gives (150 - 50) / 10 + 10 =
                    // 20 and a 150 ms gesture gives 10. A 400 ms gesture gives -250 / 10 + 10 =
                    // -15, because integer division truncates toward zero.
                    move_count = (((int) (150 - (move_up_t - move_down_t))) / 10) + 10;
                    move_x = up_x;
                    move_y = up_y;
                    // The shifts are a quarter of the raw travel, so the threshold of 30 below
                    // means more than 120 pixels of horizontal movement. Vertical travel never
                    // triggers a page change.
                    move_shift_x = (move_x - down_x) / 4;
                    move_shift_y = (move_y - down_y) / 4;
                    int old_channel_index = channel_index;
                    // With a single page, swipes change nothing and only taps are handled.
                    if (dots_max > 1) {
                        // old_group is the current channel rounded down to a multiple of 4, e.g.
                        // channel 6 gives 4. It is taken before channel_index changes.
                        int old_group = channel_index / 4 * 4;
                        // Before any page change, the speaker, stream_tool and recording are
                        // stopped, so audio and recording from the page being left do not carry
                        // over.
                        if (move_shift_x > 30 || move_shift_x < -30) {
                            if (speaker_enable_flag == true) {
                                set_speaker(!speaker_enable_flag);
                            }
                            stream_tool.stop();
                            if (video_rec_flag == true) {
                                stop_record();
                            }
                        }
                        if (move_shift_x > 30) {
                            // Swiping right goes back one page. On underflow it wraps to the last
                            // page, e.g. channel_max 16, view_number 4: 0 - 4 = -4, and (-4 + 16)
                            // % 16 = 12. In this branch prev_channel_index is written only when
                            // wrapping, and it then holds the negative intermediate value.
                            channel_index = channel_index - view_number;
                            if (channel_index < 0) {
                                prev_channel_index = channel_index;
                                channel_index = (channel_index + channel_max) % channel_max;
                            }
                            next_dots_index = channel_index / view_number;
                            now_dots_index = dots_index;
                            dots_index = next_dots_index;
                            for (int i = 0; i < 16; i++) {
                                view_display_flag[i] = false;
                            }
                            int index = (channel_index / view_number) * view_number;
                            // Only the views of the new page are flagged, capped at channel_max so
                            // a short last page leaves its empty slots hidden. For example, with
                            // channel_max 6 and view_number 4, page 1 flags only 4 and 5.
                            for (int i = 0; i < view_number; i++) {
                                if ((index + i) < channel_max) {
                                    view_display_flag[index + i] = true;
                                }
                            }
                            // The dot of the current page is the disabled one. The page being left
                            // is re-enabled first, so the two calls also work when both indexes
                            // are equal.
                            dots[now_dots_index].setEnabled(true);
                            dots[next_dots_index].setEnabled(false);
                            set_display_imageView_layout();
                            set_title();
                            set_p2p_progress_view();
                            set_h264_to_yuv_decode();
                            H264BackupData t = null;
                            if (view_number == 1) {
                                if (old_channel_index != channel_index) {
                                    boolean flag = true;
                                    // Only the first 16 channels have favorite slots. Any higher
                                    // index is treated as having no recording.
                                    if (channel_index < 16) {
                                        int c = channel_index;
                                        t = null;
                                        int idx = favorite_content_sequence_table[channel_index];
                                        if (idx != -1) {
                                            String u = "";
                                            u = (String) favorite_content_list.get(idx).get(2);
                                            // Item 5 holds the protocol as a string. A non-numeric
                                            // value makes parseInt throw a NumberFormatException.
                                            int protocol = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
                                            if (protocol == 3) {
                                                t = p2p_server.get_backup_data(u);
                                            } else if (protocol != 4) {
                                                // Non-P2P channels are keyed by channel +
                                                // (system_favorite_index + 1) * 100. For example,
                                                // favorite index 0 and channel 5 give 105. P2P
                                                // (protocol 3) is keyed by the camera id in item 2,
                                                // and protocol 4 has no recorded range at all.
                                                t = StaticServer.playback_lib().get_backup_data(c + (system_favorite_index + 1) * 100);
                                            }
                                        } else {
                                            t = null;
                                        }
                                        flag = t == null ? true : false;
                                    } else {
                                        t = null;
                                        flag = true;
                                    }
                                    // Without a recorded range every playback control is disabled
                                    // and hidden, so nothing can seek or record on an empty
                                    // channel.
                                    if (flag == true) {
                                        date_slider_eanble_flag = hour_scrollview_eanble_flag = speaker_eanble_flag = video_ff_eanble_flag = capture_enable_flag = video_rec_enable_flag = video_pause_eanble_flag = false;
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
                                    if (t != null) {
                                        // backup_data is created lazily on first use and then
                                        // overwritten with the new channel's start and end.
                                        if (backup_data == null) {
                                            backup_data = new H264BackupData();
                                        }
                                        backup_data.set_date(t.start, t.end);
                                        ShowAllSliderTimer(channel_index);
                                    }
                                }
                            }
                        } else if (move_shift_x < -30) {
                            prev_channel_index = channel_index;
                            // Swiping left goes forward one page and wraps to the start, e.g. (12
                            // + 4) % 16 = 0.
                            channel_index = (channel_index + view_number) % channel_max;

                            next_dots_index = channel_index / view_number;
                            now_dots_index = dots_index;
                            dots_index = next_dots_index;
                            for (int i = 0; i < 16; i++) {
                                view_display_flag[i] = false;
                            }
                            int index = (channel_index / view_number) * view_number;
                            for (int i = 0; i < view_number; i++) {
                                if ((index + i) < channel_max) {
                                    view_display_flag[index + i] = true;
                                }
                            }
                            dots[now_dots_index].setEnabled(true);
                            dots[next_dots_index].setEnabled(false);
                            set_display_imageView_layout();
                            set_title();
                            set_p2p_progress_view();
                            set_h264_to_yuv_decode();
                            H264BackupData t = null;
                            if (view_number == 1) {
                                if (old_channel_index != channel_index) {
                                    boolean flag = true;

                                    if (channel_index < 16) {
                                        int c = channel_index;
                                        t = null;
                                        int idx = favorite_content_sequence_table[channel_index];
                                        if (idx != -1) {
                                            String u = "";
                                            u = (String) favorite_content_list.get(idx).get(2);
                                            int protocol = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
                                            if (protocol == 3) {
                                                t = p2p_server.get_backup_data(u);
                                            } else if (protocol != 4) {
                                                t = StaticServer.playback_lib().get_backup_data(c + (system_favorite_index + 1) * 100);
                                            }
                                        } else {
                                            t = null;
                                        }
                                        flag = t == null ? true : false;
                                    } else {
                                        t = null;
                                        flag = true;
                                    }
                                    if (flag == true) {
                                        date_slider_eanble_flag = hour_scrollview_eanble_flag = speaker_eanble_flag = video_ff_eanble_flag = capture_enable_flag = video_rec_enable_flag = video_pause_eanble_flag = false;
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
                                    if (t != null) {
                                        if (backup_data == null) {
                                            backup_data = new H264BackupData();
                                        }
                                        backup_data.set_date(t.start, t.end);
                                        ShowAllSliderTimer(channel_index);
                                    }
                                }
                                Message message = Message.obtain();
                                message.what = 3;
                                message.arg1 = channel_index;
                                // Any still-queued message with what 3 is dropped first, so only
                                // the newest channel index is delivered. This message is sent only
                                // from the left-swipe, single-view path.
                                ui_handler.removeMessages(3);
                                ui_handler.sendMessage(message);
                            }
                        }
                        if (move_shift_x > 30 || move_shift_x < -30) {
                            // The full teardown and restart happens only when the swipe crosses
                            // into another group of four channels. For example, moving from 3 to 4
                            // restarts everything, while moving from 4 to 5 does not.
                            if (channel_index / 4 * 4 != old_group) {
                                // The restart is skipped entirely when there are no favorites.
                                if (favorite_content_list.size() > 0) {
                                    clean_display_imageView();

                                    // The four decoders are stopped and exited before the streams
                                    // are stopped. They are started again only after the tables
                                    // are reset.
                                    for (int i = 0; i < 4; i++) {
                                        StaticServer.DecodeStop(i);
                                        StaticServer.decode_exit(i);
                                    }
                                    for (int i = 0; i < 16; i++) {
                                        ui_imageView[i].setVisibility(View.VISIBLE);
                                    }
                                    // Each of the 16 slots is stopped according to its protocol,
                                    // using id (system_favorite_index + 1) * 100 + slot. Protocols
                                    // 1 and 3 are stopped only when the slot has an NVR parent,
                                    // and protocol 1 is never disconnected. Protocols 4 and 6 are
                                    // left untouched.
                                    for (int i = 0; i < 16; i++) {

                                        x2_connect[i] = false;
                                        h264_connect[i] = false;
                                        int idx = favorite_content_sequence_table[i];
                                        if (idx != -1) {
                                            String u = "";
                                            u = (String) favorite_content_list.get(idx).get(2);
                                            int a = (Integer) favorite_content_list.get(idx).get(39);
                                            int protocol = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
                                            switch (protocol) {
                                                case 0:
                                                    StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                    StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                    break;
                                                case 1:
                                                    if (nvr_father_table[i] != -1) {
                                                        StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                    }
                                                    break;
                                                case 2:
                                                    StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                    StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                    break;
                                                case 3:
                                                    if (nvr_father_table[i] != -1) {
                                                        p2p_server.P2P_playback_stop(p2p_interface, u, 1, a);
                                                    }
                                                    break;
                                                case 5:
                                                    StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                    StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                    break;
                                                case 6:
                                                    break;
                                                case 7:
                                                    StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                    StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                    break;
                                                case 9:
                                                    StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                    StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                    break;
                                            }
                                            if (i / 4 == old_group) {
                                                switch (protocol) {
                                                    case 0:
                                                    case 2:
                                                        StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                        StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                        break;

                                                    case 5:
                                                        StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                        StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                        break;
                                                    case 7:
                                                        StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                        StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                        break;
                                                    case 9:
                                                        StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
                                                        StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + i);
                                                        break;
                                                }
                                            }

                                        }
                                    }

                                    // All NVR mapping tables go back to -1 and the device list is
                                    // dropped. This must finish before PlaybackServerStart runs
                                    // for the new group.
                                    for (int i = 0; i < 16; i++) {
                                        nvr_father_table[i] = -1;
                                        nvr_idx_table[i] = -1;
                                        nvr_channel_table[i] = -1;
                                    }
                                    if (nvr_device_list != null) {
                                        nvr_device_list.clear();
                                        nvr_device_list = null;
                                    }

                                    for (int i = 0; i < 16; i++) {
                                        playback_time_table[i] = 0;
                                        // Every slot's timestamp is cleared and its delay counter
                                        // reset to 3.
                                        playback_delay_table[i] = 3;
                                    }
                                    for (int i = 0; i < 4; i++) {
                                        img_imageView[i].setVisibility(View.VISIBLE);
                                    }
                                    for (int i = 0; i < 16; i++) {
                                        begin_decode_flag[i] = 0;
                                    }

                                    clean_display_imageView();
                                    // stream_tool and the four decoders restart only after the old
                                    // sessions and tables are cleared.
                                    stream_tool.start();


                                    for (int i = 0; i < 4; i++) {
                                        StaticServer.DecodeStart(i);

                                    }
                                    H264DecodeMode = 1;
                                    AudioEndFlag = false;


                                    if (favorite_content_list.size() > 0) {

                                        for (int i = 0; i < 16; i++) {
                                            int idx = favorite_content_sequence_table[i];
                                            if (idx != -1) {
                                                int protocol = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
                                                // Protocol 4 slots never get a playback server.
                                                if (protocol != 4) {

                                                    PlaybackServerStart(i);
                                                }
                                            }
                                        }
                                        // The list was set to null above, so this loop runs only
                                        // if it was rebuilt since then.
                                        if (nvr_device_list != null) {
                                            for (int i = 0; i < nvr_device_list.size(); i++) {

                                                NVRDeviceInfo nvrd = nvr_device_list.get(i);
                                                int idx = nvrd.favorite_content_idx;
                                                if (idx != -1) {
                                                    int decode_id = -1;

                                                    int ch_idx = (int) favorite_content_list.get(idx).get(13);
                                                    // The channel index from item 13 is used only below
                                                    // 32, matching the 32-entry channel and decode
                                                    // lists.
                                                    if (ch_idx < 32) {
                                                        decode_id = nvrd.decode_id_list[ch_idx];
                                                    }

                                                    if (decode_id != -1) {
                                                        String u, v;
                                                        u = (String) favorite_content_list.get(idx).get(2);
                                                        int a = (int) favorite_content_list.get(idx).get(39);
                                                        // Here the protocol is read from item 12 as an
                                                        // Integer rather than from item 5 as a string. The
                                                        // branch below goes by nvrd.device_type instead.
                                                        int protocol = (int) favorite_content_list.get(idx).get(12);
                                                        v = (String) favorite_content_list.get(idx).get(3);
                                                        String password = (String) favorite_content_list.get(idx).get(4);
                                                        speaker_eanble_flag = true;
                                                        switch (nvrd.device_type) {
                                                            case 3:
                                                                int[] channel_list = new int[32];
                                                                int[] decode_list = new int[32];
                                                                for (int i1 = 0; i1 < 32; i1++) {
                                                                    channel_list[i1] = 0;
                                                                    decode_list[i1] = 0;
                                                                }
                                                                // This builds the channel mask. In alarm playback
                                                                // every channel of the device is requested.
                                                                // Otherwise only channels whose favorite slot lies
                                                                // in the same group of four as channel_index are
                                                                // requested, e.g. channel_index 5 selects slots 4 to
                                                                // 7.
                                                                if (nvr_idx_table[decode_id] != -1 && nvr_device_list != null) {
                                                                    if (nvr_idx_table[decode_id] < nvr_device_list.size()) {
                                                                        NVRDeviceInfo d = nvr_device_list.get(nvr_idx_table[decode_id]);
                                                                        for (int i1 = 0; i1 < 32; i1++) {
                                                                            if (d.channel_list[i1] != 0) {

                                                                                if (alarm_playback_mode == true) {
                                                                                    channel_list[i1] = d.channel_list[i1];
                                                                                    decode_list[i1] = d.decode_id_list[i1];
                                                                                } else {
                                                                                    if (favorite_content_channel_table[i1] != -1) {
                                                                                        if (favorite_content_channel_table[i1] / 4 == channel_index / 4) {
                                                                                            channel_list[i1] = d.channel_list[i1];
                                                                                            decode_list[i1] = d.decode_id_list[i1];
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                String date, t;
                                                                date = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
                                                                // The hour is reduced modulo 24, so 25 becomes 01.
                                                                // The year is space-padded to width 4, while month
                                                                // and day are zero-padded to two digits.
                                                                t = String.format("%02d:%02d:%02d", (playback_time.hour % 24), playback_time.min, playback_time.sec);

                                                                int hd_flag = 0;
                                                                // In P2P mode 0 the stream is always requested at
                                                                // flag 0. Otherwise fullhd_flag is used.
                                                                if (p2p_video_mode == 0) {
                                                                    hd_flag = 0;
                                                                } else {
                                                                    hd_flag = fullhd_flag;
                                                                }
                                                                P2P_channel = ch_idx;
                                                                for (int kk = 0; kk < 32; kk++) {
                                                                    p2p_channel_list[kk] = channel_list[kk];
                                                                    p2p_decode_id_list[kk] = decode_list[kk];
                                                                }
                                                                P2P_CamID = u;
                                                                P2P2_Flag = a;
                                                                P2P_channel = ch_idx;

                                                                p2p_server.P2P_playback_h264_mulit_ch(p2p_interface, u, ch_idx, date, t, hd_flag, channel_list, system_favorite_index, decode_list, a);
                                                                break;
                                                            case 1:
                                                                int[] channel_list1 = new int[32];
                                                                for (int i1 = 0; i1 < 32; i1++) {
                                                                    channel_list1[i1] = 0;
                                                                }
                                                                if (nvr_idx_table[decode_id] != -1 && nvr_device_list != null) {
                                                                    if (nvr_idx_table[decode_id] < nvr_device_list.size()) {
                                                                        NVRDeviceInfo d = nvr_device_list.get(nvr_idx_table[decode_id]);
                                                                        for (int i1 = 0; i1 < 32; i1++) {
                                                                            if (d.channel_list[i1] != 0) {

                                                                                if (alarm_playback_mode == true) {
                                                                                    channel_list1[i1] = d.channel_list[i1];
                                                                                } else {
                                                                                    if (favorite_content_channel_table[i1] != -1) {
                                                                                        if (favorite_content_channel_table[i1] / 4 == channel_index / 4) {
                                                                                            channel_list1[i1] = d.channel_list[i1];
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // Device type 1 goes through playback_lib with
                                                                // decode_id + (system_favorite_index + 1) * 100. It
                                                                // passes the raw hour and fullhd_flag regardless of
                                                                // p2p_video_mode.
                                                                StaticServer.playback_lib().playback_start_time_mulit_ch(decode_id + (system_favorite_index + 1) * 100, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec, fullhd_flag, channel_list1);
                                                                break;
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // a short tap without a swipe selects the view under the finger
                    if (!(move_shift_x > 30 || move_shift_x < -30)) {
                        // A tap counts only when no swipe happened and the finger was down for
                        // under 150 ms.
                        if (move_up_t - move_down_t < 150) {
                            for (int i = 0; i < view_number; i++) {
                                // Hit testing uses the frames of the current page, e.g. page 1
                                // with four views checks frames 4 to 7. Frame edges count as
                                // inside.
                                int index = dots_index * view_number + i;
                                if (x >= ui_frame[index].x && x <= ui_frame[index].x + ui_frame[index].width &&
                                        y >= ui_frame[index].y && y <= ui_frame[index].y + ui_frame[index].height) {

                                    int old_index = channel_index;
                                    prev_channel_index = channel_index;
                                    channel_index = index;
                                    // A tap leaves exactly one view flagged for display.
                                    for (int k = 0; k < 16; k++) {
                                        view_display_flag[k] = false;
                                    }
                                    view_display_flag[channel_index] = true;
                                    view_button_click();

                                    if (view_number == 1) {
                                        if (old_index != channel_index) {
                                            boolean flag = true;
                                            H264BackupData t = null;
                                            if (channel_index < 16) {
                                                int idx = favorite_content_sequence_table[channel_index];
                                                int c = channel_index;
                                                if (idx != -1) {
                                                    int protocol = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
                                                    String cam_id = (String) favorite_content_list.get(idx).get(2);
                                                    if (protocol == 3) {
                                                        t = p2p_server.get_backup_data(cam_id);
                                                    } else if (protocol != 4) {
                                                        t = StaticServer.playback_lib().get_backup_data(c + (system_favorite_index + 1) * 100);
                                                    }

                                                } else {
                                                    t = null;
                                                }
                                                flag = t == null ? true : false;
                                            } else {
                                                t= null;
                                                flag = true;
                                            }
                                            if (flag == true) {
                                                date_slider_eanble_flag = hour_scrollview_eanble_flag = speaker_eanble_flag = video_ff_eanble_flag = capture_enable_flag = video_rec_enable_flag = video_pause_eanble_flag = false;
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
                                            if (t != null) {
                                                if (backup_data == null) {
                                                    backup_data = new H264BackupData();
                                                }
                                                backup_data.set_date(t.start, t.end);
                                                ShowAllSliderTimer(channel_index);
                                            }
                                        }
                                    }
                                    if (display_mode == 1) {
                                        open_touch_view();
                                    }

                                    check_view_status();
                                    // The swipe hint appears only when there is more than one
                                    // page, and only while swipe_info_flag is false. It is hidden
                                    // by the timer after 5 seconds.
                                    if (dots_max > 1) {
                                        if (swipe_info_flag == false) {
                                            swipe_info_flag = true;
                                            set_swipe_info_label_layout();
                                            swipe_info_label.setVisibility(View.VISIBLE);
                                            swipe_info_timer.removeCallbacks(SwipeInfoTimer);
                                            swipe_info_timer.postDelayed(SwipeInfoTimer, 5000);
                                        }
                                    }
                                    // The first matching frame wins, so overlapping frames resolve
                                    // to the lowest index.
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
            // Returning true consumes the event. Android only delivers the MOVE and UP events of a
            // gesture to a listener that consumed its DOWN.
            return true;
        }
    }
}
