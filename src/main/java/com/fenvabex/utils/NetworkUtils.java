package com.fenvabex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvabex.modules.ModuleProvider;

/**
 * Network state from the system's ConnectivityManager.
 */
public class NetworkUtils {

    /** True when the active network is connected. */
    public static boolean isInternetConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network can be active but still connecting, hence isConnected.
        return info != null && info.isConnected();
    }

    /** True when the active network is a connected Wi-Fi. */
    public static boolean isWIFIConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // Only the active network is checked, so Wi-Fi that is up but not the default network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) ModuleProvider.get().application
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs ACCESS_NETWORK_STATE in the manifest, else getActiveNetworkInfo throws a
        // SecurityException.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
