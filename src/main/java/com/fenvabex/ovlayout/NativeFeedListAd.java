/*
 * Lays out a feed-style native ad with an image, title, description and button, and places it
 * inside a container at a spot given by a "|||"-separated string of rates. The constructor
 * inflates the layout into either the caller's view or a new FrameLayout, and it schedules a read
 * of the container's width. data() stores the ad, then show() fills the views, computes size and
 * margins and adds the ad view to the container, notifying onAdShow. dismiss() removes the ad view
 * and reports onAdClose, and a click anywhere on the ad view goes to onAdClick.
 */
package com.fenvabex.ovlayout;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvabex.utils.LogUtils;
import com.squareup.picasso.Picasso;

public class NativeFeedListAd {
    private ViewGroup mContainer, mFeedListView;
    private ImageView mAdImage;
    private TextView mTitle, mDescText, mDownloadText;
    private LinearLayout mAdContainer;
    /**
     * Stays 0 until the posted runnable runs after layout; show() reads the width directly if it
     * is still 0.
     */
    private int frameWidth = 0;
    private Activity mActivity;
    private OnAdLisenter onAdLisenter;
    private int mLayoutRes = R.layout.fenvabex_layout_native_feed_list;
    private NativeAdData mData = null;

    public NativeFeedListAd(Activity activity, ViewGroup container, ViewGroup feedListView, OnAdLisenter onAdLisenter) {
        this.mActivity = activity;
        this.mContainer = container;
        this.mFeedListView = feedListView;
        this.onAdLisenter = onAdLisenter;
        initView();
    }

    public NativeFeedListAd(Activity activity, ViewGroup container, OnAdLisenter onAdLisenter) {
        this.mActivity = activity;
        this.mContainer = container;
        this.onAdLisenter = onAdLisenter;
        initView();
    }

    private void initView() {
        // Posted so the width is read after the container has been measured; getWidth returns 0
        // before layout.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                frameWidth = mContainer.getWidth();
            }
        });
        if (mFeedListView != null) {
            Log.d("native_layout", "this is oppo feedlist");//oppo流量位
        } else {
            mFeedListView = new FrameLayout(mActivity);
        }
        // With attachToRoot true the call returns mFeedListView itself, so the lookups below
        // search the whole ad view.
        View inflate = LayoutInflater.from(mActivity).inflate(mLayoutRes, mFeedListView, true);
        mAdImage = inflate.findViewById(R.id.iv_ad_img);
        mAdContainer = inflate.findViewById(R.id.ad_container);
        mTitle = inflate.findViewById(R.id.tv_title);
        mDescText = inflate.findViewById(R.id.tv_desc);
        mDownloadText = inflate.findViewById(R.id.btn_down);
        mFeedListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdLisenter != null)
                    onAdLisenter.onAdClick(mFeedListView);
            }
        });
    }

    public View getDownButton() {
        return mDownloadText;
    }

    public NativeFeedListAd data(NativeAdData data) {
        this.mData = data;
        return this;
    }

    public void show(String flItem) {
        if (mData == null) {
            Log.w("native_layout", "data is null,call show must after set data.");
            return;
        }
        if (mFeedListView.getParent() != null) {
            mContainer.removeView(mFeedListView);//已有父布局时先移除，避免重复添加
        }
        String adImage = mData.getAdImage();
        String adIcon = mData.getAdIcon();
        String adTitle = mData.getAdTitle();
        String adDes = mData.getAdDes();
        String btnText = mData.getBtnText();

        mTitle.setText(adTitle);
        mDescText.setText(adDes);
        // A fixed fallback label is used when the button text is empty.
        mDownloadText.setText(TextUtils.isEmpty(btnText) ? "查看广告" : btnText);

        // The icon stands in for a missing image; if both are empty the image view is left
        // unchanged.
        if (TextUtils.isEmpty(adImage)) {
            LogUtils.D("image path is empty");
            adImage = adIcon;
        }

        if (!TextUtils.isEmpty(adImage)) {
            Picasso.get().load(adImage).fit().into(mAdImage);
        }

        DisplayMetrics dm = getScreenMetrics(mActivity);
        // flItem needs at least four numbers: left rate, bottom rate, width and height. Fewer
        // fields throw ArrayIndexOutOfBoundsException and non-numbers throw NumberFormatException.
        String[] params = flItem.split("\\|\\|\\|");
        float marginLeftRate = Float.valueOf(params[0]);
        float marginbottomRate, widthRate, heightRate;
        marginbottomRate = Float.valueOf(params[1]);
        widthRate = Float.valueOf(params[2]);
        heightRate = Float.valueOf(params[3]);

        // Worked example: 300.6 becomes 301, while 300.5 becomes 300.9 and truncates to 300.
        int layoutWidth = (int) (widthRate + 0.4); //四舍五入
        int layoutHeight = (int) (heightRate + 0.4); //四舍五入
        if (frameWidth == 0) {
            frameWidth = mContainer.getWidth();
        }
        // The rate marks the ad's horizontal center. With frameWidth 1080, rate 0.5 and width 600
        // the margin is 540 - 300 = 240. The bottom uses screen height: 1920 × 0.2 - 200/2 = 284.
        float layoutMarginLeft = frameWidth * marginLeftRate - layoutWidth / 2f;
        float layoutMarginBottom = (dm.heightPixels * marginbottomRate - layoutHeight / 2f);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // ALIGN_PARENT_START is added alongside LEFT on API 17 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins((int) layoutMarginLeft, 0, 0, (int) layoutMarginBottom);
        mFeedListView.setLayoutParams(layoutParams);

        // The alignment rules and margins take effect only when mContainer is a RelativeLayout.
        mContainer.addView(mFeedListView);
        if (onAdLisenter != null) {
            onAdLisenter.onAdShow(mFeedListView);//触发界面显示事件
        }
    }

    private DisplayMetrics getScreenMetrics(Activity context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Requires data() first, because mData is not null-checked. The fallback here is the logo
     * rather than the icon, and the view is neither moved nor re-added.
     */
    public void refreshData() {
        Log.d("native_layout", "refresh feed list");
        String adIcon = mData.getAdLogo();
        String adImage = mData.getAdImage();
        String adTitle = mData.getAdTitle();
        String adDes = mData.getAdDes();
        String btnText = mData.getBtnText();
        mTitle.setText(adTitle);
        mDescText.setText(adDes);
        mDownloadText.setText(TextUtils.isEmpty(btnText) ? "查看广告" : btnText);

        if (TextUtils.isEmpty(adImage)) {
            Log.w("native_layout", "image path is empty");
            adImage = adIcon;
        }
        if (!TextUtils.isEmpty(adImage)) {
            Picasso.get().load(adImage).fit().into(mAdImage);
        }
        if (onAdLisenter != null) {
            onAdLisenter.onAdShow(mFeedListView);
        }
    }

    public void dismiss() {
        // Acts only while the ad view is a child of the container, so repeated calls report the
        // close once.
        if (mContainer.indexOfChild(mFeedListView) != -1) {
            mContainer.removeView(mFeedListView);
            Log.d("native_layout", "close feed list");
            if (onAdLisenter != null) {
                onAdLisenter.onAdClose();
            }
        }
    }

}
