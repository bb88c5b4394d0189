/*
 * Receives APNS2Api results: one callback per request mode with ok_status, a message ("success",
 * "fail" or an error text) and the decrypted reply, which may be null, plus one callback for user
 * cancellation.
 */
package com.welvovio.APNS2Api;

import org.json.JSONObject;

public interface APNS2ApiListener {
	public void onAPNS2_LoginCallback(boolean ok_status, String message, JSONObject rjson);
	public void onAPNS2_CheckCallback(boolean ok_status, String message, JSONObject rjson);
    public void onAPNS2_UncheckCallback(boolean ok_status, String message, JSONObject rjson);
    public void onAPNS2_ListCallback(boolean ok_status, String message, JSONObject rjson);
    public void onAPNS2_LogCallback(boolean ok_status, String message, JSONObject rjson);
    public void onAPNS2_SnapshotCallback(boolean ok_status, String message, JSONObject rjson);
	
	public void onAPNS2_CancelCallback();

}
