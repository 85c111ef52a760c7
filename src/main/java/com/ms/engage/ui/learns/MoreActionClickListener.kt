/*
 * Opens the course's more-actions menu by looking up the more_action_menu view in the activity and
 * passing it to showMoreActionMenu; the clicked view itself is not used.
 */
package com.ms.engage.ui.learns

import android.view.View
import com.ms.engage.R
import com.ms.engage.widget.TextAwesome

/**
 * Anonymous View.OnClickListener extracted from CourseDetailsActivity.
 */
internal class MoreActionClickListener(
    private val activity: CourseDetailsActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val handler = activity
        val moreActionMenu =
            handler.findViewById<TextAwesome>(R.id.more_action_menu)
        handler.showMoreActionMenu(moreActionMenu)
    }
}
