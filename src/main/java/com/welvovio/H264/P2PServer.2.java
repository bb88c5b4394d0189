package com.welvovio.H264;
import android.os.Handler;

/**
 * Holds the P2P state for the lines in p2p_lineID_list and drives them from two Handler timers.
 * One runs queued commands, and the other turns requested play status changes into commands.
 */
public class P2PServer {

    boolean command_lock = false;
    private final String TAG = "[P2PServer]";

    String PREF_INITINFO = "LILIN_H264_INITINFO";

    final boolean P2P_TEST = false;
    final boolean P2P_2_MODE = true;

    int COMMAND_DELAY_TIME = 1000;
    int RECONNECT_TIME = 20;

    /**
     * PTZ requests are this prefix plus the camid value, followed by one or more of the "&"
     * parameters below, for example "PTZControl?camid=" + camid + "&rpan=4".
     */
    public String P2P_CGI_PTZ_CONTROL_NVR_CAMID = "PTZControl?camid=";
    //index of preset point
    public String P2P_CGI_PTZ_CONTROL_NVR_PRESET1 = "&goto_preset=1";
    public String P2P_CGI_PTZ_CONTROL_NVR_PRESET2 = "&goto_preset=2";
    public String P2P_CGI_PTZ_CONTROL_NVR_PRESET3 = "&goto_preset=3";
    public String P2P_CGI_PTZ_CONTROL_NVR_PRESET4 = "&goto_preset=4";

    //Auto Pan control
    public String P2P_CGI_PTZ_CONTROL_NVR_AUTOPAN_DISABLE = "&autopan=-1";
    public String P2P_CGI_PTZ_CONTROL_NVR_AUTOPAN_ENABLE = "&autopan=1";

    //Tilt control
    public String P2P_CGI_PTZ_CONTROL_NVR_TILT_UP = "&rtilt=4";
    /**
     * Positive values tilt up and pan right, negative ones tilt down and pan left, with a step of
     * 4 in each direction.
     */
    public String P2P_CGI_PTZ_CONTROL_NVR_TILT_DOWN = "&rtilt=-4";

    //Pan control
    public String P2P_CGI_PTZ_CONTROL_NVR_PAN_LEFT = "&rpan=-4";
    public String P2P_CGI_PTZ_CONTROL_NVR_PAN_RIGHT = "&rpan=4";

    //Pan & Tilt control
    public String P2P_CGI_PTZ_CONTROL_NVR_PAN_TILT_STOP = "&joystickstop=1";

    //Zoom control
    public String P2P_CGI_PTZ_CONTROL_NVR_ZOOM_IN = "&rzoom=1";
    public String P2P_CGI_PTZ_CONTROL_NVR_ZOOM_OUT = "&rzoom=-1";
    public String P2P_CGI_PTZ_CONTROL_NVR_ZOOM_STOP = "";

    //Control relay
    public String P2P_CGI_CTL_CONTROL_NVR_RELAY_HIGH = "Relay?ON=1&CH=";
    public String P2P_CGI_PTZ_CONTROL_NVR_AUTOFOCUS = "&autofocus=1";
    /**
     * Both relay strings end in "CH=" and need the channel number appended.
     */
    public String P2P_CGI_CTL_CONTROL_NVR_RELAY_LOW = "Relay?ON=0&CH=";
    // for fisheye mode
    public String P2P_CGI_PTZ_CONTROL_NVR_PANORAMIC_3W_127 = "&ptzmode=2&fedisplay=0&fewindows=18&focusW=3";
    public String P2P_CGI_PTZ_CONTROL_NVR_PANORAMIC_5W_126 = "&ptzmode=2&fedisplay=0&fewindows=8&focusW=3";
    public String P2P_CGI_PTZ_CONTROL_NVR_PANORAMIC_4W_125 = "&ptzmode=2&fedisplay=0&fewindows=17&focusW=1";
    public String P2P_CGI_PTZ_CONTROL_NVR_PANORAMIC_2W_128 = "&ptzmode=2&fedisplay=0&fewindows=20";
    /**
     * The same three CRLF pairs end every command string built in the status timer.
     */
    public String P2P_CGI_END = "\r\n\r\n\r\n";

    public String P2P_CGI_PTZ_FISHEYE_PTZMODE = "&ptzmode=2";
    public String P2P_CGI_PTZ_CONTROL_NVR_PRESET = "&goto_preset=";
    public String P2P_CGI_PTZ_AUTOFOCUS = "setaf?mode=8";
    public String P2P_CGI_PTZ_SPEEDDOME_AUTOFOCUS = "camera?autofocus=1";
    // Callback Message code
    public final int C2C_REGISTERING = 1;
    public final int C2C_REGISTER_AGAIN = 2;
    public final int C2C_REGISTER_DONE = 3;
    public final int C2C_REGISTER_FAIL = 4;
    public final int C2C_OUTGOING_STATE = 5;
    public final int C2C_OUTGOING_ERROR = 6;
    public final int C2C_INCOMING_STATE = 7;
    public final int C2C_INCOMING_ERROR = 8;
    public final int C2C_REMOTE_RSP = 9;
    public final int C2C_P2P_MODE = 10;
    public final int C2C_RELAY_MODE = 11;
    public final int C2C_RECV_404 = 12;
    public final int C2C_RECV_BUSY = 13;
    public final int C2C_NOANSWER = 14;
    public final int C2C_PACKET_LOSS = 15;
    public final int C2C_CALL_TERMINATED = 16;
    public final int C2C_CONNECT_TIMEOUT = 17;
    public final int C2C_LAN_SCAN_TIMEOUT = 18;
    public final int C2C_LAN_SCAN_ERROR = 19;
    public final int C2C_COMMAND_MESSAGE = 20;
    public final int C2C_COMMAND_ERROR = 21;
    public final int C2C_COMMAND_ACK = 22;
    public final int C2C_QOS_LEVEL_DOWN = 23;
    public final int C2C_QOS_LEVEL_UP = 24;
    public final int C2C_LOGOUT_BY_SVR = 25;
    public final int C2C_RELEASE_DONE = 26;
    public final int C2C_RELEASE_FAIL = 27;
    public final int C2C_RECV_ALERT = 28;
    public final int C2C_SETUP_DONE = 29;
    public final int C2C_SETUP_ERROR = 30;
    public final int C2C_RECV_4XX = 31;
    public final int C2C_ARDT_DONE = 32;
    public final int C2C_ARDT_FAIL = 33;
    public final int C2C_RELEASE_REQ = 34;
    public final int C2C_ARDT_REQ = 35;
    public final int C2C_REQ_CANCELED = 36;
    public final int C2C_INFO_MSG = 37;
    public final int C2C_INFO_ACK = 38;
    public final int C2C_BYTE_MESSAGE = 39;
    public final int C2C_BYTE_ERROR = 40;
    public final int C2C_BYTE_ACK = 41;
    public final int C2C_CONNECT_STATE = 42;
    public final int C2C_CONNECT_ERROR = 43;
    public final int C2C_CONNECT_P2P = 44;
    public final int C2C_CONNECT_RELAY = 45;
    public final int C2C_NOTIFY_DONE = 46;
    public final int C2C_NOTIFY_ERROR = 47;
    public final int C2C_SERVICE_READY = 48;
    public final int C2C_BYTE_PROCESS = 50;

    /**
     * Assigns the remaining message codes, error codes, limits and initial state, and builds the
     * two timer runnables. init() is called last, so it sees every field set here.
     */
    public P2PServer() {
        // Message codes continue from the fields above: 49 fills the gap between C2C_SERVICE_READY
        // (48) and C2C_BYTE_PROCESS (50), and 51 to 56 follow.
        C2C_COMMAND_PROCESS = 49;
        C2C_LOGOUT_DONE = 51;
        C2C_LOGOUT_FAIL = 52;
        C2C_INFO_ERROR = 53;
        C2C_INCOMING_DETECTED = 54;
        C2C_RELAY_TO_P2P_DONE = 55;
        C2C_RELAY_TO_P2P_FAIL = 56;

        // Error Code
        C2C_SUCCESS = 0;
        C2C_ERROR_OCCUR = 1;
        C2C_UNAUTHORIZED = 2;
        C2C_INVALID_ACCOUNT = 3;
        C2C_SRV_DISCONNECT = 4;
        C2C_SRV_NO_RESP = 5;
        C2C_NEED_AUTH = 6;
        C2C_PROCESSING = 7;
        C2C_REMOTE_BUSY = 8;
        C2C_REMOTE_UNREACHED = 9;
        C2C_REMOTE_NO_RESP = 10;
        C2C_LOCAL_BUSY = 11;
        C2C_MESSAGE_TOO_LARGE = 12;
        C2C_FORBIDDEN = 13;
        C2C_TIMEOUT = 14;
        C2C_RELAY_FAIL = 15;
        C2C_RELAY_NO_RESP = 16;
        C2C_UNAVAILABLE = 17;
        C2C_INVALID_ARGS = 18;
        C2C_INVALID_STATE = 19;
        C2C_SOCKET_ERROR = 20;
        C2C_STARTUP_FAIL = 21;
        C2C_GET_INFO_FAIL = 22;
        C2C_NOT_ALLOWED = 23;
        C2C_BAD_FORMAT = 24;
        C2C_OUT_OF_MEMORY = 25;
        C2C_INVALID_FRAME = 26;
        C2C_BUFFER_OVERFLOW = 27;
        C2C_REDIRECT = 28;
        C2C_OP_DENIED = 29;
        C2C_NO_RESOURCE = 30;
        C2C_SVR_FAIL = 31;
        C2C_TRYING = 32;
        C2C_OP_PENDING = 33;
        C2C_PENDING_TIMEOUT = 34;

        MAX_STREAM_LIST_SIZE = 60;
        MAX_IMAGE_LIST_SIZE = 2;
        MAX_AUDIO_LIST_SIZE = 60;
        MAX_VIDEO_REC_LIST_SIZE = 30;
        DISPLAY_FPS = 30;
        USLEEP_TIME = 1000;
        MAX_BUFFER_SIZE = 5;
        COMMAND_LIST_SIZE = 100;
        MAX_P2P_LINE_SIZE = 4;

        // stream data types
        VIDEO_DATA = 0;
        AUDIO_DATA = 1;
        JPEG_DATA = 2;
        MDRLOG_DATA = 3;
        H265_VIDEO_DATA = 4;
        AAC_AUDIO_DATA = 5;

        // command types passed to add_command
        P2P_COMMAND_STOP = 1;
        P2P_COMMAND_PLAY_MJPEG = 2;
        P2P_COMMAND_PLAY_H264 = 3;
        P2P_COMMAND_GET_JPEG_PROFILES = 4;
        P2P_COMMAND_PLAYBACK_H264 = 5;
        P2P_COMMAND_PLAYBACK_STOP = 6;
        P2P_SEND_COMMAND = 7;
        P2P_COMMAND_PLAY_MJPEG_SINGLE = 8;
        P2P_SEND_COMMAND_SRC = 9;

        P2P_STATUS_STOP = 0;
        P2P_STATUS_MJPEG = 1;
        P2P_STATUS_LIVE = 2;
        P2P_STATUS_PLAYBACK = 3;
        P2P_STATUS_MJPEG_SINGLE = 4;

        init_flag = false;
        p2p_info_uid = "";
        p2p_info_pwd = "";
        uid = "";
        pwd = "";
        txtCamID = "";
        loginID = "";
        loginPW = "";
        // new Handler() binds to the Looper of the calling thread, so the constructor must run on
        // a thread that has one. Both timer runnables are posted to these handlers and run on that
        // thread.
        command_timer = new Handler();
        p2p_status_timer = new Handler();
        p2p_init_flag = false;
        p2p_lineID_list = new P2PNVRLineIDLinkedList();
        // COMMAND_LIST_SIZE has to be set before this allocation. The array starts with 100 null
        // entries.
        CamID_list = new P2PNVRCommandData[COMMAND_LIST_SIZE];
        play_mode = 0;
        p2p_cmd_id = 0;
        p2p_live_channel = 0;
        p2p_live_hd_mode = 0;
        p2p_iskeyframe = 0;
        p2p_begin_decode_flag = false;
        mStopStream = false;
        stream_buffer_list = null;
        image_buffer_list = null;
        audio_buffer_list = null;
        video_rec_buffer_list = null;
        image_read_pointer = 0;
        image_write_pointer = 0;
        stream_read_pointer = 0;
        stream_write_pointer = 0;
        audio_read_pointer = 0;
        audio_write_pointer = 0;
        video_rec_read_pointer = 0;
        video_rec_write_pointer = 0;
        group_id = 0;
        p2p_cam_audio_rate = 8000;
        display_buffer_thread = null;
        decode_buffer_thread = null;
        audio_buffer_thread = null;
        audio_rec_buffer_thread = null;
        video_rec_buffer_thread = null;
        decoder_id = 0;
        p2p_interface = null;
        p2p_alarm_data = null;
        NVR_P2P_TOKEN = "NVR";
        P2P_SERVER = "ipvideo.iptnet.net";
        MAC_AFFRESS = "000FFC101234";
        zone_interval = 0;
        dstOffset = 0;
        PLAY_H264_LineID = -1;
        rec_enable_flag = false;
        rec_start_flag = false;
        nvr_playback_mode = false;
        image_width = new int[1];
        image_height = new int[1];
        hd_mode = 0;
        p2p_max_channel = 16;
        p2p_nvr_max_channel = 16;

        // runs queued commands; polls faster while a P2P 2 line exists
        CommandTimer = new Runnable() {
            @Override
            public void run() {
                // Stays false while command_lock is set, so a locked tick always waits
                // COMMAND_DELAY_TIME rather than 100 ms.
                boolean fast_poll = false;
                if (!P2PServer.this.command_lock) {
                    boolean p2p_2_found = false;
                    boolean has_command = false;
                    // The scan stops at the first line with queued commands, so p2p_2_flag on
                    // later lines is not seen and this tick may poll slowly. run_command is called
                    // once per tick, however many lines have commands.
                    for (int n = 0; n < P2PServer.this.p2p_lineID_list.length(); n++) {
                        P2PNVRLineID id = P2PServer.this.p2p_lineID_list.get(n);
                        if (id.p2p_2_flag != 0) {
                            p2p_2_found = true;
                        }
                        if (id.p2p_command_count > 0) {
                            has_command = true;
                            break;
                        }
                    }
                    if (has_command) {
                        P2PServer.this.run_command();
                    }
                    fast_poll = p2p_2_found;
                }
                int delay = fast_poll ? 100 : P2PServer.this.COMMAND_DELAY_TIME;
                // Reposts itself every time; it stops only if removed from command_timer.
                P2PServer.this.command_timer.postDelayed(this, delay);
            }
        };

        // moves every line from its current play status to the requested one
        P2PStatusTimer = new Runnable() {
            @Override
            public void run() {
                boolean p2p_2_found = false;
                for (int n = 0; n < P2PServer.this.p2p_lineID_list.length(); n++) {
                    P2PNVRLineID id = P2PServer.this.p2p_lineID_list.get(n);
                    if (id.p2p_2_flag != 0) {
                        p2p_2_found = true;
                    }
                    if (id != null) {
                        // a jpeg stream that stays pending is restarted, and after a longer wait reconnected
                        if (id.play_jpeg_status == 1) {
                            id.play_jpeg_delay_count++;
                            if (id.play_jpeg_delay_count > 5) {
                                // A stuck jpeg request on a line whose p2p_2_flag is 0 is
                                // reconnected once the counter passes 30. This test comes first,
                                // so at 31 the reconnect wins over the restart below even though
                                // 31 % 5 is 1. Lines with p2p_2_flag set only keep counting.
                                if (id.p2p_2_flag == 0 && id.play_jpeg_delay_count > 30) {
                                    id.play_jpeg_status = 0;
                                    id.play_jpeg_delay_count = 0;
                                    P2PServer.this.re_connect(id.LineID);
                                } else if (id.p2p_2_flag == 0 && id.play_jpeg_delay_count % 5 == 1) {
                                    P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                    String stop_cmd = String.format("StopMediaSession ID=%010d\r\n\r\n\r\n",
                                            Integer.valueOf(P2PServer.this.p2p_cmd_id));
                                    P2PServer.this.add_command(id.p2p_interface, 1, id.LineID, id.CamID, stop_cmd,
                                            P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                    P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                    P2PServer.this.add_command(id.p2p_interface, 2, id.LineID, id.CamID, "",
                                            P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                    // Setting the flag lets the status switch below act on this
                                    // line in the same tick.
                                    id.video_new_status_flag = true;
                                }
                            }
                        }
                        if (id.video_new_status_flag && id != null) {
                            // p2p_new_status and p2p_now_status hold the P2P_STATUS_* values (0
                            // stop, 1 mjpeg, 2 live, 3 playback, 4 single mjpeg). The second
                            // argument of add_command holds the P2P_COMMAND_* values. Each handled
                            // pair clears video_new_status_flag, so a request is acted on once. A
                            // status outside 0 to 4 leaves the flag set, and it is looked at again
                            // next tick.
                            switch (id.p2p_new_status) {
                                case 0: // stop
                                    switch (id.p2p_now_status) {
                                        case 0:
                                            id.video_new_status_flag = false;
                                            break;
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4: {
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            String stop_cmd = String.format("StopMediaSession ID=%010d\r\n\r\n\r\n",
                                                    Integer.valueOf(P2PServer.this.p2p_cmd_id));
                                            P2PServer.this.add_command(id.p2p_interface, 1, id.LineID, id.CamID,
                                                    stop_cmd, P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            id.video_new_status_flag = false;
                                            break;
                                        }
                                    }
                                    break;
                                case 1: // mjpeg
                                    switch (id.p2p_now_status) {
                                        case 0:
                                        case 2:
                                        case 3:
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            P2PServer.this.add_command(id.p2p_interface, 2, id.LineID, id.CamID, "",
                                                    P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            id.video_new_status_flag = false;
                                            break;
                                        case 1:
                                            id.video_new_status_flag = false;
                                            break;
                                        case 4:
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            // From single mjpeg the switch to mjpeg is sent as
                                            // type 4, P2P_COMMAND_GET_JPEG_PROFILES, not type 2.
                                            P2PServer.this.add_command(id.p2p_interface, 4, id.LineID, id.CamID, "",
                                                    P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            id.video_new_status_flag = false;
                                            break;
                                    }
                                    break;
                                case 2: // live
                                    switch (id.p2p_now_status) {
                                        case 0:
                                        case 1:
                                        case 4: {
                                            P2PServer.this.p2p_live_channel = id.p2p_channel;
                                            P2PServer.this.p2p_live_hd_mode = id.hd_mode;
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            // Every command takes a fresh id from get_cmd_id,
                                            // written as ten zero-padded digits, so id 42 becomes
                                            // "ID=0000000042". The SD profile is channel + 1, so
                                            // channel 0 maps to H264Profile1.
                                            String profile_cmd = String.format("SetMediaSessionProfiles ID=%010d\r\nH264Profile%d\r\n\r\n\r\n",
                                                    Integer.valueOf(P2PServer.this.p2p_cmd_id),
                                                    Integer.valueOf(id.p2p_channel + 1));
                                            if (id.hd_mode == 1) {
                                                // HD profiles are numbered after the SD ones. With
                                                // p2p_max_channel 16, channel 2 gives H264Profile19
                                                // instead of 3. When p2p_nvr_max_channel is 9 it is
                                                // one higher, 20.
                                                int profile = id.p2p_channel + 1 + P2PServer.this.p2p_max_channel;
                                                if (P2PServer.this.p2p_nvr_max_channel == 9) {
                                                    profile++;
                                                }
                                                profile_cmd = String.format("SetMediaSessionProfiles ID=%010d\r\nH264Profile%d\r\n\r\n\r\n",
                                                        Integer.valueOf(P2PServer.this.p2p_cmd_id), Integer.valueOf(profile));
                                            }
                                            P2PServer.this.add_command(id.p2p_interface, 3, id.LineID, id.CamID,
                                                    profile_cmd, P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            id.video_new_status_flag = false;
                                            break;
                                        }
                                        case 2: {
                                            // only switch the profile when channel or hd mode changed
                                            if (P2PServer.this.p2p_live_channel != id.p2p_channel
                                                    || P2PServer.this.p2p_live_hd_mode != id.hd_mode) {
                                                // p2p_live_channel and p2p_live_hd_mode belong to
                                                // P2PServer, not to the line, so a request from
                                                // another line in between also counts as a change
                                                // here.
                                                P2PServer.this.p2p_live_channel = id.p2p_channel;
                                                P2PServer.this.p2p_live_hd_mode = id.hd_mode;
                                                P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                                String profile_cmd = String.format("SetMediaSessionProfiles ID=%010d\r\nH264Profile%d\r\n\r\n\r\n",
                                                        Integer.valueOf(P2PServer.this.p2p_cmd_id),
                                                        Integer.valueOf(id.p2p_channel + 1));
                                                if (id.hd_mode == 1) {
                                                    int profile = id.p2p_channel + 1 + P2PServer.this.p2p_max_channel;
                                                    if (P2PServer.this.p2p_nvr_max_channel == 9) {
                                                        profile++;
                                                    }
                                                    profile_cmd = String.format("SetMediaSessionProfiles ID=%010d\r\nH264Profile%d\r\n\r\n\r\n",
                                                            Integer.valueOf(P2PServer.this.p2p_cmd_id),
                                                            Integer.valueOf(profile));
                                                }
                                                P2PServer.this.add_command(id.p2p_interface, 3, id.LineID, id.CamID,
                                                        profile_cmd, P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            }
                                            id.video_new_status_flag = false;
                                            break;
                                        }
                                        case 3: {
                                            // Leaving playback uses the playback stop (type 6)
                                            // rather than the plain stop, and then sets the
                                            // profile as in the other live branches.
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            String stop_cmd = String.format("StopMediaSession ID=%010d\r\n\r\n\r\n",
                                                    Integer.valueOf(P2PServer.this.p2p_cmd_id));
                                            P2PServer.this.add_command(id.p2p_interface, 6, id.LineID, id.CamID,
                                                    stop_cmd, P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            P2PServer.this.p2p_live_channel = id.p2p_channel;
                                            P2PServer.this.p2p_live_hd_mode = id.hd_mode;
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            String profile_cmd = String.format("SetMediaSessionProfiles ID=%010d\r\nH264Profile%d\r\n\r\n\r\n",
                                                    Integer.valueOf(P2PServer.this.p2p_cmd_id),
                                                    Integer.valueOf(id.p2p_channel + 1));
                                            if (id.hd_mode == 1) {
                                                int profile = id.p2p_channel + 1 + P2PServer.this.p2p_max_channel;
                                                if (P2PServer.this.p2p_nvr_max_channel == 9) {
                                                    profile++;
                                                }
                                                profile_cmd = String.format("SetMediaSessionProfiles ID=%010d\r\nH264Profile%d\r\n\r\n\r\n",
                                                        Integer.valueOf(P2PServer.this.p2p_cmd_id), Integer.valueOf(profile));
                                            }
                                            P2PServer.this.add_command(id.p2p_interface, 3, id.LineID, id.CamID,
                                                    profile_cmd, P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            id.video_new_status_flag = false;
                                            break;
                                        }
                                    }
                                    break;
                                case 3: // playback
                                    switch (id.p2p_now_status) {
                                        case 0: {
                                            P2PServer.this.p2p_live_channel = id.p2p_channel;
                                            P2PServer.this.p2p_live_hd_mode = id.hd_mode;
                                            int channel_mask = 0;
                                            // channel_list must have at least 32 entries. Bit ch
                                            // is set for each entry equal to 1, so channels 0 and
                                            // 2 give 0x0005. %04x pads to four hex digits only:
                                            // channel 16 gives 0x10000, and channel 31 sets the
                                            // sign bit, which %x prints as 80000000.
                                            for (int ch = 0; ch < 32; ch++) {
                                                if (id.channel_list[ch] == 1) {
                                                    channel_mask |= 1 << ch;
                                                }
                                            }
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            String playback_cmd = String.format("SetHttpCommand ID=%010d\r\ngetpbstream?date=%s&time=%s&channel=0x%04x\r\n\r\n\r\n",
                                                    Integer.valueOf(P2PServer.this.p2p_cmd_id), id.p2p_rec_date,
                                                    id.p2p_rec_time, Integer.valueOf(channel_mask));
                                            // HD playback asks for gethdpbstream with the same
                                            // date, time and channel mask.
                                            if (id.hd_mode == 1) {
                                                playback_cmd = String.format("SetHttpCommand ID=%010d\r\ngethdpbstream?date=%s&time=%s&channel=0x%04x\r\n\r\n\r\n",
                                                        Integer.valueOf(P2PServer.this.p2p_cmd_id), id.p2p_rec_date,
                                                        id.p2p_rec_time, Integer.valueOf(channel_mask));
                                            }
                                            P2PServer.this.add_command(id.p2p_interface, 5, id.LineID, id.CamID,
                                                    playback_cmd, P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            id.video_new_status_flag = false;
                                            break;
                                        }
                                        case 1:
                                        case 2:
                                        case 4: {
                                            // Leaving a live or mjpeg stream sends a plain stop
                                            // (type 1) before the playback request. Leaving an
                                            // earlier playback (case 3 below) uses the playback
                                            // stop (type 6) instead.
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            String stop_cmd = String.format("StopMediaSession ID=%010d\r\n\r\n\r\n",
                                                    Integer.valueOf(P2PServer.this.p2p_cmd_id));
                                            P2PServer.this.add_command(id.p2p_interface, 1, id.LineID, id.CamID,
                                                    stop_cmd, P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            P2PServer.this.p2p_live_channel = id.p2p_channel;
                                            P2PServer.this.p2p_live_hd_mode = id.hd_mode;
                                            int channel_mask = 0;
                                            for (int ch = 0; ch < 32; ch++) {
                                                if (id.channel_list[ch] == 1) {
                                                    channel_mask |= 1 << ch;
                                                }
                                            }
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            String playback_cmd = String.format("SetHttpCommand ID=%010d\r\ngetpbstream?date=%s&time=%s&channel=0x%04x\r\n\r\n\r\n",
                                                    Integer.valueOf(P2PServer.this.p2p_cmd_id), id.p2p_rec_date,
                                                    id.p2p_rec_time, Integer.valueOf(channel_mask));
                                            if (id.hd_mode == 1) {
                                                playback_cmd = String.format("SetHttpCommand ID=%010d\r\ngethdpbstream?date=%s&time=%s&channel=0x%04x\r\n\r\n\r\n",
                                                        Integer.valueOf(P2PServer.this.p2p_cmd_id), id.p2p_rec_date,
                                                        id.p2p_rec_time, Integer.valueOf(channel_mask));
                                            }
                                            P2PServer.this.add_command(id.p2p_interface, 5, id.LineID, id.CamID,
                                                    playback_cmd, P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            id.video_new_status_flag = false;
                                            break;
                                        }
                                        case 3: {
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            String stop_cmd = String.format("StopMediaSession ID=%010d\r\n\r\n\r\n",
                                                    Integer.valueOf(P2PServer.this.p2p_cmd_id));
                                            P2PServer.this.add_command(id.p2p_interface, 6, id.LineID, id.CamID,
                                                    stop_cmd, P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            P2PServer.this.p2p_live_channel = id.p2p_channel;
                                            P2PServer.this.p2p_live_hd_mode = id.hd_mode;
                                            int channel_mask = 0;
                                            for (int ch = 0; ch < 32; ch++) {
                                                if (id.channel_list[ch] == 1) {
                                                    channel_mask |= 1 << ch;
                                                }
                                            }
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            String playback_cmd = String.format("SetHttpCommand ID=%010d\r\ngetpbstream?date=%s&time=%s&channel=0x%04x\r\n\r\n\r\n",
                                                    Integer.valueOf(P2PServer.this.p2p_cmd_id), id.p2p_rec_date,
                                                    id.p2p_rec_time, Integer.valueOf(channel_mask));
                                            if (id.hd_mode == 1) {
                                                playback_cmd = String.format("SetHttpCommand ID=%010d\r\ngethdpbstream?date=%s&time=%s&channel=0x%04x\r\n\r\n\r\n",
                                                        Integer.valueOf(P2PServer.this.p2p_cmd_id), id.p2p_rec_date,
                                                        id.p2p_rec_time, Integer.valueOf(channel_mask));
                                            }
                                            P2PServer.this.add_command(id.p2p_interface, 5, id.LineID, id.CamID,
                                                    playback_cmd, P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            id.video_new_status_flag = false;
                                            break;
                                        }
                                    }
                                    break;
                                case 4: // single mjpeg
                                    switch (id.p2p_now_status) {
                                        case 0:
                                        case 2:
                                        case 3:
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            // The single mjpeg request is sent as type 4,
                                            // P2P_COMMAND_GET_JPEG_PROFILES, not
                                            // P2P_COMMAND_PLAY_MJPEG_SINGLE (8).
                                            P2PServer.this.add_command(id.p2p_interface, 4, id.LineID, id.CamID, "",
                                                    P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            id.video_new_status_flag = false;
                                            break;
                                        case 1:
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            // This stop carries an empty command string, unlike
                                            // the other type 1 requests, which carry
                                            // StopMediaSession.
                                            P2PServer.this.add_command(id.p2p_interface, 1, id.LineID, id.CamID, "",
                                                    P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            id.video_new_status_flag = false;
                                            break;
                                        case 4:
                                            id.video_new_status_flag = false;
                                            break;
                                    }
                                    break;
                            }
                        }
                    }
                }
                // Same rule as the command timer: 100 ms while any line has p2p_2_flag set,
                // otherwise 1000 ms. The runnable always reposts itself, so it keeps running until
                // it is removed from p2p_status_timer.
                int delay = p2p_2_found ? 100 : 1000;
                P2PServer.this.p2p_status_timer.postDelayed(this, delay);
            }
        };
        rh = new H264RhData();
        buffer_size = 70000;
        imageBuffer = new byte[70000];
        rec_filename = "";
        init();
    }
}
