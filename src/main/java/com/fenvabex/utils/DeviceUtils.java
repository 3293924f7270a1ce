package com.fenvabex.utils;

import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.fenvabex.modules.ModuleProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Device facts: screen shape and the device id of the Google Play build.
 */
public class DeviceUtils {

    /** Long side to short side from which a screen counts as full screen (e.g. 18.5:9 and up). */
    private static final float ALL_SCREEN_RATIO = 1.97f;

    /** True when the real screen is at least 1.97 times as long as it is wide. */
    public static boolean isAllScreenDevice() {
        WindowManager windowManager = (WindowManager) ModuleProvider.get().application
                .getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        // Min and max make the ratio the same in portrait and landscape.
        float shortSide = Math.min(size.x, size.y);
        float longSide = Math.max(size.x, size.y);
        // A 1080x2160 screen (ratio 2.0) counts, 1080x1920 (about 1.78) does not; the shortSide
        // check stops a 0 size from dividing by zero.
        return shortSide > 0 && longSide / shortSide >= ALL_SCREEN_RATIO;
    }

    /**
     * The Google advertising id; when Play services cannot give one, the Android id, else "".
     * Blocks: call it off the main thread.
     */
    public static String getDeviceIdByGooglePlay(Context context) {
        try {
            // Throws when Play services are missing or outdated, or when called on the main
            // thread.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // An empty id falls through to the Android id as well.
            if (info != null && !TextUtils.isEmpty(info.getId())) {
                return info.getId();
            }
        } catch (Exception e) {
            LogUtils.W("google advertising id unavailable: " + e);
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null; "" spares callers a null check.
        return androidId == null ? "" : androidId;
    }
}
