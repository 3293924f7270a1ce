/*
 * Reads the Android id synchronously through the context's content resolver. Both an empty value
 * and a runtime exception from the system become null, so the chain can go on to its next source.
 */
package com.fenvabex.auid.idprovider;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenvabex.auid.Options;
import com.fenvabex.auid.utils.AuidLog;

/**
 * The Android id (Settings.Secure.ANDROID_ID); null when the system has none or refuses it.
 */
public class AndroidIdProvider implements UniqueIdProvider {

    public AndroidIdProvider(Options options) {
    }

    public String getUniqueId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return TextUtils.isEmpty(androidId) ? null : androidId;
        } catch (RuntimeException e) {
            AuidLog.w("Android id unavailable: " + e);
            return null;
        }
    }
}
