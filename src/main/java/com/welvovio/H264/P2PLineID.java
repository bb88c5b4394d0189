/*
 * Holds one connection's settings and runtime state, much like LineID, but with a P2PCommandData
 * command list and a callback_id. reset returns the connection and command state to its starting
 * values while keeping the address, credentials, ports and channel tables.
 */
package com.welvovio.H264;

class P2PLineID{
	/**
	 * The number of command slots the constructor creates. reset walks exactly this many slots as
	 * well.
	 */
	int			COMMAND_LIST_SIZE	= 100;

	int[]				channel_list		= new int[32];
	int[]				profile_flag		= new int[32];
	int[]				h264_sd_profile_flag		= new int[32];
	int[]				h264_hd_profile_flag		= new int[32];
	
	int 			UID;
	String			url;
	int 			http_port;
	int 			onvif_port;
	int 			video_port;
	String			username;
	String			password;
	boolean			connect_flag;
	byte 			playback_filelist[];
	byte 			default_filelist[];
	boolean 		playback_filelist_flag;
	H264Date 		playback_time;
	boolean 		playback_time_flag;
	H264BackupData	backup_data;
	boolean			backup_flag;
	boolean 		disconnect_flag;
	boolean 		re_connect_flag;
	int				start_channel;
	int				hd_mode;
	int				p2p_new_status;
	int				p2p_now_status;
	boolean			p2p_profile_flag;
	boolean 		auto_flag;
	
	String			token;
	/**
	 * Starts at 0 and is left unchanged by reset.
	 */
	int				callback_id;
	
	int				new_status;
	int 			now_status;
	int 			channel;
	int 			command_read_pointer;
	int 			command_write_pointer;
	int 			command_count;
	P2PDataLinkedList	command_buffer_list;
	int 			device_type;
	int 			speed;	
	int 			decode_id;
	String 			rec_date;
	String 			rec_time;
	int				video_mode;
	boolean			speaker_eanble_flag;
	boolean			video_ff_eanble_flag;
	
	public P2PLineID(){
		// UID starts at -1. Fields the constructor does not touch, such as username, password and
		// backup_data, start as null.
		UID = -1;
		url = "";
		http_port = 80;
		onvif_port = 80;
		video_port = 80;
		connect_flag = false;
		backup_flag = false;
		playback_filelist_flag = false;
		playback_time_flag = false;
		disconnect_flag = false;
		re_connect_flag = false;
		start_channel = 0;
		new_status = 0;
		now_status = 0;
		channel = 0;
		command_read_pointer = 0;
		command_write_pointer = 0;
		command_count = 0;
		device_type = 0;
		speed = 0;
		
		// Preallocates 100 command slots, so indexes 0..99 are always present for reset to walk.
		command_buffer_list = new P2PDataLinkedList();
		for (int i = 0; i < COMMAND_LIST_SIZE; i++) {
			P2PCommandData	command_data = new P2PCommandData();
			command_buffer_list.add_last(command_data);
	    }
		
		speaker_eanble_flag = false;
		video_ff_eanble_flag = false;
		
		for (int i = 0; i < 32; i++) {
			channel_list[i] = 0;
	    }
		p2p_new_status = 0;
		p2p_now_status = 0;
		
		for (int i = 0; i < 32; i++) {
			profile_flag[i] = 0;
			h264_sd_profile_flag[i] = 0;
			h264_hd_profile_flag[i] = 0;		
	    }		
		
		p2p_profile_flag = false;
		auto_flag = false;
		token = "";
		callback_id = 0;
		
	}
	
	/**
	 * Clears connect_flag, both statuses and the three command counters. UID, url, ports, channel
	 * and profile tables, token and callback_id are kept.
	 */
	public void reset(){
		connect_flag = false;
		new_status = 0;
		now_status = 0;
		command_read_pointer = 0;
		command_write_pointer = 0;
		command_count = 0;
		
		// Relies on the list still holding at least COMMAND_LIST_SIZE entries. A shorter list
		// would make get return null and the next line would throw NullPointerException.
		for (int i = 0; i < COMMAND_LIST_SIZE; i++) {
			P2PCommandData	command_data = command_buffer_list.get(i);
			// Clears only flag and step. count, cmd_id, group_id and command_type are kept,
			// whereas P2PCommandData.reset_flag would also zero them.
			command_data.flag = false;
			command_data.step = 0;
	    }
	}
}
