/*
 * Carries a single permission request or a single trip to the system settings, then reports back.
 * The static helpers store the listener in sListener and start this activity with either a
 * permission array or a settings flag. onCreate asks the system or opens the app details screen
 * for a result. The answer comes back through onRequestPermissionsResult or onActivityResult, and
 * both end in finishAndReport, which closes the activity and runs the stored listener once. Since
 * sListener is static and shared, only one caller can wait at a time.
 */
package com.fenvabex.utils.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.fenvabex.utils.LogUtils;

/**
 * Invisible activity that carries one permission request (or one trip to the app's system
 * settings) for {@link PermissionUtils}, so any context can ask; it closes itself and reports
 * back when the system answers or the user returns.
 */
public class PermissionActivity extends Activity {

    static final String KEY_PERMISSIONS = "permissions";
    static final String KEY_SETTING = "setting";
    private static final int REQUEST_CODE = 0x5E71;

    /** Waiting listener of the request in flight; a newer request replaces it. */
    private static Runnable sListener;

    static void requestPermissions(Context context, String[] permissions, Runnable listener) {
        // Before Android 6, permissions are granted at install, so the listener runs at once and
        // no activity starts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.run();
            return;
        }
        start(context, new Intent().putExtra(KEY_PERMISSIONS, permissions), listener);
    }

    static void openSetting(Context context, Runnable listener) {
        start(context, new Intent().putExtra(KEY_SETTING, true), listener);
    }

    private static void start(Context context, Intent intent, Runnable listener) {
        sListener = listener;
        intent.setClass(context, PermissionActivity.class);
        // A context that is not an activity can only start an activity in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated after a configuration change: the request is still in flight.
            return;
        }
        Intent intent = getIntent();
        if (intent.getBooleanExtra(KEY_SETTING, false)) {
            Intent setting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
            try {
                startActivityForResult(setting, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                LogUtils.W("no settings screen: " + e);
                finishAndReport();
            }
        } else {
            String[] permissions = intent.getStringArrayExtra(KEY_PERMISSIONS);
            if (permissions == null || permissions.length == 0) {
                finishAndReport();
            } else {
                // The answer arrives in onRequestPermissionsResult with the same request code.
                requestPermissions(permissions, REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with other codes are ignored, and the activity stays open.
        if (requestCode == REQUEST_CODE) {
            finishAndReport();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code from settings is not read; coming back is the only signal.
        if (requestCode == REQUEST_CODE) {
            finishAndReport();
        }
    }

    private void finishAndReport() {
        // The activity finishes first, and the listener then runs while it is closing.
        finish();
        Runnable listener = sListener;
        // Cleared before running, so a listener that starts a new request keeps its own listener
        // stored.
        sListener = null;
        if (listener != null) {
            listener.run();
        }
    }
}
