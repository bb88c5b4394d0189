/*
 * Runs playback for recorder lines, each a LineID found by UID with a ring of 100
 * PlaybackCommandData slots. Public methods only add lines or queue commands. A Handler timer
 * checks every 100 ms and, when commands are pending, run_command sends each line's head command
 * by device_type to StaticServer.x2_server or to one of four shared StreamPlayer slots. A command
 * leaves the ring once sent, or for GET_FILELIST once set_filelist reports; callbacks such as
 * set_connect_flag and set_backup_data supply the state later commands wait on, and repeated
 * failure ends in re_connect. Two AsyncTask classes fetch a file list or time range through
 * H264Stream.
 */
package com.welvovio.H264;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Fields and constants are per instance; every X2 call in this class goes through the static
 * StaticServer.x2_server except get_p2p_profile, which uses the x2_server field.
 */
public class PlaybackServer {

	static final String TAG = "[PlaybackServer]";
	/**
	 * Retry limit for a head command: count rises by one per run_command pass while the command
	 * cannot be sent or confirmed, and a value above 30, reached on the 31st failed pass, roughly
	 * three seconds at the 100 ms timer, makes run_command call re_connect for the line.
	 */
	final int RECONNECT_TIMEOUT = 30;
	/**
	 * Size of each line's command ring (read and write pointers wrap from 100 back to 0) and of
	 * CamID_list; it also bounds the ids from get_cmd_id.
	 */
	final int COMMAND_LIST_SIZE = 100;

	/**
	 * Command codes stored in PlaybackCommandData.command_id and switched on in run_command;
	 * CONNECT is the only one a line that is not connected will run.
	 */
	final int PLAYBACK_COMMAND_CONNECT = 1;
	final int PLAYBACK_COMMAND_DISCONNECT = 2;
	final int PLAYBACK_COMMAND_GET_BACKUP = 3;
	final int PLAYBACK_COMMAND_GET_FILELIST = 4;
	final int PLAYBACK_COMMAND_PLAY = 5;
	final int PLAYBACK_COMMAND_PAUSE = 6;
	final int PLAYBACK_COMMAND_STOP = 7;
	final int PLAYBACK_COMMAND_PLAYING = 8;
	final int PLAYBACK_COMMAND_SPEED = 9;
	final int PLAYBACK_COMMAND_CHOSE_POINT = 10;
	final int PLAYBACK_COMMAND_H264_TO_YUV_OPEN = 11;
	final int PLAYBACK_COMMAND_H264_TO_YUV_CLOSE = 12;

	/**
	 * Background task for one LineID: asks H264Stream for the recording file list of the day held
	 * in playback_time and hands the bytes to the line's x2lib_interface under event code 2564.
	 */
	class get_cmx_filelist_thread_func extends AsyncTask<LineID, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected String doInBackground(LineID... device) {
			byte[] data = null;

			// Only the first LineID passed to execute is used; its playback_time must already be
			// set because the date string below reads it.
			LineID device_data = device[0];

			H264Stream h264stream = new H264Stream(0, 0);
			// %4d pads the year to four places with spaces and %02d pads month and day with zeros,
			// so month 3 and day 7 become 03 and 07.
			String time = String.format("%4d/%02d/%02d", device_data.playback_time.year, device_data.playback_time.month, device_data.playback_time.day);
			data = h264stream.get_cmx_filelist(device_data.url, String.valueOf(device_data.http_port), device_data.username, device_data.password, String.valueOf(device_data.channel), time);
			long device_id = device_data.UID;
			X2Server x2_server = StaticServer.x2_server;

			// Both branches report under the same code, so a null result from H264Stream still
			// produces a callback.
			if (data != null) {

				int data_len = data.length;
				// This runs inside doInBackground, so the callback is made on the AsyncTask worker
				// thread, not the main thread.
				device_data.x2lib_interface.x2lib_DoEventCallFunction(device_id, 2564, data_len, data);
			} else {

				// A failed fetch is reported as 1440 zero bytes, the same length set_filelist uses
				// for a line's per-minute list.
				data = new byte[1440];
				Arrays.fill(data, 0, 1440, (byte)0);
				device_data.x2lib_interface.x2lib_DoEventCallFunction(device_id, 2564, 1440, data);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}
	}

	/**
	 * Background task that fetches a line's recorded start and end time through H264Stream and
	 * reports them as twelve ints through x2lib_PlaybackGetStartEndTimeCallFunction under code
	 * 2565.
	 */
	class get_cmx_rec_data_thread_func extends AsyncTask<LineID, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected String doInBackground(LineID... device) {
			H264BackupData data = null;

			LineID device_data = device[0];

			H264Stream h264stream = new H264Stream(0, 0);
			data = h264stream.get_cmx_rec_data(device_data.url, String.valueOf(device_data.http_port), device_data.username, device_data.password, String.valueOf(device_data.channel));
			// Layout: indexes 0 to 5 hold start year, month, day, hour, minute and second, and 6
			// to 11 the same fields of the end.
			int date[] = new int[12];
			long device_id = device_data.UID;
			X2Server x2_server = StaticServer.x2_server;
			if (data != null) {
				date[0] = data.start.year;
				date[1] = data.start.month;
				date[2] = data.start.day;
				date[3] = data.start.hour;
				date[4] = data.start.min;
				date[5] = data.start.sec;
				date[6] = data.end.year;
				date[7] = data.end.month;
				date[8] = data.end.day;
				date[9] = data.end.hour;
				date[10] = data.end.min;
				date[11] = data.end.sec;
			}else {

				// When the fetch returns null all twelve values are sent as 0, so the receiver
				// still gets a callback.
				date[0] = 0;
				date[1] = 0;
				date[2] = 0;
				date[3] = 0;
				date[4] = 0;
				date[5] = 0;
				date[6] = 0;
				date[7] = 0;
				date[8] = 0;
				date[9] = 0;
				date[10] = 0;
				date[11] = 0;
			}

			// Made on the AsyncTask worker thread, like the file-list callback.
			device_data.x2lib_interface.x2lib_PlaybackGetStartEndTimeCallFunction(device_id, 2565, date[0], date[1], date[2], date[3], date[4], date[5], date[6], date[7], date[8], date[9], date[10], date[11]);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}
	}

	/**
	 * Guards init so the list and command slots are built once; init sets it true and nothing in
	 * this class clears it.
	 */
	boolean init_flag;

	X2Server x2_server;
	/**
	 * Four StreamPlayer slots shared by all lines; a line uses slot decode_id % 4, so decode ids 2
	 * and 6 both land in slot 2 and PLAY for one replaces the other's player.
	 */
	StreamPlayer stream_player[];
	boolean playback_init_flag;

	/**
	 * Built during construction, so the timer posts to the Looper of the thread that creates this
	 * object, and every run_command pass started by CommandTimer runs on that thread.
	 */
	private Handler command_timer = new Handler();
	/**
	 * Lines searched by UID; the three connect methods check it first, so they add each UID at
	 * most once.
	 */
	LineIDLinkedList playback_lineID_list;
	/**
	 * One entry per command id 0 to 99; when a command finishes, run_command passes its slot to
	 * set on the entry at index cmd_id.
	 */
	PlaybackCommandData CamID_list[] = new PlaybackCommandData[COMMAND_LIST_SIZE];

	/**
	 * While true, CommandTimer keeps rescheduling itself but skips run_command; re_connect holds
	 * it while it rebuilds a line.
	 */
	boolean command_lock;
	boolean video_new_status_flag;

	int playback_time_year;
	int playback_time_month;
	int playback_time_day;
	int playback_time_hour;
	int playback_time_min;
	int playback_time_sec;

	/**
	 * The player array is created before init because init writes null into each of its four
	 * slots.
	 */
	public PlaybackServer(){

		this.init_flag = false;
		this.x2_server = null;
		this.stream_player = new StreamPlayer[4];
		this.init();
	}

	/**
	 * Builds the line list and the CamID_list entries and resets counters; a second call does
	 * nothing because init_flag is already true.
	 */
	public void init(){

		if(init_flag == false){

			init_flag = true;

			playback_lineID_list = new LineIDLinkedList();
			command_lock = false;
			video_new_status_flag = false;

			playback_time_year = 0;
			playback_time_month = 0;
			playback_time_day = 0;
			playback_time_hour = 0;
			playback_time_min = 0;
			playback_time_sec = 0;

			// Every CamID_list entry gets an object here, so run_command can call set on any index
			// from 0 to 99 without a null check.
			for (int count = 0; count < COMMAND_LIST_SIZE; count++) {

				CamID_list[count] = new PlaybackCommandData();	
			}

			// After this reset the first get_cmd_id call returns 1, while a CONNECT queued by
			// playback_connect_backup before that call uses 0.
			cmd_id = 0;

			for (int i = 0; i < 4; i++) {

				stream_player[i] = null;
			}
		}
	}

	/**
	 * Stores the server reference and clears playback_init_flag; that flag is only ever set false
	 * in this class, so the connect methods call this for every new line, passing the field's own
	 * value back in.
	 */
	public void playback_init(X2Server x2_server){

		this.x2_server = x2_server;
		this.playback_init_flag = false;
	}

	/**
	 * command_lock and command_unlock only flip the boolean read by CommandTimer; they do not
	 * nest, so one unlock clears any number of locks.
	 */
	public void command_lock(){

		this.command_lock = true;
	}

	public void command_unlock(){

		this.command_lock = false;
	}

	/**
	 * Stops whatever transport the line's device_type uses, then removes the LineID from the list.
	 * An unknown UID does nothing; a type with no case here (4, 6, 8 or any other) is only
	 * removed.
	 */
	public void playback_disconnect(int uid){

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			switch(line_id.device_type){

			case 0:
				// Types 0 to 2 play through the shared StreamPlayer slot, so stopping it also
				// stops any other line whose decode_id maps to the same slot.
				if (stream_player[line_id.decode_id % 4] != null) {

					stream_player[line_id.decode_id % 4].stop_stream();
				}
				line_id.connect_flag = false;
				break;
			case 1:
				if (stream_player[line_id.decode_id % 4] != null) {

					stream_player[line_id.decode_id % 4].stop_stream();
				}
				line_id.connect_flag = false;
				break;
			case 2:
				if (stream_player[line_id.decode_id % 4] != null) {

					stream_player[line_id.decode_id % 4].stop_stream();
				}
				line_id.connect_flag = false;
				break;
			case 3:
				// Type 3 leaves connect_flag unchanged; the LineID leaves the list right after, so
				// the flag is not read again through this list.
				StaticServer.x2_server.X2_disconnect(line_id.decode_id);
				break;
			case 5:
				StaticServer.x2_server.X2_tutk_p2p_stop(line_id.url, line_id.http_port, line_id.onvif_port, line_id.video_port, line_id.channel, line_id.username, line_id.password, line_id.video_mode, line_id.decode_id);
				line_id.connect_flag = false;
				break;
			case 7:

				StaticServer.x2_server.X2_disconnect(line_id.decode_id);
				line_id.connect_flag = false;
				break;
			case 9:

				StaticServer.x2_server.X2_disconnect(line_id.decode_id);
				line_id.connect_flag = false;
				break;
			default:
				break;
			}

			// Removal comes last so each case above can still read the LineID's settings.
			del_connect(uid);
		}
	}

	/**
	 * Removes the first LineID whose UID matches; the break after del keeps the loop from reading
	 * indexes that shifted.
	 */
	public void del_connect(int uid){

		for (int i = 0; i < playback_lineID_list.length(); i++) {

			LineID line_id = (LineID)playback_lineID_list.get(i);

			if (line_id != null) {

				if (line_id.UID == uid) {

					playback_lineID_list.del(i);
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds a line. Its settings are copied out first because playback_disconnect removes the
	 * LineID from the list. A fresh line is then connected in the same backup_mode, and GET_BACKUP,
	 * GET_FILELIST and PLAY are queued behind its CONNECT, in that order. playback_time, backup
	 * data, file list and channel selection are not copied, so the new line starts without them.
	 * re_connect_flag stops a second rebuild of the same LineID.
	 */
	public void re_connect(int uid){

		LineID line_id = get_lind_id(uid);

		if(line_id != null && line_id.re_connect_flag == false){

			line_id.re_connect_flag = true;
			// Holds command_lock so CommandTimer skips run_command until the rebuild and its three
			// follow-up commands are queued.
			command_lock();
			int uid1 = 0;
			X2LibInterface x2lib_interface1 = line_id.x2lib_interface;
			String url1 = null;
			int http1 = 0;
			int onvif1 = 0;
			int video1 = 0;
			String user1 = null;
			String pass1 = null;
			int channel1 = 0;
			int mode1 = 0;
			int decode1 = 0;
			int type1 = 0;
			boolean speaker_flag = false;
			boolean video_flag = false;
			float timebias = 0;
			uid1 = line_id.UID;
			url1 = line_id.url;
			http1 = line_id.http_port;
			onvif1 = line_id.onvif_port;
			video1 = line_id.video_port;
			user1 = line_id.username;
			pass1 = line_id.password;
			channel1 = line_id.channel;
			mode1 = line_id.video_mode;
			decode1 = line_id.decode_id;
			type1 = line_id.device_type;
			speaker_flag = line_id.speaker_eanble_flag;
			video_flag = line_id.video_ff_eanble_flag;
			timebias = line_id.timebias;
			boolean backup_mode1 = line_id.backup_mode;
			// The copies above must be taken first: after this call get_lind_id(uid) no longer
			// finds the old LineID.
			playback_disconnect(uid);
			// With the old entry gone, playback_connect_backup finds no match, builds a fresh
			// LineID and queues CONNECT in its ring.
			playback_connect_backup(x2lib_interface1, uid1, url1, http1, onvif1, video1, user1, pass1, channel1, mode1, decode1, type1, speaker_flag, video_flag, timebias, backup_mode1);

			// uid1 equals uid, so these three find the new LineID; each takes a fresh id from
			// get_cmd_id.
			get_backup(uid);
			get_filelist(uid);
			playback_start(uid);

			command_unlock();
		}
	}

	/**
	 * get_backup, get_filelist and playback_start only queue a command; nothing is sent until
	 * run_command reaches it at the head of the line's ring. An unknown UID or a full ring drops
	 * the request, though a command id is still used up.
	 */
	public void get_backup(int uid){

		add_command(PLAYBACK_COMMAND_GET_BACKUP, uid, 0, get_cmd_id());
	}

	public void get_filelist(int uid){

		add_command(PLAYBACK_COMMAND_GET_FILELIST, uid, 0, get_cmd_id());
	}

	public void playback_start(int uid){

		add_command(PLAYBACK_COMMAND_PLAY, uid, 0, get_cmd_id());
	}

	/**
	 * Queues PLAY like add_command but also stores the start time and sets playback_time_flag, one
	 * half of the PLAY gate in run_command. The time is written at enqueue, so a later call
	 * replaces the time an earlier still-queued PLAY will use.
	 */
	public void playback_start_time(int uid, int year, int month, int day, int hour, int min, int sec){

		int write_pointer = -1;
		int command_id = get_cmd_id();

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			write_pointer = line_id.command_write_pointer;
			PlaybackCommandData cmd_data = line_id.command_buffer_list.get(write_pointer);

			// A slot still flagged holds an unfinished command, which happens when all 100 slots
			// are pending; the request is then dropped without touching the time or speed.
			if(cmd_data.flag == false){

				cmd_data.command_id = PLAYBACK_COMMAND_PLAY;
				cmd_data.UID = uid;
				cmd_data.flag = true;
				cmd_data.step = 0;
				cmd_data.cmd_id = command_id;
				cmd_data.count = 0;

				line_id.speed = 0;

				if(line_id.playback_time == null){

					line_id.playback_time = new H264Date();
				}

				line_id.playback_time.year = year;
				line_id.playback_time.month = month;
				line_id.playback_time.day = day;
				line_id.playback_time.hour = hour;
				line_id.playback_time.min = min;
				line_id.playback_time.sec = sec;
				line_id.playback_time_flag = true;

				// Same ring step as add_command: slot 99 is written, then the pointer wraps to 0,
				// and command_count grows by one.
				line_id.command_write_pointer++;
				if(line_id.command_write_pointer >= COMMAND_LIST_SIZE){

					line_id.command_write_pointer = 0;
				}

				line_id.command_count++;
			}
		}
	}

	/**
	 * Same as playback_start_time, plus it stores video_mode and the channel selection that PLAY
	 * reads for device types 1 and 3.
	 */
	public void playback_start_time_mulit_ch(int uid, int year, int month, int day, int hour, int min, int sec, int mode, int[] ch_list){

		int write_pointer = -1;
		int command_id = get_cmd_id();

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			write_pointer = line_id.command_write_pointer;
			PlaybackCommandData cmd_data = line_id.command_buffer_list.get(write_pointer);

			if(cmd_data.flag == false){

				cmd_data.command_id = PLAYBACK_COMMAND_PLAY;
				cmd_data.UID = uid;
				cmd_data.flag = true;
				cmd_data.step = 0;
				cmd_data.cmd_id = command_id;
				cmd_data.count = 0;

				line_id.speed = 0;

				if(line_id.playback_time == null){

					line_id.playback_time = new H264Date();
				}

				line_id.playback_time.year = year;
				line_id.playback_time.month = month;
				line_id.playback_time.day = day;
				line_id.playback_time.hour = hour;
				line_id.playback_time.min = min;
				line_id.playback_time.sec = sec;
				line_id.playback_time_flag = true;

				line_id.video_mode = mode;
				// ch_list must hold at least 32 entries and the line's channel_list must exist
				// with at least 32, or this loop throws.
				for(int i = 0; i < 32; i++){

					line_id.channel_list[i] = ch_list[i];
				}

				line_id.command_write_pointer++;
				if(line_id.command_write_pointer >= COMMAND_LIST_SIZE){

					line_id.command_write_pointer = 0;
				}

				line_id.command_count++;
			}
		}
	}

	/**
	 * These commands carry no data; run_command reads what it needs from the LineID when each
	 * reaches the head.
	 */
	public void playback_pause(int uid){

		add_command(PLAYBACK_COMMAND_PAUSE, uid, 0, get_cmd_id());
	}

	public void playback_stop(int uid){

		add_command(PLAYBACK_COMMAND_STOP, uid, 0, get_cmd_id());
	}

	public void playback_playing(int uid){

		add_command(PLAYBACK_COMMAND_PLAYING, uid, 0, get_cmd_id());
	}

	/**
	 * The speed is stored on the LineID, not in the slot. For types 1 to 3 a negative value is
	 * sent as reverse with its magnitude, so -4 becomes fr(4); types 0, 7 and 9 get the signed
	 * value.
	 */
	public void playback_speed(int uid, int speed){

		add_command(PLAYBACK_COMMAND_SPEED, uid, 0, get_cmd_id(), speed);
	}

	public void h264_to_yuv_decode_open(int uid){

		add_command(PLAYBACK_COMMAND_H264_TO_YUV_OPEN, uid, 0, get_cmd_id());
	}

	public void h264_to_yuv_decode_close(int uid){

		add_command(PLAYBACK_COMMAND_H264_TO_YUV_CLOSE, uid, 0, get_cmd_id());
	}

	/**
	 * Queues CHOSE_POINT and writes the target time at once, so it is already in playback_time
	 * when the command runs.
	 */
	public void playback_chose_point(int uid, int year, int month, int day, int hour, int min, int sec){

		int write_pointer = -1;
		int command_id = get_cmd_id();

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			write_pointer = line_id.command_write_pointer;
			PlaybackCommandData cmd_data = line_id.command_buffer_list.get(write_pointer);

			if(cmd_data.flag == false){

				cmd_data.command_id = PLAYBACK_COMMAND_CHOSE_POINT;
				cmd_data.UID = uid;
				cmd_data.flag = true;
				cmd_data.step = 0;
				cmd_data.cmd_id = command_id;
				cmd_data.count = 0;

				line_id.speed = 0;

				if(line_id.playback_time == null){

					line_id.playback_time = new H264Date();
				}

				line_id.playback_time.year = year;
				line_id.playback_time.month = month;
				line_id.playback_time.day = day;
				line_id.playback_time.hour = hour;
				line_id.playback_time.min = min;
				line_id.playback_time.sec = sec;
				line_id.playback_time_flag = true;

				line_id.command_write_pointer++;
				if(line_id.command_write_pointer >= COMMAND_LIST_SIZE){

					line_id.command_write_pointer = 0;
				}

				line_id.command_count++;
			}
		}
	}

	/**
	 * The four-argument form passes speed 0, which also replaces the line's stored speed.
	 */
	int add_command(int command, int uid, int count, int cmd_id){

		return add_command(command, uid, count, cmd_id, 0);
	}

	/**
	 * Writes a command into the slot at the line's write pointer and returns that slot index, or
	 * -1 when the UID is unknown or the slot still holds an unfinished command. run_command later
	 * takes slots in the same order from command_read_pointer.
	 */
	int add_command(int command, int uid, int count, int cmd_id, int speed){

		int write_pointer = -1;
		LineID line_id = get_lind_id(uid);
		if(line_id != null){

			write_pointer = line_id.command_write_pointer;
			PlaybackCommandData cmd_data = line_id.command_buffer_list.get(write_pointer);

			// flag marks a pending slot; run_command clears it when the command finishes, which
			// frees the slot for reuse after the pointer wraps.
			if(cmd_data.flag == false){

				cmd_data.command_id = command;
				cmd_data.UID = uid;
				cmd_data.flag = true;
				cmd_data.step = 0;
				cmd_data.cmd_id = cmd_id;
				cmd_data.count = count;

				// Kept on the line rather than in the slot; each add_command call replaces it, so
				// SPEED sends whatever value is stored when it reaches the head.
				line_id.speed = speed;

				// Ring step: write pointer 99 writes slot 99 and wraps to 0; command_count is what
				// CommandTimer checks to decide whether a pass is needed.
				line_id.command_write_pointer++;
				if(line_id.command_write_pointer >= COMMAND_LIST_SIZE){

					line_id.command_write_pointer = 0;
				}

				line_id.command_count++;

				return write_pointer;
			}
		}

		return -1;
	}

	/**
	 * Linear search returning the first LineID with this UID, or null; most per-line methods go
	 * through it, so an unknown UID makes them do nothing or return a default.
	 */
	LineID get_lind_id(int uid){

		LineID line_id = null;

		for (int i = 0; i < playback_lineID_list.length(); i++) {

			line_id = (LineID)playback_lineID_list.get(i);

			if (line_id != null) {

				if (line_id.UID == uid) {

					return line_id;
				}
			}
		}

		return null;
	}

	/**
	 * Registers a line as already connected: it sets connect_flag true and queues no CONNECT, so
	 * commands queued for it can run at once. An existing UID keeps its stored settings; if it is
	 * disconnected it is rebuilt through re_connect, and the arguments here are not applied.
	 */
	public void set_playback_connect(X2LibInterface x2lib_interface, int uid, String url, int http_port, int onvif_port, int video_port, String username, String password, int channel, int mode, int decode_id, int device_type, boolean speaker_eanble_flag, boolean video_ff_eanble_flag, float timebias){

		boolean exist_flag = false;
		for (int i = 0; i < playback_lineID_list.length(); i++) {

			LineID line_id = (LineID)playback_lineID_list.get(i);

			if (line_id != null) {

				if (line_id.UID == uid) {

					exist_flag = true;

					if(line_id.connect_flag == false){
						
						re_connect(uid);
					}
					
					break;
				}
			}
		}

		if(exist_flag == false){

			if(playback_init_flag == false){

				playback_init(x2_server);
			}

			LineID line_id = new LineID();
			line_id.x2lib_interface = x2lib_interface;
			line_id.UID = uid;
			line_id.url = url;
			line_id.http_port = http_port;
			line_id.onvif_port = onvif_port;
			line_id.video_port = video_port;
			line_id.username = username;
			line_id.password = password;
			line_id.channel = channel;
			line_id.video_mode = mode;
			line_id.decode_id = decode_id;
			line_id.device_type = device_type;
			line_id.speaker_eanble_flag = speaker_eanble_flag;
			line_id.video_ff_eanble_flag = video_ff_eanble_flag;
			line_id.timebias = timebias;

			playback_lineID_list.add_last(line_id);
			line_id.connect_flag = true;
		}
	}

	/**
	 * Same as playback_connect_backup with backup_mode false, which picks X2_playback_connect_dhd
	 * and X2_playback_start over their backup forms for device type 9.
	 */
	public void playback_connect(X2LibInterface x2lib_interface, int uid, String url, int http_port, int onvif_port, int video_port, String username, String password, int channel, int mode, int decode_id, int device_type, boolean speaker_eanble_flag, boolean video_ff_eanble_flag, float timebias){

		playback_connect_backup(x2lib_interface, uid, url, http_port, onvif_port, video_port, username, password, channel, mode, decode_id, device_type, speaker_eanble_flag, video_ff_eanble_flag, timebias, false);
	}

	/**
	 * Adds a new LineID and queues CONNECT for it; connect_flag is not set here, and until it is
	 * true run_command runs only that CONNECT for the line.
	 */
	public void playback_connect_backup(X2LibInterface x2lib_interface, int uid, String url, int http_port, int onvif_port, int video_port, String username, String password, int channel, int mode, int decode_id, int device_type, boolean speaker_eanble_flag, boolean video_ff_eanble_flag, float timebias, boolean backup_mode){

		boolean exist_flag = false;
		for (int i = 0; i < playback_lineID_list.length(); i++) {

			LineID line_id = (LineID)playback_lineID_list.get(i);

			if (line_id != null) {

				if (line_id.UID == uid) {

					exist_flag = true;

					// An existing disconnected line is rebuilt from its stored settings; the
					// arguments of this call are not used for it.
					if(line_id.connect_flag == false){

						re_connect(uid);
					}

					break;
				}
			}
		}

		if(exist_flag == false){

			if(playback_init_flag == false){

				playback_init(x2_server);
			}

			LineID line_id = new LineID();
			line_id.x2lib_interface = x2lib_interface;
			line_id.UID = uid;
			line_id.url = url;
			line_id.http_port = http_port;
			line_id.onvif_port = onvif_port;
			line_id.video_port = video_port;
			line_id.username = username;
			line_id.password = password;
			line_id.channel = channel;
			line_id.video_mode = mode;
			line_id.decode_id = decode_id;
			line_id.device_type = device_type;
			line_id.speaker_eanble_flag = speaker_eanble_flag;
			line_id.video_ff_eanble_flag = video_ff_eanble_flag;
			line_id.timebias = timebias;
			line_id.backup_mode = backup_mode;

			playback_lineID_list.add_last(line_id);
			// Uses the current value of the cmd_id field without advancing it, so this CONNECT
			// shares its id with the last command that was numbered.
			add_command(PLAYBACK_COMMAND_CONNECT, uid, 0, cmd_id);
		}
	}
	
	/**
	 * Like playback_connect_backup, but neither video_mode nor backup_mode is set here; video_mode
	 * can be stored later by playback_start_time_mulit_ch.
	 */
	public void playback_connect_mulit_ch(X2LibInterface x2lib_interface, int uid, String url, int http_port, int onvif_port, int video_port, String username, String password, int channel, int decode_id, int device_type, boolean speaker_eanble_flag, boolean video_ff_eanble_flag, float timebias){

		boolean exist_flag = false;
		for (int i = 0; i < playback_lineID_list.length(); i++) {

			LineID line_id = (LineID)playback_lineID_list.get(i);

			if (line_id != null) {

				if (line_id.UID == uid) {

					exist_flag = true;

					if(line_id.connect_flag == false){

						re_connect(uid);
					}

					break;
				}
			}
		}

		if(exist_flag == false){

			if(playback_init_flag == false){

				playback_init(x2_server);
			}

			LineID line_id = new LineID();
			line_id.x2lib_interface = x2lib_interface;
			line_id.UID = uid;
			line_id.url = url;
			line_id.http_port = http_port;
			line_id.onvif_port = onvif_port;
			line_id.video_port = video_port;
			line_id.username = username;
			line_id.password = password;
			line_id.channel = channel;
			line_id.decode_id = decode_id;
			line_id.device_type = device_type;
			line_id.speaker_eanble_flag = speaker_eanble_flag;
			line_id.video_ff_eanble_flag = video_ff_eanble_flag;
			line_id.timebias = timebias;

			playback_lineID_list.add_last(line_id);
			add_command(PLAYBACK_COMMAND_CONNECT, uid, 0, cmd_id);
		}
	}

	/**
	 * Setting true lets run_command move past a line's CONNECT to the commands queued behind it;
	 * the CONNECT itself does not change this flag.
	 */
	public void set_connect_flag(int uid, boolean flag){

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			line_id.connect_flag = flag;
		}
	}

	public boolean get_connect_flag(int uid){

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			return line_id.connect_flag;
		}else{

			return false;
		}
	}

	/**
	 * Copies start and end into a LineID-owned H264BackupData through set_date and sets
	 * backup_flag, which lets a waiting GET_FILELIST go ahead; data must not be null since its
	 * fields are read directly.
	 */
	public void set_backup_data(int uid, H264BackupData data){

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			if(line_id.backup_data == null){

				line_id.backup_data = new H264BackupData();
			}

			line_id.backup_data.set_date(data.start, data.end);
			line_id.backup_flag = true;
		}
	}

	public H264BackupData get_backup_data(int uid){

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			return line_id.backup_data;
		}else{

			return null;
		}
	}

	/**
	 * Returns the line's own array, not a copy, so the caller sees later set_filelist updates;
	 * null for an unknown UID.
	 */
	public byte[] get_filelist_data(int uid){

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			return line_id.playback_filelist;
		}else{

			return null;
		}
	}

	public boolean get_speaker_eanble_flag(int uid){

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			return line_id.speaker_eanble_flag;
		}else{

			return false;
		}
	}

	boolean get_video_ff_eanble_flag(int uid){

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			return line_id.video_ff_eanble_flag;
		}else{

			return false;
		}
	}

	/**
	 * Writes into the line's existing H264Date when there is one, so any reference to
	 * line.playback_time held elsewhere, such as info in run_command, sees the new time at once.
	 */
	public void set_playback_time(int uid, H264Date playback_time){

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			if(line_id.playback_time == null){

				line_id.playback_time = new H264Date();
			}

			line_id.playback_time.year = playback_time.year;
			line_id.playback_time.month = playback_time.month;
			line_id.playback_time.day = playback_time.day;
			line_id.playback_time.hour = playback_time.hour;
			line_id.playback_time.min = playback_time.min;
			line_id.playback_time.sec = playback_time.sec;
			line_id.playback_time_flag = true;
		}
	}

	/**
	 * Turns a per-minute flag array into characters: 1 becomes '1', 0 becomes '0' and any other
	 * value 'X'; slots from count up to 1439 stay zero bytes. Example: count 3 with {1, 0, 7}
	 * gives '1', '0', 'X' and then zeros. run_command indexes this array by hour * 60 + min, so
	 * 13:45 is slot 825.
	 */
	public void set_filelist(int uid, byte filelist[], int count){

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			if(line_id.playback_filelist == null){

				line_id.playback_filelist = new byte[1440];
			}

			// Clearing first keeps entries from a longer earlier list out of a shorter new one.
			Arrays.fill(line_id.playback_filelist, 0, 1440, (byte)0);

			for (int i = 0; i < count && i < 1440; i++) {

				if(filelist[i] == 1){

					line_id.playback_filelist[i] = '1';
				}else if(filelist[i] == 0){

					line_id.playback_filelist[i] = '0';
				}else{

					line_id.playback_filelist[i] = 'X';
				}
			}

			// Setting the flag finishes a GET_FILELIST waiting at step 1 and opens the gate for
			// PLAY, PAUSE and the other playback commands.
			line_id.playback_filelist_flag = true;
		}
	}

	/**
	 * Schedules CommandTimer 100 ms from now. Removing pending callbacks first keeps a second
	 * start from running two timer chains; after stop, a new handler is made on this thread.
	 */
	public void start(){

		if(this.command_timer != null){

			this.command_timer.removeCallbacks(CommandTimer);
		}
		else{

			this.command_timer = new Handler();
		}

		this.command_timer.postDelayed(CommandTimer, 100);
	}

	/**
	 * Cancels the pending tick and drops the handler; start builds a new one on the calling
	 * thread.
	 */
	void stop(){

		if(this.command_timer != null){

			this.command_timer.removeCallbacks(CommandTimer);
			this.command_timer = null;
		}
	}

	/**
	 * Timer body: unless command_lock is set, it checks whether any line has queued commands and,
	 * if so, runs one run_command pass; it then schedules itself 100 ms later.
	 */
	private Runnable CommandTimer= new Runnable()
	{
		public void run ()
		{
			if(command_lock == false){

				boolean command_flag = false;

				for (int i = 0; i < playback_lineID_list.length(); i++) {

					LineID line_id = (LineID)playback_lineID_list.get(i);

					for(int j = 0; j < line_id.command_count; j++){

						int read_pointer = ((line_id.command_read_pointer + j) % COMMAND_LIST_SIZE);
						line_id.command_buffer_list.get(read_pointer);
					}

					// The first line with pending commands is enough to start a pass; run_command
					// then goes through the lines in list order.
					if(line_id.command_count > 0){

						command_flag = true;
						break;
					}
				}

				if(command_flag == true){

					run_command();
				}
			}

			// Rescheduling happens even while locked, so the loop keeps running until stop removes
			// the callback.
			command_timer.postDelayed(this, 100);
		}
	};

	/**
	 * One scheduling pass that looks only at each line's head slot. A step-0 command is sent and,
	 * when sending succeeds, dequeued; GET_FILELIST instead moves to step 1 and stays until its
	 * result flag is set. A playback command that cannot go yet stays at the head and counts up
	 * toward re_connect.
	 */
	void run_command(){

		for (int i = 0; i < playback_lineID_list.length(); i++) {

			LineID line_id = (LineID)playback_lineID_list.get(i);

			// Only the head slot is examined, so a command that cannot run holds back everything
			// queued after it on the same line.
			int read_pointer = (line_id.command_read_pointer);
			PlaybackCommandData cmd_data = line_id.command_buffer_list.get(read_pointer);

			if(cmd_data.UID < 0){

				continue;
			}

			// Commands are written only into the ring of the line with the same UID, so info is
			// normally this same LineID.
			LineID info = get_lind_id(cmd_data.UID);
			if(info == null){

				continue;
			}

			if(info.connect_flag == false){

				// a line that is not connected only runs its pending connect command
				if(cmd_data.flag == true && cmd_data.step == 0 && cmd_data.command_id == PLAYBACK_COMMAND_CONNECT){

					int ret = -1;

					// device_type picks the connect call; types 0 and 7 share one call and types 5
					// and 6 another. A type without a case leaves ret at -1, so the CONNECT stays
					// at the head and is tried again next pass.
					switch (info.device_type) {

					case 0:
						ret = 0;

						cmd_data.step = 1;
						StaticServer.x2_server.X2_playback_rtsp_connect(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id);
						break;
					case 1:
						ret = 0;

						cmd_data.step = 1;
						StaticServer.x2_server.X2_playback_nvr_connect_mulit_ch(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id);
						break;
					case 2:
						ret = 0;

						cmd_data.step = 1;
						StaticServer.x2_server.X2_playback_http_connect(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id);
						break;
					case 3:
						ret = 0;

						cmd_data.step = 1;
						StaticServer.x2_server.X2_P2P_connect(info.url, info.channel, info.username, info.password, info.video_mode, info.decode_id);
						break;

					case 5:
						ret = 0;

						cmd_data.step = 1;
						StaticServer.x2_server.X2_tutk_p2p_playback_connect(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id);
						break;
					case 6:
						ret = 0;

						cmd_data.step = 1;
						StaticServer.x2_server.X2_tutk_p2p_playback_connect(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id);
						break;
					case 7:
						ret = 0;

						cmd_data.step = 1;
						StaticServer.x2_server.X2_playback_rtsp_connect(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id);
						break;

					case 9:
						ret = 0;

						cmd_data.step = 1;
						// backup_mode, given when the line was added or copied by re_connect,
						// chooses the backup form of the type 9 connect.
						if (info.backup_mode) {

							StaticServer.x2_server.X2_playback_connect_dhd_backup(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id);
						}else {

							StaticServer.x2_server.X2_playback_connect_dhd(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id);
						}
						break;
					default:
						break;
					}

					// CONNECT is dequeued right after the request is sent; this pass does not
					// change connect_flag, which set_connect_flag supplies later.
					if(ret >= 0){

						// Ids 0 to 99 fit CamID_list; get_cmd_id can also return 100, which this
						// check leaves out.
						if(cmd_data.cmd_id >= 0 && cmd_data.cmd_id < COMMAND_LIST_SIZE){

							CamID_list[cmd_data.cmd_id].set(cmd_data);
						}
						cmd_data.flag = false;
						cmd_data.step = 2;
						line_id.command_read_pointer++;
						if(line_id.command_read_pointer >= COMMAND_LIST_SIZE){

							line_id.command_read_pointer = 0;
						}
						line_id.command_count--;
					}

					// The pass ends after one CONNECT, whether sent or left to retry, so lines
					// later in the list wait for the next tick.
					return;
				}

				// Any other command on an unconnected line waits here and does not count toward
				// re_connect.
				continue;
			}

			// Connected line with a fresh head command: send it according to command_id and
			// device_type.
			if(cmd_data.flag == true && cmd_data.step == 0){

				switch (cmd_data.command_id) {
				case PLAYBACK_COMMAND_GET_BACKUP:

					if(cmd_data.UID >= 0){

						int ret = -1;

						switch (info.device_type) {
						case 0:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_get_start_end_time(info.decode_id);
							break;
						case 1:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_get_start_end_time(info.decode_id);
							break;
						case 2:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_get_start_end_time(info.decode_id);
							break;
						case 3:

							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_P2P_playback_get_start_end_time(info.url, info.username, info.password, info.decode_id);
							break;

						case 5:

							// Like the other commands, this waits at step 0 until a playback time exists.
							if(info.playback_time == null) break;
							ret = 0;

							cmd_data.step = 1;
							H264Date date_test = info.playback_time;
							StaticServer.x2_server.X2_tutk_p2p_playback_get_mon_list(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month);
							break;

						case 6:

							if(info.playback_time == null) break;
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_tutk_p2p_playback_get_mon_list(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month);
							break;
						case 7:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_get_start_end_time(info.decode_id);
							break;
						// Type 8 sends nothing and still dequeues GET_BACKUP in the same pass.
						case 8:
							ret = 0;
							break;

						case 9:

							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_get_start_end_time(info.decode_id);
							break;
						default:
							break;
						}

						// This case keeps no count, so a GET_BACKUP held at step 0 waits without
						// ever calling re_connect; once sent it is dequeued at once and the answer
						// comes later through set_backup_data.
						if(ret >= 0){

							if(cmd_data.cmd_id >= 0 && cmd_data.cmd_id < COMMAND_LIST_SIZE){

								CamID_list[cmd_data.cmd_id].set(cmd_data);
							}
							cmd_data.flag = false;
							cmd_data.step = 2;
							line_id.command_read_pointer++;
							if(line_id.command_read_pointer >= COMMAND_LIST_SIZE){

								line_id.command_read_pointer = 0;
							}
							line_id.command_count--;
						}
					}
					break;
				case PLAYBACK_COMMAND_GET_FILELIST:

					// This local cmd_id holds the slot's UID, not a command id, and shadows the
					// field of the same name for the rest of the switch block; later cases
					// reassign it.
					int cmd_id = cmd_data.UID;

					// Type 1 asks for the day's record times as soon as playback_time exists,
					// without waiting for backup data; continue leaves the command at step 1 for
					// the wait branch on a later pass.
					if(info.device_type == 1 && cmd_id >= 0){

						if(info.playback_time != null){

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_get_rectime(info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day);
						}
						continue;
					}

					// The other types wait for set_backup_data before asking, so the backup end
					// time is known for the clamp below.
					if(cmd_id < 0 || info.backup_flag == false){

						continue;
					}

					switch (info.device_type) {
					case 0:

						if(info.playback_time != null){

							int set_playback_time_flag = 0;
							// An end whose year, month and day are all 0 is treated as absent and
							// skips the clamp.
							if(info.backup_data != null &&
									(info.backup_data.end.year != 0 || info.backup_data.end.month != 0 || info.backup_data.end.day != 0)){

								// Clamp test: true when the requested time is after the backup
								// end, compared by year, then month, then day, then seconds of the
								// day. Example on the same day: 11:00:00 is 39600 s and an end of
								// 10:02:00 is 36120 s, so the time is clamped. A request with year
								// 0 is never clamped.
								if(	info.playback_time.year != 0 &&
										(info.backup_data.end.year < info.playback_time.year ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month < info.playback_time.month ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day < info.playback_time.day ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day == info.playback_time.day && (info.playback_time.hour * 60 * 60 + info.playback_time.min * 60 + info.playback_time.sec) > (info.backup_data.end.hour * 60 * 60 + info.backup_data.end.min * 60 + info.backup_data.end.sec))){

									set_playback_time_flag = 1;
								}
							}

							if(set_playback_time_flag == 1){

								// The end is printed without zero padding; SimpleDateFormat still
								// reads a value such as 3 through MM because the separators mark
								// where each number stops.
								String date_string = String.format("%d/%d/%d %d:%d:%d", info.backup_data.end.year, info.backup_data.end.month, info.backup_data.end.day, info.backup_data.end.hour, info.backup_data.end.min, info.backup_data.end.sec);

								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

								try {

									Date old_date = sdf.parse(date_string);
									// Type 0 moves playback_time onto the backup end itself; types
									// 2, 3 and 9 below go five minutes earlier.
									Date new_date = new Date(old_date.getTime());

									SimpleDateFormat sdf_y = new SimpleDateFormat("yyyy");
									SimpleDateFormat sdf_m = new SimpleDateFormat("MM");
									SimpleDateFormat sdf_d = new SimpleDateFormat("dd");
									SimpleDateFormat sdf_h = new SimpleDateFormat("HH");
									SimpleDateFormat sdf_min = new SimpleDateFormat("mm");
									SimpleDateFormat sdf_s = new SimpleDateFormat("ss");

									H264Date new_playback_time = new H264Date();
									new_playback_time.year = Integer.parseInt(sdf_y.format(new_date));
									new_playback_time.month = Integer.parseInt(sdf_m.format(new_date));
									new_playback_time.day = Integer.parseInt(sdf_d.format(new_date));
									new_playback_time.hour = Integer.parseInt(sdf_h.format(new_date));
									new_playback_time.min = Integer.parseInt(sdf_min.format(new_date));
									new_playback_time.sec = Integer.parseInt(sdf_s.format(new_date));
									// set_playback_time writes into the same H264Date that
									// info.playback_time refers to, so the request below already
									// uses the clamped day.
									set_playback_time(cmd_id, new_playback_time);
								} catch (ParseException e) {
									// A parse failure leaves playback_time as it was, and the
									// request below still goes out with it.
									e.printStackTrace();
								}
							}

							// Unlike other commands this one is not dequeued here; it stays at
							// step 1 until set_filelist sets playback_filelist_flag.
							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_get_rectime(info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day);
						}
						break;
					case 1:

						if(info.playback_time != null){

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_get_rectime(info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day);
						}
						break;
					case 2:

						if(info.playback_time != null){

							int set_playback_time_flag = 0;
							if(info.backup_data != null &&
									(info.backup_data.end.year != 0 || info.backup_data.end.month != 0 || info.backup_data.end.day != 0)){

								if(	info.playback_time.year != 0 &&
										(info.backup_data.end.year < info.playback_time.year ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month < info.playback_time.month ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day < info.playback_time.day ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day == info.playback_time.day && (info.playback_time.hour * 60 * 60 + info.playback_time.min * 60 + info.playback_time.sec) > (info.backup_data.end.hour * 60 * 60 + info.backup_data.end.min * 60 + info.backup_data.end.sec))){

									set_playback_time_flag = 1;
								}
							}

							if(set_playback_time_flag == 1){

								String date_string = String.format("%d/%d/%d %d:%d:%d", info.backup_data.end.year, info.backup_data.end.month, info.backup_data.end.day, info.backup_data.end.hour, info.backup_data.end.min, info.backup_data.end.sec);

								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

								try {

									Date old_date = sdf.parse(date_string);
									// 300000 ms back from the end: an end of 10:02:00 becomes
									// 09:57:00, and 00:03:00 becomes 23:58:00 of the previous day,
									// with year, month and day re-read from the shifted Date.
									Date new_date = new Date(old_date.getTime() - 1000 * 60 * 5);

									SimpleDateFormat sdf_y = new SimpleDateFormat("yyyy");
									SimpleDateFormat sdf_m = new SimpleDateFormat("MM");
									SimpleDateFormat sdf_d = new SimpleDateFormat("dd");
									SimpleDateFormat sdf_h = new SimpleDateFormat("HH");
									SimpleDateFormat sdf_min = new SimpleDateFormat("mm");
									SimpleDateFormat sdf_s = new SimpleDateFormat("ss");

									H264Date new_playback_time = new H264Date();
									new_playback_time.year = Integer.parseInt(sdf_y.format(new_date));
									new_playback_time.month = Integer.parseInt(sdf_m.format(new_date));
									new_playback_time.day = Integer.parseInt(sdf_d.format(new_date));
									new_playback_time.hour = Integer.parseInt(sdf_h.format(new_date));
									new_playback_time.min = Integer.parseInt(sdf_min.format(new_date));
									new_playback_time.sec = Integer.parseInt(sdf_s.format(new_date));
									set_playback_time(cmd_id, new_playback_time);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_get_rectime(info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day);
						}
						break;
					case 3:

						if(info.playback_time != null){

							int set_playback_time_flag = 0;
							if(info.backup_data != null &&
									(info.backup_data.end.year != 0 || info.backup_data.end.month != 0 || info.backup_data.end.day != 0)){

								if(	info.playback_time.year != 0 &&
										(info.backup_data.end.year < info.playback_time.year ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month < info.playback_time.month ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day < info.playback_time.day ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day == info.playback_time.day && (info.playback_time.hour * 60 * 60 + info.playback_time.min * 60 + info.playback_time.sec) > (info.backup_data.end.hour * 60 * 60 + info.backup_data.end.min * 60 + info.backup_data.end.sec))){

									set_playback_time_flag = 1;
								}
							}

							if(set_playback_time_flag == 1){

								String date_string = String.format("%d/%d/%d %d:%d:%d", info.backup_data.end.year, info.backup_data.end.month, info.backup_data.end.day, info.backup_data.end.hour, info.backup_data.end.min, info.backup_data.end.sec);

								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

								try {

									Date old_date = sdf.parse(date_string);
									Date new_date = new Date(old_date.getTime() - 1000 * 60 * 5);

									SimpleDateFormat sdf_y = new SimpleDateFormat("yyyy");
									SimpleDateFormat sdf_m = new SimpleDateFormat("MM");
									SimpleDateFormat sdf_d = new SimpleDateFormat("dd");
									SimpleDateFormat sdf_h = new SimpleDateFormat("HH");
									SimpleDateFormat sdf_min = new SimpleDateFormat("mm");
									SimpleDateFormat sdf_s = new SimpleDateFormat("ss");

									H264Date new_playback_time = new H264Date();
									new_playback_time.year = Integer.parseInt(sdf_y.format(new_date));
									new_playback_time.month = Integer.parseInt(sdf_m.format(new_date));
									new_playback_time.day = Integer.parseInt(sdf_d.format(new_date));
									new_playback_time.hour = Integer.parseInt(sdf_h.format(new_date));
									new_playback_time.min = Integer.parseInt(sdf_min.format(new_date));
									new_playback_time.sec = Integer.parseInt(sdf_s.format(new_date));
									set_playback_time(cmd_id, new_playback_time);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}

							cmd_data.step = 1;
							// Type 3 asks for the day's file list through the P2P call rather than
							// X2_playback_get_rectime.
							StaticServer.x2_server.X2_P2P_get_nvr_filelist_short_format(info.url, info.username, info.password, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day);
						}
						break;
					// Types 5 and 6 request the day list directly, with no clamp to the backup
					// end.
					case 5:

						cmd_data.step = 1;
						StaticServer.x2_server.X2_tutk_p2p_playback_get_day_list(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day);
						break;
					case 6:

						cmd_data.step = 1;
						StaticServer.x2_server.X2_tutk_p2p_playback_get_day_list(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day);
						break;
					case 7:

						if(info.playback_time != null){

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_get_rectime(info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day);
						}
						break;
					case 9:

						if(info.playback_time != null){

							int set_playback_time_flag = 0;
							if(info.backup_data != null &&
									(info.backup_data.end.year != 0 || info.backup_data.end.month != 0 || info.backup_data.end.day != 0)){

								if(	info.playback_time.year != 0 &&
										(info.backup_data.end.year < info.playback_time.year ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month < info.playback_time.month ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day < info.playback_time.day ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day == info.playback_time.day && (info.playback_time.hour * 60 * 60 + info.playback_time.min * 60 + info.playback_time.sec) > (info.backup_data.end.hour * 60 * 60 + info.backup_data.end.min * 60 + info.backup_data.end.sec))){

									set_playback_time_flag = 1;
								}
							}

							if(set_playback_time_flag == 1){

								String date_string = String.format("%d/%d/%d %d:%d:%d", info.backup_data.end.year, info.backup_data.end.month, info.backup_data.end.day, info.backup_data.end.hour, info.backup_data.end.min, info.backup_data.end.sec);

								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

								try {

									Date old_date = sdf.parse(date_string);
									Date new_date = new Date(old_date.getTime() - 1000 * 60 * 5);

									SimpleDateFormat sdf_y = new SimpleDateFormat("yyyy");
									SimpleDateFormat sdf_m = new SimpleDateFormat("MM");
									SimpleDateFormat sdf_d = new SimpleDateFormat("dd");
									SimpleDateFormat sdf_h = new SimpleDateFormat("HH");
									SimpleDateFormat sdf_min = new SimpleDateFormat("mm");
									SimpleDateFormat sdf_s = new SimpleDateFormat("ss");

									H264Date new_playback_time = new H264Date();
									new_playback_time.year = Integer.parseInt(sdf_y.format(new_date));
									new_playback_time.month = Integer.parseInt(sdf_m.format(new_date));
									new_playback_time.day = Integer.parseInt(sdf_d.format(new_date));
									new_playback_time.hour = Integer.parseInt(sdf_h.format(new_date));
									new_playback_time.min = Integer.parseInt(sdf_min.format(new_date));
									new_playback_time.sec = Integer.parseInt(sdf_s.format(new_date));
									set_playback_time(cmd_id, new_playback_time);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_get_rectime(info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day);
						}
						break;

					default:
						break;
					}
					// GET_FILELIST is never dequeued in this case: it either moved to step 1 or
					// stays at step 0 to be tried next pass.
					break;
				case PLAYBACK_COMMAND_PLAY:

					// PLAY has three paths: type 1 and type 3 start at once and are dequeued,
					// while the other types first need both the file list and the start time.
					Log.d(TAG, "====================== PLAYBACK_COMMAND_PLAY 1");
					cmd_id = cmd_data.UID;
					if(info.device_type == 1 && cmd_id >= 0){

						if(info.backup_data != null &&
								(info.backup_data.end.year != 0 || info.backup_data.end.month != 0 || info.backup_data.end.day != 0)){

							if(	info.playback_time.year != 0 &&
									(info.backup_data.end.year < info.playback_time.year ||
									info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month < info.playback_time.month ||
									info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day < info.playback_time.day ||
									info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day == info.playback_time.day && (info.playback_time.hour * 60 * 60 + info.playback_time.min * 60 + info.playback_time.sec) > (info.backup_data.end.hour * 60 * 60 + info.backup_data.end.min * 60 + info.backup_data.end.sec))){

								String date_string = String.format("%d/%d/%d %d:%d:%d", info.backup_data.end.year, info.backup_data.end.month, info.backup_data.end.day, info.backup_data.end.hour, info.backup_data.end.min, info.backup_data.end.sec);

								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

								try {

									Date old_date = sdf.parse(date_string);
									Date new_date = new Date(old_date.getTime() - 1000 * 60 * 5);

									SimpleDateFormat sdf_y = new SimpleDateFormat("yyyy");
									SimpleDateFormat sdf_m = new SimpleDateFormat("MM");
									SimpleDateFormat sdf_d = new SimpleDateFormat("dd");
									SimpleDateFormat sdf_h = new SimpleDateFormat("HH");
									SimpleDateFormat sdf_min = new SimpleDateFormat("mm");
									SimpleDateFormat sdf_s = new SimpleDateFormat("ss");

									H264Date new_playback_time = new H264Date();
									new_playback_time.year = Integer.parseInt(sdf_y.format(new_date));
									new_playback_time.month = Integer.parseInt(sdf_m.format(new_date));
									new_playback_time.day = Integer.parseInt(sdf_d.format(new_date));
									new_playback_time.hour = Integer.parseInt(sdf_h.format(new_date));
									new_playback_time.min = Integer.parseInt(sdf_min.format(new_date));
									new_playback_time.sec = Integer.parseInt(sdf_s.format(new_date));
									set_playback_time(cmd_id, new_playback_time);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}

						cmd_data.step = 1;

						// ch_list gets the 32 channel_list entries; a line whose channel_list is
						// null gets no new player, but the PLAY is still dequeued.
						if(info.channel_list != null){

							int ch_list[] = new int[32];

							for(int j = 0; j < 32; j++){

								ch_list[j] = 0;
							}

							for (int count = 0; count < 32; count++) {
								
								ch_list[count] = info.channel_list[count];

								if(info.channel_list[count] == 0){

									continue;
								}

								if(info.profile_flag[count] == 0){

									continue;
								}

								ch_list[count] = info.channel_list[count];
							}

							// The slot is shared by decode_id % 4, so any player already there,
							// possibly another line's, is stopped before a new one replaces it.
							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].stop_stream();
							}

							stream_player[info.decode_id % 4] = new StreamPlayer();
							stream_player[info.decode_id % 4].player_id = info.decode_id % 4;
							stream_player[info.decode_id % 4].nvr_playback_mulit_ch(info.x2lib_interface, info.url, info.http_port, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day ,info.playback_time.hour, info.playback_time.min, info.playback_time.sec, ch_list);
						}

						if(cmd_data.cmd_id >= 0 && cmd_data.cmd_id < COMMAND_LIST_SIZE){

							CamID_list[cmd_data.cmd_id].set(cmd_data);
						}
						cmd_data.flag = false;
						cmd_data.step = 2;
						line_id.command_read_pointer++;
						if(line_id.command_read_pointer >= COMMAND_LIST_SIZE){

							line_id.command_read_pointer = 0;
						}
						line_id.command_count--;

						if(cmd_data.count > RECONNECT_TIMEOUT){

							re_connect(line_id.UID);
						}

						continue;
					}

					cmd_id = cmd_data.UID;
					// Type 3 clamps to the backup end itself, with no five-minute offset, then
					// starts P2P playback and dequeues without the file-list gate.
					if(info.device_type == 3 && cmd_id >= 0){

						if(info.backup_data != null &&
								(info.backup_data.end.year != 0 || info.backup_data.end.month != 0 || info.backup_data.end.day != 0)){

							if(	info.playback_time.year != 0 &&
									(info.backup_data.end.year < info.playback_time.year ||
									info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month < info.playback_time.month ||
									info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day < info.playback_time.day ||
									info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day == info.playback_time.day && (info.playback_time.hour * 60 * 60 + info.playback_time.min * 60 + info.playback_time.sec) > (info.backup_data.end.hour * 60 * 60 + info.backup_data.end.min * 60 + info.backup_data.end.sec))){

								set_playback_time(cmd_id, info.backup_data.end);
							}
						}

						cmd_data.step = 1;

						int ch_list[] = new int[32];

						for(int j = 0; j < 32; j++){

							ch_list[j] = 0;
						}

						// Only channels with a nonzero channel_list value and a nonzero
						// profile_flag from set_profile are passed; the rest stay 0. Example:
						// channel_list {1, 2, 0, …} with profile_flag {1, 0, …} gives ch_list {1,
						// 0, 0, …}.
						for (int count = 0; count < 32; count++) {

							if(info.channel_list[count] == 0){

								continue;
							}

							if(info.profile_flag[count] == 0){

								continue;
							}

							ch_list[count] = info.channel_list[count];
						}

						StaticServer.x2_server.X2_P2P_playback_mulit_ch(info.url, info.channel, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day, info.playback_time.hour, info.playback_time.min, info.playback_time.sec, ch_list);

						if(cmd_data.cmd_id >= 0 && cmd_data.cmd_id < COMMAND_LIST_SIZE){

							CamID_list[cmd_data.cmd_id].set(cmd_data);
						}
						cmd_data.flag = false;
						cmd_data.step = 2;
						line_id.command_read_pointer++;
						if(line_id.command_read_pointer >= COMMAND_LIST_SIZE){

							line_id.command_read_pointer = 0;
						}
						line_id.command_count--;

						if(cmd_data.count > RECONNECT_TIMEOUT){

							re_connect(line_id.UID);
						}

						continue;
					}

					// ret is declared at switch-block level here, so PAUSE and the commands after
					// it reuse this variable and set it to -1 before use.
					int ret = -1;
					cmd_id = cmd_data.UID;
					// Gate shared by the remaining commands: the line needs a file list and a
					// start time. Every place in this class that sets playback_time_flag also
					// fills playback_time, so the reads below have an object.
					if(cmd_id >= 0 && info.playback_filelist_flag == true && info.playback_time_flag == true){

						switch (info.device_type) {
						case 0:
							ret = 0;

							// Here the clamp lands on the backup end exactly, without the
							// five-minute offset used by GET_FILELIST.
							if(info.backup_data != null &&
							(info.backup_data.end.year != 0 || info.backup_data.end.month != 0 || info.backup_data.end.day != 0)){

								if(	info.playback_time.year != 0 &&
										(info.backup_data.end.year < info.playback_time.year ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month < info.playback_time.month ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day < info.playback_time.day ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day == info.playback_time.day && (info.playback_time.hour * 60 * 60 + info.playback_time.min * 60 + info.playback_time.sec) > (info.backup_data.end.hour * 60 * 60 + info.backup_data.end.min * 60 + info.backup_data.end.sec))){

									set_playback_time(cmd_id, info.backup_data.end);
								}
							}

							cmd_data.step = 1;

							if(info.playback_filelist != null){

								int minute = (info.playback_time.hour * 60 + info.playback_time.min);
								byte in_flag = info.playback_filelist[minute];
							}

							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].stop_stream();
							}

							stream_player[info.decode_id % 4] = new StreamPlayer();
							stream_player[info.decode_id % 4].player_id = info.decode_id % 4;
							stream_player[info.decode_id % 4].ipcam_playback(info.x2lib_interface, info.url, info.http_port, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day, info.playback_time.hour, info.playback_time.min, info.playback_time.sec);
							break;
						case 1:
							ret = 0;

							if(info.backup_data != null &&
							(info.backup_data.end.year != 0 || info.backup_data.end.month != 0 || info.backup_data.end.day != 0)){

								if(	info.playback_time.year != 0 &&
										(info.backup_data.end.year < info.playback_time.year ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month < info.playback_time.month ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day < info.playback_time.day ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day == info.playback_time.day && (info.playback_time.hour * 60 * 60 + info.playback_time.min * 60 + info.playback_time.sec) > (info.backup_data.end.hour * 60 * 60 + info.backup_data.end.min * 60 + info.backup_data.end.sec))){

									set_playback_time(cmd_id, info.backup_data.end);
								}
							}

							cmd_data.step = 1;

							if(info.playback_filelist != null){

								int minute = (info.playback_time.hour * 60 + info.playback_time.min);
								byte in_flag = info.playback_filelist[minute];
							}

							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].stop_stream();
							}

							stream_player[info.decode_id % 4] = new StreamPlayer();
							stream_player[info.decode_id % 4].player_id = info.decode_id % 4;
							stream_player[info.decode_id % 4].nvr_playback(info.x2lib_interface, info.url, info.http_port, info.channel, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day ,info.playback_time.hour, info.playback_time.min, info.playback_time.sec);
							break;
						case 2:
							ret = 0;

							if(info.backup_data != null &&
							(info.backup_data.end.year != 0 || info.backup_data.end.month != 0 || info.backup_data.end.day != 0)){

								if(	info.playback_time.year != 0 &&
										(info.backup_data.end.year < info.playback_time.year ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month < info.playback_time.month ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day < info.playback_time.day ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day == info.playback_time.day && (info.playback_time.hour * 60 * 60 + info.playback_time.min * 60 + info.playback_time.sec) > (info.backup_data.end.hour * 60 * 60 + info.backup_data.end.min * 60 + info.backup_data.end.sec))){

									set_playback_time(cmd_id, info.backup_data.end);
								}
							}

							cmd_data.step = 1;

							if(info.playback_filelist != null){

								int minute = (info.playback_time.hour * 60 + info.playback_time.min);
								byte in_flag = info.playback_filelist[minute];
							}

							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].stop_stream();
							}

							stream_player[info.decode_id % 4] = new StreamPlayer();
							stream_player[info.decode_id % 4].player_id = info.decode_id % 4;
							// Type 2 also passes the line's timebias, here and in CHOSE_POINT,
							// through nav_playback.
							stream_player[info.decode_id % 4].nav_playback(info.x2lib_interface, info.url, info.http_port, info.channel, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day, info.playback_time.hour, info.playback_time.min, info.playback_time.sec, info.timebias);
							break;
						case 5:
							ret = 0;

							cmd_data.step = 1;

							// Type 5 neither clamps nor uses a StreamPlayer slot.
							StaticServer.x2_server.X2_tutk_p2p_playback_start(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day ,info.playback_time.hour, info.playback_time.min, info.playback_time.sec);
							break;

						case 7:
							ret = 0;

							if(info.backup_data != null &&
							(info.backup_data.end.year != 0 || info.backup_data.end.month != 0 || info.backup_data.end.day != 0)){

								if(	info.playback_time.year != 0 &&
										(info.backup_data.end.year < info.playback_time.year ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month < info.playback_time.month ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day < info.playback_time.day ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day == info.playback_time.day && (info.playback_time.hour * 60 * 60 + info.playback_time.min * 60 + info.playback_time.sec) > (info.backup_data.end.hour * 60 * 60 + info.backup_data.end.min * 60 + info.backup_data.end.sec))){

									set_playback_time(cmd_id, info.backup_data.end);
								}
							}

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_start(info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day, info.playback_time.hour, info.playback_time.min, info.playback_time.sec);
							break;
						// Type 8 dequeues PLAY without sending anything.
						case 8:
							ret = 0;
							break;
						case 9:
							ret = 0;

							if(info.backup_data != null &&
							(info.backup_data.end.year != 0 || info.backup_data.end.month != 0 || info.backup_data.end.day != 0)){

								if(	info.playback_time.year != 0 &&
										(info.backup_data.end.year < info.playback_time.year ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month < info.playback_time.month ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day < info.playback_time.day ||
										info.backup_data.end.year == info.playback_time.year && info.backup_data.end.month == info.playback_time.month && info.backup_data.end.day == info.playback_time.day && (info.playback_time.hour * 60 * 60 + info.playback_time.min * 60 + info.playback_time.sec) > (info.backup_data.end.hour * 60 * 60 + info.backup_data.end.min * 60 + info.backup_data.end.sec))){

									set_playback_time(cmd_id, info.backup_data.end);
								}
							}

							cmd_data.step = 1;
							if (info.backup_mode) {

								StaticServer.x2_server.X2_playback_start_backup(info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day, info.playback_time.hour, info.playback_time.min, info.playback_time.sec);
							}else {

								StaticServer.x2_server.X2_playback_start(info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day, info.playback_time.hour, info.playback_time.min, info.playback_time.sec);
							}
							break;

						default:
							break;
						}
					}

					// ret stays -1 when the gate fails or the type has no case (4 and 6 here); the
					// command then stays at the head and count rises by one per pass.
					if(ret >= 0){

						if(cmd_data.cmd_id >= 0 && cmd_data.cmd_id < COMMAND_LIST_SIZE){

							CamID_list[cmd_data.cmd_id].set(cmd_data);
						}
						cmd_data.flag = false;
						cmd_data.step = 2;
						line_id.command_read_pointer++;
						if(line_id.command_read_pointer >= COMMAND_LIST_SIZE){

							line_id.command_read_pointer = 0;
						}
						line_id.command_count--;
					}else{

						cmd_data.count++;
					}

					// count starts at 0 when queued, so the 31st pass without success exceeds 30
					// and re_connect rebuilds the line; the old LineID, with its ring, leaves the
					// list.
					if(cmd_data.count > RECONNECT_TIMEOUT){

						re_connect(line_id.UID);
					}
					break;
				case PLAYBACK_COMMAND_PAUSE:
					ret = -1;
					cmd_id = cmd_data.UID;
					// PAUSE uses the same gate as PLAY; types 1 and 2 pause the shared
					// StreamPlayer slot and the others call the X2 server. Types 4, 5, 6 and 8
					// have no case and retry until re_connect.
					if(cmd_id >= 0 && info.playback_filelist_flag == true && info.playback_time_flag == true){

						switch (info.device_type) {
						case 0:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_pause(info.decode_id);
							break;
						case 1:
							ret = 0;

							cmd_data.step = 1;
							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].set_video_pause();
							}
							break;
						case 2:
							ret = 0;

							cmd_data.step = 1;
							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].set_cmx_video_pause();
							}
							break;
						case 3:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_P2P_playback_pause(info.url, info.username, info.password, info.decode_id, info.channel);
							break;
						case 7:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_pause(info.decode_id);
							break;
						case 9:

							ret = 0;
							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_pause(info.decode_id);
							break;
						default:
							break;
						}
					}

					if(ret >= 0){

						if(cmd_data.cmd_id >= 0 && cmd_data.cmd_id < COMMAND_LIST_SIZE){

							CamID_list[cmd_data.cmd_id].set(cmd_data);
						}
						cmd_data.flag = false;
						cmd_data.step = 2;
						line_id.command_read_pointer++;
						if(line_id.command_read_pointer >= COMMAND_LIST_SIZE){

							line_id.command_read_pointer = 0;
						}
						line_id.command_count--;
					}else{

						cmd_data.count++;
					}

					if(cmd_data.count > RECONNECT_TIMEOUT){

						re_connect(line_id.UID);
					}
					break;
				case PLAYBACK_COMMAND_STOP:

					ret = -1;
					cmd_id = cmd_data.UID;
					// STOP for types 0 to 2 stops the slot's StreamPlayer but leaves the object in
					// the array.
					if(cmd_id >= 0 && info.playback_filelist_flag == true && info.playback_time_flag == true){

						switch (info.device_type) {
						case 0:
							ret = 0;

							cmd_data.step = 1;
							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].stop_stream();
							}
							break;
						case 1:
							ret = 0;

							cmd_data.step = 1;
							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].stop_stream();
							}
							break;
						case 2:
							ret = 0;

							cmd_data.step = 1;
							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].stop_stream();
							}
							break;
						case 3:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_P2P_stop_playback_all(info.url, info.username, info.password, info.decode_id);
							break;
						case 5:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_tutk_p2p_playback_stop(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id);
							break;
						// Types 6 and 8 accept STOP without sending anything.
						case 6:
						case 8:
							ret = 0;
							break;
						case 7:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_stop(info.decode_id);
							break;

						case 9:

							ret = 0;
							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_stop(info.decode_id);
							break;

						default:
							break;
						}
					}

					if(ret >= 0){

						if(cmd_data.cmd_id >= 0 && cmd_data.cmd_id < COMMAND_LIST_SIZE){

							CamID_list[cmd_data.cmd_id].set(cmd_data);
						}
						cmd_data.flag = false;
						cmd_data.step = 2;
						line_id.command_read_pointer++;
						if(line_id.command_read_pointer >= COMMAND_LIST_SIZE){

							line_id.command_read_pointer = 0;
						}
						line_id.command_count--;
					}else{

						cmd_data.count++;
					}

					if(cmd_data.count > RECONNECT_TIMEOUT){

						re_connect(line_id.UID);
					}
					break;
				case PLAYBACK_COMMAND_PLAYING:

					ret = -1;
					cmd_id = cmd_data.UID;
					// PLAYING goes to the X2 server for types 0, 3, 7 and 9 and to the
					// StreamPlayer slot for types 1 and 2; types 4, 5 and 8 are accepted with no
					// call.
					if(cmd_id >= 0 && info.playback_filelist_flag == true && info.playback_time_flag == true){

						switch (info.device_type) {
						case 0:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_playing(info.decode_id);
							break;
						case 1:
							ret = 0;

							cmd_data.step = 1;
							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].set_video_resume();
							}
							break;
						case 2:
							ret = 0;

							cmd_data.step = 1;
							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].set_cmx_video_resume();
							}
							break;
						case 3:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_P2P_playback_playing(info.url, info.username, info.password, info.decode_id, info.channel);
							break;
						case 4:
						case 5:
							ret = 0;
							break;
						case 7:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_playing(info.decode_id);
							break;
						case 8:
							ret = 0;
							break;

						case 9:

							ret = 0;
							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_playing(info.decode_id);
							break;

						default:
							break;
						}
					}

					if(ret >= 0){

						if(cmd_data.cmd_id >= 0 && cmd_data.cmd_id < COMMAND_LIST_SIZE){

							CamID_list[cmd_data.cmd_id].set(cmd_data);
						}
						cmd_data.flag = false;
						cmd_data.step = 2;
						line_id.command_read_pointer++;
						if(line_id.command_read_pointer >= COMMAND_LIST_SIZE){

							line_id.command_read_pointer = 0;
						}
						line_id.command_count--;
					}else{

						cmd_data.count++;
					}

					if(cmd_data.count > RECONNECT_TIMEOUT){

						re_connect(line_id.UID);
					}
					break;
				case PLAYBACK_COMMAND_SPEED:

					ret = -1;
					cmd_id = cmd_data.UID;
					// SPEED sends the value stored on the line by the last add_command call; types
					// 4, 5, 6 and 8 have no case and retry until re_connect.
					if(cmd_id >= 0 && info.playback_filelist_flag == true && info.playback_time_flag == true){

						switch (info.device_type) {
						case 0:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_speed(info.decode_id, info.speed);
							break;
						case 1:
							ret = 0;

							cmd_data.step = 1;
							// The sign picks the direction: -2 calls set_video_fr(2) and 3 calls
							// set_video_ff(3).
							if(info.speed >= 0){

								if (stream_player[info.decode_id % 4] != null) {

									stream_player[info.decode_id % 4].set_video_ff(info.speed);
								}
							}else{

								if (stream_player[info.decode_id % 4] != null) {

									stream_player[info.decode_id % 4].set_video_fr(info.speed * -1);
								}
							}
							break;
						case 2:
							ret = 0;

							cmd_data.step = 1;
							if(info.speed >= 0){

								if (stream_player[info.decode_id % 4] != null) {

									stream_player[info.decode_id % 4].set_cmx_video_ff(info.speed);
								}
							}else{

								if (stream_player[info.decode_id % 4] != null) {

									stream_player[info.decode_id % 4].set_cmx_video_fr(info.speed * -1);
								}
							}
							break;
						case 3:
							ret = 0;

							cmd_data.step = 1;
							if(info.speed >= 0){

								StaticServer.x2_server.X2_P2P_playback_ff(info.url, info.username, info.password, info.decode_id, info.channel, info.speed);
							}else{

								StaticServer.x2_server.X2_P2P_playback_fr(info.url, info.username, info.password, info.decode_id, info.channel, info.speed * -1);
							}
							break;
						case 7:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_speed(info.decode_id, info.speed);
							break;
						case 9:

							ret = 0;
							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_speed(info.decode_id, info.speed);
							break;
						default:
							break;
						}
					}

					if(ret >= 0){

						if(cmd_data.cmd_id >= 0 && cmd_data.cmd_id < COMMAND_LIST_SIZE){

							CamID_list[cmd_data.cmd_id].set(cmd_data);
						}
						cmd_data.flag = false;
						cmd_data.step = 2;
						line_id.command_read_pointer++;
						if(line_id.command_read_pointer >= COMMAND_LIST_SIZE){

							line_id.command_read_pointer = 0;
						}
						line_id.command_count--;
					}else{

						cmd_data.count++;
					}

					if(cmd_data.count > RECONNECT_TIMEOUT){

						re_connect(line_id.UID);
					}
					break;
				case PLAYBACK_COMMAND_CHOSE_POINT:

					ret = -1;
					cmd_id = cmd_data.UID;
					// CHOSE_POINT seeks to playback_time, which playback_chose_point stored when
					// queuing.
					if(cmd_id >= 0 && info.playback_filelist_flag == true && info.playback_time_flag == true){

						switch (info.device_type) {
						
						case 0:
							// Types 0 to 2 reuse the player already in the slot; with no player
							// there the command is still dequeued and nothing plays.
							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].ipcam_playback(info.x2lib_interface, info.url, info.http_port, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day ,info.playback_time.hour, info.playback_time.min, info.playback_time.sec);
							}
							ret = 0;

							cmd_data.step = 1;
							break;
						case 1:

							ret = 0;

							cmd_data.step = 1;
							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].nvr_playback(info.x2lib_interface, info.url, info.http_port, info.channel, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day ,info.playback_time.hour, info.playback_time.min, info.playback_time.sec);
							}
							break;
						case 2:
							ret = 0;

							cmd_data.step = 1;
							if (stream_player[info.decode_id % 4] != null) {

								stream_player[info.decode_id % 4].nav_playback(info.x2lib_interface, info.url, info.http_port, info.channel, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day ,info.playback_time.hour, info.playback_time.min, info.playback_time.sec, info.timebias);
							}
							break;
						// Type 3 restarts multi-channel P2P playback with the same channel filter
						// as PLAY.
						case 3:
							ret = 0;

							cmd_data.step = 1;

							int ch_list[] = new int[32];

							for(int j = 0; j < 32; j++){

								ch_list[j] = 0;
							}

							for (int count = 0; count < 32; count++) {

								if(info.channel_list[count] == 0){

									continue;
								}

								if(info.profile_flag[count] == 0){

									continue;
								}

								ch_list[count] = info.channel_list[count];
							}
							
							StaticServer.x2_server.X2_P2P_playback_mulit_ch(info.url, info.channel, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day ,info.playback_time.hour, info.playback_time.min, info.playback_time.sec, ch_list);
							break;
						case 4:
							ret = 0;
							break;
						case 5:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_tutk_p2p_playback_start(info.url, info.http_port, info.onvif_port, info.video_port, info.channel, info.username, info.password, info.video_mode, info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day ,info.playback_time.hour, info.playback_time.min, info.playback_time.sec);
							break;
						case 6:
						case 8:
							ret = 0;
							break;
						case 7:
							ret = 0;

							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_chose_point(info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day, info.playback_time.hour, info.playback_time.min, info.playback_time.sec);
							break;
						case 9:

							ret = 0;
							cmd_data.step = 1;
							StaticServer.x2_server.X2_playback_chose_point(info.decode_id, info.playback_time.year, info.playback_time.month, info.playback_time.day, info.playback_time.hour, info.playback_time.min, info.playback_time.sec);
							break;
						default:
							break;
						}
					}

					if(ret >= 0){

						if(cmd_data.cmd_id >= 0 && cmd_data.cmd_id < COMMAND_LIST_SIZE){

							CamID_list[cmd_data.cmd_id].set(cmd_data);
						}
						cmd_data.flag = false;
						cmd_data.step = 2;
						line_id.command_read_pointer++;
						if(line_id.command_read_pointer >= COMMAND_LIST_SIZE){

							line_id.command_read_pointer = 0;
						}
						line_id.command_count--;
					}else{

						cmd_data.count++;
					}

					if(cmd_data.count > RECONNECT_TIMEOUT){

						re_connect(line_id.UID);
					}
					break;
				case PLAYBACK_COMMAND_H264_TO_YUV_OPEN:

					ret = -1;
					cmd_id = cmd_data.UID;
					// Decoder open and close use the same gate as PLAY; only types 0 to 3 make the
					// call.
					if(cmd_id >= 0 && info.playback_filelist_flag == true && info.playback_time_flag == true){

						switch (info.device_type) {
						case 0:
						case 1:
						case 2:
						case 3:
							cmd_data.step = 1;
							StaticServer.x2_server.X2_h264_to_yuv_decode_open(info.decode_id);
							break;
						default:
							break;
						}

						// ret is 0 for every type once the gate passes, so other types dequeue
						// without a call; only a closed gate keeps the command and counts it.
						ret = 0;
					}

					if(ret >= 0){

						if(cmd_data.cmd_id >= 0 && cmd_data.cmd_id < COMMAND_LIST_SIZE){

							CamID_list[cmd_data.cmd_id].set(cmd_data);
						}
						cmd_data.flag = false;
						cmd_data.step = 2;
						line_id.command_read_pointer++;
						if(line_id.command_read_pointer >= COMMAND_LIST_SIZE){

							line_id.command_read_pointer = 0;
						}
						line_id.command_count--;
					}else{

						cmd_data.count++;
					}

					if(cmd_data.count > RECONNECT_TIMEOUT){

						re_connect(line_id.UID);
					}
					break;
				case PLAYBACK_COMMAND_H264_TO_YUV_CLOSE:

					ret = -1;
					cmd_id = cmd_data.UID;
					if(cmd_id >= 0 && info.playback_filelist_flag == true && info.playback_time_flag == true){

						switch (info.device_type) {
						case 0:
						case 1:
						case 2:
						case 3:
							cmd_data.step = 1;
							StaticServer.x2_server.X2_h264_to_yuv_decode_close(info.decode_id);
							break;
						default:
							break;
						}

						ret = 0;
					}

					if(ret >= 0){

						if(cmd_data.cmd_id >= 0 && cmd_data.cmd_id < COMMAND_LIST_SIZE){

							CamID_list[cmd_data.cmd_id].set(cmd_data);
						}
						cmd_data.flag = false;
						cmd_data.step = 2;
						line_id.command_read_pointer++;
						if(line_id.command_read_pointer >= COMMAND_LIST_SIZE){

							line_id.command_read_pointer = 0;
						}
						line_id.command_count--;
					}else{

						cmd_data.count++;
					}

					if(cmd_data.count > RECONNECT_TIMEOUT){

						re_connect(line_id.UID);
					}
					break;
				default:
					break;
				}
			}else if(cmd_data.step == 1){

				// a sent request is done once its answer has set the matching flag
				boolean done_flag;

				// In this class only GET_FILELIST is left at step 1 by the step-0 pass; CONNECT
				// and GET_BACKUP reach step 2 in the same pass that sends them.
				switch (cmd_data.command_id) {
				case PLAYBACK_COMMAND_CONNECT:
					done_flag = line_id.connect_flag;
					break;
				case PLAYBACK_COMMAND_GET_BACKUP:
					done_flag = line_id.backup_flag;
					break;
				case PLAYBACK_COMMAND_GET_FILELIST:
					done_flag = line_id.playback_filelist_flag;
					break;
				// Any other command at step 1 is left as it is, with no count.
				default:
					continue;
				}

				if(done_flag){

					if(cmd_data.cmd_id >= 0 && cmd_data.cmd_id < COMMAND_LIST_SIZE){

						CamID_list[cmd_data.cmd_id].set(cmd_data);
					}
					cmd_data.flag = false;
					cmd_data.step = 2;
					line_id.command_read_pointer++;
					if(line_id.command_read_pointer >= COMMAND_LIST_SIZE){

						line_id.command_read_pointer = 0;
					}
					line_id.command_count--;
				}else{

					cmd_data.count++;
				}

				// A file list that never arrives rebuilds the line after 31 passes.
				if(cmd_data.count > RECONNECT_TIMEOUT){

					re_connect(line_id.UID);
				}
			}
		}
	}

	/**
	 * Last id handed out by get_cmd_id; playback_connect_backup also reads it directly for
	 * CONNECT.
	 */
	int cmd_id;
	/**
	 * Pre-increments and wraps after 100: from 99 it returns 100, from 100 it returns 0. Ids
	 * repeat, so CamID_list entries are set again in turn.
	 */
	int get_cmd_id() {

		cmd_id++;
		if(cmd_id > COMMAND_LIST_SIZE){

			cmd_id = 0;
		}
		return cmd_id;
	}

	/**
	 * Marks each of the first count channels, at most 32: a nonzero byte sets all three flag
	 * arrays to 1 and zero sets them to 0. PLAY and CHOSE_POINT for type 3 pass only channels
	 * marked here.
	 */
	public void set_profile(int uid, byte profile[], int count){

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			for (int i = 0; i < count && i < 32; i++) {

				if(profile[i] != 0){

					line_id.profile_flag[i] = 1;
					line_id.h264_sd_profile_flag[i] = 1;
					line_id.h264_hd_profile_flag[i] = 1;
				}else{

					line_id.profile_flag[i] = 0;
					line_id.h264_sd_profile_flag[i] = 0;
					line_id.h264_hd_profile_flag[i] = 0;
				}
			}

			// Set whenever the UID is found, even when count is 0 and no channel changed.
			line_id.p2p_profile_flag = true;
		}
	}

	/**
	 * Returns the line's own profile_flag array, not a copy, or null for an unknown UID.
	 */
	public int[] get_profile(int uid){

		LineID line_id = get_lind_id(uid);

		if(line_id != null){

			return line_id.profile_flag;
		}else{

			return null;
		}
	}

	/**
	 * Uses this object's x2_server field, stored by playback_init, rather than
	 * StaticServer.x2_server; an unknown UID sends nothing.
	 */
	void get_p2p_profile(int uid){

		LineID line_id = get_lind_id(uid);
		
		if (line_id != null){
			
			x2_server.X2_P2P_get_profiles(line_id.url, line_id.username, line_id.password, line_id.decode_id);
		}
	}

}
