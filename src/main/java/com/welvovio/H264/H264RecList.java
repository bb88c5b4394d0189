package com.welvovio.H264;

/**
 * Recordings of one NVR day: rec_minute_list holds '1' for each recorded minute (hour*60+min).
 */
public class H264RecList
{
    public H264Date start_date;
    public H264Date end_date;
    public byte[] rec_minute_list = new byte[24*60];

    public H264RecList()
    {
        start_date = new H264Date();
        end_date = new H264Date();
    }
}
