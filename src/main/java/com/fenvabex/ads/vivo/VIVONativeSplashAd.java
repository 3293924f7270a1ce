/*
 * Shows a vivo native ad as a splash screen inside a given FrameLayout. The constructor starts the
 * request at once, builds the NativeSplashAd with a timeout of at least 3000 ms and arms a
 * 4-second watchdog. The first response is copied into NativeAdData and shown as soon as it
 * arrives. The listener gets onFailed for an invalid id, an SDK error or a show without data, and
 * onDismiss for a close, an empty answer or the watchdog; isEnd keeps a late result from
 * overriding an earlier end.
 */
package com.fenvabex.ads.vivo;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvabex.ads.IGameSplashAd;
import com.fenvabex.libraryvivounit.R;
import com.fenvabex.ovlayout.NativeAdData;
import com.fenvabex.ovlayout.NativeSplashAd;
import com.fenvabex.ovlayout.OnAdLisenter;
import com.fenvabex.utils.LogUtils;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.util.List;

@Deprecated
public class VIVONativeSplashAd implements IGameSplashAd,OnAdLisenter, NativeAdListener{
    private VivoNativeAd mSplashRequest;
    private NativeResponse mAdData = null;
    private NativeSplashAd splashAd;
    private FrameLayout mAdContainer;
    private VivoNativeAdContainer vivoContainer;
    private OnSplashLisenter mLisenter;
    // Set once the splash has ended without an ad (time out, no ad or an empty answer), so each
    // load gives the listener one outcome and a late ad is not shown.
    private boolean isEnd = false;
    /**
     * Lower bound for the timeout: a request for 1000 ms is raised to 3000.
     */
    private static final long MIN_SKIP_TIME = 3000;
    public VIVONativeSplashAd(final Activity activity, FrameLayout splashContainer, long timeout, String id, OnSplashLisenter lisenter){
        mLisenter = lisenter;
        if (!Validator.idIsValid(id)) {
            mLisenter.onFailed();
            return;
        }
        //安全保护
        if (timeout < MIN_SKIP_TIME) {
            LogUtils.W("skipTime =" + MIN_SKIP_TIME);
            timeout = MIN_SKIP_TIME;
        }
        mAdContainer = splashContainer;
        NativeAdParams.Builder builder = new NativeAdParams.Builder(id);
        LogUtils.D("VIVONativeSplashAd create.");
        mSplashRequest = new VivoNativeAd(activity, builder.build(), this);
        mSplashRequest.loadAd();

        splashAd = new NativeSplashAd(activity, mAdContainer, timeout, this);
        // The Handler created without arguments binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, such as the main thread.
        checkTimeOut();

        // vivoContainer is looked up inside the splash container after NativeSplashAd is created;
        // it is the view registered in onAdShow.
        vivoContainer = mAdContainer.findViewById(R.id.vivoContainer);
    }

    private void checkTimeOut() {
        // If no ad has arrived within 4 s and the load has not ended otherwise, the splash is
        // dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A loaded ad disarms the watchdog by setting mAdData, and an earlier end disarms
                // it through isEnd.
                if (mAdData == null && !isEnd) {
                    LogUtils.D("mAdData is null");
                    isEnd = true;
                    onAdClose();
                }
            }
        }, 4000);
    }
    @Override
    public void showSplash() {
        if (mAdData != null) {
            LogUtils.D("show splash.");
            splashAd.show();
        } else {
            mLisenter.onFailed();
        }
    }

    @Override
    public void destroySplash() {

    }

    @Override
    public void onAdClose() {
        // Every dismissal, including the watchdog and an empty answer, reaches the listener as
        // onDismiss.
        mLisenter.onDismiss();
    }

    @Override
    public void onAdShow(NativeResponse nativeResponse) {
        LogUtils.D("onAdShow nativeResponse");
    }

    @Override
    public void onAdShow(View view) {
        if (mAdData != null){
            mAdData.registerView(vivoContainer, splashAd.getButView());
        }
        LogUtils.D("onAdShow view");
    }

    @Override
    public void onADLoaded(List<NativeResponse> list) {
        LogUtils.D("ad loaded. ");
        if (isEnd) {
            return;
        }
        if (list == null || list.size() <= 0) {
            isEnd = true;
            onAdClose();
            return;
        }
        mAdData = list.get(0);
        NativeAdData nativeAdData = new NativeAdData();
        nativeAdData.setAdTitle(mAdData.getTitle());
        nativeAdData.setAdDes(mAdData.getDesc());
        nativeAdData.setAdIcon(mAdData.getIconUrl());
        // Type 1 is shown as an image ad. Type 2 gets a download or an open button text depending
        // on the app status, where 0 selects download. Other types keep the defaults.
        if (mAdData.getAdType() == 1) {
            nativeAdData.setDataType(NativeAdData.TYPE_IMAGE);
        } else if (mAdData.getAdType() == 2) {
            if (mAdData.getAPPStatus() == 0) {
                nativeAdData.setBtnText("点击下载");
            } else {
                nativeAdData.setBtnText("立即打开");
            }
        }
        if (mAdData.getImgUrl() != null && !mAdData.getImgUrl().isEmpty()) {
            nativeAdData.setAdImage(mAdData.getImgUrl().get(0));
        }
        splashAd.data(nativeAdData);
        // The splash is shown straight after the data is set; mAdData is non-null here, so
        // showSplash does not report a failure.
        showSplash();
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.E("ad failed. " + adError.getErrorCode() + "|" + adError.getErrorMsg() );
        // An error after a timeout or an empty answer is only logged.
        if (isEnd) {
            return;
        }
        isEnd = true;
        mLisenter.onFailed();
    }

    @Override
    public void onAdClick(View view) {

    }

    @Override
    public void onClick(NativeResponse nativeResponse) {
    }
}
