package com.fenvabex.auid.idprovider;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenvabex.auid.Options;

/**
 * The Android id (Settings.Secure.ANDROID_ID); null when the system has none.
 */
public class AndroidIdProvider implements UniqueIdProvider {

    public AndroidIdProvider(Options options) {
    }

    public String getUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? null : androidId;
    }
}
