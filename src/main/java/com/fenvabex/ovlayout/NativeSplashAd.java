/*
 * Shows a full-screen native splash ad inside a given container and hides it when the user taps
 * skip or a countdown ends. The constructor inflates the layout hidden and adds it to the
 * container. data() stores the ad and applies two drawables looked up by name, and it must run
 * before show(). show() fills the views, makes the splash visible, reports onAdShow and starts a
 * timer whose ticks update the skip label. Either path to hide() reports onAdClose, and a skip
 * flag stops the still-running timer from hiding again.
 */
package com.fenvabex.ovlayout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Locale;

public class NativeSplashAd {

    private int layoutId = R.layout.fenvabex_layout_native_splash;
    private static final String SKIP_TXT = "跳过 %d";

    /**
     * Static, so a duration set by one instance stays in effect for later instances that pass 1000
     * ms or less.
     */
    private static long SKIP_TIME      = 5 * 1000;
    private        boolean         isSkip         = false;
    private        Activity        mActivity;
    private        ViewGroup       mContainer;
    private        NativeAdData    mData          = null;
    private        CountDownTimer  mCountDownTimer;
    private        View            splashView;
    private        ImageView       ivIcon;
    private        TextView        tvTitle;
    private        TextView        tvDes;

    private TextView btnText;

    private TextView  tvSkip;
    private ImageView ivImage;
    private View      contentContainer;
    private OnAdLisenter lisenter;

    public NativeSplashAd(Activity activity, ViewGroup container, long duration, OnAdLisenter lisenter) {
        mActivity = activity;
        mContainer = container;
        this.lisenter = lisenter;
        // Example: 3000 sets a 3 s countdown; 800 keeps the current value, which is 5000 ms unless
        // changed.
        if (duration > 1000) {
            SKIP_TIME = duration;
        }
        initView();
    }

    public View getButView() {
        return btnText;
    }

    private void initView() {
        // Inflated without a parent so that addView below attaches it; it stays hidden until
        // show().
        splashView = LayoutInflater.from(mActivity).inflate(layoutId, null, false);
        ivIcon = splashView.findViewById(R.id.iv_native_icon);
        tvTitle = splashView.findViewById(R.id.tv_native_title);
        tvDes = splashView.findViewById(R.id.tv_native_desc);
        btnText = splashView.findViewById(R.id.tv_native_click);
        tvSkip = splashView.findViewById(R.id.tv_skip);
        ivImage = splashView.findViewById(R.id.iv_ad_image);
        contentContainer = splashView.findViewById(R.id.con_native_content_container);
        splashView.setVisibility(View.GONE);



        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag stops the running timer from updating the label or calling hide() a
                // second time.
                isSkip = true;
                hide();
            }
        });

        mContainer.addView(splashView);
    }

    private void initTimer(long duration) {
        mCountDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isSkip) {
                    return;
                }

                int seconds = (int) (millisUntilFinished / 1000);
                // The label shows whole seconds left, e.g. 4200 ms gives 4; Locale.CHINA fixes the
                // number formatting.
                tvSkip.setText(String.format(Locale.CHINA, SKIP_TXT, seconds));
            }

            @Override
            public void onFinish() {
                if (isSkip) {
                    return;
                }

                hide();
            }
        };
        mCountDownTimer.start();
    }

    public NativeSplashAd data(NativeAdData data) {
        mData = data;
        // Drawables are found by name in the app's own package, so the host app must provide them;
        // getIdentifier returns 0 when one is missing, and that throws here.
        int bgRes = findResIDByName(mActivity, "bg_full_screen_background", "drawable");
        if (bgRes == 0) {
            throw new Resources.NotFoundException("native res not found , please check!");
        }
        int contentBgRes = findResIDByName(mActivity, "bg_full_screen_frame", "drawable");
        if (contentBgRes == 0) {
            throw new Resources.NotFoundException("native res not found , please check!");
        }
        splashView.setBackgroundResource(bgRes);
        contentContainer.setBackgroundResource(contentBgRes);
        return this;
    }

    private int findResIDByName(Context context, String name, String type) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(name, type, packageName);
    }

    public void show() {
        // Without data() nothing is shown and no timer starts.
        if (mData == null) {
            Log.w("native_layout", "data empty.call show must after set data");
            return;
        }

        // Empty fields leave the layout's existing text or image in place.
        if (!TextUtils.isEmpty(mData.getAdIcon())) {
            Picasso.get().load(mData.getAdIcon()).into(ivIcon);
        }
        if (!TextUtils.isEmpty(mData.getAdTitle())) {
            tvTitle.setText(mData.getAdTitle());
        }

        if (!TextUtils.isEmpty(mData.getAdDes())) {
            tvDes.setText(mData.getAdDes());
        }

        if (!TextUtils.isEmpty(mData.getBtnText())) {
            btnText.setText(mData.getBtnText());
        }


        splashView.setVisibility(View.VISIBLE);
        lisenter.onAdShow(mContainer);
        // Each show() cancels an earlier timer and starts a new one, which counts until a new skip.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Reset before the new timer so that its ticks are not ignored.
        isSkip = false;
        initTimer(SKIP_TIME);
    }

    /**
     * Reached from skip or timer end; it hides the view but keeps it in the container.
     */
    private void hide() {
        splashView.setVisibility(View.GONE);
        lisenter.onAdClose();
    }
}
