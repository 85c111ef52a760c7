/*
 * Handles taps on the org chart activity's overflow menu. The tapped row's Int tag identifies the
 * action, and only navigate_to_top does anything here. That action reuses the cached top user,
 * stored under key "0", through setOrgTop, or else asks the fragment to request it. The popup is
 * dismissed after every tap.
 */
package com.ms.engage.ui.orgchart

import android.view.View
import android.widget.AdapterView

import com.ms.engage.Cache.OrgUserCache
import com.ms.engage.R

internal class TopNavItemClickListener(val activity: OrgChartActivity): AdapterView.OnItemClickListener {
    override fun onItemClick(menuAdapterView: AdapterView<*>?, view: View, position: Int, mid: Long) {
        // Each row's tag must be an Int, because the cast throws otherwise.
        if (view.tag as Int == R.string.navigate_to_top) {
            val orgChartFragment = activity.supportFragmentManager.findFragmentById(R.id.container)
            if (orgChartFragment != null)
            {
                val topUser = OrgUserCache.master["0"]
                orgChartFragment as OrgChartFragment
                if (topUser != null) orgChartFragment.setOrgTop()
                else orgChartFragment.sendNavigateTop()
            }
        }
        // Runs for any tapped row, whatever its action.
        activity.moreOptionsPopup.dismiss()
    }
}
