/*
 * Handles taps in the course details more-options popup, choosing the action from the tapped row's
 * tag, which holds a string resource id. Watch and unwatch flip the pinned state, and share copies
 * the course link; the popup is dismissed after every tap.
 */
package com.ms.engage.ui.learns

import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

internal class CourseOptionsClickListener(
        private val activity : CourseDetailsActivity
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View, i: Int, l: Long) {
        when (view.tag as Int) {
            R.string.str_watch, R.string.str_dm_unwatch_it -> {
                // The flag is flipped locally before the request, so pinUnpinCourse receives the
                // model already carrying its new state.
                activity.learnModel!!.isPinned = !activity.learnModel!!.isPinned
                val listener = BaseActivity.baseIntsance.get()
                RequestUtility.pinUnpinCourse(listener, activity.learnModel!!)
            }
            R.string.str_share -> {
                //add to clipboard
                activity.learnModel?.let {
                    // The toast is shown only when copytext reports that the copy succeeded.
                    if (Utility.copytext(it.mLink, activity.instance.get()))
                        MAToast.makeText(activity.instance.get(),
                            activity.getString(R.string.copy_to_clipboard),
                            Toast.LENGTH_SHORT)
                }
            }
        }
        activity.moreOptionsPopup.dismiss()
    }
}
