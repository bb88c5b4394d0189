/*
 * Gives Java access to native video decoding and to MP4 and AVI file writing. The static block
 * loads four native libraries when the class is first used. init calls StreamInit once, guarded by
 * init_flag; decode reaches StreamDecode only after init; exit clears the flag and calls
 * StreamExit. The MP4 and AVI methods pass their arguments straight to the matching native
 * functions and never check init_flag.
 */
package com.welvovio.H264;

import android.view.Surface;

public class FFMpegDecoder
{
    private static final String TAG = "FFMpegDecoder";

    public FFMpegDecoder() {
    	;
    }

	/**
	 * Format codes matching the init argument: 1 for I420, 2 for NV21.
	 */
	private static final int COLOR_FormatI420 = 1;
	private static final int COLOR_FormatNV21 = 2;
	public static final int FILE_TypeI420 = 1;
	public static final int FILE_TypeNV21 = 2;
	public static final int FILE_TypeJPEG = 3;
	
	int image_width = 1920;
	int image_height = 1080;
	int BIT_RATE   = 2000000;
	int FRAMES_PER_SECOND = 30;
	int IFRAME_INTERVAL = 5;
	boolean init_flag = false;
	
	Surface surface = null;
	int time = 0;
	int fps = 25; 
	int display_width ;
	int display_height;
	int decoder_id = 0;
	
	/**
	 * Later calls do nothing until exit clears init_flag, so changing the size or format needs
	 * exit followed by init.
	 */
	public void init(int id, int width, int height, int format)  //format : 1-i420, 2-nv21
	{
		if (init_flag != true)
	    {
			display_width = width;
			display_height = height;
			decoder_id = id;
			
			StreamInit(width, height, id, format);
			init_flag = true;
        }
	}
	
	/**
	 * Returns -1 before init; otherwise returns StreamDecode's result. Only the input, output and
	 * size arrays reach the native call, with format fixed at 0 and the stored decoder_id.
	 */
	public int decode(byte[] data_input, int data_input_length, byte[] data_output, long time, int[] width, int[] height, int[] forward, boolean check_frame)
    {
		if(init_flag != true)
			return -1;
            
        int data_output_length = StreamDecode(data_input, data_input_length, data_output, width, height, 0, decoder_id);
		return data_output_length;
    }
	
	/**
	 * The flag is cleared first, so a second exit does nothing; the native call uses the id passed
	 * here, not the stored decoder_id.
	 */
	public void exit(int id)
    {
		if(init_flag == true)
		{
			init_flag = false;
			StreamExit(id);
		}
    }

	/**
	 * Accepts 1 to 120; any other value leaves fps unchanged, for example SetFPS(0) keeps 25.
	 */
	public void SetFPS(int v)   // set fps
	{
		if(v <= 0 || v > 120) return;
        fps = v;
	}
	
	public void rec_start(String video_file_name, int image_width, int image_height, float fps, int yuv_type, int BIT_RATE, int FRAMES_PER_SECOND)
	{
	}
	
	public void rec_stop(int stop_id)
	{	
	}

	/**
	 * The arguments go to StreamMp4Create in the same order they are received.
	 */
	public void mp4_create(int id, String file_name, int image_width, int image_height, float fps, int yuv_type, int BIT_RATE, int FRAMES_PER_SECOND, int IFRAME_INTERVAL)
	{
		StreamMp4Create(id, file_name, image_width, image_height, fps, yuv_type, BIT_RATE, FRAMES_PER_SECOND, IFRAME_INTERVAL);
	}

	/**
	 * iframe and play_time are passed unchanged with the frame bytes to StreamMp4WriteVideo.
	 */
	public void mp4_write_video(int id, byte[] data, int data_size, int iframe, int play_time)
	{
		StreamMp4WriteVideo(id, data, data_size, iframe, play_time);
	}

	public void mp4_write_audio(int id, byte[] data, int data_len)
	{
		StreamMp4WriteAudio(id, data, data_len);
	}

	public void mp4_close(int id)
	{
		StreamMp4Close(id);
	}
	
	public void avi_create(int id, String file_name, int image_width, int image_height, float fps, int yuv_type, int BIT_RATE, int FRAMES_PER_SECOND, int IFRAME_INTERVAL)
	{
		StreamAviCreate(id, file_name, image_width, image_height, fps, yuv_type, BIT_RATE, FRAMES_PER_SECOND, IFRAME_INTERVAL);
	}

	public void avi_write_video(int id, byte[] data, int data_size, int play_time)
	{
		StreamAviWriteVideo(id, data, data_size, play_time);
	}

	public void avi_write_audio(int id, byte[] data, int data_len)
	{
		StreamAviWriteAudio(id, data, data_len);
	}

	public void avi_close(int id)
	{
		StreamAviClose(id);
	}

	public native int StreamInit(int width, int height, int id, int flag);
	public native int StreamDecode(byte[] data_input, int data_input_length, byte[] data_output,  int[] width, int[] height, int format, int id); 
	public native int StreamExit(int id);
	public native int StreamGetCorridorMode(int id);
	public native int StreamChangeSize(int width, int height);
	public native int StreamAviCreate(int id, String  filename, int width, int  height, float frame_time,  int mode, int sample_rate, int sample_format, int channels);
	public native int StreamAviWriteAudio(int id, byte[] data, int data_len);
	public native int StreamAviWriteVideo(int id, byte[] data, int data_len, int time);
	public native int StreamAviClose(int id);

	public native int StreamMp4Create(int id, String  filename, int width, int  height, float frame_time,  int mode, int sample_rate, int sample_format, int channels);
	public native int StreamMp4WriteAudio(int id, byte[] data, int data_len);
	public native int StreamMp4WriteVideo(int id, byte[] data, int data_len, int iframe, int time);
	public native int StreamMp4Close(int id);
	
	static {
        // The libraries load in this order when the class initialises; if one cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("coder");
        System.loadLibrary("xmlsqlconvert");
        System.loadLibrary("jpeg-jni");
        System.loadLibrary("stream-jni");
    }
}
