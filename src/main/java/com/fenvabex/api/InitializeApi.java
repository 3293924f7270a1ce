/*
 * Each request is a POST through StudioApi with the appInfo body, and its answer arrives later
 * through a StudioApi.Answer. A failed request or an unparsable answer is only logged by Answer's
 * default onFailure. The first two requests store one string each in a public field. checkUpdate
 * opens a dialog only when the server's version is strictly newer than the installed one.
 */
package com.fenvabex.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.fenvabex.R;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.GameUtils;

import org.json.JSONObject;

/**
 * The studio server's start-up answers: review status (message 151), praise-rewarded parameter
 * (148) and the update check, which offers the newer version's store page in a dialog.
 */
public class InitializeApi {

    /**
     * Both fields stay "" until an answer arrives. optString also returns "" when the key is
     * absent, so an empty value cannot be told apart from no answer.
     */
    public String reviewStatus = "";
    public String praiseRewardedParam = "";

    public void requestReviewStatus() {
        StudioApi.post("reviewStatus", "/v1/review-status", StudioApi.appInfo(), new StudioApi.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                reviewStatus = answer.optString("reviewStatus");
            }
        });
    }

    public void requestPraiseRewardedParam() {
        StudioApi.post("praiseRewardedParam", "/v1/praise-rewarded", StudioApi.appInfo(), new StudioApi.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                praiseRewardedParam = answer.optString("praiseRewardedParam");
            }
        });
    }

    public void checkUpdate() {
        StudioApi.post("checkUpdate", "/v1/app-version", StudioApi.appInfo(), new StudioApi.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                String latest = answer.optString("versionName");
                // This is null when the package lookup in MyApplication failed. compareVersions
                // treats null as empty, so any server version with a nonzero part then counts as
                // newer.
                String currentVersion = ModuleProvider.get().application.versionName;
                if (compareVersions(latest, currentVersion) > 0) {
                    showUpdateDialog(latest, answer.optString("storeUrl"));
                }
            }
        });
    }

    private static void showUpdateDialog(String versionName, final String storeUrl) {
        final Activity activity = ModuleProvider.get().activity;
        // The dialog needs a live activity, so it is skipped silently when there is no activity,
        // when the activity is finishing, or when there is no store URL.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(storeUrl)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.studio_update_title)
                .setMessage(activity.getString(R.string.studio_update_message, versionName))
                .setPositiveButton(R.string.studio_update_now, (dialog, which) -> GameUtils.openUrl(activity, storeUrl))
                .setNegativeButton(R.string.studio_update_later, null)
                .show();
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = TextUtils.isEmpty(a) ? new String[0] : a.split("\\.");
        String[] right = TextUtils.isEmpty(b) ? new String[0] : b.split("\\.");
        // The loop runs to the longer length and part gives 0 beyond an array's end, so "1.2"
        // equals "1.2.0".
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            // For "1.10" against "1.9", the second parts give 10 against 9, so the result is 1.
            int difference = Integer.compare(part(left, i), part(right, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            // Everything from the first non-digit onward is dropped: "3-beta" gives 3. "rc1"
            // becomes "", parseInt throws, and the part counts as 0.
            return Integer.parseInt(parts[index].replaceAll("\\D.*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
