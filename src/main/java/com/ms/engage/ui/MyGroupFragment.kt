/*
 * Lists the groups the user belongs to, drawn from MATeamsCache. A filter category ID other than
 * "0" sends the all-groups request with "groups" and keeps filtered projects marked isMyGroup.
 * Otherwise the plain groups request is sent with isNewServer, which also picks the sorted or
 * plain group list. Empty results outside a reply trigger a request with the progress view shown.
 * onLoadMore is empty because the list is not paged.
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
import java.util.Vector

class MyGroupFragment : BaseTeamFragment() {

    override fun onLoadMore() {

    }

    override fun sendRequest() {
        // The "0" test matches the one in setListData, so both use the same branch.
        if (parentActivity.getFilterCatID() != "0") {
            RequestUtility.sendAllGroupsRequestNew(
                parentActivity,
                context,
                "groups"
            )
        } else {
            RequestUtility.sendGroupsRequest(
                parentActivity,
                context,
                "groups",
                isNewServer
            )
        }
    }

    override fun setListData(isFromHandleUI: Boolean) {
        teamData.clear()
        if (parentActivity.getFilterCatID() != "0") {
            if (MATeamsCache.allFilteredProjects.size > 0) {
                for (projectItem in MATeamsCache.allFilteredProjects) {
                    if (projectItem.isMyGroup) {
                        teamData.add(projectItem)
                    }
                }
            }
        } else {
            var mMyGroups: Vector<Project>? = null
            // isNewServer picks the sorted group list, matching the flag passed in sendRequest.
            if (isNewServer) {
                mMyGroups = MATeamsCache.getMySortedGroup()
            } else {
                mMyGroups = MATeamsCache.getMyGroups()
            }
            // The !! throws if the cache getter returns null.
            if (mMyGroups!!.isNotEmpty()) {
                teamData.addAll(mMyGroups)
            }
        }

        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false

        isGotEmpty = true

        // Re-requests only when the list is empty, the call is not from a reply, and
        // Cache.projectsRequestResponse differs from 2. Every other case hides progressLarge and
        // builds the list, even an empty one.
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
     * Shows the "none available" format filled with ConfigurationCache.GroupLabel.
     */
    override fun updateEmptyViewText() {
        val emptyText = requireView().findViewById<TextView>(R.id.emptyView)
        emptyText.text = String.format(
            getString(R.string.str_format_no_available),
            ConfigurationCache.GroupLabel
        )
    }

}
