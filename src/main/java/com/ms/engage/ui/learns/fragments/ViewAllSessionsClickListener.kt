/*
 * Resets the course fragment's session filters to fixed defaults, writes them into the course
 * model's credits string and asks the fragment to fetch sessions again; it reads and changes the
 * fragment's state, so the fragment's view and learnModel must exist at click time.
 */
package com.ms.engage.ui.learns.fragments

import android.view.View
import android.widget.Button
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.utils.hide

/**
 * Click listener for the "View All Sessions" button.
 * Resets location and time filters and re-fetches all sessions.
 */
class ViewAllSessionsClickListener(private val courseFragment: ILTCourseFragment) : View.OnClickListener {

	override fun onClick(v: View) {
		val viewAllSessionsBtn = courseFragment.requireView().findViewById(R.id.viewAllSessionsBtn) as Button?
		viewAllSessionsBtn!!.hide()

		courseFragment.selectedLocationString = "all_sessions"
		courseFragment.selectedTimeString = "upcoming_sessions"

		// Credits carry the active filter as a suffix: "<credits>::<location>|<time>"
		val model = courseFragment.learnModel!!
		if (model.credits.contains("::")) {
			// Keeps only the part before the first "::", so "3::a|b" becomes "3" before the new
			// suffix is added.
			val credit = model.credits.split("::")[0]
			model.credits = "$credit::${courseFragment.selectedLocationString}|${courseFragment.selectedTimeString}"
			// The suffix is dropped only when both filters match these localized labels, ignoring
			// case.
			if (courseFragment.selectedLocationString.equals(courseFragment.getString(R.string.all), ignoreCase = true)) {
				if (courseFragment.selectedTimeString.equals(courseFragment.getString(R.string.str_upcoming).format(ConfigurationCache.lmsSessionLabelPlural), ignoreCase = true)) {
					model.credits = credit
				}
			}
		} else {
			// With no existing suffix, "3" becomes "3::all_sessions|upcoming_sessions".
			model.credits = "${model.credits}::${courseFragment.selectedLocationString}|${courseFragment.selectedTimeString}"
		}

		// Cleared before sendRequest is called.
		courseFragment.isRequestSend = false
		courseFragment.sendRequest()
	}
}
