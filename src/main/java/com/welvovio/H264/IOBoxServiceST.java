/*
 * Holds one I/O box service's name, IP, port, credentials, URL and content. reset sets every
 * string to empty and the port to 0, and set copies each field from another instance.
 */
package com.welvovio.H264;

public class IOBoxServiceST {
	public String szName;
	public String szIP;
	public int nPort;
	public String szUsername;
	public String szPassword;
	public String szUrl;
	public String szContent;

	public IOBoxServiceST() {
		reset();
	}

	public void reset() {
		szName = "";
		szIP = "";
		nPort = 0;
		szUsername = "";
		szPassword = "";
		szUrl = "";
		szContent = "";
	}

	public void set(IOBoxServiceST src) {
		szName = src.szName;
		szIP = src.szIP;
		nPort = src.nPort;
		szUsername = src.szUsername;
		szPassword = src.szPassword;
		szUrl = src.szUrl;
		szContent = src.szContent;
	}
}
