/*
 * Shows server-side course search results on top of the shared course catalog fragment. listData
 * collects every result page received. The adapter's datalist holds what is shown on screen.
 * Results are pushed in through setSearchResult, which is why sendRequest and callOnResume do
 * nothing here. loadMoreData asks for the next page of the toolbar's current query.
 */
package com.ms.engage.ui.learns

import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.learns.fragments.BaseCourseCatalogFragment
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility

class SearchCourseFragment : BaseCourseCatalogFragment() {

    companion object {
        const val TAG = "SearchCourseFragment"
    }

    /**
     * The hint is always reset, using the lowercase singular course label. Only empty text
     * restores the full listData into the adapter and clears its filter; any other text changes
     * just the hint.
     */
    fun filterSearch(text: String) {
            requireView().findViewById<TextView>(R.id.emptyText).text = String.format(
                    getString(R.string.type_to_search),
                    ConfigurationCache.lmsCourseLabelSingular.toLowerCase()
            )
        hide(requireView().findViewById<TextView>(R.id.emptyLabel))
        if (text.isEmpty()) {
            courseCatalogAdapter?.datalist?.clear()
            courseCatalogAdapter?.datalist?.addAll(listData)
            courseCatalogAdapter?.filter?.filter(text)
        }
    }

    override fun sendRequest() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun callOnResume() {
    }

    override fun loadMoreData() {
        // Server pages hold 500 courses each
        val page = listData.size / 500
        RequestUtility.searchCourses(parentActivity, parentActivity!!.headerBar.searchQuery(), page + 1)
    }

    override fun setListData(fromReq: Boolean) {
        // The cast throws if the fragment is hosted outside LMSActivity.
        parentActivity = activity as LMSActivity
        listData.clear()
        buildList("")
        hide(requireView().findViewById<View>(R.id.progressBar))
        // Swipe refresh is turned off, so new data comes only from searches.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isEnabled = false
    }

    fun setServerSearchingHint() {
        requireView().findViewById<TextView>(R.id.emptyText).text = getString(R.string.str_searching)
    }

    fun setSearchResult(text: String, list: ArrayList<LearnModel>, gotZero: String) {
        // A gotZero of "1" starts a fresh result set; any other value appends to listData. The
        // adapter's datalist receives only this batch.
        if (gotZero == "1") listData.clear()
        listData.addAll(list)
        courseCatalogAdapter?.datalist?.clear()
        courseCatalogAdapter?.datalist?.addAll(list)

        // A batch of 120 sets isGotZero to true, while a full batch of 500 leaves it false.
        this.isGotZero = (list.size < 500)

        requireView().findViewById<TextView>(R.id.emptyText).text = String.format(
                getString(R.string.str_media_server_search_hint),
                text
        )

        show(requireView().findViewById<TextView>(R.id.emptyLabel))
        courseCatalogAdapter?.notifyDataSetChanged()
    }

}
