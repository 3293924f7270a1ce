/*
 * Converts dp to pixels using the screen's density.
 */
package com.fenvabex.utils;

import android.content.Context;

/**
 * Unit conversions.
 */
public class ConvertUtils {

    /** dp to px, rounded. */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * density + 0.5f);
    }
}
