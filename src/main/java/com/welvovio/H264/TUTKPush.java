/*
 * Sends commands to an HTTP push-notification service as GET query strings. The commands register
 * a client, map or unmap a device uid to a push id, sync mappings, raise an event and query a
 * device. Each public method builds its URL with String.format and passes it to
 * requestWithURLString, which opens the connection, logs only the response code under the given
 * name, and disconnects. Every call blocks the caller's thread until the server answers or the
 * connection fails.
 */
package com.welvovio.H264;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TUTKPush {
	private static final String TAG = "[TUTKPush]";

	public void client(String appid, String pushID, String pushToken){
		String urlStr = String.format("http://push.iotcplatform.com/tpns?cmd=client&os=android&appid=%s&udid=%s&token=%s&lang=enUS&dev=%d&bgfetch=0",
				appid,pushID,pushToken,0);
		// The URL carries the push token, so it is not logged
		Log.d("","==================== client request");
		requestWithURLString("client",urlStr);
	}

	public void mapping(String appid, String uid, String pushID){
		String urlStr = String.format("http://push.iotcplatform.com/tpns?cmd=mapping&os=android&appid=%s&uid=%s&udid=%s&interval=1&sound=default&payload_info=eyJ0aXRsZS1sb2Mta2V5Ijp7JXRpdGxlX2xvY19rZXklfSwibG9jLWtleSI6eyVsb2Nfa2V5JX0sImxvYy1hcmdzIjp7JWxvY19hcmdzJX19",
				appid,uid,pushID);
		Log.d("","==================== mapping urlStr " + urlStr);
		requestWithURLString("mapping",urlStr);
	}

	public void removeMapping(String appid, String uid, String pushID){
		String urlStr = String.format("http://push.iotcplatform.com/tpns?cmd=rm_mapping&os=android&appid=%s&uid=%s&udid=%s",
				appid,uid,pushID);
		Log.d("","==================== removeMapping urlStr " + urlStr);
		requestWithURLString("removeMapping",urlStr);
	}


	public void synchronization(String appid, String uid, String pushID){
		String mapString = "[{\"interval\":1,\"payload_info\":\"eyJ0aXRsZS1sb2Mta2V5Ijp7JXRpdGxlX2xvY19rZXklfSwibG9jLWtleSI6eyVsb2Nfa2V5JX0sImxvYy1hcmdzIjp7JWxvY19hcmdzJX19\",\"sound\":\"default\",\"uid\":\"YOUR_DEVICE_UID\"}]";
		// NO_WRAP keeps the Base64 text on one line; a line break would end up inside the query
		// string.
		String map = Base64.encodeToString(mapString.getBytes(), Base64.NO_WRAP);
		String urlStr = String.format("http://push.iotcplatform.com/tpns?cmd=mapsync&appid=%s&udid=%s&os=android&map=%s",
				appid,pushID,map);
		Log.d("","==================== synchronization urlStr " + urlStr);
		requestWithURLString("synchronization",urlStr);
	}


	public void event(String uid){
		String msgString = "{\"alarmTime\":\"14:00:00 - 06\\/03\\/2019\",\"alarmType\":1,\"channelID\":\"1024-0-0-0-0-0-0-0\",\"pushID\":\"YOUR_DEVICE_UID\",\"timeDiff\":28800}";
		String alarm_info = Base64.encodeToString(msgString.getBytes(), Base64.NO_WRAP);

		String payloadString = "{\"loc_args\":[\"11111\",\"14:31:14 - 03\\/15\\/2019\"],\"loc_key\":\"MSG_PUSH_MOTION_VV\",\"title_loc_key\":\"MSG_PUSH_MOTION_VV_TITLE\"}";
		String msg = Base64.encodeToString(payloadString.getBytes(), Base64.NO_WRAP);

		// The encoded alarm JSON goes in msg and the encoded payload JSON in payload_info.
		String urlStr = String.format("http://push.iotcplatform.com/tpns?cmd=event&pushver=2&uid=%s&msg=%s&payload_info=%s",
				uid,alarm_info,msg);
		Log.d("","==================== event urlStr " + urlStr);

		requestWithURLString("event",urlStr);
	}

	public void device(String uid){
		String urlStr = String.format("http://push.iotcplatform.com/tpns?cmd=device&uid=%s",
				uid);
		Log.d("","==================== device urlStr " + urlStr);

		requestWithURLString("client",urlStr);
	}

	void requestWithURLString(String name,String urlStr){
		try {
			// openConnection does not contact the server; getResponseCode below sends the request
			// and waits for the status line.
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			try {
				Log.d(TAG, name + " " + conn.getResponseCode());
			} finally {
				// Runs even when getResponseCode throws, so the connection is released on failure
				// too.
				conn.disconnect();
			}
		} catch (IOException e) {
			// Failures, including an unknown host or a refused connection, are printed and
			// swallowed, so callers cannot tell that a request did not go through.
			e.printStackTrace();
		}
	}
}
