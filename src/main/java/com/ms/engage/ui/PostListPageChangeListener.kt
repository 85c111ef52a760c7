/*
 * Makes the selected ViewPager page PostListView's current filter and saves it under
 * POST_SELECTED_POS, then updates the header and expands the tab layout.
 */
package com.ms.engage.ui

import androidx.viewpager.widget.ViewPager

class PostListPageChangeListener(private val postListView: PostListView) : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(pos: Int) {
        // Reselecting the current filter does nothing, so the preference is not rewritten.
        if (postListView.currentFilter == pos) {
            return
        }

        postListView.currentFilter = pos
        postListView.updateHeaderBar()
        // mPrefs!! throws if preferences were never set.
        val editor = postListView.mPrefs!!.edit()
        editor.putInt("POST_SELECTED_POS", postListView.currentFilter)
        editor.apply()
        postListView.expandTabLayout()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

}
