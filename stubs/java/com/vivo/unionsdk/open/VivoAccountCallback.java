package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's account callback: the answer to login, or the player leaving
 * the account.
 */
public interface VivoAccountCallback {

    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLogout(int reason);

    void onVivoAccountLoginCancel();
}
