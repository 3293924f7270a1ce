package com.fenvabex.standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the studio server's promotion tracking (POST https://api.studio.example/v1/track,
 * body {"event", "action": show|click, "entry", "package", "channel"}): records each event as
 * "event|action|entry|package" for tests and the console to read.
 */
public final class TrackEndpoint implements Endpoint {

    private static final List<String> RECORDED = new ArrayList<>();

    @Override
    public String handle(String method, String path, Map<String, String> query, String body) throws Exception {
        JSONObject event = new JSONObject(body);
        String action = event.optString("action");
        if (!"show".equals(action) && !"click".equals(action)) {
            throw new IllegalArgumentException("action must be show or click");
        }
        String line = event.getString("event") + "|" + action + "|" + event.getString("entry") + "|"
                + event.getString("package");
        synchronized (RECORDED) {
            RECORDED.add(line);
        }
        System.out.println("studio server tracked " + line);
        return "{\"ok\":true}";
    }

    /** The events recorded so far, oldest first. */
    public static List<String> recorded() {
        synchronized (RECORDED) {
            return new ArrayList<>(RECORDED);
        }
    }

    public static void clear() {
        synchronized (RECORDED) {
            RECORDED.clear();
        }
    }
}
