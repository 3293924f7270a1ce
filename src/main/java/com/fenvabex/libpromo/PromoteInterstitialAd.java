/*
 * Loads and shows a full-screen promotion. loadAd posts the app info to the studio server and
 * keeps the answer as the game to show. show builds a dialog from that game and consumes it, and
 * dismissing the dialog loads the next one. isLoading and mGame together allow at most one request
 * in flight or one game waiting.
 */
package com.fenvabex.libpromo;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fenvabex.R;
import com.fenvabex.api.StudioApi;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;

import org.json.JSONObject;

/**
 * A full-screen promotion of one of the studio's other games, picked by the studio server. A
 * click opens the game's store page (and closes the promotion when setClickClose(true)); after a
 * close the next game is loaded.
 */
public class PromoteInterstitialAd {

    private static final String PROMOTE_PATH = "/v1/promote/interstitial";

    private final Activity mActivity;
    /**
     * Never null, because setPromoteAdListener swaps null for the empty default listener.
     */
    private IPromoteAdListener mListener = new IPromoteAdListener.PromoteAdDefaultListener();
    private boolean clickClose;
    private boolean isLoading;
    /**
     * The server's answer, kept only when its store field is non-empty. It is cleared as soon as
     * show uses it.
     */
    private JSONObject mGame;

    public PromoteInterstitialAd(Activity activity) {
        mActivity = activity;
    }

    public void setClickClose(boolean clickClose) {
        this.clickClose = clickClose;
    }

    public void setPromoteAdListener(IPromoteAdListener listener) {
        mListener = listener == null ? new IPromoteAdListener.PromoteAdDefaultListener() : listener;
    }

    /** Asks the studio server for a game to promote, unless one is loaded or on its way. */
    public void loadAd() {
        if (isLoading || isLoaded()) {
            return;
        }
        isLoading = true;
        StudioApi.post("promote inter", PROMOTE_PATH, StudioApi.appInfo(), new StudioApi.Answer() {
            @Override
            public void onAnswer(JSONObject game) {
                isLoading = false;
                // An answer without a store url counts as nothing to promote. mGame stays null, so
                // the next loadAd asks again.
                if (game.optString("store").isEmpty()) {
                    LogUtils.D("no game to promote.");
                } else {
                    mGame = game;
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Cleared so that a later loadAd can retry after a failed request.
                isLoading = false;
                super.onFailure(throwable);
            }
        });
    }

    public boolean isLoaded() {
        return mGame != null;
    }

    public void show() {
        // A finishing activity cannot show the dialog. The loaded game is kept for a later call.
        if (!isLoaded() || mActivity.isFinishing()) {
            LogUtils.D("promote inter not loaded.");
            return;
        }
        final String storeUrl = mGame.optString("store");
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.promote_interstitial);
        ((TextView) dialog.findViewById(R.id.promote_name)).setText(mGame.optString("name"));
        // Cleared before showing, so isLoaded turns false and the reload on dismiss is not skipped
        // by loadAd's guard.
        mGame = null;
        View.OnClickListener open = v -> {
            GameUtils.openUrl(mActivity, storeUrl);
            mListener.onClick();
            if (clickClose) {
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.promote_panel).setOnClickListener(open);
        dialog.findViewById(R.id.promote_play).setOnClickListener(open);
        dialog.findViewById(R.id.promote_close).setOnClickListener(v -> dialog.dismiss());
        // Runs on every dismissal, whether from the close button, a click with clickClose set, or
        // cancelling the dialog. Each one ends in onClose and a fresh load.
        dialog.setOnDismissListener(d -> {
            mListener.onClose();
            loadAd();
        });
        dialog.show();
        mListener.onShown();
    }
}
