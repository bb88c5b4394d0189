package com.welvovio.H264;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Playback screen. It keeps the rows of the chosen favourite in favorite_content_list with two
 * 36-slot lookup tables over it, and redoes its layout on rotation in onConfigurationChanged.
 */
public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface {
	int channel_index;
	int view_number;
	int dots_index, dots_max;
	
	ArrayList<ArrayList<Object>> cam_device_list;

	// favorite table
	ArrayList<ArrayList<Object>> favorite_list;
	ArrayList<ArrayList<Object>> favorite_content_list;
	int system_favorite_index;
	int favorite_id;	
	int alarm_device_type;
	int display_mode;
	int channel_max;
	
	H264Date playback_time;
	HorizontalScrollView hour_scrollview;
	int shift_flag;
	boolean hour_scrollview_eanble_flag;
	boolean date_slider_eanble_flag;
	boolean speaker_eanble_flag;
	boolean video_ff_eanble_flag;
	int zoom_x, zoom_y, zoom_width, zoom_height;
	
	String alarm_mode_mac;	
	int	alarm_mode_channel;	
	H264Scale h264_scale;
	
	/**
	 * Slot n holds the index into favorite_content_list of the entry with sequence number n+1, or
	 * -1 when there is none.
	 */
	int[] favorite_content_sequence_table = new int[36];
	/**
	 * Slot c holds the index into favorite_content_list of the entry on channel c, or -1 when
	 * there is none.
	 */
	int[] favorite_content_channel_table = new int[36];	
	String titil_str;
	
	boolean capture_enable_flag;
	boolean video_rec_enable_flag;
	int prev_channel_index;
	boolean play_icon_slider_eanble_flag;
	boolean seekbar_hidden_flag;

	Handler seekbar_hidden_timer = new Handler();
	boolean capture_release_flag;
	boolean video_rec_release_flag;
	
	boolean PlaybackTime_flag;
	private Runnable SeekbarHieednTimer;
	
	LinearLayout title_bar_layout;
	LinearLayout title_line_layout;
	Button search_button;
	Button speaker_button;
	Button capture_button;
	Button video_rec_button;
	TextView search_textview;
	TextView PlaybackTime_textview;
	TextView video_speed_textview;
	Button video_ff_button;
	Button video_fr_button;
	Button video_pause_button;
	
	SeekBar play_icon_seekbar;
	SeekBar date_seekbar;
	
	void set_ahdpro_favorite_content() {

		// Runs only for an index past the end of cam_device_list, so these favourites come after
		// the plain device entries. Unlike set_favorite_content, the list is not emptied here:
		// rows are appended to whatever it already holds, and channel_index below counts those
		// earlier rows too.
		if (system_favorite_index >= 0 && favorite_list != null && system_favorite_index < favorite_list.size() && system_favorite_index >= cam_device_list.size()) {
			ArrayList<Object> select_item;
			int temp_favorite_id;
			
			select_item = favorite_list.get(system_favorite_index);
			temp_favorite_id = (Integer) select_item.get(0);
			
			favorite_id = temp_favorite_id;
			
			if (favorite_content_list == null) {
				favorite_content_list = new ArrayList<ArrayList<Object>>();
			} 
			
			DBApi db_api_close = null;
			boolean set_first_channel_flag = true;
			
	    	db_api_close = new DBApi(this);
			db_api_close.open();	
			
			int length;
			length = db_api_close.GetFavoriteContentLength(favorite_id);
			if (length != 0) {
				Cursor cursor;
				cursor = db_api_close.GetFavoriteContent(favorite_id);
				
				
		        cursor.moveToFirst();
		        
		    	while (cursor.isAfterLast() == false) {        	
		        	ArrayList<Object> favorite_temp_content;
		        	favorite_temp_content = new ArrayList<Object>();
		        	
		        	String device_type;
		        	String ip;
		        	device_type = cursor.getString(5);		        	
		        	
		        	// Legacy text types are written back to the camera row as numeric codes, so
		        	// later reads find the number. The in-memory row gets the same code.
		        	if (device_type.equals("P2PNVR") == true) {
		        		db_api_close.UpdateCamListData(cursor.getInt(0), "DeviceType", "3");
		        		device_type = "3";
		        	}
		        	else if (device_type.equals("P2PIPCAM") == true) {
		        		db_api_close.UpdateCamListData(cursor.getInt(0), "DeviceType", "4");
		        		device_type = "4";
		        	}
		        	
		        	
		        	ip = cursor.getString(8);
		        	

		        	// Any type still not numeric is derived from the address in column 8. After
		        	// this, device_type is always a numeric string, which the Integer.parseInt on
		        	// entry 5 further down relies on.
		        	try {
		                /* 使用 parseInt() 進行轉型 會產生 NumberFormatException */
		                int iTemp = Integer.parseInt(device_type); 
		            } catch (NumberFormatException numberFormatException) {
		                /* 轉換失敗 可做錯誤處理 */
						H264Tool h264_tool;
						h264_tool = new H264Tool();
						device_type = Integer.toString(h264_tool.check_device_type(ip));
		            }
		            
		        	// A row is kept only if column 18 is non-zero or the type is "0" or "4". Other
		        	// rows get no entry, so list positions need not match cursor positions.
		        	if (cursor.getInt(18) != 0 || device_type.equals("0") || device_type.equals("4")) {
		        	
			        	// Entry k holds column k for k from 0 to 44, except entry 5, which holds
			        	// the normalised type. Later code reads entries 5, 13 and 44 by position,
			        	// so this order must stay.
			        	favorite_temp_content.add(cursor.getInt(0));
			        	favorite_temp_content.add(cursor.getString(1));
				        favorite_temp_content.add(cursor.getString(2));
				        favorite_temp_content.add(cursor.getString(3));
				        favorite_temp_content.add(cursor.getString(4));
				        favorite_temp_content.add(device_type);
				        favorite_temp_content.add(cursor.getString(6));
				        favorite_temp_content.add(cursor.getString(7));
				        favorite_temp_content.add(cursor.getString(8));
				        favorite_temp_content.add(cursor.getString(9));
				        favorite_temp_content.add(cursor.getString(10));
				        favorite_temp_content.add(cursor.getString(11));
				        favorite_temp_content.add(cursor.getInt(12));
				        favorite_temp_content.add(cursor.getInt(13));
				        favorite_temp_content.add(cursor.getInt(14));
				        favorite_temp_content.add(cursor.getInt(15));
				        favorite_temp_content.add(cursor.getInt(16));
				        favorite_temp_content.add(cursor.getInt(17));
				        favorite_temp_content.add(cursor.getInt(18));
				        favorite_temp_content.add(cursor.getInt(19));
				        favorite_temp_content.add(cursor.getString(20));
				        favorite_temp_content.add(cursor.getString(21));
				        favorite_temp_content.add(cursor.getString(22));
				        favorite_temp_content.add(cursor.getInt(23));
				        favorite_temp_content.add(cursor.getInt(24));
				        favorite_temp_content.add(cursor.getInt(25));
				        favorite_temp_content.add(cursor.getInt(26));
				        favorite_temp_content.add(cursor.getInt(27));
				        favorite_temp_content.add(cursor.getInt(28));
				        favorite_temp_content.add(cursor.getInt(29));	 
				        favorite_temp_content.add(cursor.getInt(30));
				        favorite_temp_content.add(cursor.getInt(31));
				        favorite_temp_content.add(cursor.getInt(32));	
				        favorite_temp_content.add(cursor.getInt(33));
				        favorite_temp_content.add(cursor.getInt(34));
				        favorite_temp_content.add(cursor.getString(35));
				        favorite_temp_content.add(cursor.getString(36));
				        favorite_temp_content.add(cursor.getString(37));
				        favorite_temp_content.add(cursor.getInt(38));
				        favorite_temp_content.add(cursor.getInt(39));
				        favorite_temp_content.add(cursor.getInt(40));
				        favorite_temp_content.add(cursor.getInt(41));
				        favorite_temp_content.add(cursor.getInt(42));
				        favorite_temp_content.add(cursor.getInt(43));
				        favorite_temp_content.add(cursor.getInt(44));				        
				        
				        favorite_content_list.add(favorite_temp_content);

	        			
				        if (set_first_channel_flag == true) {
				        	int show_index;
				        	show_index = cursor.getInt(23);
				        			
				        	// Compares column 5 as read from this cursor, not the normalised
				        	// device_type. Only the first row that passes this test sets the
				        	// starting channel.
				        	if (!cursor.getString(5).equals("3") && show_index == 1) {

				        			prev_channel_index = channel_index;
					        		channel_index = favorite_content_list.size() - 1;
					        		
						        	if (channel_max == 1) {
						        		view_number = 1;
						        	}
						        	else {
						        		view_number = 4;	        		
						        	}
						        	
				        			// Worked: channel_max 9 gives view_number 4 and dots_max
				        			// (9+3)/4 = 3 pages. A channel_index of 5 then gives
				        			// dots_index 1.
				        			dots_index = channel_index / view_number;
				        			dots_max = (channel_max+view_number-1) / view_number;
					        		
					        		set_first_channel_flag = false;
					        }
				        }			        			        
			        	
		        	}
		        	
		        	cursor.moveToNext();
		        }
		        cursor.close();
		    }		    
	        db_api_close.close();

	        // Every slot is reset to -1 (no entry) before rebuilding, so indexes from a previously
	        // loaded list do not survive.
	        for (int i=0; i < 36; i++) {
	        	favorite_content_sequence_table[i] = -1;		
	        	favorite_content_channel_table[i] = -1;
	        }
	        
	        for (int i=0; i < favorite_content_list.size(); i++) {
	        	int search_num;
				int search_channel;
				
	        	search_num = (Integer) favorite_content_list.get(i).get(44);
	        	search_channel = (Integer) favorite_content_list.get(i).get(13);
	        	
	        	// Entry 44 is a 1-based sequence number, so sequence 1 goes to slot 0. A value of
	        	// 0 or less leaves the entry out of both tables, and values above 36 are dropped.
	        	// When two entries share a number, the later one wins.
	        	if (search_num > 0) {
	        		search_num--;
		        	if (search_num < 36) {	        				        		
		        		favorite_content_sequence_table[search_num] = i;
		        		
		        		int type;
		        		type = Integer.parseInt((String) favorite_content_list.get(i).get(5));
		        		
		        		// Only types 1 and 3 are indexed by channel (entry 13), and only for
		        		// channels below 36. A later entry on the same channel replaces an earlier
		        		// one.
		        		if (type == 1 || type == 3) {
		        			if (search_channel < 36) {
				        		favorite_content_channel_table[search_channel] = i;	
		        			}
		        		}
		        	}
	        	}
	        }
	        
	        for (int i=0; i < 16; i++) {if(favorite_content_sequence_table[i] < 0);}
		}
	}	
	
	
	/**
	 * Loads the rows of the favourite at system_favorite_index into a new favorite_content_list,
	 * picks the starting channel and page, then rebuilds both lookup tables. Does nothing when
	 * favorite_list is null or the index is out of range.
	 */
	void set_favorite_content() {

		if (system_favorite_index >= 0 && favorite_list != null && system_favorite_index < favorite_list.size()) {
			ArrayList<Object> select_item;
			int temp_favorite_id;
			
			select_item = favorite_list.get(system_favorite_index);
			temp_favorite_id = (Integer) select_item.get(0);
			
			favorite_id = temp_favorite_id;
	
			// Each inner list is cleared before the outer one, so any other holder of these same
			// row lists sees them empty.
			if (favorite_content_list != null) {
				for (int i=0; i < favorite_content_list.size(); i++) {
					favorite_content_list.get(i).clear();
				}
				
				favorite_content_list.clear();			
			} 
			
			favorite_content_list = new ArrayList<ArrayList<Object>>();
			
			
			DBApi db_api_close = null;
			boolean set_first_channel_flag = true;
			
	    	db_api_close = new DBApi(this);
			db_api_close.open();	
			
			int length;
			length = db_api_close.GetFavoriteContentLength(favorite_id);
			if (length != 0) {
				Cursor cursor;
				cursor = db_api_close.GetFavoriteContent(favorite_id);
				
				
		        cursor.moveToFirst();
		        
		    	while (cursor.isAfterLast() == false) {        	
		        	ArrayList<Object> favorite_temp_content;
		        	favorite_temp_content = new ArrayList<Object>();
		        	
		        	String device_type;
		        	String ip;
		        	device_type = cursor.getString(5);		        	
		        	
		        	// Legacy text types are written back to the camera row as numeric codes, so
		        	// later reads find the number. The in-memory row gets the same code.
		        	if (device_type.equals("P2PNVR") == true) {
		        		db_api_close.UpdateCamListData(cursor.getInt(0), "DeviceType", "3");
		        		device_type = "3";
		        	}
		        	else if (device_type.equals("P2PIPCAM") == true) {
		        		db_api_close.UpdateCamListData(cursor.getInt(0), "DeviceType", "4");
		        		device_type = "4";
		        	}
		        	
		        	
		        	ip = cursor.getString(8);
		        	

		        	try {
		                /* 使用 parseInt() 進行轉型 會產生 NumberFormatException */
		                int iTemp = Integer.parseInt(device_type); 
		            } catch (NumberFormatException numberFormatException) {
		                /* 轉換失敗 可做錯誤處理 */
						H264Tool h264_tool;
						h264_tool = new H264Tool();
						device_type = Integer.toString(h264_tool.check_device_type(ip));
		            }
		            
		        	if (cursor.getInt(18) != 0 || device_type.equals("0") || device_type.equals("4")) {
		        	
			        	favorite_temp_content.add(cursor.getInt(0));
			        	favorite_temp_content.add(cursor.getString(1));
				        favorite_temp_content.add(cursor.getString(2));
				        favorite_temp_content.add(cursor.getString(3));
				        favorite_temp_content.add(cursor.getString(4));
				        favorite_temp_content.add(device_type);
				        favorite_temp_content.add(cursor.getString(6));
				        favorite_temp_content.add(cursor.getString(7));
				        favorite_temp_content.add(cursor.getString(8));
				        favorite_temp_content.add(cursor.getString(9));
				        favorite_temp_content.add(cursor.getString(10));
				        favorite_temp_content.add(cursor.getString(11));
				        favorite_temp_content.add(cursor.getInt(12));
				        favorite_temp_content.add(cursor.getInt(13));
				        favorite_temp_content.add(cursor.getInt(14));
				        favorite_temp_content.add(cursor.getInt(15));
				        favorite_temp_content.add(cursor.getInt(16));
				        favorite_temp_content.add(cursor.getInt(17));
				        favorite_temp_content.add(cursor.getInt(18));
				        favorite_temp_content.add(cursor.getInt(19));
				        favorite_temp_content.add(cursor.getString(20));
				        favorite_temp_content.add(cursor.getString(21));
				        favorite_temp_content.add(cursor.getString(22));
				        favorite_temp_content.add(cursor.getInt(23));
				        favorite_temp_content.add(cursor.getInt(24));
				        favorite_temp_content.add(cursor.getInt(25));
				        favorite_temp_content.add(cursor.getInt(26));
				        favorite_temp_content.add(cursor.getInt(27));
				        favorite_temp_content.add(cursor.getInt(28));
				        favorite_temp_content.add(cursor.getInt(29));	 
				        favorite_temp_content.add(cursor.getInt(30));
				        favorite_temp_content.add(cursor.getInt(31));
				        favorite_temp_content.add(cursor.getInt(32));	
				        favorite_temp_content.add(cursor.getInt(33));
				        favorite_temp_content.add(cursor.getInt(34));
				        favorite_temp_content.add(cursor.getString(35));
				        favorite_temp_content.add(cursor.getString(36));
				        favorite_temp_content.add(cursor.getString(37));
				        favorite_temp_content.add(cursor.getInt(38));
				        favorite_temp_content.add(cursor.getInt(39));
				        favorite_temp_content.add(cursor.getInt(40));
				        favorite_temp_content.add(cursor.getInt(41));
				        favorite_temp_content.add(cursor.getInt(42));
				        favorite_temp_content.add(cursor.getInt(43));
				        favorite_temp_content.add(cursor.getInt(44));				        
				        
				        favorite_content_list.add(favorite_temp_content);
				        
				        if (set_first_channel_flag == true) {
				        	int show_index;
				        	show_index = cursor.getInt(23);
				        			
				        	if (!cursor.getString(5).equals("3") && show_index == 1) {

				        			prev_channel_index = channel_index;
					        		channel_index = favorite_content_list.size() - 1;
					        		
						        	if (channel_max == 1) {
						        		view_number = 1;
						        	}
						        	else {
						        		view_number = 4;	        		
						        	}
						        	
				        			dots_index = channel_index / view_number;
				        			dots_max = (channel_max+view_number-1) / view_number;
					        		
					        		set_first_channel_flag = false;
					        }
				        }			        			        
			        	
		        	}
		        	
		        	cursor.moveToNext();
		        }
		        cursor.close();
		    }		    
	        db_api_close.close();

	        for (int i=0; i < 36; i++) {
	        	favorite_content_sequence_table[i] = -1;		
	        	favorite_content_channel_table[i] = -1;
	        }
	        
	        for (int i=0; i < favorite_content_list.size(); i++) {
	        	int search_num;
				int search_channel;
				
	        	search_num = (Integer) favorite_content_list.get(i).get(44);
	        	search_channel = (Integer) favorite_content_list.get(i).get(13);
	        	
	        	if (search_num > 0) {
	        		search_num--;
		        	if (search_num < 36) {	        				        		
		        		favorite_content_sequence_table[search_num] = i;
		        		
		        		int type;
		        		type = Integer.parseInt((String) favorite_content_list.get(i).get(5));
		        		
		        		if (type == 1 || type == 3) {
		        			if (search_channel < 36) {
				        		favorite_content_channel_table[search_channel] = i;	
		        			}
		        		}
		        	}
	        	}
	        }
	        
	        for (int i=0; i < 16; i++) {if(favorite_content_sequence_table[i] < 0);}
		}
	}	
	
	/**
	 * Builds a list holding at most the one camera row that matches alarm_mode_mac and
	 * alarm_mode_channel, then rebuilds both lookup tables over it.
	 */
	void set_alarm_favorite_content() {

		if (alarm_mode_mac != null && alarm_mode_mac.length() > 0) {

			if (favorite_content_list != null) {
				for (int i=0; i < favorite_content_list.size(); i++) {
					favorite_content_list.get(i).clear();
				}
				
				favorite_content_list.clear();			
			} 
			
			favorite_content_list = new ArrayList<ArrayList<Object>>();
			
			
			DBApi db_api_close = null;
			
	    	db_api_close = new DBApi(this);
			db_api_close.open();	
			
			Cursor cursor = null;
			cursor = db_api_close.GetOneCamListWhereMac(alarm_mode_mac);

			cursor.moveToFirst();
			
			Log.d("[PlaybackActivity]", "################## alarm_mode_mac " + alarm_mode_mac + " alarm_mode_channel " + alarm_mode_channel);			
            String alarm_mode_mac_lower;
            alarm_mode_mac_lower = alarm_mode_mac.toLowerCase();   
            
    		while (cursor.isAfterLast() == false) { 
	        	
	        	
				ArrayList<Object> temp_content;
	        	temp_content = new ArrayList<Object>();
	        	
	        	String name;
	        	String ip;
	        	String device_type;	        	
	        	
	        	name = cursor.getString(1);
	        	// This runs for every row visited, including the ones skipped below. The title
	        	// ends as the last non-empty name read up to and including the match.
	        	if (name.length() > 0) {
	        		titil_str = name;
	        	}
   	        		        	
	        	String mac;
	        	String mac_lower;
	        	int cam_channel;
	        	int cam_enable;
	        
	        	{
		        	cam_channel = cursor.getInt(13);
		        	mac = cursor.getString(11);
		        	cam_enable = cursor.getInt(18);
		        	// Both MAC strings are lower-cased, so the match ignores letter case.
		        	mac_lower = mac.toLowerCase();

		        	// only the camera that raised the alarm is used
		        	if (alarm_mode_mac_lower.compareTo(mac_lower) != 0 || alarm_mode_channel != cam_channel) {
		        		cursor.moveToNext();
		        		continue;
		        	}
		        	
		        	// With a non-zero alarm_device_type, a matching row whose column 18 is zero is
		        	// skipped, and the search goes on to the next row.
		        	if (alarm_device_type != 0) { 
		        		
		        		if (cam_enable == 0) {
			        		cursor.moveToNext();
			        		continue;
		        		}
		        		
		        	}
		        	
	        		device_type = cursor.getString(5);	  
	        		
		        	if (device_type.equals("P2PNVR") == true) {
		        		device_type = "3";
		        		db_api_close.UpdateCamListData(cursor.getInt(0), "DeviceType", "3");
		        	}
		        	else if (device_type.equals("P2PIPCAM") == true) {
		        		device_type = "4";
		        		db_api_close.UpdateCamListData(cursor.getInt(0), "DeviceType", "4");
		        	}
		        	
		        	
		        	ip = cursor.getString(8);
		        	

		        	try {
		                /* 使用 parseInt() 進行轉型 會產生 NumberFormatException */
		                int iTemp = Integer.parseInt(device_type); 
		            } catch (NumberFormatException numberFormatException) {
		                /* 轉換失敗 可做錯誤處理 */
						H264Tool h264_tool;
						h264_tool = new H264Tool();
						device_type = Integer.toString(h264_tool.check_device_type(ip));
		            } 
	        	}
	        	
	        	temp_content.add(cursor.getInt(0));
	        	temp_content.add(cursor.getString(1));
		        temp_content.add(cursor.getString(2));
		        temp_content.add(cursor.getString(3));
		        temp_content.add(cursor.getString(4));
		        temp_content.add(device_type);
		        temp_content.add(cursor.getString(6));
		        temp_content.add(cursor.getString(7));
		        temp_content.add(cursor.getString(8));
		        temp_content.add(cursor.getString(9));
		        temp_content.add(cursor.getString(10));
		        temp_content.add(cursor.getString(11));
		        temp_content.add(cursor.getInt(12));
		        temp_content.add(cursor.getInt(13));
		        temp_content.add(cursor.getInt(14));
		        temp_content.add(cursor.getInt(15));
		        temp_content.add(cursor.getInt(16));
		        temp_content.add(cursor.getInt(17));
		        temp_content.add(cursor.getInt(18));
		        temp_content.add(cursor.getInt(19));
		        temp_content.add(cursor.getString(20));
		        temp_content.add(cursor.getString(21));
		        temp_content.add(cursor.getString(22));
		        temp_content.add(cursor.getInt(23));
		        temp_content.add(cursor.getInt(24));
		        temp_content.add(cursor.getInt(25));
		        temp_content.add(cursor.getInt(26));
		        temp_content.add(cursor.getInt(27));
		        temp_content.add(cursor.getInt(28));
		        temp_content.add(cursor.getInt(29));	 
		        temp_content.add(cursor.getInt(30));
		        temp_content.add(cursor.getInt(31));
		        temp_content.add(cursor.getInt(32));	
		        temp_content.add(cursor.getInt(33));
		        temp_content.add(cursor.getInt(34));
		        temp_content.add(cursor.getString(35));
		        temp_content.add(cursor.getString(36));
		        temp_content.add(cursor.getString(37));
		        temp_content.add(cursor.getInt(38));
		        temp_content.add(cursor.getInt(39));
		        temp_content.add(cursor.getInt(40));
		        // Entries 41 to 43 are fixed at 0 and entry 44 at 1, in place of the stored
		        // columns, so the single row always lands in sequence slot 0.
		        temp_content.add(0);
		        temp_content.add(0);
		        temp_content.add(0);
		        temp_content.add(1);
		        
		        favorite_content_list.add(temp_content);
		        
			    // Stops at the first matching row, so the list holds at most one entry. If no row
			    // matches, the list stays empty.
			    break;
			}
    		    		
	        db_api_close.close();
		}

        for (int i=0; i < 36; i++) {
        	favorite_content_sequence_table[i] = -1;		
        	favorite_content_channel_table[i] = -1;
        }
        
        for (int i=0; i < favorite_content_list.size(); i++) {
        	int search_num;
			int search_channel;
			
        	search_num = (Integer) favorite_content_list.get(i).get(44);
        	search_channel = (Integer) favorite_content_list.get(i).get(13);
        	
        	if (search_num > 0) {
        		search_num--;
	        	if (search_num < 36) {	        				        		
	        		favorite_content_sequence_table[search_num] = i;		        				        		
	        		
	        		int type;
	        		type = Integer.parseInt((String) favorite_content_list.get(i).get(5));
	        		
	        		if (type == 1 || type == 3) {
	        			if (search_channel < 36) {
			        		favorite_content_channel_table[search_channel] = i;		        				        				        		
	        			}
	        		}
	        	}
        	}
        }
        
        for (int i=0; i < 16; i++) {if(favorite_content_sequence_table[i] < 0);}
	}	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        Log.d("[PlaybackActivity]", "######## onConfigurationChanged");
        
		// Any pending hide is cancelled first. It is posted again below only in landscape, so a
		// rotation never leaves two hides queued or one firing in portrait.
		seekbar_hidden_timer.removeCallbacks(SeekbarHieednTimer);
		
        // True when the view is panned (x differs) or scaled in both width and height. The zoom is
        // then reset to the zoom_x to zoom_height rectangle and the picture redrawn, so the new
        // layout starts unzoomed.
        if (h264_scale.display_x != h264_scale.src_x || (h264_scale.display_width != h264_scale.src_width && h264_scale.display_height != h264_scale.src_height)) {	     		
			h264_scale.set(zoom_x, zoom_y, zoom_width, zoom_height, 16, 1);
			h264_scale.reset(); 

			zoom_imageview(channel_index, 0); 
        }
        
        
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            
            set_layout(1, shift_flag);
            
            if (seekbar_hidden_flag == false) {
                // In landscape the bars hide on their own 5000 ms after rotating, unless they are
                // already hidden.
                seekbar_hidden_timer.postDelayed(SeekbarHieednTimer, 5000L);
            }
  
        }
        else {
        	
            set_layout(0, shift_flag);

            // Hidden bars only come from landscape. Turning to portrait shows them again and
            // clears the flag.
            if (seekbar_hidden_flag == true) {
            	seekbar_hidden_flag = false;
            	
        	
            	title_bar_layout.setVisibility(LinearLayout.VISIBLE);
            	title_line_layout.setVisibility(LinearLayout.VISIBLE);
            	
    	    	
    	    	search_button.setVisibility(Button.VISIBLE);
    	    	search_textview.setVisibility(TextView.VISIBLE);
    	    	
    	    	// Each control comes back only if its enable flag is set, so controls turned off
    	    	// elsewhere stay hidden.
    	    	if (play_icon_slider_eanble_flag == true) {
    	    		play_icon_seekbar.setVisibility(SeekBar.VISIBLE);
    	    	}

    	    	if (date_slider_eanble_flag == true) {
    	    		date_seekbar.setVisibility(SeekBar.VISIBLE);
    	    	}

    	    	if (hour_scrollview_eanble_flag == true) {
    	    		hour_scrollview.setVisibility(HorizontalScrollView.VISIBLE);
    	    	}
    	    	
    	    	if (capture_enable_flag == true) {
    	    		if (capture_release_flag == true) {
    					// Capture, recording and speaker buttons also need display_mode 1 or
    					// channel_max 1.
    					if (display_mode == 1 || channel_max == 1) 
    						capture_button.setVisibility(Button.VISIBLE);
    				}
    			}

    	    	if (video_rec_enable_flag == true) {
    	    		if (video_rec_release_flag == true) {
    					if (display_mode == 1 || channel_max == 1) 
    						video_rec_button.setVisibility(Button.VISIBLE);
    				}
    			}
    	    	

    			if (speaker_eanble_flag == true) {
    				if (display_mode == 1 || channel_max == 1)
    					speaker_button.setVisibility(LinearLayout.VISIBLE);
    			}
    	    	
    			
    	    	if (video_ff_eanble_flag == true) {
    	    		
    	    		video_ff_button.setVisibility(Button.VISIBLE);
    	    		video_fr_button.setVisibility(Button.VISIBLE);
    	    		video_pause_button.setVisibility(Button.VISIBLE);
    	    	}
    	    	
    	    	if (PlaybackTime_flag == true) {
    	    		PlaybackTime_textview.setVisibility(TextView.VISIBLE);
    	    	}
    	    	
    	    	video_speed_textview.setVisibility(TextView.VISIBLE);
            }
        	
        }
           
    	
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            set_layout(1, shift_flag);
        }
        else {
            set_layout(0, shift_flag);          
        }
        set_dot_layout(); 
        set_icon();             
        
        set_display_imageView_layout();

		set_title();	
		set_p2p_progress_view();
		set_language();  
    	set_play_icon(playback_time.hour, playback_time.min);    
		refresh_language();
        
		h264_scale.set(zoom_x, zoom_y, zoom_width, zoom_height, 16, 1);
    }
}
