/*
 * Shows course categories from Cache.courseCategoriesHashMap as one flat list. A header row with
 * id "-2" and a count comes before the recommended categories, and another comes before all
 * categories. On servers not reported as 14.4, a trailing Uncategorized row with id "-1" follows.
 * onResume calls setListData, which refills listData, either shows the progress bar or builds the
 * adapter, and may then call sendRequest. requestSent keeps only one category request outstanding,
 * and setListData(true) clears it. isServerVersion14_4 is set in onActivityCreated, which runs
 * before onResume reads it.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.ui.learns.adapters.CourseCategoryAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

import kotlinx.android.synthetic.main.course_category_fragment.*

import ms.imfusion.comm.ICacheModifiedListener

class CourseCategoryFragment : Fragment() {
    private var categoryAdapter: CourseCategoryAdapter? = null
    private var requestSent = false
    var listData: ArrayList<CourseCategoryModel> = ArrayList()
    private var isServerVersion14_4 = false

    /**
     * The adapter is created once over listData. After that only notifyDataSetChanged is issued,
     * so listData is refilled in place rather than replaced.
     */
    fun buildList() {
        if (categoryAdapter == null) {
            categoryAdapter = CourseCategoryAdapter(requireContext(), listData, activity as LMSActivity)
            categoryList.setAdapter(categoryAdapter)
        } else {
            categoryAdapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.mSwipeView), requireContext())
        // While requestSent is true a pull-to-refresh sends nothing, and the spinner stays on
        // until setListData turns it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                (requireView().findViewById<View>(R.id.mSwipeView) as SwipeRefreshLayout).isRefreshing = true
                sendRequest()
            }
        })
        UiUtility.setRecyclerDecoration(categoryList, -1, activity, mSwipeView)
        categoryList.setEmptyView(emptyView)
        isServerVersion14_4 = Utility.isServerVersion14_4(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.course_category_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        setListData()
    }

    fun sendRequest() {
        if (!requestSent) {
            RequestUtility.getCourseCategories(activity as ICacheModifiedListener)
            requestSent = true
        }
    }

    fun setListData(fromReq: Boolean = false) {
        if (fromReq) requestSent = false
        if (view != null) {
            listData.clear()
            val recommendedCatalogs = Cache.courseCategoriesHashMap["recommended_categories"]
            if (recommendedCatalogs != null && recommendedCatalogs.isNotEmpty()) {
                listData.add(CourseCategoryModel("-2", String.format(resources.getString(R.string.str_recommended_categories), recommendedCatalogs.size.toString()),"","",ArrayList()))
                listData.addAll(recommendedCatalogs)
            }
            val allCatalogs = Cache.courseCategoriesHashMap["all_categories"]
            if (allCatalogs != null && allCatalogs.isNotEmpty()) {
                // The header count includes the Uncategorized row added below when the server is
                // not 14.4: five categories give a count of 6, followed by five rows and
                // Uncategorized.
                if (!isServerVersion14_4) listData.add(CourseCategoryModel("-2", String.format(resources.getString(R.string.str_all_categories), (allCatalogs.size + 1).toString()),"","",ArrayList()))
                else listData.add(CourseCategoryModel("-2", String.format(resources.getString(R.string.str_all_categories), (allCatalogs.size).toString()),"","",ArrayList()))
                listData.addAll(allCatalogs)
                if (!isServerVersion14_4) listData.add(CourseCategoryModel("-1", resources.getString(R.string.str_uncategorized),"","",ArrayList()))
            }
            // When neither map entry is present and this call did not come from a response, the
            // progress bar is shown and control falls through to sendRequest.
            if (recommendedCatalogs == null && allCatalogs == null && !fromReq ) {
                show(progressBar)
            } else {
                (requireView().findViewById<View>(R.id.mSwipeView) as SwipeRefreshLayout).isRefreshing = false
                hide(progressBar)
                buildList()
                // After cached rows are shown, a background refresh starts only while the catalog
                // is not yet parsed, the screen was not opened from a post notification, and the
                // network is up. Otherwise the method returns without requesting.
                if ( !Cache.isCatlogParse && !Cache.isFromPostNotification && Utility.isNetworkAvailable(context) ) {
                    (requireView().findViewById<View>(R.id.mSwipeView) as SwipeRefreshLayout).isRefreshing = true
                } else return
            }
            sendRequest()
        }
    }

    companion object { const val TAG = "CourseCategoryFragment" }
}
