/*
 * Shows the online help in a full-screen WebView with a back button. onCreate reads a saved
 * language index from SharedPreferences and applies the matching locale to the app resources,
 * which also sets the title text. It then loads one of four help pages, chosen by the same index:
 * 1, 6 and 9 have their own pages and every other value gets the default page. The locale is
 * applied again in onResume and on a configuration change so the title keeps the chosen language.
 * The WebViewClient makes followed links load inside the WebView.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.util.Locale;

public class HelpActivity extends Activity {	
	
	//For Preference
	String PREF_INITINFO = "LILIN_H264_INITINFO";
	
	//UI
    Button back_button = null;
    TextView title_textview = null;
 	WebView mWebView = null; 
	
	//Local Value
	private static final String TAG = "[HelpActivity]";
	/**
	 * Language index read from preferences; 0, the default, and any unlisted value mean English in
	 * set_language().
	 */
	int language_flag = 0;
	
	WebViewClient mWebViewClient = new WebViewClient() {

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	      // Loading the link in this same view and returning true keeps navigation inside the
	      // WebView.
	      view.loadUrl(url);
	      return true;
	    }
	};
	
	//************************************************************
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.help_main);
        //*********************UI*****************************
        load_login_info();
        title_textview = (TextView)findViewById(R.id.title_textview);
    	back_button = (Button)findViewById(R.id.back_button);
    	back_button.setOnClickListener(new button_listener());
    	
        //*****************************************************
        mWebView = (WebView) findViewById(R.id.webView);
    	// Must run after title_textview is looked up, because switchLanguage() ends by setting
    	// that view's text.
    	set_language();
        mWebView.setWebViewClient(mWebViewClient);
        // Starting at the smallest scale together with overview mode and a wide viewport makes the
        // page fit the screen width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);	
 
        String wiki_ch = "https://cloud.vendor-docs.example/Viewer/helpChi.html"; 
        String wiki_tw = "https://wiki.vendor-docs.example/index.php/IPVideo_App_Ch?useskin=tweeki"; 
        String wiki_en = "https://wiki.vendor-docs.example/index.php/IPVideo_App?useskin=tweeki"; 
        String wiki_jp = "http://wiki.vendor-docs-jp.example/index.php/IPVideo_App_Jp?useskin=tweeki"; 
        
        // Only indexes 1, 6 and 9 have their own page; the other languages that set_language()
        // supports fall back to the default page.
        switch(language_flag)
        {     	
    	case 1:
    		mWebView.loadUrl(wiki_tw);
        	break;
    	case 6:
    		mWebView.loadUrl(wiki_ch);
        	break;
        case 9: 
        	mWebView.loadUrl(wiki_jp);
        	break;
        default:
    		mWebView.loadUrl(wiki_en);
        	break;       		 	
    	}
    }
    
    //********************UI************************************
    private class button_listener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.back_button){
				HelpActivity.this.finish();
			}	

		}
    	
    }
    //*********************************************************
    public void load_login_info()
    {
    	// Mode 0 is a private preferences file; if the key was never saved, the index is 0 and
    	// English is used.
    	SharedPreferences preferences = getSharedPreferences(PREF_INITINFO, 0);
    	language_flag = preferences.getInt("system_info_language", 0);
		Log.d(TAG, "################dana load_login_info " );
    }
    
    //********************language************************************
    void set_language()
    {
    	switch(language_flag)
    	{
    	case 9: //japanese
    		switchLanguage(new Locale("ja", "JP"));
        	break;
    	case 8: //arabic
    		switchLanguage(new Locale("ar", "EG"));
        	break;
    	case 7: //German
    		switchLanguage(new Locale("de", "DE"));
        	break;
    	case 6: //Chinese  
    		switchLanguage(Locale.CHINA);
        	break;
    	case 5: //Turkish  
    		switchLanguage(new Locale("tr", "TR"));
        	break;
    	case 4: //Italian  
    		switchLanguage(Locale.ITALY);
        	break;
    	case 3: //Spanish  
    		switchLanguage(new Locale("es", "ES"));
        	break;
    	case 2: //French  
    		switchLanguage(Locale.FRANCE);
        	break;
    	case 1: //Taiwan  
    		switchLanguage(Locale.TAIWAN);
        	break;
    	default: //English    	
    		switchLanguage(Locale.ENGLISH);
        	break;
    	}
    }
	public void switchLanguage(Locale locale){
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		configuration.locale = locale;
		// The updated configuration changes the app resources, so strings looked up afterwards use
		// the new locale; the title is refreshed here for that reason.
		resources.updateConfiguration(configuration, dm);
		refresh_language();
	}

    void refresh_language()
    {
    	title_textview.setText(R.string.help);
    }
	@Override
	public void onResume(){
		super.onResume();
		// language_flag is read only in onCreate, so a preference changed while this activity
		// exists takes effect only when it is created again.
		set_language();
		refresh_language();
	}

    @Override
    public void onConfigurationChanged (Configuration newConfig)
    {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "######## onConfigurationChanged");
		// The locale is applied again so the title stays in the chosen language after a rotation
		// or other configuration change.
		set_language();
		refresh_language();
    }
    //**********************************************************************
    
    
}
