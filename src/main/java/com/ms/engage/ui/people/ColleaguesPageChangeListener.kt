/*
 * Reacts to ViewPager page selection on behalf of a ColleaguesListView by saving the page index to
 * its preferences and updating that screen. The scroll callbacks are left empty.
 */
package com.ms.engage.ui.people

import androidx.viewpager.widget.ViewPager
import com.ms.engage.utils.Utility

// Stores the selected colleague filter and refreshes the header when the page changes.
class ColleaguesPageChangeListener internal constructor(private val colleaguesListView: ColleaguesListView) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        // mPrefs must already be set when a page is selected, or the non-null assertion throws.
        val editor = colleaguesListView.mPrefs!!.edit()
        editor.putInt("colleague_filter", position)
        editor.apply()
        Utility.hideKeyboard(colleaguesListView.instance.get())
        colleaguesListView.updateHeaderBar()
        colleaguesListView.expandTabLayout()
    }

}
