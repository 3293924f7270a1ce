/*
 * Callback contract with two signals: a failed splash and a dismissed one.
 */
package com.fenvabex.ads.vivo;

public interface OnSplashLisenter {

    void onFailed();

    void onDismiss();
}
