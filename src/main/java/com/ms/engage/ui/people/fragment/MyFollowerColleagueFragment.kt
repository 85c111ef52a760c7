/*
 * Shows the user's followers from MAColleaguesCache.followers. An empty cache triggers one
 * request, and the spinner stays up while Cache.myFollowerPplReqSend is 1.
 */
package com.ms.engage.ui.people.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class MyFollowerColleagueFragment : BaseColleaguesFragment() {

    override fun setListData(showList: Boolean) {
        userData.clear()
        val tempUserData = MAColleaguesCache.followers
        if (tempUserData.isNotEmpty()) {
            userData.addAll(tempUserData)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        isGotEmpty = true
        // When a request has already been sent, an empty follower list is built as-is rather than
        // fetched again.
        if (userData.isEmpty() && !showList && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }

        // This check comes after the branch, so it can show the spinner again over a list that was
        // just built.
        if (Cache.myFollowerPplReqSend == 1) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
        }
    }

    override fun sendRequest() {
        if (view != null) {
            RequestUtility.sendMyFollowersRequest(parentActivity, null, null, true)
            isReqSend = true
        }
    }

    /**
     * Followers arrive in one request, so there is nothing to page.
     */
    override fun onLoadMore() {
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
