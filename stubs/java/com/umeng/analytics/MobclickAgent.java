package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent): instead of sending an
 * event it records it as "eventId label" or "eventId {key=value, ...}" (keys sorted) and logs it.
 */
public class MobclickAgent {

    private static final List<String> EVENTS = new ArrayList<>();

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(eventId + " " + new TreeMap<>(map));
    }

    /** Events recorded so far, oldest first. */
    public static List<String> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    private static void record(String event) {
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
        System.out.println("umeng <- " + event);
    }
}
