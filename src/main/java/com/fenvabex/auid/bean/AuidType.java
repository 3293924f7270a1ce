package com.fenvabex.auid.bean;

/**
 * Where a device id came from; UNKNOWN marks "not resolved yet".
 */
public enum AuidType {
    /**
     * ordinal() and values() follow this order, so a member added in between shifts every later
     * one.
     */
    OAID,
    GOOGLE_AD_ID,
    GOOGLE_APP_SET_ID,
    IMEI,
    ANDROID_ID,
    PSEUDO_ID,
    UNKNOWN
}
