/*
 * Run as a task, it clears the activity's first-landing flag and moves its view pager to the
 * second page (index 1).
 */
package com.ms.engage.ui.learns.fragments

import com.ms.engage.R
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.widget.NonSwipeableViewPager

internal class LandingPageSwitcher (private val activity : LMSActivity): Runnable {

    override fun run() {
        activity.firstTimeLandingPage = false
        activity.findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = 1
    }
}
