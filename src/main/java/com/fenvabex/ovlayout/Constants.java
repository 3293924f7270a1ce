/*
 * Defines the log tag shared by the native layout classes.
 */
package com.fenvabex.ovlayout;

public interface Constants {
    String LOG_TAG="native_layout";
}
