/*
 * Holds connection settings, credentials, a decode id, alarm MAC and channel, and an optional
 * GetAlarmMotionTool reference, all public.
 */
package com.welvovio.H264;

public class GetAlarmMotionData
{
	public String url = "";
	public int port = 0;
	public String username ="";
	public String password ="";
	public int decode_id = 0;
	public String alarm_mac ="";
	public int alarm_channel = 0;
	public GetAlarmMotionTool get_alarm_motion_tool = null;

	public GetAlarmMotionData() {
	}

}
