package com.welvovio.H264;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class P2PServer {

    String p2p_info_uid;
    String p2p_info_pwd;
    int COMMAND_LIST_SIZE;
    String PREF_INITINFO;

    public String P2P_CGI_END;

    int group_id;
    int p2p_cmd_id;

    boolean filelist_command_flag;
    boolean get_alarmsetting_command_flag;
    int get_nvr_alarmsetting_channel;
    boolean response_part_command_flag;
    boolean server_command_flag;
    boolean set_alarmsetting_command_flag;

    int p2p_max_channel;

    int p2p_nvr_max_channel;
    Context ctx;
    int dstOffset;
    int zone_interval;
    int play_mode;
    H264RhData rh;
    byte[] imageBuffer;
    int buffer_size;
    P2PNVRInterface p2p_interface;


    public void P2P_add_alarm(P2PNVRInterface ppnvri, String cam_id, String subscribe_id, int line) {
        int line_id = P2P_get_LineID(cam_id);
        if (line_id >= 0) {
            p2p_cmd_id = get_cmd_id();
            String alias = getDeviceName();
            String command = String.format("SetHttpCommand ID=%010d\r\nSubscribeAndroid?add=%s%s", p2p_cmd_id, subscribe_id, P2P_CGI_END);
            if(alias != null && alias.length() > 0) {
                try {
                    command = String.format("SetHttpCommand ID=%010d\r\nSubscribeAndroid?add=%s&alias=%s%s", p2p_cmd_id, subscribe_id,
                            URLEncoder.encode(alias, "UTF-8"), P2P_CGI_END);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            add_command(ppnvri, 9, line_id, cam_id, command, p2p_cmd_id, line);
        }
    }

    public void P2P_del_alarm(P2PNVRInterface ppnvri, String cam_id, String subscribe_id, int line) {
        int line_id = P2P_get_LineID(cam_id);
        if (line_id >= 0) {
            p2p_cmd_id = get_cmd_id();
            add_command(ppnvri, 7, line_id, cam_id, String.format("SetHttpCommand ID=%%010d\r\nSubscribeAndroid?del=%s%s", subscribe_id, P2P_CGI_END), p2p_cmd_id, line);
        }
    }

    public void P2P_get_alarm(P2PNVRInterface ppnvri, String cam_id, String subscribe_id, int line) {
        int line_id = P2P_get_LineID(cam_id);
        if (line_id >= 0) {
            p2p_cmd_id = get_cmd_id();
            add_command(ppnvri, 7, line_id, cam_id, String.format("SetHttpCommand ID=%%010d\r\nSubscribeAndroid?get=%s%s", subscribe_id, P2P_CGI_END), p2p_cmd_id, line);
        }
    }

    void P2P_get_response_part(P2PNVRInterface ppnvri, String cam_id, int table_id, int target_id, int line) {
        int line_id = P2P_get_line_id(cam_id);
        if (line_id >= 0) {
            response_part_command_flag = true;
            String command = "GetCommandResponsePart%d TARGET=%09d ID=%%010d";
            p2p_cmd_id = get_cmd_id();
            command = String.format(command, table_id, target_id);
            command += P2P_CGI_END;
            add_command(ppnvri, 7, line_id, cam_id, command, p2p_cmd_id, line);
        }
    }

    // 取得鏡頭的 feature 資訊
    public void P2P_get_feature(P2PNVRInterface ppnvri, String cam_id, int line) {
        int line_id = P2P_get_LineID(cam_id);
        if (line_id >= 0) {
            String command = "SetHttpCommand ID=%010d\r\ncamerasetting?cmd=getfeature\r\n\r\n\r\n";
            p2p_cmd_id = get_cmd_id();
            add_command(ppnvri, 7, line_id, cam_id, command, p2p_cmd_id, line);
        }
    }

    // 取得鏡頭的一般設定
    public void P2P_get_general(P2PNVRInterface ppnvri, String cam_id, int line) {
        int line_id = P2P_get_LineID(cam_id);
        if (line_id >= 0) {
            String command = "SetHttpCommand ID=%010d\r\ncamerasetup?submenu=general\r\n\r\n\r\n";
            p2p_cmd_id = get_cmd_id();
            add_command(ppnvri, 7, line_id, cam_id, command, p2p_cmd_id, line);
        }
    }

    // 取得鏡頭的device名稱
    public void P2P_get_name(P2PNVRInterface ppnvri, String cam_id, int line) {
        int line_id = P2P_get_LineID(cam_id);
        if (line_id >= 0) {
            String command = "SetHttpCommand ID=%010d\r\ncamerasetting?cmd=getname\r\n\r\n\r\n";
            p2p_cmd_id = get_cmd_id();
            add_command(ppnvri, 7, line_id, cam_id, command, p2p_cmd_id, line);
        }
    }

    public void P2P_get_nvr_ptz_info(P2PNVRInterface ppnvri, String cam_id, int channel, int line) {
        int line_id = P2P_get_LineID(cam_id);
        if (line_id >= 0) {
            String command = "SetHttpCommand ID=%%010d\r\nPTZControl?info=1&camid=%d%s";
            p2p_cmd_id = get_cmd_id();
            add_command(ppnvri, 7, line_id, cam_id, String.format(command, channel + 1, P2P_CGI_END), p2p_cmd_id, line);
        }
    }

    public void get_nvr_alarmsetting(P2PNVRInterface ppnvri, String cam_id, int cid, int line) {
        int line_id = P2P_get_LineID(cam_id);
        if (line_id >= 0) {
            get_alarmsetting_command_flag = true;
            get_nvr_alarmsetting_channel = cid;
            p2p_cmd_id = get_cmd_id();
            add_command(ppnvri, 7, line_id, cam_id, "SetHttpCommand ID=%010d\r\nalarmsetting\r\n\r\n\r\n", p2p_cmd_id, line);
        }
    }

    public void set_nvr_alarmsetting(P2PNVRInterface ppnvri, String cam_id, int channel, H264NvrAlarmData nvr_alarmdata, int line) {
        int line_id = P2P_get_LineID(cam_id);
        if (line_id >= 0) {
            set_alarmsetting_command_flag = true;
            p2p_cmd_id = get_cmd_id();
            add_command(ppnvri, 7, line_id, cam_id, String.format("SetHttpCommand ID=%%010d\r\nalarmsetting?cmd=set&cam%d=%d:%d:%d:%d:%d:%d:%d%s", channel, nvr_alarmdata.motion_enable, nvr_alarmdata.motion_trace, nvr_alarmdata.sensor_type, nvr_alarmdata.alarm_time, nvr_alarmdata.buzzer_time, nvr_alarmdata.motion_area, nvr_alarmdata.motion_sensitivity, P2P_CGI_END), p2p_cmd_id, line);
        }
    }

    public void P2P_get_nvr_filelist(P2PNVRInterface ppnvri, String cam_id, String sDate, int line) {
        int line_id = P2P_get_LineID(cam_id);
        if (line_id >= 0) {
            filelist_command_flag = true;
            String command = "backup?cmd=query&get_unit=minute&";
            String[] split = sDate.split("/");
            if (split.length >= 3) {
                H264Tool tool = new H264Tool();
                int nYear = tool.byteToInt(split[0].getBytes(), 0, split[0].length());
                int nMonth = tool.byteToInt(split[1].getBytes(), 0, split[1].length());
                int nDay = tool.byteToInt(split[2].getBytes(), 0, split[2].length());
                H264Date from_date = new H264Date();
                H264Date to_date = new H264Date();
                from_date.year = nYear;
                from_date.month = nMonth;
                from_date.day = nDay;
                from_date.hour = 0;
                from_date.min = 0;
                from_date.sec = 0;
                to_date.year = nYear;
                to_date.month = nMonth;
                to_date.day = nDay;
                to_date.hour = 23;
                to_date.min = 59;
                to_date.sec = 59;
                command += String.format("from=%4d-%02d-%02d&to=%4d-%02d-%02d", from_date.year, from_date.month, from_date.day, to_date.year, to_date.month, to_date.day);
                p2p_cmd_id = get_cmd_id();
                add_command(ppnvri, 7, line_id, cam_id, String.format("SetHttpCommand ID=%%010d\r\n%s%s", command, P2P_CGI_END), p2p_cmd_id, line);
            }
        }
    }

    public void P2P_get_nvr_filelist_short_format(P2PNVRInterface ppnvri, String cam_id, String sDate, int line) {
        int line_id = P2P_get_LineID(cam_id);
        if (line_id >= 0) {
            filelist_command_flag = true;
            String command = "backup?cmd=query&get_unit=minute&";
            String[] split = sDate.split("/");
            if (split.length >= 3) {
                H264Tool tool = new H264Tool();
                int nYear = tool.byteToInt(split[0].getBytes(), 0, split[0].length());
                int nMonth = tool.byteToInt(split[1].getBytes(), 0, split[1].length());
                int nDay = tool.byteToInt(split[2].getBytes(), 0, split[2].length());
                H264Date from_date = new H264Date();
                H264Date to_date = new H264Date();
                from_date.year = nYear;
                from_date.month = nMonth;
                from_date.day = nDay;
                from_date.hour = 0;
                from_date.min = 0;
                from_date.sec = 0;
                to_date.year = nYear;
                to_date.month = nMonth;
                to_date.day = nDay;
                to_date.hour = 23;
                to_date.min = 59;
                to_date.sec = 59;
                command += String.format("from=%4d-%02d-%02d&to=%4d-%02d-%02d&format=short", from_date.year, from_date.month, from_date.day, to_date.year, to_date.month, to_date.day);
                p2p_cmd_id = get_cmd_id();

                add_command(ppnvri, 7, line_id, cam_id, String.format("SetHttpCommand ID=%%010d\r\n%s%s", command, P2P_CGI_END), p2p_cmd_id, line);
            }
        }
    }

    public void P2P_get_server(P2PNVRInterface ppnvri, String cam_id, int cid, int group_id, int line) {
        int line_id = P2P_get_LineID(cam_id);
        if (line_id >= 0) {
            server_command_flag = true;
            p2p_cmd_id = get_cmd_id();
            add_command_group_id(ppnvri, 7, line_id, cam_id, "SetHttpCommand ID=%010d\r\nserver\r\n\r\n\r\n", p2p_cmd_id, cid, group_id, line);
        }
    }

    int add_command_func(P2PNVRInterface ppnvriHandler, int nCommandID, int line_id, String cam_id, String sCommand, int p2p_cmd_id, int count, int group_id, int UserID, int p2p_2_flag) {
        int nFirst = -1;
        P2PNVRCommandData cmd_data = null;
        P2PNVRLineID line_data = P2P_get_lineID_data(cam_id);
        if (line_data != null) {
            cmd_data = line_data.p2p_command_buffer_list.get((int) (line_data.p2p_command_write_pointer));
            // only a free slot takes the new command
            if (!cmd_data.flag) {
                nFirst = line_data.p2p_command_write_pointer;
                cmd_data.p2p_interface = ppnvriHandler;
                cmd_data.command_id = nCommandID;
                cmd_data.LineID = line_id;
                cmd_data.CamID = cam_id;
                cmd_data.command = sCommand;
                cmd_data.flag = true;
                cmd_data.step = 0;
                cmd_data.p2p_cmd_id = p2p_cmd_id;
                cmd_data.count = count;
                cmd_data.group_id = group_id;
                cmd_data.UserID = UserID;
                cmd_data.p2p_2_flag = p2p_2_flag;
                line_data.p2p_command_write_pointer = (int) (line_data.p2p_command_write_pointer + 1);
                if (line_data.p2p_command_write_pointer >= COMMAND_LIST_SIZE) {
                    line_data.p2p_command_write_pointer = 0;
                }
                line_data.p2p_command_count = (int) (line_data.p2p_command_count + 1);
            }

            switch (cmd_data.command_id) {
                case 1:
                    play_mode = cmd_data.command_id;
                    break;
                case 2:
                    play_mode = cmd_data.command_id;
                    break;
                case 3:
                    play_mode = cmd_data.command_id;
                    break;
                case 4:
                    play_mode = cmd_data.command_id;
                    break;
                case 5:
                    play_mode = cmd_data.command_id;
                    break;
                case 6:
                    play_mode = cmd_data.command_id;
                    break;
                default:
                    break;
            }
        }
        return nFirst;
    }

    int add_command(P2PNVRInterface ppnvriHandler, int nCommandID, int line_id, String cam_id, String sCommand, int p2p_cmd_id, int p2p_2_flag) {
        return add_command_func(ppnvriHandler, nCommandID, line_id, cam_id, sCommand, p2p_cmd_id, 0, 0, 0, p2p_2_flag);
    }

    int add_command_group_id(P2PNVRInterface ppnvriHandler, int nCommandID, int line_id, String cam_id, String sCommand, int p2p_cmd_id, int group_id, int UserID, int p2p_2_flag) {
        return add_command_func(ppnvriHandler, nCommandID, line_id, cam_id, sCommand, p2p_cmd_id, 0, group_id, UserID, p2p_2_flag);
    }

    void change_p2p_mode(P2PNVRInterface ppnvri, String cam_id, int p2p_status, int p2p_channel, String sDate, String sTime, int hd, int favorite_channel, int[] channel_array, int favorite_index, int[] UserID_array, int line) {
        P2PNVRLineID line_data = P2P_get_lineID_data(cam_id);
        if (line_data != null) {
            line_data.p2p_new_status = p2p_status;
            line_data.p2p_channel = p2p_channel;
            line_data.p2p_rec_date = sDate;
            line_data.p2p_rec_time = sTime;
            line_data.p2p_interface = ppnvri;
            line_data.hd_mode = hd;
            line_data.start_channel = favorite_channel;
            line_data.favorite_index = favorite_index;
            line_data.p2p_2_flag = line;
            for (int i = 0; i < 32; i++) {
                if (UserID_array[i] != -1) {
                    line_data.channel_list[i] = channel_array[i];
                    line_data.UserID_list[i] = UserID_array[i];
                }
            }
            line_data.video_new_status_flag = true;
        }
    }

    void change_p2p_mode(P2PNVRInterface ppnvri, String cam_id, int p2p_status, int p2p_channel, String sDate, String sTime, int hd, int favorite_channel, int favorite_index, int UserID, int line) {
        P2PNVRLineID line_data = P2P_get_lineID_data(cam_id);
        if (line_data != null) {
            line_data.p2p_new_status = p2p_status;
            line_data.p2p_channel = p2p_channel;
            line_data.p2p_rec_date = sDate;
            line_data.p2p_rec_time = sTime;
            line_data.p2p_interface = ppnvri;
            line_data.hd_mode = hd;
            line_data.start_channel = favorite_channel;
            line_data.favorite_index = favorite_index;
            line_data.video_new_status_flag = true;
            line_data.p2p_2_flag = line;
            if (p2p_channel < 32) {
                line_data.UserID_list[p2p_channel] = UserID;
            }
        }
    }


    public void set_group_id(int id) {
        group_id = id;
    }

    private void save_p2p_info() {
        SharedPreferences settings = ctx.getSharedPreferences(PREF_INITINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("p2p_info_uid", p2p_info_uid);
        editor.putString("p2p_info_pwd", p2p_info_pwd);
        editor.commit();
    }


    public int JPushMessage(int uid, int msg_type, int msg_status) {
        int nRet = -1;
        P2PNVRLineID line = null;
        line = get_lind_id(uid);
        switch (msg_type) {
            case 4: {
                if (msg_status == 2) {
                    if (line != null && line.p2p_interface != null) {
                        line.p2p_interface.p2p_JPushMessage_callback(line.CamID, msg_type, msg_status);
                    }
                } else if (msg_status == 13) {
                    if (line != null && line.p2p_interface != null) {
                        line.p2p_interface.p2p_JPushMessage_callback(line.CamID, msg_type, msg_status);
                    }
                }
                break;
            }

            case 6: {
                if (msg_status == 2) {
                    if (line != null && line.p2p_interface != null) {
                        line.p2p_interface.p2p_JPushMessage_callback(line.CamID, msg_type, msg_status);
                    }
                } else if (msg_status == 13) {
                    if (line != null && line.p2p_interface != null) {
                        line.p2p_interface.p2p_JPushMessage_callback(line.CamID, msg_type, msg_status);
                    }
                } else {
                    if (uid >= 0) {
                        re_connect(uid);
                    }
                }
                break;
            }

            case 10: {
                if (line != null) {
                    line.connect_flag = true;
                    if (line.p2p_interface != null) {
                        line.p2p_interface.p2p_JPushMessage_callback(line.CamID, msg_type, msg_status);
                    }
                }
                break;
            }

            case 11: {
                if (line != null) {
                    line.connect_flag = true;
                    if (line.p2p_interface != null) {
                        line.p2p_interface.p2p_JPushMessage_callback(line.CamID, msg_type, msg_status);
                    }
                }
                break;
            }

            case 13: {
                if (line != null && line.p2p_interface != null) {
                    line.p2p_interface.p2p_JPushMessage_callback(line.CamID, msg_type, msg_status);
                }
                break;
            }

            case 14: {
                if (line != null && !line.disconnect_flag) {
                    re_connect(uid);
                }
                break;
            }

            case 15: {
                if (line != null && !line.disconnect_flag) {
                    re_connect(uid);
                }
                break;
            }

            case 16: {
                if (line != null && !line.disconnect_flag) {
                    re_connect(uid);
                }
                break;
            }

            default: {
                if (line != null && line.p2p_interface != null) {
                    line.p2p_interface.p2p_JPushMessage_callback(line.CamID, msg_type, msg_status);
                }
                break;
            }
        }
        return nRet;
    }

    public int JPushFFMPEGVideo(byte[] data, int len, int datatype, int user_id, int user_level, int frame_type, int gop, int cameraID) {
        int ret = -1;
        byte[] mask = new byte[2];

        mask[0] = (byte) 'W';
        mask[1] = (byte) 'W';
        if ((data.length < 24) || (len < 24)) {
            return ret;
        }
        if (find(data, 0, len, mask, 2) == -1) {
            return 0;
        }

        ret = 0;
        // 24-byte record header
        rh.startcode = byte2int(data, 0, 4);

        rh.rh_length = byte2int(data, 4, 4);

        rh.User_level = data[8];

        rh.time = byte2int(data, 9, 4);

        rh.prev_rh_length = byte2int(data, 13, 4);

        rh.ch_id = data[17];

        rh.v_format = data[18];
        rh.v_res = data[19];
        rh.frame_type = data[20];
        rh.gop = data[21];
        rh.data_type = data[22];
        rh.reserved2 = data[23];
        int nLength = 0;

        nLength = rh.rh_length - 24;
        if (nLength > 100000 & nLength < len) {
            nLength = len - 24;
        }
        int available = Math.min(len, data.length) - 24;
        if (nLength < 0 || nLength > available || (rh.data_type == 5 && nLength < 4)) {
            return -1;
        }
        if (nLength > buffer_size) {
            imageBuffer = new byte[nLength];
            buffer_size = nLength;
        }
        if (rh.data_type == 5) {
            nLength = nLength - 4;
            System.arraycopy(data, 24 + 4, imageBuffer, 0, nLength);
        } else {
            System.arraycopy(data, 24, imageBuffer, 0, nLength);
        }
        int timestamp = 0;
        if (rh.reserved2 != 0) {
            long n = 0;
            n = rh.time - zone_interval;
            timestamp = (int) (n + rh.GetTZOffset(rh.reserved2) - dstOffset);
        } else {
            timestamp = rh.time - zone_interval;
        }

        switch (rh.data_type) {
            case 0: {
                P2PNVRLineID cmd_data = get_lind_id(cameraID);
                int line_id = get_group_id(cameraID);
                int channel = rh.ch_id % p2p_max_channel;
                if (p2p_nvr_max_channel == 9) {
                    channel = rh.ch_id % (p2p_max_channel + 1);
                }
                p2p_interface.x2lib_DoUserVideoFrameCallFunction(cmd_data.UserID_list[channel % 32] + ((line_id + 1) * 100000), 0, nLength, timestamp, imageBuffer, channel);
                break;
            }
            case 1: {
                P2PNVRLineID cmd_data = get_lind_id(cameraID);
                int line_id = cmd_data.favorite_index;
                int channel = rh.ch_id % p2p_max_channel;
                if (p2p_nvr_max_channel == 9) {
                    channel = rh.ch_id % (p2p_max_channel + 1);
                }
                p2p_interface.x2lib_DoUserAudioFrameCallFunction(cmd_data.UserID_list[channel % 32] + ((line_id + 1) * 100000), 7, nLength, timestamp, 8000, imageBuffer, channel , 7);
                break;
            }
            case 2: {
                P2PNVRLineID cmd_data = get_lind_id(cameraID);
                int line_id = cmd_data.favorite_index;
                int channel = rh.ch_id % p2p_max_channel;
                if (p2p_nvr_max_channel == 9) {
                    channel = rh.ch_id % (p2p_max_channel + 1);
                }
                p2p_interface.x2lib_DoUserVideoFrameCallFunction(cmd_data.UserID_list[channel % 32] + ((line_id + 1) * 100000), 16, nLength, timestamp, imageBuffer, channel);
                break;
            }
            case 4: {
                P2PNVRLineID cmd_data = get_lind_id(cameraID);
                int line_id = cmd_data.favorite_index;
                int channel = rh.ch_id % p2p_max_channel;
                if (p2p_nvr_max_channel == 9) {
                    channel = rh.ch_id % (p2p_max_channel + 1);
                }
                p2p_interface.x2lib_DoUserVideoFrameCallFunction(cmd_data.UserID_list[channel % 32] + ((line_id + 1) * 100000), 0, nLength, timestamp, imageBuffer, channel);
                break;
            }
            case 5: {
                // sampling frequency index from the two AAC config bytes
                int samplefreq = ((rh.v_format & 255) << 8) | (rh.v_res & 255);
                int sps[] = new int[16];
                sps[0] = 96000;
                sps[1] = 88200;
                sps[2] = 64000;
                sps[3] = 48000;
                sps[4] = 44100;
                sps[5] = 32000;
                sps[6] = 24000;
                sps[7] = 22050;
                sps[8] = 16000;
                sps[9] = 12000;
                sps[10] = 11025;
                sps[11] = 8000;
                sps[12] = 7350;
                sps[13] = 0;
                sps[14] = 0;
                sps[15] = 0;
                samplefreq = (samplefreq >> 7) & 0x000F;
                if (samplefreq < 15) {
                    samplefreq = sps[samplefreq];
                } else {
                    samplefreq = 8000;
                }
                P2PNVRLineID cmd_data = get_lind_id(cameraID);
                int line_id = cmd_data.favorite_index;
                int channel = rh.ch_id % p2p_max_channel;
                if (p2p_nvr_max_channel == 9) {
                    channel = rh.ch_id % (p2p_max_channel + 1);
                }
                p2p_interface.x2lib_DoUserAudioFrameCallFunction(cmd_data.UserID_list[channel % 32] + ((line_id + 1) * 100000), 255, nLength, timestamp, samplefreq, imageBuffer, channel, 255);
                break;
            }
        }
        return ret;
    }
}
