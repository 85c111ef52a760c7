/*
 * Shows a paged list of staff learning records from Cache.myStaffLearningArrayList. Page 1 is
 * requested when the cache is empty or on pull-to-refresh. onLoadMore asks for the next page,
 * counting 50 items per page. The isReqSend flag stops overlapping requests. setListData(true)
 * clears it and must follow each response. onResume redraws from the cache every time, and
 * buildList makes the adapter once and then only updates it.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.MyStaffLearningModel
import com.ms.engage.ui.learns.adapters.MyStaffLearningAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import ms.imfusion.comm.ICacheModifiedListener

class MyStaffLearningFragment : Fragment(), OnLoadMoreListener {
    var myStaffLearningAdapter: MyStaffLearningAdapter? = null
    var isReqSend = false
    /**
     * Not assigned in this class. Once it is true, later builds hide the load-more footer.
     */
    var isGotZero = false    
    var dataList : ArrayList<MyStaffLearningModel> = ArrayList()

     /**
      * The first call creates the adapter and attaches it. Later calls push the refreshed dataList
      * into the existing adapter.
      */
     fun buildList() {
        if (myStaffLearningAdapter == null) {
            myStaffLearningAdapter = MyStaffLearningAdapter(dataList,requireContext(),this)
            // On first build the footer is hidden unless at least 50 items, one full page, are
            // loaded. Example: 30 items means no footer, and 50 items keeps it.
            if (dataList.size < 50 || dataList.isEmpty()) myStaffLearningAdapter!!.isFooter = false
            requireView().findViewById<EmptyRecyclerView>(R.id.myStaffList).adapter = myStaffLearningAdapter
        } else {
            // Later builds show the footer exactly while isGotZero is false.
            myStaffLearningAdapter?.isFooter = !isGotZero
            myStaffLearningAdapter?.setListData(dataList)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView), requireContext())
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh skips the isReqSend check and always requests page 1, then marks
                // a request as pending.
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
                isReqSend = true
                RequestUtility.getMyStaffLearning(activity as ICacheModifiedListener, 1)
            }
        })
        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.myStaffList), -1, activity, requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView))
        // The empty view appears whenever the list has no rows, showing the no-data text set
        // below.
        requireView().findViewById<EmptyRecyclerView>(R.id.myStaffList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        requireView().findViewById<TextView>(R.id.emptyText).setText(R.string.str_no_data_available)
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.my_staff_learning_list, container, false)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    override fun onLoadMore() {
        // Skipped while a request is pending or the view is gone, so repeated scroll callbacks
        // send one request.
        if (view != null && !isReqSend) {
            // Next page to request, 50 items per page
            var pages = dataList.size / 50
            // Example: 50 items gives 1 and then page 2, and 100 items gives 2 and then page 3.
            if (dataList.size > 50 && dataList.size % 50 > 0) pages++
            pages++
            RequestUtility.getMyStaffLearning(activity as ICacheModifiedListener, pages)
            isReqSend = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume redraws from the cache. If the cache is empty and no request is pending,
        // this also starts page 1.
        setListData()
    }

    fun sendRequest() {
        if (!isReqSend) {
            RequestUtility.getMyStaffLearning(activity as ICacheModifiedListener, 1)
            isReqSend = true
        }
    }

    /**
     * Defaults to false, meaning a cache-only redraw. Passing true means a response arrived.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) {
            isReqSend = false
        }
        if (this.view != null) {
            dataList.clear()
            dataList.addAll(Cache.myStaffLearningArrayList)
            // An empty cache before any response shows the progress bar and requests page 1. An
            // empty cache after a response builds the empty list instead, so the empty view
            // appears.
            if (dataList.isEmpty() && !fromReq) {
                requireView().findViewById<View>(R.id.progressBar).show()
                sendRequest()
            } else {
                requireView().findViewById<View>(R.id.progressBar).hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
                buildList()
            }
        }
    }

    companion object {
        const val TAG = "MyStaffLearningFragment"
    }
}
