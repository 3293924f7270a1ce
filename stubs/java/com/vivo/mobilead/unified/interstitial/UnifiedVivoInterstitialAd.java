package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;

import com.vivo.mobilead.StandInAdNetwork;
import com.vivo.mobilead.StandInVideoAd;
import com.vivo.mobilead.unified.base.AdParams;

/**
 * Stand-in for the vivo ad SDK's interstitial (picture: loadAd/showAd; video:
 * loadVideoAd/showVideoAd): a load answers ready (a video also cached); a show of the loaded ad
 * answers shown, (video start, completion,) then closed, as when the player watches and closes
 * it. Each loaded ad shows once.
 */
public class UnifiedVivoInterstitialAd extends StandInVideoAd {

    private final UnifiedVivoInterstitialAdListener listener;
    private boolean pictureLoaded;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        super(params);
        this.listener = listener;
    }

    public void loadAd() {
        pictureLoaded = false;
        StandInAdNetwork.load("interstitial", params.getPositionId(), () -> {
            pictureLoaded = true;
            listener.onAdReady();
        }, listener::onAdFailed);
    }

    public void loadVideoAd() {
        loadVideo("video interstitial", listener::onAdReady, listener::onAdFailed);
    }

    public void showAd() {
        if (pictureLoaded) {
            pictureLoaded = false;
            StandInAdNetwork.show("interstitial", params.getPositionId(), listener::onAdShow, listener::onAdClose);
        }
    }

    public void showVideoAd(Activity activity) {
        if (takeLoaded()) {
            StandInAdNetwork.show("video interstitial", params.getPositionId(), listener::onAdShow, play(), listener::onAdClose);
        }
    }
}
