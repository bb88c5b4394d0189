/*
 * Process-wide static hub for the video pipeline. Loading the class loads four native libraries,
 * and x2_lib_init builds one StreamServer per slot (four) and initialises the shared X2Server.
 * Most public methods take a channel or stream index and forward to that slot, doing nothing or
 * returning 0 when the index is MAX_STREAM_NUM or above. The P2P live and playback servers are
 * built on the same X2Server and replaced on each init, while the NVR P2P server is created once.
 * x2_lib_init must run first, through the constructor or SetStreamInterface, since the slot array
 * starts out all null.
 */
package com.welvovio.H264;

import android.view.Surface;

public class StaticServer {

	final static int MAX_STREAM_NUM = 4;

	public StaticServer() {
		x2_lib_init();
	}

	public static X2Server x2_lib() {
    	return x2_server;
    }
    /**
     * Runs x2_lib_init first so the slots exist, then stores the interface that DecodeStart later
     * hands to each slot; a DecodeStart before this passes null.
     */
    public static void SetStreamInterface(StreamServerInterface stream_interface) {
    	x2_lib_init();
    	stream_server_interface = stream_interface;
    }
    
    public static void SetStreamServerRecMode(int id, boolean flag) {
    	if(id < MAX_STREAM_NUM)
    		stream_server[id].SetStreamServerRecMode(flag);
    }
    /**
     * The start flag keeps start from running twice on a slot; resume is called every time,
     * including for a slot already started and later paused by DecodeStop.
     */
    public static void DecodeStart(int channel_id) {
    	if(channel_id < MAX_STREAM_NUM) {
    		stream_server[channel_id].SetStreamServerInterface(stream_server_interface);
        	if(!stream_server[channel_id].get_start_flag())
	    		stream_server[channel_id].start();
	    	stream_server[channel_id].resume();
    	}    	
    }    
    /**
     * Pausing before reset keeps the slot from decoding while its state is cleared; resume then
     * restarts it at once, unlike DecodeStop, which leaves it paused.
     */
    public static void DecodeReset(int channel_id) {
    	if(channel_id < MAX_STREAM_NUM) {
	    	stream_server[channel_id].pause();
	    	stream_server[channel_id].reset();
	    	stream_server[channel_id].resume();
    	}
    }
    /**
     * Same as DecodeStop but blocks in wait_pause first, so reset runs only after the pause has
     * taken effect.
     */
    public static void DecodeStopWaitReset(int channel_id) {
    	if(channel_id < MAX_STREAM_NUM) {
	    	stream_server[channel_id].pause();
	    	stream_server[channel_id].wait_pause();
	    	stream_server[channel_id].reset();
    	}
    }
    public static void DecodeStop(int channel_id) {
    	if(channel_id < MAX_STREAM_NUM) {
	    	stream_server[channel_id].pause();
	    	stream_server[channel_id].reset();
    	}
    }
    /**
     * Only a slot whose start flag is set is stopped, so this does nothing for a slot never
     * started.
     */
    public static void DecodeEnd(int channel_id) {
    	if(channel_id < MAX_STREAM_NUM && stream_server[channel_id].get_start_flag())
    		stream_server[channel_id].stop();
    }
    static boolean init_flag = false;
	/**
	 * init_flag makes this run once: the first call builds the slots and later calls return at
	 * once. Slot i gets server_id i and decoder id i, e.g. slot 2 uses decoder 2.
	 */
	public static void x2_lib_init() {
		if(!init_flag) {
			init_flag = true;
			int i;
			for(i = 0; i < MAX_STREAM_NUM; ++i) {
	    		stream_server[i] = null;
			}
			for(i = 0; i < MAX_STREAM_NUM; ++i) {
				stream_server[i] = new StreamServer();
				stream_server[i].server_id = i;
				stream_server[i].set_decoder_id(i);
			}
			x2_server.X2_init();
			
		}
	}
	
    public static P2PLiveServer p2p_lib() {
    	return p2p_server;
    }

    public static boolean get_notification_pause_flag() {
    	return notification_pause_flag;
    }
    public static void set_notification_pause_flag(boolean flag) {
    	notification_pause_flag = flag;
    }
    
    public static boolean get_check_notification_flag() {
    	return check_notification_flag;
    }
    public static void set_check_notification_flag(boolean flag) {
    	check_notification_flag = flag;
    }

    public static boolean get_main_check_notification_flag() {
    	return main_check_notification_flag;
    }
    public static void set_main_check_notification_flag(boolean flag) {
    	main_check_notification_flag = flag;
    }    
    
	/**
	 * Any existing instance is stopped before it is replaced, so repeated calls leave one running
	 * server; the new one is tied to x2_server before it starts.
	 */
	public static void p2p_lib_init() {
    	if(p2p_server != null)
    		p2p_server.stop();
		p2p_server = new P2PLiveServer();
		p2p_server.p2p_init(x2_server);
		p2p_server.start();	
	}
	public static void p2p_lib_exit() {
    	if(p2p_server != null)
    		p2p_server.stop();
	}
	
    public static PlaybackServer playback_lib() {
    	return playback_server;
    }
 
	/**
	 * Same stop, replace and start sequence as p2p_lib_init, for the playback server.
	 */
	public static void playback_lib_init() {
    	if(playback_server != null)
    		playback_server.stop();
		playback_server = new PlaybackServer();
		playback_server.playback_init(x2_server);
		playback_server.start();	
	}
	public static void playback_lib_exit() {
    	if(playback_server != null)
    		playback_server.stop();
	}
	
	public static void decode_init(int channel_index, Surface surface, int capture_flag) {
		if(channel_index < MAX_STREAM_NUM)
			stream_server[channel_index].decode_init(capture_flag, surface);
	}
	public static void decode_exit(int channel_index) {
		if(channel_index < MAX_STREAM_NUM)
			stream_server[channel_index].decode_exit();
	}
	public static void SetFPS(int fps, int index) {
		if(index < MAX_STREAM_NUM)
			stream_server[index].SetFPS(fps);	
	}
	public static P2PServer p2p_nvr_server = null;
	/**
	 * Unlike the live and playback servers, this one is created and started only on the first
	 * call; later calls keep the existing instance.
	 */
	public static void p2p_nvr_init() {
		if(p2p_nvr_server == null) {
			p2p_nvr_server = new P2PServer();
			p2p_nvr_server.start();
		}
	}
	public static P2PServer p2p_nvr_lib() {
		return p2p_nvr_server;
	}
    
	public static String P2P_CAMID = "";
	public static void p2p_set_id(String CamIdStr) {
		P2P_CAMID = CamIdStr;
	}
	public static String p2p_get_id() {
		return P2P_CAMID;
	}
	
    /**
     * The slot is chosen by stream_index, and channel_index is only passed through to it. Returns
     * 0 in every case, including an out-of-range index.
     */
    public static int DecodeStream(byte[] array, int offset, int len, int format, int info, long pts, 
			int channel_index, int stream_index, int stream_type, Surface surface) {
    	if(stream_index < MAX_STREAM_NUM)
    		stream_server[stream_index].add_stream(array, offset, len, format, info, pts, channel_index, stream_type, surface);
		return 0;
	}

    /**
     * Routed by stream_index like DecodeStream, and likewise always returns 0.
     */
    public static int DecodeAudio(byte[] array, int offset, int len, int channel, long time,  int audio_state, 
    		int stream_index, int encoder_id, int decode_id, int sample) {
    	if(stream_index < MAX_STREAM_NUM)
    		stream_server[stream_index].add_audio(array, offset, len, channel, time, audio_state, encoder_id, decode_id, sample);
    	return 0;
    }
    
    public static void StreamServerRecH265PCMAudio(int fd, byte[] data, int len, int offset, int channel_id) {
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].rec_h265_write_audio(data, len, offset);	
    }
    
    public static void StreamServerRecH264PCMAudio(int fd, byte[] data, int len, int offset, int channel_id) {
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].rec_h264_write_audio(data, len, offset);
    }
    
    public static void PauseAudio(int channel_id) {
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].pause_audio();    	
    }
    
    public static void ResumeAudio(int channel_id) {
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].resume_audio();    	   	
    }
    
    public static void StreamServerH265Snap(int fd, int channel_id) {
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].snap_h265();	    	
    }
    
    public static void StreamServerH264Snap(int fd, int channel_id) {
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].snap_h264();	    	
    }
    
    /**
     * An out-of-range channel returns 0, the same value a slot reporting zero width would give.
     */
    public static int StreamServerGetImageWidth(int id, int channel_id) {
    	if(channel_id < MAX_STREAM_NUM)
    		return stream_server[channel_id].get_image_width();   
    	else
    		return 0;
    }
    
    public static int StreamServerGetImageHeight(int id, int channel_id) {
    	if(channel_id < MAX_STREAM_NUM)
    		return stream_server[channel_id].get_image_height();   
    	else
    		return 0;    	
    }
    
    public static void RecVideoStart(int channel_id) {
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].set_video_rec_on();    		    	
    }
    
    public static void RecVideoStop(int channel_id) {
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].set_video_rec_off();
    }
    
    public static float get_fps(int channel_id) {
    	if(channel_id < MAX_STREAM_NUM)
    		return stream_server[channel_id].get_fps();   
    	else
    		return 0;    	
    }    

    public static void mp4_create(int channel_id, String capture_path, int width, int height, float fps, int channel, int sample_rate){	
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].mp4_create(capture_path, width, height, fps, channel, sample_rate);
    }
    public static void mp4_close(int channel_id) {
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].mp4_close();
    }
    public static void mp4_write_audio(int channel_id, byte[] array, int len) {
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].mp4_write_audio(array, len);    	
    }
    
    public static void avi_create(int channel_id, String capture_path, int width, int height, float fps, int channel, int sample_rate){
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].avi_create(capture_path, width, height, fps, channel, sample_rate);
    }
    public static void avi_close(int channel_id) {
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].avi_close();
    }
    public static void avi_write_audio(int channel_id, byte[] array, int len) {
    	if(channel_id < MAX_STREAM_NUM)
    		stream_server[channel_id].avi_write_audio(array, len);    	
    }

    public static void clean_screen(int channel_id) {
    }
    
	public void destroy() {
	}
	
	/**
	 * Created when the class loads and shared with the p2p and playback servers through their init
	 * calls.
	 */
	static public X2Server x2_server = new X2Server();	
	static public P2PLiveServer p2p_server = null;
	static public PlaybackServer playback_server = null;
	static final String TAG = "[StaticServer]";
	
	/**
	 * Slots stay null until x2_lib_init fills them.
	 */
	static public StreamServer[] stream_server = new StreamServer[MAX_STREAM_NUM];
	static public StreamServerInterface stream_server_interface = null;
	static public boolean notification_pause_flag = false;
	static public boolean check_notification_flag = false;

	static public boolean main_check_notification_flag = true;
	static public boolean android_7_up_flag = true;
	
	/**
	 * 1920*1080*3/2 = 3,110,400, i.e. 1.5 bytes per pixel of a 1920x1080 frame.
	 */
	final static int ffmpeg_image_size = 1920*1080*3/2;
	static final int MAX_CHANNEL = 16;
	
	/**
	 * Runs when the class is first loaded, before the constructor or any static method; a missing
	 * library throws UnsatisfiedLinkError and the class fails to initialise.
	 */
	static   
	{   
		System.loadLibrary("coder");
		System.loadLibrary("xmlsqlconvert");
		System.loadLibrary("jpeg-jni");
		System.loadLibrary("stream-jni");
	} 	
}
