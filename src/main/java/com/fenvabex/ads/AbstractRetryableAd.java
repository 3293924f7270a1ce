package com.fenvabex.ads;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.utils.LogUtils;

/**
 * An ad whose failed loads are retried later: each startRetry schedules onExecute once more, the
 * n-th retry after n * RETRY_DELAY, up to MAX_RETRY_TIME retries; cancelRetry (an ad arrived)
 * drops the pending retry and starts the count afresh.
 */
public abstract class AbstractRetryableAd {

    /**
     * With 10 s and 5 retries the waits are 10, 20, 30, 40 and 50 s, 150 s in all after the first
     * failure.
     */
    protected static final long RETRY_DELAY = 10 * 1000;
    protected static final int MAX_RETRY_TIME = 5;

    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // Cleared before onExecute, so a load that fails at once inside onExecute can still
            // schedule the next retry.
            isRetryTaskRunning = false;
            onExecute();
        }
    };
    private boolean isRetryTaskRunning;
    private int retryTime;

    /** Loads the ad again (the retry). */
    protected abstract void onExecute();

    /** Schedules the next retry unless one is pending or all retries are used up. */
    protected void startRetry() {
        // At most one retry is pending, and further failures before it runs neither add another
        // nor raise the count.
        if (isRetryTaskRunning) {
            return;
        }
        if (isReachMaxRetryTime()) {
            LogUtils.W(getClass().getSimpleName() + " gives up after " + retryTime + " retries.");
            return;
        }
        retryTime++;
        isRetryTaskRunning = true;
        retryHandler.postDelayed(retryTask, RETRY_DELAY * retryTime);
    }

    protected void cancelRetry() {
        // The count is reset too, so after an ad arrives the next failures again get all five
        // retries, starting from 10 s.
        retryHandler.removeCallbacks(retryTask);
        isRetryTaskRunning = false;
        retryTime = 0;
    }

    protected boolean isRetryTaskRunning() {
        return isRetryTaskRunning;
    }

    protected boolean isReachMaxRetryTime() {
        return retryTime >= MAX_RETRY_TIME;
    }
}
