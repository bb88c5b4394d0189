/*
 * A plain date-time record. H264CalendarView treats month as 1-based and uses all-zero fields
 * after reset to mark an empty grid cell.
 */
package com.welvovio.H264;

public class H264Date {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;
    public int sec;

    public H264Date() {
    	reset();
    }

    void reset() {
    	this.year = 0;
    	this.month = 0;
    	this.day = 0;
    	this.hour = 0;
    	this.min = 0;
    	this.sec = 0;
    }
}
