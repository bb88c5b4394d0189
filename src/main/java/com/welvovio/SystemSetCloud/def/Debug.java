/*
 * Two global boolean switches: TEST is off and ON is on.
 */
package com.welvovio.SystemSetCloud.def;

public class Debug {
	
	public static final boolean TEST = false;
	public static final boolean ON = true;
}
