/*
 * Shows the courses of one learning section from the cache, with the section chosen by the
 * fragment arguments. setListData takes the section from the team list or from a per-user map. It
 * then either fills listData and builds the list, or shows the progress bar and requests the
 * learning data through sendRequest.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility

import ms.imfusion.comm.ICacheModifiedListener

// **************** All Course Fragment *****************

class AllCourseFragment : BaseCourseCatalogFragment() {

    private var sectionKey = ""
    private var userId = ""
    private var isProject = false

    override fun loadMoreData() {}

    override fun sendRequest() {
        // The flag stops repeated calls from sending the same request again.
        if (!isRequestSend) {
            RequestUtility.getMyLearning(activity as ICacheModifiedListener)
            isRequestSend = true
        }
    }

    override fun setListData(fromReq: Boolean) {
        if (view != null) {
            sectionKey = requireArguments().getString("sectionKey", "")
            userId = requireArguments().getString("userID", "")
            // Without this key, isProject keeps its earlier value.
            if (requireArguments().containsKey("isProject")) {
                isProject =
                    requireArguments().getBoolean("isProject", false)
            }
            val sectionModel = if (isProject) {
                Cache.teamLearningList.firstOrNull { it.keyName == sectionKey }
            } else {
                // Another user's id selects the separate map, while an empty id or one equal to
                // Engage.felixId uses the default map.
                val map =
                    if (userId.isNotEmpty() && userId != Engage.felixId) {
                        Cache.otherLearnSectionMasterMap
                    } else {
                        Cache.learnSectionMasterMap
                    }
                map[sectionKey]
            }
            // Example: with count 10 and 6 cached courses, the spinner shows and a request is
            // sent, unless fromReq is true, in which case the 6 courses are shown. A missing
            // section throws here.
            if (sectionModel!!.count == sectionModel.courses.size || fromReq) {
                listData.clear()
                listData.addAll(sectionModel.courses)
                buildList(sectionKey)
                requireView().findViewById<View>(R.id.progressBar).hide()
            } else {
                requireView().findViewById<View>(R.id.progressBar).show()
                sendRequest()
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pull-to-refresh is turned off, and setListData also stops any refresh spinner.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isEnabled = false
        isGotZero = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "AllCourseFragment"
    }
}
