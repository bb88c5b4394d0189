/*
 * A mutable carrier for one chunk of media data and its decoding context. It holds the raw bytes
 * with their length and capacity, frame and channel numbers, codec and audio settings, the pps,
 * sps and vps buffers, three image planes (each with offset, capacity, size and line size), image
 * and display sizes, and a target Surface. All fields are package-visible and start as null or
 * zero; flag is the only one with a setter, which H264LinkedList.reset_flag uses to clear it on
 * every entry.
 */
package com.welvovio.H264;

import android.view.Surface;

class H264Data {
	byte[] data = null;
	int data_length = 0;
	int buffer_size = 0;
	int mode = 0;
	int num = 0;
	boolean flag = false;
	long time = 0;
	int frame_num = 0;
	int ch = 0;
	int codec_type = 0;
	int audio_type = 0;
	int audio_sample_rate = 0;
	
	boolean yuv_mode = false;
	
	Surface surface = null;
	
    @SuppressWarnings("unused")
	protected String CamID = "";

    byte[] data_buffer = null;
    byte[] data1_buffer = null;
    byte[] data2_buffer = null;
    byte[] data3_buffer = null;
	byte[] pps_buffer = null;
	byte[] sps_buffer = null;
	byte[] vps_buffer = null;
	
	int data_buffer_size = 0;
	int data1_buffer_size = 0;
	int data2_buffer_size = 0;
	int data3_buffer_size = 0;
	int pps_buffer_size = 0;
	int sps_buffer_size = 0;
	int vps_buffer_size = 0;
	
	byte[] yData = null;
	int yDataOffset = 0;
	int yDataBufferSize = 0;
	int yDataSize = 0;
	int yLineSize = 0;
	
	byte[] uData = null;
	int uDataOffset = 0;
	int uDataBufferSize = 0;
	int uDataSize = 0;
	int uLineSize = 0;
	
	byte[] vData = null;
	int vDataOffset = 0;
	int vDataBufferSize = 0;
	int vDataSize = 0;
	int vLineSize = 0;
	
	int image_width = 0;
	int image_height = 0;
	
	int display_width = 0;
	int display_height = 0;

	int decoder_id;
	
	int favorite_index;
	
	public H264Data() {
	}
	
	public void set_flag(boolean flag) {
		this.flag = flag;
	}
}
