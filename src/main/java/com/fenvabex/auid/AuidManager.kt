/*
 * Resolves one device identifier by walking a fixed fallback chain on a main-looper Handler: OAID,
 * Google advertising ID, Google app set ID, IMEI, Android ID, a pass-through open ID step, then a
 * pseudo ID. Each handler branch either ends the chain with an AuidInfo or sends the next message
 * code, so the chain advances one message at a time. The winning result is stored in auidInfo and
 * pushed to every registered Callback. setContext and setOptions must run before initUniqueId,
 * because the branches read the lateinit context and providers.
 */
package com.fenvabex.auid

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.fenvabex.auid.bean.AuidInfo
import com.fenvabex.auid.bean.AuidType
import com.fenvabex.auid.idprovider.AndroidIdProvider
import com.fenvabex.auid.idprovider.GoogleAdIdProvider
import com.fenvabex.auid.idprovider.GoogleAppSetIdProvider
import com.fenvabex.auid.idprovider.ImeiIdProvider
import com.fenvabex.auid.idprovider.OaidProvider
import com.fenvabex.auid.idprovider.PseudoIdProvider
import com.fenvabex.auid.idprovider.ThirdPlatformIdProvider
import com.fenvabex.auid.idprovider.UniqueIdProvider
import com.fenvabex.auid.utils.AuidLog
import java.util.LinkedHashSet

/**
 * Auid manager
 */
object AuidManager {
    private lateinit var context: Context
    private const val CODE_SUCCESS = 200
    /**
     * Insertion order is kept, so callbacks are notified in the order they were registered, and a
     * callback added twice is notified once.
     */
    private val callbackSet = LinkedHashSet<Callback>()
    /**
     * The UNKNOWN type is the "nothing resolved yet" marker; isUniqueIdInitialized tests only the
     * type, never the empty value.
     */
    private var auidInfo = AuidInfo("", AuidType.UNKNOWN)

    private lateinit var oaidProvider: OaidProvider
    private lateinit var googleAdIdProvider: GoogleAdIdProvider
    private lateinit var googleAppSetIdProvider: GoogleAppSetIdProvider
    private lateinit var imeiIdProvider: ImeiIdProvider
    private lateinit var androidIdProvider: AndroidIdProvider
    private lateinit var pseudoIdProvider: PseudoIdProvider

    /**
     * Fallback order comes from which code each branch sends next, not from the numbers: 1001 goes
     * to 1002, 1003, 1004, 1005, 1006 and then 1007.
     */
    private const val WHAT_ID_FAILED = 1000
    private const val WHAT_GOOGLE_AD_ID = 1002
    private const val WHAT_OAID = 1001
    private const val WHAT_IMEI = 1004
    private const val WHAT_ANDROID_ID = 1005
    private const val WHAT_PSEUDO_ID = 1007
    private const val WHAT_GOOGLE_APP_SET_ID = 1003
    @Deprecated("Open Id 被弃用")
    private const val WHAT_OPEN_ID = 1006
    /**
     * sendMessage inside the provider callbacks is this Handler's own method, so every next step
     * is queued back onto the main looper.
     */
    private val idHandler = object : Handler(Looper.getMainLooper()) { // 设备唯一标识获取的先后顺序
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                WHAT_ID_FAILED -> {
                    AuidLog.e("Init unique id failed.")
                }

                WHAT_OAID -> {
                    oaidProvider.getUniqueId(
                        context,
                        object : ThirdPlatformIdProvider.Callback() {
                            override fun onIdFinish(code: Int, param: String?) {
                                if (code == CODE_SUCCESS) {
                                    // A success whose OAID starts with eight zeros is treated like
                                    // a failure and falls through to the Google ad ID; a success
                                    // code with a null param throws here.
                                    if (!param!!.startsWith("00000000")) {
                                        auidInitFinish(AuidInfo(param, AuidType.OAID))
                                        return
                                    }
                                }
                                val message = Message()
                                message.what = WHAT_GOOGLE_AD_ID
                                sendMessage(message)
                            }

                        }
                    )
                }

                WHAT_GOOGLE_AD_ID -> {
                    googleAdIdProvider.getUniqueId(
                        context,
                        object : ThirdPlatformIdProvider.Callback() {
                            override fun onIdFinish(code: Int, param: String?) {
                                // Unlike the OAID step, any successful value is accepted without
                                // checking its content.
                                if (code == CODE_SUCCESS) {
                                    auidInitFinish(
                                        AuidInfo(param!!, AuidType.GOOGLE_AD_ID)
                                    )
                                } else {
                                    val message = Message()
                                    message.what = WHAT_GOOGLE_APP_SET_ID
                                    sendMessage(message)
                                }
                            }

                        }
                    )
                }

                WHAT_GOOGLE_APP_SET_ID -> {
                    googleAppSetIdProvider.getUniqueId(
                        context,
                        object : ThirdPlatformIdProvider.Callback() {
                            override fun onIdFinish(code: Int, param: String?) {
                                if (code == CODE_SUCCESS) {
                                    auidInitFinish(AuidInfo(param!!, AuidType.GOOGLE_APP_SET_ID))
                                } else {
                                    val message = Message()
                                    message.what = WHAT_IMEI
                                    sendMessage(message)
                                }
                            }

                        }
                    )
                }

                WHAT_IMEI -> {
                    // The IMEI and Android ID lookups are synchronous; a null result moves
                    // straight on to the next source within the same message.
                    imeiIdProvider.getUniqueId(context)?.let {
                        auidInitFinish(AuidInfo(it, AuidType.IMEI))
                    } ?: let {
                        val message = Message()
                        message.what = WHAT_ANDROID_ID
                        sendMessage(message)
                    }
                }

                WHAT_ANDROID_ID -> {
                    androidIdProvider.getUniqueId(context)?.let {
                        auidInitFinish(AuidInfo(it, AuidType.ANDROID_ID))
                    } ?: let {
                        val message = Message()
                        message.what = WHAT_OPEN_ID
                        sendMessage(message)
                    }
                }

                // No lookup happens at this step; it only forwards to the pseudo ID step.
                WHAT_OPEN_ID -> { // 开放平台 id
                    val message = Message()
                    message.what = WHAT_PSEUDO_ID
                    sendMessage(message)
                }

                // Last resort with no further fallback; if the provider returns null, the !!
                // throws on the main thread and no callback is notified.
                WHAT_PSEUDO_ID -> {
                    val pseudoId = pseudoIdProvider.getUniqueId(context)
                    auidInitFinish(AuidInfo(pseudoId!!, AuidType.PSEUDO_ID))
                }
            }
        }
    }

    /**
     * Callbacks are notified only at this moment, so a callback registered after the chain
     * finishes never fires and must read getUniqueIdInfo instead.
     */
    private fun auidInitFinish(auidInfo: AuidInfo) {
        this.auidInfo = auidInfo
        callbackSet.forEach {
            it.onIdFinish(auidInfo)
        }
    }

    /**
     * 设置上下文（必须）
     *
     * @param context
     * @return
     */
    fun setContext(context: Context): AuidManager {
        // The application context is kept because this object lives for the whole process, and
        // holding an Activity would keep it alive.
        this.context = context.applicationContext
        return this
    }

    /**
     * 设置配置信息
     *
     * @param opt
     * @return
     */
    fun setOptions(opt: Options): AuidManager {
        // Calling this again replaces every provider with new instances built from the new
        // options; PseudoIdProvider takes none.
        oaidProvider = OaidProvider(opt)
        googleAdIdProvider = GoogleAdIdProvider(opt)
        googleAppSetIdProvider = GoogleAppSetIdProvider(opt)
        imeiIdProvider = ImeiIdProvider(opt)
        androidIdProvider = AndroidIdProvider(opt)
        pseudoIdProvider = PseudoIdProvider()
        return this
    }

    /**
     * 设置 id 结果回调
     *
     * @param callback
     */
    fun setCallback(callback: Callback): AuidManager {
        if (!callbackSet.contains(callback)) {
            callbackSet.add(callback)
        }
        return this
    }

    /**
     * 获取唯一标识符
     */
    fun initUniqueId() {
        // Each call restarts from OAID, so a second call reruns the whole chain and notifies all
        // callbacks again with a possibly different result.
        val message = Message()
        message.what = WHAT_OAID
        idHandler.sendMessage(message)
    }

    /**
     * 是否加载过唯一 id
     */
    fun isUniqueIdInitialized(): Boolean {
        // The type becomes non-UNKNOWN only through auidInitFinish, so this stays false while the
        // chain is running or after a failure.
        return auidInfo.type != AuidType.UNKNOWN
    }

    /**
     * 唯一标识符
     */
    fun getUniqueIdInfo(): AuidInfo {
        return auidInfo
    }

    /**
     * add id get callback
     *
     * @param callback
     */
    @Deprecated("弃用")
    fun addIdInitFinishCallback(callback: Callback) {
        if (!callbackSet.contains(callback)) {
            callbackSet.add(callback)
        }
    }

    /**
     * Release object
     */
    fun release() {
        callbackSet.clear()
        // Pending chain steps are dropped, but a provider callback that is already in flight can
        // still send its next message afterwards. auidInfo itself is not reset.
        idHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Get id provider instance
     *
     * @param T UniqueIdProvider
     * @param type
     * @return
     */
    fun <T : UniqueIdProvider?> getIdProvider(type: AuidType): T {
        // The cast to T is unchecked, so asking for the wrong T fails with a ClassCastException at
        // the caller. Any branch throws if setOptions has not run yet.
        return when (type) {
            AuidType.IMEI -> {
                imeiIdProvider as T
            }

            AuidType.ANDROID_ID -> {
                androidIdProvider as T
            }

            AuidType.OAID -> {
                oaidProvider as T
            }

            AuidType.GOOGLE_AD_ID -> {
                googleAdIdProvider as T
            }

            AuidType.GOOGLE_APP_SET_ID -> {
                googleAppSetIdProvider as T
            }

            AuidType.PSEUDO_ID -> {
                pseudoIdProvider as T
            }

            AuidType.UNKNOWN -> {
                throw IllegalArgumentException("非法参数类型 ${type.name}")
            }
        }
    }

    /**
     * Called once for each chain completion with the resolved value and its source type.
     */
    interface Callback {
        fun onIdFinish(idInfo: AuidInfo)
    }

}
