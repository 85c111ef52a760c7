/*
 * When the pager settles on a page, this listener makes that page index the tracker list's current
 * header. It copies the index into the cached notes filter and saves it under
 * default_tracker_filter so it persists. It then hides the keyboard and expands the app bar again.
 * Scroll callbacks do nothing.
 */
package com.ms.engage.ui.trackers

import android.app.Activity

import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.utils.Utility

class TabsPageChangeListener internal constructor(private val listView: TrackersListView) :
    ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(pos: Int) {
        listView.currentHeader = pos
        ConfigurationCache.notesFilter=listView.currentHeader
        listView.settingPref.edit().putInt("default_tracker_filter", listView.currentHeader).apply()
        // listView.instance must hold an Activity, or this cast throws.
        Utility.hideKeyboard(listView.instance.get() as Activity)
        listView.findViewById<AppBarLayout>(R.id.appBar).setExpanded(true,true)
    }

}
