package com.fenvabex.auid.idprovider;

import android.content.Context;

import com.fenvabex.auid.Options;
import com.fenvabex.mdid.MdidAdapter;

/**
 * The OAID (China's advertising id) from the MSA SDK through MdidAdapter; oaidCode keeps the last
 * id read.
 */
public class OaidProvider extends ThirdPlatformIdProvider {

    public String oaidCode;

    public OaidProvider(Options options) {
    }

    @Override
    public void getUniqueId(Context context, Callback callback) {
        // Built before the try so the catch reports through the same callback the adapter was
        // given.
        OaidCallback oaidCallback = new OaidCallback(false, this, callback);
        try {
            MdidAdapter.INSTANCE.init(context, oaidCallback);
        } catch (Throwable e) {
            // The MSA SDK missing or failing counts as no OAID (told once, as the callback ensures).
            oaidCallback.onError(CODE_FAILED);
        }
    }
}
