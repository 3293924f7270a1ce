/*
 * Runs the vivo purchase flow against the game's order server and keeps a local product catalogue
 * in sync. getOrder asks the server for a signed order, saves the response under ORDER, and passes
 * it to pay, which starts the SDK payment. After an SDK success, queryOrder asks the server to
 * confirm the order and reports through PayCallback. Orders the SDK reports as missed are
 * re-queried from the saved set by the handler that registerOrderResult installs.
 * finishIapTransaction relies on the mOrder, mOrderNum and mOrderList values set by the last
 * successful query, so it must run from that query's onPaySuccess.
 */
package com.fenvabex.vivo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.SPUtils;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VIVOPay {

    /**
     * Order-server endpoints: PAY_URL creates orders, QUERY_ORDER_URL confirms their state and
     * SYNC_URL returns the product list.
     */
    private final static String PAY_URL = "https://iap-server.example/vivo_order";
    private final static String QUERY_ORDER_URL = "https://iap-server.example/vivo_query";
    private static String SYNC_URL = "https://iap-server.example/get_product";
    /**
     * SPUtils key of the string set of unfinished orders. Each entry is a full order response JSON
     * with productCode added.
     */
    private static final String ORDER = "VIVO_IAP_ORDER";
    private static VIVOPay instance;

    /**
     * Set by the latest queryOrder response. mOrder is the saved JSON to drop from ORDER,
     * mOrderNum is its order number, and mOrderList is the SDK's missed-order list, or null for a
     * live purchase.
     */
    private String mOrder = "";
    private List<String> mOrderList = null;
    private String mOrderNum = "";
    /**
     * True when the Unity player class can be loaded; it decides where updatePlistFile writes the
     * catalogue.
     */
    private static boolean isUnity ;

    static {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            isUnity = true;
        }catch (ClassNotFoundException e){
            isUnity = false;
        }
    }
    private VIVOPay() {

    }

    public static VIVOPay getInstance() {
        if (instance == null) {
            synchronized (VIVOPay.class) {
                instance = new VIVOPay();
            }
        }

        return instance;
    }

    /**
     * Results arrive through the handler from registerOrderResult, so that method must have been
     * called first.
     */
    public void checkUnFinishOrder(String openId) {
        // 查询未完成订单
        VivoUnionSDK.queryMissOrderResult(openId);
    }


    public void registerOrderResult(final Context context, final PayCallback callback ) {
        // 注册未完成订单的处理回调
        VivoUnionSDK.registerMissOrderEventHandler(context, new MissOrderEventHandler() {

            @Override
            public void process(List orders) {
                LogUtils.D("registerOrderResult orders is process");
                // The SDK's list is not matched against: every saved order is re-queried with
                // payType 1. The list is only carried so that finishIapTransaction reports the
                // order with the missed-order flag.
                Set<String> orderStrings = SPUtils.getInstance().getStringSet(ORDER);
                // When nothing is saved, no query runs and the callback is never called.
                if (orderStrings.isEmpty()) {
                    LogUtils.D("orders is empty");
                } else {
                    for (String orderJson : orderStrings) {
                        try {
                            LogUtils.D("query order :"+orderJson);
                            JSONObject orderObject = new JSONObject(orderJson);
                            String orderNo = orderObject.getString("order_no");
                            String productCode = orderObject.getString("productCode");
                            JSONObject order = orderObject.getJSONObject("order");
                            String orderAmount = order.getString("orderAmount");
                            queryOrder(productCode, orderNo,orderJson,orderAmount,orders,1,callback);
                        } catch (JSONException e) {
                            // A malformed entry is skipped and remains in the saved set.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 同步商品信息从服务器到本地
     * @param context
     */
    public void syncProductInfo(final Context context){
        // Posts the channel and package name. Only an rt of 0 leads to a plist being built and
        // written. An empty reply or a non-zero rt logs a warning, and a network failure does
        // nothing, so any earlier file is kept.
        try {
            JSONObject object = new JSONObject();
            object.put("channel",MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
            object.put("device_id","");
            object.put("bundle_id",context.getPackageName());
            HttpRequest request = new HttpRequest.ClientBuilder()
                    .addBodyParams(object.toString())
                    .build();
            HttpUtils.getInstance().post("syncProductInfo",SYNC_URL, request, new StringCallback() {
                @Override
                public void onSuccess(final String json) {
                    try {
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject object = new JSONObject(json);

                            // A reply without rt throws here and ends in the JSONException catch
                            // below.
                            if (object.getInt("rt") == 0) {
                                final JSONArray array = object.getJSONArray("products");
                                String xml = toPlistXml(array);
                                if (!TextUtils.isEmpty(xml)) {
                                    updatePlistFile(context, xml);
                                } else {
                                    LogUtils.W("sync product info failed. json to plist xml failed. ");
                                }
                            } else {
                                LogUtils.W("sync product info failed. server callback error. ");
                            }

                        } else {
                            LogUtils.W("sync product info failed. callback is null. ");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Throwable e) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新本地的商品信息
     *
     * @param context
     * @param xml
     */
    private static void updatePlistFile(Context context, String xml) {
        try {
            // Unity builds write under the app's external files directory "store", and other
            // builds write to "store" inside internal files. getExternalFilesDir can return null,
            // which throws NullPointerException and is caught below.
            String path = isUnity ? context.getExternalFilesDir("store").getPath()
                    : context.getFilesDir().getPath() + "/store";
            File file = new File(path, "productInfo.plist");
            // Create parent directory if it does't exist
            File parent = file.getParentFile();
            // Writes only when the store directory exists or can be created and the file exists or
            // can be created. FileWriter truncates, so the old content is fully replaced.
            if (parent == null || !(parent.exists() || parent.mkdirs())) {
                // Unable to create parent directory
            } else if (file.exists() || file.createNewFile()) {
                FileWriter writer = new FileWriter(file);
                writer.write(xml);
                writer.flush();
                writer.close();
            }
            LogUtils.W("sync product info success.");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.W("sync product info failed. see log. ");
        }catch (NullPointerException e){
            e.printStackTrace();
            LogUtils.W("sync product info failed. see log. ");
        }
    }

    /**
     * 将json数组内容转化为plist文件内容
     *
     * @param array
     * @return
     * @throws JSONException
     */
    private String toPlistXml(JSONArray array) throws JSONException {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n" +
                "<plist version=\"1.0\">\n" +
                "<array>\n");
        // Each product becomes one dict with purchased fixed at 0. An empty products array still
        // produces a plist with an empty array.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String productName = object.getString("product_name");
            String productDesc = object.getString("description");
            String productCode = object.getString("product_code");
            int price = object.getInt("price");

            builder.append("\t<dict>\n");
            builder.append("\t\t<key>productName</key>\n");
            builder.append("\t\t<string>").append(productName).append("</string>\n");
            builder.append("\t\t<key>purchased</key>\n");
            builder.append("\t\t<integer>").append("0").append("</integer>\n");
            builder.append("\t\t<key>productID</key>\n");
            builder.append("\t\t<string>").append(productCode).append("</string>\n");
            builder.append("\t\t<key>productDescription</key>\n");
            builder.append("\t\t<string>").append(productDesc).append("</string>\n");
            builder.append("\t\t<key>productPrice</key>\n");
            DecimalFormat df = new DecimalFormat("0.00");
            // price is divided by 100 and formatted with two decimals after ￥; for example, 600
            // becomes ￥6.00 and 99 becomes ￥0.99.
            builder.append("\t\t<string>").append("￥").append(df.format((float) price / 100)).append("</string>\n");
            builder.append("\t</dict>\n");
        }
        builder.append("</array>\n" +
                "</plist>");
        return builder.toString();
    }

    /**
     * 移除订单 IAP完成
     */
    public void finishIapTransaction() {

        // 本地移除订单
        Set<String> orderStrings = SPUtils.getInstance().getStringSet(ORDER);
        // mOrder is the order confirmed by the query that led here, so removing it takes that
        // order out of the set the missed-order handler retries.
        Set<String> orders = new HashSet<>();
        orders.addAll(orderStrings);
        orders.remove(mOrder);
        SPUtils.getInstance().put(ORDER, orders);

        // IAP 完成通知
        if (mOrderList == null) {
            List<String> infoList = new ArrayList<>();
            infoList.add(mOrderNum);
            VivoUnionSDK.reportOrderComplete(infoList, false);
        } else {
            List<String> infoList = new ArrayList<>();
            infoList.add(mOrderNum);
            VivoUnionSDK.reportOrderComplete(infoList, true);
        }
    }

    /*查询订单*/
    private void queryOrder(final String productCode, final String orderNo, final String orderInfo , final String orderAmount, final List orderList, final int payType, final PayCallback callback ) {
        // Asks the order server for the state of orderNo. payType and orderList are passed
        // unchanged to the callback and to the fields finishIapTransaction reads.
        try {
            LogUtils.D("query order");
            JSONObject object = new JSONObject();
            object.put("device_id", "");
            object.put("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
            object.put("bundle_id", AppInfoUtils.getAppPackageName());
            object.put("product_code", productCode);
            object.put("order_no", orderNo);
            object.put("quantity", 1);
            HttpRequest request = new HttpRequest.ClientBuilder()
                    .addBodyParams(object.toString())
                    .build();
            HttpUtils.getInstance().post("vivo_query",QUERY_ORDER_URL, request, new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.D("query order success :" + result);
                    // mOrder is set before the state is checked, so it changes even when the query
                    // reports a failure.
                    mOrder = orderInfo;
                    try {
                        JSONObject object = new JSONObject(result);
                        // Only rt 0 with state 0 counts as paid; for example, rt 0 with state 2
                        // gives PAY_DATA_ERROR with the message "state = 2".
                        if (object.getInt("rt") == 0) {
                            int state = object.getInt("state");
                            if (state == 0) {
                                // These are stored just before onPaySuccess because that callback
                                // calls finishIapTransaction, which reads them.
                                mOrderNum = orderNo ;
                                mOrderList = orderList;
                                callback.onPaySuccess(orderInfo, payType);
                            } else {
                                callback.onPayError(IAPCode.PAY_DATA_ERROR, "state = "+state);
                            }
                        } else {
                            callback.onPayError(IAPCode.PAY_DATA_ERROR, "rt = "+object.getInt("rt"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onPayError(IAPCode.PAY_CHECK_ORDER_ERROR, e.toString());
                    }


                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.E("query order failed :" + throwable.toString());
                    // On a network failure the order stays in ORDER, where the missed-order
                    // handler can query it again later.
                    callback.onPayError(IAPCode.PAY_CHECK_ORDER_ERROR, throwable.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onPayError(IAPCode.PAY_CHECK_ORDER_ERROR, e.toString());
        }
    }


    /**
     * json is the saved order-server response, and its order object supplies the signed fields the
     * SDK needs.
     */
    public void pay(final Activity activity, String json, final String productCode, final PayCallback callback) {
        FenvabexTracking.trackThirdPlatformPayEvent("enter_product_details_page");
        try {
            final JSONObject object = new JSONObject(json);
            final String orderNo = object.getString("order_no");
            JSONObject order = object.getJSONObject("order");
            final String appId = order.getString("appId");
            final String productName = order.getString("productName");
            final String productDesc = order.getString("productDesc");
            final String orderAmount = order.getString("orderAmount");
            final String notifyUrl = order.getString("notifyUrl");
            final String vivoSignature = order.getString("vivoSignature");

            // 调用支付接口
            VivoUnionSDK.payV2(activity, new VivoPayInfo.Builder()
                    .setAppId(appId)
                    .setProductName(productName)
                    .setProductDesc(productDesc)
                    .setCpOrderNo(orderNo)
                    .setOrderAmount(orderAmount)
                    .setNotifyUrl(notifyUrl)
                    .setExtUid("")
                    .setVivoSignature(vivoSignature)
                    .build(), new VivoPayCallback() {

                @Override
                public void onVivoPayResult(int code, OrderResultInfo payResultInfo) {
                    switch (code) {
                        case IAPCode.PAY_SUCCESS:
                            // An SDK success still goes through the server query, with payType 0
                            // and a null list so that finishIapTransaction reports a live order.
                            queryOrder(productCode, orderNo,object.toString() ,orderAmount,null,0,callback);
                            break;
                        case IAPCode.PAY_CANCLE:
                            callback.onPayCancle();
                            break;
                        case IAPCode.PAY_OTHER_ERROR:
                            // vivo 支付平台内部错误
                            callback.onPayError(code, "其他错误 code = "+code);
                            break;
                        case IAPCode.PAY_PARAM_ERROR:
                            // 应用侧传递参数错误
                            callback.onPayError(code, "参数错误 code = "+code);
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A response missing any order field ends with PAY_PARAM_ERROR before the SDK is
            // called.
            callback.onPayError(IAPCode.PAY_PARAM_ERROR, e.toString());
        }
    }

    /**
     * Requests a server order for one unit of productCode.
     */
    public void getOrder(final Activity activity, final String productCode, final PayCallback callback) {
        try {
            JSONObject object = new JSONObject();
            object.put("device_id", "");
            object.put("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
            object.put("bundle_id", AppInfoUtils.getAppPackageName());
            object.put("product_code", productCode);
            object.put("quantity", 1);
            HttpRequest request = new HttpRequest.ClientBuilder()
                    .addBodyParams(object.toString())
                    .build();
            HttpUtils.getInstance().post("vivo_pay",PAY_URL, request, new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // productCode is added so the saved copy holds everything needed to
                        // re-query and deliver the order later.
                        object.put("productCode",productCode);
                        final int resultCode = object.getInt("rt");
                        if (resultCode == 0) {
                            // 保存返回数据提供给接口校验
                            Set<String> orderStrings = SPUtils.getInstance().getStringSet(ORDER);
                            Set<String> orders = new HashSet<>(orderStrings);
                            orders.add(object.toString());
                            SPUtils.getInstance().put(ORDER,orders);
                            pay(activity, object.toString(), productCode, callback);
                        } else {
                            LogUtils.I("vivo pay error result code = " + resultCode);
                            // A non-zero rt stops the flow before anything is saved; for example,
                            // rt 1 gives PAY_CHECK_ORDER_ERROR with "error code :1".
                            callback.onPayError(IAPCode.PAY_CHECK_ORDER_ERROR, "error code :" + resultCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.I("vivo pay" + e.toString());
                        callback.onPayError(IAPCode.PAY_CHECK_ORDER_ERROR, e.toString());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.E("vivo pay" + throwable.toString());
                    callback.onPayError(IAPCode.PAY_CHECK_ORDER_ERROR, throwable.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onPayError(IAPCode.PAY_CHECK_ORDER_ERROR, e.toString());
        }

    }
}
