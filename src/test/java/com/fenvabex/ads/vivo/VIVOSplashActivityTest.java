/*
 * Checks that VIVOSplashActivity, started the way the consent screen starts it, shows the splash
 * ad, then starts the game exactly once and finishes. This must hold after the ad's time runs out
 * while the screen is in front, after a failed load, and after a skip.
 */
package com.fenvabex.ads.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.privacypolicy.PrivacyPolicyActivity;
import com.vivo.mobilead.StandInAdNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VIVOSplashActivityTest {

    @Before
    public void setUp() {
        StandInAdNetwork.clear();
    }

    /** The splash screen, started as the consent screen starts it (at once when agreed before). */
    private static ActivityController<VIVOSplashActivity> afterConsent() {
        // If consent was given before, the consent screen finishes by itself; otherwise the agree
        // button is pressed. Either way, its next started intent opens the splash.
        PrivacyPolicyActivity consent = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        if (!consent.isFinishing()) {
            consent.findViewById(R.id.tv_ok).performClick();
        }
        Intent next = shadowOf(consent).getNextStartedActivity();
        return Robolectric.buildActivity(VIVOSplashActivity.class, next).setup();
    }

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertGameStartedOnce(VIVOSplashActivity splash) {
        // The first started activity must be the game, and there must be no second one.
        assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAdShowsThenTheGameStartsOnceTheScreenIsBackAfterTimeOver() {
        ActivityController<VIVOSplashActivity> splash = afterConsent();
        runFor(500);
        // The ad SDK is set up before anything else is logged.
        assertEquals("sdk init 100000001", StandInAdNetwork.events().get(0));
        assertTrue(StandInAdNetwork.events().contains("splash splash0001 show"));
        assertEquals(1, ((ViewGroup) splash.get().findViewById(R.id.adContainer)).getChildCount());

        // While paused, 6 s pass without the game starting; it starts only after resume.
        splash.pause();
        runFor(6000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        splash.resume();
        runFor(6000);
        assertGameStartedOnce(splash.get());
    }

    @Test
    public void failedOrSkippedSplashAdStartsTheGame() {
        StandInAdNetwork.failLoads("splash0001", 1);
        ActivityController<VIVOSplashActivity> failed = afterConsent();
        runFor(500);
        assertGameStartedOnce(failed.get());

        ActivityController<VIVOSplashActivity> skipped = afterConsent();
        runFor(500);
        // The ad's second child is the skip control here.
        ViewGroup ad = (ViewGroup) ((ViewGroup) skipped.get().findViewById(R.id.adContainer)).getChildAt(0);
        ad.getChildAt(1).performClick();
        runFor(6000);
        assertGameStartedOnce(skipped.get());
    }
}
