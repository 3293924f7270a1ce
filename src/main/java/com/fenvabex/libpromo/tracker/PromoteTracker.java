/*
 * Reports promotion events to the studio server. A static factory opens an EntryEvent, and the
 * chained show/click and entry calls fill its fields. start() turns those fields, the app's
 * package name and the manifest channel into one JSON body, which HttpUtils posts off the main
 * thread. Nothing is retried: the answer or the failure only goes to the log.
 */
package com.fenvabex.libpromo.tracker;

import android.app.Application;

import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracking of the studio's promotions: each event is posted to the studio server, e.g.
 * {@code PromoteTracker.trackMoreGameEntry().click().entry("moregame_butt_game_own").start()}.
 */
public class PromoteTracker {

    /**
     * Every event, whatever its kind, is posted to this one endpoint.
     */
    static final String TRACK_URL = "https://api.studio.example/v1/track";

    /** An event of the more-games entry (its button): show or click. */
    public static EntryEvent trackMoreGameEntry() {
        // Each call makes a new builder, so fields set on one event never carry into the next.
        return new EntryEvent("moregame_entry");
    }

    /** One event being built; start() sends it. */
    public static class EntryEvent {
        private final String event;
        /**
         * Stays null until show() or click() runs. org.json drops a key whose value is null, so
         * such an event is sent without an "action" field.
         */
        private String action;
        private String entry;

        EntryEvent(String event) {
            this.event = event;
        }

        public EntryEvent show() {
            action = "show";
            return this;
        }

        public EntryEvent click() {
            action = "click";
            return this;
        }

        public EntryEvent entry(String name) {
            entry = name;
            return this;
        }

        /** Posts the event to the studio server; a failure is only logged. */
        public void start() {
            Application app = ModuleProvider.get().getApplication();
            // Final so that the callbacks below can log the exact body that was sent.
            final String body;
            try {
                body = new JSONObject().put("event", event).put("action", action).put("entry", entry)
                        .put("package", app == null ? null : app.getPackageName())
                        .put("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL")).toString();
            } catch (JSONException e) {
                LogUtils.E("track " + event + ": " + e);
                return;
            }
            HttpUtils.getInstance().post("track", TRACK_URL,
                    new HttpRequest.ClientBuilder().addBodyParams(body).build(), new StringCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtils.D("tracked " + body);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            LogUtils.W("track failed " + body + ": " + throwable);
                        }
                    });
        }
    }
}
