/*
 * Holds the state of one device connection: camera id and credentials, 32-entry profile, channel
 * and user-id tables, a 100-slot P2PNVRCommandData list with its pointers, a buffer for assembling
 * received parts, and playback and backup data. Some defaults are set where the fields are
 * declared and the rest in the constructor.
 */
package com.welvovio.H264;

class P2PNVRLineID{
	/**
	 * The number of command slots the constructor puts into p2p_command_buffer_list.
	 */
	int				COMMAND_LIST_SIZE	= 100;

	int				profile_flag[]		= new int[32];
	int				h264_sd_profile_flag[]		= new int[32];
	int				h264_hd_profile_flag[]		= new int[32];
	int				channel_list[]		= new int[32];
	int				UserID_list[]		= new int[32];
	/**
	 * start_channel, loginID, loginPW, txtCamID, ipcam_profiles_flag and the two rec strings are
	 * not set anywhere here, so they stay 0, null or false.
	 */
	int				start_channel;
	int				favorite_index;	
	String			loginID;
	String			loginPW;
	String			txtCamID;
	
	String			CamID = "";
	String			Username = "";
	String			Password = "";
	/**
	 * LineID starts at -1, and CamID, Username and Password start as empty strings.
	 */
	int 			LineID = -1;	
	boolean			jpeg_profiles_init_flag = false;
	boolean			jpeg_profiles_flag = false;
	
	boolean 		connect_flag = false;
	boolean 		disconnect_flag = false;
	
	int				p2p_new_status;
	int				p2p_now_status;
	int				p2p_channel;
	int				p2p_command_read_pointer;
	int				p2p_command_write_pointer;
	int				p2p_command_count;
	P2PNVRDataLinkedList	p2p_command_buffer_list;

	/**
	 * The parts table and parts buffer start as null with size, count and indexes at 0. They have
	 * to be allocated before parts can be stored.
	 */
	boolean			p2p_parts_table[];
	int				p2p_parts_num;
	int				p2p_parts_idx;
	byte[]			p2p_parts_buffer;
	int				p2p_parts_buffer_size;
	int				p2p_parts_buffer_idx;
	P2PNVRInterface p2p_interface;
	
	boolean			ipcam_profiles_flag;
	int				hd_mode;
	boolean			backup_flag;
	boolean 		playback_filelist_flag;
	boolean 		playback_time_flag;
	String			p2p_rec_date;
	String			p2p_rec_time;
	boolean			p2p_profile_flag;
	
	H264BackupData	backup_data;
	H264Date 		playback_time;
	byte 			playback_filelist[];
	byte 			default_filelist[];
	boolean			p2p_connect_flag;
	H264RecList		rec_list;
	boolean 		video_new_status_flag;
	int				play_jpeg_status;
	int				play_jpeg_delay_count;
	
	int 			p2p_2_flag;
	
	public P2PNVRLineID(){
		// Zeroes the three profile tables and UserID_list. channel_list is not in this loop and
		// keeps Java's default of 0.
		for (int i = 0; i < 32; i++) {
			profile_flag[i] = 0;
			h264_sd_profile_flag[i] = 0;
			h264_hd_profile_flag[i] = 0;
			UserID_list[i] = 0;
	    }
		p2p_new_status = 0;
		p2p_now_status = 0;
		p2p_channel = 0;
		p2p_command_read_pointer = 0;
		p2p_command_write_pointer = 0;
		p2p_command_count = 0;

		// Preallocates 100 command slots, so indexes 0..99 are valid right after construction.
		p2p_command_buffer_list = new P2PNVRDataLinkedList();
		for (int i = 0; i < COMMAND_LIST_SIZE; i++) {
			P2PNVRCommandData	command_data = new P2PNVRCommandData();
			p2p_command_buffer_list.add_last(command_data);
	    }

		p2p_parts_table = null;
		p2p_parts_num = 0;
		p2p_parts_idx = 0;
		p2p_parts_buffer = null;
		p2p_parts_buffer_size = 0;
		p2p_parts_buffer_idx = 0;
		p2p_interface = null;
		hd_mode = 0;
		backup_flag = false;
		playback_filelist_flag = false;
		playback_time_flag = false;
		
		p2p_profile_flag = false;
		favorite_index = 0;
		backup_data = null;
		playback_time = null;
		playback_filelist = null;
		default_filelist = null;
		p2p_connect_flag = false;
		rec_list = null;
		video_new_status_flag = false;
		p2p_2_flag = 0;

		play_jpeg_status = 0;
		play_jpeg_delay_count = 0;
	}
}
