package com.vivo.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the ad network behind the vivo ad SDK stand-ins (com.vivo.mobilead.*): no network,
 * every load fills unless a test's own call failLoads(positionId, n) makes the next n loads of
 * that position fail. Answers come on the main looper, as the real SDK's callbacks do. Loads,
 * shows and destroys are recorded ("banner banner0001 load") and printed for the play console.
 */
public final class StandInAdNetwork {

    private static final Map<String, Integer> FAILURES = new HashMap<>();
    private static final List<String> EVENTS = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** A test's own call: the next count loads of the position answer no fill. */
    public static synchronized void failLoads(String positionId, int count) {
        FAILURES.put(positionId, count);
    }

    /** What happened so far, oldest first. */
    public static synchronized List<String> events() {
        return new ArrayList<>(EVENTS);
    }

    /** Forgets the events and the failures to come. */
    public static synchronized void clear() {
        EVENTS.clear();
        FAILURES.clear();
    }

    public static synchronized void record(String event) {
        EVENTS.add(event);
        System.out.println("vivo ad: " + event);
    }

    /** Records the load, then answers ready (filled) or failed (no fill) on the main looper. */
    public static synchronized void load(String kind, String positionId, Runnable ready, Consumer<VivoAdError> failed) {
        int left = FAILURES.getOrDefault(positionId, 0);
        FAILURES.put(positionId, Math.max(0, left - 1));
        record(kind + " " + positionId + (left > 0 ? " load failed" : " load"));
        if (left > 0) {
            post(() -> failed.accept(new VivoAdError(40218, "no ad fill")));
        } else {
            post(ready);
        }
    }

    /** Records the show, then gives its callbacks in order on the main looper. */
    public static void show(String kind, String positionId, Runnable... callbacks) {
        record(kind + " " + positionId + " show");
        post(callbacks);
    }

    public static void post(Runnable... steps) {
        for (Runnable step : steps) {
            MAIN.post(step);
        }
    }

    public static void postDelayed(Runnable step, long delayMillis) {
        MAIN.postDelayed(step, delayMillis);
    }

    public static void cancel(Runnable step) {
        MAIN.removeCallbacks(step);
    }

    /** A blank ad: a grey box with a label, sized by the caller. */
    public static TextView blankView(Context context, String label) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.DKGRAY);
        return view;
    }

    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private StandInAdNetwork() {
    }
}
