package com.welvovio.H264;

/**
 * Date ("yyyy/MM/dd") and time ("HH:mm:ss") found in an alarm message; "" when not found.
 */
public class AlarmDate {
    public String date = "";
    public String time = "";
}
