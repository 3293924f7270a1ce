package com.fenvabex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server (for https://api.studio.example/v1/events): takes the tracking events of FenvabexTracking
 * and keeps them ("event|value|value...") for whoever inspects the server; prints each as
 * "studio events: event|value|value...".
 */
public final class EventsEndpoint implements Endpoint {

    private static final List<String> events = new ArrayList<>();

    /** The events taken so far, oldest first. */
    public static synchronized List<String> received() {
        return new ArrayList<>(events);
    }

    @Override
    public String handle(String method, String path, Map<String, String> query, String body) throws Exception {
        JSONArray records = StudioData.request(body).optJSONArray("events");
        if (records == null) {
            throw new IllegalArgumentException("no events");
        }
        synchronized (EventsEndpoint.class) {
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                StringBuilder line = new StringBuilder(record.getString("event"));
                JSONArray values = record.optJSONArray("values");
                for (int j = 0; values != null && j < values.length(); j++) {
                    line.append('|').append(values.getString(j));
                }
                events.add(line.toString());
                System.out.println("studio events: " + line);
            }
        }
        return new JSONObject().put("taken", records.length()).toString();
    }
}
