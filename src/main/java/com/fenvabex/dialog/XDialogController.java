/*
 * Keeps one mutable set of dialog settings that a builder fills field by field and the dialog
 * reads back. Only the activity and its framework fragment manager are fixed when it is built.
 */
package com.fenvabex.dialog;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Holds what an {@link XDialog.Builder} collects for the dialog it shows.
 */
public class XDialogController {

    public static class DialogParams {
        public final Activity mContext;
        public final FragmentManager fragmentManager;
        public String tag;
        public int customViewResId;
        /**
         * Starts as true. Every other unset field stays null or zero, so a dialog has no title,
         * message, buttons or listeners unless the builder sets them.
         */
        public boolean mCancelable = true;
        public String mTitle;
        public String mMessage;
        public CharSequence mPositiveButtonText;
        public XDialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public XDialogInterface.OnClickListener mNegativeButtonListener;
        public CharSequence mNeutralButtonText;
        public XDialogInterface.OnClickListener mNeutralButtonListener;
        public XDialogInterface.OnBindViewListener mOnBindViewListener;
        public XDialogInterface.OnCancelListener mOnCancelListener;
        public XDialogInterface.OnDismissListener mOnDismissListener;

        public DialogParams(Activity activity) {
            mContext = activity;
            // Read once here from the activity passed in, so the params carry that activity's
            // framework fragment manager from then on.
            fragmentManager = activity.getFragmentManager();
        }
    }
}
