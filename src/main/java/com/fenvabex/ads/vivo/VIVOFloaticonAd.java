/*
 * Loads a vivo floating icon ad and shows it at a position given as two screen ratios joined by
 * "|||". Each load builds a new UnifiedVivoFloatIconAd and clears isAdReady, and onAdReady sets
 * the flag again. A show goes ahead only while the flag is set; otherwise it asks the current ad
 * to load again. Failures go through retry, which schedules load with a delay that grows by 10 s
 * per attempt. Hiding destroys the icon and loads a replacement, and closing loads a new one.
 */
package com.fenvabex.ads.vivo;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.LogUtils;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAd;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;

public class VIVOFloaticonAd implements UnifiedVivoFloatIconAdListener {
    private UnifiedVivoFloatIconAd floaticonAd;
    private Activity mActivity;
    private AdParams adParams;
    private boolean isAdReady = false;
    private int retryCount = 0;
    /**
     * new Handler() binds to the looper of the constructing thread, so scheduled reloads run on
     * that thread.
     */
    private Handler retryHandler = new Handler();
    private Runnable retryRunnable;
    private final static int RETRY_TIME = 10000;
    private final static int MAX_RETRY_COUNT = 10;

    /**
     * An invalid id leaves adParams and floaticonAd null, so showFloatAd returns false and
     * hideFloatAd does nothing.
     */
    public VIVOFloaticonAd(Activity activity, String floaticonAdId) {
        mActivity = activity;
        if (!Validator.idIsValid(floaticonAdId)) {
            LogUtils.D(" float id is empty.");
            return;
        }
        adParams =
                new AdParams.Builder(floaticonAdId).build();
        load();
    }

    public void load() {
        if (adParams != null) {
            isAdReady = false;
            floaticonAd = new UnifiedVivoFloatIconAd(mActivity, adParams, this);
            floaticonAd.loadAd();
        }
    }

    public void hideFloatAd() {
        if (floaticonAd != null) {
            floaticonAd.destroy();
            load();
        }
    }

    public boolean showFloatAd(String position) {
        if (floaticonAd == null) {
            return false;
        }

        // The separator is the literal "|||", split with escaped pipes, so "0.25|||0.5" yields two
        // parts.
        String[] parts = position.split("\\|\\|\\|");

        if (parts.length < 2) {
            floaticonAd.loadAd();
            return false;
        }

        DisplayMetrics displayMetrics = ActivityUtils.getScreenMetrics();

        // A part that is not a number makes Float.valueOf throw NumberFormatException.
        float xParam = Float.valueOf(parts[0]);
        float yParam = Float.valueOf(parts[1]);
        // With width 1080 and height 1920, "0.25|||0.5" gives x = 270 and y = 0.5*1920 - 1080/6 =
        // 960 - 180 = 780, where the division is an integer division.
        int x = (int) (xParam * displayMetrics.widthPixels);
        // y ratio is measured from the bottom, shifted up by a sixth of the screen width
        int y = (int) ((1.0f - yParam) * displayMetrics.heightPixels -
                displayMetrics.widthPixels / 6);

        // parts.length > 1 always holds here after the earlier check, so only isAdReady decides.
        if (parts.length > 1 && isAdReady) {
            LogUtils.D("Float ad show ");
            floaticonAd.showAd(mActivity, x, y);
            return true;
        } else {
            // Re-requests on the existing ad object instead of building a new one.
            floaticonAd.loadAd();
            return false;
        }
    }

    @Override
    public void onAdReady() {
        isAdReady = true;
    }

    @Override
    public void onAdClick() {
        LogUtils.D("float onAdClick");
    }

    @Override
    public void onAdClose() {
        LogUtils.D("float onAdClose");
        load();
    }

    @Override
    public void onAdShow() {
        LogUtils.D(" float onAdShow");
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        LogUtils.E("float onAdFailed:" + vivoAdError.toString());
        retry();
    }

    /**
     * The delay is RETRY_TIME times retryCount, so 10 s, then 20 s, up to 100 s on the tenth
     * failure. The eleventh increment exceeds MAX_RETRY_COUNT and resets the count to 0, which
     * schedules an immediate load. When the ad is already ready, the count resets and nothing is
     * scheduled.
     */
    public void retry() {
        if (isAdReady) {
            LogUtils.D("float ad isAdLoaded");
            retryCount = 0;
            return;
        }
        LogUtils.D("float ad reload");
        if (++retryCount > MAX_RETRY_COUNT) {
            retryCount = 0;
        }

        // The runnable is created once and reused, and removing it first keeps at most one load
        // pending on the handler.
        if (retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
        } else {
            retryRunnable = new Runnable() {

                @Override
                public void run() {
                    load();
                }
            };
        }
        retryHandler.postDelayed(retryRunnable, RETRY_TIME * retryCount);
    }
}
