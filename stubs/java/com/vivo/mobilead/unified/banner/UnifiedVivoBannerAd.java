/*
 * Every load is answered locally through StandInAdNetwork, filled unless failLoads was set for the
 * position, and the ready view is a local label view; the real SDK requests its banner from the ad
 * server, so fill, timing and content here never match real traffic.
 */
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.StandInAdNetwork;
import com.vivo.mobilead.unified.base.AdParams;

/**
 * Stand-in for the vivo ad SDK's banner: a load answers ready with a blank 50 dp banner view
 * ("vivo banner", clickable, with a close "×"); the first time the view becomes visible it
 * answers shown. A destroyed banner answers nothing more.
 */
public class UnifiedVivoBannerAd {

    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoBannerAdListener listener;
    private boolean destroyed;

    public UnifiedVivoBannerAd(Activity activity, AdParams params, UnifiedVivoBannerAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        StandInAdNetwork.load("banner", params.getPositionId(),
                () -> answer(() -> listener.onAdReady(bannerView())), error -> answer(() -> listener.onAdFailed(error)));
    }

    public void destroy() {
        destroyed = true;
        StandInAdNetwork.record("banner " + params.getPositionId() + " destroy");
    }

    private void answer(Runnable callback) {
        if (!destroyed) {
            callback.run();
        }
    }

    private View bannerView() {
        FrameLayout banner = new FrameLayout(activity) {
            private boolean shown;

            @Override
            public void onVisibilityAggregated(boolean isVisible) {
                super.onVisibilityAggregated(isVisible);
                if (isVisible && !shown) {
                    shown = true;
                    StandInAdNetwork.show("banner", params.getPositionId(), () -> answer(listener::onAdShow));
                }
            }
        };
        banner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                StandInAdNetwork.dp(activity, 50)));
        TextView body = StandInAdNetwork.blankView(activity, "vivo banner");
        body.setOnClickListener(v -> answer(listener::onAdClick));
        banner.addView(body, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView close = StandInAdNetwork.blankView(activity, "×");
        close.setOnClickListener(v -> answer(listener::onAdClose));
        banner.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        return banner;
    }
}
