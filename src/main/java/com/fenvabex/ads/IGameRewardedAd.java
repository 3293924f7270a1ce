package com.fenvabex.ads;

/**
 * A rewarded ad of one ad source, as a RewardedMultipleAd drives it; it sends the game 54 (play
 * started), 53 (reward) and 55 (closed).
 */
public interface IGameRewardedAd {

    void showRewardedAd();

    /**
     * When this returns false, RewardedMultipleAd calls doCacheCheck on this ad.
     */
    boolean isRewardedAdReady();

    void destroyRewardedAd();

    /** Loads an ad unless one is on its way (a retry that may still run). */
    void doCacheCheck();
}
