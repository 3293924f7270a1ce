package com.fenvabex.ads;

/**
 * A banner of one ad source, as a BannerMultipleAd drives it.
 */
public interface IGameBanner {

    /** Shows the banner at the position ("top" or bottom) when ready, else loads it. */
    void showBanner(String position);

    void hideBanner();

    void destroyBanner();

    boolean isBannerShown();

    /**
     * A banner that is not ready is still asked to showBanner by BannerMultipleAd, which makes it
     * load.
     */
    boolean isBannerReady();

    /** "{width,height}" of the shown banner. */
    String getBannerSize();

    /** The cooldown that a close of this banner starts. */
    void setCDCalculator(CDCalculator cdCalculator);
}
