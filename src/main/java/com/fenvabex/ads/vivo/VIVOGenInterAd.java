/*
 * Wraps the vivo SDK's unified interstitial and serves it both as an interstitial and as a
 * rewarded ad. The isRewarded flag decides which events reach the game on show and on close. Each
 * load builds a new SDK object and clears isReady until onAdReady sets it again. Show calls use
 * showAd only when ready; otherwise they start a load. Close and click both start a new load so
 * the next ad is cached, and doCacheCheck lets the caller force a reload.
 */
package com.fenvabex.ads.vivo;

import android.app.Activity;

import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.ads.IGameInterstitial;
import com.fenvabex.ads.IGameRewardedAd;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.LogUtils;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

import wj.utils.WJUtils;

public class VIVOGenInterAd extends AbstractRetryableAd implements IGameInterstitial, IGameRewardedAd, UnifiedVivoInterstitialAdListener {

    private Activity mActivity;
    private boolean isReady;
    private CDCalculator mCdCalculator;
    /**
     * Read when the ad shows and again when it closes, so it should be set through setRewarded
     * before showing and left unchanged until the close.
     */
    private boolean isRewarded;

    private UnifiedVivoInterstitialAd mInter;
    /**
     * Null when the id is invalid, and load and doCacheCheck skip all work in that case.
     */
    private AdParams.Builder builder;

    public VIVOGenInterAd(Activity activity, String adId) {
        isReady = false;
        isRewarded = false;
        if (!Validator.idIsValid(adId)) {
            LogUtils.W("sdk inter id is empty.");
            return;
        }
        mActivity = activity;
        builder = new AdParams.Builder(adId);
        load();
    }

    /**
     * A new SDK object is built on every call, and isReady is cleared until that object answers
     * ready.
     */
    private void load() {
        if (builder != null) {
            LogUtils.D("sdk inter load.");
            isReady = false;
            mInter = new UnifiedVivoInterstitialAd(mActivity, builder.build(), this);
            mInter.loadAd();
        }
    }

    public void setRewarded(boolean rewarded) {
        isRewarded = rewarded;
    }

    @Override
    protected void onExecute() {
        LogUtils.D("sdk inter reload.");
        load();
    }

    @Override
    public void doCacheCheck() {
        // A retry that is still running and below its limit is left alone; if no retry is running,
        // or the limit is reached, the retry is cancelled and a fresh load starts.
        if (isRetryTaskRunning() && !isReachMaxRetryTime())
            return;
        if (builder != null) {
            cancelRetry();
            load();
        }
    }

    @Override
    public void showInterstitial() {
        if (mInter != null && isReady) {
            mInter.showAd();
        } else {
            load();
        }
    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        mCdCalculator = cdCalculator;
    }

    @Override
    public void destroyInterstitial() {

    }

    @Override
    public boolean isInterstitialReady() {
        return isReady;
    }

    @Override
    public void showRewardedAd() {
        // The rewarded path shows the same SDK object as the interstitial path; only isRewarded
        // tells them apart.
        if (mInter != null && isReady) {
            mInter.showAd();
        } else {
            load();
        }
    }

    @Override
    public void destroyRewardedAd() {

    }

    @Override
    public boolean isRewardedAdReady() {
        return isReady;
    }

    @Override
    public void onAdShow() {
        // A plain interstitial records its exposure time and sends event 119 only to Unity, while
        // a rewarded one sends event 54 with "3" through sendMessageToCpp.
        if (!isRewarded) {
            AdsEventRecord.get().recordAdLastExposureTime("interstitial");
            WJUtils.sendMessageToCppOnlyUnity(119, "2");
        } else {
            WJUtils.sendMessageToCpp(54, "3");
        }
    }

    @Override
    public void onAdClose() {
        LogUtils.D("sdk inter onAdClose");
        // A rewarded close sends 53 and then 55; a plain close refreshes the calculator if one was
        // set, records the exposure and sends 120. Both then load a fresh ad.
        if (isRewarded) {
            WJUtils.sendMessageToCpp(53, "3");
            WJUtils.sendMessageToCpp(55, "3");
        } else {
            if (mCdCalculator != null)
                mCdCalculator.refreshOnPlayFinish();
            AdsEventRecord.get().recordAdLastExposureTime("interstitial");
            WJUtils.sendMessageToCppOnlyUnity(120, "2");
        }
        load();
    }

    @Override
    public void onAdReady() {
        LogUtils.D("sdk inter onAdReady");
        isReady = true;
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        // Only logs: isReady stays false from the load, so the next show or doCacheCheck call is
        // what triggers another load.
        LogUtils.W("sdk inter onAdFailed:" + vivoAdError.toString());
    }

    @Override
    public void onAdClick() {
        WJUtils.sendMessageToCppOnlyUnity(122, "2");
        // A click also starts a new load, which clears isReady while the current ad may still be
        // on screen.
        load();
    }
}
