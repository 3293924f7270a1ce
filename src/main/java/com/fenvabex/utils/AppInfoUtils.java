package com.fenvabex.utils;

import android.content.Context;

import com.fenvabex.modules.ModuleProvider;

/**
 * The app's own name and package.
 */
public class AppInfoUtils {

    /** The label shown under the app's icon. */
    public static String getAppName() {
        Context context = ModuleProvider.get().application;
        // Needs ModuleProvider's application set; a label given as a string resource comes back in
        // the current locale.
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getAppPackageName() {
        return ModuleProvider.get().application.getPackageName();
    }
}
