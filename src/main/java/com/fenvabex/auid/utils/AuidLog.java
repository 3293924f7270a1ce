package com.fenvabex.auid.utils;

import com.fenvabex.utils.LogUtils;

/**
 * Log of the device id chain, tagged so its lines can be told apart.
 */
public class AuidLog {

    /**
     * Every line of the chain starts with this, so filtering on it finds them all.
     */
    private static final String PREFIX = "auid: ";

    public static void d(String message) {
        LogUtils.D(PREFIX + message);
    }

    public static void w(String message) {
        LogUtils.W(PREFIX + message);
    }

    public static void e(String message) {
        LogUtils.E(PREFIX + message);
    }
}
