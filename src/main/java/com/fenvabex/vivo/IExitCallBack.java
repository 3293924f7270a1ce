/*
 * Reports whether the user confirmed or cancelled the platform exit prompt.
 */
package com.fenvabex.vivo;

public interface IExitCallBack {

    void onExit();

    void onCancel();
}
