/*
 * Holds one device's capability flags, identity strings, channel count and time bias. The
 * constructor calls reset(), which sets every boolean to false except mac_error_flag, which it
 * sets to true, every string to empty and the numbers to zero. set() copies another instance's
 * values field by field into this one. The boolean flag is left out of both methods and keeps its
 * Java default of false, and Model is reset but not copied by set().
 */
package com.welvovio.H264;

public class H264SysFeature {

	boolean SYS_ALARM_IN;
	boolean SYS_ALARM_OUT;
	boolean SYS_IR_REV;
	boolean SYS_IR_REV_EXT;
	boolean SYS_TV_OUT ;       /*TV_OUT Jack*/
	boolean SYS_EXT_PTZ ;      /*External PTZ*/
	boolean SYS_SD_CARD ;      /*External SDcard is available*/
	boolean SYS_AUTO_FOCUS;    /*means the camera has the auto focus function*/
	
	boolean SYS_AUD_IN;	      /*AUDIO_IN Jack*/
	boolean SYS_AUD_MIC_IN ;   /*AUDIO_MIC_IN Jack*/
	boolean SYS_AUD_LINE_IN;   /*AUDIO_LINE_IN Jack*/
	boolean SYS_AUD_OUT;	      /*AUDIO_LINE_OUT*/
	boolean SYS_ALARM_MOTION;
	boolean SYS_ALARM_FACE;
	boolean SYS_ALARM_AUDIO;
	boolean SYS_ALARM_TAMPER;
	boolean SYS_ALARM_NET;
	
	boolean SYS_ROI_RPTZ ;     /*ROI(jpeg), RPTZ(H264)*/
	boolean SYS_PRI_MASK ;    /*Privacy Mask*/
	
	boolean SYS_SENSOR_2710;
	boolean SYS_VARIFOCAL;     /*Manual VariFocal*/
	
	boolean SYS_FISHEYE ;			/*Fish-eye Lens*/
	boolean SYS_IRLED;
	boolean SYS_ALARM_WIRE	;		/*Wirless Input/Output Jack*/	
	boolean SYS_COLOR_LINE;			/*Colorlines Jack*/	
	
	boolean SYS_PEOPLECOUNT ;   
	boolean SYS_TRACKING	;   
	
	String  device_name;
	String  MAC_address;
	String  CamDeviceType;
	String  Version;
	String  SysFeature;
	/**
	 * Unlike the other booleans, reset() sets this to true.
	 */
	boolean mac_error_flag;
	/**
	 * Reset to 0.0f.
	 */
	float timebias;
	
	int		MaxChannel;   /*NVR device support max channel number*/
	public boolean pns_2_flag;
	public boolean p2p_2_flag;
	String  Model;		/*device Model*/

	public boolean ai_flag;        /*if device is AI, the flag would be true; if is normal then false*/
	/**
	 * Neither reset() nor set() touches this field.
	 */
	boolean flag;
	public String SVN_Version;  /*SVN Version for camera*/
	
	//***********************************************************************
	H264SysFeature(){
		// Starting from reset() gives every string a non-null empty value instead of the Java
		// default null.
		reset();
	}
	void reset(){
		SYS_IR_REV = false;
		SYS_IR_REV_EXT = false;
		SYS_TV_OUT = false;
		SYS_EXT_PTZ = false;
		SYS_SD_CARD = false;
		SYS_AUTO_FOCUS = false;
		SYS_AUD_IN = false;
		SYS_AUD_MIC_IN = false;
		SYS_AUD_LINE_IN = false;
		SYS_ALARM_IN = false;
		SYS_ALARM_OUT = false;
		SYS_AUD_OUT = false;
		SYS_ALARM_MOTION = false;
		SYS_ALARM_FACE = false;
		SYS_ALARM_AUDIO = false;
		SYS_ALARM_TAMPER = false;
		SYS_ALARM_NET = false;
		SYS_ROI_RPTZ = false;
		SYS_PRI_MASK = false;
		SYS_SENSOR_2710 = false;
		SYS_VARIFOCAL = false;
		SYS_FISHEYE = false;
		SYS_IRLED = false;
		SYS_ALARM_WIRE = false;
		SYS_COLOR_LINE = false;
		SYS_PEOPLECOUNT = false;   
		SYS_TRACKING = false;   
		device_name = "";
		MAC_address = "";
		CamDeviceType = "";
		Version = "";
		SysFeature = "";
		// The only field that reset() sets to true.
		mac_error_flag = true;
		timebias = 0.0f;
		MaxChannel = 0;
		pns_2_flag = false;
		Model = "";
		p2p_2_flag = false;
		SVN_Version = "";
		ai_flag = false;
		
		
	}
	
	/**
	 * Strings are copied as references, which is enough because String is immutable; the two
	 * instances stay independent for all other fields because they are primitives.
	 */
	void set(H264SysFeature src){
		SYS_ALARM_IN = src.SYS_ALARM_IN;
		SYS_ALARM_OUT = src.SYS_ALARM_OUT;
		SYS_IR_REV = src.SYS_IR_REV;      
		SYS_IR_REV_EXT = src.SYS_IR_REV_EXT;  	
		SYS_TV_OUT = src.SYS_TV_OUT;     
		SYS_EXT_PTZ = src.SYS_EXT_PTZ;   
		SYS_SD_CARD = src.SYS_SD_CARD;   
		SYS_AUTO_FOCUS = src.SYS_AUTO_FOCUS;
		SYS_AUD_IN = src.SYS_AUD_IN;
		SYS_AUD_MIC_IN = src.SYS_AUD_MIC_IN;
		SYS_AUD_LINE_IN = src.SYS_AUD_LINE_IN;
		SYS_AUD_OUT = src.SYS_AUD_OUT;
		SYS_ALARM_MOTION = src.SYS_ALARM_MOTION;
		SYS_ALARM_FACE = src.SYS_ALARM_FACE;  
		SYS_ALARM_AUDIO =	src.SYS_ALARM_AUDIO; 
		SYS_ALARM_TAMPER =	src.SYS_ALARM_TAMPER;
		SYS_ALARM_NET =	src.SYS_ALARM_NET;
		SYS_ROI_RPTZ = src.SYS_ROI_RPTZ;   
		SYS_PRI_MASK = src.SYS_PRI_MASK;	
		SYS_SENSOR_2710 = src.SYS_SENSOR_2710;
		SYS_VARIFOCAL = src.SYS_VARIFOCAL;
		SYS_FISHEYE = src.SYS_FISHEYE;		
		SYS_IRLED = src.SYS_IRLED;				
		SYS_ALARM_WIRE = src.SYS_ALARM_WIRE;			
		SYS_COLOR_LINE = src.SYS_COLOR_LINE;			
		SYS_PEOPLECOUNT = src.SYS_PEOPLECOUNT;   
		SYS_TRACKING = src.SYS_TRACKING;   
		device_name = src.device_name;
		MAC_address =	src.MAC_address;
		CamDeviceType =	src.CamDeviceType;
		Version = src.Version;
		SysFeature = src.SysFeature;
		mac_error_flag = src.mac_error_flag;
		timebias =	src.timebias;
		MaxChannel = src.MaxChannel;
		pns_2_flag = src.pns_2_flag;
		p2p_2_flag = src.p2p_2_flag;
		// Model and flag are not copied, so they keep this instance's values.
		SVN_Version = src.SVN_Version;
		ai_flag = src.ai_flag;
		
		
	}		
}
