/*
 * A reusable command record whose fields can be cleared back to idle with reset_flag or copied
 * wholesale from another record with set.
 */
package com.welvovio.H264;

class P2PCommandData{
	boolean				flag;
	int				command_id;
	int 			step;
	int 			UID;
	int 			count;
	
    int 			cmd_id;   
    int 			group_id;
    int 			command_type;
    int 			channel;
    
	public P2PCommandData(){
		flag = false;
		command_id = 0;
		step = 0;
		count = 0;
		cmd_id = 0;
        group_id = 0;
        command_type = 0;
	}
	
	/**
	 * Clears the state fields but keeps command_id, UID and channel, so the same slot keeps its
	 * identity when it is reused.
	 */
	public void reset_flag(){
		flag = false;
		step = 0;
		count = 0;
		cmd_id = 0;
        group_id = 0;
        command_type = 0;
	}
	
	/**
	 * Copies all nine fields one by one, so afterwards this object matches data without sharing
	 * any reference with it.
	 */
	public void set(P2PCommandData data){
		command_id = data.command_id;
		step = data.step;
		UID = data.UID;
		flag = data.flag;
		count = data.count;
		cmd_id = data.cmd_id;
        group_id = data.group_id;
        command_type = data.command_type;
        channel = data.channel;
	}

}
