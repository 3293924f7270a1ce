/*
 * Robolectric tests of the consent screen. Each launch builds PrivacyPolicyActivity; the test then
 * reads the status stored under "privacy_policy_status", resolves the next started intent to an
 * activity name, and checks whether the screen finishes. Agreeing stores 1 and opens
 * VIVOSplashActivity, while refusing stores 2 and opens nothing. A stored 1, or the manifest flag
 * privacy_policy_disabled, skips the screen at launch.
 */
package com.fenvabex.privacypolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fenvabex.ads.vivo.VIVOSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private int storedState() {
        // -1 means no status has been stored yet.
        return context.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).getInt("privacy_policy_status", -1);
    }

    /** The activity that the started intent opens (the splash screen's action resolves to it). */
    private String started(PrivacyPolicyActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return context.getPackageManager().resolveActivity(next, 0).activityInfo.name;
    }

    private ActivityController<PrivacyPolicyActivity> launch() {
        return Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
    }

    @Test
    public void firstLaunchShowsBothLinksAndAgreeStartsTheGame() {
        PrivacyPolicyActivity activity = launch().get();
        TextView text = activity.findViewById(R.id.tv_url_content);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // There is one clickable span per linked title; each title with its brackets is six chars,
        // at 6..12 and 12..18.
        assertEquals(2, links.length);
        assertEquals("《隐私政策》", text.getText().subSequence(6, 12).toString());
        assertEquals("《用户协议》", text.getText().subSequence(12, 18).toString());

        activity.findViewById(R.id.tv_ok).performClick();

        assertEquals(1, storedState());
        assertEquals(VIVOSplashActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeStoresDenialAndClosesWithoutTheGame() {
        PrivacyPolicyActivity activity = launch().get();
        activity.findViewById(R.id.tv_no).performClick();
        assertEquals(2, storedState());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchSkipsTheScreenUntilConsentIsRevoked() {
        // Status 1 skips the screen straight to the splash, while status 0 shows it again and
        // starts nothing.
        PPManager.update(context, 1);
        PrivacyPolicyActivity skipped = launch().get();
        assertTrue(skipped.isFinishing());
        assertEquals(VIVOSplashActivity.class.getName(), started(skipped));

        PPManager.update(context, 0);
        PrivacyPolicyActivity shown = launch().get();
        assertTrue(!shown.isFinishing());
        assertNull(shadowOf(shown).getNextStartedActivity());

        // Robolectric's mutable package info changes the app's manifest meta-data in place; with
        // the flag set, the screen is skipped even though the stored status is still 0.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putBoolean("privacy_policy_disabled", true);
        PrivacyPolicyActivity disabled = launch().get();
        assertTrue(disabled.isFinishing());
        assertEquals(VIVOSplashActivity.class.getName(), started(disabled));
    }
}
