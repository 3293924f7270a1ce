package com.fenvabex.ads;

import android.os.SystemClock;

/**
 * Cooldown of an ad type: after a play finishes no other ad of the type shows for the given
 * number of seconds.
 */
public class CDCalculator {

    private final long cdMillis;
    private long lastFinishTime;
    private boolean hasFinished;

    public CDCalculator(int cdSeconds) {
        // 30 seconds gives 30000 ms, and 0 means no cooldown at all.
        cdMillis = cdSeconds * 1000L;
    }

    /** A play just finished: the cooldown starts now. */
    public void refreshOnPlayFinish() {
        hasFinished = true;
        lastFinishTime = SystemClock.elapsedRealtime();
    }

    /** True while the cooldown of the last finished play runs. */
    public boolean isCoolingDown() {
        // There is no cooldown before the first finished play. elapsedRealtime is not moved by
        // changes of the wall clock.
        return hasFinished && SystemClock.elapsedRealtime() - lastFinishTime < cdMillis;
    }
}
