/*
 * Connects the game to vivo's account and payment services inside the app's module framework.
 * Privacy consent is given on a saved-flag schedule: through the activity on the first launch, and
 * through the application on later launches. Activity creation then registers for recovered
 * orders, syncs the product list, and either logs in or shows a blocking login dialog. Purchases
 * go through VIVOPay, and an isPaying flag lets only one run at a time. The PayCallback results
 * are shown to the player, sent to native code and tracked. The module also answers one native
 * query about whether the game was launched from the game center.
 */
package com.fenvabex.vivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvabex.dialog.XDialog;
import com.fenvabex.iap.AbstractGameIapModule;
import com.fenvabex.modules.MainModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.privacypolicy.PrivacyPolicyActivity;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.NetworkUtils;
import com.fenvabex.utils.SPUtils;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

public class VIVOGameIapModule extends AbstractGameIapModule implements PayCallback{

    /**
     * application is set in onApplicationCreate and activity in onActivityCreate, so every method
     * using them assumes those callbacks ran first.
     */
    private  Activity activity;
    private  Application application;
    /**
     * The builder is created in onActivityCreate because it needs the activity; the dialog is
     * built from it once, lazily, and reused for every later login prompt.
     */
    private  AlertDialog.Builder builder;//构造登录对话框
    AlertDialog dialog;//登录对话框


    /**
     * VIVO 平台 ，默认桌面退出为自定义 若 游戏需要系统退出Dialog 请设置为 false ， 否则将使用自定义界面
     */
    private boolean enableCustomExitWindow = true;

    public VIVOGameIapModule(){
        // This runs in the constructor, so MainModule learns the exit-window choice before any
        // lifecycle callback. Field initializers run before the constructor body, so the value
        // passed is the field's initial true.
        ModuleProvider.get().getGameModule(MainModule.class).setUseCustomExitWindow(enableCustomExitWindow);
    }


    /**
     * Holds the openId from the last successful login and is passed by checkUnFinishOrder; until a
     * login succeeds it keeps its initial value.
     */
    private String mOpenId = "";

    @Override
    public void onApplicationCreate() {
        super.onApplicationCreate();
        application =  ModuleProvider.get().getApplication();
        // The flag reads as true when it was never saved, so on a first install this branch is
        // skipped and consent happens in onActivityCreate. Once that method stores false, every
        // later launch agrees here at application start.
        if(!SPUtils.getInstance().getBoolean("isFristOpenGame_vivo", true)){
            VivoUnionSDK.onPrivacyAgreed(application);
            LogUtils.D("onApplicationCreate VivoUnionSDK call onPrivacyAgreed");
        }
    }

    //=======================================================================================
    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        LogUtils.D("onActivityCreate");
        activity = ModuleProvider.get().getActivity();

        builder = new AlertDialog.Builder(activity);

        // 首次启动时在Activity中确认隐私协议，之后在onApplicationCreate中确认
        if(SPUtils.getInstance().getBoolean("isFristOpenGame_vivo", true)) {
            VivoUnionSDK.onPrivacyAgreed(activity);
            SPUtils.getInstance().put("isFristOpenGame_vivo",false);
            LogUtils.D("onActivityCreate VivoUnionSDK call onPrivacyAgreed");
        }

        //初始化支付业务
        VIVOPay.getInstance();
        // Recovered orders are routed to this module as well, so they end in the same onPaySuccess
        // and onPayError as live purchases.
        VIVOPay.getInstance().registerOrderResult(application,this);
        VIVOPay.getInstance().syncProductInfo(activity);
        // When offline, no login is attempted. The dialog's login button retries it and its exit
        // button closes the app.
        if(NetworkUtils.isInternetConnected()){
            // 启动游戏时立即调用登录接口
            vivoLogin();
        }else {
            showLoginDailog();
        }

    }


    //弹出登录接口
    private  void showLoginDailog(){
        // The dialog is built only once and shown only when it is not already visible, so repeated
        // logout or cancel events reuse one dialog.
        if(dialog == null) {
            // The dialog is not cancelable, so the player must choose either login or exit.
            builder.setTitle("登录").setMessage("请登录后再进行游戏哦")
                    .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        AppHelper.exitApp();
                        }
                    })
                    .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            vivoLogin();
                        }
                    }).setCancelable(false);
            dialog = builder.create();
        }
        //显示对话框
        if(!dialog.isShowing()){
            dialog.show();
        }
    }


    private  void vivoLogin(){
        LogUtils.D("----vivo login----");
        // Every call registers a fresh account callback. A logout or a cancelled login reopens the
        // login dialog, and a success only stores the openId.
        VIVOGameCenter.getInstance().login(activity, new VivoAccountCallback() {

            @Override
            public void onVivoAccountLogin(String userName, String openId, String authToken) {
                LogUtils.D("vivo success.");
                mOpenId = openId;
            }

            @Override
            public void onVivoAccountLogout(int reason) {
                showLoginDailog();
            }

            @Override
            public void onVivoAccountLoginCancel() {
                showLoginDailog();
            }
        });
    }



    //=================================================================

    @Override
    protected void showCustomExitDialog() {
        super.showCustomExitDialog();

        // Uses the platform exit prompt. Only confirmation closes the app; cancel leaves the game
        // running.
        VIVOGameCenter.getInstance().exit(activity, new IExitCallBack() {

            @Override
            public void onExit() {
                AppHelper.exitApp();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected boolean enableCustomExitDialog() {
        // Returns the same field that the constructor passed to MainModule.
        return enableCustomExitWindow;
    }

    @Override
    protected void checkUnFinishOrder() {
        super.checkUnFinishOrder();

        // The SDK answers through the handler registered in onActivityCreate via
        // VIVOPay.registerOrderResult.
        VIVOPay.getInstance().checkUnFinishOrder(mOpenId);
    }

    /**
     * Set when a purchase starts and cleared by each PayCallback result, so a second doPurchase
     * before the first finishes gets only a toast.
     */
    private boolean isPaying = false;
    @Override
    protected void doPurchase(String productCode) {
        super.doPurchase(productCode);
        if(!isPaying) {
            isPaying = true;
            VIVOPay.getInstance().getOrder(activity, productCode,this);
        }else {
            LogUtils.D("Is paying, filter duplicate request.");
            Toast.makeText(application,"支付中，请稍后...",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when a purchase is successfully finished.
     *
     * @param orderInfo
     * @param payType
     */
    @Override
    public void onPaySuccess(String orderInfo, int payType) {
        // Recovered orders can arrive while no purchase is in progress. In that case the success
        // dialog is skipped, but the product is still delivered and tracked below.
        if(isPaying){
            isPaying = false;
            XDialog.newBuilder(activity).setCancelable(false).setTitle("购买成功").setMessage("您已经成功购买此产品").setPositiveButton("确定",null).show();
        }
        try {
            // orderInfo is the saved order-server response with productCode added by
            // VIVOPay.getOrder. A missing key throws JSONException, which skips delivery, tracking
            // and finishIapTransaction, so the order stays saved.
            JSONObject object = new JSONObject(orderInfo);
            String orderNo = object.getString("order_no");
            String productCode = object.getString("productCode");
            JSONObject orderObject = object.getJSONObject("order");
            String orderAmount = orderObject.getString("orderAmount");
            LogUtils.D("pay success productCode:"+productCode+", orderAmount:"+orderAmount);

            // send message to native side .
            WJUtils.sendMessageToCpp(11,productCode);
            FenvabexTracking.trackThirdPlatformPayEvent("payment_success", "vivo",productCode,orderAmount,"cn");
            // 调用支付完成方法
            VIVOPay.getInstance().finishIapTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a purchase is cancle by user.
     */
    @Override
    public void onPayCancle() {
        // A cancel is tracked with an empty detail and shows nothing to the player.
        isPaying = false;
        FenvabexTracking.trackThirdPlatformPayEvent("payment_cancel", "vivo","");
    }

    /**
     * Called when a purchase is failed.
     *
     * @param errorCode
     * @param message
     */
    @Override
    public void onPayError(int errorCode, String message) {
        isPaying = false;
        LogUtils.E("pay failed code = "+errorCode+", message = "+message);
        String errorType = "unknow";
        // Maps codes to a tracking label: -5 becomes order_check_error, -3 and -4 become
        // param_error, and -2, -6 or any other code keep unknow. For example, a failed order
        // request (-5) is tracked as order_check_error with the exception text as its message.
        switch (errorCode){
            case IAPCode.PAY_CHECK_ORDER_ERROR:
                errorType = "order_check_error";
                break;
            case IAPCode.PAY_PARAM_ERROR:
            case IAPCode.PAY_GET_ORDER_ERROR:
                errorType = "param_error";
                break;
            case IAPCode.PAY_OTHER_ERROR:
            case IAPCode.PAY_DATA_ERROR:
            default:
                break;
        }
        trackingError(errorType,message);
    }

    /**
     * 上报支付失败事件
     */
    private void trackingError(String type,String message){
        FenvabexTracking.trackThirdPlatformPayEvent("payment_failed", "vivo",type,message);
    }

    /**
     * Returns the string "1" only when the launch extras name com.vivo.game as fromPackage, and
     * "0" otherwise, including when there are no extras; strings are used because the native query
     * returns a String.
     */
    private String isStartFromGameCenter() {
        Bundle bundle = PrivacyPolicyActivity.getExtras();
        if (bundle != null) {
            String from = bundle.getString("fromPackage");
            LogUtils.D(" from gamecenter  intent is not null:"+from);
            if (!TextUtils.isEmpty(from) && from.equals("com.vivo.game")) {
                return "1";
            }
        }
        return "0";
    }
    //==================================================
    @Override
    public void onReceiveCppMessage(int msg, String param) {
        super.onReceiveCppMessage(msg,param);
    }

    @Override
    public String onReceiveCppMessageAndReturn(int msg, String param) {
        // Only message 152 is answered here; every other id goes to the base module.
        switch (msg){

            case 152:
                //是否从游戏中心启动
                return isStartFromGameCenter();
            default:
                return super.onReceiveCppMessageAndReturn(msg,param);
        }
    }
}
