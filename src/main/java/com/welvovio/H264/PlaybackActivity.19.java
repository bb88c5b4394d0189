package com.welvovio.H264;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Playback screen that opens per-channel recording connections and receives their month-list and
 * day-list callbacks. Each channel is addressed by an actor id of decodeIdx +
 * (system_favorite_index + 1) * 100.
 */
public class PlaybackActivity extends Activity implements X2LibInterface,P2PNVRInterface, StreamServerInterface,H264CalendarInterface {
    H264BackupData backup_data;
    Button capture_button, speaker_button, video_rec_button;
    String[] device_name;
    TextView search_textview,title_textview;
    int time_format;
    ArrayList<NVRDeviceInfo> nvr_device_list;
    /**
     * Each row is read by position: 1 name, 2 url, 3 username, 4 password, 5 device type as a
     * String, 8 product name, 9 serial, 12 port as an int, 13 channel as an int.
     */
    ArrayList<ArrayList<Object>> favorite_content_list,favorite_list;
    /**
     * Maps a decode index to a row of favorite_content_list; -1 marks an empty slot.
     */
    int[] favorite_content_sequence_table;
    boolean speaker_eanble_flag, video_ff_eanble_flag, alarm_playback_mode;
    H264Date playback_time;

    boolean capture_release_flag, video_rec_release_flag, backup_load_flag;
    boolean capture_enable_flag, video_rec_enable_flag;

    ProgressBar p2p_progress_view;
    Handler p2p_update_progress_timer;
    TextView p2p_progress_label;
    boolean AudioEndFlag;
    boolean p2p_offline_flag, p2p_busy_flag;
    DisplayHandler display_handler;
    int progress_view_y, progress_view_height,ScreenWidth;
    boolean p2p_mode_mode_flag, relay_mode_flag,show_p2p_msg_flag;
    int p2p_error_code;
    float p2p_prev_progress;
    int p2p_delay_count, p2p_progress;
    /**
     * All three tables are indexed by decode index. nvr_father_table holds 1 when that slot
     * created its NVR entry and -1 when it joined an existing one.
     */
    int[] nvr_idx_table, nvr_father_table, nvr_channel_table;
    boolean[] x2_connect, h264_connect;
    VlossHandler[] vloss_handler;

    int system_favorite_index, display_mode, channel_index, picker_minute,picker_hourOfDay,picker_day,picker_month,picker_year;
    int channel_max, fullhd_flag;
    boolean[] backup_load_info_flag;
    private Runnable p2p_update_progress;
    private Runnable CloseP2pMsg;

    @Override
    public void x2lib_X2TutkGetMonListCallback(long actor_id, int start_day, int end_day) {

        // The low two digits of the actor id are the decode index. For example, favorite 2 and
        // slot 5 give 305, and 305 % 100 gives back 5.
        int decodeIdx = (int) (actor_id % 100);

        H264BackupData backup_data = new H264BackupData();
        backup_data.start.year = playback_time.year;
        backup_data.start.month = playback_time.month;
        // A day of -1 means the library gave no day, so the currently selected day is kept.
        if (start_day != -1)
            backup_data.start.day = start_day;
        else
            backup_data.start.day = playback_time.day;
        // The range always spans whole days, from 00:00:00 on the start day to 23:59:59 on the end
        // day.
        backup_data.start.hour = 0;
        backup_data.start.min = 0;
        backup_data.start.sec = 0;
        backup_data.end.year = playback_time.year;
        backup_data.end.month = playback_time.month;
        if (end_day != -1)
            backup_data.end.day = end_day;
        else
            backup_data.end.day = playback_time.day;
        backup_data.end.hour = 23;
        backup_data.end.min = 59;
        backup_data.end.sec = 59;

        // Only decode indices below 16 are stored or reported.
        if (decodeIdx < 16) {
            if (StaticServer.playback_lib() != null) {
                // The month list moves the progress to 85. The day-list callback finishes it at
                // 100.
                p2p_progress = 85;
                StaticServer.playback_lib().set_connect_flag((system_favorite_index + 1) * 100 + decodeIdx, true);
                StaticServer.playback_lib().set_backup_data(decodeIdx + (system_favorite_index + 1) * 100, backup_data);
            }
            backup_load_info_flag[decodeIdx] = true;
            backup_load_flag = true;
            // The slider is redrawn only when the answer belongs to the channel on screen. Other
            // slots just record that their range has arrived.
            if (decodeIdx == channel_index) {
                H264BackupData back_date = StaticServer.playback_lib().get_backup_data(channel_index + (system_favorite_index + 1) * 100);
                // Created on first use, then updated in place on later callbacks.
                if (this.backup_data == null)
                    this.backup_data = new H264BackupData();
                this.backup_data.set_date(back_date.start, back_date.end);
                ShowDateSliderTimer(channel_index);
            }
        }
    }

    @Override
    public void x2lib_X2TutkGetDayListCallback(long actor_id, byte[] download_data, int iLen) {

        // Same actor id decoding as the month-list callback.
        int decodeIdx = (int) (actor_id % 100);

        if (StaticServer.playback_lib() != null) {
            p2p_progress = 100;
            CloseP2pMsg();
            StaticServer.playback_lib().set_filelist(decodeIdx + (system_favorite_index + 1) * 100, download_data, iLen);
        }

        // The range checked here is the one for the channel on screen, not the slot that sent the
        // file list.
        int channel = channel_index;
        H264BackupData back_date =
                StaticServer.playback_lib().get_backup_data(channel + (system_favorite_index + 1) * 100);
        if (back_date != null) {

        // A year of 0 means no playback time has been set, so the clamp is skipped.
        int play_time = playback_time.year;
        int play_month = playback_time.month;
        int play_day = playback_time.day;
        int play_hour = playback_time.hour;
        int play_min = playback_time.min;
        // Past the year, month and day, times are compared as seconds of the day. For example,
        // 13:05:10 gives 13*3600 + 5*60 + 10 = 47110.
        int play_sec = playback_time.sec;

        // clamp the requested time to the end of the recorded range
        if((play_time != 0) && (back_date.end.year < play_time || back_date.end.year == play_time && back_date.end.month < play_month ||
                back_date.end.year == play_time && back_date.end.month == play_month && back_date.end.day < play_day ||
                back_date.end.year == play_time && back_date.end.month == play_month && back_date.end.day == play_day &&
                        ((play_hour*60*60 + play_min*60 + play_sec) > (back_date.end.hour*60*60 + back_date.end.min*60 + back_date.end.sec)))) {

            playback_time.year = back_date.end.year;
            playback_time.month = back_date.end.month;
            playback_time.day = back_date.end.day;
            playback_time.hour = back_date.end.hour;
            playback_time.min = back_date.end.min;
            playback_time.sec = back_date.end.sec;
            // Years below 2000 are offset by 2000 so they match the four-digit years used
            // elsewhere.
            if (playback_time.year < 2000)
                playback_time.year += 2000;

            set_play_icon(playback_time.hour, playback_time.min);

            picker_year=playback_time.year;
            // The picker month is zero-based, so months 1–12 become 0–11.
            picker_month=(playback_time.month-1);
            picker_day=playback_time.day;
            picker_hourOfDay=playback_time.hour;
            picker_minute=playback_time.min;

            String text;
            // time_format 0 gives Y/M/D, 2 gives D/M/Y, and any other value gives M/D/Y. Seconds
            // are always shown as 00.
            switch(time_format) {
                case 0:
                    text = String.format("%4d/%02d/%02d %02d:%02d:00", playback_time.year,
                            playback_time.month, playback_time.day, playback_time.hour, playback_time.min);
                    break;
                case 2:
                    text = String.format("%02d/%02d/%4d %02d:%02d:00", playback_time.day,
                            playback_time.month, playback_time.year, playback_time.hour, playback_time.min);
                    break;
                default:
                    text = String.format("%02d/%02d/%4d %02d:%02d:00", playback_time.month,
                            playback_time.day, playback_time.year, playback_time.hour, playback_time.min);
                    break;
            }
            search_textview.setText(text);
            }
        }

         // This runs whether or not a range was found or the time was clamped, and it uses the
         // reporting slot's index.
         ShowHourPlaySliderTimer(decodeIdx);
    }

    /**
     * Starts playback for one decode slot from its favorite row. Empty slots, slots with no url
     * and indices of 16 or more are ignored.
     */
    void PlaybackServerStart(int decodeIdx){

        if(decodeIdx < 16) {
            int index = favorite_content_sequence_table[decodeIdx];
            if (index != -1) {
                device_name[decodeIdx] = (String) favorite_content_list.get(index).get(1);
                String url = (String) favorite_content_list.get(index).get(2);
                if (url.length() > 0) {
                    x2_connect[decodeIdx] = true;
                    h264_connect[decodeIdx] = true;
                    boolean find_flag = false;
                    AudioEndFlag = false;

                    String product_name = (String) favorite_content_list.get(index).get(8);
                    int device_type = 0;

                    // The type is stored as text. A non-numeric value makes parseInt throw
                    // NumberFormatException.
                    device_type = Integer.parseInt((String) favorite_content_list.get(index).get(5));
                    // Types 1 and 3 only register an NVR entry, so they are set up for every slot.
                    // Other types connect only when the slot is in the same group of four as the
                    // current channel. For example, channel_index 5 allows slots 4–7.
                    if (device_type != 1 && device_type != 3 && (decodeIdx / 4 != channel_index / 4))
                        return;

                    // No connection is opened here. Slots that share url, port, username and
                    // password share one NVRDeviceInfo entry.
                    if (device_type == 3) {
                        int urlport = (int) favorite_content_list.get(index).get(12);
                        String urlusername = (String) favorite_content_list.get(index).get(3);
                        String urlpassword = (String) favorite_content_list.get(index).get(4);
                        int channel = (int) favorite_content_list.get(index).get(13);

                        speaker_eanble_flag = true;

                        if (nvr_device_list != null) {

                            for (int i = 0; i < nvr_device_list.size(); i++) {
                                NVRDeviceInfo nvr_info = nvr_device_list.get(i);
                                if (nvr_info.url.equals(url) && (nvr_info.port == urlport) &&
                                        nvr_info.username.equals(urlusername) &&
                                        nvr_info.password.equals(urlpassword)) {
                                    // Only channels below 32 are recorded in the per-channel
                                    // lists. The slot mapping tables are filled regardless.
                                    if (channel < 32) {
                                        nvr_info.channel_list[channel] = 1;
                                        nvr_info.decode_id_list[channel] = decodeIdx;
                                    }
                                    nvr_info.device_type = device_type;
                                    nvr_idx_table[decodeIdx] = i;
                                    nvr_father_table[decodeIdx] = -1;
                                    nvr_channel_table[decodeIdx] = channel;

                                    find_flag = true;
                                    break;
                                }
                            }
                            // No matching entry was found, so this slot becomes the owner (father)
                            // of a new one.
                            if (find_flag == false) {
                                NVRDeviceInfo nvr_info = new NVRDeviceInfo();
                                nvr_info.url = url;
                                nvr_info.username = urlusername;
                                nvr_info.password = urlpassword;
                                nvr_info.port = urlport;
                                if (channel < 32) {
                                    nvr_info.channel_list[channel] = 1;
                                    nvr_info.decode_id_list[channel] = decodeIdx;
                                }
                                nvr_info.father_decode_id = decodeIdx;
                                nvr_info.favorite_content_idx = index;
                                nvr_info.device_type = device_type;
                                nvr_device_list.add(nvr_info);

                                nvr_idx_table[decodeIdx] = nvr_device_list.size() - 1;
                                nvr_father_table[decodeIdx] = 1;
                                nvr_channel_table[decodeIdx] = channel;
                            }
                        } else {

                            // The first NVR slot creates the list.
                            nvr_device_list = new ArrayList<NVRDeviceInfo>();
                            NVRDeviceInfo nvr_info = new NVRDeviceInfo();
                            nvr_info.url = url;
                            nvr_info.username = urlusername;
                            nvr_info.password = urlpassword;
                            nvr_info.port = urlport;
                            if (channel < 32) {
                                nvr_info.channel_list[channel] = 1;
                                nvr_info.decode_id_list[channel] = decodeIdx;
                            }
                            nvr_info.father_decode_id = decodeIdx;
                            nvr_info.favorite_content_idx = index;
                            nvr_info.device_type = device_type;
                            nvr_device_list.add(nvr_info);
                            nvr_idx_table[decodeIdx] = nvr_device_list.size() - 1;
                            nvr_father_table[decodeIdx] = 1;
                        }
                    } else if (device_type == 4) {
                        // nothing to connect for this device type
                    } else if (device_type == 5) {
                        int urlport = (int) favorite_content_list.get(index).get(12);
                        String urlusername = (String) favorite_content_list.get(index).get(3);
                        String urlpassword = (String) favorite_content_list.get(index).get(4);
                        int channel = (int) favorite_content_list.get(index).get(13);

                        // The same actor id is used for connect, backup range, file list and start
                        // time, so callbacks map back to this slot through % 100.
                        StaticServer.playback_lib().playback_connect(PlaybackActivity.this,
                                decodeIdx + (system_favorite_index + 1) * 100, url, urlport, urlport, 0, urlusername,
                                urlpassword, channel, fullhd_flag, decodeIdx + (system_favorite_index + 1) * 100, device_type, speaker_eanble_flag, video_ff_eanble_flag, 0.0f);
                        StaticServer.playback_lib().get_backup((system_favorite_index + 1) * 100 + decodeIdx);
                        StaticServer.playback_lib().get_filelist((system_favorite_index + 1) * 100 + decodeIdx);
                        StaticServer.playback_lib().playback_start_time(decodeIdx + (system_favorite_index + 1) * 100, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                    } else if (device_type == 6) {
                        // nothing to connect for this device type
                    } else if (device_type == 9) {
                        int urlport = (int) favorite_content_list.get(index).get(12);
                        String urlusername = (String) favorite_content_list.get(index).get(3);
                        String urlpassword = (String) favorite_content_list.get(index).get(4);
                        int channel = (int) favorite_content_list.get(index).get(13);

                        // Type 9 always passes true for speaker support, whatever
                        // speaker_eanble_flag holds.
                        StaticServer.playback_lib().playback_connect(PlaybackActivity.this,
                                decodeIdx + (system_favorite_index + 1) * 100, url, urlport, urlport, 0, urlusername,
                                urlpassword, channel, fullhd_flag, decodeIdx + (system_favorite_index + 1) * 100, device_type, true, video_ff_eanble_flag, 0.0f);
                        StaticServer.playback_lib().get_backup((system_favorite_index + 1) * 100 + decodeIdx);
                        StaticServer.playback_lib().get_filelist((system_favorite_index + 1) * 100 + decodeIdx);
                        StaticServer.playback_lib().playback_start_time(decodeIdx + (system_favorite_index + 1) * 100, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                    } else if (product_name.equals("IP CAM") || product_name.length() == 0 || device_type == 0) {
                        int urlport = (int) favorite_content_list.get(index).get(12);
                        String urlusername = (String) favorite_content_list.get(index).get(3);
                        String urlpassword = (String) favorite_content_list.get(index).get(4);
                        int channel = (int) favorite_content_list.get(index).get(13);
                        speaker_eanble_flag = false;

                        StaticServer.playback_lib().playback_connect(PlaybackActivity.this,
                                decodeIdx + (system_favorite_index + 1) * 100, url, urlport, urlport, 0, urlusername,
                                urlpassword, channel, fullhd_flag, decodeIdx + (system_favorite_index + 1) * 100, 0, speaker_eanble_flag, false, 0.0f);
                        StaticServer.playback_lib().get_backup((system_favorite_index + 1) * 100 + decodeIdx);
                        StaticServer.playback_lib().get_filelist((system_favorite_index + 1) * 100 + decodeIdx);
                        // Alarm playback starts on a whole minute.
                        if (alarm_playback_mode)
                            playback_time.sec = 0;
                        StaticServer.playback_lib().playback_start_time(decodeIdx + (system_favorite_index + 1) * 100, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                    } else if (product_name.equals("NVR") || (device_type == 1)) {
                        int urlport = (int) favorite_content_list.get(index).get(12);
                        String urlusername = (String) favorite_content_list.get(index).get(3);
                        String urlpassword = (String) favorite_content_list.get(index).get(4);
                        int channel = (int) favorite_content_list.get(index).get(13);

                        speaker_eanble_flag = true;

                        if (nvr_device_list != null) {

                            for (int i = 0; i < nvr_device_list.size(); i++) {
                                NVRDeviceInfo nvr_info = nvr_device_list.get(i);
                                if (nvr_info.url.equals(url) && (nvr_info.port == urlport) &&
                                        nvr_info.username.equals(urlusername) &&
                                        nvr_info.password.equals(urlpassword)) {
                                    if (channel < 32) {
                                        nvr_info.channel_list[channel] = 1;
                                        nvr_info.decode_id_list[channel] = decodeIdx;
                                    }
                                    nvr_info.device_type = device_type;
                                    nvr_idx_table[decodeIdx] = i;
                                    nvr_father_table[decodeIdx] = -1;
                                    nvr_channel_table[decodeIdx] = channel;

                                    find_flag = true;
                                    break;
                                }
                            }
                            if (find_flag == false) {
                                NVRDeviceInfo nvr_info = new NVRDeviceInfo();
                                nvr_info.url = url;
                                nvr_info.username = urlusername;
                                nvr_info.password = urlpassword;
                                nvr_info.port = urlport;
                                if (channel < 32) {
                                    nvr_info.channel_list[channel] = 1;
                                    nvr_info.decode_id_list[channel] = decodeIdx;
                                }
                                nvr_info.father_decode_id = decodeIdx;
                                nvr_info.favorite_content_idx = index;
                                nvr_info.device_type = device_type;
                                nvr_device_list.add(nvr_info);
                                nvr_idx_table[decodeIdx] = nvr_device_list.size() - 1;
                                nvr_father_table[decodeIdx] = 1;
                                nvr_channel_table[decodeIdx] = channel;
                            }
                        } else {

                            nvr_device_list = new ArrayList<NVRDeviceInfo>();
                            NVRDeviceInfo nvr_info = new NVRDeviceInfo();
                            nvr_info.url = url;
                            nvr_info.username = urlusername;
                            nvr_info.password = urlpassword;
                            nvr_info.port = urlport;
                            if (channel < 32) {
                                nvr_info.channel_list[channel] = 1;
                                nvr_info.decode_id_list[channel] = decodeIdx;
                            }
                            nvr_info.father_decode_id = decodeIdx;
                            nvr_info.favorite_content_idx = index;
                            nvr_info.device_type = device_type;
                            nvr_device_list.add(nvr_info);
                            nvr_idx_table[decodeIdx] = nvr_device_list.size() - 1;
                            nvr_father_table[decodeIdx] = 1;
                        }
                    } else if (product_name.equals("NAV") || product_name.equals("CMX") || device_type == 2) {
                        int urlport = (int) favorite_content_list.get(index).get(12);
                        String urlusername = (String) favorite_content_list.get(index).get(3);
                        String urlpassword = (String) favorite_content_list.get(index).get(4);
                        int channel = (int) favorite_content_list.get(index).get(13);
                        String urlserial = (String) favorite_content_list.get(index).get(9);
                        speaker_eanble_flag = true;
                        // All arguments are passed to the task as strings.
                        new NAVPlaybackTask().execute(Integer.toString(decodeIdx), url, Integer.toString(urlport), urlusername, urlpassword, Integer.toString(channel));
                    }

                    // Clearing any pending message first keeps at most one 30-second timeout per
                    // slot. This is scheduled for every device type, including 4 and 6.
                    vloss_handler[decodeIdx].removeMessages(1);

                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = decodeIdx;
                    vloss_handler[decodeIdx].sendMessageDelayed(msg, 30 * 1000);
                }
            }
        }

    }

    /**
     * Does nothing unless the progress message is showing. It resets the P2P state, stops the
     * progress timer and replaces any pending display message 1 with a fresh one.
     */
    void close_p2p_msg() {
        if (show_p2p_msg_flag) {
            show_p2p_msg_flag = false;

            p2p_progress = 0;
            p2p_delay_count = 0;
            p2p_prev_progress = -1;
            relay_mode_flag = false;
            p2p_mode_mode_flag = false;
            p2p_error_code = 0;
            p2p_progress_view.setProgress(0);
            p2p_update_progress_timer.removeCallbacks(p2p_update_progress);
            display_handler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what = 1;
            display_handler.sendMessage(msg);
        }
    }
    /**
     * Calling this again while the message is shown has no effect. The first progress update runs
     * after one second.
     */
    void show_p2p_msg() {
        if (show_p2p_msg_flag == false) {
            show_p2p_msg_flag = true;
            p2p_progress_view.setVisibility(View.VISIBLE);
            p2p_progress_label.setVisibility(View.VISIBLE);
            p2p_progress = 0;
            p2p_delay_count = 0;
            p2p_prev_progress = -1;
            relay_mode_flag = false;
            p2p_mode_mode_flag = false;

            p2p_error_code = 0;
            p2p_update_progress_timer.postDelayed(p2p_update_progress, 1000);
        }
    }

    /**
     * The fields are reset before close_p2p_msg, because that method only resets them when the
     * message is showing.
     */
    void p2p_stop_connect_and_show_msg(String device_id) {
        p2p_progress = 0;
        p2p_delay_count = 0;
        p2p_prev_progress = -1;
        relay_mode_flag = false;
        p2p_mode_mode_flag = false;
        p2p_error_code = 0;

        p2p_update_progress_timer.removeCallbacks(p2p_update_progress);
        close_p2p_msg();
        show_p2p_dialog(device_id);

        p2p_offline_flag = false;
        p2p_busy_flag = false;

        // The Handler attaches to the calling thread's Looper, so this method must run on a thread
        // that has one. CloseP2pMsg fires three seconds after the dialog is shown.
        final Handler main_handler = new Handler();
        main_handler.postDelayed(CloseP2pMsg, 3000);
    }

    /**
     * In single view, or with one channel, the title is the current channel's device name.
     * Otherwise it is the favorite group name. The title is left unchanged when the group index is
     * out of range.
     */
    void set_title() {
        boolean done_flag = false;
        String title="";
        // An empty device name leaves the title empty rather than keeping the previous text.
        if ((display_mode == 1) || (channel_max == 1)) {
            done_flag = true;
            int index = favorite_content_sequence_table[channel_index];
            if (index != -1) {
                String name = (String) favorite_content_list.get(index).get(1);
                if (name.length() > 0) {
                    title = name;
                }
            }
        } else {
            if (system_favorite_index >= 0 && favorite_list != null &&
                    system_favorite_index < favorite_list.size()) {
                title = (String) favorite_list.get(system_favorite_index).get(1);
                done_flag = true;
            }
        }
        if (done_flag) {
            title_textview.setText(title);
        }

    }


    /**
     * Capture, recording and speaker buttons appear only in single view or with one channel.
     * INVISIBLE keeps their layout space so other views do not shift.
     */
    void set_icon() {
        if (capture_enable_flag && capture_release_flag && (display_mode == 1 || channel_max == 1)) {
            capture_button.setVisibility(View.VISIBLE);
        } else {
            capture_button.setVisibility(View.INVISIBLE);
        }
        if (video_rec_enable_flag && video_rec_release_flag && (display_mode == 1 || channel_max == 1)) {
            video_rec_button.setVisibility(View.VISIBLE);
        } else {
            video_rec_button.setVisibility(View.INVISIBLE);
        }
        if (speaker_eanble_flag && (display_mode == 1 || channel_max == 1)) {
            speaker_button.setVisibility(View.VISIBLE);
        } else {
            speaker_button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Places the progress bar and its label across the full width.
     */
    void set_p2p_progress_view(){
        Point show = new Point();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getSize(show);
        // In portrait the bar sits just above progress_view_y. In landscape it sits at the bottom
        // edge of the screen.
        if(show.x < show.y){
            RelativeLayout.LayoutParams parent = (RelativeLayout.LayoutParams) p2p_progress_view.getLayoutParams();
            parent.leftMargin = 0;
            parent.topMargin = progress_view_y - progress_view_height;
            parent.width = show.x;
            parent.height = progress_view_height;
            p2p_progress_view.setLayoutParams(parent);
            RelativeLayout.LayoutParams child = (RelativeLayout.LayoutParams) p2p_progress_label.getLayoutParams();
            child.leftMargin = 0;
            // The label gap and height scale with ScreenWidth against a base of 667. Multiplying
            // before dividing keeps integer precision: ScreenWidth 1334 gives a 60 px gap and a 44
            // px height.
            child.topMargin = progress_view_y - progress_view_height - (30*ScreenWidth/667);
            child.width = show.x;
            child.height = (22*ScreenWidth/ 667);
            p2p_progress_label.setLayoutParams(child);

        }
        else{
            RelativeLayout.LayoutParams parent = (RelativeLayout.LayoutParams) p2p_progress_view.getLayoutParams();
            parent.leftMargin = 0;
            parent.topMargin = show.y - progress_view_height;
            parent.width = show.x;
            parent.height = progress_view_height;
            p2p_progress_view.setLayoutParams(parent);
            RelativeLayout.LayoutParams child = (RelativeLayout.LayoutParams) p2p_progress_label.getLayoutParams();
            child.leftMargin = 0;
            child.topMargin = show.y - progress_view_height - (30*ScreenWidth/667);
            child.width = show.x;
            child.height = (22*ScreenWidth/ 667);
            p2p_progress_label.setLayoutParams(child);

        }
    }
}
