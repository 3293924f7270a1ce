package com.fenvabex.dialog;

import android.app.FragmentManager;

/**
 * Gift code entry (message 108): the code is checked against the studio server; the listener
 * hears 1 while checking, 2 when done (result shown), 3 when cancelled.
 */
public class GiftCodeDialogFragment extends BaseDialogFragment {

    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_CANCELLED = 3;

    public static void show(FragmentManager fragmentManager, OnStatusListener listener) {
    }

    public interface OnStatusListener {
        void onStatus(int status);
    }
}
