package com.welvovio.H264;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewer.ipvideo.R;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Playback screen that drives pause, resume, speed reset, speaker and snapshot for the selected
 * channel. Stream ids sent to the playback library are channel_index + (system_favorite_index + 1)
 * * 100. For example, channel 5 in favorite 0 gives 105, and in favorite 2 gives 305, so ids stay
 * distinct only while channel_index is below 100.
 */
public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface {
    boolean x2_capture_flag;
    boolean video_pause_flag;
    /**
     * 1 is normal speed. Any other value means fast-forward is active, and the next pause tap
     * resets it.
     */
    int ff_speed; // fast-forward
    /**
     * 1 is normal speed. Any other value means fast-rewind is active, and the next pause tap
     * resets it.
     */
    int fr_speed; // fast-rewind
    boolean speaker_enable_flag;
    boolean capture_alert_flag;
    boolean video_rec_flag;
    AudioManager audioManager;
    SoundPool CamerasoundPool;
    int capture_alert_id;
    /**
     * When true, type 3 pause and resume cover every channel the NVR lists, not only the current
     * block of four.
     */
    boolean alarm_playback_mode;

    /**
     * Switches audio for the four stream slots 0 to 3 and updates the speaker icon. Turning off
     * sets AudioPauseFlag before pausing the slots; turning on resumes the slots before clearing
     * it.
     */
    void set_speaker(boolean onoff) {
        if (!onoff) {
            speaker_enable_flag = false;
            speaker_button.setBackgroundResource(R.drawable.sound_off_white_2);
            set_speaker_off();
            for (int i = 0; i < 4; i++) {
                StaticServer.PauseAudio(i);
            }
        } else {
            speaker_enable_flag = true;
            speaker_button.setBackgroundResource(R.drawable.sound_off_blue_2);
            for (int i = 0; i < 4; i++) {
                StaticServer.ResumeAudio(i);
            }
            set_speaker_on();
        }
    }

    /**
     * Order matters here. An active fast-forward is cancelled first, then an active fast-rewind,
     * and only when both speeds are 1 does the tap toggle pause. Any running recording is stopped
     * before any of these. Each branch returns, so one tap never both resets speed and toggles
     * pause.
     */
    void video_pause_button_click() {
        int content_index;
        int NVR24_ch_index;
        String devicename;
        int x2_param;
        int video_channel;
        int ch_idx;

        if (video_rec_flag == true) {
            stop_record();
        }

        video_speed_textview.setText("");
        // A speed other than 1 means fast-forward is running. It is reset to 1 and normal playback
        // resumed, leaving the screen in the playing state.
        if (ff_speed != 1) {
            ff_speed = 1;

            // -1 marks a slot with no favorite content. That case, and an index past the end of
            // the list, only show the playing state and tell no server.
            content_index = favorite_content_sequence_table[channel_index];
            if (content_index == -1) {
                video_pause_button.setBackgroundResource(R.drawable.stop_white);
                video_pause_flag = false;
                return;
            }

            if (content_index >= favorite_content_list.size()) {
                video_pause_button.setBackgroundResource(R.drawable.stop_white);
                video_pause_flag = false;
                return;
            }

            // Row layout read here: 2 is the device name, 5 the content type as a numeric string,
            // 13 the video channel, 39 the x2 parameter. A non-numeric type makes parseInt throw
            // NumberFormatException. A type outside 0 to 3 matches no case, so only the button
            // state changes.
            devicename = (String) favorite_content_list.get(content_index).get(2);
            x2_param = ((Integer) favorite_content_list.get(content_index).get(39));
            video_channel = ((Integer) favorite_content_list.get(content_index).get(13));
            ch_idx = video_channel;

            int content_type = Integer.parseInt((String) favorite_content_list.get(content_index).get(5));
            switch (content_type) {
                case 1:
                    // For type 1, a channel with an nvr_father_table entry is addressed by its own
                    // index. Otherwise the stream is addressed through the NVR's father_decode_id,
                    // and only when this channel has a decode id on that device.
                    if (nvr_father_table[channel_index] != -1) {
                        StaticServer.playback_lib().
                                playback_playing(channel_index + (system_favorite_index + 1) * 100);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                // The bound keeps ch_idx inside the 32-entry decode_id_list.
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    NVR24_ch_index = devInfo.father_decode_id;
                                    StaticServer.playback_lib().
                                            playback_playing(NVR24_ch_index + (system_favorite_index + 1) * 100);
                                }
                            }
                        }
                    }
                    break;
                case 0:
                case 2:
                    // ff_speed was just set to 1, so this asks for normal speed rather than the
                    // previous fast rate.
                    StaticServer.playback_lib().
                            playback_speed(channel_index + (system_favorite_index + 1) * 100, ff_speed);

                    break;
                case 3:
                    if (nvr_father_table[channel_index] != -1) {
                        // Type 3 sends one mask of 32 slots, one per NVR channel. Each slot
                        // carries the channel_list value of a channel to act on, and slots left at
                        // 0 are not included.
                        int channel_bitwise[] = new int[32];
                        for (int KK = 0; KK < 32; KK++)
                            channel_bitwise[KK] = 0;

                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                // ch_idx is reused as the loop counter, so after this loop it no
                                // longer holds video_channel.
                                for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                    if (devInfo.channel_list[ch_idx] != 0) {
                                        // In alarm playback every channel the device lists is
                                        // included. Otherwise only channels whose favorite slot
                                        // lies in the same block of four as channel_index qualify.
                                        // With channel_index 6, slots 4 to 7 match (6 / 4 == 1)
                                        // and slot 3 does not.
                                        if (alarm_playback_mode == true) {
                                            channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                        } else {
                                            if (favorite_content_channel_table[ch_idx] != -1) {
                                                if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                    channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // This is sent even when the device lookup above fails, in which case the
                        // mask is all zeros.
                        p2p_server.set_video_resume_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                // Without a father entry, the mask is built and sent only when
                                // this channel has a decode id on the NVR; otherwise nothing goes
                                // out.
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    int channel_bitwise[] = new int[32];
                                    for (int KK = 0; KK < 32; KK++)
                                        channel_bitwise[KK] = 0;

                                    for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                        if (devInfo.channel_list[ch_idx] != 0) {
                                            if (alarm_playback_mode == true) {
                                                channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                            } else {
                                                if (favorite_content_channel_table[ch_idx] != -1) {
                                                    if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                        channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    p2p_server.set_video_resume_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                                }
                            }
                        }
                    }
                    break;
            }

            video_pause_button.setBackgroundResource(R.drawable.stop_white);
            video_pause_flag = false;
            return;
        }
        // Same reset as the fast-forward branch, applied to fast-rewind. Speed 1 is normal
        // playback.
        if (fr_speed != 1) {
            fr_speed = 1;

            content_index = favorite_content_sequence_table[channel_index];
            if (content_index == -1) {
                video_pause_button.setBackgroundResource(R.drawable.stop_white);
                video_pause_flag = false;
                return;
            }

            if (content_index >= favorite_content_list.size()) {
                video_pause_button.setBackgroundResource(R.drawable.stop_white);
                video_pause_flag = false;
                return;
            }

            devicename = (String) favorite_content_list.get(content_index).get(2);
            x2_param = ((Integer) favorite_content_list.get(content_index).get(39));
            video_channel = ((Integer) favorite_content_list.get(content_index).get(13));
            ch_idx = video_channel;

            int content_type = Integer.parseInt((String) favorite_content_list.get(content_index).get(5));
            switch (content_type) {
                case 1:
                    if (nvr_father_table[channel_index] != -1) {
                        StaticServer.playback_lib().
                                playback_playing(channel_index + (system_favorite_index + 1) * 100);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    NVR24_ch_index = devInfo.father_decode_id;
                                    StaticServer.playback_lib().
                                            playback_playing(NVR24_ch_index + (system_favorite_index + 1) * 100);
                                }
                            }
                        }
                    }
                    break;
                case 0:
                case 2:
                    StaticServer.playback_lib().
                            playback_speed(channel_index + (system_favorite_index + 1) * 100, fr_speed);

                    break;
                case 3:
                    if (nvr_father_table[channel_index] != -1) {
                        int channel_bitwise[] = new int[32];
                        for (int KK = 0; KK < 32; KK++)
                            channel_bitwise[KK] = 0;

                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                    if (devInfo.channel_list[ch_idx] != 0) {
                                        if (alarm_playback_mode == true) {
                                            channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                        } else {
                                            if (favorite_content_channel_table[ch_idx] != -1) {
                                                if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                    channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        p2p_server.set_video_resume_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    int channel_bitwise[] = new int[32];
                                    for (int KK = 0; KK < 32; KK++)
                                        channel_bitwise[KK] = 0;

                                    for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                        if (devInfo.channel_list[ch_idx] != 0) {
                                            if (alarm_playback_mode == true) {
                                                channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                            } else {
                                                if (favorite_content_channel_table[ch_idx] != -1) {
                                                    if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                        channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    p2p_server.set_video_resume_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                                }
                            }
                        }
                    }
                    break;
            }

            video_pause_button.setBackgroundResource(R.drawable.stop_white);
            video_pause_flag = false;
            return;
        }

        // The button and flag flip before the content lookup, so the icon changes even when the
        // slot has no content and nothing is sent.
        if (video_pause_flag) {
            video_pause_button.setBackgroundResource(R.drawable.stop_white);
            video_pause_flag = false;

            content_index = favorite_content_sequence_table[channel_index];
            if (content_index == -1) {
                return;
            }

            if (content_index >= favorite_content_list.size())
                return;

            devicename = (String) favorite_content_list.get(content_index).get(2);
            x2_param = ((Integer) favorite_content_list.get(content_index).get(39));
            video_channel = ((Integer) favorite_content_list.get(content_index).get(13));
            ch_idx = video_channel;

            int content_type = Integer.parseInt((String) favorite_content_list.get(content_index).get(5));
            switch (content_type) {
                case 1:
                    if (nvr_father_table[channel_index] != -1) {
                        StaticServer.playback_lib().
                                playback_playing(channel_index + (system_favorite_index + 1) * 100);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    NVR24_ch_index = devInfo.father_decode_id;
                                    StaticServer.playback_lib().
                                            playback_playing(NVR24_ch_index + (system_favorite_index + 1) * 100);
                                }
                            }
                        }
                    }
                    break;
                case 0:
                case 2:
                    // Resuming a paused type 0 or 2 stream uses playback_playing, not
                    // playback_speed as the speed resets above do.
                    StaticServer.playback_lib().
                            playback_playing(channel_index + (system_favorite_index + 1) * 100);
                    break;
                case 3:
                    if (nvr_father_table[channel_index] != -1) {
                        int channel_bitwise[] = new int[32];
                        for (int KK = 0; KK < 32; KK++)
                            channel_bitwise[KK] = 0;

                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                    if (devInfo.channel_list[ch_idx] != 0) {
                                        if (alarm_playback_mode == true) {
                                            channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                        } else {
                                            if (favorite_content_channel_table[ch_idx] != -1) {
                                                if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                    channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        p2p_server.set_video_resume_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    int channel_bitwise[] = new int[32];
                                    for (int KK = 0; KK < 32; KK++)
                                        channel_bitwise[KK] = 0;

                                    for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                        if (devInfo.channel_list[ch_idx] != 0) {
                                            if (alarm_playback_mode == true) {
                                                channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                            } else {
                                                if (favorite_content_channel_table[ch_idx] != -1) {
                                                    if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                        channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    p2p_server.set_video_resume_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                                }
                            }
                        }
                    }
                    break;
            }
        } else {
            // Pausing switches the icon to play and sets the flag that makes the next tap resume.
            video_pause_button.setBackgroundResource(R.drawable.play_white);
            video_pause_flag = true;

            content_index = favorite_content_sequence_table[channel_index];
            if (content_index == -1) {
                return;
            }

            if (content_index >= favorite_content_list.size())
                return;

            devicename = (String) favorite_content_list.get(content_index).get(2);
            x2_param = ((Integer) favorite_content_list.get(content_index).get(39));
            video_channel = ((Integer) favorite_content_list.get(content_index).get(13));
            ch_idx = video_channel;

            int content_type = Integer.parseInt((String) favorite_content_list.get(content_index).get(5));
            switch (content_type) {
                case 1:
                    if (nvr_father_table[channel_index] != -1) {
                        StaticServer.playback_lib().
                                playback_pause(channel_index + (system_favorite_index + 1) * 100);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    NVR24_ch_index = devInfo.father_decode_id;
                                    StaticServer.playback_lib().
                                            playback_pause(NVR24_ch_index + (system_favorite_index + 1) * 100);
                                }
                            }
                        }
                    }
                    break;
                case 0:
                case 2:
                    StaticServer.playback_lib().
                            playback_pause(channel_index + (system_favorite_index + 1) * 100);
                    break;
                case 3:
                    if (nvr_father_table[channel_index] != -1) {
                        int channel_bitwise[] = new int[32];
                        for (int KK = 0; KK < 32; KK++)
                            channel_bitwise[KK] = 0;

                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                    if (devInfo.channel_list[ch_idx] != 0) {
                                        if (alarm_playback_mode == true) {
                                            channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                        } else {
                                            if (favorite_content_channel_table[ch_idx] != -1) {
                                                if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                    channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Type 3 pauses go through the P2P server with the same channel mask rules
                        // as resume.
                        p2p_server.set_video_pause_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                    } else {
                        if ((nvr_idx_table[channel_index] != -1) && (nvr_device_list != null)) {
                            if (nvr_idx_table[channel_index] < nvr_device_list.size()) {
                                NVRDeviceInfo devInfo = nvr_device_list.get(nvr_idx_table[channel_index]);
                                if (ch_idx < 32 && devInfo.decode_id_list[ch_idx] != -1) {
                                    int channel_bitwise[] = new int[32];
                                    for (int KK = 0; KK < 32; KK++)
                                        channel_bitwise[KK] = 0;

                                    for (ch_idx = 0; ch_idx < 32; ch_idx++) {
                                        if (devInfo.channel_list[ch_idx] != 0) {
                                            if (alarm_playback_mode == true) {
                                                channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                            } else {
                                                if (favorite_content_channel_table[ch_idx] != -1) {
                                                    if ((favorite_content_channel_table[ch_idx] / 4) == (channel_index / 4)) {
                                                        channel_bitwise[ch_idx] = devInfo.channel_list[ch_idx];
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    p2p_server.set_video_pause_mulit_ch(PlaybackActivity.this, devicename, video_channel, channel_bitwise, x2_param);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * AudioPauseFlag true means audio is muted; false means it plays.
     */
    void set_speaker_on() {
        AudioPauseFlag = false;
    }

    void set_speaker_off() {
        AudioPauseFlag = true;
    }

    Handler capture_timer;

    private Runnable CaptureTimer;

    /**
     * Takes a snapshot of the current channel: disables and dims the button, plays the shutter
     * sound and writes a JPEG of the shown frame. The button is re-enabled by
     * CaptureButtonEnableTimer, posted 1000 ms later.
     */
    void capture_button_click() {
        capture_button.setEnabled(false);
        capture_button.setAlpha(ptz_alpha_value);
        // While recording, the capture overlay is not shown and its timer is not started.
        if (video_rec_flag == false) {
            capture_imageview.setVisibility(View.VISIBLE);
        }

        if (x2_capture_flag == false) {
            x2_capture_flag = true;
        }

        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        // Created once and reused. maxStreams 1 means at most one shutter sound plays at a time.
        if (CamerasoundPool == null) {
            CamerasoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        // The sound is loaded only on the first capture; later taps replay the stored id.
        if (capture_alert_flag == false) {
            capture_alert_flag = true;
            capture_alert_id = CamerasoundPool.load(this, R.raw.camera_click, 1);
        }
        CamerasoundPool.play(capture_alert_id, 1, 1, 0, 0, 1);

        int video_width = StaticServer.StreamServerGetImageWidth(channel_index, 0);
        int video_height = StaticServer.StreamServerGetImageHeight(channel_index, 0);
        Bitmap bitmap = null;
        // Flag values 1 and 2 both allow reading a frame. Any other value leaves bitmap null, and
        // no file is written. The view is picked by channel_index % 4, so channel 6 uses view 2.
        if (begin_decode_flag[channel_index] == 1) {
            if (video_width > 0 && video_height > 0) {   // 確定有解析度才執行。
                bitmap = display_imageView[channel_index % 4].getBitmap(video_width, video_height);
            }
        } else if (begin_decode_flag[channel_index] == 2) {
            if (video_width > 0 && video_height > 0) {   // 確定有解析度才執行。
                bitmap = display_imageView[channel_index % 4].getBitmap(video_width, video_height);
            }
        }
        if (bitmap != null) {
            try {
                // JPEG at quality 100. Write errors are printed and dropped, so a failed save does
                // not stop the timers below.
                FileOutputStream out = new FileOutputStream(get_capture_path());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (video_rec_flag == false) { // 如果不是錄影狀態再開拍照定時器。
            // Removing before posting keeps a single pending callback when the button is tapped
            // again within the second.
            capture_timer.removeCallbacks(CaptureTimer);
            capture_timer.postDelayed(CaptureTimer, 1000);
        }

        // Same single-pending rule for the re-enable callback, so the 1000 ms counts from the
        // latest tap.
        capture_button_enable_timer.removeCallbacks(CaptureButtonEnableTimer);
        capture_button_enable_timer.postDelayed(CaptureButtonEnableTimer, 1000);
    }

    Handler capture_button_enable_timer;
    private Runnable CaptureButtonEnableTimer;

    boolean AudioPauseFlag;
    ArrayList<NVRDeviceInfo> nvr_device_list;
    int[] nvr_father_table;
    int[] nvr_idx_table;
    ArrayList<ArrayList<Object>> favorite_content_list;
    int[] favorite_content_sequence_table;
    int[] favorite_content_channel_table;
    float ptz_alpha_value;
    int[] begin_decode_flag;

    TextView video_speed_textview;

    P2PServer p2p_server;
    int system_favorite_index;
    Button speaker_button;
    Button video_pause_button;
    Button capture_button;
    H264TextureView display_imageView[];
    ImageView capture_imageview;

    int channel_index;
}
