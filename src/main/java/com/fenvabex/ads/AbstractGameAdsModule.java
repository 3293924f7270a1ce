package com.fenvabex.ads;

import android.text.TextUtils;

import com.fenvabex.modules.IModule;
import com.fenvabex.utils.LogUtils;

/**
 * An ad module: turns the game's ad messages into its hooks. 12 shows the banner (param =
 * position), 13 hides it, 135 shows an interstitial (param = placement type, -1 when empty), 51
 * plays a rewarded ad, 139/140 show and hide the feed list; answers 118 interstitial ready, 52
 * rewarded ready, 36 and 57 banner shown ("1"/"0") and 102 the banner size.
 */
public abstract class AbstractGameAdsModule implements IModule {

    protected abstract void showBanner(String position);

    protected abstract void hideBanner();

    protected abstract boolean bannerIsShown();

    /** "{width,height}" in pixels. */
    protected abstract String getBannerSize();

    protected abstract boolean isInterstitialReady();

    /** Shows a ready interstitial of the ad sources. */
    protected abstract void showMonetizeInterstitial(int type);

    /** Shows the studio's promotion when it is its turn; true when it showed. */
    protected abstract boolean showPromoteInterstitial(int type);

    protected abstract boolean isRewardedAdReady();

    protected abstract void showRewardedAd();

    /** The promotion on its turn, else a monetized interstitial. */
    protected void showInterstitial(int type) {
        // The promotion gets the first chance, and a monetized interstitial is tried only when the
        // promotion did not show.
        if (!showPromoteInterstitial(type)) {
            showMonetizeInterstitial(type);
        }
    }

    /**
     * Default for modules without feed ads: the request is logged and dropped, and hideFeedListAd
     * likewise does nothing.
     */
    protected void showFeedListAd(String position) {
        LogUtils.D("feed list ad is not supported.");
    }

    protected void hideFeedListAd() {
    }

    @Override
    public void onReceiveCppMessage(int msg, String param) {
        switch (msg) {
            case 12:
                showBanner(param);
                break;
            case 13:
                hideBanner();
                break;
            case 135:
                showInterstitial(placementType(param));
                break;
            case 51:
                showRewardedAd();
                break;
            case 139:
                showFeedListAd(param);
                break;
            case 140:
                hideFeedListAd();
                break;
            default:
                break;
        }
    }

    @Override
    public String onReceiveCppMessageAndReturn(int msg, String param) {
        switch (msg) {
            case 118:
                return isInterstitialReady() ? "1" : "0";
            case 52:
                return isRewardedAdReady() ? "1" : "0";
            // Both messages ask the same question and get the same answer.
            case 36:
            case 57:
                return bannerIsShown() ? "1" : "0";
            case 102:
                return getBannerSize();
            // Null for any message this module does not answer.
            default:
                return null;
        }
    }

    /**
     * Null or "" gives -1, " 3 " gives 3, and a non-number such as "x" or one too large for an int
     * gives -1 with a warning.
     */
    private static int placementType(String param) {
        if (TextUtils.isEmpty(param)) {
            return -1;
        }
        try {
            return Integer.parseInt(param.trim());
        } catch (NumberFormatException e) {
            LogUtils.W("interstitial type is not a number: " + param);
            return -1;
        }
    }
}
