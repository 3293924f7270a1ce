package com.fenvabex.auid.idprovider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenvabex.auid.Options;
import com.fenvabex.auid.utils.AuidLog;

/**
 * The IMEI; null without the phone-state permission or when the system refuses it.
 */
public class ImeiIdProvider implements UniqueIdProvider {

    public ImeiIdProvider(Options options) {
    }

    public String getUniqueId(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager == null ? null : telephonyManager.getImei();
            return TextUtils.isEmpty(imei) ? null : imei;
        } catch (SecurityException e) {
            AuidLog.w("Imei refused: " + e);
            return null;
        }
    }
}
