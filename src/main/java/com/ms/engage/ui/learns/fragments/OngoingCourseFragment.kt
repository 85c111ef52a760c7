/*
 * Lists the members of one course from Cache.courseOngoingUsersList; the course id comes from the
 * "courseId" argument. Members are fetched with RequestUtility.getCourseMembers, passing a fixed 0
 * and page numbers counted in steps of 10 rows. setListData copies the cache and either asks for
 * page 1 when the copy is empty or builds or refreshes the adapter. isReqSend blocks overlapping
 * requests until setListData(fromReq = true) is called. getInstance keeps the newest instance in
 * instanceObj so other code can reach it.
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
import androidx.recyclerview.widget.RecyclerView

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

class OngoingCourseFragment : Fragment(), OnLoadMoreListener {
    private var adapter: CourseColleaguesAdapter? = null
    private var courseId: String? = null
    /**
     * The same instance goes to the adapter, so refilling it and calling notifyDataSetChanged
     * updates the list in place.
     */
    var listData: ArrayList<LearnUserModel> = ArrayList()
    var isReqSend = false
    /**
     * Not assigned here; buildList shows the footer only while it is false.
     */
    var isGotZero = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.reviews_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments must be set with a "courseId" entry, or the !! throws.
        courseId = arguments!!.getString("courseId")
        requireView().findViewById<RecyclerView>(R.id.reviewList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).setEmptyView(
            requireView().findViewById<RelativeLayout>(R.id.emptyLayout)
        )
        setListData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * With fromReq, an empty result builds an empty list instead of asking again, which stops a
     * request loop.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isReqSend = false
        if (view != null) {
            listData.clear()
            listData.addAll(Cache.courseOngoingUsersList)
            if (listData.isEmpty() && !fromReq) {
                show(requireView().findViewById<ProgressBar>(R.id.progressBar))
                sendRequest()
            } else {
                hide(requireView().findViewById<ProgressBar>(R.id.progressBar))
                buildList()
            }
        }
    }

    /**
     * The first build keeps the footer off; later builds show it until isGotZero is set.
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

    fun sendRequest() {
        if (view != null && !isReqSend) {
            RequestUtility.getCourseMembers(activity as ICacheModifiedListener, courseId, 0, 1)
            isReqSend = true
        }
    }

    override fun onLoadMore() {
        if (view != null && !isReqSend) {
            // 20 rows give 2, with no remainder, then 3. 25 rows give 2, plus 1 for the partial
            // page, then 4.
            var pageNo = listData.size / 10
            if (listData.size > 10 && listData.size % 10 > 0) {
                pageNo += 1
            }
            pageNo += 1
            RequestUtility.getCourseMembers(activity as ICacheModifiedListener, courseId, 0, pageNo)
            isReqSend = true
        }
    }

    companion object {
        const val TAG = "OngoingCourseFragment"
        var instanceObj: OngoingCourseFragment? = null

        /**
         * Each call replaces instanceObj with a fresh fragment.
         */
        fun getInstance(): OngoingCourseFragment {
            instanceObj = OngoingCourseFragment()
            return instanceObj as OngoingCourseFragment
        }
    }
}
