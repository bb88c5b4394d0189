/*
 * Bridges Java code to native video libraries through JNI. It loads three native libraries and
 * keeps H.264, audio and event byte buffers in sixteen slots, plus one static YUV buffer. Thin
 * wrappers forward live view, playback, PTZ, P2P, ONVIF, microphone and I/O-box requests to native
 * methods, passing the buffers of the slot picked by an id modulo 100. The public
 * Do...CallFunction and ...Callback methods read those same slot buffers and pass them to one of
 * two registered X2LibInterface listeners. Buffers exist only after a constructor runs while
 * init_flag is false, and X2_exit empties them again.
 */
package com.welvovio.H264;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;

public class X2Server
{
	private final String TAG = "[X2Server]";
	Context ctx;
	String PREF_INITINFO = "LILIN_H264_INITINFO";
	
	// Jni Static Constant 
	public final static int X2_DEVICE_MIN = 7;
	/**
	 * X2_DEVICE_MIN just above shares the value 7 with X2_DEVICE_IPFASTDOME, so the lowest bound
	 * is itself a usable device code. The codes from here to X2_DEVICE_DVR004 (7 to 106) all lie
	 * below X2_DEVICE_EXT_MIN.
	 */
	public final static int X2_DEVICE_IPFASTDOME = 7;
	public final static int X2_DEVICE_PIH_762235 = 10;
	public final static int X2_DEVICE_IPMINI = 11;
	public final static int X2_DEVICE_VS012 = 12;
	public final static int X2_DEVICE_IRIP = 13;
	public final static int X2_DEVICE_IPD552EX = 14;
	public final static int X2_DEVICE_PVS1020 = 50;
	public final static int X2_DEVICE_PIH_036_038 = 51;   
	public final static int X2_DEVICE_DVR004 = 106;
	
	/**
	 * A device code c is in the extension band when X2_DEVICE_EXT_MIN <= c && c <=
	 * X2_DEVICE_EXT_MAX. For example, 9992 and 20005 pass that test, while 1001, 107 and 100 do
	 * not.
	 */
	public final static int X2_DEVICE_EXT_MIN = 9001;   //9001~29999 for ext. device
	
	/**
	 * 1001 and the group 107 to 111 below are declared between the extension bounds but lie
	 * outside the 9001 to 29999 band, so a range test on EXT_MIN/EXT_MAX does not include them.
	 */
	public final static int X2_DEVICE_IPCAM_GETSTREAM = 1001;
	public final static int X2_DEVICE_RTSP = 107;   
	public final static int X2_DEVICE_MHJPEG = 108;
	public final static int X2_DEVICE_MH264 = 109;
	
	public final static int X2_DEVICE_P2P_NVR = 110;
	public final static int X2_DEVICE_P2P_IPCAM = 111;    
	/**
	 * 100 is used by no other device constant here, and it falls between the small codes 51 and
	 * 106.
	 */
	public final static int X2_DEVICE_NONE = 100; 	
	public final static int X2_DEVICE_CMXMHJPEG = 9999;
	/**
	 * 9998 is assigned both here and to X2_DEVICE_CMX_LOW_IPCAM two lines down. The two names
	 * cannot be told apart at run time, and Java forbids both as case labels in one switch.
	 */
	public final static int X2_DEVICE_CMXMHJPEG_LOW = 9998;
	public final static int X2_DEVICE_CMX_LOW_DVR = 9996;
	public final static int X2_DEVICE_CMX_LOW_IPCAM = 9998;	
	public final static int X2_DEVICE_OTHER_SNAP = 9994;
	public final static int X2_DEVICE_E_SERIES_NVR = 9985;
	public final static int X2_DEVICE_E_SERIES_IPCAM = 9986;
	public final static int X2_DEVICE_SCREEN_CAPTURE = 9987;
	public final static int X2_DEVICE_OTHER_MAYA_DVR = 9988;
	public final static int X2_DEVICE_MANUAL_RTSP = 9989;
	public final static int X2_DEVICE_NAV_FILE_STREAM = 9990;
	public final static int X2_DEVICE_USB_LIVE_STREAM = 9991;
	public final static int X2_DEVICE_MAYA_DVR = 9992; 
	public final static int X2_DEVICE_216_DVR = 9993;
	public final static int X2_DEVICE_LIVE_STREAM = 9995;
	/**
	 * Together with the lines around it, every value from 9985 to 9999 is taken by at least one
	 * device name, and all of them fall inside the extension band.
	 */
	public final static int X2_DEVICE_OTHER_JPEG = 9997;
	/**
	 * Values 20001 to 20008 are each used once across DIDO, ONVIF_EVENT, the three RTSP auth
	 * variants, X2_NVR_DIDO_FORWARD, SNAPSHOT and IF_DECODE, all within the extension band.
	 */
	public final static int X2_DEVICE_DIDO = 20005;	
	public final static int X2_DEVICE_ONVIF_EVENT = 20004;  
	public final static int X2_DEVICE_RTSP_FOR_NEW_AUTH = 20001;
	public final static int X2_DEVICE_RTSP_FOR_LILIN_AUTH = 20002;
	public final static int X2_DEVICE_RTSP_FOR_OLD_AUTH = 20003;
	public final static int X2_NVR_DIDO_FORWARD = 20006;	
	public final static int X2_DEVICE_SNAPSHOT = 20007;	
	/**
	 * 10001 sits inside the extension band, between the 99xx group and the 200xx group.
	 */
	public final static int X2_DEVICE_RTSP_ONVIF = 10001;
    
	public final static int X2_DEVICE_IF_DECODE = 20008;
	
    public final static int X2_DEVICE_EXT_MAX = 29999;   //9001~29999 for ext. device 	
	
	
	
	//API Type
	public final static int X2_API_PLAYBACK_MIN = 2561;
	/**
	 * Each playback request code is followed by a _CALLBACK variant one higher: 2561/2562,
	 * 2563/2564 and 2565/2566. X2_API_PLAYBACK_MIN equals the first request code, so the lower
	 * bound is itself a request.
	 */
	public final static int X2_API_PLAYBACK_GET_REC_DATE = 2561;
	public final static int X2_API_PLAYBACK_GET_REC_DATE_CALLBACK = 2562;
	public final static int X2_API_PLAYBACK_GET_REC_ONEDAY = 2563;
	public final static int X2_API_PLAYBACK_GET_REC_ONEDAY_CALLBACK = 2564;
	public final static int X2_API_PLAYBACK_GET_REC_DATE_START_END = 2565;
	public final static int X2_API_PLAYBACK_GET_REC_DATE_START_END_CALLBACK = 2566;
	/**
	 * No request uses 6401 itself. Requests start one above it at 6402 and jump from 6404 to 6451,
	 * so the group is not contiguous. It starts above X2_API_MEDIA_MAX (6399), so the two ranges
	 * do not overlap.
	 */
	public final static int X2_API_P2P_SERVER_A_MIN  = 6401;
	public final static int X2_API_P2P_SERVER_A_GET_SERVER = 6402;
	public final static int X2_API_P2P_SERVER_A_GET_PROFILE = 6403;
	public final static int X2_API_P2P_SERVER_A_GET_JPEG_PROFILES = 6404;
	public final static int X2_API_P2P_SERVER_A_GET_NAME = 6451;
	public final static int X2_API_P2P_SERVER_A_GET_FEATURE = 6452;
	
	// ONVIF Api type = X2_API_TYPE_ONVIF
	public final static int X2_API_TYPE_ONVIF = 5887;
	/**
	 * X2_API_TYPE_ONVIF just above equals X2_API_ONVIF_CMD_MAX, 5887, so the type value itself
	 * falls inside the ONVIF command range 5377 to 5887.
	 */
	public final static int X2_API_ONVIF_CMD_MIN = 5377;
	public final static int X2_API_ONVIF_CMD_MAX = 5887;
	/**
	 * The ONVIF requests occupy 5377 to 5382 at the bottom of the range, and RECV_EVENT_START
	 * coincides with CMD_MIN.
	 */
	public final static int X2_API_ONVIF_RECV_EVENT_START = 5377;
	public final static int X2_API_ONVIF_RECV_EVENT_END = 5378;
	public final static int X2_API_ONVIF_SET_DATETIME = 5379;
	public final static int X2_API_ONVIF_GET_INFOMATION = 5380;
	public final static int X2_API_ONVIF_GET_DATETIME = 5381;
	public final static int X2_API_ONVIF_GET_INFOMATION_CALLBACK = 5382;
	
	// MEDIA Api type
	public final static int X2_API_MEDIA_MIN = 5889;
	/**
	 * The media range 5889 to 6399 starts two above the ONVIF maximum 5887, so 5888 belongs to
	 * neither range. It ends below the P2P server group at 6401.
	 */
	public final static int X2_API_MEDIA_MAX = 6399;
	/**
	 * Media requests take 5890 to 5900 consecutively, and none of them uses X2_API_MEDIA_MIN
	 * itself.
	 */
	public final static int X2_API_MEDIA_CREATE_FILE = 5890;
	public final static int X2_API_MEDIA_WRITE_VIDEO = 5891;
	public final static int X2_API_MEDIA_WRITE_AUDIO = 5892;
	public final static int X2_API_MEDIA_CLOSE_FILE = 5893;
	public final static int X2_API_MEDIA_INFO = 5894;
	public final static int X2_API_MEDIA_CONVERT_VIDEO_CALLBACK = 5895;
	public final static int X2_API_MEDIA_CONVERT_VIDEO_DIRECT = 5896;
	public final static int X2_API_MEDIA_INITIAL = 5897;
	public final static int X2_API_MEDIA_FREE = 5898;
	public final static int X2_API_MEDIA_GET_RECORD_INFO = 5899;
	public final static int X2_API_MEDIA_GET_FILE_SIZE = 5900;
	

	
	/**
	 * These system-level codes are 0xFF01 to 0xFF06, that is 65281 to 65286, far above every other
	 * API range. SYSTEM_INIT (0xFF01) and SYSTEM_CLEAR (0xFF02) are the lowest numerically, though
	 * they are declared after GET_SERVER.
	 */
	public final static int X2_API_GET_CGI_DIRECT = 0xFF03;
	public final static int X2_API_GET_CGI_CALLBACK = 0xFF04;
	public final static int X2_API_GET_SERVER = 0xFF05;	
	public final static int X2_API_SYSTEM_INIT = 0xFF01;
	public final static int X2_API_SYSTEM_CLEAR = 0xFF02;	
	public final static int X2_API_GET_LAST_ERROR = 0xFF06;
	
	
	// event callback message
	final public static int X2_EVENT_CALLBACK_MIN = (-1*0x10000000) + 0x01;
	/**
	 * Each event code is -0x10000000 plus a small offset, so all of them are negative. Worked:
	 * X2_EVENT_CALLBACK_DB = -268435456 + 1 = -268435455, the same value as X2_EVENT_CALLBACK_MIN
	 * above.
	 */
	final public static int X2_EVENT_CALLBACK_DB = (-1*0x10000000) + 0x01;
	final public static int X2_EVENT_CALLBACK_ERROR_MESSAGE = (-1*0x10000000) + 0x02;
	/**
	 * Offsets are not declared in numeric order (6 before 3 and 5, then 4, then 0x0B to 0x0E and
	 * 0x0A). The value, not the position, identifies the event.
	 */
	final public static int X2_EVENT_CALLBACK_CHANNEL_DISCONNECT = (-1*0x10000000) + 0x06;
	final public static int X2_EVENT_CALLBACK_VIDEOLOSS = (-1*0x10000000) + 0x03;
	final public static int X2_EVENT_CALLBACK_RECORD_STOP = (-1*0x10000000) + 0x05;

	final public static int X2_EVENT_CALLBACK_RECORD_INFO = (-1*0x10000000) + 0x04;
	final public static int X2_EVENT_CALLBACK_PLAYBACK_CONNECT = (-1*0x10000000) + 0x0B;
	final public static int X2_EVENT_CALLBACK_TUTK_CONNECT = (-1*0x10000000) + 0x0C;
	final public static int X2_EVENT_CALLBACK_IPCAM_STREAM_INFO = (-1*0x10000000) + 0x0D;
	final public static int X2_EVENT_CALLBACK_IPCAM_PROFILE = (-1*0x10000000) + 0x0E;	
	final public static int X2_EVENT_CALLBACK_PTZ_MESSAGE = (-1*0x10000000) + 0x0A;
	/**
	 * MAX is -1, so an int v is an event code when X2_EVENT_CALLBACK_MIN <= v <=
	 * X2_EVENT_CALLBACK_MAX, i.e. -268435455 to -1. Every positive value, including all the API,
	 * P2P and C2C codes in this class, falls outside.
	 */
	final public static int X2_EVENT_CALLBACK_MAX = (-1*0x00000001);
	
	// Event Callback
	final public static int X2_EVENT_CB_LILIN_IPSCAN_OK  = (-1*0x10000000) + 0x08;
	/**
	 * These three _CB_ codes use offsets 7, 8 and 9, which the _CALLBACK_ names above leave free.
	 * Between the two groups, each offset from 1 to 14 is used exactly once.
	 */
	final public static int X2_EVENT_CB_CHANNEL_CONNECT_OK  = (-1*0x10000000) + 0x07;
	final public static int X2_EVENT_CB_ONVIF_IPSCAN_OK  = (-1*0x10000000) + 0x09;
		
	//P2P relay mode error message
	final public static int P2PNTIL_REGISTERING = 0x00000001;           
	/**
	 * Some P2PNTIL names share a value: REGISTER_AGAIN and UNAUTHORIZED are both 2, REGISTER_DONE
	 * and INVALID_ACCOUNT both 3, and RECV_BUSY and FORBIDDEN both 0x0D. A received 2 therefore
	 * maps to either name, and a switch may list only one name of each pair.
	 */
	final public static int P2PNTIL_REGISTER_AGAIN = 0x00000002;
	final public static int P2PNTIL_UNAUTHORIZED = 0x00000002;
	final public static int P2PNTIL_REGISTER_DONE = 0x00000003;
	final public static int P2PNTIL_INVALID_ACCOUNT = 0x00000003;
	final public static int P2PNTIL_REGISTER_FAIL = 0x00000004;
	final public static int P2PNTIL_OUTGOING_STATE =  0x00000005;
	final public static int P2PNTIL_OUTGOING_ERROR = 0x00000006;
	final public static int P2PNTIL_INCOMING_STATE = 0x00000007;
	final public static int P2PNTIL_INCOMING_ERROR = 0x00000008;
	final public static int P2PNTIL_REMOTE_RSP = 0x00000009;
	final public static int P2PNTIL_P2P_MODE = 0x0000000A;
	final public static int P2PNTIL_RELAY_MODE = 0x0000000B;
	final public static int P2PNTIL_RECV_404= 0x0000000C;
	final public static int P2PNTIL_RECV_BUSY = 0x0000000D;
	final public static int P2PNTIL_FORBIDDEN = 0x0000000D;
	final public static int P2PNTIL_NOANSWER = 0x0000000E;
	final public static int P2PNTIL_PACKET_LOSS = 0x0000000F;
	final public static int P2PNTIL_CALL_TERMINATED = 0x00000010;
	final public static int P2PNTIL_CONNECT_TIMEOUT = 0x00000011;
	final public static int P2PNTIL_LAN_SCAN_TIMEOUT = 0x00000012;
	final public static int P2PNTIL_LAN_SCAN_ERROR  = 0x00000013;
	final public static int P2PNTIL_COMMAND_MESSAGE = 0x00000014;  //20
	final public static int P2PNTIL_COMMAND_ERROR = 0x00000015;
	final public static int P2PNTIL_COMMAND_ACK = 0x00000016;
	final public static int P2PNTIL_QOS_LEVEL_DOWN = 0x00000017;  //23
	final public static int P2PNTIL_QOS_LEVEL_UP = 0x00000018;
	final public static int P2PNTIL_LOGOUT_BY_SVR  = 0x00000019;
	final public static int P2PNTIL_RELEASE_DONE = 0x0000001A;
	final public static int P2PNTIL_RELEASE_FAI = 0x0000001B;
	final public static int P2PNTIL_C2C_RECV_ALERT = 0x0000001C;  //28
	final public static int P2PNTIL_SETUP_DONE = 0x0000001D;
	final public static int P2PNTIL_SETUP_ERROR = 0x0000001E;
	final public static int P2PNTIL_RECV_4XX = 0x0000001F;        //31
	final public static int P2PNTIL_ARDT_DONE = 0x00000020;       //32
	final public static int P2PNTIL_ARDT_FAIL = 0x00000021;       
	/**
	 * ARDT_REQ is 0x23 (35) and RELEASE_REQ is 0x22 (34), declared in reverse numeric order.
	 * Likewise BYTE_ACK 0x29 is declared before BYTE_ERROR 0x28 below.
	 */
	final public static int P2PNTIL_ARDT_REQ = 0x00000023; 
	final public static int P2PNTIL_RELEASE_REQ = 0x00000022;
	final public static int P2PNTIL_REQ_CANCELED = 0x00000024;	
	final public static int P2PNTIL_C2C_INFO_MSG = 0x00000025;                //37
	final public static int P2PNTIL_INFO_ACK = 0x00000026;
	final public static int P2PNTIL_BYTE_MESSAGE = 0x00000027;
	final public static int P2PNTIL_BYTE_ACK = 0x00000029;
	final public static int P2PNTIL_BYTE_ERROR = 0x00000028;
	final public static int P2PNTIL_CONNECT_STATE = 0x0000002A;
	final public static int P2PNTIL_CONNECT_ERROR = 0x0000002B;
	final public static int P2PNTIL_CONNECT_P2P = 0x0000002C;
	final public static int P2PNTIL_CONNECT_RELAY = 0x0000002D;
	final public static int P2PNTIL_NOTIFY_DONE = 0x0000002E;
	final public static int P2PNTIL_NOTIFY_ERROR = 0x0000002F;
	final public static int P2PNTIL_SERVICE_READY = 0x00000030;
	final public static int P2PNTIL_COMMAND_PROCESS = 0x00000031;
	final public static int P2PNTIL_BYTE_PROCESS = 0x00000032;
	final public static int P2PNTIL_LOGOUT_DONE = 0x00000033;
	final public static int P2PNTIL_LOGOUT_FAIL = 0x00000034;
	/**
	 * Across this group, every value from 1 to 0x35 (53) is used at least once, with no gaps.
	 */
	final public static int P2PNTIL_INFO_ERROR = 0x00000035;
	
	
	//C2C general message
	final public static int C2C_ERROR_OCCUR  = 0x00000001;
	/**
	 * The C2C message group starts at 1 and then jumps to 0x14. CC2C_STARTUP_FAIL (0x15) equals
	 * C2C_COMMAND_ERROR, and C2C_SOCKET_ERROR (0x14) equals C2C_COMMAND_MESSAGE.
	 */
	final public static int CC2C_STARTUP_FAIL = 0x00000015;
	final public static int C2C_SOCKET_ERROR = 0x00000014;
	final public static int C2C_COMMAND_MESSAGE = 0x00000014;  //20
	final public static int C2C_COMMAND_ERROR = 0x00000015;
	final public static int C2C_COMMAND_ACK = 0x00000016;
	/**
	 * From here on most values carry two names: 0x1A for INVALID_FRAME and RELEASE_DONE, 0x16 for
	 * GET_INFO_FAIL and COMMAND_ACK, 0x19 for LOGOUT_BY_SVR and OUT_OF_MEMORY. These constants
	 * alone cannot map a received number back to one name.
	 */
	final public static int C2C_INVALID_FRAME = 0x0000001A; //26
	final public static int C2C_RELEASE_DONE = 0x0000001A; 
	final public static int C2C_GET_INFO_FAIL = 0x00000016;  //22
	final public static int C2C_NOT_ALLOWED = 0x00000017;
	final public static int C2C_BAD_FORMAT = 0x00000018;
	final public static int C2C_LOGOUT_BY_SVR = 0x00000019; //25
	final public static int C2C_OUT_OF_MEMORY = 0x00000019; //25
	final public static int C2C_RELEASE_FAIL = 0x0000001B;
	final public static int C2C_BUFFER_OVERFLOW = 0x0000001B; //27
	final public static int C2C_RECV_ALERT = 0x0000001C; //28
	final public static int C2C_REDIRECT = 0x0000001C; //28
	final public static int C2C_SETUP_DONE = 0x0000001D;
	final public static int C2C_OP_DENIED = 0x0000001D; //29
	final public static int C2C_NO_RESOURCE = 0x0000001E; //30
	final public static int C2C_SETUP_ERROR = 0x0000001E;
	final public static int C2C_SVR_FAIL = 0x0000001F; //31
	final public static int C2C_RECV_4XX = 0x0000001F;        //31
	/**
	 * C2C names that also appear in the P2PNTIL group use the same numbers there. Examples are
	 * ARDT_DONE 0x20, RECV_4XX 0x1F, COMMAND_ACK 0x16 and INFO_ERROR 0x35.
	 */
	final public static int C2C_ARDT_DONE = 0x00000020;       //32
	final public static int C2C_TRYING = 0x00000020;   //32
	final public static int C2C_OP_PENDING = 0x00000021; //33
	final public static int C2C_ARDT_FAIL = 0x00000021;       
	final public static int C2C_PENDING_TIMEOUT = 0x00000022; //34
	final public static int C2C_RELEASE_REQ = 0x00000022;
	final public static int C2C_ARDT_REQ = 0x00000023; 
	final public static int C2C_REQ_CANCELED = 0x00000024;	
	final public static int C2C_INFO_MSG = 0x00000025;                //37
	final public static int C2C_INFO_ACK = 0x00000026;
	final public static int C2C_BYTE_MESSAGE = 0x00000027;
	final public static int C2C_BYTE_ACK = 0x00000029;
	final public static int C2C_BYTE_ERROR = 0x00000028;
	final public static int C2C_CONNECT_STATE = 0x0000002A;
	final public static int C2C_CONNECT_ERROR = 0x0000002B;
	final public static int C2C_CONNECT_P2P = 0x0000002C;
	final public static int C2C_CONNECT_RELAY = 0x0000002D;
	final public static int C2C_NOTIFY_DONE = 0x0000002E;
	final public static int C2C_NOTIFY_ERROR = 0x0000002F;
	final public static int C2C_SERVICE_READY = 0x00000030;
	final public static int C2C_COMMAND_PROCESS = 0x00000031;
	final public static int C2C_BYTE_PROCESS = 0x00000032;
	
	/**
	 * INFO_ERROR (0x35) is declared before LOGOUT_DONE (0x33) and LOGOUT_FAIL (0x34), and
	 * declaration order has no effect on the values.
	 */
	final public static int C2C_INFO_ERROR = 0x00000035;
	
	final public static int C2C_LOGOUT_DONE = 0x00000033;
	final public static int C2C_LOGOUT_FAIL = 0x00000034;

	//C2C call function
	final public static int C2C_SUCCESS = 0;
	/**
	 * The call-function codes reuse small numbers that also appear among the message codes above.
	 * For example, 1 is C2C_REGISTERING here and C2C_ERROR_OCCUR in the message group, so a value
	 * has to be read against the group it belongs to.
	 */
	final public static int C2C_REGISTERING = 1;
	final public static int C2C_UNAUTHORIZED = 2;
	final public static int C2C_REGISTER_AGAIN = 2;
	final public static int C2C_REGISTER_DONE = 3;
	/**
	 * Values 2 to 19 each carry two names in this group. For example, INVALID_ARGS and
	 * LAN_SCAN_TIMEOUT are both 18, and INVALID_STATE and LAN_SCAN_ERROR are both 19. Only 0 and 1
	 * have a single name.
	 */
	final public static int C2C_INVALID_ARGS = 18;
	final public static int C2C_INVALID_STATE = 19;
	final public static int C2C_INVALID_ACCOUNT = 3;
	final public static int C2C_REGISTER_FAIL = 4;
	final public static int C2C_SRV_DISCONNECT = 4;
	final public static int C2C_INCOMING_STATE = 7;
	final public static int C2C_PROCESSING = 7;
	final public static int C2C_SRV_NO_RESP = 5;
	final public static int C2C_OUTGOING_STATE =  5;
	final public static int C2C_OUTGOING_ERROR = 6;
	final public static int C2C_NEED_AUTH = 6;
	final public static int C2C_INCOMING_ERROR = 8;
	final public static int C2C_REMOTE_BUSY = 8;
	final public static int C2C_REMOTE_RSP = 9;
	final public static int C2C_REMOTE_UNREACHED = 9;
	final public static int C2C_REMOTE_NO_RESP = 10;
	final public static int C2C_P2P_MODE = 10;
	final public static int C2C_RELAY_MODE = 11;
	final public static int C2C_LOCAL_BUSY = 11;
	final public static int C2C_RECV_404= 12;
	final public static int C2C_MESSAGE_TOO_LARGE = 12;
	final public static int C2C_RECV_BUSY = 13;
	final public static int C2C_FORBIDDEN = 13;
	final public static int C2C_TIMEOUT = 14;
	final public static int C2C_NOANSWER = 14;
	final public static int C2C_PACKET_LOSS = 15;
	final public static int C2C_RELAY_FAIL = 15;
	final public static int C2C_RELAY_NO_RESP = 16;
	final public static int C2C_CALL_TERMINATED = 16;
	final public static int C2C_CONNECT_TIMEOUT = 17;
	final public static int C2C_UNAVAILABLE = 17;
	final public static int C2C_LAN_SCAN_TIMEOUT = 18;
	final public static int C2C_LAN_SCAN_ERROR  = 19;
	/**
	 * QOS_LEVEL_DOWN 23 and QOS_LEVEL_UP 24 match P2PNTIL_QOS_LEVEL_DOWN 0x17 and
	 * P2PNTIL_QOS_LEVEL_UP 0x18. Values 20 to 22 are not used in this group.
	 */
	final public static int C2C_QOS_LEVEL_DOWN = 23;
	final public static int C2C_QOS_LEVEL_UP = 24;
	
	
	
	/**
	 * Holds one byte[] per slot, looked up with LinkedList.get at an id modulo 100. Any index
	 * outside 0 to MAX_CHANNEL-1 throws IndexOutOfBoundsException. Unlike yuv_data, these lists
	 * belong to each instance.
	 */
	LinkedList<byte[]> h264_data_list =  new  LinkedList<byte[]>();
	LinkedList<byte[]> audio_data_list =  new  LinkedList<byte[]>();	
	LinkedList<byte[]> event_data_list =  new  LinkedList<byte[]>();
	/**
	 * Each list gets 16 slots. With h264_size 800000, that is 12,800,000 bytes of H.264 buffers,
	 * plus 320,000 bytes each for the audio and event buffers.
	 */
	final static int MAX_CHANNEL = 16;
	
    //load jni lib
	static {		
		// Runs once at class initialisation, before any constructor, loading the libraries in the
		// listed order. If one is missing, System.loadLibrary throws UnsatisfiedLinkError and the
		// class cannot be used.
		System.loadLibrary("coder");
		System.loadLibrary("jpeg-jni");		
		System.loadLibrary("stream-jni");		
	}
	
	// the shared frame buffers are allocated only by the first instance
	public X2Server()
	{
		// init_flag is static, so only an instance constructed while it is false fills its own
		// three lists. An instance constructed afterwards keeps empty lists until X2_exit resets
		// the flag, and any wrapper that indexes a slot on it throws IndexOutOfBoundsException.
		if( init_flag == false)
		{
			init_flag = true;
			// yuv_data is static, so an allocation after X2_exit replaces the array seen by every
			// instance.
			yuv_data = new byte[yuv_size];
			for(int i = 0; i < MAX_CHANNEL; i++)
			{
				// addLast keeps slot i at list index i. For example, callback_id 3, 103 or 203 all
				// map to index 3 in all three lists.
				h264_data_list.addLast(new byte[h264_size]);
				audio_data_list.addLast(new byte[audio_size]);
				event_data_list.addLast(new byte[event_size]);
			}
		}
	}
	
	//for cpp callback
	X2LibInterface x2lib_interface =  null;
    /**
     * The single YUV buffer of yuv_size bytes is shared by all instances and all slots.
     * DoUserYUVDataCallFunction passes this same array whatever handle it is called for.
     */
    static byte yuv_data[] =  null;
    /**
     * Set by the allocating constructor and cleared by X2_exit. It guards both the buffer
     * allocation and the X2LibExit call, so X2_exit does its work at most once per allocation.
     */
    static boolean init_flag =  false;
    /**
     * Fixed per-array capacities in bytes: 800000 per H.264 slot, 100000 for the shared YUV
     * buffer, and 20000 per event and audio slot.
     */
    final static int h264_size = 800000;
    final static int yuv_size = 100000;
    final static int event_size = 20000;
    final static int audio_size = 20000;
    /**
     * Null until NewH264SencodeInfoList runs. AddSencodeInfo and AddSencodeInfo2 append to it, and
     * the two profile callbacks hand it to the primary listener, so it must be created before
     * either add method is called.
     */
    ArrayList<H264SencodeInfo>  sencode_info_list = null;    
    /**
     * Registers the primary listener. Event, video, audio and YUV callbacks go to it unless the
     * handle matches _callback_id2 and a second listener is set. All other callbacks (ONVIF info,
     * profiles, scan, P2P name/feature/alarm, playback times) use only this listener, so it must
     * be set before they arrive or they throw NullPointerException. Returns 0.
     */
    public  int SetX2LibInterface(X2LibInterface i)
    {
    	x2lib_interface = i ;
    	return 0;
    }
    
    X2LibInterface x2lib_interface2 = null;
    /**
     * Registers the secondary listener. It receives event, video, audio and YUV callbacks only for
     * the handle stored in _callback_id2, and passing null sends those back to the primary
     * listener. Returns 0.
     */
    public  int SetX2LibInterface2(X2LibInterface i)
    {
    	x2lib_interface2 = i ;
    	return 0;
    }
    
    /**
     * Calls the native initializer and ignores its result, returning 0 either way. It does not
     * allocate or refill the slot lists; only the constructor does.
     */
    public  int X2_init()
	{
		X2LibInit();		
	    return		0;	
				
	}
    
    /**
     * Handle whose callbacks go to x2lib_interface2. It starts at -1 and is set by the
     * X2_P2P_connect and add/del/get alarm overloads when their extra option argument is 1. The
     * int handles in the callbacks are widened to long for the comparison.
     */
    long _callback_id2 = -1;
    /**
     * Handle recorded by the other P2P connect and alarm calls. Callback routing in this class
     * compares handles only against _callback_id2.
     */
    long _callback_id = -1;

    /**
     * Acts only while init_flag is true and clears the flag first, so a second call returns 0
     * without touching native code. yuv_data is kept. Afterwards, slot lookups on this instance
     * throw until a new instance is constructed; X2_init does not refill the lists.
     */
    public  int  X2_exit()
	{		
		if( init_flag== true)
		{
			init_flag =  false;
		
			// X2LibExit runs before the lists are cleared, while the arrays handed to native calls
			// are still held by these lists.
			X2LibExit();
			h264_data_list.clear();
			audio_data_list.clear();
	 		event_data_list.clear();
		}		
	    return		0;				
	}
	
	 /**
	  * Forwards to native with the shared YUV buffer and the H.264, audio and event buffers of
	  * slot callback_id % 100, and returns the native result unchanged. Worked: callback_id 102
	  * selects index 2 in all three lists, while 16 or 116 gives index 16 and throws, since only
	  * 16 slots exist.
	  */
	 public int  X2_live_rtsp( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id,String tunnel_ip)
	{
	    	return	 X2LibLiveRTSP(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100),tunnel_ip);		    	
	}

	 /**
	  * Same slot selection and return as X2_live_rtsp, but calls X2LibLiveStream. tunnel_ip is
	  * passed through unchanged.
	  */
	 public int  X2_live_stream( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id,String tunnel_ip)
	{
		
	    	return	 X2LibLiveStream(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100),tunnel_ip);	    						    		    	
	}

	 /**
	  * Same as X2_live_rtsp but calls X2LibLiveRtspTcp, and tcp_or_udp is still forwarded as
	  * given.
	  */
	 public int  X2_live_rtsp_tcp( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id,String tunnel_ip)
	{
		
	    	return	 X2LibLiveRtspTcp(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100),tunnel_ip);	    						    		    	
	}

	
	 /**
	  * The HTTP, NVR and MJPEG live variants from here on share one shape: buffers from slot
	  * callback_id % 100, and no tunnel_ip argument.
	  */
	 public int  X2_live_ipcam_http( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	{	
				
    	return	 X2LibLiveIpcamHttp(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));	
	}
	 
	 public int  X2_live_http( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	{
		
    	return	 X2LibLiveHTTP(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));	
	}
	
	 public int  X2_live_nvr( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	{
		
    	return	 X2LibLiveNVR(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));	
	}
	
	 public int  X2_live_ipcam_mjpeg( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	{
		
    	return	 X2LibLiveIpcamMjpeg(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));	
	}
	 
	 public int  X2_live_nvr_mjpeg( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	{
		
    	return	 X2LibLiveNvrMjpeg(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));	
	}

	 public int  X2_live_nav_mjpeg( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	{
		
    	return	 X2LibLiveNavMjpeg(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));	
	}
	
	 /**
	  * Live NCR373 connection, same argument and slot rules as X2_live_http.
	  */
	 public int  X2_live_NCR373( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	{
		
    	return	 X2LibLiveNCR373(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));	
	}
	 
	 /**
	  * Like X2_live_NCR373, plus a long offset passed last to the native playback call; the slot
	  * is still chosen by callback_id.
	  */
	 public int  X2_playback_NCR373( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id,long offset)
	{
		
    	return	 X2LibPlaybackNCR373(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100),offset);			     
	}
	 
	 /**
	  * Stops by handle only. No buffers are passed, and ch reaches native as the parameter named
	  * playhandle.
	  */
	 public int  X2_stop_live( int ch)
	{		
		return   X2LibStopLive(ch);				 
	}
	 public int  X2_stop_playback( int ch)
	{		
	  	return   X2LibStopPlayback(ch);			
	}

	 /**
	  * X2LibGetServer is declared void, so this call gives the caller no status.
	  */
	 public void  X2_get_server( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd)
	{				
	  		   X2LibGetServer(ip,port,ch,sub,tcp_or_udp,user,pwd);			
	}
	
	 /**
	  * Playback connections pass buffers from slot callback_id % 100, the same way the live calls
	  * do. The start, pause, stop and speed calls below pass only the handle.
	  */
	 public int  X2_playback_http_connect( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	{		
		return   X2LibPlaybackHTTPConnect(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));		 			
	}
	
	 public int  X2_playback_rtsp_connect( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	{				
			
		return   X2LibPlaybackRTSPConnect(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));		
		 				
	}
	
	 public int  X2_playback_nvr_connect( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	{								
		return   X2LibPlaybackNVRConnect(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));		 				
	}
	
	
	
	 /**
	  * Passes no buffers. The handle comes first and the channel second, matching the parameter
	  * order of X2LibPlaybackStart.
	  */
	 public int  X2_playback_start( int playhandle,int ch,int year,int month,int day,int hour,int minute)
	{					
		return   X2LibPlaybackStart(playhandle,ch,year,month,day,hour,minute);				 				
	}

	 /**
	  * Here the slot comes from ch % 100 rather than from a callback id. ch is passed first as the
	  * native _play_channleid, with handle second, and channel is forwarded as the same array.
	  */
	 public int  X2_playback_start_mulit_ch( int ch,int handle,int year,int month,int day,int hour,int minute,int second,int []channel)
	{					
		return   X2LibPlaybackStartMulitCH(ch,handle,year,month,day,hour,minute,second,channel,yuv_data,h264_data_list.get(ch%100),audio_data_list.get(ch%100),event_data_list.get(ch%100));				 				
	}


	 /**
	  * The playback queries and controls from here to X2_playback_speed forward their ch argument
	  * as the native playhandle and return the native result unchanged.
	  */
	 public int  X2_playback_get_recdate( int ch,int year,int month )
	{			
			
		return   X2LibGetRecDate(ch,year,month);			
		 
	}

	 public int  X2_playback_get_rectime( int ch,int year,int month ,int day)
	{						
		return   X2LibPlaybackGetRecTime(ch,year,month,day);				
		 
	}
	

	 /**
	  * Forwards a point (x, y) within a w-by-h area, plus factor and button, with no scaling done
	  * in Java.
	  */
	 public int  X2_playback_chose_point(int ch,int x,int y,int w,int h,int factor,int button)
	{			
		return   X2LibPlaybackChosePoint(ch,x,y,w,h,factor,button);		
	}

		
	 public int  X2_playback_pause( int ch)
	{							
		return   X2LibPlaybackPause(ch);					 				
	}
	
	 public int  X2_playback_stop( int ch)
	{							
		return   X2LibPlaybackStop(ch);					 				
	}
	

	 public int  X2_playback_playing( int ch)
	{					
		return   X2LibPlaybackPlaying(ch);				 				
	}	
    
	 
	 /**
	  * The float speed is passed through as is.
	  */
	 public int  X2_playback_speed( int ch,float speed)
	{							
			return   X2LibPlaybackSpeed(ch,speed);					 				
	}

	 /**
	  * Returns nothing; timeout is forwarded unchanged.
	  */
	 public void ip_scan( int timeout)
	{
	   X2LibIPScan(timeout);	
	}

	 /**
	  * Disconnect and reconnect take only the handle; the slot arrays stay in the lists.
	  */
	 public int  X2_disconnect( int ch)
	{		
		return   X2LibDisconnect(ch); 					 				
	}
	
	 public int  X2_reconnect( int ch)
	{					
		return   X2LibReconnect(ch);		 				
	}
	
	 
	 /**
	  * Sends the date and time fields as separate ints, with no validation. option reaches native
	  * as the parameter named exe.
	  */
	 public int  X2_onvif_set_time
	 (String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,
				int year,int month,int day,int hour,int minute,int second,
			int option)
	{					
		return   X2LibOnvifSetTime(ip,port,ch,sub,tcp_or_udp,user,pwd,year,month,day,hour,minute,second,option) ;					 				 				
	}
	
	
	 /**
	  * option reaches native as the parameter named decode_io, and no buffer is passed.
	  */
	 public int  X2_onvif_info
	 (String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,
			 int option)
	{					
		return   X2LibOnvifInfo(ip,port,ch,sub,tcp_or_udp,user,pwd,option);									 
	}

	 /**
	  * Unlike X2_onvif_info, this passes an event buffer chosen by option % 100. option therefore
	  * also selects the slot, and its remainder must fall between 0 and 15.
	  */
	 public int  X2_onvif_info_callback
	 (String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,
			 int option)
	{					
		return   X2LibOnvifInfoCallback(ip,port,ch,sub,tcp_or_udp,user,pwd,option,event_data_list.get(option%100));									 
	}
		 

	 
	 /**
	  * Forwards channel_id to open a native decoder and returns the native result;
	  * X2_h264_to_yuv_decode_close takes the same id.
	  */
	 public int  X2_h264_to_yuv_decode_open(  int channel_id)
	{					
	    return    X2LibH264ToYuvDecodeOpen(channel_id) ;				 				
	}

	
	 public int  X2_h264_to_yuv_decode_close(  int channel_id)
	{					
	    return    X2LibH264ToYuvDecodeClose(channel_id) ;				 				
	}

	
	 /**
	  * Accepts the XML and returns 0; nothing is stored or forwarded.
	  */
	 public int X2OnvifInfoCallback(String xml)
	{
		return 0;
	}
	 
	 /**
	  * Passes sencode_info_list (null if NewH264SencodeInfoList never ran) and the stream number
	  * to the primary listener. The listener receives the list object itself, so later clears or
	  * adds show up in what it holds.
	  */
	 public int X2OnvifGetInfomationCallback( int stream_no)
	 {
		x2lib_interface.x2lib_X2OnvifGetInfomationCallback(sencode_info_list,stream_no);
	 	return 0;
	 }
	 
	 /**
	  * Same hand-off of sencode_info_list as X2OnvifGetInfomationCallback, but to the listener's
	  * profile method.
	  */
	 public int X2EventIpcamProfileCallback( int stream_no)
	 {
		x2lib_interface.x2lib_X2EventIpcamProfileCallback(sencode_info_list,stream_no);
	 	return 0;
	 }
	 
	 /**
	  * Forwards the three ints unchanged to the primary listener. This callback and the day-list
	  * callback do no routing by _callback_id2.
	  */
	 public int X2TutkGetMonListCallback( int ch, int str_start, int str_val)
	 {
		x2lib_interface.x2lib_X2TutkGetMonListCallback(ch,str_start,str_val);
	    return 0;
	 }
	 
	 /**
	  * buf is passed to the primary listener as received, together with ch and month.
	  */
	 public int X2TutkGetDayListCallback( int ch, byte[] buf, int month)
	 {
	   
		x2lib_interface.x2lib_X2TutkGetDayListCallback(ch,buf,month);
	    return 0;
	 }
	 
	 /**
	  * Forwards all fourteen ints to the primary listener in the same order: the two channel
	  * values, then the start and end date-time fields.
	  */
	 public int PlaybackGetStartEndTimeCallFunction(int ch,int s_iChannel, int start_year, int start_month, int start_day, int start_hour, int start_minute, int start_second, int end_year, int end_month, int end_day, int end_hour, int end_minute, int end_second)
	 {
		x2lib_interface.x2lib_PlaybackGetStartEndTimeCallFunction(ch,s_iChannel,start_year,start_month,start_day, start_hour, start_minute, start_second, end_year, end_month,end_day, end_hour, end_minute, end_second);
	 	return 0;
	 }

	 
	 /**
	  * Picks a listener and hands it the event buffer of slot playhandle_param % 100, along with
	  * the original handle, type and value.
	  */
	 public  int DoEventCallFunction(int playhandle_param, int event_type, int event_value)
	 {
		 // The remainder keeps the sign of playhandle_param, so a negative handle gives a negative
		 // index and get throws.
		 long handle = playhandle_param%100;
		 // Compares the full handle, not the slot. With _callback_id2 = 103, handle 103 goes to
		 // x2lib_interface2, while handle 3, which shares slot 3, goes to x2lib_interface.
		 if(playhandle_param == _callback_id2 && x2lib_interface2!=null)
		 {
			 x2lib_interface2.x2lib_DoEventCallFunction(playhandle_param,event_type,event_value,event_data_list.get((int)handle));
		 }
		 else
			 x2lib_interface.x2lib_DoEventCallFunction(playhandle_param,event_type,event_value,event_data_list.get((int)handle));
		 return 0;
	 }
        
	 
	 /**
	  * Hands the H.264 buffer of slot handle % 100 and the byte count size to a listener chosen as
	  * in DoEventCallFunction. The listener gets the slot array itself.
	  */
	 public  int DoUserVideoFrameCallFunction(int handle,int type,int width,int height,int size)
	 {
		 long handle_index = handle %100;
		 if(handle == _callback_id2 && x2lib_interface2!=null)
		 {
			 x2lib_interface2.x2lib_DoUserVideoFrameCallFunction(handle,type,width,height,h264_data_list.get((int)handle_index), size);
		 }
		 else
		 {
			 x2lib_interface.x2lib_DoUserVideoFrameCallFunction(handle,type,width,height,h264_data_list.get((int)handle_index), size);
		 }
		 return 0;
	 }
			
	 /**
	  * Forwards the audio buffer of slot handle_param % 100 with data_len and pts, choosing the
	  * listener by the same _callback_id2 test.
	  */
	 public  int DoUserAudioFrameCallFunction(int handle_param, int data_type, int sample_bit, int state, int type, int data_len, int pts)
	 {
		int handle = (int) (handle_param%100) ;
		
		byte data[] =  null;
	    data =  audio_data_list.get(handle);
		
		if(handle_param == _callback_id2 && x2lib_interface2!=null)
	    		x2lib_interface2.x2lib_DoUserAudioFrameCallFunction(handle_param, data_type, sample_bit, state, type, audio_data_list.get(handle), data_len, pts);
	    else
	    		x2lib_interface.x2lib_DoUserAudioFrameCallFunction(handle_param, data_type, sample_bit, state, type, audio_data_list.get(handle), data_len, pts);
	
	    
		 return 0;       
	 }

	 /**
	  * Always passes the static yuv_data, whatever the handle; only the choice of listener depends
	  * on playhandle_param, and out_len is forwarded unchanged.
	  */
	 public  int DoUserYUVDataCallFunction(int playhandle_param,int ch,int width,int height,int out_len)
	 {
	     if(playhandle_param == _callback_id2 && x2lib_interface2!=null)
	    	 x2lib_interface2.x2lib_DoUserYUVDataCallFunction(playhandle_param,ch,width,height,out_len,yuv_data);
	     else
	    	 x2lib_interface.x2lib_DoUserYUVDataCallFunction(playhandle_param,ch,width,height,out_len,yuv_data);
		 return 0;       	  
	 }
	 
	 /**
	  * Forwards a scanned port to the primary listener only.
	  */
	 public int  DoScanUserCallbackFunc(int port)
	 {		
	        x2lib_interface.x2lib_DoScanUserCallbackFunc(port);
			 return 0;       
			  
	 }
	 
	 /**
	  * Clears the old list before replacing it, so a listener that kept the previous list from a
	  * profile callback now holds an empty list. The new list starts empty, and the Add methods
	  * fill it.
	  */
	 public int  NewH264SencodeInfoList()
	 {
	      if(sencode_info_list!=null)
	    	  sencode_info_list.clear();
	      
		  sencode_info_list  = new ArrayList<H264SencodeInfo>();
	      return 0;

	 }

	 /**
	  * Both name calls go to the primary listener. The start call carries no data, and P2PSetName
	  * passes channel and name unchanged.
	  */
	 public int  P2PStartSetName()
	 {
	    	x2lib_interface.x2lib_P2PStartSetName();
	        return 0;
	 }

	 public int  P2PSetName(int channel,String name)
	 {
	    	x2lib_interface.x2lib_P2PSetName(channel,name);
	        return 0;
	 }

	 /**
	  * Builds a dotted address from four ints and forwards it with port and name. Worked: 192,
	  * 168, 1 and 20 give 192.168.1.20. The parts are not range-checked, so a value such as 300
	  * would appear as is.
	  */
	 public int  IPScan(int ip_0,int ip_1,int ip_2,int ip_3,int port,String name)
	 {
		   String ip="";
		  
	       ip = String.format("%d.%d.%d.%d", ip_0,ip_1,ip_2,ip_3);
		   
	       x2lib_interface.x2lib_X2IPScan(ip,port,name);
			return 0;
	 }
	 
	 /**
	  * The feature calls mirror the name calls. P2PSetFeature passes index and feature unchanged
	  * to the primary listener.
	  */
	 public int  P2PStartSetFeature()
	 {
		  x2lib_interface.x2lib_P2PStartSetFeature();
		  return 0;
	 }

	 public int  P2PSetFeature(int index,String feature)
	 {
		  x2lib_interface.x2lib_P2PSetFeature(index,feature);
		  return 0;
	 }

	 /**
	  * Passes the alarm string to the primary listener only, even when _callback_id2 is set.
	  */
	 public int  P2PGetAlarm(String data)
	 {
		  x2lib_interface.x2lib_P2PGetAlarm(data);
		  return 0;
	 }

	 /**
	  * Copies each argument into a new H264SencodeInfo and appends it. sencode_info_list must
	  * already exist, or add throws NullPointerException.
	  */
	 public int  AddSencodeInfo(int stream,int disable,int w,int h,int h264,int mjpeg,int fps,String ssd)
	 {
	    					        
	          H264SencodeInfo  info = new  H264SencodeInfo();
	          info.Stream =  stream;
	          info.Disable =  disable;
	          info.Width =  w;
	          info.Height =  h;
	          info.H264Flag =  h264;
	          info.MjpegFlag =  mjpeg;
	          info.FPS =  fps;
	          info.SSD =  ssd;
	          sencode_info_list.add(info);
	          return 0;
	 }

	 /**
	  * Sets only width, height, FPS and SSD, leaving the other fields as the H264SencodeInfo
	  * constructor leaves them.
	  */
	 public int  AddSencodeInfo2(int w,int h,int fps,String ssd)
	 {		
	       H264SencodeInfo  info = new  H264SencodeInfo();
	       info.Width =  w;
	       info.Height =  h;
	       info.FPS =  fps;
	       // toLowerCase uses the default locale, and a null ssd throws NullPointerException
	       // before the entry is added.
	       info.SSD =  ssd.toLowerCase();
	       sencode_info_list.add(info);
	       return 0;
	 }

	 /**
	  * PTZ moves pass the connection details, speed and callback_id, but no buffers; callback_id
	  * reaches native as the parameter named decode_io.
	  */
	 public int  X2_ptz_up( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int callback_id)
	 {				
	 	return	X2LibPtzUp(ip,port,ch,sub,tcp_or_udp,user,pwd,speed,callback_id);	
	}
	
	 public int  X2_ptz_down( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int callback_id)
	 {				
	 	return	X2LibPtzDown(ip,port,ch,sub,tcp_or_udp,user,pwd,speed,callback_id);	
	}

	 public int  X2_ptz_left( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int callback_id)
	 {				
	 	return	X2LibPtzLeft(ip,port,ch,sub,tcp_or_udp,user,pwd,speed,callback_id);	
	}
	
	 public int  X2_ptz_right( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int callback_id)
	 {				
	 	return	X2LibPtzRight(ip,port,ch,sub,tcp_or_udp,user,pwd,speed,callback_id);	
	}

	 public int  X2_ptz_stop( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int callback_id)
	 {				
	 	return	X2LibPtzStop(ip,port,ch,sub,tcp_or_udp,user,pwd,speed,callback_id);	
	}
	
	 public int  X2_ptz_zoomin( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int callback_id)
	 {				
		return	X2LibPtzZoomIn(ip,port,ch,sub,tcp_or_udp,user,pwd,speed,callback_id);	
	}
	
	 public int  X2_ptz_zoomout( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int callback_id)
	 {				
	 	return	X2LibPtzZoomOut(ip,port,ch,sub,tcp_or_udp,user,pwd,speed,callback_id);	
	}
	 
	 
	 public int  X2_ptz_auto( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int callback_id)
	 {				
	 	
	 	return	X2LibPtzAuto(ip,port,ch,sub,tcp_or_udp,user,pwd,speed,callback_id);	
	}
	 
	 
	 public int  X2_ptz_stop_auto( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int callback_id)
	 {				
	 	
	 	return	X2LibPtzStopAuto(ip,port,ch,sub,tcp_or_udp,user,pwd,speed,callback_id);	
	}
	 
	 /**
	  * The fourth int, dummy, reaches native in the speed position unchanged.
	  */
	 public int  X2_ptz_preset1( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int dummy,int callback_id)
	 {				
	 	return	X2LibPtzPreset1(ip,port,ch,sub,tcp_or_udp,user,pwd,dummy,callback_id);	
	}

	 public int  X2_ptz_preset2( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int dummy,int callback_id)
	 {				
	 	return	X2LibPtzPreset2(ip,port,ch,sub,tcp_or_udp,user,pwd,dummy,callback_id);	
	}
	
	 public int  X2_ptz_preset3( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int dummy,int callback_id)
	 {				
		return	X2LibPtzPreset3(ip,port,ch,sub,tcp_or_udp,user,pwd,dummy,callback_id);	
	}
	
	 public int  X2_ptz_preset4( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int dummy,int callback_id)
	 {				
		return	X2LibPtzPreset4(ip,port,ch,sub,tcp_or_udp,user,pwd,dummy,callback_id);	
	}
	
	 /**
	  * on_off is forwarded in the native speed position. The three DIDO calls differ only in which
	  * native method they call.
	  */
	 public int  X2_device_ipcam_DIDO( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int on_off,int callback_id)
	 {				
		return	X2LibDeviceIpcamDIDO(ip,port,ch,sub,tcp_or_udp,user,pwd,on_off,callback_id);	
	}
	
	 public int  X2_device_nvr_DIDO( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int on_off,int callback_id)
	 {				
		return	X2LibDeviceNvrDIDO(ip,port,ch,sub,tcp_or_udp,user,pwd,on_off,callback_id);	
	}
	 
	 public int  X2_device_nvr_DIDO_forward( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int on_off,int callback_id)
	 {				
		return	X2LibDeviceNvrDIDOForward(ip,port,ch,sub,tcp_or_udp,user,pwd,on_off,callback_id);	
	}
	 
	 /**
	  * Passes only the id and returns the native result. PlaybackGetStartEndTimeCallFunction is
	  * the method that hands start and end fields to the listener.
	  */
	 public int X2_playback_get_start_end_time(int callback_id)
	 {
		return X2LibPlaybackGetStartEndTime(callback_id);

	 }
		
	 /**
	  * Passes the caller's array, data_len, codec_id and channel unchanged; data_len is not
	  * compared with data.length here.
	  */
	 public int  X2_send_audio(byte[] data,int codec_id,int data_len,int ch)
	 {
		return X2LibSendAudio(data,codec_id,data_len,ch);
	 }
	 
	 /**
	  * Same arguments as X2_playback_start, forwarded to the backup variant.
	  */
	 public int  X2_playback_start_backup(int playhandle,int ch,int year,int month,int day,int hour,int minute)
	 {					
		return   X2LibPlaybackStartBackup(playhandle,ch,year,month,day,hour,minute);				 				
	}		  
	 
	 /**
	  * The X2_tutk_p2p_ wrappers share the connection arguments and the buffers of slot
	  * callback_id % 100. The month and day list calls add year, month (and day), and playback
	  * start adds a full date and time.
	  */
	 public int X2_tutk_p2p_live(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {
		 return X2LibTutkP2PLive(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));
	 }
	 
	 public int X2_tutk_p2p_stop(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {
		 return X2LibTutkP2PStop(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));
	 }
	 
	 public int X2_tutk_p2p_playback_connect(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {
		 return X2LibTutkP2PPlaybackConnect(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));
	 }
	 
	 public int X2_tutk_p2p_playback_get_mon_list(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id, int iYear, int iMonth)
	 {
		 return X2LibTutkP2PPlaybackGetMonList(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100), iYear, iMonth);
	 }
	 
	 public int X2_tutk_p2p_playback_get_day_list(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id, int iYear, int iMonth, int iDay)
	 {
		 return X2LibTutkP2PPlaybackGetDayList(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100), iYear, iMonth, iDay);
	 }
	 
	 public int X2_tutk_p2p_playback_start(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id, int iYear, int iMonth, int iDay, int iHour,int iMinute, int iSecond)
	 {
		 return X2LibTutkP2PPlaybackStart(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100), iYear, iMonth, iDay, iHour, iMinute, iSecond);
	 }
	 
	 public int X2_tutk_p2p_playback_stop(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {
		return X2LibTutkP2PPlaybackStop(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));
	 }
	 
	 public int X2_tutk_p2p_ptz_zoomin(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {
		return X2LibTutkP2PPtzZoomIn(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));
	 }
	 
	 public int X2_tutk_p2p_ptz_zoomout(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {
		return X2LibTutkP2PPtzZoomOut(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));
	 }
	 
	 public int X2_tutk_p2p_ptz_stop(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {
		return X2LibTutkP2PPtzStop(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));
	 }
	 
	 public int X2_tutk_p2p_logout (String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {
		 return X2LibTutkP2PLogout(ip,port, ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));
	 }
		 
		 
	 /**
	  * Records callback_id in _callback_id without touching _callback_id2, so a handle stored
	  * there earlier still routes to the secondary listener.
	  */
	 public int X2_P2P_connect (String uid, int port, String id, String pwd ,int channel,int callback_id)
	 {
		_callback_id = callback_id;  
		return X2LibP2PConnect( uid, port,id,pwd,channel,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));			 	 		 
	 }	 
	 
	 /**
	  * option 1 stores callback_id as the secondary-listener handle; any other value stores it in
	  * _callback_id. Worked: option 1 with callback_id 7 sends later callbacks for handle 7 to
	  * x2lib_interface2, once that listener is set.
	  */
	 public int X2_P2P_connect (String uid, int port, String id, String pwd ,int channel,int callback_id,int option )
	 {
		 
		if(option ==1 )
			_callback_id2 = callback_id;  
		else
			_callback_id = callback_id;  
		    
		return X2LibP2PConnect( uid, port,id,pwd,channel,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));			 	 		 
	 }	 
	 
	 /**
	  * Reconnect takes no channel and leaves both stored ids unchanged.
	  */
	 public int X2_P2P_re_connect (String uid, int port, String id, String pwd ,int callback_id)
	 {
		return X2LibP2PReconnect( uid, port,id,pwd,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));			 	 		 
	 }	 

	 public int X2_P2P_get_server (String uid,String id, String pwd ,int callback_id)
	 {
		return X2LibP2PGetServer( uid,id,pwd,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));			 	 		 
	 }	 
	 public int X2_P2P_get_profiles (String uid,String id, String pwd ,int callback_id)
	 {
		return X2LibP2PGetProfiles( uid,id,pwd,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));			 	 		 
	 }	 

	 /**
	  * Passes ch_no, and callback_id as the native data_key; the slot is callback_id % 100.
	  */
	 public int X2_P2P_play_live (String uid, int port, String id, String pwd ,int ch_no,int callback_id)
	 {
		return X2LibP2PPlayLive( uid, port,id,pwd,ch_no,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));			
	 }	 

	 public int X2_P2P_live_mjpeg(String  uid, int port, String id, String pwd ,int callback_id)
	 {
		 
		return X2LibP2PLiveMjpeg(uid, port,id,pwd,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));			 	 		 
	 }	 

	 /**
	  * ch_no, start_time and option are appended after the buffers, matching the native parameter
	  * order.
	  */
	 public int X2_P2P_get_nvr_filelist_short_format (String uid, String id, String pwd ,int callback_id, int ch_no,int start_time,int option)
	 {
		return X2LibP2PGetNvrFilelistShortFormat( uid,id,pwd,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100),ch_no,start_time,option);			 	 		 
	 }	 
	 
	 /**
	  * Unlike the other P2P calls, this passes no buffers and no callback id, only the channel,
	  * sub stream and start time.
	  */
	 public int X2_P2P_playback (String uid , int port,String id ,String pwd, int channel , int sub, int start_year , int start_month ,int start_day ,int start_hour ,int start_min ,int start_sec)
	 {
			return X2LibP2PPlayback(uid,port,id,pwd ,channel,sub,start_year,start_month,start_day,start_hour,start_min,start_sec);						 	 		 
	 }
	 
	 /**
	  * channel is an int array forwarded unchanged, and option reaches native as ch_no.
	  */
	 public int X2_P2P_live_mjpeg_mulit_ch(String  uid, int port, String id, String pwd ,int option,int callback_id, int []channel)
	 {
		return X2LibP2PLiveMjpegMulitCH(uid, port,id,pwd,option,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100),channel);			 	 		 
	 }	 

	 public int X2_P2P_play_live_mulit_ch (String uid, int port, String id, String pwd ,int option ,int callback_id,int []channel)
	 {
		return X2LibP2PPlayLiveMulitCH( uid, port,id,pwd,option,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100),channel);			
	 }	 

	 /**
	  * Calls that take only option use it as the native handle and, through option % 100, as the
	  * slot selector.
	  */
	 public int X2_P2P_stop_live_and_mjpeg_all (String uid, String id, String pwd ,int option)
	 {
		return X2LibP2PStopLiveAndMjpegAll( uid,id,pwd,option,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }		 
	 
	 public int X2_P2P_get_name (String uid, String id, String pwd ,int option)
	 {
		return X2LibP2PGetName( uid,id,pwd,option,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	 
	 
	 public int X2_P2P_get_feature (String uid, String id, String pwd ,int option)
	 {
		return X2LibP2PGetFeature( uid,id,pwd,option,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	 
	 
	 /**
	  * speed follows option. The same pattern serves down, left, right, zoom, autofocus and stop
	  * below.
	  */
	 public int X2_P2P_ptz_up (String uid, String id, String pwd ,int option,int speed)
	 {
		return X2LibP2PPtzUp( uid,id,pwd,option,speed,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }		 
	 
	 public int X2_P2P_ptz_down (String uid, String id, String pwd ,int option,int speed)
	 {
		return X2LibP2PPtzDown( uid,id,pwd,option,speed,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	 
	 
	 public int X2_P2P_ptz_left (String uid, String id, String pwd ,int option,int speed)
	 {
		return X2LibP2PPtzLeft( uid,id,pwd,option,speed,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	 
	 
	 public int X2_P2P_ptz_right (String uid, String id, String pwd ,int option,int speed)
	 {
		return X2LibP2PPtzRight( uid,id,pwd,option,speed,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }		 
	 
	 public int X2_P2P_ptz_preset (String uid, String id, String pwd ,int option,int speed,int preset)
	 {
		return X2LibP2PPtzPreset( uid,id,pwd,option,speed,preset,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	
	 
	 
	 public int X2_P2P_ptz_auto (String uid, String id, String pwd ,int option,int speed,int preset)
	 {
		return X2LibP2PPtzAuto( uid,id,pwd,option,speed,preset,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	
	 
	 public int X2_P2P_ptz_zoomin (String uid, String id, String pwd ,int option,int speed)
	 {
		return X2LibP2PPtzZoomIn( uid,id,pwd,option,speed,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }		 
	 
	 public int X2_P2P_ptz_zoomout (String uid, String id, String pwd ,int option,int speed)
	 {
		return X2LibP2PPtzZoomOut( uid,id,pwd,option,speed,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }		 
	 
	 public int X2_P2P_ptz_autofocus (String uid, String id, String pwd ,int option,int speed)
	 {
		return X2LibP2PPtzAutoFocus( uid,id,pwd,option,speed,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }		 
	 
	 /**
	  * relay takes the place of speed in the fifth position for the relay-low and relay-high
	  * calls.
	  */
	 public int X2_P2P_ptz_relay_low (String uid, String id, String pwd ,int option,int relay)
	 {
		return X2LibP2PPtzRelayLow( uid,id,pwd,option,relay,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }		 

	 public int X2_P2P_ptz_relay_high (String uid, String id, String pwd ,int option,int relay)
	 {
		return X2LibP2PPtzRelayHigh( uid,id,pwd,option,relay,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }		 

	 /**
	  * Records option as _callback_id, leaving _callback_id2 unchanged, then forwards with slot
	  * option % 100.
	  */
	 public int X2_P2P_add_alarm (String uid, String id, String pwd ,int option,int alarm_type)
	 {
	     _callback_id = option;
		 return X2LibP2PAddAlarm(uid,id,pwd,option,alarm_type,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	

	 /**
	  * option2 1 routes later callbacks for handle option to the secondary listener; any other
	  * value records it in _callback_id. The delete and get overloads below make the same choice.
	  */
	 public int X2_P2P_add_alarm(String uid, String id, String pwd ,int option,int alarm_type,int option2 )
	 {
		
		if(option2 ==1  )
				_callback_id2 = option;
		else
				_callback_id = option;  

	   	 return X2LibP2PAddAlarm(uid,id,pwd,option,alarm_type,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	

	 public int X2_P2P_del_alarm (String uid, String id, String pwd ,int option,int alarm_type)
	 {
	     _callback_id = option;
	 	 return X2LibP2PDelAlarm(uid,id,pwd,option,alarm_type,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	
	 
	 public int X2_P2P_del_alarm(String uid, String id, String pwd ,int option,int alarm_type,int option2 )
	 {
		
		
		if(option2 ==1  )
				_callback_id2 = option;
		else
				_callback_id = option;  


	   	 return X2LibP2PDelAlarm(uid,id,pwd,option,alarm_type,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	


	 public int X2_P2P_get_alarm (String uid, String id, String pwd ,int option,int alarm_type)
	 {
		 _callback_id = option;
	 	 return X2LibP2PGetAlarm(uid,id,pwd,option,alarm_type,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	

	 public int X2_P2P_get_alarm(String uid, String id, String pwd ,int option,int alarm_type,int option2 )
	 {
		
		if(option2 ==1  )
				_callback_id2 = option;
		else
				_callback_id = option;  


		 
	   	 return X2LibP2PGetAlarm(uid,id,pwd,option,alarm_type,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	

	 public int X2_P2P_ptz_stop (String uid, String id, String pwd ,int option,int speed)
	 {
		return X2LibP2PPtzStop( uid,id,pwd,option,speed,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	 	 
	 
	 /**
	  * The caller's audio bytes and len travel with codec_id and the buffers of slot option % 100.
	  */
	 public int X2_P2P_send_audio (String uid, String id, String pwd ,int option,int codec_id,byte[] data,int len)
	 {
		 
		return X2LibP2PSendAudio( uid,id,pwd,option,codec_id,data,len,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }	 	 		


	 /**
	  * decode_io both picks the slot and is passed as the native decode_io, so its remainder must
	  * fall between 0 and 15. X2_get_profile follows the same rule.
	  */
	 public int X2_get_stream_info( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io)
	 {
		return X2LibGetStreamInfo( ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,yuv_data,h264_data_list.get(decode_io%100),audio_data_list.get(decode_io%100),event_data_list.get(decode_io%100));			 	 		 
	 }			

	 public int X2_get_profile( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io)
	 {
		return X2LibGetProfile( ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,yuv_data,h264_data_list.get(decode_io%100),audio_data_list.get(decode_io%100),event_data_list.get(decode_io%100));			 	 		 
	 }		
	 
	 /**
	  * Multi-channel NVR playback connect, with the same arguments and slot rule as
	  * X2_playback_nvr_connect.
	  */
	 public int X2_playback_nvr_connect_mulit_ch( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	{								
		return   X2LibPlaybackNVRConnectMulitCH(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));		 				
	}	 
	 
	 public int X2_P2P_playback_get_start_end_time (String uid, String id, String pwd ,int option)
	 {
		return X2LibP2PPlaybackGetStartEndTime( uid,id,pwd,option,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }		 

	 /**
	  * The remainder of basedata picks the slot, while the whole value is also passed as the
	  * native y_basedata; channel_arry is forwarded unchanged.
	  */
	 public int X2_P2P_playback_mulit_ch (String uid , int port,String id ,String pwd, int channel ,  int basedata,int start_year , int start_month ,int start_day ,int start_hour ,int start_min ,int start_sec ,int[]channel_arry)
	 {			
		 int i = (int) (basedata%100) ;				
		 return X2LibP2PPlaybackMulitCH(uid,port,id,pwd ,channel,basedata,start_year,start_month,start_day,start_hour,start_min,start_sec,channel_arry,yuv_data,h264_data_list.get(i),audio_data_list.get(i),event_data_list.get(i));						 	 		 
	 }	

	 /**
	  * Pause, playing, fast-forward and rewind share slot option % 100, and FF and FR also pass
	  * old_speed.
	  */
	 public int X2_P2P_playback_pause( String uid,String id,String pwd ,int option,int key)
	 {
		return X2LibP2PPlaybackPause( uid, id, pwd ,option,key,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			 	 		 
	 }		 
	 
	 /**
	  * Stops all playback without passing any buffers.
	  */
	 public int X2_P2P_stop_playback_all( String uid,String id,String pwd ,int option)
	 {
		return X2LibP2PPlaybackStopAll( uid, id, pwd ,option);			 	 		 
	 }		
	 
	 
	 public int X2_P2P_playback_playing( String uid,String id,String pwd ,int option,int offset)
	 {
		return X2LibP2PPlaybackPlaying( uid, id, pwd ,option,offset,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			
	 }	
	 
	 
	 public int X2_P2P_playback_ff( String uid,String id,String pwd ,int option,int key,int old_speed)
	 {
		return X2LibP2PPlaybackFF( uid, id, pwd ,option,key,old_speed,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			
	 }			 	


	 public int X2_P2P_playback_fr( String uid,String id,String pwd ,int option,int key,int old_speed)
	 {
		return X2LibP2PPlaybackFR( uid, id, pwd ,option,key,old_speed,yuv_data,h264_data_list.get(option%100),audio_data_list.get(option%100),event_data_list.get(option%100));			
	 }	

	 
	 /**
	  * The mic calls choose the slot by decode_io % 100 rather than by callback_id, unlike the
	  * live calls around them; callback_id is still forwarded.
	  */
	 public int X2_open_mic( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {												
	 	return   X2LibOpenMic(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(decode_io%100),audio_data_list.get(decode_io%100),event_data_list.get(decode_io%100));		 				
	 }	
	 
	 public int X2_close_mic( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {												
	 	return   X2LibCloseMic(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(decode_io%100),audio_data_list.get(decode_io%100),event_data_list.get(decode_io%100));		 				
	 }
	 
	 /**
	  * The DHD live, playback and query calls take their buffers from slot callback_id % 100.
	  */
	 public int X2_live_dhd( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {												
	 	return   X2LibLiveDHD(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));		 				
	 }

	 public int X2_playback_connect_dhd( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {												
	 	return   X2LibPlaybackConnectDHD(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));		 				
	 }
	 
	 /**
	  * callback_id is passed in the native decode_io position, followed by the path string.
	  */
	 public int get_cgi_dhd( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int callback_id,String path)
	 {												
	 	return   X2LibGetCgiDHD(ip,port,ch,sub,tcp_or_udp,user,pwd,callback_id,path,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));		 				
	 }
	 
	 /**
	  * year and month follow callback_id, and the day-list variant below also adds day.
	  */
	 public int get_rec_day_of_mon_dhd( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int callback_id, int year, int month)
	 {												
	 	return   X2LibP2PPlaybackGetRecDayOfMonDHD(ip,port,ch,sub,tcp_or_udp,user,pwd,callback_id,year,month,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));		 				
	 }
	
	 public int get_rec_list_of_day_dhd( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int callback_id, int year, int month, int day)
	 {												
	 	return   X2LibP2PPlaybackGetRecDayOfDayDHD(ip,port,ch,sub,tcp_or_udp,user,pwd,callback_id,year,month,day,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));		 				
	 }
	 
	 public int X2_get_server_dhd( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int callback_id)
	 {												
	 	return   X2LibGetServerDHD(ip,port,ch,sub,tcp_or_udp,user,pwd,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));		 				
	 }
	 
	 public int X2_live_dhd_mjpeg( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {												
	 	return   X2LibLiveDHDMjpeg(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));		 				
	 }
	 
	 /**
	  * Holds I/O box state. Its value arrays are handed to native by X2_get_iobox_all_data, and
	  * its counts are written by GetIOBoxAllDataCallback.
	  */
	 IOBoxIOST  iobox_io_st = new IOBoxIOST(); 
	 public int X2_get_iobox_all_data( String ip,int port, String user,String pwd)
	 {
		 // reset runs before every fetch, so each fetch starts from what reset leaves rather than
		 // from the previous answer.
		 iobox_io_st.reset();
		 return   X2LibGetIOBoxAllData(ip,port,user,pwd,iobox_io_st.nVIVal,iobox_io_st.nDIDOVal,iobox_io_st.nDIDOType);				 
	 }	 	 

	 /**
	  * Stores the three counts; X2_set_iobox_digital_output_one_data later reads the DI and DO
	  * counts from here.
	  */
	 public int GetIOBoxAllDataCallback(int nVICount,int nDICount, int nDOCount)
	 {
		iobox_io_st.nVICount = nVICount;
		iobox_io_st.nDICount = nDICount;
		iobox_io_st.nDOCount = nDOCount;
		return 0;
	 }
	 
	 /**
	  * Public so callers can read it; its fields are written only by
	  * GetIOBoxServiceOneDataCallback.
	  */
	 public IOBoxServiceST  iobox_service_st = new IOBoxServiceST();
	 /**
	  * Returns only the native status; the service fields come in through
	  * GetIOBoxServiceOneDataCallback.
	  */
	 public int X2_get_iobox_service_one_data( String ip,int port, int index, String user,String pwd)
	 {												
	 	return   X2LibGetIOBoxServiceOneData(ip,port,index,user,pwd);		 				
	 }	
	
	 /**
	  * Overwrites every field of iobox_service_st with the given values, without merging any of
	  * them with earlier ones.
	  */
	 public int GetIOBoxServiceOneDataCallback( String name, String ip, int port,String user, String pwd,String szUrl,String szContent)
	 {
		iobox_service_st.szName = name;
		iobox_service_st.szIP = ip;
		iobox_service_st.nPort = port;
		iobox_service_st.szUsername = user;
		iobox_service_st.szPassword = pwd;
		iobox_service_st.szUrl = szUrl;
		iobox_service_st.szContent = szContent;
		return 0;				
	 }
	 
	 /**
	  * Forwards all twelve arguments unchanged; nothing here updates iobox_service_st.
	  */
	 public int X2_set_iobox_service_one_data( String ip,int port, int index, String user,String pwd, String name,String service_ip,int service_port,String service_user, String service_pwd,String szUrl,String szContent)
	 {												
	 	return   X2LibSetIOBoxServiceOneData(ip,port,index,user,pwd,name,service_ip,service_port,service_user,service_pwd,szUrl,szContent);		 				
	 }
	 public int X2_set_iobox_virtual_input_one_data( String ip,int port, int index, String user,String pwd, int on_off)
	 {												
	 	return   X2LibSetIOBoxVirtualInputOneData(ip,port,index,user,pwd,on_off);		 				
	 }
	 public int X2_set_iobox_digital_output_one_data( String ip,int port, int index, String user,String pwd, int on_off)
	 {												
	 	// Passes nDICount - nDOCount as on_count, using the counts from the last
	 	// GetIOBoxAllDataCallback. Worked: 8 and 4 give 4. If no callback has run since reset, the
	 	// result depends on what reset left.
	 	return   X2LibSetIOBoxDigitalOutputOneData(ip,port,index,user,pwd,iobox_io_st.nDICount - iobox_io_st.nDOCount,on_off);		 				
	 }
	 /**
	  * Decodes into the caller's output array, with both lengths forwarded as given.
	  */
	 public int X2_adpcm_decode(byte[] input,int input_len,byte[] output,int out_len)
	 {
		return X2LibAdpcmDecode(input,input_len,output,out_len);			 
	 }
	 
	 public int X2_playback_connect_dhd_backup(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int callback_id)
	 {
		 return X2LibPlaybackConnectDHDBackup(ip,port,ch,sub,tcp_or_udp,user,pwd,decode_io,callback_id,yuv_data,h264_data_list.get(callback_id%100),audio_data_list.get(callback_id%100),event_data_list.get(callback_id%100));
	 }
	 
	 /**
	  * Returns 0 and ignores all three arguments.
	  */
	 public int CallFunction(int playhandle, int type, int value)
	 {
		 return 0;
	 }
	 
	  
    //native method list   
	native public  int X2LibGetCgiDHD(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,String path,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	/**
	 * Native declarations follow. The wrappers above pass their arguments in the declared order,
	 * and the byte[] parameters receive the slot arrays taken from the lists.
	 */
	native public  int X2LibP2PPlaybackGetRecDayOfMonDHD(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int year,int month,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPlaybackGetRecDayOfDayDHD(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int year,int month,int day,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibGetServerDHD(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibLiveDHDMjpeg(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibPlaybackConnectDHDBackup(String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);

	native public  int X2LibAdpcmDecode(byte[] input,int input_len,byte[] output,int out_len);
	/**
	 * Takes three int arrays rather than returning values, so the native side can write results
	 * into iobox_io_st's arrays in place.
	 */
	native public  int X2LibGetIOBoxAllData(String ip,int port, String user,String pwd,int[] nVI,int[] nDIDO,int[] nDIDOType);
	native public  int X2LibGetIOBoxServiceOneData( String ip,int port, int index, String user,String pwd);	
	native public  int X2LibSetIOBoxServiceOneData( String ip,int port, int index, String user,String pwd,String name,String service_ip,int service_port,String service_user, String service_pwd,String szUrl,String szContent);
	native public  int X2LibSetIOBoxVirtualInputOneData( String ip,int port, int index, String user,String pwd,int on_off);
	native public  int X2LibSetIOBoxDigitalOutputOneData( String ip,int port, int index, String user,String pwd,int on_count,int on_off);
	
	native public  int X2LibGetProfile( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibGetStreamInfo( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibPlaybackNCR373( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data,long offset);
	native public  int X2LibLiveNCR373( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibLiveNavMjpeg( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibLiveNvrMjpeg( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibLiveIpcamMjpeg( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibOnvifInfoCallback( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,byte[]event_data);	
	native public  int X2LibLiveNVR( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibPlaybackNVRConnectMulitCH( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	
	native public  int X2LibLiveIpcamHttp( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibLiveHTTP( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);

	/**
	 * These are public native methods, so callers can reach the native layer directly and skip the
	 * slot lookup that the wrappers do.
	 */
	native public  int X2LibInit();
	native public  int X2LibLiveRTSP( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data,String tunnel_ip);
	native public  int X2LibLiveRtspTcp( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data,String tunnel_ip);
	native public  int X2LibLiveStream( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data,String tunnel_ip);
	native public  int X2LibStopLive(int playhandle);
	native public  int X2LibStopPlayback(int playhandle);
	native public  void X2LibGetServer( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd);
	native public  int X2LibPlaybackHTTPConnect( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibPlaybackRTSPConnect( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
    native public  int X2LibPlaybackNVRConnect( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
    
    native public  int X2LibPlaybackConnectDHD( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);

	native public  int X2LibPlaybackStart( int playhandle ,int ch,int year,int month,int day,int hour,int min);
	/**
	 * _play_channleid comes first and playhandle second; X2_playback_start_mulit_ch passes ch and
	 * handle in that order.
	 */
	native public int X2LibPlaybackStartMulitCH( int _play_channleid,int playhandle ,int year,int month,int day,int hour,int min,int sec,int[]channel,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibGetRecDate(int playhandle ,int year,int month);
	native public  int X2LibPlaybackGetRecTime( int playhandle,int year,int month,int day);
	native public  int X2LibPlaybackChosePoint(int playhandle,int x,int y,int w,int h,int factor,int button);
	native public  int X2LibPlaybackPause( int playhandle);
	native public  int X2LibPlaybackStop( int playhandle);
	native public  int X2LibPlaybackPlaying( int playhandle);
	native public  int X2LibPlaybackSpeed(int playhandle,float speed);
	native public  void X2LibIPScan( int timeout);
	native public  int X2LibDisconnect(int playhandle);
	native public  int X2LibReconnect(int playhandle);
	native public  int X2LibExit();
	native public  int X2LibOnvifSetTime( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int year,int month,int day,int hour,int minute,int second,int exe);
	native public  int X2LibOnvifInfo( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io);
	native public  int X2LibH264ToYuvDecodeOpen( int channel_id);
	native public  int X2LibH264ToYuvDecodeClose( int channel_id);
	
	native public  int X2LibPtzUp( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibPtzDown( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibPtzLeft( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibPtzRight( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibPtzStop( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibPtzZoomIn( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibPtzZoomOut( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibPtzAuto( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibPtzStopAuto( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	
	
	native public  int X2LibPtzPreset1( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibPtzPreset2( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibPtzPreset3( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibPtzPreset4( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibDeviceIpcamDIDO( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibDeviceNvrDIDO( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibDeviceNvrDIDOForward( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int speed,int decode_io);
	native public  int X2LibPlaybackGetStartEndTime(int decode_id);	
	native public  int  X2LibSendAudio(byte[] data,int codec_id,int data_len,int ch);
		
	native public  int  X2LibPlaybackStartBackup(int playhandle ,int ch,int year,int month,int day,int hour,int min);
	
	native public  int  X2LibTutkP2PLive( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int  X2LibTutkP2PStop( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);	
	native public  int  X2LibTutkP2PPlaybackConnect( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);	
	native public  int  X2LibTutkP2PPlaybackGetMonList( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data, int iYear, int iMonth);	
	native public  int  X2LibTutkP2PPlaybackGetDayList( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data, int iYear, int iMonth, int iDay);	
	native public  int  X2LibTutkP2PPlaybackStart( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data, int iYear, int iMonth, int iDay, int iHour, int iMinute, int iSecond);	
	native public  int  X2LibTutkP2PPlaybackStop( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);	
	native public  int  X2LibTutkP2PPtzZoomIn( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int  X2LibTutkP2PPtzZoomOut( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);	
	native public  int  X2LibTutkP2PPtzStop( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);

	native public  int  X2LibTutkP2PLogout( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	
	native public  int  X2LibOpenMic( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int  X2LibCloseMic( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int  X2LibLiveDHD( String ip,int port, int ch,int sub,int tcp_or_udp,String user,String pwd,int decode_io,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);

	native public  int X2LibP2PConnect(String uid, int port, String id, String pwd ,int ch_no,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PReconnect(String uid, int port, String id, String pwd ,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PGetServer(String uid, String id, String pwd ,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PGetProfiles(String uid, String id, String pwd ,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPlayLive(String uid, int port, String id, String pwd ,int ch_no, int data_key,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PStopLive(String uid, String id, String pwd ,int playhandle,int ch_no);
	
	native public  int X2LibP2PLiveMjpeg(String uid, int port, String id, String pwd ,int data_key,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PGetNvrFilelistShortFormat(String uid, String id, String pwd ,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data,int ch_no, int start_time, int option);
	native public  int X2LibP2PPlayback(String uid, int port, String id, String pwd ,int ch_no, int sub, int start_year ,int start_month ,int start_day, int start_hh ,int start_min ,int start_sec);
	native public  int X2LibP2PLiveMjpegMulitCH(String uid, int port, String id, String pwd ,int ch_no, int data_key,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data,int []channel);
	native public  int X2LibP2PPlayLiveMulitCH(String uid, int port, String id, String pwd ,int option, int data_key,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data,int []channel);
	native public  int X2LibP2PStopLiveAndMjpegAll(String uid, String id, String pwd ,int option,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	
	native public  int X2LibP2PGetName(String uid, String id, String pwd ,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PGetFeature(String uid, String id, String pwd ,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	
	native public  int X2LibP2PPtzUp(String uid, String id, String pwd ,int playhandle,int speed,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPtzDown(String uid, String id, String pwd ,int playhandle,int speed,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPtzLeft(String uid, String id, String pwd ,int playhandle,int speed,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPtzRight(String uid, String id, String pwd ,int playhandle,int speed,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPtzPreset(String uid, String id, String pwd ,int playhandle,int channel,int preset,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
    native public  int X2LibP2PPtzAuto(String uid, String id, String pwd ,int playhandle,int preset,int speed,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
    native public  int X2LibP2PPtzZoomIn(String uid, String id, String pwd ,int playhandle,int speed,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPtzZoomOut(String uid, String id, String pwd ,int playhandle,int speed,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPtzAutoFocus(String uid, String id, String pwd ,int playhandle,int speed,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPtzRelayLow(String uid, String id, String pwd ,int playhandle,int relay,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPtzRelayHigh(String uid, String id, String pwd ,int playhandle,int relay,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);

	native public  int X2LibP2PAddAlarm(String uid, String id, String pwd ,int playhandle,int alarm_type,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	
	native public  int X2LibP2PDelAlarm(String uid, String id, String pwd ,int playhandle,int alarm_type,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	
	native public  int X2LibP2PGetAlarm(String uid, String id, String pwd ,int playhandle,int alarm_type,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPtzStop(String uid, String id, String pwd ,int playhandle,int speed,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PSendAudio(String uid, String id, String pwd ,int playhandle,int channel_id,byte[] data,int len,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	
	native public  int X2LibP2PPlaybackGetStartEndTime(String uid, String id, String pwd ,int playhandle,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	/**
	 * y_basedata receives the whole basedata value from X2_P2P_playback_mulit_ch, while the buffer
	 * arguments come from its remainder modulo 100.
	 */
	native public  int X2LibP2PPlaybackMulitCH(String uid, int port,String id ,String pwd, int ch_no ,  int y_basedata,int start_year , int start_month ,int start_day ,int start_hour ,int start_min ,int start_sec ,int[]channel_arry,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPlaybackPause( String uid,String id,String pwd ,int playhandle,int playback_key,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPlaybackStopAll( String uid,String id,String pwd ,int playhandle);
	native public  int X2LibP2PPlaybackPlaying( String uid,String id,String pwd ,int playhandle,int playback_key,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPlaybackFF( String uid,String id,String pwd ,int playhandle,int playback_key,int old_speed,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
	native public  int X2LibP2PPlaybackFR( String uid,String id,String pwd ,int playhandle,int playback_key,int old_speed,byte[] yuv_data,byte[]h264_data,byte[]audio_data,byte[]event_data);
}
