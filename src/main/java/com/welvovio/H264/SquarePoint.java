package com.welvovio.H264;

/**
 * A touch point in view pixels, as MotionEvent.getX/getY give it.
 */
public class SquarePoint {
    public float x;
    public float y;
}
