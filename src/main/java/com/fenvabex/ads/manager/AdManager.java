package com.fenvabex.ads.manager;

import android.text.TextUtils;

/**
 * The ad rules in force for banner, interstitial, rewarded and splash ads. The ad module (and the
 * splash screen) sets the default rules before it creates its ads; an ad type is enabled unless
 * its rules name no source in their priority.
 */
public class AdManager {

    private static AdManager sInstance;

    private BannerRulesBean bannerRules;
    private InterstitialRulesBean interstitialRules;
    private RewardedAdRulesBean rewardedAdRules;
    private SplashRulesBean splashRules;

    private AdManager() {
    }

    /**
     * Synchronized so that two threads asking at the same first moment cannot each create an
     * instance.
     */
    public static synchronized AdManager get() {
        if (sInstance == null) {
            sInstance = new AdManager();
        }
        return sInstance;
    }

    public void setDefaultBannerRules(BannerRulesBean rules) {
        bannerRules = rules;
    }

    public BannerRulesBean getBannerRules() {
        return bannerRules;
    }

    public void setDefaultInterstitialRules(InterstitialRulesBean rules) {
        interstitialRules = rules;
    }

    public InterstitialRulesBean getInterstitialRules() {
        return interstitialRules;
    }

    public void setDefaultRewardedAdRules(RewardedAdRulesBean rules) {
        rewardedAdRules = rules;
    }

    public RewardedAdRulesBean getRewardedAdRules() {
        return rewardedAdRules;
    }

    public void setDefaultSplashRules(SplashRulesBean rules) {
        splashRules = rules;
    }

    public SplashRulesBean getSplashRules() {
        return splashRules;
    }

    /**
     * No rules yet means enabled. Rules whose priority is null, "" or only bars such as "|" or " |
     * " turn the type off.
     */
    public boolean isEnableBannerAd() {
        return bannerRules == null || hasSource(bannerRules.getBannerPriority());
    }

    public boolean isEnableInterstitialAd() {
        return interstitialRules == null || hasSource(interstitialRules.getInterPriority());
    }

    public boolean isEnableRewardedAd() {
        return rewardedAdRules == null || hasSource(rewardedAdRules.getRewardedPriority());
    }

    /** Asked before the splash screen sets its defaults: no rules yet means enabled. */
    public boolean isEnableSplashAd() {
        return splashRules == null || hasSource(splashRules.getSplashPriority());
    }

    private static boolean hasSource(String priority) {
        // "SDK|NATIVE" has a source. " | " becomes blanks without the bar and "" once trimmed, so
        // it has none.
        return priority != null && !TextUtils.isEmpty(priority.replace("|", "").trim());
    }
}
