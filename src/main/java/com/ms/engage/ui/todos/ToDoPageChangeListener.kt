/*
 * Reacts only to onPageSelected, and the scroll callbacks are empty. mPrefs is dereferenced with
 * !!, so it must be set before any page is selected.
 */
package com.ms.engage.ui.todos

import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.R

// Stores the selected tab as the to-do filter and expands the app bar.
class ToDoPageChangeListener internal constructor(private val activity: ToDoListActivity) : ViewPager.OnPageChangeListener {

	override fun onPageScrollStateChanged(state: Int) {}

	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

	override fun onPageSelected(position: Int) {
		val editor = activity.mPrefs!!.edit()
		editor.putInt("todo_filter", position)
		// apply writes in the background, so the position may not be on disk when this returns.
		editor.apply()
		activity.findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
	}
}
