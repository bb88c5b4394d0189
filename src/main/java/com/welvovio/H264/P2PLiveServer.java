/*
 * Keeps one P2PLineID record per camera UID in P2P_lineID_list, each with its own 100-slot ring of
 * pending commands, and feeds those commands to x2_server one at a time. The live, name, feature,
 * PTZ, decoder and alarm helpers only enqueue, through the add_command family. A Handler tick
 * started by start() calls run_command about once a second. run_command takes the head slot of
 * every line, calls the matching x2_server method when the device type matches, and moves that
 * line's read pointer on. A line must exist first, made by connect_mulit_ch, set_connect_mulit_ch
 * or p2p_connect, and only a connect command is sent until its connect_flag is true; re_connect
 * rebuilds a line under command_lock, while get_profile, send_audio and live_and_mjpeg_stop call
 * x2_server directly.
 */
package com.welvovio.H264;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class P2PLiveServer {
	private final String TAG = "[P2PLiveServer]";
	Context ctx;
	/**
	 * True once init has built the line list; p2p_init clears it, and each connect method calls
	 * p2p_init whenever it is false.
	 */
	boolean init_flag;
	boolean video_new_status_flag;
	String PREF_INITINFO="LILIN_H264_INITINFO";
	/**
	 * Receives every device call made here; init sets it to null and only p2p_init assigns it, so
	 * p2p_init must have run before the timer dispatches anything.
	 */
	X2Server x2_server;
	/**
	 * Compared with a dispatched command's count: a count above 30 makes run_command rebuild the
	 * line through re_connect.
	 */
	final int RECONNECT_TIMEOUT=30;
	final int VIDEO_DATA=0;
	final int AUDIO_DATA=1;
	final int JPEG_DATA=2;
	final int MDRLOG_DATA=3;
	
	
	/**
	 * Size of each line's command ring and of CamID_list; read and write pointers wrap to 0 on
	 * reaching it, so a line holds at most 100 pending commands.
	 */
	final int COMMAND_LIST_SIZE=100;
	/**
	 * Codes stored in P2PCommandData.command_id and switched on in run_command; the PTZ and alarm
	 * codes start at 101.
	 */
	final int P2P_COMMAND_CONNECT=1;
	final int P2P_COMMAND_DISCONNECT=2;
	final int P2P_COMMAND_PLAY_MJPEG=3;
	final int P2P_COMMAND_PLAY_H264=4;
	final int P2P_COMMAND_STOP_H264_AND_MJPEG=5;
	final int P2P_COMMAND_PLAYBACK_H264=6;
	final int P2P_COMMAND_PLAYBACK_STOP=7;
	final int P2P_COMMAND_GET_NAME=8;
	final int P2P_COMMAND_GET_FEATURE=9;
	final int P2P_COMMAND_GET_PROFILE=10;
	final int P2P_COMMAND_H264_TO_YUV_OPEN=11;
	final int P2P_COMMAND_H264_TO_YUV_CLOSE=12;
	final int P2P_COMMAND_PTZ_UP=101; 
	final int P2P_COMMAND_PTZ_DOWN=102; 
	final int P2P_COMMAND_PTZ_LEFT=103; 
	final int P2P_COMMAND_PTZ_RIGHT=104; 
	final int P2P_COMMAND_PTZ_PRESET1=105;
	final int P2P_COMMAND_PTZ_PRESET2=106;
	final int P2P_COMMAND_PTZ_PRESET3=107;
	final int P2P_COMMAND_PTZ_PRESET4=108;
	final int P2P_COMMAND_PTZ_AUTO=109;
	final int P2P_COMMAND_PTZ_STOP=110;
	final int P2P_COMMAND_PTZ_ZOOMIN=111;
	final int P2P_COMMAND_PTZ_ZOOMOUT=112;
	final int P2P_COMMAND_PTZ_AUTOFOCUS=113;
	final int P2P_COMMAND_PTZ_RELAY_LOW=114;
	final int P2P_COMMAND_PTZ_RELAY_HIGH=115;
	final int P2P_COMMAND_ADD_ALARM=116;
	final int P2P_COMMAND_DEL_ALARM=117;
	final int P2P_COMMAND_GET_ALARM=118;
	
	final int P2P_STATUS_STOP=0;
	final int P2P_STATUS_MJPEG=1;
	final int P2P_STATUS_LIVE=2;
	final int P2P_STATUS_PLAYBACK=3;

	
	
	public final int C2C_REGISTERING=1;
	public final int C2C_REGISTER_AGAIN=2;
	public final int C2C_REGISTER_DONE=3;
	public final int C2C_REGISTER_FAIL=4;
	public final int C2C_OUTGOING_STATE=5;
	public final int C2C_OUTGOING_ERROR=6;
	public final int C2C_INCOMING_STATE=7;
	public final int C2C_INCOMING_ERROR=8;
	public final int C2C_REMOTE_RSP=9;
	public final int C2C_P2P_MODE=10;
	public final int C2C_RELAY_MODE=11;
	public final int C2C_RECV_404=12;
	public final int C2C_RECV_BUSY=13;
	public final int C2C_NOANSWER=14;
	public final int C2C_PACKET_LOSS=15;
	public final int C2C_CALL_TERMINATED=16;
	public final int C2C_CONNECT_TIMEOUT=17;
	public final int C2C_LAN_SCAN_TIMEOUT=18;
	public final int C2C_LAN_SCAN_ERROR=19;
	public final int C2C_COMMAND_MESSAGE=20;
	public final int C2C_COMMAND_ERROR=21;
	public final int C2C_COMMAND_ACK=22;
	public final int C2C_QOS_LEVEL_DOWN=23;
	public final int C2C_QOS_LEVEL_UP=24;
	public final int C2C_LOGOUT_BY_SVR=25;
	public final int C2C_RELEASE_DONE=26;
	public final int C2C_RELEASE_FAIL=27;
	public final int C2C_RECV_ALERT=28;
	public final int C2C_SETUP_DONE=29;
	public final int C2C_SETUP_ERROR=30;
	public final int C2C_RECV_4XX=31;
	public final int C2C_ARDT_DONE=32;
	public final int C2C_ARDT_FAIL=33;
	public final int C2C_RELEASE_REQ=34;
	public final int C2C_ARDT_REQ=35;
	public final int C2C_REQ_CANCELED=36;
	public final int C2C_INFO_MSG=37;
	public final int C2C_INFO_ACK=38;
	public final int C2C_BYTE_MESSAGE=39;
	public final int C2C_BYTE_ERROR=40;
	public final int C2C_BYTE_ACK=41;
	public final int C2C_CONNECT_STATE=42;
	public final int C2C_CONNECT_ERROR=43;
	public final int C2C_CONNECT_P2P=44;
	public final int C2C_CONNECT_RELAY=45;
	public final int C2C_NOTIFY_DONE=46;
	public final int C2C_NOTIFY_ERROR=47;
	public final int C2C_SERVICE_READY=48;
	public final int C2C_COMMAND_PROCESS=49;
	public final int C2C_BYTE_PROCESS=50;
	public final int C2C_LOGOUT_DONE=51;
	public final int C2C_LOGOUT_FAIL=52;
	public final int C2C_INFO_ERROR=53;
	public final int C2C_INCOMING_DETECTED=54;
	public final int C2C_RELAY_TO_P2P_DONE=55;
	public final int C2C_RELAY_TO_P2P_FAIL=56;
	
	public final int C2C_SUCCESS=0;
	public final int C2C_ERROR_OCCUR=1;
	public final int C2C_UNAUTHORIZED=2;
	public final int C2C_INVALID_ACCOUNT=3;
	public final int C2C_SRV_DISCONNECT=4;
	public final int C2C_SRV_NO_RESP=5;
	public final int C2C_NEED_AUTH=6;
	public final int C2C_PROCESSING=7;
	public final int C2C_REMOTE_BUSY=8;
	public final int C2C_REMOTE_UNREACHED=9;
	public final int C2C_REMOTE_NO_RESP=10;
	public final int C2C_LOCAL_BUSY=11;
	public final int C2C_MESSAGE_TOO_LARGE=12;
	public final int C2C_FORBIDDEN=13;
	public final int C2C_TIMEOUT=14;
	public final int C2C_RELAY_FAIL=15;
	public final int C2C_RELAY_NO_RESP=16;
	public final int C2C_UNAVAILABLE=17;
	public final int C2C_INVALID_ARGS=18;
	public final int C2C_INVALID_STATE=19;
	public final int C2C_SOCKET_ERROR=20;
	public final int C2C_STARTUP_FAIL=21;
	public final int C2C_GET_INFO_FAIL=22;
	public final int C2C_NOT_ALLOWED=23;
	public final int C2C_BAD_FORMAT=24;
	public final int C2C_OUT_OF_MEMORY=25;
	public final int C2C_INVALID_FRAME=26;
	public final int C2C_BUFFER_OVERFLOW=27;
	public final int C2C_REDIRECT=28;
	public final int C2C_OP_DENIED=29;
	public final int C2C_NO_RESOURCE=30;
	public final int C2C_SVR_FAIL=31;
	public final int C2C_TRYING=32;
	public final int C2C_OP_PENDING=33;
	public final int C2C_PENDING_TIMEOUT=34;
	
	
	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * constructs P2PLiveServer, and CommandTimer and run_command run on that thread.
	 */
	private Handler command_timer=new Handler();
	/**
	 * Searched linearly by UID in get_lind_id; lines are appended by the connect methods and
	 * removed by del_connect.
	 */
	public P2PLineIDLinkedList P2P_lineID_list = null;
	/**
	 * Indexed by cmd_id: run_command copies each dispatched command into the slot for its id when
	 * that id is 0 to 99.
	 */
	P2PCommandData CamID_list[];
	/**
	 * Last id handed out by get_cmd_id; connect_mulit_ch and p2p_connect pass its current value
	 * without advancing it.
	 */
	int cmd_id;
	public P2PLiveServer(){
		// Allocated before init because init fills every slot of this array.
		CamID_list=new P2PCommandData[COMMAND_LIST_SIZE]; 
		init();
	}
	public void set_ctx(Context ctx){
		this.ctx=ctx;
	}
	/**
	 * Runs only while init_flag is false: builds a new empty line list, fills every CamID_list
	 * slot, resets cmd_id and clears command_lock. It also sets x2_server to null, so p2p_init has
	 * to come after any call to init.
	 */
	void init(){
		if (!init_flag){
			init_flag=true;
			P2P_lineID_list = new P2PLineIDLinkedList();
			x2_server=null;
			command_lock=false;
			video_new_status_flag=false;
			
			for(int i=0;i<COMMAND_LIST_SIZE;i++){
				CamID_list[i]=new P2PCommandData();
			}
			cmd_id=0;
		}
	}
	/**
	 * Stores the device server and clears init_flag; the connect methods call it with the current
	 * x2_server whenever init_flag is false, which stores the same server again.
	 */
	void p2p_init(X2Server x2_server){
		Log.d(TAG,"############p2p_init");
		this.x2_server=x2_server;
		init_flag=false;
	}
	
	
	// Polls the command queues once a second and runs them when any line has pending commands
	private Runnable CommandTimer = new Runnable() {
		public void run() {		
			// While re_connect or del_connect hold the lock no command is sent on this tick, but
			// the repost at the end still happens, so dispatch resumes once the lock is cleared.
			if (!command_lock){
				int cnt=0;
				// Stops at the first line with a pending command; run_command then walks all lines
				// itself.
				for(int line_index=0;line_index<P2P_lineID_list.length();line_index++){
					P2PLineID line= P2P_lineID_list.get(line_index);
					int index=line.command_count;
					int read_pointer;
					for(int i=0;i<line.command_count;i++){
						read_pointer = (line.command_read_pointer + i) % COMMAND_LIST_SIZE ;
						line.command_buffer_list.get(read_pointer);
					}
					if (line.command_count>0){
						cnt=1;
						break;
					}
				}
				
				if (cnt!=0){
					run_command();
				}
			}
			
			// Reposting at the end keeps the tick going every 1000 ms until stop removes it.
			command_timer.postDelayed(this, 1000);
		}
	};
	
	public void start(){
		// Removing any pending post first means repeated start calls leave one tick running rather
		// than several.
		command_timer.removeCallbacks(CommandTimer);
		command_timer.postDelayed(CommandTimer, 1000);
	}
	public void stop(){
		command_timer.removeCallbacks(CommandTimer);
	}
	
	//#################################task###################################
	boolean command_lock;
	/**
	 * Handles at most the head slot of each line per call, so with the one-second tick each line
	 * sends about one command per second. A slot is taken only when flag is true and step is 0.
	 * After the x2_server call it is consumed: flag is cleared, which frees the slot for
	 * add_command, step becomes 2, the read pointer moves on with wrap at 100 and command_count
	 * drops by one.
	 */
	void run_command(){
		int read_pointer;
		for(int line_index=0;line_index<P2P_lineID_list.length();line_index++){
			P2PLineID line= P2P_lineID_list.get(line_index);
			read_pointer=line.command_read_pointer;
			P2PCommandData data= line.command_buffer_list.get(read_pointer);
			// A slot whose UID is negative has nothing to run, so this line is skipped for this
			// pass.
			if (data.UID<0){
				continue;
			}
			// The slot's UID picks the line whose url, credentials and decode_id go to x2_server;
			// add_command fills it with the UID it looked the line up by.
			P2PLineID p2p_data=get_lind_id(data.UID);
			if(p2p_data==null){
				continue;
			}else if (!p2p_data.connect_flag ){
				if(data.flag && data.step==0 && data.command_id==P2P_COMMAND_CONNECT ){	
					if (data.UID>=0 ){
						// Only device_type 3 gets a connect call, but the command is consumed for
						// every device type.
						if(p2p_data.device_type==3){
							data.step=1;
							x2_server.X2_P2P_connect(p2p_data.url,p2p_data.channel,p2p_data.username,
									p2p_data.password,p2p_data.video_mode,p2p_data.decode_id,p2p_data.callback_id);	
						}
						// Records the command under its cmd_id; ids outside 0 to 99 are still sent
						// but not recorded.
						if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
							CamID_list[data.cmd_id].set(data);
						}
						data.flag=false;
						data.step=2;
						// The read pointer moves from 99 to 100 and is then reset to 0, keeping it
						// inside the ring.
						line.command_read_pointer+=1;
						if (line.command_read_pointer>=COMMAND_LIST_SIZE){
							line.command_read_pointer=0;
						}
						line.command_count-=1;
						
						// re_connect removes this line from the list and appends a new one, so the
						// loop over lines stops right after it.
						if (data.count>RECONNECT_TIMEOUT){
							re_connect(line.UID);
							break;
						}

					}
					// a connect command ends this pass
					break;
				}
			 }else{
					if(data.flag && data.step==0){
						p2p_data.channel=data.channel;
						switch(data.command_id){
						case P2P_COMMAND_PLAY_H264:
							if (data.UID>=0 ){
								// For device types other than 3, the command is consumed with no
								// call, as in the other cases.
								if(p2p_data.device_type==3){
									data.step=1;
									// Channel i is marked for live play only when both
									// profile_flag[i] and channel_list[i] are 1; for example
									// channel_list {1,1,0,…} with profile_flag {1,0,1,…} gives
									// {1,0,0,…}.
									int[] live_channel_list=new int[32];
									for (int i=0;i<32;i++){
										if (p2p_data.profile_flag[i]==1 && p2p_data.channel_list[i]==1){
											live_channel_list[i]=1;
										}else{
											live_channel_list[i]=0;
										}
									}
									// The multi-channel call gets the whole 32-entry mask together
									// with the line's current channel.
									x2_server.X2_P2P_play_live_mulit_ch(p2p_data.url,p2p_data.channel,p2p_data.username,
											p2p_data.password,p2p_data.video_mode,p2p_data.decode_id,live_channel_list);
								}	
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
								// The count is the value passed to add_command (0 from live_start);
								// one above RECONNECT_TIMEOUT rebuilds the line.
								if (data.count>RECONNECT_TIMEOUT){
									re_connect(line.UID);
								}
								
							}
							break;
							
						case P2P_COMMAND_PLAY_MJPEG:
							if (data.UID>=0 ){
								// MJPEG play is taken only after set_profile has set
								// p2p_profile_flag; before that the slot stays at the head and is
								// tried again on each tick.
								if (p2p_data.p2p_profile_flag ){
									if(p2p_data.device_type==3){
										data.step=1;
										// Unlike the live mask, each entry keeps the channel_list
										// value rather than 1, and only where both channel_list
										// and profile_flag are nonzero; channel_list[4]=2 with
										// profile_flag[4]=1 gives 2, with profile_flag[4]=0 gives
										// 0.
										int[] mjpeg_channel_list=new int[32];	
										for (int i=0;i<32;i++){
											mjpeg_channel_list[i]=0;
										}
										for (int i=0;i<32;i++){
											if( p2p_data.channel_list[i]!=0 && p2p_data.profile_flag[i]!=0){
												mjpeg_channel_list[i]=p2p_data.channel_list[i];
											}
										}
										for ( int i=0;i<32;i++){
										}
										x2_server.X2_P2P_live_mjpeg_mulit_ch(p2p_data.url,p2p_data.channel,p2p_data.username,
												p2p_data.password,p2p_data.video_mode,p2p_data.decode_id,mjpeg_channel_list);
									}
									if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
										CamID_list[data.cmd_id].set(data);
									}
									data.flag=false;
									data.step=2;
									line.command_read_pointer+=1;
									if (line.command_read_pointer>=COMMAND_LIST_SIZE){
										line.command_read_pointer=0;
									}
									line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}
								}
							}
							break;
						case P2P_COMMAND_STOP_H264_AND_MJPEG:
							// Stops live and MJPEG for the whole device, so the channel restored
							// from the slot is not passed on.
							if (data.UID>=0 ){
									if(p2p_data.device_type==3){
										data.step=1;
										x2_server.X2_P2P_stop_live_and_mjpeg_all(p2p_data.url,p2p_data.username,
												p2p_data.password,p2p_data.decode_id);
									}
									if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
										CamID_list[data.cmd_id].set(data);
									}
									data.flag=false;
									data.step=2;
									line.command_read_pointer+=1;
									if (line.command_read_pointer>=COMMAND_LIST_SIZE){
										line.command_read_pointer=0;
									}
									line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}
							}
							break;
						case P2P_COMMAND_PLAYBACK_STOP:
							break;
						case P2P_COMMAND_DISCONNECT:
							break;
						case P2P_COMMAND_GET_NAME:
							// Name, feature and profile requests pass only the device address,
							// credentials and decode_id, not the channel.
							if (data.UID>=0){
								if(p2p_data.device_type==3){
									data.step=1;
									x2_server.X2_P2P_get_name(p2p_data.url,p2p_data.username,
											p2p_data.password,p2p_data.decode_id);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}
							}
							break;
						case P2P_COMMAND_GET_FEATURE:
							if (data.UID>=0){
								
								if(p2p_data.device_type==3){
									data.step=1;
									x2_server.X2_P2P_get_feature(p2p_data.url, p2p_data.username, p2p_data.password,p2p_data.decode_id);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}
							}
							break;
						case P2P_COMMAND_GET_PROFILE:
						   if (data.UID>=0){
							    if(p2p_data.device_type==3){
								    data.step=1;
								    x2_server.X2_P2P_get_profiles(p2p_data.url,p2p_data.username,
											p2p_data.password,p2p_data.decode_id);
							     }
							if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
								CamID_list[data.cmd_id].set(data);
							}
							data.flag=false;
							data.step=2;
							line.command_read_pointer+=1;
							if (line.command_read_pointer>=COMMAND_LIST_SIZE){
								line.command_read_pointer=0;
							}
							line.command_count-=1;
								if (data.count>RECONNECT_TIMEOUT){
									re_connect(line.UID);
								}
						 }
						   break;
						case P2P_COMMAND_H264_TO_YUV_OPEN:
							   // The decoder open and close calls run for device types 0 to 3, not
							   // only 3, and take only decode_id.
							   if (data.UID>=0){
								    if(p2p_data.device_type==0
								    		||p2p_data.device_type==1
								    		||p2p_data.device_type==2
								    		||p2p_data.device_type==3){
									    data.step=1;
									    x2_server.X2_h264_to_yuv_decode_open(p2p_data.decode_id);
								     }
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}
							 }
							   break;
						case P2P_COMMAND_H264_TO_YUV_CLOSE:
							if (data.UID>=0){
								    if(p2p_data.device_type==0
								    		||p2p_data.device_type==1
								    		||p2p_data.device_type==2
									    	||p2p_data.device_type==3){
									    data.step=1;
									      x2_server.X2_h264_to_yuv_decode_close(p2p_data.decode_id);
								     }
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}
							 }
							break;
						case P2P_COMMAND_PTZ_UP:
							// Each PTZ case has the same shape: for device_type 3 it passes the
							// channel restored from the slot, then consumes the slot for every
							// device type.
							if (data.UID>=0){
							    if(p2p_data.device_type==3	){
									data.step=1;
									x2_server.X2_P2P_ptz_up(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}
							 }
							break;
						case P2P_COMMAND_PTZ_DOWN:
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3){	
									data.step=1;
									x2_server.X2_P2P_ptz_down(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;
						case P2P_COMMAND_PTZ_LEFT:
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3	){	
									data.step=1;
									x2_server.X2_P2P_ptz_left(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;
						case P2P_COMMAND_PTZ_RIGHT:
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3	){
									data.step=1;
									x2_server.X2_P2P_ptz_right(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;
						case P2P_COMMAND_PTZ_PRESET1:
							// The four preset cases call the same method and differ only in the
							// preset number, 1 to 4.
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3	){
									data.step=1;
									x2_server.X2_P2P_ptz_preset(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel,1);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;
						case P2P_COMMAND_PTZ_PRESET2:
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3	){
									data.step=1;
									x2_server.X2_P2P_ptz_preset(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel,2);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;
						case P2P_COMMAND_PTZ_PRESET3:
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3	){
									data.step=1;
									x2_server.X2_P2P_ptz_preset(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel,3);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;
						case P2P_COMMAND_PTZ_PRESET4:
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3	){
									data.step=1;
									x2_server.X2_P2P_ptz_preset(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel,4);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;
						case P2P_COMMAND_PTZ_AUTO:
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3	){
									data.step=1;
									// The line's auto_flag is passed to the server as 1 for true
									// and 0 for false.
									int qq=p2p_data.auto_flag?1:0;
									x2_server.X2_P2P_ptz_auto(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel,qq);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;
						case P2P_COMMAND_PTZ_STOP:
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3	){
									data.step=1;
									x2_server.X2_P2P_ptz_stop(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;	
						case P2P_COMMAND_PTZ_ZOOMIN:
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3	){
									data.step=1;
									x2_server.X2_P2P_ptz_zoomin(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;
						case P2P_COMMAND_PTZ_ZOOMOUT:
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3	){
									data.step=1;
									x2_server.X2_P2P_ptz_zoomout(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;
						case P2P_COMMAND_PTZ_AUTOFOCUS:
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3	){
									data.step=1;
									x2_server.X2_P2P_ptz_autofocus(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;
						case P2P_COMMAND_PTZ_RELAY_LOW:
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3	){
									data.step=1;
									x2_server.X2_P2P_ptz_relay_low(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;
						case P2P_COMMAND_PTZ_RELAY_HIGH:
							if (data.UID>=0 ){
							    if(p2p_data.device_type==3	){
									data.step=1;
									x2_server.X2_P2P_ptz_relay_high(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel);
								}
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}

							}
							break;
						case P2P_COMMAND_ADD_ALARM:
							// Alarm add, delete and get pass the line's callback_id, which
							// connect_mulit_ch sets and re_connect carries over to the rebuilt
							// line.
							if (data.UID>=0){
								   
								    if(p2p_data.device_type==3	){
								    	data.step=1;
									x2_server.X2_P2P_add_alarm(p2p_data.url,p2p_data.username,p2p_data.password,
											p2p_data.decode_id,p2p_data.channel,p2p_data.callback_id);
								     }
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}
							 }
							
							break;
							
						case P2P_COMMAND_DEL_ALARM:
							if (data.UID>=0){
								
								    if(p2p_data.device_type==3	){
									    data.step=1;
									    x2_server.X2_P2P_del_alarm(p2p_data.url,p2p_data.username,p2p_data.password,
												p2p_data.decode_id,p2p_data.channel,p2p_data.callback_id);
								     }
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}
							 }
							break;

						case P2P_COMMAND_GET_ALARM:
							if (data.UID>=0){
								
								    if(p2p_data.device_type==3	){
									    data.step=1;
									    x2_server.X2_P2P_get_alarm(p2p_data.url,p2p_data.username,p2p_data.password,
												p2p_data.decode_id,p2p_data.channel,p2p_data.callback_id);
								     }
								if (data.cmd_id>=0 && data.cmd_id<COMMAND_LIST_SIZE){
									CamID_list[data.cmd_id].set(data);
								}
								data.flag=false;
								data.step=2;
								line.command_read_pointer+=1;
								if (line.command_read_pointer>=COMMAND_LIST_SIZE){
									line.command_read_pointer=0;
								}
								line.command_count-=1;
									if (data.count>RECONNECT_TIMEOUT){
										re_connect(line.UID);
									}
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
	 * Public so callers can pause the tick's dispatch; queued commands are kept and wait until
	 * command_unlock.
	 */
	public void command_lock(){
		command_lock=true;
	}
	public void command_unlock(){
		command_lock=false;
	}
	
	/**
	 * Pre-increments, so ids run 1, 2, …, 100 and then 0; run_command records only ids 0 to 99 in
	 * CamID_list.
	 */
	int get_cmd_id(){
		cmd_id++;
		if (cmd_id>COMMAND_LIST_SIZE){
			cmd_id=0;
		}
		return cmd_id;
	}
	
	/**
	 * Linear search returning the first line with this UID, or null when none matches; it logs the
	 * list length and every UID it passes.
	 */
	P2PLineID get_lind_id(int UID){ 
		P2PLineID line = null ;
		Log.d(TAG,"###### P2P_lineID_list.length() "+P2P_lineID_list.length());
		for(int i=0;i<P2P_lineID_list.length();i++){
			line = P2P_lineID_list.get(i);
			Log.d(TAG,"###### get_lind_id "+line.UID);
			if(line==null){
				continue;
			}else{
				if(line.UID==UID){
					return line;
				}
			}
		}
		return null;
	}
	int add_command(int command_id,int UID,int count,int cmd_id){
		// Enqueues with speed 0 and keeps the line's current channel.
		return add_command_speed(command_id,UID,count,cmd_id,0);
	}
	/**
	 * Writes into the slot at the line's write pointer only if that slot's flag is clear, so when
	 * 100 commands are already pending the pointer has come round to a slot still in use and
	 * nothing is queued. Returns the slot index, or -1 when the UID has no line or the slot is
	 * busy.
	 */
	int add_command_speed(int command_id,int UID,int count,int cmd_id,int speed){
		int index=-1;
		P2PLineID line = get_lind_id(UID); 
		if(line!=null){
			P2PCommandData data= line.command_buffer_list.get(line.command_write_pointer);
			
			if (!data.flag){
				index=line.command_write_pointer;
				data.command_id=command_id;
				data.UID=UID;
				data.flag=true;
				data.step=0;
				data.cmd_id=cmd_id;
				data.count=count;
				// The slot takes whatever channel the line holds now, which is the channel of the
				// last command sent or queued with one.
				data.channel=line.channel;
				// speed is kept on the line, not in the slot, so the latest enqueue sets it for
				// every command still waiting.
				line.speed=speed;
				line.command_write_pointer+=1;
				// Writing slot 99 moves the pointer to 100, which is reset to 0.
				if (line.command_write_pointer>= COMMAND_LIST_SIZE){
					line.command_write_pointer=0;
				}
				line.command_count+=1;
			}
		}
		
		return index;
	}
	/**
	 * Same ring write as add_command_speed, but the channel comes from the caller and the line's
	 * speed is left as it was.
	 */
	int add_command(int command_id,int UID,int count,int cmd_id,int channel){
		int index=-1;
		P2PLineID line = get_lind_id(UID); 
		if(line!=null){
			P2PCommandData data= line.command_buffer_list.get(line.command_write_pointer);
			
			if (!data.flag){
				index=line.command_write_pointer;
				data.command_id=command_id;
				data.UID=UID;
				data.flag=true;
				data.step=0;
				data.cmd_id=cmd_id;
				data.count=count;
				// The slot keeps its channel, and run_command puts it back on the line when it
				// sends the command, so ptz_up on channel 1 and then on channel 2 reach both.
				data.channel=channel;
				line.channel=channel;
				line.command_write_pointer+=1;
				if (line.command_write_pointer>= COMMAND_LIST_SIZE){
					line.command_write_pointer=0;
				}
				line.command_count+=1;
		}
	}
		
	return index;
}
	/**
	 * Ring write with a caller channel that also stores auto_flag on the line for
	 * P2P_COMMAND_PTZ_AUTO; returns the slot index or -1.
	 */
	int add_command_auto(int command_id,int UID,int count,int cmd_id,int channel,boolean auto_flag){
		int index=-1;
		P2PLineID line = get_lind_id(UID); 
		if(line!=null){
			P2PCommandData data= line.command_buffer_list.get(line.command_write_pointer);
			
			if (!data.flag){
				index=line.command_write_pointer;
				data.command_id=command_id;
				data.UID=UID;
				data.flag=true;
				data.step=0;
				data.cmd_id=cmd_id;
				data.count=count;
				data.channel=channel;
				line.channel=channel;
				// Unlike channel, auto_flag is read from the line at dispatch time, so a later
				// enqueue overrides it for any PTZ_AUTO still waiting.
				line.auto_flag=auto_flag;
				line.command_write_pointer+=1;
				if (line.command_write_pointer>= COMMAND_LIST_SIZE){
					line.command_write_pointer=0;
				}
				line.command_count+=1;
		}
	}
			
		return index;
	}
	/**
	 * Ring write with a caller channel that also stores token on the line, replacing any earlier
	 * token; returns the slot index or -1.
	 */
	int add_command_token(int command_id,int UID,int count,int cmd_id,int channel,String token){
		int index=-1;
		P2PLineID line = get_lind_id(UID); 
		if(line!=null){
			P2PCommandData data= line.command_buffer_list.get(line.command_write_pointer);
			
			if (!data.flag){
				index=line.command_write_pointer;
				data.command_id=command_id;
				data.UID=UID;
				data.flag=true;
				data.step=0;
				data.cmd_id=cmd_id;
				data.count=count;
				data.channel=channel;
				line.channel=channel;
				line.token=token;
				line.command_write_pointer+=1;
				if (line.command_write_pointer>= COMMAND_LIST_SIZE){
					line.command_write_pointer=0;
				}
				line.command_count+=1;
			}
		}
			
		return index;
	}
	/**
	 * Registers a line already marked connected and queues no connect command, so commands queued
	 * for it are sent from the next tick. An existing line for the UID is reused, reconnected
	 * first if it is not connected, and its stored settings are not updated from the arguments.
	 */
	public void set_connect_mulit_ch(int UID,String url,int http_port,int onvif_port,int video_port,
			String username,String password,int channel,int video_mode,int decode_id,int device_type,
			boolean speaker_eanble_flag,boolean video_ff_eanble_flag,int[] channel_list){
		int index=-1;
		for(int line_index=0;line_index<P2P_lineID_list.length();line_index++){
			P2PLineID p2p_data= P2P_lineID_list.get(line_index);
			if(p2p_data==null){
				continue;
			}else{
				if(p2p_data.UID==UID){
					// The first line with a matching UID wins; later duplicates are never reached.
					index=line_index;
					if (!p2p_data.connect_flag){
						re_connect(UID);
					}
					break;
				}
			}		
		}
		if(index==-1){
			if(!init_flag){
				p2p_init(x2_server);
			}
			P2PLineID p2p_data= new P2PLineID();
			p2p_data.UID=UID;
			p2p_data.url=url;
			p2p_data.http_port=http_port;
			p2p_data.onvif_port=onvif_port;
			p2p_data.video_port=video_port;
			p2p_data.username=username;
			p2p_data.password=password;
			p2p_data.channel=channel;
			p2p_data.video_mode=video_mode;
			p2p_data.decode_id=decode_id;
			p2p_data.device_type=device_type;
			p2p_data.speaker_eanble_flag=speaker_eanble_flag;
			p2p_data.video_ff_eanble_flag=video_ff_eanble_flag;
			p2p_data.callback_id=0;
			// channel_list must hold at least 32 entries; a shorter array throws
			// ArrayIndexOutOfBoundsException here, before the line is added to the list.
			for (int a=0;a<32;a++){
				p2p_data.channel_list[a]=channel_list[a];
			}
			P2P_lineID_list.add_last(p2p_data);
			// connect_flag is set after add_last, so run_command treats this line as connected
			// from its first tick.
			p2p_data.connect_flag = true ; 
		}
	}
	/**
	 * Same as the next overload with callback_id 0.
	 */
	public void connect_mulit_ch(int UID,String url,int http_port,int onvif_port,int video_port,
			String username,String password,int channel,int video_mode,int decode_id,int device_type,
			boolean speaker_eanble_flag,boolean video_ff_eanble_flag,int[] channel_list){
		connect_mulit_ch(UID, url, http_port,onvif_port, video_port,username, password,channel, video_mode, decode_id,
				device_type, speaker_eanble_flag, video_ff_eanble_flag, channel_list,0);
	}
	/**
	 * Adds a line for a new UID and queues P2P_COMMAND_CONNECT for it with count 0; connect_flag
	 * is not set here, so later commands wait at the head until it is. For an existing UID it only
	 * reconnects a line that is not connected.
	 */
	public void connect_mulit_ch(int UID,String url,int http_port,int onvif_port,int video_port,
			String username,String password,int channel,int video_mode,int decode_id,int device_type,
			boolean speaker_eanble_flag,boolean video_ff_eanble_flag,int[] channel_list,int callback_id){
		int index=-1;
		for(int line_index=0;line_index<P2P_lineID_list.length();line_index++){
			P2PLineID p2p_data= P2P_lineID_list.get(line_index);
			if(p2p_data==null){
				continue;
			}else{
				if(p2p_data.UID==UID){
					index=line_index;
					if (!p2p_data.connect_flag){
						re_connect(UID);
					}
					break;
				}
			}		
		}
		if(index==-1){
			if(!init_flag){
				p2p_init(x2_server);
			}
			P2PLineID p2p_data= new P2PLineID();
			p2p_data.UID=UID;
			p2p_data.url=url;
			p2p_data.http_port=http_port;
			p2p_data.onvif_port=onvif_port;
			p2p_data.video_port=video_port;
			p2p_data.username=username;
			p2p_data.password=password;
			p2p_data.channel=channel;
			p2p_data.video_mode=video_mode;
			p2p_data.decode_id=decode_id;
			p2p_data.device_type=device_type;
			p2p_data.speaker_eanble_flag=speaker_eanble_flag;
			p2p_data.video_ff_eanble_flag=video_ff_eanble_flag;
			p2p_data.callback_id=callback_id;
			for (int a=0;a<32;a++){
				p2p_data.channel_list[a]=channel_list[a];
			}
			P2P_lineID_list.add_last(p2p_data);
			// cmd_id is passed as it stands, without get_cmd_id, so the connect carries the id of
			// the last command given one.
			add_command(P2P_COMMAND_CONNECT,UID,0,cmd_id);
		}
	}
	
	/**
	 * re_connect_flag is set on the old line and not cleared, so a second call for that same line
	 * object does nothing. Commands still waiting in the old line's ring are no longer reached
	 * once that line leaves the list.
	 */
	void re_connect(int UID){
		
		P2PLineID p2p_lineID= get_lind_id(UID);
		if (p2p_lineID!=null){
			if (!p2p_lineID.re_connect_flag){
				p2p_lineID.re_connect_flag=true;
				command_lock();
				// Settings are copied first because p2p_disconnect removes this line from the
				// list. callback_id, channel_list and the profile flags are carried over to the
				// new line after p2p_connect.
				P2PLineID data= new P2PLineID();
				data.UID=p2p_lineID.UID;
				data.url= p2p_lineID.url;
				data.http_port= p2p_lineID.http_port;
				data.onvif_port= p2p_lineID.onvif_port;
				data.video_port=p2p_lineID.video_port;
				data.username=p2p_lineID.username;
				data.password=p2p_lineID.password;
				data.channel=p2p_lineID.channel;
				data.video_mode=p2p_lineID.video_mode;
				data.decode_id=p2p_lineID.decode_id;
				data.device_type=p2p_lineID.device_type;
				data.speaker_eanble_flag=p2p_lineID.speaker_eanble_flag;
				data.video_ff_eanble_flag=p2p_lineID.video_ff_eanble_flag;
				UID=p2p_lineID.UID;
				// The disconnect must come first, because p2p_connect reuses an existing line with
				// this UID instead of adding a new one.
				p2p_disconnect(UID);
				p2p_connect(UID,data.url,data.http_port,data.onvif_port,data.video_port,data.username,
						 data.password, data.channel,data.video_mode, data.decode_id,data.device_type,
						 data.speaker_eanble_flag, data.video_ff_eanble_flag);
				// Looked up again because the new line is a different object from p2p_lineID.
				P2PLineID new_line=get_lind_id(UID);
				if (new_line!=null){
					new_line.callback_id=p2p_lineID.callback_id;
					for (int a=0;a<32;a++){
						new_line.channel_list[a]=p2p_lineID.channel_list[a];
						new_line.profile_flag[a]=p2p_lineID.profile_flag[a];
						new_line.h264_sd_profile_flag[a]=p2p_lineID.h264_sd_profile_flag[a];
						new_line.h264_hd_profile_flag[a]=p2p_lineID.h264_hd_profile_flag[a];
					}
					new_line.p2p_profile_flag=p2p_lineID.p2p_profile_flag;
				}
				int p2p_status=p2p_lineID.p2p_now_status;
				command_unlock();
			}
		}
	}
	/**
	 * Like connect_mulit_ch, but callback_id and channel_list are left as a new P2PLineID has
	 * them; re_connect copies them over afterwards.
	 */
	void p2p_connect(int UID,String url,int http_port,int onvif_port,int video_port,
			String username,String password,int channel,int video_mode,int decode_id,int device_type,
			boolean speaker_eanble_flag,boolean video_ff_eanble_flag){
		int index=-1;
		for(int line_index=0;line_index<P2P_lineID_list.length();line_index++){
			P2PLineID p2p_data= P2P_lineID_list.get(line_index);
			if(p2p_data==null){
				continue;
			}else{
				if(p2p_data.UID==UID){
					index=line_index;
					if (!p2p_data.connect_flag){
						re_connect(UID);
					}
					break;
				}
			}		
		}
		if(index==-1){
			if(!init_flag){
				p2p_init(x2_server);
			}
			P2PLineID p2p_data= new P2PLineID();
			p2p_data.UID=UID;
			p2p_data.url=url;
			p2p_data.http_port=http_port;
			p2p_data.onvif_port=onvif_port;
			p2p_data.video_port=video_port;
			p2p_data.username=username;
			p2p_data.password=password;
			p2p_data.channel=channel;
			p2p_data.video_mode=video_mode;
			p2p_data.decode_id=decode_id;
			p2p_data.device_type=device_type;
			p2p_data.speaker_eanble_flag=speaker_eanble_flag;
			p2p_data.video_ff_eanble_flag=video_ff_eanble_flag;
			P2P_lineID_list.add_last(p2p_data);
			add_command(P2P_COMMAND_CONNECT,UID,0,cmd_id);
		}
	}
	
	/**
	 * Sent straight to x2_server rather than queued, and only for device_type 3.
	 */
	void live_and_mjpeg_stop(int UID){
		P2PLineID p2p_data= get_lind_id(UID);
		if(p2p_data==null){
			return ;
		}
		if(p2p_data.device_type==3){
			x2_server.X2_P2P_stop_live_and_mjpeg_all(p2p_data.url,
					p2p_data.username,p2p_data.password,p2p_data.decode_id);
		}
	}
	/**
	 * The server disconnect and the connect_flag reset happen only for device_type 3, but the line
	 * is removed from the list for every device type.
	 */
	void p2p_disconnect(int UID){
		P2PLineID p2p_data=get_lind_id(UID);
		if(p2p_data!=null){
			if(p2p_data.device_type==3){
				x2_server.X2_disconnect(p2p_data.decode_id);
				p2p_data.connect_flag=false;  
			}
			del_connect(UID);
		}
	}
	
	/**
	 * Removes the first line with this UID while command_lock is held, so the tick does not
	 * dispatch while the list changes.
	 */
	void del_connect(int UID){

		command_lock();
		for (int i=0;i<P2P_lineID_list.length();i++){
			 P2PLineID p2p_data= P2P_lineID_list.get(i);
			 if(p2p_data==null){
			 	continue;
			 }else{
				 if( p2p_data.UID==UID){
				 	P2P_lineID_list.del(i);
				 	break;
				 }
				 
			 }		
		}
		command_unlock();
	}
	
	void live_start(int UID,int channel){
		// Queues live play with count 0 and the caller's channel, which run_command restores onto
		// the line before the call.
		add_command(P2P_COMMAND_PLAY_H264,UID,0,get_cmd_id(),channel);
	}
	
	
	

	void mjpeg_start_all(int UID){ 
		// Uses the line's current channel; the command waits until set_profile has run.
		add_command(P2P_COMMAND_PLAY_MJPEG,UID,0,get_cmd_id());
	}
	
	
	void get_profile(int UID){ 
		// Advances cmd_id but calls x2_server at once, for any device type, instead of queuing
		// P2P_COMMAND_GET_PROFILE.
		get_cmd_id();
		P2PLineID p2p_data= get_lind_id(UID);
		if(p2p_data!=null){
			x2_server.X2_P2P_get_profiles(p2p_data.url,p2p_data.username,p2p_data.password,p2p_data.decode_id);
		}

	}
	
	void get_name(int UID){ 
		// Name and feature requests are queued with count 0 and a fresh cmd id.
		add_command(P2P_COMMAND_GET_NAME,UID,0,get_cmd_id());
	}
	void get_feature(int UID){ 
		add_command(P2P_COMMAND_GET_FEATURE,UID,0,get_cmd_id());
	}

	
    void send_audio(int UID,int line_index,byte[] data,int count){
    	// Goes straight to x2_server for any device type; line_index, data and count are passed
    	// through unchanged.
    	P2PLineID p2p_data= get_lind_id(UID);
    	if(p2p_data==null){
    		return ;
    	}
    	x2_server.X2_P2P_send_audio(p2p_data.url,p2p_data.username,p2p_data.password,p2p_data.decode_id,line_index,data,count);
	}
	public void set_profile(int UID,byte[] h264_profile,int profile_count){
		// For i below both profile_count and 32, sets profile_flag and both H.264 flags to 1 when
		// byte i is nonzero, else 0; {3,0,1} with count 3 gives flags {1,0,1}, and entries from 3
		// on are left as they were. Setting p2p_profile_flag lets queued MJPEG play go ahead.
		P2PLineID p2p_data= get_lind_id(UID);
		if(p2p_data==null){
			return ;
		}
		for(int i=0;i<profile_count && i < 32;i++){
			if(h264_profile[i]!=0){
				p2p_data.profile_flag[i]=1;
				p2p_data.h264_sd_profile_flag[i]=1;
				p2p_data.h264_hd_profile_flag[i]=1;
			}else{
				p2p_data.profile_flag[i]=0;
				p2p_data.h264_sd_profile_flag[i]=0;
				p2p_data.h264_hd_profile_flag[i]=0;	
			}
		}
		p2p_data.p2p_profile_flag=true;
	}
	
	public int[] get_profile1(int UID){
		// Returns the line's own profile_flag array, so writes through the result change the line;
		// null when the UID has no line.
		P2PLineID p2p_data= get_lind_id(UID);
		if(p2p_data!=null){
			return p2p_data.profile_flag;
		}else{
			return null;
		}
	}
	public void set_connect_flag(int UID,boolean value){
		// Does nothing when the UID has no line; setting true lets the line's queued commands be
		// sent.
		P2PLineID p2p_data= get_lind_id(UID);
		if(p2p_data!=null){
			p2p_data.connect_flag=value;
		}
	}
	public boolean get_connect_flag(int UID){	
		// Reports false both for a disconnected line and for an unknown UID.
		P2PLineID p2p_data= get_lind_id(UID);
		if(p2p_data!=null){
			return p2p_data.connect_flag;
		}else{
			return false;
		}	
	}
	
	//PTZ
	
	void ptz_up(int UID,int channel){ 
		// Each PTZ helper queues its command with count 0, a fresh cmd id and the caller's
		// channel; nothing is queued if the UID has no line or its ring is full.
		add_command(P2P_COMMAND_PTZ_UP,UID,0,get_cmd_id(),channel);
	}
	void ptz_down(int UID,int channel){ 
		add_command(P2P_COMMAND_PTZ_DOWN,UID,0,get_cmd_id(),channel);
	}
	void ptz_left(int UID,int channel){ 
		add_command(P2P_COMMAND_PTZ_LEFT,UID,0,get_cmd_id(),channel);
	}
	void ptz_right(int UID,int channel){ 
		add_command(P2P_COMMAND_PTZ_RIGHT,UID,0,get_cmd_id(),channel);
	}
	void ptz_p1(int UID,int channel){ 
		add_command(P2P_COMMAND_PTZ_PRESET1,UID,0,get_cmd_id(),channel);
	}
	void ptz_p2(int UID,int channel){ 
		add_command(P2P_COMMAND_PTZ_PRESET2,UID,0,get_cmd_id(),channel);
	}
	void ptz_p3(int UID,int channel){ 
		add_command(P2P_COMMAND_PTZ_PRESET3,UID,0,get_cmd_id(),channel);
	}
	void ptz_p4(int UID,int channel){ 
		add_command(P2P_COMMAND_PTZ_PRESET4,UID,0,get_cmd_id(),channel);
	}
	void ptz_auto(int UID,int channel,boolean auto_flag){ 
		// Goes through add_command_auto so auto_flag reaches the line before run_command reads it.
		add_command_auto(P2P_COMMAND_PTZ_AUTO,UID,0,get_cmd_id(),channel,auto_flag);
	}
	void ptz_stop(int UID,int channel){ 
		add_command(P2P_COMMAND_PTZ_STOP,UID,0,get_cmd_id(),channel);
	}
	void ptz_zoomin(int UID,int channel){ 
		add_command(P2P_COMMAND_PTZ_ZOOMIN,UID,0,get_cmd_id(),channel);
	}
	void ptz_zoomout(int UID,int channel){ 
		add_command(P2P_COMMAND_PTZ_ZOOMOUT,UID,0,get_cmd_id(),channel);
	}
	void ptz_auto_focus(int UID,int channel){ 
		add_command(P2P_COMMAND_PTZ_AUTOFOCUS,UID,0,get_cmd_id(),channel);
	}
	void ptz_relay_low(int UID,int channel){ 
		add_command(P2P_COMMAND_PTZ_RELAY_LOW,UID,0,get_cmd_id(),channel);
	}
	void ptz_relay_high(int UID,int channel){ 
		add_command(P2P_COMMAND_PTZ_RELAY_HIGH,UID,0,get_cmd_id(),channel);
	}
	void h264_to_yuv_decode_open(int UID){
		// Decoder open and close keep the channel already stored on the line.
		add_command(P2P_COMMAND_H264_TO_YUV_OPEN,UID,0,get_cmd_id());	
	}
	void h264_to_yuv_decode_close(int UID){
		add_command(P2P_COMMAND_H264_TO_YUV_CLOSE,UID,0,get_cmd_id());	
	}

	
	//Alarm
	public void add_alarm(int UID,int channel,String token){
		// Alarm helpers queue through add_command_token, which keeps token on the line.
		add_command_token(P2P_COMMAND_ADD_ALARM,UID,0,get_cmd_id(),channel,token);	
	}
	public void del_alarm(int UID,int channel,String token){
		add_command_token(P2P_COMMAND_DEL_ALARM,UID,0,get_cmd_id(),channel,token);	
	}
	public void get_alarm(int UID,int channel,String token){
		add_command_token(P2P_COMMAND_GET_ALARM,UID,0,get_cmd_id(),channel,token);	
	}
		
}
