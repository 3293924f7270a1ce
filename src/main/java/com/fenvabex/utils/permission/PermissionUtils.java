/*
 * Runtime permission requests, built as a chain: with, then runtime, then permission or setting,
 * then callbacks, then start. For a permission request, start collects the permissions not yet
 * granted and dispatches at once if there are none. Otherwise it finds those the system wants
 * explained and shows the rationale when one is set, or else requests through PermissionActivity.
 * Once PermissionActivity reports back, dispatch reads the grant state again and calls onGranted
 * or onDenied. A setting request just relays the user's return from the app details screen.
 */
package com.fenvabex.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.fenvabex.modules.ModuleProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions, fluent:
 * {@code with(context).runtime().permission(...).rationale(...).onGranted(...).onDenied(...).start()}
 * asks the system through {@link PermissionActivity}; {@code with(context).runtime().setting()
 * .onComeback(...).start()} opens the app's system settings and calls back on return.
 */
public class PermissionUtils {

    public static Options with(Context context) {
        return new Options(context);
    }

    /** True when every permission is granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty argument list gives true.
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when one of the denied permissions may no longer be asked for ("don't ask again"):
     * only the system settings can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        // Before Android 6 there is no runtime denial, so nothing is permanently denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : deniedPermissions) {
            // shouldShowRequestPermissionRationale is false both after "don't ask again" and
            // before the first ask, so a permission that was never requested also counts here.
            if (!isGranted(activity, permission) && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    static boolean isGranted(Context context, String permission) {
        // Trimmed, so " android.permission.CAMERA" still matches; checked for this process's pid
        // and uid.
        return context.checkPermission(permission.trim(), Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static class Options {

        private final Context context;

        Options(Context context) {
            this.context = context;
        }

        public Runtime runtime() {
            return new Runtime(context);
        }
    }

    public static class Runtime {

        private final Context context;

        Runtime(Context context) {
            this.context = context;
        }

        public PermissionRequest permission(String... permissions) {
            return new PermissionRequest(context, permissions);
        }

        public SettingRequest setting() {
            return new SettingRequest(context);
        }
    }

    /**
     * Holds one request. Every callback is optional, and a missing one is skipped.
     */
    public static class PermissionRequest {

        private final Context context;
        private final List<String> permissions = new ArrayList<>();
        private Rationale<List<String>> rationale;
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        PermissionRequest(Context context, String... permissions) {
            this.context = context;
            for (String permission : permissions) {
                // A null element throws here.
                this.permissions.add(permission.trim());
            }
        }

        /** Shown first when the system says the user should be told why (asked and denied before). */
        public PermissionRequest rationale(Rationale<List<String>> rationale) {
            this.rationale = rationale;
            return this;
        }

        /** Called with all the requested permissions once each is granted. */
        public PermissionRequest onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        /** Called with the permissions still denied. */
        public PermissionRequest onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            List<String> deniedList = deniedPermissions();
            // Everything is already granted, so onGranted runs synchronously without starting any
            // activity.
            if (deniedList.isEmpty()) {
                dispatch();
                return;
            }
            List<String> rationaleList = new ArrayList<>();
            // The rationale check needs an activity, and falls back to the module's current one;
            // with neither, no rationale is shown.
            Activity activity = context instanceof Activity ? (Activity) context : ModuleProvider.get().activity;
            if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : deniedList) {
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        rationaleList.add(permission);
                    }
                }
            }
            // The rationale is shown only when a callback is set and at least one denied
            // permission wants explaining; cancel reports the current state, which goes to
            // onDenied.
            if (rationale != null && !rationaleList.isEmpty()) {
                rationale.showRationale(context, rationaleList, new RequestExecutor() {
                    @Override
                    public void execute() {
                        // Requests the list computed before the rationale, not a fresh one.
                        request(deniedList);
                    }

                    @Override
                    public void cancel() {
                        dispatch();
                    }
                });
            } else {
                request(deniedList);
            }
        }

        private void request(List<String> deniedList) {
            // dispatch runs when PermissionActivity reports, or at once below Android 6.
            PermissionActivity.requestPermissions(context, deniedList.toArray(new String[0]), this::dispatch);
        }

        private List<String> deniedPermissions() {
            List<String> deniedList = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(context, permission)) {
                    deniedList.add(permission);
                }
            }
            return deniedList;
        }

        private void dispatch() {
            // The grant state is read again instead of from the system's answer, so however a
            // permission got granted, it counts.
            List<String> deniedList = deniedPermissions();
            if (deniedList.isEmpty()) {
                if (granted != null) {
                    // A copy is passed, so the callback cannot change the request's own list.
                    granted.onAction(new ArrayList<>(permissions));
                }
            } else if (denied != null) {
                // For example, asking for CAMERA and RECORD_AUDIO when only the camera is allowed
                // gives [android.permission.RECORD_AUDIO].
                denied.onAction(deniedList);
            }
        }
    }

    public static class SettingRequest {

        /** Called when the user comes back from the settings screen. */
        public interface Comeback {
            void onComeback();
        }

        private final Context context;
        private Comeback comeback;

        SettingRequest(Context context) {
            this.context = context;
        }

        public SettingRequest onComeback(Comeback comeback) {
            this.comeback = comeback;
            return this;
        }

        public void start() {
            // The comeback field is read when the user returns, and with none set the return is
            // ignored.
            PermissionActivity.openSetting(context, () -> {
                if (comeback != null) {
                    comeback.onComeback();
                }
            });
        }
    }
}
