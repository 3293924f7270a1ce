package com.fenvabex.dialog;

import android.view.View;

/**
 * A dialog shown by {@link XDialog}, as its listeners see it.
 */
public interface XDialogInterface {

    void dismiss();

    interface OnClickListener {
        /**
         * which names the clicked button; its values come from the dialog that calls.
         */
        void onClick(XDialogInterface dialog, int which);
    }

    interface OnCancelListener {
        void onCancel(XDialogInterface dialog);
    }

    interface OnDismissListener {
        void onDismiss(XDialogInterface dialog);
    }

    /** Called with the custom view once it is created, to fill it. */
    interface OnBindViewListener {
        void onBindView(View view);
    }
}
