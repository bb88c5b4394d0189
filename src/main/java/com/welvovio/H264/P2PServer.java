package com.welvovio.H264;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds the P2P state for the lines in p2p_lineID_list and drives them from two Handler timers.
 * One runs queued commands, and the other turns requested play status changes into commands.
 *
 * Queues P2P commands per line in ring buffers and sends them from run_command. It also holds
 * display, decode, audio, recording and playback state, which init sets to defaults.
 *
 * Parses device replies into system features, backup data, PTZ info, camera settings,
 * channel features and channel sources.
 */
public class P2PServer {
    private final String TAG = "[P2PServer]";

    final boolean P2P_TEST = false;
    final boolean P2P_2_MODE = true;
    /**
     * JPushFFMPEGVideo passes these same numbers, 7 and 255, as the format arguments of the audio
     * frame callback, 7 for data type 1 frames and 255 for data type 5 frames.
     */
    public final static int WAVE_FORMAT_MULAW = 0x0007;
    public final static int WAVE_FORMAT_AAC = 0x00FF;

    /**
     * Name of the private SharedPreferences file in which save_p2p_info stores the registration id
     * and password under the keys p2p_info_uid and p2p_info_pwd.
     */
    String PREF_INITINFO = "LILIN_H264_INITINFO";
    /**
     * Milliseconds between CommandTimer runs when no line with p2p_2_flag set is seen, and
     * whenever commands are locked; otherwise the timer re-posts itself after 100 ms.
     */
    int COMMAND_DELAY_TIME = 1000;
	//鏈接重連時間
    int RECONNECT_TIME = 20;
    /**
     * Request prefix for PTZ commands. P2P_send_cgi_command appends the 1-based channel and then
     * one of the parameter strings below, so channel 0 with P2P_CGI_PTZ_CONTROL_NVR_PAN_LEFT gives
     * PTZControl?camid=1&rpan=-4, and the terminator follows.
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
    public String P2P_CGI_PTZ_CONTROL_NVR_TILT_DOWN = "&rtilt=-4";
    //Pan control
    public String P2P_CGI_PTZ_CONTROL_NVR_PAN_LEFT = "&rpan=-4";
    public String P2P_CGI_PTZ_CONTROL_NVR_PAN_RIGHT = "&rpan=4";
    //Pan & Tilt control
    public String P2P_CGI_PTZ_CONTROL_NVR_PAN_TILT_STOP = "&joystickstop=1";
    //Zoom control
    public String P2P_CGI_PTZ_CONTROL_NVR_ZOOM_IN = "&rzoom=1";
    public String P2P_CGI_PTZ_CONTROL_NVR_ZOOM_OUT = "&rzoom=-1";
    /**
     * Empty, so a zoom stop sent through P2P_send_cgi_command carries only PTZControl?camid=N
     * followed by the terminator.
     */
    public String P2P_CGI_PTZ_CONTROL_NVR_ZOOM_STOP = "";
    //Control relay
    public String P2P_CGI_CTL_CONTROL_NVR_RELAY_HIGH = "Relay?ON=1&CH=";
    /**
     * The relay prefixes end in CH= because P2P_send_io_command appends the 1-based channel right
     * after the CGI text; with P2P_CGI_CTL_CONTROL_NVR_RELAY_LOW and channel 2 the request line
     * reads Relay?ON=0&CH=3.
     */
    public String P2P_CGI_PTZ_CONTROL_NVR_AUTOFOCUS = "&autofocus=1";
    public String P2P_CGI_CTL_CONTROL_NVR_RELAY_LOW = "Relay?ON=0&CH=";
    // for fisheye mode
    public String P2P_CGI_PTZ_CONTROL_NVR_PANORAMIC_3W_127 = "&ptzmode=2&fedisplay=0&fewindows=18&focusW=3";
    public String P2P_CGI_PTZ_CONTROL_NVR_PANORAMIC_5W_126 = "&ptzmode=2&fedisplay=0&fewindows=8&focusW=3";
    public String P2P_CGI_PTZ_CONTROL_NVR_PANORAMIC_4W_125 = "&ptzmode=2&fedisplay=0&fewindows=17&focusW=1";
    public String P2P_CGI_PTZ_CONTROL_NVR_PANORAMIC_2W_128 = "&ptzmode=2&fedisplay=0&fewindows=20";
    /**
     * Terminator appended to every CGI request built from these strings; the command texts written
     * inline elsewhere in the class end with the same three CRLF pairs.
     */
    public String P2P_CGI_END = "\r\n\r\n\r\n";
    public String P2P_CGI_PTZ_FISHEYE_PTZMODE = "&ptzmode=2";
    public String P2P_CGI_PTZ_CONTROL_NVR_PRESET = "&goto_preset=";
    //auto focus
    public String P2P_CGI_PTZ_AUTOFOCUS = "setaf?mode=8";
    //auto focus
    public String P2P_CGI_PTZ_SPEEDDOME_AUTOFOCUS = "camera?autofocus=1";
    /**
     * The callback event codes are per-instance final fields, not static constants, so they are
     * not constant expressions. Callers cannot use them as switch case labels; they must compare
     * with if/else and read each code through a P2PServer reference.
     */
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
    /**
     * C2C_COMMAND_PROCESS and the codes from C2C_LOGOUT_DONE on are blank finals given their
     * values in the constructor (49 and 51 to 56), so together with the initialised ones the event
     * codes run from 1 to 56 with no gap.
     */
    public final int C2C_COMMAND_PROCESS;
    public final int C2C_BYTE_PROCESS = 50;
    public final int C2C_LOGOUT_DONE;
    public final int C2C_LOGOUT_FAIL;
    public final int C2C_INFO_ERROR;
    public final int C2C_INCOMING_DETECTED;
    public final int C2C_RELAY_TO_P2P_DONE;
    public final int C2C_RELAY_TO_P2P_FAIL;
    /* result of C2C API */
    public final int C2C_SUCCESS;
    public final int C2C_ERROR_OCCUR;
    public final int C2C_UNAUTHORIZED;
    public final int C2C_INVALID_ACCOUNT;
    public final int C2C_SRV_DISCONNECT;
    public final int C2C_SRV_NO_RESP;
    public final int C2C_NEED_AUTH;
    public final int C2C_PROCESSING;
    public final int C2C_REMOTE_BUSY;
    public final int C2C_REMOTE_UNREACHED;
    public final int C2C_REMOTE_NO_RESP;
    public final int C2C_LOCAL_BUSY;
    public final int C2C_MESSAGE_TOO_LARGE;
    public final int C2C_FORBIDDEN;
    public final int C2C_TIMEOUT;
    public final int C2C_RELAY_FAIL;
    public final int C2C_RELAY_NO_RESP;
    public final int C2C_UNAVAILABLE;
    public final int C2C_INVALID_ARGS;
    public final int C2C_INVALID_STATE;
    public final int C2C_SOCKET_ERROR;
    public final int C2C_STARTUP_FAIL;
    public final int C2C_GET_INFO_FAIL;
    public final int C2C_NOT_ALLOWED;
    public final int C2C_BAD_FORMAT;
    public final int C2C_OUT_OF_MEMORY;
    public final int C2C_INVALID_FRAME;
    public final int C2C_BUFFER_OVERFLOW;
    public final int C2C_REDIRECT;
    public final int C2C_OP_DENIED;
    public final int C2C_NO_RESOURCE;
    public final int C2C_SVR_FAIL;
    public final int C2C_TRYING;
    public final int C2C_OP_PENDING;
    public final int C2C_PENDING_TIMEOUT;

    /**
     * Slot counts of the four media ring buffers and related limits. The constructor sets them,
     * and init then lowers MAX_STREAM_LIST_SIZE from 60 to 30 and raises DISPLAY_FPS from 30 to
     * 60; ReadP2PBuffer grows each list to its count.
     */
    int MAX_STREAM_LIST_SIZE;
	//JPEG
    int MAX_IMAGE_LIST_SIZE;
    int MAX_AUDIO_LIST_SIZE;
    int MAX_VIDEO_REC_LIST_SIZE;
    int DISPLAY_FPS;
    int USLEEP_TIME;
    int MAX_BUFFER_SIZE;
    /**
     * Size of each line's command ring and of CamID_list. run_command, re_connect and
     * add_command_func wrap their read and write pointers back to 0 at this value, and get_cmd_id
     * wraps its id counter once it passes it.
     */
    int COMMAND_LIST_SIZE;
    int MAX_P2P_LINE_SIZE;
    /**
     * The data-type, command and status codes below are package-private instance finals. They are
     * visible only within com.welvovio.H264 and, like the C2C codes, cannot serve as case labels.
     */
    final int VIDEO_DATA;
    final int AUDIO_DATA;
    final int JPEG_DATA;
    final int MDRLOG_DATA;
    final int H265_VIDEO_DATA;
    final int AAC_AUDIO_DATA;
    /**
     * Command ids 1 to 9 stored in P2PNVRCommandData.command_id; run_command, P2PStatusTimer and
     * re_connect use the same numbers as literals rather than reading these fields.
     */
    final int P2P_COMMAND_STOP;
    final int P2P_COMMAND_PLAY_MJPEG;
    final int P2P_COMMAND_PLAY_H264;
    final int P2P_COMMAND_GET_JPEG_PROFILES;
    final int P2P_COMMAND_PLAYBACK_H264;
    final int P2P_COMMAND_PLAYBACK_STOP;
    final int P2P_SEND_COMMAND;
    final int P2P_COMMAND_PLAY_MJPEG_SINGLE;
    final int P2P_SEND_COMMAND_SRC;		/* Send Command for playback, recover ...*/
    /**
     * Play status values 0 to 4 kept in p2p_now_status and p2p_new_status of each line: stopped,
     * all-JPEG, live, playback and single-JPEG, as the constructor's assignments name them.
     */
    final int P2P_STATUS_STOP;
    final int P2P_STATUS_MJPEG;
    final int P2P_STATUS_LIVE;
    final int P2P_STATUS_PLAYBACK;
    final int P2P_STATUS_MJPEG_SINGLE;

    static {
        // The native methods declared near the end of the class are resolved from these four
        // libraries, which are loaded once when the class is first initialised, before any
        // instance exists.
        System.loadLibrary("coder");
        System.loadLibrary("xmlsqlconvert");
        System.loadLibrary("jpeg-jni");
        System.loadLibrary("stream-jni");
    }

    /**
     * Set by the first init call so that its body runs only once per instance.
     */
    boolean init_flag;
    /**
     * Registration id and password; P2P_init only registers when both are empty and saves them to
     * preferences once both come back non-empty.
     */
    String p2p_info_uid;
    String p2p_info_pwd;

    boolean playback_command_flag;	//playback
    boolean server_command_flag;	//server send command
    boolean restart_flag;
    /**
     * JRecvProtocolStringCommand clears backup_command_flag, filelist_command_flag and
     * set_alarmsetting_command_flag when the matching reply or a Parts= header arrives, and
     * get_alarmsetting_command_flag must be true for an alarmsetting reply to be parsed and passed
     * to its callback.
     */
    boolean backup_command_flag;	//update task command recover
    boolean response_part_command_flag;	//response part command
    boolean get_alarmsetting_command_flag;	//get alarm setting P2P Command
    boolean set_alarmsetting_command_flag;	//set alarm setting P2P Command
    boolean filelist_command_flag;	//file list P2P Command
	//第一次連接
    boolean first_flag;
    int p2p_finish_command_read_pointer;	//p2p finish command read pointer
    int p2p_finish_command_write_pointer;//p2p finish command write pointer
	//場景模式
    int corridor_mode;
    /**
     * Channel whose block is read from the next alarmsetting reply; it is stored 0-based and
     * ReadNvrAlarmsetting looks for the tag numbered value + 1.
     */
    int get_nvr_alarmsetting_channel;
	//auido_rate
    boolean cmx_audio_rate_flag;		//camera audio rate flag

	//定時器命令
    private Handler command_timer;
    /**
     * Both Handlers are created in the constructor with new Handler(), so they post to the Looper
     * of the thread that built this object, and the two timer bodies, run_command and re_connect's
     * one-second sleep all run on that thread.
     */
    private Handler p2p_status_timer;
    /**
     * True once the native library has been initialised and registration started; P2P_disconnect
     * resets it so the next P2P_connect for a new camera runs P2P_init again.
     */
    boolean p2p_init_flag;
	//p2p數據
    public P2PNVRLineIDLinkedList p2p_lineID_list;
    /**
     * Indexed by command id. After a command is sent its data is set into the slot for its id, so
     * a reply's CmdID= finds the interface, camera id, group, line flag and retry count of the
     * request that caused it.
     */
    P2PNVRCommandData[] CamID_list;

    String uid;
    String pwd;
    String txtCamID;
    String loginID;
    String loginPW;
	//視頻格式
    int image_size;		//camera picture size
    /**
     * Command id 1 to 6 of the slot last examined by add_command_func; ids 7 to 9 leave it
     * unchanged.
     */
    int play_mode;
	//无格式命令 发送ID
    int p2p_cmd_id;
	//播放某一路
	int p2p_live_channel=0;
    /**
     * p2p_live_channel and this field hold the channel and HD mode of the latest live or playback
     * request. The display thread only draws frames of that channel, audio is sent on it, and a
     * live request for the same channel and mode sends no new profile.
     */
    int p2p_live_hd_mode;	//live view hd mode
    int p2p_iskeyframe;
    boolean p2p_begin_decode_flag;
    boolean mStopStream;
    byte[] image_data;
	//顯示ploading	
    boolean show_Loading_flag;
    boolean show_no_video_flag;

    boolean AudioEndFlag;
    boolean AudioPauseFlag;
    boolean AudioRecEndFlag;
    boolean AudioRecPauseFlag;
    boolean DecodeEndFlag;
    boolean DecodePauseFlag;
    boolean DisplayEndFlag;
    boolean DisplayPauseFlag;
    boolean VideoRecEndFlag;
    boolean VideoRecFirstFlag;
    boolean VideoRecFlag;
    boolean VideoRecPauseFlag;
    int buffer_count;
    boolean command_lock = false;
    Context ctx;
    int display_height;
    float display_time;
	//視頻格式
    int display_width;
    boolean find_flag;
    int find_i;
    int find_j;
    int find_value;
	//音頻包括聲音的解碼Buffer
    H264Audio h264_audio;
    byte[] p2p_playback_filelist;
	//wait
	//每張圖片顯示的時間
    float stream_sleep_time;
    H264Data video_rec_data_node;
    float video_rec_fps;

	/**
	 * Ring buffers of H264Data slots. A slot's flag is true while it holds data not yet consumed;
	 * the writer sets it and the reader clears it, and the read and write pointers below index the
	 * lists modulo the matching MAX_*_LIST_SIZE.
	 */
	H264LinkedList stream_buffer_list = null;	
	H264LinkedList image_buffer_list = null;
	H264LinkedList audio_buffer_list = null;
    H264LinkedList video_rec_buffer_list;
    int image_read_pointer;
    int image_write_pointer;
    int stream_read_pointer;
    int stream_write_pointer;
    int audio_read_pointer;
    int audio_write_pointer;
    int video_rec_read_pointer;
    int video_rec_write_pointer;

    int group_id;
    int p2p_cam_audio_rate;	//h264 receiver audio sample rate by p2p

	StreamBufferDisplay display_buffer_thread = null;
	StreamBufferDecode decode_buffer_thread = null;
	StreamBufferAudio audio_buffer_thread = null;
	StreamBufferAudioRec audio_rec_buffer_thread = null;
	StreamBufferVideoRec video_rec_buffer_thread = null;

    /**
     * Passed to StreamGetCorridorMode, StreamRecStart and StreamRecStop as the decoder or recorder
     * id.
     */
    int decoder_id;                                            /*DecoderID,(0/1/2/3..)****/

	//p2p接口
    P2PNVRInterface p2p_interface;
    H264NvrAlarmData p2p_alarm_data;
    String NVR_P2P_TOKEN;
    String P2P_SERVER;
    String MAC_AFFRESS;
	//localtime
    int zone_interval;
    /**
     * zone_interval and dstOffset are in seconds, read once in init and used by JPushFFMPEGVideo
     * to turn device time into the timestamp passed to the frame callbacks.
     */
    int dstOffset;
	/**
	 * LineID of the line playing live H.264, or -1. run_command sets it only when a live profile
	 * command is sent and clears it on stop, JPEG and playback commands; the microphone thread and
	 * send_audio send on it.
	 */
	int PLAY_H264_LineID=0;
    boolean rec_enable_flag;
    boolean rec_start_flag;
	//nvr_playback
    boolean nvr_playback_mode;
    /**
     * One-element arrays, the form StreamDecode takes for its width and height outputs. The
     * display thread passes them to p2p_show_yuv, the decode thread sizes its copy from them, and
     * set_video_rec_on falls back to 720x480 while either is 0.
     */
    int[] image_width;
    int[] image_height;
    int hd_mode;
	//連接最大路數
    int p2p_max_channel;
	//連接nvr最大路數
    int p2p_nvr_max_channel;
    private Runnable CommandTimer;
    private Runnable P2PStatusTimer;

    /**
     * Header of the last frame parsed by JPushFFMPEGVideo, overwritten on every call.
     */
    H264RhData rh;
    /**
     * Current capacity of imageBuffer; JPushFFMPEGVideo replaces the buffer with a larger one when
     * a payload exceeds it and never shrinks it.
     */
    int buffer_size;
    byte[] imageBuffer;
    String rec_filename;

    /**
     * Assigns the blank-final codes, sets defaults, builds the two timer bodies and runs init. It
     * does not start the timers; start does that.
     */
    public P2PServer() {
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

        // The constructor values are the starting point only, because init, called at the end of
        // the constructor, changes MAX_STREAM_LIST_SIZE and DISPLAY_FPS.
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
        // new Handler() binds to the current thread's Looper, so this object must be constructed
        // on a thread that has one.
        command_timer = new Handler();
        p2p_status_timer = new Handler();
        p2p_init_flag = false;
        p2p_lineID_list = new P2PNVRLineIDLinkedList();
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
        // No line is playing live H.264 until run_command sends a live profile command.
        PLAY_H264_LineID = -1;
        rec_enable_flag = false;
        rec_start_flag = false;
        nvr_playback_mode = false;
        image_width = new int[1];
        image_height = new int[1];
        hd_mode = 0;
        // Both channel counts start at 16 until a JPEG profile, H.264 profile or server reply
        // changes them.
        p2p_max_channel = 16;
        p2p_nvr_max_channel = 16;

        // runs queued commands; polls faster while a P2P 2 line exists
        CommandTimer = new Runnable() {
            @Override
            public void run() {
                // Stays false while commands are locked, so a locked queue is still polled, at
                // COMMAND_DELAY_TIME.
                boolean fast_poll = false;
                if (!P2PServer.this.command_lock) {
                    boolean p2p_2_found = false;
                    boolean has_command = false;
                    // The scan stops at the first line with queued commands, so only lines up to
                    // and including that one count toward fast polling.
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
                        // Sends at most one queued command from the head of each line's ring, or
                        // discards a play and stop pair.
                        P2PServer.this.run_command();
                    }
                    fast_poll = p2p_2_found;
                }
                int delay = fast_poll ? 100 : P2PServer.this.COMMAND_DELAY_TIME;
                // Re-posting itself keeps the timer running until removeCallbacks is called; start
                // relies on that to avoid a second copy.
                P2PServer.this.command_timer.postDelayed(this, delay);
            }
        };

        // moves every line from its current play status to the requested one
        P2PStatusTimer = new Runnable() {
            @Override
            public void run() {
                // Every tick walks all lines, first watching pending JPEG sessions and then, for a
                // line whose video_new_status_flag is set, queueing the commands that move
                // p2p_now_status to p2p_new_status.
                boolean p2p_2_found = false;
                for (int n = 0; n < P2PServer.this.p2p_lineID_list.length(); n++) {
                    P2PNVRLineID id = P2PServer.this.p2p_lineID_list.get(n);
                    if (id.p2p_2_flag != 0) {
                        p2p_2_found = true;
                    }
                    if (id != null) {
                        // a jpeg stream that stays pending is restarted, and after a longer wait reconnected
                        if (id.play_jpeg_status == 1) {
                            // play_jpeg_status is 1 once run_command has sent a JPEG profile
                            // request and 2 once SetMediaSessionProfilesResponse=OK arrives, so
                            // this count measures ticks without a reply.
                            id.play_jpeg_delay_count++;
                            // For a line with p2p_2_flag 0 the JPEG session is restarted at counts
                            // 6, 11, 16, 21 and 26, and the line is reconnected once the count
                            // passes 30; lines with p2p_2_flag set only count. A tick is 100 ms
                            // while any line has p2p_2_flag set and one second otherwise.
                            if (id.play_jpeg_delay_count > 5) {
                                if (id.p2p_2_flag == 0 && id.play_jpeg_delay_count > 30) {
                                    id.play_jpeg_status = 0;
                                    id.play_jpeg_delay_count = 0;
                                    P2PServer.this.re_connect(id.LineID);
                                } else if (id.p2p_2_flag == 0 && id.play_jpeg_delay_count % 5 == 1) {
                                    P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                    String stop_cmd = String.format("StopMediaSession ID=%010d\r\n\r\n\r\n",
                                            Integer.valueOf(P2PServer.this.p2p_cmd_id));
                                    // Queues a stop (command 1) and then a play-all-JPEG (command
                                    // 2); run_command rebuilds both texts, and setting
                                    // video_new_status_flag lets the state machine below run for
                                    // this line in the same tick.
                                    P2PServer.this.add_command(id.p2p_interface, 1, id.LineID, id.CamID, stop_cmd,
                                            P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                    P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                    P2PServer.this.add_command(id.p2p_interface, 2, id.LineID, id.CamID, "",
                                            P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                    id.video_new_status_flag = true;
                                }
                            }
                        }
                        // Each branch clears video_new_status_flag once its commands are queued,
                        // so a requested status is acted on once. p2p_now_status itself only
                        // changes in run_command after a successful send, and an unknown
                        // p2p_now_status leaves the flag set.
                        if (id.video_new_status_flag && id != null) {
                            switch (id.p2p_new_status) {
                                // From any playing status a StopMediaSession is queued as command
                                // 1; run_command sends a new text with a fresh id, so the queued
                                // string only travels with the slot.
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
                                // From stopped, live or playback the all-JPEG session is requested
                                // with command 2; from single-JPEG status command 4 asks for the
                                // JPEG profiles instead, and an all-JPEG line needs nothing.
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
                                            // The shared live channel and HD mode are updated
                                            // first, so the display thread and the case-2
                                            // comparison below see the new channel.
                                            P2PServer.this.p2p_live_channel = id.p2p_channel;
                                            P2PServer.this.p2p_live_hd_mode = id.hd_mode;
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            // The SD profile number is channel + 1, so channel 2
                                            // asks for H264Profile3.
                                            String profile_cmd = String.format("SetMediaSessionProfiles ID=%010d\r\nH264Profile%d\r\n\r\n\r\n",
                                                    Integer.valueOf(P2PServer.this.p2p_cmd_id),
                                                    Integer.valueOf(id.p2p_channel + 1));
                                            // HD profiles are numbered after the SD ones: channel
                                            // 2 on a 16-channel device gives 3 + 16 = 19, and a
                                            // nine-channel device adds one more, so channel 0 with
                                            // p2p_max_channel 8 and p2p_nvr_max_channel 9 gives 1
                                            // + 8 + 1 = 10.
                                            if (id.hd_mode == 1) {
                                                int profile = id.p2p_channel + 1 + P2PServer.this.p2p_max_channel;
                                                if (P2PServer.this.p2p_nvr_max_channel == 9) {
                                                    profile++;
                                                }
                                                profile_cmd = String.format("SetMediaSessionProfiles ID=%010d\r\nH264Profile%d\r\n\r\n\r\n",
                                                        Integer.valueOf(P2PServer.this.p2p_cmd_id), Integer.valueOf(profile));
                                            }
                                            // Command 3 is rebuilt by run_command from the line's
                                            // p2p_channel and hd_mode at send time, with the same
                                            // numbering, so the text queued here is not the one
                                            // sent.
                                            P2PServer.this.add_command(id.p2p_interface, 3, id.LineID, id.CamID,
                                                    profile_cmd, P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            id.video_new_status_flag = false;
                                            break;
                                        }
                                        case 2: {
                                            // only switch the profile when channel or hd mode changed
                                            if (P2PServer.this.p2p_live_channel != id.p2p_channel
                                                    || P2PServer.this.p2p_live_hd_mode != id.hd_mode) {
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
                                        // Leaving playback for live first queues a playback stop
                                        // (command 6) and then the live profile command.
                                        case 3: {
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
                                            // Bit ch is set for each channel_list entry equal to
                                            // 1, so entries 0 and 3 give 0x9, printed as
                                            // channel=0x0009; run_command computes the same mask
                                            // again at send time.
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
                                            // hd_mode 1 switches the request from getpbstream to
                                            // gethdpbstream with the same date, time and mask.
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
                                        // From a live or JPEG status the running session is
                                        // stopped with command 1 before playback is requested with
                                        // command 5.
                                        case 1:
                                        case 2:
                                        case 4: {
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
                                        // Playback to playback restarts: a playback stop (6) and
                                        // then a new playback request (5) with the line's current
                                        // date, time and channels.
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
                                    // From stopped, live or playback the JPEG profiles are
                                    // requested (command 4); from all-JPEG status only a stop
                                    // (command 1) is queued, and a single-JPEG line needs nothing.
                                    switch (id.p2p_now_status) {
                                        case 0:
                                        case 2:
                                        case 3:
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
                                            P2PServer.this.add_command(id.p2p_interface, 4, id.LineID, id.CamID, "",
                                                    P2PServer.this.p2p_cmd_id, id.p2p_2_flag);
                                            id.video_new_status_flag = false;
                                            break;
                                        case 1:
                                            P2PServer.this.p2p_cmd_id = P2PServer.this.get_cmd_id();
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
                // Ticks every 100 ms while any line has p2p_2_flag set, otherwise every second;
                // the choice also sets how fast play_jpeg_delay_count grows for the other lines.
                int delay = p2p_2_found ? 100 : 1000;
                P2PServer.this.p2p_status_timer.postDelayed(this, delay);
            }
        };
        // rh and imageBuffer are reused by every JPushFFMPEGVideo call; 70000 bytes is the
        // starting payload capacity.
        rh = new H264RhData();
        buffer_size = 70000;
        imageBuffer = new byte[70000];
        rec_filename = "";
        init();
    }

	/**
	 * Must be called before a first P2P_connect that registers, because save_p2p_info reads ctx,
	 * and before set_video_rec_off shows its toast.
	 */
	public void set_ctx(Context ctx) {		
		this.ctx = ctx;
	}

	/**
	 * Sets stream, audio and recording defaults and creates the CamID_list records. Later calls
	 * return at once because init_flag stays true, so it cannot be used to reset state.
	 */
	void init(){		
		if(!init_flag){	
			init_flag = true;

			// Overrides the constructor's 60-slot stream list and 30 fps.
			MAX_STREAM_LIST_SIZE = 30;
			MAX_IMAGE_LIST_SIZE = 2;			
			DISPLAY_FPS = 60;

			p2p_finish_command_read_pointer = 0;
			p2p_finish_command_write_pointer = 0;
			command_lock = false;

			//命令
			p2p_cmd_id = 0;

			p2p_live_channel = 0;
			p2p_live_hd_mode = 0;
			play_mode = 0;
			
			// End flags start true so no worker loop runs until ReadP2PBuffer clears them; the
			// speaker and microphone start paused.
			DisplayEndFlag = true;			
			DecodeEndFlag = true;			
			AudioEndFlag = true;			
			AudioRecEndFlag = true;
			
			DisplayPauseFlag = false;
			DecodePauseFlag = false;
			AudioPauseFlag = true;
			AudioRecPauseFlag = true;

			VideoRecEndFlag = true;
			VideoRecFirstFlag = false;
			VideoRecFlag = false;
			VideoRecPauseFlag = false;

			// Display pacing: frames are aimed at stream_sleep_time (60 ms) apart, and
			// video_rec_fps (60) is the buffered-frame level above which the display thread sleeps
			// less.
			video_rec_fps = 60;
			stream_sleep_time = 60;	//每張圖片顯示的時間
			
			first_flag = true;

			corridor_mode = 0;
			
			//Loading顯示
			show_Loading_flag = false;
			show_no_video_flag = false;
			
			//cmx_audio_rate
			cmx_audio_rate_flag = false;
			h264_audio = new H264Audio();
			p2p_cam_audio_rate = 8000;
			
			//視頻解碼字符串
			display_width = 720;
			display_height = 480;
			// Room for one width * height * 3 / 2 frame up to 1920x1080 (1920 * 1080 * 3 / 2 =
			// 3110400), the amount the decode thread copies into an image slot; ReadP2PBuffer
			// sizes image slots the same way.
			image_size = 3110400;
			image_data = new byte[image_size];		
			buffer_count = 0;

			//回放命令
			playback_command_flag = false;
			server_command_flag = false;
			backup_command_flag = false;
			response_part_command_flag = false;
			filelist_command_flag = false;
			get_alarmsetting_command_flag = false;
			set_alarmsetting_command_flag = false;
			get_nvr_alarmsetting_channel = 0;
			p2p_playback_filelist = null;
			
			//nvr_playback
			nvr_playback_mode = false;

			//初始化localtime
			Locale locale = Locale.getDefault();
			Calendar calendar = Calendar.getInstance(locale);
			// Calendar offsets are in milliseconds and are stored in seconds, so a zone of UTC+8
			// gives 28800000 ms and 28800 here.
			zone_interval = calendar.get(Calendar.ZONE_OFFSET);
			zone_interval /= 1000;
			dstOffset = calendar.get(Calendar.DST_OFFSET);
			dstOffset /= 1000;
			
			//p2p_data
			for(int i=0;i<COMMAND_LIST_SIZE;i++)
			{
				// One command record per id slot, reused each time a command is sent with that id.
				CamID_list[i] = new P2PNVRCommandData();
			}
		}
	}
	
	/**
	 * Removing before posting keeps a single pending run of each timer even when start is called
	 * twice; both first run 100 ms later.
	 */
	public void start() {
		//command
		command_timer.removeCallbacks(CommandTimer);
		command_timer.postDelayed(CommandTimer, 100);
		
		//p2p_status_timer
		p2p_status_timer.removeCallbacks(P2PStatusTimer);
		p2p_status_timer.postDelayed(P2PStatusTimer, 100);
	}

	/**
	 * For each line, looks at the command at the ring's read pointer and, if its line is connected
	 * and it has not been sent (flag set, step 0), builds and sends the request. On success the
	 * command is set into CamID_list under its id, p2p_now_status is updated, the slot is freed
	 * and the read pointer advances; on failure step returns to 0, count grows and the same slot
	 * is tried next tick. Commands 1, 7 and 9 go to the LineID now mapped to the camera id, the
	 * others to the LineID stored in the command.
	 */
	void run_command()
	{
		P2PNVRLineID LineID = null;
		for(int index=0;index<p2p_lineID_list.length();index++)
		{
			LineID = p2p_lineID_list.get(index);	
			P2PNVRCommandData cmd_data = null;
			// An empty slot has flag false, so a line with no queued commands passes none of the
			// checks below.
			P2PNVRDataLinkedList temp_list = LineID.p2p_command_buffer_list;	
			
			
			cmd_data = temp_list.get(LineID.p2p_command_read_pointer);
			if(cmd_data.LineID >= 0)
			{	
				//檢查對應的LineID是否存在
				P2PNVRLineID data_line_id = get_lind_id(cmd_data.LineID);
				
				// The command's own LineID, not the ring owner's, must name a known line with
				// connect_flag set; JPushMessage sets that flag for event types 10 and 11, so
				// until then the command waits at the head.
				if(data_line_id != null && data_line_id.connect_flag && cmd_data.flag && cmd_data.step == 0)
				{					
					//組合command_id=2或3和command_id=1
					if(LineID.p2p_command_count > 1 && (cmd_data.command_id == 2 || cmd_data.command_id == 3))
					{
						// A play (2 or 3) directly followed by a stop (1) for the same line
						// cancels out: both slots are freed without sending anything and the
						// method returns, so later lines wait for the next tick.
						P2PNVRCommandData temp_cmd_data = temp_list.get((LineID.p2p_command_read_pointer + 1) % COMMAND_LIST_SIZE);
						if(cmd_data.LineID == temp_cmd_data.LineID && temp_cmd_data.command_id == 1)
						{
							int command_id_1 = cmd_data.command_id;
							int command_id_2 = temp_cmd_data.command_id;

							cmd_data.flag = false;
							cmd_data.step = 2;	//step - 1:sending  2:finish
							LineID.p2p_command_read_pointer++;
							if(LineID.p2p_command_read_pointer >= COMMAND_LIST_SIZE)
							{
								LineID.p2p_command_read_pointer = 0;
							}
							LineID.p2p_command_count--;
							
							temp_cmd_data.flag = false;
							temp_cmd_data.step = 2;	//step - 1:sending  2:finish
							LineID.p2p_command_read_pointer++;
							if(LineID.p2p_command_read_pointer >= COMMAND_LIST_SIZE)
							{
								LineID.p2p_command_read_pointer = 0;
							}
							LineID.p2p_command_count--;
							return;	//一次幹掉2個
						}
					}
					
					switch(cmd_data.command_id)
					{
						// The text queued with a stop is not used; a new StopMediaSession with a
						// fresh id is sent on the line currently mapped to the camera id.
						case 1:	//P2P_COMMAND_STOP					
							PLAY_H264_LineID = -1;
							data_line_id.play_jpeg_status = 0;
							int stop_index = P2P_get_LineID(cmd_data.CamID);	
							if(stop_index >= 0)
							{
								//發送命令
								cmd_data.step = 1;
								p2p_cmd_id = get_cmd_id();
								String command = String.format("StopMediaSession ID=%010d\r\n\r\n\r\n", p2p_cmd_id);	
								cmd_data.p2p_cmd_id = p2p_cmd_id;
								if(P2P_SendCommand(stop_index, command, cmd_data.p2p_2_flag) < 0)
								{
									cmd_data.count++;
									cmd_data.step = 0;
								}
								else
								{
									// get_cmd_id can return 100, which has no CamID_list slot, so
									// every store is checked against COMMAND_LIST_SIZE; a command
									// with id 100 is sent but not recorded.
									if(cmd_data.p2p_cmd_id >= 0 && cmd_data.p2p_cmd_id < COMMAND_LIST_SIZE)
									{
										CamID_list[cmd_data.p2p_cmd_id].set(cmd_data);
									}

									data_line_id.p2p_now_status = 0;
									
									cmd_data.flag = false;
									cmd_data.step = 2;	//step - 1:sending  2:finish
									
									LineID.p2p_command_read_pointer++;
									if(LineID.p2p_command_read_pointer >= COMMAND_LIST_SIZE)
									{
										LineID.p2p_command_read_pointer = 0;
									}
									LineID.p2p_command_count--;
								}

								// The reconnect check runs after both outcomes, but count only
								// grows on failed sends, so the 21st failure on a line with
								// p2p_2_flag 0 triggers re_connect.
								if(cmd_data.p2p_2_flag == 0 && cmd_data.count > RECONNECT_TIME)
								{
									re_connect(stop_index);
								}
							}					
							break;
						case 2:	//P2P_COMMAND_PLAY_JPEG_ALL	
							PLAY_H264_LineID = -1;
							// Play-all-JPEG waits for jpeg_profiles_flag, which is set when a
							// GetJPEGProfiles reply is parsed; until then the command stays at the
							// head and is checked again each tick.
							P2PNVRLineID play_jpeg_lineid = P2P_get_lineID_data(cmd_data.CamID);
							if(play_jpeg_lineid.LineID >= 0 && play_jpeg_lineid.jpeg_profiles_flag)
							{							
								data_line_id.play_jpeg_status = 1;

								p2p_cmd_id = get_cmd_id();
								String command = String.format("SetMediaSessionProfiles ID=%010d\r\n", p2p_cmd_id);

								// Lists each JPEG profile the device offers and the caller
								// selected: with profile_flag and channel_list set for channels 0
								// and 2 the body is JPEGProfile1 and JPEGProfile3 on separate
								// lines, and the extra CRLF added after the loop ends the request.
								for(int i=0;i<32;i++)
								{
									if(play_jpeg_lineid.profile_flag[i] != 0 && play_jpeg_lineid.channel_list[i] != 0)
									{
										command = String.format("%sJPEGProfile%d\r\n", command, i + 1);
									}
								}

								command = String.format("%s\r\n", command);
								cmd_data.p2p_cmd_id = p2p_cmd_id;
								
								int send_index = P2P_SendCommand(cmd_data.LineID, command, cmd_data.p2p_2_flag);

								cmd_data.step = 1;
								if(send_index < 0)
								{
									cmd_data.count++;
									cmd_data.step = 0;
								}
								else
								{
									// JPushFFMPEGVideo and the display thread deliver every frame
									// through p2p_interface, so from here on frames go to the
									// interface of the line that started this stream.
									p2p_interface = play_jpeg_lineid.p2p_interface;
									
									if(cmd_data.p2p_cmd_id >= 0 && cmd_data.p2p_cmd_id < COMMAND_LIST_SIZE)
									{
										CamID_list[cmd_data.p2p_cmd_id].set(cmd_data);
									}

									// Status 1 together with play_jpeg_status 1 starts the
									// pending-JPEG watch in P2PStatusTimer.
									play_jpeg_lineid.p2p_now_status = 1;
									
									cmd_data.flag = false;
									cmd_data.step = 2;	//step - 1:sending	2:finish
									
									LineID.p2p_command_read_pointer++;
									if(LineID.p2p_command_read_pointer >= COMMAND_LIST_SIZE)
									{
										LineID.p2p_command_read_pointer = 0;
									}
									LineID.p2p_command_count--;
								}

								if(cmd_data.p2p_2_flag == 0 && cmd_data.count > RECONNECT_TIME)
								{
									re_connect(play_jpeg_lineid.LineID);
								}
							}				
							break;
						case 3:	//P2P_COMMAND_PLAY_H264	
							// Live H.264 rebuilds the profile request from data_line_id's channel
							// and hd_mode with the numbering used in P2PStatusTimer, so channel 0
							// in HD on a 16-channel device sends H264Profile17.
							int play_h264_index = P2P_get_LineID(cmd_data.CamID);
							if(play_h264_index >= 0)
							{
								cmd_data.step = 1;
								String command;
								p2p_cmd_id = get_cmd_id();
								command = String.format("SetMediaSessionProfiles ID=%010d\r\n", p2p_cmd_id) + "H264Profile" + (data_line_id.p2p_channel + 1) + "\r\n\r\n\r\n";	
								if(data_line_id.hd_mode == 1){
									int temp_channel = data_line_id.p2p_channel + 1;
									temp_channel += p2p_max_channel;									
									//環2九分割特殊
									if(p2p_nvr_max_channel == 9)
									{
										temp_channel++;
									}									
									command = String.format("SetMediaSessionProfiles ID=%010d\r\n", p2p_cmd_id) + "H264Profile" + temp_channel + "\r\n\r\n\r\n";
								}								
								cmd_data.p2p_cmd_id = p2p_cmd_id;								

								if(P2P_SendCommand(cmd_data.LineID, command, cmd_data.p2p_2_flag) < 0)
								{
									cmd_data.count++;
									cmd_data.step = 0;
								}
								else
								{
									// Live mode: the display thread uses its live pacing rules,
									// and after PLAY_H264_LineID is set below the microphone
									// thread can send audio.
									nvr_playback_mode = false;
									
									p2p_interface = data_line_id.p2p_interface;
									
									if(cmd_data.p2p_cmd_id >= 0 && cmd_data.p2p_cmd_id < COMMAND_LIST_SIZE)
									{
										CamID_list[cmd_data.p2p_cmd_id].set(cmd_data);
									}

									data_line_id.p2p_now_status = 2;
									PLAY_H264_LineID = play_h264_index;
									
									cmd_data.flag = false;
									cmd_data.step = 2;	//step - 1:sending	2:finish
									
									LineID.p2p_command_read_pointer++;
									if(LineID.p2p_command_read_pointer >= COMMAND_LIST_SIZE)
									{
										LineID.p2p_command_read_pointer = 0;
									}
									LineID.p2p_command_count--;
								}

								if(cmd_data.p2p_2_flag == 0 && cmd_data.count > RECONNECT_TIME)
								{
									re_connect(play_h264_index);
								}
							}		
							break;
						case 4:	//P2P_COMMAND_GET_JPEG_PROFILES	
							int get_jpeg_profiles_index = P2P_get_LineID(cmd_data.CamID);
							if(get_jpeg_profiles_index >= 0)
							{							
								// GetJPEGProfiles is rebuilt here with a fresh id; its reply fills
								// profile_flag and releases waiting JPEG commands.
								p2p_cmd_id = get_cmd_id();
								String command = String.format("GetJPEGProfiles ID=%010d\r\n\r\n\r\n", p2p_cmd_id);
								cmd_data.p2p_cmd_id = p2p_cmd_id;
								cmd_data.step = 1;
								if(P2P_SendCommand(cmd_data.LineID, command, cmd_data.p2p_2_flag) < 0)
								{
									cmd_data.count++;
									cmd_data.step = 0;
								}
								else
								{
									if(cmd_data.p2p_cmd_id >= 0 && cmd_data.p2p_cmd_id < COMMAND_LIST_SIZE)
									{
										CamID_list[cmd_data.p2p_cmd_id].set(cmd_data);
									}

									cmd_data.flag = false;
									cmd_data.step = 2;	//step - 1:sending	2:finish
									
									LineID.p2p_command_read_pointer++;
									if(LineID.p2p_command_read_pointer >= COMMAND_LIST_SIZE)
									{
										LineID.p2p_command_read_pointer = 0;
									}
									LineID.p2p_command_count--;
								}

								if(cmd_data.p2p_2_flag == 0 && cmd_data.count > RECONNECT_TIME)
								{
									re_connect(get_jpeg_profiles_index);
								}
							}		
							break;
						case 5:	//P2P_COMMAND_PLAY_H264_PLAYBACK	
							PLAY_H264_LineID = -1;	
							int play_h264_playback_index = P2P_get_LineID(cmd_data.CamID);
							if(play_h264_playback_index >= 0)
							{
								cmd_data.step = 1;
								// Same channel mask as P2PStatusTimer builds: bit i for each
								// channel_list entry equal to 1.
								int channel_flag = 0;
								for(int i=0;i<32;i++)
								{
									if(data_line_id.channel_list[i] == 1)
									{
										channel_flag = channel_flag | (0x1 << i);
									}
								}

									p2p_cmd_id = get_cmd_id();
									String command = String.format("SetHttpCommand ID=%010d\r\ngetpbstream?date=%s&time=%s&channel=0x%04x\r\n\r\n\r\n", p2p_cmd_id, data_line_id.p2p_rec_date, data_line_id.p2p_rec_time, channel_flag);

									if(data_line_id.hd_mode == 1)
									{
										command = String.format("SetHttpCommand ID=%010d\r\ngethdpbstream?date=%s&time=%s&channel=0x%04x\r\n\r\n\r\n", p2p_cmd_id, data_line_id.p2p_rec_date, data_line_id.p2p_rec_time, channel_flag);
									}
									
									cmd_data.p2p_cmd_id = p2p_cmd_id;
								if(P2P_SendCommand(cmd_data.LineID, command, cmd_data.p2p_2_flag) < 0)
								{
									cmd_data.count++;
									cmd_data.step = 0;
								}
								else
								{
									// Playback mode switches the display thread to its playback
									// pacing rules until a stop or a live command clears it.
									nvr_playback_mode = true;
									
									p2p_interface = data_line_id.p2p_interface;
									
									if(cmd_data.p2p_cmd_id >= 0 && cmd_data.p2p_cmd_id < COMMAND_LIST_SIZE)
									{
										CamID_list[cmd_data.p2p_cmd_id].set(cmd_data);
									}										

									data_line_id.p2p_now_status = 3;
									
									cmd_data.flag = false;
									cmd_data.step = 2;	//step - 1:sending	2:finish
									
									LineID.p2p_command_read_pointer++;
									if(LineID.p2p_command_read_pointer >= COMMAND_LIST_SIZE)
									{
										LineID.p2p_command_read_pointer = 0;
									}
									LineID.p2p_command_count--;
								}

								if(cmd_data.p2p_2_flag == 0 && cmd_data.count > RECONNECT_TIME)
								{
									re_connect(play_h264_playback_index);
								}
							}
							break;
						case 6:	//P2P_COMMAND_PLAYBACK_STOP					
							int stop_playback_index = P2P_get_LineID(cmd_data.CamID);
							if(stop_playback_index >= 0)
							{
								//發送命令
								cmd_data.step = 1;
								// A playback stop sends a new StopMediaSession on the command's
								// own LineID and marks the line stopped once sent.
								p2p_cmd_id = get_cmd_id();
								String command = String.format("StopMediaSession ID=%010d\r\n\r\n\r\n", p2p_cmd_id);	
								cmd_data.p2p_cmd_id = p2p_cmd_id;
								if(P2P_SendCommand(cmd_data.LineID, command, cmd_data.p2p_2_flag) < 0)
								{
									cmd_data.count++;
									cmd_data.step = 0;
								}
								else
								{
									if(cmd_data.p2p_cmd_id >= 0 && cmd_data.p2p_cmd_id < COMMAND_LIST_SIZE)
									{
										CamID_list[cmd_data.p2p_cmd_id].set(cmd_data);
									}

									data_line_id.p2p_now_status = 0;
									
									cmd_data.flag = false;
									cmd_data.step = 2;	//step - 1:sending  2:finish
									
									LineID.p2p_command_read_pointer++;
									if(LineID.p2p_command_read_pointer >= COMMAND_LIST_SIZE)
									{
										LineID.p2p_command_read_pointer = 0;
									}
									
									LineID.p2p_command_count--;
								}

								if(cmd_data.p2p_2_flag == 0 && cmd_data.count > RECONNECT_TIME)
								{
									re_connect(stop_playback_index);
								}
							}					
							break;
						case 7:	//P2P_COMMAND_SEND_COMMAND	
							int send_command_index = P2P_get_LineID(cmd_data.CamID);
							P2PNVRLineID temp_line_id = null;
							for(int i=0;i<p2p_lineID_list.length();i++)
							{								
								temp_line_id = p2p_lineID_list.get(i);
							}
							
							if(send_command_index >= 0)
							{
								p2p_cmd_id = get_cmd_id();
								// Command-7 texts carry a %010d placeholder, written as %%010d by
								// the String.format calls that build them, which is filled here
								// with the new id; id 42 gives ID=0000000042.
								String command = String.format(cmd_data.command, p2p_cmd_id);
								cmd_data.p2p_cmd_id = p2p_cmd_id;
								if(P2P_SendCommand(send_command_index, command, cmd_data.p2p_2_flag) < 0)
								{
									cmd_data.count++;
									cmd_data.step = 0;
								}
								else
								{
									if(cmd_data.p2p_cmd_id >= 0 && cmd_data.p2p_cmd_id < COMMAND_LIST_SIZE)
									{
										CamID_list[cmd_data.p2p_cmd_id].set(cmd_data);
									}

									cmd_data.flag = false;
									cmd_data.step = 2;	//step - 1:sending	2:finish
									
									LineID.p2p_command_read_pointer++;
									if(LineID.p2p_command_read_pointer >= COMMAND_LIST_SIZE)
									{
										LineID.p2p_command_read_pointer = 0;
									}
									LineID.p2p_command_count--;
								}
							}

							if(cmd_data.p2p_2_flag == 0 && cmd_data.count > RECONNECT_TIME)
							{
								re_connect(send_command_index);
							}
							
							//重試太多次則丟棄此命令
							if(cmd_data.count > 10)
							{
								// After more than 10 failed sends the command is dropped: the slot
								// is freed with step 0 and the read pointer moves on. This
								// threshold is reached before RECONNECT_TIME, so commands 7 and 9
								// are dropped before they can trigger a reconnect.
								cmd_data.flag = false;
								cmd_data.step = 0;
								
								LineID.p2p_command_read_pointer++;
								if(LineID.p2p_command_read_pointer >= COMMAND_LIST_SIZE)
								{
									LineID.p2p_command_read_pointer = 0;
								}
								LineID.p2p_command_count--;
							}
							break;
						case 8:	//P2P_COMMAND_PLAY_JPEG_CHANNEL	
							PLAY_H264_LineID = -1;
							P2PNVRLineID play_jpeg_channel_lineid = P2P_get_lineID_data(cmd_data.CamID);
							if(play_jpeg_channel_lineid.LineID >= 0 && play_jpeg_channel_lineid.jpeg_profiles_flag)
							{							
								data_line_id.play_jpeg_status = 1;

								String command;
								p2p_cmd_id = get_cmd_id();
								command = String.format("SetMediaSessionProfiles ID=%010d\r\n", p2p_cmd_id);

										// Only the line's own channel is requested, and only if
										// its JPEG profile exists; otherwise the request body is
										// just the blank line that ends it.
										if(play_jpeg_channel_lineid.p2p_channel < 32 && play_jpeg_channel_lineid.profile_flag[play_jpeg_channel_lineid.p2p_channel] != 0)
										{
											command = String.format("%sJPEGProfile%d\r\n", command, data_line_id.p2p_channel + 1);
										}

								command = String.format("%s\r\n", command);
								cmd_data.p2p_cmd_id = p2p_cmd_id;
								
								int send_index = P2P_SendCommand(cmd_data.LineID, command, cmd_data.p2p_2_flag);

								cmd_data.step = 1;
								if(send_index < 0)
								{
									cmd_data.count++;
									cmd_data.step = 0;
								}
								else
								{
									p2p_interface = play_jpeg_channel_lineid.p2p_interface;
									
									if(cmd_data.p2p_cmd_id >= 0 && cmd_data.p2p_cmd_id < COMMAND_LIST_SIZE)
									{
										CamID_list[cmd_data.p2p_cmd_id].set(cmd_data);
									}

									// Status 4 marks a single-JPEG session, which re_connect
									// resumes with command 8.
									play_jpeg_channel_lineid.p2p_now_status = 4;
									
									cmd_data.flag = false;
									cmd_data.step = 2;	//step - 1:sending	2:finish
									
									LineID.p2p_command_read_pointer++;
									if(LineID.p2p_command_read_pointer >= COMMAND_LIST_SIZE)
									{
										LineID.p2p_command_read_pointer = 0;
									}
									LineID.p2p_command_count--;
								}

								if(cmd_data.p2p_2_flag == 0 && cmd_data.count > RECONNECT_TIME)
								{
									re_connect(play_jpeg_channel_lineid.LineID);
								}
							}
							break;
						case 9:	//P2P_COMMAND_SEND_RAW_COMMAND (命令原樣發送)
							int send_raw_index = P2P_get_LineID(cmd_data.CamID);
							for(int i=0;i<p2p_lineID_list.length();i++)
							{
								p2p_lineID_list.get(i);
							}

							if(send_raw_index >= 0)
							{
								p2p_cmd_id = get_cmd_id();
								// Raw commands are sent exactly as queued, so their ID is the one
								// formatted in when they were built; the id taken above only
								// advances the counter, and the CamID_list store uses the id kept
								// in cmd_data.
								if(P2P_SendCommand(send_raw_index, cmd_data.command, cmd_data.p2p_2_flag) < 0)
								{
									cmd_data.count++;
									cmd_data.step = 0;
								}
								else
								{
									if(cmd_data.p2p_cmd_id >= 0 && cmd_data.p2p_cmd_id < COMMAND_LIST_SIZE)
									{
										CamID_list[cmd_data.p2p_cmd_id].set(cmd_data);
									}

									cmd_data.flag = false;
									cmd_data.step = 2;	//step - 1:sending	2:finish
									
									LineID.p2p_command_read_pointer++;
									if(LineID.p2p_command_read_pointer >= COMMAND_LIST_SIZE)
									{
										LineID.p2p_command_read_pointer = 0;
									}
									LineID.p2p_command_count--;
								}
							}

							if(cmd_data.p2p_2_flag == 0 && cmd_data.count > RECONNECT_TIME)
							{
								re_connect(send_raw_index);
							}

							//重試太多次則丟棄此命令
							if(cmd_data.count > 10)
							{
								cmd_data.flag = false;
								cmd_data.step = 0;
								
								LineID.p2p_command_read_pointer++;
								if(LineID.p2p_command_read_pointer >= COMMAND_LIST_SIZE)
								{
									LineID.p2p_command_read_pointer = 0;
								}
								LineID.p2p_command_count--;
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * While locked, CommandTimer skips run_command but keeps polling at COMMAND_DELAY_TIME;
	 * commands added meanwhile wait in the rings, and P2PStatusTimer still queues its own.
	 */
	public void P2P_command_lock(){
		command_lock = true;
	}
	
	public void P2P_command_unlock(){
		command_lock = false;
	}
	
	/**
	 * Returns the LineID for cam_id when that camera is already connected. For a known but
	 * disconnected camera it reconnects and returns -1; for a new one it initialises the library
	 * if needed and starts a connection, adding the line only for a non-negative LineID and
	 * otherwise reporting busy through ppnvri and returning -1.
	 */
	public int P2P_connect(P2PNVRInterface ppnvri,String CamID, String login_id, String login_pw, int[] channel) {
		int lineID = -1;
		int index = -1;
		
		for(int i=0; i<p2p_lineID_list.length(); i++){
			P2PNVRLineID p2p_line_id = p2p_lineID_list.get(i);
			if(p2p_line_id!=null){
				if(p2p_line_id.CamID.equals(CamID)==true){
					index = i;
					if(p2p_line_id.connect_flag==true){
						lineID = p2p_line_id.LineID;
					}
					else {
						re_connect(p2p_line_id.LineID);
					}
					break;
				}
			}
		}
		
    	if(index==-1){
    		if(p2p_init_flag==false){
    			P2P_init();
    		}
            P2PNVRLineID p2p_line_id = P2P_connect2(CamID, login_id, login_pw,channel);
            if(p2p_line_id.LineID>=0){
            	if(p2p_line_id!=null){
        			p2p_lineID_list.add_last(p2p_line_id);
                    lineID = p2p_line_id.LineID;
            	}
            }
            else {
                ppnvri.p2p_connet_busy_callback(p2p_line_id.CamID);
            }
    	}
		
		return lineID;
	}
	
	/**
	 * Sets disconnect_flag, which JPushMessage checks before reconnecting, terminates the
	 * connection when the line has a LineID and removes the line. p2p_init_flag is cleared even
	 * when other lines remain, so the next new connection runs P2P_init again.
	 */
	public void P2P_disconnect(String cam_id) {
		P2PNVRLineID p2p_line_id = P2P_get_lineID_data(cam_id);
		if(p2p_line_id!=null){
			
			p2p_line_id.disconnect_flag = true;
			
			if(p2p_line_id.LineID>=0){
				NTILTerminateConnection(p2p_line_id.LineID);
			}
			P2P_del_lineID_data(cam_id);
		}
		
		p2p_init_flag = false;
	}
	
	/**
	 * Builds a new line record, copying 32 channel entries (so channel must hold at least 32),
	 * derives the connection target from the decoded camera id and starts the connection. The
	 * record is returned whether or not the start succeeded; P2P_connect treats a negative LineID
	 * as busy.
	 */
	P2PNVRLineID P2P_connect2(String CamID, String login_id, String login_pw, int[] channel) {
		P2PNVRLineID line_id = new P2PNVRLineID();
		line_id.CamID = CamID;
		line_id.Username = login_id;
		line_id.Password = login_pw;
		for(int i=0; i<=31; i++){
			line_id.channel_list[i] = channel[i];
		}
		
        // txtCamID, loginID and loginPW are kept both on the line and in the shared fields, and
        // re_connect uses the line's copies to start a new connection.
        txtCamID = String.format("%s@p2p.example", CamID_decode(CamID));
        line_id.txtCamID = txtCamID;
        loginID  = login_id;
        line_id.loginID = loginID ;
        loginPW = login_pw;
        line_id.loginPW = loginPW;
        
        // The login id is lower-cased before it is passed, as re_connect also does.
        line_id.LineID = NTILStartConnection(txtCamID, loginID.toLowerCase(), loginPW, NVR_P2P_TOKEN);
		
		return line_id;
	}	

	/**
	 * Decodes the camera id through the native QrcodeDecode; the result forms the connection
	 * target in P2P_connect2 and P2P_SendCommandByProtocol.
	 */
	String CamID_decode(String cam_id) {
		String value = QrcodeDecode(cam_id);
		
		return value;
	}	
		
	/**
	 * Registers only when no id and password are held and saves them once both come back
	 * non-empty, then, once per p2p_init_flag, initialises the native library, enables fast
	 * connection and starts the registration process.
	 */
	void P2P_init() {
		if(p2p_info_uid.length()==0 && p2p_info_pwd.length()==0) {
			P2P_register();
			if(p2p_info_uid.length()>0 && p2p_info_pwd.length()>0) {
				save_p2p_info();
			}
		}
		
		if(p2p_init_flag==false) {
			NTILInitialize(P2P_SERVER, uid, pwd);
			NTILSetFastConnection(1);
			NTILStartRegisterProcess(P2P_SERVER, uid, pwd);		
			
			p2p_init_flag = true;
		}

	}
	
	
	/**
	 * The password is derived from the registration id, so both come from the native library in
	 * this order.
	 */
	void P2P_register() {
        uid = NTILGetRegistrationId(NVR_P2P_TOKEN, P2P_SERVER);
        pwd = NTILGetRegistrationPassword(uid);
        
        p2p_info_uid = uid;
        p2p_info_pwd = pwd;
	}
	
	/**
	 * Same lookup as P2P_get_LineID: the LineID of the first line whose CamID equals cam_id, or
	 * -1.
	 */
	int P2P_get_line_id(String cam_id) {
		int line_id = -1;
		
		for(int i=0; i<p2p_lineID_list.length(); i++){
			P2PNVRLineID p2p_line_id = p2p_lineID_list.get(i);
			if(p2p_line_id!=null){
				if(p2p_line_id.CamID.equals(cam_id)==true){
					line_id = p2p_line_id.LineID;
					break;
				}
			}
		}
		
	
		return line_id;
	}
	
	/**
	 * Returns the first line record whose CamID equals cam_id, or null; find tells a match apart
	 * from the last element left in p2p_line_id after a full scan.
	 */
	P2PNVRLineID P2P_get_lineID_data(String cam_id) {
		int i;
		
		int find = 0;
		P2PNVRLineID p2p_line_id = null;
		
		for(i=0; i<p2p_lineID_list.length(); i++){
			p2p_line_id = p2p_lineID_list.get(i);
			if(p2p_line_id != null){
				if(p2p_line_id.CamID.equals(cam_id)==true){
					find = 1;
					break;
				}
			}
		}
		
		if(find==0){
			return null;
		}
		
		return p2p_line_id;
		
	}
	
	/**
	 * Removes only the first line whose CamID matches; the native connection is not touched here.
	 */
	void P2P_del_lineID_data(String cam_id) {
		int i;
		
		for(i=0; i<p2p_lineID_list.length(); i++){
			P2PNVRLineID p2p_line_id = p2p_lineID_list.get(i);
			if(p2p_line_id != null){
				if(p2p_line_id.CamID.equals(cam_id)==true){
					p2p_lineID_list.remove_index(i);
					break;
				}
			}
		}
	
	}
	
	/**
	 * Looks up the current LineID of cam_id and hands it to re_connect.
	 */
	public void P2P_re_connect(String cam_id) {
		re_connect(P2P_get_LineID(cam_id));
	}
	
	/**
	 * Tears down and restarts the connection of the line with this LineID, blocking the calling
	 * thread, which is the timer thread when called from run_command, for one second in between.
	 * If a new LineID comes back, queued commands naming the old one are rewritten, then a command
	 * for the line's current play status is queued so the stream resumes, and the interface is
	 * told of the reconnect.
	 */
	void re_connect(int line_id){
		
		P2PNVRLineID p2p_line_id = get_lind_id(line_id);
		
		if(p2p_line_id!=null){
			p2p_line_id.play_jpeg_status = 0;
			p2p_line_id.play_jpeg_delay_count = 0;
			p2p_line_id.connect_flag = false;
			NTILTerminateConnection(line_id);
			try{
				Thread.sleep(1000);
			}catch(InterruptedException e) {
				e.printStackTrace();
			}
			
			int line_id2 = NTILStartConnection(p2p_line_id.txtCamID, p2p_line_id.loginID.toLowerCase(), p2p_line_id.loginPW, NVR_P2P_TOKEN);
			if(p2p_line_id.LineID!=line_id2){
				// move the queued commands of the old line over to the new one
				int read_pointer = p2p_line_id.p2p_command_read_pointer;
        		// Walks exactly p2p_command_count slots from the read pointer, wrapping at
        		// COMMAND_LIST_SIZE, so only commands still waiting are moved to the new LineID.
        		for(int i=0; i<p2p_line_id.p2p_command_count; i++){
        			P2PNVRCommandData cmd_data;
        			cmd_data = p2p_line_id.p2p_command_buffer_list.get(read_pointer);
        			if(cmd_data.LineID==p2p_line_id.LineID){
        				cmd_data.LineID = line_id2;
        			}
        			
        			read_pointer++;
        			if(read_pointer>=COMMAND_LIST_SIZE) {
        				read_pointer = 0;
        			}
        		}
	
				// The line takes the new LineID only after its commands are rewritten, so the
				// comparison above still sees the old one.
				p2p_line_id.LineID = line_id2;
			}

			// resend the request for the state the line was in
			switch(p2p_line_id.p2p_now_status) {
			case 1:
				p2p_cmd_id = get_cmd_id();
				add_command(p2p_line_id.p2p_interface, 2, p2p_line_id.LineID, p2p_line_id.CamID, "", p2p_cmd_id, p2p_line_id.p2p_2_flag);
				break;
			case 2:
				p2p_cmd_id = get_cmd_id();
				String cmd = String.format("SetMediaSessionProfiles ID=%010d\r\nH264Profile%d\r\n\r\n\r\n", p2p_cmd_id, (p2p_line_id.p2p_channel+1));
				if(p2p_line_id.hd_mode==1){
					int profile_ch = p2p_line_id.p2p_channel+1+p2p_max_channel;
					if(p2p_nvr_max_channel==9){
						profile_ch++;
					}
					cmd = String.format("SetMediaSessionProfiles ID=%010d\r\nH264Profile%d\r\n\r\n\r\n", p2p_cmd_id, profile_ch);
				}
				add_command(p2p_line_id.p2p_interface, 3, p2p_line_id.LineID, p2p_line_id.CamID, cmd, p2p_cmd_id, p2p_line_id.p2p_2_flag);
				break;
			case 3:
				p2p_live_channel = p2p_line_id.p2p_channel;
				p2p_live_hd_mode = p2p_line_id.hd_mode;
				String req;
				// Playback resumes with a mask of the single channel p2p_channel, so channel 2
				// gives 1 << 2, printed as channel=0x0004, rather than the channel_list mask that
				// P2PStatusTimer builds.
				int channel = 1 << p2p_line_id.p2p_channel;
				p2p_cmd_id = get_cmd_id();
				req = String.format("SetHttpCommand ID=%010d\r\ngetpbstream?date=%s&time=%s&channel=0x%04x\r\n\r\n\r\n", p2p_cmd_id, p2p_line_id.p2p_rec_date, p2p_line_id.p2p_rec_time, channel);
				if(p2p_line_id.hd_mode==1){
					req = String.format("SetHttpCommand ID=%010d\r\ngethdpbstream?date=%s&time=%s&channel=0x%04x\r\n\r\n\r\n", p2p_cmd_id, p2p_line_id.p2p_rec_date, p2p_line_id.p2p_rec_time, channel);
				}
				add_command(p2p_line_id.p2p_interface, 5, p2p_line_id.LineID, p2p_line_id.CamID, req, p2p_cmd_id, p2p_line_id.p2p_2_flag);
				break;   
			case 4:
				p2p_cmd_id = get_cmd_id();
				// A single-JPEG line is resumed with command 8, which requests only its channel's
				// JPEG profile.
				add_command(p2p_line_id.p2p_interface, 8, p2p_line_id.LineID, p2p_line_id.CamID, "", p2p_cmd_id, p2p_line_id.p2p_2_flag);					
				break;
			}
			
			if(p2p_line_id!=null && p2p_line_id.p2p_interface!=null){
    			p2p_line_id.p2p_interface.p2p_reconnet_callback(p2p_line_id.CamID);
    		}
		}
		
	}
	
	/**
	 * LineID of the first line whose CamID equals cam_id, or -1; most public calls queue nothing
	 * when this is negative.
	 */
	int P2P_get_LineID(String cam_id) {
		for(int i=0; i<p2p_lineID_list.length(); i++){
			P2PNVRLineID p2p_line_id = p2p_lineID_list.get(i);
			if(p2p_line_id!=null){
				if(p2p_line_id.CamID.equals(cam_id)==true){
					return p2p_line_id.LineID;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Looks a line up by its current LineID, the value JPushMessage, JPushFFMPEGVideo and
	 * JRecvProtocolStringCommand receive as uid, cameraID or cameraId; returns null when none
	 * matches.
	 */
	P2PNVRLineID get_lind_id(int line_id) {
		if(p2p_lineID_list!=null){
			for(int i=0; i<p2p_lineID_list.length(); i++){
				P2PNVRLineID p2p_line_id = p2p_lineID_list.get(i);
				if(p2p_line_id!=null){
					if(p2p_line_id.LineID==line_id){
						return p2p_line_id;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reads the decimal number after the first CmdID= in data, at most 10 digits, so
	 * CmdID=0000000042 gives 42. Returns -1 when the tag is missing or no digit follows it.
	 */
	int get_CmdID(String data) {
		int cmd_id = -1;
		
		int data_size;
		byte[] data_buf;
		data_buf = data.getBytes();
		data_size = data.length();
		
		
		String cmp_str = "CmdID=";
		byte[] cmp_buf = cmp_str.getBytes();
		int cmp_size = cmp_buf.length;
		
		int cmp_pos = find(data_buf, 0, data_size, cmp_buf, cmp_size);
		
		if(cmp_pos!=-1){
			// count up to 10 decimal digits following "CmdID="
			int int_len = 0;
			// Counting stops at the first non-digit or after 10 characters, whichever comes first.
			for(int i=cmp_pos+cmp_size; i<data_size; i++) {
				if(i-(cmp_pos+cmp_size)<10){
					if(data_buf[i]<=0x39 && data_buf[i]>=0x30){
						int_len++;
					}
					else {
						break;
					}
				}
				else {
					break;
				}
			}
			
			if(int_len>0){
				cmd_id = byteToInt(data_buf, cmp_pos+cmp_size, int_len);
			}
		}	
		
		return cmd_id;
	}
	
	/**
	 * Advances the shared counter and wraps to 0 once it passes COMMAND_LIST_SIZE, so ids run 1 to
	 * 100 and then 0, 1, 2 and so on; replies are matched to requests through CamID_list by this
	 * id.
	 */
	int get_cmd_id() {
		p2p_cmd_id = p2p_cmd_id + 1;
		if(p2p_cmd_id>COMMAND_LIST_SIZE){
			p2p_cmd_id = 0;
		}
		return p2p_cmd_id;
	}
	
	/**
	 * Queues command 4; run_command builds its own GetJPEGProfiles text with a fresh id at send
	 * time.
	 */
	public void P2P_get_jpeg_profiles(P2PNVRInterface p2p_interface, String cam_id, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
			add_command(p2p_interface, 4, line_id, cam_id, String.format("GetJPEGProfiles ID=%010d\r\n\r\n\r\n", p2p_cmd_id), p2p_cmd_id, P2Pflag);
		}
		
	}	
	
	public void P2P_get_h264_profiles(P2PNVRInterface p2p_interface, String cam_id, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
			// The template is passed unformatted; run_command fills %010d with the id it takes
			// when sending, and the reply sets the SD and HD profile flags.
			add_command(p2p_interface, 7, line_id, cam_id, "GetH264Profiles ID=%010d\r\n\r\n\r\n", p2p_cmd_id, P2Pflag);
		}
		
	}	
	
	/**
	 * Requests single-JPEG status 4 with p2p_channel 0. By argument position channel is stored as
	 * start_channel, scale_mode as favorite_index, send_flag as the UserID of channel 0 and
	 * P2Pflag as the line's p2p_2_flag.
	 */
	public void P2P_play_mjpeg_signle(P2PNVRInterface p2p_interface, String cam_id, int channel, int scale_mode, int send_flag, int P2Pflag) {		
		change_p2p_mode(p2p_interface, cam_id, 4, 0, "", "", 0, channel, scale_mode, send_flag, P2Pflag);
	}	

	/**
	 * Requests all-JPEG status 1: count becomes start_channel, channel_list the selected channels,
	 * scale_mode favorite_index and send_flag the per-channel UserIDs; entries whose send_flag is
	 * -1 are left unchanged.
	 */
	public void P2P_play_all_mjpeg(P2PNVRInterface p2p_interface, String cam_id, int count, int[] channel_list, int scale_mode, int[] send_flag, int P2Pflag) {
		change_p2p_mode(p2p_interface, cam_id, 1, 0, "", "", 0, count, channel_list, scale_mode, send_flag, P2Pflag);
	}	
	
	/**
	 * Requests status 0; count lands in favorite_index and the UserID of channel 0 becomes 0.
	 */
	public void P2P_stop_all_mjpeg(P2PNVRInterface p2p_interface, String cam_id, int count, int P2Pflag) {		
		change_p2p_mode(p2p_interface, cam_id, 0, 0, "", "", 0, 0, count, 0, P2Pflag);
	}
	
	/**
	 * Requests live status 2 on channel. By argument position send_flag becomes hd_mode, where 1
	 * selects the HD profile, scale_mode becomes favorite_index, P2Pflag the channel's UserID and
	 * audio_format the line's p2p_2_flag.
	 */
	public void P2P_play_h264(P2PNVRInterface p2p_interface, String cam_id, int channel, int send_flag, int scale_mode, int P2Pflag, int audio_format) {
		change_p2p_mode(p2p_interface, cam_id, 2, channel, "", "", send_flag, 0, scale_mode, P2Pflag, audio_format);
	}	
	
	/**
	 * Same mapping as P2P_play_h264 with status 3; date and time go into the getpbstream request
	 * built when the status change is queued and again when it is sent.
	 */
	public void P2P_playback_h264(P2PNVRInterface p2p_interface, String cam_id, int channel, String date, String time, int send_flag, int scale_mode, int P2Pflag, int audio_format) {
		change_p2p_mode(p2p_interface, cam_id, 3, channel, date, time, send_flag, 0, scale_mode, P2Pflag, audio_format);
	}
	
	/**
	 * Queues a playback stop directly, bypassing the play-status state machine, so p2p_new_status
	 * is left as it was; run_command sets p2p_now_status to 0 once it is sent.
	 */
	public void P2P_playback_stop(P2PNVRInterface p2p_interface, String cam_id, int channel, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
			String cmd_stop = String.format("StopMediaSession ID=%010d\r\n\r\n\r\n", p2p_cmd_id);
			add_command(p2p_interface, 6, line_id, cam_id, cmd_stop, p2p_cmd_id, P2Pflag);
		}
		
	}
	
	/**
	 * Requests status 0 through the state machine; channel lands in favorite_index.
	 */
	public void P2P_stop_mjpeg(P2PNVRInterface p2p_interface, String cam_id, int channel, int P2Pflag) {		
		change_p2p_mode(p2p_interface, cam_id, 0, 0, "", "", 0, 0, channel, 0, P2Pflag);
	}
	
	/**
	 * Same request as P2P_stop_mjpeg: status 0 with channel in favorite_index.
	 */
	public void P2P_stop_h264(P2PNVRInterface p2p_interface, String cam_id, int channel, int P2Pflag) {		
		change_p2p_mode(p2p_interface, cam_id, 0, 0, "", "", 0, 0, channel, 0, P2Pflag);		
	}	
	
	
	public void P2P_playback_set(P2PNVRInterface p2p_interface, String cam_id,  int channel, int speed, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
			// %%010d becomes a literal %010d that run_command fills. Speed is passed through and
			// Channel is the single-channel mask, so speed 2 on channel 3 gives Speed=2 and
			// Channel=0x0008.
			String req = String.format("CMD_SetPlayBackCommand ID=%%010d\r\nFunction=PLAY\r\nSpeed=%d\r\nChannel=0x%04x\r\n\r\n\r\n", speed,	1<<channel);
			
			add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}

	public void P2P_playback_set_ff(P2PNVRInterface p2p_interface, String cam_id, int channel, int speed, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);		
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
			// Fast forward uses the same layout with Function=FAST_FORWARD.
			String req = String.format("CMD_SetPlayBackCommand ID=%%010d\r\nFunction=FAST_FORWARD\r\nSpeed=%d\r\nChannel=0x%04x\r\n\r\n\r\n", speed,	1<<channel);
			
			add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}
	
	/**
	 * channel_list needs 32 entries; those equal to 1 set their bit, so entries 0 and 2 give
	 * Channel=0x0005.
	 */
	public void P2P_playback_set_ff_mulit_ch(P2PNVRInterface p2p_interface, String cam_id, int mulit_count, int speed, int[] channel_list, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			int channel_map = 0;
			
			p2p_cmd_id = get_cmd_id();
			for(int i=0; i<32; i++){
				if(channel_list[i]==1){
					channel_map = channel_map | (1<<i);
				}
			}
			String req = String.format("CMD_SetPlayBackCommand ID=%%010d\r\nFunction=FAST_FORWARD\r\nSpeed=%d\r\nChannel=0x%04x\r\n\r\n\r\n", speed,	channel_map);
			
			add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}

	public void P2P_playback_set_fr(P2PNVRInterface p2p_interface, String cam_id,  int channel, int speed, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
			// Rewind uses the same layout with Function=REWIND.
			String req = String.format("CMD_SetPlayBackCommand ID=%%010d\r\nFunction=REWIND\r\nSpeed=%d\r\nChannel=0x%04x\r\n\r\n\r\n", speed,	1<<channel);
			
			add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}
	
	public void P2P_playback_set_fr_mulit_ch(P2PNVRInterface p2p_interface, String cam_id,  int mulit_count, int speed, int[] channel_list, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			int channel_map = 0;
			p2p_cmd_id = get_cmd_id();
			for(int i=0; i<32; i++){
				if(channel_list[i]==1){
					channel_map = channel_map | (1<<i);
				}
			}
			String req = String.format("CMD_SetPlayBackCommand ID=%%010d\r\nFunction=REWIND\r\nSpeed=%d\r\nChannel=0x%04x\r\n\r\n\r\n", speed,	channel_map);
			
			add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}
	
	public void P2P_playback_set_pause(P2PNVRInterface p2p_interface, String cam_id,  int channel, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
			// Pause always sends Speed=1 with the single-channel mask.
			String req = String.format("CMD_SetPlayBackCommand ID=%%010d\r\nFunction=PAUSE\r\nSpeed=%d\r\nChannel=0x%04x\r\n\r\n\r\n", 1,	1<<channel);
			
			add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}		
	}
	
	public void P2P_playback_set_pause_mulit_ch(P2PNVRInterface p2p_interface, String cam_id,  int mulit_count, int[] channel_list, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		
		if(line_id>=0){
			int channel_map = 0;
			
			p2p_cmd_id = get_cmd_id();
			for(int i=0; i<32; i++){
				if(channel_list[i]==1){
					channel_map = channel_map | (1<<i);
				}
			}
			// Multi-channel pause: the mask comes from channel_list entries equal to 1, with
			// Speed=1.
			String req = String.format("CMD_SetPlayBackCommand ID=%%010d\r\nFunction=PAUSE\r\nSpeed=%d\r\nChannel=0x%04x\r\n\r\n\r\n", 1,	channel_map);
			
			add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
			
		}
	}
	
	public void P2P_playback_set_resume(P2PNVRInterface p2p_interface, String cam_id,  int channel, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
			// Resume is sent as Function=PLAY with Speed=1.
			String req = String.format("CMD_SetPlayBackCommand ID=%%010d\r\nFunction=PLAY\r\nSpeed=%d\r\nChannel=0x%04x\r\n\r\n\r\n", 1,	1<<channel);
			
			add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}
	
	public void P2P_playback_set_resume_mulit_ch(P2PNVRInterface p2p_interface, String cam_id,  int mulit_count, int[] channel_list, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			int channel_map = 0;
			
			p2p_cmd_id = get_cmd_id();
			for(int i=0; i<32; i++){
				if(channel_list[i]==1){
					channel_map = channel_map | (1<<i);
				}
			}
			String req = String.format("CMD_SetPlayBackCommand ID=%%010d\r\nFunction=PLAY\r\nSpeed=%d\r\nChannel=0x%04x\r\n\r\n\r\n", 1,	channel_map);
			
			add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}
	
	/**
	 * The set_video_* methods delegate unchanged to the matching P2P_playback_set_* call.
	 */
	public void set_video_ff(P2PNVRInterface p2p_interface, String cam_id, int channel, int speed, int P2Pflag) {
		P2P_playback_set_ff(p2p_interface, cam_id, channel, speed, P2Pflag);
	}

	public void set_video_ff_mulit_ch(P2PNVRInterface p2p_interface, String cam_id, int mulit_count, int speed, int[] channel_list, int P2Pflag) {
		P2P_playback_set_ff_mulit_ch(p2p_interface, cam_id, mulit_count, speed, channel_list,  P2Pflag);
	}
	
	public void set_video_fr(P2PNVRInterface p2p_interface, String cam_id,  int channel, int speed, int P2Pflag) {
		P2P_playback_set_fr(p2p_interface, cam_id, channel, speed, P2Pflag);
	}
	
	public void set_video_fr_mulit_ch(P2PNVRInterface p2p_interface, String cam_id,  int mulit_count, int speed, int[] channel_list, int P2Pflag) {
		P2P_playback_set_fr_mulit_ch(p2p_interface, cam_id,  mulit_count, speed, channel_list,  P2Pflag);
	}	
	
	public void set_video_pause(P2PNVRInterface p2p_interface, String cam_id,  int channel, int P2Pflag) {
		P2P_playback_set_pause(p2p_interface, cam_id,  channel, P2Pflag);
	}
	
	public void set_video_pause_mulit_ch(P2PNVRInterface p2p_interface, String cam_id,  int mulit_count, int[] channel_list, int P2Pflag) {
		P2P_playback_set_pause_mulit_ch(p2p_interface, cam_id,  mulit_count,  channel_list,  P2Pflag);
	}
	
	public void set_video_resume(P2PNVRInterface p2p_interface, String cam_id,  int channel, int P2Pflag) {
		P2P_playback_set_resume(p2p_interface, cam_id, channel, P2Pflag);
	}
	
	public void set_video_resume_mulit_ch(P2PNVRInterface p2p_interface, String cam_id,  int mulit_count, int[] channel_list, int P2Pflag) {
		P2P_playback_set_resume_mulit_ch(p2p_interface, cam_id,  mulit_count, channel_list,  P2Pflag);
	}

	public void P2P_send_io_command(P2PNVRInterface p2p_interface, String cam_id, String cgi, int channel, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
	        p2p_cmd_id = get_cmd_id();

	        // The CGI text is followed directly by the 1-based channel, so
	        // P2P_CGI_CTL_CONTROL_NVR_RELAY_HIGH on channel 0 gives SetHttpCommand ID=%010d, then
	        // Relay?ON=1&CH=1, then the terminator.
	        String req = String.format("SetHttpCommand ID=%%010d\r\n%s%d%s", cgi, (channel+1), P2P_CGI_END);

	        add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}	
	
	public void P2P_send_cgi_command(P2PNVRInterface p2p_interface, String cam_id, String cgi, int channel, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
	        p2p_cmd_id = get_cmd_id();

	        // Builds PTZControl?camid=N followed by cgi, so channel 1 with
	        // P2P_CGI_PTZ_CONTROL_NVR_TILT_UP gives PTZControl?camid=2&rtilt=4.
	        String req = String.format("SetHttpCommand ID=%%010d\r\n%s%d%s%s", P2P_CGI_PTZ_CONTROL_NVR_CAMID, (channel+1), cgi, P2P_CGI_END);
	     
	        add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}	
	
	public void P2P_get_backup_data(P2PNVRInterface p2p_interface, String cam_id, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			// The flag makes JRecvProtocolStringCommand clear it when the <RecDayLIST> reply or a
			// Parts= header arrives.
			backup_command_flag = true;
			
			p2p_cmd_id = get_cmd_id();

	        // No String.format is applied here, so the single %010d stays as the placeholder
	        // run_command fills.
	        String req = "SetHttpCommand ID=%010d\r\nbackup\r\n\r\n\r\n";
		    
	        add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}


    /**
     * Unlike the other alarm calls this queues command 9 with the id already formatted in and adds
     * the device name as alias, URL-encoded as UTF-8 so that Maker T1 is sent as Maker+T1; the
     * alias is left out when the name is empty.
     */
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
            // Delete and get use command 7, so their ids are filled in when sent.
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

    /**
     * Requests one part of a multi-part reply: table 2 with target 5 gives GetCommandResponsePart2
     * TARGET=000000005 ID=%010d and the terminator, and command 7 fills the id when sending.
     */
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
        // The feature, general and name requests all queue command 7 templates; their replies are
        // told apart by the tags they contain.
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
            // The 1-based channel follows camid=, so channel 0 gives PTZControl?info=1&camid=1.
            String command = "SetHttpCommand ID=%%010d\r\nPTZControl?info=1&camid=%d%s";
            p2p_cmd_id = get_cmd_id();
            add_command(ppnvri, 7, line_id, cam_id, String.format(command, channel + 1, P2P_CGI_END), p2p_cmd_id, line);
        }
    }

    /**
     * Stores cid for the parser and sets the flag that lets the alarmsetting reply be parsed; the
     * request itself covers all channels.
     */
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
            // The seven alarm values are joined with colons after cam{channel}=, and channel is
            // written as given, without the + 1 the other requests add.
            add_command(ppnvri, 7, line_id, cam_id, String.format("SetHttpCommand ID=%%010d\r\nalarmsetting?cmd=set&cam%d=%d:%d:%d:%d:%d:%d:%d%s", channel, nvr_alarmdata.motion_enable, nvr_alarmdata.motion_trace, nvr_alarmdata.sensor_type, nvr_alarmdata.alarm_time, nvr_alarmdata.buzzer_time, nvr_alarmdata.motion_area, nvr_alarmdata.motion_sensitivity, P2P_CGI_END), p2p_cmd_id, line);
        }
    }

    /**
     * sDate is split on '/' into year, month and day; with fewer than three parts nothing is
     * queued, though filelist_command_flag has already been set.
     */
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
                // Only the dates appear in the query, each printed as %4d-%02d-%02d so a month of
                // 3 prints as 03; the hour, minute and second fields set above do not reach the
                // text.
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
                // The short format adds format=short; its <RecMinuteLIST> reply is parsed by
                // ReadNvrFilelistShortFormat.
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
            // By argument position cid becomes the slot's group_id and group_id its UserID; the
            // server reply callback receives the slot's group_id, which is cid.
            add_command_group_id(ppnvri, 7, line_id, cam_id, "SetHttpCommand ID=%010d\r\nserver\r\n\r\n\r\n", p2p_cmd_id, cid, group_id, line);
        }
    }

    /**
     * Writes the command into the slot at the line's write pointer only when that slot is free,
     * and returns the slot index. When the ring is full, or cam_id is unknown, the command is
     * dropped and -1 is returned. line_id is stored as given and later names the connection in
     * run_command.
     */
    int add_command_func(P2PNVRInterface ppnvriHandler, int nCommandID, int line_id, String cam_id, String sCommand, int p2p_cmd_id, int count, int group_id, int UserID, int p2p_2_flag) {
        int nFirst = -1;
        P2PNVRCommandData cmd_data = null;
        P2PNVRLineID line_data = P2P_get_lineID_data(cam_id);
        if (line_data != null) {
            cmd_data = line_data.p2p_command_buffer_list.get((int) (line_data.p2p_command_write_pointer));
            // only a free slot takes the new command
            if (!cmd_data.flag) {
                // The write pointer wraps at COMMAND_LIST_SIZE and the count grows; run_command
                // reverses both when the slot is sent or dropped.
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

            // play_mode comes from whatever command now sits in the examined slot, an older one
            // when that slot was busy.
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

    /**
     * Plain enqueue with retry count, group and UserID all 0.
     */
    int add_command(P2PNVRInterface ppnvriHandler, int nCommandID, int line_id, String cam_id, String sCommand, int p2p_cmd_id, int p2p_2_flag) {
        return add_command_func(ppnvriHandler, nCommandID, line_id, cam_id, sCommand, p2p_cmd_id, 0, 0, 0, p2p_2_flag);
    }

    /**
     * Enqueue that keeps a group id and UserID in the slot for the reply callback.
     */
    int add_command_group_id(P2PNVRInterface ppnvriHandler, int nCommandID, int line_id, String cam_id, String sCommand, int p2p_cmd_id, int group_id, int UserID, int p2p_2_flag) {
        return add_command_func(ppnvriHandler, nCommandID, line_id, cam_id, sCommand, p2p_cmd_id, 0, group_id, UserID, p2p_2_flag);
    }

    /**
     * Records the requested status and its parameters on the line and sets video_new_status_flag
     * for P2PStatusTimer; nothing is sent here. Only entries whose UserID is not -1 are copied, so
     * with UserID_array starting 5, -1 only channel 0 changes; both arrays need 32 entries.
     */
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

    /**
     * Single-channel form: the UserID is stored only for p2p_channel below 32, and the flag is set
     * for P2PStatusTimer.
     */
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
        // commit writes the preferences synchronously on the calling thread.
        editor.commit();
    }


    /**
     * Acts on connection events for the line whose LineID is uid and always returns -1. Types 10
     * and 11 mark the line connected, which run_command needs before sending; types 14 to 16
     * reconnect unless disconnect_flag is set. The type values equal C2C event codes above: 10 and
     * 11 are C2C_P2P_MODE and C2C_RELAY_MODE, 14 to 16 C2C_NOANSWER, C2C_PACKET_LOSS and
     * C2C_CALL_TERMINATED.
     */
    public int JPushMessage(int uid, int msg_type, int msg_status) {
        int nRet = -1;
        P2PNVRLineID line = null;
        line = get_lind_id(uid);
        switch (msg_type) {
            case 4: {
                // Type 4 is forwarded only with status 2 or 13; any other status is ignored.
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
                    // Type 6 with any status other than 2 or 13 reconnects; when no line has this
                    // LineID re_connect finds nothing and returns.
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

            // Type 13 and every unlisted type are forwarded to the interface when the line has
            // one.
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

    /**
     * Parses one frame, a 24-byte little-endian header followed by the payload, copies the payload
     * into imageBuffer and passes it to the video or audio frame callback of p2p_interface.
     * Returns -1 for input shorter than 24 bytes or a length that does not fit, 0 when the
     * two-byte marker is missing from the first len bytes, and 0 after a frame.
     */
    public int JPushFFMPEGVideo(byte[] data, int len, int datatype, int user_id, int user_level, int frame_type, int gop, int cameraID) {
        int ret = -1;
        byte[] mask = new byte[2];

        mask[0] = (byte) 'W';
        mask[1] = (byte) 'W';
        if ((data.length < 24) || (len < 24)) {
            return ret;
        }
        // The marker may appear anywhere in the first len bytes; its position is not used, and the
        // header is always read from offset 0.
        if (find(data, 0, len, mask, 2) == -1) {
            return 0;
        }

        ret = 0;
        // 24-byte record header
        rh.startcode = byte2int(data, 0, 4);

        // Header layout: bytes 0-3 startcode, 4-7 rh_length, which includes the header, 8
        // User_level, 9-12 time, 13-16 prev_rh_length, 17 ch_id, 18 v_format, 19 v_res, 20
        // frame_type, 21 gop, 22 data_type and 23 reserved2, a code handed to GetTZOffset; the
        // 4-byte fields are read little-endian by byte2int.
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

        // Payload length is rh_length minus the header, but a value over 100000 that is smaller
        // than len is replaced by len - 24: rh_length 150024 with len 200000 gives 150000,
        // replaced by 199976.
        nLength = rh.rh_length - 24;
        if (nLength > 100000 & nLength < len) {
            nLength = len - 24;
        }
        int available = Math.min(len, data.length) - 24;
        // Rejects a negative payload, one larger than the data after the header, and a data type 5
        // frame with fewer than the 4 bytes it skips.
        if (nLength < 0 || nLength > available || (rh.data_type == 5 && nLength < 4)) {
            return -1;
        }
        if (nLength > buffer_size) {
            imageBuffer = new byte[nLength];
            buffer_size = nLength;
        }
        // Data type 5 payloads start 4 bytes later and are 4 bytes shorter.
        if (rh.data_type == 5) {
            nLength = nLength - 4;
            System.arraycopy(data, 24 + 4, imageBuffer, 0, nLength);
        } else {
            System.arraycopy(data, 24, imageBuffer, 0, nLength);
        }
        int timestamp = 0;
        // Device time minus the local zone offset; with a nonzero reserved2 the offset from
        // GetTZOffset is added and the DST offset removed, and with zone_interval 28800 a time T
        // becomes T - 28800 plus those terms.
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
                if (cmd_data == null) {
                    break;
                }
                int line_id = get_group_id(cameraID);
                // The channel wraps at the channel count, or one more on a nine-channel device:
                // ch_id 10 with p2p_max_channel 8 gives 2, and 1 when p2p_nvr_max_channel is 9.
                int channel = rh.ch_id % p2p_max_channel;
                if (p2p_nvr_max_channel == 9) {
                    channel = rh.ch_id % (p2p_max_channel + 1);
                }
                // The callback id adds (group + 1) * 100000 to the channel's UserID, so UserID 3
                // in group 0 gives 100003; data types 0 and 4 pass video format 0 and type 2
                // passes 16.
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
                // Data type 1 audio goes out with format 7 at a fixed 8000 Hz.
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
                // Keeps bits 7 to 10 of the two config bytes, the sampling-frequency index: bytes
                // 0x12 0x10 give 0x1210 >> 7 = 36 and 36 & 15 = 4, so 44100 Hz; index 15 falls
                // back to 8000 and 13 or 14 give 0 from the table.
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

    /**
     * Handles one text reply for the line whose LineID is cameraId. Parts of a multi-part reply
     * are first collected into the line's p2p_parts_buffer, asking for the next part until all
     * have arrived, after which the joined text replaces the reply. The reply is then matched by
     * substring, first match wins, to a parser and a callback, the requester being found in
     * CamID_list through the reply's CmdID=. Always returns 0.
     */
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
            // A GetCommandPart reply carries one part: its number lies between the end of
            // GetCommandPart and Response=OK, and TARGET= holds the value echoed back when the
            // next part is requested.
            P2PNVRLineID p2pNVRLineID = get_lind_id(cameraId);
            if (p2pNVRLineID != null) {
                commandBytes = command.getBytes();
                int commandLength = commandBytes.length;
                int getCommandPartIndex = find(commandBytes, 0, commandLength, "GetCommandPart".getBytes(), 14);
                int getCommandPartEndIndex = find(commandBytes, 0, commandLength, "Response=OK".getBytes(), 11);
                int targetStartIndex = find(commandBytes, 0, commandLength, "TARGET=".getBytes(), 7);
                int targetValue;
                if (targetStartIndex != -1 && targetStartIndex < commandLength) {
                    // The space search returns its offset from TARGET=, so subtracting 7 gives the
                    // digit count: TARGET=000000005 followed by a space gives 16 - 7 = 9 digits
                    // and the value 5.
                    targetValue = byteToInt(commandBytes, targetStartIndex + 7,
                            find(commandBytes, targetStartIndex, commandLength - targetStartIndex, " ".getBytes(), 1) - 7);
                } else {
                    targetValue = -1;
                }
                httpContentIndex = find(commandBytes, 0, commandLength, "CmdID=".getBytes(), 6);
                int contentLengthIndex = find(commandBytes, 0, commandLength, "ContentLength=".getBytes(), 14);
                if (httpContentIndex != -1) {
                    // startIndex here comes from the line end after CmdID=; for part 0 the copy
                    // later starts at httpContentIndex itself, and for later parts it is replaced
                    // below.
                    startIndex = find(commandBytes, httpContentIndex, commandLength - httpContentIndex, "\r\n".getBytes(), 2);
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
                    // For parts after the first the body starts just past the CRLF that ends the
                    // ContentLength= line, two bytes later again when a blank line follows, and
                    // contentLengthIndex + 14 + startIndex works out to that position.
                    startIndex = find(commandBytes, contentLengthIndex, commandLength - contentLengthIndex, "\r\n".getBytes(), 2);
                    endIndex = contentLengthIndex + startIndex + 2;
                    startIndex = (startIndex + 2) - 14;
                    if (endIndex >= 0 && endIndex + 1 < commandLength
                            && commandBytes[endIndex] == '\r' && commandBytes[endIndex + 1] == '\n') {
                        startIndex += 2;
                    }
                }
                // length of the CRLF pairs at the end of the message
                int next = 0;
                // Checks the last, third-last and fifth-last bytes for LF after CR, so a reply
                // ending in three CRLF pairs gives next = 6 and those bytes are left out of the
                // copy.
                for (int next2 = 1; next2 < 7; next2 += 2) {
                    if ((commandLength - next2) - 1 >= 0 && commandBytes[(commandLength - next2)] == '\n') {
                        if (commandBytes[(commandLength - next2) - 1] == '\r') {
                            next += 2;
                        }
                    }
                }
                int partNumberIndex = getCommandPartIndex + 14;
                if (getCommandPartEndIndex > partNumberIndex) {
                    // A duplicate or out-of-order part is not stored; the current part is
                    // requested again with the same TARGET and the reply ends here.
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
                        // Part 0 is copied from the CmdID= tag onward, so the joined text still
                        // carries the CmdID the handlers below read: a 500-byte part 0 with CmdID=
                        // at 40 and six trailing bytes copies 454 bytes.
                        int remaining = p2pNVRLineID.p2p_parts_idx == 0 ? ((commandLength - next) - httpContentIndex) : (((commandLength - next) - (contentLengthIndex + 14)) - startIndex);
                        int sourceIndex = p2pNVRLineID.p2p_parts_idx == 0 ? httpContentIndex : contentLengthIndex + 14 + startIndex;
                        // The part is copied only when it fits in the space left in the buffer;
                        // either way it is already marked received in the table.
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
                        // More parts remain: the next index is requested and this reply ends here;
                        // that part's reply comes back through this method.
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
                            // A zero byte is written after the data and the joined text is decoded
                            // from the bytes before it; buffer and table are then released so the
                            // next Parts= header sets them up afresh. When this check fails the
                            // reply keeps its original text.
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
        // A profile session was accepted: the pending-JPEG watch stops, and when the reply names a
        // JPEG or H.264 profile a PlayMediaSession command is queued to start the stream.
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
                // A listed JPEGProfile32 switches both channel counts to 32; they are not lowered
                // again here.
                p2p_max_channel = 32;
                p2p_nvr_max_channel = 32;
            }
            P2PNVRLineID p2pNVRLineID = get_lind_id(cameraId);
            if (p2pNVRLineID != null) {
                // profile_flag[i] is 1 when profile i + 1 is listed as Single or Mosaic; the check
                // for profile 1 cannot match profile 10 or 11 because it includes the equals sign.
                for (int i = 0; i < 32; i++) {
                    if (response.contains(String.format("JPEGProfile%d=Single", i + 1))
                            || response.contains(String.format("JPEGProfile%d=Mosaic", i + 1))) {
                        p2pNVRLineID.profile_flag[i] = 1;
                    } else {
                        p2pNVRLineID.profile_flag[i] = 0;
                    }
                }
                // jpeg_profiles_flag releases the play-all-JPEG and single-JPEG commands waiting
                // in run_command.
                p2pNVRLineID.jpeg_profiles_flag = true;
                if (p2pNVRLineID.p2p_interface != null) {
                    p2pNVRLineID.p2p_interface.p2p_jpeg_profiles_callback(p2pNVRLineID.CamID, p2pNVRLineID.profile_flag);
                }
            }
        } else if (response.contains("GetH264ProfilesResponse=OK")) {
            P2PNVRLineID p2pNVRLineID = get_lind_id(cameraId);
            if (p2pNVRLineID != null) {
                // An 8-channel device that also lists H264Profile17 is treated as nine-channel,
                // which shifts HD profile numbers and channel wrapping by one.
                if (p2p_max_channel == 8 && response.contains(String.format("H264Profile17="))) {
                    p2p_nvr_max_channel = 9;
                }
                for (int i = 0; i < p2p_max_channel; i++) {
                    if (response.contains(String.format("H264Profile%d=None", i + 1))) {
                        p2pNVRLineID.h264_sd_profile_flag[i] = 0;
                    } else {
                        p2pNVRLineID.h264_sd_profile_flag[i] = 1;
                    }
                    // The HD profile of channel i is p2p_max_channel + i + 1, one more on
                    // nine-channel devices, the same number run_command requests.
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
                    // A server reply sets both channel counts to its Max channel, capped at 32,
                    // before the callback runs; the callback receives the slot's group_id.
                    startIndex = get_CmdID(response);
                    if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                        P2PNVRCommandData p2PNVRCommandData3 = CamID_list[startIndex];
                        server_command_flag = false;
                        H264SysFeature server = ReadServer(response.getBytes());
                        if (server != null) {
                            p2p_nvr_max_channel = p2p_max_channel = Math.min(server.MaxChannel, 32);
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
                        // The minute map is also kept in p2p_playback_filelist.
                        p2p_playback_filelist = recList.rec_minute_list;
                        p2PNVRCommandData5.p2p_interface.p2p_filelist_callback(p2PNVRCommandData5.CamID, recList);
                    }
                } else if (response.contains("<alarmsetting>")) {
                    startIndex = get_CmdID(response);
                    if (startIndex >= 0 && startIndex < COMMAND_LIST_SIZE) {
                        P2PNVRCommandData p2PNVRCommandData6 = CamID_list[startIndex];
                        set_alarmsetting_command_flag = false;
                        // The reply to set_nvr_alarmsetting only clears its flag; the data is
                        // parsed only after a get_nvr_alarmsetting request.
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
                    // The alarm JSON runs from the first opening brace to the last closing brace
                    // inclusive; when the last closing brace does not come after the first opening
                    // one, an empty string is passed on.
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
                    // A <camdismode> reply is told apart by content: <Feature> gives per-channel
                    // features, <chname> channel names and anything else camera settings.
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
                        // startIndex is reused to carry the PTZ panel type digit to the callback.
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
                        // A transfer is set up only when no parts table exists; while one is in
                        // progress the current part is requested again with TARGET 0.
                        if (p2pNVRLineID.p2p_parts_table == null) {
                            commandBytes = response.getBytes();
                            int CmdIDIndex = find(commandBytes, 0, length, "CmdID=".getBytes(), 6);
                            CmdIDIndex += 6;
                            int digitCount1 = 0;
                            int i = CmdIDIndex;
                            // The CmdID digits, up to 10, become the TARGET of the part requests;
                            // Parts= is read with up to 3 digits and ContentLength= with up to 6.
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
                            // The buffer grows to ContentLength + 1024 when the current one is
                            // smaller and the length is under 100000, so 5000 gives 6024 bytes; a
                            // large enough buffer from an earlier transfer is reused.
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
                            // Only 1 to 255 parts start a transfer; otherwise nothing is requested
                            // and the reply ends without a callback.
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
                        // count is raised on the record stored under the failed id, and the copy
                        // queued with a new id carries it, so after two resends a third failure
                        // reaches 3 and nothing more is queued.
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
            // The same tags are matched here for replies that have no SetHttpCommandResponse line,
            // with the same parsers and callbacks.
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

	/**
	 * Reads a server reply of Key=value lines into an H264SysFeature: feature mask bits, device
	 * name, MAC address, type, versions, channel count, model, and whether pns=2.0 or p2p=2.0
	 * occur. Values run to the next newline with a trailing carriage return dropped, and an absent
	 * tag leaves its field unset. Returns null only for an empty buffer.
	 */
	H264SysFeature ReadServer(byte[] server_buf) {
		int size = server_buf.length;
		H264SysFeature feature = null;
		int ChannelData_begin;
		int ChannelData_sizes;
		int last;
		int i;
		String tag_begin;

		if (size > 0) {
			try {
				feature = new H264SysFeature();

				// feature bit mask
				tag_begin = "SysFeature=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					// find returns the newline's offset from ChannelData_begin, which is therefore
					// the value's length.
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						long mask = byteToLong(server_buf, ChannelData_begin, ChannelData_sizes);
						feature.SysFeature = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
						// one bit per feature, lowest bit first
						for (int bit = 0; bit < 27; bit++) {
							// A mask of 129 (bits 0 and 7) sets SYS_ALARM_IN and SYS_AUTO_FOCUS;
							// bits above 26 are ignored.
							if ((mask & 1L) == 1L) {
								switch (bit) {
								case 0:
									feature.SYS_ALARM_IN = true;
									break;
								case 1:
									feature.SYS_ALARM_OUT = true;
									break;
								case 2:
									feature.SYS_IR_REV = true;
									break;
								case 3:
									feature.SYS_IR_REV_EXT = true;
									break;
								case 4:
									feature.SYS_TV_OUT = true;
									break;
								case 5:
									feature.SYS_EXT_PTZ = true;
									break;
								case 6:
									feature.SYS_SD_CARD = true;
									break;
								case 7:
									feature.SYS_AUTO_FOCUS = true;
									break;
								case 8:
									feature.SYS_AUD_IN = true;
									break;
								case 9:
									feature.SYS_AUD_MIC_IN = true;
									break;
								case 10:
									feature.SYS_AUD_LINE_IN = true;
									break;
								case 11:
									feature.SYS_AUD_OUT = true;
									break;
								case 12:
									feature.SYS_ALARM_MOTION = true;
									break;
								case 13:
									feature.SYS_ALARM_FACE = true;
									break;
								case 14:
									feature.SYS_ALARM_AUDIO = true;
									break;
								case 15:
									feature.SYS_ALARM_TAMPER = true;
									break;
								case 16:
									feature.SYS_ALARM_NET = true;
									break;
								case 17:
									feature.SYS_ROI_RPTZ = true;
									break;
								case 18:
									feature.SYS_PRI_MASK = true;
									break;
								case 19:
									feature.SYS_SENSOR_2710 = true;
									break;
								case 20:
									feature.SYS_VARIFOCAL = true;
									break;
								case 21:
									feature.SYS_FISHEYE = true;
									break;
								case 22:
									feature.SYS_IRLED = true;
									break;
								case 23:
									feature.SYS_ALARM_WIRE = true;
									break;
								case 24:
									feature.SYS_COLOR_LINE = true;
									break;
								case 25:
									feature.SYS_PEOPLECOUNT = true;
									break;
								case 26:
									feature.SYS_TRACKING = true;
									break;
								default:
									break;
								}
							}
							mask >>= 1;
						}
					}
				}

				// device name ends at a space, or earlier at a line end
				tag_begin = "evice name=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, " ".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						feature.device_name = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
						// The newline search is limited to the span before the space; when no
						// space follows the tag at all, device_name stays unset.
						i = find(server_buf, ChannelData_begin, ChannelData_sizes, "\n".getBytes(), 1);
						if (i != -1) {
							feature.device_name = new String(server_buf, ChannelData_begin, i, "UTF-8");
						}
					}
				}

				String [] sMacPrefixes = { "00:0F:FC", "00-0f-fc", "00:0f:fc", "00-0F-FC" };
				tag_begin = "MAC address=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					int rest = size - ChannelData_begin;
					i = find(server_buf, ChannelData_begin, rest, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						// drop a trailing carriage return
						last = ChannelData_begin + i - 1;
						if (last >= 0 && server_buf[last] == 13) {
							ChannelData_sizes--;
						}
						// Separators are removed, so 00-11-22-33-44-55 is stored as 001122334455.
						feature.MAC_address = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8").replace("-", "")
								.replace(":", "");
						// a known vendor prefix anywhere after the tag clears the error flag
						for (int n = 0; n < 4; n++) {
							if (find(server_buf, ChannelData_begin, rest, sMacPrefixes[n].getBytes(), sMacPrefixes[n].length()) != -1) {
								feature.mac_error_flag = false;
								break;
							}
						}
					}
				}

				tag_begin = "Device type=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						last = ChannelData_begin + i - 1;
						if (last >= 0 && server_buf[last] == 13) {
							ChannelData_sizes--;
						}
						feature.CamDeviceType = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
					}
				}

				tag_begin = "Version=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						last = ChannelData_begin + i - 1;
						if (last >= 0 && server_buf[last] == 13) {
							ChannelData_sizes--;
						}
						feature.Version = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
					}
				}

				tag_begin = "Max channel=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						last = ChannelData_begin + i - 1;
						if (last >= 0 && server_buf[last] == 13) {
							ChannelData_sizes--;
						}
						// Integer.parseInt throws NumberFormatException for a non-numeric value;
						// only UnsupportedEncodingException is caught here, so such a reply fails
						// the whole parse.
						feature.MaxChannel = Integer.parseInt(new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8"));
					}
				}

				tag_begin = "Model=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						last = ChannelData_begin + i - 1;
						if (last >= 0 && server_buf[last] == 13) {
							ChannelData_sizes--;
						}
						feature.Model = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
					}
				}

				// These markers are searched anywhere in the reply, not only inside a value.
				if (find(server_buf, 0, size, "pns=2.0".getBytes(), 7) != -1) {
					feature.pns_2_flag = true;
				}
				if (find(server_buf, 0, size, "p2p=2.0".getBytes(), 7) != -1) {
					feature.p2p_2_flag = true;
				}

				tag_begin = "SVN_Version=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						last = ChannelData_begin + i - 1;
						if (last >= 0 && server_buf[last] == 13) {
							ChannelData_sizes--;
						}
						feature.SVN_Version = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return feature;
	}

	/**
	 * Returns 32 slots; only the first min(<maxchan>, p2p_max_channel) get an H264CamSetting and
	 * the rest stay null, as all do when <maxchan> is missing. For each channel the next <cam...>
	 * tag is found, then the next ip_address, http_port, user_name and pass_word elements, each
	 * search starting where the last ended and not bounded by the following <cam tag.
	 */
	H264CamSetting[] ReadCameraSetting(byte[] camerasetting_buf) {
		H264CamSetting [] settings = new H264CamSetting[32];
		
		int size = camerasetting_buf.length;
		int index = 0, i;
		int ChannelData_begin = 0;
	    int ChannelData_sizes = 0; 
	    String tag_begin; 
	    String tag_end;
	    
		if(size>0) {
			String [] sCameraSetting_tags = { 
					"<cam", ">" };
			
		    String [] sChildCameraSetting_tags = { 
		    		"<ip_address>", "</ip_address>",
		    		"<http_port>", "</http_port>",
		    		"<user_name>", "</user_name>",
		    		"<pass_word>", "</pass_word>"
		    };
		    
		    String [] sChildMaxChan_ChannelEnabled_tags = { 
		    		"<maxchan>", "</maxchan>",							
		    };
		    
			tag_begin = sChildMaxChan_ChannelEnabled_tags[0];
			tag_end = sChildMaxChan_ChannelEnabled_tags[1];
			// maxchan
			
			ChannelData_begin = 0;
			i = find(camerasetting_buf, ChannelData_begin, size, tag_begin.getBytes(), tag_begin.length());
			// find tag begin
			if (i != -1) {
			     ChannelData_begin = i;
			     // begin of data
			     ChannelData_begin += tag_begin.length();
				 i = find(camerasetting_buf, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), tag_end.length());
				 if (i != -1) {
					 ChannelData_sizes = i;
					 index = ChannelData_begin + ChannelData_sizes + tag_end.length();
				     int channels = byteToInt(camerasetting_buf, ChannelData_begin, ChannelData_sizes);  // max camera
				     
				     for(int ch=0;ch<channels && ch<p2p_max_channel;ch++) {
				    	 settings[ch] = new H264CamSetting();
				    	 tag_begin = sCameraSetting_tags[0];
						 tag_end = sCameraSetting_tags[1];
						 i = find(camerasetting_buf, index, size - index, tag_begin.getBytes(), tag_begin.length());
						 // find tag begin
						 if (i != -1) {
						     ChannelData_begin = i + index;
						     ChannelData_begin += tag_begin.length();
						     // begin of data
							 i = find(camerasetting_buf, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), tag_end.length());
							 if (i != -1) {
								 ChannelData_sizes = i;
								 // end of data
								 index = ChannelData_begin + ChannelData_sizes + tag_end.length();
								 // camera number, parsed but not stored
								 byteToInt(camerasetting_buf, ChannelData_begin, ChannelData_sizes);
						    	 // nn steps through begin and end tag pairs, so 0, 2, 4 and 6
						    	 // select the address, port, user name and password fields.
						    	 for(int nn=0;nn<8;nn+=2) {
					    			tag_begin = sChildCameraSetting_tags[nn];
						    		tag_end = sChildCameraSetting_tags[nn+1];
						    		i = find(camerasetting_buf, index, size - index, tag_begin.getBytes(), tag_begin.length());
									 // find tag begin
									 if (i != -1) {
									     ChannelData_begin = i + index;
									     // begin of data
									     ChannelData_begin += tag_begin.length();
										 i = find(camerasetting_buf, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), tag_end.length());
										 if (i != -1) {
											 ChannelData_sizes = i;
										     index = ChannelData_begin + ChannelData_sizes + tag_end.length();
										     byteToInt(camerasetting_buf, ChannelData_begin, ChannelData_sizes);
					
									    	try {
												if(nn == 0) {
													settings[ch].ip_address = new String(camerasetting_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
												}
												else if(nn == 2) {
													settings[ch].http_port = new String(camerasetting_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
												}
												else if(nn == 4) {
													settings[ch].user_name = new String(camerasetting_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
												}
												else if(nn == 6 ) {
												    settings[ch].pass_word = new String(camerasetting_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
												}
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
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
		return settings;
	}
	
	/**
	 * Parses <MaxChannel> and then, per channel, the next <Channel...> tag and the <Feature>
	 * element after it; the decimal mask is expanded by get_feature and its text kept in
	 * SysFeature. Only channels below p2p_max_channel are stored, and missing ones stay null.
	 */
	H264SysFeature[] ReadFeature(byte[] feature_xml) {
		int child_count = 32;
		H264SysFeature [] feature = new H264SysFeature[child_count];
		
		int size = feature_xml.length;
		int index = 0, i;
		int ChannelData_begin = 0;
	    int ChannelData_sizes = 0; 
	    String tag_begin; 
	    String tag_end;

	    if(size>0) {
			String [] sChannels_tags = { 
					"<Channel", ">" };
			
		    String [] sChild_tags = { 
		    		"<Feature>", "</Feature>",
		    };
		    
		    String [] sChildMaxChan_ChannelEnabled_tags = { 
		    		"<MaxChannel>", "</MaxChannel>",							
		    };
		    
			tag_begin = sChildMaxChan_ChannelEnabled_tags[0];
			tag_end = sChildMaxChan_ChannelEnabled_tags[1];
			// maxchan
			
			ChannelData_begin = 0;
			i = find(feature_xml, ChannelData_begin, size, tag_begin.getBytes(), tag_begin.length());
			// find tag begin
			if (i != -1) {
			     ChannelData_begin = i;
			     // begin of data
			     ChannelData_begin += tag_begin.length();
				 i = find(feature_xml, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), tag_end.length());
				 if (i != -1) {
					 ChannelData_sizes = i;
					 index = ChannelData_begin + ChannelData_sizes + tag_end.length();
				     int channels = byteToInt(feature_xml, ChannelData_begin, ChannelData_sizes);  // max channel
				     
				     for(int ch=0;ch<channels;ch++) {
				    	 tag_begin = sChannels_tags[0];
						 tag_end = sChannels_tags[1];
						 i = find(feature_xml, index, size - index, tag_begin.getBytes(), tag_begin.length());
						 // find tag begin
						 if (i != -1) {
						     ChannelData_begin = i + index;
						     ChannelData_begin += tag_begin.length();
						     // begin of data
							 i = find(feature_xml, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), tag_end.length());
							 if (i != -1) {
								 ChannelData_sizes = i;
								 // end of data
								 index = ChannelData_begin + ChannelData_sizes + tag_end.length();
			    				 	
								 // channel number, parsed but not stored
			    				 byteToInt(feature_xml, ChannelData_begin, ChannelData_sizes);
			    				 tag_begin = sChild_tags[0];
						    	 tag_end = sChild_tags[1];
						    	 i = find(feature_xml, index, size - index, tag_begin.getBytes(), tag_begin.length());
								 // find tag begin
								 if (i != -1) {
								     ChannelData_begin = i + index;
								     // begin of data
								     ChannelData_begin += tag_begin.length();
									 i = find(feature_xml, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), tag_end.length());
									 if (i != -1) {
										 ChannelData_sizes = i;
										 index = ChannelData_begin + ChannelData_sizes + tag_end.length();
										 
										 int data = byteToInt(feature_xml, ChannelData_begin, ChannelData_sizes);  // feature bit mask
										 if (ch < p2p_max_channel) {
											 feature[ch] = get_feature(data);
											 try {
												feature[ch].SysFeature = new String(feature_xml, ChannelData_begin, ChannelData_sizes, "UTF-8");
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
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
	    return feature;
	}
	
	/**
	 * Returns the <Source> text of each channel, indexed by the number in its <ChannelN> tag, for
	 * up to 32 channel tags, with Off lower-cased to off. A channel without a source inside its
	 * own element keeps an empty string, and an empty buffer gives off for all 32.
	 */
	String[] ReadNVRCameraGeneral(byte[] recorder_xml) {
		int child_count = 32;
		int index = 0, i;
		int ChannelData_begin = 0;
		int ChannelData_sizes = 0;
		String tag_begin;
		String tag_end;

		String[] sNVRCameraGeneral = new String[32];
		for(int x=0;x<32;x++) {
			sNVRCameraGeneral[x] = "";
		}
		
		int size = recorder_xml.length;
		if(size > 0)
		{
			String[] sCh_tags = {
					"<Channel", ">"
			};
			String[] sChildNVRCameraGeneral_tags = {
					"<Source>", "</Source>"
			};
			
			int ChannelID = 0;
			String tmp_str = "";
			
			index = 0;
			for (int ch = 0; ch < child_count; ch++) {
				tag_begin = sCh_tags[0];
				tag_end = sCh_tags[1];
				i = find(recorder_xml, index, size - index, tag_begin.getBytes(), tag_begin.length());
				// find tag begin
				if (i != -1) {
					ChannelData_begin = i + index;
					// begin of data
					ChannelData_begin += tag_begin.length();
					i = find(recorder_xml, ChannelData_begin, size-ChannelData_begin, tag_end.getBytes(), tag_end.length());
					if (i != -1) {
						ChannelData_sizes = i;
						// end of data
						index = ChannelData_begin + ChannelData_sizes + tag_end.length();
						
						ChannelID = byteToInt(recorder_xml, ChannelData_begin, ChannelData_sizes);
						// The matching closing tag bounds the <Source> search; when it is missing
						// ChannelEnd stays -1 and no source is accepted for this channel.
						String tagEndChannel = String.format("</Channel%d>", ChannelID);
						int ChannelEnd = find(recorder_xml, ChannelData_begin, size-ChannelData_begin, tagEndChannel.getBytes(), tagEndChannel.length());
						if(ChannelEnd != -1) {
							ChannelEnd += ChannelData_begin;
						}
						
						tag_begin = sChildNVRCameraGeneral_tags[0];
						tag_end = sChildNVRCameraGeneral_tags[1];
						i = find(recorder_xml, index, size - index, tag_begin.getBytes(), tag_begin.length());
						if (i != -1) {
							int ChildChannelData_begin = i+index;
							// the source tag must lie inside this channel
							if(ChildChannelData_begin < ChannelEnd) {
								ChildChannelData_begin += tag_begin.length();
								i = find(recorder_xml, ChildChannelData_begin, size-ChildChannelData_begin, tag_end.getBytes(), tag_end.length());
								if (i != -1) {
									int ChildChannelData_sizes = i;
									// next channel for finding begin of data
									index = ChildChannelData_begin + ChildChannelData_sizes + tag_end.length();
									
									if (ch < 32) {
										try {
											tmp_str = new String(recorder_xml, ChildChannelData_begin, ChildChannelData_sizes, "UTF-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										
										if(tmp_str.equals("Off")) {
											tmp_str = "off";
										}
									}
									else {
										tmp_str = "off";
									}
									
									// N indexes the array directly, and numbers outside 0 to 31
									// are skipped.
									if(ChannelID < 0 || ChannelID >= 32)
										;
									else sNVRCameraGeneral[ChannelID] = tmp_str;
								}
							}
						}
					}
				}
			}
		}
		else {
			for(int x=0;x<32;x++) {
				sNVRCameraGeneral[x] = "off";
			}
		}
		return sNVRCameraGeneral;
	}
	
	/**
	 * Returns the single character after <PTZPanelType> as a digit 0 to 9, or 0 when the tag is
	 * missing or that character is not a digit.
	 */
	int ReadNVRPtzInfo(byte[] ptz_buf) {
		int ptz_info = 0;
		int size = 0;
		int ChannelData_begin = 0;
		int i;
		if (ptz_buf != null) {
			size = ptz_buf.length;
			String PTZPanelTypeData;

			PTZPanelTypeData = "<PTZPanelType>";
			i = str_find(ptz_buf, ChannelData_begin, size - ChannelData_begin, PTZPanelTypeData.getBytes(), PTZPanelTypeData.length());
			if (i != -1) {
				ChannelData_begin = i;
				ChannelData_begin += PTZPanelTypeData.length();
				ptz_info = byteToInt(ptz_buf, ChannelData_begin, 1);
			}
		}
		return ptz_info;
	}
	
	/**
	 * Fills end and start times from the <year> to <sec> elements after <EndTime> and <StartTime>,
	 * then reads <MaxChannel> and <ChannelEnabled> searching onward from the last element parsed.
	 * Each child search starts after the previous one, so a missing child is looked for further
	 * on; ChannelEnabled is kept as raw text.
	 */
	H264BackupData ReadBackup(byte[] backup_buf) {
		H264BackupData backup_data = null;
		
		int size = backup_buf.length;
		int index = 0, i;
		int ChannelData_begin = 0;
		int ChannelData_end = 0;
	    int ChannelData_sizes = 0; 
	    String tag_begin; 
	    String tag_end;
	    
		try {
			backup_data = new H264BackupData();
		    
		    String [] sTimeTags = { 
		    		"<EndTime>", "<StartTime>",							
		    };
		    
		    String [] sYMDHMSTags = { 
		    		"<year>", "</year>",
		    		"<month>", "</month>",
		    		"<day>", "</day>",
		    		"<hour>", "</hour>",
		    		"<min>", "</min>",
		    		"<sec>", "</sec>"
		    };
		    
		    String [] sChildMaxChan_ChannelEnabled_tags = { 
		    		"<MaxChannel>", "</MaxChannel>",
		    		"<ChannelEnabled>", "</ChannelEnabled>"
		    };
			
			if(size>0) {
				// x 0 reads the end time and x 1 the start time, each search for its parent tag
				// starting from the beginning of the buffer.
				for(int x=0;x<2;x++) {
					tag_begin = sTimeTags[x];
					int len = tag_begin.length(); 
					index = find(backup_buf, 0, size, tag_begin.getBytes(), len);
					// find tag begin
					if (index != -1) {
						index += len;
						for(int y=0;y<12;y+=2) {
							tag_begin = sYMDHMSTags[y];
							len = tag_begin.length();
							i = find(backup_buf, index, size - index, tag_begin.getBytes(), len);
							// find tag begin
							if (i != -1) {
								tag_end = sYMDHMSTags[y+1];
								int len1 = tag_end.length();
								
								// begin of data
								ChannelData_begin = i + index;
								ChannelData_begin += len;
								i = find(backup_buf, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), len1);
								// find tag end
								if (i != -1) {
								    ChannelData_sizes = i;
								    i += len1;
								    // next tag is searched after this end tag
								    index = ChannelData_begin + i;
								    
								    int n = byteToInt(backup_buf, ChannelData_begin, ChannelData_sizes);
								    if(0 == x) {
								    	switch(y) {
								    	case 0:
								    		backup_data.end.year = n;
								    		break;
								    	case 2:
								    		backup_data.end.month = n;
								    		break;
								    	case 4:
								    		backup_data.end.day = n;
								    		break;
								    	case 6:
								    		backup_data.end.hour = n;
								    		break;
								    	case 8:
								    		backup_data.end.min = n;
								    		break;
								    	case 10:
								    		backup_data.end.sec = n;
								    		break;
								    	}
								    }
								    else if(1 == x) {
								    	switch(y) {
								    	case 0:
								    		backup_data.start.year = n;
								    		break;
								    	case 2:
								    		backup_data.start.month = n;
								    		break;
								    	case 4:
								    		backup_data.start.day = n;
								    		break;
								    	case 6:
								    		backup_data.start.hour = n;
								    		break;
								    	case 8:
								    		backup_data.start.min = n;
								    		break;
								    	case 10:
								    		backup_data.start.sec = n;
								    		break;
								    	}
								    }
								}
							}
						}
					}
				}

				String tag_begin1 = null;
				String tag_end1 = null;
				
				tag_begin1 = sChildMaxChan_ChannelEnabled_tags[0];
				tag_end1 = sChildMaxChan_ChannelEnabled_tags[1];
				int len1 = tag_begin1.length();
				// Searching from index means <MaxChannel> must come after the last time element
				// parsed.
				ChannelData_begin = index;
				ChannelData_end = size-ChannelData_begin;
				i = find(backup_buf, ChannelData_begin, ChannelData_end, tag_begin1.getBytes(), len1);
				if (i != -1) {
					int len2 = tag_end1.length();
					ChannelData_begin += (i+len1);
					ChannelData_end = ChannelData_begin;
					ChannelData_end = size-ChannelData_end;
					i = find(backup_buf, ChannelData_begin, ChannelData_end, tag_end1.getBytes(), len2);
					if(i != -1) {
					    ChannelData_sizes = i;
					    // end of data
					    i += len2;
					    index = ChannelData_begin + i;
					    // next channel for finding begin of data
					    int size1 = byteToInt(backup_buf, ChannelData_begin, ChannelData_sizes);
					    backup_data.MaxChannel = size1;
					}
				}
				
				tag_begin1 = sChildMaxChan_ChannelEnabled_tags[2];
				tag_end1 = sChildMaxChan_ChannelEnabled_tags[3];
				len1 = tag_begin1.length();
				ChannelData_begin = index;
				ChannelData_end = size-ChannelData_begin;
				i = find(backup_buf, ChannelData_begin, ChannelData_end, tag_begin1.getBytes(), len1);
				if (i != -1) {
					int len2 = tag_end1.length();
					ChannelData_begin += (i+len1);
					ChannelData_end = ChannelData_begin;
					ChannelData_end = size-ChannelData_end;
					i = find(backup_buf, ChannelData_begin, ChannelData_end, tag_end1.getBytes(), len2);
					if(i != -1) {
					    ChannelData_sizes = i;
					    // end of data
					    byte [] buf = new byte[ChannelData_sizes];
					    System.arraycopy(backup_buf, ChannelData_begin, buf, 0, ChannelData_sizes);
					    backup_data.ChannelEnabled = new String(buf, "UTF-8");
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return backup_data;
	}
	
	
	/**
	 * Reads <maxchan>, then for up to that many entries the next <camN> tag and the <chname> after
	 * it, storing the name at N - 1. Only the first maxchan entries, at most 32, are first set to
	 * empty strings; the rest stay null, and without <maxchan> all 32 are null.
	 */
	String [] ReadName(byte[] buf) {
		int i, j, len, len_tmp;
		int pos = 0, par = 0;
		int maxchan = 0;
		String[] Name = new String[32];
		String[] searchTerm = { "<cam", ">" };
		String[] searchTerm_name = {"<chname>","</chname>"};
		String[] searchTerm_maxchan = {"<maxchan>","</maxchan>"};
		String tmp = "";
		
		char[] cBuff;
		
		len = buf.length;

		if (len > 0) {
			{
				//Maxchan
				String sw = searchTerm_maxchan[0];
				String ew = searchTerm_maxchan[1];
				int length = sw.length();
				i = find(buf, pos, len - pos, sw.getBytes(), length);
				if (i != -1) {
					length = ew.length();
					j = find(buf, pos + i + sw.length(), len - (pos + i + sw.length()),	ew.getBytes(), length);
					if (j != -1) {
						maxchan = byteToInt(buf, pos + i + sw.length(),(pos + i + sw.length() + j) - (pos + i + sw.length()));
						pos = pos + i + sw.length() + j + length;
					}
				}
			}
			
			for (i=0; i<maxchan && i<Name.length; i++)
				Name[i] ="";
			
			String sw_name = searchTerm_name[0];
			String ew_name = searchTerm_name[1];
			
			for (i = 0; i < maxchan; i++) {

				String sw = searchTerm[0];
				String ew = searchTerm[1];
				
				int length = sw.length();
				int tmp_i = find(buf, pos, len - pos, sw.getBytes(), length);
				if (tmp_i != -1) {
					
					length = ew.length();
					j = find(buf, pos + tmp_i + sw.length(),len - (pos + tmp_i + sw.length()), ew.getBytes(), length);
					if (j != -1) {
						// channel number of this <camN> entry
						par = byteToInt(buf,pos + tmp_i + sw.length(),(pos + tmp_i + sw.length()
										+ j) - (pos + tmp_i + sw.length()));
						pos = pos + tmp_i + sw.length() + j + length;
						
						length = sw_name.length();
						int len_tmp_i = find(buf, pos, len - pos, sw_name.getBytes(), length);
						if (len_tmp_i != -1) {
							length = ew_name.length();
							j = find(buf, pos + len_tmp_i + sw_name.length(),len - (pos + len_tmp_i + sw_name.length()),ew_name.getBytes(), length);
							
							if (j != -1) {
								
								// len_tmp is the byte count between <chname> and </chname>.
								len_tmp = (pos + len_tmp_i + sw_name.length() + j)- (pos + len_tmp_i + sw_name.length());
								if (i < 32) {
									cBuff = new char[len_tmp + 1];
									try {
										byte[] searchTerm_cdata = "![CDATA[".getBytes();
										int len_head = searchTerm_cdata.length;
										
										// <![CDATA[name]]>
										if (len_tmp > 12 && find(buf, pos + len_tmp_i + sw_name.length(), len_tmp, searchTerm_cdata, len_head) == 1) {
											// A CDATA value is unwrapped: find returns 1 when
											// ![CDATA[ starts one byte after the tag, and for
											// <![CDATA[Lobby]]>, 17 bytes, the name starts at
											// offset 1 + 8 = 9 and is 17 - 12 = 5 bytes long.
											tmp = new String(buf, pos + len_tmp_i + sw_name.length() + 1 + 8, len_tmp - 12, "UTF-8");
										} else {
											tmp = new String(buf, pos + len_tmp_i + sw_name.length(), len_tmp, "UTF-8");
										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} else {
									tmp = "";
								}
								
								// Tags are numbered from 1, so <cam1> fills entry 0; numbers
								// outside 1 to maxchan are skipped.
								int int_tmp = par - 1;
								if (int_tmp >= 0 && int_tmp < maxchan && int_tmp < Name.length)
									Name[int_tmp] = tmp;
								
								pos = pos + len_tmp_i + sw_name.length() + j + length;
							}
						}
					}
				} // if (tmp_i!=-1)
			} // for(i=0; i<maxchan; i++)
		}
		return Name;
	}
	
	
	//P2P device info
	H264SysFeature get_feature(int DeviceFeature)
	{
		// Tests bit 0 of the shifted value 27 times, and bit i sets the i-th flag in the same
		// order as ReadServer, so 5 sets SYS_ALARM_IN and SYS_IR_REV.
		int i=0;
		
		long me = DeviceFeature;
		long mask = 1;
		
		final int Limit_size = 27;
		
		H264SysFeature Tempfeature = new H264SysFeature();
		
		for ( i=0 ; i< Limit_size; i++) {
			if ( (me & mask) == 1) {
				switch (i){
				
				case 0:Tempfeature.SYS_ALARM_IN = true; break ;//Alarm in available 
				case 1: Tempfeature.SYS_ALARM_OUT = true; break ;//Alarm out available 
				case 2:	Tempfeature.SYS_IR_REV = true ; break ;//IR rev available 
				case 3:	Tempfeature.SYS_IR_REV_EXT = true; break ;//Extra IR rev available 
				case 4:	Tempfeature.SYS_TV_OUT = true; break ;						//TV out available 
				case 5:	Tempfeature.SYS_EXT_PTZ = true; break ;						//External PTZ available 
				case 6:	Tempfeature.SYS_SD_CARD = true; break ;							//External SD memory available
				case 7: Tempfeature.SYS_AUTO_FOCUS = true; break ;						//Auto Focus function in camera available
				case 8: Tempfeature.SYS_AUD_IN = true; break ;
				case 9:	Tempfeature.SYS_AUD_MIC_IN = true; break ;						//Audio mic in available
				case 10:	Tempfeature.SYS_AUD_LINE_IN = true; break ;
				case 11:	Tempfeature.SYS_AUD_OUT = true; break ;
			
				
				case 12:	Tempfeature.SYS_ALARM_MOTION = true; break ;						//Motion detect available
				case 13:	Tempfeature.SYS_ALARM_FACE = true; break ;						//Face detect available
				case 14:	Tempfeature.SYS_ALARM_AUDIO = true; break ;						//Audio alarm detect available
				case 15:	Tempfeature.SYS_ALARM_TAMPER = true; break ;
				case 16:	Tempfeature.SYS_ALARM_NET = true; break ;
				
				case 17:	Tempfeature.SYS_ROI_RPTZ = true; break ;
				case 18: Tempfeature.SYS_PRI_MASK = true; break ;				//Privacy mask available 	
				
				case 19:	Tempfeature.SYS_SENSOR_2710 = true; break ;
				case 20: Tempfeature.SYS_VARIFOCAL = true; break ;
				case 21:	Tempfeature.SYS_FISHEYE = true; break ;							//Fish eye lens available 
				case 22:	Tempfeature.SYS_IRLED = true; break ;
				case 23: Tempfeature.SYS_ALARM_WIRE = true; break ;
				case 24: Tempfeature.SYS_COLOR_LINE= true; break ;
				case 25: Tempfeature.SYS_PEOPLECOUNT= true; break ;
				case 26: Tempfeature.SYS_TRACKING = true; break ;				       //tracking

				
				} // switch 
			}
				me = me >> 1;
		} //for
		
		return Tempfeature;
	
	}
	
	
	/**
	 * Reads the seven alarm fields of channel ch, locating <channel{ch+1}> (ch 2 looks for
	 * <channel3>) and then each field tag after it. Returns null when the channel tag is missing;
	 * a missing field keeps its default. Each value is read as its first character only, a digit 0
	 * to 9, and the field searches are not bounded by the next channel's tag.
	 */
	public H264NvrAlarmData ReadNvrAlarmsetting(byte[] buf, int ch)
	{
		int ii=0;
		int len = 0;
		int pos = 0;
		int j = 0;
		
		H264NvrAlarmData nvr_alarmdata = null;
		
		len = buf.length;
		String searchTerm_chall="<channel"+(ch+1)+">";
		int l=searchTerm_chall.length();
		j = str_find(buf, pos, len, searchTerm_chall.getBytes(), l);
		if (j != -1) {
			
			nvr_alarmdata = new H264NvrAlarmData();
			
			//DATA******************************************
			String searchTerm_motion_enable = "<motion_enable>";
			int l2 = searchTerm_motion_enable.length();
			ii = str_find(buf, j, len, searchTerm_motion_enable.getBytes(), l2);
			
			if (ii != -1) {
				nvr_alarmdata.motion_enable = byteToInt(buf, ii + l2, 1);
			}
			
			
			//DATA******************************************
			String searchTerm_motion_trace = "<motion_trace>";
			l2 = searchTerm_motion_trace.length();
			ii = str_find(buf, j, len, searchTerm_motion_trace.getBytes(), l2);
			if (ii != -1) {
				nvr_alarmdata.motion_trace = byteToInt(buf, ii + l2, 1);
			}
			
			
			//DATA******************************************
			String searchTerm_sensor_type = "<sensor_type>";
			l2 = searchTerm_sensor_type.length();
			ii = str_find(buf, j, len, searchTerm_sensor_type.getBytes(), l2);
			if (ii != -1) {
				nvr_alarmdata.sensor_type = byteToInt(buf, ii + l2, 1);
			}
			
			//DATA******************************************
			String searchTerm_alarm_time = "<alarm_time>";
			l2 = searchTerm_alarm_time.length();
			ii = str_find(buf, j, len, searchTerm_alarm_time.getBytes(), l2);
			if (ii != -1) {
				nvr_alarmdata.alarm_time = byteToInt(buf, ii + l2, 1);
			}
			
			//DATA******************************************
			String searchTerm_buzzer_time = "<buzzer_time>";
			l2 = searchTerm_buzzer_time.length();
			ii = str_find(buf, j, len, searchTerm_buzzer_time.getBytes(), l2);
			if (ii != -1) {
				nvr_alarmdata.buzzer_time = byteToInt(buf, ii + l2, 1);
			}
			
			//DATA******************************************
			String searchTerm_motion_area = "<motion_area>";
			l2 = searchTerm_motion_area.length();
			ii = str_find(buf, j, len, searchTerm_motion_area.getBytes(), l2);
			if (ii != -1) {
				nvr_alarmdata.motion_area = byteToInt(buf, ii + l2, 1);
			}
			
			//DATA******************************************
			String searchTerm_motion_sensitivity = "<motion_sensitivity>";
			l2 = searchTerm_motion_sensitivity.length();
			ii = str_find(buf, j, len, searchTerm_motion_sensitivity.getBytes(), l2);
			if (ii != -1) {
				nvr_alarmdata.motion_sensitivity = byteToInt(buf, ii + l2, 1);
			}
			
			
		}
		else
		{
		    return null;
		}
		
		return nvr_alarmdata;		
	}
	

	
	/*
	 * Expected reply:
	 	<NVRFilelist version="1.0">
		<EndTime>yyyy-MM-dd HH:mm:ss</EndTime>
		<StartTime>yyyy-MM-dd HH:mm:ss</StartTime>
		<RecMinuteLIST>1440 bytes, one per minute of the day</RecMinuteLIST>
		</NVRFilelist>
	 */
	
	public H264RecList ReadNvrFilelistShortFormat(byte[] buf)
	{
		// Returns null only for an empty buffer. Times are taken only when exactly 19 characters
		// long and are read by fixed substrings: 0-4 year, 5-7 month, 8-10 day, 11-13 hour, 14-16
		// minute, 17-19 second, with parseInt throwing for non-digits. The minute map is copied
		// only when exactly 1440 bytes lie between its tags; otherwise rec_minute_list stays
		// unset.
		int len, i, j, k;
		String[] searchTerm ;
		int length = 0;
		H264RecList recList=null;
		String tmp, text = null;
		
		len = buf.length;
		if (len > 0) {
			try {
				text = new String(buf, "UTF-8");
				
				recList = new H264RecList();
				
				
				searchTerm = new String[] { "<EndTime>", "</EndTime>" };
				
				length = searchTerm[0].length();
				i = str_find(buf, 0, len, searchTerm[0].getBytes(),	length);
				if (i != -1) {
					
					j = str_find(buf, i, (len - i), searchTerm[1].getBytes(),	searchTerm[1].length());
					if (j != -1) {
						
						tmp = new String(buf, i + length, j - (i + length), "UTF-8");
						if (tmp.length() == 19)
						{
							String t = tmp.substring(0, 4);
							String t2 = tmp.substring(5, 7);
							String t3 = tmp.substring(8, 10);
							
							recList.end_date.year = Integer.parseInt(t);
							recList.end_date.month = Integer.parseInt(t2);
							recList.end_date.day = Integer.parseInt(t3);
							
							
							t = tmp.substring(11, 13);
							t2 = tmp.substring(14, 16);
							t3 = tmp.substring(17, 19);
							
							recList.end_date.hour = Integer.parseInt(t);
							recList.end_date.min = Integer.parseInt(t2);
							recList.end_date.sec = Integer.parseInt(t3);							
						}
					}
				}
				
				
				searchTerm = new String[] { "<StartTime>", "</StartTime>" };
				
				length = searchTerm[0].length();
				i = str_find(buf, 0, len, searchTerm[0].getBytes(),	length);
				if (i != -1) {
					
					j = str_find(buf, i, (len - i), searchTerm[1].getBytes(),	searchTerm[1].length());
					if (j != -1) {
						
						tmp = new String(buf, i + length, j - (i + length), "UTF-8");
						
						if (tmp.length() == 19)
						{
							String t = tmp.substring(0, 4);
							String t2 = tmp.substring(5, 7);
							String t3 = tmp.substring(8, 10);
							
							recList.start_date.year = Integer.parseInt(t);
							recList.start_date.month = Integer.parseInt(t2);
							recList.start_date.day = Integer.parseInt(t3);
							
							t = tmp.substring(11, 13);
							t2 = tmp.substring(14, 16);
							t3 = tmp.substring(17, 19);
							
							recList.start_date.hour = Integer.parseInt(t);
							recList.start_date.min = Integer.parseInt(t2);
							recList.start_date.sec = Integer.parseInt(t3);							
						}
					}
				}

				
				
				searchTerm = new String[] { "<RecMinuteLIST>" };
				length = searchTerm[0].length();
				i = str_find(buf, 0, len, searchTerm[0].getBytes(),	length);
				if (i != -1) 
				{	
					k = str_find(buf, 0, len, "</RecMinuteLIST>".getBytes(),	16);
					// k is the absolute position of the closing tag, so k - i - length is the byte
					// count between the tags.
					if (length + i+1440 <= len && (k - i - length) == 1440)
					{
						recList.rec_minute_list = new byte[1440];
						
						Arrays.fill(recList.rec_minute_list, 0, 1440, (byte)'0');
						System.arraycopy(buf, i + length, recList.rec_minute_list, 0,	1440);
					}
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return recList;
	}
	
	
	
	/**
	 * Builds a 1440-byte map of '0' with '1' at each minute named by a <Minute> entry: 11 bytes
	 * after the tag are skipped to reach the hour, so 13:05 marks index 13 * 60 + 5 = 785. Returns
	 * null when no <Minute> tag is found.
	 */
	public  byte []  ReadNvrFilelist(byte[] buf)
	{
		int len;
		byte[] searchTerm = {'<','M','i','n','u','t','e','>'};
		byte[] time = null;
		
		int hour=0;
		int min =0;
		int imin=0;
		
		len = buf.length;
		if (len > 0) 
		{
			int idx =0;
			
			while (true)
			{
				idx = str_find(buf, idx, len, searchTerm, searchTerm.length);
				
				if (idx != -1) 
				{
					idx += searchTerm.length;
					
					// yyyy-MM-dd HH:mm:ss
					
					if (idx + 19 >= len)
					{
						// Stops when fewer than 20 bytes follow the tag, too few for a full
						// timestamp.
						break;
					}
					
					idx += 11;
					
					hour = byteToInt(buf, idx, 2);
					min = byteToInt(buf, idx+3, 2);
					
					if (time == null)
					{
						time = new byte[1440];
						Arrays.fill(time, 0, 1440, (byte)'0');
					}
					
					// Moves past the hour, minute and second so the next search starts after this
					// entry.
					idx += 8;
					
					imin = hour*60+min;
					if (imin < 1440)
					{
						time[imin] = '1';
					}
				}
				else
				{
					break;
				}
			}			
		}

		return time;
	}
	

	
	public boolean ReadP2PBuffer()
	{		
		int j=0;
		
		mStopStream=false;
		
		StreamInit(display_width, display_height, 0, 0);
		StreamInit(display_width, display_height, 1, 1);
		
		h264_audio.audio_init(p2p_cam_audio_rate);
		h264_audio.audio_play();
		
		if (h264_audio != null) {
			h264_audio.rec_init(p2p_cam_audio_rate);
			h264_audio.rec_start();
		}
		
		
		mStopStream = false;
		
		
		
/////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////
        if (image_buffer_list == null)
        {
        	image_buffer_list = new H264LinkedList();
        }
		
        for ( j = image_buffer_list.length() ; j< MAX_IMAGE_LIST_SIZE; j++)
        {
    		H264Data p=new H264Data();
    		p.data = new byte[image_size];
    		p.buffer_size =image_size;
        	
        	image_buffer_list.add_last(p);    		
        }
        
		image_buffer_list.reset_flag();    
		image_read_pointer = 0;
		image_write_pointer = 0;		
		
		
		
/////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////

        if (stream_buffer_list == null)
        {
        	stream_buffer_list = new H264LinkedList();
        }
		
        for ( j = stream_buffer_list.length(); j< MAX_STREAM_LIST_SIZE; j++)
        {
    		H264Data p=new H264Data();
    		p.data = new byte[70000];
    		p.buffer_size =70000;
    		
    		stream_buffer_list.add_last(p);    		
        }
        
        
		stream_buffer_list.reset_flag();    
		
		stream_read_pointer = 0;
		stream_write_pointer = 0;
		

		
/////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////
	
		
        if (audio_buffer_list == null)
        {
        	audio_buffer_list = new H264LinkedList();
        }
		        
       for ( j = audio_buffer_list.length() ; j< MAX_AUDIO_LIST_SIZE; j++)
       {
   		H264Data p=new H264Data();
   		p.data = new byte[1000];
   		p.buffer_size =1000;
       	
       	audio_buffer_list.add_last(p);    		
       }
       
       audio_buffer_list.reset_flag();      

       audio_read_pointer = 0;
       audio_write_pointer = 0;			
       
		
/////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////
		
       if (video_rec_buffer_list == null)
       {
       	video_rec_buffer_list = new H264LinkedList();
       }
		        
      for ( j = video_rec_buffer_list.length() ; j< MAX_VIDEO_REC_LIST_SIZE; j++)
      {
  		H264Data p=new H264Data();
  		p.data = new byte[70000];
  		p.buffer_size =70000;
      	
      	video_rec_buffer_list.add_last(p);    		
      }
      
  		video_rec_buffer_list.reset_flag();      

  		video_rec_read_pointer = 0;
  		video_rec_write_pointer = 0;			
 

		

		if (mStopStream == false)
		{
			 DecodeEndFlag = false;
			 DisplayEndFlag = false;
			 
			 AudioEndFlag = false;
			 AudioRecEndFlag = false;
			 VideoRecEndFlag = false;
			 		
			 decode_buffer_thread = new StreamBufferDecode();
			 display_buffer_thread = new StreamBufferDisplay();
			
			decode_buffer_thread.start();
			display_buffer_thread.start();
			
			audio_buffer_thread = new StreamBufferAudio();
			audio_buffer_thread.start();
			
			
			video_rec_buffer_thread = new StreamBufferVideoRec();
			video_rec_buffer_thread.start();
			

		}		
		
        
		show_Loading_flag();		
		
		p2p_iskeyframe = 0;
		p2p_begin_decode_flag = false;
		
		return mStopStream;
	}
	
	
	public void ReadP2PBufferStop()
	{
		DisplayEndFlag = true;
		DecodeEndFlag = true;
		AudioEndFlag = true;
		
		AudioRecEndFlag = true;
		VideoRecEndFlag = true;
		mStopStream=true;
		
		stop_decode_and_display_buffer();
		
        if (rec_start_flag == true)
        {
        	rec_start_flag = false;
       
		}
        
        h264_audio.rec_stop();
		
        rec_enable_flag = false;
        h264_audio.audio_stop();
        
		StreamExit(0);
		StreamExit(1);	
	}	
	
		
	
	void stat_rec_thread()
	{
		if ( rec_enable_flag == false)
		{
			audio_rec_buffer_thread = new StreamBufferAudioRec();
			audio_rec_buffer_thread.start();
			
			rec_enable_flag = true;
			rec_start_flag = true;
		}				
	}
	

	void stop_decode_and_display_buffer()
	{
		DecodeEndFlag = true;
		DisplayEndFlag = true;
		AudioEndFlag = true;
		AudioRecEndFlag = true;
		VideoRecEndFlag = true;
		nvr_playback_mode = false;
		
		try {
			if (decode_buffer_thread != null)
			{
				decode_buffer_thread.join();
				decode_buffer_thread = null;
			}
		} catch (InterruptedException e) {

		}				
		
		try {
			if (display_buffer_thread != null)
			{
				display_buffer_thread.join();
				display_buffer_thread = null;
			}
		} catch (InterruptedException e) {

		}				
		
		
		try {
			if (audio_buffer_thread != null)
			{
				audio_buffer_thread.join();
			}
		} catch (InterruptedException e) {

		}					
		
		
		try {
			if (audio_rec_buffer_thread != null)
			{
				audio_rec_buffer_thread.join();
			}
		} catch (InterruptedException e) {

		}					
		
		
		try {
			if (video_rec_buffer_thread != null)
			{
				video_rec_buffer_thread.join();
				video_rec_buffer_thread = null;
			}
		} catch (InterruptedException e) {

		}					
		
		
	}
	
	public void set_speaker_on()
	{
		AudioPauseFlag = false;
	}
	
	public void set_speaker_off()
	{
		AudioPauseFlag = true;
	}	
	
	
	public void set_mic_on()
	{
		if (rec_start_flag == false)
		{
			rec_start_flag = true;
			stat_rec_thread();
		}			
		
		AudioRecPauseFlag = false;
	}
	
	public void set_mic_off()
	{
		AudioRecPauseFlag = true;
	}	
	
	
	
	
	public void set_video_rec_on(String film)
	{
		rec_filename = film;
		
		int width;
		int height;
		
		if (image_width[0] > 0 && image_height[0] > 0)
		{
			width = image_width[0];
			height = image_height[0];
		}
		else
		{
			width = 720;
			height = 480;
		}
		
		StreamRecStart(film,  width, height, video_rec_fps, p2p_cam_audio_rate, decoder_id, 0);		
		VideoRecFirstFlag = true;
		VideoRecFlag = true;
	}
	

	
	public void set_video_rec_off()
	{
		VideoRecFlag = false;
		
		if (mStopStream == false)
		{
			Toast.makeText(ctx, rec_filename, Toast.LENGTH_LONG).show();
		}
		
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		StreamRecStop(decoder_id);
	}	

	
	// Returns the offset of data within fd[offset .. offset+len), or -1
	int find(byte [] fd, int offset, int len, byte [] data, int data_len )
	{
		find_value = -1;
		
		if (data_len > 0)
		{
			for (find_i=0; find_i< len; find_i++)
			{
				if (fd[offset +find_i] == data[0] && find_i + data_len <= len)
				{
					find_flag = false;
					for ( find_j=1; find_j< data_len; find_j++)
					{
						if ( fd[find_i+offset+find_j] == data[find_j] )
						{
						}
						else
						{
							find_flag = true;
							break;
						}
					}
				}
				else
				{
					continue;
				}
				
				if ( find_flag == false)
				{
					find_value = find_i;
					break;
				}
			}
		}
		
		return find_value;
	}

	public int JPushFFMPEGAudio(byte[] data, int value1, int value2,
			int value3, int value4) {
		return 0;
	}

	public int JRecvProtocolByteCommand(int lineID, int type, int id, byte[] data,
			int len) {
		return 0;
	}

	public int JRecvRtpByteCommand(int lineID, int type, int id, byte[] data,
			int len) {
		return 0;
	}

	public int JRecvProtocolCommandError(int lineID, int errorCode) {
		return 0;
	}

	public int JRecvRtpStringCommand(int lineID,int serverip, String category, String message) {
		return 0;
	}
	
	public native String NTILGetRegistrationId(String ptrRegistrationTag,
			String ptrRegistrationVendor);

	public native String NTILGetRegistrationPassword(String ptrRegistrationString);

	public native int NTILInitialize(String ptrRegistrationId,
			String ptrRegistrationTag, String ptrRegistrationVendor);

	public native int NTILDeInitialize();
	/**
	 *注册回调函数
	 */
	public native void CallbackInit();

	public native int NTILSetFastConnection(int enable);

	public native int NTILStartRegisterProcess(String id, String tag,
			String vendor);
	/**
	 *终止连接
	 */
	public native int NTILTerminateConnection(int LineID);

	public native int NTILStartConnection(String ptrTargetConnectionID,
			String ptrConnectionTag, String ptrConnectionVendor,
			String plugin_format);
	/**
	 *发送信息*
	 */
	public native int NTILSendCommand(int LineID, String ptrCategory,
			String ptrMessage, int SendToType);
	/**
	 *发送二进制信息
	 */
	public native int NTILSendByteCommandByProtocolViaConnection(int LineID,
			int type, byte[] data, int len);
	/**
	 *发送RTP二进制信息
	 */
	public native int NTILSendByteCommandByRtp(int LineID, int type,
			byte[] data, int len);
	/**
	 *发送命令
	 */
	public native int NTILSendProtocolCommandViaConnection(int LineID,
			String ptrString);

	public native int NTILSendByteCommandByProtocol(String ptrTargetConnectionID,
			String ptrDynamicProtocolName,
			String plugin_version, int port, byte[] ptrData, 
			int dataLen);
	
	
	public native int NTILSendProtocolCommand(String deviceTargetID, String ptrDynamicProtocolName,
			String plugin_version, String ptrString);

	public native int NTILGetDefaultSocketBufferSize();

	public native int NTILSetDefaultSocketBufferSize(int size);
	
	public native int NTILSendAudio(int LineID, byte[] audioData, int len, int codec,int audioType,int channel);

	void P2P_stop() {}
		
	public native String QrcodeDecode(String ptrQrcodeFilename);

	public native int StreamRecStart(String ptrRecFilename, int Width,
			int Height, float FPS, int VideoBitrate, int VideoCodecID,
			int ConvertToMp4);

	public native int StreamRecAudio(byte[] g711pcm, int freq, int channels);

	public native int StreamRecVideo(byte[] h264Data, int frameLen,
			int timestamp, int frameType);

	public native int StreamRecStop(int ret);

	public native int StreamExit(int bForceExit);

	public native int StreamInit(int MaxWidth, int Maxheight, int DefColor,
			int DefDeinterlace);

	public native int StreamDecode( byte[] videoFrame, int frameLen , byte[] outputFrame, int[] width, int[] height, int deinterlace, int color);
	
	public native int StreamGetCorridorMode(int frameLen);
	
	public native int StreamChangeSize( int Maxwidth, int Maxheight);
	
	/*
	 * 计算字节的高位写入的变量
	 */
	int byte2int(byte[] b, int start, int size) {
		short value = 0;
		int temp = 0;
		for (int i = 0; i < size; ++i) {
			value = (short) (b[start + i] & 0xFF);
			if (value != 0)
				temp += value << (i << 3);
		}

		return temp;
	}

	long byteToLong(byte[] buf, int start, int size) {
		byte temp = 0;
		long value = 0L;
		for (int i = 0; i < size; ++i) {
			if ((buf[(start + i)] < 48) || (buf[(start + i)] > 57))
				continue;
			temp = (byte) (buf[(start + i)] - 48);
			if (temp != 0) {
				int temp2 = 1;
				for (int j = 0; j < size - i - 1; ++j) {
					temp2 *= 10;
				}
				value += temp * temp2;
			}
		}
		return value;
	}

	int byteToInt(byte[] buf, int start, int size) {
		byte temp = 0;
		int value = 0;
		for (int i = 0; i < size; ++i) {
			if ((buf[(start + i)] < 48) || (buf[(start + i)] > 57))
				continue;
			temp = (byte) (buf[(start + i)] - 48);
			if (temp != 0) {
				int temp2 = 1;
				for (int j = 0; j < size - i - 1; ++j) {
					temp2 *= 10;
				}
				value += temp * temp2;
			}
		}
		return value;
	}

	int str_find(byte[] buf, int start_iter, int buf_len, byte[] str, int size) {
		if (size > 0) {
			int len = buf_len - size;
			for (int i = start_iter; i <= len; ++i) {
				if (buf[i] == str[0]) {
					boolean mismatch = false;
					for (int j = 1; j < size; ++j) {
						if (buf[i + j] != str[j]) {
							mismatch = true;
							break;
						}
					}
					if (!mismatch)
						return i;
				}
			}

		}

		return -1;
	}

	boolean AddAlarm(String buf){
		return true;
	}

	public void test(){
		String buf = "{\"count\":14, \"data\":[{\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:05:38\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:05:38\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:05:39\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:05:39\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:06:33\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:06:33\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:06:34\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:06:34\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:06:55\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:06:55\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:06:56\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:06:56\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:07:04\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:07:04\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:07:13\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:07:13\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:07:14\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:07:14\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:07:36\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:07:36\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:07:37\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:07:37\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:08:15\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:08:15\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:08:23\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:08:23\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:08:24\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:08:24\", \"mc\":\"000ffc1fffff\"}]}";
		if ( AddAlarm( buf ) )
		{
			
		}
	}
	
		void set_connect_flag(String arg0, boolean arg1){
			P2PNVRLineID classa = P2P_get_lineID_data(arg0);
			if (classa == null);
			else classa.connect_flag = arg1;
		}
		
		int[] get_profile(String sn){
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if (classa == null) return null;
			return classa.profile_flag;
		}
		
		boolean get_connect_flag(String a1){
			boolean temp = false;
			P2PNVRLineID classa = P2P_get_lineID_data(a1);
			if (classa != null) temp = classa.connect_flag;
			return temp;
		}
		
		boolean get_p2p_profile_flag(String sn){
			boolean temp = false;
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa != null ) temp = classa.p2p_profile_flag;
			return temp;
		}
		
		void P2P_set_channel_list(String sn, int[] channel_list){
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa != null)
			{
				for (int i=0; i < 32; i++){
					classa.channel_list[i] = channel_list[i];
				}
			}
		}
		
		void set_profile(String sn, byte[] buf, int size){
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa != null )
			{
				for ( int i = 0; ( i < size ) && ( i < 32 ); i++ )
				{
					if( buf[i] == 1 ) {
						classa.profile_flag[i] = 1;
						classa.h264_sd_profile_flag[i] = 1;
						classa.h264_hd_profile_flag[i] = 1;
						}
					else {
						classa.profile_flag[i] = 0;
						classa.h264_hd_profile_flag[i] = 0;
						classa.h264_sd_profile_flag[i] = 0;
						}
				}
				
				classa.p2p_profile_flag = true;
			}
		}
		
		byte[] get_filelist_data(String sn){
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa == null ) return null;
			return classa.playback_filelist;
		}
		
		void set_backup_data(String sn, H264BackupData bData)
		{
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa != null )
			{
				if ( classa.backup_data == null )
				{
					classa.backup_data= new H264BackupData();
				}
				classa.backup_data.set_date(bData.start, bData.end);
				classa.backup_flag = true;
			}
		}
		
		void set_filelist(String sn, byte[] buf, int size){
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa != null )
			{
				if ( classa.playback_filelist == null )
				{
					classa.playback_filelist = new byte[1440];
				}
				for( int i = 0; ( i < size )&&( i < 1440 ); i++ )
				{
					if ( buf[i] == 1 ) classa.playback_filelist[i] = '1';
					else if ( buf[i] == 0 ) classa.playback_filelist[i] = '0';
					else classa.playback_filelist[i] = 'X';
				}
				classa.playback_filelist_flag = true;
			}
		}
		
		int P2P_show_flag(String sn, int flag){
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa == null) return 0;
			if( flag >= p2p_max_channel )
			{
				return 0;
			}
			return classa.profile_flag[flag];
		}
		
		void send_audio(int lineID, int type, byte[] data, int len){
			if (len > 0)
				NTILSendAudio( PLAY_H264_LineID, data, len, 62, 4,p2p_live_channel);
		}
		
		void P2P_playback_h264_mulit_ch(P2PNVRInterface caller, String sn, int short_time, String serverip, String username, int serverport, int[] monitmr_channel, int monitor_channels_count, int[] format, int mformat){
			change_p2p_mode(caller, sn, 3, short_time, serverip, username, serverport, 0, monitmr_channel, monitor_channels_count, format, mformat);
		}
		
		H264BackupData get_backup_data(String arg0){
			P2PNVRLineID classa = P2P_get_lineID_data(arg0);
			if (classa == null) return null;
			return classa.backup_data;
		}
		
		H264RecList get_rec_list(String arg0){
			P2PNVRLineID classa = P2P_get_lineID_data(arg0);
			if (classa == null) return null;
			return classa.rec_list;
		}
		
		void set_rec_list(String arg0, H264RecList arg1){
			P2PNVRLineID classa = P2P_get_lineID_data(arg0);
			if (classa == null) return ;
			classa.rec_list = arg1;
		}
				
		int get_group_id(int line_id){
			int group_id=0;
			P2PNVRLineID line=null;
			for ( int i = 0; i < p2p_lineID_list.length(); i++ )
			{
				line = p2p_lineID_list.get(i);
				if ( (line != null) && (line.LineID == line_id) ){
					group_id = line.favorite_index;
					break;
				}
			}
			
			return group_id;
			
		}
		
		public void P2P_stop_all_mjpeg_now(P2PNVRInterface caller, String sn, int arg2, int group_id){
			P2PNVRLineID mP2PNVRLineID = P2P_get_lineID_data(sn);
			if(mP2PNVRLineID==null)
				return ;
			if ( mP2PNVRLineID.p2p_now_status != 0) mP2PNVRLineID.p2p_now_status=0;
			else return ;
			String cgiString = String.format("StopMediaSession ID=%010d%s", this.p2p_cmd_id = get_cmd_id(),"\r\n\r\n\r\n");
			P2P_SendCommand(mP2PNVRLineID.LineID, cgiString, mP2PNVRLineID.p2p_2_flag);
		}
		
		public String getDeviceName() {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			if (model.startsWith(manufacturer))
				return capitalize(model);
			else
				return capitalize(manufacturer) + " " + model;
		}

		private String capitalize(String s) {
			if (s == null || s.length() == 0)
				return "";
			char first = s.charAt(0);
			if (Character.isUpperCase(first))
				return s;
			else
				return Character.toUpperCase(first) + s.substring(1);
		}
		
		void set_p2p_connect_flag (String arg0, boolean arg1){
			P2PNVRLineID classa = P2P_get_lineID_data(arg0);
			if (classa == null ) return ;
			classa.p2p_connect_flag = arg1;
		}
		
		boolean get_p2p_connect_flag(String arg0){
			P2PNVRLineID classa = P2P_get_lineID_data(arg0);
			if ( classa == null ) return false;
			return classa.p2p_connect_flag;
		}

		public void P2P_nvr_send_cgi_forward_request(P2PNVRInterface caller, String sn, String cgi, String str_cmd, int cmd_limit ){
			int lineID = P2P_get_LineID(sn);
			if (lineID < 0) return;
			String buf ="";
			StreamTool mStreamTool =new StreamTool();
			buf = mStreamTool.NvrSendCgiForwardRequest(cgi, "get", "basic", str_cmd);
			
			this.p2p_cmd_id = get_cmd_id(); 
			add_command(caller, 7, lineID, sn, String.format("SetHttpCommand ID=%%010d\r\n%s%s", buf,P2P_CGI_END), p2p_cmd_id, cmd_limit);
		}
		public void P2P_nvr_send_cgi_forward_request(P2PNVRInterface caller, String sn, String cgi, String str_cmd, int cmd_limit,String devIp){
			int lineID = P2P_get_LineID(sn);
			if (lineID < 0) return;
			String buf ="";
			StreamTool mStreamTool =new StreamTool();
			buf = mStreamTool.NvrSendCgiForwardRequest(cgi, "get", "basic", str_cmd,devIp);
			
			this.p2p_cmd_id = get_cmd_id(); 
			add_command(caller, 7, lineID, sn, String.format("SetHttpCommand ID=%%010d\r\n%s%s", buf,P2P_CGI_END), p2p_cmd_id, cmd_limit);
		}
		
		int P2P_SendCommand(int linedID, String command, int flag){
			int result = 0;//flag=p2p_2_flag;
			if ( flag == 0 )	result = NTILSendProtocolCommandViaConnection( linedID, command );
			else
			{
				String s = ""; 
				result = NTILSendCommand(linedID, s, command, 1);
			}
			return result;
		}
		int P2P_SendCommandByProtocol(String sn, String protocol, String bindname, String content){
			int result = NTILSendProtocolCommand(String.format("%s@ipvideo.iptnet.net", CamID_decode(sn)), protocol, bindname, String.format("SetHttpCommand ID=%010d\r\n%s%s", this.p2p_cmd_id = get_cmd_id(), content, P2P_CGI_END));
			return result;
		}

		void show_Loading_flag() {}

	class StreamBufferVideoRec extends Thread
	{
		int return_value;
		int mode = 0;
		H264Data 	video_rec_data_node;

		@Override
		public void run() {
			while (VideoRecEndFlag == false && video_rec_write_pointer < 1) {
				try {
					sleep(1);
				} catch (InterruptedException e) {
				}
				
			}

			while (VideoRecEndFlag == false) {
				if(VideoRecPauseFlag == true)
				{
					try {
						sleep(1);
						
					} catch (InterruptedException e) {
					}
					continue;
				}
				if (VideoRecEndFlag == true) {
					break;
				}
				
				video_rec_buffer_encode();
			}
		}
		
		public void video_rec_buffer_encode()
		{
			if(video_rec_buffer_list.length() > 0){
				return_value = -1;
				video_rec_data_node = video_rec_buffer_list.get(video_rec_read_pointer);
				for( ; ;)
				{
					if(VideoRecEndFlag == true || video_rec_data_node.flag == true)
					{
						break;
					}
					
					try {
						sleep(1);
					} catch (InterruptedException e) {
					}
				}
				if (VideoRecEndFlag == true) {
					return;
				}
				else if (VideoRecEndFlag == false && video_rec_data_node.flag == true) {
					video_rec_data_node.flag = false;
					video_rec_read_pointer ++;
					if (video_rec_read_pointer >= MAX_VIDEO_REC_LIST_SIZE) {
						video_rec_read_pointer = 0;
					}
				}
		
			}
			else
			{
				try {
					sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	
		byte mulaw;
		int sign;
		int exponent;
		int data, idx;
		int audio_len;
		int buffer_size = 2000;
		byte [] audio_buffer = new byte[buffer_size];
		int BIAS = 132;
		
		// G.711 mu-law to 16-bit little-endian PCM
		void g711_decode(byte[] src,int length)
		{					
			idx = 0;
			for (int i = 0; i < length; i++) {
				mulaw = src[i];
		        mulaw = (byte)~mulaw;
		        sign = (mulaw & 0x80);
		        exponent = (mulaw & 0x70) >> 4;
		        data = mulaw & 0x0f;
		        data |= 0x10;
		        data <<= 1;
		        data += 1;
		        data <<= exponent + 2;
		        data -= BIAS;
		        if (sign != 0) data = -data;
		        data = (short)data;
		        
		        audio_buffer[idx++] = (byte)(data&0xff);
		        audio_buffer[idx++] = (byte)((data&0xff00)>>8);					    
			}
		}	
	}

	class StreamBufferAudioRec extends Thread
	{
		int audio_rec_len;
		long 	waitTime;
		@Override
		public void run() {
			
			while(AudioRecEndFlag == false && AudioRecEndFlag == false)
			{
				if(h264_audio == null)
					continue;
				audio_rec_len = h264_audio.rec_read(1000);
				
				if(audio_rec_len > 0)
           		{
					if(AudioRecPauseFlag == true)
					{
						// while paused, wait for the playing time of the recorded samples
	           			waitTime = (long) (audio_rec_len*1000.0f/h264_audio.get_audio_rate() / 2);
						try {
							
							sleep(waitTime);
						
	     				} catch (InterruptedException e) {
	     							e.printStackTrace();
	     				}	
					}
					else
					{
						if (PLAY_H264_LineID != -1)
						{
							NTILSendAudio(PLAY_H264_LineID, h264_audio.rec_data, audio_rec_len, 0x3e, 0x4, p2p_live_channel);
						}
						
					}
           		}
			}
		}
		
	}
	
	class StreamBufferAudio extends Thread
	{
		H264Data audio_data_node;
		int audio_len;
		int data;
		int ulaw;
		int buffer_size = 2000;
		byte [] audio_buffer = new byte[buffer_size];
		int BIAS = 132;

		@Override
		public void run() {
			
			while (AudioEndFlag == false && audio_write_pointer < 3) {
				try {
					sleep(1);
				} catch (InterruptedException e) {
				}
			}

			while (AudioEndFlag == false) {
				
				audio_buffer_decode();
			}
		}
		
		public void audio_buffer_decode()
		{
			
			{	
				audio_data_node = audio_buffer_list.get(audio_read_pointer);
				for( ; ;)
				{
					if(AudioEndFlag == true || audio_data_node.flag == true)
					{
						break;
					}
					
					try {
						sleep(1);
					} catch (InterruptedException e) {
					}
				}
	

				if (AudioEndFlag == true) {
					return;
				}
				else  if (AudioEndFlag == false && audio_data_node.flag == true) {
					audio_data_node.flag = false;
					audio_read_pointer ++;
					if (audio_read_pointer >= MAX_AUDIO_LIST_SIZE) {
						audio_read_pointer = 0;
					}
				}
			}
			
		}
		
		
		int i, idx;
		byte mulaw;
		short s;
		int sign, linear, exponent;
		int shift, linear_hi, linear_lo;
		// G.711 mu-law to 16-bit little-endian PCM
		void g711_decode(byte[] src,int length)
		{					
			idx = 0;
			for (i = 0; i < length; i++) {
				mulaw = src[i];
		        mulaw = (byte)~mulaw;
		        sign = (mulaw& 0x80);
		        exponent = (mulaw& 0x70) >> 4;
		        data = mulaw& 0x0f;
		        data |= 0x10;
		        data <<= 1;
		        data += 1;
		        data <<= exponent + 2;
		        data -= BIAS;
		        if (sign != 0) data = -data;
		        s = (short)data;
		        data = s;
		        
		        audio_buffer[idx++] = (byte)(s&0xff);
		        audio_buffer[idx++] = (byte)((s&0xff00)>>8);					    
			}
		}
		void G711ULawTOPCM(byte[] src,int length)
		{					
			idx = 0;
			for (i = 0; i < length; i++) {
				        ulaw = src[i];
				        ulaw ^= 0xff;
				        linear = (ulaw & 0x0f);
				        linear <<= 3;
				        linear |= 0x84;
				        shift = (ulaw >> 4) & 0x07;
				        linear <<= shift;
				        linear -= BIAS;	
				        if ((ulaw & 0x80) != 0) linear = -linear;
				        
				        audio_buffer[idx++] = (byte)(linear&0xff);
				        audio_buffer[idx++] = (byte)((linear&0xff00)>>8);					    
			}
		}	
	}

	class StreamBufferDisplay extends Thread
	{
		float display_time;
		long old_t,new_t,tmp_t,draw_time;
		boolean first_flag = true;
		int buffer_frame_no = 0;

		@Override
		public void run() {

			while (DisplayEndFlag == false && image_write_pointer < 1) {
				try {
					sleep(1);
				} catch (InterruptedException e) {
				}
			}
			old_t = System.currentTimeMillis();
			while (DisplayEndFlag == false) {
				if (DisplayPauseFlag == true) {
					try {
						sleep(100);
						continue;
					} catch (InterruptedException e) {
						continue;
					}
				}
				if (DisplayEndFlag == false) {	
					stream_buffer_display();
				}
			}
		}

		public void stream_buffer_display() {
			if (image_buffer_list.length() > 0) {
				H264Data h264_data_node = image_buffer_list
						.get(image_read_pointer);
				if(DisplayEndFlag == true)
					return;
				else if (DisplayEndFlag == false && h264_data_node.flag == true) {
					try {
						new_t = System.currentTimeMillis();

						display_time = (new_t - old_t) + (draw_time / 2);
						if(stream_write_pointer >= stream_read_pointer)
							buffer_frame_no = stream_write_pointer - stream_read_pointer;
						else
							buffer_frame_no = stream_write_pointer + MAX_STREAM_LIST_SIZE - stream_read_pointer;

						if (display_time < stream_sleep_time) {
							if(nvr_playback_mode == true)
							{
								if (buffer_frame_no > (int) video_rec_fps) {
									sleep((long)(stream_sleep_time - display_time)/2);
								} else if (buffer_frame_no*2 < (int) video_rec_fps) {
									sleep((long) (stream_sleep_time - display_time));
								} else {
									sleep((long)(stream_sleep_time - display_time)*(10-1)/10);
								}
							}
							else
							{
								if(AudioPauseFlag == true)
								{
									if (buffer_frame_no > (int) video_rec_fps) {
										sleep(1);
									} else if (buffer_frame_no*2 < (int) video_rec_fps) {
										sleep((long) (stream_sleep_time - display_time));
									} else {
										sleep((long)(stream_sleep_time - display_time)*(10-1)/10);
									}
								}
								else
								{
									if (buffer_frame_no <= 3) {
										if (buffer_frame_no*2 < (int) video_rec_fps) {
											sleep((long) (stream_sleep_time - display_time));
										} else {
											sleep((long)(stream_sleep_time - display_time)*(10-1)/10);
										}
									}
		
								}
							}
						}


					} catch (InterruptedException e) {}
					if(DisplayEndFlag == true)
						return;
					if (first_flag == true) {
						first_flag = false;
					}


					corridor_mode = StreamGetCorridorMode(decoder_id);

					if(h264_data_node.time != 0)
					{
						p2p_interface.show_video_time(h264_data_node.CamID, h264_data_node.time);
					}
					
					int index = h264_data_node.ch % (p2p_max_channel);
					if(p2p_nvr_max_channel == 9)
					{
						index = h264_data_node.ch % (p2p_max_channel+1);
						
					}
					if(index == p2p_live_channel)
						p2p_interface.p2p_show_yuv(h264_data_node.CamID,image_width[0],image_height[0], h264_data_node.data, corridor_mode);
									
	                try {
	             	   tmp_t = System.currentTimeMillis();

						display_time = (tmp_t - old_t);
						if(display_time < stream_sleep_time)
						{
							if(nvr_playback_mode == true)
							{
								if (buffer_frame_no > (int) video_rec_fps) {
									sleep((long)(stream_sleep_time - display_time)/2);
								} else if (buffer_frame_no*2 < (int) video_rec_fps) {
									sleep((long) (stream_sleep_time - display_time));
								} else {
									sleep((long)(stream_sleep_time - display_time)*(10-1)/10);
								}
							}
							else
							{
								
								if(AudioPauseFlag == true)
								{
									if (buffer_frame_no > (int) video_rec_fps) {
										sleep(1);
									} else if (buffer_frame_no*2 < (int) video_rec_fps) {
										sleep((long) (stream_sleep_time - display_time));
									} else {
										sleep((long)(stream_sleep_time - display_time)*(10-1)/10);
									}
								}
								else
								{
									if (buffer_frame_no <= 3) {
										if (buffer_frame_no*2 < (int) video_rec_fps) {
											sleep((long) (stream_sleep_time - display_time));
										} else {
											sleep((long)(stream_sleep_time - display_time)*(10-1)/10);
										}
									}
		
								}
							}
								
							} 
				} catch (InterruptedException e) {

					}	
						old_t = tmp_t = System.currentTimeMillis();
						draw_time = old_t - new_t;
					h264_data_node.data_length = 0;
					h264_data_node.flag = false;

					image_read_pointer++;
					if (image_read_pointer >= MAX_IMAGE_LIST_SIZE) {
						image_read_pointer = 0;
					}

				}else if (h264_data_node.flag == false) {
					try {
						sleep(1);
					} catch (InterruptedException e) {
					}
				}
	
			}
		}
	}

	class StreamBufferDecode extends Thread {
		int mode = 0;
		H264Data stream_data_node;
		H264Data image_data_node;
		int return_value;

		@Override
		public void run() {
			int i = 0;
			while (DecodeEndFlag == false && stream_write_pointer < 1) {
				try {
					sleep(1);
				} catch (InterruptedException e) {
				}
				i ++;
				if(i > (MAX_STREAM_LIST_SIZE / 10))
					break;
			}			
			for( ; DecodeEndFlag == false ; ) {
				if(DecodePauseFlag == true)
				{
					try {
						sleep(100);
						continue;
					} catch (InterruptedException e) {
						continue;
					}
				}
				if(DecodeEndFlag == true)
					break;
				
				stream_buffer_decode();
			}
		}


		public void stream_buffer_decode() {
			if (stream_buffer_list.length() > 0) {
				return_value = -1;
				stream_data_node = stream_buffer_list.get(stream_read_pointer);
				for ( ; ; ) {
					if (DecodeEndFlag == true || stream_data_node.flag == true) 
					{
						break;
					}
					try {
						sleep(1);
					} catch (InterruptedException e) {
					}
				}
				
			
				if(DecodeEndFlag == true)
					return;
				
				long index = 0;
				int ch = 0;
				if (DecodeEndFlag == false && stream_data_node.flag == true) {
					stream_data_node.flag = false;
					index = stream_data_node.time;
					ch = stream_data_node.ch;
					stream_read_pointer++;
					if (stream_read_pointer >= MAX_STREAM_LIST_SIZE) {
						stream_read_pointer = 0;
					}
				}

				if (return_value >= 0) {
					image_data_node = image_buffer_list.get(image_write_pointer);
					// wait until the image slot has been consumed
					for ( ; ; ) {
						if (DecodeEndFlag == true || image_data_node.flag == false)
						{
							break;
						}
						try {
							sleep(1);
						} catch (InterruptedException e) {
						}
					}
					
					if(DecodeEndFlag == true)
						return;
					
					if(DecodeEndFlag == false)
					{		
						int length = image_width[0]*image_height[0]*3/2;
													
						System.arraycopy(image_data, 0, image_data_node.data, 0, length);
						image_data_node.data_length = length;				
						image_data_node.flag = true;				
						image_data_node.ch = ch;	
						image_write_pointer++;
						image_data_node.time = index;
									
						if (image_write_pointer >= MAX_IMAGE_LIST_SIZE) {
							image_write_pointer = 0;
						}
					}
				}
			}
			else
			{
				try {
					sleep(1);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
