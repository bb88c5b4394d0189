package com.welvovio.H264;

import android.content.Context;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class P2PServer
{
	int MAX_IMAGE_LIST_SIZE;
	int MAX_STREAM_LIST_SIZE;
	int MAX_AUDIO_LIST_SIZE;
	int MAX_VIDEO_REC_LIST_SIZE;
	
	H264LinkedList video_rec_buffer_list;
	int video_rec_write_pointer;
	int video_rec_read_pointer;	
 
	H264LinkedList image_buffer_list = null;
	
	H264LinkedList stream_buffer_list = null;	
	H264LinkedList audio_buffer_list = null;
	
	int image_size;
	
	int image_write_pointer;
	int image_read_pointer;	
	
	int stream_write_pointer;
	int stream_read_pointer;
	
	int audio_write_pointer;
	int audio_read_pointer;
	
	int p2p_cam_audio_rate;
	
	boolean AudioEndFlag;
	boolean AudioPauseFlag;
	boolean AudioRecEndFlag;
	boolean AudioRecPauseFlag;	
	boolean VideoRecEndFlag;
	boolean VideoRecFlag;
	boolean VideoRecFirstFlag;

	boolean DecodeEndFlag;
	boolean DisplayEndFlag;
	
	Context ctx;
	
	int decoder_id;
	
	boolean mStopStream;
	boolean show_Loading_flag;
	
	boolean rec_start_flag;
	boolean rec_enable_flag;
	
	boolean nvr_playback_mode;
	
	StreamBufferDecode decode_buffer_thread = null;
	StreamBufferDisplay display_buffer_thread = null;
	StreamBufferAudio audio_buffer_thread = null;
	
	StreamBufferAudioRec audio_rec_buffer_thread = null;
	StreamBufferVideoRec video_rec_buffer_thread = null;
	
	H264Audio h264_audio;
	
	int display_width;
	int display_height;
	
	int[] image_width;
	int[] image_height;
	
	float video_rec_fps;
	String rec_filename;
	
	int p2p_iskeyframe;
	boolean p2p_begin_decode_flag;
	
	int find_i;
	int find_j;
	boolean find_flag;
	int find_value;
	
	
	String [] ReadName(byte[] buf) {
		int i, j, len, len_tmp;
		int pos = 0, par = 0;
		int maxchan = 0;
		String[] Name = new String[32];
		String[] searchTerm = { "<cam", ">" };
		String[] searchTerm_name = {"<chname>","</chname>"};
		String[] searchTerm_maxchan = {"<maxchan>","</maxchan>"};
		String tmp = "";
		
		char[] cBuff;
		
		len = buf.length;

		if (len > 0) {
			{
				//Maxchan
				String sw = searchTerm_maxchan[0];
				String ew = searchTerm_maxchan[1];
				int length = sw.length();
				i = find(buf, pos, len - pos, sw.getBytes(), length);
				if (i != -1) {
					length = ew.length();
					j = find(buf, pos + i + sw.length(), len - (pos + i + sw.length()),	ew.getBytes(), length);
					if (j != -1) {
						maxchan = byteToInt(buf, pos + i + sw.length(),(pos + i + sw.length() + j) - (pos + i + sw.length()));
						pos = pos + i + sw.length() + j + length;
					}
				}
			}
			
			for (i=0; i<maxchan && i<Name.length; i++)
				Name[i] ="";
			
			String sw_name = searchTerm_name[0];
			String ew_name = searchTerm_name[1];
			
			for (i = 0; i < maxchan; i++) {

				String sw = searchTerm[0];
				String ew = searchTerm[1];
				
				int length = sw.length();
				int tmp_i = find(buf, pos, len - pos, sw.getBytes(), length);
				if (tmp_i != -1) {
					
					length = ew.length();
					j = find(buf, pos + tmp_i + sw.length(),len - (pos + tmp_i + sw.length()), ew.getBytes(), length);
					if (j != -1) {
						// channel number of this <camN> entry
						par = byteToInt(buf,pos + tmp_i + sw.length(),(pos + tmp_i + sw.length()
										+ j) - (pos + tmp_i + sw.length()));
						pos = pos + tmp_i + sw.length() + j + length;
						
						length = sw_name.length();
						int len_tmp_i = find(buf, pos, len - pos, sw_name.getBytes(), length);
						if (len_tmp_i != -1) {
							length = ew_name.length();
							j = find(buf, pos + len_tmp_i + sw_name.length(),len - (pos + len_tmp_i + sw_name.length()),ew_name.getBytes(), length);
							
							if (j != -1) {
								
								len_tmp = (pos + len_tmp_i + sw_name.length() + j)- (pos + len_tmp_i + sw_name.length());
								if (i < 32) {
									cBuff = new char[len_tmp + 1];
									try {
										byte[] searchTerm_cdata = "![CDATA[".getBytes();
										int len_head = searchTerm_cdata.length;
										
										// <![CDATA[name]]>
										if (len_tmp > 12 && find(buf, pos + len_tmp_i + sw_name.length(), len_tmp, searchTerm_cdata, len_head) == 1) {
											tmp = new String(buf, pos + len_tmp_i + sw_name.length() + 1 + 8, len_tmp - 12, "UTF-8");
										} else {
											tmp = new String(buf, pos + len_tmp_i + sw_name.length(), len_tmp, "UTF-8");
										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} else {
									tmp = "";
								}
								
								int int_tmp = par - 1;
								if (int_tmp >= 0 && int_tmp < maxchan && int_tmp < Name.length)
									Name[int_tmp] = tmp;
								
								pos = pos + len_tmp_i + sw_name.length() + j + length;
							}
						}
					}
				} // if (tmp_i!=-1)
			} // for(i=0; i<maxchan; i++)
		}
		return Name;
	}
	
	
	//P2P device info
	H264SysFeature get_feature(int DeviceFeature)
	{
		int i=0;
		
		long me = DeviceFeature;
		long mask = 1;
		
		final int Limit_size = 27;
		
		H264SysFeature Tempfeature = new H264SysFeature();
		
		for ( i=0 ; i< Limit_size; i++) {
			if ( (me & mask) == 1) {
				switch (i){
				
				case 0:Tempfeature.SYS_ALARM_IN = true; break ;//Alarm in available 
				case 1: Tempfeature.SYS_ALARM_OUT = true; break ;//Alarm out available 
				case 2:	Tempfeature.SYS_IR_REV = true ; break ;//IR rev available 
				case 3:	Tempfeature.SYS_IR_REV_EXT = true; break ;//Extra IR rev available 
				case 4:	Tempfeature.SYS_TV_OUT = true; break ;						//TV out available 
				case 5:	Tempfeature.SYS_EXT_PTZ = true; break ;						//External PTZ available 
				case 6:	Tempfeature.SYS_SD_CARD = true; break ;							//External SD memory available
				case 7: Tempfeature.SYS_AUTO_FOCUS = true; break ;						//Auto Focus function in camera available
				case 8: Tempfeature.SYS_AUD_IN = true; break ;
				case 9:	Tempfeature.SYS_AUD_MIC_IN = true; break ;						//Audio mic in available
				case 10:	Tempfeature.SYS_AUD_LINE_IN = true; break ;
				case 11:	Tempfeature.SYS_AUD_OUT = true; break ;
			
				
				case 12:	Tempfeature.SYS_ALARM_MOTION = true; break ;						//Motion detect available
				case 13:	Tempfeature.SYS_ALARM_FACE = true; break ;						//Face detect available
				case 14:	Tempfeature.SYS_ALARM_AUDIO = true; break ;						//Audio alarm detect available
				case 15:	Tempfeature.SYS_ALARM_TAMPER = true; break ;
				case 16:	Tempfeature.SYS_ALARM_NET = true; break ;
				
				case 17:	Tempfeature.SYS_ROI_RPTZ = true; break ;
				case 18: Tempfeature.SYS_PRI_MASK = true; break ;				//Privacy mask available 	
				
				case 19:	Tempfeature.SYS_SENSOR_2710 = true; break ;
				case 20: Tempfeature.SYS_VARIFOCAL = true; break ;
				case 21:	Tempfeature.SYS_FISHEYE = true; break ;							//Fish eye lens available 
				case 22:	Tempfeature.SYS_IRLED = true; break ;
				case 23: Tempfeature.SYS_ALARM_WIRE = true; break ;
				case 24: Tempfeature.SYS_COLOR_LINE= true; break ;
				case 25: Tempfeature.SYS_PEOPLECOUNT= true; break ;
				case 26: Tempfeature.SYS_TRACKING = true; break ;				       //tracking

				
				} // switch 
			}
				me = me >> 1;
		} //for
		
		return Tempfeature;
	
	}
	
	
	public H264NvrAlarmData ReadNvrAlarmsetting(byte[] buf, int ch)
	{
		int ii=0;
		int len = 0;
		int pos = 0;
		int j = 0;
		
		H264NvrAlarmData nvr_alarmdata = null;
		
		len = buf.length;
		String searchTerm_chall="<channel"+(ch+1)+">";
		int l=searchTerm_chall.length();
		j = str_find(buf, pos, len, searchTerm_chall.getBytes(), l);
		if (j != -1) {
			
			nvr_alarmdata = new H264NvrAlarmData();
			
			//DATA******************************************
			String searchTerm_motion_enable = "<motion_enable>";
			int l2 = searchTerm_motion_enable.length();
			ii = str_find(buf, j, len, searchTerm_motion_enable.getBytes(), l2);
			
			if (ii != -1) {
				nvr_alarmdata.motion_enable = byteToInt(buf, ii + l2, 1);
			}
			
			
			//DATA******************************************
			String searchTerm_motion_trace = "<motion_trace>";
			l2 = searchTerm_motion_trace.length();
			ii = str_find(buf, j, len, searchTerm_motion_trace.getBytes(), l2);
			if (ii != -1) {
				nvr_alarmdata.motion_trace = byteToInt(buf, ii + l2, 1);
			}
			
			
			//DATA******************************************
			String searchTerm_sensor_type = "<sensor_type>";
			l2 = searchTerm_sensor_type.length();
			ii = str_find(buf, j, len, searchTerm_sensor_type.getBytes(), l2);
			if (ii != -1) {
				nvr_alarmdata.sensor_type = byteToInt(buf, ii + l2, 1);
			}
			
			//DATA******************************************
			String searchTerm_alarm_time = "<alarm_time>";
			l2 = searchTerm_alarm_time.length();
			ii = str_find(buf, j, len, searchTerm_alarm_time.getBytes(), l2);
			if (ii != -1) {
				nvr_alarmdata.alarm_time = byteToInt(buf, ii + l2, 1);
			}
			
			//DATA******************************************
			String searchTerm_buzzer_time = "<buzzer_time>";
			l2 = searchTerm_buzzer_time.length();
			ii = str_find(buf, j, len, searchTerm_buzzer_time.getBytes(), l2);
			if (ii != -1) {
				nvr_alarmdata.buzzer_time = byteToInt(buf, ii + l2, 1);
			}
			
			//DATA******************************************
			String searchTerm_motion_area = "<motion_area>";
			l2 = searchTerm_motion_area.length();
			ii = str_find(buf, j, len, searchTerm_motion_area.getBytes(), l2);
			if (ii != -1) {
				nvr_alarmdata.motion_area = byteToInt(buf, ii + l2, 1);
			}
			
			//DATA******************************************
			String searchTerm_motion_sensitivity = "<motion_sensitivity>";
			l2 = searchTerm_motion_sensitivity.length();
			ii = str_find(buf, j, len, searchTerm_motion_sensitivity.getBytes(), l2);
			if (ii != -1) {
				nvr_alarmdata.motion_sensitivity = byteToInt(buf, ii + l2, 1);
			}
			
			
		}
		else
		{
		    return null;
		}
		
		return nvr_alarmdata;		
	}
	

	
	/*
	 * Expected reply:
	 	<NVRFilelist version="1.0">
		<EndTime>yyyy-MM-dd HH:mm:ss</EndTime>
		<StartTime>yyyy-MM-dd HH:mm:ss</StartTime>
		<RecMinuteLIST>1440 bytes, one per minute of the day</RecMinuteLIST>
		</NVRFilelist>
	 */
	
	public H264RecList ReadNvrFilelistShortFormat(byte[] buf)
	{
		int len, i, j, k;
		String[] searchTerm ;
		int length = 0;
		H264RecList recList=null;
		String tmp, text = null;
		
		len = buf.length;
		if (len > 0) {
			try {
				text = new String(buf, "UTF-8");
				
				recList = new H264RecList();
				
				
				searchTerm = new String[] { "<EndTime>", "</EndTime>" };
				
				length = searchTerm[0].length();
				i = str_find(buf, 0, len, searchTerm[0].getBytes(),	length);
				if (i != -1) {
					
					j = str_find(buf, i, (len - i), searchTerm[1].getBytes(),	searchTerm[1].length());
					if (j != -1) {
						
						tmp = new String(buf, i + length, j - (i + length), "UTF-8");
						if (tmp.length() == 19)
						{
							String t = tmp.substring(0, 4);
							String t2 = tmp.substring(5, 7);
							String t3 = tmp.substring(8, 10);
							
							recList.end_date.year = Integer.parseInt(t);
							recList.end_date.month = Integer.parseInt(t2);
							recList.end_date.day = Integer.parseInt(t3);
							
							
							t = tmp.substring(11, 13);
							t2 = tmp.substring(14, 16);
							t3 = tmp.substring(17, 19);
							
							recList.end_date.hour = Integer.parseInt(t);
							recList.end_date.min = Integer.parseInt(t2);
							recList.end_date.sec = Integer.parseInt(t3);							
						}
					}
				}
				
				
				searchTerm = new String[] { "<StartTime>", "</StartTime>" };
				
				length = searchTerm[0].length();
				i = str_find(buf, 0, len, searchTerm[0].getBytes(),	length);
				if (i != -1) {
					
					j = str_find(buf, i, (len - i), searchTerm[1].getBytes(),	searchTerm[1].length());
					if (j != -1) {
						
						tmp = new String(buf, i + length, j - (i + length), "UTF-8");
						
						if (tmp.length() == 19)
						{
							String t = tmp.substring(0, 4);
							String t2 = tmp.substring(5, 7);
							String t3 = tmp.substring(8, 10);
							
							recList.start_date.year = Integer.parseInt(t);
							recList.start_date.month = Integer.parseInt(t2);
							recList.start_date.day = Integer.parseInt(t3);
							
							t = tmp.substring(11, 13);
							t2 = tmp.substring(14, 16);
							t3 = tmp.substring(17, 19);
							
							recList.start_date.hour = Integer.parseInt(t);
							recList.start_date.min = Integer.parseInt(t2);
							recList.start_date.sec = Integer.parseInt(t3);							
						}
					}
				}

				
				
				searchTerm = new String[] { "<RecMinuteLIST>" };
				length = searchTerm[0].length();
				i = str_find(buf, 0, len, searchTerm[0].getBytes(),	length);
				if (i != -1) 
				{	
					k = str_find(buf, 0, len, "</RecMinuteLIST>".getBytes(),	16);
					if (length + i+1440 <= len && (k - i - length) == 1440)
					{
						recList.rec_minute_list = new byte[1440];
						
						Arrays.fill(recList.rec_minute_list, 0, 1440, (byte)'0');
						System.arraycopy(buf, i + length, recList.rec_minute_list, 0,	1440);
					}
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return recList;
	}
	
	
	
	public  byte []  ReadNvrFilelist(byte[] buf)
	{
		int len;
		byte[] searchTerm = {'<','M','i','n','u','t','e','>'};
		byte[] time = null;
		
		int hour=0;
		int min =0;
		int imin=0;
		
		len = buf.length;
		if (len > 0) 
		{
			int idx =0;
			
			while (true)
			{
				idx = str_find(buf, idx, len, searchTerm, searchTerm.length);
				
				if (idx != -1) 
				{
					idx += searchTerm.length;
					
					// yyyy-MM-dd HH:mm:ss
					
					if (idx + 19 >= len)
					{
						break;
					}
					
					idx += 11;
					
					hour = byteToInt(buf, idx, 2);
					min = byteToInt(buf, idx+3, 2);
					
					if (time == null)
					{
						time = new byte[1440];
						Arrays.fill(time, 0, 1440, (byte)'0');
					}
					
					idx += 8;
					
					imin = hour*60+min;
					if (imin < 1440)
					{
						time[imin] = '1';
					}
				}
				else
				{
					break;
				}
			}			
		}

		return time;
	}
	

	
	public boolean ReadP2PBuffer()
	{		
		int j=0;
		
		mStopStream=false;
		
		StreamInit(display_width, display_height, 0, 0);
		StreamInit(display_width, display_height, 1, 1);
		
		h264_audio.audio_init(p2p_cam_audio_rate);
		h264_audio.audio_play();
		
		if (h264_audio != null) {
			h264_audio.rec_init(p2p_cam_audio_rate);
			h264_audio.rec_start();
		}
		
		
		mStopStream = false;
		
		
		
/////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////
        if (image_buffer_list == null)
        {
        	image_buffer_list = new H264LinkedList();
        }
		
        for ( j = image_buffer_list.length() ; j< MAX_IMAGE_LIST_SIZE; j++)
        {
    		H264Data p=new H264Data();
    		p.data = new byte[image_size];
    		p.buffer_size =image_size;
        	
        	image_buffer_list.add_last(p);    		
        }
        
		image_buffer_list.reset_flag();    
		image_read_pointer = 0;
		image_write_pointer = 0;		
		
		
		
/////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////

        if (stream_buffer_list == null)
        {
        	stream_buffer_list = new H264LinkedList();
        }
		
        for ( j = stream_buffer_list.length(); j< MAX_STREAM_LIST_SIZE; j++)
        {
    		H264Data p=new H264Data();
    		p.data = new byte[70000];
    		p.buffer_size =70000;
    		
    		stream_buffer_list.add_last(p);    		
        }
        
        
		stream_buffer_list.reset_flag();    
		
		stream_read_pointer = 0;
		stream_write_pointer = 0;
		

		
/////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////
	
		
        if (audio_buffer_list == null)
        {
        	audio_buffer_list = new H264LinkedList();
        }
		        
       for ( j = audio_buffer_list.length() ; j< MAX_AUDIO_LIST_SIZE; j++)
       {
   		H264Data p=new H264Data();
   		p.data = new byte[1000];
   		p.buffer_size =1000;
       	
       	audio_buffer_list.add_last(p);    		
       }
       
       audio_buffer_list.reset_flag();      

       audio_read_pointer = 0;
       audio_write_pointer = 0;			
       
		
/////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////
		
       if (video_rec_buffer_list == null)
       {
       	video_rec_buffer_list = new H264LinkedList();
       }
		        
      for ( j = video_rec_buffer_list.length() ; j< MAX_VIDEO_REC_LIST_SIZE; j++)
      {
  		H264Data p=new H264Data();
  		p.data = new byte[70000];
  		p.buffer_size =70000;
      	
      	video_rec_buffer_list.add_last(p);    		
      }
      
  		video_rec_buffer_list.reset_flag();      

  		video_rec_read_pointer = 0;
  		video_rec_write_pointer = 0;			
 

		

		if (mStopStream == false)
		{
			 DecodeEndFlag = false;
			 DisplayEndFlag = false;
			 
			 AudioEndFlag = false;
			 AudioRecEndFlag = false;
			 VideoRecEndFlag = false;
			 		
			 decode_buffer_thread = new StreamBufferDecode();
			 display_buffer_thread = new StreamBufferDisplay();
			
			decode_buffer_thread.start();
			display_buffer_thread.start();
			
			audio_buffer_thread = new StreamBufferAudio();
			audio_buffer_thread.start();
			
			
			video_rec_buffer_thread = new StreamBufferVideoRec();
			video_rec_buffer_thread.start();
			

		}		
		
        
		show_Loading_flag();		
		
		p2p_iskeyframe = 0;
		p2p_begin_decode_flag = false;
		
		return mStopStream;
	}
	
	
	public void ReadP2PBufferStop()
	{
		DisplayEndFlag = true;
		DecodeEndFlag = true;
		AudioEndFlag = true;
		
		AudioRecEndFlag = true;
		VideoRecEndFlag = true;
		mStopStream=true;
		
		stop_decode_and_display_buffer();
		
        if (rec_start_flag == true)
        {
        	rec_start_flag = false;
       
		}
        
        h264_audio.rec_stop();
		
        rec_enable_flag = false;
        h264_audio.audio_stop();
        
		StreamExit(0);
		StreamExit(1);	
	}	
	
		
	
	void stat_rec_thread()
	{
		if ( rec_enable_flag == false)
		{
			audio_rec_buffer_thread = new StreamBufferAudioRec();
			audio_rec_buffer_thread.start();
			
			rec_enable_flag = true;
			rec_start_flag = true;
		}				
	}
	

	void stop_decode_and_display_buffer()
	{
		DecodeEndFlag = true;
		DisplayEndFlag = true;
		AudioEndFlag = true;
		AudioRecEndFlag = true;
		VideoRecEndFlag = true;
		nvr_playback_mode = false;
		
		try {
			if (decode_buffer_thread != null)
			{
				decode_buffer_thread.join();
				decode_buffer_thread = null;
			}
		} catch (InterruptedException e) {

		}				
		
		try {
			if (display_buffer_thread != null)
			{
				display_buffer_thread.join();
				display_buffer_thread = null;
			}
		} catch (InterruptedException e) {

		}				
		
		
		try {
			if (audio_buffer_thread != null)
			{
				audio_buffer_thread.join();
			}
		} catch (InterruptedException e) {

		}					
		
		
		try {
			if (audio_rec_buffer_thread != null)
			{
				audio_rec_buffer_thread.join();
			}
		} catch (InterruptedException e) {

		}					
		
		
		try {
			if (video_rec_buffer_thread != null)
			{
				video_rec_buffer_thread.join();
				video_rec_buffer_thread = null;
			}
		} catch (InterruptedException e) {

		}					
		
		
	}
	
	public void set_speaker_on()
	{
		AudioPauseFlag = false;
	}
	
	public void set_speaker_off()
	{
		AudioPauseFlag = true;
	}	
	
	
	public void set_mic_on()
	{
		if (rec_start_flag == false)
		{
			rec_start_flag = true;
			stat_rec_thread();
		}			
		
		AudioRecPauseFlag = false;
	}
	
	public void set_mic_off()
	{
		AudioRecPauseFlag = true;
	}	
	
	
	
	
	public void set_video_rec_on(String film)
	{
		rec_filename = film;
		
		int width;
		int height;
		
		if (image_width[0] > 0 && image_height[0] > 0)
		{
			width = image_width[0];
			height = image_height[0];
		}
		else
		{
			width = 720;
			height = 480;
		}
		
		StreamRecStart(film,  width, height, video_rec_fps, p2p_cam_audio_rate, decoder_id, 0);		
		VideoRecFirstFlag = true;
		VideoRecFlag = true;
	}
	

	
	public void set_video_rec_off()
	{
		VideoRecFlag = false;
		
		if (mStopStream == false)
		{
			Toast.makeText(ctx, rec_filename, Toast.LENGTH_LONG).show();
		}
		
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		StreamRecStop(decoder_id);
	}	

	
	// Returns the offset of data within fd[offset .. offset+len), or -1
	int find(byte [] fd, int offset, int len, byte [] data, int data_len )
	{
		find_value = -1;
		
		if (data_len > 0)
		{
			for (find_i=0; find_i< len; find_i++)
			{
				if (fd[offset +find_i] == data[0] && find_i + data_len <= len)
				{
					find_flag = false;
					for ( find_j=1; find_j< data_len; find_j++)
					{
						if ( fd[find_i+offset+find_j] == data[find_j] )
						{
						}
						else
						{
							find_flag = true;
							break;
						}
					}
				}
				else
				{
					continue;
				}
				
				if ( find_flag == false)
				{
					find_value = find_i;
					break;
				}
			}
		}
		
		return find_value;
	}
}
