/*
 * Builds a banner ad view, places it inside the caller's container and keeps that container hidden
 * until the banner is shown. The constructor inflates the layout, picks a height and attaches the
 * banner, either directly or through an optional ad container, inside a new RelativeLayout. data()
 * must run before show(): it sets the nine-patch background and fills the icon and text views.
 * show() or refreshData() then makes the container visible and passes the banner view to the
 * listener's onAdShow, and hide() makes it gone again.
 */
package com.fenvabex.ovlayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.squareup.picasso.Picasso;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NativeBannerAd {
    private int mLayoutRes;
    private OnAdLisenter lisenter;
    private View bannerView;
    private NativeAdData mData;
    private Activity mActivity;
    private ViewGroup mContainer;
    /**
     * Optional wrapper around the banner; it is null when the three-argument constructor is used,
     * and show() checks it to decide whose layout params to change.
     */
    private ViewGroup mAdContainer;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mDesc;
    private TextView mBtnText;
    private TextView tvClose;
    private TextView mTag;

    public NativeBannerAd(Activity activity, ViewGroup container, ViewGroup adview, OnAdLisenter onAdLisenter) {
        this.mLayoutRes = R.layout.fenvabex_layout_family_native_banner;
        this.mActivity = activity;
        this.mContainer = container;
        this.mAdContainer = adview;
        this.lisenter = onAdLisenter;
        initView(activity);
    }

    /**
     * Leaves mAdContainer null, so the banner goes straight into the RelativeLayout and show()
     * positions the banner view itself.
     */
    public NativeBannerAd(Activity activity, ViewGroup container, OnAdLisenter onAdLisenter) {
        this.mLayoutRes = R.layout.fenvabex_layout_family_native_banner;
        this.mActivity = activity;
        this.mContainer = container;
        this.lisenter = onAdLisenter;
        initView(activity);
    }

    private void initView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        boolean is_hcg = MetaDataUtils.getBooleanValue("hcg_project");
        String game_orientation = MetaDataUtils.getStringValue("game_orientation");
        // A missing game_orientation value counts as not portrait.
        boolean is_portrait = "portrait".equals(game_orientation) || "sensorPortrait".equals(game_orientation);
        int height = ConvertUtils.dip2px(activity, 55);
        // The taller hcg layout is used only when both metadata checks pass: 82dp instead of 55dp.
        if (is_hcg && is_portrait) {
            mLayoutRes = R.layout.fenvabex_layout_hcg_native_banner;
            Log.e("native_layout", "use hcg native banner");
            height = ConvertUtils.dip2px(activity, 82);
        }
        // Inflated with no root, so the layout params set below are the only ones the banner gets.
        bannerView = inflater.inflate(mLayoutRes, null, false);

        mIcon = bannerView.findViewById(R.id.im_native_icon);
        mTitle = bannerView.findViewById(R.id.tv_native_title);
        mDesc = bannerView.findViewById(R.id.tv_native_desc);
        mBtnText = bannerView.findViewById(R.id.tv_native_click);
        tvClose = bannerView.findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only reports to the listener; hiding the banner is left to the
                // listener, for example by calling hide().
                lisenter.onAdClose();
            }
        });
        mTag = bannerView.findViewById(R.id.tv_tag);
        mTag.setText(R.string.ov_native_tag);

        bannerView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        bannerView.setLayoutParams(params);

        RelativeLayout relativeLayout = new RelativeLayout(activity);
        if (mAdContainer != null) {
            // The same params object goes to both the ad container and the banner, so both get
            // full width and the chosen height.
            mAdContainer.setLayoutParams(params);
            mAdContainer.addView(bannerView);
            relativeLayout.addView(mAdContainer);
        } else {
            relativeLayout.addView(bannerView);
        }

        mContainer.addView(relativeLayout);
        // The banner starts hidden; it appears only after show() or refreshData().
        mContainer.setVisibility(View.GONE);
    }

    private NinePatchDrawable res2NinePatchDrawable(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return res2NinePatchDrawable(context, id);
    }

    private NinePatchDrawable res2NinePatchDrawable(Context context, int drawableId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        byte[] chunk = bitmap.getNinePatchChunk();

        // A bitmap without a valid nine-patch chunk yields null, and data() turns that into an
        // exception.
        if (NinePatch.isNinePatchChunk(chunk)) {
            Rect rect = new Rect();
            readPaddingFromChunk(chunk, rect);
            // The padding read from the chunk becomes the drawable's padding, so the banner's
            // content stays inside the image's content area.
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, rect, null);
        } else {
            return null;
        }
    }

    /**
     * Reads the padding as four ints (native byte order) at offsets 12, 16, 20 and 24 of the chunk,
     * in the order left, right, top, bottom.
     */
    private void readPaddingFromChunk(byte[] chunk, Rect rect) {
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        rect.left = buffer.getInt(12);
        rect.right = buffer.getInt(16);
        rect.top = buffer.getInt(20);
        rect.bottom = buffer.getInt(24);
    }

    public NativeBannerAd data(NativeAdData data) {
        this.mData = data;
        // The bg_banner_background drawable is required; without it data() throws
        // IllegalArgumentException and mData is already replaced.
        NinePatchDrawable drawable = res2NinePatchDrawable(mActivity, "bg_banner_background", "drawable");
        if (drawable != null)
            bannerView.setBackground(drawable);
        else
            throw new IllegalArgumentException("native res not found , please check!");

        // An empty field leaves the view as the layout defined it; the icon is loaded through
        // Picasso.
        if (!TextUtils.isEmpty(mData.getAdIcon()))
            Picasso.get().load(mData.getAdIcon()).into(mIcon);
        if (!TextUtils.isEmpty(mData.getAdTitle()))
            mTitle.setText(mData.getAdTitle());
        if (!TextUtils.isEmpty(mData.getAdDes()))
            mDesc.setText(mData.getAdDes());
        if (!TextUtils.isEmpty(mData.getBtnText()))
            mBtnText.setText(mData.getBtnText());
        return this;
    }

    public NativeBannerAd hideCloseButton() {
        tvClose.setVisibility(View.GONE);
        return this;
    }

    /**
     * When isDp is false the size goes through dip2px; when true it is used unchanged as pixels.
     * Either way a 5dp top and left margin is added and the button is aligned to the parent's
     * right edge, replacing its earlier params.
     */
    public NativeBannerAd closeButtonSize(int size, boolean isDp) {
        if (!isDp) {
            size = ConvertUtils.dip2px(mActivity, size);
        }
        int margin = ConvertUtils.dip2px(mActivity, 5);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.topMargin = margin;
        params.leftMargin = margin;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvClose.setLayoutParams(params);
        return this;
    }

    /**
     * Unlike show(), this does not check mData and does not change position; it just reveals the
     * container and reports the show again.
     */
    public void refreshData() {
        mContainer.setVisibility(View.VISIBLE);
        bannerView.requestLayout();
        lisenter.onAdShow(bannerView);
    }

    public void hide() {
        mContainer.setVisibility(View.GONE);
    }

    public boolean isShown() {
        // Also false when an ancestor of the container is hidden, because View.isShown checks the
        // whole parent chain.
        return mContainer == null ? false : mContainer.isShown();
    }

    public int getHeight() {
        return mContainer.getHeight();
    }

    public void show(boolean isTopBanner) {
        // data() must have been called first; otherwise nothing changes and no show is reported.
        if (mData == null) {
            Log.w("native_layout", "data is null, call show must after set data.");
            return;
        }
        RelativeLayout.LayoutParams lp;
        // With an ad container, the outer container's own params are changed, so its parent must
        // use RelativeLayout.LayoutParams or this cast fails.
        if (mAdContainer != null)
            lp = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
        else
            lp = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();

        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (isTopBanner) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Clearing the opposite rule with 0 lets later calls switch between top and bottom
            // without leaving both alignments set.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        }
        // Layout is requested on the same view whose params were changed, so the new rules take
        // effect.
        if (mAdContainer != null)
            mContainer.requestLayout();
        else
            bannerView.requestLayout();

        mContainer.setVisibility(View.VISIBLE);
        lisenter.onAdShow(bannerView);
        Log.d("native_layout", "show banner." + isTopBanner);

    }
}
