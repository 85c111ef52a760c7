/*
 * Runs a pull-to-refresh on the course details screen. It shows the swipe spinner, hides the
 * toolbar loader and resends the course request. It then also reloads curriculum content or ILT
 * sessions, depending on the fragment currently shown.
 */
package com.ms.engage.ui.learns

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R
import com.ms.engage.ui.learns.fragments.CurriculumContentFragment
import com.ms.engage.ui.learns.fragments.ILTCourseFragment
import com.ms.engage.utils.RequestUtility
import ms.imfusion.comm.ICacheModifiedListener

internal class CourseRefreshListener(
        private val activity : CourseDetailsActivity
) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        activity.setRefreshLite(true)
        val swipeLayout = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeLayout.isRefreshing = true
        activity.headerBar.hideProgressLoaderInUI()
        activity.sendRequest(false, true)

        val learnModel = activity.learnModel
        // learnModel must be non-null here; curriculum content is refetched only for curriculum
        // courses whose curriculum fragment is showing.
        if (learnModel!!.isCurriculum && activity.currentFragment is CurriculumContentFragment) {

            RequestUtility.getCurriculumContent(
                    activity.instance.get() as ICacheModifiedListener?,
                    activity.getCourseId(), false)
        }
        if (activity.currentFragment is ILTCourseFragment) {
            // getSelectedFilters is called first, before the request reads selectedLocationString
            // and selectedTimeString.
            activity.getSelectedFilters()
            RequestUtility.getILTSessions(activity.instance.get() as ICacheModifiedListener?,
                    activity.getCourseId(), activity.selectedLocationString, activity.selectedTimeString
            )
        }
    }
}
