/*
 * Plain holder for one stream's connection fields; it has no methods.
 */
package com.welvovio.H264;

public class Stream_Data {
	String url = "";
	int port = 0;
	String username = "";
	String password = "";
	int channel = 0;
	int system_favorite_index = 0;
	int decode_id = 0;
}
