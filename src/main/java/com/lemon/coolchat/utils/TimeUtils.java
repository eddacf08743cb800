package com.lemon.coolchat.utils;

/**
 * Time values in the form the app stores them.
 */
public class TimeUtils {

    /**
     * Now, in milliseconds since the epoch.
     */
    public static long getCurrentTime() {
        // Wall-clock time, so it jumps when the device clock is changed.
        return System.currentTimeMillis();
    }
}
