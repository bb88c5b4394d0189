/*
 * Keeps one video source connected by running a reconnect thread that repeats a blocking
 * H264Stream call chosen by play_mode. Each entry method stores its arguments in the shared
 * connection and playback fields, then a start_ method sets play_mode, builds a StreamThread,
 * which sets while_flag, and starts it; the thread reads those fields on each pass. The first
 * thread creates h264_stream and later threads reuse it, and the control methods forward to it
 * only once it exists. stop_stream clears while_flag and tells h264_stream to stop, while a later
 * start replaces stream_thread so the earlier loop ends at its next check.
 */
package com.welvovio.H264;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StreamPlayer {
	
	private final String TAG = "[StreamPlayer]";
	
	/**
	 * Process-wide counts shared by all players and changed under the StreamPlayer.class lock:
	 * stream_count rises once per thread run and is never lowered, while player_count rises when a
	 * run begins and falls when it ends, so it counts loops still active.
	 */
	static int stream_count = 0;
	static int player_count = 0;

	/**
	 * Reconnect loop. It runs the blocking call for play_mode, waits, then calls again until
	 * stop_stream clears while_flag, a later start replaces this thread, or a call returns true.
	 */
	class StreamThread extends Thread{
		
		public StreamThread(){
			// Set here, before the thread starts, so stop_stream works right after a start.
			while_flag = true;
		}
		
		@Override
		public void run() {
			
			boolean disconnect_flag = false;
			// Created only by the first thread of this player and reused by later ones, so a
			// restart keeps the same stream object. The constructor gets the counts before this
			// thread adds to them, e.g. 0 and 0 for the first thread in the process.
			if(h264_stream == null)
				h264_stream = new H264Stream(player_count, stream_count);
			synchronized(StreamPlayer.class){
				stream_count++;
				player_count++;
			}
			
			// The stream_thread == this test lets a newer start retire this loop, but a blocking
			// call already under way runs on until it returns, and meanwhile both threads share
			// h264_stream.
			while(while_flag && stream_thread == this && disconnect_flag == false){
				
				if(restart_flag){
					restart_flag = false;
				}

				if(while_flag && disconnect_flag == false){
					// 0 calls ipcam_getstream, 1 ipcam_playback, 3 nvr_getstream, 4 nvr_playback,
					// 5 nvr_playback_mulit_ch, 6 nav_getstream, 7 nav_playback and 8 nvr_playback
					// with true. Any other value calls nothing, so the loop only waits and
					// repeats. A call returning true ends the loop; false leads to the wait and
					// another attempt.
					switch(play_mode){
					case 0:
						disconnect_flag = h264_stream.ipcam_getstream(x2lib_interface, stream_url, stream_port, stream_username, stream_password, stream_video_mode, stream_decode_id, stream_SSD);
						break;
					case 1:
						long thread_time_start = get_time();
						disconnect_flag = h264_stream.ipcam_playback(x2lib_interface, stream_url, stream_port, stream_username, stream_password, stream_video_mode, stream_decode_id, playback_year, playback_month, playback_day, playback_hour, playback_min, playback_sec);
						long thread_time_end = get_time();
						
						// Playback ran for a minute or more: move the start time ahead by that long before reconnecting
						if(thread_time_end-thread_time_start > 59*1000){
							
							String dateString;
							String format = "yyyy/MM/dd HH:mm:ss";;
							SimpleDateFormat sdf;
							sdf = new SimpleDateFormat(format);
							// The fields are not zero-padded, e.g. hour 7 and minute 4 give "7:4".
							// SimpleDateFormat parsing still reads single digits for HH and mm,
							// because the fields are separated by punctuation.
							dateString = String.format("%d/%d/%d %d:%d:%d", playback_year,playback_month,playback_day,playback_hour,playback_min,playback_sec);
							
							try {
								// The parser is lenient by default, so out-of-range fields roll
								// over rather than fail. Parsing and the formatting below both use
								// the default time zone, so the shift is applied in one consistent
								// zone.
								Date date = sdf.parse(dateString);
								// Example: after a 60 s run, 23:59:30 on a month's last day becomes
								// 00:00:30 on the next day, with day, month and year rolled by
								// Date. On ParseException the fields stay as they were.
								long time=date.getTime()+(thread_time_end-thread_time_start);
								date.setTime(time);
								SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
								// Each field is read back by formatting the shifted date with a
								// one-field pattern. parseInt drops leading zeros, so "07" becomes
								// 7. Milliseconds carried by the shift are lost here.
								playback_year = Integer.parseInt(sdf1.format(date));
								SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
								playback_month = Integer.parseInt(sdf2.format(date));
								SimpleDateFormat sdf3 = new SimpleDateFormat("dd");
								playback_day = Integer.parseInt(sdf3.format(date));
								SimpleDateFormat sdf4 = new SimpleDateFormat("HH");
								playback_hour = Integer.parseInt(sdf4.format(date));
								SimpleDateFormat sdf5 = new SimpleDateFormat("mm");
								playback_min = Integer.parseInt(sdf5.format(date));
								SimpleDateFormat sdf6 = new SimpleDateFormat("ss");
								playback_sec = Integer.parseInt(sdf6.format(date));
								
							} catch (ParseException e1) {
								// The error is only printed; the next attempt uses the old start
								// time.
								e1.printStackTrace();
							}
						}
						break;
					case 3:
						disconnect_flag = h264_stream.nvr_getstream(x2lib_interface, stream_url, stream_port, stream_channel, stream_username, stream_password, stream_video_mode, stream_decode_id);
						break;
					case 4:
						disconnect_flag = h264_stream.nvr_playback(x2lib_interface, stream_url, stream_port, stream_channel, stream_username, stream_password, stream_video_mode, stream_decode_id,
								playback_year, playback_month, playback_day, playback_hour, playback_min, playback_sec, false);
						
						break;
					case 5:
						// Passes all 32 entries of channel_list as copied in by
						// nvr_playback_mulit_ch.
						disconnect_flag = h264_stream.nvr_playback_mulit_ch(x2lib_interface, stream_url, stream_port, stream_username, stream_password, stream_video_mode, stream_decode_id,
								playback_year, playback_month, playback_day, playback_hour, playback_min, playback_sec, channel_list);
						break;
					case 6:
						// Only modes 6 and 7 use stream_timebias.
						disconnect_flag = h264_stream.nav_getstream(x2lib_interface, stream_url, stream_port, stream_channel, stream_username, stream_password, stream_video_mode, stream_decode_id, stream_timebias);
						break;
					case 7:
						disconnect_flag = h264_stream.nav_playback(x2lib_interface, stream_url, stream_port, stream_channel, stream_username, stream_password, stream_video_mode, stream_decode_id,
								playback_year, playback_month, playback_day, playback_hour, playback_min, playback_sec, stream_timebias);
						break;
					case 8:
						disconnect_flag = h264_stream.nvr_playback(x2lib_interface, stream_url, stream_port, stream_channel, stream_username, stream_password, stream_video_mode, stream_decode_id,
								playback_year, playback_month, playback_day, playback_hour, playback_min, playback_sec, true);
						break;
					}
				}
				
				// Wait up to 5 seconds before reconnecting
				if(while_flag && disconnect_flag == false){

					// Polls in 50 steps of 100 ms, 5000 ms in all, so a stop or a set restart_flag
					// ends the wait within about 100 ms rather than after the full pause.
					for(int i=0;i<50;i++){
						if(while_flag == false || disconnect_flag || restart_flag)
							break;
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}
			}
			// Reached once the loop ends for any of its three reasons. stream_count is not lowered
			// here.
			synchronized(StreamPlayer.class){
				player_count--;
			}
		}
	}
	
	/**
	 * volatile so the worker thread sees a replacement thread or a cleared flag written by the
	 * caller's thread.
	 */
	volatile StreamThread stream_thread = null;
	volatile boolean while_flag = false;
	boolean restart_flag = false;
	/**
	 * Owned by this player across successive threads; nothing shown here sets it back to null.
	 */
	H264Stream h264_stream = null;

	String stream_url;
	int stream_port = 0;
	int stream_channel = 0;
	String stream_username = "";
	String stream_password = "";
	int stream_video_mode = 0;
	int stream_decode_id = 0;
	float stream_timebias = 0;
	
	/**
	 * Start time for the playback modes. In mode 1 these must be calendar values (month 1–12),
	 * because they are parsed as yyyy/MM/dd HH:mm:ss and then moved forward after long runs.
	 */
	int playback_year = 0;
	int playback_month = 0;
	int playback_day = 0;
	int playback_hour = 0;
	int playback_min = 0;
	int playback_sec = 0;
	
	/**
	 * Fixed at 32 entries. nvr_playback_mulit_ch always copies exactly 32, so its argument needs
	 * at least 32 elements or an ArrayIndexOutOfBoundsException is thrown before any thread
	 * starts.
	 */
	int[] channel_list = new int[32];
	
	X2LibInterface x2lib_interface = null;
	int player_id = 0;
	/**
	 * Set by each start_ method before its thread is built, and read by the thread on every pass.
	 */
	int play_mode = 0;
	String stream_SSD = "";
	public StreamPlayer(){
		player_id = 0;
	}

	/**
	 * Each entry method follows this pattern: store the arguments, start a new thread, return
	 * false. A thread already running is not stopped here; it leaves its loop when it next sees
	 * that stream_thread no longer refers to it.
	 */
	boolean ipcam_getstream(X2LibInterface x2lib_interface, String sUrl, int nPort, String sUser, String sPwd, int nMode, int decode_id, String SSD){
		this.x2lib_interface = x2lib_interface;
		stream_url = sUrl;
		stream_port = nPort;
		stream_username = sUser;
		stream_password = sPwd;
		stream_video_mode = nMode;
		stream_decode_id = decode_id;
		stream_SSD = SSD;
		start_ipcam_live();
		return false;
	}
	boolean ipcam_playback(X2LibInterface x2lib_interface, String sUrl, int nPort, String sUser, String sPwd, int nMode, int decode_id,
			int start_year, int start_month, int start_day, int start_hour, int start_min, int start_sec){
		this.x2lib_interface = x2lib_interface;
		stream_url = sUrl;
		stream_port = nPort;
		stream_username = sUser;
		stream_password = sPwd;
		stream_video_mode = nMode;
		stream_decode_id = decode_id;
		playback_year = start_year;
		playback_month = start_month;
		playback_day = start_day;
		playback_hour = start_hour;
		playback_min = start_min;
		playback_sec = start_sec;
		start_ipcam_playback();
		return false;
	}

	boolean nvr_getstream(X2LibInterface x2lib_interface, String sUrl, int nPort, int nChannel,
			String sUser, String sPwd, int nMode, int decode_id){
		this.x2lib_interface = x2lib_interface;
		stream_url = sUrl;
		stream_port = nPort;
		stream_channel = nChannel;
		stream_username = sUser;
		stream_password = sPwd;
		stream_video_mode = nMode;
		stream_decode_id = decode_id;
		start_nvr_live();
		return false;
	}

	boolean nvr_playback(X2LibInterface x2lib_interface, String sUrl, int nPort, int nChannel,
			String sUser, String sPwd, int nMode, int decode_id,
			int start_year, int start_month, int start_day, int start_hour, int start_min, int start_sec){
		this.x2lib_interface = x2lib_interface;
		stream_url = sUrl;
		stream_port = nPort;
		stream_channel = nChannel;
		stream_username = sUser;
		stream_password = sPwd;
		stream_video_mode = nMode;
		stream_decode_id = decode_id;
		playback_year = start_year;
		playback_month = start_month;
		playback_day = start_day;
		playback_hour = start_hour;
		playback_min = start_min;
		playback_sec = start_sec;
		start_nvr_playback();
		return false;
	}

	/**
	 * Uses mode 8, which calls nvr_playback with true and the channel given here.
	 */
	boolean nvr_playback_backup(X2LibInterface x2lib_interface, String sUrl, int nPort, int nChannel,
			String sUser, String sPwd, int nMode, int decode_id,
			int start_year, int start_month, int start_day, int start_hour, int start_min, int start_sec){
		this.x2lib_interface = x2lib_interface;
		stream_url = sUrl;
		stream_port = nPort;
		stream_channel = nChannel;
		stream_username = sUser;
		stream_password = sPwd;
		stream_video_mode = nMode;
		stream_decode_id = decode_id;
		playback_year = start_year;
		playback_month = start_month;
		playback_day = start_day;
		playback_hour = start_hour;
		playback_min = start_min;
		playback_sec = start_sec;
		start_nvr_playback_backup();
		return false;
	}	
	
	boolean nvr_playback_mulit_ch(X2LibInterface x2lib_interface, String sUrl, int nPort, String sUser, String sPwd,
			int nMode, int decode_id, int start_year, int start_month, int start_day, int start_hour, int start_min, int start_sec,
			int[] pchannel_list){
		this.x2lib_interface = x2lib_interface;
		stream_url = sUrl;
		stream_port = nPort;
		stream_username = sUser;
		stream_password = sPwd;
		stream_video_mode = nMode;
		stream_decode_id = decode_id;
		playback_year = start_year;
		playback_month = start_month;
		playback_day = start_day;
		playback_hour = start_hour;
		playback_min = start_min;
		playback_sec = start_sec;
		// Copies the values rather than keeping the caller's array, so later changes by the caller
		// do not reach the thread.
		for(int i=0;i<32;i++)
			channel_list[i] = pchannel_list[i];
		start_nvr_playback_mulit_ch();
		return false;
	}
	boolean nav_getstream(X2LibInterface x2lib_interface, String sUrl, int nPort, int nChannel,
			String sUser, String sPwd, int nMode, int decode_id, float timebias){
		this.x2lib_interface = x2lib_interface;
		stream_url = sUrl;
		stream_port = nPort;
		stream_channel = nChannel;
		stream_username = sUser;
		stream_password = sPwd;
		stream_video_mode = nMode;
		stream_decode_id = decode_id;
		stream_timebias = timebias;
		start_nav_live();
		return false;
	}

	boolean nav_playback(X2LibInterface x2lib_interface, String sUrl, int nPort, int nChannel,
			String sUser, String sPwd, int nMode, int decode_id,
			int start_year, int start_month, int start_day, int start_hour, int start_min, int start_sec, float timebias){
		this.x2lib_interface = x2lib_interface;
		stream_url = sUrl;
		stream_port = nPort;
		stream_channel = nChannel;
		stream_username = sUser;
		stream_password = sPwd;
		stream_video_mode = nMode;
		stream_decode_id = decode_id;
		playback_year = start_year;
		playback_month = start_month;
		playback_day = start_day;
		playback_hour = start_hour;
		playback_min = start_min;
		playback_sec = start_sec;
		stream_timebias = timebias;
		start_nav_playback();
		return false;
	}
	
	
	/**
	 * play_mode must be written before the thread starts, since run reads it on its first pass.
	 * The StreamThread constructor sets while_flag, so stop_stream can act right away.
	 */
	void start_ipcam_live(){
		play_mode = 0;
		stream_thread = new StreamThread();
		stream_thread.start();
	}
	void start_ipcam_playback(){
		play_mode = 1;
		stream_thread = new StreamThread();
		stream_thread.start();
	}

	void start_nvr_live(){
		play_mode = 3;
		stream_thread = new StreamThread();
		stream_thread.start();
	}
	void start_nvr_playback(){
		play_mode = 4;
		stream_thread = new StreamThread();
		stream_thread.start();
	}

	void start_nvr_playback_mulit_ch(){
		play_mode = 5;
		stream_thread = new StreamThread();
		stream_thread.start();
	}

	void start_nav_live(){
		play_mode = 6;
		stream_thread = new StreamThread();
		stream_thread.start();
	}
	void start_nav_playback(){
		play_mode = 7;
		stream_thread = new StreamThread();
		stream_thread.start();
	}

	void start_nvr_playback_backup(){
		play_mode = 8;
		stream_thread = new StreamThread();
		stream_thread.start();
	}
	
	/**
	 * Does nothing unless a start has set while_flag. The loop exits once the call that is
	 * running returns, and StopStream is sent to h264_stream.
	 */
	void stop_stream(){
		if(while_flag){
			while_flag = false;
			if(stream_thread != null){
				if(h264_stream != null){
					// If the first thread has not yet built h264_stream, only while_flag is
					// cleared. That is enough, because the loop checks the flag before making any
					// call.
					h264_stream.StopStream();
				}
			}
		}
	}
	/**
	 * This and the other forwarding methods do nothing until a thread's run has created
	 * h264_stream, which happens on the worker thread shortly after a start rather than inside it.
	 */
	void set_video_ff(int level) {
		if(h264_stream != null){
			h264_stream.set_video_ff(level);
		}
	}

	void set_video_fr(int level) {
		if(h264_stream != null){
			h264_stream.set_video_fr(level);
		}
	}

	void set_video_pause() {
		if(h264_stream != null){
			h264_stream.set_video_pause();
		}
	}

	void set_video_resume() {
		if(h264_stream != null){
			h264_stream.set_video_resume();
		}
	}

	void set_cmx_video_ff(int level) {
		if(h264_stream != null){
			h264_stream.set_cmx_video_ff(level);
		}
	}

	void set_cmx_video_fr(int level) {
		if(h264_stream != null){
			h264_stream.set_cmx_video_fr(level);
		}
	}
	void set_cmx_video_pause() {
		if(h264_stream != null){
			h264_stream.set_cmx_video_pause();
		}
	}

	void set_cmx_video_resume() {
		if(h264_stream != null){
			h264_stream.set_cmx_video_resume();
		}
	}

	/**
	 * Wall-clock milliseconds, used only to time playback runs in mode 1.
	 */
	long get_time(){
		return System.currentTimeMillis();
	}

	/**
	 * Does nothing when h264_stream has not been created yet.
	 */
	void connect_rec_audio_socket(){
		if(h264_stream != null){
			h264_stream.connect_rec_audio_socket();
		}
	}
	/**
	 * Passes the buffer and length unchanged; it does nothing without h264_stream.
	 */
	void send_audio(byte[] byArrayInput, int nLen){
		if(h264_stream != null){
			h264_stream.send_audio(byArrayInput, nLen);
		}
	}

}
