/*
 * Shows a session's description in a confirmation dialog whose title is str_session_details
 * formatted with the configured singular session label.
 */
package com.ms.engage.ui.learns

import android.view.View
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.ILTSessionModel

/**
 * Anonymous View.OnClickListener extracted from CourseDetailsActivity.
 */
internal class SessionDetailsClickListener(
    private val activity: CourseDetailsActivity,
    private val sessionModel: ILTSessionModel
) : View.OnClickListener {
    /**
     * sessionModel is fixed at construction, so each listener always shows the one session it was
     * built for.
     */
    override fun onClick(view: View) {
        activity.showConfirmationDialog(
            java.lang.String.format(
                activity.getString(R.string.str_session_details),
                *arrayOf<Any?>(ConfigurationCache.lmsSessionLabelSingular)
            ), sessionModel.iltSessionDesc, 5
        )
    }
}
