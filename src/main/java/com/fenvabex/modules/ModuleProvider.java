/*
 * Keeps one lazily created instance of each module class, keyed by its simple class name, together
 * with the current activity and application that modules read through getActivity and
 * getApplication. Both getGameModule overloads return the cached module or build it with its
 * no-argument constructor on first request. sortModulesMap rebuilds the store in ModulePriority
 * order, so getGameModules lists modules in that order from then on. recycle drops every module
 * and the activity, so later lookups create fresh instances.
 */
package com.fenvabex.modules;

import android.app.Activity;
import android.util.Log;

import com.fenvabex.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleProvider {

    private static ModuleProvider sInstance;
    public Activity activity;
    public MyApplication application;
    private Map<String, IModule> mGameModuleStore = new HashMap<>();

    private ModuleProvider() {}

    /**
     * Created on first call, so every caller shares one store for the life of the process.
     */
    public static ModuleProvider get() {
        if (sInstance == null) {
            sInstance = new ModuleProvider();
        }
        return sInstance;
    }

    public IModule getGameModule(String gameModuleClassStr) {
        Class gameModuleClass;
        try {
            gameModuleClass = Class.forName(gameModuleClassStr);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Generate game module instance failed.", e);
        }
        return getGameModule(gameModuleClass);
    }

    public <T extends IModule> T getGameModule(Class<T> gameModuleClass) {
        // The key is the simple name, so two classes with the same simple name in different
        // packages map to one entry, and the first one created is returned for both.
        String moduleName = gameModuleClass.getSimpleName();
        IModule gameModule = mGameModuleStore.get(moduleName);
        if (gameModule != null) {
            return (T) gameModule;
        }
        try {
            // Needs an accessible no-argument constructor; any failure is rethrown as an unchecked
            // RuntimeException.
            gameModule = gameModuleClass.newInstance();
            mGameModuleStore.put(moduleName, gameModule);
        } catch (Exception e) {
            throw new RuntimeException("Generate game module instance failed.", e);
        }
        return (T) gameModule;
    }

    public List<IModule> getGameModules() {
        // Returns a copy, so callers may iterate it while modules are added; the order is priority
        // order only after sortModulesMap has run.
        return new ArrayList<>(mGameModuleStore.values());
    }

    public void recycle() {
        mGameModuleStore.clear();
        // The application reference is kept; only the activity is cleared.
        activity = null;
    }

    public Activity getActivity() {
        return activity;
    }

    public MyApplication getApplication() {
        return application;
    }

    public void sortModulesMap() {
        if (mGameModuleStore.isEmpty()) {
            return;
        }
        List<Map.Entry<String, IModule>> entryList = new ArrayList<>(mGameModuleStore.entrySet());

        // Sort the modules entry list with priority.
        Collections.sort(entryList, (o1, o2) -> {
            ModulePriority info1 = o1.getValue().getClass().getAnnotation(ModulePriority.class);
            ModulePriority info2 = o2.getValue().getClass().getAnnotation(ModulePriority.class);
            int priority1 = info1 != null ? info1.value() : 0;
            int priority2 = info2 != null ? info2.value() : 0;
            // Sorts in descending order, and an unannotated module counts as 0. Example:
            // MoreGameModule (999) against an unannotated module gives 0 - 999 = -999, so
            // MoreGameModule comes first; ties keep their previous relative order because the sort
            // is stable.
            return priority2 - priority1;
        });

        // Now, update mGameModuleStore to LinkedHashMap to keep the order of modules.
        mGameModuleStore = new LinkedHashMap<>();
        Log.d("WJUtilsAndroid", "Print modules order. ");
        for (Map.Entry<String, IModule> entry : entryList) {
            Log.d("WJUtilsAndroid", "modules[" + entryList.indexOf(entry) + "][" + entry.getKey() + "]");
            // Insertion order holds the sorted order; a module created after sorting is appended
            // at the end regardless of its priority.
            mGameModuleStore.put(entry.getKey(), entry.getValue());
        }
    }
}
