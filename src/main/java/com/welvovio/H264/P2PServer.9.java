package com.welvovio.H264;
import android.os.Build;

public class P2PServer {

	int PLAY_H264_LineID=0;
	int p2p_live_channel=0;

	public int JPushFFMPEGAudio(byte[] data, int value1, int value2,
			int value3, int value4) {
		return 0;
	}

	public int JRecvProtocolByteCommand(int lineID, int type, int id, byte[] data,
			int len) {
		return 0;
	}

	public int JRecvRtpByteCommand(int lineID, int type, int id, byte[] data,
			int len) {
		return 0;
	}

	public int JRecvProtocolCommandError(int lineID, int errorCode) {
		return 0;
	}

	public int JRecvRtpStringCommand(int lineID,int serverip, String category, String message) {
		return 0;
	}
	
	public native String NTILGetRegistrationId(String ptrRegistrationTag,
			String ptrRegistrationVendor);

	public native String NTILGetRegistrationPassword(String ptrRegistrationString);

	public native int NTILInitialize(String ptrRegistrationId,
			String ptrRegistrationTag, String ptrRegistrationVendor);

	public native int NTILDeInitialize();
	/**
	 *注册回调函数
	 */
	public native void CallbackInit();

	public native int NTILSetFastConnection(int enable);

	public native int NTILStartRegisterProcess(String id, String tag,
			String vendor);
	/**
	 *终止连接
	 */
	public native int NTILTerminateConnection(int LineID);

	public native int NTILStartConnection(String ptrTargetConnectionID,
			String ptrConnectionTag, String ptrConnectionVendor,
			String plugin_format);
	/**
	 *发送信息*
	 */
	public native int NTILSendCommand(int LineID, String ptrCategory,
			String ptrMessage, int SendToType);
	/**
	 *发送二进制信息
	 */
	public native int NTILSendByteCommandByProtocolViaConnection(int LineID,
			int type, byte[] data, int len);
	/**
	 *发送RTP二进制信息
	 */
	public native int NTILSendByteCommandByRtp(int LineID, int type,
			byte[] data, int len);
	/**
	 *发送命令
	 */
	public native int NTILSendProtocolCommandViaConnection(int LineID,
			String ptrString);

	public native int NTILSendByteCommandByProtocol(String ptrTargetConnectionID,
			String ptrDynamicProtocolName,
			String plugin_version, int port, byte[] ptrData, 
			int dataLen);
	
	
	public native int NTILSendProtocolCommand(String deviceTargetID, String ptrDynamicProtocolName,
			String plugin_version, String ptrString);

	public native int NTILGetDefaultSocketBufferSize();

	public native int NTILSetDefaultSocketBufferSize(int size);
	
	public native int NTILSendAudio(int LineID, byte[] audioData, int len, int codec,int audioType,int channel);

	void P2P_stop() {}
		
	public native String QrcodeDecode(String ptrQrcodeFilename);

	public native int StreamRecStart(String ptrRecFilename, int Width,
			int Height, float FPS, int VideoBitrate, int VideoCodecID,
			int ConvertToMp4);

	public native int StreamRecAudio(byte[] g711pcm, int freq, int channels);

	public native int StreamRecVideo(byte[] h264Data, int frameLen,
			int timestamp, int frameType);

	public native int StreamRecStop(int ret);

	public native int StreamExit(int bForceExit);

	public native int StreamInit(int MaxWidth, int Maxheight, int DefColor,
			int DefDeinterlace);

	public native int StreamDecode( byte[] videoFrame, int frameLen , byte[] outputFrame, int[] width, int[] height, int deinterlace, int color);
	
	public native int StreamGetCorridorMode(int frameLen);
	
	public native int StreamChangeSize( int Maxwidth, int Maxheight);
	 
	
	//无格式命令 发送ID
	int p2p_cmd_id;
	int p2p_max_channel;
		
	public P2PNVRLineIDLinkedList p2p_lineID_list;
	
	boolean show_Loading_flag;
	
	public String P2P_CGI_END;
	
	/*
	 * 计算字节的高位写入的变量
	 */
	int byte2int(byte[] b, int start, int size) {
		short value = 0;
		int temp = 0;
		for (int i = 0; i < size; ++i) {
			value = (short) (b[start + i] & 0xFF);
			if (value != 0)
				temp += value << (i << 3);
		}

		return temp;
	}

	/**
	 * Same decimal parsing as byteToInt, but summed into a long; the per-digit weight is still
	 * computed as an int.
	 */
	long byteToLong(byte[] buf, int start, int size) {
		byte temp = 0;
		long value = 0L;
		for (int i = 0; i < size; ++i) {
			if ((buf[(start + i)] < 48) || (buf[(start + i)] > 57))
				continue;
			temp = (byte) (buf[(start + i)] - 48);
			if (temp != 0) {
				int temp2 = 1;
				for (int j = 0; j < size - i - 1; ++j) {
					temp2 *= 10;
				}
				value += temp * temp2;
			}
		}
		return value;
	}

	/**
	 * Parses an ASCII decimal field of fixed width. Each digit is weighted by its distance from
	 * the end of the field, and non-digit bytes are skipped but still count as places, so "0042"
	 * with size 4 gives 4*10 + 2 = 42.
	 */
	int byteToInt(byte[] buf, int start, int size) {
		byte temp = 0;
		int value = 0;
		for (int i = 0; i < size; ++i) {
			if ((buf[(start + i)] < 48) || (buf[(start + i)] > 57))
				continue;
			temp = (byte) (buf[(start + i)] - 48);
			if (temp != 0) {
				int temp2 = 1;
				for (int j = 0; j < size - i - 1; ++j) {
					temp2 *= 10;
				}
				value += temp * temp2;
			}
		}
		return value;
	}

	/**
	 * Returns the first index at or after start_iter where the size bytes of str occur within
	 * buf[0..buf_len), or -1 if there is none or size is not positive.
	 */
	int str_find(byte[] buf, int start_iter, int buf_len, byte[] str, int size) {
		if (size > 0) {
			// Last start that still fits the whole pattern, e.g. buf_len 10 and size 3 allow
			// starts up to 7.
			int len = buf_len - size;
			for (int i = start_iter; i <= len; ++i) {
				if (buf[i] == str[0]) {
					boolean mismatch = false;
					for (int j = 1; j < size; ++j) {
						if (buf[i + j] != str[j]) {
							mismatch = true;
							break;
						}
					}
					if (!mismatch)
						return i;
				}
			}

		}

		return -1;
	}

	boolean AddAlarm(String buf){
		return true;
	}

	public void test(){
		String buf = "{\"count\":14, \"data\":[{\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:05:38\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:05:38\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:05:39\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:05:39\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:06:33\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:06:33\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:06:34\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:06:34\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:06:55\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:06:55\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:06:56\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:06:56\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:07:04\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:07:04\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:07:13\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:07:13\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:07:14\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:07:14\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:07:36\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:07:36\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:07:37\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:07:37\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:08:15\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:08:15\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:08:23\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:08:23\", \"mc\":\"000ffc1fffff\"}, {\"tp\":0, \"dt\":\"2016/09/01\", \"tm\":\"13:08:24\", \"cu\":\"127.0.0.1\", \"cp\":80, \"ch\":14, \"de\":1, \"vu\":\"http://127.0.0.1:80/getpbstream&date=2016/09/01&time=13:08:24\", \"mc\":\"000ffc1fffff\"}]}";
		if ( AddAlarm( buf ) )
		{
			
		}
	}
	
		void set_connect_flag(String arg0, boolean arg1){
			P2PNVRLineID classa = P2P_get_lineID_data(arg0);
			if (classa == null);
			else classa.connect_flag = arg1;
		}
		
		/**
		 * Returns the stored array itself rather than a copy, or null for an unknown sn.
		 */
		int[] get_profile(String sn){
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if (classa == null) return null;
			return classa.profile_flag;
		}
		
		/**
		 * Unknown sn reads as not connected.
		 */
		boolean get_connect_flag(String a1){
			boolean temp = false;
			P2PNVRLineID classa = P2P_get_lineID_data(a1);
			if (classa != null) temp = classa.connect_flag;
			return temp;
		}
		
		boolean get_p2p_profile_flag(String sn){
			boolean temp = false;
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa != null ) temp = classa.p2p_profile_flag;
			return temp;
		}
		
		void P2P_set_channel_list(String sn, int[] channel_list){
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa != null)
			{
				// Copies exactly 32 entries, so channel_list must hold at least 32.
				for (int i=0; i < 32; i++){
					classa.channel_list[i] = channel_list[i];
				}
			}
		}
		
		/**
		 * Covers at most 32 channels. A value of 1 sets all three profile arrays, and any other
		 * value clears them.
		 */
		void set_profile(String sn, byte[] buf, int size){
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa != null )
			{
				for ( int i = 0; ( i < size ) && ( i < 32 ); i++ )
				{
					if( buf[i] == 1 ) {
						classa.profile_flag[i] = 1;
						classa.h264_sd_profile_flag[i] = 1;
						classa.h264_hd_profile_flag[i] = 1;
						}
					else {
						classa.profile_flag[i] = 0;
						classa.h264_hd_profile_flag[i] = 0;
						classa.h264_sd_profile_flag[i] = 0;
						}
				}
				
				// Set even when size is 0, so get_p2p_profile_flag reports true after any call for
				// a known sn.
				classa.p2p_profile_flag = true;
			}
		}
		
		/**
		 * Returns null for an unknown sn, and also before set_filelist has run for it.
		 */
		byte[] get_filelist_data(String sn){
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa == null ) return null;
			return classa.playback_filelist;
		}
		
		void set_backup_data(String sn, H264BackupData bData)
		{
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa != null )
			{
				// backup_data is created on first use and then updated in place; bData must not be
				// null.
				if ( classa.backup_data == null )
				{
					classa.backup_data= new H264BackupData();
				}
				classa.backup_data.set_date(bData.start, bData.end);
				classa.backup_flag = true;
			}
		}
		
		/**
		 * Stores each input byte as the ASCII character '1' or '0', or 'X' for any other value.
		 * The buffer is created once and then reused, so entries past size keep their earlier
		 * values.
		 */
		void set_filelist(String sn, byte[] buf, int size){
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa != null )
			{
				if ( classa.playback_filelist == null )
				{
					classa.playback_filelist = new byte[1440];
				}
				// Copies at most 1440 entries whatever size says.
				for( int i = 0; ( i < size )&&( i < 1440 ); i++ )
				{
					if ( buf[i] == 1 ) classa.playback_filelist[i] = '1';
					else if ( buf[i] == 0 ) classa.playback_filelist[i] = '0';
					else classa.playback_filelist[i] = 'X';
				}
				classa.playback_filelist_flag = true;
			}
		}
		
		int P2P_show_flag(String sn, int flag){
			P2PNVRLineID classa = P2P_get_lineID_data(sn);
			if ( classa == null) return 0;
			// Returns 0 for an unknown sn or a channel index at or beyond p2p_max_channel.
			if( flag >= p2p_max_channel )
			{
				return 0;
			}
			return classa.profile_flag[flag];
		}
		
		void send_audio(int lineID, int type, byte[] data, int len){
			// Sends on PLAY_H264_LineID and p2p_live_channel, not on the lineID argument; type is
			// unused and empty buffers are dropped.
			if (len > 0)
				NTILSendAudio( PLAY_H264_LineID, data, len, 62, 4,p2p_live_channel);
		}
		
		void P2P_playback_h264_mulit_ch(P2PNVRInterface caller, String sn, int short_time, String serverip, String username, int serverport, int[] monitmr_channel, int monitor_channels_count, int[] format, int mformat){
			change_p2p_mode(caller, sn, 3, short_time, serverip, username, serverport, 0, monitmr_channel, monitor_channels_count, format, mformat);
		}
		
		H264BackupData get_backup_data(String arg0){
			P2PNVRLineID classa = P2P_get_lineID_data(arg0);
			if (classa == null) return null;
			return classa.backup_data;
		}
		
		H264RecList get_rec_list(String arg0){
			P2PNVRLineID classa = P2P_get_lineID_data(arg0);
			if (classa == null) return null;
			return classa.rec_list;
		}
		
		void set_rec_list(String arg0, H264RecList arg1){
			P2PNVRLineID classa = P2P_get_lineID_data(arg0);
			if (classa == null) return ;
			classa.rec_list = arg1;
		}
				
		/**
		 * Returns favorite_index of the first line with this LineID, or 0 when none matches.
		 */
		int get_group_id(int line_id){
			int group_id=0;
			P2PNVRLineID line=null;
			for ( int i = 0; i < p2p_lineID_list.length(); i++ )
			{
				line = p2p_lineID_list.get(i);
				if ( (line != null) && (line.LineID == line_id) ){
					group_id = line.favorite_index;
					break;
				}
			}
			
			return group_id;
			
		}
		
		public void P2P_stop_all_mjpeg_now(P2PNVRInterface caller, String sn, int arg2, int group_id){
			P2PNVRLineID mP2PNVRLineID = P2P_get_lineID_data(sn);
			if(mP2PNVRLineID==null)
				return ;
			// The status is cleared before sending, so only the first call after a session starts
			// sends StopMediaSession; later calls return here.
			if ( mP2PNVRLineID.p2p_now_status != 0) mP2PNVRLineID.p2p_now_status=0;
			else return ;
			// The ID is zero-padded to ten digits, so 42 becomes 0000000042, and it is also stored
			// in p2p_cmd_id.
			String cgiString = String.format("StopMediaSession ID=%010d%s", this.p2p_cmd_id = get_cmd_id(),"\r\n\r\n\r\n");
			P2P_SendCommand(mP2PNVRLineID.LineID, cgiString, mP2PNVRLineID.p2p_2_flag);
		}
		
		public String getDeviceName() {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// Avoids repeating the maker name when the model already starts with it. The check is
			// case-sensitive.
			if (model.startsWith(manufacturer))
				return capitalize(model);
			else
				return capitalize(manufacturer) + " " + model;
		}

		private String capitalize(String s) {
			// Null or empty input gives an empty string rather than an exception.
			if (s == null || s.length() == 0)
				return "";
			char first = s.charAt(0);
			if (Character.isUpperCase(first))
				return s;
			else
				return Character.toUpperCase(first) + s.substring(1);
		}
		
		void set_p2p_connect_flag (String arg0, boolean arg1){
			P2PNVRLineID classa = P2P_get_lineID_data(arg0);
			if (classa == null ) return ;
			classa.p2p_connect_flag = arg1;
		}
		
		boolean get_p2p_connect_flag(String arg0){
			P2PNVRLineID classa = P2P_get_lineID_data(arg0);
			if ( classa == null ) return false;
			return classa.p2p_connect_flag;
		}

		public void P2P_nvr_send_cgi_forward_request(P2PNVRInterface caller, String sn, String cgi, String str_cmd, int cmd_limit ){
			int lineID = P2P_get_LineID(sn);
			// A negative line ID means sn has no line, so nothing is queued.
			if (lineID < 0) return;
			String buf ="";
			StreamTool mStreamTool =new StreamTool();
			buf = mStreamTool.NvrSendCgiForwardRequest(cgi, "get", "basic", str_cmd);
			
			this.p2p_cmd_id = get_cmd_id(); 
			// The doubled percent leaves a literal %010d in the command text, so the ID is not
			// filled in here; the fresh ID goes to add_command separately.
			add_command(caller, 7, lineID, sn, String.format("SetHttpCommand ID=%%010d\r\n%s%s", buf,P2P_CGI_END), p2p_cmd_id, cmd_limit);
		}
		public void P2P_nvr_send_cgi_forward_request(P2PNVRInterface caller, String sn, String cgi, String str_cmd, int cmd_limit,String devIp){
			int lineID = P2P_get_LineID(sn);
			if (lineID < 0) return;
			String buf ="";
			StreamTool mStreamTool =new StreamTool();
			buf = mStreamTool.NvrSendCgiForwardRequest(cgi, "get", "basic", str_cmd,devIp);
			
			this.p2p_cmd_id = get_cmd_id(); 
			add_command(caller, 7, lineID, sn, String.format("SetHttpCommand ID=%%010d\r\n%s%s", buf,P2P_CGI_END), p2p_cmd_id, cmd_limit);
		}
		
		int P2P_SendCommand(int linedID, String command, int flag){
			int result = 0;//flag=p2p_2_flag;
			// Flag 0 sends over the protocol connection; any other flag sends through
			// NTILSendCommand with an empty category and send type 1.
			if ( flag == 0 )	result = NTILSendProtocolCommandViaConnection( linedID, command );
			else
			{
				String s = ""; 
				result = NTILSendCommand(linedID, s, command, 1);
			}
			return result;
		}
		int P2P_SendCommandByProtocol(String sn, String protocol, String bindname, String content){
			// The target is the decoded sn with the ipvideo.iptnet.net suffix, and a new command
			// ID is taken and stored for every send.
			int result = NTILSendProtocolCommand(String.format("%s@ipvideo.iptnet.net", CamID_decode(sn)), protocol, bindname, String.format("SetHttpCommand ID=%010d\r\n%s%s", this.p2p_cmd_id = get_cmd_id(), content, P2P_CGI_END));
			return result;
		}

		void show_Loading_flag() {}

}
