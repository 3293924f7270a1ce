package com.fenvabex.ads;

/**
 * An interstitial of one ad source, as an InterstitialMultipleAd drives it.
 */
public interface IGameInterstitial {

    /** Shows the interstitial when ready, else loads it. */
    void showInterstitial();

    /**
     * Asked in priority order on each show and each readiness check of InterstitialMultipleAd.
     */
    boolean isInterstitialReady();

    void destroyInterstitial();

    /** Loads an ad unless one is on its way (a retry that may still run). */
    void doCacheCheck();

    /** The cooldown that the end of a play starts. */
    void setCDCalculator(CDCalculator cdCalculator);
}
