package com.welvovio.H264;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class PlaybackActivity extends Activity
	implements
	X2LibInterface,
	P2PNVRInterface,
	StreamServerInterface,
	H264CalendarInterface 
	{
	
	int	P2P_channel;
	int system_favorite_index;
	
	int fullhd_flag;

	H264Date playback_time;

	String stream_url;
	int stream_channel;
	int p2p_progress;
	boolean live_p2p_connect_flag;
	P2PServer p2p_server;
	String P2P_CamID;
	int p2p_video_mode; // Switch P2P Video mode, QVGA and HD
	int p2p_channel_list[];
	int p2p_decode_id_list[];
	P2PNVRInterface p2p_interface;

	int P2P2_Flag;
	
	
	private class ViewTouchListener implements View.OnTouchListener {
		private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) 
		{
	        final int MAX_DURATION = 200;
	        final int MAX_DISTANCE = 10000;
			
	        // A second press that comes more than 200 ms after the first release is never a double
	        // tap.
	        if (secondDown.getEventTime() - firstUp.getEventTime() > MAX_DURATION) 
	        {
				return false;
			}
	        
			// Each coordinate is truncated to int before subtracting.
			int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
			int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
			
	        // MAX_DISTANCE is compared with the squared distance, so taps must be under 100 pixels
	        // apart; for example, a gap of 60 by 80 gives exactly 10000 and is not a double tap.
	        return (deltaX * deltaX + deltaY * deltaY < MAX_DISTANCE);
	    }

		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}
	
	// Drives the playback slider from touches on the hour scroll view
	private class hour_scrollview_TouchListener implements View.OnTouchListener {
		float x;
		float y;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			x = event.getX();
			y = event.getY();
			Log.d("[PlaybackActivity]", "hour_scrollview_TouchListener ====> event.getX() " + x + " event.getY() " + y);

			// Masking drops the pointer index bits, so a second finger lifting ends the slider
			// drag just like ACTION_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				play_icon_slider_TouchDown();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				play_icon_slider_TouchUp();
				break;
			case MotionEvent.ACTION_MOVE:
				play_icon_slider_ValueChange();
				break;
			default:
				break;
			}
			// Returns false so the scroll view still handles the touch and keeps scrolling.
			return false;
		}
	}
	
	/**
	 * 使用者觸摸螢幕時事件
	 */
	private class ScreenTouchListener implements View.OnTouchListener {
		float x;
		float y;
		float down_x;
		float down_y;
		float move_x;
		float move_y;
		float up_x;
		float up_y;
		float move_shift_x;
		float move_shift_y;
		long move_up_t;
		long move_down_t;
		boolean move_flag = false;
		int move_count = 0;

		int mode = 0;
		int value;
		
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}
	
	class p2p_connect_thread extends Thread {
		P2P_Data p2p_data = null;
		public void set_p2p_data(P2P_Data p2p_data) {
			this.p2p_data = p2p_data;
		}
		
		public void run() {
			int i;
			p2p_progress = 10;
			int p2p_has_backup_data = 0;
			
			// Cached backup data is delivered at once and the backup request at the end is
			// skipped.
			H264BackupData back_data = p2p_server.get_backup_data(p2p_data.url);
			if(back_data != null) {
				p2p_backup_callback(p2p_data.url, p2p_server.get_backup_data(p2p_data.url));
				p2p_has_backup_data = 1;
			}

			H264RecList rec_list = p2p_server.get_rec_list(p2p_data.url);
			if(rec_list != null) {
				p2p_filelist_callback(p2p_data.url, p2p_server.get_rec_list(p2p_data.url));
			}
				
			p2p_server.set_p2p_connect_flag(p2p_data.url, true);
			
			// P2P NVR Connect
			p2p_server.P2P_command_lock();
			// A live P2P connection is reused, and the connect happens inside the command lock.
			if(!live_p2p_connect_flag) {
				p2p_server.P2P_connect(p2p_interface, p2p_data.url, p2p_data.username, p2p_data.password, p2p_data.channel_list);
			}
			p2p_server.P2P_command_unlock();
			
			if(!p2p_server.get_p2p_profile_flag(p2p_data.url)) {
				p2p_server.P2P_get_jpeg_profiles(p2p_interface, p2p_data.url, p2p_data.p2p_2_flag);
			}
			
			// Both source arrays and both target fields must hold at least 32 entries.
			int other_p2p_channel_list[] = new int[32];
			int other_decode_id_list[] = new int[32];
			for(i = 0; i < 32; i++) {
				other_p2p_channel_list[i] = p2p_data.p2p_channel_list[i];
				other_decode_id_list[i] = p2p_data.decode_id_list[i];
			}

			int year, month, day, hour, min, sec, fullhd;
			
			year = playback_time.year;
			month = playback_time.month;
			day = playback_time.day;
			hour = playback_time.hour;
			min = playback_time.min;
			sec = playback_time.sec;
			fullhd = fullhd_flag;
			
			String time_str = String.format("%4d/%02d/%02d", year, month, day);
			// The hour wraps past midnight, so hour 25 gives "01:..".
			String sec_str = String.format("%02d:%02d:%02d", hour % 24, min, sec);
			
			int fo_flag = fullhd;
			if(p2p_video_mode == 0) {
				fo_flag = 0; // if Playback QVGA, this flag must be zero.
			}
						
			P2P_channel = stream_channel;
			
			// Set List
			for(i = 0; i < 32; i++) {
				p2p_channel_list[i] = other_p2p_channel_list[i];
				p2p_decode_id_list[i] = other_decode_id_list[i];
			}
			p2p_server.P2P_set_channel_list(p2p_data.url, p2p_channel_list);
						
			// P2P NVR Playback Record
			P2P_CamID = stream_url;
			
			P2P2_Flag = p2p_data.p2p_2_flag;
			
			P2P_channel = stream_channel;
						
			p2p_server.P2P_playback_h264_mulit_ch(p2p_interface, p2p_data.url, stream_channel, time_str, sec_str, fo_flag, p2p_data.channel_list, p2p_data.system_favorite_index, p2p_data.UserID_list, p2p_data.p2p_2_flag);

			if(p2p_has_backup_data == 0) {
				p2p_server.P2P_get_backup_data(p2p_interface, p2p_data.url, p2p_data.p2p_2_flag);
			}
		}
	}

	class SelectTableView extends AsyncTask<Integer, Integer, String> {
		int which;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Integer... params) {
			which = params[0];
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the UI thread after doInBackground has stored the index.
			select_tableview(which);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
