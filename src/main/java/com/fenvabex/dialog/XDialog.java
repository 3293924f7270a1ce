/*
 * Runs a dialog whose texts, buttons, listeners and optional layout id are set up through the
 * nested Builder. The Builder collects them into one XDialogController.DialogParams and hands it
 * to each new instance before it is shown. When customViewResId is zero or less, onCreateDialog
 * builds a platform AlertDialog from the params. Otherwise onCreateView inflates that layout, and
 * onViewCreated fills the views with the ids dialog_title, dialog_message, dialog_positive and
 * dialog_negative before calling the params' bind listener. Button presses, cancel and dismiss are
 * passed to the listeners in the params with this fragment as the XDialogInterface. The window is
 * kept non-focusable from onActivityCreated until onStart has hidden the navigation bar.
 */
package com.fenvabex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.fenvabex.R;
import com.fenvabex.utils.GameUtils;

public class XDialog extends DialogFragment implements XDialogInterface {

    /**
     * Set only by setDialogParams from Builder.create; every lifecycle method below reads it.
     */
    private XDialogController.DialogParams dialogParams;

    public static XDialog.Builder newBuilder(Activity activity) {
        return new XDialog.Builder(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dialogParams is set only through the Builder; an instance recreated by the framework
        // from saved state has lost its texts and listeners, so it gets empty params and closes.
        if (dialogParams == null) {
            dialogParams = new XDialogController.DialogParams(getActivity());
            dismissAllowingStateLoss();
        }
        // Taken from the params, this decides whether back and outside taps cancel the dialog.
        setCancelable(dialogParams.mCancelable);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The same test as in onCreateView decides the mode. In the native mode the default
        // onCreateView gives no view, so onViewCreated and bindDefaultView do not run.
        if (dialogParams.customViewResId <= 0) {
            return createNativeDialog();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (dialogParams.customViewResId > 0) {
            return inflater.inflate(dialogParams.customViewResId, container, false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // The default binding runs first, so an OnBindViewListener can overwrite any text or
            // click handler it set.
            bindDefaultView(view);
            if (dialogParams.mOnBindViewListener != null) {
                dialogParams.mOnBindViewListener.onBindView(view);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            // The flag set here is cleared in onStart only after hideWindowNavigationBar, so the
            // window takes focus only once that call has run.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            GameUtils.hideWindowNavigationBar(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }


    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs when the dialog is cancelled by back or an outside tap; onDismiss below is a
        // separate callback.
        if (dialogParams.mOnCancelListener != null) {
            dialogParams.mOnCancelListener.onCancel(XDialog.this);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogParams.mOnDismissListener != null) {
            dialogParams.mOnDismissListener.onDismiss(XDialog.this);
        }
    }

    /**
     * 默认使用 dialogParams 的内置 pos button 的事件
     */
    private void bindDefaultView(View view) {
        // Each view is optional. When a view is missing or its text in the params is empty, the
        // layout's own content stays. A button gets a click handler only when its text is set, and
        // pressing it does not dismiss the dialog unless the listener does so.
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView dialogMessage = view.findViewById(R.id.dialog_message);
        TextView dialogPositiveButton = view.findViewById(R.id.dialog_positive);
        TextView dialogNegativeButton = view.findViewById(R.id.dialog_negative);

        if (dialogTitle != null && !TextUtils.isEmpty(dialogParams.mTitle)) {
            dialogTitle.setText(dialogParams.mTitle);
        }

        if (dialogMessage != null && !TextUtils.isEmpty(dialogParams.mMessage)) {
            dialogMessage.setText(dialogParams.mMessage);
        }

        if (dialogPositiveButton != null && !TextUtils.isEmpty(dialogParams.mPositiveButtonText)) {
            dialogPositiveButton.setText(dialogParams.mPositiveButtonText);
            dialogPositiveButton.setOnClickListener((v) -> {
                if (dialogParams.mPositiveButtonListener != null) {
                    dialogParams.mPositiveButtonListener.onClick(XDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            });
        }

        if (dialogNegativeButton != null && !TextUtils.isEmpty(dialogParams.mNegativeButtonText)) {
            dialogNegativeButton.setText(dialogParams.mNegativeButtonText);
            dialogNegativeButton.setOnClickListener((v) -> {
                if (dialogParams.mNegativeButtonListener != null) {
                    dialogParams.mNegativeButtonListener.onClick(XDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
    }

    private Dialog createNativeDialog() {
        // All three buttons receive their text and a wrapper that calls the matching listener with
        // this fragment and the button's which value; AlertDialog buttons also close the dialog
        // after a press.
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogParams.mContext);

        builder.setTitle(dialogParams.mTitle);
        builder.setMessage(dialogParams.mMessage);

        builder.setPositiveButton(dialogParams.mPositiveButtonText, (dialog, which) -> {
            if (dialogParams.mPositiveButtonListener != null) {
                dialogParams.mPositiveButtonListener.onClick(XDialog.this, which);
            }
        });

        builder.setNegativeButton(dialogParams.mNegativeButtonText, (dialog, which) -> {
            if (dialogParams.mNegativeButtonListener != null) {
                dialogParams.mNegativeButtonListener.onClick(XDialog.this, which);
            }
        });

        builder.setNeutralButton(dialogParams.mNeutralButtonText, (dialog, which) -> {
            if (dialogParams.mNeutralButtonListener != null) {
                dialogParams.mNeutralButtonListener.onClick(XDialog.this, which);
            }
        });

        return builder.create();
    }

    private void setDialogParams(XDialogController.DialogParams dialogParams) {
        this.dialogParams = dialogParams;
    }

    public static class Builder {

        private XDialogController.DialogParams dialogParams;

        /**
         * Without setDialogTag, show() uses the tag "dialogTag".
         */
        public Builder(Activity activity) {
            dialogParams = new XDialogController.DialogParams(activity);
            dialogParams.tag = "dialogTag";
        }

        /**
         * DialogFragment.show 使用的 tag
         */
        public Builder setDialogTag(String tag) {
            dialogParams.tag = tag;
            return this;
        }

        /**
         * 自定义 DialogView 加载资源 ID
         */
        public Builder setDialogView(int resId) {
            dialogParams.customViewResId = resId;
            return this;
        }

        /**
         * 设置是否可以让点击手机上的返回按钮取消 Dialog
         */
        public Builder setCancelable(boolean cancelable) {
            dialogParams.mCancelable = cancelable;
            return this;
        }

        /**
         * 设置标题
         */
        public Builder setTitle(String title) {
            dialogParams.mTitle = title;
            return this;
        }

        /**
         * 设置消息内容
         */
        public Builder setMessage(String message) {
            dialogParams.mMessage = message;
            return this;
        }

        /**
         * Set the Dialog's positive button
         */
        public Builder setPositiveButton(CharSequence txt, XDialogInterface.OnClickListener listener) {
            dialogParams.mPositiveButtonText = txt;
            dialogParams.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * The resource-id overloads turn the text into a CharSequence right away through the
         * params' context.
         */
        public Builder setPositiveButton(@StringRes int textId, @Nullable final XDialogInterface.OnClickListener listener) {
            dialogParams.mPositiveButtonText = dialogParams.mContext.getText(textId);
            dialogParams.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set the Dialog's negative button
         */
        public Builder setNegativeButton(CharSequence txt, XDialogInterface.OnClickListener listener) {
            dialogParams.mNegativeButtonText = txt;
            dialogParams.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId, @Nullable final XDialogInterface.OnClickListener listener) {
            dialogParams.mNegativeButtonText = dialogParams.mContext.getText(textId);
            dialogParams.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Set the Dialog's neutral button
         */
        public Builder setNeutralButton(CharSequence txt, XDialogInterface.OnClickListener listener) {
            dialogParams.mNeutralButtonText = txt;
            dialogParams.mNeutralButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(@StringRes int textId, @Nullable XDialogInterface.OnClickListener listener) {
            dialogParams.mNeutralButtonText = dialogParams.mContext.getText(textId);
            dialogParams.mNeutralButtonListener = listener;
            return this;
        }

        /**
         * Every call makes a new XDialog that shares this same params object, so later Builder
         * changes also reach dialogs created earlier.
         */
        public XDialog create() {
            XDialog dialog = new XDialog();
            dialog.setDialogParams(dialogParams);
            return dialog;
        }

        /**
         * Shows through the fragmentManager held in the params; none of the Builder's methods sets
         * it.
         */
        public XDialog show() {
            XDialog dialog = create();
            dialog.show(dialogParams.fragmentManager, dialogParams.tag);
            return dialog;
        }
    }
}
