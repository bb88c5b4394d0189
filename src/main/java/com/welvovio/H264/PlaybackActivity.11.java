package com.welvovio.H264;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.viewer.ipvideo.R;
import java.util.ArrayList;

/**
 * Playback screen. The shown methods change trick-play speed for the selected channel. They route
 * each speed change either to the local playback library or to the P2P server, depending on the
 * record type stored in that channel's favorite row.
 */
public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface {

    //video button
    Button video_pause_button;
    TextView video_speed_textview;
    boolean video_pause_flag;

    //multi channel
    int channel_index;

    //device
    P2PServer p2p_server;

    //favorite
    int system_favorite_index;
    ArrayList<ArrayList<Object>> favorite_content_list;
    /**
     * Maps a screen channel to its row in favorite_content_list, or -1 when the slot is empty.
     */
    int[] favorite_content_sequence_table;
    /**
     * Indexed by NVR channel slot (0 to 31). Holds the screen channel showing it, or -1.
     */
    int[] favorite_content_channel_table;

    //nvr
    int[] nvr_idx_table;
    /**
     * -1 means the channel has no entry. Any other value makes the channel use its own playback
     * id.
     */
    int[] nvr_father_table;
    ArrayList<NVRDeviceInfo> nvr_device_list;
    /**
     * When true, every active NVR channel follows a speed change, not only those in the current
     * group of four.
     */
    boolean alarm_playback_mode;

    //rec & speed
    boolean video_rec_flag;
    /**
     * Forward multiplier. 1 means normal speed, and the other values used are 2, 4, 8, 16 and 32.
     */
    int ff_speed;
    /**
     * Reverse multiplier, positive. 1 means normal speed. It is negated only when passed to the
     * playback library.
     */
    int fr_speed;

    /**
     * Reverse button. If fast forward is active, the first press only returns to 1x and leaves
     * fr_speed as it is. Otherwise each press steps the reverse speed up. So pressing the opposite
     * direction always passes through normal speed before reversing.
     */
    void video_fr_button_click() {
        //stop rec
        if (video_rec_flag) {
            // Recording is stopped before any speed change, so a recording never continues across
            // a speed switch.
            stop_record();
        }
        //fast backward

        if (ff_speed != 1) {
            // Only the forward speed is reset here, and 1 means normal speed.
            ff_speed = 1;
            //play by speed
            int content_index = favorite_content_sequence_table[channel_index];
            // -1 marks a channel with no favorite row. The size check also covers a sequence table
            // that refers past the end of the list.
            if (content_index != -1 && content_index < favorite_content_list.size()) {
                // Row layout relied on here: index 2 holds the device uid, 5 the record type, 13
                // the logical channel and 39 the device type. The casts fail if a row stores other
                // types there.
                String record_uid = (String) (favorite_content_list.get(content_index).get(2));
                int record_dev_type = (int) (favorite_content_list.get(content_index).get(39));
                int logic_channel_index = (int) (favorite_content_list.get(content_index).get(13));
                // The record type is stored as a String. A non-numeric value throws
                // NumberFormatException before any speed is sent. Types other than 0 to 3 send
                // nothing, but the button and text below still update.
                int record_type = Integer.parseInt((String) (favorite_content_list.get(content_index).get(5)));
                switch (record_type) {
                    case 0:
                        // The playback id packs the favorite set and the screen channel into one
                        // int. For example, system_favorite_index 0 and channel_index 3 give 103,
                        // and index 2 with channel 7 gives 307. Ids stay distinct only while
                        // channel_index is below 100.
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);
                        break;
                    case 1:
                        // A channel with an entry in nvr_father_table is driven by its own id.
                        // Otherwise it is looked up as a child of an NVR device, and the command
                        // goes to that device's shared decode stream.
                        if (nvr_father_table[channel_index] != -1) {
                            StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {

                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            // decode_id_list has 32 slots, so logic_channel_index must be
                            // non-negative here. A value of 32 or more skips the speed change
                            // silently. A value of -1 in decode_id_list means the channel is not
                            // decoded, and nothing is sent.
                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                // The speed applies to the parent decode stream, so every child
                                // channel decoded through it changes speed together.
                                int video_content_index = temp_nvr_device.father_decode_id;
                                StaticServer.playback_lib().playback_speed(video_content_index + (system_favorite_index + 1) * 100, ff_speed);
                            }
                        }
                        break;
                    case 2:
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);
                        break;
                    case 3:
                        if (nvr_father_table[channel_index] != -1) {
                            // Per-channel mask for the multi-channel command. Slot i holds the
                            // device's channel_list[i] when that channel should follow the speed
                            // change, and 0 otherwise.
                            int[] set_playback_channel = new int[32];
                            for (int i = 0; i < 32; i++) {
                                set_playback_channel[i] = 0;
                            }
                            if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }
                            }
                            // This is sent even when the NVR lookup above failed, in which case
                            // the mask stays all zero.
                            p2p_server.set_video_ff_mulit_ch(this, record_uid, logic_channel_index, ff_speed, set_playback_channel, record_dev_type);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {

                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int[] set_playback_channel = new int[32];
                                for (int i = 0; i < 32; i++) {
                                    set_playback_channel[i] = 0;
                                }
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }

                                p2p_server.set_video_ff_mulit_ch(this, record_uid, logic_channel_index, ff_speed, set_playback_channel, record_dev_type);
                            }
                        }
                        break;
                }
            }
            // Back at normal speed: the speed label is cleared and the pause flag is reset.
            video_pause_button.setBackgroundResource(R.drawable.stop_white);
            video_speed_textview.setText("");
            video_pause_flag = false;
        } else {
            // Reverse speeds cycle 1→2→4→8→16→32 and then wrap to 2. Any other value has no case,
            // so it stays unchanged and is sent as it is.
            switch (fr_speed) {

                case 32:
                    fr_speed = 2;
                    break;
                case 16:
                    fr_speed = 32;
                    break;
                case 8:
                    fr_speed = 16;
                    break;
                case 4:
                    fr_speed = 8;
                    break;
                case 2:
                    fr_speed = 4;
                    break;
                case 1:
                    fr_speed = 2;
                    break;

            }
            // The label shows the new reverse speed, for example "4x <<".
            video_speed_textview.setText(fr_speed + "x <<");
            //play by speed
            int content_index = favorite_content_sequence_table[channel_index];
            if (content_index != -1 && content_index < favorite_content_list.size()) {
                String record_uid = (String) (favorite_content_list.get(content_index).get(2));
                int record_dev_type = (int) (favorite_content_list.get(content_index).get(39));
                int logic_channel_index = (int) (favorite_content_list.get(content_index).get(13));
                int record_type = Integer.parseInt((String) (favorite_content_list.get(content_index).get(5)));
                switch (record_type) {
                    case 0:
                        // The playback library takes reverse speed as a negative number. For
                        // example, fr_speed 4 is sent as -4.
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed * -1);
                        break;
                    case 1:
                        if (nvr_father_table[channel_index] != -1) {
                            StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed * -1);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {

                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int video_content_index = temp_nvr_device.father_decode_id;
                                StaticServer.playback_lib().playback_speed(video_content_index + (system_favorite_index + 1) * 100, fr_speed * -1);
                            }
                        }
                        break;
                    case 2:
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed * -1);
                        break;
                    case 3:
                        if (nvr_father_table[channel_index] != -1) {
                            int[] set_playback_channel = new int[32];
                            for (int i = 0; i < 32; i++) {
                                set_playback_channel[i] = 0;
                            }
                            if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }
                            }
                            // The P2P call gets the positive fr_speed. Direction is carried by
                            // calling the fr method instead of the ff one.
                            p2p_server.set_video_fr_mulit_ch(this, record_uid, logic_channel_index, fr_speed, set_playback_channel, record_dev_type);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {

                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int[] set_playback_channel = new int[32];
                                for (int i = 0; i < 32; i++) {
                                    set_playback_channel[i] = 0;
                                }
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }
                                p2p_server.set_video_fr_mulit_ch(this, record_uid, logic_channel_index, fr_speed, set_playback_channel, record_dev_type);
                            }
                        }
                        break;
                }
            }
            // While a reverse speed is active, the pause button shows the play icon and
            // video_pause_flag is true.
            video_pause_button.setBackgroundResource(R.drawable.play_white);
            video_pause_flag = true;
        }
    }

    /**
     * Forward button, the mirror of the reverse button. If reverse is active, the first press only
     * returns to 1x. Later presses step the forward speed.
     */
    void video_ff_button_click() {
        //stop rec
        if (video_rec_flag) {
            stop_record();
        }
        //fast forward
        if (fr_speed != 1) {

            // Only the reverse speed is reset here, and 1 means normal speed.
            fr_speed = 1;
            //play by speed
            int content_index = favorite_content_sequence_table[channel_index];


            if (content_index != -1 && content_index < favorite_content_list.size()) {
                String record_uid = (String) (favorite_content_list.get(content_index).get(2));
                int record_dev_type = (int) (favorite_content_list.get(content_index).get(39));
                int logic_channel_index = (int) (favorite_content_list.get(content_index).get(13));
                int record_type = Integer.parseInt((String) (favorite_content_list.get(content_index).get(5)));

                switch (record_type) {
                    case 0:
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed);
                        break;
                    case 1:
                        if (nvr_father_table[channel_index] != -1) {
                            StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int video_content_index = temp_nvr_device.father_decode_id;
                                StaticServer.playback_lib().playback_speed(video_content_index + (system_favorite_index + 1) * 100, fr_speed);
                            }
                        }
                        break;
                    case 2:
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed);
                        break;
                    case 3:
                        if (nvr_father_table[channel_index] != -1) {
                            int[] set_playback_channel = new int[32];
                            for (int i = 0; i < 32; i++) {
                                set_playback_channel[i] = 0;
                            }
                            if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }
                            }
                            p2p_server.set_video_ff_mulit_ch(this, record_uid, logic_channel_index, ff_speed, set_playback_channel, record_dev_type);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int[] set_playback_channel = new int[32];
                                for (int i = 0; i < 32; i++) {
                                    set_playback_channel[i] = 0;
                                }
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }
                                p2p_server.set_video_ff_mulit_ch(this, record_uid, logic_channel_index, ff_speed, set_playback_channel, record_dev_type);
                            }
                        }
                        break;
                }
            }
            // Back at normal speed: the speed label is cleared and the pause flag is reset.
            video_pause_button.setBackgroundResource(R.drawable.play_white);
            video_speed_textview.setText("");
            video_pause_flag = false;
        } else {
            switch (ff_speed) {

                // Every value without a case, including 32, restarts at 2. So forward speeds cycle
                // 2→4→8→16→32→2.
                default:
                    ff_speed = 2;
                    break;
                case 16:
                    ff_speed = 32;
                    break;
                case 8:
                    ff_speed = 16;
                    break;
                case 4:
                    ff_speed = 8;
                    break;
                case 2:
                    ff_speed = 4;
                    break;
                case 1:
                    ff_speed = 2;
                    break;


            }
            // The label shows the new forward speed, for example "8x >>".
            video_speed_textview.setText(ff_speed + "x >>");
            //play by speed
            int content_index = favorite_content_sequence_table[channel_index];
            if (content_index != -1 && content_index < favorite_content_list.size()) {
                String record_uid = (String) (favorite_content_list.get(content_index).get(2));
                int record_dev_type = (int) (favorite_content_list.get(content_index).get(39));
                int logic_channel_index = (int) (favorite_content_list.get(content_index).get(13));
                int record_type = Integer.parseInt((String) (favorite_content_list.get(content_index).get(5)));

                switch (record_type) {
                    case 0:
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);
                        break;
                    case 1:
                        if (nvr_father_table[channel_index] != -1) {
                            StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);

                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int video_content_index = temp_nvr_device.father_decode_id;
                                StaticServer.playback_lib().playback_speed(video_content_index + (system_favorite_index + 1) * 100, ff_speed);
                            }
                        }
                        break;
                    case 2:
                        StaticServer.playback_lib().playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);
                        break;
                    case 3:
                        if (nvr_father_table[channel_index] != -1) {
                            int[] set_playback_channel = new int[32];
                            for (int i = 0; i < 32; i++) {
                                set_playback_channel[i] = 0;
                            }
                            if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }
                            }
                            p2p_server.set_video_ff_mulit_ch(this, record_uid, logic_channel_index, ff_speed, set_playback_channel, record_dev_type);
                        } else if (nvr_idx_table[channel_index] != -1 && nvr_device_list != null && nvr_idx_table[channel_index] < nvr_device_list.size()) {

                            NVRDeviceInfo temp_nvr_device = nvr_device_list.get(nvr_idx_table[channel_index]);

                            if (logic_channel_index < 32 && temp_nvr_device.decode_id_list[logic_channel_index] != -1) {
                                int[] set_playback_channel = new int[32];
                                for (int i = 0; i < 32; i++) {
                                    set_playback_channel[i] = 0;
                                }
                                for (int i = 0; i < 32; i++) {
                                    if (temp_nvr_device.channel_list[i] != 0) {
                                        if (alarm_playback_mode) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        } else if (favorite_content_channel_table[i] != -1 && favorite_content_channel_table[i] / 4 == channel_index / 4) {
                                            set_playback_channel[i] = temp_nvr_device.channel_list[i];
                                        }
                                    }
                                }

                                p2p_server.set_video_ff_mulit_ch(this, record_uid, logic_channel_index, ff_speed, set_playback_channel, record_dev_type);
                            }
                        }
                        break;
                }
            }
            // While a forward speed is active, the pause button shows the play icon and
            // video_pause_flag is true.
            video_pause_button.setBackgroundResource(R.drawable.play_white);
            video_pause_flag = true;
        }
    }
}
