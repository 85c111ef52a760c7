/*
 * Keeps the selected notes tab in sync with the notes filter. Each page selection updates the list
 * screen, the in-memory configuration cache and the stored preference, then hides the keyboard and
 * expands the app bar.
 */
package com.ms.engage.ui

import android.app.Activity
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.storage.ConfigurationPreferencesManager
import com.ms.engage.utils.Utility

class NotesPageChangeListener constructor(private val notesListViewKt: NotesListViewKt) :
    ViewPager.OnPageChangeListener {

    // Looks up a view through the activity's cached view lookup
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewById(id: Int): T = notesListViewKt.findViewById<View>(id) as T

    /**
     * Scroll progress and scroll state changes are ignored; only a completed selection changes
     * anything.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}
    /**
     * Order matters: currentHeader is written first because the cache copies from it, and the
     * preference then stores the cached value under "default_notes_filter".
     */
    override fun onPageSelected(pos: Int) {
        notesListViewKt.currentHeader = pos
        ConfigurationCache.notesFilter = notesListViewKt.currentHeader
        ConfigurationPreferencesManager.getInstance(notesListViewKt.baseContext).setValue("default_notes_filter", ConfigurationCache.notesFilter)

        Utility.hideKeyboard(notesListViewKt.instance.get() as Activity)

        // Programmatically expand the AppBarLayout
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true) // Expand the entire AppBarLayout
    }
}
