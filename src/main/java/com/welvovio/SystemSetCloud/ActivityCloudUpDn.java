/*
 * Backs up the app's camera database to a cloud account or restores it from one, with the
 * direction chosen by the int extra under EXTRA (BACKUP or RESTORE). A backup first folds
 * per-device flags into each row's szProtocol text, exports the database to an ini file through
 * native code, and strips the flags again. It then encrypts the ini into the Download folder and
 * hands it to CloudApi for upload. A restore decrypts the downloaded dn.xml and, on a worker task,
 * imports it back into the database, taking a separate path when the file carries an XML
 * declaration; it then repairs device types, parent links and flags. CloudApi results arrive
 * through the CloudApiListener callbacks, which clear the IS_GO_* guards that block a second
 * request while one is running, and every database path comes from static Constants fields that
 * file_Path_Prepare fills on create.
 */
package com.welvovio.SystemSetCloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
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

import com.welvovio.H264.DBApi;
import com.welvovio.H264.StaticServer;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ActivityCloudUpDn extends Activity implements View.OnTouchListener, CloudApiListener {
	private static final String TAG = "[" + "ActivityCloudUpDn" + "]";
	
	static {
		// Loads the native library behind DBToIni, IniToDB and XMLtoSQL when the class is first
		// loaded. A load failure is only printed, so the class still loads and the first native
		// call would then throw UnsatisfiedLinkError.
		try {
			System.loadLibrary("stream-jni");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("loadLibrary(stream-jni),"+e.getMessage());
		}
	}
	
	private ImageView imageView_upload, imageView_download, imageView_signup, imageView_reset_password;
	private EditText editText_email_input, editText_password_input;
	private RelativeLayout relativeLayout_signup, relativeLayout_signup_text, relativeLayout_reset_password;
	private FrameLayout fragment_layout_cloud;
	/**
	 * Re-entry guards: each is set when its action starts and cleared when it ends or fails, so
	 * repeated taps while a request is in flight are ignored. IS_GO_OLD_DOWNLOAD instead records
	 * that the single fallback download in onDownloadCallback has already been tried.
	 */
	private boolean IS_GO_INSTRUCTION, IS_GO_UPLOAD, IS_GO_DOWNLOAD, IS_GO_OLD_DOWNLOAD, IS_GO_SIGNUP, IS_GO_RESETPASS;
	/**
	 * Values of the EXTRA intent extra. onCreate picks the visible controls and the title from
	 * them, and any other value leaves the layout's default visibility.
	 */
	public static final int BACKUP = 0;
	public static final int RESTORE = 1;
	
	public static final String EXTRA = "Func";	
	private int MODE;
	  
	Button back_button = null;
	TextView title_textview = null;
	Button plain_text_button = null;
	/**
	 * True while the password is shown as plain text; flipped by button_listener.
	 */
	boolean plain_text_flag = false;
	
	/**
	 * File names under getDbPath(). DB_NAME is the live database, read for a backup and written by
	 * a restore. The empty and old names hold copies of the bundled raw templates, and
	 * BACKUP_DB_NAME only feeds Constants.db_backup.
	 */
	String DB_NAME = "CamDataBase3.db";
	String OLD_DB_NAME = "CamDataBase_old.db";
	String EMPTY_DB_NAME = "CamDataBase_empty.db";
	String BACKUP_DB_NAME = "CamDataBase_backup.db";
	
	/**
	 * Suffix that getDbPath appends after the package name.
	 */
	String PACKAG = "/databases";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);		
		// The title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fullscreen, with the screen kept on while this activity is visible.
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_cloud_up_dn);
		
		// Must run before any backup or restore: it fills the static Constants paths that those
		// steps read and rewrites the empty template database.
		file_Path_Prepare();
		// getExtras() must be non-null here, so the launching intent has to carry extras; if other
		// extras are present but EXTRA is missing, getInt yields 0, which is BACKUP.
		MODE = getIntent().getExtras().getInt(EXTRA);
		Log.v(TAG, "MODE:" + MODE);
		
		back_button = (Button)findViewById(R.id.back_button);
		imageView_upload = (ImageView)findViewById(R.id.Imageview_ActivityCloudUpDn_upload);
		imageView_download = (ImageView)findViewById(R.id.Imageview_ActivityCloudUpDn_download);
		imageView_signup = (ImageView)findViewById(R.id.Imageview_ActivityCloudUpDn_signup);
		imageView_reset_password = (ImageView)findViewById(R.id.Imageview_ActivityCloudUpDn_resetpassword);
		relativeLayout_signup = (RelativeLayout)findViewById(R.id.RelativeLayout_ActivityCloudUpDn_signup);
		relativeLayout_signup_text = (RelativeLayout)findViewById(R.id.RelativeLayout_ActivityCloudUpDn_signup_text);
		relativeLayout_reset_password = (RelativeLayout)findViewById(R.id.RelativeLayout_ActivityCloudUpDn_resetpassword);
		
		title_textview = (TextView)findViewById(R.id.title_textview);
		
		plain_text_button = (Button)findViewById(R.id.plain_text_button);
		// The show-password toggle uses a click listener, while the other controls below use touch
		// so that they can swap pressed images.
		plain_text_button.setOnClickListener(new button_listener());
		
		// All five controls route through onTouch; the actions themselves run on ACTION_UP.
		back_button.setOnTouchListener(this);
		imageView_upload.setOnTouchListener(this);
		imageView_download.setOnTouchListener(this);
		relativeLayout_signup.setOnTouchListener(this);
		relativeLayout_reset_password.setOnTouchListener(this);
		
		// BACKUP offers upload, sign-up and reset password; RESTORE offers download and reset
		// password only.
		if (MODE == BACKUP){
			imageView_upload.setVisibility(View.VISIBLE);
			relativeLayout_signup.setVisibility(View.VISIBLE);
			relativeLayout_signup_text.setVisibility(View.VISIBLE);
			relativeLayout_reset_password.setVisibility(View.VISIBLE);
			imageView_download.setVisibility(View.INVISIBLE);	
			title_textview.setText(getResources().getString(R.string.backup_to_the_cloud));
		}else if (MODE == RESTORE){
			imageView_upload.setVisibility(View.INVISIBLE);
			relativeLayout_signup.setVisibility(View.INVISIBLE);
			relativeLayout_signup_text.setVisibility(View.INVISIBLE);
			relativeLayout_reset_password.setVisibility(View.VISIBLE);
			imageView_download.setVisibility(View.VISIBLE);
			title_textview.setText(getResources().getString(R.string.restore_from_the_cloud));
		}
			
		editText_email_input = (EditText)findViewById(R.id.Edittext_ActivityCloudUpDn_email_input);
		editText_password_input = (EditText)findViewById(R.id.Edittext_ActivityCloudUpDn_password_input);
		
		// Prefill the last used login ID
		LoginInfo loginInfo = UtilPreference.readPref_LoginInfo(this);
		editText_email_input.setText(loginInfo.get_loginId());
		
		fragment_layout_cloud = (FrameLayout)findViewById(R.id.fragment_layout_cloud);
		
		// The listener only logs the back stack depth; hiding the fragment container is handled in
		// on_Back.
		getFragmentManager().addOnBackStackChangedListener(getListener());
		
		// IS_GO_OLD_DOWNLOAD is not set here; on_Download sets it before each use.
		IS_GO_INSTRUCTION = false;
		IS_GO_UPLOAD = false;
		IS_GO_DOWNLOAD = false;
		IS_GO_SIGNUP = false;
		IS_GO_RESETPASS = false;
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
	
	@Override
	public void onBackPressed() {
		Log.v(TAG, "onBackPressed");
		on_Back();
	}
	
	/**
	 * Returns true for every event so that the view keeps receiving the gesture through ACTION_UP.
	 * As a result, the views' own click handling never sees these touches.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			on_Touch_Down(view.getId()); break;
		}
		case MotionEvent.ACTION_UP: {
			on_Touch_Up(view.getId()); break;
		}
        case MotionEvent.ACTION_CANCEL: {
        	on_Touch_Cancel(view.getId()); break;
        }
		}
		return true;
	}
	
	/**
	 * Shows the pressed image for the touched control; the back button has no pressed image.
	 */
	private void on_Touch_Down(int ID){
		Log.v(TAG, "on_Touch_Down()");
			switch (ID) {
			case R.id.back_button: {
				Log.v(TAG, "FrameLayout_ActivityCloudUpDn_back onTouch ACTION_DOWN");
				break;
			}
			case R.id.Imageview_ActivityCloudUpDn_upload: {
				Log.v(TAG, "Imageview_ActivityCloudUpDn_upload onTouch ACTION_DOWN");
				imageView_upload.setImageResource(R.drawable.btn_upload_pressed);
				break;
			}	
			case R.id.Imageview_ActivityCloudUpDn_download: {
				Log.v(TAG, "Imageview_ActivityCloudUpDn_download onTouch ACTION_DOWN");
				imageView_download.setImageResource(R.drawable.btn_download_pressed);
				break;
			}
			case R.id.RelativeLayout_ActivityCloudUpDn_signup: {
				Log.v(TAG, "RelativeLayout_ActivityCloudUpDn_signup onTouch ACTION_DOWN");
				imageView_signup.setImageResource(R.drawable.btn_signup_pressed);
				break;
			}	
			case R.id.RelativeLayout_ActivityCloudUpDn_resetpassword: {
				Log.v(TAG, "RelativeLayout_ActivityCloudUpDn_resetpassword onTouch ACTION_DOWN");
				imageView_reset_password.setImageResource(R.drawable.btn_reset_password_pressed);
				break;
			}			
			}	
	}
	
	/**
	 * Restores the normal image and then starts the control's action. A gesture that ends in
	 * ACTION_CANCEL goes to on_Touch_Cancel instead, which only resets the image.
	 */
	private void on_Touch_Up(int ID){
		Log.v(TAG, "on_Touch_Up()");
			switch (ID) {
			case R.id.back_button: {
				Log.v(TAG, "FrameLayout_ActivityCloudUpDn_back onTouch ACTION_UP");
				on_Back();
				break;
			}
			case R.id.Imageview_ActivityCloudUpDn_upload: {
				Log.v(TAG, "Imageview_ActivityCloudUpDn_upload onTouch ACTION_UP");
				imageView_upload.setImageResource(R.drawable.btn_upload);
				on_Upload_AlertDialog();
				break;
			}	
			case R.id.Imageview_ActivityCloudUpDn_download: {
				Log.v(TAG, "Imageview_ActivityCloudUpDn_download onTouch ACTION_DOWN");
				imageView_download.setImageResource(R.drawable.btn_download);
				on_Download_AlertDialog();
				break;
			}	
			case R.id.RelativeLayout_ActivityCloudUpDn_signup: {
				Log.v(TAG, "RelativeLayout_ActivityCloudUpDn_signup onTouch ACTION_DOWN");
				imageView_signup.setImageResource(R.drawable.btn_signup);
				on_Signup();
				break;
			}	
			case R.id.RelativeLayout_ActivityCloudUpDn_resetpassword: {
				Log.v(TAG, "RelativeLayout_ActivityCloudUpDn_resetpassword onTouch ACTION_DOWN");
				imageView_reset_password.setImageResource(R.drawable.btn_reset_password);
				on_ResetPassword();
				break;
			}				
			}
	}
	
	/**
	 * Undoes the pressed image when the gesture is taken away, without running any action.
	 */
	private void on_Touch_Cancel(int ID){
		Log.v(TAG, "on_Touch_Cancel()");
			switch (ID) {
			case R.id.back_button: {
				Log.v(TAG, "FrameLayout_ActivityCloudUpDn_back onTouch ACTION_CANCEL");
				break;
			}
			case R.id.Imageview_ActivityCloudUpDn_upload: {
				Log.v(TAG, "Imageview_ActivityCloudUpDn_upload onTouch ACTION_CANCEL");
				imageView_upload.setImageResource(R.drawable.btn_upload);
				break;
			}	
			case R.id.Imageview_ActivityCloudUpDn_download: {
				Log.v(TAG, "Imageview_ActivityCloudUpDn_download onTouch ACTION_DOWN");
				imageView_download.setImageResource(R.drawable.btn_download);
				break;
			}	
			case R.id.RelativeLayout_ActivityCloudUpDn_signup: {
				Log.v(TAG, "RelativeLayout_ActivityCloudUpDn_signup onTouch ACTION_DOWN");
				imageView_signup.setImageResource(R.drawable.btn_signup);
				break;
			}	
			case R.id.RelativeLayout_ActivityCloudUpDn_resetpassword: {
				Log.v(TAG, "RelativeLayout_ActivityCloudUpDn_resetpassword onTouch ACTION_DOWN");
				imageView_reset_password.setImageResource(R.drawable.btn_reset_password);
				break;
			}			
			}	
	}
		
	/**
	 * Hides the soft keyboard of the view that currently has focus; on_Go_Instruction calls it
	 * before covering the form.
	 */
	public void hideKeybord() {
		  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
	/**
	 * Uses toggleSoftInput with SHOW_FORCED, so a second call hides the keyboard again.
	 */
	public void showKeybord() {
		  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	}
	
	/**
	 * Builds the back stack listener registered in onCreate; it reports the entry count to the log
	 * and changes nothing.
	 */
	private FragmentManager.OnBackStackChangedListener getListener() {
		FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				Log.v(TAG, "onBackStackChanged");
				FragmentManager manager = getFragmentManager();

				if (manager != null) {
					Log.v(TAG, "manager.getBackStackEntryCount():" + manager.getBackStackEntryCount());
				}
			}
		};
		return result;
	}

	/**
	 * Pops every entry: popping the first entry's id with POP_BACK_STACK_INCLUSIVE removes it and
	 * all entries added after it. Does nothing when the stack is empty.
	 */
	private void clearBackStack() {
		Log.v(TAG, "clearBackStack()");
		FragmentManager manager = getFragmentManager();
		if (manager.getBackStackEntryCount()>0) {
			FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
			manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	/**
	 * With a fragment on the stack, back closes it and hides the container. With none, it deletes
	 * the temporary transfer files and finishes with RESULT_OK and an empty intent.
	 */
	public void on_Back() {
		Log.v(TAG, "on_Back");		
		
		FragmentManager manager = getFragmentManager();
		
	    if (manager.getBackStackEntryCount() > 0){
			Log.v(TAG, "popping backstack :"+getFragmentManager().findFragmentById(R.id.fragment_layout_cloud));
			// popBackStack is queued rather than run at once, so the container is hidden before
			// the fragment is actually removed.
			manager.popBackStack();
			on_Back_From_Instruction();
		   }else{
			Log.v(TAG, "nothing on backstack, calling super");
			// The temporary ini and xml files are removed only when the screen closes, not after
			// each transfer.
			file_Destroy();	
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		   }	    
	}
	
	/**
	 * Shows the instruction fragment for the given mode over the form. The MODE parameter shadows
	 * the field of the same name, and IS_GO_INSTRUCTION blocks a second copy until
	 * on_Back_From_Instruction clears it.
	 */
	private void on_Go_Instruction(int MODE){
		if (IS_GO_INSTRUCTION){
			return;
		}
		IS_GO_INSTRUCTION = true;
		
		Log.v(TAG, "on_Go_Instruction");
		hideKeybord();
		fragment_layout_cloud.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();
		bundle.putInt("Func", MODE);
		FragmentCloudInstruction FragmentCloudIN = new FragmentCloudInstruction();
		FragmentCloudIN.setArguments(bundle);
		// The fragment is added rather than replaced, and it is put on the back stack so that
		// on_Back pops it.
		getFragmentManager().beginTransaction().addToBackStack("FragmentCloudInstruction").add(R.id.fragment_layout_cloud, FragmentCloudIN).commit();
	}
	/**
	 * Called from on_Back after a pop; it hides the container and allows the instruction to be
	 * shown again.
	 */
	private void on_Back_From_Instruction(){
		fragment_layout_cloud.setVisibility(View.INVISIBLE);
		IS_GO_INSTRUCTION = false;
	}
	
	/**
	 * Encrypts srcFile into dstFile with CryptoFileCrypt. A failure is only printed, so callers
	 * judge success by checking that dstFile exists.
	 */
	public void MyFileEncrypt(String srcFile,String dstFile){
		Log.v(TAG, "######################MyfileEncrypt");
		try {
			CryptoFileCrypt.encrypt("CRYPTO_KEY_PLACEHOLDER", srcFile, dstFile);
		} catch (CryptoException e) {
			System.out.println(e.getMessage());

		    e.printStackTrace();
		}
	}
	
	/**
	 * Decrypts srcFile into dstFile. On failure it deletes dstFile, so partial or empty output is
	 * not mistaken for a result by the existence check in on_Download_Afterward.
	 */
	public void MyFileDecrypt(String srcFile,String dstFile){
		Log.v(TAG, "######################MyfileDecrypt()");
		try {				
			CryptoFileCrypt.decrypt("CRYPTO_KEY_PLACEHOLDER", srcFile, dstFile);
		} catch (CryptoException e) {
			System.out.println(e.getMessage());
			new File(dstFile).delete();

		    e.printStackTrace();
		}	
	}
	 
	/**
	 * Native converters; callers treat a return of 0 as success. DBToIni exports a database to an
	 * ini file along with the device id, IniToDB imports an ini file into a database, and XMLtoSQL
	 * handles the decrypted files that contain an XML declaration.
	 */
	public native int DBToIni(String ff1, String ff2, String UniqueID);
	public native int IniToDB(String ff1, String ff2);
	public native int XMLtoSQL(String ff1, String ff2);
	
	/**
	 * Builds the encrypted upload file and returns whether it is ready. Each failure path shows an
	 * error dialog with its own MSG.ERROR code before returning false.
	 */
	private boolean on_Upload_Prepare(){		
		Log.v(TAG, "on_Upload_Prepare()");
		File db_Read_File = new File(Constants.db_read);
		Log.v(TAG, "######### Upload 9 db_read.exists() " + db_Read_File.exists());
		
		if (db_Read_File.exists()){
			Log.v(TAG, "######### Upload 10");
			// Flags are folded into szProtocol before the export and stripped again by
			// check_upload_db_data2 below. That call runs whatever DBToIni returns, so the live
			// rows are restored even when the export fails.
			check_upload_db_data();
			String UniqueID = Utility.getDeviceUniqueID(getApplicationContext());	
			Log.v(TAG, "######### Upload 11 UniqueID " + UniqueID);
			
			// Export the camera database to an ini file
			String srcIniPath = getWorkPath("src.ini");
			File inNew_File = new File(srcIniPath);
			// The ini file is created empty first so that it exists before the native export
			// writes into it.
			if(!inNew_File.exists()){
				try {
					inNew_File.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			int rv = DBToIni(Constants.db_read, srcIniPath, UniqueID);
			
			Log.v(TAG, "######### db_read " + Constants.db_read + " Constants.xml_fromdb " + srcIniPath);
			Log.v(TAG, "rv():" + rv);
			check_upload_db_data2();
			
			if (rv == 0){
				Log.v(TAG, "######### Upload 1");
				
				// Existence of the ini file and then of the encrypted file are the only success
				// checks; their contents are not inspected.
				if (inNew_File.exists()){
					Log.v(TAG, "######### Upload 2");
					// The encrypted upload goes to a fixed path in the Download folder, so a new
					// backup overwrites the previous file, and file_Destroy deletes it when the
					// screen closes.
					MyFileEncrypt(srcIniPath, "/sdcard/Download/mobile_camera.xml");
					File toServer_File = new File("/sdcard/Download/mobile_camera.xml");											
					if (toServer_File.exists()){
						Log.v(TAG, "######### Upload 3");
						return true;
					}else{
						Log.v(TAG, "######### Upload 4");
						on_CallBack_AlertDialog(this, this, MSG.MSGWithOrdinal(ActivityCloudUpDn.this, R.string.popmessage_cloud_error_backup, MSG.ERROR.error_PREPARE_UPLOAD_XML_ENCRYPT_FAIL));
						return false;		
					}
				}else{					
					Log.v(TAG, "######### Upload 5");						
					on_CallBack_AlertDialog(this, this, MSG.MSGWithOrdinal(ActivityCloudUpDn.this, R.string.popmessage_cloud_error_backup, MSG.ERROR.error_PREPARE_UPLOAD_DBread_CONVERT_XML_NOT_EXIST));
					return false;
				}				
			}else{				
				Log.v(TAG, "######### Upload 7");
				on_CallBack_AlertDialog(this, this, MSG.MSGWithOrdinal(ActivityCloudUpDn.this, R.string.popmessage_cloud_error_backup, MSG.ERROR.error_PREPARE_UPLOAD_DBread_SQLTOXML_FAIL));
				return false;
			}
		}else{	
			Log.v(TAG, "######### Upload 8");
			on_CallBack_AlertDialog(this, this, MSG.MSGWithOrdinal(ActivityCloudUpDn.this, R.string.popmessage_cloud_error_backup, MSG.ERROR.error_PREPARE_UPLOAD_DBread_NOT_EXIST));			
			return false;
		}		
	}
	
	/**
	 * Validation runs in order: email, then password, then file preparation. The &&
	 * short-circuits, so a bad email shows only its own dialog and no export is attempted. The
	 * guard is cleared here on failure, or later by onUploadCallback or onCancelCallback.
	 */
	private void on_Upload(){
		Log.v(TAG, "on_Upload()");
		if (IS_GO_UPLOAD){
			return;
		}
		IS_GO_UPLOAD = true;
					
		String email = editText_email_input.getText().toString();
		String password = editText_password_input.getText().toString();
		Log.v(TAG, "email text:" + email);
		if (check_Email_Valid(email) && check_Password_Valid(password) && on_Upload_Prepare()){
			// Only the login id is stored; see onSavePref.
			onSavePref(email, password);
			CloudApi cloudAPI = new CloudApi(this);
			cloudAPI.setCloudApiListener(this);
			// The request runs inside CloudApi, and its outcome arrives through onUploadCallback.
			cloudAPI.upload_lilinhome(email, password, "Android", "1");
		}else{
			IS_GO_UPLOAD = false;
			return;
		}
	}	
	
	/**
	 * Asks for confirmation before a backup. Only the positive button starts on_Upload; Cancel
	 * just closes the dialog.
	 */
	private void on_Upload_AlertDialog() {
		Log.v(TAG, "on_Upload_AlertDialog()");
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
		.setMessage(R.string.do_you_want_to_backup_camera_data_to_cloud)
		.setPositiveButton(R.string.backup, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				on_Upload();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
			}
		})
		.show();
	}
	
	/**
	 * The same confirmation flow for restore, leading to on_Download.
	 */
	private void on_Download_AlertDialog() {
		Log.v(TAG, "on_Download_AlertDialog()");
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
		.setMessage(R.string.do_you_want_to_restore_camera_configuration_from_cloud)
		.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				on_Download();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
			}
		})
		.show();
	}
		
	/**
	 * Starts a restore request. Resetting IS_GO_OLD_DOWNLOAD gives each new attempt one fallback
	 * download in onDownloadCallback.
	 */
	private void on_Download(){
		Log.v(TAG, "on_Download()");
		if (IS_GO_DOWNLOAD){
			return;
		}
		IS_GO_DOWNLOAD = true;		
		IS_GO_OLD_DOWNLOAD = false;
						
		String email = editText_email_input.getText().toString();
		String password = editText_password_input.getText().toString();
		Log.v(TAG, "email text:" + email);
		if (check_Email_Valid(email) && check_Password_Valid(password)){
			onSavePref(email, password);
			CloudApi cloudAPI = new CloudApi(this);
			cloudAPI.setCloudApiListener(this);
			cloudAPI.download_lilinhome(email, password, "Android", "1");
		}else{
			IS_GO_DOWNLOAD = false;
			return;
		}
	}
	
	/**
	 * Registers an account with the typed email and password; onSignupCallback reports the result
	 * and clears IS_GO_SIGNUP.
	 */
	private void on_Signup(){
		Log.v(TAG, "on_Signup()");
		if (IS_GO_SIGNUP){
			return;
		}
		IS_GO_SIGNUP = true;
				
		String email = editText_email_input.getText().toString();
		String password = editText_password_input.getText().toString();
		Log.v(TAG, "email text:" + email);
		if (check_Email_Valid(email) && check_Password_Valid(password)){
			onSavePref(email, password);
			CloudApi cloudAPI = new CloudApi(this);
			cloudAPI.setCloudApiListener(this);
			cloudAPI.signup(email,password);
		}else{
			IS_GO_SIGNUP = false;
			return;
		}
	}
	
	/**
	 * Needs only a valid email; the password field is not read, and an empty string is sent in its
	 * place.
	 */
	private void on_ResetPassword(){ 
		Log.v(TAG, "on_ResetPassword()");
		if (IS_GO_RESETPASS){
			return;
		}
		IS_GO_RESETPASS = true;
		
		String email = editText_email_input.getText().toString();
		Log.v(TAG, "email text:" + email);
		if (check_Email_Valid(email)){
			// Passing null is harmless because onSavePref does not store the password argument.
			onSavePref(email, null);
			CloudApi cloudAPI = new CloudApi(this);
			cloudAPI.setCloudApiListener(this);
			cloudAPI.reset_password(email,"");
		}else{
			IS_GO_RESETPASS = false;
			return;
		}
	}
	/**
	 * Rejects an empty string with the missing-id message and a string without '@' with the format
	 * message. Anything else passes, so "a@b" is accepted while "user.example" is not.
	 */
	private boolean check_Email_Valid(String email){
		Log.v(TAG, "check_Email_Valid()");
		if (email.length()==0){
			on_CallBack_AlertDialog(this, this, MSG.MSGWithOrdinal(ActivityCloudUpDn.this, R.string.popmessage_cloud_error_id_missing, MSG.ERROR.error_INVALID_EAMIL));
			return false;
		}else if (!email.contains("@")){
			on_CallBack_AlertDialog(this, this, MSG.MSGWithOrdinal(ActivityCloudUpDn.this, R.string.popmessage_cloud_error_id_format, MSG.ERROR.error_INVALID_EAMIL));
			return false;
		}
		return true;
	}
	/**
	 * Only checks that the password is not empty.
	 */
	private boolean check_Password_Valid(String password){
		Log.v(TAG, "check_Password_Valid()");
		if (password.length()==0){
			on_CallBack_AlertDialog(this, this, MSG.MSGWithOrdinal(ActivityCloudUpDn.this, R.string.popmessage_cloud_error_password_missing, MSG.ERROR.error_INVALID_PASSWORD));
			return false;
		}
		return true;
	}
	
	/**
	 * Left empty: login results are not used by this screen.
	 */
	@Override
	public void onLoginCallback(boolean success, String msg) {
		
	}
	/**
	 * On failure with msg "errFileNotExsist" and no fallback tried yet, the same credentials are
	 * sent once more through CloudApi.download, and this callback runs again with that result. Any
	 * other failure, or a second not-found, shows msg and clears IS_GO_DOWNLOAD. Success hands off
	 * to DownloadaAterwardTask, which clears the guard when it finishes.
	 */
	@Override
	public void onDownloadCallback(boolean success, String msg) {
		Log.v(TAG, "###### onDownloadCallback() success " + success + " msg " + msg);
		if (success == false) {
			if (msg.equals("errFileNotExsist") && !IS_GO_OLD_DOWNLOAD) {
				Log.v(TAG, "###### onDownloadCallback() download");
				// Set before the retry, so the retry's own not-found result falls through to the
				// error branch instead of looping.
				IS_GO_OLD_DOWNLOAD = true;
				String email = editText_email_input.getText().toString();
				String password = editText_password_input.getText().toString();
				CloudApi cloudAPI = new CloudApi(this);
				cloudAPI.setCloudApiListener(this);
				cloudAPI.download(email,password);
				return;
			}else{
				on_CallBack_AlertDialog(this, this, msg);	
				IS_GO_DOWNLOAD = false;
				return;
			}
		} else {
			new DownloadaAterwardTask(this, this).executeContent();			
		   }
	}
		
	/**
	 * Runs on_Download_Afterward off the UI thread behind a progress dialog that cannot be
	 * cancelled. Failures inside it already show their own dialog, so onPostExecute reports only
	 * success.
	 */
	class DownloadaAterwardTask extends UtilMyAsyncTask<Void, Void, Boolean> {
		ProgressDialog pdlog = null;
		/**
		 * In the one shown caller, both fields are this activity; dialogs are built on mContext.
		 */
		Activity mActivity = null;
		Context mContext = null;
		
		public DownloadaAterwardTask(Activity activity, Context context){
		 	mActivity = activity;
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
			return on_Download_Afterward(mActivity, mContext);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.v(TAG, "onProgressUpdate()");	
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.v(TAG, "onPostExecute()");
			// A false result shows nothing here because on_Download_Afterward has already posted
			// the specific error.
			if (result){
				on_CallBack_AlertDialog(mActivity, mContext, mContext.getString(R.string.popmessage_cloud_ok_restore));
			}
			// Cleared only after the import, so no new restore can start while the files and the
			// database are being rewritten.
			IS_GO_DOWNLOAD = false;
			on_pdlog_off();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.v(TAG, "onCancelled()");
		}
		
		private void on_pdlog_on(){
			Log.v(TAG, "######################on_pdlog_on()");	
			pdlog = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_DARK);
			pdlog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			pdlog.setMessage(mContext.getString(R.string.popmessage_cloud_waiting_alert));
			pdlog.setIndeterminate(false);
			// Cannot be cancelled, so the user cannot dismiss it and use the form while the
			// database is rebuilt.
			pdlog.setCancelable(false);
			pdlog.show();
		}
		
		private void on_pdlog_off(){
			Log.v(TAG, "######################on_pdlog_off()");		
			// The checks leave alone a dialog that was never shown or was already dismissed.
			if (pdlog!=null && pdlog.isShowing()){
				pdlog.dismiss();
				pdlog = null;
			}
		}		
	}
			
	/**
	 * Rebuilds the live database from the downloaded file. It seeds tmp.db from the empty
	 * template, moves CamDataBase3.db aside to CamDataBase_backup2.db, decrypts dn.xml into
	 * de.ini, reads the ini to decide its format, and then imports it with XMLtoSQL or IniToDB and
	 * runs the repair passes. It runs on a worker thread, which is why errors go through
	 * on_CallBack_AlertDialog. Returns true only when the import reports 0.
	 */
	private boolean on_Download_Afterward(Activity activity, Context context){
		Log.v(TAG, "on_Download_Afterward()");
		// dn.xml in the Download folder holds the downloaded backup; de.ini and tmp.db are in the
		// cache folder.
		File xml_serverFile = new File("/sdcard/Download/dn.xml");
		String tmpDbPath = getWorkPath("tmp.db");
		String deIniPath = getWorkPath("de.ini");
		File db_write_tmpFile = new File(tmpDbPath);
		
		Log.v(TAG, "###################### Constants.db_empty " + Constants.db_empty);
		Log.v(TAG, "###################### Constants.xml_fromserver " + "/sdcard/Download/dn.xml");
		Log.v(TAG, "###################### Constants.db_write_tmp " + tmpDbPath);
				
		Log.v(TAG, "###################### download 1");
		// tmp.db receives a copy of the empty template; the branch below continues only if that
		// copy exists.
		Utility.CopyFile(Constants.db_empty, tmpDbPath); 
		
  		File dataPath = Environment.getDataDirectory();
  		String dbPath = "";
  		String dbPathBackup = "";       
  		
  		dbPath = getDbPath() + "/CamDataBase3.db";
  		dbPathBackup = getDbPath() + "/CamDataBase_backup2.db";

  		File curDBFile = new File(dbPath);
  		File prevDBFile = new File(dbPathBackup);
  		
		// An earlier backup2 is deleted first because File.renameTo is not guaranteed to replace
		// an existing target.
		if (prevDBFile.exists()){
			Log.v(TAG, "######## Avery delete dbFile " + dbPathBackup);
			prevDBFile.delete();
		}
  		
  		// The current database is renamed to backup2 before the import starts; a failed rename is
  		// only logged.
  		if(curDBFile.exists()) {      		
      		if(curDBFile.renameTo(prevDBFile)) {
      			Log.v(TAG, "######## Avery copy successed.");
      		} else {
      			Log.v(TAG, "######## Avery copy failed.");
      		}
  		}
		
		if (db_write_tmpFile.exists()){
			Log.v(TAG, "###################### download 2");
			
			if (xml_serverFile.exists()){
				Log.v(TAG, "###################### download 3");
				File newIniFile = new File(deIniPath);
				// de.ini is created empty first. MyFileDecrypt deletes it again on failure, and
				// the existence check after decryption relies on that.
				if(!newIniFile.exists()){
					try {
						newIniFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				MyFileDecrypt("/sdcard/Download/dn.xml", deIniPath);					
				if (newIniFile.exists()){
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(newIniFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					BufferedReader br = new BufferedReader(new InputStreamReader(fis));
					String line = "", fCont = "";					
					try {
						// readLine drops line breaks, so fCont is the whole file joined without
						// newlines; it is used only for the format test below.
						while((line = br.readLine()) != null){
							fCont = fCont + line;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					 
					int rv = 0;
					// A 1.0 backup starts with an XML declaration
					boolean TwoPointNull = false;
					// The test looks for this exact declaration text anywhere in the file,
					// including its spaces and quote style; any other spelling goes to IniToDB.
					if (fCont.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>") != -1) {
						Log.v(TAG, "###### 1.0 db");
						TwoPointNull = true;
					}
					
					if(TwoPointNull){
						// The XML path imports into CamDataBase.db, seeded from the bundled old
						// template, rather than into Constants.db_write.
						String OlddbPath = getDbPath() + "/CamDataBase.db";	
						
						Log.v(TAG, "###################### download 1.0 1");
						try {
							Log.v(TAG, "###################### download 1.0 copyEmptyDataBase Constants.db_empty " + Constants.db_empty);
							// copyOldDataBase writes the raw template to Constants.db_old, which
							// is then copied to CamDataBase.db. A failure here is only printed,
							// and XMLtoSQL still runs.
							copyOldDataBase();
							Utility.CopyFile(Constants.db_old, OlddbPath); 
						} catch (IOException e) {
							e.printStackTrace();
						}
					    							
						rv = XMLtoSQL(deIniPath, OlddbPath);
						Log.v(TAG, "###################### download 1.0 2 rv " + rv);
						
						if (rv == 0) {
							Log.v(TAG, "###################### download ok ");
				
							// check_database converts CamDataBase.db through DBApi and moves it to
							// backup2. check_db_father_id then links devices to their parent rows,
							// a step the ini path does not take.
							check_database();
							Log.v(TAG, "############# check_download_db a 1");
							check_download_db();
							check_iobox_view_type();
							
							check_db_father_id();
							
							// Both import paths end by resetting these two StaticServer
							// notification flags before reporting success.
							StaticServer.set_notification_pause_flag(false);
							StaticServer.set_check_notification_flag(true);
							return true;
						} else {
							Log.v(TAG, "###################### download 1.0 3");
							on_CallBack_AlertDialog(activity, context, MSG.MSGWithOrdinal(context, R.string.popmessage_cloud_error_restore, MSG.ERROR.error_AFTERWARD_DOWNLOAD_CONVERT_XMLTOSQL_FAIL));
							return false;
						}
					}else{
						// The ini path imports straight into the live database path and then
						// restores the flags carried in szProtocol with check_download_db_data.
						rv = IniToDB(deIniPath, Constants.db_write);
						Log.v(TAG, "###################### IniToDB");
						Log.v(TAG, "rv():" + rv);
						if (rv == 0) {
							Log.v(TAG, "###################### download ok ");
							Log.v(TAG, "###################### Constants.db_write " + Constants.db_write);
							Log.v(TAG, "############# check_download_db a 2");
							check_download_db();
							check_iobox_view_type();		
							check_download_db_data();
								
							StaticServer.set_notification_pause_flag(false);
							StaticServer.set_check_notification_flag(true);
							return true;
						} else {
							on_CallBack_AlertDialog(activity, context, MSG.MSGWithOrdinal(context, R.string.popmessage_cloud_error_restore, MSG.ERROR.error_AFTERWARD_DOWNLOAD_CONVERT_XMLTOSQL_FAIL));
							return false;
						}
					}
					
				}else{
					Log.v(TAG, "###################### download 5");
					// Reached when decryption failed and MyFileDecrypt deleted de.ini.
					on_CallBack_AlertDialog(activity, context, MSG.MSGWithOrdinal(context, R.string.popmessage_cloud_error_backup, MSG.ERROR.error_AFTERWARD_DOWNLOAD_XML_DECRYPT_FAIL));
					return false;
			   }												
			}else{
				Log.v(TAG, "###################### download 6");
				// If dn.xml is absent, nothing has been imported, but the current database has
				// already been renamed to backup2 above.
				on_CallBack_AlertDialog(activity, context, MSG.MSGWithOrdinal(context, R.string.popmessage_cloud_error_backup, MSG.ERROR.error_AFTERWARD_DOWNLOAD_XMLfromserver_NOT_EXIST));	
				return false;
		   }								
      }else{
			Log.v(TAG, "###################### download 7");
			on_CallBack_AlertDialog(activity, context, MSG.MSGWithOrdinal(context, R.string.popmessage_cloud_error_restore, MSG.ERROR.error_AFTERWARD_DOWNLOAD_DBtemp_NOT_EXIST));
			return false;
     }
	}
	
	/**
	 * If CamDataBase.db exists, it is converted by database_1to2 and then renamed over
	 * CamDataBase_backup2.db, replacing the copy that on_Download_Afterward moved there; without
	 * that file nothing changes.
	 */
	void check_database() {
		// Convert a previous 1.0 database to 2.0 and keep it as backup
		Log.d(TAG, "################ check_database ");		
		
  		String prevDBPath = "";
  		String backDBPath = "";       
  		
  		prevDBPath = getDbPath() + "/CamDataBase.db";
  		backDBPath = getDbPath() + "/CamDataBase_backup2.db";
  		
  		File prevDBFile = new File(prevDBPath);         //previous 1.0
  		File backDBFile = new File(backDBPath);         //backup 2.0
  		
  		Log.d(TAG, "################ check_database prevDBPath " + prevDBPath);
  		
  		if (prevDBFile.exists()) {//previous 1.0
          		database_1to2();
				if(backDBFile.exists()) {
					backDBFile.delete();
				}
				
          		if(prevDBFile.renameTo(backDBFile)) {
          			Log.d(TAG, "rename success");
          		} else {
          			Log.d(TAG, "rename fail");
          		}
      }else{        	
      		Log.d(TAG, "################ check_database prevDB not exists");       		
      }        
 }
	
	//database 1.0 to 2.0
	void database_1to2(){
		Log.d(TAG, "#######convertPreviousDB 1.0 -> 2.0");
		// Uses a connection of its own, which is closed before check_database renames the file.
		DBApi db = new DBApi(ActivityCloudUpDn.this);
		db.open();
		db.convertPreviousDB();
		db.close();
	}
	
	/**
	 * Rebuilds parent rows for favorites restored by the XML path. It copies each favorite's
	 * content rows into lists and collects each distinct device that is not an IP camera once. It
	 * inserts each collected device as a new camera list row through add_father, then writes that
	 * row's id as FatherID into every content row with the same device key, made of list entries
	 * 2, 12, 3 and 4.
	 */
	void check_db_father_id() {
		Log.d(TAG, "###########check_db_father_id ");		
		ArrayList favorite_list = new ArrayList<ArrayList>();   
		ArrayList device_list = new ArrayList<ArrayList>();
		ArrayList father_id = new ArrayList<Long>();
		DBApi db = new DBApi(this);
		int Length;
        Cursor fav_cursor = null;
				
		db.open();
		Length = db.GetFavoriteListLength();
		// With no favorites, both lists stay empty, and the method only opens and closes the
		// database.
		if(Length != 0) {
			fav_cursor = db.GetFavoriteList();
			
			for (fav_cursor.moveToFirst(); !fav_cursor.isAfterLast(); fav_cursor.moveToNext()) {
				// One list per favorite, holding one list of 45 values for each of its content
				// rows.
				ArrayList tmp_list = new ArrayList();
				
				Log.d(TAG, "KEY_ROWID:" + fav_cursor.getInt(0));
				Log.d(TAG, "KEY_FL_T_FAVORITENAME:" + fav_cursor.getString(1));
				Log.d(TAG, "KEY_FL_I_FAVORITECAMNUMBER:" + fav_cursor.getInt(2));
				Log.d(TAG, "KEY_FL_I_FAVORITETYPE:" + fav_cursor.getInt(3));
				Log.d(TAG, "KEY_IDSequence:" + fav_cursor.getInt(4));
				
				int favorite_id = fav_cursor.getInt(0);					
		    	if(db.GetFavoriteContentLength(favorite_id) != 0) {
		    		Log.d(TAG, "###########GetFavoriteContent favorite_id " + favorite_id);
		    		Cursor fc_cursor = db.GetFavoriteContent(favorite_id);	    		    	
		    		fc_cursor.moveToFirst();
		    		while(!fc_cursor.isAfterLast()) {
		    			ArrayList tmp_fc_list = new ArrayList();
		    			
		    			tmp_fc_list.add(fc_cursor.getInt(0));
		    			
		    			String mFC_T_DeviceType = fc_cursor.getString(5);
				    	String mFC_T_DeviceName = fc_cursor.getString(8);
				    	// Entry 1 of the row list holds a category label instead of raw column 1.
				    	// It is "NVR" when column 5 is "1" or column 8 is NVR or DVR, "NAV" for
				    	// "2", NAV or CMX, and "P2P" for "3" or P2PNVR; other rows keep column 1.
				    	// add_father later stores this label as the new row's first field.
				    	if(mFC_T_DeviceType.equals("1") || (mFC_T_DeviceName != null && (mFC_T_DeviceName.equals("NVR") || mFC_T_DeviceName.equals("DVR")))) {
		                    tmp_fc_list.add("NVR");
		                } else if(mFC_T_DeviceType.equals("2") || (mFC_T_DeviceName != null && (mFC_T_DeviceName.equals("NAV") || mFC_T_DeviceName.equals("CMX")))) {
		                    tmp_fc_list.add("NAV");
		                } else if(mFC_T_DeviceType.equals("3") || (mFC_T_DeviceName != null && (mFC_T_DeviceName.equals("P2PNVR")))) {
		                    tmp_fc_list.add("P2P");
		                } else {
		                    tmp_fc_list.add(fc_cursor.getString(1));
		                }
		    			
		    			// Each entry keeps its column's position and type: entries 2 to 11, 20 to
		    			// 22 and 35 to 37 are Strings, the others from 12 on are Integers, and the
		    			// casts in the loops below depend on that.
		    			tmp_fc_list.add(fc_cursor.getString(2));
		    			tmp_fc_list.add(fc_cursor.getString(3));
		    			tmp_fc_list.add(fc_cursor.getString(4));
		    			tmp_fc_list.add(fc_cursor.getString(5));
		    			tmp_fc_list.add(fc_cursor.getString(6));
		    			tmp_fc_list.add(fc_cursor.getString(7));
		    			tmp_fc_list.add(fc_cursor.getString(8));
		    			tmp_fc_list.add(fc_cursor.getString(9));
		    			tmp_fc_list.add(fc_cursor.getString(10));
		    			tmp_fc_list.add(fc_cursor.getString(11));
		    			tmp_fc_list.add(fc_cursor.getInt(12));
		    			tmp_fc_list.add(fc_cursor.getInt(13));
		    			tmp_fc_list.add(fc_cursor.getInt(14));
		    			tmp_fc_list.add(fc_cursor.getInt(15));
		    			tmp_fc_list.add(fc_cursor.getInt(16));
		    			tmp_fc_list.add(fc_cursor.getInt(17));
		    			tmp_fc_list.add(fc_cursor.getInt(18));
		    			tmp_fc_list.add(fc_cursor.getInt(19));
		    			tmp_fc_list.add(fc_cursor.getString(20));
		    			tmp_fc_list.add(fc_cursor.getString(21));
		    			tmp_fc_list.add(fc_cursor.getString(22));
		    			tmp_fc_list.add(fc_cursor.getInt(23));
		    			tmp_fc_list.add(fc_cursor.getInt(24));
		    			tmp_fc_list.add(fc_cursor.getInt(25));
		    			tmp_fc_list.add(fc_cursor.getInt(26));
		    			tmp_fc_list.add(fc_cursor.getInt(27));
		    			tmp_fc_list.add(fc_cursor.getInt(28));
		    			tmp_fc_list.add(fc_cursor.getInt(29));
		    			tmp_fc_list.add(fc_cursor.getInt(30));
		    			tmp_fc_list.add(fc_cursor.getInt(31));
		    			tmp_fc_list.add(fc_cursor.getInt(32));
		    			tmp_fc_list.add(fc_cursor.getInt(33));
		    			tmp_fc_list.add(fc_cursor.getInt(34));
		    			tmp_fc_list.add(fc_cursor.getString(35));
		    			tmp_fc_list.add(fc_cursor.getString(36));
		    			tmp_fc_list.add(fc_cursor.getString(37));
		    			tmp_fc_list.add(fc_cursor.getInt(38));
		    			tmp_fc_list.add(fc_cursor.getInt(39));
		    			tmp_fc_list.add(fc_cursor.getInt(40));
		    			tmp_fc_list.add(fc_cursor.getInt(41));
		    			tmp_fc_list.add(fc_cursor.getInt(42));
		    			tmp_fc_list.add(fc_cursor.getInt(43));
		    			tmp_fc_list.add(fc_cursor.getInt(44));
		    			
		    			tmp_list.add(tmp_fc_list);
		    			
		    			fc_cursor.moveToNext();
		    		}
		    		fc_cursor.close();
		    	}			    	
		    	favorite_list.add(tmp_list);
		    	
		    	// Collect every device that is not an IP camera once, keyed by columns 2, 12, 3 and 4
		    	for (int i = 0; i < tmp_list.size(); i++){
		    		ArrayList cd = (ArrayList)tmp_list.get(i);
		    		// Column 5 is parsed with Integer.parseInt, so it has to hold a plain integer
		    		// for every content row.
		    		int cd_DeviceType = Integer.parseInt((String)cd.get(5));
		    		String cd_Col2 = (String)cd.get(2);
		    		int cd_Col12 = (int)cd.get(12);
		    		String cd_Col3 = (String)cd.get(3);
		    		String cd_Col4 = (String)cd.get(4);
		    		String cd_CamDeviceType = (String)cd.get(8);
		    		
		    		// Skips rows whose type is 0 or 4 and rows whose column 8 reads IP CAM or
		    		// P2PIPCAM. For example, type "1" with "NVR" in column 8 is collected, while
		    		// type "0" is skipped whatever column 8 says.
		    		if(cd_DeviceType != 0 && (cd_CamDeviceType == null || !cd_CamDeviceType.equals("IP CAM"))
		    				&& cd_DeviceType != 4 && (cd_CamDeviceType == null || !cd_CamDeviceType.equals("P2PIPCAM"))) {
		    			boolean flag = false;
		    			
		    			// Linear search of the devices collected so far; a match on all four key
		    			// entries marks a duplicate. For example, two favorites that show the same
		    			// NVR add it only once.
		    			for(int j = 0; j < device_list.size(); j++){
		    				String fd_Col2 = (String)((ArrayList)device_list.get(j)).get(2);
		    				int fd_Col12 = (int)((ArrayList)device_list.get(j)).get(12);
		    				String fd_Col3 = (String)((ArrayList)device_list.get(j)).get(3);
		    				String fd_Col4 = (String)((ArrayList)device_list.get(j)).get(4);
		    				
		    				if(cd_Col2.equals(fd_Col2) && cd_Col12 == fd_Col12 && cd_Col3.equals(fd_Col3) && cd_Col4.equals(fd_Col4)) {
		    					flag = true;
		    					break;
		    				}
		    			}
		    			
		    			if(!flag) {
		    				// A copy is stored so that device_list does not share list objects
		    				// with favorite_list.
		    				ArrayList copy_list = new ArrayList();
		    				for(int k = 0; k < cd.size(); k++){
		    					copy_list.add(cd.get(k));
		    				}
		    				device_list.add(copy_list);
		    			}
		    		}
		    	}
			}
			fav_cursor.close();
		}
		
		// father_id holds the new row ids in device_list order, so index k in one matches index k
		// in the other.
		for (int i = 0; i < device_list.size(); i++){
			father_id.add(add_father(db, (ArrayList<Object>)device_list.get(i)));
		}
		
		// Every content row in every favorite, camera or not, gets the FatherID of the first
		// device with the same key. Rows that match none keep their value because fatherid stays
		// -1.
		for(int i = 0; i < favorite_list.size(); i++){
    		for(int j = 0; j < ((ArrayList)favorite_list.get(i)).size(); j++){
    			ArrayList cd = (ArrayList)((ArrayList)favorite_list.get(i)).get(j);
    			int cd_ID = (int)cd.get(0);
        		String cd_Col2 = (String)cd.get(2);
        		int cd_Col12 = (int)cd.get(12);
        		String cd_Col3 = (String)cd.get(3);
        		String cd_Col4 = (String)cd.get(4);
        		long fatherid = -1;
        		
        		for(int k = 0; k < device_list.size(); k++){
        			String fd_Col2 = (String)((ArrayList)device_list.get(k)).get(2);
            		int fd_Col12 = (int)((ArrayList)device_list.get(k)).get(12);
            		String fd_Col3 = (String)((ArrayList)device_list.get(k)).get(3);
            		String fd_Col4 = (String)((ArrayList)device_list.get(k)).get(4);
        			
            		if(cd_Col2.equals(fd_Col2) && cd_Col12 == fd_Col12 && cd_Col3.equals(fd_Col3) && cd_Col4.equals(fd_Col4)) {
            			if(k < father_id.size()) {
            				fatherid = (Long)father_id.get(k);
            			}
						break;
					}
        		}
				
				// A row id of -1 from add_father is treated the same as no match.
				if(fatherid != -1)
		    	db.UpdateCamListData(cd_ID, "FatherID", Long.toString(fatherid));
        	}	        	
    	}
		
    	db.close();
    	Log.d(TAG, "###########check_db_father_id ok");
	}
	
	/**
	 * Inserts a new camera list row from entries 1 to 40 of a content row, dropping entry 0 (the
	 * source row id) and the entries above 40, and returns the id that AddCamList reports.
	 */
	long add_father(DBApi db, ArrayList<Object> cd_list){
		ArrayList<Object> info_list = new ArrayList<Object>();
		long row_id = -1;
		
		info_list.add(cd_list.get(1));
		info_list.add(cd_list.get(2));
		info_list.add(cd_list.get(3));
		info_list.add(cd_list.get(4));
		info_list.add(cd_list.get(5));
		info_list.add(cd_list.get(6));
		info_list.add(cd_list.get(7));
		info_list.add(cd_list.get(8));
		info_list.add(cd_list.get(9));
		info_list.add(cd_list.get(10));
		info_list.add(cd_list.get(11));
		info_list.add(cd_list.get(12));
		info_list.add(cd_list.get(13));
		info_list.add(cd_list.get(14));
		info_list.add(cd_list.get(15));
		info_list.add(cd_list.get(16));
		info_list.add(cd_list.get(17));
		info_list.add(cd_list.get(18));
		info_list.add(cd_list.get(19));
		info_list.add(cd_list.get(20));
		info_list.add(cd_list.get(21));
		info_list.add(cd_list.get(22));
		info_list.add(cd_list.get(23));
		info_list.add(cd_list.get(24));
		info_list.add(cd_list.get(25));
		info_list.add(cd_list.get(26));
		info_list.add(cd_list.get(27));
		info_list.add(cd_list.get(28));
		info_list.add(cd_list.get(29));
		info_list.add(cd_list.get(30));
		info_list.add(cd_list.get(31));
		info_list.add(cd_list.get(32));
		info_list.add(cd_list.get(33));
		info_list.add(cd_list.get(34));
		info_list.add(cd_list.get(35));
		info_list.add(cd_list.get(36));
		info_list.add(cd_list.get(37));
		info_list.add(cd_list.get(38));
		info_list.add(cd_list.get(39));
		info_list.add(cd_list.get(40));
		
		row_id = db.AddCamList(info_list);
		Log.d(TAG, "###########add_camera row_id " + row_id);
		return row_id;
	}
	
	/**
	 * Runs DBApi.check_db and then makes CamDeviceType agree with the DeviceType code in column 5
	 * for every parent row and its child rows: code 0 gives "IP CAM", 1 "NVR", 2 "NAV", 3 "P2PNVR"
	 * and 4 "P2PIPCAM". A row is written only when its current text differs, and other codes are
	 * left unchanged.
	 */
	void check_download_db() {
		Log.d(TAG, "===========Avery check_download_db");
		DBApi db = new DBApi(this);
		Log.d(TAG, "===========Avery check_download_db 1");
		db.open();
		Log.d(TAG, "===========Avery check_download_db 2");
		db.check_db();
		Log.d(TAG, "===========Avery check_download_db 3");
		
		Log.d(TAG, "===========check_download_db db.GetCamFatherListLength()" + db.GetCamFatherListLength());

		if(db.GetCamFatherListLength() != 0) {
			Cursor fc_fa = db.GetCamFatherList();
			fc_fa.moveToFirst();
			
			while(!fc_fa.isAfterLast()) {
				// Column 0 is the row id used for the updates; despite the name, it identifies a
				// camera list row.
				int favorite_id = fc_fa.getInt(0);
				String father_deviceType = fc_fa.getString(5);
				String father_CamDeviceType = fc_fa.getString(8);
				Log.d(TAG, "===========Avery father_deviceType " + father_deviceType);
				Log.d(TAG, "===========Avery father_CamDeviceType " + father_CamDeviceType);
				if(father_deviceType == null) Log.d(TAG, "===========Avery father_deviceType null"); 
				if(father_CamDeviceType == null) Log.d(TAG, "===========Avery father_CamDeviceType null"); 
				
				// A null CamDeviceType counts as a mismatch and is filled in.
				if (father_deviceType.equals("0") && (father_CamDeviceType == null || !father_CamDeviceType.equals("IP CAM"))){
					Log.d(TAG, "===========Avery update IPCAM");
					db.UpdateCamListData(favorite_id, "CamDeviceType", "IP CAM");
				}else if (father_deviceType.equals("1") && (father_CamDeviceType == null || !father_CamDeviceType.equals("NVR"))){
					Log.d(TAG, "===========Avery update NVR");
					db.UpdateCamListData(favorite_id, "CamDeviceType", "NVR");
				}else if (father_deviceType.equals("2") && (father_CamDeviceType == null || !father_CamDeviceType.equals("NAV"))){
					Log.d(TAG, "===========Avery update NAV");
					db.UpdateCamListData(favorite_id, "CamDeviceType", "NAV");
				}else if (father_deviceType.equals("3") && (father_CamDeviceType == null || !father_CamDeviceType.equals("P2PNVR"))){
					Log.d(TAG, "===========Avery update P2PNVR");
					db.UpdateCamListData(favorite_id, "CamDeviceType", "P2PNVR");
				}else if (father_deviceType.equals("4") && (father_CamDeviceType == null || !father_CamDeviceType.equals("P2PIPCAM"))){
					Log.d(TAG, "===========Avery update P2PIPCAM");
					db.UpdateCamListData(favorite_id, "CamDeviceType", "P2PIPCAM");
				}		
				
				// Children of each parent get the same correction, looked up by the parent's row
				// id.
				if(db.GetCamChildListLength(favorite_id) != 0) {
					Cursor fc_cm = db.GetCamChildList(favorite_id);					
					while(!fc_cm.isAfterLast()) {
						int favorive_id = fc_cm.getInt(0);
						String childDeviceType = fc_cm.getString(5);
						String childCamDeviceType = fc_cm.getString(8);
						
						if (childDeviceType.equals("0") && (childCamDeviceType == null || !childCamDeviceType.equals("IP CAM"))){
							Log.d(TAG, "===========Avery update IPCAM");
							db.UpdateCamListData(favorive_id, "CamDeviceType", "IP CAM");
						}else if (childDeviceType.equals("1") && (childCamDeviceType == null || !childCamDeviceType.equals("NVR"))){
							Log.d(TAG, "===========Avery update NVR");
							db.UpdateCamListData(favorive_id, "CamDeviceType", "NVR");
						}else if (childDeviceType.equals("2") && (childCamDeviceType == null || !childCamDeviceType.equals("NAV"))){
							Log.d(TAG, "===========Avery update NAV");
							db.UpdateCamListData(favorive_id, "CamDeviceType", "NAV");
						}else if (childDeviceType.equals("3") && (childCamDeviceType == null || !childCamDeviceType.equals("P2PNVR"))){
							Log.d(TAG, "===========Avery update P2PNVR");
							db.UpdateCamListData(favorive_id, "CamDeviceType", "P2PNVR");
						}else if (childDeviceType.equals("4") && (childCamDeviceType == null || !childCamDeviceType.equals("P2PIPCAM"))){
							Log.d(TAG, "===========Avery update P2PIPCAM");
							db.UpdateCamListData(favorive_id, "CamDeviceType", "P2PIPCAM");
						}
						fc_cm.moveToNext();
					}
					fc_cm.close();
				}
				fc_fa.moveToNext();
			}
			fc_fa.close();
		}
		
		db.close();
		Log.d(TAG, "===========Avery check_download_db ok");
	}
	
	/**
	 * Every favorite whose name is exactly "IOBoxView" is rewritten with its name and display
	 * count unchanged and its third value set to 3; other favorites are untouched.
	 */
	void check_iobox_view_type() {
		DBApi db = new DBApi(this);
		Cursor tmp = null;
		
		db.open();
		if(db.GetFavoriteListLength() != 0) {
			tmp = db.GetFavoriteList();
			tmp.moveToFirst();
	    	while(!tmp.isAfterLast()) { 
	    		
	    		int fc_rowid = tmp.getInt(0);
	    		String f_alias_name = tmp.getString(1);
	    		
	    		if(f_alias_name.equals("IOBoxView")) {
	    	    	int f_display_num = tmp.getInt(2);
		    		ArrayList<Object> fc_list = new ArrayList<Object>();
		    		
		    		fc_list.add(f_alias_name);
		    		fc_list.add(f_display_num);
		    		fc_list.add(3);
		    		db.UpdateFavoriteList(fc_list, fc_rowid);
	    		}
						    		
	    		tmp.moveToNext();
	    	}
	    	tmp.close();
		}
		
		db.close();
	}
	
	/**
	 * Before the export, rewrites szProtocol for every parent and child camera row as its text
	 * before the first '#', followed by the row's flags. For example, "abc" with PN 1, EM 0, P2 1,
	 * AI 0 and MM 2 becomes "abc#PN=1,EM=0,P2=1,AI=0,MM=2,". An existing '#' tail is cut off
	 * first, so repeated calls do not stack tails.
	 */
	void check_upload_db_data(){		
		ArrayList device_list = new ArrayList();
		DBApi db = new DBApi(this);
		db.open();		
		int Length = 0;
        Cursor Cam_father_list = null, Cam_child_list = null;
       
        Length = db.GetCamFatherListLength();
		
        // Parents and their children are gathered into one flat list of 41-entry rows, so the loop
        // below treats both alike.
        if(Length != 0) {
        	Cam_father_list = db.GetCamFatherList();
			Cam_father_list.moveToFirst();
			
			while(!Cam_father_list.isAfterLast()) {
				ArrayList data_List = new ArrayList();
				int favorite_id = Cam_father_list.getInt(0);
				data_List.add(favorite_id);
				data_List.add(Cam_father_list.getString(1));
		    	data_List.add(Cam_father_list.getString(2));
		    	data_List.add(Cam_father_list.getString(3));
		    	data_List.add(Cam_father_list.getString(4));
		    	data_List.add(Cam_father_list.getString(5));
		    	data_List.add(Cam_father_list.getString(6));
		    	data_List.add(Cam_father_list.getString(7));
		    	data_List.add(Cam_father_list.getString(8));
		    	data_List.add(Cam_father_list.getString(9));
		    	data_List.add(Cam_father_list.getString(10));
		    	data_List.add(Cam_father_list.getString(11));
		    	data_List.add(Cam_father_list.getInt(12));
		    	data_List.add(Cam_father_list.getInt(13));
		    	data_List.add(Cam_father_list.getInt(14));
		    	data_List.add(Cam_father_list.getInt(15));
		    	data_List.add(Cam_father_list.getInt(16));
		    	data_List.add(Cam_father_list.getInt(17));
		    	data_List.add(Cam_father_list.getInt(18));
		    	data_List.add(Cam_father_list.getInt(19));
		    	data_List.add(Cam_father_list.getString(20));
		    	data_List.add(Cam_father_list.getString(21));
		    	data_List.add(Cam_father_list.getString(22));
		    	data_List.add(Cam_father_list.getInt(23));
		    	data_List.add(Cam_father_list.getInt(24));
		    	data_List.add(Cam_father_list.getInt(25));
		    	data_List.add(Cam_father_list.getInt(26));
		    	data_List.add(Cam_father_list.getInt(27));
		    	data_List.add(Cam_father_list.getInt(28));
		    	data_List.add(Cam_father_list.getInt(29));
		    	data_List.add(Cam_father_list.getInt(30));
		    	data_List.add(Cam_father_list.getInt(31));
		    	data_List.add(Cam_father_list.getInt(32));
		    	data_List.add(Cam_father_list.getInt(33));
		    	data_List.add(Cam_father_list.getInt(34));
		    	data_List.add(Cam_father_list.getString(35));
		    	data_List.add(Cam_father_list.getString(36));
		    	data_List.add(Cam_father_list.getString(37));
		    	data_List.add(Cam_father_list.getInt(38));
		    	data_List.add(Cam_father_list.getInt(39));
		    	data_List.add(Cam_father_list.getInt(40));
			    	
		    	device_list.add(data_List);
				
		    	if(db.GetCamChildListLength(favorite_id) != 0)
				{
					Cam_child_list = db.GetCamChildList(favorite_id);
					
					while(!Cam_child_list.isAfterLast()) {
						ArrayList data_List2 = new ArrayList();
						data_List2.add(Cam_child_list.getInt(0));
						data_List2.add(Cam_child_list.getString(1));
						data_List2.add(Cam_child_list.getString(2));
						data_List2.add(Cam_child_list.getString(3));
						data_List2.add(Cam_child_list.getString(4));
						data_List2.add(Cam_child_list.getString(5));
						data_List2.add(Cam_child_list.getString(6));
						data_List2.add(Cam_child_list.getString(7));
						data_List2.add(Cam_child_list.getString(8));
						data_List2.add(Cam_child_list.getString(9));
						data_List2.add(Cam_child_list.getString(10));
						data_List2.add(Cam_child_list.getString(11));
						data_List2.add(Cam_child_list.getInt(12));
						data_List2.add(Cam_child_list.getInt(13));
						data_List2.add(Cam_child_list.getInt(14));
						data_List2.add(Cam_child_list.getInt(15));
						data_List2.add(Cam_child_list.getInt(16));
						data_List2.add(Cam_child_list.getInt(17));
						data_List2.add(Cam_child_list.getInt(18));
						data_List2.add(Cam_child_list.getInt(19));
						data_List2.add(Cam_child_list.getString(20));
						data_List2.add(Cam_child_list.getString(21));
						data_List2.add(Cam_child_list.getString(22));
						data_List2.add(Cam_child_list.getInt(23));
						data_List2.add(Cam_child_list.getInt(24));
						data_List2.add(Cam_child_list.getInt(25));
						data_List2.add(Cam_child_list.getInt(26));
						data_List2.add(Cam_child_list.getInt(27));
						data_List2.add(Cam_child_list.getInt(28));
						data_List2.add(Cam_child_list.getInt(29));
						data_List2.add(Cam_child_list.getInt(30));
						data_List2.add(Cam_child_list.getInt(31));
						data_List2.add(Cam_child_list.getInt(32));
						data_List2.add(Cam_child_list.getInt(33));
						data_List2.add(Cam_child_list.getInt(34));
						data_List2.add(Cam_child_list.getString(35));
						data_List2.add(Cam_child_list.getString(36));
						data_List2.add(Cam_child_list.getString(37));
						data_List2.add(Cam_child_list.getInt(38));
						data_List2.add(Cam_child_list.getInt(39));
						data_List2.add(Cam_child_list.getInt(40));
						device_list.add(data_List2);
						Cam_child_list.moveToNext();
					}
					Cam_child_list.close();
				}
				
				Cam_father_list.moveToNext();
			}
			Cam_father_list.close();
        }
        
        Log.d(TAG, "################# check_upload_db device_list.size() " + device_list.size());
        
        for (int i = 0; i < device_list.size(); i++){
			// Entry 0 is the row id. Entries 14 and 15 are the values that check_download_db_data
			// writes back as EnableMotion and MotionMode, and entries 38 to 40 those written back
			// as PNS2Flag, P2P2Flag and AIFlag.
			int ID = (int) ((ArrayList)device_list.get(i)).get(0);			
			String szProtocol = (String)((ArrayList)device_list.get(i)).get(22);
			int EnableMotion = (int)((ArrayList)device_list.get(i)).get(14);
			int MotionMode = (int)((ArrayList)device_list.get(i)).get(15);
			int PNS2flag = (int)((ArrayList)device_list.get(i)).get(38);
			int P2P2flag = (int)((ArrayList)device_list.get(i)).get(39);
			int AI2flag = (int)((ArrayList)device_list.get(i)).get(40);
			String updateString = "";
			
			// A null szProtocol is treated as empty, which gives a value that starts with '#'.
			if (szProtocol != null){
				int index = find(szProtocol.getBytes(), 0, szProtocol.length(), "#".getBytes(), 1);
				Log.d(TAG, "################# szprotocal index " + index);
																				
				if (index != -1){
					updateString = szProtocol.substring(0, index);
					Log.d(TAG, "################# szprotocal " + updateString);
				}else{
					updateString = szProtocol;
				}
			}else{
				updateString = "";
			}
			// Append the flags after '#' so they survive the ini export
			String updateString2 = String.format("%s#PN=%d,EM=%d,P2=%d,AI=%d,MM=%d,", updateString, PNS2flag, EnableMotion, P2P2flag, AI2flag, MotionMode);
			Log.d(TAG, "################# check_upload_db i " + i + " data " + updateString2);
			db.UpdateCamListData(ID, "szProtocol", updateString2);
        }
        db.close();
	}
	
	/**
	 * Undoes check_upload_db_data after the export. Each row whose szProtocol contains '#' is cut
	 * back to the text before it, so "abc#PN=1,EM=0,P2=1,AI=0,MM=2," becomes "abc"; rows without
	 * '#' and null values are not written.
	 */
	void check_upload_db_data2(){		
		ArrayList device_list = new ArrayList();
		DBApi db = new DBApi(this);
		db.open();		
		int Length = 0;
        Cursor Cam_father_list = null, Cam_child_list = null;
       
        Length = db.GetCamFatherListLength();
		
        if(Length != 0) {
        	Cam_father_list = db.GetCamFatherList();
			Cam_father_list.moveToFirst();
			
			while(!Cam_father_list.isAfterLast()) {
				ArrayList data_List = new ArrayList();
				int favorite_id = Cam_father_list.getInt(0);
				data_List.add(favorite_id);
				data_List.add(Cam_father_list.getString(1));
		    	data_List.add(Cam_father_list.getString(2));
		    	data_List.add(Cam_father_list.getString(3));
		    	data_List.add(Cam_father_list.getString(4));
		    	data_List.add(Cam_father_list.getString(5));
		    	data_List.add(Cam_father_list.getString(6));
		    	data_List.add(Cam_father_list.getString(7));
		    	data_List.add(Cam_father_list.getString(8));
		    	data_List.add(Cam_father_list.getString(9));
		    	data_List.add(Cam_father_list.getString(10));
		    	data_List.add(Cam_father_list.getString(11));
		    	data_List.add(Cam_father_list.getInt(12));
		    	data_List.add(Cam_father_list.getInt(13));
		    	data_List.add(Cam_father_list.getInt(14));
		    	data_List.add(Cam_father_list.getInt(15));
		    	data_List.add(Cam_father_list.getInt(16));
		    	data_List.add(Cam_father_list.getInt(17));
		    	data_List.add(Cam_father_list.getInt(18));
		    	data_List.add(Cam_father_list.getInt(19));
		    	data_List.add(Cam_father_list.getString(20));
		    	data_List.add(Cam_father_list.getString(21));
		    	data_List.add(Cam_father_list.getString(22));
		    	data_List.add(Cam_father_list.getInt(23));
		    	data_List.add(Cam_father_list.getInt(24));
		    	data_List.add(Cam_father_list.getInt(25));
		    	data_List.add(Cam_father_list.getInt(26));
		    	data_List.add(Cam_father_list.getInt(27));
		    	data_List.add(Cam_father_list.getInt(28));
		    	data_List.add(Cam_father_list.getInt(29));
		    	data_List.add(Cam_father_list.getInt(30));
		    	data_List.add(Cam_father_list.getInt(31));
		    	data_List.add(Cam_father_list.getInt(32));
		    	data_List.add(Cam_father_list.getInt(33));
		    	data_List.add(Cam_father_list.getInt(34));
		    	data_List.add(Cam_father_list.getString(35));
		    	data_List.add(Cam_father_list.getString(36));
		    	data_List.add(Cam_father_list.getString(37));
		    	data_List.add(Cam_father_list.getInt(38));
		    	data_List.add(Cam_father_list.getInt(39));
		    	data_List.add(Cam_father_list.getInt(40));
			    	
		    	device_list.add(data_List);
				
		    	if(db.GetCamChildListLength(favorite_id) != 0)
				{
					Cam_child_list = db.GetCamChildList(favorite_id);
					
					while(!Cam_child_list.isAfterLast()) {
						ArrayList data_List2 = new ArrayList();
						data_List2.add(Cam_child_list.getInt(0));
						data_List2.add(Cam_child_list.getString(1));
						data_List2.add(Cam_child_list.getString(2));
						data_List2.add(Cam_child_list.getString(3));
						data_List2.add(Cam_child_list.getString(4));
						data_List2.add(Cam_child_list.getString(5));
						data_List2.add(Cam_child_list.getString(6));
						data_List2.add(Cam_child_list.getString(7));
						data_List2.add(Cam_child_list.getString(8));
						data_List2.add(Cam_child_list.getString(9));
						data_List2.add(Cam_child_list.getString(10));
						data_List2.add(Cam_child_list.getString(11));
						data_List2.add(Cam_child_list.getInt(12));
						data_List2.add(Cam_child_list.getInt(13));
						data_List2.add(Cam_child_list.getInt(14));
						data_List2.add(Cam_child_list.getInt(15));
						data_List2.add(Cam_child_list.getInt(16));
						data_List2.add(Cam_child_list.getInt(17));
						data_List2.add(Cam_child_list.getInt(18));
						data_List2.add(Cam_child_list.getInt(19));
						data_List2.add(Cam_child_list.getString(20));
						data_List2.add(Cam_child_list.getString(21));
						data_List2.add(Cam_child_list.getString(22));
						data_List2.add(Cam_child_list.getInt(23));
						data_List2.add(Cam_child_list.getInt(24));
						data_List2.add(Cam_child_list.getInt(25));
						data_List2.add(Cam_child_list.getInt(26));
						data_List2.add(Cam_child_list.getInt(27));
						data_List2.add(Cam_child_list.getInt(28));
						data_List2.add(Cam_child_list.getInt(29));
						data_List2.add(Cam_child_list.getInt(30));
						data_List2.add(Cam_child_list.getInt(31));
						data_List2.add(Cam_child_list.getInt(32));
						data_List2.add(Cam_child_list.getInt(33));
						data_List2.add(Cam_child_list.getInt(34));
						data_List2.add(Cam_child_list.getString(35));
						data_List2.add(Cam_child_list.getString(36));
						data_List2.add(Cam_child_list.getString(37));
						data_List2.add(Cam_child_list.getInt(38));
						data_List2.add(Cam_child_list.getInt(39));
						data_List2.add(Cam_child_list.getInt(40));
						device_list.add(data_List2);
						Cam_child_list.moveToNext();
					}
					Cam_child_list.close();
				}
				
				Cam_father_list.moveToNext();
			}
			Cam_father_list.close();
        }
        
        Log.d(TAG, "################# check_upload_db device_list.size() " + device_list.size());
        
        // Strip the appended flags again after the export
        for (int i = 0; i < device_list.size(); i++){
			int ID = (int) ((ArrayList)device_list.get(i)).get(0);			
			String szProtocol = (String)((ArrayList)device_list.get(i)).get(22);
			String updateString = "";
			
			if (szProtocol != null){
				int index = find(szProtocol.getBytes(), 0, szProtocol.length(), "#".getBytes(), 1);				
				
				if (index != -1){
					updateString = szProtocol.substring(0, index);
					db.UpdateCamListData(ID, "szProtocol", updateString);
					Log.d(TAG, "################# szprotocal " + szProtocol);
				}
			}					
        }
        db.close();
	}
	
	/**
	 * After an ini restore, splits each row's szProtocol at the first '#', writes back the part
	 * before it, and copies any flag values found after it into their own columns. It reads both
	 * short keys (PN, EM) and long keys (PNS2FLAG, ENABLEMOTION), plus P2, AI and MM, and each
	 * value ends at the next ','. A column is written only when the parsed value differs from the
	 * stored one.
	 */
	void check_download_db_data(){	
		ArrayList device_list = new ArrayList();
		DBApi db = new DBApi(this);
		db.open();		
		int Length = 0;
        Cursor Cam_father_list = null, Cam_child_list = null;
       
        Length = db.GetCamFatherListLength();
		
        if(Length != 0) {
        	Cam_father_list = db.GetCamFatherList();
			Cam_father_list.moveToFirst();
			
			while(!Cam_father_list.isAfterLast()) {
				ArrayList data_List = new ArrayList();
				int favorite_id = Cam_father_list.getInt(0);
				data_List.add(favorite_id);
				data_List.add(Cam_father_list.getString(1));
		    	data_List.add(Cam_father_list.getString(2));
		    	data_List.add(Cam_father_list.getString(3));
		    	data_List.add(Cam_father_list.getString(4));
		    	data_List.add(Cam_father_list.getString(5));
		    	data_List.add(Cam_father_list.getString(6));
		    	data_List.add(Cam_father_list.getString(7));
		    	data_List.add(Cam_father_list.getString(8));
		    	data_List.add(Cam_father_list.getString(9));
		    	data_List.add(Cam_father_list.getString(10));
		    	data_List.add(Cam_father_list.getString(11));
		    	data_List.add(Cam_father_list.getInt(12));
		    	data_List.add(Cam_father_list.getInt(13));
		    	data_List.add(Cam_father_list.getInt(14));
		    	data_List.add(Cam_father_list.getInt(15));
		    	data_List.add(Cam_father_list.getInt(16));
		    	data_List.add(Cam_father_list.getInt(17));
		    	data_List.add(Cam_father_list.getInt(18));
		    	data_List.add(Cam_father_list.getInt(19));
		    	data_List.add(Cam_father_list.getString(20));
		    	data_List.add(Cam_father_list.getString(21));
		    	data_List.add(Cam_father_list.getString(22));
		    	data_List.add(Cam_father_list.getInt(23));
		    	data_List.add(Cam_father_list.getInt(24));
		    	data_List.add(Cam_father_list.getInt(25));
		    	data_List.add(Cam_father_list.getInt(26));
		    	data_List.add(Cam_father_list.getInt(27));
		    	data_List.add(Cam_father_list.getInt(28));
		    	data_List.add(Cam_father_list.getInt(29));
		    	data_List.add(Cam_father_list.getInt(30));
		    	data_List.add(Cam_father_list.getInt(31));
		    	data_List.add(Cam_father_list.getInt(32));
		    	data_List.add(Cam_father_list.getInt(33));
		    	data_List.add(Cam_father_list.getInt(34));
		    	data_List.add(Cam_father_list.getString(35));
		    	data_List.add(Cam_father_list.getString(36));
		    	data_List.add(Cam_father_list.getString(37));
		    	data_List.add(Cam_father_list.getInt(38));
		    	data_List.add(Cam_father_list.getInt(39));
		    	data_List.add(Cam_father_list.getInt(40));
			    	
		    	device_list.add(data_List);
				
		    	if(db.GetCamChildListLength(favorite_id) != 0)
				{
					Cam_child_list = db.GetCamChildList(favorite_id);
					
					while(!Cam_child_list.isAfterLast()) {
						ArrayList data_List2 = new ArrayList();
						data_List2.add(Cam_child_list.getInt(0));
						data_List2.add(Cam_child_list.getString(1));
						data_List2.add(Cam_child_list.getString(2));
						data_List2.add(Cam_child_list.getString(3));
						data_List2.add(Cam_child_list.getString(4));
						data_List2.add(Cam_child_list.getString(5));
						data_List2.add(Cam_child_list.getString(6));
						data_List2.add(Cam_child_list.getString(7));
						data_List2.add(Cam_child_list.getString(8));
						data_List2.add(Cam_child_list.getString(9));
						data_List2.add(Cam_child_list.getString(10));
						data_List2.add(Cam_child_list.getString(11));
						data_List2.add(Cam_child_list.getInt(12));
						data_List2.add(Cam_child_list.getInt(13));
						data_List2.add(Cam_child_list.getInt(14));
						data_List2.add(Cam_child_list.getInt(15));
						data_List2.add(Cam_child_list.getInt(16));
						data_List2.add(Cam_child_list.getInt(17));
						data_List2.add(Cam_child_list.getInt(18));
						data_List2.add(Cam_child_list.getInt(19));
						data_List2.add(Cam_child_list.getString(20));
						data_List2.add(Cam_child_list.getString(21));
						data_List2.add(Cam_child_list.getString(22));
						data_List2.add(Cam_child_list.getInt(23));
						data_List2.add(Cam_child_list.getInt(24));
						data_List2.add(Cam_child_list.getInt(25));
						data_List2.add(Cam_child_list.getInt(26));
						data_List2.add(Cam_child_list.getInt(27));
						data_List2.add(Cam_child_list.getInt(28));
						data_List2.add(Cam_child_list.getInt(29));
						data_List2.add(Cam_child_list.getInt(30));
						data_List2.add(Cam_child_list.getInt(31));
						data_List2.add(Cam_child_list.getInt(32));
						data_List2.add(Cam_child_list.getInt(33));
						data_List2.add(Cam_child_list.getInt(34));
						data_List2.add(Cam_child_list.getString(35));
						data_List2.add(Cam_child_list.getString(36));
						data_List2.add(Cam_child_list.getString(37));
						data_List2.add(Cam_child_list.getInt(38));
						data_List2.add(Cam_child_list.getInt(39));
						data_List2.add(Cam_child_list.getInt(40));
						device_list.add(data_List2);
						Cam_child_list.moveToNext();
					}
					Cam_child_list.close();
				}
				
				Cam_father_list.moveToNext();
			}
			Cam_father_list.close();
        }
        
        // Restore the flags stored after '#' in szProtocol into their own columns
        for (int i = 0; i < device_list.size(); i++){
			int ID = (int) ((ArrayList)device_list.get(i)).get(0);			
			String szProtocol = (String)((ArrayList)device_list.get(i)).get(22);
			int EnableMotion = (int)((ArrayList)device_list.get(i)).get(14);
			int MotionMode = (int)((ArrayList)device_list.get(i)).get(15);
			int PNS2flag = (int)((ArrayList)device_list.get(i)).get(38);
			int P2P2flag = (int)((ArrayList)device_list.get(i)).get(39);
			int AI2flag = (int)((ArrayList)device_list.get(i)).get(40);
			
			String updateString = "";
			byte[] szprotocal;
			int szprotocal_H, index, value_start, value_end;
			int value_S, value_E, value_H;
			
			if (szProtocol != null){
				szprotocal = szProtocol.getBytes();
				szprotocal_H = szProtocol.length();
			
				index = 0;
				index = find(szprotocal, 0, szprotocal_H, "#".getBytes(), 1);
				
				// Rows without '#' keep their szProtocol and flags as they are.
				if (index != -1){
					// The base text is written back first; the key searches below still scan the
					// full original bytes.
					updateString = szProtocol.substring(0, index);
					db.UpdateCamListData(ID, "szProtocol", updateString);
					
					index = 0;
					// Worked example for "abc#PN=1,EM=0,": find returns 4 for "PN=", so the value
					// starts at 7. The ',' search from 7 returns offset 1, giving value_E 8 and
					// length 1, which reads "1". find returns offsets relative to its start
					// argument, hence the addition of value_start.
					index = find(szprotocal, 0, szprotocal_H, "PN=".getBytes(), 3);				
					if (index != -1){
						value_start = index + 3;
						value_end = -1;
						value_end = find(szprotocal, value_start, szprotocal_H-value_start, ",".getBytes(), 1);
						
						if (value_end != -1){
							value_H = 0;
							value_S = 0;
							value_E = 0;
							value_S = index + 3;
							value_E = value_end + value_start;
							value_H = value_E - value_S;
							try {
								updateString = new String(szprotocal, value_S, value_H, "UTF-8");                  
							} catch (UnsupportedEncodingException e1) {
								updateString = "0";
								e1.printStackTrace();
							}
							int value = Integer.parseInt(updateString);
							if (PNS2flag != value){
								db.UpdateCamListData(ID, "PNS2Flag", Integer.toString(value));
							}
						}
					}
					
					index = 0;
					// When both the short and the long key are present and each differs from the
					// stored value, the long key's update runs last and wins.
					index = find(szprotocal, 0, szprotocal_H, "PNS2FLAG=".getBytes(), 9);				
					if (index != -1){
						value_start = index + 9;
						value_end = -1;
						value_end = find(szprotocal, value_start, szprotocal_H-value_start, ",".getBytes(), 1);
						
						if (value_end != -1){
							value_H = 0;
							value_S = 0;
							value_E = 0;
							value_S = index + 9;
							value_E = value_end + value_start;
							value_H = value_E - value_S;
							try {
								updateString = new String(szprotocal, value_S, value_H, "UTF-8");                  
							} catch (UnsupportedEncodingException e1) {
								updateString = "0";
								e1.printStackTrace();
							}
							int value = Integer.parseInt(updateString);
							if (PNS2flag != value){
								db.UpdateCamListData(ID, "PNS2Flag", Integer.toString(value));
							}
						}
					}
					
					index = 0;
					index = find(szprotocal, 0, szprotocal_H, "EM=".getBytes(), 3);				
					if (index != -1){
						value_start = index + 3;
						value_end = -1;
						value_end = find(szprotocal, value_start, szprotocal_H-value_start, ",".getBytes(), 1);
						
						if (value_end != -1){
							value_H = 0;
							value_S = 0;
							value_E = 0;
							value_S = index + 3;
							value_E = value_end + value_start;
							value_H = value_E - value_S;
							try {
								updateString = new String(szprotocal, value_S, value_H, "UTF-8");                  
							} catch (UnsupportedEncodingException e1) {
								updateString = "0";
								e1.printStackTrace();
							}
							int value = Integer.parseInt(updateString);
							if (EnableMotion != value){
								db.UpdateCamListData(ID, "EnableMotion", Integer.toString(value));
							}
						}						
					}
					
					index = 0;
					// Same short-then-long order as for PNS2Flag: ENABLEMOTION is read after EM,
					// and its update wins when both differ from the stored value.
					index = find(szprotocal, 0, szprotocal_H, "ENABLEMOTION=".getBytes(), 13);				
					if (index != -1){
						value_start = index + 13;
						value_end = -1;
						value_end = find(szprotocal, value_start, szprotocal_H-value_start, ",".getBytes(), 1);
						
						if (value_end != -1){
							value_H = 0;
							value_S = 0;
							value_E = 0;
							value_S = index + 13;
							value_E = value_end + value_start;
							value_H = value_E - value_S;
							try {
								updateString = new String(szprotocal, value_S, value_H, "UTF-8");                  
							} catch (UnsupportedEncodingException e1) {
								updateString = "0";
								e1.printStackTrace();
							}
							int value = Integer.parseInt(updateString);
							if (EnableMotion != value){
								db.UpdateCamListData(ID, "EnableMotion", Integer.toString(value));
							}
						}
					}	
					
					index = 0;
					index = find(szprotocal, 0, szprotocal_H, "P2=".getBytes(), 3);				
					if (index != -1){
						value_start = index + 3;
						value_end = -1;
						value_end = find(szprotocal, value_start, szprotocal_H-value_start, ",".getBytes(), 1);
						
						if (value_end != -1){
							value_H = 0;
							value_S = 0;
							value_E = 0;
							value_S = index + 3;
							value_E = value_end + value_start;
							value_H = value_E - value_S;
							try {
								updateString = new String(szprotocal, value_S, value_H, "UTF-8");                  
							} catch (UnsupportedEncodingException e1) {
								updateString = "0";
								e1.printStackTrace();
							}
							int value = Integer.parseInt(updateString);
							if (P2P2flag != value){
								db.UpdateCamListData(ID, "P2P2Flag", Integer.toString(value));
							}
						}
					}
					
					index = 0;
					index = find(szprotocal, 0, szprotocal_H, "AI=".getBytes(), 3);				
					if (index != -1){
						value_start = index + 3;
						value_end = -1;
						value_end = find(szprotocal, value_start, szprotocal_H-value_start, ",".getBytes(), 1);
						
						if (value_end != -1){
							value_H = 0;
							value_S = 0;
							value_E = 0;
							value_S = index + 3;
							value_E = value_end + value_start;
							value_H = value_E - value_S;
							try {
								updateString = new String(szprotocal, value_S, value_H, "UTF-8");                  
							} catch (UnsupportedEncodingException e1) {
								updateString = "0";
								e1.printStackTrace();
							}
							int value = Integer.parseInt(updateString);
							if (AI2flag != value){
								db.UpdateCamListData(ID, "AIFlag", Integer.toString(value));
							}
						}
					}
					
					index = 0;
					index = find(szprotocal, 0, szprotocal_H, "MM=".getBytes(), 3);				
					if (index != -1){
						value_start = index + 3;
						value_end = -1;
						value_end = find(szprotocal, value_start, szprotocal_H-value_start, ",".getBytes(), 1);
						
						if (value_end != -1){
							value_H = 0;
							value_S = 0;
							value_E = 0;
							value_S = index + 3;
							value_E = value_end + value_start;
							value_H = value_E - value_S;
							try {
								updateString = new String(szprotocal, value_S, value_H, "UTF-8");                  
							} catch (UnsupportedEncodingException e1) {
								updateString = "0";
								e1.printStackTrace();
							}							
							int value = Integer.parseInt(updateString);							
							if (MotionMode != value){
								db.UpdateCamListData(ID, "MotionMode", Integer.toString(value));
							}
						}
					}						
				}
			}        
        }
        db.close();
	}
	
	/**
	 * Scratch state for find, kept in fields: after a call they hold the last search's loop
	 * positions and its result.
	 */
	boolean find_flag;
	int find_i;
	int find_j;
	int find_value;
		
	// Returns the offset of sTweem8 within szprotocal[locate_S, locate_S + locate_H), or -1
	int find(byte[] szprotocal, int locate_S, int locate_H, byte[] sTweem8, int sTweem_H) {		   
		// The result stays -1 when sTweem_H is 0 or less, or when no full match fits in the
		// window.
		find_value = -1;
		
		if(sTweem_H > 0) {
			for(find_i = 0; find_i < locate_H; find_i++) {
				// A candidate must match the first byte and leave room for the whole pattern
				// inside the window, so a match never extends past locate_S + locate_H. For
				// example, searching '#' in "ab#c" with start 0 and length 4 returns 2.
				if((szprotocal[locate_S + find_i] == sTweem8[0]) && ((find_i + sTweem_H) <= locate_H)) {
					find_flag = false;						
					// The remaining bytes are compared one by one; any mismatch sets find_flag,
					// and the scan moves to the next start position.
					for(find_j = 1; find_j < sTweem_H; find_j++) {
						if(szprotocal[locate_S + find_i + find_j] != sTweem8[find_j]) {
							find_flag = true;
							break;
						}
					}																				
				    if(!find_flag) {
				    	find_value = find_i;
				    	break;
				    }
				}
			}
		}
				
		return find_value;
	}
			
	/**
	 * Clears the upload guard before showing the result, so a new backup can start right away.
	 */
	public void onUploadCallback(boolean success, String msg) {
		Log.v(TAG, "onUploadCallback()");
		IS_GO_UPLOAD = false;
		if (success == false) {
			on_CallBack_AlertDialog(this, this, msg);	
		}else{
			on_CallBack_AlertDialog(this, this, getString(R.string.popmessage_cloud_ok_backup));		
	   }
	}
	
	/**
	 * Clears the sign-up guard; on success the message joins the success text and a follow-up
	 * notice on two lines.
	 */
	public void onSignupCallback(boolean success, String msg) {
		Log.v(TAG, "onSignupCallback()");
		IS_GO_SIGNUP = false;
		if (success == false) {
			on_CallBack_AlertDialog(this, this, msg);	
		}else{
			on_CallBack_AlertDialog(this, this, getString(R.string.popmessage_cloud_ok_singup)+"\n"+getString(R.string.popmessage_cloud_singup_alert));		
	   }
	}
	
	/**
	 * Clears the reset guard and shows either the server's message or the fixed success text.
	 */
	public void onResetPasswordCallback(boolean success, String msg) {
		Log.v(TAG, "onResetPasswordCallback()");
		IS_GO_RESETPASS = false;
		if (success == false) {
			on_CallBack_AlertDialog(this, this, msg);	
		}else{
			on_CallBack_AlertDialog(this, this, getString(R.string.popmessage_cloud_ok_reset_password));		
	   }
	}
	
	/**
	 * Clears all four request guards at once; IS_GO_OLD_DOWNLOAD and IS_GO_INSTRUCTION are left as
	 * they are.
	 */
	public void onCancelCallback() {
		Log.v(TAG, "onCancelCallback()");
		IS_GO_UPLOAD = false;
		IS_GO_DOWNLOAD = false;
		IS_GO_SIGNUP = false;
		IS_GO_RESETPASS = false;
	}
	
    /**
     * Shows msg in a one-button dialog on the UI thread, which makes it callable from
     * DownloadaAterwardTask's background thread. Nothing is shown once the activity is finishing,
     * so results that arrive while it closes are dropped.
     */
    private void on_CallBack_AlertDialog(Activity activity, final Context context, final String msg) {
    	Log.v(TAG, "on_CallBack_AlertDialog() " + msg);
    	if (!activity.isFinishing()){
	        activity.runOnUiThread(new Runnable() {
	           public void run() {		        	   
	        	   new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
	               .setTitle("")
	               .setMessage(msg)
	               .setPositiveButton(R.string.popmessage_cloud_singup_alert_ok, new DialogInterface.OnClickListener() {
	               // The button only closes the dialog.
	               public void onClick(DialogInterface dialog, int whichButton) {
	               	}})
	               .show();		            
	           } 
	        });       
    	}
    }
    
    /**
     * Temporary ini and db files live in the app's cache folder, while the encrypted transfer
     * files use fixed paths in the Download folder.
     */
    private String getWorkPath(String name) {
    	return new File(getCacheDir(), name).getAbsolutePath();
    }
    
    /**
     * Builds the folder holding the databases from "/data", the system data directory and the
     * package name. For example, with data directory "/data" and package "a.b", the result is
     * "/data/data/a.b/databases".
     */
    public String getDbPath() {
    	File dataPath = Environment.getDataDirectory();
    	
    	return "/data" + dataPath.getAbsolutePath() + "/" + getPackageName() +  PACKAG;
    }
	
    /**
     * Points Constants at files under getDbPath(). Read and write share the live database, so a
     * restore overwrites the file that a backup reads. It then rewrites the empty template from
     * the raw resource, and a copy failure is only printed.
     */
    private void file_Path_Prepare(){
		Log.v(TAG, "file_Prepare() 456");
		
		String dbPath =  getDbPath() + "/" + DB_NAME;
		String dbPathPackage =  getDbPath();
		
		Log.v(TAG, "######################## Avery DBpath " + dbPath);
		Constants.db_read = dbPath;	
		Constants.db_write = dbPath;						
		Constants.db_old = dbPathPackage + "/" + OLD_DB_NAME;
		Constants.db_empty = dbPathPackage  + "/" +  EMPTY_DB_NAME;
		Constants.db_backup = dbPathPackage + "/" + BACKUP_DB_NAME;
		
		Log.v(TAG, "Constants.db_read:" + Constants.db_read);
		Log.v(TAG, "Constants.db_write:" + Constants.db_write);
		Log.v(TAG, "Constants.db_empty:" + Constants.db_empty);
		Log.v(TAG, "Constants.db_backup:" + Constants.db_backup);
		 
		//copy database
		try {
			copyNewDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Deletes the four transfer files: the decrypted and exported ini files in the cache and the
     * encrypted download and upload files in Download.
     */
    private void file_Destroy(){
		Log.v(TAG, "file_Destroy()");
		Utility.DelFile(getWorkPath("de.ini"));
		Utility.DelFile("/sdcard/Download/mobile_camera.xml");
		Utility.DelFile(getWorkPath("src.ini"));
		Utility.DelFile("/sdcard/Download/dn.xml");
	}
	
	/**
	 * Copies the raw camdatabase3 resource over Constants.db_empty in 8 KB chunks, so the template
	 * is replaced each time the screen is created.
	 */
	private void copyNewDataBase() throws IOException {
		Log.v(TAG, "#### copy R.raw.camdatabase to " + Constants.db_empty);
		
		FileOutputStream out = new FileOutputStream(Constants.db_empty);
		InputStream in = getResources().openRawResource(R.raw.camdatabase3);
		
		byte [] buff = new byte[8192];
		int len = 0;
		
		while ((len = in.read(buff))>0 ){
			out.write(buff, 0, len);
			out.flush();
		}
		in.close();
		out.close();
	}
	
	/**
	 * The same chunked copy for the raw camdatabase resource into Constants.db_old, which the XML
	 * restore path uses.
	 */
	private void copyOldDataBase() throws IOException {
		Log.v(TAG, "#### copy R.raw.camdatabase to " + Constants.db_empty);
		
		FileOutputStream out = new FileOutputStream(Constants.db_old);
		InputStream in = getResources().openRawResource(R.raw.camdatabase);
		
		byte [] buff = new byte[8192];
		int len = 0;
		
		while ((len = in.read(buff))>0 ){
			out.write(buff, 0, len);
			out.flush();
		}
		in.close();
		out.close();
	}
	
	/**
	 * Stores only the login id so that the next visit can prefill it; pwdTxt is not saved, which
	 * is why on_ResetPassword can pass null.
	 */
	private void onSavePref(String loginTxt, String pwdTxt) {		
		LoginInfo loginInfo = UtilPreference.readPref_LoginInfo(this);
	    loginInfo.set_loginId(loginTxt);
		UtilPreference.savePref_LoginInfo(this, loginInfo);
	}
	
	 /**
	  * Toggles the password field between masked and plain text; after unmasking, it moves the
	  * cursor to the end of the text.
	  */
	 private class button_listener implements View.OnClickListener{

		    @Override
		    public void onClick(View v) {
		    	if(v.getId() == R.id.plain_text_button){
					if (plain_text_flag){
						plain_text_flag = false;
						editText_password_input.setTransformationMethod(new PasswordTransformationMethod());
					} else{
						plain_text_flag = true;
						editText_password_input.setTransformationMethod(null);
						editText_password_input.setSelection(editText_password_input.getText().length());
					}
				}
		    }
		   
	 }
}
