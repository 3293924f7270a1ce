package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;

import com.vivo.mobilead.StandInAdNetwork;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/**
 * Stand-in for the vivo ad SDK's interstitial (picture: loadAd/showAd; video:
 * loadVideoAd/showVideoAd): a load answers ready (a video also cached); a show of the loaded ad
 * answers shown, (video start, completion,) then closed, as when the player watches and closes
 * it. Each loaded ad shows once.
 */
public class UnifiedVivoInterstitialAd {

    private final AdParams params;
    private final UnifiedVivoInterstitialAdListener listener;
    private MediaListener mediaListener;
    private boolean loaded;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        loaded = false;
        StandInAdNetwork.load("interstitial", params.getPositionId(), () -> {
            loaded = true;
            listener.onAdReady();
        }, listener::onAdFailed);
    }

    public void loadVideoAd() {
        loaded = false;
        StandInAdNetwork.load("video interstitial", params.getPositionId(), () -> {
            loaded = true;
            listener.onAdReady();
            if (mediaListener != null) {
                mediaListener.onVideoCached();
            }
        }, listener::onAdFailed);
    }

    public void showAd() {
        if (loaded) {
            loaded = false;
            StandInAdNetwork.show("interstitial", params.getPositionId(), listener::onAdShow, listener::onAdClose);
        }
    }

    public void showVideoAd(Activity activity) {
        if (loaded) {
            loaded = false;
            final MediaListener media = mediaListener;
            StandInAdNetwork.show("video interstitial", params.getPositionId(), listener::onAdShow, () -> {
                if (media != null) {
                    media.onVideoStart();
                    media.onVideoCompletion();
                }
            }, listener::onAdClose);
        }
    }
}
