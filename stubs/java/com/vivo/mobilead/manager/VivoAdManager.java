package com.vivo.mobilead.manager;

import android.app.Application;
import android.text.TextUtils;

import com.vivo.mobilead.StandInAdNetwork;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * Stand-in for the vivo ad SDK's entry point: init records the media id and answers success on
 * the main looper, or failure when the config has no media id.
 */
public class VivoAdManager {

    private static final VivoAdManager INSTANCE = new VivoAdManager();

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, VAdConfig config, final VInitCallback callback) {
        final String mediaId = config.getMediaId();
        StandInAdNetwork.record("sdk init " + mediaId);
        StandInAdNetwork.post(() -> {
            if (TextUtils.isEmpty(mediaId)) {
                callback.failed(new VivoAdError(402111, "media id is empty"));
            } else {
                callback.suceess();
            }
        });
    }
}
