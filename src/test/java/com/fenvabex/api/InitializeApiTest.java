/*
 * Each test starts AppActivity with StandInServer running and ShadowDialog reset, so only this
 * start's dialogs are seen. The last test checks version comparison alone.
 */
package com.fenvabex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.fenvabex.AppActivity;
import com.fenvabex.Wait;
import com.fenvabex.standin.StandInServer;
import wj.utils.WJUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The studio server's start-up answers: 151, 148 and the update check 5 s after start. */
@RunWith(RobolectricTestRunner.class)
public class InitializeApiTest {

    private AppActivity activity;

    @Before
    public void start() {
        StandInServer.ensureStarted();
        ShadowDialog.reset();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void reviewStatusAndPraiseParameterComeFromTheServer() throws InterruptedException {
        // The answers arrive over background HTTP, so Wait idles the main looper until both are
        // non-empty.
        Wait.until("151 and 148", () -> !WJUtils.receiveCppMessageAndReturn(151, "").isEmpty()
                && !WJUtils.receiveCppMessageAndReturn(148, "").isEmpty());
        assertEquals("1", WJUtils.receiveCppMessageAndReturn(151, ""));
        assertEquals("coin|200", WJUtils.receiveCppMessageAndReturn(148, ""));
    }

    @Test
    public void updateCheckFiveSecondsAfterStartOffersTheNewerVersion() throws InterruptedException {
        // Just before 5 s, with 300 ms of real time for any reply, no AlertDialog may exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The last 100 ms reach 5 s; the check then goes over the network, and the dialog appears
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Wait.until("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf((AlertDialog) dialog).getMessage().toString().contains("1.1.0"));

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("vivomarket://details?id=com.fenvabex", store.getDataString());
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // Parts compare as numbers, so 10 beats 9. The test expects a missing part to equal zero
        // and an empty string to come lowest.
        assertTrue(InitializeApi.compareVersions("1.10.0", "1.9.3") > 0);
        assertTrue(InitializeApi.compareVersions("1.1", "1.1.0") == 0);
        assertTrue(InitializeApi.compareVersions("", "1.0.0") < 0);
    }
}
