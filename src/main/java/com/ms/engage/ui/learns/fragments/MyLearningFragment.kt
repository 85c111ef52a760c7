/*
 * Lists the user's learning sections from Cache.myLearningList, reusing
 * BaseSectionLearningFragment with its search box hidden. setListData shows a progress bar and
 * requests data when the cache is empty. Otherwise it builds the list from the cache and may start
 * a background refresh. sendRequest honours the inherited isRequestSend flag, onRefresh always
 * sends, and setListData(true) clears the flag after a response.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.Utility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

import ms.imfusion.comm.ICacheModifiedListener

class MyLearningFragment : BaseSectionLearningFragment() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val searchBox = requireView().findViewById<View>(R.id.search_box_layout)
        searchBox.hide()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Unlike sendRequest, this always calls getMyLearning, even if a request is already pending.
     */
    override fun onRefresh() {
        super.onRefresh()
        isRequestSend = true
        RequestUtility.getMyLearning(activity as ICacheModifiedListener)
    }

    override fun sendRequest() {
        if (!isRequestSend) {
            isRequestSend = true
            RequestUtility.getMyLearning(activity as ICacheModifiedListener)
        }
    }

    public override fun setListData(fromReq: Boolean) {
        if (fromReq) {
            isRequestSend = false
        }
        if (this.view != null) {
            listData.clear()
            if (Cache.myLearningList.isEmpty() && !fromReq) {
                val progressBar = requireView().findViewById<View>(R.id.progressBar)
                progressBar.show()
                sendRequest()
            } else {
                val progressBar = requireView().findViewById<View>(R.id.progressBar)
                progressBar.hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
                listData.addAll(Cache.myLearningList)

                // Example: a single "my_pinned_courses" section with an empty courses list counts
                // as no data, so the list becomes empty.
                if (listData.size == 1 && listData[0].keyName == "my_pinned_courses" && listData[0].courses.isEmpty()) {
                    listData.clear()
                }
                // Records whether listData ended up empty before buildList runs.
                this.isListDataAvailable = listData.isEmpty()
                buildList()
                // A refresh starts only for cache-based draws (fromReq false), when neither cache
                // flag is set and the network is up. Response-driven redraws never start another
                // refresh.
                if (!fromReq && !Cache.forceRefreshLearnList && !Cache.isFromPostNotification && Utility.isNetworkAvailable(context)) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
                    onRefresh()
                }
            }
        }
    }

    companion object {
        const val TAG = "MyLearningFragment"
        var selfObject: MyLearningFragment? = null
        /**
         * Creates the shared object in selfObject on first access and returns it from then on.
         */
        val instance: MyLearningFragment
        get() {
            if (selfObject == null) selfObject = MyLearningFragment()
            return selfObject!!
        }
    }
}
