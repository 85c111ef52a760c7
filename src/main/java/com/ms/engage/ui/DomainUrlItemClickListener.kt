/*
 * Singleton item listener that saves the tapped list position as the domain URL setting.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.AdapterView
import com.ms.engage.utils.Constants
import com.ms.engage.utils.SettingPreferencesUtility

internal object DomainUrlItemClickListener : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        val settingsPreference = SettingPreferencesUtility.get(About.instance!!.get()!!)
        // The row index is stored, not the item text; for example, tapping the third row stores 2,
        // and commit writes it synchronously.
        settingsPreference.edit().putInt(Constants.DOMAIN_URL_PREF, position).commit()
    }
}
