package com.fenvabex.auid.idprovider

import com.fenvabex.auid.utils.AuidLog
import com.fenvabex.mdid.MdidAdapter
import kotlin.jvm.internal.Ref

/**
 * The shared invoked flag makes onSupport and onError report at most once between them; whichever
 * arrives first wins and later calls only log.
 */
class OaidCallback(
    private val invoked: Ref.BooleanRef,
    private val provider: OaidProvider,
    private val callback: ThirdPlatformIdProvider.Callback
) : MdidAdapter.Callback {
    override fun onSupport(oaid: String) {
        AuidLog.d("Oaid get success.")
        if (invoked.element) {
            AuidLog.d("Oaid skip invoked.")
            return
        }
        invoked.element = true
        provider.oaidCode = oaid
        callback.onIdFinish(200, provider.oaidCode)
    }

    override fun onError(errorCode: Int) {
        AuidLog.w("Oaid get failed. $errorCode")
        if (invoked.element) {
            AuidLog.d("Oaid skip invoked.")
            return
        }
        invoked.element = true
        callback.onIdFinish(errorCode, null)
    }
}
