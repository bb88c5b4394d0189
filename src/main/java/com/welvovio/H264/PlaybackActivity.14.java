package com.welvovio.H264;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface {
    int channel_index;
    String stream_rec_date;
    String stream_rec_time;
    TextView search_textview;
    boolean alarm_playback_mode;
    ArrayList<ArrayList<Object>> favorite_list;
    ArrayList<ArrayList<Object>> favorite_content_list;
    int system_favorite_index;
    String alarm_mode_date, alarm_mode_time;
    int fullhd_flag;
    int channel_max;
    H264Date playback_time;
    boolean AudioEndFlag;
    int stream_decode_id;
    String stream_url;
    String stream_username;
    String stream_password;
    int time_format;
    int picker_year;
    int picker_month;
    int picker_day;
    int picker_hourOfDay;
    int picker_minute;
    boolean[] x2_connect;
    boolean[] h264_connect;
    Timer[] backup_timer;
    VlossHandler[] vloss_handler;
    boolean speaker_eanble_flag;
    int[] favorite_content_sequence_table;
    int[] favorite_content_channel_table;
    StreamTool stream_tool;
    ArrayList<Object> play_favorite_index_list;
    boolean WhileFlag;

    ArrayList<NVRDeviceInfo> nvr_device_list;

    int[] nvr_father_table;
    int[] nvr_idx_table;
    int[] nvr_channel_table;
    boolean p2p_offline_flag, p2p_busy_flag;
    int p2p_progress;
    int H264DecodeMode;
    boolean live_to_playback_mode;
    boolean live_p2p_connect_flag;
    int[] live_p2p_profile_flag;
    P2PServer p2p_server;
    int p2p_start_channel;
    boolean enable_CalendarPicker_flag;

    /**
     * Runs only when both the alarm date and time are non-null and non-empty. It then connects at
     * that moment and mirrors the result into the picker and label.
     */
    void alarm_playback(){
        if(alarm_mode_date != null && alarm_mode_time != null && alarm_mode_date.length()>0 && alarm_mode_time.length()>0){
            PlaybackServerContect(alarm_mode_date, alarm_mode_time);
            set_play_icon(playback_time.hour, playback_time.min);

            picker_year = playback_time.year;
            // picker_month is 0-based and gets + 1 when printed. For example, month 3 is stored as
            // 2 and shown as "03".
            picker_month = playback_time.month - 1;
            picker_day = playback_time.day;
            picker_hourOfDay = playback_time.hour;
            picker_minute = playback_time.min;

            String text_string;
            // 0 shows year/month/day, 2 shows day/month/year, and any other value shows
            // month/day/year.
            if (time_format == 0) {
                text_string = String.format("%4d/%02d/%02d %02d:%02d:00", picker_year, picker_month + 1, picker_day, picker_hourOfDay, picker_minute);
            } else if (time_format == 2) {
                text_string = String.format("%02d/%02d/%4d %02d:%02d:00", picker_day, picker_month + 1, picker_year, picker_hourOfDay, picker_minute);
            } else {
                text_string = String.format("%02d/%02d/%4d %02d:%02d:00", picker_month + 1, picker_day, picker_year, picker_hourOfDay, picker_minute);
            }
            search_textview.setText(text_string);
        }
    }

    void playback_start(){
        // Starts five minutes in the past with seconds forced to 00. For example, 14:07:42 becomes
        // "14:02:00".
        Date now_time = new Date(System.currentTimeMillis() - 5 * 60 * 1000);
        SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:00");

        // These patterns produce the "/" and ":" separated three-part strings
        // PlaybackServerContect splits on.
        PlaybackServerContect(sdf_date.format(now_time), sdf_time.format(now_time));
        // Must follow PlaybackServerContect, which fills playback_time from the strings.
        set_play_icon(playback_time.hour, playback_time.min);

        picker_year = playback_time.year;
        picker_month = playback_time.month - 1;
        picker_day = playback_time.day;
        picker_hourOfDay = playback_time.hour;
        picker_minute = playback_time.min;

        String text_string;
        if(time_format == 0){
            text_string = String.format("%4d/%02d/%02d %02d:%02d:00", picker_year, picker_month + 1, picker_day, picker_hourOfDay, picker_minute);
        }
        else if(time_format == 2){
            text_string = String.format("%02d/%02d/%4d %02d:%02d:00", picker_day, picker_month + 1, picker_year, picker_hourOfDay, picker_minute);
        }
        else{
            text_string = String.format("%02d/%02d/%4d %02d:%02d:00", picker_month + 1, picker_day, picker_year, picker_hourOfDay, picker_minute);
        }
        search_textview.setText(text_string);
    }

    void PlaybackServerContect(String rec_date, String rec_time){
        int x;
        int y;
        String p_url, u_name, p_word;
        int port;
        int channel_index_value;
        int decode_id;
        int device_type;
        int p2p_2_flag;

        WhileFlag = true;

        stream_rec_date = rec_date;
        stream_rec_time = rec_time;

        String date_token[] = stream_rec_date.split("/");
        String time_token[] = stream_rec_time.split(":");

        // With fewer than three parts the date is left as it was. A NumberFormatException part-way
        // keeps the fields already parsed, so playback_time can mix old and new values.
        if(date_token.length >= 3){
            try {
                playback_time.year = Integer.parseInt(date_token[0]);
                playback_time.month = Integer.parseInt(date_token[1]);
                playback_time.day = Integer.parseInt(date_token[2]);

                // Any year below 2000 gets 2000 added, so a two-digit "24" becomes 2024.
                if (playback_time.year < 2000) playback_time.year += 2000;
            }
            catch (NumberFormatException e){
                // malformed date is ignored
            }
        }
        if(time_token.length >= 3){
            try{
                playback_time.hour = Integer.parseInt(time_token[0]);
                playback_time.min = Integer.parseInt(time_token[1]);
                playback_time.sec = Integer.parseInt(time_token[2]);
            }
            catch (NumberFormatException e){
                // malformed time is ignored
            }
        }

        stream_tool.start();

        // Decoders 0 to 3 are started even when there are no favorites.
        for( x = 0 ; x < 4 ; x++ ){
            StaticServer.DecodeStart(x);
        }

        H264DecodeMode = 1;

        AudioEndFlag = false;

        if(favorite_content_list.size() > 0){
            int key_index = system_favorite_index;
            // Appended on every call and never removed here, so stop_playback tears down each
            // recorded favorite once per time it was added.
            play_favorite_index_list.add(key_index);

            // -1 marks a slot of the 16 as having no parent, index or channel.
            for (x = 0; x < 16; x++) {
                nvr_father_table[x] = -1;
                nvr_idx_table[x] = -1;
                nvr_channel_table[x] = -1;
            }

            // Cleared and nulled so the list read below holds only entries set during the start
            // loop. If none are set it stays null and the connect loop is skipped.
            if (nvr_device_list != null) {
                nvr_device_list.clear();
                nvr_device_list = null;
            }

            for (x = 0; x < 16; x++) {
                y = favorite_content_sequence_table[x];
                if(y != -1){
                    // Column 5 holds the decode mode as a String and must parse as an int. Mode 4
                    // slots are not started.
                    int decode_mode = Integer.parseInt((String) favorite_content_list.get(y).get(5));
                    if (decode_mode != 4) {
                        PlaybackServerStart(x);
                    }
                }
            }
            if (nvr_device_list != null) {
                for (x = 0; x < nvr_device_list.size(); x++) {
                    NVRDeviceInfo nvr_device_info = nvr_device_list.get(x);
                    y = nvr_device_info.favorite_content_idx;

                    if(y != -1) {
                        // Column 13 is the channel index. Only 0 to 31 index the 32-entry
                        // decode_id_list; 32 and above yield -1 and the entry is skipped.
                        channel_index_value = (int) favorite_content_list.get(y).get(13);
                        if (channel_index_value < 32) {
                            decode_id = nvr_device_info.decode_id_list[channel_index_value];
                        } else {
                            decode_id = -1;
                        }
                        if (decode_id != -1) {
                            p_url = (String) favorite_content_list.get(y).get(2);
                            port = (int) favorite_content_list.get(y).get(12);
                            u_name = (String) favorite_content_list.get(y).get(3);
                            p_word = (String) favorite_content_list.get(y).get(4);
                            p2p_2_flag = (int)favorite_content_list.get(y).get(39);

                            stream_url = p_url;
                            stream_username = u_name;
                            stream_password = p_word;

                            int channel_resolution_mode = fullhd_flag;
                            speaker_eanble_flag = true;

                            device_type = nvr_device_info.device_type;

                            // Types 0 and 2 do nothing here. Type 1 connects directly through the
                            // playback library, and type 3 goes through P2P.
                            switch (device_type) {
                                case 0:
                                case 2:
                                    break;
                                case 1:
                                    Log.d("[PlaybackActivity]", "###########PlaybackContect playback_connect_mulit_ch 2");
                                    if(enable_CalendarPicker_flag)
                                        new LoadBackupData().execute(decode_id);

                                    // The stream id is (system_favorite_index + 1) * 100 +
                                    // decode_id. For example, favorite 2 with decode id 5 gives
                                    // 305. stop_playback rebuilds the same id from
                                    // play_favorite_index_list to stop and disconnect it.
                                    StaticServer.playback_lib().playback_connect_mulit_ch(this, (system_favorite_index + 1) * 100 + decode_id, p_url,
                                            port, port, 0,
                                            u_name, p_word, channel_index_value, decode_id + ((system_favorite_index + 1) * 100),
                                            device_type, speaker_eanble_flag, true, 0);

                                    // Backup and file list requests use the same stream id as the
                                    // connect call, so they must follow it.
                                    StaticServer.playback_lib().get_backup(decode_id + ((system_favorite_index + 1) * 100));
                                    StaticServer.playback_lib().get_filelist(decode_id + ((system_favorite_index + 1) * 100));

                                    int[] null_table = new int[32];
                                    for (int j = 0; j < 32; j++) {
                                        null_table[j] = 0;
                                    }

                                    if (nvr_idx_table[decode_id] != -1 && nvr_device_list != null && nvr_idx_table[decode_id] < nvr_device_list.size()) {
                                        NVRDeviceInfo father_nvr_device_info = nvr_device_list.get(nvr_idx_table[decode_id]);
                                        for (int j = 0; j < 32; j++) {
                                            if (father_nvr_device_info.channel_list[j] != 0) {
                                                if (alarm_playback_mode) {
                                                    null_table[j] = father_nvr_device_info.channel_list[j];
                                                } else {
                                                    // Outside alarm mode, only channels in the same
                                                    // group of four as channel_index are requested. For
                                                    // example, channel_index 6 is group 1, so table
                                                    // values 4 to 7 qualify.
                                                    if (favorite_content_channel_table[j] / 4 == channel_index / 4) {
                                                        null_table[j] = father_nvr_device_info.channel_list[j];
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The start time uses playback_time with its 1-based month,
                                    // not the 0-based picker_month.
                                    int start_year = playback_time.year;
                                    int start_month = playback_time.month;
                                    int start_day = playback_time.day;
                                    int start_hour = playback_time.hour;
                                    int start_minute = playback_time.min;
                                    int start_second = playback_time.sec;

                                    StaticServer.playback_lib().playback_start_time_mulit_ch((decode_id) + ((system_favorite_index + 1) * 100), start_year, start_month, start_day, start_hour, start_minute, start_second, channel_resolution_mode, null_table);

                                    break;
                                case 3:
                                    // Flags are reset between close and show so the message shows
                                    // neither offline nor busy.
                                    close_p2p_msg();
                                    p2p_offline_flag = false;
                                    p2p_busy_flag = false;
                                    show_p2p_msg();

                                    StaticServer.p2p_set_id(stream_url);
                                    Log.d("[PlaybackActivity]", "###########PlaybackContect playback_connect_mulit_ch 3 decode_id " + ((system_favorite_index + 1) * 100000 + decode_id));

                                    // When coming from live view with a P2P link already up, the
                                    // existing link and its profiles are handed to p2p_server and
                                    // progress jumps to 85.
                                    if(live_to_playback_mode && live_p2p_connect_flag) {
                                        p2p_server.set_connect_flag(stream_url, live_p2p_connect_flag);

                                        // One flag per channel: 1 where the live profile entry is
                                        // nonzero. A null live table leaves all 32 at 0.
                                        final byte[] profile_list = new byte[32];
                                        for (int i = 0; i < 32; i++) {
                                            profile_list[i] = 0;
                                        }
                                        if (live_p2p_profile_flag != null) {
                                            for (int i = 0; i < 32; i++) {
                                                if (live_p2p_profile_flag[i] != 0) profile_list[i] = 1;
                                            }
                                        }
                                        p2p_server.set_profile(stream_url, profile_list, 32);

                                        p2p_progress = 85;

                                        close_p2p_msg();
                                        p2p_offline_flag = false;
                                        p2p_busy_flag = false;
                                        show_p2p_msg();
                                    }

                                    final int nvr_channel_id_list[] = new int[32];
                                    final int nvr_channel_id_index_list[] = new int[32];
                                    for (int j = 0; j < 32; j++) {
                                        nvr_channel_id_list[j] = 0;
                                        nvr_channel_id_index_list[j] = 0;
                                    }
                                    if (nvr_idx_table[decode_id] != -1 && nvr_device_list != null && nvr_idx_table[decode_id] < nvr_device_list.size()) {
                                        NVRDeviceInfo father_nvr_device_info = nvr_device_list.get(nvr_idx_table[decode_id]);
                                        // The P2P connect thread is only started when the parent
                                        // entry has a father_decode_id. Otherwise this device gets
                                        // no connection here.
                                        if (father_nvr_device_info.father_decode_id != -1) {
                                            for (int j = 0; j < 32; j++) {
                                                if (father_nvr_device_info.channel_list[j] != 0) {
                                                    if (alarm_playback_mode) {
                                                        nvr_channel_id_list[j] = father_nvr_device_info.channel_list[j];
                                                        nvr_channel_id_index_list[j] = father_nvr_device_info.decode_id_list[j];
                                                    } else {
                                                        // Same group-of-four filter as the direct path, but
                                                        // slots whose table value is -1 are excluded
                                                        // explicitly.
                                                        if (favorite_content_channel_table[j] != -1 && favorite_content_channel_table[j] / 4 == channel_index / 4) {
                                                            nvr_channel_id_list[j] = father_nvr_device_info.channel_list[j];
                                                            nvr_channel_id_index_list[j] = father_nvr_device_info.decode_id_list[j];

                                                        }
                                                    }
                                                }
                                            }

                                            start_year = playback_time.year;
                                            start_month = playback_time.month;
                                            start_day = playback_time.day;
                                            start_hour = playback_time.hour;
                                            start_minute = playback_time.min;
                                            start_second = playback_time.sec;

                                            p2p_server.set_group_id(system_favorite_index);

                                            P2P_Data p2p_info = new P2P_Data();
                                            p2p_info.url = p_url;
                                            p2p_info.port = port;
                                            p2p_info.username = u_name;
                                            p2p_info.password = p_word;
                                            p2p_info.channel = channel_index_value;
                                            p2p_info.decode_id = decode_id;
                                            p2p_info.system_favorite_index = system_favorite_index;
                                            p2p_info.p2p_2_flag = p2p_2_flag;

                                            // otherwise the previous start channel is kept
                                            if (nvr_channel_id_list[0] == 0 && nvr_channel_id_list[16] == 1)
                                                p2p_start_channel = 16;
                                            else if (nvr_channel_id_list[0] == 1 && nvr_channel_id_list[16] == 0)
                                                p2p_start_channel = 0;
                                            // Slot 0 at 0 with slot 16 at 1 gives 16, and the
                                            // reverse gives 0. Any other pair leaves the previous
                                            // start channel in place.
                                            p2p_info.p2p_start_channel = p2p_start_channel;

                                            for (int j = 0; j < 32; j++)
                                                p2p_info.channel_list[j] = nvr_channel_id_list[j];
                                            // UserID_list comes from the device being looped over,
                                            // while channel_list comes from its parent entry.
                                            for (int j = 0; j < 32; j++)
                                                p2p_info.UserID_list[j] = nvr_device_info.decode_id_list[j];
                                            for (int j = 0; j < 32; j++) {
                                                p2p_info.p2p_channel_list[j] = 0;
                                                p2p_info.decode_id_list[j] = 0;
                                            }
                                            // Looked up by stream_decode_id, not by the decode_id
                                            // of this device. Nothing is copied unless that index
                                            // maps into the current device list.
                                            if (nvr_idx_table[stream_decode_id] != -1 && nvr_device_list != null && nvr_idx_table[stream_decode_id] < nvr_device_list.size()) {
                                                NVRDeviceInfo stream_nvr_device_info = nvr_device_list.get(nvr_idx_table[stream_decode_id]);
                                                for (int j = 0; j < 32; j++) {
                                                    if (stream_nvr_device_info.channel_list[j] != 0) {
                                                        if (alarm_playback_mode) {
                                                            p2p_info.p2p_channel_list[j] = stream_nvr_device_info.channel_list[j];
                                                            p2p_info.decode_id_list[j] = stream_nvr_device_info.decode_id_list[j];
                                                        } else {
                                                            if (favorite_content_channel_table[j] != -1 && favorite_content_channel_table[j] / 4 == channel_index / 4) {
                                                                p2p_info.p2p_channel_list[j] = stream_nvr_device_info.channel_list[j];
                                                                p2p_info.decode_id_list[j] = stream_nvr_device_info.decode_id_list[j];
                                                            }
                                                        }
                                                    }
                                                    // Every decode id that is not -1 is copied for all
                                                    // 32 slots, even where the channel filter above left
                                                    // the slot at 0, so p2p_channel_list is filtered by
                                                    // group but decode_id_list is not.
                                                    if (stream_nvr_device_info.decode_id_list[j] != -1)
                                                        p2p_info.decode_id_list[j] = stream_nvr_device_info.decode_id_list[j];
                                                }
                                            }

                                            // The P2P connect runs on its own thread, so this
                                            // method returns before the connection is made.
                                            p2p_connect_thread p2p_thread = new p2p_connect_thread();
                                            p2p_thread.set_p2p_data(p2p_info);
                                            p2p_thread.start();
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Connects all 16 slots or none. The condition tests the slot at channel_index, not slot x,
     * and needs both favorite lists to be non-empty.
     */
    void PlaybackContect(){
        if(favorite_list.size() > 0 && favorite_content_list.size() > 0){
            for(int x = 0 ; x < 16 ; x++){
                if(favorite_content_sequence_table[channel_index] != -1){
                    x2_connect[x] = true;
                    h264_connect[x] = true;

                    PlaybackContectDevice(x);
                }
            }
        }
    }

    /**
     * Returns the path only when id is non-empty, not "NULL", and the file exists; otherwise it
     * returns null. For example, id "A1", idx 3 and type 0 give "<path>/A1-3-0.tmp".
     */
    String read_snap_filename(String id, int idx, int type){
        String ret_string = null;
        String path = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + this.getPackageName() + "/snap";
        String tmp_snapfile = String.format("%s/%s-%d-%d.tmp",path, id, idx, type);
        File f = new File(tmp_snapfile);
        if(id != null && id.length() > 0 && !id.equals("NULL")) {
            if (f.exists()) {
                ret_string = tmp_snapfile;
            }
        }

        return ret_string;
    }

    void PlaybackContectDevice(int x){
        int favorite_resolution_mode;
        int y;
        String device_type;
        String p_url, u_name, p_word;
        int port;
        int channel_index_value;

        if(favorite_list.size() > 0) {
            y = favorite_content_sequence_table[x];

            if(y != -1) {
                p_url = (String) favorite_content_list.get(y).get(2);
                if(p_url.length() > 0) {
                    device_type = (String) favorite_content_list.get(x).get(8);
                    // "IP CAM" or an empty type uses RTSP, "NVR" uses the NVR call, and "NAV" or
                    // "CMX" use HTTP. Any other type connects nothing.
                    if (device_type.equals("IP CAM") || device_type.length() == 0) {
                        port = (int) favorite_content_list.get(y).get(12);
                        u_name = (String) favorite_content_list.get(y).get(3);
                        p_word = (String) favorite_content_list.get(y).get(4);
                        favorite_resolution_mode = (int) favorite_content_list.get(y).get(13);


                        StaticServer.x2_server.X2_playback_rtsp_connect(p_url, port, port, 0, x,
                                u_name, p_word, fullhd_flag, x + ((system_favorite_index + 1) * 100));
                    } else {
                        if (device_type.equals("NVR")) {
                            port = (int) favorite_content_list.get(y).get(12);
                            u_name = (String) favorite_content_list.get(y).get(3);
                            p_word = (String) favorite_content_list.get(y).get(4);
                            channel_index_value = (int) favorite_content_list.get(y).get(13);

                            favorite_resolution_mode = fullhd_flag;

                            StaticServer.x2_server.X2_playback_nvr_connect(p_url, port, port, 0, x,
                                    u_name, p_word, fullhd_flag, x + ((system_favorite_index + 1) * 100));
                        } else if (device_type.equals("NAV") || device_type.equals("CMX")) {
                            port = (int) favorite_content_list.get(y).get(12);
                            u_name = (String) favorite_content_list.get(y).get(3);
                            p_word = (String) favorite_content_list.get(y).get(4);
                            channel_index_value = (int) favorite_content_list.get(y).get(13);

                            favorite_resolution_mode = fullhd_flag;


                            // The HTTP call passes the port in all three port positions, where the
                            // other calls pass port, port, 0.
                            StaticServer.x2_server.X2_playback_http_connect(p_url, port, port, port, x,
                                    u_name, p_word, fullhd_flag, x + ((system_favorite_index + 1) * 100));
                        }
                    }
                }
            }
        }
    }

    void stop_playback(){
        int decode_mode;
        String p_url;
        int y;
        int key_index;
        int p2p_2_flag;

        for(int x = 0 ; x < 16 ; x++){
            // Pending message 1 is removed from every slot's handler before the connections are
            // torn down.
            vloss_handler[x].removeMessages(1);
        }

        // Favorites are walked in reverse order of being added. Every slot's connect flags are
        // cleared whether or not it has an entry.
        for(int x = play_favorite_index_list.size() - 1; x >= 0 ; x--){
            key_index = (int)play_favorite_index_list.get(x);

            for(int i = 0; i < channel_max; i++){
                x2_connect[i] = false;
                h264_connect[i] = false;
                y = favorite_content_sequence_table[i];

                // Skips slots whose sequence entry is -1 or beyond the current list size.
                if(y != -1 && y < favorite_content_list.size()){
                    p_url = (String) favorite_content_list.get(y).get(2);
                    p2p_2_flag = (int)favorite_content_list.get(y).get(39);

                    decode_mode = Integer.parseInt((String) favorite_content_list.get(y).get(5));

                    switch(decode_mode){
                        case 0:
                        case 2:
                            StaticServer.playback_lib().playback_stop((key_index + 1) * 100 + i);
                            StaticServer.playback_lib().playback_disconnect((key_index + 1) * 100 + i);
                            break;
                        case 1:
                            // Modes 1 and 3 only tear down slots that have a parent entry.
                            if (nvr_father_table[i] != -1) {
                                StaticServer.playback_lib().playback_stop((key_index + 1) * 100 + i);
                                StaticServer.playback_lib().playback_disconnect((key_index + 1) * 100 + i);
                            }
                            break;
                        case 3:
                            if (nvr_father_table[i] != -1) {
                                // The P2P stop and disconnect run only when p2p_2_flag is 0. The
                                // library disconnect below always runs.
                                if(p2p_2_flag == 0) {
                                    p2p_server.P2P_playback_stop(this, p_url, 1, p2p_2_flag);
                                    p2p_server.P2P_disconnect(p_url);
                                }
                                // P2P slots are disconnected under (key_index + 1) * 100000 + i.
                                // For example, key 0 and slot 3 give 100003, unlike the * 100 ids
                                // used by the other modes.
                                StaticServer.playback_lib().playback_disconnect((key_index + 1) * 100000 + i);
                            }
                            break;
                        case 5:
                            StaticServer.playback_lib().playback_stop((key_index + 1) * 100 + i);
                            StaticServer.playback_lib().playback_disconnect((key_index + 1) * 100 + i);
                            break;
                        case 7:
                            StaticServer.playback_lib().playback_stop((key_index + 1) * 100 + i);
                            StaticServer.playback_lib().playback_disconnect((key_index + 1) * 100 + i);
                            break;
                        case 9:
                            StaticServer.playback_lib().playback_stop((key_index + 1) * 100 + i);
                            StaticServer.playback_lib().playback_disconnect((key_index + 1) * 100 + i);
                            break;
                        default: break;
                    }
                }
            }
        }
    }

    /**
     * Schedules a one-shot BackupTimer 3000 ms ahead, only when favorites exist and channel is
     * below 16.
     */
    void load_backup_info(int channel){
        if(favorite_list.size() > 0 && channel < 16)
            backup_timer[channel].schedule(new BackupTimer(channel),3000);
    }
}
