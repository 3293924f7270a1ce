/*
 * Connects the game's message bridge to an ad module and a payment module, both obtained from
 * ModuleManager. Message handlers, lifecycle hooks and interstitial triggers each check
 * ModuleManager.isSupportAd() before calling the ad implementation, which is created with the host
 * activity saved in start. Purchases start in requestIap, which passes this object as the
 * PayCallback. The onPaySuccess, onPayCancle and onPayError callbacks then report the result to
 * the game, record a tracking event and clear the isPay flag shared with requestIap. start also
 * replays any purchase codes already held by IapHelper.
 */
package com.fenvabex.libconfig;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.fenvabex.jni.AdUtils;
import com.fenvabex.jni.ChartboostLevel;
import com.fenvabex.jni.JNIAdHandler;
import com.fenvabex.libiap.IExitCallBack;
import com.fenvabex.libiap.PayCallback;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.ToastUtils;

import java.util.List;

import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

public class WJUtilsVIVO extends WJUtils implements JNIAdHandler, PayCallback {
    private Activity mHostActivity;
    /**
     * True from the moment requestIap runs until one of the three pay callbacks clears it. While
     * it is set, further purchase requests are refused with a toast.
     */
    private boolean isPay = false;

    public WJUtilsVIVO() {
        LogUtils.D("INTO THIS WJUtilsVivoNative");
    }

    @Override
    public void start(final WJUtilsInterface hostInterface) {
        super.start(hostInterface);
        // Every ad call passes mHostActivity, so the ad and lifecycle methods depend on start
        // having run first.
        mHostActivity = hostInterface.getActivity();

        AdUtils.addAdJniListener(this);
        //注册广告接口
        if (ModuleManager.isSupportAd()) {
            ModuleManager.getInstance().getAdImp(mHostActivity).onCreate();
        }
        //检查是否有漏单数据
        List<Pair<String, String>> iapCodes = IapHelper.iapCodes;
        // Each pending pair is replayed. Its first element is the product id given to iapSuccess,
        // and its second is sent as the order code in tracking. The list is only read here, never
        // cleared.
        if (!iapCodes.isEmpty()) {
            for (Pair<String, String> codePair : iapCodes) {
                FenvabexTracking.trackThirdPlatformPayEvent("payment_success",
                        new String[]{"vivo", codePair.first, codePair.second, "cn"});
                iapSuccess(codePair.first);
            }
        }
    }

    @Override
    public void showChartboost(final ChartboostLevel cl) {
        // With no ad support nothing is shown, and a null level also shows nothing. The picture
        // and both loading levels always reach showInter.
        if (!ModuleManager.isSupportAd()) {
            return;
        }
        if (cl != null) {
            switch (cl) {
                case LEVEL_PICTURE:
                case LEVEL_LOADING_OUT_GAME:
                case LEVEL_LOADING_IN_GAME:
                    break;
                case LEVEL_CLICK_PLAY_BUTTON:
                    // On first open no interstitial is shown. Otherwise the case falls into the
                    // resume-interval check below.
                    if (isFirstOpen()) {
                        return;
                    }
                    // falls through to the resume interval check
                case LEVEL_RESUME:
                    // An ad shows only if more than 90 s passed between pause and resume. For
                    // example, pausing at 100000 ms and resuming at 190000 ms gives exactly 90000,
                    // so nothing is shown. Resuming at 190001 ms shows the ad.
                    if (onResumeTime - onPausedTime <= 90 * 1000) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            ModuleManager.getInstance().getAdImp(mHostActivity).showInter();
        }
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        // The base class handles the message first, so only messages it rejects reach the cases
        // below.
        if (super.onHandleMessage(msg)) {
            return true;
        }
        final int msgType = msg.what;
        final String parameter = msg.getData().getString("param");
        boolean isPossessed = true;

        // Without ad support every remaining message is reported as unhandled, so the caller sees
        // false.
        if (!ModuleManager.isSupportAd()) {
            return false;
        }
        switch (msgType) {
            case 12:
                // The parameter is handed to the ad implementation before the banner is shown, so
                // showBanner can use it.
                ModuleManager.getInstance().getAdImp(mHostActivity).param(parameter);
                ModuleManager.getInstance().getAdImp(mHostActivity).showBanner();
                break;
            case 13:
                ModuleManager.getInstance().getAdImp(mHostActivity).hideBanner();
                break;
            case 135:
                ModuleManager.getInstance().getAdImp(mHostActivity).showInter();
                break;
            case 51:
                // An empty or null parameter shows a rewarded ad when nativeIsV2() is true and an
                // interstitial otherwise.
                if (TextUtils.isEmpty(parameter)) {
                    if (nativeIsV2()) {
                        ModuleManager.getInstance().getAdImp(mHostActivity).showRewarded();
                    } else {
                        ModuleManager.getInstance().getAdImp(mHostActivity).showInter();
                    }

                } else {
                    // The parameter is split on '|'. Two or more parts are only logged and show
                    // nothing, while a single part behaves like an empty parameter.
                    String[] vp = parameter.split("\\|");
                    if (vp.length >= 2) {
                        LogUtils.E("show rewared video,but current not support");
                    } else {
                        if (nativeIsV2()) {
                            ModuleManager.getInstance().getAdImp(mHostActivity).showRewarded();
                        } else {
                            ModuleManager.getInstance().getAdImp(mHostActivity).showInter();
                        }

                    }
                }
                break;
            case 35:
                LogUtils.E("wj removeAllAd");
                ModuleManager.getInstance().getAdImp(mHostActivity).removeAllAd();
                break;
            case 31: {

                // A parameter of "1" or "2" skips the ad. Any other value, including empty or
                // null, shows an interstitial.
                if (!TextUtils.isEmpty(parameter) && ("1".equals(parameter) || "2".equals(parameter))) {
                    LogUtils.D("skip chartboost home screen ad location");
                } else {
                    ModuleManager.getInstance().getAdImp(mHostActivity).showInter();
                }
                break;
            }

            case 139: {
                //打开九宫格插屏
                ModuleManager.getInstance().getAdImp(mHostActivity).showFeedList(parameter);
                break;
            }
            case 140: {
                //关闭九宫格插屏
                ModuleManager.getInstance().getAdImp(mHostActivity).hideFeedList();
                break;
            }
            default:
                // Unknown types return false so the message counts as not handled.
                return false;
        }
        return isPossessed;
    }

    @Override
    protected String onHandleRetStringMessage(int type, String param) {

        // Without ad support every query goes straight to the base class.
        if (!ModuleManager.isSupportAd()) {
            return super.onHandleRetStringMessage(type, param);
        }

        // A null result means this class did not answer. The final line then defers to the base
        // class, which also covers cases whose ad call returns null.
        String ret = null;
        switch (type) {
            case 118: {
                ret = ModuleManager.getInstance().getAdImp(mHostActivity).interIsLoaded();
                LogUtils.D( "vivo Interstitial Status : " + ret);
                break;
            }
            case 52:
                if (DeviceUtils.isNetworkConnected()) {
                    ret = ModuleManager.getInstance().getAdImp(mHostActivity).rewardedIsLoaded();
                } else {
                    // When offline, "0" is reported without asking the ad implementation.
                    ret = "0";
                }
                break;
            case 36:
            case 57:
                ret = ModuleManager.getInstance().getAdImp(mHostActivity).bannerIsShown();
                break;
            case 105:
                ret = DeviceUtils.getDeviceIdV2();
                break;
            case 102:
                ret = ModuleManager.getInstance().getAdImp(mHostActivity).getBannerWH();
                break;
            case 136:
                ret = "Y";
                break;
            default:
                break;
        }
        return ret != null ? ret : super.onHandleRetStringMessage(type, param);
    }

    @Override
    protected boolean canExitGame() {
        // The exit decision is made asynchronously by the payment module. Only its onExit callback
        // calls exitGame, and cancelling does nothing.
        ModuleManager.getInstance().getIapImp().exit(getActivity(), new IExitCallBack() {
            @Override
            public void onExit() {
                exitGame();
            }

            @Override
            public void onCancel() {
            }
        });
        // Returning false keeps the base class from exiting immediately, since exiting is left to
        // the callback above.
        return false;
    }

    @Override
    public void registerNotification() {
    }

    @Override
    protected void requestIap(String productId) {
        LogUtils.D("requestIap：" + productId);
        // Only the first request places an order. A second request made while one is pending just
        // shows the toast, and isPay stays true in both branches until a pay callback resets it.
        if (!isPay) {
            ModuleManager.getInstance().getIapImp().getOrder(mHostActivity, productId, this);
        } else {
            ToastUtils.show("支付中，请稍后...");
        }
        isPay = true;
    }

    @Override
    public void extractObbFile() {

    }

    @Override
    protected void onActivityStart() {
        if (ModuleManager.isSupportAd()) {
            ModuleManager.getInstance().getAdImp(mHostActivity).onStart();
        }
    }

    @Override
    protected void onActivityStop() {
        if (ModuleManager.isSupportAd()) {
            ModuleManager.getInstance().getAdImp(mHostActivity).onStop();
        }
    }

    @Override
    protected void onActivityPause() {
        if (ModuleManager.isSupportAd()) {
            ModuleManager.getInstance().getAdImp(mHostActivity).onPause();
        }
    }

    @Override
    protected void onActivityResume() {
        if (ModuleManager.isSupportAd()) {
            ModuleManager.getInstance().getAdImp(mHostActivity).onResume();
        }
    }

    @Override
    protected void onActivityCreate() {

    }


    @Override
    public void onDestroy() {
        // The base class is torn down first, then the ad implementation is destroyed if ads are
        // supported.
        super.onDestroy();
        LogUtils.E("wj onDestroy");
        unRegisterIap();

        if (ModuleManager.isSupportAd()) {
            ModuleManager.getInstance().getAdImp(mHostActivity).onDestroy();
        }
    }

    @Override
    public String getStoreName() {
        return "VIVO";
    }

    @Override
    public void registerIap() {

    }

    @Override
    public void unRegisterIap() {

    }

    @Override
    public String getPlatformName() {
        return "GooglePlay";
    }

    @Override
    protected String getPlatformMoreGameUrl() {
        return null;
    }

    @Override
    public void onPaySuccess(String productId, String orderCode) {
        // The success alert appears only when a purchase requested through requestIap is still
        // pending. iapSuccess, the flag reset and tracking run in every case.
        if (isPay) {
            alert("购买成功", "您已经成功购买此产品");
        }
        iapSuccess(productId);
        isPay = false;
        FenvabexTracking.trackThirdPlatformPayEvent("payment_success",
                new String[]{"vivo", productId, orderCode, "cn"});
    }

    @Override
    public void onPayCancle() {
        // Clearing the flag lets the next requestIap place a new order.
        isPay = false;
        FenvabexTracking.trackThirdPlatformPayEvent("payment_cancel",
                new String[]{"vivo", ""});
    }

    @Override
    public void onPayError(int errorCode, String errorMsg) {
        isPay = false;
        // The user is alerted before the failure is logged and tracked.
        alert("购买失败", "请稍后重试");
        LogUtils.E("pay failed code = " + errorCode + ", message = " + errorMsg);

        String reason = "unknow";
        // Codes -3 and -4 map to "param_error" and -5 to "order_check_error". Any other code keeps
        // "unknow", so for example -1 is tracked as "unknow".
        switch (errorCode) {
            case -3:
            case -4:
                reason = "param_error";
                break;
            case -5:
                reason = "order_check_error";
                break;
        }
        trackingError(reason, errorMsg);
    }

    /**
     * Records a failed-payment event holding the store tag, the mapped reason and the raw error
     * message.
     */
    private void trackingError(String reason, String msg) {
        FenvabexTracking.trackThirdPlatformPayEvent("payment_failed",
                new String[]{"vivo", reason, msg});
    }
}
