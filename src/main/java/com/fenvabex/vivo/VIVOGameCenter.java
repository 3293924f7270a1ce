/*
 * Singleton wrapper over the vivo union SDK for account login and the exit prompt. login registers
 * the account callback before it starts the login, so the SDK delivers that login's result to the
 * callback. Exceptions from either call are logged and not rethrown. exit maps the SDK's
 * exit-confirm and exit-cancel events onto an IExitCallBack.
 */
package com.fenvabex.vivo;

import android.app.Activity;

import com.fenvabex.utils.LogUtils;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class VIVOGameCenter {
    private static VIVOGameCenter instance;

    private VIVOGameCenter(){

    }

    public static VIVOGameCenter getInstance(){
        if(instance == null){
            synchronized (VIVOGameCenter.class){
                instance = new VIVOGameCenter();
            }
        }

        return instance;
    }

    public void login(Activity activity,VivoAccountCallback accountCallback){
        try {
            VivoUnionSDK.registerAccountCallback(activity,accountCallback);
            VivoUnionSDK.login(activity);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.E("login exception: " + e.toString());
        }
    }

    /**
     * callBack is dereferenced only when the user answers the prompt, so it must not be null.
     */
    public void exit(Activity activity, final IExitCallBack callBack){
        VivoUnionSDK.exit(activity, new VivoExitCallback() {

            @Override
            public void onExitCancel() {
                callBack.onCancel();
            }

            @Override
            public void onExitConfirm() {
                callBack.onExit();
            }
        });
    }
}
