/*
 * Exits the question review: it dismisses the dialog, hides the keyboard, marks the activity as
 * performed and finishes it.
 */
package com.ms.engage.ui.learns

import android.app.Activity
import android.content.DialogInterface
import com.ms.engage.utils.Utility

/**
 * Anonymous DialogInterface.OnClickListener extracted from QuestionReviewActivity.
 */
internal class QuestionReviewExitListener(
    private val activity: QuestionReviewActivity
) : DialogInterface.OnClickListener {
    override fun onClick(alert: DialogInterface, i: Int) {
        alert.dismiss()
        val handler = activity
        Utility.hideKeyboard(handler.instance.get() as Activity?)
        // The flag is set before finish() so it is already true while the activity closes.
        activity.isActivityPerformed = true
        activity.finish()
    }
}
