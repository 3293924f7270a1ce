package com.vivo.mobilead.unified.reward;

import android.app.Activity;

import com.vivo.mobilead.StandInAdNetwork;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/**
 * Stand-in for the vivo ad SDK's rewarded video: a load answers ready and cached; a show of the
 * loaded video answers shown, video start, completion, reward, then closed, as when the player
 * watches it to the end. Each loaded video shows once.
 */
public class UnifiedVivoRewardVideoAd {

    private final AdParams params;
    private final UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;
    private boolean loaded;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        loaded = false;
        StandInAdNetwork.load("rewarded video", params.getPositionId(), () -> {
            loaded = true;
            listener.onAdReady();
            if (mediaListener != null) {
                mediaListener.onVideoCached();
            }
        }, listener::onAdFailed);
    }

    public void showAd(Activity activity) {
        if (!loaded) {
            return;
        }
        loaded = false;
        final MediaListener media = mediaListener;
        StandInAdNetwork.show("rewarded video", params.getPositionId(), listener::onAdShow, () -> {
            if (media != null) {
                media.onVideoStart();
                media.onVideoCompletion();
            }
        }, listener::onRewardVerify, listener::onAdClose);
    }
}
