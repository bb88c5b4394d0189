/*
 * Holds the connection settings for one device, along with 32-entry channel and decode-id tables.
 * Port defaults to 80 and the decode ids default to -1.
 */
package com.welvovio.H264;

class NVRDeviceInfo{
	int[]				channel_list		= new int[32];
	int[]				decode_id_list		= new int[32];
	int 			father_decode_id;
	String			url;
	String			username;
	String			password;
	int 			port;
	int 			device_type;
	int 			favorite_content_idx;
	
	public NVRDeviceInfo(){
		url = "";
		username = "";
		password = "";
		port = 80;
		device_type = 0;
		// favorite_content_idx starts at -1 and each decode_id_list entry starts at -1, unlike
		// channel_list, which starts at 0.
		favorite_content_idx = -1;
		for (int i = 0; i < 32; i++) {
			channel_list[i] = 0;
			decode_id_list[i] = -1;
	    }
	}
}
