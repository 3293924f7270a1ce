package com.fenvabex.statistics;

import com.fenvabex.api.StudioApi;
import com.fenvabex.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The studio's own event tracking: each event goes to the studio server at once; events the
 * server did not take are kept and sent again with the next event, and once more on destroy.
 */
public class FenvabexTracking {

    /**
     * Guarded by its own monitor: it is touched by callers' threads and by the answer callback.
     */
    private static final List<JSONObject> unsent = new ArrayList<>();

    /** A payment event of a third-party platform (event name, then platform and details). */
    public static void trackThirdPlatformPayEvent(String event, String... values) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("values", new JSONArray(Arrays.asList(values)));
            // Milliseconds since the epoch when the event was recorded, not when it is sent.
            record.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            LogUtils.W("tracking: event not recorded: " + e);
            return;
        }
        List<JSONObject> events;
        synchronized (unsent) {
            unsent.add(record);
            events = new ArrayList<>(unsent);
            // Emptied under the lock, so a concurrent call or destroy cannot send the same events
            // twice.
            unsent.clear();
        }
        send(events);
    }

    /** Sends the events still kept one last time. */
    public static void destroy() {
        List<JSONObject> events;
        synchronized (unsent) {
            events = new ArrayList<>(unsent);
            unsent.clear();
        }
        if (!events.isEmpty()) {
            send(events);
        }
    }

    private static void send(final List<JSONObject> events) {
        JSONObject body = StudioApi.appInfo();
        try {
            body.put("events", new JSONArray(events));
        } catch (Exception e) {
            // If the body cannot be built, these events are not put back.
            return;
        }
        StudioApi.post("tracking", "/v1/events", body, new StudioApi.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                LogUtils.D("tracking: " + events.size() + " event(s) sent.");
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                synchronized (unsent) {
                    // Put back in front so the order holds. If [a, b] fail while c was kept, the
                    // list becomes [a, b, c].
                    unsent.addAll(0, events);
                }
            }
        });
    }
}
