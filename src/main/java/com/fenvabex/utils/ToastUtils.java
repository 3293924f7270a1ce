/*
 * Shows a short toast from any thread: it runs at once on the main thread, or is posted to it from
 * any other thread.
 */
package com.fenvabex.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenvabex.modules.ModuleProvider;

/**
 * Short toasts from any thread.
 */
public class ToastUtils {

    public static void show(final int resId) {
        Runnable show = () -> Toast.makeText(ModuleProvider.get().application, resId, Toast.LENGTH_SHORT).show();
        // A toast must be made on a looper thread, so other callers post to the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
