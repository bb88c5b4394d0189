/*
 * Callbacks reporting cloud results: a success flag plus XML text for login and signup, a file MD5
 * for upload and download, and info text for password resets.
 */
package com.welvovio.SystemSetCloud.cloudapi;

public interface CloudApiListener {

	public void onLoginCallback(boolean result, String xmlData);
	
	public void onSignupCallback(boolean result, String xmlData);
	
	public void onUploadCallback(boolean result, String file_md5);
	
	public void onDownloadCallback(boolean result, String file_md5);
	
	public void onCancelCallback();
	
	public void onResetPasswordCallback(boolean isSuccess, String info);
}
