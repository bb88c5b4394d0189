/*
 * Runs account and backup requests against a web service: signup, login, password reset, uploading
 * a settings XML file, and downloading it or a snapshot. Each public call stores its operation in
 * current_mode, usually shows a cancellable progress dialog, builds a JSON payload whose values
 * pass through the native Encrypt, checks for an active network and starts one of the inner task
 * classes. The task's doInBackground runs a doConnect method that sends the request and parses the
 * reply, and on failure stores a user message through processMSG. onPostExecute then calls
 * processOK or processFail, which close the dialog and choose the listener callback from
 * current_mode.
 */
package com.welvovio.SystemSetCloud.cloudapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.welvovio.SystemSetCloud.def.MSG;
import com.welvovio.SystemSetCloud.util.UtilMyAsyncTask;
import com.welvovio.SystemSetCloud.util.Utility;
import com.viewer.ipvideo.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudApi {
	/**
	 * Operation in progress. It chooses the message resource in processMSG, the listener callback
	 * in processOK and processFail, and which task on_task_cancel stops. Plain and _lilinhome
	 * uploads both use UPLOAD, and all three download kinds use DOWNLOAD, so these share one
	 * callback.
	 */
	public enum MODE {
		UPLOAD,
		DOWNLOAD,
		SIGNUP,
		RESET_PASSWORD,
		LOGIN
	};
	
	
	private static final String TAG = "[CloudApi]";
    private Context mContext = null;
    /**
     * May stay null. processMSG, processFail, processOK and processCancel then return early, so
     * results are dropped, although processFail and processOK still close the dialog first.
     */
    private CloudApiListener cloudApiListener = null;
    
    /**
     * Set at the start of each public call and read again when the task finishes. If a second call
     * starts before the first task ends, the first task's result is reported through the second
     * call's mode and callback.
     */
    private MODE current_mode;
    /**
     * Written by processMSG, which the doConnect methods call from the task's background step.
     * Read later by processFail. It is never cleared; processOK passes null instead of reading it.
     */
    private String RETURN_MSG;
    
    /**
     * The task references below are kept only so that on_task_cancel can reach the running task.
     * Each start replaces the previous one.
     */
    private FileUploadTask fileUploadTask;
    private FileDnloadTask fileDnloadTask;
    private FileUploadTask_lilinhome fileUploadTask_lilinhome;
    private FileDnloadTask_lilinhome fileDnloadTask_lilinhome;
    private FileDnloadTask_snapshot fileDnloadTask_snapshot;
    private DownloadWebpageTask downloadWebpageTask;
    
    /**
     * The single progress dialog. It is null when none is showing, and both on_pdlog_off and the
     * Cancel button reset it to null after dismissing.
     */
    private ProgressDialog pdlog;
    /**
     * Volatile because a doConnect method assigns it on the task's thread while the dialog's
     * Cancel button reads it on another thread. Every doConnect method disconnects it and sets it
     * back to null in its finally block.
     */
    private volatile HttpURLConnection connection;
    
    /**
     * The context is used for the dialog, string resources and the connectivity service. No
     * request starts here; each public operation creates its own task.
     */
    public CloudApi(Context context) {
        this.mContext = context;
        RETURN_MSG = null;
        fileUploadTask = null;
        fileDnloadTask = null;
        downloadWebpageTask = null;
        pdlog = null;
        connection = null;
        fileUploadTask_lilinhome = null;
        fileDnloadTask_lilinhome = null;
    }
    
    
    

	
    /**
     * The listener is read only when a result is reported, so replacing it while a task runs sends
     * that task's result to the new listener.
     */
    public void setCloudApiListener(CloudApiListener listener) {
    	cloudApiListener = listener;
    }
    	
	

    /**
     * Turns an error code and optional text into RETURN_MSG, using the current mode's resource
     * string. When there is text and the code is that mode's server-response code, the MSG helper
     * receives the resource, the code and the server text. Other text is combined with the code
     * alone. When there is no text, the mode's resource string is used with the code. It must run
     * before processFail, which only forwards RETURN_MSG.
     */
    private void processMSG(MSG.ERROR pass_code, String pass_msg) {
    	Log.v(TAG, "######################ProcessMSG()");
    	if (cloudApiListener == null) return;
    	Log.v(TAG, "######################ProcessMSG1() pass_code:" + pass_code);
    	Log.v(TAG, "######################ProcessMSG1() pass_msg:" + pass_msg);
    	Log.v(TAG, "######################this.current_mode():" + this.current_mode);

    	switch (this.current_mode) {
        case LOGIN:
        {
            if (pass_msg != null) {
                // For LOGIN the special code is error_LOGIN_SERVER_RESPONSE. doConnect reports a
                // server-side rejection as error_SERVER_RESPONSE with the server's text, so for
                // login that text takes the MSGWithOrdinal(pass_msg, pass_code) branch.
                if (pass_code == MSG.ERROR.error_LOGIN_SERVER_RESPONSE) {
                    RETURN_MSG = MSG.MSGFromServerWithOrdinal(mContext, R.string.popmessage_cloud_error_login, pass_code, pass_msg);
                } else {
                    RETURN_MSG = MSG.MSGWithOrdinal(pass_msg, pass_code);
                }
            } else {
                RETURN_MSG = MSG.MSGWithOrdinal(mContext, R.string.popmessage_cloud_error_login, pass_code);
            }
        }break;
       case  RESET_PASSWORD:
        {
            if (pass_msg != null) {
                // RESET_PASSWORD and SIGNUP both share doConnect, whose server rejections carry
                // error_SERVER_RESPONSE, so those rejections use this mode's resource together
                // with the server text.
                if (pass_code == MSG.ERROR.error_SERVER_RESPONSE) {
                    RETURN_MSG = MSG.MSGFromServerWithOrdinal(mContext, R.string.popmessage_cloud_error_reset_password, pass_code, pass_msg);
                } else {
                    RETURN_MSG = MSG.MSGWithOrdinal(pass_msg, pass_code);
                }
            } else {
                RETURN_MSG = MSG.MSGWithOrdinal(mContext, R.string.popmessage_cloud_error_reset_password, pass_code);
            }
            
        }break;
        case SIGNUP:
        {
            if (pass_msg != null) {
                if (pass_code == MSG.ERROR.error_SERVER_RESPONSE) {
                    RETURN_MSG = MSG.MSGFromServerWithOrdinal(mContext, R.string.popmessage_cloud_error_signup, pass_code, pass_msg);
                } else {
                    RETURN_MSG = MSG.MSGWithOrdinal(pass_msg, pass_code);
                }
            } else {
                RETURN_MSG = MSG.MSGWithOrdinal(mContext, R.string.popmessage_cloud_error_signup, pass_code);
            }
        }break;
        case DOWNLOAD:
        {
            if (pass_msg != null) {
                // Only doConnectFileDnload and the _lilinhome variant send
                // error_DOWNLOAD_SERVER_RESPONSE, carrying the server's error_msg or the decrypted
                // msg field.
                if (pass_code == MSG.ERROR.error_DOWNLOAD_SERVER_RESPONSE) {
                    RETURN_MSG = MSG.MSGFromServerWithOrdinal(mContext, R.string.popmessage_cloud_error_restore, pass_code, pass_msg);
                } else {
                    RETURN_MSG = MSG.MSGWithOrdinal(pass_msg, pass_code);
                }
            } else {
                RETURN_MSG = MSG.MSGWithOrdinal(mContext, R.string.popmessage_cloud_error_restore, pass_code);
            }
        }break;
        case UPLOAD:
        {
            if (pass_msg != null) {
                // Both upload variants report server rejections with error_UPLOAD_SERVER_RESPONSE,
                // so either one reaches this branch.
                if (pass_code == MSG.ERROR.error_UPLOAD_SERVER_RESPONSE) {
                    RETURN_MSG = MSG.MSGFromServerWithOrdinal(mContext, R.string.popmessage_cloud_error_backup, pass_code, pass_msg);
                } else {
                    RETURN_MSG = MSG.MSGWithOrdinal(pass_msg, pass_code);
                }
            } else {
                RETURN_MSG = MSG.MSGWithOrdinal(mContext, R.string.popmessage_cloud_error_backup, pass_code);
            }
        }break;
        default:
        {
            // Nothing to do
        }break;
    	}

    }
    
    /**
     * Closes the dialog before checking the listener, so a failure always clears the spinner. The
     * callback gets false and the message that processMSG last stored.
     */
    private void processFail() {
    	Log.v(TAG, "######################CloudApi processFail()");
    	on_pdlog_off();
    	if (cloudApiListener == null) return;
    	switch (this.current_mode) {
        case LOGIN:
        {
            cloudApiListener.onLoginCallback(false, RETURN_MSG);
        } break;
        case RESET_PASSWORD:
        {
            cloudApiListener.onResetPasswordCallback(false, RETURN_MSG);
        }break;
        case SIGNUP:
        {
            cloudApiListener.onSignupCallback(false, RETURN_MSG);
        }break;
        case DOWNLOAD:
        {
            cloudApiListener.onDownloadCallback(false, RETURN_MSG);
        } break;
        case UPLOAD:
        {
            cloudApiListener.onUploadCallback(false, RETURN_MSG);
        } break;
        default:
        {
            // do nothing
        } break;
    	}
    }
    
    /**
     * Called when a task's background step returns true. The callback gets true and a null
     * message, and any earlier RETURN_MSG is ignored.
     */
    private void processOK() {
    	Log.v(TAG, "######################processOK()");   	
    	on_pdlog_off();
    	if (cloudApiListener == null) return;
    	switch (this.current_mode) {
        case LOGIN:
        {
            cloudApiListener.onLoginCallback(true, null);
        } break;
        case RESET_PASSWORD:
        {
            cloudApiListener.onResetPasswordCallback(true, null);
        } break;
        case SIGNUP:
        {
            cloudApiListener.onSignupCallback(true, null);
        } break;
        case DOWNLOAD:
        {
            cloudApiListener.onDownloadCallback(true, null);
        } break;
        case UPLOAD:
        {
            cloudApiListener.onUploadCallback(true, null);
            
        } break;
        default:
        {
            // Nothing to do
        } break;
    	}
    }
    
    /**
     * Runs from the dialog's Cancel button after the task is stopped and the dialog is gone. It is
     * the only path that calls onCancelCallback.
     */
    private void processCancel() {
    	Log.v(TAG, "######################processCancel()");
    	if (cloudApiListener == null) return;
		cloudApiListener.onCancelCallback();
    }
    
    /**
     * Creates a new dialog on each call and overwrites pdlog. Because setCancelable(false) blocks
     * dismissal by Back or an outside touch, the Cancel button is the only way for the user to
     * abort.
     */
    private void on_pdlog_on() {
    	Log.v(TAG, "######################on_pdlog_on()");
    	pdlog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_DARK);
		pdlog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
		pdlog.setMessage(mContext.getString(R.string.popmessage_cloud_waiting_alert));
		pdlog.setIndeterminate(false);
		pdlog.setCancelable(false);
		pdlog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.popmessage_cloud_restore_alert_cancel), 
			new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   // The isShowing guard makes a second tap, or a tap after on_pdlog_off has run,
                   // do nothing. The order matters: the network and task are stopped first, then
                   // the dialog is closed, and the listener is told last.
                   if (pdlog != null && pdlog.isShowing()) {
                       on_task_cancel();
                       pdlog.dismiss();
                       pdlog = null;
                       processCancel();
                   }
               }
           });
		pdlog.show();
    }
    
    /**
     * Does nothing when no dialog is showing, which covers download_snapshot (it never opens one)
     * and a dialog already closed by Cancel.
     */
    private void on_pdlog_off() {
    	Log.v(TAG, "######################on_pdlog_off()");
        if (pdlog != null && pdlog.isShowing()) {
            pdlog.dismiss();
            pdlog = null;
        }
    }
    
    /**
     * Aborts the operation named by current_mode. Disconnecting the shared connection first makes
     * a blocked read or write in the background step throw, so the step ends through its catch
     * block. After that, the task itself is cancelled.
     */
    private void on_task_cancel() {
    	Log.v(TAG, "######################on_task_cancel()");
    	// A local copy is taken because the background step may set the field to null between the
    	// null check and the disconnect call.
    	HttpURLConnection conn = connection;
    	if (conn != null) {
    		conn.disconnect();
    	}
    	
    	UtilMyAsyncTask task = null;
    	switch (this.current_mode) {
        case LOGIN:
        {
            task = downloadWebpageTask;
        } break;
        case RESET_PASSWORD:
        {
        	task = downloadWebpageTask;
        }break;
        case SIGNUP:
        {
        	task = downloadWebpageTask;
        }break;
        case DOWNLOAD:
        {
        	// Every DOWNLOAD start method sets the same mode, so the two other download tasks are
        	// also cancelled if running. UPLOAD does the same for its _lilinhome task.
        	task = fileDnloadTask;
        	cancelIfRunning(fileDnloadTask_lilinhome);
        	cancelIfRunning(fileDnloadTask_snapshot);
        } break;
        case UPLOAD:
        {
        	task = fileUploadTask;
        	cancelIfRunning(fileUploadTask_lilinhome);
        } break;
        default:
        {
            // do nothing
        } break;
    	}
    	
        // Only a RUNNING task is cancelled; a PENDING or FINISHED one is only logged. cancel(true)
        // requests an interrupt, which the Thread.interrupted checks in the doConnect methods can
        // see.
        if (task != null) {
        	if (task.getStatus() == AsyncTask.Status.PENDING) {
	    		Log.v(TAG, "######################UtilMyAsyncTask.Status.PENDING()");
	    	}
	    	if (task.getStatus() == AsyncTask.Status.RUNNING) {
	    		Log.v(TAG, "######################UtilMyAsyncTask.Status.RUNNING()");
	    		task.cancel(true);
	    	}
	    	if (task.getStatus() == AsyncTask.Status.FINISHED) {
	    		Log.v(TAG, "######################UtilMyAsyncTask.Status.FINISHED()");
	    	}
        }
    }
    
    /**
     * Null-safe. A task that was never started, or has already finished, is left alone.
     */
    private void cancelIfRunning(UtilMyAsyncTask task) {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }
    
    //public functions
    public void signup(String email, String password) {
    	// Registers an account. The flow is: set the mode, show the dialog, encrypt the email and
    	// password into the JSON, then hand off to preConnect. There is no act_tag, so the
    	// endpoint alone identifies the action.
    	Log.v(TAG, "######################signup()");
    	// The mode must be set before the dialog appears, so that a Cancel tap selects the right
    	// task and any failure uses the signup texts.
    	this.current_mode = MODE.SIGNUP;
    	
    	on_pdlog_on();
    	
    	final String url_str = "http://www.account-server.example/app_login_api/register.php";
    	JSONObject jobj = new JSONObject();
	    try {
			jobj.put("email", MyServerEncrypt(email));
			jobj.put("password", MyServerEncrypt(password));
		} catch (JSONException e) {
			e.printStackTrace();
			processMSG(MSG.ERROR.error_SIGNUP_JSON, null);
			// processMSG must run before processFail, because processFail only forwards what
			// processMSG stored in RETURN_MSG.
			processFail();
			return;
		}
    	
    	preConnect(url_str, jobj);     	
    }
    
    /**
     * Uses the same endpoint as login and differs only by the encrypted act_tag, so the server
     * tells the two apart by that field.
     */
    public void reset_password(String email, String password) {
    	Log.v(TAG, "######################reset_password()");
    	this.current_mode = MODE.RESET_PASSWORD;
    	
    	on_pdlog_on();
    	
    	final String url_str = "http://www.account-server.example/app_login_api/login.php";
  	    JSONObject jobj = new JSONObject();
  	    try {
  			jobj.put("email", MyServerEncrypt(email));
  			jobj.put("password", MyServerEncrypt(password));
  			jobj.put("act_tag", MyServerEncrypt("forgetpass"));
  		} catch (JSONException e) {
  			e.printStackTrace();
  			// The code here is the login one, but the mode is RESET_PASSWORD. With a null message,
  			// processMSG therefore produces the reset-password resource text with this code.
  			processMSG(MSG.ERROR.error_LOGIN_SERVER_RESPONSE, null);
  			processFail();
  			return;
  		}
  	  
  	    preConnect(url_str, jobj); 
    }
    
    /**
     * Same sequence as signup, sent to the login endpoint with act_tag "login". Success or failure
     * comes back through onLoginCallback.
     */
    public void login(String email, String password) {
    	Log.v(TAG, "######################login()");
    	this.current_mode = MODE.LOGIN;
    	
    	on_pdlog_on();
    	final String url_str = "http://www.account-server.example/app_login_api/login.php";
    	JSONObject jobj = new JSONObject();
	    try {
			jobj.put("email", MyServerEncrypt(email));
			jobj.put("password", MyServerEncrypt(password));
			jobj.put("act_tag", MyServerEncrypt("login"));
		} catch (JSONException e) {
			e.printStackTrace();
			processMSG(MSG.ERROR.error_LOGIN_SERVER_RESPONSE, null);
			processFail();
			return;
		}
	    
	    preConnect(url_str, jobj);   
    }
    
    /**
     * Backs up the fixed XML file. Its checksum is computed first, so a file that cannot be read
     * fails before any dialog-time network work begins. The JSON then goes through
     * preConnectFileUpload, which also checks that the file exists.
     */
    public void upload(String email, String password) {
    	Log.v(TAG, "######################upload()");
    	this.current_mode = MODE.UPLOAD;
    	
    	on_pdlog_on();
    	
    	final String url_str = "http://www.account-server.example/app_login_api/login.php";
    	String str_filename = "/sdcard/Download/mobile_camera.xml";
    	String str_md5;
    	try {
    		str_md5 = MyFileCheckSum(str_filename);
    		// MyFileCheckSum reports failure as null rather than by throwing. Turning null into an
    		// exception lets both failure kinds share one report path.
    		if (str_md5 == null) throw new Exception("checksum unavailable");
    	} catch (Exception e) {
    		e.printStackTrace();
    		processMSG(MSG.ERROR.error_UPLOAD_FILE_CHECKSUM, null);
    		processFail();
    		return;
    	}
    	
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("email", MyServerEncrypt(email));
			jobj.put("password", MyServerEncrypt(password));
			jobj.put("act_tag", MyServerEncrypt("fupload"));
			// Unlike the other fields, the checksum is sent as is, without MyServerEncrypt.
			jobj.put("file_md5", str_md5);
			jobj.put("device_id", MyServerEncrypt(Utility.getDeviceUniqueID(mContext)));
		} catch (JSONException e) {
			e.printStackTrace();
			processMSG(MSG.ERROR.error_UPLOAD_JSON, null);
			processFail();
			return;
		}
		
		// The JSON and the file are sent as two parts of one multipart POST by
		// doConnectFileUpload.
		preConnectFileUpload(url_str, jobj, str_filename);
    }
    
    /**
     * Upload to a separate HTTPS endpoint. It uses different keys ("pass", "uuid", "dname",
     * "type", "act"), fills uuid with the email and dname with the mac argument, and sends no
     * checksum.
     */
    public void upload_lilinhome(String email, String password, String mac, String type) {
    	Log.v(TAG, "######################upload_lilinhome()");
    	this.current_mode = MODE.UPLOAD;
    	
    	on_pdlog_on();
    	
    	final String url_str = "https://files.account-server.example/fileUpload/app";
    	String str_filename = "/sdcard/Download/mobile_camera.xml";
    	
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("email", MyServerEncrypt(email));
			jobj.put("pass", MyServerEncrypt(password));
			jobj.put("uuid", MyServerEncrypt(email));
			jobj.put("dname", MyServerEncrypt(mac));
			jobj.put("type", MyServerEncrypt(type));
			jobj.put("act", MyServerEncrypt("upload"));
		} catch (JSONException e) {
			e.printStackTrace();
			processMSG(MSG.ERROR.error_UPLOAD_JSON, null);
			processFail();
			return;
		}
		
		preConnectFileUpload_lilinhome(url_str, jobj, str_filename);
    }
    
    /**
     * Restores into /sdcard/Download/dn.xml. The reply is either the file, with its checksum in a
     * header, or a JSON status that preConnectFileDnload's task interprets.
     */
    public void download(String email, String password) {
    	Log.v(TAG, "######################download()");
    	this.current_mode = MODE.DOWNLOAD;
    	
    	on_pdlog_on();
    	
    	final String url_str = "http://www.account-server.example/app_login_api/login.php";
    	String str_filename = "/sdcard/Download/dn.xml";
    	
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("email", MyServerEncrypt(email));
			jobj.put("password", MyServerEncrypt(password));
			jobj.put("act_tag", MyServerEncrypt("fdownload"));
		} catch (JSONException e) {
			e.printStackTrace();
			processMSG(MSG.ERROR.error_DOWNLOAD_JSON, null);
			processFail();
			return;
		}
		preConnectFileDnload(url_str, jobj, str_filename);
    }
    
    /**
     * Download counterpart of upload_lilinhome, with the same keys and act set to "download". The
     * response is written to dn.xml without a checksum check.
     */
    public void download_lilinhome(String email, String password, String mac, String type) {
    	Log.v(TAG, "######################download_lilinhome()");
    	this.current_mode = MODE.DOWNLOAD;
    	
    	on_pdlog_on();
    	
    	final String url_str = "https://files.account-server.example/fileUpload/app";
    	String str_filename = "/sdcard/Download/dn.xml";
    	
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("email", MyServerEncrypt(email));
			jobj.put("pass", MyServerEncrypt(password));
			jobj.put("uuid", MyServerEncrypt(email));
			jobj.put("dname", MyServerEncrypt(mac));
			jobj.put("type", MyServerEncrypt(type));
			jobj.put("act", MyServerEncrypt("download"));
		} catch (JSONException e) {
			Log.v(TAG, "######################download_lilinhome() error_DOWNLOAD_JSON");
			e.printStackTrace();
			processMSG(MSG.ERROR.error_DOWNLOAD_JSON, null);
			processFail();
			return;
		}
		Log.v(TAG, "######################download_lilinhome() preConnectFileDnload_lilinhome");
		preConnectFileDnload_lilinhome(url_str, jobj, str_filename);
    }
    
    /**
     * Fetches an arbitrary HTTPS URL into the given file by GET, using the caller's email and
     * password as Basic credentials. No dialog is shown and no JSON is built, so null is passed in
     * its place.
     */
    public void download_snapshot(String email, String password, String json_url, String filename) {
    	Log.v(TAG, "######################download_snapshot()");
    	this.current_mode = MODE.DOWNLOAD;
    	
    	Log.v(TAG, "######################download_lilinhome() preConnectFileDnload_lilinhome");
    	preConnectFileDnload_snapshot(json_url, null, filename, email, password);
    }
    
    
    //private functions
    private String MyServerEncrypt(String str) {
        // Thin wrapper around the native Encrypt, applied to each outgoing JSON value except the
        // upload checksum.
        return Encrypt(str);
    }
    
    /**
     * Thin wrapper around the native Decrypt. Only the _lilinhome reply parsers use it, on the
     * "err" and "msg" fields.
     */
    private String MyServerDecrypt(String str) {
        return Decrypt(str);
    }
    
    /**
     * Returns the MD5 text from CheckSumFile, or null on any exception. Callers must therefore
     * treat null as failure. doConnectFileDnload compares its result against the header value.
     */
    public String MyFileCheckSum(String filename) {
        Log.v(TAG, "######################onclick_button_file_checksum()");
        try {
            String ret = CheckSumFile.getChecksum(filename, "MD5");
            Log.v(TAG, "######################checksum:" + ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Unlike the upload path, this does not check whether the file exists, because the file is
     * only the destination that the task will create or overwrite.
     */
    private void preConnectFileDnload(String url_str, JSONObject jobj, String filename) {
        File f = new File(filename);

            //Check connection
            ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active. Both that case and a
            // known but unconnected network fail at once with the connection text, without
            // starting a task.
            if (networkInfo != null && networkInfo.isConnected()) {
            	fileDnloadTask = new FileDnloadTask(url_str, jobj, f);
            	fileDnloadTask.executeContent();
            } else {
            	processMSG(MSG.ERROR.error_DOWNLOAD_NO_NETWORK_CONNECTION, mContext.getString(R.string.popmessage_cloud_error_connection));
            	processFail();
            }
    }
    
    /**
     * Sends the JSON as a multipart POST and handles two kinds of reply. If a Content-Disposition
     * header is present, the body is the file: it is saved to f and its MD5 must match the header.
     * Otherwise the body is a JSON status. It returns true only on a matching file or an
     * error-free JSON reply. Each false return has already called processMSG.
     */
    private boolean doConnectFileDnload(String url_str, JSONObject jobj, File f) {
        Log.v(TAG, "######################doConnectFileDnload()");
        Log.v(TAG, "URL_str:" + url_str);
        String jsonString;
        
        try {
            // Thread.interrupted clears the flag as it reads it. It is checked before opening the
            // connection and again after connect, so a cancel that arrives in between still ends
            // the step.
            if(Thread.interrupted()){
            	processMSG(MSG.ERROR.error_DOWNLOAD_THREAD_INTERRUPT, null);
            	return false;
            }
            
            String boundary =  "*****"; 
            DataOutputStream outputStream = null;
        
            URL url = new URL(url_str);
            // Stored in the shared field rather than a local, so that the Cancel button can
            // disconnect it from another thread.
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            
            connection.setRequestMethod("POST");
            
            connection.setRequestProperty("Connection", "Keep-Alive");
            // The boundary declared here must match the "--*****" lines written into the body
            // below.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary); //HTTPdefine for JSON
            connection.connect();              
            
            if(Thread.interrupted()){
            	processMSG(MSG.ERROR.error_DOWNLOAD_THREAD_INTERRUPT, null);
            	return false;
            }
            
            
            
            Log.v(TAG, "****** 1");
            
            outputStream = new DataOutputStream( connection.getOutputStream() );
            // The body holds a single part named "data" whose content is the JSON text. Each part
            // line ends in CRLF, as multipart framing requires.
            outputStream.writeBytes("--"+boundary+"\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"data\""+"\r\n");
            outputStream.writeBytes("\r\n");
            String josnstring = jobj.toString();
            outputStream.writeBytes(josnstring);
            outputStream.writeBytes("\r\n");    
            outputStream.flush(); 
            // Closing the output finishes the request body. Reading response headers after that
            // point triggers the server's reply.
            outputStream.close();
            Log.v(TAG, "****** 2 :" + josnstring);
            
            
            // Whether this header is present is the only signal that separates a file reply from a
            // JSON status reply.
            String disposition = connection.getHeaderField("Content-Disposition");   
            String contentType = connection.getContentType();   
            int contentLength = connection.getContentLength();                 
            
            Log.v(TAG, "****** disposition :" + disposition);
            Log.v(TAG, "****** contentType :" + contentType);
            Log.v(TAG, "****** contentLength :" + contentLength);
            
            if (disposition != null) {
                String fieldmd5str5 = "file_md5=";
                String pattern5 = "\";";
                // The value runs from just after the opening quote following "file_md5=" up to the
                // first '";' in the header. For example, in file_md5="ab12"; the start index lands
                // on the f, 9 + 1 characters are skipped, and md5s becomes ab12. If the markers
                // are not found in that order, md5s stays null.
                int start5 = disposition.indexOf(fieldmd5str5);
                int end5 = disposition.indexOf(pattern5);
                
                String md5s = null;
                if (start5 >= 0 && end5 >= 0 && end5 > start5) {
                    // skip the field name and the opening quote
                    md5s = disposition.substring(start5+fieldmd5str5.length()+1, end5);
                }
                
                Log.v(TAG, "****** md5_str :" + md5s);
                
                InputStream instream = connection.getInputStream();
                try {
                FileOutputStream fstream = new FileOutputStream(f);
                try {
                
                int size = 1024*4;
                byte[] buf = new byte[size];
                int len = instream.read(buf);
                // read returns -1 at end of stream, and with a 4096-byte buffer it returns a
                // positive count otherwise. The loop therefore copies the whole body in chunks of
                // at most 4 KiB.
                while (len > 0) {
                	fstream.write(buf, 0, len);
                	len = instream.read(buf);
                }
                } finally {
                fstream.close();
                }
                } finally {
                instream.close();
                }
                
                Log.v(TAG,"File downloaded");
                
                String filename = "/sdcard/Download/dn.xml";
                String str_md5_chk = null;
                // The checksum is computed on the fixed dn.xml path, which is the same file that
                // download passes in as f.
                str_md5_chk = MyFileCheckSum(filename);

                // The downloaded file is already on disk at this point. A mismatch only changes
                // the reported result to a checksum failure.
                if (!md5s.equals(str_md5_chk)){
                	processMSG(MSG.ERROR.error_DOWNLOAD_FILE_CHECKSUM, null);
                	return false;
                }
                
            } else {
            	Log.v(TAG, "****** 8");
                BufferedReader reader = null;       
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                
                // Only the first line of the reply is read, so a JSON status spread across several
                // lines is cut short.
                jsonString = reader.readLine();
                Log.v(TAG, "jsonString1:" + jsonString);
                reader.close();
                reader = null;
                
                Log.v(TAG, "jsonString: " + jsonString + "");
                
                // Keeps the text from the first '{' through the last '}', dropping anything around
                // it. For example, ok{"error":true,"error_msg":"x"}\n gives start 2 and end 31, so
                // the substring is the whole object. A null line from an empty body makes indexOf
                // throw, and the catch block handles it.
                String pattern = "{";
                int start = jsonString.indexOf(pattern);
                pattern = "}";
                int end = jsonString.lastIndexOf(pattern);
                if (start >= 0 && end >= 0 && end > start) {
                    //ReturnCode Error Msg Found
                	jsonString = jsonString.substring(start, end+1);
                } else {
                	processMSG(MSG.ERROR.error_DOWNLOAD_SERVER_JSON, mContext.getString(R.string.popmessage_cloud_error_server));
                    return false;
                }
                
                
                JSONObject jsonobj = null;
				jsonobj = new JSONObject(jsonString);
				// getBoolean and getString throw when a key is missing or has the wrong type. That
				// exception is reported as a connection exception, not as a server error.
				Boolean isErrorR = jsonobj.getBoolean("error");
				Log.v(TAG, "Error:" + isErrorR);
				if (isErrorR) {
					//error
					String error_msgR = jsonobj.getString("error_msg");
					Log.v(TAG, "Error_msg:" + error_msgR);
					processMSG(MSG.ERROR.error_DOWNLOAD_SERVER_RESPONSE, error_msgR);
					return false;
				} else {
					//ok
					String error_msgR = jsonobj.getString("error_msg");
					String fm5 = jsonobj.getString("file_md5");
					Log.v(TAG, "Error_msg:" + error_msgR);
					Log.v(TAG, "file_md5:" + fm5);
				}
            }
        } catch (Exception ex) {
            // Exception handling
            Log.v(TAG, "Exception Error:" + ex.getMessage());
            // Any I/O, parsing or cast failure ends here, and the message shown is the generic
            // connection text.
            processMSG(MSG.ERROR.error_DOWNLOAD_CONNECTION_EXCEPTION, mContext.getString(R.string.popmessage_cloud_error_connection));
            return false;
        } finally {
        	// Runs on every exit path, including the early returns, so the shared field never
        	// keeps a finished connection for on_task_cancel to disconnect later.
        	if (connection != null) {
        		connection.disconnect();
            	connection = null;
        	}
        	
        }
        
        return true;
    }
    
    /**
     * The file must exist before a task starts. A missing file or no active network fails
     * immediately, without any background work.
     */
    private void preConnectFileUpload(String url_str, JSONObject jobj, String filename) {
		File f = new File(filename);
		if(!f.exists()){
			processMSG(MSG.ERROR.error_UPLOAD_FILE_NOT_EXIST, null);
			processFail();
			return;
		} else {
			ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	
			if (networkInfo != null && networkInfo.isConnected()) {
				fileUploadTask = new FileUploadTask(url_str, jobj, f);
				fileUploadTask.executeContent();
			} else {
				processMSG(MSG.ERROR.error_UPLOAD_NO_NETWORK_CONNECTION, mContext.getString(R.string.popmessage_cloud_error_connection));	
        	processFail();
			}
		}
	}
    
    /**
     * Sends a multipart POST with the JSON part followed by the file part, then reads one line of
     * reply as a JSON status with "error" and "error_msg". It returns true only when error is
     * false.
     */
    private boolean doConnectFileUpload(String url_str, JSONObject jobj, File f) {
        Log.v(TAG, "######################doConnectFileUpload()");
        Log.v(TAG, "URL_str:" + url_str);
        
        String jsonString;
        
	    try {
	        if(Thread.interrupted()){
	        	processMSG(MSG.ERROR.error_UPLOAD_THREAD_INTERRUPT, null);
            	return false;
	        }
	        
	        String boundary =  "*****"; 
	        DataOutputStream outputStream = null;
	        int bytesRead, bufferSize;
	        byte[] buffer;
	        // The read buffer is capped at 1 MiB, whatever the file size.
	        int maxBufferSize = 1*1024*1024; 
	        
	        FileInputStream fileInputStream = null;
	
	        URL url = new URL(url_str);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoOutput(true);
	        connection.setDoInput(true);
	        connection.setUseCaches(false);
	
	        connection.setRequestMethod("POST");
	
	        connection.setRequestProperty("Connection", "Keep-Alive");
	        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary); //HTTPdefine for JSON
	        connection.setRequestProperty("uploadedfile", "/sdcard/Download/mobile_camera.xml"); //HTTPdefine for FILE	
	        connection.connect();             
	
	        Log.v(TAG, "****** 1");                
	        outputStream = new DataOutputStream( connection.getOutputStream() );
	        outputStream.writeBytes("--"+boundary+"\r\n");
	        outputStream.writeBytes("Content-Disposition: form-data; name=\"data\""+"\r\n");
	        outputStream.writeBytes("\r\n");
	        String josnstring = jobj.toString();
	        outputStream.writeBytes(josnstring);
	        outputStream.writeBytes("\r\n");
	        Log.v(TAG, "****** 2 :" + josnstring);
	
	        outputStream.writeBytes("--"+boundary+"\r\n");
	        // The second part carries the raw file bytes under the field name "uploadedfile", with
	        // the fixed path as its filename.
	        outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"/sdcard/Download/mobile_camera.xml\"" +"\r\n");
	        outputStream.writeBytes("\r\n"); 
	
	        fileInputStream = new FileInputStream(f);
	        try {
	
	        Log.v(TAG, "****** 3");    
	        // The buffer is sized from available() when it is first created and then reused. For a
	        // 300 KiB file it is 307200 bytes, filled in one read. The next available() is 0, so
	        // read is asked for 0 bytes and returns 0, which ends the loop. A 3 MiB file takes
	        // three 1 MiB reads.
	        bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
	        buffer = new byte[bufferSize];       
	        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	                      
	        while (bytesRead > 0)
	        {
	        	outputStream.write(buffer, 0, bytesRead);
	        	bufferSize = Math.min(fileInputStream.available(), maxBufferSize);                
	        	bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	                   
	        }
	        
	        outputStream.writeBytes("\r\n");
	        // A CRLF ends the file bytes, and the boundary followed by "--" closes the multipart
	        // body.
	        outputStream.writeBytes("--"+boundary+"--"+"\r\n");
	
	        } finally {
	        // The file is closed even if writing to the connection throws, and the exception still
	        // reaches the outer catch block.
	        fileInputStream.close();
	        }
	
	        Log.v(TAG, "****** 6");                     
	        outputStream.flush(); 
	        Log.v(TAG, "****** 7");

	        outputStream.close();
	        outputStream = null;

	        Log.v(TAG, "****** 8");
	        BufferedReader reader = null;       
	        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
	
	        // As in the download path, only the first line is parsed, and it is trimmed to its
	        // outer braces before being decoded.
	        jsonString = reader.readLine();
	        Log.v(TAG, "jsonString1:" + jsonString);
	        reader.close();
	        reader = null;
	
	        Log.v(TAG, "jsonString: " + jsonString + "");
	
	        String pattern = "{";
	        int start = jsonString.indexOf(pattern);
	        pattern = "}";
	        int end = jsonString.lastIndexOf(pattern);
	        if (start >= 0 && end >= 0 && end > start) {
	            //ReturnCode Error Msg Found
	        	jsonString = jsonString.substring(start, end+1);
	        } else {
	        	processMSG(MSG.ERROR.error_UPLOAD_SERVER_JSON, mContext.getString(R.string.popmessage_cloud_error_server));
	            return false;
	        }
	        
	        
	        JSONObject jsonobj = null;
        	jsonobj = new JSONObject(jsonString);
        	Boolean isErrorR = jsonobj.getBoolean("error");
        	String error_msgR = jsonobj.getString("error_msg");
        	Log.v(TAG, "Error:" + isErrorR);
        	Log.v(TAG, "Error_msg:" + error_msgR);
        	// A true error value reports the server's error_msg. A false value means success. A
        	// missing key throws and is caught as a connection exception.
        	if (isErrorR) {
        		processMSG(MSG.ERROR.error_UPLOAD_SERVER_RESPONSE, error_msgR);
        		return false;
        	} else {
        		Log.v(TAG, "Error ok:" + isErrorR);
        		return true;
        	}
        } catch (Exception ex) {
        	// Exception handling
        	Log.v(TAG, "Exception Error:" + ex.getMessage());
        	processMSG(MSG.ERROR.error_UPLOAD_CONNECTION_EXCEPTION, mContext.getString(R.string.popmessage_cloud_error_connection));
        	return false;
        } finally {
        	if (connection != null) {
        		connection.disconnect();
            	connection = null;
        	}
        }
    }
    
    /**
     * Same early network check as preConnectFileDnload, but it starts the _lilinhome task, so
     * cancelling goes through cancelIfRunning.
     */
    private void preConnectFileDnload_lilinhome(String url_str, JSONObject jobj, String filename) {
		Log.v(TAG, "######################preConnectFileDnload_lilinhome() ");		
    	File f = new File(filename);

            //Check connection
            ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
            	Log.v(TAG, "######################preConnectFileDnload_lilinhome() ok");
            	fileDnloadTask_lilinhome = new FileDnloadTask_lilinhome(url_str, jobj, f);
            	fileDnloadTask_lilinhome.executeContent();
            } else {
            	Log.v(TAG, "######################preConnectFileDnload_lilinhome() processFail");
            	processMSG(MSG.ERROR.error_DOWNLOAD_NO_NETWORK_CONNECTION, mContext.getString(R.string.popmessage_cloud_error_connection));
            	processFail();
            }
    }
    
    /**
     * Posts the JSON part to the HTTPS endpoint with a fixed Basic Authorization header. A reply
     * with Content-Disposition is saved to f and counts as success without a checksum. Otherwise
     * the JSON status is read in one of two formats.
     */
    private boolean doConnectFileDnload_lilinhome(String url_str, JSONObject jobj, File f) {
        Log.v(TAG, "############****** 8##########doConnectFileDnload_lilinhome()");
        Log.v(TAG, "URL_str:" + url_str);
        String jsonString;
        
        try {
            if(Thread.interrupted()){
            	processMSG(MSG.ERROR.error_DOWNLOAD_THREAD_INTERRUPT, null);
            	return false;
            }
            
            String boundary =  "*****"; 
            DataOutputStream outputStream = null;
        
            URL url = new URL(url_str);
            // The cast fails for a non-HTTPS URL. The resulting ClassCastException is caught below
            // and reported as a connection exception.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            
            String userpass = "YOUR_USERNAME" + ":" + "YOUR_PASSWORD";
            // Base64.NO_WRAP keeps the encoded credentials on one line, so no newline ends up
            // inside the header value.
            String basicAuth = "Basic " + new String(Base64.encode(userpass.getBytes(), Base64.NO_WRAP));
            connection.setRequestProperty ("Authorization", basicAuth);
            connection.setRequestMethod("POST");
            
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary); //HTTPdefine for JSON
            connection.connect();              
            
            if(Thread.interrupted()){
            	processMSG(MSG.ERROR.error_DOWNLOAD_THREAD_INTERRUPT, null);
            	return false;
            }
            
            
            
            Log.v(TAG, "****** 1");
            
            outputStream = new DataOutputStream( connection.getOutputStream() );
            outputStream.writeBytes("--"+boundary+"\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"data\""+"\r\n");
            outputStream.writeBytes("\r\n");
            String josnstring = jobj.toString();
            outputStream.writeBytes(josnstring);
            outputStream.writeBytes("\r\n");    
            outputStream.flush(); 
            outputStream.close();
            Log.v(TAG, "****** 2 :" + josnstring);
            
            
            String disposition = connection.getHeaderField("Content-Disposition");   
            String contentType = connection.getContentType();   
            int contentLength = connection.getContentLength();                 
            
            Log.v(TAG, "****** disposition :" + disposition);
            Log.v(TAG, "****** contentType :" + contentType);
            Log.v(TAG, "****** contentLength :" + contentLength);
            
            // Any Content-Disposition header at all, whatever its content, is taken to mean that
            // the body is the file.
            if (disposition != null) {
                Log.v(TAG, "######### doConnectFileDnload_lilinhome download");
                InputStream instream = connection.getInputStream();
                try {
                FileOutputStream fstream = new FileOutputStream(f);
                try {
                
                int size = 1024*4;
                byte[] buf = new byte[size];
                int len = instream.read(buf);
                while (len > 0) {
                	fstream.write(buf, 0, len);
                	len = instream.read(buf);
                }
                } finally {
                fstream.close();
                }
                } finally {
                instream.close();
                }
                
                Log.v(TAG,"File downloaded");
                
                return true;
            } else {
            	Log.v(TAG, "****** 8");
                BufferedReader reader = null;       
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                
                jsonString = reader.readLine();
                Log.v(TAG, "jsonString1:" + jsonString);
                reader.close();
                reader = null;
                
                Log.v(TAG, "jsonString: " + jsonString + "");
                
                String pattern = "{";
                int start = jsonString.indexOf(pattern);
                pattern = "}";
                int end = jsonString.lastIndexOf(pattern);
                if (start >= 0 && end >= 0 && end > start) {
                    //ReturnCode Error Msg Found
                	jsonString = jsonString.substring(start, end+1);
                } else {
                	processMSG(MSG.ERROR.error_DOWNLOAD_SERVER_JSON, mContext.getString(R.string.popmessage_cloud_error_server));
                    return false;
                }
                
                
                JSONObject jsonobj = null;
				jsonobj = new JSONObject(jsonString);
				
				Log.v(TAG, "###### doConnectFileDnload_lilinhome test ");
				
				// JSONObject.isNull is true both for a missing key and for a JSON null. The plain
				// "error" format is tried first, and "err" is tried only when "error" is absent.
				if (!jsonobj.isNull("error")) {
					Log.v(TAG, "###### doConnectFileDnload_lilinhome test 1");
					Boolean isErrorR = jsonobj.getBoolean("error");
					String error_msgR = jsonobj.getString("error_msg");
					Log.v(TAG, "Error:" + isErrorR);
					Log.v(TAG, "Error_msg:" + error_msgR);
					
					if (isErrorR) {
						processMSG(MSG.ERROR.error_DOWNLOAD_SERVER_RESPONSE, error_msgR);
						return false;
					} else {
			        	Log.v(TAG, "Error ok:" + isErrorR);
			        	return true;
			        }
				}
				
				// the server may instead answer with encrypted "err"/"msg" fields
				if (!jsonobj.isNull("err")) {
					Log.v(TAG, "###### doConnectFileDnload_lilinhome test 2");
					String errR = MyServerDecrypt(jsonobj.getString("err"));
					String error_msgR =  MyServerDecrypt(jsonobj.getString("msg"));
					Log.v(TAG, "Err:" + errR);
					Log.v(TAG, "Err_msg:" + error_msgR);
					// The decrypted err text is parsed as an integer. A value of 1 means failure,
					// and any other number means success. Text that is not a number throws
					// NumberFormatException, which is caught as a connection exception.
					if (Integer.valueOf(errR) == 1) {
						processMSG(MSG.ERROR.error_DOWNLOAD_SERVER_RESPONSE, MyServerDecrypt(jsonobj.getString("msg")));
						return false;
					} else {
			        	Log.v(TAG, "Error ok:" + errR);
			        	return true;
			        }  
				}
				
				Log.v(TAG, "###### doConnectFileDnload_lilinhome test 3");
				Log.v(TAG, "NO error json");
				// A reply that has neither "error" nor "err" is treated as success.
				return true;
            }
        } catch (Exception ex) {
            // Exception handling
            Log.v(TAG, "Exception Error:" + ex.getMessage());
            processMSG(MSG.ERROR.error_DOWNLOAD_CONNECTION_EXCEPTION, mContext.getString(R.string.popmessage_cloud_error_connection));
            return false;
        } finally {
        	if (connection != null) {
        		connection.disconnect();
            	connection = null;
        	}
        	
        }
    }
    
    /**
     * Same checks as preConnectFileUpload, but the task started is FileUploadTask_lilinhome.
     */
    private void preConnectFileUpload_lilinhome(String url_str, JSONObject jobj, String filename) {
		File f = new File(filename);
		if(!f.exists()){
			processMSG(MSG.ERROR.error_UPLOAD_FILE_NOT_EXIST, null);
			processFail();
			return;
		} else {
			ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	
			if (networkInfo != null && networkInfo.isConnected()) {
				fileUploadTask_lilinhome = new FileUploadTask_lilinhome(url_str, jobj, f);
				fileUploadTask_lilinhome.executeContent();
			} else {
				processMSG(MSG.ERROR.error_UPLOAD_NO_NETWORK_CONNECTION, mContext.getString(R.string.popmessage_cloud_error_connection));	
	        	processFail();
			}
		}
	}
    
    /**
     * Same two-part upload as doConnectFileUpload, but sent over HTTPS with the fixed Basic
     * Authorization header and with the file part named "file". The reply is read with the same
     * two JSON formats as doConnectFileDnload_lilinhome.
     */
    private boolean doConnectFileUpload_lilinhome(String url_str, JSONObject jobj, File f) {
        Log.v(TAG, "######################doConnectFileUpload_lilinhome()");
        Log.v(TAG, "URL_str:" + url_str);
        
        String jsonString;
        
	    try {
	        if(Thread.interrupted()){
	        	processMSG(MSG.ERROR.error_UPLOAD_THREAD_INTERRUPT, null);
            	return false;
	        }
	        
	        String boundary =  "*****"; 
	        DataOutputStream outputStream = null;
	        int bytesRead, bufferSize;
	        byte[] buffer;
	        int maxBufferSize = 1*1024*1024; 
	        
	        FileInputStream fileInputStream = null;
	
	        URL url = new URL(url_str);
	        connection = (HttpsURLConnection) url.openConnection();
	        connection.setDoOutput(true);
	        connection.setDoInput(true);
	        connection.setUseCaches(false);
	        String userpass = "YOUR_USERNAME" + ":" + "YOUR_PASSWORD";
            String basicAuth = "Basic " + new String(Base64.encode(userpass.getBytes(), Base64.NO_WRAP));
            connection.setRequestProperty ("Authorization", basicAuth);
	        connection.setRequestMethod("POST");
	
	        connection.setRequestProperty("Connection", "Keep-Alive");
	        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary); //HTTPdefine for JSON
	        connection.setRequestProperty("file", "/sdcard/Download/mobile_camera.xml"); //HTTPdefine for FILE	
	        connection.connect();             
	
	        Log.v(TAG, "****** 1");                
	        outputStream = new DataOutputStream( connection.getOutputStream() );
	        outputStream.writeBytes("--"+boundary+"\r\n");
	        outputStream.writeBytes("Content-Disposition: form-data; name=\"data\""+"\r\n");
	        outputStream.writeBytes("\r\n");
	        String josnstring = jobj.toString();
	        outputStream.writeBytes(josnstring);
	        outputStream.writeBytes("\r\n");
	        Log.v(TAG, "****** 2 :" + josnstring);
	
	        outputStream.writeBytes("--"+boundary+"\r\n");
	        outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"/sdcard/Download/mobile_camera.xml\"" +"\r\n");
	        outputStream.writeBytes("\r\n"); 
	
	        fileInputStream = new FileInputStream(f);
	        try {
	
	        Log.v(TAG, "****** 3");    
	        // Buffer sizing follows the same rule as in doConnectFileUpload: the smaller of
	        // available() and 1 MiB, with the loop ending when a read of 0 bytes returns 0.
	        bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
	        buffer = new byte[bufferSize];       
	        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	                      
	        while (bytesRead > 0)
	        {
	        	outputStream.write(buffer, 0, bytesRead);
	        	bufferSize = Math.min(fileInputStream.available(), maxBufferSize);                
	        	bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	                   
	        }
	        
	        outputStream.writeBytes("\r\n");
	        outputStream.writeBytes("--"+boundary+"--"+"\r\n");
	
	        } finally {
	        fileInputStream.close();
	        }
	
	        Log.v(TAG, "****** 6");                     
	        outputStream.flush(); 
	        Log.v(TAG, "****** 7");

	        outputStream.close();
	        outputStream = null;

	        Log.v(TAG, "****** 8");
	        BufferedReader reader = null;       
	        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
	
	        jsonString = reader.readLine();
	        Log.v(TAG, "jsonString1:" + jsonString);
	        reader.close();
	        reader = null;
	
	        Log.v(TAG, "jsonString: " + jsonString + "");
	
	        String pattern = "{";
	        int start = jsonString.indexOf(pattern);
	        pattern = "}";
	        int end = jsonString.lastIndexOf(pattern);
	        if (start >= 0 && end >= 0 && end > start) {
	            //ReturnCode Error Msg Found
	        	jsonString = jsonString.substring(start, end+1);
	        } else {
	        	processMSG(MSG.ERROR.error_UPLOAD_SERVER_JSON, mContext.getString(R.string.popmessage_cloud_error_server));
	            return false;
	        }
	        
	        
	        JSONObject jsonobj = null;
        	jsonobj = new JSONObject(jsonString);
        	
        	// If "error" is present it decides the outcome. If it is absent, the encrypted "err"
        	// and "msg" pair is checked. If neither is present, the upload counts as successful.
        	if (!jsonobj.isNull("error")) {
				Boolean isErrorR = jsonobj.getBoolean("error");
				String error_msgR = jsonobj.getString("error_msg");
				Log.v(TAG, "Error:" + isErrorR);
				Log.v(TAG, "Error_msg:" + error_msgR);
				if (isErrorR) {
					//error
					processMSG(MSG.ERROR.error_UPLOAD_SERVER_RESPONSE, error_msgR);
					return false;
				} else {
		        	Log.v(TAG, "Error ok:" + isErrorR);
		        	return true;
		        }
			}
			
			// the server may instead answer with encrypted "err"/"msg" fields
			if (!jsonobj.isNull("err")) {
				String errR = MyServerDecrypt(jsonobj.getString("err"));
				String error_msgR =  MyServerDecrypt(jsonobj.getString("msg"));
				Log.v(TAG, "Err:" + errR);
				Log.v(TAG, "Err_msg:" + error_msgR);
				// Only an err value of 1 is a rejection, and its decrypted msg becomes the server
				// text in the upload failure message.
				if (Integer.valueOf(errR) == 1) {
					processMSG(MSG.ERROR.error_UPLOAD_SERVER_RESPONSE, MyServerDecrypt(jsonobj.getString("msg")));
					return false;
				} else {
		        	Log.v(TAG, "Error ok:" + errR);
		        	return true;
		        }  
			}
			
			Log.v(TAG, "NO error json");
			return true;
        } catch (Exception ex) {
        	// Exception handling
        	Log.v(TAG, "Exception Error:" + ex.getMessage());
        	processMSG(MSG.ERROR.error_UPLOAD_CONNECTION_EXCEPTION, mContext.getString(R.string.popmessage_cloud_error_connection));
        	return false;
        } finally {
        	if (connection != null) {
        		connection.disconnect();
            	connection = null;
        	}
        }
    }
    
    /**
     * Unlike the other download starts, the task carries the caller's username and password. The
     * null JSON is passed through unused.
     */
    private void preConnectFileDnload_snapshot(String url_str, JSONObject jobj, String filename, String username, String password) {
		Log.v(TAG, "######################preConnectFileDnload_snapshot() ");		
    	File f = new File(filename);

            //Check connection
            ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
            	Log.v(TAG, "######################preConnectFileDnload_snapshot() ok");
            	fileDnloadTask_snapshot = new FileDnloadTask_snapshot(url_str, jobj, f, username, password);
            	fileDnloadTask_snapshot.executeContent();
            } else {
            	Log.v(TAG, "######################preConnectFileDnload_lilinhome() processFail");
            	processMSG(MSG.ERROR.error_DOWNLOAD_NO_NETWORK_CONNECTION, mContext.getString(R.string.popmessage_cloud_error_connection));
            	processFail();
            }
    }
    
    /**
     * Performs a GET with Basic credentials built from the caller's username and password, and
     * writes whatever body arrives to f. It does not inspect the reply's content. It returns true
     * once the copy finishes, and false with a connection message on any exception.
     */
    private boolean doConnectFileDnload_snapshot(String url_str, JSONObject jobj, File f, String username, String password) {
        Log.v(TAG, "############****** 8##########doConnectFileDnload_snapshot()");
        Log.v(TAG, "URL_str:" + url_str);
        
        try {
            if(Thread.interrupted()){
            	processMSG(MSG.ERROR.error_DOWNLOAD_THREAD_INTERRUPT, null);
            	return false;
            }
            
            String boundary =  "*****"; 
            
            URL url = new URL(url_str);
            connection = (HttpsURLConnection) url.openConnection();
	        // setDoOutput is not called and nothing is written, so this request has no body
	        // despite the multipart Content-Type header.
	        connection.setDoInput(true);
	        connection.setUseCaches(false);
	        // The credentials are joined as "username:password", then Base64-encoded without line
	        // wrapping into the Authorization header.
	        String userpass = username + ":" + password;
            String basicAuth = "Basic " + new String(Base64.encode(userpass.getBytes(), Base64.NO_WRAP));
            connection.setRequestProperty ("Authorization", basicAuth);
	        connection.setRequestMethod("GET");	
	        connection.setRequestProperty("Connection", "Keep-Alive");
	        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary); //HTTPdefine for JSON
	        connection.connect(); 
	          
            
            if(Thread.interrupted()){
            	processMSG(MSG.ERROR.error_DOWNLOAD_THREAD_INTERRUPT, null);
            	return false;
            }
            
            
            
            Log.v(TAG, "****** 1");
            
            // These response headers are only logged. Unlike the other download paths, the
            // snapshot is saved regardless of Content-Disposition.
            String disposition = connection.getHeaderField("Content-Disposition");   
            String contentType = connection.getContentType();   
            int contentLength = connection.getContentLength();                 
            
            Log.v(TAG, "****** disposition :" + disposition);
            Log.v(TAG, "****** contentType :" + contentType);
            Log.v(TAG, "****** contentLength :" + contentLength);
            
            
            Log.v(TAG, "######### doConnectFileDnload_snapshot download");
                // For an HTTP error status, HttpURLConnection.getInputStream throws. The catch
                // block then reports a connection exception, and nothing is written to f.
                InputStream instream = connection.getInputStream();
                try {
                FileOutputStream fstream = new FileOutputStream(f);
                try {
                
                int size = 1024*4;
                byte[] buf = new byte[size];
                int len = instream.read(buf);
                while (len > 0) {
                	fstream.write(buf, 0, len);
                	len = instream.read(buf);
                }
                } finally {
                fstream.close();
                }
                } finally {
                instream.close();
                }
                
                Log.v(TAG,"File downloaded");
        } catch (Exception ex) {
            // Exception handling
            Log.v(TAG, "Exception Error:" + ex.getMessage());
            processMSG(MSG.ERROR.error_DOWNLOAD_CONNECTION_EXCEPTION, mContext.getString(R.string.popmessage_cloud_error_connection));
            return false;
        } finally {
        	if (connection != null) {
        		connection.disconnect();
            	connection = null;
        	}
        	
        }
        
        return true;
    }
    
    /**
     * Shared launcher for signup, login and password reset. The response is handled by
     * DownloadWebpageTask, which reports through processOK or processFail under the current mode.
     */
    private void preConnect(String url_str, JSONObject jobj) {
        Log.v(TAG, "preConnect url:()" + url_str);
        
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        
        if (networkInfo != null && networkInfo.isConnected()) {
        	downloadWebpageTask = new DownloadWebpageTask(url_str, jobj);
        	downloadWebpageTask.executeContent();
        } else {
        	processMSG(MSG.ERROR.error_NO_NETWORK_CONNECTION, mContext.getString(R.string.popmessage_cloud_error_connection));	
        	processFail();
        }
    }
    
    /**
     * Posts the JSON as a single multipart part and reads the first reply line as a JSON status.
     * It returns true when "error" is false. Otherwise it stores a message through processMSG with
     * error_SERVER_JSON, error_SERVER_RESPONSE or error_CONNECTION_EXCEPTION, and returns false.
     */
    private boolean doConnect(String url_str, JSONObject jobj) {
        Log.v(TAG, "######################doConnect()");
        Log.v(TAG, "URL_str:" + url_str);
        String jsonString;
        
        try {
		    if(Thread.interrupted()){
		    	processMSG(MSG.ERROR.error_THREAD_INTERRUPT, null);
            	return false;
		    }
		    
		    URL url = new URL(url_str);
		    connection = (HttpURLConnection) url.openConnection();
		    // Of all the requests here, only this one sets timeouts: 10 seconds each for
		    // connecting and reading.
		    connection.setReadTimeout(10000 /* milliseconds */);
		    connection.setConnectTimeout(10000 /* milliseconds */);
		    // No method is set explicitly. With doOutput enabled, HttpURLConnection switches to
		    // POST when the output stream is requested.
		    connection.setDoOutput(true);
		    connection.setDoInput(true);
		    connection.setUseCaches(false);
		
		    connection.setRequestProperty("Connection", "Keep-Alive");
		    String boundary =  "*****"; 
		    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary);
		    connection.connect();              
		
		    Log.v(TAG, "****** 1");
		    DataOutputStream outputStream = null;
		    outputStream = new DataOutputStream( connection.getOutputStream() );
		    outputStream.writeBytes("--"+boundary+"\r\n");
		    outputStream.writeBytes("Content-Disposition: form-data; name=\"data\""+"\r\n");
		    outputStream.writeBytes("\r\n");
		    String josnstring = jobj.toString();
		    outputStream.writeBytes(josnstring);
		    outputStream.writeBytes("\r\n");
		    // The body ends with an opening-style boundary line and not the "--" closing form used
		    // in the upload paths.
		    outputStream.writeBytes("--"+boundary+"\r\n");
		    Log.v(TAG, "json object :" + josnstring);
		                 
		    outputStream.flush();                
		    outputStream.close();
		    outputStream = null;
		
            BufferedReader reader = null;       
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            jsonString = reader.readLine();
            Log.v(TAG, "jsonString1:" + jsonString);
            reader.close();
            reader = null;
            
            Log.v(TAG, "jsonString: " + jsonString + "");
            
            String pattern = "{";
            int start = jsonString.indexOf(pattern);
            pattern = "}";
            int end = jsonString.lastIndexOf(pattern);
            if (start >= 0 && end >= 0 && end > start) {
                //ReturnCode Error Msg Found
            	jsonString = jsonString.substring(start, end+1);
            } else {
            	processMSG(MSG.ERROR.error_SERVER_JSON, mContext.getString(R.string.popmessage_cloud_error_server));
                return false;
            }

            
            JSONObject jsonobj = null;
            jsonobj = new JSONObject(jsonString);
            // A missing "error" or "error_msg" key throws. That exception is reported as a
            // connection exception with no text, so processMSG falls back to the mode's resource
            // string.
            Boolean isErrorR = jsonobj.getBoolean("error");
            String error_msgR = jsonobj.getString("error_msg");
            Log.v(TAG, "Error:" + isErrorR);
            Log.v(TAG, "Error_msg:" + error_msgR);
            if (isErrorR) {
                processMSG(MSG.ERROR.error_SERVER_RESPONSE, error_msgR);
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
        	// Exception handling
        	Log.v(TAG, "Exception Error:" + ex.getMessage());
        	// A null message makes processMSG use the current mode's generic resource string with
        	// this code.
        	processMSG(MSG.ERROR.error_CONNECTION_EXCEPTION, null);
        	return false;
        } finally {
        	if (connection != null) {
        		connection.disconnect();
            	connection = null;
        	}
        }
    }
    
    //Private Task
    private class DownloadWebpageTask extends UtilMyAsyncTask<Void, Void, Boolean> {  
        /**
         * Background task for signup, login and reset password. doInBackground runs doConnect, and
         * onPostExecute maps the boolean result to processOK or processFail.
         */
        String url;
        JSONObject jobj;
        
        public DownloadWebpageTask(String url_str, JSONObject jobj) {
        	this.url = url_str;
        	this.jobj = jobj;
        }
    	
    	@Override
        protected Boolean doInBackground(Void... dummy) {
    		return doConnect(url, jobj);
    	}
    	
    	@Override
        protected void onPostExecute(Boolean result) {
        	Log.v(TAG, "######################onPostExecute()" + "result:" + result);
            // doConnect returns a primitive boolean, so the boxed result is never null here and
            // the comparison is safe.
            if (result == true) {
            	processOK();
            } else {
            	processFail();
            }
        }
    	
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		Log.v(TAG, "DownloadWebpageTask onCancelled()");
    	}
    }
    
    /**
     * Runs doConnectFileUpload with the file and JSON captured at construction. It reports through
     * processOK or processFail, which use the UPLOAD callback.
     */
    private class FileUploadTask extends UtilMyAsyncTask<Void, Void, Boolean> {  
        String url;
        JSONObject jobj;
        File f;
        
        public FileUploadTask(String url_str, JSONObject jobj, File f) {
        	this.url = url_str;
        	this.jobj = jobj;
        	this.f = f;
        }
    	
    	@Override
        protected Boolean doInBackground(Void... dummy) {
    		return doConnectFileUpload(url, jobj, f);
    	}
    	
    	@Override
        protected void onPostExecute(Boolean result) {
        	if (result == true) {
                //OK
            	processOK();
            } else {
            	processFail();
            }
        }
    	
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		Log.v(TAG, "FileUploadTask onCancelled()");
    	}
    }
    
    /**
     * Same pattern as FileUploadTask but runs doConnectFileUpload_lilinhome. on_task_cancel
     * reaches it through cancelIfRunning.
     */
    private class FileUploadTask_lilinhome extends UtilMyAsyncTask<Void, Void, Boolean> {  
        String url;
        JSONObject jobj;
        File f;
        
        public FileUploadTask_lilinhome(String url_str, JSONObject jobj, File f) {
        	this.url = url_str;
        	this.jobj = jobj;
        	this.f = f;
        }
    	
    	@Override
        protected Boolean doInBackground(Void... dummy) {
    		return doConnectFileUpload_lilinhome(url, jobj, f);
    	}
    	
    	@Override
        protected void onPostExecute(Boolean result) {
        	if (result == true) {
                //OK
            	processOK();
            } else {
            	processFail();
            }
        }
    	
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		Log.v(TAG, "FileUploadTask onCancelled()");
    	}
    }
    
    /**
     * Runs doConnectFileDnload. A true result means either a checksum-verified file or an
     * error-free JSON reply.
     */
    private class FileDnloadTask extends UtilMyAsyncTask<Void, Void, Boolean> {  
        String url;
        JSONObject jobj;
        File f;
        
        public FileDnloadTask(String url_str, JSONObject jobj, File f) {
        	this.url = url_str;
        	this.jobj = jobj;
        	this.f = f;
        }
    	
    	@Override
        protected Boolean doInBackground(Void... dummy) {
    		return doConnectFileDnload(url, jobj, f);
    	}
    	
    	@Override
        protected void onPostExecute(Boolean result) {
        	if (result == true) {
                //OK
            	processOK();
            } else {
            	processFail();
            }
        }
    	
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		Log.v(TAG, "FileDnloadTask onCancelled()");
    	}
    }
    
    /**
     * Runs doConnectFileDnload_lilinhome and reports through the DOWNLOAD callbacks.
     */
    private class FileDnloadTask_lilinhome extends UtilMyAsyncTask<Void, Void, Boolean> {  
        String url;
        JSONObject jobj;
        File f;
        
        public FileDnloadTask_lilinhome(String url_str, JSONObject jobj, File f) {
        	this.url = url_str;
        	this.jobj = jobj;
        	this.f = f;
        }
    	
    	@Override
        protected Boolean doInBackground(Void... dummy) {
    		return doConnectFileDnload_lilinhome(url, jobj, f);
    	}
    	
    	@Override
        protected void onPostExecute(Boolean result) {
        	if (result == true) {
                //OK
            	processOK();
            } else {
            	processFail();
            }
        }
    	
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		Log.v(TAG, "FileDnloadTask onCancelled()");
    	}
    }
    
    /**
     * Also keeps the Basic credentials, which doConnectFileDnload_snapshot puts into the
     * Authorization header. The JSON field is carried but not used.
     */
    private class FileDnloadTask_snapshot extends UtilMyAsyncTask<Void, Void, Boolean> {  
        String url;
        JSONObject jobj;
        File f;
        String user;
        String pwd;
        
        public FileDnloadTask_snapshot(String url_str, JSONObject jobj, File f, String user, String pwd) {
        	this.url = url_str;
        	this.jobj = jobj;
        	this.f = f;
        	this.user = user;
        	this.pwd = pwd;
        }
    	
    	@Override
        protected Boolean doInBackground(Void... dummy) {
    		return doConnectFileDnload_snapshot(url, jobj, f, user, pwd);
    	}
    	
    	@Override
        protected void onPostExecute(Boolean result) {
        	if (result == true) {
                //OK
            	processOK();
            } else {
            	processFail();
            }
        }
    	
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		Log.v(TAG, "FileDnloadTask onCancelled()");
    	}
    }
     
    /////////////////////////////
    // Native component   
    static {
        // Loads the native library that provides Encrypt and Decrypt when the class is first
        // initialised.
        try {
            System.loadLibrary("stream-jni");
        } catch (UnsatisfiedLinkError e) {
            // A load failure is only printed. Encrypt and Decrypt then throw UnsatisfiedLinkError
            // when first called, and that error is not caught by the JSONException handlers in the
            // public methods.
            System.out.println("loadLibrary(stream-jni)," + e.getMessage());
        }
    }

    /**
     * Implemented in the native library loaded above. Encrypt transforms each outgoing JSON value
     * through MyServerEncrypt, and Decrypt reverses the server's "err" and "msg" fields through
     * MyServerDecrypt.
     */
    public native String Encrypt(String js);
    public native String Decrypt(String js);

    ////////////////////////////

}
