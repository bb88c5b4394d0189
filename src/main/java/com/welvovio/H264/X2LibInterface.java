/*
 * Declares the callbacks an implementer receives: event notifications, scan answers, audio and
 * video frames, decoded YUV planes, IP scan hits, playback time ranges, camera profile and ONVIF
 * info lists, month and day lists, and P2P name, feature and alarm updates. Every method returns
 * void, so an implementer acts on the data or stores it in its own state.
 */
package com.welvovio.H264;

import java.util.ArrayList;

public interface X2LibInterface {
	void x2lib_DoEventCallFunction(long event_index, int event_type,
			int event_class, byte[] notify_from);

	void x2lib_DoScanUserCallbackFunc(int AnsNum);


	void x2lib_DoUserAudioFrameCallFunction(long event_index, int channel,
			int channel_type, long pts, int data_type, byte[] buffer,
			int length, int frame_count);

	void x2lib_DoUserVideoFrameCallFunction(long event_index, int AVSource,
			int AVIndex, long FrameId, byte[] data, int size);

	void x2lib_DoUserYUVDataCallFunction(long UserData, int AVUnionIndex,
			int AVIndex, int AVSource, long Stamp, byte[] YuvData);

	void x2lib_X2IPScan(String host_ip, int host_port, String mac);

	/**
	 * The playback range arrives as twelve separate date and time fields, the start fields first
	 * and then the end fields.
	 */
	void x2lib_PlaybackGetStartEndTimeCallFunction(long event_index,
			int channel, int StartYear, int StartMon, int StartDay,
			int StartHour, int StartMin, int StartSec, int EndYear,
			int EndMon, int EndDay, int EndHour, int EndMin, int EndSec);

	void x2lib_X2EventIpcamProfileCallback(ArrayList<H264SencodeInfo> result, long index);

	void x2lib_X2OnvifGetInfomationCallback(ArrayList<H264SencodeInfo> result, long index);

	void x2lib_X2TutkGetMonListCallback( long AVUnionIndex, int ServerListNumber ,int get_year  );

    void x2lib_X2TutkGetDayListCallback(long AVUnionIndex, byte[] daylist_buf, int maxlen);

    void x2lib_P2PStartSetName() ;

    void x2lib_P2PSetName(int obj_channel , String obj_camera_name) ;

    void x2lib_P2PStartSetFeature() ;

    void x2lib_P2PSetFeature(int Function,String Value) ;

    void x2lib_P2PGetAlarm(String Value) ;

}
