package com.welvovio.H264;

import android.content.Context;
import android.os.Handler;

public class P2PServer {
	private final String TAG;

    final boolean P2P_TEST;
    final boolean P2P_2_MODE;
    /**
     * These two are the only compile-time constants here. Public static final ints are copied into
     * calling classes at compile time, so a changed value reaches a caller only after that caller
     * is recompiled.
     */
    public final static int WAVE_FORMAT_MULAW = 0x0007;
    public final static int WAVE_FORMAT_AAC = 0x00FF;

    String PREF_INITINFO;
    int COMMAND_DELAY_TIME;
    int RECONNECT_TIME;
    public String P2P_CGI_PTZ_CONTROL_NVR_CAMID;
    public String P2P_CGI_PTZ_CONTROL_NVR_PRESET1;
    public String P2P_CGI_PTZ_CONTROL_NVR_PRESET2;
    public String P2P_CGI_PTZ_CONTROL_NVR_PRESET3;
    public String P2P_CGI_PTZ_CONTROL_NVR_PRESET4;
    public String P2P_CGI_PTZ_CONTROL_NVR_AUTOPAN_DISABLE;
    public String P2P_CGI_PTZ_CONTROL_NVR_AUTOPAN_ENABLE;
    public String P2P_CGI_PTZ_CONTROL_NVR_TILT_UP;
    public String P2P_CGI_PTZ_CONTROL_NVR_TILT_DOWN;
    public String P2P_CGI_PTZ_CONTROL_NVR_PAN_LEFT;
    public String P2P_CGI_PTZ_CONTROL_NVR_PAN_RIGHT;
    public String P2P_CGI_PTZ_CONTROL_NVR_PAN_TILT_STOP;
    public String P2P_CGI_PTZ_CONTROL_NVR_ZOOM_IN;
    public String P2P_CGI_PTZ_CONTROL_NVR_ZOOM_OUT;
    public String P2P_CGI_PTZ_CONTROL_NVR_ZOOM_STOP;
    public String P2P_CGI_CTL_CONTROL_NVR_RELAY_HIGH;
    public String P2P_CGI_PTZ_CONTROL_NVR_AUTOFOCUS;
    public String P2P_CGI_CTL_CONTROL_NVR_RELAY_LOW;
    public String P2P_CGI_PTZ_CONTROL_NVR_PANORAMIC_3W_127;
    public String P2P_CGI_PTZ_CONTROL_NVR_PANORAMIC_5W_126;
    public String P2P_CGI_PTZ_CONTROL_NVR_PANORAMIC_4W_125;
    public String P2P_CGI_PTZ_CONTROL_NVR_PANORAMIC_2W_128;
    public String P2P_CGI_END;
    public String P2P_CGI_PTZ_FISHEYE_PTZMODE;
    public String P2P_CGI_PTZ_CONTROL_NVR_PRESET;
    public String P2P_CGI_PTZ_AUTOFOCUS;	//auto focus
    public String P2P_CGI_PTZ_SPEEDDOME_AUTOFOCUS; //auto focus
    /**
     * The callback event codes are per-instance final fields, not static constants, so they are
     * not constant expressions. Callers cannot use them as switch case labels; they must compare
     * with if/else and read each code through a P2PServer reference.
     */
    public final int C2C_REGISTERING;
    public final int C2C_REGISTER_AGAIN;
    public final int C2C_REGISTER_DONE;
    public final int C2C_REGISTER_FAIL;
    public final int C2C_OUTGOING_STATE;
    public final int C2C_OUTGOING_ERROR;
    public final int C2C_INCOMING_STATE;
    public final int C2C_INCOMING_ERROR;
    public final int C2C_REMOTE_RSP;
    public final int C2C_P2P_MODE;
    public final int C2C_RELAY_MODE;
    public final int C2C_RECV_404;
    public final int C2C_RECV_BUSY;
    public final int C2C_NOANSWER;
    public final int C2C_PACKET_LOSS;
    public final int C2C_CALL_TERMINATED;
    public final int C2C_CONNECT_TIMEOUT;
    public final int C2C_LAN_SCAN_TIMEOUT;
    public final int C2C_LAN_SCAN_ERROR;
    public final int C2C_COMMAND_MESSAGE;
    public final int C2C_COMMAND_ERROR;
    public final int C2C_COMMAND_ACK;
    public final int C2C_QOS_LEVEL_DOWN;
    public final int C2C_QOS_LEVEL_UP;
    public final int C2C_LOGOUT_BY_SVR;
    public final int C2C_RELEASE_DONE;
    public final int C2C_RELEASE_FAIL;
    public final int C2C_RECV_ALERT;
    public final int C2C_SETUP_DONE;
    public final int C2C_SETUP_ERROR;
    public final int C2C_RECV_4XX;
    public final int C2C_ARDT_DONE;
    public final int C2C_ARDT_FAIL;
    public final int C2C_RELEASE_REQ;
    public final int C2C_ARDT_REQ;
    public final int C2C_REQ_CANCELED;
    public final int C2C_INFO_MSG;
    public final int C2C_INFO_ACK;
    public final int C2C_BYTE_MESSAGE;
    public final int C2C_BYTE_ERROR;
    public final int C2C_BYTE_ACK;
    public final int C2C_CONNECT_STATE;
    public final int C2C_CONNECT_ERROR;
    public final int C2C_CONNECT_P2P;
    public final int C2C_CONNECT_RELAY;
    public final int C2C_NOTIFY_DONE;
    public final int C2C_NOTIFY_ERROR;
    public final int C2C_SERVICE_READY;
    public final int C2C_COMMAND_PROCESS;
    public final int C2C_BYTE_PROCESS;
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

    int MAX_STREAM_LIST_SIZE;
    int MAX_IMAGE_LIST_SIZE;
    int MAX_AUDIO_LIST_SIZE;
    int MAX_VIDEO_REC_LIST_SIZE;
    int DISPLAY_FPS;
    int USLEEP_TIME;
    int MAX_BUFFER_SIZE;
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
    final int P2P_COMMAND_STOP;
    final int P2P_COMMAND_PLAY_MJPEG;
    final int P2P_COMMAND_PLAY_H264;
    final int P2P_COMMAND_GET_JPEG_PROFILES;
    final int P2P_COMMAND_PLAYBACK_H264;
    final int P2P_COMMAND_PLAYBACK_STOP;
    final int P2P_SEND_COMMAND;
    final int P2P_COMMAND_PLAY_MJPEG_SINGLE;
    final int P2P_SEND_COMMAND_SRC;		/* Send Command for playback, recover ...*/
    final int P2P_STATUS_STOP;
    final int P2P_STATUS_MJPEG;
    final int P2P_STATUS_LIVE;
    final int P2P_STATUS_PLAYBACK;
    final int P2P_STATUS_MJPEG_SINGLE;

    static {
        // The native libraries load once, in the order listed, when the class is first initialized
        // and before any instance exists. If one cannot be found, UnsatisfiedLinkError escapes the
        // initializer and the class stays uninitialized, so any later use fails with
        // NoClassDefFoundError.
        System.loadLibrary("coder");
        System.loadLibrary("xmlsqlconvert");
        System.loadLibrary("jpeg-jni");
        System.loadLibrary("stream-jni");
    }

    boolean init_flag;
    String p2p_info_uid;
    String p2p_info_pwd;

    boolean playback_command_flag;	//playback
    boolean server_command_flag;	//server send command
    boolean restart_flag;
    boolean backup_command_flag;	//update task command recover
    boolean response_part_command_flag;	//response part command
    boolean get_alarmsetting_command_flag;	//get alarm setting P2P Command
    boolean set_alarmsetting_command_flag;	//set alarm setting P2P Command
    boolean filelist_command_flag;	//file list P2P Command
    boolean first_flag;
    int p2p_finish_command_read_pointer;	//p2p finish command read pointer
    int p2p_finish_command_write_pointer;//p2p finish command write pointer
    int corridor_mode;
    int get_nvr_alarmsetting_channel;
    boolean cmx_audio_rate_flag;		//camera audio rate flag

    /**
     * The timer Handlers and their Runnables are private, so only this class can post or cancel
     * them.
     */
    private Handler command_timer;
    private Handler p2p_status_timer;
    boolean p2p_init_flag;
    public P2PNVRLineIDLinkedList p2p_lineID_list;
    P2PNVRCommandData[] CamID_list;

    String uid;
    String pwd;
    String txtCamID;
    String loginID;
    String loginPW;
    int image_size;		//camera picture size
    int play_mode;
    int p2p_cmd_id;
    int p2p_live_channel;
    int p2p_live_hd_mode;	//live view hd mode
    int p2p_iskeyframe;
    boolean p2p_begin_decode_flag;
    boolean mStopStream;
    byte[] image_data;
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
    boolean command_lock;
    /**
     * Whatever Context is stored here stays reachable for as long as this object does.
     */
    Context ctx;
    int display_height;
    float display_time;
    int display_width;
    boolean find_flag;
    int find_i;
    int find_j;
    int find_value;
    H264Audio h264_audio;
    byte[] p2p_playback_filelist;
    float stream_sleep_time;
    H264Data video_rec_data_node;
    float video_rec_fps;

    H264LinkedList stream_buffer_list;
    H264LinkedList image_buffer_list;
    H264LinkedList audio_buffer_list;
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

    StreamBufferDisplay display_buffer_thread;
    StreamBufferDecode decode_buffer_thread;
    StreamBufferAudio audio_buffer_thread;
    StreamBufferAudioRec audio_rec_buffer_thread;
    StreamBufferVideoRec video_rec_buffer_thread;

    int decoder_id;                                            /*DecoderID,(0/1/2/3..)****/

    P2PNVRInterface p2p_interface;
    H264NvrAlarmData p2p_alarm_data;
    String NVR_P2P_TOKEN;
    String P2P_SERVER;
    String MAC_AFFRESS;
    int zone_interval;
    int dstOffset;
    int PLAY_H264_LineID;
    boolean rec_enable_flag;
    boolean rec_start_flag;
    boolean nvr_playback_mode;
    int[] image_width;
    int[] image_height;
    int hd_mode;
    int p2p_max_channel;
    int p2p_nvr_max_channel;
    private Runnable CommandTimer;
    private Runnable P2PStatusTimer;

    H264RhData rh;
    int buffer_size;
    byte[] imageBuffer;
    String rec_filename;

}
