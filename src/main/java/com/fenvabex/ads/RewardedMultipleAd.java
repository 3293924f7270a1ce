/*
 * Works like the interstitial group without a cooldown: each show or readiness check picks the
 * first ready source in priority order, and any source not ready is asked to load.
 */
package com.fenvabex.ads;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.utils.LogUtils;

/**
 * The rewarded ads of all sources as one: plays the first ready one in the rules' priority.
 */
public class RewardedMultipleAd {

    private final AdElements<IGameRewardedAd> elements = new AdElements<>();

    public void addAdElement(String name, IGameRewardedAd ad) {
        elements.add(name, ad);
    }

    public void showRewardedAd() {
        IGameRewardedAd ad = firstReady();
        if (ad == null) {
            LogUtils.D("no rewarded ad ready.");
        } else {
            ad.showRewardedAd();
        }
    }

    public boolean isRewardedAdReady() {
        return firstReady() != null;
    }

    private IGameRewardedAd firstReady() {
        // The priority is read again on every call, so a rules change applies to the next pick.
        return elements.firstReady(AdManager.get().getRewardedAdRules().getRewardedPriority(),
                IGameRewardedAd::isRewardedAdReady, IGameRewardedAd::doCacheCheck);
    }
}
