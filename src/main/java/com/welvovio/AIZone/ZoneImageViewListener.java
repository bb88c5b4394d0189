/*
 * Receives the zone, the dot index and view coordinates for each accepted drag step.
 */
package com.welvovio.AIZone;

public interface ZoneImageViewListener {
	 void ZoneImageView_MovingDotCallback(int zoneIdx, int movingDotIdx, int x, int y);

}
