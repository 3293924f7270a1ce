/*
 * Polls a condition in Robolectric tests, running queued main-looper work between checks, and
 * fails the test if it never holds.
 */
package com.fenvabex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while background threads (HTTP, id providers) answer. */
public final class Wait {

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 10 ms real sleep give background threads about five seconds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    private Wait() {
    }
}
