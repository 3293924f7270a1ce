package com.fenvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvabex.modules.ModuleProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * The application's SharedPreferences. Writes are committed at once, so a
 * value put right before the process ends (clear cache, exit) is kept.
 */
public class SPUtils {

    /** File of {@link #getInstance()}. */
    public static final String DEFAULT_NAME = "fenvabex_sp";

    private final SharedPreferences sp;

    private SPUtils(String name) {
        // MODE_PRIVATE keeps the file to this app; ModuleProvider's application must be set before
        // the first call, or this throws.
        sp = ModuleProvider.get().application.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static SPUtils getInstance(String name) {
        // The context keeps one SharedPreferences per file, so nothing is cached here.
        return new SPUtils(name);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    /** The stored set (not to be changed in place), or an empty set. */
    public Set<String> getStringSet(String key) {
        // The default is a new set each time, so changing an empty result touches nothing stored.
        return sp.getStringSet(key, new HashSet<>());
    }

    public void put(String key, String value) {
        // commit writes to disk synchronously and blocks the calling thread until done; every put
        // below does the same.
        sp.edit().putString(key, value).commit();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public void put(String key, Set<String> value) {
        sp.edit().putStringSet(key, value).commit();
    }
}
