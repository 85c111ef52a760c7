/*
 * Shows the colleagues the user follows, taken from MAColleaguesCache.colleaguesList. An empty
 * cache triggers a single refresh, and paging is not supported.
 */
package com.ms.engage.ui.people.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class IAmFollowingColleagueFragment : BaseColleaguesFragment() {
    override fun setListData(showList: Boolean) {

        userData.clear()
        val tempUserData = MAColleaguesCache.colleaguesList
        if (tempUserData.isNotEmpty()) {
            userData.addAll(tempUserData)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        isGotEmpty = true
        // A fetch happens only when the list is empty, showList is false and no request has been
        // sent yet; otherwise the cached list is built.
        if (userData.isEmpty() && !showList && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }
    }

    override fun sendRequest() {
        // The request is skipped before the view exists or after it is gone, and isReqSend then
        // stays false.
        if (view != null) {
            RequestUtility.refreshColleaguesRequest(parentActivity)
            isReqSend = true
        }
    }

    override fun onLoadMore() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
