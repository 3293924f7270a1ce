/*
 * Runs the gift code entry. The view wires a redeem button and a cancel button. Redeem sends the
 * trimmed code with the app info to the studio server. The answer and a failure both end in
 * finish, which clears the checking flag, reports the done status and shows a toast. The checking
 * flag that redeem and finish share keeps one request in flight at a time.
 */
package com.fenvabex.dialog;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvabex.R;
import com.fenvabex.api.StudioApi;
import com.fenvabex.modules.ModuleProvider;

import org.json.JSONObject;

/**
 * Gift code entry (message 108): an empty code is refused with a message; a code is checked
 * against the studio server. The listener hears 1 while checking, 2 when the answer came (the
 * result is shown; a redeemed code closes the entry), 3 when the user cancels.
 */
public class GiftCodeDialogFragment extends BaseDialogFragment {

    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_CANCELLED = 3;

    /**
     * Set only by show. A fragment the system recreates has a null listener, and notifyStatus then
     * reports nothing.
     */
    private OnStatusListener listener;
    /**
     * True from sending a code until its answer or failure arrives. Taps on redeem in between are
     * ignored by the guard in redeem.
     */
    private boolean checking;

    public static void show(FragmentManager fragmentManager, OnStatusListener listener) {
        GiftCodeDialogFragment dialogFragment = new GiftCodeDialogFragment();
        dialogFragment.listener = listener;
        dialogFragment.show(fragmentManager, "gift_code");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_api_dialog_gift_code, container, false);
        final EditText codeView = view.findViewById(R.id.et_gift_code);
        view.findViewById(R.id.btn_gift_code_redeem).setOnClickListener(v -> redeem(codeView.getText().toString().trim()));
        view.findViewById(R.id.btn_gift_code_cancel).setOnClickListener(v -> {
            // Dismissing does not cancel the dialog, so onCancel does not run after this and the
            // cancelled status is reported once.
            notifyStatus(STATUS_CANCELLED);
            dismiss();
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyStatus(STATUS_CANCELLED);
    }

    private void redeem(String code) {
        if (checking) {
            return;
        }
        if (code.isEmpty()) {
            toast(ModuleProvider.get().application.getString(R.string.studio_gift_code_empty));
            return;
        }
        // Set before the request goes out, so taps while waiting hit the guard above.
        checking = true;
        notifyStatus(STATUS_CHECKING);
        JSONObject body = StudioApi.appInfo();
        try {
            body.put("code", code);
        } catch (Exception e) {
            // a string value is always accepted
        }
        StudioApi.post("giftCode", "/v1/gift-code", body, new StudioApi.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                Context context = ModuleProvider.get().application;
                // A redeemed answer wins. Otherwise a reason of "used" picks the used-code
                // message, and anything else, including a missing reason, picks the invalid
                // message.
                if (answer.optBoolean("redeemed")) {
                    finish(true, context.getString(R.string.studio_gift_code_success, answer.optString("reward")));
                } else if ("used".equals(answer.optString("reason"))) {
                    finish(false, context.getString(R.string.studio_gift_code_used));
                } else {
                    finish(false, context.getString(R.string.studio_gift_code_invalid));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The base failure handling runs first. Then finish still clears checking and
                // gives the user a message.
                super.onFailure(throwable);
                finish(false, ModuleProvider.get().application.getString(R.string.studio_gift_code_failed));
            }
        });
    }

    private void finish(boolean redeemed, String result) {
        checking = false;
        notifyStatus(STATUS_DONE);
        toast(result);
        // isAdded skips the dismiss when the fragment is already gone. dismissAllowingStateLoss
        // also works when the activity has saved its state while the request ran.
        if (redeemed && isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    private void notifyStatus(int status) {
        if (listener != null) {
            listener.onStatus(status);
        }
    }

    /**
     * Uses the application context, so the toast still shows after the dialog has closed.
     */
    private static void toast(String text) {
        Toast.makeText(ModuleProvider.get().application, text, Toast.LENGTH_LONG).show();
    }

    public interface OnStatusListener {
        void onStatus(int status);
    }
}
