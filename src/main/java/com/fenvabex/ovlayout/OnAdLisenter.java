/*
 * Callbacks an ad view uses to report showing, closing and clicks.
 */
package com.fenvabex.ovlayout;

import android.view.View;

public interface OnAdLisenter {

    void onAdShow(View contentView);

    void onAdClose();

    void onAdClick(View contentView);
}
