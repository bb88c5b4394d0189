package com.welvovio.H264;

/**
 * Build switches: static final constants are inlined into code that reads them, so a change needs
 * callers recompiled.
 */
public class Define
{
	public static final int HEIGHT_NAVIGATION_BAR = 64;

	public static final boolean STREAM_PLAYER_MODE = true; // stream player constants
	public static final boolean FFMEG_DECODE_MODE = false; // if true use FFMEG decoder
	public static final boolean MEDIA_DECODE_MODE = true; //true : Media Decoder,  false : FFMEG Decoder
	public static final boolean STREAM_PLAYER_MODE_IPCAM_PLAYBACK = true; //for playback
	public static final boolean STREAM_PLAYER_MODE_NAV_PLAYBACK = true;
	public static final boolean STREAM_PLAYER_MODE_NVR_PLAYBACK = true;
	public static final boolean STREAM_SERVER_MODE = true;
	public static final boolean STREAM_SERVER_MODE_AUDIO = true;

	public static final boolean P2P_SERVER_MODE = true;
	
	public static final boolean REC_TEST_ON = false; //for test ffmeg encoder and decoder
}
