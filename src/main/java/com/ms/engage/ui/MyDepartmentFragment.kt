/*
 * Lists the user's own departments from MATeamsCache. With a filter category ID other than "0",
 * the all-groups request is sent with "depts", and only filtered projects flagged isMyGroup are
 * shown. Otherwise the plain groups request is used, and the sorted or unsorted department list is
 * picked by isNewServer. setListData requests data when the list comes up empty outside a reply.
 * Paging is not used.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import java.util.Vector

class MyDepartmentFragment : BaseTeamFragment() {

    override fun sendRequest() {
        // Any category ID other than "0" takes the filtered branch. setListData tests the same
        // condition to pick its source.
        if (parentActivity.getFilterCatID() != "0") {
            RequestUtility.sendAllGroupsRequestNew(
                parentActivity,
                context,
                "depts"
            )
        } else {
            RequestUtility.sendGroupsRequest(
                parentActivity,
                context,
                "depts",
                Utility.isServerVersion13_1(context)
            )
        }
    }

    override fun setListData(isFromHandleUI: Boolean) {
        teamData.clear()
        if (parentActivity.getFilterCatID() != "0") {
            // Only projects flagged isMyGroup are kept from the filtered set.
            if (MATeamsCache.allFilteredProjects.size > 0) {
                for (projectItem in MATeamsCache.allFilteredProjects) {
                    if (projectItem.isMyGroup) {
                        teamData.add(projectItem)
                    }
                }
            }
        } else {
            var mMyDepartments: Vector<Project>? = null
            // isNewServer decides between the sorted and the plain department list.
            if (isNewServer) {
                mMyDepartments = MATeamsCache.getMySortedDepartment()
            } else {
                mMyDepartments = MATeamsCache.getMyDepartments()
            }
            // The !! throws if the chosen getter returns null.
            if (mMyDepartments!!.isNotEmpty()) {
                teamData.addAll(mMyDepartments)
            }
        }


        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false

        isGotEmpty = true
        // A request goes out only for an empty list rebuilt outside a reply while
        // Cache.projectsRequestResponse is not 2. On a first display with an empty cache this
        // shows progressLarge and sends the request. Otherwise the list is built, and it may be
        // empty.
        if (teamData.isEmpty() && !isFromHandleUI && (Cache.projectsRequestResponse != 2)) {
            val ll = requireView().findViewById<LinearLayout>(R.id.progressLarge)
            ll.visibility = View.VISIBLE
            sendRequest()
        } else {
            val ll = requireView().findViewById<LinearLayout>(R.id.progressLarge)
            ll.visibility = View.GONE
            buildListView()
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fills the empty view with the shared "none available" format and
     * ConfigurationCache.DepartmentLabel.
     */
    override fun updateEmptyViewText() {
        val emptyText = requireView().findViewById<TextView>(R.id.emptyView)
        emptyText.text = String.format(
            getString(R.string.str_format_no_available),
            ConfigurationCache.DepartmentLabel
        )
    }

    override fun onLoadMore() {

    }
}
