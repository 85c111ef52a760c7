/*
 * Lists users matching parentActivity.filterUsers, reading results from the location-based
 * everyone cache and hiding the activity's search box. Requests go out in pages of 200, and the
 * offset of each is the number of cached users.
 */
package com.ms.engage.ui.people.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class FilterColleagueFragment : BaseColleaguesFragment() {
    override fun sendRequest() {
        RequestUtility.sendEveryoneFilterUserRequest(parentActivity, "200", "0", parentActivity.filterUsers)
    }

    override fun setListData(showList: Boolean) {
        userData.clear()
        parentActivity.findViewById<View>(R.id.search_box_layout).visibility = View.GONE

        // This reads the same cache that EveryoneColleagueFragment uses when locations are
        // selected.
        val tempUserData = MAColleaguesCache.locationBaseEveryone
        userData.addAll(tempUserData)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        isGotEmpty = true
        // isReqSend is set here, so an empty result after the first fetch builds the list instead
        // of requesting again.
        if (userData.isEmpty() && !showList && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
            isReqSend = true
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }
    }

    override fun onLoadMore() {
        // This has no pending-request guard, so each call sends another page.
        RequestUtility.sendEveryoneFilterUserRequest(parentActivity, "200", "${MAColleaguesCache.locationBaseEveryone.size}", parentActivity.filterUsers)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
