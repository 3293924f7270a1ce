package com.fenvabex.modules;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * A part of the SDK: MyApplication creates each module named in the manifest meta-data
 * game_modules, and the application and the game's activity hand their lifecycle and the game's
 * messages to every module in priority order (see ModulePriority).
 */
public interface IModule {

    void attachBaseContext(Context base);

    void onApplicationCreate();

    void onActivityCreate();

    void onActivityResume();

    void onActivityPause();

    void onActivityDestroy();

    void onRestart();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onTerminate();

    /** A message from the game. */
    void onReceiveCppMessage(int msg, String param);

    /** A question from the game; null when this module does not answer it. */
    String onReceiveCppMessageAndReturn(int msg, String param);
}
