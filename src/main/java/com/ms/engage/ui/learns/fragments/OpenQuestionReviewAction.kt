/*
 * A click action that opens the question review screen for the model's course, passing the tag and
 * course id as extras and launching it for a result.
 */
package com.ms.engage.ui.learns.fragments

import android.content.Intent
import android.view.View
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.learns.QuestionReviewActivity

internal class OpenQuestionReviewAction(
    private val fragment: CourseInfoFragment,
    private val tag: String,
    private val model: LearnModel
) : (View) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") view: View) {
        val intent =
            Intent(fragment.context, QuestionReviewActivity::class.java)
        intent.putExtra("tag", tag)
        intent.putExtra("courseId", model.id)
        (fragment.activity as BaseActivity).isActivityPerformed = true
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, 2020)
    }
}
