/*
 * Lists the user's tracker submissions from Cache.allMySubmission in a recycler view with
 * pull-to-refresh and paged loading. setDataList copies the cache into dataList, then either
 * requests the first page when the cache is empty or hides the progress views and binds or
 * refreshes the adapter. isReqSend blocks overlapping page requests in onLoadMore and is cleared
 * only when setDataList is called with isFromReq true. Tapping an item's info view asks the parent
 * screen to attach the detail view.
 */
package com.ms.engage.ui.library.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TrackerSubmission
import com.ms.engage.ui.library.TrackerSubmissionScreen
import com.ms.engage.ui.library.fragment.adapter.SubmissionAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

class MySubmissionFragment : Fragment(), OnLoadMoreListener, View.OnClickListener {
    /**
     * Set when a request starts. While it is true, onLoadMore sends nothing.
     */
    var isReqSend = false
    /**
     * When true, this hides the load-more footer whatever the list size is.
     */
    var isGotZero = false
    /**
     * Refilled in place with clear and addAll, so the adapter built from it keeps its reference.
     */
    var dataList = ArrayList<TrackerSubmission>()
    private var adapter: SubmissionAdapter? = null

    fun setDataList(isFromReq: Boolean = false) {
        dataList.clear()
        dataList.addAll(Cache.allMySubmission)
        // A returned request frees the guard so that the next onLoadMore can send another page
        // request.
        if (isFromReq) isReqSend = false

        //load data
        if (Cache.allMySubmission.isEmpty() && !isFromReq) {
            requireView().findViewById<RelativeLayout>(R.id.mt_progress_large).show()
            isReqSend = true
            RequestUtility.getAllMySubmissionsList(
                parentActivity,
                parentActivity.linkID, 0
            )
        } else {
            //hide progress view
            requireView().findViewById<RelativeLayout>(R.id.mt_progress_large).hide()
            // Stops the pull-to-refresh spinner started by onRefresh once data is shown.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false

            //bind data
            if (adapter == null) {
                adapter = SubmissionAdapter(dataList, requireContext(), this, this)
                // The footer appears only when at least 200 items are loaded. For example, 200
                // items shows the footer and 150 does not.
                adapter?.isFooter = dataList.size >= 200 && !isGotZero
                requireView().findViewById<EmptyRecyclerView>(R.id.submissionList).adapter =
                    adapter
            } else {
                // Later calls reuse the adapter and only refresh its footer flag and rows.
                adapter!!.isFooter = dataList.size >= 200 && !isGotZero
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    private val parentActivity: TrackerSubmissionScreen
        get() = activity as TrackerSubmissionScreen

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<EmptyRecyclerView>(R.id.submissionList).layoutManager

        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById(R.id.swipeRefreshLayout),
            context
        )
        UiUtility.setRecyclerDecoration(
            requireView().findViewById<EmptyRecyclerView>(R.id.submissionList),
            R.id.emptyView,
            activity,
            requireView().findViewById(R.id.swipeRefreshLayout)
        )
        requireView().findViewById<EmptyRecyclerView>(R.id.submissionList).setEmptyView(
            requireView().findViewById<RelativeLayout>(R.id.emptyView)
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // A refresh always requests from offset 0. It does not set isReqSend, so
                    // onLoadMore can still send a request at the same time.
                    RequestUtility.getAllMySubmissionsList(
                        parentActivity,
                        parentActivity.linkID, 0
                    )
                }
            })
        setDataList()
    }

    override fun onClick(v: View?) {
        // Only clicks on an item's info view open the details, and any other view id is ignored.
        if (v!!.id == R.id.item_info) {
            parentActivity.attachSubmissionDetails()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView: View =
            inflater.inflate(
                R.layout.my_submission_fragment,
                container, false
            )
        return rootView
    }

    /**
     * The offset is the number of items already shown, so with 200 items loaded the next request
     * starts at 200.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            isReqSend = true
            RequestUtility.getAllMySubmissionsList(
                parentActivity,
                parentActivity.linkID, dataList.size
            )
        }
    }

    companion object {
        var obj: MySubmissionFragment? = null

        const val TAG = "MySubmissionFragment"
        /**
         * Creates the instance on first call and returns that same object on later calls, because
         * obj is never cleared here.
         */
        fun getInstance(): MySubmissionFragment {
            if (obj == null) {
                obj = MySubmissionFragment()
            }
            return obj!!
        }
    }
}
