package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the MSA OAID SDK's entry (com.bun.miitmdid.core.MdidSdkHelper), answering as a
 * device without OAID support: the listener hears an unsupported supplier with no OAID, and the
 * init itself succeeds (0).
 */
public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getOaid() {
                return "";
            }
        };
        if (listener != null) {
            listener.OnSupport(supplier.isSupported(), supplier);
        }
        return 0;
    }
}
