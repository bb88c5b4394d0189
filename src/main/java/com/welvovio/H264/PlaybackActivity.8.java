package com.welvovio.H264;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.os.Message;
import android.view.Surface;
import android.widget.TextView;

import com.viewer.ipvideo.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Playback screen. It takes event, video, audio and YUV callbacks for up to 16 channels of the
 * current favorite and decodes the shown page into four display slots.
 */
@SuppressWarnings("deprecation")
public class PlaybackActivity extends Activity
        implements X2LibInterface, P2PNVRInterface,
        StreamServerInterface, H264CalendarInterface {

    boolean WhileFlag;                      // false 時不處理回呼資料
    boolean p2p_busy_flag;                  // P2P 忙線中

    int view_number;                        // 視窗顯示數

    H264TextureView display_imageView[];    // 視訊播放 View
    Surface display_surface[];              // 視訊播放 Surface
    boolean[] h264_connect;                 // H264 視訊連線
    boolean[] h264_connect_flag;            // H264 視訊連線(確認連線)
    boolean[] snap_first_flag;              // 第一次取得影像
    boolean[] connect_success_flag;         // 已收到視訊資料

    int[] begin_decode_flag;                // 開始解視訊

    //--- P2P 遠端連線 ---
    int p2p_progress;                       // P2P 進度
    long[] prev_playback_time;              // 上次顯示的回放時間
    int p2p_error_code;                     // P2P 錯誤碼

    int P2P_channel;                        // 頻道編號
    int[] p2p_channel_list;                 // 回放連線頻道
    int[] p2p_decode_id_list;               // 連線編號清單
    String P2P_CamID;                       // P2P 裝置 ID
    int p2p_video_mode;                     // P2P 畫質
    int p2p_connect_error_count;            // P2P 連線異常發生回數

    int cam_audio_rate;                     // 聲音採樣頻率
    boolean AudioPauseFlag;                 // 暫停解音訊

    ArrayList<NVRDeviceInfo> nvr_device_list;   // NVR 子機清單
    H264Date playback_time;                     // 回放時間

    int picker_year, picker_month, picker_day;  // 月曆回傳資料
    int picker_hourOfDay, picker_minute;

    /**
     * -1 when the channel is not an NVR sub-device.
     */
    int[] nvr_idx_table;                        // NVR 子機資料索引

    int time_format;                            // 時間格式

    int yuv_image_width, yuv_image_height;

    int fullhd_flag;                            // Full HD 旗標

    // --- 我的最愛 ---
    int system_favorite_index;                          // 系統我的最愛索引
    ArrayList<ArrayList<Object>> favorite_content_list; // System.My Favorite 連線內容
    /**
     * -1 when the channel has no favorite entry.
     */
    int[] favorite_content_sequence_table;              // 最愛連線的索引表

    // --- 錄影 ---
    boolean VideoRecFlag;
    boolean VideoRecEndFlag;
    boolean[] VideoLock;

    ViewStatusHandler[] view_status_handler;    // 顯示狀態 Handler
    VlossHandler[] vloss_handler;               // 視訊遺失 Handler
    UIHandler ui_handler;                       // UI Handler

    int H264DecodeMode;                 // 0 時不解碼

    int channel_index;                  // 視窗編號

    boolean p2p_offline_flag;

    int video_rec_mode;

    P2PServer p2p_server;               // p2p 連線
    P2PNVRInterface p2p_interface;

    TextView search_textview;
    TextView PlaybackTime_textview;

    private Runnable CloseP2pMsg;


    @Override
    public void x2lib_DoEventCallFunction(long nCam, int index, int wparam, byte[] lparam) {

        /*
         * nCam : 裝置頻道編號
         * index : 訊息類型(message type)
         * wparam : 資料長度
         * lparam : 回傳資料
         */
        if (WhileFlag == false)
            return;

        int channel_index;
        // Above 100000 the channel is the last five digits, otherwise the last two. For example,
        // 300005 and 305 both give channel 5. Channels 16 and up are ignored.
        if (nCam > 100000)
            channel_index = (int) (nCam % 100000);
        else
            channel_index = (int) (nCam % 100);

        if (channel_index >= 16)
            return;

        switch (index) {
            default:
                break;

            case -268435453: { // 訊號中斷
                // --- 訊號遺失 ---
                show_vloss(channel_index);
                // Only one loss timeout per channel is pending, and each new loss event restarts
                // the 30 s delay.
                vloss_handler[channel_index].removeMessages(1);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = channel_index;
                vloss_handler[channel_index].sendMessageDelayed(msg, 30000L);
            }
            break;

            // --- P2P 連線進度 ---
            case 3:
                this.p2p_progress = 25;
                break;
            case 5:
                if (this.p2p_progress < 75)
                    this.p2p_progress += 5;
                break;
            case 9:
                if (this.p2p_progress < 50)
                    this.p2p_progress = 50;
                break;
            case 11:
                this.p2p_progress = 75;
                break;
            case 10:
                this.p2p_progress = 75;
                break;
            case 12:            // P2P Offline
                this.p2p_offline_flag = true;
                break;
            case 13:
                this.p2p_busy_flag = true;
                break;
            case 2:
                this.p2p_error_code = 2;
                break;

            case 2564: {        // 檔案清單
                if (StaticServer.playback_lib() != null) {
                    this.p2p_progress = 100;
                    CloseP2pMsg();
                    // The playback key is channel + (system_favorite_index + 1) * 100. For
                    // example, index 2 and channel 5 give 305.
                    StaticServer.playback_lib().set_filelist(channel_index + (this.system_favorite_index + 1) * 100, lparam, wparam);
                }
                if (channel_index == this.channel_index) {
                    int server_type, table_index;
                    String location;

                    H264BackupData backup = null;
                    // Read before the -1 check but used only after it.
                    table_index = this.favorite_content_sequence_table[channel_index];

                    // 取得最後一筆資料的結束時間
                    if (favorite_content_sequence_table[channel_index] != -1) {
                        // Entry 5 is the server type as a numeric string (parseInt throws
                        // otherwise), and entry 2 is the location. Type 4 has no backup data, so
                        // its time is never clamped.
                        server_type = Integer.parseInt((String) this.favorite_content_list.get(table_index).get(5));
                        location = (String) this.favorite_content_list.get(table_index).get(2);
                        switch (server_type) {
                            case 3: {
                                backup = p2p_server.get_backup_data(location);
                            }
                            break;

                            case 4:
                                break;

                            default:
                                backup = StaticServer.playback_lib().get_backup_data(channel_index + (this.system_favorite_index + 1) * 100);
                                break;
                        }
                    }

                    if (backup != null) {
                        // 回放時間晚於資料結束時間時, 改用結束時間
                        int time_end = backup.end.hour * 60 * 60 + backup.end.min * 60 + backup.end.sec;
                        int temp_play_time = this.playback_time.hour * 60 * 60 + this.playback_time.min * 60 + this.playback_time.sec;
                        // Year 0 means no playback time is set, so nothing is clamped. Otherwise
                        // the dates are compared field by field and the time of day in seconds.
                        // For example, 14:00:00 gives 50400, which is past an end of 12:30:15 =
                        // 45015, so playback moves to the end time.
                        boolean set_flag = this.playback_time.year != 0 && (
                                (backup.end.year < this.playback_time.year) ||
                                        (backup.end.year == this.playback_time.year && backup.end.month < this.playback_time.month) ||
                                        (backup.end.year == this.playback_time.year && backup.end.month == this.playback_time.month && backup.end.day < this.playback_time.day) ||
                                        (backup.end.year == this.playback_time.year && backup.end.month == this.playback_time.month && backup.end.day == this.playback_time.day && temp_play_time > time_end));

                        if (set_flag) {
                            this.playback_time.year = backup.end.year;
                            this.playback_time.month = backup.end.month;
                            this.playback_time.day = backup.end.day;
                            this.playback_time.hour = backup.end.hour;
                            this.playback_time.min = backup.end.min;
                            this.playback_time.sec = backup.end.sec;

                            // A year below 2000 gets 2000 added.
                            if (this.playback_time.year < 2000) this.playback_time.year += 2000;
                            set_play_icon(this.playback_time.hour, this.playback_time.min);

                            this.picker_year = playback_time.year;
                            // picker_month is kept one less than playback_time.month.
                            this.picker_month = playback_time.month - 1;
                            this.picker_day = playback_time.day;
                            this.picker_hourOfDay = this.playback_time.hour;
                            this.picker_minute = this.playback_time.min;

                            String str;
                            // time_format 0 is year/month/day, 2 is day/month/year, and any other
                            // value is month/day/year. Seconds always show as 00.
                            switch (this.time_format) {
                                case 0:
                                    str = String.format("%4d/%02d/%02d %02d:%02d:00",
                                            this.playback_time.year, this.playback_time.month, this.playback_time.day, this.playback_time.hour, this.playback_time.min);
                                    break;
                                case 2:
                                    str = String.format("%02d/%02d/%4d %02d:%02d:00",
                                            this.playback_time.day, this.playback_time.month, this.playback_time.year, this.playback_time.hour, this.playback_time.min);
                                    break;
                                default:
                                    str = String.format("%02d/%02d/%4d %02d:%02d:00",
                                            this.playback_time.month, this.playback_time.day, this.playback_time.year, this.playback_time.hour, this.playback_time.min);
                                    break;
                            }

                            final String play_date = str;
                            // TextViews must be changed on the UI thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    search_textview.setText(play_date);
                                }
                            });
                        }
                    }
                    // Runs for the selected channel even when there is no backup data.
                    ShowHourPlaySliderTimer(channel_index);
                }
            }
            break;

            case -268435445:        // 設定連線旗標
                if (StaticServer.playback_lib() != null)
                    StaticServer.playback_lib().set_connect_flag(
                            channel_index + (this.system_favorite_index + 1) * 100, true);
                break;

            case -268435444:        // 設定連線旗標
                if (StaticServer.playback_lib() != null)
                    StaticServer.playback_lib().set_connect_flag(
                            channel_index + (this.system_favorite_index + 1) * 100, true);
                break;

            case 6403: {            // NVR 設定檔
                if (StaticServer.playback_lib() != null) {
                    // Skips channels that are not NVR sub-devices (-1) or whose index is past the
                    // device list. The profile and connect flag are keyed by the parent's decode
                    // id.
                    if (this.nvr_idx_table[channel_index] != -1 && this.nvr_idx_table[channel_index] < nvr_device_list.size()) {
                        int father_decode_id = nvr_device_list.get(this.nvr_idx_table[channel_index]).father_decode_id;
                        this.p2p_progress = 80;
                        StaticServer.playback_lib().set_profile(
                                (this.system_favorite_index + 1) * 100 + father_decode_id, lparam, wparam);

                        StaticServer.playback_lib().set_connect_flag(
                                father_decode_id + (this.system_favorite_index + 1) * 100, true);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void x2lib_DoUserVideoFrameCallFunction(long nCam, int type, int lparam_count, long timestamp, byte[] pFrame, int flagI) {

        // nCam: (我的最愛索引 + 1) * 100 (或 * 100000) + 頻道編號
        // ncam % 100: 頻道編號

        if (WhileFlag == false) return;
        // nCam comes in two encodings: favorite * 100000 + channel, or favorite * 100 + channel,
        // where favorite is system_favorite_index + 1. With index 2, both 300007 and 307 mean
        // channel 7. Frames for any other favorite are dropped.
        if (nCam >= 100000) {

            int favorite_sync = (int) (nCam / 100000);
            int local_sync = this.system_favorite_index + 1;

            // 只處理目前我的最愛的資料
            if (favorite_sync != local_sync) {

                return;
            }

            nCam = (int) (nCam % 100000);           // Channel ID = No.

        } else {

            // 只處理目前我的最愛的資料
            int favorite_sync = (int) (nCam / 100);
            int local_sync = this.system_favorite_index + 1;

            if (favorite_sync != local_sync) {

                return;
            }

            nCam = (int) (nCam % 100);              // Channel ID = No.
        }

        if (nCam < 0 || nCam >= 16) return;

        int channel = (int) nCam;

        // NVR 子機: 轉換為解碼編號
        if (nvr_idx_table[channel] != -1 && nvr_idx_table[channel] < this.nvr_device_list.size()) {

            NVRDeviceInfo nvr_device_info = this.nvr_device_list.get(this.nvr_idx_table[channel]);
            if (flagI < 0 || flagI >= nvr_device_info.decode_id_list.length || nvr_device_info.decode_id_list[flagI] == -1)
                return;

            nCam = nvr_device_info.decode_id_list[flagI];
        }

        if (nCam >= 0 && nCam < 16 && lparam_count > 0) { // *** 16Ch ***

            // Marks the channel busy while this frame is handled. Every return after this point
            // must clear it again.
            VideoLock[(int) nCam] = true;

            // *** 連線成功-訊號中斷暫存器狀態 ***
            this.vloss_handler[(int) nCam].removeMessages(1);

            // On the first frame after a connect, the decode state goes back to 0 and waits for a
            // new parameter set.
            if (this.connect_success_flag[(int) nCam] == false) {
                this.connect_success_flag[(int) nCam] = true;
                this.begin_decode_flag[(int) nCam] = 0;
            }

            // *** 連接成功-進度條 ***
            if (this.p2p_progress < 100) {
                this.p2p_progress = 100;
                CloseP2pMsg();
            }

            if (nCam < 16) {

                // *** 顯示連線狀態, 解碼-連線成功 ***
                if (h264_connect[(int) nCam] == false) {
                    VideoLock[(int) nCam] = false;
                    return;
                }

                // 只解目前顯示頁面上的頻道
                int h264_id = this.channel_index / this.view_number * this.view_number;
                if (nCam >= h264_id && nCam < h264_id + this.view_number) {

                    // Byte 4, the NAL header, is read below, so at least 5 bytes are required, and
                    // lparam_count must not exceed the buffer.
                    if (pFrame == null || lparam_count < 5 || lparam_count > pFrame.length) {
                        VideoLock[(int) nCam] = false;
                        return;
                    }

                    // ** [0..3]=start code, [4]=NAL header **
                    int base_idx = 0;
                    int size = lparam_count;

                    // ** 略過 SEI (6) 及 AUD (9) **
                    int idx = base_idx;
                    int idr_info = pFrame[4] & 0x1F;
                    // Skips leading SEI (6) and AUD (9) units by moving base_idx to the next
                    // 4-byte start code 00 00 00 01 and shrinking size to the bytes left.
                    // Three-byte start codes are not recognized, and with no further start code
                    // the loop stops at the current unit.
                    while (idr_info == 9 || idr_info == 6) {

                        boolean start_flag = false;
                        for (idx = base_idx + 4; idx < size && idx + 4 < lparam_count; idx++) {

                            if (pFrame[idx] == 0x00 && pFrame[idx + 1] == 0x00 && pFrame[idx + 2] == 0x00 && pFrame[idx + 3] == 0x01) {

                                base_idx = idx;
                                idr_info = pFrame[idx + 4] & 0x1F;
                                size = lparam_count - base_idx;

                                start_flag = true;
                                break;
                            }
                        }
                        if (start_flag == false || idx >= size)
                            break;
                    }

                    if (this.begin_decode_flag[(int) nCam] == 0) {

                        // 103 (0x67) is an H.264 SPS NAL header and starts mode 1. 64 (0x40) is an
                        // H.265 VPS header and starts mode 2. Decoding begins only on one of
                        // these, so frames before the first parameter set are dropped.
                        if (pFrame[base_idx + 4] == 103) {
                            this.begin_decode_flag[(int) nCam] = 1;

                            // *** 尚未建立 Surface 時建立並初始化解碼器 ***
                            if (this.display_surface[(int) (nCam % 4)] == null) {
                                this.display_surface[(int) (nCam % 4)] = new Surface(display_imageView[(int) (nCam % 4)].getSurfaceTexture());

                                StaticServer
                                        .decode_init((int) (nCam % 4), this.display_surface[(int) (nCam % 4)], 0);
                            }
                        } else if (pFrame[base_idx + 4] == 64) {
                            this.begin_decode_flag[(int) nCam] = 2;

                            // *** 尚未建立 Surface 時建立並初始化解碼器 ***
                            if (this.display_surface[(int) (nCam % 4)] == null) {
                                this.display_surface[(int) (nCam % 4)] = new Surface(display_imageView[(int) (nCam % 4)].getSurfaceTexture());

                                StaticServer
                                        .decode_init((int) (nCam % 4), this.display_surface[(int) (nCam % 4)], 1);
                            }
                        } else {

                            // Counts frames that arrive before a parameter set, shared by all
                            // channels. Only when fullhd_flag is 1 and the count passes 60 is
                            // playback restarted in quality mode 0. The count then returns to 0
                            // whether or not a restart happened.
                            this.p2p_connect_error_count++;

                            // 超過 60 次時以畫質模式 0 重新回放
                            if (this.fullhd_flag == 1 && p2p_connect_error_count > 60) {
                                int table_id = this.favorite_content_sequence_table[(int) nCam];

                                if (table_id != -1) {
                                    String location = (String) this.favorite_content_list.get(table_id).get(2);
                                    int server_type = Integer.parseInt((String) this.favorite_content_list.get(table_id).get(5));

                                    // Entry 39 must hold an Integer, because the cast unboxes it.
                                    int key = (int) this.favorite_content_list.get(table_id).get(39);

                                    // Only P2P entries (type 3) restart. Setting p2p_video_mode to
                                    // 0 afterwards keeps the restart from repeating.
                                    if (server_type == 3 && p2p_video_mode != 0) {
                                        p2p_server.P2P_playback_stop(this, P2P_CamID, 1, key);

                                        String playback_date = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
                                        String play_time = String.format("%02d:%02d:%02d", playback_time.hour % 24, playback_time.min, playback_time.sec);

                                        P2P_channel = (int) nCam;
                                        p2p_server.P2P_playback_h264_mulit_ch(this.p2p_interface, location, P2P_channel, playback_date, play_time, 0, p2p_channel_list, this.system_favorite_index, p2p_decode_id_list, key);

                                        p2p_video_mode = 0;
                                    }
                                }

                                p2p_connect_error_count = 0;
                            }
                        }
                    }

                    // Decode
                    int live_play_mode = 0;
                    int flag = -1;
                    // begin_decode_flag 0 waits, 1 decodes H.264 to the slot Surface, 2 decodes
                    // H.265 to it, and 3 decodes with no Surface. With H264DecodeMode 0 nothing is
                    // decoded, flag stays -1 and the time label is not updated.
                    if (this.begin_decode_flag[(int) nCam] != 0 && WhileFlag) {
                        if (WhileFlag == false) {
                            VideoLock[(int) nCam] = false;
                            return;
                        }

                        if (H264DecodeMode != 0) {

                            // 多個鏡頭對一個 SurfaceView
                            if (this.begin_decode_flag[(int) nCam] == 1) {
                                live_play_mode = 0;
                                flag = StaticServer.DecodeStream(pFrame, base_idx, size, (int) nCam, flagI, timestamp, live_play_mode, (int) (nCam % 4), this.system_favorite_index, this.display_surface[(int) (nCam % 4)]);

                            } else if (this.begin_decode_flag[(int) nCam] == 2) {
                                live_play_mode = 1;
                                flag = StaticServer.DecodeStream(pFrame, base_idx, size, (int) nCam, flagI, timestamp, live_play_mode, (int) (nCam % 4), this.system_favorite_index, this.display_surface[(int) (nCam % 4)]);

                            } else if (this.begin_decode_flag[(int) nCam] == 3) {
                                live_play_mode = 1;
                                flag = StaticServer.DecodeStream(pFrame, base_idx, size, (int) nCam, flagI, timestamp, live_play_mode, (int) (nCam % 4), this.system_favorite_index, null);

                            }

                            // *** 錄影 ***
                            if (VideoRecEndFlag == false) {
                                if (VideoRecFlag) {
                                    // The recorder follows the selected channel's mode, not
                                    // nCam's. Mode 2 goes to FFmpegRecVideo and any other mode to
                                    // StreamRecVideo.
                                    if (this.begin_decode_flag[this.channel_index] == 2)
                                        FFmpegRecVideo(pFrame, lparam_count, 0, 0);

                                    else
                                        StreamRecVideo(pFrame, lparam_count, 0, 0);

                                }
                            }
                        }
                    }

                    if (flag != -1) {

                        // *** 更新回放時間 ***
                        if (nCam == this.channel_index) {

                            // timestamp is in seconds, hence * 1000 for Date. The label is rebuilt
                            // only when the timestamp changes, not for every frame of the same
                            // second.
                            if (timestamp != prev_playback_time[(int) nCam]) {

                                Date mDate = new Date(timestamp * 1000);

                                SimpleDateFormat sdf;
                                switch (this.time_format) {
                                    case 0:
                                        sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                        break;
                                    case 2:
                                        sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                        break;
                                    default:
                                        sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                        break;
                                }

                                String strRecTime = sdf.format(mDate);

                                String str = String.format("%s: %s", getResources().getString(R.string.playback_time), strRecTime);
                                SetPlaybackTimeLabel(str);
                                prev_playback_time[(int) nCam] = timestamp;
                            }
                        }

                        if (this.h264_connect_flag[(int) nCam] == false) {

                            // This tests byte 4 of the raw buffer, so the connected state is shown
                            // only for a frame that starts directly with an SPS or VPS. The status
                            // message is then sent once per connection.
                            if (lparam_count > 4 && (pFrame[4] == 103 || pFrame[4] == 64)) {

                                this.h264_connect_flag[(int) nCam] = true;

                                // *** 顯示連線狀態, 解碼-連線成功 ***
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.arg1 = (int) nCam;

                                this.view_status_handler[(int) nCam].removeMessages(2);
                                this.view_status_handler[(int) nCam].sendMessage(msg);
                            }
                        }

                        if (snap_first_flag[(int) nCam] == false) {

                            snap_first_flag[(int) nCam] = true;
                        }
                    }
                }
            }

            VideoLock[(int) nCam] = false;
        }
    }

    // 回放時間顯示更新
    void SetPlaybackTimeLabel(String s_out) {

        // Posts only when the text differs, and drops any older pending message 6 so only the
        // newest label is applied.
        boolean flag = !this.PlaybackTime_textview.getText().equals(s_out);
        if (flag) {
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = s_out;

            this.ui_handler.removeMessages(6);
            this.ui_handler.sendMessage(msg);
        }
    }

    void check_snap_yuv(String user_key_str, String snap_type, String SystemFavorite_index_str, byte[] bmpByte, int width, int height) {
        // Nothing is saved without a user key; null, empty and the literal "NULL" all stop here.
        if (user_key_str == null || user_key_str.length() <= 0 || user_key_str.equals("NULL"))
            return;

        String file_folder = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + this.getPackageName() + "/snap";
        String img_name = String.format("%s/%s-%s-%s.tmp", file_folder, user_key_str, snap_type, SystemFavorite_index_str);

        // 壓縮為 JPEG 儲存
        File img_file = new File(file_folder);

        if (!img_file.exists()) {
            // mkdir creates only the last folder level.
            img_file.mkdir();
        }

        try {
            FileOutputStream os = new FileOutputStream(img_name);
            // bmpByte must be NV21, width * height * 3 / 2 bytes. For example, 640 x 480 needs
            // 460800. The file keeps the .tmp name although it holds a JPEG at quality 100.
            YuvImage yuvImage = new YuvImage(bmpByte, ImageFormat.NV21, width, height, null);
            Rect rect = new Rect(0, 0, width, height);
            yuvImage.compressToJpeg(rect, 100, os);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void x2lib_DoUserAudioFrameCallFunction(long nCam, int type, int size, long timestamp, int rate, byte[] pFrame, int id, int flag) {
        if (WhileFlag == false)
            return;

        // nCam: (我的最愛索引 + 1) * 100 (或 * 100000) + 頻道編號
        // ncam % 100: 頻道編號
        if (nCam >= 100000) {
            int favorite_sync = (int) (nCam / 100000);
            int local_sync = this.system_favorite_index + 1;

            // 只處理目前我的最愛的資料
            if (favorite_sync != local_sync) {
                return;
            }

            nCam = (int) (nCam % 100000); // Channel ID = No.

        } else {
            // The short form is reduced to the channel with no favorite check.
            nCam = (int) (nCam % 100);
        }

        if (nCam < 0 || nCam >= 16) return;

        // NVR 子機: 轉換為解碼編號
        if (nvr_idx_table[(int) nCam] != -1 && nvr_idx_table[(int) nCam] < this.nvr_device_list.size()) {

            NVRDeviceInfo nvr_device_info = this.nvr_device_list.get(this.nvr_idx_table[(int) nCam]);
            if (id < 0 || id >= nvr_device_info.decode_id_list.length || nvr_device_info.decode_id_list[id] == -1) return;
            nCam = nvr_device_info.decode_id_list[id];
        }

        if (this.h264_connect[(int) nCam] == false) {
            return;
        }

        // 只播放目前選取頻道的聲音
        if (AudioPauseFlag == false && nCam == this.channel_index) {

            // Cam audio Rate
            if (rate > 0 && rate != this.cam_audio_rate)
                this.cam_audio_rate = rate;

            StaticServer.DecodeAudio(pFrame, size, (int) nCam, id, timestamp, flag, (int) (nCam % 4), this.system_favorite_index, this.video_rec_mode, this.cam_audio_rate);
        }
    }

    @Override
    public void x2lib_DoUserYUVDataCallFunction(long nCam, int flag, int width, int height, long timestamp, byte[] yuvFrame) {
        // nCam: (我的最愛索引 + 1) * 100 + 頻道編號
        // ncam % 100: 頻道編號
        int favorite_sync = (int) (nCam / 100);
        int local_sync = this.system_favorite_index + 1;
        if (favorite_sync != local_sync) return;

        nCam = (int) (nCam % 100);


        if (width != this.yuv_image_width || height != this.yuv_image_height) {
            this.yuv_image_width = width;
            this.yuv_image_height = height;
        }
    }
}
