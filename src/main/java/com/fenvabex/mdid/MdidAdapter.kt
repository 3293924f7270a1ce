/*
 * Starts the MDID SDK in a process-wide singleton, caches the identifier when the device supports
 * it, and maps each outcome onto Callback. Results come either later through the SDK listener or
 * at once when InitSdk returns one of the listed failure codes.
 */
package com.fenvabex.mdid

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

object MdidAdapter {

    interface Callback {
        fun onSupport(oaid: String)
        fun onError(errorCode: Int)
    }

    /**
     * Stays empty until the SDK reports support, so oaid reads as empty before then or on failure.
     */
    private var _oaid: String = ""
    val oaid get() = _oaid

    fun init(context: Context, callback: Callback? = null) {
        val errorCode = MdidSdkHelper.InitSdk(context, false, object : IIdentifierListener {
            override fun OnSupport(flag: Boolean, supplier: IdSupplier?) {
                when {
                    // -1 stands for a missing supplier and -2 for a supplier that reports no
                    // support; both are kept apart from the SDK's own init codes. With a null
                    // callback, only _oaid is updated.
                    supplier == null -> callback?.onError(-1)
                    supplier.isSupported -> {
                        _oaid = supplier.oaid
                        callback?.onSupport(supplier.oaid)
                    }
                    else -> callback?.onError(-2)
                }
            }
        })
        // SDK init failure codes are reported to the callback directly
        when(errorCode) {
            1008611, 1008612,
                1008613, 1008615 -> {
                callback?.onError(errorCode)
            }
        }
    }
}
