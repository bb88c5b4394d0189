package com.welvovio.H264;

public class P2PServer {
	int p2p_live_channel;

	H264Audio h264_audio; 

	boolean DisplayEndFlag;
	boolean DecodeEndFlag;
	boolean AudioEndFlag;
	
	boolean VideoRecEndFlag;
	boolean VideoRecFlag;
	boolean AudioRecEndFlag;
	boolean AudioRecPauseFlag;
	boolean VideoRecPauseFlag;

	int 				stream_read_pointer;
	int 				stream_write_pointer;
	int					MAX_STREAM_LIST_SIZE;
	H264LinkedList		stream_buffer_list;
	float				stream_sleep_time;
	
	int					image_read_pointer;
	int 				image_write_pointer;
	int					MAX_IMAGE_LIST_SIZE;
	H264LinkedList 		image_buffer_list;

	int					MAX_VIDEO_REC_LIST_SIZE;
	H264LinkedList		video_rec_buffer_list;
	int 				video_rec_read_pointer;
	int 				video_rec_write_pointer;
	
	int					MAX_AUDIO_LIST_SIZE;
	H264LinkedList		audio_buffer_list;
	int 				audio_read_pointer;
	int 				audio_write_pointer;
	int 				decoder_id;

	int[] 				image_width;
	int[] 				image_height;
	byte[]				image_data;
	
	boolean				DisplayPauseFlag;
	boolean				DecodePauseFlag;
	boolean				AudioPauseFlag;
	
	int 				corridor_mode;

    int p2p_max_channel;
	int p2p_nvr_max_channel; 
    float               video_rec_fps;
    
	P2PNVRInterface p2p_interface;
	int PLAY_H264_LineID;
	boolean nvr_playback_mode;

	class StreamBufferVideoRec extends Thread
	{
		int return_value;
		int mode = 0;
		H264Data 	video_rec_data_node;

		@Override
		public void run() {
			// Recording does not start until the first slot has been written.
			while (VideoRecEndFlag == false && video_rec_write_pointer < 1) {
				try {
					sleep(1);
				} catch (InterruptedException e) {
				}
				
			}

			while (VideoRecEndFlag == false) {
				if(VideoRecPauseFlag == true)
				{
					try {
						sleep(1);
						
					} catch (InterruptedException e) {
					}
					continue;
				}
				if (VideoRecEndFlag == true) {
					break;
				}
				
				video_rec_buffer_encode();
			}
		}
		
		public void video_rec_buffer_encode()
		{
			if(video_rec_buffer_list.length() > 0){
				return_value = -1;
				// Slots are taken in ring order. Advancing past MAX_VIDEO_REC_LIST_SIZE - 1 wraps
				// to 0.
				video_rec_data_node = video_rec_buffer_list.get(video_rec_read_pointer);
				for( ; ;)
				{
					if(VideoRecEndFlag == true || video_rec_data_node.flag == true)
					{
						break;
					}
					
					try {
						sleep(1);
					} catch (InterruptedException e) {
					}
				}
				if (VideoRecEndFlag == true) {
					return;
				}
				else if (VideoRecEndFlag == false && video_rec_data_node.flag == true) {
					video_rec_data_node.flag = false;
					video_rec_read_pointer ++;
					if (video_rec_read_pointer >= MAX_VIDEO_REC_LIST_SIZE) {
						video_rec_read_pointer = 0;
					}
				}
		
			}
			else
			{
				try {
					sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	
		byte mulaw;
		int sign;
		int exponent;
		int data, idx;
		int audio_len;
		int buffer_size = 2000;
		byte [] audio_buffer = new byte[buffer_size];
		int BIAS = 132;
		
		// G.711 mu-law to 16-bit little-endian PCM
		void g711_decode(byte[] src,int length)
		{					
			idx = 0;
			for (int i = 0; i < length; i++) {
				mulaw = src[i];
		        // Mu-law bytes are stored inverted. After the masks, only the low 8 bits matter,
		        // so byte sign extension is harmless.
		        mulaw = (byte)~mulaw;
		        sign = (mulaw & 0x80);
		        exponent = (mulaw & 0x70) >> 4;
		        data = mulaw & 0x0f;
		        data |= 0x10;
		        data <<= 1;
		        data += 1;
		        // Example: input 0xFF inverts to 0, giving ((0x10 << 1) + 1) << 2 = 132, and 132 -
		        // BIAS = 0. The largest magnitude is 63 << 9 - 132 = 32124, which fits in a short.
		        data <<= exponent + 2;
		        data -= BIAS;
		        if (sign != 0) data = -data;
		        data = (short)data;
		        
		        // Each input byte yields two output bytes, low byte first, so length must not
		        // exceed buffer_size / 2 = 1000.
		        audio_buffer[idx++] = (byte)(data&0xff);
		        audio_buffer[idx++] = (byte)((data&0xff00)>>8);					    
			}
		}	
	}

	class StreamBufferAudioRec extends Thread
	{
		int audio_rec_len;
		long 	waitTime;
		@Override
		public void run() {
			
			while(AudioRecEndFlag == false && AudioRecEndFlag == false)
			{
				if(h264_audio == null)
					continue;
				audio_rec_len = h264_audio.rec_read(1000);
				
				if(audio_rec_len > 0)
           		{
					if(AudioRecPauseFlag == true)
					{
						// while paused, wait for the playing time of the recorded samples
	           			waitTime = (long) (audio_rec_len*1000.0f/h264_audio.get_audio_rate() / 2);
						try {
							
							sleep(waitTime);
						
	     				} catch (InterruptedException e) {
	     							e.printStackTrace();
	     				}	
					}
					else
					{
						if (PLAY_H264_LineID != -1)
						{
							NTILSendAudio(PLAY_H264_LineID, h264_audio.rec_data, audio_rec_len, 0x3e, 0x4, p2p_live_channel);
						}
						
					}
           		}
			}
		}
		
	}
	
	class StreamBufferAudio extends Thread
	{
		H264Data audio_data_node;
		int audio_len;
		int data;
		int ulaw;
		int buffer_size = 2000;
		byte [] audio_buffer = new byte[buffer_size];
		int BIAS = 132;

		@Override
		public void run() {
			
			// Playback waits until 3 audio slots have been written, giving a small cushion before
			// reading starts.
			while (AudioEndFlag == false && audio_write_pointer < 3) {
				try {
					sleep(1);
				} catch (InterruptedException e) {
				}
			}

			while (AudioEndFlag == false) {
				
				audio_buffer_decode();
			}
		}
		
		public void audio_buffer_decode()
		{
			
			{	
				audio_data_node = audio_buffer_list.get(audio_read_pointer);
				for( ; ;)
				{
					if(AudioEndFlag == true || audio_data_node.flag == true)
					{
						break;
					}
					
					try {
						sleep(1);
					} catch (InterruptedException e) {
					}
				}
	

				if (AudioEndFlag == true) {
					return;
				}
				else  if (AudioEndFlag == false && audio_data_node.flag == true) {
					audio_data_node.flag = false;
					audio_read_pointer ++;
					if (audio_read_pointer >= MAX_AUDIO_LIST_SIZE) {
						audio_read_pointer = 0;
					}
				}
			}
			
		}
		
		
		int i, idx;
		byte mulaw;
		short s;
		int sign, linear, exponent;
		int shift, linear_hi, linear_lo;
		// G.711 mu-law to 16-bit little-endian PCM
		void g711_decode(byte[] src,int length)
		{					
			idx = 0;
			for (i = 0; i < length; i++) {
				mulaw = src[i];
		        mulaw = (byte)~mulaw;
		        sign = (mulaw& 0x80);
		        exponent = (mulaw& 0x70) >> 4;
		        data = mulaw& 0x0f;
		        data |= 0x10;
		        data <<= 1;
		        data += 1;
		        data <<= exponent + 2;
		        data -= BIAS;
		        if (sign != 0) data = -data;
		        s = (short)data;
		        data = s;
		        
		        audio_buffer[idx++] = (byte)(s&0xff);
		        audio_buffer[idx++] = (byte)((s&0xff00)>>8);					    
			}
		}
		void G711ULawTOPCM(byte[] src,int length)
		{					
			idx = 0;
			for (i = 0; i < length; i++) {
				        ulaw = src[i];
				        // XOR with 0xff flips only the low 8 bits. The sign-extended upper bits
				        // are dropped by the masks that follow.
				        ulaw ^= 0xff;
				        linear = (ulaw & 0x0f);
				        linear <<= 3;
				        // 0x84 equals BIAS (132), so input 0xFF gives 132 - 132 = 0.
				        linear |= 0x84;
				        shift = (ulaw >> 4) & 0x07;
				        linear <<= shift;
				        linear -= BIAS;	
				        if ((ulaw & 0x80) != 0) linear = -linear;
				        
				        audio_buffer[idx++] = (byte)(linear&0xff);
				        audio_buffer[idx++] = (byte)((linear&0xff00)>>8);					    
			}
		}	
	}

	class StreamBufferDisplay extends Thread
	{
		float display_time;
		long old_t,new_t,tmp_t,draw_time;
		boolean first_flag = true;
		int buffer_frame_no = 0;

		@Override
		public void run() {

			while (DisplayEndFlag == false && image_write_pointer < 1) {
				try {
					sleep(1);
				} catch (InterruptedException e) {
				}
			}
			old_t = System.currentTimeMillis();
			while (DisplayEndFlag == false) {
				if (DisplayPauseFlag == true) {
					try {
						sleep(100);
						continue;
					} catch (InterruptedException e) {
						continue;
					}
				}
				if (DisplayEndFlag == false) {	
					stream_buffer_display();
				}
			}
		}

		public void stream_buffer_display() {
			if (image_buffer_list.length() > 0) {
				H264Data h264_data_node = image_buffer_list
						.get(image_read_pointer);
				if(DisplayEndFlag == true)
					return;
				else if (DisplayEndFlag == false && h264_data_node.flag == true) {
					try {
						new_t = System.currentTimeMillis();

						// Half of the previous frame's draw time counts as already spent, so the
						// pacing sleep is shortened to make up for it.
						display_time = (new_t - old_t) + (draw_time / 2);
						if(stream_write_pointer >= stream_read_pointer)
							buffer_frame_no = stream_write_pointer - stream_read_pointer;
						else
							buffer_frame_no = stream_write_pointer + MAX_STREAM_LIST_SIZE - stream_read_pointer;

						if (display_time < stream_sleep_time) {
							if(nvr_playback_mode == true)
							{
								// In playback, a backlog above one second of frames halves the
								// remaining sleep, a backlog under half a second sleeps it all,
								// and anything between sleeps 90 percent.
								if (buffer_frame_no > (int) video_rec_fps) {
									sleep((long)(stream_sleep_time - display_time)/2);
								} else if (buffer_frame_no*2 < (int) video_rec_fps) {
									sleep((long) (stream_sleep_time - display_time));
								} else {
									sleep((long)(stream_sleep_time - display_time)*(10-1)/10);
								}
							}
							else
							{
								if(AudioPauseFlag == true)
								{
									// With audio paused, a backlog above one second of frames
									// sleeps only 1 ms so the display can catch up.
									if (buffer_frame_no > (int) video_rec_fps) {
										sleep(1);
									} else if (buffer_frame_no*2 < (int) video_rec_fps) {
										sleep((long) (stream_sleep_time - display_time));
									} else {
										sleep((long)(stream_sleep_time - display_time)*(10-1)/10);
									}
								}
								else
								{
									// With audio playing, the display sleeps only while 3 or fewer
									// frames are buffered; otherwise it runs unthrottled.
									if (buffer_frame_no <= 3) {
										if (buffer_frame_no*2 < (int) video_rec_fps) {
											sleep((long) (stream_sleep_time - display_time));
										} else {
											sleep((long)(stream_sleep_time - display_time)*(10-1)/10);
										}
									}
		
								}
							}
						}


					} catch (InterruptedException e) {}
					if(DisplayEndFlag == true)
						return;
					if (first_flag == true) {
						first_flag = false;
					}


					corridor_mode = StreamGetCorridorMode(decoder_id);

					if(h264_data_node.time != 0)
					{
						p2p_interface.show_video_time(h264_data_node.CamID, h264_data_node.time);
					}
					
					// Only frames whose channel maps onto p2p_live_channel are shown. A 9-channel
					// NVR takes the modulus over p2p_max_channel + 1 instead.
					int index = h264_data_node.ch % (p2p_max_channel);
					if(p2p_nvr_max_channel == 9)
					{
						index = h264_data_node.ch % (p2p_max_channel+1);
						
					}
					if(index == p2p_live_channel)
						p2p_interface.p2p_show_yuv(h264_data_node.CamID,image_width[0],image_height[0], h264_data_node.data, corridor_mode);
									
	                try {
	             	   tmp_t = System.currentTimeMillis();

						display_time = (tmp_t - old_t);
						if(display_time < stream_sleep_time)
						{
							if(nvr_playback_mode == true)
							{
								if (buffer_frame_no > (int) video_rec_fps) {
									sleep((long)(stream_sleep_time - display_time)/2);
								} else if (buffer_frame_no*2 < (int) video_rec_fps) {
									sleep((long) (stream_sleep_time - display_time));
								} else {
									sleep((long)(stream_sleep_time - display_time)*(10-1)/10);
								}
							}
							else
							{
								
								if(AudioPauseFlag == true)
								{
									if (buffer_frame_no > (int) video_rec_fps) {
										sleep(1);
									} else if (buffer_frame_no*2 < (int) video_rec_fps) {
										sleep((long) (stream_sleep_time - display_time));
									} else {
										sleep((long)(stream_sleep_time - display_time)*(10-1)/10);
									}
								}
								else
								{
									if (buffer_frame_no <= 3) {
										if (buffer_frame_no*2 < (int) video_rec_fps) {
											sleep((long) (stream_sleep_time - display_time));
										} else {
											sleep((long)(stream_sleep_time - display_time)*(10-1)/10);
										}
									}
		
								}
							}
								
							} 
				} catch (InterruptedException e) {

					}	
						// old_t is reset after the second sleep, so the next frame's interval
						// starts from here. draw_time covers showing and sleeping.
						old_t = tmp_t = System.currentTimeMillis();
						draw_time = old_t - new_t;
					// Clearing flag hands the slot back to the decoder, which waits for flag false
					// before refilling it.
					h264_data_node.data_length = 0;
					h264_data_node.flag = false;

					image_read_pointer++;
					if (image_read_pointer >= MAX_IMAGE_LIST_SIZE) {
						image_read_pointer = 0;
					}

				}else if (h264_data_node.flag == false) {
					try {
						sleep(1);
					} catch (InterruptedException e) {
					}
				}
	
			}
		}
	}

	class StreamBufferDecode extends Thread {
		int mode = 0;
		H264Data stream_data_node;
		H264Data image_data_node;
		int return_value;

		@Override
		public void run() {
			int i = 0;
			while (DecodeEndFlag == false && stream_write_pointer < 1) {
				try {
					sleep(1);
				} catch (InterruptedException e) {
				}
				i ++;
				// The startup wait is capped at about MAX_STREAM_LIST_SIZE / 10 one-millisecond
				// sleeps, so decoding starts even if nothing has been written.
				if(i > (MAX_STREAM_LIST_SIZE / 10))
					break;
			}			
			for( ; DecodeEndFlag == false ; ) {
				if(DecodePauseFlag == true)
				{
					try {
						sleep(100);
						continue;
					} catch (InterruptedException e) {
						continue;
					}
				}
				if(DecodeEndFlag == true)
					break;
				
				stream_buffer_decode();
			}
		}


		public void stream_buffer_decode() {
			if (stream_buffer_list.length() > 0) {
				return_value = -1;
				// Each list is a ring buffer. A node's flag is true once the producer has filled
				// it, and the consumer clears it before advancing the read pointer.
				stream_data_node = stream_buffer_list.get(stream_read_pointer);
				for ( ; ; ) {
					if (DecodeEndFlag == true || stream_data_node.flag == true) 
					{
						break;
					}
					try {
						sleep(1);
					} catch (InterruptedException e) {
					}
				}
				
			
				if(DecodeEndFlag == true)
					return;
				
				long index = 0;
				int ch = 0;
				if (DecodeEndFlag == false && stream_data_node.flag == true) {
					stream_data_node.flag = false;
					index = stream_data_node.time;
					ch = stream_data_node.ch;
					// The read pointer wraps to 0 at the list size, so its range is 0 to
					// MAX_STREAM_LIST_SIZE - 1.
					stream_read_pointer++;
					if (stream_read_pointer >= MAX_STREAM_LIST_SIZE) {
						stream_read_pointer = 0;
					}
				}

				if (return_value >= 0) {
					image_data_node = image_buffer_list.get(image_write_pointer);
					// wait until the image slot has been consumed
					for ( ; ; ) {
						if (DecodeEndFlag == true || image_data_node.flag == false)
						{
							break;
						}
						try {
							sleep(1);
						} catch (InterruptedException e) {
						}
					}
					
					if(DecodeEndFlag == true)
						return;
					
					if(DecodeEndFlag == false)
					{		
						// This is the size of a 4:2:0 YUV frame. For example, 640 x 480 gives 640
						// * 480 * 3 / 2 = 460800 bytes.
						int length = image_width[0]*image_height[0]*3/2;
													
						// The node's data array must hold at least length bytes.
						System.arraycopy(image_data, 0, image_data_node.data, 0, length);
						image_data_node.data_length = length;				
						image_data_node.flag = true;				
						image_data_node.ch = ch;	
						image_write_pointer++;
						// The stream node's time and channel go with the image, so the display
						// thread can show the timestamp and pick the channel.
						image_data_node.time = index;
									
						if (image_write_pointer >= MAX_IMAGE_LIST_SIZE) {
							image_write_pointer = 0;
						}
					}
				}
			}
			else
			{
				try {
					sleep(1);
				} catch (InterruptedException e) {
				}
			}
		}
	}

}
