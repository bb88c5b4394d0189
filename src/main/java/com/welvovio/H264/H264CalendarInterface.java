/*
 * Callbacks for a calendar's cancel and OK buttons; OK passes three ints.
 */
package com.welvovio.H264;

public interface H264CalendarInterface
{
    void calendar_cancel_button_click();
    void calendar_ok_button_click(int arg1, int arg2, int arg3);
}
