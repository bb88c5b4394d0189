/*
 * Holds one camera's connection settings as public strings and ints, such as address, port, user
 * name, password, device type, MAC and channel, along with further fields. reset sets every field
 * to an empty or zero default, and set copies every field from another instance.
 */
package com.welvovio.H264;

public class H264CamSetting {
    public String ip_address;
    public String http_port;
    public String user_name;
    public String pass_word;
    public String devicetype;
    public String mac;
    public int channel;
    public int de;
    public int tp;
    public int ID;
    public String ds;
    public String im;
    public String es;

    public String en;

    public H264CamSetting() {
    	reset();
    }

	/**
	 * devicetype defaults to "0" rather than empty; no string field is null after reset.
	 */
	public void reset() {
    	this.ip_address = "";
    	this.http_port = "";
    	this.user_name = "";
    	this.pass_word = "";
		this.devicetype = "0";
		this.mac = "";
    	this.channel = 0;
    	this.de = 0;
    	this.tp = 0;
    	this.ID = 0;
    	this.ds = "";
    	this.im = "";
    	this.es = "";

    	this.en = "";
	}

	/**
	 * Each string is copied into a new String object, and a null field in src throws
	 * NullPointerException.
	 */
	public void set(H264CamSetting src) {
		this.ip_address = new String(src.ip_address);
		this.http_port = new String(src.http_port);
		this.user_name = new String(src.user_name);
		this.pass_word = new String(src.pass_word);
		this.devicetype = new String(src.devicetype);
		this.mac = new String(src.mac);
		this.channel = src.channel;
		this.de = src.de;
		this.tp = src.tp;
		this.ID = src.ID;
		this.ds = new String(src.ds);
		this.im = new String(src.im);
		this.es = new String(src.es);

		this.en = new String(src.en);
	}
}
