/*
 * Wraps an Android MediaCodec AAC decoder set up for 8000 Hz mono and fed one encoded frame per
 * call. init must run before decode_audio or exit. decode_audio never waits: it queues the frame
 * if an input buffer is free and copies out at most one decoded buffer, which may belong to an
 * earlier frame. exit stops and releases the codec.
 */
package com.welvovio.H264;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioMediaCodec {
	private static final boolean VERBOSE = true;
	private static final String TAG  = "AudioMediaCodec";
	public static final int FILE_TypeI420 = 1;
    public static final int FILE_TypeNV21 = 2;
    public static final int FILE_TypeJPEG = 3;

    private  static final int COLOR_FormatI420 = 1;
    private  static final int COLOR_FormatNV21 = 2;	
    
    
	MediaCodec mediaCodec = null;
	MediaFormat mediaFormat;
	MediaFormat output_format;
	ByteBuffer inputBuffer;
	ByteBuffer outputBuffer;
	
	int inputBufferIndex, outputBufferIndex;
	int image_width = 1920;
	int image_height = 1080;
	
	MediaCodec.BufferInfo bufferInfo=new MediaCodec.BufferInfo();
	
	int time = 0;
	boolean write_flag = false;

	AudioMediaCodec(){
		
	}
	
	void init(int resolution_index){

		try {
			mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
		} catch (IOException e) {
		    e.printStackTrace();
		}

		// The same rate and channel count as H264AAC, the app's AAC decoder for these cameras.
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);
		mediaCodec.configure(format, null, null, 0);  
		mediaCodec.start();
	}

	// returns 0 only when input was queued and decoded output was copied
	int decode_audio(byte[] inputData, int size, byte[] write_data, long time){
		int return_flag = -1;
		int input_flag = -1;
		
		// A timeout of 0 makes this non-blocking; when every input buffer is busy, the frame is
		// dropped and input_flag stays -1.
		inputBufferIndex = mediaCodec.dequeueInputBuffer(0);	
		if(inputBufferIndex >=0){
			inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
			// size must fit the input buffer's remaining capacity, or put throws
			// BufferOverflowException.
			inputBuffer.put(inputData, 0, size);  //must same as size 

			mediaCodec.queueInputBuffer(inputBufferIndex, 0, size, this.time, 0); 
			// Presentation times are counted by this object and advance 100 µs per queued frame:
			// 0, 100, 200 and so on.
			this.time+=100;
			input_flag =0;
		}
		
		outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);

		
		if(outputBufferIndex==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
		{
		    // The sample rate and channel count are read but not kept, and the call returns -1.
		    output_format = mediaCodec.getOutputFormat(); 
		    output_format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		    output_format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		 }		
		
		else if(outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER){

		}
		else if(outputBufferIndex >= 0){

			outputBuffer = mediaCodec.getOutputBuffer(outputBufferIndex);
			
			// Position and limit narrow the buffer to its valid bytes; write_data must hold at
			// least bufferInfo.size bytes.
			outputBuffer.position(bufferInfo.offset);
			outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
			
			outputBuffer.get(write_data, 0, bufferInfo.size);			

			// The output buffer must go back to the codec, or decoding stalls once every output
			// buffer is held.
			mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
			return_flag = input_flag;

		}        

		return return_flag;
	}
	
	
	void exit(){
		
		mediaCodec.stop();
		mediaCodec.release();
	}
	
}
