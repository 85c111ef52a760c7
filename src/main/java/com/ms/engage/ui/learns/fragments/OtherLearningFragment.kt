/*
 * Shows the other-learning course list from Cache.otherCourse and fetches it through
 * RequestUtility when the cache is empty. The isRequestSend flag from the base class stops a
 * second fetch while one is pending. setListData(true) runs after a response: it clears the flag
 * and shows whatever the cache holds.
 */
package com.ms.engage.ui.learns.fragments

import android.util.Log
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import ms.imfusion.comm.ICacheModifiedListener

class OtherLearningFragment : BaseSectionLearningFragment() {

    init {
        Log.e("@@", "OtherLearningFragment")
    }

    companion object {
        const val TAG = "OtherLearningFragment"
    }

    override fun onRefresh() {
        super.onRefresh()
        // Pull-to-refresh always sends, even while a request is pending, and sets the flag so
        // sendRequest will not send again.
        isRequestSend = true
        val userId = arguments?.getString("userID")
        RequestUtility.getOtherLearning((activity as ICacheModifiedListener), userId)
    }

    override fun sendRequest() {
        if (!isRequestSend) {
            val userId = arguments?.getString("userID")
            RequestUtility.getOtherLearning((activity as ICacheModifiedListener), userId)
            isRequestSend = true
        }
    }

    override fun setListData(fromReq: Boolean) {
        if (fromReq) isRequestSend = false
        if (view != null) {
            listData.clear()

            val otherCourse = Cache.otherCourse
            // Only an empty cache outside a response starts a fetch. An empty reply takes the else
            // branch and shows an empty list, so it does not loop.
            if (otherCourse.isEmpty() && !fromReq) {
                requireView().findViewById<View>(R.id.progressBar).show()
                sendRequest()
            } else {
                requireView().findViewById<View>(R.id.progressBar).hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
                listData.addAll(Cache.otherCourse)
                buildList()
            }
        }
    }
}
