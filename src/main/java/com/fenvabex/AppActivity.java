/*
 * Every lifecycle callback, plus new intents, activity results, permission results and
 * configuration changes, is passed on to each module that ModuleProvider.getGameModules returns,
 * in that order. onCreate first stores the activity in the shared ModuleProvider so that modules,
 * and helpers such as the update dialog, can reach it through ModuleProvider.get().activity. In
 * every handler except onDestroy the engine's own handling runs before the modules'.
 */
package com.fenvabex;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine's activity, whose lifecycle is handed to every module in
 * priority order.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any module's onActivityCreate runs, so a module that reads
        // ModuleProvider.get().activity during creation gets this activity and not null.
        ModuleProvider.get().activity = this;
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onRestart();
        }
    }

    @Override
    protected void onDestroy() {
        // Modules are told before super.onDestroy, so they release their ads and views while the
        // activity has not yet run its own destroy.
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onConfigurationChanged(newConfig);
        }
    }
}
