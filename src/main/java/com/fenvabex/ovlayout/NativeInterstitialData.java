/*
 * Extends NativeAdData with two millisecond durations that NativeInterstitialAd.bindView passes to
 * its timers: the delay before the close button appears and the countdown after it.
 */
package com.fenvabex.ovlayout;

public class NativeInterstitialData extends NativeAdData {
    private long delayShowCount;
    private long countDownCount;

    public long getDelayShowCount() {
        return delayShowCount;
    }

    public void setDelayShowCount(long delayShowCount) {
        this.delayShowCount = delayShowCount;
    }

    public long getCountDownCount() {
        return countDownCount;
    }

    public void setCountDownCount(long countDownCount) {
        this.countDownCount = countDownCount;
    }
}
