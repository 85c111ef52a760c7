/*
 * Fills the group tab of the team list from MATeamsCache and asks the server for "groups" when
 * nothing is cached. When a filter category other than "0" is chosen, it uses allFilteredProjects.
 * Otherwise it uses the group list, which includes pinned entries on the new server. isNewServer
 * picks which request call sendRequest and onLoadMore use. setListData runs after the cache
 * changes: it stops the swipe refresh, then either shows the large progress and requests data, or
 * builds the list.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility

import java.util.Vector

class AllGroupFragment(): BaseTeamFragment(){

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Paging sends the same "groups" request as sendRequest, without first clearing the filtered
     * cache.
     */
    override fun onLoadMore() {
        if(isNewServer){
            RequestUtility.sendAllGroupsRequestNew(parentActivity, context,"groups")
        }else{
            RequestUtility.sendAllGroupsRequest(parentActivity, context,"groups")
        }

    }

    override fun sendRequest() {
        if(isNewServer){
            // Only the clearing of allFilteredProjects depends on the network check and
            // isGotEmpty; the new-server request is sent either way.
            if (Utility.isNetworkAvailable(parentActivity) && !isGotEmpty){
                if(parentActivity.getFilterCatID()!="0")
                    MATeamsCache.allFilteredProjects.clear()
            }
            RequestUtility.sendAllGroupsRequestNew(parentActivity, context,"groups")
        }else{
            RequestUtility.sendAllGroupsRequest(parentActivity, context,"groups")
        }
    }

    /**
     * Clearing teamData first keeps it a copy of the current cache contents, with no duplicates
     * carried over from earlier calls.
     */
    override fun setListData(isSearchQuery: Boolean) {
        teamData!!.clear()
        var list: Vector<Project?>? = null

        if(parentActivity.getFilterCatID()!="0"){
            if (MATeamsCache.allFilteredProjects.size > 0) teamData!!.addAll(MATeamsCache.allFilteredProjects)

        }else{
            if(isNewServer){
                list = MATeamsCache.getAllGroupsWithPinned()
            }else{
                list = MATeamsCache.getAllGroups()
            }
            if (list.size > 0) teamData!!.addAll(list)
        }

        // Any result under 1000 entries sets isGotEmpty, and on the new server sendRequest then
        // skips clearing the filtered cache.
        if (teamData!!.size < 1000) isGotEmpty = true

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = (false)

        // An empty list from a search goes straight to buildListView instead of starting a server
        // request.
        if (teamData!!.isEmpty() && !isSearchQuery) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }
    }

    /**
     * The empty text uses the configured group label in the shared "no available" format.
     */
    override fun updateEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView).text=
            String.format(getString(R.string.str_format_no_available), ConfigurationCache.GroupLabel)
    }

}
