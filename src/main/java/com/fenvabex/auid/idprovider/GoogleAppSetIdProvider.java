package com.fenvabex.auid.idprovider;

import android.content.Context;

import com.fenvabex.auid.Options;
import com.fenvabex.auid.utils.AuidLog;
import com.google.android.gms.appset.AppSet;

/**
 * Google's app set id (one id for the studio's apps on the device); fails without Play services.
 */
public class GoogleAppSetIdProvider extends ThirdPlatformIdProvider {

    public GoogleAppSetIdProvider(Options options) {
    }

    @Override
    public void getUniqueId(Context context, final Callback callback) {
        try {
            AppSet.getClient(context).getAppSetIdInfo()
                    .addOnSuccessListener(info -> answer(callback, CODE_SUCCESS, info.getId()))
                    .addOnFailureListener(e -> {
                        AuidLog.w("Google app set id unavailable: " + e);
                        answer(callback, CODE_FAILED, null);
                    });
        } catch (Throwable e) {
            AuidLog.w("Google app set id unavailable: " + e);
            answer(callback, CODE_FAILED, null);
        }
    }
}
