package com.fenvabex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

/**
 * Game-wide helpers: engine detection, immersive windows, opening links and the game activity.
 */
public class GameUtils {

    public static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";
    private static final String APP_ACTIVITY_CLASS = "com.fenvabex.AppActivity";

    private static Boolean sUnityGame;

    /** True when the Unity player class is present (a Unity game), false for Cocos. */
    public static boolean isUnityGame() {
        // Looked up once and cached; two threads may both run the lookup, but both get the same
        // answer.
        if (sUnityGame == null) {
            boolean unity;
            try {
                // Class.forName also initializes UnityPlayer when it is present.
                Class.forName(UNITY_PLAYER_CLASS);
                unity = true;
            } catch (ClassNotFoundException e) {
                unity = false;
            }
            sUnityGame = unity;
        }
        return sUnityGame;
    }

    /** Hides the navigation and status bars of the window (sticky immersive); null is ignored. */
    public static void hideWindowNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        // The LAYOUT flags let content draw under the bars so the layout does not jump when they
        // show; IMMERSIVE_STICKY lets a swipe show them briefly without clearing the flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Opens any link (web page, market:// ...) in the app that handles it. */
    public static void openUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            LogUtils.W("openUrl: no activity or empty url.");
            return;
        }
        // Trimmed so spaces around a configured url do not end up in the Uri; with no app to open
        // it, start only logs.
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
    }

    /** Opens a web page in the browser. */
    public static void openWebUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            LogUtils.W("openWebUrl: no activity or empty url.");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        // BROWSABLE limits the match to activities that accept links from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        start(activity, intent);
    }

    /** Starts the game's activity com.fenvabex.AppActivity. */
    public static void startAppActivity(Activity activity) {
        Intent intent = new Intent();
        // Set by class name, so this compiles without AppActivity; if the class is missing,
        // startActivity throws here, uncaught.
        intent.setClassName(activity, APP_ACTIVITY_CLASS);
        activity.startActivity(intent);
    }

    private static void start(Activity activity, Intent intent) {
        try {
            // Only ActivityNotFoundException is caught; other exceptions from startActivity still
            // reach the caller.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.W("no app opens " + intent.getData());
        }
    }
}
