package com.welvovio.H264;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * This activity handles playback of a favorite group of up to 16 slots through the local playback
 * library or P2P, with a slider and an hour scroll view for choosing the time.
 */
public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface
{
    /* icon */
    ImageView[] ui_imageView;
    SeekBar play_icon_seekbar;
    TextView preview_textview, search_textview, PlaybackTime_textview;
    HorizontalScrollView hour_scrollview;
    boolean[] wait_icon_flag;
    boolean[] vloss_flag;

    /* system */
    int channel_index, ScreenWidth, ScreenHeight;
    int fullhd_flag, time_format;
    int H264Width, H264Height;
    int P2P_channel;
    ArrayList<ArrayList<Object>> favorite_list;
    ArrayList<ArrayList<Object>> favorite_content_list;
    int system_favorite_index;
    int[] favorite_content_channel_table, favorite_content_sequence_table;
    boolean alarm_playback_mode;
    boolean video_rec_flag;

    /* playback */
    boolean[] h264_connect_flag;
    int[] begin_decode_flag;
    long[] prev_playback_time;
    H264Date playback_time, playback;

    /* nvr */
    ArrayList<NVRDeviceInfo> nvr_device_list;
    int[] nvr_idx_table, nvr_father_table;

    /* p2p */
    P2PServer p2p_server;
    String P2P_CamID;
    int[] p2p_channel_list, p2p_decode_id_list;
    int P2P2_Flag;
    int p2p_video_mode;

    /**
     * When the slider is released, the chosen time is committed, every favorite slot is stopped,
     * the display is reset, and playback restarts at the new time. The slot tables must hold at
     * least 16 entries.
     */
    void date_slider_TouchUp()
    {
        int hour_padding = 0;
        int i;
        int father_decode_id;

        preview_textview.setVisibility(View.INVISIBLE);
        if(hour_scrollview != null) {
            // Half the horizontal scroll offset is added as minutes to the slider progress, giving
            // minutes since midnight. For example, progress 90 with scrollX 120 gives 150 minutes,
            // so the time is 2:30.
            hour_padding = hour_scrollview.getScrollX() / 2;
        }
        playback.hour = (play_icon_seekbar.getProgress() + hour_padding) / 60;
        playback.min = (play_icon_seekbar.getProgress() + hour_padding) % 60;
        playback.year = playback_time.year;
        playback.month = playback_time.month;
        playback.day = playback_time.day;
        // Two-digit years are widened, so a stored year of 24 becomes 2024.
        if (playback.year < 2000) {
            playback.year += 2000;
        }

        playback_time.hour = playback.hour;
        playback_time.min = playback.min;
        playback_time.sec = 0;

        // Format 0 is year/month/day and format 2 is day/month/year. Format 1 and any unknown
        // value fall through to month/day/year.
        switch (time_format) {
            case 0: {
                search_textview.setText(String.format("%4d/%02d/%02d %02d:%02d:00", playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min));
            } break;
            case 2: {
                search_textview.setText(String.format("%02d/%02d/%4d %02d:%02d:00", playback_time.day, playback_time.month, playback_time.year, playback_time.hour, playback_time.min));
            } break;
            default:
            case 1: {
                search_textview.setText(String.format("%02d/%02d/%4d %02d:%02d:00", playback_time.month, playback_time.day, playback_time.year, playback_time.hour, playback_time.min));
            } break;
        }

        /*--- stop playback ---*/
        if((system_favorite_index >= 0) && (favorite_list != null) && (system_favorite_index < favorite_list.size())) {
            int sequence;
            for(i = 0 ; i < 16 ; i++) {
                sequence = favorite_content_sequence_table[i];
                if (sequence != -1) {
                    // Each slot's stream index is (favorite index + 1) * 100 + slot. For example,
                    // favorite 0 and slot 3 give 103. The start loop below must build the same
                    // number, or the stop misses the stream.
                    int stream_index = (system_favorite_index + 1) * 100;
                    String CamID_ = (String) favorite_content_list.get(sequence).get(2);
                    // The record type is stored as a string at entry 5. A non-numeric value throws
                    // NumberFormatException. The channel is at entry 13 and the decode type is an
                    // Integer at entry 39.
                    int record_type = Integer.parseInt((String) favorite_content_list.get(sequence).get(5));
                    int decode_type = (Integer) favorite_content_list.get(sequence).get(39);

                    switch (record_type) {
                        case 3: {
                            if (nvr_father_table[i] != -1)
                            {
                                p2p_server.P2P_playback_stop(this, CamID_, 1, decode_type);
                            }
                            else if ((nvr_idx_table[i] != -1) && (nvr_device_list != null) && (nvr_idx_table[i] < nvr_device_list.size()))
                            {
                                NVRDeviceInfo nvr_device = nvr_device_list.get(nvr_idx_table[i]);
                                int NVRch = (Integer) favorite_content_list.get(sequence).get(13);
                                // decode_id_list and channel_list are read only for channels below
                                // 32, which matches the 32-entry channel tables built below.
                                if ((NVRch < 32) && (nvr_device.decode_id_list[NVRch] != -1))
                                {
                                    p2p_server.P2P_playback_stop(this, CamID_, 1, decode_type);
                                }
                            }
                        } break;
                        case 5:
                        case 7:
                        case 9: {
                            stream_index += i;
                            StaticServer.playback_lib().playback_stop(stream_index);
                        } break;
                        case 2:
                        case 0: {
                            stream_index += i;
                            StaticServer.playback_lib().playback_stop(stream_index);
                        } break;
                        case 1: {
                            if (nvr_father_table[i] != -1)
                            {
                                stream_index += i;
                                StaticServer.playback_lib().playback_stop(stream_index);
                            }
                            else if ((nvr_idx_table[i] != -1) && (nvr_device_list != null) && (nvr_idx_table[i] < nvr_device_list.size()))
                            {
                                NVRDeviceInfo nvr_device = nvr_device_list.get(nvr_idx_table[i]);
                                int ichannel = (int) favorite_content_list.get(sequence).get(13);
                                if ((ichannel < 32) && (nvr_device.decode_id_list[ichannel] != -1))
                                {
                                    father_decode_id = nvr_device.father_decode_id;
                                    // An NVR child slot is stopped through its father's decode id
                                    // plus the favorite base, not through its own slot index. For
                                    // example, father 3 with favorite 0 gives 103.
                                    stream_index = father_decode_id + ((system_favorite_index + 1) * 100);
                                    StaticServer.playback_lib().playback_stop(stream_index);
                                }
                            }
                        } break;
                    }
                }
            }
        }

        try {
            // This blocks the calling thread for one second between the stop requests above and
            // the restart below.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        clean_display_imageView();
        PlaybackTime_textview.setText("");
        // Per-slot decode state is cleared for all 16 slots, so every restarted stream begins as
        // unconnected with no previous time.
        for(i = 0 ; i < 16 ; i++) {
            if (ui_imageView[i].getVisibility() != View.VISIBLE) {
                ui_imageView[i].setVisibility(View.VISIBLE);
            }
            if (wait_icon_flag[i]) {
                disable_wait_icon(i);
            }
            vloss_flag[i] = false;
            h264_connect_flag[i] = false;
            prev_playback_time[i] = 0;
            begin_decode_flag[i] = 0;
        }
        preview_textview.setVisibility(View.INVISIBLE);

        /*----- reload file list -----*/
        load_default_filelist(channel_index);

        show_hour_scrollview(channel_index, 1);

        /*----- start playback -----*/
        if(favorite_content_list.size() > 0) {
            for (i = 0; i < 16; i++) {
                int sequence = favorite_content_sequence_table[i];
                if (sequence != -1) {
                    int stream_index = (system_favorite_index + 1) * 100;
                    String CamID_ = (String) favorite_content_list.get(sequence).get(2);
                    int ichannel = (int) favorite_content_list.get(sequence).get(13);
                    int record_type = Integer.parseInt((String) favorite_content_list.get(sequence).get(5));
                    int decode_type = (Integer) favorite_content_list.get(sequence).get(39);

                    switch (record_type) {
                        case 3: {
                            if (nvr_father_table[i] != -1)
                            {
                                // This file-list id uses a factor of 100000, not the 100 used for
                                // stream_index. For example, favorite 0 and slot 2 give 100002,
                                // while the stream index would be 102.
                                StaticServer.playback_lib().get_filelist((system_favorite_index + 1) * 100000 + i);
                                int[] playback_P2P_channel_list = new int [32];
                                int[] playback_P2P_decode_id_list = new int [32];
                                for(int j=0;j<32;j++) {
                                    playback_P2P_channel_list[j] = 0;
                                    playback_P2P_decode_id_list[j] = 0;
                                }
                                if ((nvr_idx_table[i] != -1) && (nvr_device_list != null) && (nvr_idx_table[i] < nvr_device_list.size())) {
                                    NVRDeviceInfo nvr_device = nvr_device_list.get(nvr_idx_table[i]);
                                    for (int j = 0; j < 32; j++) {
                                        if(nvr_device.channel_list[j] != 0) {
                                            if(alarm_playback_mode == false) {
                                                // Outside alarm mode only NVR channels whose
                                                // favorite slot is in the same group of four as
                                                // channel_index are played. For example,
                                                // channel_index 5 is group 1, so only slots 4–7
                                                // count. In alarm mode every connected NVR channel
                                                // is played.
                                                if((favorite_content_channel_table[j] != -1) && (favorite_content_channel_table[j] / 4) == (channel_index / 4)) {
                                                    playback_P2P_channel_list[j] = nvr_device.channel_list[j];
                                                    playback_P2P_decode_id_list[j] = nvr_device.decode_id_list[j];
                                                }
                                            }
                                            else
                                            {
                                                playback_P2P_channel_list[j] = nvr_device.channel_list[j];
                                                playback_P2P_decode_id_list[j] = nvr_device.decode_id_list[j];
                                            }
                                        }
                                    }
                                }

                                String date;
                                String time;
                                date = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
                                // The hour is reduced modulo 24, so a slider time of 24:xx is sent
                                // as 00:xx.
                                time = String.format("%02d:%02d:%02d", playback_time.hour % 24, playback_time.min, playback_time.sec);
                                int res = fullhd_flag;
                                // When p2p_video_mode is 0, resolution 0 is requested whatever
                                // fullhd_flag holds.
                                if(p2p_video_mode == 0)
                                    res = 0;
                                P2P_channel = ichannel;
                                P2P_CamID = CamID_;
                                P2P2_Flag = decode_type;

                                // The shared P2P lists are overwritten with this slot's selection.
                                // Unselected entries stay 0 because the local arrays were zeroed.
                                for (int k = 0; k < 32; k++) {
                                    p2p_channel_list[k] = playback_P2P_channel_list[k];
                                    p2p_decode_id_list[k] = playback_P2P_decode_id_list[k];
                                }
                                p2p_server.P2P_get_nvr_filelist_short_format(this, CamID_, date, decode_type);
                                P2P_channel = ichannel;
                                p2p_server.P2P_playback_h264_mulit_ch(this, CamID_, ichannel, date, time, res, playback_P2P_channel_list, system_favorite_index, playback_P2P_decode_id_list, decode_type);
                            }
                        } break;
                        case 7: {
                            stream_index += i;
                            StaticServer.playback_lib().get_filelist(stream_index);
                            StaticServer.playback_lib().playback_start_time(stream_index, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                        } break;
                        case 2:
                        case 0: {
                            stream_index += i;
                            StaticServer.playback_lib().get_filelist(stream_index);
                            StaticServer.playback_lib().playback_start_time(stream_index, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                        } break;
                        case 9: {
                            stream_index += i;
                            StaticServer.playback_lib().get_filelist(stream_index);
                            StaticServer.playback_lib().playback_start_time(stream_index, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                        } break;
                        case 5: {
                            stream_index += i;
                            StaticServer.playback_lib().get_filelist(stream_index);
                            StaticServer.playback_lib().playback_start_time(stream_index, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
                        } break;
                        case 1: {
                            if (nvr_father_table[i] != -1)
                            {
                                stream_index += i;
                                StaticServer.playback_lib().get_filelist(stream_index);
                                int playback_channel_list[] = new int[32];
                                for (int k = 0; k < 32; k++) {
                                    playback_channel_list[k] = 0;
                                }
                                if ((nvr_idx_table[i] != -1) && (nvr_device_list != null) && (nvr_idx_table[i] < nvr_device_list.size())) {
                                    NVRDeviceInfo nvr_device = nvr_device_list.get(nvr_idx_table[i]);
                                    for (int j = 0; j < 32; j++) {
                                        if(nvr_device.channel_list[j] != 0) {
                                            if(alarm_playback_mode == false) {
                                                if((favorite_content_channel_table[j] != -1) && (favorite_content_channel_table[j] / 4) == (channel_index / 4)) {
                                                    playback_channel_list[j] = nvr_device.channel_list[j];
                                                }
                                            }
                                            else
                                            {
                                                    playback_channel_list[j] = nvr_device.channel_list[j];
                                            }
                                        }
                                    }
                                }
                                StaticServer.playback_lib().playback_start_time_mulit_ch(stream_index, playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec, fullhd_flag, playback_channel_list);
                            }
                        } break;
                    }
                }
            }
        }
    }
    void play_icon_slider_ValueChange() {
        int hour_padding = 0;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preview_textview.getLayoutParams();
        if(hour_scrollview != null) {
            hour_padding = hour_scrollview.getScrollX() / 2;
        }
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        if (screenSize.x > screenSize.y) {
            // The preview box is 256/1920 of the screen width on each side. For example, a width
            // of 1080 gives 144 px. Its left margin scales the slider progress across the travel
            // left after the box width.
            layoutParams.width = ScreenWidth * 256 / 1920;
            layoutParams.height = ScreenWidth * 256 / 1920;
            // Checking getMax() avoids a division by zero. When it is 0, leftMargin keeps its
            // previous value.
            if (play_icon_seekbar.getMax() > 0)
                layoutParams.leftMargin = play_icon_seekbar.getProgress() * (ScreenWidth - layoutParams.width) / play_icon_seekbar.getMax();
            layoutParams.topMargin = ScreenHeight - (ScreenWidth * (256 + 184) / 1920) - layoutParams.height;
        }
        else {
            layoutParams.width = ScreenWidth * 256 / 1920;
            layoutParams.height = ScreenWidth * 256 / 1920;
            if (play_icon_seekbar.getMax() > 0)
                layoutParams.leftMargin = play_icon_seekbar.getProgress() * (ScreenHeight - layoutParams.width) / play_icon_seekbar.getMax();
            // In portrait the top margin sits at the bottom of the video area. The video height is
            // ScreenHeight * H264Height / H264Width, so H264Width must be nonzero. For example,
            // 1920 * 1080 / 1920 gives 1080, and with ScreenWidth 1080 the top margin is 1080
            // minus the box height.
            layoutParams.topMargin = (ScreenHeight * H264Height / H264Width) + ((ScreenWidth - (ScreenHeight * H264Height / H264Width)) / 2) - layoutParams.height;
        }
        preview_textview.setLayoutParams(layoutParams);

        playback.hour = (play_icon_seekbar.getProgress() + hour_padding) / 60;
        playback.min = (play_icon_seekbar.getProgress() + hour_padding) % 60;
        playback.year = playback_time.year;
        playback.month = playback_time.month;
        playback.day = playback_time.day;
        /* hour 24 rolls over to the next day */
        if (playback.hour == 24)
        {
            int it;
            it = get_days(playback.year, playback.month);
            // Only an hour of exactly 24 advances the date. For example, December 31 becomes
            // January 1 of the next year.
            if (playback.day < it)
                playback.day++;
            else
            {
                playback.day = 1;
                if (playback.month < 12)
                    playback.month++;
                else
                {
                    playback.month = 1;
                    playback.year++;
                }
            }
        }
        // The preview bubble shows the hour modulo 24, so 24:10 appears as 0:10 on the advanced
        // date.
        preview_textview.setText(String.format("%d/%d\n%d:%02d", playback.month, playback.day, playback.hour % 24, playback.min));
        switch (time_format) {
            case 0: {
                search_textview.setText(String.format("%4d/%02d/%02d %02d:%02d:00", playback.year, playback.month, playback.day, playback.hour, playback.min));
            } break;
            case 2: {
                search_textview.setText(String.format("%02d/%02d/%4d %02d:%02d:00", playback.day, playback.month, playback.year, playback.hour, playback.min));
            } break;
            default:
            case 1: {
                search_textview.setText(String.format("%02d/%02d/%4d %02d:%02d:00", playback.month, playback.day, playback.year, playback.hour, playback.min));
            } break;
        }
    }

    void play_icon_slider_TouchDown() {
        // An active recording is stopped as soon as scrubbing begins.
        if(video_rec_flag)
            stop_record();
        preview_textview.setVisibility(View.VISIBLE);
        search_textview.setVisibility(View.VISIBLE);
    }
}
