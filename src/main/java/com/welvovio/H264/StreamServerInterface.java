/*
 * Declares the callbacks a stream consumer implements. There are two forms of show_yuv: one passes
 * a single frame buffer, the other passes separate Y, U and V buffers with their lengths and
 * strides. display_callback reports play position, and two audio callbacks pass buffers with their
 * sample format details.
 */
package com.welvovio.H264;

public interface StreamServerInterface {
	public void show_yuv(int width, int height, byte[] buffer, int buffer_length, int chIdx);
	
	public void show_yuv(final int width, final int height,
			final byte[] bufferY, final int bufferYLen, final int strideY,
			final int bufferUWidth, final byte[] bufferU, final int bufferULen, final int strideU,
			final int bufferVWidth, final byte[] bufferV, final int bufferVLen, final int strideV,
			final int chIdx, final int option1, final int option2, final int option3, final int option4);
	
	public void display_callback(int iabs_file_playpos, int iabs_file_maxpos, long lTimeStampStart);
	
	public void decode_audio_callback(byte[] buffer, int buffer_length, byte[] pcmbuffer, int pcmbuffer_length, int bits, int sample, int channelmode);
	
	public void write_audio_callback(byte[] buffer, int buffer_length, int iSampleRate, int iSampleBits, int iChannelCount, long lTimeStamp);
}
