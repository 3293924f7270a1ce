/*
 * The ready view is built locally, and shown follows at once with no network request; the real SDK
 * fetches its splash creative from the ad server, so load timing and fill here never reflect real
 * traffic.
 */
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.StandInAdNetwork;
import com.vivo.mobilead.unified.base.AdParams;

/**
 * Stand-in for the vivo ad SDK's splash ad: a load answers ready with a blank full-screen view
 * ("vivo splash ad" with a "Skip" button), then shown; 5 seconds later time over, or skipped
 * when the player presses Skip first.
 */
public class UnifiedVivoSplashAd {

    private static final long SHOW_MILLIS = 5000;

    private final Activity activity;
    private final UnifiedVivoSplashAdListener listener;
    private final AdParams params;
    private final Runnable timeOver;

    public UnifiedVivoSplashAd(Activity activity, UnifiedVivoSplashAdListener listener, AdParams params) {
        this.activity = activity;
        this.listener = listener;
        this.params = params;
        timeOver = listener::onAdTimeOver;
    }

    public void loadAd() {
        StandInAdNetwork.load("splash", params.getPositionId(), () -> {
            listener.onAdReady(splashView());
            StandInAdNetwork.show("splash", params.getPositionId(), listener::onAdShow);
            StandInAdNetwork.postDelayed(timeOver, SHOW_MILLIS);
        }, listener::onAdFailed);
    }

    private View splashView() {
        FrameLayout splash = new FrameLayout(activity);
        TextView body = StandInAdNetwork.blankView(activity, "vivo splash ad");
        body.setOnClickListener(v -> listener.onAdClick());
        splash.addView(body, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView skip = StandInAdNetwork.blankView(activity, "Skip");
        skip.setOnClickListener(v -> {
            StandInAdNetwork.cancel(timeOver);
            listener.onAdSkip();
        });
        splash.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        return splash;
    }
}
