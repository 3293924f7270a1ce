/*
 * Fetches the advertising id on a new named thread because the Play services call blocks. The
 * outcome goes through ThirdPlatformIdProvider.answer, which posts it to the main thread.
 */
package com.fenvabex.auid.idprovider;

import android.content.Context;
import android.text.TextUtils;

import com.fenvabex.auid.Options;
import com.fenvabex.auid.utils.AuidLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Google's advertising id, read off the main thread; fails without Play services or when the
 * user limited ad tracking.
 */
public class GoogleAdIdProvider extends ThirdPlatformIdProvider {

    public GoogleAdIdProvider(Options options) {
    }

    @Override
    public void getUniqueId(final Context context, final Callback callback) {
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                // A null info, limited ad tracking and an empty id all skip the early return and
                // reach the single failure answer below.
                if (info != null && !info.isLimitAdTrackingEnabled() && !TextUtils.isEmpty(info.getId())) {
                    answer(callback, CODE_SUCCESS, info.getId());
                    return;
                }
            } catch (Throwable e) {
                AuidLog.w("Google ad id unavailable: " + e);
            }
            answer(callback, CODE_FAILED, null);
        }, "auid-google-ad-id").start();
    }
}
