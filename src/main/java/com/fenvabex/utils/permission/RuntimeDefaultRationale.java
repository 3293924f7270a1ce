/*
 * Shows a modal dialog naming the requested permissions and passes the user's choice to the
 * executor: continue calls execute, cancel calls cancel. With no Activity to host a dialog, it
 * skips the explanation and asks at once.
 */
package com.fenvabex.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.fenvabex.R;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.GameUtils;

import java.util.List;

/**
 * The default explanation dialog: names the permissions; "continue" asks for them, "cancel" ends
 * the request as denied.
 */
public class RuntimeDefaultRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // An AlertDialog needs an Activity context, so any other context falls back to the
        // activity ModuleProvider holds.
        Context dialogContext = context instanceof Activity ? context : ModuleProvider.get().activity;
        if (dialogContext == null) {
            executor.execute();
            return;
        }
        // Puts one readable permission name on each line of the message.
        String names = TextUtils.join("\n", Permission.transformText(dialogContext, permissions));
        // Not cancelable, so back or an outside tap cannot close it without one of the executor
        // calls.
        Dialog dialog = new AlertDialog.Builder(dialogContext)
                .setCancelable(false)
                .setTitle(R.string.dialog_rationale_title)
                .setMessage(dialogContext.getString(R.string.dialog_rationale_msg, names))
                .setPositiveButton(R.string.dialog_button_continue, (d, which) -> executor.execute())
                .setNegativeButton(R.string.dialog_button_cancel, (d, which) -> executor.cancel())
                .show();
        GameUtils.hideWindowNavigationBar(dialog.getWindow());
    }
}
