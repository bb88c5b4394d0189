package com.welvovio.H264;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface,StreamServerInterface,H264CalendarInterface
{
    
    int channel_index;
    int channel_max;
    
	Context ctx;
	
    Handler swipe_info_timer;
	
	boolean backup_load_flag;
	
	boolean speaker_eanble_flag;//是否开启声音(按钮开启)
    boolean video_rec_flag;//是否录像
	int H264DecodeMode; 
    
    ArrayList<ArrayList<Object>> favorite_content_list;
    ArrayList<NVRDeviceInfo> nvr_device_list;
    boolean X2_init_flag;
    boolean enable_CalendarPicker_flag;
	
    String device_name[];
    
    H264Scale h264_scale;
    boolean tableview_flag;

    /**
     * Builds a capture file name from the current time. The first try is path +
     * "yyyyMMdd_HHmmss.jpg", and later tries add "-01" to "-29" before ".jpg". If all 30 names
     * exist, the "-29" name is returned anyway.
     */
    String get_capture_filename(String path) 
    {
        String name="";
        File file;
    	SimpleDateFormat time_format  = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date curDate = new Date();
        
        // Thirty tries share one Date, so every candidate uses the same second and differs only in
        // its suffix.
        for(int i=0;i<30;i++)
        {
        	if(i==0)
        		name = (path + time_format.format(curDate) + ".jpg");
        	else
        		name = String.format("%s%s-%02d.jpg",path, time_format.format(curDate),i);
        	
        	file = new File(name);
        	if(!file.exists())
        		break;
        }
    	return name;
    }
	
    /**
     * Returns a full .jpg file name, not the folder.
     */
    public String get_capture_path() 
    {
        File file;
        File storage_dir = Environment.getExternalStorageDirectory();
        String file_path = storage_dir+"/DCIM/IPVideo/";
        	
        // mkdir creates only the last level, so DCIM must exist before IPVideo can be made inside
        // it.
        file = new File(storage_dir+"/DCIM/");
        if(!file.exists())
        	file.mkdir();
        	
        file= new File(file_path);
        if(!file.exists())
        	file.mkdir();
        	
        return get_capture_filename(file_path);
    }
	
	/**
	 * Clears all 16 view slots, then opens BackupActivity for the current channel. Nothing opens
	 * if that channel has no favorite entry.
	 */
	void backup_button_click() 
	{
		int i,index;
		
		if(touch_mode)
			close_touch_view();
		
		if(tableview_flag) 
			close_tableview();
		
 		stop_playback();
		clean_display_imageView();
	        
		for (i = 0; i < 16; i++) 
		{
			if (ui_imageView[i].getVisibility() != View.VISIBLE)
				ui_imageView[i].setVisibility(View.VISIBLE);
			
			if (wait_icon_flag[i] == true)
				disable_wait_icon(i);
            
            device_name[i] = "";
			playback_time_table[i] = 0;
			playback_delay_table[i] = 1;
			connect_count[i] = 0;
			vloss_flag[i] = false;
			get_rectime_url[i] = "";
			get_rectime_port[i] = 0;
			backup_load_info_flag[i] = false;
			h264_connect_flag[i] = false;
			prev_playback_time[i] = 0;
			begin_decode_flag[i]=0;
		}

		backup_load_flag=true;
		// -1 in the sequence table marks an empty slot.
		index = favorite_content_sequence_table[channel_index];
        if (index != -1) 
        {
            // Favorite entries are positional: 5 is the type as a String, 2 the url, 3 and 4 the
            // credentials, 12 the port and 13 the channel as Integer.
            int device_type = Integer.parseInt((String) favorite_content_list.get(index).get(5));
            String device_url = (String) favorite_content_list.get(index).get(2);
            int device_port = (Integer) favorite_content_list.get(index).get(12);
            String username = (String) favorite_content_list.get(index).get(3);
            String password = (String) favorite_content_list.get(index).get(4);
            int device_channel = (Integer) favorite_content_list.get(index).get(13);
            int video_mode = fullhd_flag;
        	speaker_eanble_flag=true;
            
            Intent intent=new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt ("decode_id", channel_index);
            bundle.putInt ("device_type",device_type);
			bundle.putString("url",device_url);
			bundle.putInt("port",device_port);
			bundle.putString("username",username);
			bundle.putString("password",password);
			bundle.putInt("channel" , device_channel);
			bundle.putInt ("video_mode", video_mode);
			bundle.putBoolean("speaker_eanble_flag", speaker_eanble_flag);
			bundle.putBoolean("video_ff_eanble_flag", true);
	        bundle.putFloat("timebias",(float)0);
	        bundle.putInt("favorite_index", system_favorite_index);
	        
	        bundle.putInt("backup_data_start_year", backup_data.start.year);
	        bundle.putInt("backup_data_start_month", backup_data.start.month);
	        bundle.putInt("backup_data_start_day", backup_data.start.day);
	        bundle.putInt("backup_data_start_hour", backup_data.start.hour);
	        bundle.putInt("backup_data_start_min", backup_data.start.min);
	        bundle.putInt("backup_data_start_sec", backup_data.start.sec);
	        
	        bundle.putInt("backup_data_end_year", backup_data.end.year);
	        bundle.putInt("backup_data_end_month", backup_data.end.month);
	        bundle.putInt("backup_data_end_day", backup_data.end.day);
	        bundle.putInt("backup_data_end_hour", backup_data.end.hour);
	        bundle.putInt("backup_data_end_min", backup_data.end.min);
	        bundle.putInt("backup_data_end_sec", backup_data.end.sec);
	        intent.putExtras(bundle);
			intent.setClass(ctx, BackupActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	        // Result code 20 identifies this request when BackupActivity returns.
	        startActivityForResult(intent, 20);
		}
		
	}
	
	boolean touch_mode;
	boolean[] wait_icon_flag;
	boolean[] backup_load_info_flag;
	int picker_hourOfDay;
	int picker_minute;
	
	/**
	 * In single view, a zoomed image is reset first and the method returns, so leaving takes a
	 * second press. In multi view with touch mode on, it only switches back to the multi view.
	 * Otherwise it tears everything down and finishes.
	 */
	void back_button_click() 
	{
		boolean close_flag = false;
 		
		ArrayList<Integer> list=new ArrayList<Integer>();
		boolean p2p_connect_flag=false;
		
		if (channel_max == 1) 
		{
			if ((h264_scale.display_x != h264_scale.src_x)){
				h264_scale.reset();
				zoom_imageview(channel_index, 0);
				return;
			} 
			else if ((h264_scale.display_width != h264_scale.src_width && h264_scale.display_height != h264_scale.src_height)) {
				h264_scale.reset();
				zoom_imageview(channel_index, 0);
				return;
			} else
				close_flag = false;
		} 
		else if (touch_mode)
			close_flag = true;
		
		
		if(close_flag != true)
		{
			int threadID=0;
            
			WhileFlag = false;
			swipe_info_timer.removeCallbacks(SwipeInfoTimer);
          
	        // Decoders 0 to 3 are stopped before the disconnects and again after them.
	        for (threadID=0;threadID<4;threadID++) 
	        {
	        	StaticServer.DecodeStop(threadID);
	        	StaticServer.decode_exit(threadID);	
	        	StaticServer.DecodeEnd(threadID);
			}
	        
            save_system_info();
            if(video_rec_flag)
            {
                stop_record();
            }
			
			X2_init_flag=false;
     	    AudioEndFlag = true;
     	    
     	    if(touch_mode){
     	        close_touch_view();
     	    }
     	    
     	    ui_handler.removeMessages(4);
     	    ui_handler.removeMessages(3);
     	    ui_handler.removeMessages(5);
     	    for(int i=0;i<16;i++)
     	    	vloss_handler[i].removeMessages(1);
			
			int favorite_index;
            for (threadID=0;threadID<16;threadID++) 
            {
            	x2_connect[threadID] = false;
            	h264_connect[threadID]=false;
            	
                favorite_index = favorite_content_sequence_table[threadID];
                if (favorite_index != -1)
                {
                    if(favorite_index < favorite_content_list.size()) 
                    {
                        String iVstr = (String) favorite_content_list.get(favorite_index).get(2);
                        int p2p_channel = (Integer) favorite_content_list.get(favorite_index).get(39);
                        int iType = Integer.parseInt((String) favorite_content_list.get(favorite_index).get(5));
                        switch(iType)
                        {
                            case 3:
                                if (nvr_father_table[threadID] != -1) //NVR extension Device Playback
                                {
                                    int count=0;
                                    int [] ret=p2p_server.get_profile(iVstr);
                                    if(ret!=null)
                                    {
                                    	// Adds this view's own profile value 32 times.
                                    	for(count=0;count<8*4;count++)
                                    		list.add(ret[threadID]);
                                    }
                                    p2p_connect_flag = p2p_server.get_connect_flag(iVstr);
                                	if(live_to_playback_mode)
                                		p2p_server.P2P_playback_stop(this, iVstr, 1,p2p_channel);
                                	else
                                		p2p_server.P2P_playback_stop(this, iVstr, 1,p2p_channel);
                                }
                                break;
                            case 1:	
                                if (nvr_father_table[threadID] != -1) //NVR extension Device Playback
                                	StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + threadID);
                                break;
                        }

                        switch (iType) 
                        {
                            case 0:
                            case 2:
                            case 5:
                            case 7:
                            case 9:
                            	// Only views in the same group of four as the current channel are
                            	// disconnected. For example, channel 6 covers views 4 to 7.
                            	if ((threadID / 4) == (channel_index / 4))
                            		StaticServer.playback_lib().playback_disconnect((system_favorite_index + 1) * 100 + threadID);
                            	break;
                        }
                        
                    }
                }
                vloss_handler[threadID].removeMessages(1);
            }
            
            for (threadID=0;threadID<4;threadID++) 
	        {
	        	StaticServer.DecodeStop(threadID);
	        	StaticServer.decode_exit(threadID);	
	        	StaticServer.DecodeEnd(threadID);
			}
            
            H264DecodeMode=0;
            
            AudioEndFlag=true;
     	    stream_tool.stop();
     	
            // The P2P library is shut down and its id cleared only when playback was not entered
            // from live view.
            if(live_to_playback_mode != true)
            {
            	StaticServer.p2p_lib_exit();
            	StaticServer.p2p_set_id("");
            }
            
			RecExit(0);
			if(alarm_playback_mode)
				save_playback_info(2);
			StaticServer.playback_lib_exit();
			
			// wait until each view releases its video lock, giving up after a number of rounds
			int exit_time=0;
			int i=0;
			while(i<16)
			{
				if(VideoLock[i]!=true)
				{
					i++;
				}
				else
				{
					try
					{
						Thread.sleep(1*1000);
					}
					catch(InterruptedException  err)
					{
						err.printStackTrace();
					}
					// exit_time counts every pass, free views included, and is checked only after
					// a sleep. If all views stay locked, this means at most 17 one-second sleeps.
					if(exit_time >  30/2)
						break;
				}
				exit_time++;
			}
			
			if(audio_enable_flag)
			{
				if(h264_audio!=null)
				{
			        h264_audio.rec_stop();
	    			h264_audio.rec_exit();
			  		h264_audio.audio_stop();
			  		h264_audio=null;
				}
			}
			
			if(nvr_device_list!=null)
			{
				nvr_device_list.clear();
				nvr_device_list=null;
			}
            
            if(play_favorite_index_list.size()>0)
            	play_favorite_index_list.clear();
            
            // Returning to live view sends back the P2P connect state and profile list under
            // result code 18.
            if(live_to_playback_mode)
            {
            	Intent intent=getIntent();
            	Bundle bundle = new Bundle();
	            bundle.putBoolean("playback_to_live_mode", live_to_playback_mode);
	            bundle.putBoolean("playback_p2p_connect_flag", p2p_connect_flag);
	            bundle.putIntegerArrayList("playback_p2p_profile_flag",list);
	            intent.putExtras(bundle);
		        setResult(18,intent);
            }
     	    finish();
		}
		else
		{
	       	SingleViewToMultiView();
		}
		
	}
	
	boolean AudioEndFlag; 
	boolean audio_enable_flag;
	int picker_year;
	int picker_month;
	int picker_day;
	ImageView ui_imageView[];
	int[] get_rectime_port;

	/**
	 * Choosing a date opens the time picker right away, so both are set in one step.
	 */
	class date_picker_listener implements DatePickerDialog.OnDateSetListener 
	{
		@Override
	    public void onDateSet(DatePicker datePicker, int year, int month, int day) 
	    {
			chooseDate(year, month, day);
	   
			new TimePickerDialog(datePicker.getContext(),// The context                                        
			                    new time_picker_listener(), // Callback                                       
			                    picker_hourOfDay,// Hour                                        
			                    picker_minute,// Minute                                   
			                    picker_is24HourView // Is 24 hour view?                           
			                   ).show();
	    }
	}
	
	public void datePicker(View v) 
	{
		// A zero year means the picker has never been set, so it starts from the current date and
		// time once.
		if(picker_year==0)
	  	{
	    	Calendar c = Calendar.getInstance();
	    	picker_year = c.get(Calendar.YEAR);
	    	picker_month = c.get(Calendar.MONTH);
	    	picker_day = c.get(Calendar.DAY_OF_MONTH);
	    	picker_hourOfDay = c.get(Calendar.HOUR_OF_DAY);
	    	picker_minute = c.get(Calendar.MINUTE);
	  	}
		if(enable_CalendarPicker_flag)
		{
			// Calendar months count from 0, while the calendar view expects them from 1.
			h264_calendar.setDate(picker_year, picker_month+1, picker_day,backup_data,load_backup_data);
			h264_calendar.setVisibility(ImageView.VISIBLE);
		}
		else
		{
	        // DatePickerDialog takes the month as stored, counting from 0.
	        new DatePickerDialog(v.getContext(), 3, new date_picker_listener(), picker_year, picker_month, picker_day) .show();
		}
    }
	
	long []prev_playback_time;
	int fullhd_flag;
	H264Audio h264_audio;
	boolean[] VideoLock;
	boolean live_to_playback_mode;
	boolean [] x2_connect;
	boolean [] h264_connect;
	boolean [] h264_connect_flag;
	
	boolean alarm_playback_mode;
	UIHandler ui_handler;
	H264BackupData backup_data;
    ArrayList<Object> play_favorite_index_list;
	P2PServer p2p_server;
	long playback_time_table[];
    H264BackupData load_backup_data;
    H264CalendarView h264_calendar;
    int system_favorite_index;
    int[] connect_count;
    String[] get_rectime_url;
    boolean[] vloss_flag;
    VlossHandler[] vloss_handler;
    int[] begin_decode_flag;
    int[] favorite_content_sequence_table;
    StreamTool stream_tool;
    boolean WhileFlag;
    int[] nvr_father_table;
    int[] playback_delay_table;
    private Runnable SwipeInfoTimer;
}
