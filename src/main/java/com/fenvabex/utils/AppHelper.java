package com.fenvabex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import com.fenvabex.modules.ModuleProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the app's living activities (to close them all on exit) and hides the navigation bar of
 * the listed third-party activities (ad players) when they come to the front.
 */
public class AppHelper {

    /**
     * Guarded by its own monitor, since the lifecycle callbacks add and remove while exitApp
     * copies it.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    /**
     * Synchronized so adds from other threads do not clash with reads in onActivityResumed.
     */
    private static final Set<String> NEED_HIDE_NAVIGATION_BAR = Collections.synchronizedSet(new HashSet<>());
    private static Application sRegistered;

    /** Starts following the activities of the application (MyApplication does it at start). */
    public static synchronized void init(Application application) {
        // A second call with the same application would register the callbacks twice and list each
        // activity twice.
        if (application == null || sRegistered == application) {
            return;
        }
        sRegistered = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (ACTIVITIES) {
                    // Holds the activity until onActivityDestroyed removes it.
                    ACTIVITIES.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Matched by exact runtime class name, so a subclass of a listed activity is not
                // covered.
                if (NEED_HIDE_NAVIGATION_BAR.contains(activity.getClass().getName())) {
                    // Applied on every resume, not once, so the bars are hidden again each time
                    // the activity returns.
                    GameUtils.hideWindowNavigationBar(activity.getWindow());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ACTIVITIES) {
                    ACTIVITIES.remove(activity);
                }
            }
        });
    }

    /** Activities (by class name) whose navigation bar is hidden each time they resume. */
    public static void addNeedHideNavigationBarClass(String... classNames) {
        // Names added stay for the life of the process; a null array throws here.
        NEED_HIDE_NAVIGATION_BAR.addAll(Arrays.asList(classNames));
    }

    /** Finishes the app's activities, newest first, then ends the process. */
    public static void exitApp() {
        List<Activity> activities;
        synchronized (ACTIVITIES) {
            // Copied under the lock, then walked outside it, so destroy callbacks cannot change
            // the list mid-loop.
            activities = new ArrayList<>(ACTIVITIES);
        }
        Activity current = ModuleProvider.get().activity;
        // Covers a current activity that was created before init registered the callbacks.
        if (current != null && !activities.contains(current)) {
            activities.add(current);
        }
        // The list is in creation order; reversed, the newest activity finishes first.
        Collections.reverse(activities);
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Ends the process at once; finish() only schedules teardown, so the activities' onDestroy
        // may not run.
        Process.killProcess(Process.myPid());
    }
}
