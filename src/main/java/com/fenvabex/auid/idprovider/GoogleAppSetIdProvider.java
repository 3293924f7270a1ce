package com.fenvabex.auid.idprovider;

import android.content.Context;

import com.fenvabex.auid.Options;
import com.fenvabex.auid.utils.AuidLog;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;

/**
 * Google's app set id, shared by the studio's apps on the device. Only the developer-scoped id
 * counts: without Play services the client makes up an id for this app alone, which is no better
 * than the ids further down the chain, so that answers failure.
 */
public class GoogleAppSetIdProvider extends ThirdPlatformIdProvider {

    public GoogleAppSetIdProvider(Options options) {
    }

    @Override
    public void getUniqueId(Context context, final Callback callback) {
        try {
            // Task listeners run on the main thread, and answer posts once more, so the callback
            // comes a loop turn later.
            AppSet.getClient(context).getAppSetIdInfo()
                    .addOnSuccessListener(info -> {
                        // Only a developer-scoped id is shared across the studio's apps; an
                        // app-scoped id answers failure.
                        if (info.getScope() == AppSetIdInfo.SCOPE_DEVELOPER) {
                            answer(callback, CODE_SUCCESS, info.getId());
                        } else {
                            AuidLog.w("Google app set id only app-scoped.");
                            answer(callback, CODE_FAILED, null);
                        }
                    })
                    .addOnFailureListener(e -> {
                        AuidLog.w("Google app set id unavailable: " + e);
                        answer(callback, CODE_FAILED, null);
                    });
        } catch (Throwable e) {
            // Catches getClient itself failing, as without the Play services library, so the
            // callback still hears once.
            AuidLog.w("Google app set id unavailable: " + e);
            answer(callback, CODE_FAILED, null);
        }
    }
}
