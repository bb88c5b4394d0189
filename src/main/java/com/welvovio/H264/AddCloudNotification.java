/*
 * Registers and removes an app's push-notification entry on a cloud server, and fetches a viewer
 * URL, by posting encrypted JSON from background AsyncTasks. onAddCloudNotification and
 * onDelCloudNotification pass each field through the native Encrypt, build a JSONObject and hand
 * it to a task that runs doConnectCloud. onRetrieveURL sends an encrypted token and timestamp to
 * WEB_URL through doConnect. Both network methods post one multipart part named "data", read the
 * first response line, cut out the outer braces and decrypt err and msg. doConnect also decrypts a
 * url, saves it through ctx and passes it to the interface callback, so ctx must be set by
 * onRetrieveURL first.
 */
package com.welvovio.H264;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCloudNotification {
    private final String TAG = "[AddCloudNotification]";
    /**
     * Endpoint used only by onRetrieveURL; the add and delete calls post to the caller-supplied
     * cloud_url instead.
     */
    public final static String WEB_URL = "https://www.ipcam-cloud.example/viewer?";
    /**
     * Set only by onRetrieveURL and read by save_login_info; it stays null until onRetrieveURL has
     * run.
     */
    Context ctx;
    /**
     * Receives the decrypted URL from doConnect, on the AsyncTask's background thread rather than
     * the UI thread.
     */
    AddCloudNotificationInterface AddCloudNotification_interface;

    static{
        // Backs the native Encrypt, Decrypt, GetEncryptToken and GetEncryptTimestamp methods; a
        // load failure is only printed, so it surfaces later as an UnsatisfiedLinkError on the
        // first native call.
        try{
            System.loadLibrary("stream-jni");
        }catch(UnsatisfiedLinkError localUnsatisfiedLinkError){
            System.out.println("loadLibrary(stream-jni)," + localUnsatisfiedLinkError.getMessage());
        }
    }

    public AddCloudNotification(AddCloudNotificationInterface param)
    {
        this.AddCloudNotification_interface = param;
    }
    /**
     * A null or empty cloud_url sends nothing. Every value, even the constants "Android" and
     * "add", is encrypted on its own; note that device_type is filled from the deviceid argument,
     * not device_id.
     */
    public void onAddCloudNotification(String cloud_url, String cloud_account, String cloud_password, String userid, String pushid, String device_id, String devicepassword, String deviceip, String port, String deviceid, String mac)
    {
        Log.v(TAG, "##################onAddCloudNotification");
        if (cloud_url != null && cloud_url.length() > 0) {
            JSONObject addCloudJson = new JSONObject();
            try {
                addCloudJson.put("user_id", Encrypt(cloud_account));
                addCloudJson.put("user_pw", Encrypt(cloud_password));
                addCloudJson.put("app_mac", Encrypt(userid));
                addCloudJson.put("app_token", Encrypt(pushid));
                addCloudJson.put("app_platform", Encrypt("Android"));
                addCloudJson.put("device_id", Encrypt(device_id));
                addCloudJson.put("device_pw", Encrypt(devicepassword));
                addCloudJson.put("device_ip", Encrypt(deviceip));
                addCloudJson.put("device_port", Encrypt(port));
                addCloudJson.put("device_type", Encrypt(deviceid));
                addCloudJson.put("device_mac", Encrypt(mac));

                addCloudJson.put("act", Encrypt("add"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Fire-and-forget: the task's Boolean result is dropped, so the caller never learns
            // whether the server accepted the request.
            new AddCloudNotificationTask(cloud_url, addCloudJson).execute();
        }
    }

    /**
     * Sends only the account, app and device MAC fields with act "del"; the same empty-URL rule
     * applies as for adding.
     */
    public void onDelCloudNotification(String cloud_url, String cloud_account, String cloud_password, String userid, String mac)
    {
        Log.v(TAG, "##################onDelCloudNotification");
        if (cloud_url != null && cloud_url.length() > 0) {
            JSONObject delCloudJson = new JSONObject();
            try {
                delCloudJson.put("user_id", Encrypt(cloud_account));
                delCloudJson.put("user_pw", Encrypt(cloud_password));
                delCloudJson.put("app_mac", Encrypt(userid));
                delCloudJson.put("device_mac", Encrypt(mac));

                delCloudJson.put("act", Encrypt("del"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new AddCloudNotificationTask(cloud_url, delCloudJson).execute();
        }
    }


    private class AddCloudNotificationTask extends AsyncTask<Void, Void,Boolean> {
        String url;
        JSONObject jsonObject;

        public AddCloudNotificationTask(String url, JSONObject jsonObject) {
            this.url = url;
            this.jsonObject = jsonObject;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return doConnectCloud(this.url, this.jsonObject);
        }

        /**
         * Left empty, so the success flag from doInBackground is discarded.
         */
        @Override
        protected void  onPostExecute(Boolean result){
        }
    }

    /**
     * Returns true only when the first response line contains a brace-delimited JSON object whose
     * decrypted err is not "1"; any exception, including a missing key or an interrupt, yields
     * false.
     */
    private Boolean doConnectCloud(String URL_str, JSONObject jsonObject) {

        Log.v(TAG,"######################doConnectCloud()");
        Log.v(TAG,"doConnectCloud URL_str:"+URL_str);
        HttpURLConnection conn = null;
        DataOutputStream localDataOutputStream = null;
        String jsonString;
        boolean result = true;
        try {
            // Thread.interrupted clears the interrupt flag; the thrown InterruptedException is
            // caught below and turns into a false result.
            if(Thread.interrupted())
                throw new InterruptedException();

            URL url = new URL(URL_str);
            conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);

            conn.setDoOutput(true);	// Allow Output
            conn.setDoInput(true);	// Allow Input
            conn.setUseCaches(false);	// Don't allow to Cache

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");	// Multipart

            conn.connect();

            if(Thread.interrupted())
                throw new InterruptedException();

            Log.v(TAG, "****** 1");
            localDataOutputStream = new DataOutputStream(conn.getOutputStream());
            // Produces the body "--*****", a Content-Disposition line for "data", a blank line,
            // the JSON text and "--*****", each ended by CRLF.
            localDataOutputStream.writeBytes("--" + "*****" + "\r\n");
            localDataOutputStream.writeBytes("Content-Disposition: form-data; name=\"data\"" + "\r\n");
            localDataOutputStream.writeBytes("\r\n");

            jsonString = jsonObject.toString();
            localDataOutputStream.writeBytes(jsonString);
            localDataOutputStream.writeBytes("\r\n");

            localDataOutputStream.writeBytes("--" + "*****" + "\r\n");

            localDataOutputStream.flush();
            localDataOutputStream.close();

            // Only the first line is read; an empty response gives null, and the indexOf call then
            // throws, which is caught and returns false.
            BufferedReader localBufferedReader = localBufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            jsonString = localBufferedReader.readLine();
            Log.v(TAG,"jsonString1:"+jsonString);
            localBufferedReader.close();

            Log.v(TAG,"jsonString: " + jsonString);

            // The first "{" and the last "}" bound the JSON, e.g. ok({"err":"x"}) gives start 3
            // and end 13, and substring(3, 14) yields {"err":"x"}.
            int jsonStart = jsonString.indexOf("{");
            int jsonEnd = jsonString.lastIndexOf("}");

            if ((jsonStart >= 0) && (jsonEnd >= 0) && (jsonEnd > jsonStart)) {
                jsonString = jsonString.substring(jsonStart, jsonEnd+1);
                JSONObject jsonObj = new JSONObject(jsonString);
                // getString throws if "err" or "msg" is absent, so both keys are required for a
                // true result.
                String Error_result = Decrypt(jsonObj.getString("err"));
                String Error_msg = Decrypt(jsonObj.getString("msg"));

                Log.v(TAG,"Error:"+Error_result);
                Log.v(TAG,"Error_msg:"+Error_msg);

                // Only the decrypted value "1" counts as failure; any other err value leaves
                // result true.
                if (Error_result.equals("1")) {
                    result = false;
                }
            } else {
                result = false;
            }
        } catch (Exception ex) {
            Log.v(TAG, "doConnectCloud Exception Error:" + ex.getMessage());
            result = false;
        } finally {
            if (conn != null) conn.disconnect();
        }

        return result;
    }


    /**
     * Stores the context for save_login_info and starts the URL download; the logged token and
     * timestamp come from separate native calls from the ones placed in the JSON.
     */
    public void onRetrieveURL(Context context)
    {
        Log.v(TAG, "onRetrieveURL");

        this.ctx = context;

        String crypted_token = GetEncryptToken();
        String cyrpted_timestamp = GetEncryptTimestamp();

        Log.v(TAG, "crypted_token:"+crypted_token);
        Log.v(TAG, "cyrpted_timestamp:"+cyrpted_timestamp);

        JSONObject sendJSONObject = new JSONObject();
        try {
            sendJSONObject.put("token", GetEncryptToken());
            sendJSONObject.put("timestamp", GetEncryptTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v(TAG, "json to string:" + sendJSONObject.toString());
        new DownloadURLTask(this.WEB_URL, sendJSONObject).execute();
    }

    private class DownloadURLTask extends AsyncTask<Void, Void,Boolean> {
        String url;
        JSONObject jsonObject;

        public DownloadURLTask(String url, JSONObject jsonObject) {
            this.url = url;
            this.jsonObject = jsonObject;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return doConnect(this.url, this.jsonObject);
        }

        @Override
        protected void  onPostExecute(Boolean result){
        }
    }

    /**
     * Implemented in the stream-jni native library; used on every outgoing field.
     */
    public native String Encrypt(String input);

    /**
     * Same request and parse sequence as doConnectCloud, but it also requires and decrypts a "url"
     * key and acts on it before checking err.
     */
    private Boolean doConnect(String URL_str, JSONObject jsonObject) {

        Log.v(TAG,"######################doConnect()");
        Log.v(TAG,"URL_str:"+URL_str);
        HttpURLConnection conn = null;
        DataOutputStream localDataOutputStream = null;
        String jsonString;
        boolean result = true;
        try {
            if(Thread.interrupted())
                throw new InterruptedException();

            URL url = new URL(URL_str);
            conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);

            conn.setDoOutput(true);	// Allow Output
            conn.setDoInput(true);	// Allow Input
            conn.setUseCaches(false);	// Don't allow to Cache

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");	// Multipart

            conn.connect();

            if(Thread.interrupted())
                throw new InterruptedException();

            Log.v(TAG, "****** 1a");
            localDataOutputStream = new DataOutputStream(conn.getOutputStream());
            localDataOutputStream.writeBytes("--" + "*****" + "\r\n");
            localDataOutputStream.writeBytes("Content-Disposition: form-data; name=\"data\"" + "\r\n");
            localDataOutputStream.writeBytes("\r\n");

            jsonString = jsonObject.toString();
            localDataOutputStream.writeBytes(jsonString);
            localDataOutputStream.writeBytes("\r\n");

            localDataOutputStream.writeBytes("--" + "*****" + "\r\n");

            Log.v(TAG,"json object :"+jsonString);

            localDataOutputStream.flush();
            localDataOutputStream.close();

            BufferedReader localBufferedReader = localBufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            jsonString = localBufferedReader.readLine();
            Log.v(TAG,"jsonString1:"+jsonString);
            localBufferedReader.close();

            Log.v(TAG,"jsonString: " + jsonString);

            int jsonStart = jsonString.indexOf("{");
            int jsonEnd = jsonString.lastIndexOf("}");
            Log.d(TAG,"############ jsonStart "+jsonStart+" jsonEnd "+jsonEnd);

            if ((jsonStart >= 0) && (jsonEnd >= 0) && (jsonEnd > jsonStart)) {
                jsonString = jsonString.substring(jsonStart, jsonEnd+1);
                JSONObject jsonObj = new JSONObject(jsonString);
                String Error_result = Decrypt(jsonObj.getString("err"));
                String Error_msg = Decrypt(jsonObj.getString("msg"));
                // A missing "url" throws here, so nothing is saved and the callback is not called.
                String url_str = Decrypt(jsonObj.getString("url"));

                Log.v(TAG,"Error:"+Error_result);
                Log.v(TAG,"Error_msg:"+Error_msg);
                Log.v(TAG,"url_str:"+url_str);
                // Saving and the callback happen before the err check, so the URL is stored and
                // delivered even when err is "1"; that only changes the return value, which the
                // task ignores.
                save_login_info(url_str);
                Log.d(TAG, "############ url_str:" + url_str);
                AddCloudNotification_interface.RetrieveURL_callback(url_str);
                if (Error_result.equals("1")) {
                    result = false;
                }
            } else {
                result = false;
            }
        } catch (Exception ex) {
            Log.v(TAG, "Exception Error:" + ex.getMessage());
            result = false;
        } finally {
            if (conn != null) conn.disconnect();
        }

        return result;
    }

    public native String Decrypt(String input);
    public native String GetEncryptToken();
    public native String GetEncryptTimestamp();
    /**
     * Writes under "cloud_ddns_url" in the private "LILIN_H264_INITINFO" preferences; commit
     * writes synchronously on the calling background thread, and a null ctx throws, which
     * doConnect catches, skipping the callback.
     */
    private void save_login_info(String login_info) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("LILIN_H264_INITINFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Log.v(TAG,"###################### save_login_info url "+login_info);
        editor.putString("cloud_ddns_url", login_info);
        editor.commit();
    }

}
