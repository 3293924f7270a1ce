package com.fenvabex.auid.idprovider;

import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The last id of the chain: a UUID made from the device's build facts, the same on every start.
 */
public class PseudoIdProvider implements UniqueIdProvider {

    public String getUniqueId(Context context) {
        // Devices that share all these fields get the same id.
        String facts = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        // A version-3 (MD5) UUID: the same facts always give the same id.
        return UUID.nameUUIDFromBytes(facts.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
