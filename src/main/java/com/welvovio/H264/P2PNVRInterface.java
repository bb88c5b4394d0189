/*
 * A callback contract through which connection events, decoded or raw video, audio, settings, file
 * lists and alarms are passed to a listener. Most methods name the device by its cam_id string.
 * The two x2lib methods take a long ID instead.
 */
package com.welvovio.H264;

import android.graphics.Bitmap;

public interface P2PNVRInterface {
	public void p2p_Connected_callback(String cam_id);
	public void p2p_reconnet_callback(String cam_id);
	public void p2p_connet_busy_callback(String cam_id);
	public void p2p_video_loss_callback(String cam_id);
	public void p2p_getname_callback(String cam_id, String[] names);
	public void p2p_backup_callback(String cam_id, H264BackupData data);
	/**
	 * Passes the frame buffer with an explicit frame_size, so only the first frame_size bytes
	 * should be read. Width and height come last, in w, h order.
	 */
	public void p2p_show_h264(String cam_id, byte[] frame, int frame_size, int current_channel, int encode_type, int frame_type, long timestamp, int w, int h);
	/**
	 * The picture data starts at offset within data rather than at index 0.
	 */
	public void p2p_show_yuv(String cam_id, int w, int h, byte[] data, int offset);
	public void p2p_get_general_callback(String cam_id, String[] param);
	public void p2p_get_camera_setting_callback(String cam_id, H264CamSetting[] cam);
	public void p2p_filelist_callback(String cam_id, H264RecList rec_list);
	public void p2p_playback_callback(String cam_id);
	public void p2p_getfeature_callback(String cam_id, H264SysFeature[] feature);
	public void p2p_media_stop_callback(String cam_id);
	public void show_video_time(String cam_id, long time);
	public void p2p_send_cgi_forward_callback(String cam_id, String msg);
	public void p2p_alarm_callback(String cam_id, String push_count);
	/**
	 * Takes h before w, the reverse of p2p_show_h264.
	 */
	public void p2p_show_mjpeg(String cam_id, Bitmap bm, int current_channel, int decode_id, int h, int w);
	public void p2p_read_alarmsetting_callback(String cam_id, H264NvrAlarmData alarm_data);
	public void p2p_server_callback(String cam_id, H264SysFeature feature, int callback_id);
	public void p2p_get_nvr_ptz_info_callback(String cam_id, int ptz_type);
	
	public void p2p_jpeg_profiles_callback(String cam_id, int[] particulars);
	public void p2p_JPushMessage_callback(String cam_id, int operation, int value);
	public void x2lib_DoUserVideoFrameCallFunction(long ID, int type, int encode, long size, byte[] frame_data, int frame_offert);
	/**
	 * Takes both adpcm_data and a separate data_len, so the array may be longer than the bytes to
	 * use.
	 */
	public void x2lib_DoUserAudioFrameCallFunction(long ID, int size, int channel, long user_time_tick, int bit_persecond, byte[] adpcm_data , int data_len, int audio_spec_ptr);
	public void p2p_audio(String cam_id, byte[] pcm_data, int pcm_size, int sample_rate, int ch, long timestamp, int bitrate, int sample_format);
}
