/*
 * Offers three ways to add a camera (QR scan, manual entry, device table) and handles the results
 * of the screens it opens. Each button changes color when pressed and, on release, turns back to
 * white and starts its activity with a request code. The QR path passes data through the
 * preferences file named by PREF_INITINFO: it clears the stored id, opens the scanner, and reads
 * the id back in onActivityResult. It then writes default login fields to the same file and opens
 * ManuallyAddActivity. The return value from that screen decides whether this activity finishes,
 * passes a father id to its caller, or shows a notice.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.viewer.ipvideo.R;
import com.zxing.activity.CaptureActivity;

import java.util.Locale;

public class AddDevicesActivity extends Activity
{
	private static final String TAG="[AddDevicesActivity]";	
	/**
	 * The QR id, the login defaults and the language number are all kept in this preferences file.
	 */
	String PREF_INITINFO ="LILIN_H264_INITINFO";
	Context ctx;
    
	TextView title_textview=null;
    TextView scan_qr_textview=null;   
    TextView manually_add_textview=null;
    TextView device_table_textview=null;
	Button back_button=null;
	Button device_table_button=null;
	Button manually_add_button=null;
	Button qrcode_scan_button=null;

    
    private int return_value;
    int P2P_return_value=0;
    int language_flag=0;
    /**
     * load_qr_info fills these from preferences after a scan; an empty p2p_camid means there is no
     * camera to add.
     */
    String p2p_camid="",p2p_raw_camid="";
    
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   
		setContentView(R.layout.add_devices_main);
		ctx=this;
		
		// Only the language number is read here; the locale is applied in onResume, after the
		// views found below exist, because refresh_language writes to them.
		load_login_info();

		title_textview=(TextView)findViewById(R.id.title_textview);
		scan_qr_textview=(TextView)findViewById(R.id.scan_qr_textview);
		manually_add_textview=(TextView)findViewById(R.id.manually_add_textview);
		device_table_textview=(TextView)findViewById(R.id.device_table_textview);


		back_button=(Button)findViewById(R.id.back_button);
    	// Back uses a click listener, while the other three use touch listeners so their colors
    	// can change for the length of the press.
    	back_button.setOnClickListener(new button_listener());

    	device_table_button=(Button)findViewById(R.id.device_table_button);
    	device_table_button.setOnTouchListener(new button_touch_listener());
    	manually_add_button=(Button)findViewById(R.id.manually_add_button);
    	manually_add_button.setOnTouchListener(new button_touch_listener());
    	qrcode_scan_button=(Button)findViewById(R.id.qrcode_scan_button);    	
    	qrcode_scan_button.setOnTouchListener(new button_touch_listener());

    	
	}
	
	/**
	 * Pressed state: the label and icon stay blue until the touch-up handler restores them.
	 */
	void qrcode_scan_button_touchdown(){
    	scan_qr_textview.setTextColor(this.getResources().getColor(R.color.lilinBlue));
   		qrcode_scan_button.setBackgroundResource(R.drawable.scan_qr_blue);
	}
	
    void qrcode_scan_button_touchup(){
    	scan_qr_textview.setTextColor(this.getResources().getColor(R.color.lilinWhite));
   		qrcode_scan_button.setBackgroundResource(R.drawable.scan_qr_white);
   		
        scan_button_click();
    }
    
    void manually_add_button_touchdown(){
    	manually_add_textview.setTextColor(this.getResources().getColor(R.color.lilinBlue));
   		manually_add_button.setBackgroundResource(R.drawable.manually_add_blue);
	}
	
    void manually_add_button_touchup(){
    	manually_add_textview.setTextColor(this.getResources().getColor(R.color.lilinWhite));
   		manually_add_button.setBackgroundResource(R.drawable.manually_add_white);
   		add_button_click();
    }
    
    void device_table_button_touchdown(){
    	device_table_textview.setTextColor(this.getResources().getColor(R.color.lilinBlue));
   		device_table_button.setBackgroundResource(R.drawable.discover_blue);
	}
	
    void device_table_button_touchup(){
    	device_table_textview.setTextColor(this.getResources().getColor(R.color.lilinWhite));
   		device_table_button.setBackgroundResource(R.drawable.discover_white);
   		device_table_button_click();
    }
    
    void scan_button_click()
    {    	
    	// Clearing the stored id first means the id read after the scanner returns can only come
    	// from this scan, or be empty.
    	save_qr_info("","", 0);
		Intent intent=new Intent();
		intent.setClass(ctx, com.zxing.activity.CaptureActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// Request code 15 sends the scanner's result to the QR branch of onActivityResult.
		startActivityForResult(intent,15);      
    }
    
    private void save_qr_info(String p2p_info_camid,String p2p_info_raw_camid, int p2p_info_return_value){
    	
		// commit writes synchronously, so the cleared values are stored before the scanner starts.
		SharedPreferences.Editor saveinfo_editor = getSharedPreferences(PREF_INITINFO,0).edit();
		saveinfo_editor.putString("p2p_info_camid", p2p_info_camid);
		saveinfo_editor.putString("p2p_info_raw_camid", p2p_info_raw_camid);
		saveinfo_editor.putInt("p2p_info_return_value", p2p_info_return_value);
		saveinfo_editor.commit(); 
    }
        
    void add_button_click()
    {
    	Intent intent=new Intent();
        Bundle bundle = new Bundle();
        
    	// The manual path sends p2p_mode 0, while the QR path sends 1 or 2.
    	bundle.putInt("p2p_mode", 0);
        bundle.putInt("edit_mode", 0);
        
		intent.putExtras(bundle);
		intent.setClass(ctx, com.welvovio.H264.ManuallyAddActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// Request code 14 is shared with the QR path, so both results go through the same
		// return-value switch.
		startActivityForResult(intent,14);        
    }
        
    void device_table_button_click()
    {
		Intent intent=new Intent();
		intent.setClass(this, com.welvovio.H264.DeviceTableActivity.class);	
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// onActivityResult has no case for request code 8, so the device table's result is ignored
		// here.
		startActivityForResult(intent,8);
    }
    
    private class button_listener implements View.OnClickListener
	{	    	 
		public void onClick(View v){
			if(v.getId()==R.id.back_button)
			{
				// Back closes the screen without setting a result.
				finish();
			}   		
		}
	}

	private class button_touch_listener implements View.OnTouchListener 
	{
		public boolean onTouch(View v, MotionEvent event) {
	        switch (event.getAction())
	        {
	            case MotionEvent.ACTION_DOWN:
	            	if(v.getId()==R.id.qrcode_scan_button){
	            		qrcode_scan_button_touchdown();	 
                	}
                	else if(v.getId()==R.id.manually_add_button){
                		manually_add_button_touchdown();
                    	
                	}
                	else if(v.getId()==R.id.device_table_button){
                		device_table_button_touchdown();
                    	
                	}
	                break;
	            case MotionEvent.ACTION_UP:
                	if(v.getId()==R.id.qrcode_scan_button){
                		qrcode_scan_button_touchup();	 
                	}
                	else if(v.getId()==R.id.manually_add_button){
                		manually_add_button_touchup();
                    	
                	}
                	else if(v.getId()==R.id.device_table_button){
                		device_table_button_touchup();
                    	
                	}
	                break;
	        }
	        // Returning false leaves the event unconsumed, so the button's own touch handling
	        // still runs.
	        return false;
		}
	}
	
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		switch(requestCode)
		{
			case 15:
				//qr code
				if(data==null) break;
				
		    	load_qr_info();	

		    	// The id is empty when nothing was stored after scan_button_click cleared it.
		    	if(p2p_camid.length()==0) break;			    	
		    	
		    	// Only a raw id of exactly six characters whose first byte is 0x31 gets the
		    	// IP-camera defaults (division 1). Every other id, for example an eight-character
		    	// one whatever its first byte, gets division 16 and other credentials; both use
		    	// port 80.
		    	if(p2p_raw_camid.length()==6 && p2p_raw_camid.getBytes()[0] == 0x31){				    	
			    	save_login_info("P2P","P2P IP Camera",p2p_camid,"admin","pass",1,80);
		    	}
		    	else{
			    	save_login_info("P2P","P2P Camera",p2p_camid,"admin","1111",16,80);
		    	}
		    	
		    	// ManuallyAddActivity opens after the defaults above are already saved to
		    	// preferences.
		    	Intent intent=new Intent();
				intent.setClass(ctx, com.welvovio.H264.ManuallyAddActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);				
				Bundle bundle = new Bundle();
				
				// ids shorter than a full P2P id use p2p mode 2
				if(p2p_camid.length()<23)
		        	bundle.putInt("p2p_mode", 2);
				else
		        	bundle.putInt("p2p_mode", 1);
				
		        // Example: a 20-character id gets p2p_mode 2 and a 23-character one gets 1;
		        // edit_mode is 0 on both paths.
		        bundle.putInt("edit_mode", 0);			        
				intent.putExtras(bundle);
				startActivityForResult(intent,14);
		    	break;
			case 14:
				if(data==null) break;
				Bundle add_extras=data.getExtras();
				// A missing key gives 0, which matches no case below, so the activity stays open.
				int add_return_value=add_extras.getInt("return_value", 0);

        		int return_father_id=0;
				
				// Codes 8 and 7 simply close; 4 passes the father id up; 6 shows a notice and
				// stays open.
				switch(add_return_value)
				{
					case 8:
						finish();
						break;
					case 7:
						finish();
						break;
					case 4:
						
						if(data!=null){
							return_father_id=data.getExtras().getInt("return_father_id", 0);
						}
			           	// Reuses the intent that started this activity to carry the result;
			           	// putExtras adds to the extras it already holds.
			           	Intent return_go_intent=getIntent();
			        	Bundle return_go_bundle = new Bundle();
			        	return_go_bundle.putInt("return_value", 1);
			        	return_go_bundle.putInt("return_father_id", return_father_id);
			        	return_go_intent.putExtras(return_go_bundle);
			        	// Result code 5 is not RESULT_OK (-1), so the caller has to check for 5.
			        	setResult(5,return_go_intent);   
			        	finish();						
						break;
					
					case 6:
						AlertDialog add_return_alertDialog= new AlertDialog.Builder(this).create();
						add_return_alertDialog.setMessage(this.getResources().getString(R.string.no_camera_added));
						// The OK listener is empty; pressing it only dismisses the dialog.
						add_return_alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								this.getResources().getString(R.string.ok),new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
							}});
						add_return_alertDialog.show();
						break;
						
		        }				
				
		}		
		
	}
	
    /**
     * Stores the login defaults for a scanned camera; p2p_info_camid is written again with the id
     * that was just read.
     */
    private void save_login_info(String p2p_info_group_name,String p2p_info_cam_name,String p2p_info_camid,String p2p_info_username,String p2p_info_password,int p2p_info_play_division, int p2p_info_port){
    	
		SharedPreferences.Editor saveinfo_editor = getSharedPreferences(PREF_INITINFO,0).edit();
		saveinfo_editor.putString("p2p_info_group_name", p2p_info_group_name);
		saveinfo_editor.putString("p2p_info_cam_name", p2p_info_cam_name);
		saveinfo_editor.putString("p2p_info_camid", p2p_info_camid);
		saveinfo_editor.putString("p2p_info_username", p2p_info_username);
		saveinfo_editor.putString("p2p_info_password", p2p_info_password);
		saveinfo_editor.putInt("p2p_info_play_division", p2p_info_play_division);
		saveinfo_editor.putInt("p2p_info_return_value", return_value);
		saveinfo_editor.putInt("p2p_info_port", p2p_info_port);
		saveinfo_editor.commit(); 
    }    
    
	public void load_login_info(){
    	SharedPreferences getinfo = getSharedPreferences(PREF_INITINFO,0); 
    	
    	// A missing key gives 0, which set_language maps to English.
    	language_flag=getinfo.getInt("system_info_language", 0); 
    	Log.d(TAG,"################tester load_login_info ");
	}
	
	public void load_qr_info(){
    	SharedPreferences getinfo = getSharedPreferences(PREF_INITINFO,0);     	
    	// Missing keys give "" and 0, the same values save_qr_info writes before a scan.
    	p2p_camid=getinfo.getString("p2p_info_camid", ""); 
    	p2p_raw_camid=getinfo.getString("p2p_info_raw_camid", ""); 
    	P2P_return_value=getinfo.getInt("p2p_info_return_value", 0);     	
    	Log.d(TAG,"################tester load_qr_info ");
	}
    
    /**
     * Numbers 1 to 9 each select a fixed locale; 0 and any other value fall through to English.
     */
    void set_language()
    {
    	switch(language_flag)
        {
	    	case 1:
	    		switchLanguage(Locale.TAIWAN);
	    		break;
	    	case 2:
	    		switchLanguage(Locale.FRANCE);
	    		break;
	    	case 3:
	    		switchLanguage(new Locale("es","ES"));
	    		break;
	    	case 4:
	    		switchLanguage(Locale.ITALY);
	    		break;	    	
	    	case 5:
	    		switchLanguage(new Locale("tr","TR"));
	    		break;
	    	case 6:
	    		switchLanguage(Locale.CHINA);
	    		break;
				
	    	case 7:
	    		switchLanguage(new Locale("de","DE"));
	    		break;
	    	case 8:
	    		switchLanguage(new Locale("ar","EG"));
	    		break;
	    	case 9:
	    		switchLanguage(new Locale("ja","JP"));
	    		break;	    		
	    	default:
	    		switchLanguage(Locale.ENGLISH);
        }
    }
    
    public void switchLanguage(Locale locale ) {
        Resources resources = this.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        
        // Changes the configuration object returned by getConfiguration and pushes it back, so
        // later R.string lookups use the new locale.
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        
        // Text already on screen keeps the old language until it is set again here.
        refresh_language();
    }
    
    void refresh_language(){
    	title_textview.setText(R.string.add_devices);
        scan_qr_textview.setText(R.string.scan_qr);
        manually_add_textview.setText(R.string.manually_add);
        device_table_textview.setText(R.string.device_table);
	}
    
    @Override
    public void onResume() {
       // The stored language is read again on every resume, so a value written to preferences
       // while this screen was hidden takes effect when it returns.
       super.onResume();
       load_login_info();
       set_language();
       refresh_language();
    }   
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d(TAG,"######## onConfigurationChanged");
		// The new configuration may carry a different locale, so the stored one is applied again
		// along with the texts.
		set_language();
		refresh_language();
	}	
	
}
