package com.fenvabex.utils;

import android.util.Log;

/**
 * The SDK's log, all under the tag the modules use ("WJUtilsAndroid").
 */
public class LogUtils {

    public static final String TAG = "WJUtilsAndroid";

    public static void D(String msg) {
        // String.valueOf turns a null message into "null", because android.util.Log rejects null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void I(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void W(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void E(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
