/*
 * Loads one native ad through the vivo SDK and turns its first response into a NativeAdData with a
 * title, description, icon, first image and a button label. It hands that data to a
 * NativeFeedListAd view, which shows it at a requested position. Loading starts in the constructor
 * and starts again after a click or a close. Empty or image-less results call startRetry, and a
 * good result cancels the retry. mAdData and isAdReady together decide whether showing is allowed,
 * and onAdShow binds the response to the shared adContainer.
 */
package com.fenvabex.ads.vivo;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.IGameFeedListAd;
import com.fenvabex.libraryvivounit.R;
import com.fenvabex.ovlayout.NativeAdData;
import com.fenvabex.ovlayout.NativeFeedListAd;
import com.fenvabex.ovlayout.OnAdLisenter;
import com.fenvabex.utils.AdsUtils;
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
public class VIVOFeedListAd extends AbstractRetryableAd implements IGameFeedListAd, NativeAdListener, OnAdLisenter {

    private Activity mActivity;
    private NativeAdParams adParams;
    private VivoNativeAd mNativeAdRequest;

    private NativeFeedListAd mFeedListAd;

    private boolean isClick = false;
    private boolean isAdReady = false;
    private NativeResponse mAdData;
    private VivoNativeAdContainer adContainer;

    private NativeAdData nativeAdData;

    /**
     * An invalid id returns early and leaves adParams, mFeedListAd and mAdData null. After that,
     * load does nothing, showFeedListAd returns at its mAdData check, and hideFeedListAd skips the
     * dismiss.
     */
    public VIVOFeedListAd(Activity activity, String feedListAdId) {

        if (!Validator.idIsValid(feedListAdId)) {
            LogUtils.W("feed list id is empty.");
            return;
        }
        mActivity = activity;

        adParams = new NativeAdParams.Builder(feedListAdId).
                build();

        RelativeLayout sdkViewFrame = AdsUtils.getSDKViewFrame();

        // One container is built and reused for every response, because onAdShow registers each
        // shown response against it.
        adContainer = new VivoNativeAdContainer(mActivity);
        mFeedListAd = new NativeFeedListAd(activity, sdkViewFrame, adContainer, this);
        load();
    }

    private void load() {
        if (adParams != null) {
            LogUtils.D("load feedlist ad.");
            // Cleared before each request, so showFeedListAd refuses the previous response until
            // onADLoaded accepts a new one.
            isAdReady = false;
            mNativeAdRequest = new VivoNativeAd(mActivity, adParams, this);
            mNativeAdRequest.loadAd();
        }
    }

    @Override
    public void showFeedListAd(final String position) {

        // Both checks are needed because mAdData still holds the previous response while a reload
        // is pending.
        if (mAdData == null || !isAdReady) return;

        mFeedListAd.show(position);
    }

    @Override
    public void hideFeedListAd() {

        if (mFeedListAd != null) {
            mFeedListAd.dismiss();
        }

    }

    @Override
    public void destroyFeedListAd() {

    }

    @Override
    protected void onExecute() {
        LogUtils.D("reload.");
        load();
    }

    @Override
    public void onADLoaded(List<NativeResponse> list) {

        if (list == null || list.isEmpty()) {
            LogUtils.W("feed list ad data is null.");
            startRetry();
            return;
        }

        // Only the first response is used, and any others in the list are ignored.
        mAdData = list.get(0);

        // A response without images gives no URL and is treated like an empty one.
        List<String> imgUrls = mAdData.getImgUrl();
        String url = imgUrls == null || imgUrls.isEmpty() ? null : imgUrls.get(0);
        if (TextUtils.isEmpty(url)) {
            LogUtils.W("=== feed list data exception. ===");
            mAdData = null;
            startRetry();
            return;
        }
        LogUtils.D("feedlist load success.");
        isAdReady = true;
        cancelRetry();

        nativeAdData = new NativeAdData();

        nativeAdData.setAdTitle(mAdData.getTitle());
        nativeAdData.setAdDes(mAdData.getDesc());

        // An empty icon URL leaves the icon unset on nativeAdData.
        if (!mAdData.getIconUrl().isEmpty()) {
            nativeAdData.setAdIcon(mAdData.getIconUrl());
        }

        nativeAdData.setAdImage(url);

        // Status 0 gives the download label, 1 the open label, and any other value the detail
        // label, so a status of 2 shows click_detail.
        int appStatus = mAdData.getAPPStatus();
        String btnText = "";
        switch (appStatus) {
            case 0: //下载
                btnText = mActivity.getResources().getString(R.string.click_download);
                break;
            case 1: //打开
                btnText = mActivity.getResources().getString(R.string.click_open);
                break;
            default:
                btnText = mActivity.getResources().getString(R.string.click_detail);
                break;
        }
        nativeAdData.setBtnText(btnText);

        mFeedListAd.data(nativeAdData);
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.W("feedlist ad onAdError:" + adError.toString());
        // Clearing the response makes showFeedListAd refuse to show until a later load succeeds.
        mAdData = null;
        startRetry();
    }

    @Override
    public void onAdShow(NativeResponse nativeResponse) {

    }

    @Override
    public void onClick(NativeResponse nativeResponse) {

        isClick = true;

        // Reloading on click resets isAdReady, so showClickAfter refreshes only once the new
        // response has arrived.
        load();

        WJUtils.sendMessageToCpp(122, "6");
    }

    /**
     * Posts on a Handler bound to the calling thread's looper, and after 200 ms refreshes the view
     * only if a click happened and the reload is ready. When the reload is not ready, isClick
     * stays true, so a later call can still refresh.
     */
    public void showClickAfter() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!isClick) return;

                if (!isAdReady) {
                    LogUtils.D("refresh failed ad not ready");
                    return;
                }
                mFeedListAd.refreshData();
                isClick = false;
            }
        }, 200);


    }


    @Override
    public void onAdClose() {
        WJUtils.sendMessageToCpp(142, "");

        // A fresh load after closing gives the next show a new ad.
        load();
    }

    @Override
    public void onAdClick(View view) {

    }

    @Override
    public void onAdShow(View view) {
        // Binds the current response to the shared container so the SDK can track the view that
        // was shown.
        mAdData.registerView(adContainer, null, null);
        WJUtils.sendMessageToCpp(141, "");
    }
}
