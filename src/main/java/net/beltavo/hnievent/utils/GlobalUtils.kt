/*
 * Keeps the login, the chosen event code and a device id in one private SharedPreferences file, so
 * any screen with a Context reads the same values. Each getter returns null for a key never
 * written. setLoginToken writes token, ci and cn in a single edit.
 */
package net.beltavo.hnievent.utils

import android.content.Context
import android.content.SharedPreferences

import java.util.UUID

object GlobalUtils {
    private const val PREF_NAME = "hnievent"
    private const val KEY_TOKEN = "token"
    private const val KEY_CI = "ci"
    private const val KEY_CN = "cn"
    private const val KEY_CODE_EVENT = "code_event"
    private const val KEY_UNIQ_ID = "uniq_id"

    private fun prefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun getLoginToken(context: Context): String? {
        return prefs(context).getString(KEY_TOKEN, null)
    }

    fun setLoginToken(context: Context, token: String, ci: String, cn: String) {
        // apply updates memory at once and writes to disk later, so a getter called right after
        // sees the new values.
        prefs(context).edit().putString(KEY_TOKEN, token).putString(KEY_CI, ci).putString(KEY_CN, cn).apply()
    }

    fun getLoginCustomeridByContext(context: Context): String? {
        return prefs(context).getString(KEY_CI, null)
    }

    fun getLoginCustomernameByContext(context: Context): String? {
        return prefs(context).getString(KEY_CN, null)
    }

    fun getCodeEvent(context: Context): String? {
        return prefs(context).getString(KEY_CODE_EVENT, null)
    }

    fun setCodeEvent(context: Context, code: String?) {
        // A null code removes the key, so getCodeEvent then returns null.
        prefs(context).edit().putString(KEY_CODE_EVENT, code).apply()
    }

    /**
     * The device's id: made once and kept.
     */
    fun getUniqId(context: Context): String {
        var id = prefs(context).getString(KEY_UNIQ_ID, null)
        // Only the first call writes a random UUID; later calls, even after a restart, return the
        // kept one.
        if (id == null) {
            id = UUID.randomUUID().toString()
            prefs(context).edit().putString(KEY_UNIQ_ID, id).apply()
        }
        return id
    }
}
