/*
 * A reusable command record for one device, holding a command string, its camera id and the
 * P2PNVRInterface to report to. reset_flag clears the state for reuse, and set copies another
 * record into this one.
 */
package com.welvovio.H264;

class P2PNVRCommandData{
	boolean				flag;
	int				command_id;
	int 			step;
	int 			LineID;
	String 			command;
	int 			count;
	
	String CamID;
	P2PNVRInterface p2p_interface;
    int 			p2p_cmd_id;
    int 			group_id;
    int 			command_type;
    int 			UserID;
    int 			p2p_2_flag;
	
	public P2PNVRCommandData(){
		flag = false;
		command_id = 0;
		step = 0;
		command = "";
		count = 0;
		CamID = "";
		p2p_cmd_id = 0;
        group_id = 0;
        command_type = 0;
        UserID = 0;
        p2p_2_flag = 0;
	}
	
	/**
	 * Keeps command_id, LineID, command and p2p_interface, and clears the rest. CamID becomes ""
	 * rather than null, so a later set on this record can still copy it.
	 */
	public void reset_flag(){
		flag = false;
		step = 0;
		count = 0;
		CamID = "";
		p2p_cmd_id = 0;
        group_id = 0;
        command_type = 0;
        UserID = 0;
        p2p_2_flag = 0;
	}
	
	public void set(P2PNVRCommandData data){
		command_id = data.command_id;
		step = data.step;
		LineID = data.LineID;
		command = data.command;
		flag = data.flag;
		count = data.count;
		// Makes a separate String with the same text, and throws NullPointerException if
		// data.CamID is null.
		CamID = new String(data.CamID);
		// The interface is shared rather than copied, so both records report to the same object.
		p2p_interface = data.p2p_interface;
		p2p_cmd_id = data.p2p_cmd_id;
        group_id = data.group_id;
        command_type = data.command_type;
        UserID = data.UserID;
        p2p_2_flag = data.p2p_2_flag;
	}

}
