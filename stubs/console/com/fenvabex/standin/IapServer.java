/*
 * Answers order-server requests using the app and product data re-read from iap-products.json on
 * every call, plus an in-memory order map that lasts only as long as the JVM. An order made by
 * order() starts unpaid. paidNotice() marks it paid only when the app id, the amount and a
 * tradeStatus of "0000" all match the stored order. After that, check() reports state 0 instead of
 * 1.
 */
package com.fenvabex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the studio's order server https://iap-server.example (VIVOPay): the product list
 * (/get_product), vivo orders (/vivo_order), vivo's payment notification (/vivo_notify, the order's
 * notifyUrl) and the order check (/vivo_query). Apps (by bundle_id), their vivo app and products
 * come from server-data/iap-products.json; orders live in memory and query as paid (state 0)
 * only once vivo has notified them. rt: 0 ok, 1 unknown app, 2 unknown product, 3 unknown order.
 * Each request is printed as "iap server: path app|product|order rt N".
 */
final class IapServer {

    static final String NOTIFY_URL = "https://iap-server.example/vivo_notify";

    /** order_no -> {bundle_id, product_code, amount, paid} */
    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong SERIAL = new AtomicLong();

    static String products(String method, String path, Map<String, String> query, String body) throws Exception {
        JSONObject request = new JSONObject(body);
        JSONObject app = app(request);
        return said(path, request.optString("bundle_id"),
                app == null ? rt(1) : rt(0).put("products", app.getJSONArray("products")));
    }

    static String order(String method, String path, Map<String, String> query, String body) throws Exception {
        JSONObject request = new JSONObject(body);
        JSONObject app = app(request);
        JSONObject product = product(app, request.optString("product_code"));
        if (product == null) {
            return said(path, request.optString("product_code"), rt(app == null ? 1 : 2));
        }
        String orderNo = "VO" + System.currentTimeMillis() + SERIAL.incrementAndGet();
        String amount = String.valueOf(product.getInt("price") * Math.max(1, request.optInt("quantity", 1)));
        ORDERS.put(orderNo, new JSONObject().put("bundle_id", request.getString("bundle_id"))
                .put("product_code", product.getString("product_code")).put("amount", amount).put("paid", false));
        JSONObject order = new JSONObject().put("appId", app.getString("app_id"))
                .put("productName", product.getString("product_name")).put("productDesc", product.getString("description"))
                .put("orderAmount", amount).put("notifyUrl", NOTIFY_URL)
                .put("vivoSignature", sha256("appId=" + app.getString("app_id") + "&cpOrderNumber=" + orderNo
                        + "&orderAmount=" + amount + "&" + app.getString("app_secret")));
        return said(path, request.optString("product_code") + " " + orderNo,
                rt(0).put("order_no", orderNo).put("order", order));
    }

    static String paidNotice(String method, String path, Map<String, String> query, String body) throws Exception {
        JSONObject notice = new JSONObject(body);
        JSONObject order = ORDERS.get(notice.optString("cpOrderNumber"));
        JSONObject app = order == null ? null : app(order);
        if (app == null || !app.getString("app_id").equals(notice.optString("appId"))
                || !order.getString("amount").equals(notice.optString("orderAmount"))
                || !"0000".equals(notice.optString("tradeStatus"))) {
            System.out.println("iap server: " + path + " " + notice.optString("cpOrderNumber") + " refused");
            throw new IllegalArgumentException("notification does not match an order");
        }
        order.put("paid", true);
        System.out.println("iap server: " + path + " " + notice.optString("cpOrderNumber") + " paid");
        return "success";
    }

    static String check(String method, String path, Map<String, String> query, String body) throws Exception {
        JSONObject request = new JSONObject(body);
        JSONObject order = ORDERS.get(request.optString("order_no"));
        if (order == null || !order.getString("bundle_id").equals(request.optString("bundle_id"))
                || !order.getString("product_code").equals(request.optString("product_code"))) {
            return said(path, request.optString("order_no"), rt(3));
        }
        return said(path, request.optString("order_no"), rt(0).put("state", order.getBoolean("paid") ? 0 : 1));
    }

    private static JSONObject app(JSONObject request) throws Exception {
        String data = new String(Files.readAllBytes(StandInServer.dataFile("iap-products.json")), StandardCharsets.UTF_8);
        return new JSONObject(data).optJSONObject(request.optString("bundle_id"));
    }

    private static JSONObject product(JSONObject app, String code) throws Exception {
        JSONArray products = app == null ? new JSONArray() : app.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("product_code").equals(code)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    /** Prints "iap server: path subject rt N" for the play console's reader, then gives the answer. */
    private static String said(String path, String subject, JSONObject answer) throws Exception {
        System.out.println("iap server: " + path + " " + subject + " rt " + answer.getInt("rt")
                + (answer.has("state") ? " state " + answer.getInt("state") : ""));
        return answer.toString();
    }

    private static JSONObject rt(int rt) throws Exception {
        return new JSONObject().put("rt", rt);
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private IapServer() {
    }
}
