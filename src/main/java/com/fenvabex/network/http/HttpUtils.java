/*
 * Runs HTTP POSTs off the main thread. post() queues each request on a cached thread pool, and
 * doPost sends the JSON body with HttpURLConnection and reads the whole answer. The result or the
 * exception then comes back through a Handler on the main looper. One shared instance holds the
 * pool and the handler.
 */
package com.fenvabex.network.http;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client of the SDK: requests run on a background thread with HttpURLConnection, answers
 * come back on the main thread.
 */
public class HttpUtils {

    /**
     * Used as both the connect and the read timeout: up to 15 s to connect, then up to 15 s of
     * waiting on each read.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private static HttpUtils sInstance;

    /**
     * Starts a thread per concurrent request and reuses idle ones, so a request never waits behind
     * a slow one.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpUtils() {
    }

    public static synchronized HttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtils();
        }
        return sInstance;
    }

    /**
     * POSTs the request's JSON body to url; tag names the request in the log. A 2xx answer goes
     * to onSuccess with the body, anything else to onFailure.
     */
    public void post(final String tag, final String url, final HttpRequest request, final StringCallback callback) {
        executor.execute(() -> {
            try {
                final String body = doPost(url, request == null ? null : request.bodyParams);
                LogUtils.D("http " + tag + " answered.");
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onSuccess(body);
                    }
                });
            } catch (final Exception e) {
                LogUtils.W("http " + tag + " failed: " + e);
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                });
            }
        });
    }

    private static String doPost(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            // A null body is sent as an empty one, with Content-Length 0.
            byte[] bytes = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
            // Must be set before getOutputStream. It sends the exact length up front rather than
            // buffering the whole body first.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            // For example, a 404 or 500 becomes an IOException here and reaches onFailure, while
            // 204 counts as success with an empty string.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
