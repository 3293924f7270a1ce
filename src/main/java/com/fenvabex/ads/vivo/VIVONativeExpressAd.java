/*
 * Requests a vivo unified native express ad of 280 by 460 density-independent pixels. Once the SDK
 * hands over a rendered VivoNativeExpressView, the code places it in a NativeExpressAd dialog
 * shown as an interstitial or, after setRewarded(true), as a rewarded ad. isAdReady is cleared
 * whenever a request starts and set in onAdReady, so both show methods only act on a finished
 * load. Failures call startRetry and onExecute reloads, while onAdReady cancels the retry. A click
 * starts the next request early and marks isClick so the arriving view refreshes the open dialog;
 * either close path removes the view, dismisses the dialog, reports the close and loads again.
 */
package com.fenvabex.ads.vivo;

import android.app.Activity;
import android.view.View;

import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.ads.IGameInterstitial;
import com.fenvabex.ads.IGameRewardedAd;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ovlayout.NativeExpressAd;
import com.fenvabex.ovlayout.NativeInterstitialData;
import com.fenvabex.ovlayout.OnAdLisenter;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.LogUtils;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import wj.utils.WJUtils;

@Deprecated
public class VIVONativeExpressAd extends AbstractRetryableAd implements IGameInterstitial, IGameRewardedAd, UnifiedVivoNativeExpressAdListener,OnAdLisenter {
    private Activity mActivity;
    private UnifiedVivoNativeExpressAd mNativeExpressAdRequest;
    private NativeExpressAd mNativeExpressAd;
    private AdParams.Builder builder;

    /**
     * Kept only for the video error log.
     */
    private String mAdId;
    private NativeInterstitialData mInterstitialData;
    private CDCalculator mCdCalculator;
    private boolean isAdReady = false;
    private boolean isRewarded = false;
    // 是否是广告被点击后退出全屏广告页
    private boolean isClick = false;

    public VIVONativeExpressAd(Activity activity, String id) {
        mActivity = activity;
        // With an invalid id builder stays null, so every load is skipped and isAdReady never
        // becomes true.
        if (!Validator.idIsValid(id)) {
            LogUtils.W("VIVONativeExpressAd id is empty.");
            return;
        }
        mAdId = id;
        builder = new AdParams.Builder(id);
        builder.setVideoPolicy(1);
        // 设置广告的宽高，密度无关像素
        builder.setNativeExpressWidth(280);
        builder.setNativeExpressHegiht(460);
        load();

        mNativeExpressAd = new NativeExpressAd();
        mInterstitialData = new NativeInterstitialData();
        //获取插屏设置
        mInterstitialData.setDelayShowCount(AdManager.get().getInterstitialRules().getInterCloseButtonShowDelay());
        // The close button size is 20 times the configured percentage over 100, truncated: a scale
        // of 75 gives 15, and 110 gives 22.
        mNativeExpressAd.setCloseBtnSize((int) (20 * AdManager.get().getInterstitialRules().getInterCloseButtonScale() / 100f));
        mInterstitialData.setCountDownCount(AdManager.get().getInterstitialRules().getInterCountdown());
        // The data object is attached once here; setRewarded hands it over again after changing
        // it.
        mNativeExpressAd.data(mInterstitialData);
        mNativeExpressAd.setOnAdLisenter(this);
    }

    private void load() {
        if (builder != null) {
            // Starting a request clears both flags, so a stale view cannot be shown while the next
            // one loads and an earlier click no longer forces a refresh.
            isClick = false;
            isAdReady = false;
            LogUtils.D("VIVONativeExpressAd load.");
            mNativeExpressAdRequest = new UnifiedVivoNativeExpressAd(mActivity, builder.build(), this);
            mNativeExpressAdRequest.loadAd();
        }
    }

    /**
     * Sets the mode that picks which codes the show, click and close callbacks send, and replaces
     * the delay, countdown and close button size with the rewarded rules before passing the data
     * to the dialog again.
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
            mNativeExpressAd.setCloseBtnSize(closeBtnSize);
            mNativeExpressAd.data(mInterstitialData);
        }
    }

    @Override
    protected void onExecute() {
        // Runs the base retry step first, then issues a new request.
        super.onExecute();
        LogUtils.D("VIVONativeExpressAd reload.");
        load();
    }

    @Override
    public void doCacheCheck() {
        // A pending retry below the limit is left to do the reload; otherwise retries are
        // cancelled and a request starts at once, clearing isAdReady like load does but not
        // isClick.
        if (isRetryTaskRunning() && !isReachMaxRetryTime()) {
            return;
        }
        if (builder != null) {
            cancelRetry();
            isAdReady = false;
            LogUtils.D("VIVONativeExpressAd doCacheCheck.");
            mNativeExpressAdRequest = new UnifiedVivoNativeExpressAd(mActivity, builder.build(), this);
            mNativeExpressAdRequest.loadAd();
        }
    }

    @Override
    public void showRewardedAd() {
        if (isAdReady) {
            mNativeExpressAd.show(mActivity.getFragmentManager());
        }
    }

    @Override
    public void destroyRewardedAd() {
        // Only detaches the view from the dialog; the next ad still comes from the request started
        // on close.
        if (mNativeExpressAd != null) {
            mNativeExpressAd.removeAdView();
        }
    }

    @Override
    public boolean isRewardedAdReady() {
        return isAdReady;
    }

    @Override
    public void showInterstitial() {
        if (isAdReady) {
            mNativeExpressAd.show(mActivity.getFragmentManager());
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
    public void onAdReady(VivoNativeExpressView vivoNativeExpressView) {
        // The view can now be displayed. The media listener only logs video events, and if a click
        // started the request, the dialog still on screen is refreshed with the new view.
        LogUtils.D("VIVONativeExpressAd onAdReady");
        cancelRetry();
        // 注意，广告已经准备好，随时可以调用广告的显示接口来展示广告
        vivoNativeExpressView.setMediaListener(mMediaListener);
        isAdReady = true;
        mNativeExpressAd.setAdView(vivoNativeExpressView);
        if (isClick) {
            LogUtils.D("VIVONativeExpressAd refresh.");
            mNativeExpressAd.refreshData();
        }
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        // 广告请求失败的回调，VivoAdError 类提供错误码和错误信息
        startRetry();
        LogUtils.D("VIVONativeExpressAd onAdFailed:" + vivoAdError.toString());
    }

    @Override
    public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
        LogUtils.D("VIVONativeExpressAd onAdClick");
        if (isRewarded) {
            WJUtils.sendMessageToCpp(122, "3");
        } else {
            WJUtils.sendMessageToCppOnlyUnity(122, "2");
        }
        // load clears isClick, so the flag is set after it; swapping the two lines would stop the
        // click-triggered result from refreshing the open dialog.
        load();
        isClick = true;
    }

    @Override
    public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
        LogUtils.D("VIVONativeExpressAd onAdShow");
        // A rewarded show sends code 54; an interstitial show records the exposure time and sends
        // 119.
        if (isRewarded) {
            WJUtils.sendMessageToCppOnlyUnity(54, "3");
        } else {
            AdsEventRecord.get().recordAdLastExposureTime("interstitial");
            WJUtils.sendMessageToCppOnlyUnity(119, "2");
        }
    }

    @Override
    public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
        LogUtils.D("VIVONativeExpressAd onAdClose");
        // On a close from the SDK view, the view is detached and the dialog dismissed with state
        // loss allowed. The mode's close codes are then sent, the cooldown restarts for
        // interstitials and the next ad loads at once.
        mNativeExpressAd.removeAdView();
        mNativeExpressAd.dismissAllowingStateLoss();
        if (isRewarded) {
            WJUtils.sendMessageToCpp(53, "3");
            WJUtils.sendMessageToCpp(55, "3");
        } else {
            //只有当用户关闭插屏广告时，才认为用户已经浏览了插屏广告，关闭时更新广告时间
            if (mCdCalculator != null) mCdCalculator.refreshOnPlayFinish();

            AdsEventRecord.get().recordAdLastExposureTime("interstitial");
            WJUtils.sendMessageToCppOnlyUnity(120, "2");
        }
        load();
    }

    /**
     * The express view's video callbacks only write log lines; none of them changes readiness or
     * sends messages.
     */
    private MediaListener mMediaListener = new MediaListener() {
        @Override
        public void onVideoStart() {
            // 视频开始播放
            LogUtils.D("VIVONativeExpressAd onVideoStart");
        }

        @Override
        public void onVideoPause() {
            // 视频暂停播放
            LogUtils.D("VIVONativeExpressAd onVideoPause");
        }

        @Override
        public void onVideoPlay() {
            // 视频开始（继续）播放
            LogUtils.D("VIVONativeExpressAd onVideoPlay");
        }

        @Override
        public void onVideoError(VivoAdError vivoAdError) {
            // 视频播放出错回调
            LogUtils.D("VIVONativeExpressAd onVideoError:" + vivoAdError.toString() + "id= " + mAdId);
        }

        @Override
        public void onVideoCompletion() {
            // 视频播放完成回调
            LogUtils.D("VIVONativeExpressAd onVideoCompletion");
        }

        @Override
        public void onVideoCached() {
            // 视频播放缓存回调
            LogUtils.D("VIVONativeExpressAd onVideoCached");
        }
    };

    /**
     * A close from the overlay's own button runs the same steps as the SDK close callback.
     */
    @Override
    public void onAdClose() {
        LogUtils.D(" VIVONativeExpressAd fenvabex onAdClose");
        mNativeExpressAd.removeAdView();
        mNativeExpressAd.dismissAllowingStateLoss();
        if (isRewarded) {
            WJUtils.sendMessageToCpp(53, "3");
            WJUtils.sendMessageToCpp(55, "3");
        } else {
            //只有当用户关闭插屏广告时，才认为用户已经浏览了插屏广告，关闭时更新广告时间
            if (mCdCalculator != null) mCdCalculator.refreshOnPlayFinish();

            AdsEventRecord.get().recordAdLastExposureTime("interstitial");
            WJUtils.sendMessageToCppOnlyUnity(120, "2");
        }
        load();
    }

    /**
     * The overlay's click and show callbacks do nothing; the SDK callbacks above handle clicks and
     * shows.
     */
    @Override
    public void onAdClick(View view) {

    }

    @Override
    public void onAdShow(View view) {

    }
}
