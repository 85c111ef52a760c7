/*
 * Shows a course's reviews from Cache.tempReviewsList, asking RequestUtility.getAllReviews for
 * pages of 200 with the host activity as the ICacheModifiedListener. onActivityCreated clears the
 * cache list, so the first setListData in onResume finds it empty, shows the progress bar and
 * requests page 1. A finished request is expected to call setListData(true), which clears
 * isReqSend and rebuilds the list. While isReqSend is true, no further page can be requested.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.ReviewsModel
import com.ms.engage.ui.learns.adapters.AllReviewsAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import ms.imfusion.comm.ICacheModifiedListener

class ReviewsFragment : Fragment(), OnLoadMoreListener {
    private var adapter: AllReviewsAdapter? = null

    /**
     * Set when a request is sent and cleared only by setListData(true), so at most one request is
     * in flight at a time.
     */
    var isReqSend = false
    /**
     * When true, every rebuild after the first turns the adapter's load-more footer off.
     */
    var isGotZero = false
    private var courseId: String? = null
    var listData = ArrayList<ReviewsModel>()
    /**
     * On the first build the footer is dropped when fewer than 200 reviews arrived, since a short
     * page means there is no next page.
     */
    fun buildList() {
        if (adapter == null) {
            adapter = AllReviewsAdapter(context, courseId, listData, this)
            val reviewList = requireView().findViewById<EmptyRecyclerView>(R.id.reviewList)
            reviewList.adapter = adapter
            if (listData.size < 200) adapter!!.isFooter = false
        } else {
            adapter!!.isFooter = !isGotZero
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        courseId = requireArguments().getString("courseId")
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        Cache.tempReviewsList.clear()
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        MAThemeUtil.setProgressBarColor(progressBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reviews_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The page number is derived from the loaded count. For example, 200 reviews give 200/200 = 1
     * and then 2, and 400 reviews give 2 and then 3.
     */
    override fun onLoadMore() {
        if (this.view != null && !isReqSend) {
            // Next page number, 200 reviews per page
            var total = listData.size / 200
            if (listData.size > 200 && listData.size % 200 > 0) total++
            total++
            RequestUtility.getAllReviews(activity as ICacheModifiedListener, courseId, total)
            isReqSend = true
        }
    }

    override fun onResume() {
        super.onResume()
        setListData(false)
    }

    fun sendRequest() {
        if (this.view != null && !isReqSend) {
            RequestUtility.getAllReviews(activity as ICacheModifiedListener, courseId, 1)
            isReqSend = true
        }
    }

    /**
     * With fromReq true, an empty result builds the list and shows the empty view instead of
     * sending another request, so an empty course does not loop.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) isReqSend = false
        if (this.view != null) {
            listData.clear()
            listData.addAll(Cache.tempReviewsList)
            if (listData.isEmpty() && !fromReq) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).show()
                sendRequest()
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar).hide()
                buildList()
            }
        }
    }

    companion object {
        const val TAG = "ReviewsFragment"
        var instanceObj: ReviewsFragment? = null

        /**
         * Each call creates a new fragment and replaces the one stored in instanceObj.
         */
        fun getInstance(): ReviewsFragment {
            instanceObj = ReviewsFragment()
            return instanceObj as ReviewsFragment
        }
    }
}
