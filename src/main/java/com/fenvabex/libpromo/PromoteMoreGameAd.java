package com.fenvabex.libpromo;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvabex.R;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The studio's "more games" promotion: the list of its other games from the studio server, a
 * button over the game that opens it, and the page listing them (a game opens its store page).
 */
public class PromoteMoreGameAd {

    /**
     * Body is this app's package as JSON; the answer holds a "games" array.
     */
    static final String GAMES_URL = "https://api.studio.example/v1/moregames";
    private static final int BUTTON_WIDTH_DP = 96;
    private static final int BUTTON_HEIGHT_DP = 40;

    /**
     * One per process; initMoreGameAd replaces it and onDestroy clears it.
     */
    private static PromoteMoreGameAd sInstance;

    private Activity mActivity;
    private IPromoteAdListener mListener = new IPromoteAdListener.PromoteAdDefaultListener();
    /**
     * Each entry is {name, store url}; every answer replaces the whole list.
     */
    private final List<String[]> mGames = new ArrayList<>(); // {name, store url}
    private boolean mLoading;
    private TextView mButton;
    private AlertDialog mDialog;

    /** Binds the promotion to the game's activity; an earlier one is destroyed first. */
    public static void initMoreGameAd(Activity activity) {
        // The old dialog and button belong to the old activity, so they go before the new binding.
        if (sInstance != null) {
            sInstance.onDestroy();
        }
        sInstance = new PromoteMoreGameAd();
        sInstance.mActivity = activity;
    }

    /** The bound promotion; before initMoreGameAd one without an activity, which shows nothing. */
    public static PromoteMoreGameAd getInstance() {
        if (sInstance == null) {
            sInstance = new PromoteMoreGameAd();
        }
        return sInstance;
    }

    public void setPromoteAdListener(IPromoteAdListener listener) {
        mListener = listener != null ? listener : new IPromoteAdListener.PromoteAdDefaultListener();
    }

    /** Asks the studio server for its other games (this game's package is left out by the server). */
    public void loadAd() {
        // No activity means not bound or already destroyed; mLoading keeps to one request at a
        // time.
        if (mActivity == null || mLoading) {
            return;
        }
        mLoading = true;
        String body;
        try {
            // For example {"package": "<this app's package>"}.
            body = new JSONObject().put("package", mActivity.getPackageName()).toString();
        } catch (JSONException e) {
            mLoading = false;
            return;
        }
        HttpUtils.getInstance().post("moregames", GAMES_URL,
                new HttpRequest.ClientBuilder().addBodyParams(body).build(), new StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        mLoading = false;
                        // Cleared before parsing, so a bad answer still allows the next request.
                        readGames(result);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        mLoading = false;
                        LogUtils.W("more games not loaded: " + throwable);
                    }
                });
    }

    private void readGames(String result) {
        // A new answer replaces the list rather than adding to it.
        mGames.clear();
        try {
            JSONArray games = new JSONObject(result).getJSONArray("games");
            for (int i = 0; i < games.length(); i++) {
                JSONObject game = games.getJSONObject(i);
                // getString throws on a missing name or store, which ends in the catch below.
                mGames.add(new String[]{game.getString("name"), game.getString("store")});
            }
        } catch (JSONException e) {
            // One malformed entry drops the whole list, so isLoaded turns false rather than
            // showing part of it.
            mGames.clear();
            LogUtils.W("more games answer unreadable: " + e);
        }
        LogUtils.D("more games loaded: " + mGames.size());
    }

    public boolean isLoaded() {
        return !mGames.isEmpty();
    }

    /**
     * Shows the button at "x|||y": x is the ratio of the screen width at the button's left edge,
     * y the ratio of the screen height at its bottom edge, measured from the bottom (as the float
     * icon). A missing or malformed position shows nothing.
     */
    public void showMoreGameButton(String params) {
        // A null position shows nothing, like a malformed one.
        if (mActivity == null || params == null) {
            return;
        }
        // The separator is three pipes, escaped for the regex, as in "0.8|||0.2".
        String[] parts = params.split("\\|\\|\\|");
        float xRatio;
        float yRatio;
        try {
            xRatio = Float.parseFloat(parts[0].trim());
            yRatio = Float.parseFloat(parts[1].trim());
        } catch (RuntimeException e) {
            // Catches both a missing part (ArrayIndexOutOfBoundsException) and a non-number
            // (NumberFormatException).
            LogUtils.W("more games button: bad position " + params);
            return;
        }
        // Built once and reused; later calls only move it.
        if (mButton == null) {
            mButton = new TextView(mActivity);
            mButton.setId(R.id.more_game_button);
            mButton.setText(R.string.more_game_title);
            mButton.setTextColor(mActivity.getResources().getColor(R.color.more_game_button_text));
            mButton.setBackgroundResource(R.drawable.more_game_button_bg);
            mButton.setGravity(Gravity.CENTER);
            mButton.setOnClickListener(v -> show());
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            // Top-start gravity, so the margins below count from the top-left corner.
            content.addView(mButton, new FrameLayout.LayoutParams(dp(BUTTON_WIDTH_DP), dp(BUTTON_HEIGHT_DP),
                    Gravity.TOP | Gravity.START));
        }
        DisplayMetrics screen = ActivityUtils.getScreenMetrics();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mButton.getLayoutParams();
        // Clamped to keep the whole button on screen: x 0.8 on a 1080-wide screen gives 864, but a
        // 288-px button starts at 792 at most.
        lp.leftMargin = Math.max(0, Math.min((int) (xRatio * screen.widthPixels), screen.widthPixels - lp.width));
        // y counts from the bottom: y 0.2 on a 1920-high screen puts the bottom edge at 1536, so a
        // 120-px button gets top margin 1416.
        lp.topMargin = Math.max(0, Math.min((int) ((1.0f - yRatio) * screen.heightPixels) - lp.height,
                screen.heightPixels - lp.height));
        mButton.setLayoutParams(lp);
        mButton.setVisibility(TextView.VISIBLE);
        // Keeps the button above views the game added to the content view later.
        mButton.bringToFront();
    }

    public void hideMoreGameButton() {
        if (mButton != null) {
            mButton.setVisibility(TextView.GONE);
        }
    }

    /** Opens the page of the studio's games; not loaded yet, it loads instead. */
    public void show() {
        // A page cannot show without a live activity.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // A tap before the list arrives starts a load and shows nothing.
        if (!isLoaded()) {
            LogUtils.D("more games not loaded yet, loading.");
            loadAd();
            return;
        }
        // At most one page at a time.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        // Copied so a reload while the page is open keeps indices in line with the names shown.
        final List<String[]> games = new ArrayList<>(mGames);
        String[] names = new String[games.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = games.get(i)[0];
        }
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.more_game_title)
                .setItems(names, (dialog, which) -> {
                    mListener.onClick();
                    GameUtils.openUrl(mActivity, games.get(which)[1]);
                })
                .setNegativeButton(R.string.more_game_close, null)
                .create();
        // onShown waits for the page to be on screen; every way out reports onClose.
        mDialog.setOnShowListener(dialog -> mListener.onShown());
        mDialog.setOnDismissListener(dialog -> mListener.onClose());
        mDialog.show();
    }

    /** Back in the game: a list that failed to load is asked for again. */
    public void onResume() {
        // Skipped while a list is held; loadAd itself skips while a request runs.
        if (!isLoaded()) {
            loadAd();
        }
    }

    /** Nothing runs in the background between requests, so there is nothing to pause. */
    public void onStop() {
    }

    /** Closes the page, removes the button and lets the activity go. */
    public void onDestroy() {
        if (mDialog != null) {
            // Listener removed first, so closing here reports no onClose to the game.
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDialog = null;
        }
        if (mButton != null && mButton.getParent() != null) {
            ((ViewGroup) mButton.getParent()).removeView(mButton);
        }
        mButton = null;
        mActivity = null;
        // An instance that is no longer bound leaves the bound one in place.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    private int dp(int value) {
        // dp to pixels at the activity's density: 96 dp at density 3 is 288 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mActivity.getResources().getDisplayMetrics());
    }
}
