package com.welvovio.AIZone;

public class Debug {
    /**
     * Both flags are compile-time constants; false keeps debug mode off.
     */
    public static final boolean TEST = false;//(true)Debug Mode debug mode on, (false)debug mode off.
    public static final boolean ON = false;//(true)Debug Mode debug mode on, (false)debug mode off.
}
