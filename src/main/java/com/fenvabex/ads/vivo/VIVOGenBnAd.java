/*
 * Wraps the vivo SDK's unified banner so the game can show, hide and query one banner that lives
 * in a container added to the SDK view frame. Construction checks the id and picks a landscape
 * wrapper when the game orientation meta-data says landscape. It then sets the refresh interval
 * and starts the first load. Each load replaces the SDK banner object, and the listener callbacks
 * come back here: onAdReady fills the container, onAdFailed starts the inherited retry, and a
 * click (when the rules allow it) or a close loads again. The isAdReady and isClick flags link the
 * show calls to these callbacks.
 */
package com.fenvabex.ads.vivo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.ads.IGameBanner;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.AdsUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

import wj.utils.WJUtils;

public class VIVOGenBnAd extends AbstractRetryableAd implements IGameBanner, UnifiedVivoBannerAdListener {
    private static final long REFRESH_TIME = 45000;

    /**
     * Cleared at the start of every load and set only in onAdReady; showBanner, isBannerShown and
     * isBannerReady all read it.
     */
    private boolean isAdReady = false;
    /**
     * Set by onAdClick when click refresh is enabled, then read and cleared by the next onAdReady
     * so that the reloaded banner is made visible instead of hidden.
     */
    private boolean isClick = false;
    private boolean isLandscape = false;

    private CDCalculator mCdCalculator;

    private Activity mActivity;
    private UnifiedVivoBannerAd mBanner;
    /**
     * Stays null when the id is invalid, and load returns early on null, so every later load,
     * retry or show does nothing in that case.
     */
    private AdParams.Builder builder;

    /**
     * Attached once to the SDK view frame in initAd and never removed; showing and hiding only
     * change its visibility.
     */
    private ViewGroup mAdContainer;
    /**
     * Exists only in landscape, where it gives the SDK view a fixed width; in portrait it stays
     * null and is never used.
     */
    private FrameLayout mBannerContainer;

    public VIVOGenBnAd(Activity activity) {
        initAd(activity, VIVOIds.SDK_BANNER);
    }

    public VIVOGenBnAd(Activity activity, String banneId){
        initAd(activity,banneId);
    }

    /**
     * On an invalid id this returns before any field is set, leaving the activity, builder and
     * both containers null.
     */
    private void initAd(Activity activity, String banneId) {
        if (!Validator.idIsValid(banneId)) {
            LogUtils.D("sdk banner id is empty.");
            return;
        }
        mActivity = activity;
        String orientation = MetaDataUtils.getStringValue("game_orientation");
        // Only "landscape" and "sensorLandscape" count as landscape; any other value, including
        // unknown ones and a missing one, keeps the portrait layout.
        switch (String.valueOf(orientation)) {
            case "landscape":
            case "sensorLandscape":
                isLandscape = true;
                break;
        }
        if (isLandscape) {
            // The wrapper is as wide as the screen's height in pixels and fills the parent's
            // height; for example, a heightPixels of 1080 gives a frame 1080 px wide.
            int height = ActivityUtils.getScreenMetrics().heightPixels;
            mBannerContainer = new FrameLayout(mActivity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height, FrameLayout.LayoutParams.MATCH_PARENT);
            mBannerContainer.setLayoutParams(params);
        }
        mAdContainer = new FrameLayout(activity);
        builder = new AdParams.Builder(banneId);

        AdsUtils.getSDKViewFrame().addView(mAdContainer);
        // The rule interval is in milliseconds and integer division gives whole seconds: 30000
        // gives 30, while 9999 gives 9, which like zero or a negative value falls back to 45
        // seconds.
        int second = AdManager.get().getBannerRules().getBannerRefreshInterval() / 1000;
        if (second < 10) {
            second = 45;
        }
        // 设置Banner广告轮播间隔时长，单位是秒
        builder.setRefreshIntervalSeconds(second);
        load();
    }

    private void load() {
        if (builder == null) {
            LogUtils.I("sdk banner id is empty");
            return;
        }
        isAdReady = false;
        LogUtils.D("sdk banner load.");
        // A new SDK banner object is made on every load, and only the newest one is kept in
        // mBanner; the one it replaces is destroyed.
        if (mBanner != null) {
            mBanner.destroy();
        }
        // Passing this as the listener routes onAdReady, onAdFailed, onAdClick and onAdClose for
        // the new object back into this class.
        UnifiedVivoBannerAd bannerAd = new UnifiedVivoBannerAd(mActivity, builder.build(), this);
        mBanner = bannerAd;
        bannerAd.loadAd();
    }

    @Override
    protected void onExecute() {
        // Bn 失败重试的Runnable
        LogUtils.D("sdk banner reload.");
        load();
    }

    @Override
    public void showBanner(String orientation) {
        // When nothing is loaded, this call only starts a load; the resulting onAdReady keeps the
        // container GONE unless a click set isClick, so another showBanner call is needed to
        // display it.
        if (isAdReady) {
            if (mAdContainer != null) {
                AdsUtils.changeBannerTopOrBottomAlign(orientation, mAdContainer);
                mAdContainer.setVisibility(View.VISIBLE);
            } else {
                LogUtils.W("sdk banner ad not ready.");
            }
        } else {
            load();
        }
    }

    @Override
    public void hideBanner() {
        if (mAdContainer != null) {
            mAdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyBanner() {

    }

    @Override
    public boolean isBannerShown() {
        // View.isShown is true only while the container and all its ancestors are visible and
        // attached.
        if (isAdReady) {
            return mAdContainer != null && mAdContainer.isShown();
        } else {
            return false;
        }
    }

    @Override
    public boolean isBannerReady() {
        return isAdReady;
    }

    @Override
    public String getBannerSize() {
        // Reports "{100,h}", where h is the container's current pixel height, which is 0 until it
        // has been laid out.
        return "{100," + mAdContainer.getHeight() + "}";
    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        mCdCalculator = cdCalculator;
    }

    @Override
    public void onAdShow() {
        LogUtils.D("sdk banner onAdShow.");
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        LogUtils.W("sdk banner onAdFailed:" + vivoAdError.toString());
        startRetry();
    }

    @Override
    public void onAdReady(View view) {
        isAdReady = true;
        LogUtils.D("sdk banner onAdReady.");
        // A banner has arrived, so any pending retry from an earlier failure is stopped.
        cancelRetry();
        if (isLandscape) {
            // Both containers are emptied first so that repeated loads don't stack views, and
            // because the wrapper is still the child of mAdContainer from the previous load it
            // must be detached before it can be added again.
            mBannerContainer.removeAllViews();
            mBannerContainer.addView(view);

            mAdContainer.removeAllViews();
            mAdContainer.addView(mBannerContainer);
        } else {
            mAdContainer.removeAllViews();
            mAdContainer.addView(view);
        }
        // A banner loaded because of a click replaces the visible one at once; any other load
        // stays hidden until showBanner is called.
        if (isClick) {
            mAdContainer.setVisibility(View.VISIBLE);
        } else {
            mAdContainer.setVisibility(View.GONE);
        }
        isClick = false;
    }

    @Override
    public void onAdClick() {
        LogUtils.D("sdk banner onAdClick.");
        // Sends event 122 to the Unity side with "1" for banner; the interstitial sends the same
        // code with "2".
        WJUtils.sendMessageToCppOnlyUnity(122, "1");
        if (AdManager.get().getBannerRules().isEnableBannerClickRefresh()) {
            isClick = true;
            load();
        }
    }

    @Override
    public void onAdClose() {
        LogUtils.D("sdk banner onAdClosed.");
        // After a close, the last exposure time is recorded under "banner" and the container is
        // hidden, then a replacement is loaded; isClick is false, so the replacement arrives
        // hidden.
        mCdCalculator.refreshOnPlayFinish();
        AdsEventRecord.get().recordAdLastExposureTime("banner");
        hideBanner();
        load();
    }
}
