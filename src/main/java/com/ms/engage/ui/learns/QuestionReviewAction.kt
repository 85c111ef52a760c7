/*
 * Opens QuestionReviewActivity for a course, passing the tag and the model's id. It implements
 * (View) -> Unit, so it can be wrapped in FunctionClickListener. The result comes back under
 * request code 2020.
 */
package com.ms.engage.ui.learns

import android.content.Intent
import android.view.View
import com.ms.engage.model.LearnModel

internal class QuestionReviewAction(
        private val activity : CourseDetailsActivity,
        private val tag : String,
        private val model : LearnModel
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        val intent = Intent(activity.instance.get(),
                QuestionReviewActivity::class.java)
        intent.apply {
            putExtra("tag", tag)
            putExtra("courseId", model.id)
        }

        activity.isActivityPerformed = true
        activity.startActivityForResult(intent, 2020)
    }
}
