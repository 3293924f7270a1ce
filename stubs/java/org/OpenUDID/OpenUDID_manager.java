package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the OpenUDID library (org.OpenUDID.OpenUDID_manager): a random id made once and
 * kept in the app's preferences; getOpenUDID is null until sync has run.
 */
public class OpenUDID_manager {

    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static String openUDID;

    /**
     * Synchronous and app-local, unlike the library's cross-app sync.
     */
    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).apply();
        }
        openUDID = id;
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
