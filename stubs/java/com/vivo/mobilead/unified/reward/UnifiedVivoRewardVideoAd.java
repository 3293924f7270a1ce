package com.vivo.mobilead.unified.reward;

import android.app.Activity;

import com.vivo.mobilead.StandInAdNetwork;
import com.vivo.mobilead.StandInVideoAd;
import com.vivo.mobilead.unified.base.AdParams;

/**
 * Stand-in for the vivo ad SDK's rewarded video: a load answers ready and cached; a show of the
 * loaded video answers shown, video start, completion, reward, then closed, as when the player
 * watches it to the end. Each loaded video shows once.
 */
public class UnifiedVivoRewardVideoAd extends StandInVideoAd {

    private final UnifiedVivoRewardVideoAdListener listener;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        super(params);
        this.listener = listener;
    }

    public void loadAd() {
        loadVideo("rewarded video", listener::onAdReady, listener::onAdFailed);
    }

    public void showAd(Activity activity) {
        if (takeLoaded()) {
            StandInAdNetwork.show("rewarded video", params.getPositionId(), listener::onAdShow, play(),
                    listener::onRewardVerify, listener::onAdClose);
        }
    }
}
