/*
 * Plain holder of the interstitial rule values, filled through its setters. InterstitialMultipleAd
 * reads interPriority on every pick and interShowInterval only once, when it builds its cooldown.
 */
package com.fenvabex.ads.manager;

/**
 * Rules of the interstitial: sources in priority order, the cooldown after a play (seconds), the
 * promotion's turn (every promoteAdShowTime-th exposure), and the limits and looks of the ads.
 */
public class InterstitialRulesBean {

    private int interCloseButtonScale;
    private int interCloseButtonShowDelay;
    private int interCountdown;
    /**
     * CDCalculator converts this with 1000L, so large values cannot overflow int: 45 gives 45000
     * ms. With 0, isCoolingDown is never true, because the elapsed time is never below zero.
     */
    private int interShowInterval;
    private int promoteAdShowTime;
    /**
     * AdElements splits this on "|" and trims each name. For "SDK|NATIVE" with sources SDK, NATIVE
     * and OTHER added, the order tried is SDK, NATIVE, then OTHER. A string with no names disables
     * interstitials in AdManager.
     */
    private String interPriority;
    private int interPlayDayLimit;
    private int interPlaySingleLimit;
    private int interVacancyValue;
    private int nativeInterProbabilityValue;
    private int sdkInterProbabilityValue;

    public void setInterCloseButtonScale(int interCloseButtonScale) {
        this.interCloseButtonScale = interCloseButtonScale;
    }

    public void setInterCloseButtonShowDelay(int interCloseButtonShowDelay) {
        this.interCloseButtonShowDelay = interCloseButtonShowDelay;
    }

    public void setInterCountdown(int interCountdown) {
        this.interCountdown = interCountdown;
    }

    public int getInterShowInterval() {
        return interShowInterval;
    }

    public void setInterShowInterval(int interShowInterval) {
        this.interShowInterval = interShowInterval;
    }

    public int getPromoteAdShowTime() {
        return promoteAdShowTime;
    }

    public void setPromoteAdShowTime(int promoteAdShowTime) {
        this.promoteAdShowTime = promoteAdShowTime;
    }

    public String getInterPriority() {
        return interPriority;
    }

    public void setInterPriority(String interPriority) {
        this.interPriority = interPriority;
    }

    public void setInterPlayDayLimit(int interPlayDayLimit) {
        this.interPlayDayLimit = interPlayDayLimit;
    }

    public void setInterPlaySingleLimit(int interPlaySingleLimit) {
        this.interPlaySingleLimit = interPlaySingleLimit;
    }

    public void setInterVacancyValue(int interVacancyValue) {
        this.interVacancyValue = interVacancyValue;
    }

    public void setNativeInterProbabilityValue(int nativeInterProbabilityValue) {
        this.nativeInterProbabilityValue = nativeInterProbabilityValue;
    }

    public void setSdkInterProbabilityValue(int sdkInterProbabilityValue) {
        this.sdkInterProbabilityValue = sdkInterProbabilityValue;
    }
}
