package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's pay callback: 0 paid, -1 cancelled, -2 other error, -3 bad
 * parameters.
 */
public interface VivoPayCallback {

    void onVivoPayResult(int code, OrderResultInfo payResultInfo);
}
