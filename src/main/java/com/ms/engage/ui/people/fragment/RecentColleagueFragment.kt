/*
 * Shows recently accessed people from RecentCache without any network call. Pull-to-refresh and
 * sendRequest only stop the refresh indicator and rebuild the list from that cache. The empty
 * state uses the offline layout with a recent-specific image and message.
 */
package com.ms.engage.ui.people.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView

class RecentColleagueFragment : BaseColleaguesFragment() {

    /**
     * Points the list's empty view at the offline layout, shows the recent image and text, and
     * hides the two other empty-state texts.
     */
    override fun updateEmptyViewText() {
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.recent_empty)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).setText(R.string.str_no_recent_people)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view). hide()
        requireView().findViewById<TextView>(R.id.emptyView).hide()


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set in onCreate so the flag is already in place before any view-stage code reads
        // it.
        isRecentFragment = true
    }

    override fun setListData(showList: Boolean) {

        userData.clear()
        // Recent people are kept locally, so setListData never fetches and always hides the
        // spinner.
        val tempUserData = RecentCache.recentlyAccessedPeople
        if (tempUserData.isNotEmpty()) {
            userData.addAll(tempUserData)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        isGotEmpty = true

        requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
        buildListView()
    }

    override fun sendRequest() {
        // Nothing is requested here; marking isReqSend only matches the state the other tabs reach
        // after their first fetch.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        isReqSend = true
    }

    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // This reloads from RecentCache with setListData's default argument instead of going to
        // the server.
        setListData()
    }

    override fun onLoadMore() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
