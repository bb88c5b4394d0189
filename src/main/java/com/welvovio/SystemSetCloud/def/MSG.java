/*
 * Produces message text for the user. The two MSGWithOrdinal overloads return a given string or a
 * string resource. MSGFromServerWithOrdinal turns a short numeric cloud return code or a known
 * error token into a readable sentence. ERROR lists kinds of failure, and these methods only write
 * it to the log.
 */
package com.welvovio.SystemSetCloud.def;

import android.content.Context;
import android.util.Log;

public class MSG {
	private static final String TAG = "["+ "MSG"+ "]";
	
	public static String MSGWithOrdinal(String mm , ERROR err){
		Log.v(TAG, "MSGWithOrdinal()" );
		
		return mm;
	}

	/**
	 * Resolves resId through the context, so resId must name an existing string resource or
	 * getString throws.
	 */
	public static String MSGWithOrdinal(Context context, int resId, ERROR err){
		Log.v(TAG, "MSGWithOrdinal()" );
		
		return context.getString(resId);
	}
	
	  //  主要是cloud return code
	 public static String MSGFromServerWithOrdinal(Context context, int resId, ERROR err,String pass_value){
			Log.v(TAG, "MSGFromServerWithOrdinal()" );

			Log.d(TAG, "############ MSGFromServerWithOrdinal ERROR code " + err + " pass_value " + pass_value );
			
			// Only values of one or two characters are treated as numeric codes, and longer text
			// goes to the token checks below. A null pass_value throws a NullPointerException
			// here.
			int length = pass_value.length();
			if ( length == 1 || length == 2 ){
				
				// Integer.valueOf throws NumberFormatException for short text that is not a
				// number, such as "ok". "-1" parses to -1, matches no case and is returned as
				// given.
				int err_code = Integer.valueOf(pass_value);
				// Codes 1 to 19 map to fixed sentences; for example, "07" parses to 7 and yields
				// the no-database message. Any other number leaves pass_value as it was.
				switch (err_code){
					case 1 : 
						pass_value = "The email format is incorredt.  Please provide correct email address." ;
						break;
					case 2 : 
						pass_value = "Enter both email address and password." ;
						break;
					case 3 : 
						pass_value = "Internal error: There is no database found for uploading." ;
						break;
					case 4 : 
						pass_value = "Internal error: MD5 encryption is wrong." ;
						break;
					case 5 :
						pass_value = "There is a problem for uploading configuration file to the cloud." ;
						break;
					case 6 : 
						pass_value = "Fail to open configuraiton file." ;
						break;
					case 7 : 
						pass_value = "Internal error: there is no database found." ;
						break;
					case 8 : 
						pass_value = "Internal error: there is no action specified." ;
						break;	
					case 9 : 
						pass_value = "The host ID has already exist." ;
						break;
					case 10 : 
						pass_value = "Unkown error occurred." ;
						break;
					case 11 : 
						pass_value = "Internal error: there is an error for querying database." ;
						break;
					case 12 : 
						pass_value = "Internal error: There is a problem for adding data into the database." ;
						break;
					case 13 : 
						pass_value = "The device is not supported for the DDNS server." ;
						break;
					case 14 : 
						pass_value = "The email address is incorrect." ;
						break;
					case 15 : 
						pass_value = "Please register a new account." ;
						break;
					case 16 : 
						pass_value = "The password provided is incorrect." ;
						break;	
					case 17 : 
						pass_value = "The username provided is incorrect." ;
						break;
					case 18 : 
						pass_value = "The account does not exist." ;
						break;
					case 19 : 
						pass_value = "Account email was sent.  Please check your email." ;
						break;			
				}
			}else{
				// Tokens are matched exactly and case-sensitively with equals, and any token not
				// listed here is also returned as received.
				if ( pass_value.equals("errDdnsAccount") ){
					pass_value = "The account or the password is incorrect." ;
				}else if ( pass_value.equals("errFilePost") ){
					pass_value = "There is a problem for uploading configuration file to the cloud." ;
				}else if ( pass_value.equals("errFileNotExsist") ){
					// the server text is returned unchanged
				}
			}
			
			return pass_value;
		}

	
	 /**
	  * Kinds of failure, grouped by stage: preparing an upload, processing a download, common
	  * upload and download errors, signup, login and password reset.
	  */
	 public static enum ERROR {
		 error_INVALID_EAMIL,
		 error_INVALID_PASSWORD,
		 
		 //prepare upload
		 error_PREPARE_UPLOAD_DBread_NOT_EXIST,
		 error_PREPARE_UPLOAD_DBread_SQLTOXML_FAIL,
		 error_PREPARE_UPLOAD_DBread_CONVERT_XML_NOT_EXIST,
		 error_PREPARE_UPLOAD_XML_ENCRYPT_FAIL,
		 
		 //after download
		 error_AFTERWARD_DOWNLOAD_DBempty_NOT_EXIST,
		 error_AFTERWARD_DOWNLOAD_DBtemp_NOT_EXIST,
		 error_AFTERWARD_DOWNLOAD_XMLfromserver_NOT_EXIST,
		 error_AFTERWARD_DOWNLOAD_XML_DECRYPT_FAIL,
		 error_AFTERWARD_DOWNLOAD_CONVERT_XMLTOSQL_FAIL,
		 
		 //upload common error
		 error_UPLOAD_JSON,
		 error_UPLOAD_FILE_CHECKSUM,
		 error_UPLOAD_FILE_NOT_EXIST,
		 error_UPLOAD_NO_NETWORK_CONNECTION,
		 error_UPLOAD_THREAD_INTERRUPT,
		 error_UPLOAD_SERVER_RESPONSE,
		 error_UPLOAD_SERVER_JSON,
		 error_UPLOAD_CONNECTION_EXCEPTION,
		 
		 //download common error
		 error_DOWNLOAD_JSON,
		 error_DOWNLOAD_FILE_CHECKSUM,
		 error_DOWNLOAD_NO_NETWORK_CONNECTION,
		 error_DOWNLOAD_THREAD_INTERRUPT,
		 error_DOWNLOAD_SERVER_RESPONSE,
		 error_DOWNLOAD_SERVER_JSON,	
		 error_DOWNLOAD_CONNECTION_EXCEPTION,
		 
		 //signup cloud side
		 error_SIGNUP_JSON,
		 
		 //login cloud
		 error_NO_NETWORK_CONNECTION,
		 error_THREAD_INTERRUPT,
		 error_SERVER_RESPONSE,
		 error_SERVER_JSON,	
		 error_CONNECTION_EXCEPTION,
		 
		 //reset password
		 error_RESETPASSWROD_JSON,
		 
		 //login
		 error_LOGIN_SERVER_RESPONSE,
	 }
}
