package com.fenvabex.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvabex.R;
import com.fenvabex.modules.ModuleProvider;

/**
 * Places ads over the game: in MainModule's SDK frame (the RelativeLayout R.id.sdk_frame that it
 * lays over the game view) of the current activity.
 */
public class AdsUtils {

    /** The SDK frame of the game's activity, null before MainModule made it. */
    public static RelativeLayout getSDKViewFrame() {
        Activity activity = ModuleProvider.get().getActivity();
        // findViewById also gives null when this activity holds no sdk_frame.
        return activity == null ? null : activity.findViewById(R.id.sdk_frame);
    }

    /**
     * Centres the view (a child of the SDK frame) horizontally at the top when position is "top"
     * (any case), else at the bottom.
     */
    public static void changeBannerTopOrBottomAlign(String position, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Existing RelativeLayout params are kept with their margins and other rules; any other
        // kind is replaced by wrap-content params.
        RelativeLayout.LayoutParams lp = params instanceof RelativeLayout.LayoutParams
                ? (RelativeLayout.LayoutParams) params
                : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Null or blank means bottom; " Top " with spaces still means top.
        boolean top = "top".equalsIgnoreCase(position == null ? "" : position.trim());
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Without this, a view moved from top to bottom keeps its old rule, and both rules
        // together pin it to both edges.
        lp.removeRule(top ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
        view.setLayoutParams(lp);
    }
}
