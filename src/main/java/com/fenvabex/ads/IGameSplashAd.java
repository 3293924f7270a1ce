package com.fenvabex.ads;

/**
 * A splash ad shown at the app's start.
 */
public interface IGameSplashAd {

    void showSplash();

    void destroySplash();
}
