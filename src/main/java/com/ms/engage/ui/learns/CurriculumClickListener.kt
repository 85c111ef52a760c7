/*
 * Routes a click on the curriculum control: a non-instructor whose learnModel stage is 2 or -1
 * goes through startCurriculumButtonClick, and every other case opens the curriculum directly.
 */
package com.ms.engage.ui.learns

import android.view.View

/**
 * Anonymous View.OnClickListener extracted from CourseDetailsActivity.
 */
internal class CurriculumClickListener(
    private val activity: CourseDetailsActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        // learnModel must be non-null here, or the !! throws.
        if (!activity.learnModel!!.isInstructor) {
            if (activity.learnModel!!.stage.toInt() == 2) {
                activity.startCurriculumButtonClick()
                return
            } else if (activity.learnModel!!.stage.toInt() == -1) {
                activity.startCurriculumButtonClick()
                return
            }
        }
        activity.openCurriculum()
    }
}
