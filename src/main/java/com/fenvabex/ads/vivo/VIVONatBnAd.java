/*
 * A deprecated native-ad banner: it requests vivo native ads and renders the first response
 * through NativeBannerAd inside a VivoNativeAdContainer, held in a frame added to the SDK view
 * frame. The constructor starts a Timer that calls load at once and then every banner refresh
 * interval on the Timer's own thread. Clicks (when enabled), closes and empty results also call
 * load. onADLoaded copies the response's text and images into a shared NativeInterstitialData and
 * pushes it to the view. isAdReady gates showing and the queries, and destroyBanner stops the
 * timer.
 */
package com.fenvabex.ads.vivo;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.ads.IGameBanner;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.libraryvivounit.R;
import com.fenvabex.ovlayout.NativeAdData;
import com.fenvabex.ovlayout.NativeBannerAd;
import com.fenvabex.ovlayout.NativeInterstitialData;
import com.fenvabex.ovlayout.OnAdLisenter;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.AdsUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import wj.utils.WJUtils;

@Deprecated
public class VIVONatBnAd extends AbstractRetryableAd implements IGameBanner, NativeAdListener, OnAdLisenter {

    /**
     * One background thread runs every scheduled load; after cancel it can never be scheduled
     * again.
     */
    private final Timer timer = new Timer();
    private VivoNativeAdContainer mAdContainer;
    private NativeInterstitialData mBannerData;
    private NativeBannerAd mBannerAd;
    /**
     * The latest response, replaced on each load; onAdShow registers the container with it.
     */
    private NativeResponse mAdData;
    private NativeAdParams.Builder builder;
    private VivoNativeAd mNativeAdRequest;
    private boolean isAdReady = false;
    private boolean isClick = false;
    private TimerTask requestTask;

    private CDCalculator mCdCalculator;

    private Activity mActivity;

    public VIVONatBnAd(Activity activity, String banneId) {
        if (!Validator.idIsValid(banneId)) {
            LogUtils.W("native banner id is empty.");
            return;
        }
        mActivity = activity;
        builder = new NativeAdParams.Builder(banneId);
        mAdContainer = new VivoNativeAdContainer(activity);
        FrameLayout bannerContainer = new FrameLayout(activity);
        mBannerAd = new NativeBannerAd(activity, bannerContainer, mAdContainer, this);
        // The close button is 20 dp scaled by the rule's percentage; for example, a scale of 150
        // gives 30 dp before the conversion to pixels.
        mBannerAd.closeButtonSize(ConvertUtils.dip2px(20 * AdManager.get().getBannerRules().getBannerCloseButtonScale() / 100), true);
        mBannerData = new NativeInterstitialData();

        requestTask = new TimerTask() {
            @Override
            public void run() {
                load();
            }
        };
        // A zero delay makes the first load immediate. The interval must be positive, because
        // Timer.schedule rejects a period of zero or less.
        timer.schedule(requestTask, 0, AdManager.get().getBannerRules().getBannerRefreshInterval());
        // Only the outer frame is attached here; NativeBannerAd was handed both it and the ad
        // container.
        AdsUtils.getSDKViewFrame().addView(bannerContainer);
    }

    private void load() {
        if (builder != null) {
            LogUtils.D("native banner load.");
            isAdReady = false;
            mNativeAdRequest = new VivoNativeAd(mActivity, builder.build(), this);
            mNativeAdRequest.loadAd();
        }
    }

    @Override
    protected void onExecute() {
        LogUtils.D("native banner reload.");
        load();
    }

    @Override
    public void showBanner(String orientation) {
        if (isAdReady) {
            if (mBannerAd != null) {
                // The orientation is comma separated, and only its third field matters: a value
                // such as "a,b,-1" gives show(true), while fewer fields or any other third field
                // give show(false).
                String[] split = orientation.split(",");
                boolean isCustom = false;
                if(split.length >= 3){
                    isCustom = "-1".equals(split[2]);
                }
                mBannerAd.show(isCustom);
            } else {
                LogUtils.W("native banner ad not ready.");
            }
        } else {
            load();
        }
    }

    @Override
    public void hideBanner() {
        if (mBannerAd != null) {
            mBannerAd.hide();
        }
    }

    @Override
    public void destroyBanner() {
        // This stops the periodic loads for good; the frame stays attached.
        timer.cancel();
    }

    @Override
    public boolean isBannerShown() {
        if (isAdReady) {
            return mBannerAd.isShown();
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
        // The size is fixed at a height of 55 dp in pixels with width 0, not measured from the
        // view.
        return "{0," + ConvertUtils.dip2px(mActivity, 55.0F) + "}";
    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        mCdCalculator = cdCalculator;
    }

    @Override
    public void onADLoaded(List<NativeResponse> list) {
        // Only the first response in the list is used.
        if (list != null && !list.isEmpty()) {
            mAdData = list.get(0);
            mBannerData.setAdTitle(mAdData.getTitle());
            mBannerData.setAdDes(mAdData.getDesc());
            mBannerData.setAdIcon(mAdData.getIconUrl());
            String btnText;
            // App status 0 gives the download text, 1 gives the open text, and any other value
            // gives the detail text.
            switch (mAdData.getAPPStatus()) {
                case 0:
                    btnText = mActivity.getResources().getString(R.string.click_download);
                    break;
                case 1:
                    btnText = mActivity.getResources().getString(R.string.click_open);
                    break;
                default:
                    btnText = mActivity.getResources().getString(R.string.click_detail);
                    break;
            }
            mBannerData.setBtnText(btnText);
            // mBannerData is reused across loads, so a type set by an earlier response is not
            // reset when this one is not type 1.
            if (mAdData.getAdType() == 1) {
                mBannerData.setDataType(NativeAdData.TYPE_IMAGE);
            }

            // With no image URLs, the image from an earlier response stays in the data.
            if (mAdData.getImgUrl() != null && !mAdData.getImgUrl().isEmpty()) {
                mBannerData.setAdImage(mAdData.getImgUrl().get(0));
            }

            mBannerAd.data(mBannerData);
            // A load started by a click always redraws, and the flag is cleared here so that timer
            // loads go back to redrawing only a visible banner.
            if (isClick) {
                LogUtils.D("native banner refresh data.");
                mBannerAd.refreshData();
                isClick = false;
            } else if (mBannerAd.isShown()) {
                // load() has cleared isAdReady, so the view itself says whether the banner is
                // visible.
                mBannerAd.refreshData();
            }

            // Readiness is set only after the data is pushed, so showBanner never shows a banner
            // still waiting for its first data.
            isAdReady = true;
            cancelRetry();
        } else {
            LogUtils.D("native banner empty");
            // An empty result loads again at once, in addition to the timer's next run.
            load();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // Only logs; the timer's next run is what tries again.
        LogUtils.W("native banner:" + adError.toString());
    }

    @Override
    public void onClick(NativeResponse nativeResponse) {
        LogUtils.D("native banner click.");
        WJUtils.sendMessageToCppOnlyUnity(122, "1");
        if (AdManager.get().getBannerRules().isEnableBannerClickRefresh()) {
            isClick = true;
            load();
        }
    }

    @Override
    public void onAdShow(View view) {
        LogUtils.D("native banner show.");
        mAdData.registerView(mAdContainer, null, null);
    }

    @Override
    public void onAdShow(NativeResponse nativeResponse) {

    }

    @Override
    public void onAdClick(View view) {

    }

    @Override
    public void onAdClose() {
        // After a close, the last exposure time is recorded under "banner", the banner is hidden
        // and a replacement is loaded; since isClick is false, the new data is redrawn only if the
        // banner is visible.
        mCdCalculator.refreshOnPlayFinish();
        AdsEventRecord.get().recordAdLastExposureTime("banner");
        hideBanner();
        load();
    }
}
