/*
 * Plain holder of per-stream fields, each starting at zero or an empty string.
 */
package com.welvovio.H264;

public class H264SencodeInfo {
	public int Stream = 0;	
	public int Disable = 0;
	public int Width = 0;
	public int Height = 0;
	public int H264Flag = 0;
	public int MjpegFlag = 0;
	public int FPS = 0;
	public String SSD = "";
	
	
	
}
