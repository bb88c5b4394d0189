package com.welvovio.H264;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Playback screen: it receives P2P connection, recording-range, file-list and frame callbacks and
 * drives the multi-view playback UI.
 */
public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface
{
	int P2P_channel;
	
	int channel_index;
	
	int dots_index;
	
	int dots_max;
	
	H264CalendarView h264_calendar;
	
	int picker_hourOfDay;
	
	int picker_minute;
	
	int time_format;
	
	int view_number;
	
	int yuv_image_width;
	
	int yuv_image_height;
	
	TextView search_textview;
	
	TextView PlaybackTime_textview;
	
	boolean alarm_playback_mode;
	
	ArrayList<ArrayList<Object>> favorite_list;
	
	ArrayList<ArrayList<Object>> favorite_content_list;
	
	int system_favorite_index;
	
	ImageView []ui_imageView;
	
	boolean []snap_first_flag;
	
	int fullhd_flag;
	
	Bitmap bg_bitmap;
	
	int display_mode;
	
	int channel_max;
	
	boolean []wait_icon_flag;
	
	boolean[] backup_load_info_flag;
	
	boolean []connect_success_flag;
	
	int[] connect_count;
	
	H264Date []get_rectime;
	
	String []get_rectime_url;
	
	int []get_rectime_port;
	
	H264Date playback_time;
	
	int[] rec_year_table;
	int[] rec_mon_table;
	int[] rec_day_table;
	
	H264BackupData backup_data;
	
	String stream_url;
	
	int stream_channel;
	
	boolean picker_is24HourView;
	
	boolean []h264_connect_flag;
	
	boolean [] view_display_flag;
	
	boolean []playback_filelist_flag;
	
	boolean []vloss_flag;
	
	VlossHandler []vloss_handler;
	
	int []begin_decode_flag;
	
	int[] favorite_content_sequence_table;
	
	int[] favorite_content_channel_table;
	
	StreamTool stream_tool;
	
	ArrayList<NVRDeviceInfo> nvr_device_list;
	
	int[] nvr_idx_table;
	
	boolean p2p_offline_flag;
	
	boolean p2p_busy_flag;
	
	int prev_channel_index;
	
	int p2p_progress;
	
	boolean relay_mode_flag;
	
	boolean p2p_mode_mode_flag;
	
	int p2p_error_code;
	
	long[] prev_playback_time;
	
	P2PServer p2p_server;
	
	int p2p_start_channel;
	
	String P2P_CamID;
	
	int p2p_video_mode;
	
	int[] p2p_channel_list;
	
	int[] p2p_decode_id_list;
	
	long[] playback_time_table;
	
	int[] playback_delay_table;
	
	DisplayHandler display_handler;
	
	int return_value;
	
	boolean device_mode;
	
	boolean backup_load_flag;
	
	int P2P2_Flag;
	
	private Runnable CloseP2pMsg;
	
	@Override
	public void p2p_backup_callback(String g_CamID, H264BackupData backup_data_ptr) {
		H264BackupData backup_data;
		int channel;
		int i;
		
		if( backup_data_ptr != null ) {
			if( p2p_server.get_backup_data(g_CamID) == null ) {
				p2p_server.set_backup_data(g_CamID, new H264BackupData());
			}
			p2p_server.get_backup_data(g_CamID).set_date(backup_data_ptr.start, backup_data_ptr.end);
		}
		// The channel is read once, so every step below uses the same index even if channel_index
		// changes later.
		channel = channel_index;
		
		p2p_progress = 85;
		
		backup_data = new H264BackupData();
		
		if( backup_data_ptr != null ) {
			backup_data.set_date(backup_data_ptr.start, backup_data_ptr.end);
			// Two-digit years are widened, e.g. 24 becomes 2024.
			if( backup_data.start.year < 2000 ) {
				backup_data.start.year += 2000;
			}
			if( backup_data.end.year < 2000 ) {
				backup_data.end.year += 2000;
			}
			// Only the year is compared. An end year before the start year collapses the end onto
			// the start; an earlier month in the same year passes unchanged.
			if( backup_data.end.year < backup_data.start.year ) {
				backup_data.end.year = backup_data.start.year;
				backup_data.end.month = backup_data.start.month;
				backup_data.end.day = backup_data.start.day;
				backup_data.end.hour = backup_data.start.hour;
				backup_data.end.min = backup_data.start.min;
				backup_data.end.sec = backup_data.start.sec;
			}
			if( StaticServer.playback_lib() != null ) {
				if( favorite_content_sequence_table[channel] != -1 ) {
					String g_CamID1 = (String)(favorite_content_list.get(favorite_content_sequence_table[channel]).get(2));
	    			int device_type = Integer.parseInt((String)(favorite_content_list.get(favorite_content_sequence_table[channel]).get(5)));
	    			
	        		// Type 3 entries are cached in p2p_server under the camera ID. All others go
	        		// to playback_lib under a numeric key.
	        		if( device_type != 3 ) {
	        			// Key is (favorite index + 1) * 100 + channel, e.g. favorite 0, channel 3
	        			// gives 103, and favorite 2, channel 5 gives 305. Keys stay distinct while
	        			// channel is below 100.
	        			StaticServer.playback_lib().set_connect_flag((system_favorite_index+1)*100+channel, true);
	        			StaticServer.playback_lib().set_backup_data((system_favorite_index+1)*100+channel, backup_data);
	        		}
	        		else {
	        			p2p_server.set_connect_flag(g_CamID1, true);
	        			p2p_server.set_backup_data(g_CamID1, backup_data);
	        		}
				}
				if( channel == channel_index ) {
					if(this.backup_data == null) {
						this.backup_data = new H264BackupData();
					}
					this.backup_data.set_date(backup_data.start, backup_data.end);
					ShowDateSliderTimer(channel);
					load_default_filelist(channel);
					Show_DefaultHourPlaySlider(channel);
					String year_mon = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
	            	p2p_server.P2P_get_nvr_filelist_short_format(PlaybackActivity.this, stream_url, year_mon, P2P2_Flag);
				}
			}
		}
		backup_load_info_flag[channel] = true;
		backup_load_flag = true;
		
		int fullhd_flag_temp = fullhd_flag;
		
        int []get_channel_list = new int[32];
        int []get_decode_id_list = new int[32];
		for(i = 0;i < 32;i++) {
			get_channel_list[i] = 0;
			get_decode_id_list[i] = 0;
		}
		// nvr_idx_table holds -1 for "no NVR" and is bounds-checked before indexing the list.
		if( (nvr_idx_table[channel] != -1) && (nvr_device_list != null) && (nvr_idx_table[channel] < nvr_device_list.size()) ) {
			NVRDeviceInfo item;
			item = nvr_device_list.get(nvr_idx_table[channel]);
			for(i = 0;i < 32;i++) {
				if( item.channel_list[i] != 0 ) {
					if( alarm_playback_mode == true ) {
						get_channel_list[i] = item.channel_list[i];
						get_decode_id_list[i] = item.decode_id_list[i];
					}
					else {
						// Outside alarm mode, only channels in the current group of four are
						// requested. For example, channel_index 5 is group 1, which covers
						// channels 4 to 7.
						if( (favorite_content_channel_table[i] != -1) && ((favorite_content_channel_table[i]/4)==(channel_index/4)) ) {	
							get_channel_list[i] = item.channel_list[i];
							get_decode_id_list[i] = item.decode_id_list[i];
						}
					}
				}
			}
		}

        int year = playback_time.year;
    	int month = playback_time.month;
    	int day = playback_time.day;
    	int hour = playback_time.hour;
    	int min = playback_time.min;
    	int sec = playback_time.sec;
        // True when playback_time lies after the last recording. A year of 0 means no time is set
        // and nothing is clamped. Same-day times compare as seconds, e.g. 10:30:15 is 37815.
        boolean result = (year != 0)&&((backup_data.end.year < year) || 
        		((backup_data.end.year == year)&&(backup_data.end.month < month)) || 
        		((backup_data.end.year == year)&&(backup_data.end.month == month)&&(backup_data.end.day < day)) || 
			((backup_data.end.year == year)&&(backup_data.end.month == month)&&(backup_data.end.day == day)&&(hour*60*60+min*60+sec) > (backup_data.end.hour*60*60+backup_data.end.min*60+backup_data.end.sec)));
		if( result ) {
			playback_time.year = backup_data.end.year;
	    	playback_time.month = backup_data.end.month;
	    	playback_time.day = backup_data.end.day;
	    	playback_time.hour = backup_data.end.hour;
	    	playback_time.min = backup_data.end.min;
	    	playback_time.sec = backup_data.end.sec;
	    	if( playback_time.year < 2000 ) {
	    		playback_time.year += 2000;
	    	}
	    	set_play_icon(playback_time.hour, playback_time.min);
	    	String play_time;
	    	// Format 0 puts the year first and 2 puts the day first; any other value puts the
	    	// month first. Seconds are always shown as 00.
	    	switch(time_format) {
	    	case 0:
	    		play_time = String.format("%4d/%02d/%02d %02d:%02d:00", 
	    				playback_time.year, playback_time.month, playback_time.day, 
	    				playback_time.hour, playback_time.min);
	    		break;
	    	case 2:
	    		play_time = String.format("%02d/%02d/%4d %02d:%02d:00", 
	    				playback_time.day, playback_time.month,  playback_time.year, 
	    				playback_time.hour, playback_time.min);
	    		break;
	    	default:
	    		play_time = String.format("%02d/%02d/%4d %02d:%02d:00", 
	    				playback_time.month, playback_time.day,  playback_time.year, 
	    				playback_time.hour, playback_time.min);
	    		break;
	    	}
	    	// Dropping pending label updates means only the newest time string reaches the
	    	// handler.
	    	display_handler.removeMessages(3);
        	Message msg = Message.obtain();
        	msg.what = 3;
        	msg.obj = play_time;
        	display_handler.sendMessage(msg);
        	set_play_icon(playback_time.hour, playback_time.min);
		}

    	String year_mon_day = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
    	// Hour is wrapped into 0-23, e.g. 24 prints as 00.
    	String time = String.format("%02d:%02d:%02d", playback_time.hour%24, playback_time.min, playback_time.sec);
		
        // This only lowers the value sent with this request; the fullhd_flag field keeps its
        // value.
        if( p2p_video_mode == 0 ) {
			fullhd_flag_temp = 0;
		}
		
		P2P_channel = stream_channel;
		
		// The requested lists are kept in fields so later code can see which channels this
		// playback asked for.
		for(i = 0;i < 32;i++) {
			p2p_channel_list[i] = get_channel_list[i];
			p2p_decode_id_list[i] = get_decode_id_list[i];
		}
		P2P_CamID = stream_url;
		P2P_channel = stream_channel;

    	p2p_server.P2P_playback_h264_mulit_ch(PlaybackActivity.this, P2P_CamID, P2P_channel, year_mon_day, time, fullhd_flag_temp, get_channel_list, system_favorite_index, get_decode_id_list, P2P2_Flag);
	}
	
	@Override
	public void p2p_filelist_callback(String g_CamID, H264RecList rec_list) {
		H264RecList rec_list_buffer = null;
		byte []filelist_buffer = null;
	
		if( rec_list != null ) {
			rec_list_buffer = p2p_server.get_rec_list(g_CamID);
			if( rec_list_buffer == null ) {
				rec_list_buffer = new H264RecList();
				p2p_server.set_rec_list(g_CamID, rec_list_buffer);
				rec_list_buffer.start_date = new H264Date();
				rec_list_buffer.end_date = new H264Date();
				// 24*60 = 1440 entries, one per minute of the day.
				rec_list_buffer.rec_minute_list = new byte[24*60];
			}
			rec_list_buffer.start_date.year = rec_list.start_date.year;
			rec_list_buffer.start_date.month = rec_list.start_date.month;
			rec_list_buffer.start_date.day = rec_list.start_date.day;
			rec_list_buffer.start_date.hour = rec_list.start_date.hour;
			rec_list_buffer.start_date.min = rec_list.start_date.min;
			rec_list_buffer.start_date.sec = rec_list.start_date.sec;
			rec_list_buffer.end_date.year = rec_list.end_date.year;
			rec_list_buffer.end_date.month = rec_list.end_date.month;
			rec_list_buffer.end_date.day = rec_list.end_date.day;
			rec_list_buffer.end_date.hour = rec_list.end_date.hour;
			rec_list_buffer.end_date.min = rec_list.end_date.min;
			rec_list_buffer.end_date.sec = rec_list.end_date.sec;
			// The incoming minute list must hold at least 1440 entries, or arraycopy throws.
			System.arraycopy(rec_list.rec_minute_list, 0, rec_list_buffer.rec_minute_list, 0, 24*60);
		}
		int channel = channel_index;
		p2p_progress = 100;
		CloseP2pMsg();
		if( (rec_list != null) && (rec_list.rec_minute_list != null) ) {
			filelist_buffer = new byte[24*60];
			for(int i = 0;i < 24*60;i++) {
				// Only the character '1' marks a recorded minute. Every other byte, including the
				// value 1, becomes 0.
				if( rec_list.rec_minute_list[i] == '1' ) {
					filelist_buffer[i] = 1;
				}
				else {
					filelist_buffer[i] = 0;
				}
			}
			if( favorite_content_sequence_table[channel] != -1 ) {
				String g_CamID1 = (String)(favorite_content_list.get(favorite_content_sequence_table[channel]).get(2));
				int device_type = Integer.parseInt((String)(favorite_content_list.get(favorite_content_sequence_table[channel]).get(5)));
				if( device_type != 3 ) {
					if( StaticServer.playback_lib() != null ) {
						StaticServer.playback_lib().set_filelist((system_favorite_index+1)*100+channel, filelist_buffer, 24*60);
					}
				}
				else {
					p2p_server.set_filelist(g_CamID1, filelist_buffer, 24*60);
				}
			}
		}
		if( channel == channel_index ) {
	    	H264BackupData backup_data = null;
	    	String g_CamID1;
	    	int device_type;
			if( favorite_content_sequence_table[channel] != -1 ) {
				g_CamID1 = (String)(favorite_content_list.get(favorite_content_sequence_table[channel]).get(2));
	    		device_type = Integer.parseInt((String)(favorite_content_list.get(favorite_content_sequence_table[channel]).get(5)));
        		if( device_type != 3 ) {
        			backup_data = StaticServer.playback_lib().get_backup_data((channel)+(system_favorite_index+1)*100);
        		}
        		else {
        			backup_data = p2p_server.get_backup_data(g_CamID1);
        		}
			}
			
			if( backup_data != null ) {
				int year = playback_time.year;
		    	int month = playback_time.month;
		    	int day = playback_time.day;
		    	int hour = playback_time.hour;
		    	int min = playback_time.min;
		    	int sec = playback_time.sec;
		        boolean result = (year != 0)&&((backup_data.end.year < year) || 
		        		((backup_data.end.year == year)&&(backup_data.end.month < month)) || 
		        		((backup_data.end.year == year)&&(backup_data.end.month == month)&&(backup_data.end.day < day)) || 
					((backup_data.end.year == year)&&(backup_data.end.month == month)&&(backup_data.end.day == day)&&(hour*60*60+min*60+sec) > (backup_data.end.hour*60*60+backup_data.end.min*60+backup_data.end.sec)));
        		if( result ) {
    	        	playback_time.year = backup_data.end.year;
    	        	playback_time.month = backup_data.end.month;
    	        	playback_time.day = backup_data.end.day;
    	        	playback_time.hour = backup_data.end.hour;
    	        	playback_time.min = backup_data.end.min;
    	        	playback_time.sec = backup_data.end.sec;
	    	    	if( playback_time.year < 2000 ) {
	    	    		playback_time.year += 2000;
	    	    	}
	    	    	set_play_icon(playback_time.hour, playback_time.min);
    	        	String play_time;
    	        	switch(time_format) {
    	        	case 0:
    	        		play_time = String.format("%4d/%02d/%02d %02d:%02d:00", 
         				playback_time.year, playback_time.month, playback_time.day, 
         				playback_time.hour, playback_time.min);
    	        		break;
    	        	case 2:
    	        		play_time = String.format("%02d/%02d/%4d %02d:%02d:00", 
          				playback_time.day, playback_time.month, playback_time.year, 
          				playback_time.hour, playback_time.min);
    	        		break;
    	        	default:
    	        		play_time = String.format("%02d/%02d/%4d %02d:%02d:00", 
          				playback_time.month, playback_time.day, playback_time.year, 
          				playback_time.hour, playback_time.min);
    	        		break;
    	        	}
			    	search_textview.setText(play_time);
        		}
			}
			
			ShowHourPlaySliderTimer(channel);
			
		}
	}
	
	@Override
	public void p2p_jpeg_profiles_callback(String g_CamID, int []profiles) {
		boolean result = false;
		
		p2p_progress = 80;
		
		for(int i = p2p_start_channel;(i < p2p_start_channel+16)&&(i < 32);i++) {
			if( (profiles[i] == 2) || (profiles[i] == 1) ) {
				result = true;
			}
		}
		if( result == false ) {
			p2p_progress = 100;
			CloseP2pMsg();
		} 
	}
	
	@Override
	public void p2p_JPushMessage_callback(String g_CamID, int status, int error_code) {
       	if( status == 3 ) {
       		p2p_progress = 25;
       	}
       	else if( status == 5 ) {
       		if( p2p_progress < 75 ) {
       			p2p_progress += 5;
       		}
       	}
       	else if( status == 9 ) {
       		p2p_progress = 50;
       	}
       	else if( status == 11 ) {
       		relay_mode_flag = true;
       		p2p_progress = 75;
       	}
       	else if( status == 10 ) {
       		p2p_mode_mode_flag = true;
       		p2p_progress = 75;
       	}
       	else if( status == 12 ) {
       		p2p_offline_flag = true;
       	}
       	else if( status == 13 ) {
       		p2p_busy_flag = true;
       	}
       	else if( status == 6 ) {
       		if( error_code == 2 ) {
       			p2p_error_code = 2;
       		}
       		else if( error_code == 13 ) {
       			p2p_error_code = 13;
       		}
       	}
       	else if( status == 4 ) {
       		if( error_code == 2 ) {
       			p2p_error_code = 2;
       		}
       		else if( error_code == 13 ) {
       			p2p_error_code = 13;
       		}
       	}
	}
	
	@Override
	public void show_yuv(int width, int height, byte[] yuv_ptr, int offset, int h264_information) {
		if( (width != yuv_image_width)||(height != yuv_image_height) ) {
			yuv_image_width = width;
			yuv_image_height = height;
		}

	}

	@Override
	public void display_callback(int display_index, int display_sequence, long display_count) {
		long current_time = stream_tool.get_time();
		if( playback_time_table[display_index] == 0 ) {
			playback_time_table[display_index] = current_time;
		}
		else if( playback_delay_table[display_index] == 3 ){
			if( current_time - playback_time_table[display_index] > 2000 ) {
				playback_delay_table[display_index] = 1;
				if( display_sequence == system_favorite_index ) {
					if( ui_imageView[display_index].getVisibility() != View.INVISIBLE ) {
						display_handler.removeMessages(2);
						Message msg = Message.obtain();
						msg.what = 2;
						msg.arg1 = display_index;
						msg.arg2 = display_sequence;
						display_handler.sendMessage(msg);
					}
				}
			}
		}
		else {
			if( current_time - playback_time_table[display_index] > 2000 ) {
				if( display_sequence == system_favorite_index ) {
					if( ui_imageView[display_index].getVisibility() != View.INVISIBLE ) {
						display_handler.removeMessages(2);
						Message msg = Message.obtain();
						msg.what = 2;
						msg.arg1 = display_index;
						msg.arg2 = display_sequence;
						display_handler.sendMessage(msg);
					}
				}
			}
		}
	}
	

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode) {
    	case 20:
    		if( data != null ) {
      			// If data is null, return_value keeps its previous value.
      			return_value = data.getExtras().getInt("return_value", 0);
    		}
    		if( (return_value == -1)||(return_value == 0) ) {
    			change_camera_info(-1, channel_index);
    		}
    		// This activity is registered again as the listener for the X2 library, stream server
    		// and P2P server.
    		StaticServer.x2_server.SetX2LibInterface(this);
    		StaticServer.SetStreamInterface(this);
    		p2p_server.set_ctx(this);
    		break;
    	}
    }
	/**
	 * Clears all 16 views' connection, record-time and decode state, reloads the camera list and
	 * restarts playback on the page holding channel_index.
	 */
	void change_camera_info(int channel_number, int channel_select) {
		int camera_index_temp = favorite_content_sequence_table[channel_select];
		clean_display_imageView();
		PlaybackTime_textview.setText("");
		if( device_mode == true ) {
			set_devices_content();
		}
		else {
			set_favorite_content();
		}
		for(int i = 0;i < 16;i++) {
			ui_imageView[i].setVisibility(View.VISIBLE);
			if( wait_icon_flag[i] == true ) {
				disable_wait_icon(i);
				wait_icon_flag[i] = false;
				connect_success_flag[i] = false;
				snap_first_flag[i] = false;
			}
			connect_count[i] = 0;
			vloss_flag[i] = false;
			get_rectime[i].reset();
			get_rectime_url[i] = "";
			get_rectime_port[i] = 0;
			backup_load_info_flag[i] = false;
			playback_filelist_flag[i] = false;
			vloss_handler[i].removeMessages(1);
			prev_playback_time[i] = 0;
			begin_decode_flag[i] = 0;
		}
		backup_load_flag = false;
		rec_year_table = null;
		rec_mon_table = null;
		rec_day_table = null;
		
        if( (system_favorite_index >= 0) && (favorite_list != null) && (system_favorite_index < favorite_list.size()) ) {
	   		channel_max = (Integer)(favorite_list.get(system_favorite_index).get(2)); 
	    }
		
		display_mode = 4;
		// An out-of-range channel restarts at 0, and the old index is kept in prev_channel_index.
		if( channel_index >= channel_max ) {
			prev_channel_index = channel_index;
			channel_index = 0;
		}
		if( channel_max == 1 ) {
			view_number = 1;
		}
		else {
			view_number = 4;
		}
		dots_index = channel_index/view_number;
		// Page count rounds up, e.g. channel_max 9 with 4 views per page gives 3. With
		// channel_index 6, dots_index is 1.
		dots_max = (channel_max+(view_number-1))/view_number;
  	
    	for(int i = 0;i < 16;i++) {
    		view_display_flag[i] = false;
    		h264_connect_flag[i] = false;
    	}

		// Starts at the first channel of the current page, e.g. channel 6 in 4-view mode starts at
		// 4. Slots beyond channel_max stay hidden.
		for(int i = channel_index/view_number*view_number,j =0;j < view_number;i++,j++) {
			if( i < channel_max ) {
				view_display_flag[i] = true;
			}
		}
        check_view_status();
        set_dot_layout();
        set_icon();
        set_display_imageView_layout();
        set_title();
        set_p2p_progress_view();
		// ui_imageView is indexed up to channel_max, so channel_max must not exceed the array
		// length.
		for(int i = 0;i < channel_max;i++) {
			ui_imageView[i].setImageBitmap(bg_bitmap);
		}
		playback_start();
	}

	@Override
	public void calendar_ok_button_click(int year, int mon, int day) {
		h264_calendar.setVisibility(View.INVISIBLE);
		// The calendar month is 1-based and chooseDate takes 0-based months, e.g. March is 3 in
		// and 2 out.
		int mon_temp = mon-1;
		chooseDate(year, mon_temp, day);
        new TimePickerDialog(this, new time_picker_listener(), picker_hourOfDay, picker_minute, picker_is24HourView).show();
	}

	@Override
	public void calendar_cancel_button_click() {
		h264_calendar.setVisibility(View.INVISIBLE);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// HOME gets default handling; BACK is consumed here.
		case KeyEvent.KEYCODE_HOME:	
			break;
		case KeyEvent.KEYCODE_BACK:
			back_button_click();		
			return(true);
		default:
			break;
		}
		return(super.onKeyDown(keyCode, event));
	}

    /**
     * These bodies are native. Calling them before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    public native int RecInit(int rec_mode, int width, int height);

    public native int RecExit(int exitflag);

    public native int FFmpegRecStart(String filename, int fullhd_flag, int testflag, float fps, int samplerate, int channels, int audioflag);

    public native int FFmpegRecStop(int exitflag);

    public native int FFmpegRecAudio(byte[] strbuffer, int framesize, int timestamp);

    public native int FFmpegRecVideo(byte[] strbuffer, int framesize, int timestamp, int iFrame);

    public native int StreamRecStart(String filename, int fullhd_flag, int testflag, float fps, int samplerate, int channels, int audioflag);

    public native int StreamRecStop(int exitflag);

    public native int StreamRecAudio(byte[] strbuffer, int framesize, int timestamp);

    public native int StreamRecVideo(byte[] strbuffer, int framesize, int timestamp, int iFrame);


	void check_view(int channel) {
	}

	void check_view_status() {
	}
}
