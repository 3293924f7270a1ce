/*
 * Loads one vivo SDK splash ad into a root view supplied by the caller and reports its end to an
 * OnSplashLisenter. The constructor does all the work. An invalid id is reported through onFailed
 * at once; otherwise it builds the ad params with a fetch timeout and an orientation, creates the
 * SDK object and calls showSplash to load it. The SDK then calls back here: a ready view is added
 * to the root view, a failure becomes onFailed, and a skip or time-over becomes onDismiss.
 */
package com.fenvabex.ads.vivo;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvabex.ads.IGameSplashAd;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

public class VIVOGenSplashAd implements IGameSplashAd, UnifiedVivoSplashAdListener {

    private static final int FETCH_TIMEOUT = 3000;
    private FrameLayout mContainer;
    private UnifiedVivoSplashAd vivoSplashAd;
    private OnSplashLisenter mLisenter;
    private boolean isClick = false;

    /**
     * Kept so that onAdTimeOver can remove the exact view that onAdReady added.
     */
    private View mAdView;

    public VIVOGenSplashAd(Activity activity, FrameLayout rootView, String splashId, OnSplashLisenter onSplashListener) {
        // The listener is stored before the id check so that even an invalid id can be reported;
        // it is called without a null check, so it has to be non-null.
        mLisenter = onSplashListener;
        if (!Validator.idIsValid(splashId)) {
            LogUtils.W("sdk splash is is empty.");
            mLisenter.onFailed();
        } else {
            mContainer = rootView;

            AdParams.Builder builder = new AdParams.Builder(splashId);
            builder.setFetchTimeout(FETCH_TIMEOUT);

            String orientation = MetaDataUtils.getStringValue("game_orientation");
            // Splash orientation 2 is used for the landscape values and 1 for all others, a
            // missing one included.
            switch (String.valueOf(orientation)) {
                case "sensorLandscape":
                case "landscape":
                    builder.setSplashOrientation(2);
                    break;
                default:
                    builder.setSplashOrientation(1);
                    break;
            }

            vivoSplashAd = new UnifiedVivoSplashAd(activity, this, builder.build());
            LogUtils.D("showSplash");
            showSplash();
        }
    }

    @Override
    public void showSplash() {
        // The SDK object is null only after an invalid id, so a later outside call reports
        // onFailed again instead of loading.
        if (vivoSplashAd != null) {
            vivoSplashAd.loadAd();
        } else {
            mLisenter.onFailed();
        }
    }

    @Override
    public void destroySplash() {

    }

    @Override
    public void onAdShow() {
        LogUtils.D("splash onAdShow");
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        mLisenter.onFailed();
        LogUtils.D("sdk splash:" + vivoAdError.toString());
    }

    @Override
    public void onAdReady(View view) {
        LogUtils.D("splash onAdReady");
        mAdView = view;
        // The SDK view is added on top of whatever the root view already holds.
        mContainer.addView(view);
    }

    @Override
    public void onAdClick() {
        LogUtils.D("splash onAdClick");
        isClick = true;
    }

    @Override
    public void onAdSkip() {
        LogUtils.D("splash onDismiss");
        // A skip dismisses straight through the listener and leaves mAdView in place; only
        // onAdTimeOver removes it.
        mLisenter.onDismiss();
    }

    @Override
    public void onAdTimeOver() {
        LogUtils.D("sdk splash onAdTimeOver");
        // The view is removed and its reference cleared before dismissing, so the root view no
        // longer holds the splash when the listener runs.
        mContainer.removeView(mAdView);
        mAdView = null;
        mLisenter.onDismiss();
    }
}
