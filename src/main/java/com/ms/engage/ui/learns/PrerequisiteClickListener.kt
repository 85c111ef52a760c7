/*
 * Handles a prerequisite click: a course that is not a prerequisite opens straight in the course
 * web view, otherwise a request for its id is sent while a progress bar is shown.
 */
package com.ms.engage.ui.learns

import android.view.View
import android.widget.LinearLayout
import com.ms.engage.R
import com.ms.engage.utils.Utility
import com.ms.engage.utils.show

/**
 * Anonymous View.OnClickListener extracted from CourseDetailsActivity.
 */
internal class PrerequisiteClickListener(
    private val activity: CourseDetailsActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        // For a prerequisite course while offline, the click does nothing.
        if (!activity.learnModel!!.isPreRequisite) activity.openCourseWebView(activity.learnModel!!) else if (Utility.isNetworkAvailable(
                activity
            )
        ) {
            val handler = activity
            val progressBar = handler.findViewById<LinearLayout>(R.id.llProgressBar)
            progressBar.show()
            activity.sendPrerequisiteRequest(activity.learnModel!!.id)
        }
    }
}
