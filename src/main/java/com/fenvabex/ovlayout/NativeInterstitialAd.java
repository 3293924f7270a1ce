/*
 * Shows a native ad inside a dismissible fragment, filling the views according to the data type:
 * app ads get title, description, icon and a resized image, while image ads get one full
 * background image. bindView finds the views, sizes the close button and starts two chained
 * CountDownTimers. The first keeps the close button hidden for a delay. The second then shows a
 * seconds countdown on the button and makes it clickable when it ends. Chained setters configure
 * layout, dim, outside-cancel, height and close size, and three of these survive recreation
 * through the saved Bundle.
 */
package com.fenvabex.ovlayout;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvabex.utils.ConvertUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class NativeInterstitialAd extends BaseNativeInterstitialAd {

    private static final String KEY_LAYOUT_RES = "native_inter_layout_res";
    private static final String KEY_DIM = "native_inter_dim";
    private static final String KEY_CANCEL_OUTSIDE = "native_inter_cancel_outside";

    private int mAdImageWidth;
    private int mAdImageHeight;

    private FragmentManager mFragmentManager;
    /**
     * Each of these four starts from the base class's own getter, called through super so the
     * overrides below are bypassed; the overrides then return the field, which the setters may
     * have changed.
     */
    private boolean          mIsCancelOutside = super.getCancelOutside();
    private String           mTag             = super.getFragmentTag();
    private float            mDimAmount       = super.getDimAmount();
    private int              mHeight          = super.getHeight();
    /**
     * Close button edge in dp; bindView replaces values under 10 with 20.
     */
    private int mCloseSize  = 20;

    /**
     * Returned by getLayoutRes; setLayoutRes can swap it before display.
     */
    private int mLayoutRes   = R.layout.fenvabex_layout_native_interstitial;
    private View mLayoutView = null;
    /**
     * 关闭按钮
     */
    private TextView tvClose;
    /**
     * 底图
     */
    private ImageView ivAdBg;
    /**
     * app 应用信息
     */
    private View llAdInfos;
    private TextView tvTitle;
    private TextView tvDes;
    private ImageView ivIcon;
    private ImageView ivImage;



    @Override
    public float getDimAmount() {
        return mDimAmount;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean getCancelOutside() {
        return mIsCancelOutside;
    }

    @Override
    public String getFragmentTag() {
        return mTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only layout, dim and outside-cancel are restored; height, tag and close size fall back
        // to their initial values after recreation.
        if (savedInstanceState != null) {
            mLayoutRes = savedInstanceState.getInt(KEY_LAYOUT_RES);
            mDimAmount = savedInstanceState.getFloat(KEY_DIM);
            mIsCancelOutside = savedInstanceState.getBoolean(KEY_CANCEL_OUTSIDE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_LAYOUT_RES, mLayoutRes);
        outState.putFloat(KEY_DIM, mDimAmount);
        outState.putBoolean(KEY_CANCEL_OUTSIDE, mIsCancelOutside);

        super.onSaveInstanceState(outState);
    }

    public View getLayoutView() {
        return mLayoutView;
    }

    @Override
    public void bindView(View view, NativeInterstitialData data) {
        // Kept so refreshData can pass the same root view to onAdShow.
        mLayoutView = view;
        // Target box for the app ad image: 300 x 150 dp, converted to pixels for this screen's
        // density.
        mAdImageWidth = ConvertUtils.dip2px(getActivity(), 300);
        mAdImageHeight = ConvertUtils.dip2px(getActivity(), 150);
        tvClose = view.findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ivAdBg = view.findViewById(R.id.iv_ad_bg);
        llAdInfos = view.findViewById(R.id.ll_ad_infos);
        tvTitle = view.findViewById(R.id.tv_native_title);
        tvDes = view.findViewById(R.id.tv_native_desc);
        ivIcon = view.findViewById(R.id.iv_native_icon);
        ivImage = view.findViewById(R.id.iv_ad_img);

        // 1: app ad, 2: image ad
        int adType = data.getDataType();
        // Unknown types log and return early, so no timers are created and the close button is not
        // resized.
        switch (adType) {
            case NativeAdData.TYPE_APP: {
                tvTitle.setText(data.getAdTitle());
                tvDes.setText(data.getAdDes());
                if (!TextUtils.isEmpty(data.getAdIcon())) {
                    // The callback only logs whether the icon loaded.
                    Picasso.get().load(data.getAdIcon()).into(ivIcon, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.i("native_layout", "onSuccess");
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.i("native_layout", "onError:" + e.toString());

                        }
                    });

                    Log.i("native_layout", "load icon---:" + data.getAdIcon());
                }

                if (!TextUtils.isEmpty(data.getAdImage())) {
                    // centerInside with resize scales the image to fit within the 300 x 150 dp box
                    // without cropping.
                    Picasso.get().load(data.getAdImage()).centerInside().resize(mAdImageWidth, mAdImageHeight).into(ivImage);
                    Log.i("native_layout", "load image:" + data.getAdImage());
                }

                // App ads use the info block, so the full background image is hidden.
                ivAdBg.setVisibility(View.GONE);

                Log.i("native_layout", "app ad");
                break;
            }
            case NativeAdData.TYPE_IMAGE: {
                if (!TextUtils.isEmpty(data.getAdImage())) {
                    // With no image URL, the background keeps whatever visibility the layout gave
                    // it.
                    Picasso.get().load(data.getAdImage()).into(ivAdBg);
                    ivAdBg.setVisibility(View.VISIBLE);
                }
                Log.i("native_layout", "image ad");

                break;
            }
            default:
                Log.w("native_layout", "data type error.");
                return;
        }

        // Example: setCloseBtnSize(6) ends up as 20 dp, while 12 stays 12 dp.
        if (mCloseSize < 10) {
            mCloseSize = 20;
        }
        Log.d("native_layout", "close btn size:" + mCloseSize);
        int closeSizePx = ConvertUtils.dip2px(getActivity(), mCloseSize);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(closeSizePx, closeSizePx);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // These margins are raw pixels, unlike the dp-converted button size.
        params.topMargin = 10;
        params.rightMargin = 10;
        tvClose.setLayoutParams(params);

        // Timers must exist before startCountDown, which starts the first one.
        initTimer(data.getDelayShowCount(), data.getCountDownCount());
        startCountDown();
    }

    /**
     * Re-renders the current mData into the views found in bindView, so bindView must have run
     * first; unlike bindView it also toggles the info block and reports onAdShow, and it does not
     * restart the timers.
     */
    public void refreshData() {
        int adType = mData.getDataType();
        switch (adType) {
            case NativeAdData.TYPE_APP: {
                tvTitle.setText(mData.getAdTitle());
                tvDes.setText(mData.getAdDes());
                if (!TextUtils.isEmpty(mData.getAdIcon())) {
                    Picasso.get().load(mData.getAdIcon()).into(ivIcon);
                }
                if (!TextUtils.isEmpty(mData.getAdImage())) {
                    Picasso.get().load(mData.getAdImage()).centerInside().resize(mAdImageWidth, mAdImageHeight).into(ivImage);
                }
                llAdInfos.setVisibility(View.VISIBLE);
                ivAdBg.setVisibility(View.GONE);
                break;
            }
            case NativeAdData.TYPE_IMAGE: {
                // Both loads target ivAdBg, so when an image URL is present, the image request is
                // the one that ends up in the view.
                if (!TextUtils.isEmpty(mData.getAdBackground())) {
                    Picasso.get().load(mData.getAdBackground()).into(ivAdBg);
                }
                if (!TextUtils.isEmpty(mData.getAdImage())) {
                    Picasso.get().load(mData.getAdImage()).into(ivAdBg);
                }
                ivAdBg.setVisibility(View.VISIBLE);
                llAdInfos.setVisibility(View.INVISIBLE);
                break;
            }
            default:
                Log.w("native_layout", "data type error.");
                return;
        }

        // The listener comes from the base class and may be unset.
        if (onAdLisenter != null) {
            onAdLisenter.onAdShow(mLayoutView);
        }
    }

    private CountDownTimer mCountDownTimer;
    private CountDownTimer mShowCountDownTimer;

    /**
     * The close button stays hidden while the delay timer runs; that timer's onFinish reveals it.
     */
    private void startCountDown() {
        tvClose.setVisibility(View.GONE);

        mShowCountDownTimer.start();
    }

    private void initTimer(long showDelay, long countTimer) {
        // Delay stage: its ticks do nothing, and on finish it switches the close button to a
        // non-clickable countdown look, shows it and starts the countdown stage.
        mShowCountDownTimer = new CountDownTimer(showDelay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mAdCountDownListener.onCountDownStart();
                tvClose.setVisibility(View.VISIBLE);
                mCountDownTimer.start();
            }
        };

        mCountDownTimer = new CountDownTimer(countTimer, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Truncating division: 2999 ms left shows 2.
                int seconds = (int) (millisUntilFinished / 1000);
                mAdCountDownListener.onTick(seconds);
            }

            @Override
            public void onFinish() {
                // The end of the countdown makes the close button clickable, which enables the
                // dismiss listener set in bindView.
                mAdCountDownListener.onFinish();
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The close-button timers end with the dialog's view.
        if (mShowCountDownTimer != null) {
            // Both timers are created together in initTimer, so one null check covers both.
            mShowCountDownTimer.cancel();
            mCountDownTimer.cancel();
        }
    }

    /**
     * Drives the close button through the two timer stages: number text on a countdown background,
     * then the close icon.
     */
    private AdCountDownListener mAdCountDownListener = new AdCountDownListener() {
        @Override
        public void onCountDownStart() {
            tvClose.setText("");
            tvClose.setClickable(false);
            tvClose.setBackgroundResource(R.drawable.fenvabex_native_ad_close_background);
        }

        @Override
        public void onTick(int seconds) {
            tvClose.setText(String.valueOf(seconds));
        }

        @Override
        public void onFinish() {
            tvClose.setText("");
            tvClose.setClickable(true);
            tvClose.setBackgroundResource(R.drawable.ad_close);
        }
    };

    @Override
    public int getLayoutRes() {
        return mLayoutRes;
    }

    public NativeInterstitialAd setFragmentManager(FragmentManager manager) {
        mFragmentManager = manager;
        return this;
    }

    public NativeInterstitialAd setLayoutRes(int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public NativeInterstitialAd setCancelOutside(boolean isCancel) {
        mIsCancelOutside = isCancel;
        return this;
    }

    public NativeInterstitialAd setDimAmount(float value) {
        mDimAmount = value;
        return this;
    }

    /**
     * Size in dp; values under 10 become 20 in bindView.
     */
    public NativeInterstitialAd setCloseBtnSize(int size) {
        mCloseSize = size;
        return this;
    }

    public NativeInterstitialAd setHeight(int height) {
        mHeight = height;
        return this;
    }

    /**
     * Callbacks the timers use to update the close button: once when the countdown starts, each
     * second with whole seconds left, and once at the end.
     */
    public interface AdCountDownListener {
        void onCountDownStart();

        void onTick(int seconds);

        void onFinish();
    }
}
