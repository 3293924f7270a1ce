package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the vivo union SDK (consent, account, exit, pay, missed orders) on one device.
 * The device's vivo account (open id) is kept in the app's preferences; login needs the consent
 * and answers after a moment, as vivo's account window does: logged in when online, cancelled
 * when offline. exit asks in a dialog. Pay answers unpaid (-1) unless a test called
 * setPaid(true) for the next payment; a paid order is notified to the order's notifyUrl (as
 * vivo's payment notification does) and stays missed until reportOrderComplete names it.
 * Each call and its answer is printed as "vivo union: ...".
 */
public class VivoUnionSDK {

    private static final String TAG = "VivoUnionSDK";
    private static final long ACCOUNT_WINDOW_MILLIS = 300;

    private static Context consentFrom;
    private static Context loggedIn;
    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderHandler;
    private static boolean paid;
    /** Paid orders not reported complete: cp order number -> open id. */
    private static final Map<String, String> MISSED = new LinkedHashMap<>();
    private static final List<String> COMPLETED = new ArrayList<>();

    public static void onPrivacyAgreed(Context context) {
        consentFrom = context;
        say("privacy agreed");
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(final Activity activity) {
        if (consentFrom == null || consentFrom.getApplicationContext() != activity.getApplicationContext()) {
            throw new IllegalStateException("vivo login before onPrivacyAgreed");
        }
        final VivoAccountCallback callback = accountCallback;
        say("login");
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!online(activity)) {
                say("login cancelled (offline)");
                callback.onVivoAccountLoginCancel();
                return;
            }
            loggedIn = activity.getApplicationContext();
            String openId = openId(activity);
            say("logged in " + openId);
            callback.onVivoAccountLogin("vivo_" + openId.substring(0, 6), openId, UUID.randomUUID().toString());
        }, ACCOUNT_WINDOW_MILLIS);
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        say("exit");
        new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("取消", (dialog, which) -> callback.onExitCancel())
                .setOnCancelListener(dialog -> callback.onExitCancel())
                .show();
    }

    public static void payV2(Activity activity, final VivoPayInfo info, final VivoPayCallback callback) {
        // Unlike the real SDK, no vivo payment window opens; the answer comes only from setPaid
        // and the field check.
        final boolean pay = paid;
        paid = false;
        final String openId = openId(activity);
        say("pay order " + info.cpOrderNo + " amount " + info.orderAmount);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code = -1;
            if (TextUtils.isEmpty(info.appId) || TextUtils.isEmpty(info.cpOrderNo) || TextUtils.isEmpty(info.orderAmount)
                    || TextUtils.isEmpty(info.notifyUrl) || TextUtils.isEmpty(info.vivoSignature)) {
                code = -3;
            } else if (pay) {
                synchronized (MISSED) {
                    MISSED.put(info.cpOrderNo, openId);
                }
                notifyPaid(info);
                code = 0;
            }
            final int result = code;
            say("pay result " + result + " for order " + info.cpOrderNo);
            main.post(() -> callback.onVivoPayResult(result, new OrderResultInfo(info.cpOrderNo)));
        }, "vivo-pay").start();
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    public static void queryMissOrderResult(String openId) {
        say("missed order query " + openId);
        final List<OrderResultInfo> orders = new ArrayList<>();
        synchronized (MISSED) {
            for (Map.Entry<String, String> order : MISSED.entrySet()) {
                if (order.getValue().equals(openId)) {
                    orders.add(new OrderResultInfo(order.getKey()));
                }
            }
        }
        final MissOrderEventHandler handler = missOrderHandler;
        if (!orders.isEmpty() && handler != null) {
            new Handler(Looper.getMainLooper()).post(() -> handler.process(orders));
        }
    }

    public static void reportOrderComplete(List<String> cpOrderNumbers, boolean missOrder) {
        say("order complete " + cpOrderNumbers + (missOrder ? " (missed)" : ""));
        synchronized (MISSED) {
            for (String orderNo : cpOrderNumbers) {
                MISSED.remove(orderNo);
                COMPLETED.add(orderNo);
            }
        }
    }

    /** Tests only: whether the next payment is paid (the player pays) or not. */
    public static void setPaid(boolean paidNext) {
        paid = paidNext;
    }

    /** The player logs out in vivo's account window (tests and the play console). */
    public static void logout() {
        loggedIn = null;
        if (accountCallback != null) {
            accountCallback.onVivoAccountLogout(0);
        }
    }

    /** The context that told vivo of the consent last. */
    public static Context consentFrom() {
        return consentFrom;
    }

    public static boolean isLoggedIn(Context context) {
        return loggedIn != null && loggedIn == context.getApplicationContext();
    }

    /** Order numbers reported complete, oldest first. */
    public static List<String> completedOrders() {
        synchronized (MISSED) {
            return new ArrayList<>(COMPLETED);
        }
    }

    private static String openId(Context context) {
        SharedPreferences account = context.getSharedPreferences("vivo_account", Context.MODE_PRIVATE);
        if (!account.contains("openId")) {
            account.edit().putString("openId", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        return account.getString("openId", "");
    }

    private static boolean online(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** One line for the play console's reader (and the test logs) on each call and answer. */
    private static void say(String event) {
        System.out.println("vivo union: " + event);
    }

    /** vivo's payment notification to the game's server; vivo retries it later, so a failure only logs. */
    private static void notifyPaid(VivoPayInfo info) {
        try {
            byte[] body = new JSONObject().put("appId", info.appId).put("cpOrderNumber", info.cpOrderNo)
                    .put("orderAmount", info.orderAmount).put("tradeStatus", "0000")
                    .put("orderNumber", UUID.randomUUID().toString()).toString().getBytes(StandardCharsets.UTF_8);
            HttpURLConnection connection = (HttpURLConnection) new URL(info.notifyUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            Log.i(TAG, "pay notification " + info.cpOrderNo + ": HTTP " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Log.w(TAG, "pay notification " + info.cpOrderNo + " failed: " + e);
        }
    }
}
