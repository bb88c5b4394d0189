/*
 * Carries one device's connection settings along with four 32-entry tables for channels, user ids,
 * p2p channels and decode ids. Every table starts at 0.
 */
package com.welvovio.H264;

public class P2P_Data{
	int			channel_list[]		= new int[32];
	int			UserID_list[]		= new int[32];
	int			p2p_channel_list[]		= new int[32];
	int			decode_id_list[]		= new int[32];
	int			p2p_start_channel;
	String		url;
	int 		port;
	String 		username;
	String 		password;
	int 		channel;
	int 		system_favorite_index;
	boolean		p2p_getname_flag;
	int 		p2p_2_flag;
	int 		decode_id;
	
	public P2P_Data(){
		url = "";
		// Port starts at 0 here, whereas NVRDeviceInfo and the line-id classes default to 80.
		port = 0;
		username = "";
		password = "";
		channel = 0;
		// Clears three of the tables. UserID_list is not in the loop but already holds 0, and
		// decode ids start at 0 here rather than the -1 used by NVRDeviceInfo.
		for (int i = 0; i < 32; i++) {
			channel_list[i] = 0;
			p2p_channel_list[i] = 0;
			decode_id_list[i] = 0;
		}
		p2p_start_channel = 0;
		system_favorite_index = 0;
		p2p_getname_flag = false;
		p2p_2_flag = 0;
		decode_id = 0;
	}
}
