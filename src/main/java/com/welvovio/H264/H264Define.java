/*
 * Integer codes, one for each screen or function, such as live view, playback, events, setup and
 * device editing. The constants are distinct and run from 1 to 21 without gaps, so a new code
 * needs a number not already taken to stay distinguishable from the others.
 */
package com.welvovio.H264;

public class H264Define {
	public static final int LIVE_ACTIVITY_FUNC = 1;
	public static final int PLAYBACK_ACTIVITY_FUNC = 2;
	public static final int EVENTS_ACTIVITY_FUNC = 3;
	public static final int VIEW_SETUP_ACTIVITY_FUNC = 4;
	public static final int ADD_DEVICES_ACTIVITY_FUNC = 5;
	public static final int SETTINGS_ACTIVITY_FUNC = 6;
	public static final int HELP_ACTIVITY_FUNC = 7;
	public static final int DEVICE_TABLE_ACTIVITY_FUNC = 8;
	public static final int EDIT_DEVICE_ACTIVITY_FUNC = 9;
	public static final int IP_SCAN_ACTIVITY_FUNC = 10;
	public static final int TEST_CONNECTION_ACTIVITY_FUNC = 11;
	public static final int VIEW_ADD_DEVICES_ACTIVITY_FUNC = 12;
	public static final int EDIT_VIEW_ACTIVITY_FUNC = 13;
	public static final int MANUALLY_ADD_ACTIVITY_FUNC = 14;
	public static final int P2P_QRCODE_INPUT_FUNC = 15;
	public static final int P2P_MANUAL_INPUT_ACTIVITY_FUNC = 16;
	public static final int LIVE_ADD_DEVICES_ACTIVITY_FUNC = 17;
	public static final int LIVE_TO_PLAYBACK_ACTIVITY_FUNC = 18;
	public static final int IO_BOX_EDIT_ACTIVITY_FUNC = 19;
	public static final int BACKUP_ACTIVITY_FUNC = 20;
	public static final int COLDOBJECT_ACTIVITY_FUNC = 21;
}
