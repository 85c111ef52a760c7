/*
 * Shows the projects the current user belongs to, reading them from MATeamsCache into teamData.
 * When a filter category other than "0" is set, it keeps only the filtered projects flagged
 * isMyGroup; otherwise it takes the user's project list, sorted when isNewServer is true. If the
 * list ends up empty it may show the large progress view and call sendRequest, which picks the
 * request by the same filter check; otherwise it builds the list.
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

class MyProjectFragment : BaseTeamFragment() {
    override fun updateEmptyViewText() {
        val emptyView = requireView().findViewById<TextView>(R.id.emptyView)
        val message: String = String.format(getString(R.string.str_format_no_available), ConfigurationCache.ProjectLabel)
        emptyView.text = message
    }

    override fun setListData(showList: Boolean) {
        // The list is rebuilt from the cache on every call, so clearing first keeps earlier
        // results from being duplicated.
        teamData!!.clear()
        if (parentActivity.getFilterCatID() != "0") {
            if (MATeamsCache.allFilteredProjects.size > 0) for (project in MATeamsCache.allFilteredProjects) if (project.isMyGroup) teamData!!.add(project)
        } else {
            val projectsLocal: Vector<Project> = if (isNewServer) MATeamsCache.getMySortedProject() else MATeamsCache.getMyProjects()
            if (projectsLocal.size > 0) teamData!!.addAll(projectsLocal)
        }
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setRefreshing(false)
        isGotEmpty = true
        // A request goes out only when the list is empty, showList is false and
        // Cache.projectsRequestResponse is not 2. With showList true the list is built even when
        // empty, so the empty view appears instead of a repeated request.
        if (teamData!!.isEmpty() && !showList && Cache.projectsRequestResponse != 2) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).setVisibility(View.VISIBLE)
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).setVisibility(View.GONE)
            buildListView()
        }
    }

    override fun sendRequest() {
        if (parentActivity.getFilterCatID() != "0") {
            RequestUtility.sendAllGroupsRequestNew(parentActivity, getContext(), "projects")
        } else {
            RequestUtility.sendGroupsRequest(parentActivity, getContext(), "projects", Utility.isServerVersion13_1(getContext()))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadMore() {
    }
}
