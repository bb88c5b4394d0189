package com.welvovio.lilinviewer;

public final class BuildConfig 
{
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.viewer.ipvideo";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "ipvideo";
	public static final int VERSION_CODE = 57;
	public static final String VERSION_NAME = "1.0.37.112";
	public static final String BUILD_TIME = "1644478441722";
}
