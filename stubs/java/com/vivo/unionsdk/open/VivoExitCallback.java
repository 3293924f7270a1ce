package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's exit callback: the player's choice in vivo's exit dialog.
 */
public interface VivoExitCallback {

    void onExitCancel();

    void onExitConfirm();
}
