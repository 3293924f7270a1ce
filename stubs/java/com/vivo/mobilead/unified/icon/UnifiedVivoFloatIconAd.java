/*
 * Loads are answered locally through StandInAdNetwork, and a show adds a local label view to the
 * activity's content frame; the real SDK requests its icon ad from the ad server instead.
 */
package com.vivo.mobilead.unified.icon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.StandInAdNetwork;
import com.vivo.mobilead.unified.base.AdParams;

/**
 * Stand-in for the vivo ad SDK's float icon: a load answers ready; a show puts a blank 48 dp icon
 * ("vivo icon", clickable) over the activity at x, y (pixels) and answers shown; destroy removes
 * it.
 */
public class UnifiedVivoFloatIconAd {

    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoFloatIconAdListener listener;
    private boolean loaded;
    private View icon;

    public UnifiedVivoFloatIconAd(Activity activity, AdParams params, UnifiedVivoFloatIconAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        StandInAdNetwork.load("float", params.getPositionId(), () -> {
            loaded = true;
            listener.onAdReady();
        }, listener::onAdFailed);
    }

    public void showAd(Activity activity, int x, int y) {
        if (!loaded) {
            return;
        }
        destroyIcon();
        TextView view = StandInAdNetwork.blankView(activity, "vivo icon");
        view.setOnClickListener(v -> listener.onAdClick());
        view.setX(x);
        view.setY(y);
        int size = StandInAdNetwork.dp(activity, 48);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(size, size));
        icon = view;
        StandInAdNetwork.record("float " + params.getPositionId() + " show at " + x + "," + y);
        StandInAdNetwork.post(listener::onAdShow);
    }

    public void destroy() {
        StandInAdNetwork.record("float " + params.getPositionId() + " destroy");
        loaded = false;
        destroyIcon();
    }

    private void destroyIcon() {
        if (icon != null && icon.getParent() != null) {
            ((ViewGroup) icon.getParent()).removeView(icon);
        }
        icon = null;
    }
}
