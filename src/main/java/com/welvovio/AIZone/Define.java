/*
 * Shared constants: camera request paths for reading and writing config, the zone and dot limits,
 * and the sizes and colors that the Line, Triangle and TripWire drawing code uses.
 */
package com.welvovio.AIZone;

import android.graphics.Color;

public class Define {
	public static final String CMD_GET_LPKG_JSON =  "/plugin/json/LILINAidaCameraPlug-in.json";
	public static final String CMD_GET_LPKG_INFO = "network?get=all";
	static final int MAX_ZONE_NUM = 4;
	static final int DOT_RADIUS = 25;
	static final int LINE_DOT_COLOR = Color.YELLOW;
	static final int TRIPWIRE_COLOR = Color.RED;
	/**
	 * Triangle marker height in pixels; Triangle uses half of it (30) as the distance from the
	 * wire midpoint to each corner.
	 */
	static final int TRIPWIRE_TRIANGE_H = 60;
	/**
	 * Pixel shift TripWire gives its drawn line, toward the side picked by its direction check.
	 */
	static final int TRIPWIRE_DISTANCE = 5;
//Url view size
	static final String CMD_GET_VIEWSIZE =
		"getconfig?ch=1&tab_view_size=all";
//Url zone count
	static final String CMD_GET_ZONECOUNT =
		"getconfig?ch=1&count_zone=all";
//Url Reload.
	static final String CMD_RELOAD =
		"getconfig?reload=1";
//Url get detection zone
	static final String CMD_GET_DETECTIONZONE_ALL =
		"getconfig?ch=1&detection_zone=all";
//Url set detection zone
	static final String CMD_SET_DETECTIONZONE =
		"setconfig?detection_zone";
	static final int MAX_DOT_NUM = 6;
//Cold object
	static final String CMD_SET_COLDOBJECT = "setconfig?coldobjects";

}
