package com.welvovio.H264;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class PlaybackActivity extends Activity implements
	     X2LibInterface,
 	     P2PNVRInterface,
  	     StreamServerInterface,
	     H264CalendarInterface{

	int channel_index;
	int[] favorite_content_sequence_table;
	int[] favorite_content_channel_table;
	
	boolean alarm_playback_mode;
	
	int time_format;
	int P2P_channel;
	
	int picker_year, picker_month, picker_day, picker_hourOfDay, picker_minute;
	
	int fullhd_flag;
	
	H264Date playback, playback_time;
	
	ImageView[] ui_imageView;
	TextView search_textview, PlaybackTime_textview, preview_textview;
	
	int[] nvr_idx_table, nvr_father_table;

	boolean[] h264_connect_flag, vloss_flag, wait_icon_flag;
	
	int system_favorite_index;
	ArrayList<ArrayList<Object>> favorite_list, favorite_content_list;
	ArrayList<NVRDeviceInfo> nvr_device_list;
	
	int[] begin_decode_flag;
	
	long[] prev_playback_time;
	
	P2PServer p2p_server;

	int P2P2_Flag;

	String P2P_CamID;
	int p2p_video_mode;
	int[] p2p_channel_list;
	int[] p2p_decode_id_list;

	/**
	 * Seeks every loaded slot to the time in playback: it stops current playback, resets per-slot
	 * display state, then restarts each slot from the new time.
	 */
	void play_icon_slider_TouchUp(){
		
		playback_time.year = playback.year;
		playback_time.month = playback.month;
		playback_time.day = playback.day;
		playback_time.hour = playback.hour;
		playback_time.min = playback.min;
		
		picker_year = playback_time.year;
		picker_month = playback_time.month;
		picker_day = playback_time.day;
		picker_hourOfDay = playback_time.hour;
		picker_minute = playback_time.min;
		
		// Years below 2000 are taken as two-digit and shifted, so 24 becomes 2024; the date picker
		// takes a zero-based month, hence month - 1 below.
		if(playback_time.year < 2000) playback_time.year += 2000;
		
		picker_year = playback_time.year;
		picker_month = playback_time.month - 1;
		picker_day = playback_time.day;
		picker_hourOfDay = playback_time.hour;
		picker_minute = playback_time.min;
		
		String sDateTime = null;
		
		// Format 0 shows year/month/day, format 2 shows day/month/year, and any other value shows
		// month/day/year.
		switch(time_format){
		case 0:
			sDateTime = String.format("%4d/%02d/%02d %02d:%02d:00",
					playback_time.year, playback_time.month, playback_time.day,
					playback_time.hour, playback_time.min);
	         
			break;
		case 2:
			sDateTime = String.format("%02d/%02d/%4d %02d:%02d:00",
					playback_time.day, playback_time.month, playback_time.year,
					playback_time.hour, playback_time.min);
			 
			break;
		default:
			sDateTime = String.format("%02d/%02d/%4d %02d:%02d:00",
					playback_time.month, playback_time.day, playback_time.year,
					playback_time.hour, playback_time.min);
	         
			break;
		}
		
		search_textview.setText(sDateTime);
		
		preview_textview.setVisibility(View.INVISIBLE);
		
		// Stop and start build the same handle, (system_favorite_index + 1) * 100 + slot; favorite
		// 0, slot 3 gives 103. Both must keep using this formula.
		if(system_favorite_index >= 0 && favorite_list != null && system_favorite_index < favorite_list.size()){
			for(int i = 0; i < 16; i++){
				int ds_index = favorite_content_sequence_table[i];
				if(ds_index != -1){
					String camera_id = (String) favorite_content_list.get(ds_index).get(2);
					int product_type = Integer.parseInt((String) favorite_content_list.get(ds_index).get(5));
					int nvr_decode_id = (Integer) favorite_content_list.get(ds_index).get(39);
					// NVR-backed slots (types 1 and 3) are stopped whenever they have a parent
					// entry, whatever view group is shown.
					switch(product_type){
					case 1:
						if(nvr_father_table[i] != -1)
							StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);					
						break;
					case 3:
						if(nvr_father_table[i] != -1)
							p2p_server.P2P_playback_stop(this, camera_id, 1, nvr_decode_id);
						break;
					}
					
					// Other types are stopped only inside the current group of four slots;
					// channel_index 6 covers slots 4 to 7.
					if((i / 4) == (channel_index / 4)){
						switch(product_type){
						case 0:
						case 2:
							StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);					
							break;
						case 5:
							StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);					
							break;
						case 7:
							StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);					
							break;
						case 9:
							StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
							break;
						}
					}
				}				
			}			
		}

		
		clean_display_imageView();
		
		PlaybackTime_textview.setText("");	
		
		// Every one of the 16 slots is reset, so each per-slot array must hold at least 16
		// entries.
		for(int i = 0; i < 16; i++){
			if(ui_imageView[i].getVisibility() != View.VISIBLE)
				ui_imageView[i].setVisibility(View.VISIBLE);
			
			if(wait_icon_flag[i] == true)
				disable_wait_icon(i);
			
			
			vloss_flag[i] = false;
			h264_connect_flag[i] = false;
			prev_playback_time[i] = 0;
			begin_decode_flag[i] = 0;
		}
		
		// Copied again, now with seconds, because the first copy had no seconds.
		playback_time.year = playback.year;
		playback_time.month = playback.month;
		playback_time.day = playback.day;
		playback_time.hour = playback.hour;
		playback_time.min = playback.min;
		playback_time.sec = playback.sec;

		if(playback_time.year < 2000) playback_time.year += 2000;
			
		// With no content there is nothing to restart; the cleared display stays empty.
		if(favorite_content_list.size() <= 0) return;
					
		for(int i = 0; i < 16; i++){
			int ds_index = favorite_content_sequence_table[i];
			if(ds_index != -1){
				String camera_id = (String) favorite_content_list.get(ds_index).get(2);
				int nvr_decode_id = (Integer) favorite_content_list.get(ds_index).get(39);
				// Entry fields: 2 is the camera id, 5 the product type as a numeric string, 13 the
				// channel list and 39 the NVR decode id. A non-numeric type makes parseInt throw.
				int product_type = Integer.parseInt((String) favorite_content_list.get(ds_index).get(5));
				int channel_list = (Integer) favorite_content_list.get(ds_index).get(13);
				
				int P2P_fullhd_flag = fullhd_flag;
				
			
				switch(product_type){
				case 0:
				case 2:
					StaticServer.playback_lib().playback_start_time((system_favorite_index + 1) * 100 + i,
							playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
					break;
				case 1:
				{
					if(nvr_father_table[i] != -1){
	
						int[] channel_flag = new int[32];
						
						for(int j = 0; j < 32; j++)
							channel_flag[j] = 0;
						
						// If the NVR index is missing or out of range, the flags stay all zero and
						// playback is still requested with no channels selected.
						if(nvr_idx_table[i] != -1){
							if(nvr_device_list != null){
								if(nvr_idx_table[i] < nvr_device_list.size()){
									NVRDeviceInfo nvr_device_info = nvr_device_list.get(nvr_idx_table[i]);

									// select the NVR channels that belong to the current view group
									for(int j = 0; j < 32; j++){
										if(nvr_device_info.channel_list[j] != 0){
											// In alarm playback every channel the NVR reports is
											// requested, regardless of view group.
											if(alarm_playback_mode){
												channel_flag[j] = nvr_device_info.channel_list[j];		
											} else{
												if(favorite_content_channel_table[j] != -1){
													if((favorite_content_channel_table[j] / 4) == (channel_index / 4)){
														channel_flag[j] = nvr_device_info.channel_list[j];		
													}
												}
											}
										}
									}
								}
							}
						}
										
						StaticServer.playback_lib().playback_start_time_mulit_ch((system_favorite_index + 1) * 100 + i,
								playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec, P2P_fullhd_flag, channel_flag);	
					}
					break;
				}
				case 3:
				{
					if(nvr_father_table[i] != -1){
	
						int[] channel_flag = new int[32];
						int[] decode_id_list = new int[32];
						
						for(int j = 0; j < 32; j++){
							channel_flag[j] = 0;
							decode_id_list[j] = 0;
						}
						
						if(nvr_idx_table[i] != -1){
							if(nvr_device_list != null){
								if(nvr_idx_table[i] < nvr_device_list.size()){
									NVRDeviceInfo nvr_device_info = nvr_device_list.get(nvr_idx_table[i]);

									for(int j = 0; j < 32; j++){
										if(nvr_device_info.channel_list[j] != 0){
											if(alarm_playback_mode){
												channel_flag[j] = nvr_device_info.channel_list[j];		
												decode_id_list[j] = nvr_device_info.decode_id_list[j];
											} else{
												if(favorite_content_channel_table[j] != -1){
													if((favorite_content_channel_table[j] / 4) == (channel_index / 4)){
														channel_flag[j] = nvr_device_info.channel_list[j];		
														decode_id_list[j] = nvr_device_info.decode_id_list[j];
													}
												}
											}
										}
									}
								}
							}
						}
										
						String datestring = String.format("%4d/%02d/%02d",
								playback_time.year, playback_time.month, playback_time.day);    
					        
						// The hour wraps into 0..23, so 24 is sent as 00.
						String timestring = String.format("%02d:%02d:%02d",
								playback_time.hour % 24, playback_time.min, playback_time.sec);    		    
						 
						// Only this request's copy is cleared; fullhd_flag itself keeps its value.
						if(p2p_video_mode == 0)
							P2P_fullhd_flag = 0;
						
						// These fields are overwritten for each type 3 slot, so after the loop
						// they hold the values of the last such slot.
						P2P_channel = channel_list;
						for(int k = 0; k < 32; k ++){
							p2p_channel_list[k] = channel_flag[k];
							p2p_decode_id_list[k] = decode_id_list[k];
						}
						P2P_CamID = camera_id;
						P2P2_Flag = nvr_decode_id;
						P2P_channel = channel_list;
						
						p2p_server.P2P_playback_h264_mulit_ch(this, camera_id, channel_list, datestring, timestring, P2P_fullhd_flag, channel_flag, system_favorite_index, decode_id_list, nvr_decode_id);
					}
					break;
				}
				case 5:
					StaticServer.playback_lib().playback_start_time((system_favorite_index + 1) * 100 + i,
							playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
					break;
				case 7:
					StaticServer.playback_lib().playback_start_time((system_favorite_index + 1) * 100 + i,
							playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
					break;
				case 9:
					StaticServer.playback_lib().playback_start_time((system_favorite_index + 1) * 100 + i,
							playback_time.year, playback_time.month, playback_time.day, playback_time.hour, playback_time.min, playback_time.sec);
					break;
					
				}
			}			
		}	
	 }
}
