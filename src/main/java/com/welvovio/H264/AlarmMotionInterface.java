/*
 * Callback for passing a motion event along with the camera's id, port, names and login settings.
 */
package com.welvovio.H264;

public interface AlarmMotionInterface {
	void get_alarmmotion_callback(H264Motion motion,String camid,int port ,String p2p_info_group_name,String p2p_info_cam_name,
			int p2p_info_play_division,String p2p_info_username, int p2p_info_share_password, int p2p_p2p_encry);
}
