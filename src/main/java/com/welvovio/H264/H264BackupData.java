/*
 * Holds a backup time range, channel and recording-day limits, an enabled-channel string and a
 * list of recording days that stays null until assigned; set_date copies six fields of each given
 * date into this object's own start and end objects.
 */
package com.welvovio.H264;

import java.util.LinkedList;

public class H264BackupData
{
    public H264Date start = new H264Date();
    public H264Date end = new H264Date();
    public int MaxChannel = 0;
    public int MaxRecDay = 0;
    public String ChannelEnabled = "";

    public LinkedList<H264Date> rec_day_list = null;

    public void set_date(H264Date _start, H264Date _end)
    {
        start.year = _start.year;
        start.month = _start.month;
        start.day = _start.day;
        start.hour = _start.hour;
        start.min = _start.min;
        start.sec = _start.sec;

        end.year = _end.year;
        end.month = _end.month;
        end.day = _end.day;
        end.hour = _end.hour;
        end.min = _end.min;
        end.sec = _end.sec;
    }
}
