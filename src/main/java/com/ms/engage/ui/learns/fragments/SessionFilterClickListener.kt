package com.ms.engage.ui.learns.fragments

import android.content.Intent
import android.view.View
import com.ms.engage.ui.learns.ILTSessionFilterActivity

/**
 * Click listener for the session filter button.
 * Launches the session filter activity for the current course.
 */
class SessionFilterClickListener(private val courseFragment: ILTCourseFragment) : View.OnClickListener {

	override fun onClick(v: View) {
		val intent = Intent(courseFragment.requireContext(), ILTSessionFilterActivity::class.java)
		intent.putExtra("courseId", courseFragment.learnModel!!.id)
		intent.putExtra("courseName", courseFragment.learnModel!!.name)
		// The flag is set before launching so the parent activity can tell this launch was
		// deliberate.
		courseFragment.parentActivity.isActivityPerformed = true
		// Request code 1000 lets the parent activity recognise the filter result in its result
		// callback.
		courseFragment.parentActivity.startActivityForResult(intent, 1000)
	}
}
