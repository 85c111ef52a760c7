/*
 * Shows the team learning list for one project, taking cached data from Cache.teamLearningList and
 * requesting fresh data through RequestUtility. isRequestSend, inherited state, keeps sendRequest
 * from issuing a request while one is pending. onRefresh always re-requests. setListData clears
 * the flag when called with fromReq true, then either shows a spinner and requests (empty cache)
 * or builds the list and, when online, starts one background refresh.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

import ms.imfusion.comm.ICacheModifiedListener

class TeamLearningFragment : BaseSectionLearningFragment() {
    private val viewCache : HashMap<Int,View> = HashMap()

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * Set in onCreate from the "projectId" argument and defaults to an empty string.
     */
    var projectId = ""

    /**
     * Sets the flag before requesting so that a sendRequest during the refresh adds no second
     * request.
     */
    override fun onRefresh() {
        super.onRefresh()
        isRequestSend = true
        RequestUtility.getTeamLearning(activity as ICacheModifiedListener,projectId)
    }

    override fun sendRequest() {
        // Sends only when no request is pending; setListData(true) clears the flag again.
        if (!isRequestSend) {
            RequestUtility.getTeamLearning(activity as ICacheModifiedListener,projectId)
            isRequestSend = true
        }
    }


    override fun setListData(fromReq: Boolean) {
        if (fromReq) {
            isRequestSend = false
        }

        // Skips all UI work when the fragment has no view, for example when the data arrives after
        // onDestroyView.
        if (view != null) {
            (viewCache[R.id.myLearnHeader] ?: requireView().findViewById<View>(R.id.myLearnHeader).also {
                viewCache.put(R.id.myLearnHeader, it) }).hide()
            listData.clear()
            // Only an empty cache that did not come from a response triggers a request. An empty
            // response falls through and builds an empty list, which avoids a request loop.
            if (Cache.teamLearningList.isEmpty() && !fromReq) {
                (viewCache[R.id.progressBar] ?: requireView().findViewById<View>(R.id.progressBar).also {
                    viewCache.put(R.id.progressBar, it) }).show()
                sendRequest()
            } else {
                (viewCache[R.id.progressBar] ?: requireView().findViewById<View>(R.id.progressBar).also {
                    viewCache.put(R.id.progressBar, it) }).hide()
                ((viewCache[R.id.mSwipeView] ?: requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).also {
                    viewCache.put(R.id.mSwipeView, it) }) as SwipeRefreshLayout).isRefreshing = false
                listData.addAll(Cache.teamLearningList)
                // A list whose only section is pinned courses counts as empty.
                if (listData.size == 1 && listData[0].keyName == "my_pinned_courses") {
                    listData.clear()
                }
                buildList()
                // After cached data is shown, refreshes once in the background. Skipped for
                // responses and when either Cache flag is set.
                if(!fromReq && !Cache.forceRefreshLearnList && !Cache.isFromPostNotification) {
                    if (Utility.isNetworkAvailable(context)) {
                        ((viewCache[R.id.mSwipeView] ?: requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).also {
                            viewCache.put(R.id.mSwipeView, it) }) as SwipeRefreshLayout).isRefreshing = true
                        onRefresh()
                    }
                }
            }
            (viewCache[R.id.myLearnHeader] ?: requireView().findViewById<View>(R.id.myLearnHeader).also {
                viewCache.put(R.id.myLearnHeader, it) }).hide()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        projectId=requireArguments().getString("projectId","")
    }



    companion object {
        const val TAG = "TeamLearningFragment"
    }
}
