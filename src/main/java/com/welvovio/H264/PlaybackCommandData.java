/*
 * Mutable record of one playback command's fields, copied and cleared as a unit. The constructor
 * zeroes everything except UID; reset_flag clears the progress fields but keeps command_id and
 * UID; set copies all eight fields from another instance.
 */
package com.welvovio.H264;

class PlaybackCommandData {
	int command_id;
	int step;
	int UID;
	boolean flag;
	int count;
	int cmd_id;
	int group_id;
	int command_type;
	public PlaybackCommandData(){
        flag = false;  
        step = 0;  
        command_id = 0;
        count = 0;
        cmd_id = 0;
        group_id = 0;
        command_type = 0;       
	}
    public void reset_flag() {
    	flag = false;
	    step = 0;
	    count = 0;
	    cmd_id = 0;
	    group_id = 0;
	    command_type = 0; 
    }
    public void set(PlaybackCommandData command_data_a){
    	command_id = command_data_a.command_id;
    	step = command_data_a.step;
    	UID = command_data_a.UID;
    	flag = command_data_a.flag;
    	count = command_data_a.count;
    	cmd_id = command_data_a.cmd_id;
    	group_id = command_data_a.group_id;
    	command_type = command_data_a.command_type;
    }
}
