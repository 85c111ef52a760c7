/*
 * Shows a progress dialog, then submits the trimmed text of the askQuestion field as a question on
 * the hosting activity's current course.
 */
package com.ms.engage.ui.learns.fragments

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.ms.engage.R
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility

internal class AskQuestionClickListener(private val fragment: CourseInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // The dialog is opened before the request goes out, and nothing here dismisses it.
        ProgressDialogHandler.show(
            fragment.parentActivity,
            fragment.getString(R.string.processing_str), true, false, "Question"
        )
        RequestUtility.askCourseQuestion(
            fragment.parentActivity,
            (fragment.requireView().findViewById<AppCompatEditText>(R.id.askQuestion)).text.toString().trim(),
            fragment.parentActivity.getCourseId()
        )
    }
}
