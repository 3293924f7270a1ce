/*
 * Turns Android permission strings into the names the user knows, for display. transformText
 * resolves each permission through nameOf and keeps only the first of each resulting name, so
 * several permissions of one group give one entry. Known permissions map to localized group
 * strings, and any other permission shows its last dotted segment.
 */
package com.fenvabex.utils.permission;

import android.content.Context;

import com.fenvabex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of permissions as the user knows them (by permission group).
 */
public class Permission {

    /** One readable name per group of the given permissions, in order, without repeats. */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name = nameOf(context, permission);
            // The check is by resolved name, so READ_CONTACTS followed by WRITE_CONTACTS gives a
            // single contacts entry, placed where the first one appeared.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    private static String nameOf(Context context, String permission) {
        int resId;
        // A string switch needs exact text: a null entry throws NullPointerException, and a string
        // with stray spaces falls to the default.
        switch (permission) {
            // Permissions of one group fall through to a shared string resource.
            case "android.permission.READ_CALENDAR":
            case "android.permission.WRITE_CALENDAR":
                resId = R.string.permission_name_calendar;
                break;
            case "android.permission.CAMERA":
                resId = R.string.permission_name_camera;
                break;
            case "android.permission.READ_CONTACTS":
            case "android.permission.WRITE_CONTACTS":
            case "android.permission.GET_ACCOUNTS":
                resId = R.string.permission_name_contacts;
                break;
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
                resId = R.string.permission_name_location;
                break;
            case "android.permission.RECORD_AUDIO":
                resId = R.string.permission_name_microphone;
                break;
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.CALL_PHONE":
            case "android.permission.READ_CALL_LOG":
            case "android.permission.WRITE_CALL_LOG":
                resId = R.string.permission_name_phone;
                break;
            case "android.permission.BODY_SENSORS":
                resId = R.string.permission_name_sensors;
                break;
            case "android.permission.SEND_SMS":
            case "android.permission.RECEIVE_SMS":
            case "android.permission.READ_SMS":
                resId = R.string.permission_name_sms;
                break;
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_VIDEO":
            case "android.permission.READ_MEDIA_AUDIO":
                resId = R.string.permission_name_storage;
                break;
            // With no dot, lastIndexOf gives -1, so the whole string is returned.
            default:
                // Unknown permissions show their short name, e.g. "BLUETOOTH_CONNECT".
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
        // Read through the context, so the name follows the current locale.
        return context.getString(resId);
    }
}
