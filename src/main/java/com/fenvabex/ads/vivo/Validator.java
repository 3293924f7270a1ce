/*
 * Accepts an ad id unless it is null or empty, or equals the literal "****" or "null".
 */
package com.fenvabex.ads.vivo;

import android.text.TextUtils;

public class Validator {
    public static boolean idIsValid(String id) {
        return !(TextUtils.isEmpty(id) ||
                TextUtils.equals("****", id) ||
                TextUtils.equals("null", id));
    }
}
