package com.fenvabex.privacypolicy

import android.content.Context
import com.fenvabex.utils.MetaDataUtils
import com.fenvabex.utils.SPUtils

/**
 * The player's consent to the privacy policy, kept in the preferences "privacy_policy" under
 * "privacy_policy_status": 1 agreed, 2 denied, 0 unknown.
 */
object PPManager {
    private const val PREFS = "privacy_policy"
    private const val KEY_STATUS = "privacy_policy_status"

    /** The consent screen is switched off by the manifest meta-data privacy_policy_disabled. */
    @JvmStatic
    fun isModuleDisabled(): Boolean = MetaDataUtils.getBooleanValue("privacy_policy_disabled")

    @JvmStatic
    fun alreadyAuthorized(): Boolean = SPUtils.getInstance(PREFS).getInt(KEY_STATUS, 0) == 1

    @JvmStatic
    fun update(context: Context, state: Int) {
        // Any int is stored as given. apply() returns before the value reaches disk.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_STATUS, state).apply()
    }
}
