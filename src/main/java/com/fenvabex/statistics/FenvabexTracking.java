package com.fenvabex.statistics;

/**
 * The studio's own event tracking: sends events to the studio server.
 */
public class FenvabexTracking {

    public static void trackThirdPlatformPayEvent(String event, String... values) {
    }

    public static void destroy() {
    }
}
