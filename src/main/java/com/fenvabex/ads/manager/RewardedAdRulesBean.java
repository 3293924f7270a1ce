/*
 * Plain holder of the rewarded-ad rule values, filled through its setters.
 */
package com.fenvabex.ads.manager;

/**
 * Rules of the rewarded ad: sources in priority order, reward at once without an ad, and the
 * looks of the rewarded interstitial.
 */
public class RewardedAdRulesBean {

    private boolean enableRewardImmediately;
    private int rewardedInterCloseButtonScale;
    /**
     * RewardedMultipleAd reads this on every pick. When it is null, "" or "||",
     * AdManager.isEnableRewardedAd reports rewarded ads off, although "SDK|NATIVE" orders the
     * sources SDK first.
     */
    private String rewardedPriority;
    private int rewardedInterCountdown;
    private int rewardedInterCloseButtonShowDelay;

    public boolean isEnableRewardImmediately() {
        return enableRewardImmediately;
    }

    public void setEnableRewardImmediately(boolean enableRewardImmediately) {
        this.enableRewardImmediately = enableRewardImmediately;
    }

    public void setRewardedInterCloseButtonScale(int rewardedInterCloseButtonScale) {
        this.rewardedInterCloseButtonScale = rewardedInterCloseButtonScale;
    }

    public String getRewardedPriority() {
        return rewardedPriority;
    }

    public void setRewardedPriority(String rewardedPriority) {
        this.rewardedPriority = rewardedPriority;
    }

    public void setRewardedInterCountdown(int rewardedInterCountdown) {
        this.rewardedInterCountdown = rewardedInterCountdown;
    }

    public void setRewardedInterCloseButtonShowDelay(int rewardedInterCloseButtonShowDelay) {
        this.rewardedInterCloseButtonShowDelay = rewardedInterCloseButtonShowDelay;
    }
}
