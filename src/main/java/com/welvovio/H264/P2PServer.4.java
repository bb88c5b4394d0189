package com.welvovio.H264;

public class P2PServer {
  
  
	String NVR_P2P_TOKEN;
	
	String P2P_SERVER; 
	String p2p_info_uid;
	String p2p_info_pwd;
	
	public String P2P_CGI_PTZ_CONTROL_NVR_CAMID;
	public String P2P_CGI_END;
	
	int COMMAND_LIST_SIZE;
	
    boolean p2p_init_flag;
    
	String uid;
	String pwd;
	
    String txtCamID;
    String loginID;
    String loginPW;
	
	int p2p_cmd_id;
	
	int p2p_live_channel;
	int p2p_live_hd_mode;
	int p2p_max_channel;
	int p2p_nvr_max_channel;
	
	public P2PNVRLineIDLinkedList p2p_lineID_list;
	
	/**
	 * A known CamID reuses its entry. If that entry is connected, its LineID is returned. If it is
	 * not connected, it is reconnected and -1 is returned, so the caller has to look the line up
	 * again. An unknown CamID opens a new line. A negative LineID from that attempt triggers the
	 * busy callback, adds no entry and returns -1.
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
    			// P2P_init has to run before the first NTILStartConnection.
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
	 * The connection is terminated only if a line ID was obtained (LineID >= 0). p2p_init_flag is
	 * cleared even when cam_id is unknown, so the next new connection runs P2P_init again.
	 */
	public void P2P_disconnect(String cam_id) {
		P2PNVRLineID p2p_line_id = P2P_get_lineID_data(cam_id);
		if(p2p_line_id!=null){
			
			// The flag is set before termination and removal, while the entry is still listed.
			p2p_line_id.disconnect_flag = true;
			
			if(p2p_line_id.LineID>=0){
				NTILTerminateConnection(p2p_line_id.LineID);
			}
			P2P_del_lineID_data(cam_id);
		}
		
		p2p_init_flag = false;
	}
	
	/**
	 * Exactly 32 channel entries are copied, so channel must hold at least 32 elements. The login
	 * ID is lowercased only for the connection call and is stored as given. The shared txtCamID,
	 * loginID and loginPW fields keep the values from the latest call.
	 */
	P2PNVRLineID P2P_connect2(String CamID, String login_id, String login_pw, int[] channel) {
		P2PNVRLineID line_id = new P2PNVRLineID();
		line_id.CamID = CamID;
		line_id.Username = login_id;
		line_id.Password = login_pw;
		for(int i=0; i<=31; i++){
			line_id.channel_list[i] = channel[i];
		}
		
        txtCamID = String.format("%s@p2p.example", CamID_decode(CamID));
        line_id.txtCamID = txtCamID;
        loginID  = login_id;
        line_id.loginID = loginID ;
        loginPW = login_pw;
        line_id.loginPW = loginPW;
        
        line_id.LineID = NTILStartConnection(txtCamID, loginID.toLowerCase(), loginPW, NVR_P2P_TOKEN);
		
		return line_id;
	}	

	String CamID_decode(String cam_id) {
		String value = QrcodeDecode(cam_id);
		
		return value;
	}	
		
	/**
	 * Registration runs only when both stored values are empty, and the result is saved only when
	 * both come back non-empty. NTIL initialisation runs once until p2p_init_flag is cleared. It
	 * uses the uid and pwd fields, not the p2p_info values.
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
	
	
	void P2P_register() {
        uid = NTILGetRegistrationId(NVR_P2P_TOKEN, P2P_SERVER);
        pwd = NTILGetRegistrationPassword(uid);
        
        p2p_info_uid = uid;
        p2p_info_pwd = pwd;
	}
	
	/**
	 * Null entries are skipped, the first matching CamID wins, and -1 means not found.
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
	 * This returns the first entry matching cam_id, or null if there is none.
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
	 * Only the first match is removed. The loop stops there because removal shifts the later
	 * indices.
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
	
	public void P2P_re_connect(String cam_id) {
		re_connect(P2P_get_LineID(cam_id));
	}
	
	/**
	 * This restarts an existing line. It clears the jpeg play state and connect_flag, terminates,
	 * waits one second, then starts a new connection with the stored login. It retags queued
	 * commands, resends the request for p2p_now_status and notifies the interface. An unknown
	 * line_id does nothing.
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
			// The loop below compares entries against the old LineID, so LineID is replaced only
			// after every queued command has been retagged. Entries tagged with another line are
			// left alone.
			if(p2p_line_id.LineID!=line_id2){
				// move the queued commands of the old line over to the new one
				int read_pointer = p2p_line_id.p2p_command_read_pointer;
        		// The queue is circular. Starting at the read pointer, it visits p2p_command_count
        		// slots and wraps to 0 at COMMAND_LIST_SIZE. With size 8, read pointer 7 and count
        		// 3, it visits slots 7, 0 and 1.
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
					// The HD profile number follows the standard ones and is one higher when
					// p2p_nvr_max_channel is 9. Channel 2 with p2p_max_channel 8 gives profile 11,
					// or 12 on a 9-channel unit.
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
				// This is a one-bit channel mask, so channel 3 becomes 0x0008. %04x is only a
				// minimum width, so channels above 15 print more than four hex digits.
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
				add_command(p2p_line_id.p2p_interface, 8, p2p_line_id.LineID, p2p_line_id.CamID, "", p2p_cmd_id, p2p_line_id.p2p_2_flag);					
				break;
			}
			
			if(p2p_line_id!=null && p2p_line_id.p2p_interface!=null){
    			p2p_line_id.p2p_interface.p2p_reconnet_callback(p2p_line_id.CamID);
    		}
		}
		
	}
	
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
	 * This matches on LineID, not CamID. It returns null when the list is null or nothing matches.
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
	 * This returns the number after the first "CmdID=", reading at most 10 decimal digits, so
	 * "CmdID=0000000042\r\n" yields 42. It returns -1 when the marker is missing or no digit
	 * follows it.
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
	 * The ID is stepped and wrapped to 0 once it exceeds COMMAND_LIST_SIZE, so IDs run from 0 to
	 * COMMAND_LIST_SIZE inclusive. It is also left in p2p_cmd_id.
	 */
	int get_cmd_id() {
		p2p_cmd_id = p2p_cmd_id + 1;
		if(p2p_cmd_id>COMMAND_LIST_SIZE){
			p2p_cmd_id = 0;
		}
		return p2p_cmd_id;
	}
	
	boolean backup_command_flag;
	
	public void P2P_get_jpeg_profiles(P2PNVRInterface p2p_interface, String cam_id, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		// Commands are queued only for a CamID that already has a line.
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
			add_command(p2p_interface, 4, line_id, cam_id, String.format("GetJPEGProfiles ID=%010d\r\n\r\n\r\n", p2p_cmd_id), p2p_cmd_id, P2Pflag);
		}
		
	}	
	
	public void P2P_get_h264_profiles(P2PNVRInterface p2p_interface, String cam_id, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
			add_command(p2p_interface, 7, line_id, cam_id, "GetH264Profiles ID=%010d\r\n\r\n\r\n", p2p_cmd_id, P2Pflag);
		}
		
	}	
	
	public void P2P_play_mjpeg_signle(P2PNVRInterface p2p_interface, String cam_id, int channel, int scale_mode, int send_flag, int P2Pflag) {		
		change_p2p_mode(p2p_interface, cam_id, 4, 0, "", "", 0, channel, scale_mode, send_flag, P2Pflag);
	}	

	public void P2P_play_all_mjpeg(P2PNVRInterface p2p_interface, String cam_id, int count, int[] channel_list, int scale_mode, int[] send_flag, int P2Pflag) {
		change_p2p_mode(p2p_interface, cam_id, 1, 0, "", "", 0, count, channel_list, scale_mode, send_flag, P2Pflag);
	}	
	
	public void P2P_stop_all_mjpeg(P2PNVRInterface p2p_interface, String cam_id, int count, int P2Pflag) {		
		change_p2p_mode(p2p_interface, cam_id, 0, 0, "", "", 0, 0, count, 0, P2Pflag);
	}
	
	public void P2P_play_h264(P2PNVRInterface p2p_interface, String cam_id, int channel, int send_flag, int scale_mode, int P2Pflag, int audio_format) {
		change_p2p_mode(p2p_interface, cam_id, 2, channel, "", "", send_flag, 0, scale_mode, P2Pflag, audio_format);
	}	
	
	public void P2P_playback_h264(P2PNVRInterface p2p_interface, String cam_id, int channel, String date, String time, int send_flag, int scale_mode, int P2Pflag, int audio_format) {
		change_p2p_mode(p2p_interface, cam_id, 3, channel, date, time, send_flag, 0, scale_mode, P2Pflag, audio_format);
	}
	
	public void P2P_playback_stop(P2PNVRInterface p2p_interface, String cam_id, int channel, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
			String cmd_stop = String.format("StopMediaSession ID=%010d\r\n\r\n\r\n", p2p_cmd_id);
			add_command(p2p_interface, 6, line_id, cam_id, cmd_stop, p2p_cmd_id, P2Pflag);
		}
		
	}
	
	public void P2P_stop_mjpeg(P2PNVRInterface p2p_interface, String cam_id, int channel, int P2Pflag) {		
		change_p2p_mode(p2p_interface, cam_id, 0, 0, "", "", 0, 0, channel, 0, P2Pflag);
	}
	
	public void P2P_stop_h264(P2PNVRInterface p2p_interface, String cam_id, int channel, int P2Pflag) {		
		change_p2p_mode(p2p_interface, cam_id, 0, 0, "", "", 0, 0, channel, 0, P2Pflag);		
	}	
	
	
	public void P2P_playback_set(P2PNVRInterface p2p_interface, String cam_id,  int channel, int speed, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
			String req = String.format("CMD_SetPlayBackCommand ID=%%010d\r\nFunction=PLAY\r\nSpeed=%d\r\nChannel=0x%04x\r\n\r\n\r\n", speed,	1<<channel);
			
			add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}

	public void P2P_playback_set_ff(P2PNVRInterface p2p_interface, String cam_id, int channel, int speed, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);		
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
			String req = String.format("CMD_SetPlayBackCommand ID=%%010d\r\nFunction=FAST_FORWARD\r\nSpeed=%d\r\nChannel=0x%04x\r\n\r\n\r\n", speed,	1<<channel);
			
			add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}
	
	public void P2P_playback_set_ff_mulit_ch(P2PNVRInterface p2p_interface, String cam_id, int mulit_count, int speed, int[] channel_list, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			int channel_map = 0;
			
			p2p_cmd_id = get_cmd_id();
			// channel_list needs at least 32 entries. Only entries equal to exactly 1 set a bit,
			// so entries 0 and 2 give 0x0005.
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
			// Pause always sends speed 1.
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
			String req = String.format("CMD_SetPlayBackCommand ID=%%010d\r\nFunction=PAUSE\r\nSpeed=%d\r\nChannel=0x%04x\r\n\r\n\r\n", 1,	channel_map);
			
			add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
			
		}
	}
	
	public void P2P_playback_set_resume(P2PNVRInterface p2p_interface, String cam_id,  int channel, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			p2p_cmd_id = get_cmd_id();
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

	        // The 1-based channel number goes between the cgi text and P2P_CGI_END.
	        String req = String.format("SetHttpCommand ID=%%010d\r\n%s%d%s", cgi, (channel+1), P2P_CGI_END);

	        add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}	
	
	public void P2P_send_cgi_command(P2PNVRInterface p2p_interface, String cam_id, String cgi, int channel, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
	        p2p_cmd_id = get_cmd_id();

	        // The request holds the PTZ prefix, then the 1-based channel, then cgi, then
	        // P2P_CGI_END.
	        String req = String.format("SetHttpCommand ID=%%010d\r\n%s%d%s%s", P2P_CGI_PTZ_CONTROL_NVR_CAMID, (channel+1), cgi, P2P_CGI_END);
	     
	        add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}	
	
	public void P2P_get_backup_data(P2PNVRInterface p2p_interface, String cam_id, int P2Pflag) {
		int line_id = P2P_get_LineID(cam_id);
		if(line_id>=0){
			// The flag is set before the backup request is queued.
			backup_command_flag = true;
			
			p2p_cmd_id = get_cmd_id();

	        String req = "SetHttpCommand ID=%010d\r\nbackup\r\n\r\n\r\n";
		    
	        add_command(p2p_interface, 7, line_id, cam_id, req, p2p_cmd_id, P2Pflag);
		}
	}

	
	
}
