package com.welvovio.H264;

import android.content.Context;
import android.os.Handler;
import java.util.Calendar;
import java.util.Locale;

/**
 * Queues P2P commands per line in ring buffers and sends them from run_command. It also holds
 * display, decode, audio, recording and playback state, which init sets to defaults.
 */
public class P2PServer {

	//p2p數據
	public P2PNVRLineIDLinkedList p2p_lineID_list;
	
		
	//p2p接口
	P2PNVRInterface p2p_interface;	
	
	int p2p_finish_command_read_pointer;
	int p2p_finish_command_write_pointer;
	boolean command_lock;
	int COMMAND_LIST_SIZE;
	
	P2PNVRCommandData CamID_list[];

	//播放某一路
	int p2p_live_channel;
	int p2p_live_hd_mode;
	int play_mode;
	int PLAY_H264_LineID;

	//nvr_playback
	boolean nvr_playback_mode;

	//場景模式
	int corridor_mode;
	
	//JPEG
	int MAX_IMAGE_LIST_SIZE;
	
	//視頻格式
	int display_width;
	int display_height;
	
	//鏈接重連時間
	int RECONNECT_TIME;
	
	//連接最大路數
	int p2p_max_channel;
	
	//連接nvr最大路數
	int p2p_nvr_max_channel;
	
	//第一次連接
	boolean first_flag;
	
	//wait
	float stream_sleep_time;	//每張圖片顯示的時間
	
	//音頻包括聲音的解碼Buffer
	H264Audio h264_audio;

	public void set_ctx(Context ctx) {		
		this.ctx = ctx;
	}


	boolean init_flag;
	int MAX_STREAM_LIST_SIZE;
	int DISPLAY_FPS;

	/**
	 * Runs only once per instance, because init_flag is set first and later calls do nothing.
	 * CamID_list must already hold COMMAND_LIST_SIZE slots, since each slot is filled at the end.
	 */
	void init(){		
		if(!init_flag){	
			init_flag = true;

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
			// ZONE_OFFSET and DST_OFFSET are in milliseconds and are turned into seconds here. For
			// example, UTC+8 gives 28800000 ms, which becomes 28800. dstOffset is 0 when daylight
			// time is not in effect.
			zone_interval = calendar.get(Calendar.ZONE_OFFSET);
			zone_interval /= 1000;
			dstOffset = calendar.get(Calendar.DST_OFFSET);
			dstOffset /= 1000;
			
			//p2p_data
			for(int i=0;i<COMMAND_LIST_SIZE;i++)
			{
				CamID_list[i] = new P2PNVRCommandData();
			}
		}
	}
	
	/**
	 * Callbacks are removed first so that calling start again does not queue a second pending run
	 * of either timer. Both timers first fire after 100 ms, so command_timer and p2p_status_timer
	 * must be non-null here.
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
	 * Each pass looks at one slot per line, the one at p2p_command_read_pointer. A command is sent
	 * only when its target line exists and is connected, flag is set and step is 0. On success the
	 * slot gets flag false and step 2, the pointer advances with wraparound and p2p_command_count
	 * drops by one. On failure step goes back to 0 and count rises, and the pointer stays put so
	 * the same slot is retried next pass.
	 */
	void run_command()
	{
		P2PNVRLineID LineID = null;
		for(int index=0;index<p2p_lineID_list.length();index++)
		{
			LineID = p2p_lineID_list.get(index);	
			P2PNVRCommandData cmd_data = null;
			P2PNVRDataLinkedList temp_list = LineID.p2p_command_buffer_list;	
			
			
			cmd_data = temp_list.get(LineID.p2p_command_read_pointer);
			if(cmd_data.LineID >= 0)
			{	
				//檢查對應的LineID是否存在
				P2PNVRLineID data_line_id = get_lind_id(cmd_data.LineID);
				
				if(data_line_id != null && data_line_id.connect_flag && cmd_data.flag && cmd_data.step == 0)
				{					
					//組合command_id=2或3和command_id=1
					if(LineID.p2p_command_count > 1 && (cmd_data.command_id == 2 || cmd_data.command_id == 3))
					{
						// The modulo wraps the peek, so a read pointer at COMMAND_LIST_SIZE - 1
						// looks at slot 0.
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
							// This return ends the whole pass, so lines later in p2p_lineID_list
							// wait for the next call.
							return;	//一次幹掉2個
						}
					}
					
					switch(cmd_data.command_id)
					{
						case 1:	//P2P_COMMAND_STOP					
							PLAY_H264_LineID = -1;
							data_line_id.play_jpeg_status = 0;
							// Unlike most cases, the stop is sent to the index found from CamID,
							// not to cmd_data.LineID.
							int stop_index = P2P_get_LineID(cmd_data.CamID);	
							if(stop_index >= 0)
							{
								//發送命令
								cmd_data.step = 1;
								p2p_cmd_id = get_cmd_id();
								// %010d pads the id to ten digits, so 42 becomes ID=0000000042.
								String command = String.format("StopMediaSession ID=%010d\r\n\r\n\r\n", p2p_cmd_id);	
								cmd_data.p2p_cmd_id = p2p_cmd_id;
								if(P2P_SendCommand(stop_index, command, cmd_data.p2p_2_flag) < 0)
								{
									cmd_data.count++;
									cmd_data.step = 0;
								}
								else
								{
									// CamID_list is indexed by command id, so only ids below
									// COMMAND_LIST_SIZE have their command data recorded. Higher
									// ids are still sent.
									if(cmd_data.p2p_cmd_id >= 0 && cmd_data.p2p_cmd_id < COMMAND_LIST_SIZE)
									{
										CamID_list[cmd_data.p2p_cmd_id].set(cmd_data);
									}

									// p2p_now_status codes set in this switch: 0 stopped, 1 all
									// JPEG, 2 H264 live, 3 playback, 4 single JPEG channel.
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

								// A reconnect is attempted only when p2p_2_flag is 0 and failures
								// exceed RECONNECT_TIME. The check runs after both branches.
								if(cmd_data.p2p_2_flag == 0 && cmd_data.count > RECONNECT_TIME)
								{
									re_connect(stop_index);
								}
							}					
							break;
						case 2:	//P2P_COMMAND_PLAY_JPEG_ALL	
							PLAY_H264_LineID = -1;
							P2PNVRLineID play_jpeg_lineid = P2P_get_lineID_data(cmd_data.CamID);
							if(play_jpeg_lineid.LineID >= 0 && play_jpeg_lineid.jpeg_profiles_flag)
							{							
								data_line_id.play_jpeg_status = 1;

								p2p_cmd_id = get_cmd_id();
								String command = String.format("SetMediaSessionProfiles ID=%010d\r\n", p2p_cmd_id);

								// Adds one JPEGProfile line per channel that has both profile_flag
								// and channel_list set, numbered from 1. For example, channels 0
								// and 3 give JPEGProfile1 and JPEGProfile4. The CRLF appended
								// after the loop closes the list with an empty line.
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
									p2p_interface = play_jpeg_lineid.p2p_interface;
									
									if(cmd_data.p2p_cmd_id >= 0 && cmd_data.p2p_cmd_id < COMMAND_LIST_SIZE)
									{
										CamID_list[cmd_data.p2p_cmd_id].set(cmd_data);
									}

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
							int play_h264_index = P2P_get_LineID(cmd_data.CamID);
							if(play_h264_index >= 0)
							{
								cmd_data.step = 1;
								String command;
								p2p_cmd_id = get_cmd_id();
								command = String.format("SetMediaSessionProfiles ID=%010d\r\n", p2p_cmd_id) + "H264Profile" + (data_line_id.p2p_channel + 1) + "\r\n\r\n\r\n";	
								// HD profile numbers follow the p2p_max_channel SD ones. For
								// example, p2p_channel 2 with p2p_max_channel 4 gives
								// H264Profile7, or H264Profile8 when p2p_nvr_max_channel is 9.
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
									// Live H264 clears nvr_playback_mode and playback (case 5)
									// sets it, in each case only after a successful send.
									nvr_playback_mode = false;
									
									p2p_interface = data_line_id.p2p_interface;
									
									if(cmd_data.p2p_cmd_id >= 0 && cmd_data.p2p_cmd_id < COMMAND_LIST_SIZE)
									{
										CamID_list[cmd_data.p2p_cmd_id].set(cmd_data);
									}

									data_line_id.p2p_now_status = 2;
									// PLAY_H264_LineID is set only by a successful live H264 send.
									// Stop, JPEG and playback commands reset it to -1 before
									// sending.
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
								int channel_flag = 0;
								// Bit i is set for each channel_list[i] equal to 1, so channels 0
								// and 2 give 0x0005. %04x pads to at least four hex digits, and
								// channels 16 and up make the value wider.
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
								// cmd_data.command is a format string that takes the new command
								// id as its one argument.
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

										// Only the line's own channel is requested, and only when
										// it is below 32 and has a profile. Otherwise the command
										// carries no profile line.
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
								// The stored text is sent unchanged, with no id formatted into it.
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
	
	public void P2P_command_lock(){
		command_lock = true;
	}
	
	public void P2P_command_unlock(){
		command_lock = false;
	}

	Context ctx;
	boolean DisplayEndFlag;	
	boolean DecodeEndFlag;
	boolean AudioEndFlag;
	boolean AudioRecEndFlag;
	boolean DisplayPauseFlag;
	boolean DecodePauseFlag;
	boolean AudioPauseFlag;
	boolean AudioRecPauseFlag;

	boolean VideoRecEndFlag;
	boolean VideoRecFirstFlag;
	boolean VideoRecFlag;
	boolean VideoRecPauseFlag;
	float video_rec_fps;
	
	//顯示ploading	
	boolean show_Loading_flag;
	boolean show_no_video_flag;
	
	//auido_rate
	boolean cmx_audio_rate_flag;

	//視頻格式
	int image_size;
	
	byte[] image_data;
	
	boolean backup_command_flag;
	boolean response_part_command_flag;
	boolean playback_command_flag;
	boolean server_command_flag;
	boolean filelist_command_flag;
	boolean set_alarmsetting_command_flag;
	boolean get_alarmsetting_command_flag;
	int get_nvr_alarmsetting_channel;
	byte[] p2p_playback_filelist;
	
	//localtime
	int zone_interval;
	int dstOffset;

	//定時器命令
	private Handler command_timer;
	private Runnable CommandTimer;
	
	private Handler p2p_status_timer;
	private Runnable P2PStatusTimer;
	

	int p2p_cmd_id;
	int buffer_count;

	int p2p_cam_audio_rate;

}
