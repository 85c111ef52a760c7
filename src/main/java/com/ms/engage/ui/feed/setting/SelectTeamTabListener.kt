/*
 * Team-tab click handler: refreshes the header count, lets the screen restyle the team tab, then
 * shows pager page 0.
 */
package com.ms.engage.ui.feed.setting

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.ms.engage.R
import com.ms.engage.widget.NonSwipeableViewPager

internal class SelectTeamTabListener(private val screen: FeedTabConfigurationScreen) : View.OnClickListener {
    override fun onClick(v: View) {

        screen.updatedHeaderCount()
        screen.selectTeamTab()
        val viewPager: ViewPager = screen.findViewById<NonSwipeableViewPager>(R.id.viewpager)
        viewPager.setCurrentItem(0)
    }
}
