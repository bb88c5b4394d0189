/*
 * Holds one entry's connection settings (url, port, username, password, channel) plus type, lock
 * flag, do_dwell_time and count. Every field is public and starts empty or zero.
 */
package com.welvovio.H264;

public class DoDwellData
{
	public String url = "";
	public String port = "";
	public String username = "";
	public String password = "";
	public String channel = "";

	public int type = 0;
	public boolean lock_flag = false;
	public int do_dwell_time = 0;
	public int count = 0;
	
	public DoDwellData()
	{
	}

	/**
	 * Copies every field from data; each string becomes a new String object, so no string
	 * references are shared with data.
	 */
	public void set(DoDwellData data)
	{
		url = new String(data.url);
		port = new String(data.port);
		username = new String(data.username);
		password = new String(data.password);
		channel = new String(data.channel);
		type = data.type;
		lock_flag = data.lock_flag;
		do_dwell_time = data.do_dwell_time;
		count = data.count;
	}
}
