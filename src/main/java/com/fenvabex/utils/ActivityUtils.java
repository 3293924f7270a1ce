package com.fenvabex.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fenvabex.modules.ModuleProvider;

/**
 * Screen facts for laying out the game and its ads.
 */
public class ActivityUtils {

    /** Metrics of the whole screen, system bars included (the game runs full screen). */
    public static DisplayMetrics getScreenMetrics() {
        // The activity when there is one, else the application context, so this also works before
        // any activity exists.
        Context context = ModuleProvider.get().activity != null
                ? ModuleProvider.get().activity : ModuleProvider.get().application;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Unlike getMetrics, getRealMetrics counts the system bar areas too.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
