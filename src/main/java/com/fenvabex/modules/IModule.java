package com.fenvabex.modules;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * A part of the SDK: MyApplication creates each module named in the manifest meta-data
 * game_modules, and the application and the game's activity hand their lifecycle and the game's
 * messages to every module in priority order (see ModulePriority). The lifecycle calls do nothing
 * unless a module overrides them.
 */
public interface IModule {

    default void attachBaseContext(Context base) {
    }

    default void onApplicationCreate() {
    }

    default void onActivityCreate() {
    }

    default void onActivityResume() {
    }

    default void onActivityPause() {
    }

    default void onActivityDestroy() {
    }

    default void onRestart() {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }

    default void onTerminate() {
    }

    /** A message from the game. */
    void onReceiveCppMessage(int msg, String param);

    /** A question from the game; null when this module does not answer it. */
    String onReceiveCppMessageAndReturn(int msg, String param);
}
