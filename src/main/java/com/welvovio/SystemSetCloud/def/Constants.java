/*
 * Holds shared constants for the cloud feature: login, register and upload endpoint URLs, a
 * 16-character key string for file encryption, fixed paths under /sdcard/Download for the XML and
 * database conversion steps, and text-file field names. The nested classes only group string names
 * for action tags, upload and JSON field keys, and checksum algorithms. The private constructor
 * keeps Constants from being instantiated.
 */
package com.welvovio.SystemSetCloud.def;

public class Constants {

	public static final String IpUrl_base = "http://service-a.example/app_login_api/login.php";
	public static final String IpUrl_register = "http://service-a.example/app_login_api/register.php";
	
	public static final String LilinUrl_base = "http://www.service-b.example/app_login_api/login.php";
	public static final String LilinUrl_register = "http://www.service-b.example/app_login_api/register.php";	
	
	public static final String LilinHOMEUrl_base = "https://cloud.service-b.example/fileUpload/app";
	public static final String LilinHOMEUrl_ddnsuuid = "https://cloud.service-b.example/fileUpload/ddns_uuid.php";
	
	//============= encode related =======================
	public static final String FILE_CRYPT_KEY_16 = "FILE_CRYPT_KEY16";
	
	//============= xml use path =======================
	public static final String xml_fromdb = "/sdcard/Download/src.ini";
	public static final String xml_fromserver = "/sdcard/Download/dn.xml";
	public static final String xml_encrypted = "/sdcard/Download/mobile_camera.xml";
	public static final String xml_decrypted = "/sdcard/Download/de.ini";
	
	//============= db use path =======================
	public static String db_empty = null;
	/**
	 * db_empty, db_read, db_write, db_backup and db_old are mutable and start as null, so reading
	 * one before it is assigned yields null; db_write_tmp is the only fixed database path here.
	 */
	public static String db_read = null;
	public static final String db_write_tmp = "/sdcard/Download/tmp.db";
	public static String db_write = null;
	public static String db_backup = null;	
	public static String db_old = null;	
	
	
	private Constants(){}
	
	//============= cloud info  options, co-work with cloud server =======================
	public class _ACTTAG {
		public static final String UPLOAD_LILINHOME = "upload";
		public static final String DOWNLOAD_LILINHOME = "download";
		public static final String UPLOAD = "fupload";
		public static final String DOWNLOAD = "fdownload";		
		public static final String LOGIN = "login";
		public static final String LOGOUT = "logout";
		public static final String FORGET_PASS = "forgetpass";
	}
	
	//====== JSON Field =======
	public class _UPLOAD_FIELD {
		//upload field
		public static final String JSON_DATA = "data";
		public static final String UPLOAD_FILE = "uploadedfile";
		public static final String FILE = "file";
	}
	
	public class _JSON_COLUMN {
		public static final String UNIQUE_ID = "device_id";
		public static final String FILE_MD5 = "file_md5";
		public static final String TYPE = "type";
		
		public static final String ACT = "act";		
		public static final String UUID = "uuid";	
		public static final String ACT_TAG = "act_tag";	
		public static final String DNAME = "dname";	
		public static final String PASS = "pass";
		public static final String EMAIL = "email";
		public static final String PASSWORD = "password";
	}
	
	//============= CHECKSUM options =======================
	public class _CHECKSUM_TYPE {
		/**
		 * These are standard MessageDigest algorithm names, so either one can be passed as the
		 * algorithm argument of CheckSumFile.
		 */
		public static final String MD5 = "MD5";
		public static final String SHA1 = "SHA-1";
	}
	
	//================= Textfile User select =========
	public static final String Field_Txt_cloud_id 	= "cloud_id";
	public static final String Field_Txt_cloud_password = "cloud_password";
}
