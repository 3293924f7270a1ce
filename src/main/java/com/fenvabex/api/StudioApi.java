package com.fenvabex.api;

import com.fenvabex.MyApplication;
import com.fenvabex.auid.AuidManager;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The studio's own server (https://api.studio.example): every request carries the app's facts
 * (package, channel, version, device id) in its JSON body.
 */
public class StudioApi {

    public static final String HOST = "https://api.studio.example";

    /** A body with the app's facts; the caller adds its own fields. */
    public static JSONObject appInfo() {
        MyApplication application = ModuleProvider.get().application;
        JSONObject body = new JSONObject();
        try {
            body.put("packageName", application.getPackageName());
            body.put("channel", application.getCurrentChannel());
            body.put("versionName", application.versionName);
            // Read at each request, so the id is whatever AuidManager holds at that moment.
            body.put("deviceId", AuidManager.INSTANCE.getUniqueIdInfo().getId());
        } catch (JSONException e) {
            // put only fails on non-finite numbers
        }
        return body;
    }

    /** POSTs body to path; the answer comes on the main thread. */
    public static void post(String tag, String path, JSONObject body, StringCallback callback) {
        // The JSON body is sent in its string form.
        HttpRequest request = new HttpRequest.ClientBuilder().addBodyParams(body.toString()).build();
        HttpUtils.getInstance().post(tag, HOST + path, request, callback);
    }

    /** A JSON answer of the studio server; by default no answer or a bad one only logs. */
    public abstract static class Answer implements StringCallback {

        public abstract void onAnswer(JSONObject answer) throws Exception;

        @Override
        public void onSuccess(String result) {
            try {
                // A body that is not JSON, or any exception from onAnswer, goes to onFailure like
                // a network failure, so a subclass overriding onFailure sees both.
                onAnswer(new JSONObject(result));
            } catch (Exception e) {
                onFailure(e);
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Only logs, so any fields an answer would have set keep their earlier values.
            LogUtils.W("studio server: no answer: " + throwable);
        }
    }
}
