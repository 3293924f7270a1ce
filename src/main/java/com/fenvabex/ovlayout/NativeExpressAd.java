/*
 * Shows a caller-supplied ad view in an interstitial built on BaseNativeInterstitialAd, with a
 * close button that calls dismiss(). Chained setters set the layout, dim amount, cancel-outside
 * flag, height, close size and ad view, and the overridden getters return those values instead of
 * the base defaults. bindView receives the inflated layout, sizes the close button and puts the ad
 * view into fl_ad_container. The layout resource, dim amount and cancel-outside flag are saved to
 * the Bundle and restored from it. Other settings fall back to constructor values after
 * recreation.
 */
package com.fenvabex.ovlayout;

import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvabex.utils.ConvertUtils;

public class NativeExpressAd extends BaseNativeInterstitialAd {
    private static final String KEY_LAYOUT_RES = "native_express_layout_res";
    private static final String KEY_DIM = "native_express_dim";
    private static final String KEY_CANCEL_OUTSIDE = "native_express_cancel_outside";
    private LinearLayout flAdContainer;
    private TextView tvClose;
    private int mLayoutRes;
    private View mAdView;
    private FragmentManager mFragmentManager;
    private boolean mIsCancelOutside;
    private String mTag;
    private float mDimAmount;
    private View mLayoutView;
    private int mHeight;
    /**
     * Close button size in dp; bindView replaces values below 10 with 20.
     */
    private int mCloseSize = 20;

    public NativeExpressAd() {
        // Start from the base class defaults, which later setters may replace.
        this.mIsCancelOutside = super.getCancelOutside();
        this.mTag = super.getFragmentTag();
        this.mDimAmount = super.getDimAmount();
        this.mHeight = super.getHeight();
        this.mLayoutRes = R.layout.fenvabex_layout_native_express;
        this.mLayoutView = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only these three values come back after recreation; the ad view and close size must be
        // set again.
        if (savedInstanceState != null) {
            this.mLayoutRes = savedInstanceState.getInt(KEY_LAYOUT_RES);
            this.mDimAmount = savedInstanceState.getFloat(KEY_DIM);
            this.mIsCancelOutside = savedInstanceState.getBoolean(KEY_CANCEL_OUTSIDE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_LAYOUT_RES, this.mLayoutRes);
        outState.putFloat(KEY_DIM, this.mDimAmount);
        outState.putBoolean(KEY_CANCEL_OUTSIDE, this.mIsCancelOutside);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void bindView(View view, NativeInterstitialData data) {
        this.mLayoutView = view;
        this.flAdContainer = view.findViewById(R.id.fl_ad_container);
        tvClose = view.findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Sizes below 10, including zero and negatives, fall back to 20dp.
        if (this.mCloseSize < 10) this.mCloseSize = 20;

        Log.d("native_layout", "close btn size:" + this.mCloseSize);
        int size = ConvertUtils.dip2px(getActivity(), mCloseSize);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.RIGHT;
        // These margins are raw pixels, not converted from dp.
        layoutParams.topMargin = 10;
        layoutParams.rightMargin = 10;
        tvClose.setLayoutParams(layoutParams);
        // setAdView must be called before this runs. Removing all views first stops a second bind
        // from stacking copies, and it also detaches mAdView if it was already in this container.
        if (mAdView != null) {
            flAdContainer.removeAllViews();
            flAdContainer.addView(mAdView);
        } else {
            Log.e("native_layout", "ad view is empty, please set Adview.");
        }
    }

    /**
     * Needs bindView to have run first, since flAdContainer is set there; the listener gets the
     * whole layout root, not just the ad view.
     */
    public void refreshData() {
        if (mAdView != null) {
            flAdContainer.removeAllViews();
            flAdContainer.addView(mAdView);
        }
        if (onAdLisenter != null) {
            onAdLisenter.onAdShow(mLayoutView);
        }
    }

    @Override
    public int getLayoutRes() {
        return this.mLayoutRes;
    }

    public NativeExpressAd setFragmentManager(FragmentManager fm) {
        this.mFragmentManager = fm;
        return this;
    }

    public NativeExpressAd setLayoutRes(int resId) {
        this.mLayoutRes = resId;
        return this;
    }

    public NativeExpressAd setCancelOutside(boolean cancel) {
        this.mIsCancelOutside = cancel;
        return this;
    }

    public NativeExpressAd setAdView(View view) {
        this.mAdView = view;
        return this;
    }

    /**
     * Only valid after bindView; mAdView stays stored, so a later refreshData puts it back.
     */
    public NativeExpressAd removeAdView() {
        flAdContainer.removeAllViews();
        return this;
    }

    public NativeExpressAd setDimAmount(float dimAmount) {
        this.mDimAmount = dimAmount;
        return this;
    }

    public NativeExpressAd setCloseBtnSize(int size) {
        this.mCloseSize = size;
        return this;
    }

    public NativeExpressAd setHeight(int height) {
        this.mHeight = height;
        return this;
    }

    @Override
    public float getDimAmount() {
        return this.mDimAmount;
    }

    @Override
    public int getHeight() {
        return this.mHeight;
    }

    @Override
    public boolean getCancelOutside() {
        return this.mIsCancelOutside;
    }

    @Override
    public String getFragmentTag() {
        return this.mTag;
    }

}
