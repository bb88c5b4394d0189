/*
 * Holds one connection's settings and runtime state: address, ports, credentials, per-channel flag
 * tables, playback and backup data, and a command list. The constructor fills in every default
 * before any caller touches the object.
 */
package com.welvovio.H264;

class LineID{
	/**
	 * An instance field rather than a constant. It sets how many command slots the constructor
	 * puts into command_buffer_list.
	 */
	int			COMMAND_LIST_SIZE	= 100;

	/**
	 * Each of these four tables has 32 entries, so a channel index must lie in 0..31.
	 */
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
	boolean			speaker_eanble_flag;
	boolean			video_ff_eanble_flag;
	/**
	 * username, password, backup_data, the file lists and playback_time are not set by the
	 * constructor, so they start as null. url and token start as empty strings instead.
	 */
	H264BackupData	backup_data;
	boolean			backup_flag;
	byte 			playback_filelist[];
	byte 			default_filelist[];
	boolean 		playback_filelist_flag;
	H264Date 		playback_time;
	boolean 		playback_time_flag;
	boolean 		disconnect_flag;
	boolean 		re_connect_flag;
	int				start_channel;
	int				hd_mode;
	int				p2p_new_status;
	int				p2p_now_status;
	boolean			p2p_profile_flag;
	boolean 		auto_flag;
	
	String			token;
	X2LibInterface	x2lib_interface;
	float			timebias;
	
	int				new_status;
	int 			now_status;
	int 			channel;
	int 			command_read_pointer;
	int 			command_write_pointer;
	int 			command_count;
	DataLinkedList	command_buffer_list;
	int 			device_type;
	int 			speed;	
	int 			decode_id;
	String 			rec_date;
	String 			rec_time;
	int				video_mode;
	boolean			backup_mode;
	
	public LineID(){
		// UID starts at -1, while the counters and statuses below start at 0.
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
		
		// Puts 100 PlaybackCommandData entries in the list up front, so indexes 0..99 already
		// return a slot after construction.
		command_buffer_list = new DataLinkedList();
		for (int i = 0; i < COMMAND_LIST_SIZE; i++) {
			PlaybackCommandData	command_data = new PlaybackCommandData();
			command_buffer_list.add_last(command_data);
	    }
		
		speaker_eanble_flag = false;
		video_ff_eanble_flag = false;
		
		// Sets every one of the 32 entries to 0, which is the same value a new int array already
		// holds.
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
		x2lib_interface = null;
		timebias = 0;
		backup_mode = false;
	}
}
