/*
 * Stores and loads a login id and password as strings in the app's private preferences file, named
 * after the package plus "_preferences". Reads fill a fresh LoginInfo only for keys that are
 * present, so keys that are missing leave its defaults.
 */
package com.welvovio.SystemSetCloud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvovio.SystemSetCloud.def.LoginInfo;

public class UtilPreference 
{
	private static final String TAG = "[UtilPreference]";

	//----------------------------------------------
	//公共首选项工具
	private static SharedPreferences getDefaultSharedPreferences(Context context)
	{
		return context.getSharedPreferences(getDefaultSharedPreferencesName(context), getDefaultSharedPreferencesMode());
	}

	private static String getDefaultSharedPreferencesName(Context context)
	{
		return context.getPackageName() + "_preferences";
	}

	private static int getDefaultSharedPreferencesMode()
	{
		return Context.MODE_PRIVATE;
	}
	
	//----------------------------------------------
	//读取ID和密码
    public static LoginInfo readPref_LoginInfo(Context context)
    {
    	Log.v(TAG, "readPref_LoginInfo()");
    	LoginInfo loginInfo = new LoginInfo();
		SharedPreferences prefs = getDefaultSharedPreferences(context);
		// Checking contains first leaves the LoginInfo field untouched when the key was never
		// saved, rather than setting it to null.
		if (prefs.contains("cloud_id"))
		{
			loginInfo.set_loginId(prefs.getString("cloud_id", null));
		}
		if (prefs.contains("cloud_password"))
		{
			loginInfo.set_loginPassword(prefs.getString("cloud_password", null));
		}		
		return loginInfo;
    }
    
    //保存ID和密码
    public static void savePref_LoginInfo(Context context, LoginInfo loginInfo)
    {
    	Log.v(TAG, "savePref_LoginInfo()");
    	SharedPreferences prefs = getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Both keys are written through one editor, so the id and password are stored together.
		editor.putString("cloud_id", loginInfo.get_loginId());
		editor.putString("cloud_password", loginInfo.get_loginPassword());
		editor.apply();
		//使用同步方式保存ID和密码信息
		editor.commit();
    }
    
	
}
