package com.fenvabex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvabex.modules.ModuleProvider;

/**
 * Reads the application's meta-data from the manifest.
 */
public class MetaDataUtils {

    /** The value when it is a string, else null (aapt stores "123" as a number, "true" as a boolean). */
    public static String getStringValue(String key) {
        Bundle metaData = getMetaData();
        // Bundle.getString gives null, with a logged warning, when the value is a number or
        // boolean.
        return metaData == null ? null : metaData.getString(key);
    }

    /** The value when it is a boolean ("true"/"false" in the manifest), else false. */
    public static boolean getBooleanValue(String key) {
        Bundle metaData = getMetaData();
        // A value stored as a number or string gives false.
        return metaData != null && metaData.getBoolean(key, false);
    }

    /**
     * The value as a string whatever its type (numeric ids included); a missing key gives "null",
     * which Validator.idIsValid counts as unset.
     */
    public static String getValueCaseToString(String key) {
        Bundle metaData = getMetaData();
        // String.valueOf on null gives "null"; a numeric id 123 gives "123".
        return String.valueOf(metaData == null ? null : metaData.get(key));
    }

    private static Bundle getMetaData() {
        Context context = ModuleProvider.get().application;
        if (context == null) {
            return null;
        }
        try {
            // Read anew on every call; nothing is cached.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the manifest's application element has no meta-data.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.E("meta-data not readable: " + e);
            return null;
        }
    }
}
