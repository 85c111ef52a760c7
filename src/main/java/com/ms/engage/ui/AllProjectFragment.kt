/*
 * Shows the projects list from MATeamsCache, and isNewServer picks the new or old RequestUtility
 * call. A filter category other than "0" draws the list from the filtered cache. Otherwise the
 * full project list is used, which includes pinned projects on the new server.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility

class AllProjectFragment : BaseTeamFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadMore() {
        if (isNewServer) {
            RequestUtility.sendAllGroupsRequestNew(parentActivity, context, "projects")
        } else {
            RequestUtility.sendAllGroupsRequest(parentActivity, context, "projects")
        }
    }

    override fun sendRequest() {
        if (isNewServer) {
            // The filtered cache is cleared only with a network, isGotEmpty false and a filter
            // other than "0". The request is sent in every case.
            if (Utility.isNetworkAvailable(parentActivity) && !isGotEmpty) {
                if (parentActivity.getFilterCatID() != "0") {
                    MATeamsCache.allFilteredProjects.clear()
                }
            }
            RequestUtility.sendAllGroupsRequestNew(parentActivity, context, "projects")
        } else {
            RequestUtility.sendAllGroupsRequest(parentActivity, context, "projects")
        }
    }

    override fun setListData(showList: Boolean) {
        teamData.clear()
        if (parentActivity.getFilterCatID() != "0") {
            if (MATeamsCache.allFilteredProjects.size > 0)
                teamData.addAll(MATeamsCache.allFilteredProjects)
        } else {
            val listOfProjects = if (isNewServer) MATeamsCache.getAllProjectsWithPinned() else MATeamsCache.getAllProjects()
            if (listOfProjects.size > 0)
                teamData.addAll(listOfProjects)
        }
        // Any list under 1000 entries sets isGotEmpty; for example, 40 projects sets it. This
        // method never clears it, so sendRequest stops clearing the filtered cache from then on.
        if (teamData.size < 1000) {
            isGotEmpty = true
        }
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false
        // The request goes out only when the list is empty and showList is false. Otherwise the
        // progress view is hidden and the list is built from teamData.
        if (teamData.isEmpty() && !showList) {
            val progressLarge = requireView().findViewById<LinearLayout>(R.id.progressLarge)
            progressLarge.visibility = View.VISIBLE
            sendRequest()
        } else {
            val progressLarge = requireView().findViewById<LinearLayout>(R.id.progressLarge)
            progressLarge.visibility = View.GONE
            buildListView()
        }
    }

    override fun updateEmptyViewText() {
        val emptyView = requireView().findViewById<TextView>(R.id.emptyView)
        emptyView.text = String.format(getString(R.string.str_format_no_available), ConfigurationCache.ProjectLabel)
    }
}
