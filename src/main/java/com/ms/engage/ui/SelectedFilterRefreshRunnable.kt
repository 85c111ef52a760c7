/*
 * Refreshes a MediaHashtagsFragment's selected filter list when run; any other fragment fails the
 * cast.
 */
package com.ms.engage.ui

import androidx.fragment.app.Fragment

internal class SelectedFilterRefreshRunnable(private val fragment: Fragment) : Runnable {
    override fun run() {
        (fragment as MediaHashtagsFragment).setSelectedFilteredList()
    }
}
