package com.fenvabex.ads.manager;

/**
 * Rules of the splash ad: its source ("SDK" or "NATIVE") and countdown (seconds).
 */
public class SplashRulesBean {

    private String splashPriority;
    private int splashCountdown;

    /**
     * Null, "" or only bars turn the splash ad off, while having no rules at all leaves it on.
     */
    public String getSplashPriority() {
        return splashPriority;
    }

    public void setSplashPriority(String splashPriority) {
        this.splashPriority = splashPriority;
    }

    public void setSplashCountdown(int splashCountdown) {
        this.splashCountdown = splashCountdown;
    }
}
