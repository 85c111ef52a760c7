/*
 * Lists the members who completed a course, filling the list from Cache.courseCompletedUsersList
 * and asking for pages through RequestUtility.getCourseMembers, with the host activity as
 * listener. isReqSend blocks a second request while one is pending, and a setListData(true) call
 * clears it. An empty cache on first load shows the spinner and requests page one; later loads
 * rebuild the list from the cache and update the adapter.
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
import com.ms.engage.model.LearnUserModel
import com.ms.engage.ui.learns.adapters.CourseColleaguesAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import ms.imfusion.comm.ICacheModifiedListener

class CompletedCourseFragment : Fragment(), OnLoadMoreListener {
    var isReqSend: Boolean = false
    var isGotZero: Boolean = false
    private var adapter: CourseColleaguesAdapter? = null
    var listData: ArrayList<LearnUserModel> = ArrayList()
    private var courseId: String? = null

    /**
     * The first call creates the adapter without a footer; later calls show the footer while
     * isGotZero is false and redraw the whole list.
     */
    fun buildList() {
        if (adapter == null) {
            adapter = CourseColleaguesAdapter(context, listData, this)
            adapter!!.isFooter = false
            requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).adapter = adapter
        } else {
            adapter!!.isFooter = !isGotZero
            adapter!!.notifyDataSetChanged()
        }
    }


    companion object {
        /**
         * Holds the instance most recently made by getInstance.
         */
        var instanceObj: CompletedCourseFragment? = null
        fun getInstance(): CompletedCourseFragment {
            instanceObj = CompletedCourseFragment()
            return instanceObj as CompletedCourseFragment
        }

        @JvmField
        val TAG = "CompletedCourseFragment"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The !! requires arguments to be set before this runs, or it throws.
        courseId = arguments!!.getString("courseId")
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).addItemDecoration(SimpleDividerItemDecoration(context))
        // The empty layout shows in place of the list whenever the adapter has no rows.
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        setListData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reviews_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs only while the view exists and no request is pending.
     */
    override fun onLoadMore() {
        if (view != null) {
            if (!isReqSend) {
                // Next page number from the count of loaded members, ten per page
                val total: Int = listData.size / 10
                // For 20 members, total is 2 with no remainder, so page 3 is asked for. For 25,
                // total is 2 plus 1, so page 4. For 5, the size is not over 10, so val stays 0 and
                // page 1 is asked for again.
                val `val` = if (listData.size > 10 && listData.size % 10 > 0) total + 1 else total
                RequestUtility.getCourseMembers(activity as ICacheModifiedListener, courseId, 1, `val` + 1)
                isReqSend = true
            }
        }
    }

    fun sendRequest() {
        if (view != null) {
            if (!isReqSend) {
                RequestUtility.getCourseMembers(activity as ICacheModifiedListener, courseId, 1, 1)
                isReqSend = true
            }
        }
    }

    /**
     * With fromReq true, the pending flag is cleared first, even when there is no view.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isReqSend = false
        if (view == null)
            return

        // The list is replaced with the cached members, not appended to.
        listData.clear()
        listData.addAll(Cache.courseCompletedUsersList)
        // An empty cache that did not come from a response starts the first request. An empty
        // result after a response hides the spinner and shows the empty layout.
        if (listData.isEmpty() && !fromReq) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).show()
            sendRequest()
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar).hide()
            buildList()
        }
    }
}
