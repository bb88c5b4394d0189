/*
 * Sends login, check, uncheck, list, log and snapshot requests to a cloud server and reports the
 * decrypted reply to an APNS2ApiListener. Each public request method encrypts its fields with the
 * native Encrypt call, builds one JSON object and hands it to preConnect. preConnect starts a
 * DownloadWebpageTask only when a network is connected. The task runs doConnect, which posts the
 * JSON as a multipart form field, decrypts the reply into RETURN_jsonObj, and reports success
 * unless the reply's err field decrypts to "1". processOK or processFail then closes any progress
 * dialog and calls the listener method that matches the mode, while the shared connection and task
 * fields let the dialog's cancel button abort a running login.
 */
package com.welvovio.APNS2Api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.viewer.ipvideo.R;
import com.welvovio.SystemSetCloud.util.UtilMyAsyncTask;
import com.welvovio.SystemSetCloud.util.Utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APNS2Api {
    
    private static final String TAG = "[" + "APNS2Api" + "]";

    final boolean APNS2_PRODUCTION_MODE = true;
	
    /**
     * Receives every result; when it is null, processOK and processFail still close the dialog but
     * nobody is notified, and processCancel does nothing.
     */
    private APNS2ApiListener apnsApiListener = null;
    
    private Context mContext;
    /**
     * Latest task started by preConnect; each request replaces it, and on_task_cancel reads it
     * only for LOGIN.
     */
    private DownloadWebpageTask downloadWebpageTask;
    /**
     * Progress dialog created by on_pdlog_on; it is set back to null once dismissed, so the cancel
     * handler and on_pdlog_off act on it at most once.
     */
    private ProgressDialog pdlog;
    /**
     * Set by doConnect while a request is open and cleared in its finally block; on_task_cancel
     * disconnects it when the dialog's cancel button is pressed.
     */
    private HttpURLConnection connection;
    /**
     * Decrypted copy of the most recent parsed reply, handed to every callback; it is overwritten
     * only when a reply contains a JSON object, otherwise callbacks get whatever an earlier
     * request left (null before any).
     */
    private JSONObject RETURN_jsonObj;
  
    /**
     * Selects which listener callback receives a request's outcome; each public request method
     * passes its own value.
     */
    public enum MODE {
    	LOGIN, CHECK, UNCHECK, LIST, LOG, SNAPSHOT
    }
    
    
    /**
     * The context supplies preferences, the connectivity service, string resources and the owner
     * of the progress dialog.
     */
    public APNS2Api(Context context){
    	this.mContext 				= context;
    	this.downloadWebpageTask 	= null;
    	this.pdlog					= null;
    	this.connection				= null;
        this.RETURN_jsonObj         = null;
    }
    
    public void setAPNS2ApiListener(APNS2ApiListener listener){
    	this.apnsApiListener = listener;
    }

    /*********************************************************
     *
     * Inner Class - DownloadWebpageTask
     * 
     *********************************************************/
    private class DownloadWebpageTask extends UtilMyAsyncTask<Void, Void, Boolean> {
       
    	String url;
    	JSONObject jsonObject;
    	MODE current_mode;
    	
    	/**
    	 * Holds one request: the target address, the already encrypted JSON body and the mode used
    	 * to route the result.
    	 */
    	public DownloadWebpageTask(String url, JSONObject jsonObject, MODE current_mode){
    		this.url			= url;
    		this.jsonObject		= jsonObject;
    		this.current_mode	= current_mode;
    	}
  
        @Override
        protected Boolean doInBackground(Void... params) {
            // The Boolean from doConnect is the value onPostExecute receives.
            return doConnect(url, jsonObject);
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	// True only when a reply object was parsed and its err did not decrypt to "1"; the
        	// fixed words "success" and "fail" become the listener's message.
        	if (result){
        		processOK(current_mode, "success");
        	}else{
        		processFail(current_mode, "fail");
        	}			  
        }
        
        @Override
        protected void onCancelled() {
        	super.onCancelled();
        }
    }
   
    
    /*********************************************************
     *
     * Method - load_device_token
     * 
     *********************************************************/
    private String load_device_token(){  
   
    	// An unset token yields an empty string, which is still encrypted and sent as the token
    	// field.
    	SharedPreferences settings 	= mContext.getSharedPreferences("LILIN_H264_INITINFO", 0);
    	String device_token			= settings.getString("system_info_device_token", "");
    	return device_token;
    }

    
    /*********************************************************
     *
     * Method - processRETURNJSON
     *
     *********************************************************/
    private JSONObject processRETURNJSON(JSONObject rjson){
        
        // Builds a new object in which each top-level value of the reply is decrypted by
        // MyServerDecrypt; a null reply yields null.
        JSONArray keys;
        keys                    = null;
        JSONObject new_rjson    = null;
        String act				= null;
        if (rjson != null){
           
            new_rjson   =   new JSONObject();
            
            keys    = rjson.names ();
            // act is decrypted before the loop because the dauth branch below needs it whatever
            // position "act" has in the key order.
            act     = rjson.has("act") ? APNS2Api.this.MyServerDecrypt(rjson.optString("act")) : null;
            
            for ( int i = 0; i < keys.length(); ++i) {
                String key;
                key = null;
                try {
                    key = keys.getString(i);
                    try
                    {
                        Object o = rjson.get(key);
                        
                        if (o instanceof JSONArray)
                        {
                            JSONArray jsonarray;
                            JSONArray new_jsonarray;
                            
                            jsonarray       = null;
                            new_jsonarray   = null;
                            jsonarray       = rjson.getJSONArray(key);
                            new_jsonarray   = new JSONArray();
                            
                            for (int j = 0; j < jsonarray.length(); ++j){
                                String jsonarray_value;
                                String new_jsonarray_value;
                                
                                // dauth entries carry an extra AES layer except in snapshot
                                // replies, which matches snapshot() sending passwords with only
                                // the server encryption; if either decryption throws, the entry is
                                // put as null, so it keeps its position in the array.
                                if (key.equals("dauth") && !act.equals("snapshot")){
                                    new_jsonarray_value         = null;
                                    
                                    try
                                    {
                                        jsonarray_value         = jsonarray.getString(j);
                                        new_jsonarray_value     = APNS2CryptoHandler.getInstance().AesDecrypt(APNS2Api.this.MyServerDecrypt(jsonarray_value));
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    
                                    new_jsonarray.put(new_jsonarray_value);
                                }else{
                                    jsonarray_value         = null;
                                    new_jsonarray_value     = null;
                                    jsonarray_value         = jsonarray.getString(j);
                                    new_jsonarray_value     = APNS2Api.this.MyServerDecrypt(jsonarray_value);
                                    new_jsonarray.put(new_jsonarray_value);
                                }
                            }
                            
                            new_rjson.put(key, new_jsonarray);
                        }
                        else
                        {
                            // A nested object is read with getString, which gives its JSON text,
                            // and that whole text is decrypted as one string value.
                            if (o instanceof JSONObject)
                            {
                                String value = null;
                                value = rjson.getString(key);
                                value = APNS2Api.this.MyServerDecrypt(value);
                                new_rjson.put(key, value);
                            }
                            else
                            {
                                if (key.equals("act")){
                                    act = APNS2Api.this.MyServerDecrypt(rjson.getString(key));
                                }

                                new_rjson.put(key, APNS2Api.this.MyServerDecrypt(rjson.getString(key)));
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            keys    = new_rjson.names ();
            
            for ( int i = 0; i < keys.length(); ++i) {
                String key;
                key = null;
                try {
                    key = keys.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return new_rjson;
    }
   
    
    /*********************************************************
     *
     * Method - processFail
     * 
     *********************************************************/
    private void processFail(MODE current_mode, String message){
    	
    	// The dialog is closed before the listener check, so a failure also closes it when no
    	// listener is set.
    	on_pdlog_off();
    	
    	if (this.apnsApiListener == null) return;
    	
    	// RETURN_jsonObj here may be this request's reply (for example one whose err was "1"), a
    	// reply left by an earlier request, or null.
    	switch(current_mode){
    		case LOGIN:
    			this.apnsApiListener.onAPNS2_LoginCallback(false, message, RETURN_jsonObj);
    			break;
    			
    		case CHECK:
    			this.apnsApiListener.onAPNS2_CheckCallback(false, message, RETURN_jsonObj);
    			break;
                
    		case UNCHECK:
    			this.apnsApiListener.onAPNS2_UncheckCallback(false, message, RETURN_jsonObj);
    			break;
                
    		case LIST:
    			this.apnsApiListener.onAPNS2_ListCallback(false, message, RETURN_jsonObj);
    			break;
                
    		case LOG:
    			this.apnsApiListener.onAPNS2_LogCallback(false, message, RETURN_jsonObj);
    			break;
                
    		case SNAPSHOT:
    			this.apnsApiListener.onAPNS2_SnapshotCallback(false, message, RETURN_jsonObj);
    			break;
    		default:
    			break;
    	}
    }
    
    
    /*********************************************************
     *
     * Method - processOK
     * 
     *********************************************************/
    private void processOK(MODE current_mode, String message){
    	
    	// Same routing as processFail but with ok_status true; RETURN_jsonObj here is the reply
    	// doConnect has just parsed.
    	on_pdlog_off();
    	
    	if (this.apnsApiListener == null) return;
    	
    	switch(current_mode){
    		case LOGIN:
    			this.apnsApiListener.onAPNS2_LoginCallback(true, message, RETURN_jsonObj);
    			break;
    			
    		case CHECK:
    			this.apnsApiListener.onAPNS2_CheckCallback(true, message, RETURN_jsonObj);
    			break;
                
    		case UNCHECK:
    			this.apnsApiListener.onAPNS2_UncheckCallback(true, message, RETURN_jsonObj);
    			break;
                
    		case LIST:
    			this.apnsApiListener.onAPNS2_ListCallback(true, message, RETURN_jsonObj);
    			break;
                
    		case LOG:
    			this.apnsApiListener.onAPNS2_LogCallback(true, message, RETURN_jsonObj);
    			break;
                
    		case SNAPSHOT:
    			this.apnsApiListener.onAPNS2_SnapshotCallback(true, message, RETURN_jsonObj);
    			break;
    		default:
    			break;
    	}
    }
   
    
    /*********************************************************
     *
     * Method - processCancel
     * 
     *********************************************************/
    private void processCancel(){
    	// Reached only from the dialog's cancel button, after the connection was dropped and the
    	// dialog dismissed.
    	if (this.apnsApiListener == null) return;
    	this.apnsApiListener.onAPNS2_CancelCallback();
    }
    
    
    /*********************************************************
     *
     * Method - on_pdlog_on
     * 
     *********************************************************/
    private void on_pdlog_on(final MODE current_mode){
    	
    	// Only login shows this dialog; setCancelable(false) blocks back and outside touches, so
    	// the negative button is the one way for the user to end it early.
    	pdlog = new ProgressDialog(mContext,ProgressDialog.THEME_HOLO_DARK);
  
    	/* Progress Style */	
    	pdlog.setProgressStyle(android.R.style.Widget_ProgressBar_Small); 
    	pdlog.setMessage(mContext.getString(R.string.popmessage_cloud_waiting_alert));
    	pdlog.setIndeterminate(false);
    	pdlog.setCancelable(false);
   

    /* Cancel Button Event */
    	pdlog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {

    			// Skips everything if processOK or processFail already closed the dialog; the task
    			// is cancelled before the dismiss, and the listener is told last.
    			if(pdlog != null && pdlog.isShowing()){
    				on_task_cancel(current_mode);
    				pdlog.dismiss();  
    				pdlog = null;
    				processCancel();
    			}
    		}
    	});
	
    	pdlog.show();
    }
    
    
    /*********************************************************
     *
     * Method - on_pdlog_off
     * 
     *********************************************************/
    private void on_pdlog_off(){
    	
    	/* PD Exists */
    	if (pdlog != null && pdlog.isShowing()){
    		pdlog.dismiss();
    		// Clearing the field makes the cancel button's check treat the dialog as gone.
    		pdlog = null;	
    	}
    }
    
    
    /*********************************************************
     *
     * Method - on_task_cancel
     *
     *********************************************************/
    private void on_task_cancel(MODE current_mode){
    	
    	// Closes the connection that doConnect currently has open, if there is one.
    	if (connection != null){
    		connection.disconnect();
    		connection = null;
    	}
    	
    	UtilMyAsyncTask current_asyncTask = null;
    	
		// Only LOGIN maps to the stored task, since login is the only request that shows the
		// cancel dialog; for the other modes only the connection is dropped.
		switch(current_mode){	
		case LOGIN:
			current_asyncTask = this.downloadWebpageTask;
			break;
			
		case CHECK:
			break;
            
		case UNCHECK:
			break;
            
		case LIST:
			break;
            
		case LOG:
			break;
            
		case SNAPSHOT:
			break;
		default:
			break;
		}

		if (current_asyncTask != null){


			// A task that is not running, whether not yet started or already finished, is left
			// alone.
			if(current_asyncTask.getStatus() == AsyncTask.Status.RUNNING) 
            	current_asyncTask.cancel(true);

        }
    }
    
    /*********************************************************
     *
     * Method - login
     * 
     *********************************************************/
    public void login(String user_id, String user_pwd, ArrayList<String> deviceList, ArrayList<String> passwordList){
    	
    	// Each field, the user name and password included, goes through MyServerEncrypt, and each
    	// device password is first AES-encrypted by APNS2CryptoHandler; for dauth,
    	// processRETURNJSON undoes both layers in the reply.
    	MODE current_mode = MODE.LOGIN;
    	
    	// The dialog goes up before the body is built, so a JSON error below closes it again
    	// through processFail.
    	on_pdlog_on(current_mode);
    	
    	
        
        
        JSONArray active_deviceList					= new JSONArray();	
        
        for(String str : deviceList){
        	active_deviceList.put(MyServerEncrypt(str));
        }
    	
    	JSONArray active_passwordList 				= new JSONArray();
    	
    	for(String str : passwordList){
    		// A password whose encryption throws is skipped, so dauth can end up shorter than dev
    		// and later entries shift position.
    		try {
                APNS2CryptoHandler.getInstance().AesEncrypt(str);
    			active_passwordList.put(MyServerEncrypt(APNS2CryptoHandler.getInstance().AesEncrypt(str)));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	String active_prod 								= MyServerEncrypt("7");
        // vend carries this encrypted constant, which every request method sends unchanged.
        String active_vendX                             = MyServerEncrypt("8");
    	
    	 
    	
    	JSONObject jsonObject = new JSONObject();
		
        
    
    	// Each of the six request methods sends the same thirteen keys; only act differs, and
    	// snapshot also builds dauth differently.
    	try {
    		
    		jsonObject.put("cat", MyServerEncrypt("app"));
        	jsonObject.put("act", MyServerEncrypt("login"));
        	jsonObject.put("vend", active_vendX);
        	jsonObject.put("prd", MyServerEncrypt("prd"));
            jsonObject.put("cno", MyServerEncrypt("123"));
            jsonObject.put("user", MyServerEncrypt(user_id));
        	jsonObject.put("pass", MyServerEncrypt(user_pwd));
        	jsonObject.put("os", MyServerEncrypt("Android"));
        	jsonObject.put("token", MyServerEncrypt(load_device_token()));
        	// mac carries the ID from Utility.getDeviceUniqueID, and apn carries the manufacturer
        	// and model text from getDeviceName.
        	jsonObject.put("mac", MyServerEncrypt(Utility.getDeviceUniqueID(mContext)));
        	jsonObject.put("apn", MyServerEncrypt(getDeviceName()));
        	jsonObject.put("dev", active_deviceList);
        	jsonObject.put("dauth", active_passwordList);

		} catch (JSONException e) {
			e.printStackTrace();
			// Reports the failure through processFail, which closes the dialog, without contacting
			// the server.
			processFail(current_mode,"Login failed.");
			return;
		}
		
    	preConnect("https://cloud.vendor.example/pns/", jsonObject, current_mode);
         
    }
    
    
    /*********************************************************
     *
     * Method - check
     * 
     *********************************************************/
    public void check(String user_id, String user_pwd, ArrayList<String> deviceList, ArrayList<String> passwordList){  
 
    	// Same body as login under act "check", but with no progress dialog, so it cannot be
    	// cancelled from the UI.
    	MODE current_mode = MODE.CHECK;
        
    	JSONArray active_deviceList					= new JSONArray();

        
    	for(String str : deviceList){
    		active_deviceList.put(MyServerEncrypt(str));
    	}
    	
        
    	JSONArray active_passwordList 				= new JSONArray();
    	

    	for(String str : passwordList){
    		try {
    			active_passwordList.put(MyServerEncrypt(APNS2CryptoHandler.getInstance().AesEncrypt(str)));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	String active_prod 								= MyServerEncrypt("7");
        String active_vendX                             = MyServerEncrypt("8");
    	
    	
    	
    	JSONObject jsonObject = new JSONObject();
    	
    	try {
    		
    		jsonObject.put("cat", MyServerEncrypt("app"));
        	jsonObject.put("act", MyServerEncrypt("check"));
        	jsonObject.put("vend", active_vendX);
        	jsonObject.put("prd", MyServerEncrypt("prd"));
            jsonObject.put("cno", MyServerEncrypt("123"));
            jsonObject.put("user", MyServerEncrypt(user_id));
        	jsonObject.put("pass", MyServerEncrypt(user_pwd));
        	jsonObject.put("os", MyServerEncrypt("Android"));
        	jsonObject.put("token", MyServerEncrypt(load_device_token()));
        	jsonObject.put("mac", MyServerEncrypt(Utility.getDeviceUniqueID(mContext)));
        	jsonObject.put("apn", MyServerEncrypt(getDeviceName()));
        	jsonObject.put("dev", active_deviceList);
        	jsonObject.put("dauth", active_passwordList);

		} catch (JSONException e) {
			e.printStackTrace();
			processFail(current_mode,"Check failed.");
			return;
		}
		
        preConnect("https://cloud.vendor.example/pns/", jsonObject, current_mode);

    }
    
    
    /*********************************************************
     *
     * Method - uncheck
     * 
     *********************************************************/
    public void uncheck(String user_id, String user_pwd, ArrayList<String> deviceList, ArrayList<String> passwordList){ 

        // Same body as check, with act "uncheck".
        MODE current_mode = MODE.UNCHECK;
        
        JSONArray active_deviceList					= new JSONArray();

        
    	for(String str : deviceList){
    		active_deviceList.put(MyServerEncrypt(str));
    	}
    	
        
    	JSONArray active_passwordList 				= new JSONArray();
    	

    	for(String str : passwordList){
    		try {
                
    			active_passwordList.put(MyServerEncrypt(APNS2CryptoHandler.getInstance().AesEncrypt(str)));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	String active_prod 								= MyServerEncrypt("7");
        String active_vendX                             = MyServerEncrypt("8");
    	
    	
    	
    	JSONObject jsonObject = new JSONObject();
    	
    	try {
    		
    		jsonObject.put("cat", MyServerEncrypt("app"));
        	jsonObject.put("act", MyServerEncrypt("uncheck"));
        	jsonObject.put("vend", active_vendX);
        	jsonObject.put("prd", MyServerEncrypt("prd"));
            jsonObject.put("cno", MyServerEncrypt("123"));
            jsonObject.put("user", MyServerEncrypt(user_id));
        	jsonObject.put("pass", MyServerEncrypt(user_pwd));
        	jsonObject.put("os", MyServerEncrypt("Android"));
        	jsonObject.put("token", MyServerEncrypt(load_device_token()));
        	jsonObject.put("mac", MyServerEncrypt(Utility.getDeviceUniqueID(mContext)));
        	jsonObject.put("apn", MyServerEncrypt(getDeviceName()));
        	jsonObject.put("dev", active_deviceList);
        	jsonObject.put("dauth", active_passwordList);

		} catch (JSONException e) {
			e.printStackTrace();
			processFail(current_mode,"Check failed.");
			return;
		}
		
        preConnect("https://cloud.vendor.example/pns/", jsonObject, current_mode);

    }
    
    
    /*********************************************************
     *
     * Method - list
     * 
     *********************************************************/
    public void list(String user_id, String user_pwd, ArrayList<String> deviceList, ArrayList<String> passwordList){ 
        
    	// Same body with act "list"; array values in the reply are decrypted element by element
    	// into RETURN_jsonObj.
    	MODE current_mode = MODE.LIST;
        
    	JSONArray active_deviceList					= new JSONArray();

        
    	for(String str : deviceList){
    		active_deviceList.put(MyServerEncrypt(str));
    	}
    	
        
    	JSONArray active_passwordList 				= new JSONArray();
    	

    	for(String str : passwordList){
    		try {
                
    			active_passwordList.put(MyServerEncrypt(APNS2CryptoHandler.getInstance().AesEncrypt(str)));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	String active_prod 								= MyServerEncrypt("7");
        String active_vendX                             = MyServerEncrypt("8");
    	
    	
    	
    	JSONObject jsonObject = new JSONObject();
    	
    	try {
    	
            jsonObject.put("cat", MyServerEncrypt("app"));
        	jsonObject.put("act", MyServerEncrypt("list"));
        	jsonObject.put("vend", active_vendX);
        	jsonObject.put("prd", MyServerEncrypt("prd"));
            jsonObject.put("cno", MyServerEncrypt("123"));
            jsonObject.put("user", MyServerEncrypt(user_id));
        	jsonObject.put("pass", MyServerEncrypt(user_pwd));
        	jsonObject.put("os", MyServerEncrypt("Android"));
        	jsonObject.put("token", MyServerEncrypt(load_device_token()));
        	jsonObject.put("mac", MyServerEncrypt(Utility.getDeviceUniqueID(mContext)));
        	jsonObject.put("apn", MyServerEncrypt(getDeviceName()));
        	jsonObject.put("dev", active_deviceList);
        	jsonObject.put("dauth", active_passwordList);

		} catch (JSONException e) {
			e.printStackTrace();
			processFail(current_mode,"Check failed.");
			return;
		}
		
        preConnect("https://cloud.vendor.example/pns/", jsonObject, current_mode);

    }
    
    
    /*********************************************************
     *
     * Method - log
     * 
     *********************************************************/
    public void log(String user_id, String user_pwd, ArrayList<String> deviceList, ArrayList<String> passwordList){ 
        
    	// Same body with act "log".
    	MODE current_mode = MODE.LOG;
        
    	JSONArray active_deviceList					= new JSONArray();

        
    	for(String str : deviceList){
    		active_deviceList.put(MyServerEncrypt(str));
    	}

    	JSONArray active_passwordList 				= new JSONArray();
    	

    	for(String str : passwordList){
    		try {
    			active_passwordList.put(MyServerEncrypt(APNS2CryptoHandler.getInstance().AesEncrypt(str)));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	String active_prod 								= MyServerEncrypt("7");
        String active_vendX                             = MyServerEncrypt("8");
    	
    	
    	
    	JSONObject jsonObject = new JSONObject();
    	
    	try {
    	
            jsonObject.put("cat", MyServerEncrypt("app"));
        	jsonObject.put("act", MyServerEncrypt("log"));
        	jsonObject.put("vend", active_vendX);
        	jsonObject.put("prd", MyServerEncrypt("prd"));
            jsonObject.put("cno", MyServerEncrypt("123"));
            jsonObject.put("user", MyServerEncrypt(user_id));
        	jsonObject.put("pass", MyServerEncrypt(user_pwd));
        	jsonObject.put("os", MyServerEncrypt("Android"));
        	jsonObject.put("token", MyServerEncrypt(load_device_token()));
        	jsonObject.put("mac", MyServerEncrypt(Utility.getDeviceUniqueID(mContext)));
        	jsonObject.put("apn", MyServerEncrypt(getDeviceName()));
        	jsonObject.put("dev", active_deviceList);
        	jsonObject.put("dauth", active_passwordList);

		} catch (JSONException e) {
			e.printStackTrace();
			processFail(current_mode,"Check failed.");
			return;
		}
		
        preConnect("https://cloud.vendor.example/pns/", jsonObject, current_mode);
        
    }
    
    
    /*********************************************************
     *
     * Method - snapshot
     * 
     *********************************************************/
    public void snapshot(String user_id, String user_pwd, ArrayList<String> deviceList, ArrayList<String> passwordList){ 
 
        // Same body with act "snapshot", except that passwords get only the server encryption and
        // no AES layer; processRETURNJSON skips the AES step for dauth when the reply's act is
        // snapshot.
        MODE current_mode = MODE.SNAPSHOT;
        
    	JSONArray active_deviceList					= new JSONArray();

        
    	for(String str : deviceList){
    		active_deviceList.put(MyServerEncrypt(str));
    	}
    	
        
    	JSONArray active_passwordList 				= new JSONArray();
    	

    	for(String str : passwordList){
    		try {
    			// The catch here can only be reached through MyServerEncrypt, since no AES call is
    			// made.
    			active_passwordList.put(MyServerEncrypt(str));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	String active_prod 								= MyServerEncrypt("7");
        String active_vendX                             = MyServerEncrypt("8");
    	
    	
    	
    	JSONObject jsonObject = new JSONObject();
    	
    	try {
    		
    		jsonObject.put("cat", MyServerEncrypt("app"));
        	jsonObject.put("act", MyServerEncrypt("snapshot"));
            jsonObject.put("vend", active_vendX);
        	jsonObject.put("prd", MyServerEncrypt("prd"));
        	jsonObject.put("cno", MyServerEncrypt("123"));
            jsonObject.put("user", MyServerEncrypt(user_id));
        	jsonObject.put("pass", MyServerEncrypt(user_pwd));
        	jsonObject.put("os", MyServerEncrypt("Android"));
        	jsonObject.put("token", MyServerEncrypt(load_device_token()));
        	jsonObject.put("mac", MyServerEncrypt(Utility.getDeviceUniqueID(mContext)));
        	jsonObject.put("apn", MyServerEncrypt(getDeviceName()));
        	jsonObject.put("dev", active_deviceList);
        	jsonObject.put("dauth", active_passwordList);

		} catch (JSONException e) {
			e.printStackTrace();
			processFail(current_mode,"Login failed.");
			return;
		}
		
		
        preConnect("https://cloud.vendor.example/pns/", jsonObject, current_mode);
        
    }
    
    
    /*********************************************************
     *
     * Method - MyServerEncrypt
     * 
     *********************************************************/
    private String MyServerEncrypt(String text){
        
        // A null field becomes an empty string instead of reaching the native call, so for example
        // a null user_id sends "" unencrypted as user.
        if (text == null) return "";
        
        return Encrypt(text);
    }
    
    
    /*********************************************************
     *
     * Method - MyServerDecrypt
     * 
     *********************************************************/
    private String MyServerDecrypt(String text){
        
        // There is no null guard here, unlike MyServerEncrypt; the value goes straight to the
        // native Decrypt.
        return Decrypt(text);
    }
    
    
    /*********************************************************
     *
     * Method - preConnect
     * 
     *********************************************************/
    private void preConnect(String url, JSONObject jsonObject, MODE current_mode){
    	
    	ConnectivityManager connMgr = (ConnectivityManager) 
    			mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	// With no active network, or one that is not connected, the request fails at once with the
    	// connection-error text as message and no task is started.
    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    	
    	if (networkInfo != null && networkInfo.isConnected()) {
    		 
    		// Replaces the previous task reference, so on_task_cancel can reach only the most
    		// recently started request.
    		this.downloadWebpageTask = new DownloadWebpageTask(url, jsonObject, current_mode);
			this.downloadWebpageTask.executeContent();
    	    
    	} else{
    		processFail(current_mode,mContext.getString(R.string.popmessage_cloud_error_connection));
    	}
    }
    
    
    /*********************************************************
     *
     * Method - readJSONInputStream
     * 
     *********************************************************/
    private String readJSONInputStream(InputStream stream){
    	
    	StringBuilder s = new StringBuilder();
    	
    	try {
    		// Lines are joined without their line breaks, so a reply split over several lines
    		// reaches doConnect as one string; an I/O error stops reading and returns what was
    		// read so far.
    		BufferedReader reader = new BufferedReader(new InputStreamReader(stream,"UTF-8"),16024);
    		String line;
    		
    		try{
    			while((line = reader.readLine()) != null)
    			{
    				s.append(line);
    			}
    		}catch (IOException e) {
    			e.printStackTrace();
    		}
    	} catch (UnsupportedEncodingException e1) {
    		e1.printStackTrace();
    	}
    	
    	return s.toString();
    	
    }

    
    /*********************************************************
     *
     * Method - doConnect
     * 
     *********************************************************/
    private boolean doConnect(String url, JSONObject jsonObject) {

    	try {
            
    		JSONObject rjson  = null;
            
    		// A thread interrupted before this point fails without opening a connection.
    		if (Thread.interrupted()) { throw new InterruptedException();}
    		// Kept in the field so that on_task_cancel can disconnect it from the dialog.
    		connection = (HttpURLConnection) (new URL(url).openConnection());
            
    		// Both connecting and reading wait up to 10000 ms before throwing, which ends as a
    		// false result.
    		connection.setReadTimeout(10000);
    		connection.setConnectTimeout(10000);
            
    		connection.setDoOutput(true);
    		connection.setDoInput(true);
    		connection.setUseCaches(false);
    		connection.setRequestProperty("Connection", "Keep-Alive");
    		// The body is one multipart part named data that holds the JSON text; the boundary
    		// "*****" set here has to match the one written below.
    		connection.setRequestProperty("Content-Type",
    				String.format("multipart/form-data;boundary=%s", "*****"));
            
            
    		connection.connect();
            
    		DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
    		dos.writeBytes("--" 	+ "*****" 	+ "\r\n");
    		dos.writeBytes("Content-Disposition: form-data; name=\"data\"" + "\r\n");
    		dos.writeBytes("\r\n");
    		dos.writeBytes(jsonObject.toString());
    		dos.writeBytes("\r\n");
    		dos.writeBytes("--" + "*****" + "\r\n");
    		dos.flush();
    		dos.close();
    		
            String json;
            int startJson;
            int endJson;
            
            json        = null;
            startJson   = -1;
            endJson     = -1;
            json        = readJSONInputStream(connection.getInputStream());
            
            // Text around the object is dropped: for the reply ok{"a":"b"}end, indexOf gives 2 and
            // lastIndexOf gives 10, and substring(2, 11) keeps {"a":"b"}.
            startJson   = json.indexOf("{");
            endJson     = json.lastIndexOf("}");
            
            
            boolean err;
            
            err = false;
            
            // No braces, or a closing brace before the first opening one, means there is no reply
            // object, and the request fails without changing RETURN_jsonObj.
            if (startJson >= 0 && endJson >= 0 && endJson > startJson)
            {
                json = json.substring(startJson, endJson+1);
                rjson = new JSONObject(json);
                
                // The decrypted copy is stored before err is checked, so failure callbacks also
                // receive the server's reply.
                this.RETURN_jsonObj = processRETURNJSON(rjson);
                
                // err decrypting to exactly "1" marks failure and any other value succeeds; a
                // missing err or msg key throws and ends as false.
                err = (MyServerDecrypt(rjson.getString("err")).equals("1"))? true: false;
                
                String msg = MyServerDecrypt(rjson.getString("msg"));
            }
            else
            {
                return false;
            }

            if (err){
                return false;
            }
            
            return true;
    		
    		
    	} catch (Exception e) {
            
    		// Any exception, such as a JSON error, a timeout or an interruption, becomes false, so
    		// the caller sees only success or failure and not the cause.
    		return false;
    	}finally{
            
    		// The field is read once into a local so that on_task_cancel clearing it cannot cause
    		// a null dereference between the check and the disconnect.
    		HttpURLConnection conn = connection;
    		if (conn != null){
    			conn.disconnect();
    			connection = null;
        	}
    	}
    }
    
    
    /*********************************************************
     *
     * Method - getDeviceName
     *
     *********************************************************/
    public String getDeviceName() {
        // For example manufacturer "Google" with model "Pixel 5" gives "Google Pixel 5"; a model
        // that already starts with the manufacturer, compared case-sensitively, is used alone and
        // capitalized.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    private String capitalize(String s) {
        // Uppercases only the first char, so "samsung" becomes "Samsung"; a string already
        // starting in uppercase is returned unchanged, and null or empty gives "".
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    
    
    /*********************************************************
     *
     * Method - Get Encrypt/Decrypt String
     *
     *********************************************************/
    public native String Encrypt(String input);
    /**
     * Encrypt and Decrypt are implemented in the stream-jni native library loaded below; request
     * fields and reply values pass through them.
     */
    public native String Decrypt(String input);
    
    
    static {  
        try {
            // A missing library is only printed here, so the class still loads, and the first
            // Encrypt or Decrypt call then throws UnsatisfiedLinkError.
            System.loadLibrary("stream-jni");
        }catch(UnsatisfiedLinkError e){  
            System.out.println("loadLibrary(stream-jni)," + e.getMessage());
        }
    }

}
