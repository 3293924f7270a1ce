/*
 * Loads a vivo native ad, copies the first response into a NativeInterstitialData and shows it in
 * a NativeInterstitialAd dialog on the activity's fragment manager. The dialog serves as an
 * interstitial or, after setRewarded(true), as a rewarded ad. Both show methods check isAdReady,
 * which only a load result not started by a click sets. A failed load calls startRetry and
 * onExecute loads again, while a successful load cancels the retry. A click or a close starts a
 * fresh request through doCacheCheck, and a result that arrives after a click refreshes the open
 * dialog instead.
 */
package com.fenvabex.ads.vivo;

import android.app.Activity;
import android.view.View;

import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.ads.IGameInterstitial;
import com.fenvabex.ads.IGameRewardedAd;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ovlayout.NativeAdData;
import com.fenvabex.ovlayout.NativeInterstitialAd;
import com.fenvabex.ovlayout.NativeInterstitialData;
import com.fenvabex.ovlayout.OnAdLisenter;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.LogUtils;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.util.List;

import wj.utils.WJUtils;

@Deprecated
public class VIVONatInterAd extends AbstractRetryableAd implements IGameInterstitial, IGameRewardedAd, NativeAdListener, OnAdLisenter {
    private Activity mActivity;
    private VivoNativeAd mNativeAdRequest;
    /**
     * Response from the last successful load; onAdShow binds the container to it.
     */
    private NativeResponse mAdData;
    private NativeAdParams.Builder builder;
    private NativeInterstitialAd mInterstitialAd;
    private VivoNativeAdContainer mAdContainer;
    private NativeInterstitialData mInterstitialData;
    private CDCalculator mCdCalculator;
    private boolean isAdReady = false;
    private boolean isRewarded = false;
    // 是否是广告被点击后退出全屏广告页
    private boolean isClick = false;

    @Deprecated
    public VIVONatInterAd(Activity activity, String id) {
        mActivity = activity;
        // With an invalid id the constructor returns before builder and the dialog objects exist,
        // so load and doCacheCheck do nothing, isAdReady stays false and neither show method
        // displays anything.
        if (!Validator.idIsValid(id)) {
            LogUtils.W("native inter id is empty.");
            return;
        }
        builder = new NativeAdParams.Builder(id);
        load();

        mInterstitialAd = new NativeInterstitialAd();
        mAdContainer = new VivoNativeAdContainer(activity);
        mInterstitialAd.addContainer(mAdContainer);
        mInterstitialAd.setOnAdLisenter(this);

        mInterstitialData = new NativeInterstitialData();
        //获取插屏设置
        mInterstitialData.setDelayShowCount(AdManager.get().getInterstitialRules().getInterCloseButtonShowDelay());
        // The close button size is 20 scaled by a percentage and truncated to int: a scale of 150
        // gives 30, and 99 gives 19.8, which becomes 19.
        mInterstitialAd.setCloseBtnSize((int) (20 * AdManager.get().getInterstitialRules().getInterCloseButtonScale() / 100f));
        mInterstitialData.setCountDownCount(AdManager.get().getInterstitialRules().getInterCountdown());
    }

    /**
     * Sets the mode that picks which codes the click and close callbacks send, and replaces the
     * close delay, countdown and button size with the rewarded rules; the null check skips this
     * when the constructor returned early.
     */
    public void setRewarded(boolean rewarded) {
        isRewarded = rewarded;
        if (mInterstitialData != null) {
            // 获取 激励视频 的设置
            mInterstitialData.setDelayShowCount(
                    AdManager.get().getRewardedAdRules().getRewardedInterCloseButtonShowDelay());
            mInterstitialData.setCountDownCount(
                    AdManager.get().getRewardedAdRules().getRewardedInterCountdown());
            int closeBtnSize = (int) (20 * AdManager.get().getRewardedAdRules().getRewardedInterCloseButtonScale() / 100f);
            mInterstitialAd.setCloseBtnSize(closeBtnSize);

        }
    }

    private void load() {
        if (builder != null) {
            LogUtils.D("native inter load.");
            // Each call builds fresh params from builder and replaces mNativeAdRequest; the result
            // comes back through onADLoaded or onNoAD on this object.
            mNativeAdRequest = new VivoNativeAd(mActivity, builder.build(), this);
            mNativeAdRequest.loadAd();
        }
    }

    @Override
    protected void onExecute() {
        LogUtils.D("native inter reload.");
        load();
    }

    @Override
    public void onADLoaded(List<NativeResponse> list) {
        // An empty result forces a new request through doCacheCheck, while onNoAD clears
        // readiness and schedules a retry.
        if (list == null || list.isEmpty()) {
            isAdReady = false;
            doCacheCheck();
        } else {
            // Only the first response is used; adType 1 marks an image ad and any other value an
            // app ad, and only the first image URL is shown.
            mAdData = list.get(0);
            mInterstitialData.setAdTitle(mAdData.getTitle());
            mInterstitialData.setAdDes(mAdData.getDesc());
            mInterstitialData.setAdIcon(mAdData.getIconUrl());
            if (mAdData.getAdType() == 1) {
                mInterstitialData.setDataType(NativeAdData.TYPE_IMAGE);
            } else {
                mInterstitialData.setDataType(NativeAdData.TYPE_APP);
            }
            if (mAdData.getImgUrl() != null && !mAdData.getImgUrl().isEmpty()) {
                mInterstitialData.setAdImage(mAdData.getImgUrl().get(0));
            }
            mInterstitialAd.data(mInterstitialData);
            // A result that follows a click refreshes the dialog that is still open and leaves
            // isAdReady as it was; otherwise the ad becomes showable. Clearing isClick in both
            // cases means only the first result after a click refreshes.
            if (isClick) {
                LogUtils.D("native inter refresh data.");
                mInterstitialAd.refreshData();
            } else {
                isAdReady = true;
            }
            isClick = false;
            // A success stops any retry scheduled by onNoAD.
            cancelRetry();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        isAdReady = false;
        LogUtils.W("native inter :" + adError.toString());
        startRetry();
    }

    @Override
    public void onClick(NativeResponse nativeResponse) {
        // isClick is set before the new request so that its onADLoaded refreshes the open dialog.
        // The message goes through sendMessageToCpp with "3" when rewarded and through
        // sendMessageToCppOnlyUnity with "2" otherwise.
        isClick = true;
        LogUtils.D("native inter onAdClick.");
        doCacheCheck();
        if (isRewarded) {
            WJUtils.sendMessageToCpp(122, "3");
        } else {
            WJUtils.sendMessageToCppOnlyUnity(122, "2");
        }

    }

    @Override
    public void doCacheCheck() {
        // While a retry task is pending and the retry limit is not reached, the pending retry is
        // left to reload; otherwise any retry is cancelled and a request is sent at once.
        if (isRetryTaskRunning() && !isReachMaxRetryTime()) {
            return;
        }
        if (builder != null) {
            cancelRetry();
            LogUtils.D("native inter doCacheCheck.");
            mNativeAdRequest = new VivoNativeAd(mActivity, builder.build(), this);
            mNativeAdRequest.loadAd();
        }
    }

    @Override
    public void onAdClick(View view) {

    }

    @Override
    public void onAdShow(NativeResponse nativeResponse) {

    }

    @Override
    public void showInterstitial() {
        // Showing needs a loaded ad; otherwise the call does nothing.
        if (isAdReady) {
            mInterstitialAd.show(mActivity.getFragmentManager());
        }
    }

    @Override
    public void destroyInterstitial() {
    }

    @Override
    public void setCDCalculator(CDCalculator calculator) {
        mCdCalculator = calculator;
    }

    @Override
    public boolean isInterstitialReady() {
        return isAdReady;
    }

    @Override
    public void showRewardedAd() {
        if (isAdReady) {
            mInterstitialAd.show(mActivity.getFragmentManager());

        }
    }

    @Override
    public void destroyRewardedAd() {
    }

    @Override
    public boolean isRewardedAdReady() {
        return isAdReady;
    }

    @Override
    public void onAdClose() {
        LogUtils.D("native inter onAdClose.");
        // A rewarded close sends codes 53 and 55, and an interstitial close restarts the cooldown,
        // records the exposure time and sends 120. Both then request the next ad.
        if (isRewarded) {
            WJUtils.sendMessageToCpp(53, "3");
            WJUtils.sendMessageToCpp(55, "3");
        } else {
            //只有当用户关闭插屏广告时，才认为用户已经浏览了插屏广告，关闭时更新广告时间
            if (mCdCalculator != null) mCdCalculator.refreshOnPlayFinish();
            AdsEventRecord.get().recordAdLastExposureTime("interstitial");
            WJUtils.sendMessageToCppOnlyUnity(120, "2");
        }
        doCacheCheck();
    }

    @Override
    public void onAdShow(View view) {
        // The container is bound to the response only when the dialog is shown; with no loaded
        // response nothing is bound.
        if (mAdData != null) {
            mAdData.registerView(mAdContainer, null, null);
        }

        // Interstitial exposure is recorded here and again in onAdClose.
        if (!isRewarded) {
            AdsEventRecord.get().recordAdLastExposureTime("interstitial");
            WJUtils.sendMessageToCppOnlyUnity(119, "2");
        } else {
            //激励
            WJUtils.sendMessageToCppOnlyUnity(54, "3");
        }
    }
}
