/*
 * Activity for logging in to a cloud service and backing up or restoring the app's camera
 * database. At creation it sets the shared database paths in Constants, refreshes a bundled empty
 * database, and shows upload or download controls according to the int extra under EXTRA. Touch
 * handlers swap button images and, on release, open confirmation dialogs or start actions. Each
 * action validates the form, sets its own busy flag and hands the request to CloudApi, whose
 * CloudApiListener callbacks clear the flag and show the outcome. A successful download is
 * converted back into the database on a task; a successful login also posts an encrypted token and
 * stores the returned url and credentials in preferences.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvovio.SystemSetCloud.cloudapi.CloudApi;
import com.welvovio.SystemSetCloud.cloudapi.CloudApiListener;
import com.welvovio.SystemSetCloud.cloudapi.CryptoException;
import com.welvovio.SystemSetCloud.cloudapi.CryptoFileCrypt;
import com.welvovio.SystemSetCloud.def.Constants;
import com.welvovio.SystemSetCloud.def.LoginInfo;
import com.welvovio.SystemSetCloud.def.MSG;
import com.welvovio.SystemSetCloud.util.UtilMyAsyncTask;
import com.welvovio.SystemSetCloud.util.UtilPreference;
import com.welvovio.SystemSetCloud.util.Utility;
import com.viewer.ipvideo.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCloudLogin extends Activity implements View.OnTouchListener, CloudApiListener {
	private static final String TAG = "[" + ActivityCloudLogin.class.getSimpleName() + "]";
	/**
	 * Intent extra key whose int value is compared with BACKUP and RESTORE in onCreate to choose
	 * which controls are visible.
	 */
	final public static String EXTRA = "Func";
	/**
	 * Endpoint that onRetrieveURL posts the encrypted token and timestamp to after a successful
	 * login.
	 */
	final public static String WEB_URL = "https://www.cloud-service.example/viewer?";
	/**
	 * Values for MODE; any other value leaves the mode-specific views as the layout defines them.
	 */
	final public static int BACKUP = 0;
	final public static int RESTORE = 1;

	private int MODE;

	/**
	 * Re-entry guards, one per cloud action. Each on_ action returns at once while its flag is
	 * set, and the matching callback or onCancelCallback clears it, so a repeated tap cannot start
	 * a second request of the same kind.
	 */
	private boolean 
		IS_GO_INSTRUCTION, 
		IS_GO_UPLOAD, 
		IS_GO_DOWNLOAD,
		IS_GO_SIGNUP,
		IS_GO_RESETPASS,
		IS_GO_LOGIN;
	Button back_button = null;
	private EditText editText_email_input, editText_password_input;
	private TextView title_textview, textView_login;
	private ImageView 
			imageView_upload,imageView_download,
			imageView_signup,imageView_reset_password;
	private RelativeLayout relativeLayout_signup, relativeLayout_reset_password;
	private FrameLayout fragment_layout_cloud;
	/**
	 * Set to 1 by a successful login and written to preferences by the no-argument save_login_info
	 * when leaving through on_Back.
	 */
	int cloud_notification_flag = 0;
    /**
     * Filled from the form in on_Back and persisted by save_cloud_info; cloud_username also starts
     * with the saved login id.
     */
    String   cloud_username="";
    String   cloud_password="";
    String   src_cloud_password="";
    Button plain_text_button = null;
    /**
     * True while the password field shows plain text; button_listener flips it on each press.
     */
    boolean plain_text_flag = false;
    
    /**
     * DB_NAME is the live database that is both read for backup and written by restore; the other
     * two names are siblings in the same directory, joined to getDbPath in file_Path_Prepare.
     */
    String DB_NAME="CamDataBase3.db";
	String EMPTY_DB_NAME="CamDataBase_empty.db";
	String BACKUP_DB_NAME="CamDataBase_backup.db";
    String PACKAG="/databases";
    
    /**
     * Filled by doConnect from the server reply and the form, and written to preferences in the
     * same step.
     */
    String ddns_url = "";
    String ddns_email ="";
    String ddns_password="";
    String ddns_device_unique_id = "";
    
    static{
        // Loads the native library behind the Encrypt, Decrypt, token, timestamp and SQL/XML
        // conversion methods. A load error is only printed, and a later call to any of those
        // native methods then throws UnsatisfiedLinkError.
        try {
        	System.loadLibrary("stream-jni");
        } catch (UnsatisfiedLinkError e) {
        	System.out.println("loadLibrary(stream-jni)," + e.getMessage());
        }
    }
	/**
	 * Window features are requested before setContentView, which they must precede, and
	 * file_Path_Prepare runs before any Constants path is used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_cloud_up_dn);
		// Sets the shared database paths in Constants and recopies the empty template database
		// from raw resources.
		file_Path_Prepare();
		// getExtras() must be non-null here, so the starting intent has to carry the EXTRA value.
		MODE = getIntent().getExtras().getInt(EXTRA);
		Log.v(TAG, "MODE:" + MODE);
		
		back_button = (Button)findViewById(R.id.back_button);
		
		
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText(R.string.login);
		imageView_upload = (ImageView) findViewById(R.id.Imageview_ActivityCloudUpDn_upload);
		imageView_download = (ImageView) findViewById(R.id.Imageview_ActivityCloudUpDn_download);
		imageView_signup = (ImageView) findViewById(R.id.Imageview_ActivityCloudUpDn_signup);
		imageView_reset_password = (ImageView) findViewById(R.id.Imageview_ActivityCloudUpDn_resetpassword);
		relativeLayout_signup = (RelativeLayout) findViewById(R.id.RelativeLayout_ActivityCloudUpDn_signup);
		relativeLayout_reset_password = (RelativeLayout) findViewById(R.id.RelativeLayout_ActivityCloudUpDn_resetpassword);
		textView_login = (TextView) findViewById(R.id.TextView_ActivityCloud_login);
		textView_login.setVisibility(View.VISIBLE);
		plain_text_button = (Button)findViewById(R.id.plain_text_button);
		plain_text_button.setOnClickListener(new button_listener());			
		
		
		back_button.setOnTouchListener(this);
		imageView_upload.setOnTouchListener(this);
		imageView_download.setOnTouchListener(this);
		relativeLayout_signup.setOnTouchListener(this);
		relativeLayout_reset_password.setOnTouchListener(this);
		// Backup shows upload, signup and reset; restore shows download and reset but hides
		// signup.
		if(MODE==BACKUP){
			imageView_upload.setVisibility(View.VISIBLE);
			relativeLayout_signup.setVisibility(View.VISIBLE);
			relativeLayout_reset_password.setVisibility(View.VISIBLE);
			
			imageView_download.setVisibility(View.INVISIBLE);
		}else if(MODE==RESTORE){
			imageView_upload.setVisibility(View.INVISIBLE);
			relativeLayout_signup.setVisibility(View.INVISIBLE);
			relativeLayout_reset_password.setVisibility(View.VISIBLE);
			
			imageView_download.setVisibility(View.VISIBLE);
		}
		
		// Reads the saved login id into cloud_username; the email field is filled from the same
		// preference a few lines below.
		load_cloud_info();
		
		editText_email_input = (EditText) findViewById(R.id.Edittext_ActivityCloudUpDn_email_input);
		editText_password_input = (EditText) findViewById(R.id.Edittext_ActivityCloudUpDn_password_input);
		LoginInfo loginInfo = UtilPreference.readPref_LoginInfo(this);
		editText_email_input.setText(loginInfo.get_loginId());
		fragment_layout_cloud = (FrameLayout) findViewById(R.id.fragment_layout_cloud);
		// The listener only logs the back stack depth; it changes no state.
		getFragmentManager().addOnBackStackChangedListener(getListener());
		
		// Every busy flag starts cleared so that each action is available.
		IS_GO_INSTRUCTION = false;
		IS_GO_UPLOAD = false;
    	IS_GO_DOWNLOAD = false;
    	IS_GO_SIGNUP = false;
    	IS_GO_RESETPASS = false;
    	IS_GO_LOGIN = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.v(TAG, "onReStart");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Routed through on_Back so the system back key saves the form and cleans up the same way as
	 * the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		Log.v(TAG, "onBackPressed");
		on_Back();
	}
	

	/**
	 * Returns true for every event so the view keeps receiving the gesture through to ACTION_UP.
	 * The views get no click listeners here, so their actions run from on_Touch_Up.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			on_Touch_Down(view.getId());
			break;
		case MotionEvent.ACTION_UP:
			on_Touch_Up(view.getId());
			break;
		case MotionEvent.ACTION_CANCEL:
			on_Touch_Cancel(view.getId());
			break;
		}
		return true;
	}

	/**
	 * Only swaps in the pressed image. The action waits for ACTION_UP, so a cancelled gesture does
	 * nothing beyond restoring the image.
	 */
	private void on_Touch_Down(int id) {
		Log.v(TAG, "on_Touch_Down()");
		switch (id) {
		case R.id.Imageview_ActivityCloudUpDn_download:
			Log.v(TAG, "Imageview_ActivityCloudUpDn_download onTouch ACTION_DOWN");
			imageView_download.setImageResource(R.drawable.btn_download_pressed);
			break;
		case R.id.Imageview_ActivityCloudUpDn_upload:
			Log.v(TAG, "Imageview_ActivityCloudUpDn_upload onTouch ACTION_DOWN");
			imageView_upload.setImageResource(R.drawable.btn_upload_pressed);
			break;
		case R.id.RelativeLayout_ActivityCloudUpDn_resetpassword:
			Log.v(TAG, "RelativeLayout_ActivityCloudUpDn_resetpassword onTouch ACTION_DOWN");
			imageView_reset_password.setImageResource(R.drawable.btn_reset_password_pressed);
			break;
		case R.id.RelativeLayout_ActivityCloudUpDn_signup:
			Log.v(TAG, "RelativeLayout_ActivityCloudUpDn_signup onTouch ACTION_DOWN");
			imageView_signup.setImageResource(R.drawable.btn_signup_pressed);
			break;
		}
	}

	/**
	 * Restores the normal image and runs the action. Upload opens the login confirmation and
	 * download the restore confirmation, while reset password and signup start their requests
	 * without a dialog.
	 */
	private void on_Touch_Up(int id) {
		Log.v(TAG, "on_Touch_Up()");
		switch (id) {
		case R.id.back_button:
			Log.v(TAG, "FrameLayout_ActivityCloudUpDn_back onTouch ACTION_UP");
			on_Back();
			break;
		case R.id.Imageview_ActivityCloudUpDn_download:
			Log.v(TAG, "Imageview_ActivityCloudUpDn_download onTouch ACTION_DOWN");
			imageView_download.setImageResource(R.drawable.btn_download);
			on_Download_AlertDialog();
			break;
		case R.id.Imageview_ActivityCloudUpDn_upload:
			Log.v(TAG, "Imageview_ActivityCloudUpDn_upload onTouch ACTION_UP");
			imageView_upload.setImageResource(R.drawable.btn_upload);
			on_Login_AlertDialog();
			break;
		case R.id.RelativeLayout_ActivityCloudUpDn_resetpassword:
			Log.v(TAG, "RelativeLayout_ActivityCloudUpDn_resetpassword onTouch ACTION_DOWN");
			imageView_reset_password.setImageResource(R.drawable.btn_reset_password);
			on_ResetPassword();
			break;
		case R.id.RelativeLayout_ActivityCloudUpDn_signup:
			Log.v(TAG, "RelativeLayout_ActivityCloudUpDn_signup onTouch ACTION_DOWN");
			imageView_signup.setImageResource(R.drawable.btn_signup);
			on_Signup();
			break;
		}
	}

	/**
	 * Restores the normal image without running any action; the back button has no pressed image
	 * and so needs no case.
	 */
	private void on_Touch_Cancel(int id) {
		Log.v(TAG, "on_Touch_Cancel()");
		switch (id) {
		case R.id.Imageview_ActivityCloudUpDn_download:
			Log.v(TAG, "Imageview_ActivityCloudUpDn_download onTouch ACTION_DOWN");
			imageView_download.setImageResource(R.drawable.btn_download);
			break;
		case R.id.Imageview_ActivityCloudUpDn_upload:
			Log.v(TAG, "Imageview_ActivityCloudUpDn_upload onTouch ACTION_CANCEL");
			imageView_upload.setImageResource(R.drawable.btn_upload);
			
			break;
		case R.id.RelativeLayout_ActivityCloudUpDn_resetpassword:
			Log.v(TAG, "RelativeLayout_ActivityCloudUpDn_resetpassword onTouch ACTION_DOWN");
			imageView_reset_password.setImageResource(R.drawable.btn_reset_password);
			
			break;
		case R.id.RelativeLayout_ActivityCloudUpDn_signup:
			Log.v(TAG, "RelativeLayout_ActivityCloudUpDn_signup onTouch ACTION_DOWN");
			
			imageView_signup.setImageResource(R.drawable.btn_signup);
			break;
		}
	}


	/**
	 * Hides the soft keyboard using the window token of the view that currently has focus.
	 */
	public void hideKeybord() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	/**
	 * toggleSoftInput flips the keyboard state, so calling it while the keyboard is showing hides
	 * it.
	 */
	public void showKeybord() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * At a depth of zero the listener takes no further action beyond reading the count.
	 */
	private FragmentManager.OnBackStackChangedListener getListener() {
		return new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				Log.v(TAG, "onBackStackChanged");
				FragmentManager manager = getFragmentManager();
				if (manager != null) {
					Log.v(TAG, "manager.getBackStackEntryCount():"+manager.getBackStackEntryCount());
					if (manager.getBackStackEntryCount() == 0) {
						manager.getBackStackEntryCount();
					}					
				}
			}
		};
	}
	/**
	 * Pops back to and including the first entry, which empties the whole back stack in one call.
	 */
	private void clearBackStack() {
		Log.v(TAG, "clearBackStack()");
		FragmentManager manager = getFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
			manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	void load_cloud_info()
	{
			LoginInfo loginInfo = UtilPreference.readPref_LoginInfo(this);
			cloud_username = loginInfo.get_loginId();
	}
	
	/**
	 * The stored password is replaced only when the field was non-empty. For example, leaving with
	 * a blank password field keeps the previously saved password.
	 */
	void save_cloud_info()
	{
			LoginInfo loginInfo = UtilPreference.readPref_LoginInfo(this);
			loginInfo.set_loginId(cloud_username);
			if(cloud_password.length()>0){
				loginInfo.set_loginPassword(cloud_password);
			}
			UtilPreference.savePref_LoginInfo(this, loginInfo);
	}
	/**
	 * The form is saved on every back press, before deciding whether to pop a fragment or finish.
	 */
	public void on_Back() {
		Log.v(TAG, "on_Back");
		cloud_username = editText_email_input.getText().toString();
		cloud_password = editText_password_input.getText().toString();
		save_cloud_info();
		save_login_info();
		FragmentManager manager = getFragmentManager();
		// With a fragment on the stack, back only pops it and hides its container; otherwise
		// temporary files are deleted and RESULT_OK is returned to the caller.
		if (manager.getBackStackEntryCount() > 0) {
			Fragment tmp = getFragmentManager().findFragmentById(R.id.fragment_layout_cloud);		
			Log.v(TAG, "popping backstack :"+tmp );
			manager.popBackStack();	
			on_Back_From_Instruction();
		}else{
			Log.v(TAG, "nothing on backstack, calling super");
			// Removes the plain and encrypted XML files and the temp database from the cache and
			// Download folders before the activity ends.
			file_Destroy();
			Intent cIntent = new Intent();
			setResult(RESULT_OK, cIntent);	
			finish();	
		}
	}
	private void on_Back_From_Instruction(){
		fragment_layout_cloud.setVisibility(View.INVISIBLE);
		IS_GO_INSTRUCTION = false;
	}
	/**
	 * Encrypts the source file into the destination with a key that MyFileDecrypt must match. A
	 * CryptoException is only printed, so callers detect failure by checking whether the output
	 * file exists.
	 */
	public void MyFileEncrypt(String enc_src_file_path,String enc_dec_file_path){
		
		String enc_key = "<FILE_CRYPT_KEY>";
		Log.v(TAG, "######################MyfileEncrypt");
		try {
			CryptoFileCrypt.encrypt(enc_key,enc_src_file_path,enc_dec_file_path);
		}catch (CryptoException ignored){
			System.out.println(ignored.getMessage());
            ignored.printStackTrace();
		}
	}
	
	/**
	 * Counterpart of MyFileEncrypt using the same key; failures are likewise only printed, leaving
	 * the caller to test for the output file.
	 */
	public void MyFileDecrypt(String enc_src_file_path,String enc_dec_file_path){
		String dec_key="<FILE_CRYPT_KEY>";
		
		Log.v(TAG, "######################MyfileDecrypt()");
		try {
			CryptoFileCrypt.decrypt(dec_key, enc_src_file_path, enc_dec_file_path);
			
		} catch (CryptoException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Checks run in order and stop at the first failure, each showing its own error code: the
	 * database exists, SQLtoXML returns 0, the plain XML exists, and the encrypted copy exists in
	 * Download. Returns true only when the encrypted file is in place, letting on_Upload go on to
	 * CloudApi.upload.
	 */
	private boolean on_Upload_Prepare() {
		Log.v(TAG, "#############on_Upload_Prepare()");
		if(new File(Constants.db_read).exists()) {
			String src_ini_path = getWorkFilePath("src.ini");
			// The native conversion returns 0 on success; any other value is reported as a
			// conversion failure.
			int rv = SQLtoXML(Constants.db_read, src_ini_path);
			Log.v(TAG, "rv():" + rv);
			if(rv==0)
			{
				if(new File(src_ini_path).exists()){
					    MyFileEncrypt(src_ini_path, "/sdcard/Download/mobile_camera.xml");
						// The output file's existence is the only success signal, since
						// MyFileEncrypt swallows its exception.
						if(new File("/sdcard/Download/mobile_camera.xml").exists()){	
							return true;
						
						}else{
							on_CallBack_AlertDialog(
									MSG.MSGWithOrdinal(this, R.string.popmessage_cloud_error_backup, 
									MSG.ERROR.error_PREPARE_UPLOAD_XML_ENCRYPT_FAIL)); 
							return false;						
						}							
					}else{
						on_CallBack_AlertDialog(
								MSG.MSGWithOrdinal(this, R.string.popmessage_cloud_error_backup, 
								MSG.ERROR.error_PREPARE_UPLOAD_DBread_CONVERT_XML_NOT_EXIST)); 
						return false;
						
					}
			}else{
				on_CallBack_AlertDialog(
						MSG.MSGWithOrdinal(this, R.string.popmessage_cloud_error_backup, 
						MSG.ERROR.error_PREPARE_UPLOAD_DBread_SQLTOXML_FAIL));  
				return false;
				
			}				
		}else{
			on_CallBack_AlertDialog(
					MSG.MSGWithOrdinal(this, R.string.popmessage_cloud_error_backup, 
					MSG.ERROR.error_PREPARE_UPLOAD_DBread_NOT_EXIST));        
			return false;
			
		}
	}
	/**
	 * The flag is set before validation and cleared again if validation fails. After a valid
	 * request it stays set until onLoginCallback or onCancelCallback clears it.
	 */
	private void on_Login() {
		Log.v(TAG, "on_Login()");
		if(IS_GO_LOGIN)
			return;
		IS_GO_LOGIN = true;
		String email = editText_email_input.getText().toString();
		String password = editText_password_input.getText().toString();
		Log.v(TAG, "email text:" + email);
		Log.v(TAG, "password length:" + password.length());
		if(check_Email_Valid(email) && check_Password_Valid(password)) {
			// Stores the email as the login id before the request goes out.
			onSavePref(email, password);
			CloudApi cloudApi = new CloudApi(this);
			cloudApi.setCloudApiListener(this);
			cloudApi.login(email, password);
		}
		else
			IS_GO_LOGIN = false;
	}
	/**
	 * Validation short-circuits, so on_Upload_Prepare, which writes files, runs only after both
	 * fields pass.
	 */
	private void on_Upload() {
		Log.v(TAG, "on_Upload()");
		if(IS_GO_UPLOAD)
			return;
		IS_GO_UPLOAD = true;
		String email = editText_email_input.getText().toString();
		String password = editText_password_input.getText().toString();
		Log.v(TAG, "email text:" + email);
		Log.v(TAG, "password length:" + password.length());
		if(check_Email_Valid(email) && check_Password_Valid(password) && on_Upload_Prepare()) {
			onSavePref(email, password);
			CloudApi cloudApi = new CloudApi(this);
			cloudApi.setCloudApiListener(this);
			cloudApi.upload(email, password);
		}
		else
			IS_GO_UPLOAD = false;
	}
	
	/**
	 * The negative button's empty handler just closes the dialog; only the positive button calls
	 * on_Login.
	 */
	private void on_Login_AlertDialog() {
		Log.v(TAG, "on_Upload_AlertDialog()");
		AlertDialog.Builder adlogin = new AlertDialog.Builder(new ContextThemeWrapper(ActivityCloudLogin.this,R.style.AlertDialogCustom));	
		adlogin.setMessage(R.string.do_you_want_to_login_to_cloud).setPositiveButton(
				R.string.login, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						on_Login();
					}
        }).setNegativeButton(
		  R.string.cancel, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		      }
		}).show();
	}
	
	/**
	 * Confirms before on_Upload; cancel closes the dialog without starting anything.
	 */
	private void on_Upload_AlertDialog() {
		Log.v(TAG, "on_Upload_AlertDialog()");
		AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(ActivityCloudLogin.this,R.style.AlertDialogCustom));	
		ad.setMessage(R.string.popmessage_cloud_backup_alert).setPositiveButton(
				R.string.popmessage_cloud_backup_alert_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						on_Upload();
					}
        }).setNegativeButton(
		  R.string.popmessage_cloud_backup_alert_cancel, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		      }
		}).show();
	}
	
	/**
	 * Confirms before on_Download; cancel closes the dialog without starting anything.
	 */
	private void on_Download_AlertDialog() {
		Log.v(TAG, "on_Download_AlertDialog()");
		AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(ActivityCloudLogin.this,R.style.AlertDialogCustom));	
		ad.setMessage(R.string.popmessage_cloud_restore_alert).setPositiveButton(
				R.string.popmessage_cloud_restore_alert_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						on_Download();
					}
        }).setNegativeButton(
		  R.string.popmessage_cloud_restore_alert_cancel, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		      }
		}).show();
	}
	
	/**
	 * On a valid request the flag stays set through the download and the conversion task, and is
	 * cleared either by a failing onDownloadCallback or by the task's onPostExecute.
	 */
	private void on_Download() {
		Log.v(TAG, "on_Download()");	
		if(IS_GO_DOWNLOAD)
			return;
		IS_GO_DOWNLOAD = true;
		String email = editText_email_input.getText().toString();
		String password = editText_password_input.getText().toString();
		Log.v(TAG, "email text:" + email);
		Log.v(TAG, "password length:" + password.length());
		if(check_Email_Valid(email) && check_Password_Valid(password)) {
			onSavePref(email, password);
			CloudApi cloudApi = new CloudApi(this);
			cloudApi.setCloudApiListener(this);
			cloudApi.download(email, password);
		}
		else
			IS_GO_DOWNLOAD = false;
	}
	
	/**
	 * Same guard and validation pattern as on_Login, ending in CloudApi.signup.
	 */
	private void on_Signup() {
		Log.v(TAG, "on_Signup()");
		if(IS_GO_SIGNUP)
			return;
		IS_GO_SIGNUP = true;
		String email = editText_email_input.getText().toString();
		String password = editText_password_input.getText().toString();
		Log.v(TAG, "email text:" + email);
		Log.v(TAG, "password length:" + password.length());
		if(check_Email_Valid(email) && check_Password_Valid(password)) {
			onSavePref(email, password);
			CloudApi cloudApi = new CloudApi(this);
			cloudApi.setCloudApiListener(this);
			cloudApi.signup(email, password);
		}
		else
			IS_GO_SIGNUP = false;
	}
	
	/**
	 * Only the email is validated. The password field is read just for the log line, an empty
	 * string goes to reset_password, and onSavePref receives null.
	 */
	private void on_ResetPassword() {
		Log.v(TAG, "on_ResetPassword()");
		if(IS_GO_RESETPASS)
			return;
		IS_GO_RESETPASS = true;
		String email = editText_email_input.getText().toString();
		String password = editText_password_input.getText().toString();
		Log.v(TAG, "email text:" + email);
		Log.v(TAG, "password length:" + password.length());
		if(check_Email_Valid(email)){
			onSavePref(email, null);
			CloudApi cloudApi = new CloudApi(this);
			cloudApi.setCloudApiListener(this);
			cloudApi.reset_password(email, "");
		}
		else
			IS_GO_RESETPASS = false;
	}
	
	/**
	 * Checks only that the text is non-empty and contains an @. For example, "a@b" passes and "ab"
	 * gets the format message. Both failures show different messages but report the same error
	 * code.
	 */
	private boolean check_Email_Valid(String email) {
		Log.v(TAG, "check_Email_Valid()");
		if(email.length() == 0) {
			on_CallBack_AlertDialog(
					MSG.MSGWithOrdinal(this, R.string.popmessage_cloud_error_id_missing, 
					MSG.ERROR.error_INVALID_EAMIL)); 
			return false;
		}
		if(!email.contains("@")) {
			on_CallBack_AlertDialog(
					MSG.MSGWithOrdinal(this, R.string.popmessage_cloud_error_id_format, 
					MSG.ERROR.error_INVALID_EAMIL)); 
			return false;
		}
		return true;
	}
	
	/**
	 * Only emptiness is rejected; any non-empty password passes.
	 */
	private boolean check_Password_Valid(String password) {
		Log.v(TAG, "check_Password_Valid()");
		if(password.length() == 0) {
			on_CallBack_AlertDialog(
					MSG.MSGWithOrdinal(this, R.string.popmessage_cloud_error_password_missing, 
					MSG.ERROR.error_INVALID_PASSWORD)); 
			return false;
		}
		return true;
	}

	/**
	 * On failure the download flag is cleared here. On success it stays set until
	 * DownloadaAterwardTask.onPostExecute, so a second restore cannot start while the database is
	 * being written.
	 */
	@Override
	public void onDownloadCallback(boolean success, String msg) {
		Log.v(TAG, "onDownloadCallback()");
		if(!success) {
			on_CallBack_AlertDialog(msg);
			IS_GO_DOWNLOAD = false;
		}
		else {
			DownloadaAterwardTask downloaAterwardTask = new DownloadaAterwardTask(this);
			downloaAterwardTask.executeContent();
		}
	}
	/**
	 * Recreates tmp.db from the empty template, decrypts the downloaded dn.xml into the cache and
	 * converts it with XMLtoSQL into Constants.db_write. tmp.db is copied and checked for
	 * existence but is not passed to the conversion. Each failing step shows its own error code
	 * and returns false.
	 */
	private boolean on_Download_Afterward() {
		String tag = TAG;
		Log.v(TAG, "on_Download_Afterward()");
		File file_db_empty = new File(Constants.db_empty); 
		File file_xml_download = new File("/sdcard/Download/dn.xml");
		File file_db_temp = new File("/sdcard/Download/tmp.db");
		
		if(file_db_empty.exists()){
			// Deletes any earlier temp copy so that the existence check after the copy reflects
			// this copy.
			if(file_db_temp.exists()){
				Utility.DelFile("/sdcard/Download/tmp.db");
			}
			Utility.CopyFile(Constants.db_empty,"/sdcard/Download/tmp.db");
			if(file_db_temp.exists()){ 
				if(file_xml_download.exists()){
					String de_ini_path = getWorkFilePath("de.ini");
					// Decryption failure shows up only as a missing output file, because
					// MyFileDecrypt prints its exceptions.
					MyFileDecrypt("/sdcard/Download/dn.xml", de_ini_path);
					if(new File(de_ini_path).exists()){
						int rv = XMLtoSQL(de_ini_path, Constants.db_write);
						Log.v(tag, "rv():" + rv);
						if(rv==0){
							return true;						
						}else{
							on_CallBack_AlertDialog(
									MSG.MSGWithOrdinal(this, R.string.popmessage_cloud_error_backup, 
									MSG.ERROR.error_AFTERWARD_DOWNLOAD_CONVERT_XMLTOSQL_FAIL));
							return false;
							
						}
					}else{
						on_CallBack_AlertDialog(
								MSG.MSGWithOrdinal(this, R.string.popmessage_cloud_error_backup, 
								MSG.ERROR.error_AFTERWARD_DOWNLOAD_XML_DECRYPT_FAIL));  
						return false;
					}
				}else{
					on_CallBack_AlertDialog(
							MSG.MSGWithOrdinal(this, R.string.popmessage_cloud_error_backup, 
							MSG.ERROR.error_AFTERWARD_DOWNLOAD_XMLfromserver_NOT_EXIST));      
					return false;
				}
			}else{
				on_CallBack_AlertDialog(
						MSG.MSGWithOrdinal(this, R.string.popmessage_cloud_error_restore, 
						MSG.ERROR.error_AFTERWARD_DOWNLOAD_DBtemp_NOT_EXIST));         
				return false;
			}				
		}else{
			on_CallBack_AlertDialog(
					MSG.MSGWithOrdinal(this, R.string.popmessage_cloud_error_restore, 
					MSG.ERROR.error_AFTERWARD_DOWNLOAD_DBempty_NOT_EXIST));               
			return false;
		}		
	}
	/**
	 * On failure the dialog's OK calls finish() directly, which skips on_Back's saving and file
	 * cleanup. On success the notification flag is set and onRetrieveURL starts its request before
	 * the confirmation appears. Both dialogs are skipped if the activity is already finishing.
	 */
	@Override
	public void onLoginCallback(boolean success, final String msg) {
		String tag = TAG;
		Log.v(tag, "#######onLoginCallback()");
		IS_GO_LOGIN = false;
		Log.d(tag, "========== success " + success);
		if(!success) {
			Log.d(tag, "========== success 0 " + success);
			if (isFinishing() == false){
				new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AlertDialogCustom))
				.setTitle("")
				.setMessage(msg)
				.setPositiveButton(R.string.popmessage_cloud_singup_alert_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					finish();
					}
				})
				.show();
			}
			
		}
		else {
			Log.d(tag, "========== success 1 " + success);
			cloud_notification_flag = 1;
			onRetrieveURL();
			if (isFinishing() == false){
				new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AlertDialogCustom))
				.setTitle("")
				.setMessage(R.string.popmessage_cloud_ok_login)
				.setPositiveButton(R.string.popmessage_cloud_singup_alert_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.show();
			}
			
			
		}
	}
	/**
	 * The guard is cleared first, so a new upload can start as soon as the result dialog shows.
	 */
	@Override
	public void onUploadCallback(boolean success, String msg) {
		Log.v(TAG, "onUploadCallback()");
		IS_GO_UPLOAD = false;
		if (!success) {
			on_CallBack_AlertDialog(msg);
		} else {
			on_CallBack_AlertDialog(getString(R.string.popmessage_cloud_ok_backup));
		}
	}
	
	/**
	 * The success message is the signup confirmation followed by a second line of instructions.
	 */
	@Override
	public void onSignupCallback(boolean success, String msg) {
		Log.v(TAG, "onSignupCallback()");
		IS_GO_SIGNUP = false;
		if (!success) {
			on_CallBack_AlertDialog(msg);
		} else {
			on_CallBack_AlertDialog(getString(R.string.popmessage_cloud_ok_singup)+"\n"+getString(R.string.popmessage_cloud_singup_alert));
		}
	}
	/**
	 * The guard is cleared before the result is shown, either way.
	 */
	@Override
	public void onResetPasswordCallback(boolean success, String msg){
		Log.v(TAG, "onResetPasswordCallback()");
		IS_GO_RESETPASS = false;
		if (!success) {
			on_CallBack_AlertDialog(msg);
		} else {
			on_CallBack_AlertDialog(getString(R.string.popmessage_cloud_ok_reset_password));
		}
	}
	
	
	/**
	 * Clears every busy flag, whichever request was cancelled.
	 */
	@Override
	public void onCancelCallback(){
		Log.v(TAG, "onCancelCallback()");
		IS_GO_UPLOAD = false;
		IS_GO_DOWNLOAD = false;
		IS_GO_SIGNUP = false;
		IS_GO_RESETPASS = false;
		IS_GO_LOGIN = false;
	}
	/**
	 * Dialogs are suppressed while the activity is finishing, so results arriving after exit show
	 * nothing.
	 */
	private void on_CallBack_AlertDialog(String msg) {
		Log.v(TAG, "############on_CallBack_AlertDialog()");
		if (isFinishing() == false){
			// The restore task reports its errors from its background thread.
			runOnUiThread(() -> new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AlertDialogCustom))
			.setTitle("")
			.setMessage(msg)
			.setPositiveButton(R.string.popmessage_cloud_singup_alert_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.show());
		}      
	}
	/**
	 * Prefixes "/data" to the data directory path, then appends the package name and PACKAG. For
	 * example, a data directory of /data and a package p yield /data/data/p/databases.
	 */
	public String getDbPath(){
		String path =  "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + getPackageName() + PACKAG;
		return path;
	}
	/**
	 * db_read and db_write point to the same file, so a restore overwrites the database that a
	 * backup reads. The template copy runs on every creation; an IOException is only printed.
	 */
	private void file_Path_Prepare(){
		Log.v(TAG,"file_Prepare() 123");
		String db_path = getDbPath() + "/" + DB_NAME;
		String emptyDb_path = getDbPath();
		
		Constants.db_read = db_path;
		Constants.db_write = db_path;
		Constants.db_empty = emptyDb_path + "/" + EMPTY_DB_NAME;
		Constants.db_backup = emptyDb_path + "/" + BACKUP_DB_NAME;
		
		Log.v(TAG,"Constants.db_read:"+Constants.db_read);
		Log.v(TAG,"Constants.db_write:"+Constants.db_write);
		Log.v(TAG,"Constants.db_empty:"+Constants.db_empty);
		Log.v(TAG,"Constants.db_backup:"+Constants.db_backup);
		
		try {
			copyEmptyDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	private void file_Destroy(){
		Log.v(TAG,"file_Destroy()");
		
		// Each temporary name matches a file created in on_Upload_Prepare or
		// on_Download_Afterward.
		Utility.DelFile(getWorkFilePath("de.ini"));
		Utility.DelFile("/sdcard/Download/mobile_camera.xml");
		Utility.DelFile(getWorkFilePath("src.ini"));
		Utility.DelFile("/sdcard/Download/dn.xml");
		Utility.DelFile("/sdcard/Download/tmp.db");
		
	}
	
	/**
	 * Plain work files are kept in the app's cache directory; only the encrypted and temp files go
	 * to Download.
	 */
	private String getWorkFilePath(String name) {
		return new File(getCacheDir(), name).getPath();
	}
	
	/**
	 * Copies in 8192-byte chunks until read returns 0 or -1. For example, a 20000-byte resource is
	 * written as 8192, 8192 and 3616 bytes, overwriting any earlier template.
	 */
	private void copyEmptyDataBase() throws IOException {
		FileOutputStream outputStream = new FileOutputStream(Constants.db_empty);
		InputStream inputStream = getResources().openRawResource(R.raw.camdatabase);
		byte[] buffer = new byte[8192];
		int length;
		while ((length = inputStream.read(buffer)) > 0) {
			outputStream.write(buffer, 0, length);
			outputStream.flush();
		}
		inputStream.close();
		outputStream.close();
	}
	/**
	 * JSON key names; of these, this class only uses TOKEN and TIMESTAMP, in onRetrieveURL.
	 */
	public class _JSON_COLUMN {
		public static final String APP_PLATFORM = "app_platform";
		public static final String PLATFORM = "platform";
		public static final String APP_MAC = "app_mac";
		public static final String ACT = "act";
		public static final String APP_TOKEN = "app_token";
		public static final String DEVICE_MAC = "device_mac";
		public static final String MAC = "mac";
		public static final String DEVICE_ID = "device_id";
		public static final String DEVICE_TYPE = "device_type";
		public static final String DEVICE_IP = "device_ip";
		public static final String DEVICE_PORT = "device_port";
		public static final String USER_ID = "user_id";
		public static final String DEVICE_PW = "device_pw";
		public static final String USER_PW = "user_pw";
		public static final String TOKEN = "token";
		public static final String TIMESTAMP = "timestamp";
	}
	/**
	 * Name of the single form part under which doConnect sends the JSON text.
	 */
	public class _UPLOAD_FIELD {
		public static final String JSON_DATA = "data";
	}
	
	/**
	 * Implemented in the stream-jni library. Callers treat a return of 0 from SQLtoXML and
	 * XMLtoSQL as success, and Decrypt turns each encrypted field of the server reply into plain
	 * text.
	 */
	public native String Encrypt(String str);
	public native String Decrypt(String str);
	public native String GetEncryptToken();
	public native String GetEncryptTimestamp();
	public native String GetEncryptPlatform();
	public native int SQLtoXML(String db_file_path,String xml_file_path);
	public native int XMLtoSQL(String xml_file_path,String db_file_path);
	/**
	 * Only the email is written as the login id; the password argument is not stored, which is why
	 * on_ResetPassword can pass null.
	 */
	private void onSavePref(String email, String password) {
		LoginInfo loginInfo = UtilPreference.readPref_LoginInfo(this);
		loginInfo.set_loginId(email);
		UtilPreference.savePref_LoginInfo(this, loginInfo);
	}
	
	/**
	 * Toggles the password field between masked and plain text on each press of the plain-text
	 * button.
	 */
	private class button_listener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.plain_text_button) {           
				if(plain_text_flag){
					plain_text_flag = false;    		
					editText_password_input.setTransformationMethod(new PasswordTransformationMethod());
				}else{
					plain_text_flag = true;
					// A null transformation shows the characters as typed; the selection call then
					// puts the cursor at the end of the text.
					editText_password_input.setTransformationMethod(null);
					editText_password_input.setSelection(editText_password_input.getText().length());
				}	       
	    	}
		}
	}
	/**
	 * Runs on_Download_Afterward from doInBackground, with a progress dialog shown before and
	 * dismissed after.
	 */
	class DownloadaAterwardTask extends UtilMyAsyncTask<Void, Void, Boolean> {
		ProgressDialog pdlog = null;
		Context mContext;
			
		public DownloadaAterwardTask(Context context) {
			mContext = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.v(TAG, "onPreExecute()");
			on_pdlog_on();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Log.v(TAG, "doInBackground()");
			// Errors found here are reported through on_CallBack_AlertDialog, which handles its
			// own dialog posting.
			return on_Download_Afterward();
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			Log.v(TAG, "onProgressUpdate()");
		}
		@Override
		protected void onPostExecute(Boolean result) {
			Log.v(TAG, "onPostExecute()");
			// Boolean.TRUE.equals treats a null result as failure. Failures have already shown
			// their own dialog, so only success is announced here.
			if(Boolean.TRUE.equals(result))
				on_CallBack_AlertDialog(mContext.getString(R.string.popmessage_cloud_ok_restore));
			// The download guard is released only now, after the database write has finished.
			IS_GO_DOWNLOAD = false;
			on_pdlog_off();
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.v(TAG, "onCancelled()");
		}
		
		/**
		 * Not cancelable, so the user cannot dismiss it while the database is being rewritten.
		 */
		private void on_pdlog_on() {
			Log.v(TAG, "######################on_pdlog_on()");
			pdlog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_DARK);
			pdlog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			pdlog.setMessage( mContext.getString(R.string.popmessage_cloud_waiting_alert) );
			pdlog.setIndeterminate(false);
			pdlog.setCancelable(false);
			pdlog.show();
		}
		private void on_pdlog_off() {
			Log.v(TAG, "######################on_pdlog_off()");
			// The reference is cleared after dismissing, so a repeated call does nothing.
			if(pdlog != null && pdlog.isShowing()){
				pdlog.dismiss();
				pdlog = null;
			}
		}
	
	}
	
	/**
	 * Concatenates the Android ID and the serial with no separator. For example, ID "abc" and
	 * serial "123" give "abc123"; an UNKNOWN serial contributes nothing.
	 */
	public static String getDeviceUniqueID(Context context){
    	String ID_str=""; 
    	ID_str=ID_str+getAndroidID(context);
    	ID_str=ID_str+getDeviceSerial();
    	Log.v(TAG, "getDeviceUniqueID() uniqueid:" + ID_str);
    	return ID_str;
    }
    /**
     * Build.SERIAL is read only on API level 9 and above, and the value UNKNOWN is turned into an
     * empty string.
     */
    public static String getDeviceSerial(){
    	String serial_str = null;
    	if (Build.VERSION.SDK_INT >= 9) {
    		serial_str = Build.SERIAL;
    	}
    	Log.v(TAG, "getDeviceSerial() serial:" + serial_str);
    	if(serial_str.equals("UNKNOWN"))
    		return "";
    	return serial_str;

    }
    public static String getAndroidID(Context context){
    	
    	String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    	Log.v(TAG, "getAndroidID() androidId:" + androidId);
    	return androidId;
    }
    
	/**
	 * Runs doConnect in doInBackground and ignores the result, because doConnect stores what it
	 * needs in fields and preferences itself.
	 */
	private class DownloadURLTask extends AsyncTask<Void, Void, Boolean> {
		String url;
		JSONObject jsonObject;
		
		public DownloadURLTask(String url, JSONObject jsonObject) {
			this.url = url;
			this.jsonObject = jsonObject;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			return doConnect(url, jsonObject);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			
		}
	}
	

	/**
	 * The logged token and timestamp come from separate native calls, not the same calls whose
	 * values go into the JSON.
	 */
	public void onRetrieveURL() {
		String tag = TAG;
		Log.v(tag, "onRetrieveURL");
		String url_str = WEB_URL;
		String crypted_token = GetEncryptToken();
		String cyrpted_timestamp = GetEncryptTimestamp();
		
		Log.v(tag, "crypted_token:" + crypted_token);
		Log.v(tag, "cyrpted_timestamp:" + cyrpted_timestamp);
		JSONObject urlObj = new JSONObject();
		try {
			urlObj.put(_JSON_COLUMN.TOKEN,GetEncryptToken());
			urlObj.put(_JSON_COLUMN.TIMESTAMP,GetEncryptTimestamp());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}				

		Log.v(TAG, "json to string:"+urlObj.toString());
		DownloadURLTask downloadURLTask = new DownloadURLTask(url_str, urlObj);
		downloadURLTask.execute();
	}
	// Posts the JSON as a multipart form field, then stores the decrypted DDNS url reply
	private Boolean doConnect(String URL_str, JSONObject jsonObject) {
		// Runs inside DownloadURLTask and reads the email and password fields directly. Returns
		// true only when the decrypted err field is not "1"; any exception yields false.
		String tag = TAG;
		Log.v(tag, "######################doConnect()");
		Log.v(tag, "URL_str:" + URL_str);
		HttpURLConnection connection = null;
		try {
			// Checked before and after connecting, so an interrupted thread leaves through the
			// catch and returns false.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			URL url = new URL(URL_str);
			String jsonString;
			connection = (HttpURLConnection) url.openConnection();
			// The read timeout is 10 seconds and the connect timeout 15 seconds; a timeout ends in
			// the catch.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// The boundary is the literal *****, matching the lines written to the body below.
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+"*****");
			connection.connect();	
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			Log.v(tag, "****** 1");
			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			// Writes a boundary line, the Content-Disposition header for the data field, a blank
			// line, the JSON text, then another boundary line.
			dos.writeBytes("--" + "*****" + "\r\n");
			String part = "Content-Disposition: form-data; name=\"" + _UPLOAD_FIELD.JSON_DATA + "\"";
			dos.writeBytes(part + "\r\n");
			dos.writeBytes("\r\n");
			String parameter = jsonObject.toString();
			dos.writeBytes(parameter);
			
			
			dos.writeBytes("\r\n");
			dos.writeBytes("--" + "*****" + "\r\n");
			
			Log.v(tag, "json object :" + parameter);
			dos.flush();
			dos.close();

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			// Only the first line of the reply is read.
			jsonString = bufferedReader.readLine();
			Log.v(tag, "jsonString1:" + jsonString);
			bufferedReader.close();
			
			Log.v(tag, "jsonString: " + jsonString);
			
			// Keeps the text from the first { through the last }. For example, "x{"a":1}y" becomes
			// {"a":1}, and a line with no such pair returns false. A missing reply line throws
			// here and ends in the catch.
			int indexStart = jsonString.indexOf("{");
            int indexEnd = jsonString.lastIndexOf("}");

            if (indexStart >= 0 && indexEnd >= 0 && indexEnd > indexStart) {
                jsonString = jsonString.substring(indexStart, indexEnd + 1);	
            }else
            	return false;	
			
			JSONObject json3_Object = new JSONObject(jsonString);
			// Each field arrives encrypted and is passed through the native Decrypt. A missing key
			// throws JSONException, which the catch turns into false.
			String err = Decrypt(json3_Object.getString("err"));
			String msg = Decrypt(json3_Object.getString("msg"));
			String url_str	= Decrypt(json3_Object.getString("url"));
			Log.v(tag, "Error:" + err);
			Log.v(tag, "Error_msg:" + msg);
			Log.v(tag, "url_str:" + url_str);
			String email = editText_email_input.getText().toString();
			String password = editText_password_input.getText().toString();
			String app_mac = getDeviceSerial();
			// Reply and form values are stored even when err is "1"; only the return value
			// reflects the error.
			this.ddns_url = url_str;
			this.ddns_email = email;
			this.ddns_password = password;
			this.ddns_device_unique_id = getDeviceUniqueID(this);
			save_login_info(url_str,email,password,app_mac,ddns_device_unique_id);
			if(err.equals("1"))
				return false;
			else				
				return true;
		} 
		catch (Exception e) {
			// Network, JSON and interrupt failures all end here and fall through to return false.
			Log.v(TAG, "Exception Error:" + e.getMessage());
		} 
		finally {
			// Disconnects on every path, including the early return and the normal returns.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return false;

	}
	/**
	 * Writes the DDNS url, credentials, serial as app_mac and the unique id to one preference
	 * file. commit writes synchronously, so this runs on the calling worker thread.
	 */
	private void save_login_info(String url, String email, String password, String macadrr, String device_id){
		
		SharedPreferences sharedPreference = getSharedPreferences("LILIN_H264_INITINFO", Context.MODE_PRIVATE);
		
		
		SharedPreferences.Editor preferenceEditor = sharedPreference.edit();
		preferenceEditor.putString("cloud_ddns_url", url);
		preferenceEditor.putString("cloud_ddns_email", email);
		preferenceEditor.putString("cloud_ddns_password", password);
		preferenceEditor.putString("cloud_ddns_app_mac", macadrr);
		preferenceEditor.putString("cloud_ddns_device_unique_id", device_id);
		
		preferenceEditor.commit();
	}
	
	/**
	 * Used by on_Back. It stores only the notification flag, which is 1 after a successful login
	 * in this activity instance and 0 otherwise.
	 */
	private void save_login_info(){
		SharedPreferences sharedPreference = getSharedPreferences("LILIN_H264_INITINFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferenceEditor = sharedPreference.edit();
		
		preferenceEditor.putInt("system_info_cloud_notification", cloud_notification_flag);
		
		preferenceEditor.commit();
	}
	private void on_Go_Instruction(int mode) {
		
	}
}
