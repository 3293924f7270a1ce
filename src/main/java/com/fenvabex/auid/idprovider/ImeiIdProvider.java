/*
 * Reads the IMEI synchronously. It checks the phone-state runtime permission first and then picks
 * the telephony call by API level. Every miss returns null so the chain can try its next source.
 */
package com.fenvabex.auid.idprovider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenvabex.auid.Options;
import com.fenvabex.auid.utils.AuidLog;

/**
 * The IMEI; null without the phone-state permission or when the system refuses it (any failure
 * moves the chain on).
 */
public class ImeiIdProvider implements UniqueIdProvider {

    public ImeiIdProvider(Options options) {
    }

    public String getUniqueId(Context context) {
        try {
            // Returning early here avoids calling the telephony reads without the permission,
            // which the system would refuse with a SecurityException.
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From API level O the code uses getImei, and before that getDeviceId. A missing
            // telephony service yields null, and an empty string is turned into null below.
            String imei = telephonyManager == null ? null
                    : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
            return TextUtils.isEmpty(imei) ? null : imei;
        } catch (RuntimeException e) {
            AuidLog.w("Imei unavailable: " + e);
            return null;
        }
    }
}
