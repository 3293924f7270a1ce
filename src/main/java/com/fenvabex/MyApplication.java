package com.fenvabex;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.fenvabex.auid.AuidManager;
import com.fenvabex.auid.Options;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;

/**
 * The app's Application: creates every module named in the manifest meta-data game_modules
 * (comma separated class names), sorts them by priority and hands them the application's
 * lifecycle.
 */
public class MyApplication extends Application {

    public String currentChannel;
    public String versionName;
    private Handler mainHandler;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ModuleProvider provider = ModuleProvider.get();
        // A new Application is a new process: modules of an earlier one (left in the static store
        // only where a JVM outlives its Application, as under tests) hold its context, so go.
        provider.recycle();
        // Stored before any module is created, so a module can reach the application from the
        // moment it exists.
        provider.application = this;
        mainHandler = new Handler(Looper.getMainLooper());
        currentChannel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        try {
            // If the package lookup fails, versionName stays null, and the update check then
            // treats any latest version above 0 as newer.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.E("versionName: " + e);
        }
        String modules = MetaDataUtils.getStringValue("game_modules");
        if (modules != null) {
            // Blank entries such as "a,,b" or a trailing comma are skipped, and names are trimmed,
            // so "a, b" works.
            for (String name : modules.split(",")) {
                if (!name.trim().isEmpty()) {
                    provider.getGameModule(name.trim());
                }
            }
        }
        // Sorted before the first hook, so every lifecycle call, here and in AppActivity, runs in
        // priority order.
        provider.sortModulesMap();
        for (IModule module : provider.getGameModules()) {
            module.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppHelper.init(this);
        // The device id chain (OAID, Google ids, IMEI, Android id, pseudo id) starts with the app.
        AuidManager.INSTANCE.setContext(this).setOptions(new Options()).initUniqueId();
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onApplicationCreate();
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, never on real devices, so modules
        // must not rely on it for cleanup.
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onTerminate();
        }
        super.onTerminate();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public String getCurrentChannel() {
        return currentChannel;
    }

    public String getCurrentUmengChannel() {
        return MetaDataUtils.getStringValue("UMENG_CHANNEL");
    }
}
