/*
 * Plain holder of the banner rule values, filled through its setters.
 */
package com.fenvabex.ads.manager;

/**
 * Rules of the banner: show interval (seconds), refresh interval
 * (milliseconds), sources in priority order ("SDK|NATIVE"), reload on click, close button.
 */
public class BannerRulesBean {

    private boolean enableBannerClose;
    /**
     * Read once by BannerMultipleAd when it builds its CDCalculator, which multiplies by 1000L: 30
     * gives a 30000 ms pause after a close, and 0 means no pause.
     */
    private int bannerShowInterval;
    private int bannerCloseButtonScale;
    private int bannerRefreshInterval;
    /**
     * A null priority, or one that is empty or only "|" separators, makes
     * AdManager.isEnableBannerAd false. Names that match no added source are skipped by
     * AdElements.
     */
    private String bannerPriority;
    private boolean enableBannerClickRefresh;

    public void setEnableBannerClose(boolean enableBannerClose) {
        this.enableBannerClose = enableBannerClose;
    }

    public int getBannerShowInterval() {
        return bannerShowInterval;
    }

    public void setBannerShowInterval(int bannerShowInterval) {
        this.bannerShowInterval = bannerShowInterval;
    }

    public void setBannerCloseButtonScale(int bannerCloseButtonScale) {
        this.bannerCloseButtonScale = bannerCloseButtonScale;
    }

    public int getBannerRefreshInterval() {
        return bannerRefreshInterval;
    }

    public void setBannerRefreshInterval(int bannerRefreshInterval) {
        this.bannerRefreshInterval = bannerRefreshInterval;
    }

    public String getBannerPriority() {
        return bannerPriority;
    }

    public void setBannerPriority(String bannerPriority) {
        this.bannerPriority = bannerPriority;
    }

    public boolean isEnableBannerClickRefresh() {
        return enableBannerClickRefresh;
    }

    public void setEnableBannerClickRefresh(boolean enableBannerClickRefresh) {
        this.enableBannerClickRefresh = enableBannerClickRefresh;
    }
}
