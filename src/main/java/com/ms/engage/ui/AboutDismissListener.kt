/*
 * Click handler that commits the settings preferences got through About.instance, then dismisses
 * the options dialog of the About screen it holds.
 */
package com.ms.engage.ui

import android.view.View
import com.ms.engage.utils.PulsePreferencesUtility

internal class AboutDismissListener(
    private val about: About
) : View.OnClickListener {

    override fun onClick(v: View) {
        val settingsPreference = PulsePreferencesUtility.get(About.instance!!.get()!!)
        settingsPreference.edit().commit()
        about.optionsDialog!!.dismiss()
    }
}
