/*
 * Loads and shows a video interstitial through the vivo unified SDK and reports readiness through
 * isAdReady. Each load builds a new ad object from a reusable AdParams builder, registers this as
 * interstitial and media listener, and calls loadVideoAd. onAdReady marks the ad ready and stops
 * retrying; onAdFailed hands off to the inherited retry task, whose onExecute loads again.
 * Completion and close both reload. Start, click and close are reported through
 * WJUtils.sendMessageToCppOnlyUnity.
 */
package com.fenvabex.ads.vivo;

import android.app.Activity;

import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.ads.IGameInterstitial;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.LogUtils;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

import wj.utils.WJUtils;

public class VIVOVideoInter extends AbstractRetryableAd implements IGameInterstitial, MediaListener, UnifiedVivoInterstitialAdListener {

    private UnifiedVivoInterstitialAd interstitialAd;
    private Activity mActivity;
    private boolean isAdReady = false;
    private AdParams.Builder builder;
    private CDCalculator mCdCalculator;

    /**
     * An invalid id leaves builder null, which makes load and doCacheCheck return without doing
     * anything.
     */
    public VIVOVideoInter(Activity activity, String adsId) {
        this.mActivity = activity;
        if (!Validator.idIsValid(adsId)) {
            LogUtils.W("video inter id is null");
            return;
        }
        builder = new AdParams.Builder(adsId);
        load();
    }

    @Override
    protected void onExecute() {
        LogUtils.D("video inter onExecute");
        load();
    }

    private void load() {
        if (this.builder == null) {
            return;
        }

        // Cleared first so the earlier, replaced object is not shown.
        isAdReady = false;
        LogUtils.D("load video inter.");
        interstitialAd = new UnifiedVivoInterstitialAd(this.mActivity, builder.build(), this);
        interstitialAd.setMediaListener(this);
        interstitialAd.loadVideoAd();
    }

    @Override
    public void doCacheCheck() {
        // A retry task still under its limit is left alone; otherwise any pending retry is
        // cancelled and a fresh ad object is loaded, the same steps as load().
        if (this.isRetryTaskRunning() && !this.isReachMaxRetryTime()) {
            return;
        }

        if (builder == null) {
            return;
        }


        isAdReady = false;
        this.cancelRetry();
        interstitialAd = new UnifiedVivoInterstitialAd(this.mActivity, this.builder.build(), this);
        interstitialAd.setMediaListener(this);
        interstitialAd.loadVideoAd();
    }

    @Override
    public void showInterstitial() {
        // When not ready but an object exists, it is asked to load again instead of showing; with
        // no object (invalid id) nothing happens.
        if (isAdReady) {
            interstitialAd.showVideoAd(this.mActivity);
        } else if (interstitialAd != null) {

            interstitialAd.loadVideoAd();
        }
    }

    @Override
    public boolean isInterstitialReady() {
        return isAdReady;
    }

    @Override
    public void destroyInterstitial() {

    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {

    }


    @Override
    public void onVideoStart() {
        WJUtils.sendMessageToCppOnlyUnity(119, "2");
    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoPlay() {

    }

    @Override
    public void onVideoError(VivoAdError vivoAdError) {
        LogUtils.W("video inter:" + vivoAdError.toString());
    }

    @Override
    public void onVideoCompletion() {
        // onAdClose also calls load, and each call replaces interstitialAd with a fresh object.
        load();
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onAdReady() {
        cancelRetry();
        isAdReady = true;
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        LogUtils.W("video inter onAdFailed:" + vivoAdError.toString());
        // Retrying is left to AbstractRetryableAd, which calls onExecute.
        startRetry();
    }

    @Override
    public void onAdClick() {
        LogUtils.D("video inter onAdClick");
        WJUtils.sendMessageToCppOnlyUnity(122, "2");
    }

    @Override
    public void onAdShow() {
        LogUtils.D("video inter onAdShow");
    }

    @Override
    public void onAdClose() {
        LogUtils.D("video inter onAdClose");
        // The cooldown refresh is skipped while mCdCalculator is null.
        if (mCdCalculator != null) {
            mCdCalculator.refreshOnPlayFinish();
        }
        load();
        // Saves the exposure time under the "interstitial" key, then sends message 120.
        AdsEventRecord.get().recordAdLastExposureTime("interstitial");
        WJUtils.sendMessageToCppOnlyUnity(120, "2");
    }
}
