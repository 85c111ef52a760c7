/*
 * Keeps one settings SharedPreferences opened in private mode under
 * Constants.SETTINGS_SHARED_PREF_NAME; get opens it on first use, and create reopens it on every
 * call.
 */
package com.ms.engage.utils

import android.content.Context
import android.content.SharedPreferences

object SettingPreferencesUtility {

    var sharedPreferences: SharedPreferences? = null

    fun create(context: Context) {
        sharedPreferences = context.getSharedPreferences(
            Constants.SETTINGS_SHARED_PREF_NAME,
            Context.MODE_PRIVATE
        )
    }

    /**
     * Reopens the preferences whenever the field is null, so callers need not call create first.
     */
    fun get(context: Context):SharedPreferences {
        if (sharedPreferences == null) {
            create(context)
        }
        return sharedPreferences!!
    }
}
