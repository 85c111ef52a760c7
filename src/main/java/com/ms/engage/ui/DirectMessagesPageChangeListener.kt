/*
 * Listens for direct-messages pager changes. It saves the chosen tab under "dm_feed_filter" and
 * refreshes the list view's tabs.
 */
package com.ms.engage.ui

import android.content.SharedPreferences

import androidx.viewpager.widget.ViewPager

class DirectMessagesPageChangeListener(private val listView: DirectMessagesListView) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        val editor: SharedPreferences.Editor = listView.preferences!!.edit()
        // currentHeader is set first so the stored index and the one that updateTabsView reads are
        // the same.
        listView.currentHeader = position
        editor.putInt("dm_feed_filter", listView.currentHeader)
        editor.apply()
        listView.updateTabsView()
        listView.expandTabLayout()
    }

}
