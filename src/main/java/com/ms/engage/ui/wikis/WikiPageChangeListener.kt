/*
 * Keeps the wiki filter in step with the selected ViewPager tab. ConfigurationCache.wikiFilter
 * follows every selection. A real tab change also saves the position under WIKI_SELECTED_POS and
 * default_notes_filter, hides the keyboard and expands the app bar.
 */
package com.ms.engage.ui.wikis

import androidx.viewpager.widget.ViewPager
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.storage.ConfigurationPreferencesManager
import com.ms.engage.utils.Utility
import com.google.android.material.appbar.AppBarLayout

class WikiPageChangeListener internal constructor(private val listView: WikiListView) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageSelected(pos: Int) {
        // The filter is set to the selected tab, pos.
        ConfigurationCache.wikiFilter = pos
        // Selecting the tab that is already current stops here, leaving preferences and the UI
        // untouched.
        if (listView.currentHeader == pos)
            return
        listView.currentHeader = pos
        // mPrefs must be non-null here, or this line throws.
        val editor = listView.mPrefs!!.edit()
        editor.putInt("WIKI_SELECTED_POS", listView.currentHeader)
        editor.apply()
        // The same position is written to both stores, so the tab index also serves as the default
        // filter value.
        ConfigurationPreferencesManager.getInstance(listView.baseContext).setValue("default_notes_filter",
            ConfigurationCache.wikiFilter)
        Utility.hideKeyboard(listView.instance.get())
        listView.findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
    }
}
