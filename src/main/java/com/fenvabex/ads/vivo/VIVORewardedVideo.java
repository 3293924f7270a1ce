/*
 * Loads and shows one rewarded video through the vivo unified SDK, and keeps an isAdReady flag
 * that callers check before showing. The constructor checks the id, builds reusable AdParams and
 * starts the first load. Each load creates a fresh ad object with this instance as its ad and
 * media listener. Cache or ready callbacks set the flag and stop retrying. A failure clears
 * isLoading and hands control to the inherited retry task, whose onExecute loads again. Reward and
 * close callbacks send messages through WJUtils and start the next load at once.
 */
package com.fenvabex.ads.vivo;

import android.app.Activity;
import android.view.WindowManager;

import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.IGameRewardedAd;
import com.fenvabex.utils.LogUtils;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

import wj.utils.WJUtils;

public class VIVORewardedVideo extends AbstractRetryableAd implements IGameRewardedAd, UnifiedVivoRewardVideoAdListener, MediaListener {
    private boolean isAdReady = false;
    /**
     * Guards onAdClose so a repeated close callback for the same playback is dropped; onVideoStart
     * clears it again.
     */
    private boolean isVideoStop = false;
    private UnifiedVivoRewardVideoAd videoAD;
    private AdParams.Builder builder;
    /**
     * Blocks overlapping loads from the retry, cache-check, reward and close paths; only
     * onVideoCached, onAdReady and onAdFailed clear it.
     */
    private boolean isLoading = false;

    private Activity mActivity;

    public VIVORewardedVideo(Activity activity, String adsId) {
        // With an invalid id, builder stays null, so every later load returns early and the ad
        // never becomes ready.
        if (!Validator.idIsValid(adsId)) {
            LogUtils.W("rewarded video id is empty.");
            return;
        }

        mActivity  = activity;
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        builder = new AdParams.Builder(adsId);        
        load();
    }

    @Override
    protected void onExecute() {
        LogUtils.D("rewarded video  reload.");
        load();
    }

    private void load() {
        if (isLoading) {
            LogUtils.D("rewarded video  ad isLoading.");
            return;
        }
        
        if (builder == null) {
            return;
        }

        isLoading = true;
        LogUtils.D("rewarded video load");
        // videoAD is replaced on every load, and isAdReady is cleared before loadAd so
        // showRewardedAd refuses until this new object reports ready.
        videoAD = new UnifiedVivoRewardVideoAd(mActivity, builder.build(), this);
        videoAD.setMediaListener(this);
        isAdReady = false;
        videoAD.loadAd();
    }

    @Override
    public void doCacheCheck() {
        // A retry task still under its retry limit is left to run; otherwise any pending retry is
        // cancelled and a load starts, which load() skips if one is already in flight.
        if (isRetryTaskRunning() && !isReachMaxRetryTime()) {
            LogUtils.D("rewarded video  isRetryTaskRunning");
            return;
        }

        LogUtils.D("rewarded video  doCacheCheck");
        cancelRetry();
        load();
    }

    @Override
    public void showRewardedAd() {
        // When nothing is ready this does nothing and does not start a load.
        if (isAdReady) {
            LogUtils.D("rewarded video show");
            videoAD.showAd(mActivity);
        }
    }

    @Override
    public boolean isRewardedAdReady() {
        return isAdReady;
    }

    @Override
    public void destroyRewardedAd() {
    }

    @Override
    public void onVideoStart() {
        // Sends message 54 with "3" and resets the close guard for this playback.
        WJUtils.sendMessageToCpp(54, "3");
        isVideoStop = false;
    }

    @Override
    public void onVideoPause() {
        LogUtils.D("onVideoPause");
    }

    @Override
    public void onVideoPlay() {
        LogUtils.D("onVideoPlay");
    }

    @Override
    public void onVideoCompletion() {
    }

    @Override
    public void onVideoError(VivoAdError vivoAdError) {
        LogUtils.D("onVideoError : " + vivoAdError.toString());
    }

    @Override
    public void onVideoCached() {
        LogUtils.D("rewarded video  onVideoCached");
        isAdReady = true;
        isLoading = false;
        cancelRetry();
    }

    @Override
    public void onAdReady() {
        LogUtils.D("rewarded video onAdReady");
        isAdReady = true;
        isLoading = false;
        cancelRetry();
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        LogUtils.D("rewarded video :" + vivoAdError.toString());
        isLoading = false;
        // AbstractRetryableAd takes over from here and calls onExecute, which reloads.
        startRetry();
    }

    @Override
    public void onAdClick() {
        LogUtils.D("rewarded video  onAdClick");
    }

    @Override
    public void onAdShow() {
        LogUtils.D("rewarded video  onAdShow");

    }

    @Override
    public void onAdClose() {
        if (this.isVideoStop) {
            LogUtils.D("rewarded video  already close ");
            return;
        }
        LogUtils.D("rewarded video  onVideoClose");
        WJUtils.sendMessageToCpp(55, "3");
        // isVideoStop stays true until the next onVideoStart, so further close callbacks return
        // above without a second message or load.
        load();
        this.isVideoStop = true;
    }

    @Override
    public void onRewardVerify() {
        WJUtils.sendMessageToCpp(53, "3");
        // If onAdClose follows while this load is still running, its load() call returns early
        // because isLoading is still true.
        load();
    }

}
