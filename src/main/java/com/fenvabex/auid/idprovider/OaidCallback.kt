/*
 * Turns MDID results into a single ThirdPlatformIdProvider result. The invoked flag lets only the
 * first success or error through per instance. A success also stores the identifier on the
 * provider before it reports CODE_SUCCESS.
 */
package com.fenvabex.auid.idprovider

import com.fenvabex.auid.utils.AuidLog
import com.fenvabex.mdid.MdidAdapter

class OaidCallback(
    private var invoked: Boolean,
    private val provider: OaidProvider,
    private val callback: ThirdPlatformIdProvider.Callback
) : MdidAdapter.Callback {
    override fun onSupport(oaid: String) {
        AuidLog.d("Oaid get success.")
        // If the instance is built with invoked = true, every result is skipped and the provider
        // callback never fires.
        if (invoked) {
            AuidLog.d("Oaid skip invoked.")
            return
        }
        invoked = true
        provider.oaidCode = oaid
        callback.onIdFinish(ThirdPlatformIdProvider.CODE_SUCCESS, provider.oaidCode)
    }

    override fun onError(errorCode: Int) {
        AuidLog.w("Oaid get failed. $errorCode")
        if (invoked) {
            AuidLog.d("Oaid skip invoked.")
            return
        }
        invoked = true
        callback.onIdFinish(errorCode, null)
    }
}
