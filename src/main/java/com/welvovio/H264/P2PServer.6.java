package com.welvovio.H264;

import java.io.UnsupportedEncodingException;

public class P2PServer {

    int COMMAND_LIST_SIZE;
    int p2p_cmd_id;
    boolean server_command_flag;
    byte[] p2p_playback_filelist;
    H264NvrAlarmData p2p_alarm_data;
    boolean set_alarmsetting_command_flag;
    boolean get_alarmsetting_command_flag;
    int get_nvr_alarmsetting_channel;
    boolean backup_command_flag;
    boolean filelist_command_flag;
    int p2p_max_channel;
    int p2p_nvr_max_channel;
    P2PNVRCommandData[] CamID_list;

    public int JRecvProtocolStringCommand(int cameraId, int lineId, String cameraID, String command) {
        String response = command;
        if (command == null || cameraID == null) {
            return 0;
        }

        byte[] commandBytes;
        int httpContentIndex;
        int startIndex;
        int endIndex;

        if (command.contains("GetCommandPart")) {
            P2PNVRLineID p2pNVRLineID = get_lind_id(cameraId);
            if (p2pNVRLineID != null) {
                commandBytes = command.getBytes();
                int commandLength = command.length();
                int getCommandPartIndex = find(commandBytes, 0, commandLength, "GetCommandPart".getBytes(), 14);
                int getCommandPartEndIndex = find(commandBytes, 0, commandLength, "Response=OK".getBytes(), 11);
                int targetStartIndex = find(commandBytes, 0, commandLength, "TARGET=".getBytes(), 7);
                int targetValue;
                if (targetStartIndex != -1 && targetStartIndex < commandLength) {
                    targetValue = byteToInt(commandBytes, targetStartIndex + 7,
                            find(commandBytes, targetStartIndex, commandLength, " ".getBytes(), 1) - 7);
                } else {
                    targetValue = -1;
                }
                httpContentIndex = find(commandBytes, 0, commandLength, "CmdID=".getBytes(), 6);
                int contentLengthIndex = find(commandBytes, 0, commandLength, "ContentLength=".getBytes(), 14);
                if (httpContentIndex != -1) {
                    startIndex = find(commandBytes, httpContentIndex, commandLength, new byte[]{}, 2);
                    endIndex = httpContentIndex + startIndex + 2;
                    startIndex = (startIndex + 2) - 6;
                    if (endIndex >= 0 && endIndex + 1 < commandLength
                            && commandBytes[endIndex] == '\r' && commandBytes[endIndex + 1] == '\n') {
                        startIndex += 2;
                    }
                } else {
                    startIndex = 0;
                }
                if (contentLengthIndex != -1) {
                    startIndex = find(commandBytes, contentLengthIndex, commandLength, new byte[]{}, 2);
                    endIndex = contentLengthIndex + startIndex + 2;
                    startIndex = (startIndex + 2) - 14;
                    if (endIndex >= 0 && endIndex + 1 < commandLength
                            && commandBytes[endIndex] == '\r' && commandBytes[endIndex + 1] == '\n') {
                        startIndex += 2;
                    }
                }
                // length of the CRLF pairs at the end of the message
                int next = 0;
                for (int next2 = 1; next2 < 7; next2 += 2) {
                    if ((commandLength - next2) - 1 >= 0 && commandBytes[(commandLength - next2)] == '\n') {
                        if (commandBytes[(commandLength - next2) - 1] == '\r') {
                            next += 2;
                        }
                    }
                }
                int partNumberIndex = getCommandPartIndex + 14;
                if (getCommandPartEndIndex > partNumberIndex) {
                    int cmdGvalue = byteToInt(commandBytes, partNumberIndex, getCommandPartEndIndex - partNumberIndex);
                    if (p2pNVRLineID.p2p_parts_table != null && p2pNVRLineID.p2p_parts_idx >= 0
                            && p2pNVRLineID.p2p_parts_idx < p2pNVRLineID.p2p_parts_table.length) {
                        // an unexpected or repeated part: ask again for the current one
                        if (cmdGvalue != p2pNVRLineID.p2p_parts_idx || p2pNVRLineID.p2p_parts_table[p2pNVRLineID.p2p_parts_idx]) {
                            int CmdID = get_CmdID(command);
                            if (CmdID >= 0 && CmdID < COMMAND_LIST_SIZE) {
                                P2PNVRCommandData p2PNVRCommandData = CamID_list[CmdID];
                                P2P_get_response_part(p2PNVRCommandData.p2p_interface, p2PNVRCommandData.CamID, p2pNVRLineID.p2p_parts_idx, targetValue, p2PNVRCommandData.p2p_2_flag);
                            }
                            return 0;
                        }

                        p2pNVRLineID.p2p_parts_table[p2pNVRLineID.p2p_parts_idx] = true;
                        int remaining = p2pNVRLineID.p2p_parts_idx == 0 ? ((commandLength - next) - httpContentIndex) : (((commandLength - next) - (contentLengthIndex + 14)) - startIndex);
                        int sourceIndex = p2pNVRLineID.p2p_parts_idx == 0 ? httpContentIndex : contentLengthIndex + 14 + startIndex;
                        if (remaining > 0 && p2pNVRLineID.p2p_parts_buffer != null
                                && sourceIndex >= 0 && sourceIndex <= commandBytes.length - remaining
                                && p2pNVRLineID.p2p_parts_buffer_idx >= 0
                                && p2pNVRLineID.p2p_parts_buffer_size <= p2pNVRLineID.p2p_parts_buffer.length
                                && remaining <= p2pNVRLineID.p2p_parts_buffer_size - p2pNVRLineID.p2p_parts_buffer_idx) {
                            if (p2pNVRLineID.p2p_parts_idx == 0) {
                                System.arraycopy(commandBytes, httpContentIndex, p2pNVRLineID.p2p_parts_buffer, p2pNVRLineID.p2p_parts_buffer_idx, remaining);
                            } else {
                                System.arraycopy(commandBytes, contentLengthIndex + 14 + startIndex, p2pNVRLineID.p2p_parts_buffer, p2pNVRLineID.p2p_parts_buffer_idx, remaining);
                            }
                            p2pNVRLineID.p2p_parts_buffer_idx += remaining;
                        }
                        if (p2pNVRLineID.p2p_parts_idx + 1 < p2pNVRLineID.p2p_parts_num) {
                            p2pNVRLineID.p2p_parts_idx++;
                            int CmdID = get_CmdID(command);
                            if (CmdID >= 0 && CmdID < COMMAND_LIST_SIZE) {
                                P2PNVRCommandData p2PNVRCommandData2 = CamID_list[CmdID];
                                P2P_get_response_part(p2PNVRCommandData2.p2p_interface, p2PNVRCommandData2.CamID, p2pNVRLineID.p2p_parts_idx, targetValue, p2PNVRCommandData2.p2p_2_flag);
                            }
                            return 0;
                        }
                        // all parts received: handle the joined response below
                        if (p2pNVRLineID.p2p_parts_buffer != null
                                && p2pNVRLineID.p2p_parts_buffer_idx < p2pNVRLineID.p2p_parts_buffer_size
                                && p2pNVRLineID.p2p_parts_buffer_idx < p2pNVRLineID.p2p_parts_buffer.length) {
                            p2pNVRLineID.p2p_parts_buffer[p2pNVRLineID.p2p_parts_buffer_idx] = 0;
                            try {
                                response = new String(p2pNVRLineID.p2p_parts_buffer, 0, p2pNVRLineID.p2p_parts_buffer_idx, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (p2pNVRLineID.p2p_parts_buffer != null) {
                                p2pNVRLineID.p2p_parts_buffer = null;
                            }
                            if (p2pNVRLineID.p2p_parts_table != null) {
                                p2pNVRLineID.p2p_parts_table = null;
                            }
                            p2pNVRLineID.p2p_parts_buffer_size = 0;
                            p2pNVRLineID.p2p_parts_buffer_idx = 0;
                        }
                    }
                }
            }
        }
        if (response.contains("SetMediaSessionProfilesResponse=OK")) {
            P2PNVRLineID p2pNVRLineID = get_lind_id(cameraId);
            if (p2pNVRLineID != null) {
                p2pNVRLineID.play_jpeg_status = 2;
                p2pNVRLineID.play_jpeg_delay_count = 0;
            }
            if (response.contains("JPEGProfile")) {
                if (p2pNVRLineID != null) {
                    p2p_cmd_id = get_cmd_id();
                    add_command(p2pNVRLineID.p2p_interface, 7, p2pNVRLineID.LineID, p2pNVRLineID.CamID,
                            "PlayMediaSession ID=%010d\r\n\r\n\r\n", p2p_cmd_id, p2pNVRLineID.p2p_2_flag);
                }
            } else if (response.contains("H264Profile") && p2pNVRLineID != null) {
                p2p_cmd_id = get_cmd_id();
                add_command(p2pNVRLineID.p2p_interface, 7, p2pNVRLineID.LineID, p2pNVRLineID.CamID,
                        "PlayMediaSession ID=%010d\r\n\r\n\r\n", p2p_cmd_id, p2pNVRLineID.p2p_2_flag);
            }
        } else if (response.contains("GetJPEGProfilesResponse=OK")) {
            if (response.contains("JPEGProfile32")) {
                p2p_max_channel = 32;
                p2p_nvr_max_channel = 32;
            }
            P2PNVRLineID p2pNVRLineID = get_lind_id(cameraId);
            if (p2pNVRLineID != null) {
                for (int i = 0; i < 32; i++) {
                    if (response.contains(String.format("JPEGProfile%d=Single", i + 1))
                            || response.contains(String.format("JPEGProfile%d=Mosaic", i + 1))) {
                        p2pNVRLineID.profile_flag[i] = 1;
                    } else {
                        p2pNVRLineID.profile_flag[i] = 0;
                    }
                }
                p2pNVRLineID.jpeg_profiles_flag = true;
                if (p2pNVRLineID.p2p_interface != null) {
                    p2pNVRLineID.p2p_interface.p2p_jpeg_profiles_callback(p2pNVRLineID.CamID, p2pNVRLineID.profile_flag);
                }
            }
        } else if (response.contains("GetH264ProfilesResponse=OK")) {
            P2PNVRLineID p2pNVRLineID = get_lind_id(cameraId);
            if (p2pNVRLineID != null) {
                if (p2p_max_channel == 8 && response.contains(String.format("H264Profile17="))) {
                    p2p_nvr_max_channel = 9;
                }
                for (int i = 0; i < p2p_max_channel; i++) {
                    if (response.contains(String.format("H264Profile%d=None", i + 1))) {
                        p2pNVRLineID.h264_sd_profile_flag[i] = 0;
                    } else {
                        p2pNVRLineID.h264_sd_profile_flag[i] = 1;
                    }
                    startIndex = p2p_max_channel + i;
                    if (p2p_nvr_max_channel == 9) {
                        startIndex++;
                    }
                    if (response.contains(String.format("H264Profile%d=None", startIndex + 1))) {
                        p2pNVRLineID.h264_hd_profile_flag[i] = 0;
                    } else {
                        p2pNVRLineID.h264_hd_profile_flag[i] = 1;
                    }
                }
            }
        } else if (response.contains("StopMediaSessionResponse=OK")) {
            // nothing to do
        } else if (response.contains("SetHttpCommandResponse")) {
            if (response.contains("SetHttpCommandResponse=OK")) {
                if (response.contains("Device name=")) {
                    startIndex = get_CmdID(response);
                    if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                        P2PNVRCommandData p2PNVRCommandData3 = CamID_list[startIndex];
                        server_command_flag = false;
                        H264SysFeature server = ReadServer(response.getBytes());
                        if (server != null) {
                            p2p_nvr_max_channel = p2p_max_channel = server.MaxChannel;
                        }
                        p2PNVRCommandData3.p2p_interface.p2p_server_callback(p2PNVRCommandData3.CamID, server, p2PNVRCommandData3.group_id);
                    }
                } else if (response.contains("<RecDayLIST>")) {
                    startIndex = get_CmdID(response);
                    if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                        P2PNVRCommandData p2PNVRCommandData4 = CamID_list[startIndex];
                        backup_command_flag = false;
                        H264BackupData backupData = ReadBackup(response.getBytes());
                        p2PNVRCommandData4.p2p_interface.p2p_backup_callback(p2PNVRCommandData4.CamID, backupData);
                    }
                } else if (response.contains("<RecMinuteLIST>")) {
                    startIndex = get_CmdID(response);
                    if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                        P2PNVRCommandData p2PNVRCommandData5 = CamID_list[startIndex];
                        filelist_command_flag = false;
                        H264RecList recList = ReadNvrFilelistShortFormat(response.getBytes());
                        p2p_playback_filelist = recList.rec_minute_list;
                        p2PNVRCommandData5.p2p_interface.p2p_filelist_callback(p2PNVRCommandData5.CamID, recList);
                    }
                } else if (response.contains("<alarmsetting>")) {
                    startIndex = get_CmdID(response);
                    if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                        P2PNVRCommandData p2PNVRCommandData6 = CamID_list[startIndex];
                        set_alarmsetting_command_flag = false;
                        if (get_alarmsetting_command_flag) {
                            get_alarmsetting_command_flag = false;
                            p2p_alarm_data = ReadNvrAlarmsetting(response.getBytes(), get_nvr_alarmsetting_channel);
                            p2PNVRCommandData6.p2p_interface.p2p_read_alarmsetting_callback(p2PNVRCommandData6.CamID, p2p_alarm_data);
                        }
                    }
                } else if (response.contains("<CgiForwardResponse>")) {
                    startIndex = get_CmdID(response);
                    if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                        P2PNVRCommandData p2PNVRCommandData7 = CamID_list[startIndex];
                        p2PNVRCommandData7.p2p_interface.p2p_send_cgi_forward_callback(p2PNVRCommandData7.CamID, response);
                    }
                } else if (response.contains("count")) {
                    String alarmJson;
                    startIndex = response.indexOf("{");
                    endIndex = response.lastIndexOf("}");
                    if (endIndex > startIndex) {
                        if (endIndex + 1 <= response.length()) {
                            alarmJson = response.substring(startIndex, endIndex + 1);
                        } else {
                            alarmJson = response.substring(startIndex, endIndex);
                        }
                    } else {
                        alarmJson = "";
                    }
                    if (alarmJson.length() > 0) {
                        AddAlarm(alarmJson);
                    }
                    startIndex = get_CmdID(response);
                    if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                        P2PNVRCommandData p2PNVRCommandData8 = CamID_list[startIndex];
                        p2PNVRCommandData8.p2p_interface.p2p_alarm_callback(p2PNVRCommandData8.CamID, alarmJson);
                    }
                } else if (response.contains("<camdismode>")) {
                    if (response.contains("<Feature>")) {
                        startIndex = get_CmdID(response);
                        if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                            P2PNVRCommandData p2PNVRCommandData9 = CamID_list[startIndex];
                            H264SysFeature[] features = ReadFeature(response.getBytes());
                            p2PNVRCommandData9.p2p_interface.p2p_getfeature_callback(p2PNVRCommandData9.CamID, features);
                        }
                    } else if (response.contains("<chname>")) {
                        startIndex = get_CmdID(response);
                        if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                            P2PNVRCommandData p2PNVRCommandData10 = CamID_list[startIndex];
                            String[] names = ReadName(response.getBytes());
                            p2PNVRCommandData10.p2p_interface.p2p_getname_callback(p2PNVRCommandData10.CamID, names);
                        }
                    } else {
                        startIndex = get_CmdID(response);
                        if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                            P2PNVRCommandData p2PNVRCommandData11 = CamID_list[startIndex];
                            H264CamSetting[] settings = ReadCameraSetting(response.getBytes());
                            p2PNVRCommandData11.p2p_interface.p2p_get_camera_setting_callback(p2PNVRCommandData11.CamID, settings);
                        }
                    }
                } else if (response.contains("<PTZPanelType>")) {
                    startIndex = get_CmdID(response);
                    if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                        P2PNVRCommandData p2PNVRCommandData12 = CamID_list[startIndex];
                        startIndex = ReadNVRPtzInfo(response.getBytes());
                        p2PNVRCommandData12.p2p_interface.p2p_get_nvr_ptz_info_callback(p2PNVRCommandData12.CamID, startIndex);
                    }
                } else if (response.contains("<CameraGeneralResponse>")) {
                    startIndex = get_CmdID(response);
                    if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                        P2PNVRCommandData p2PNVRCommandData13 = CamID_list[startIndex];
                        String[] general = ReadNVRCameraGeneral(response.getBytes());
                        p2PNVRCommandData13.p2p_interface.p2p_get_general_callback(p2PNVRCommandData13.CamID, general);
                    }
                } else if (response.contains("Parts=")) {
                    // start of a multi-part response: set up the buffer and request the first part
                    int CmdID = 0;
                    P2PNVRLineID p2pNVRLineID;
                    int length = response.length();
                    if (backup_command_flag) {
                        backup_command_flag = false;
                    }
                    if (filelist_command_flag) {
                        filelist_command_flag = false;
                    }
                    p2pNVRLineID = get_lind_id(cameraId);
                    if (p2pNVRLineID != null) {
                        if (p2pNVRLineID.p2p_parts_table == null) {
                            commandBytes = response.getBytes();
                            int CmdIDIndex = find(commandBytes, 0, length, "CmdID=".getBytes(), 6);
                            CmdIDIndex += 6;
                            int digitCount1 = 0;
                            int i = CmdIDIndex;
                            while (i < length && i < CmdIDIndex + 10 && commandBytes[i] <= 57 && commandBytes[i] >= 48) {
                                digitCount1++;
                                i++;
                            }
                            if (digitCount1 > 0) {
                                CmdID = byteToInt(commandBytes, CmdIDIndex, digitCount1);
                            }
                            startIndex = find(commandBytes, 0, length, "Parts=".getBytes(), 6);
                            startIndex += 6;
                            int digitCount2 = 0;
                            int j = startIndex;
                            while (j < length && j < startIndex + 3 && commandBytes[j] <= 57 && commandBytes[j] >= 48) {
                                digitCount2++;
                                j++;
                            }
                            int partsCount = digitCount2 > 0 ? byteToInt(commandBytes, startIndex, digitCount2) : 0;

                            int clIndex = find(commandBytes, 0, length, "ContentLength=".getBytes(), 14);
                            clIndex += 14;
                            int digitCount3 = 0;
                            int k = clIndex;
                            while (k < length && k < clIndex + 6 && commandBytes[k] <= 57 && commandBytes[k] >= 48) {
                                digitCount3++;
                                k++;
                            }
                            int contentLength = digitCount3 > 0 ? byteToInt(commandBytes, clIndex, digitCount3) : 0;
                            if (p2pNVRLineID.p2p_parts_buffer_size < contentLength && contentLength < 100000) {
                                p2pNVRLineID.p2p_parts_buffer_size = contentLength + 1024;
                                if (p2pNVRLineID.p2p_parts_buffer != null) {
                                    p2pNVRLineID.p2p_parts_buffer = null;
                                }
                                p2pNVRLineID.p2p_parts_buffer = new byte[p2pNVRLineID.p2p_parts_buffer_size];
                            }
                            p2pNVRLineID.p2p_parts_buffer_idx = 0;
                            if (backup_command_flag) {
                                if (partsCount > 0) {
                                    partsCount = 1;
                                }
                                backup_command_flag = false;
                            }
                            if (filelist_command_flag) {
                                filelist_command_flag = false;
                            }
                            if (partsCount > 0 && partsCount < 256) {
                                p2pNVRLineID.p2p_parts_num = partsCount;
                                p2pNVRLineID.p2p_parts_idx = 0;
                                if (p2pNVRLineID.p2p_parts_table != null) {
                                    p2pNVRLineID.p2p_parts_table = null;
                                }
                                p2pNVRLineID.p2p_parts_table = new boolean[partsCount];
                                for (i = 0; i < partsCount; i++) {
                                    p2pNVRLineID.p2p_parts_table[i] = false;
                                }

                                startIndex = get_CmdID(response);
                                if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                                    P2PNVRCommandData p2PNVRCommandData14 = CamID_list[startIndex];
                                    P2P_get_response_part(p2PNVRCommandData14.p2p_interface, p2PNVRCommandData14.CamID, p2pNVRLineID.p2p_parts_idx, CmdID, p2PNVRCommandData14.p2p_2_flag);
                                }
                                return 0;
                            }
                        } else {
                            startIndex = get_CmdID(response);
                            if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                                P2PNVRCommandData p2PNVRCommandData15 = CamID_list[startIndex];
                                P2P_get_response_part(p2PNVRCommandData15.p2p_interface, p2PNVRCommandData15.CamID, p2pNVRLineID.p2p_parts_idx, 0, p2PNVRCommandData15.p2p_2_flag);
                            }
                        }
                    }
                }
            } else {
                // failed command: resend it, at most three attempts
                startIndex = get_CmdID(response);
                if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                    P2PNVRCommandData retryData = CamID_list[startIndex];
                    if (retryData != null) {
                        retryData.count++;
                        if (retryData.count < 3) {
                            p2p_cmd_id = get_cmd_id();
                            add_command_func(retryData.p2p_interface, retryData.command_id, retryData.LineID, retryData.CamID,
                                    retryData.command, p2p_cmd_id, retryData.count, retryData.group_id, retryData.UserID,
                                    retryData.p2p_2_flag);
                        }
                    }
                }
            }
        } else if (response.contains("<RecDayLIST>")) {
            startIndex = get_CmdID(response);
            if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                P2PNVRCommandData p2PNVRCommandData16 = CamID_list[startIndex];
                backup_command_flag = false;
                H264BackupData backupData2 = ReadBackup(response.getBytes());
                p2PNVRCommandData16.p2p_interface.p2p_backup_callback(p2PNVRCommandData16.CamID, backupData2);
            }
        } else if (response.contains("<RecMinuteLIST>")) {
            startIndex = get_CmdID(response);
            if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                P2PNVRCommandData p2PNVRCommandData17 = CamID_list[startIndex];
                filelist_command_flag = false;
                H264RecList recList2 = ReadNvrFilelistShortFormat(response.getBytes());
                p2p_playback_filelist = recList2.rec_minute_list;
                p2PNVRCommandData17.p2p_interface.p2p_filelist_callback(p2PNVRCommandData17.CamID, recList2);
            }
        } else if (response.contains("<alarmsetting>")) {
            startIndex = get_CmdID(response);
            if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                P2PNVRCommandData p2PNVRCommandData18 = CamID_list[startIndex];
                set_alarmsetting_command_flag = false;
                if (get_alarmsetting_command_flag) {
                    get_alarmsetting_command_flag = false;
                    p2p_alarm_data = ReadNvrAlarmsetting(response.getBytes(), get_nvr_alarmsetting_channel);
                    p2PNVRCommandData18.p2p_interface.p2p_read_alarmsetting_callback(p2PNVRCommandData18.CamID, p2p_alarm_data);
                }
            }
        } else if (response.contains("<CgiForwardResponse>")) {
            startIndex = get_CmdID(response);
            if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                P2PNVRCommandData p2PNVRCommandData19 = CamID_list[startIndex];
                p2PNVRCommandData19.p2p_interface.p2p_send_cgi_forward_callback(p2PNVRCommandData19.CamID, response);
            }
        } else if (response.contains("count")) {
            String alarmJson;
            startIndex = response.indexOf("{");
            endIndex = response.lastIndexOf("}");
            if (endIndex > startIndex) {
                if (endIndex + 1 <= response.length()) {
                    alarmJson = response.substring(startIndex, endIndex + 1);
                } else {
                    alarmJson = response.substring(startIndex, endIndex);
                }
            } else {
                alarmJson = "";
            }
            if (alarmJson.length() > 0) {
                AddAlarm(alarmJson);
            }
            startIndex = get_CmdID(response);
            if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                P2PNVRCommandData p2PNVRCommandData20 = CamID_list[startIndex];
                p2PNVRCommandData20.p2p_interface.p2p_alarm_callback(p2PNVRCommandData20.CamID, alarmJson);
            }
        } else if (response.contains("<camdismode>")) {
            if (response.contains("<Feature>")) {
                startIndex = get_CmdID(response);
                if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                    P2PNVRCommandData p2PNVRCommandData21 = CamID_list[startIndex];
                    H264SysFeature[] features2 = ReadFeature(response.getBytes());
                    p2PNVRCommandData21.p2p_interface.p2p_getfeature_callback(p2PNVRCommandData21.CamID, features2);
                }
            } else if (response.contains("<chname>")) {
                startIndex = get_CmdID(response);
                if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                    P2PNVRCommandData p2PNVRCommandData22 = CamID_list[startIndex];
                    String[] names2 = ReadName(response.getBytes());
                    p2PNVRCommandData22.p2p_interface.p2p_getname_callback(p2PNVRCommandData22.CamID, names2);
                }
            } else {
                startIndex = get_CmdID(response);
                if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                    P2PNVRCommandData p2PNVRCommandData23 = CamID_list[startIndex];
                    H264CamSetting[] settings2 = ReadCameraSetting(response.getBytes());
                    p2PNVRCommandData23.p2p_interface.p2p_get_camera_setting_callback(p2PNVRCommandData23.CamID, settings2);
                }
            }
        } else if (response.contains("<PTZPanelType>")) {
            startIndex = get_CmdID(response);
            if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                P2PNVRCommandData p2PNVRCommandData24 = CamID_list[startIndex];
                startIndex = ReadNVRPtzInfo(response.getBytes());
                p2PNVRCommandData24.p2p_interface.p2p_get_nvr_ptz_info_callback(p2PNVRCommandData24.CamID, startIndex);
            }
        } else if (response.contains("PlayMediaSessionResponse=OK")) {
            // nothing to do
        } else if (response.contains("GetCommandResponse=Failed")) {
            // nothing to do
        } else if (response.contains("<CameraGeneralResponse>")) {
            startIndex = get_CmdID(response);
            if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                P2PNVRCommandData p2PNVRCommandData25 = CamID_list[startIndex];
                String[] general2 = ReadNVRCameraGeneral(response.getBytes());
                p2PNVRCommandData25.p2p_interface.p2p_get_general_callback(p2PNVRCommandData25.CamID, general2);
            } else {
                return 0;
            }
        }
        return 0;
    }
}
