package com.welvovio.H264;

//Macro define for different func onOff
public class H264Version {
	//1. Macro for QCT_test
	public static final boolean QCT_TEST = false;
	//2. Macro for HELP info 
	public static final boolean HELP_ON = true;
	//3.  IO Box on/off
	public static final boolean IO_BOX_ON = true;
	//4. For Playback_Backup ON
	public static final boolean Playback_Backup_ON = false;
	// 5. For AI Function 
	public static final boolean AI_ON = false;
	
	
	/**
	 * Like the switches above, this is a compile-time constant. Java copies its value into the
	 * classes that read it, so those classes must be rebuilt after a change.
	 */
	public static final boolean GET_ALARMMOTION_ON = false ;
	// For AHDPro_calendar on
	public static final boolean CalendarPicker_ON = false ;

	// For AHDPro_Favortite on
	public static final boolean AHDPRO_FAVORTITE = false ;

    /**
     * Off, like the other AHDPRO switches.
     */
    public static final boolean AHDPRO_NEW_UI_ON = false ;
}
