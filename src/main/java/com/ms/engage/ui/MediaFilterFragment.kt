/*
 * Lists the media filter categories held in Cache and controls the Apply button for the hosting
 * MediaFilterActivity. A non-null projectId argument switches to the team category list and the
 * activity's temporary team selection map; otherwise the global list and
 * Cache.selectedFilterHashMap are used. onActivityCreated sets up the views and then calls
 * setListData. When the cache is empty, setListData shows a progress bar and sends a request
 * through RequestUtility. A later call with fromReq = true clears the pending flag and shows
 * whatever the cache then holds, even if it is empty.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class MediaFilterFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set after every request and cleared only when setListData runs with fromReq = true.
     */
    var isReqSend = false

    var mediaFilterAdapter: MediaFilterAdapter? = null

    var projectId: String? = null
    /**
     * The adapter is given this same list, so setListData clears and refills it in place rather
     * than replacing it.
     */
    var listData: ArrayList<FilterCategoryModel> = ArrayList()

    private fun disableApplyButton() {
        requireView().findViewById<Button>(R.id.applyBtn).isEnabled = false
        requireView().findViewById<Button>(R.id.applyBtn).alpha = 0.4f
    }
    private fun enableApplyButton() {
        requireView().findViewById<Button>(R.id.applyBtn).isEnabled = true
        requireView().findViewById<Button>(R.id.applyBtn).alpha = 1f
    }

    /**
     * The selection map is chosen only when the adapter is first created; later calls just refresh
     * the existing adapter.
     */
    fun buildList() {
        if (this.mediaFilterAdapter == null) {
            val selectedHashMap: HashMap<String, ArrayList<String>> = if(projectId!=null) this.parentActivity.tempTeamFilterSelectedHashmap else Cache.selectedFilterHashMap
            this.mediaFilterAdapter = MediaFilterAdapter(requireContext(), this.listData, selectedHashMap, this.projectId, this.parentActivity)
            requireView().findViewById<EmptyRecyclerView>(R.id.mediaFilterList).adapter = this.mediaFilterAdapter
        } else {
            this.mediaFilterAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Throws if the fragment is detached or hosted by any other activity type.
     */
    val parentActivity: MediaFilterActivity
        get() = activity as MediaFilterActivity

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When the argument is absent, projectId stays null and the global filters are used.
        if (requireArguments().containsKey("projectId")) {
            projectId = requireArguments().getString("projectId")
        }

        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout), requireContext())
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)

        requireView().findViewById<EmptyRecyclerView>(R.id.mediaFilterList).layoutManager = LinearLayoutManager(getContext())
        requireView().findViewById<EmptyRecyclerView>(R.id.mediaFilterList).addItemDecoration(SimpleDividerItemDecoration(getContext()))

        requireView().findViewById<EmptyRecyclerView>(R.id.mediaFilterList)
            .setEmptyView(requireView().findViewById(R.id.emptyLayout))

        requireView().findViewById<Button>(R.id.applyBtn).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.home_text_color))
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progress))
        requireView().findViewById<Button>(R.id.applyBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                parentActivity.onApplyButton()
            }
        })
        // Must run after the view setup above, because it changes the refresh layout, progress bar
        // and Apply button.
        setListData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.filter_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The refresh spinner stays on until setListData next takes its display branch.
     */
    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        sendRequest()
    }

    fun sendRequest() {
        RequestUtility.getMediaGalleryFilters(parentActivity, this.projectId)
        isReqSend = true
    }

    /**
     * Example: with an empty cache and fromReq false, the Apply button is hidden and a request is
     * sent. The same empty cache with fromReq true shows the list's empty view and no new request.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) {
            isReqSend = false
        }
        this.listData.clear()

        if(projectId!=null)
            this.listData.addAll(Cache.teamFilterCategoryModelArrayList)
        else
            this.listData.addAll(Cache.filterCategoryModelArrayList)
        // Show the list unless nothing is cached and no request has answered yet
        if (!this.listData.isEmpty() || fromReq) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            hide(requireView().findViewById(R.id.progressBar))
            show(requireView().findViewById(R.id.applyBtn))
            buildList()
            toggleApplyButtonState()
            parentActivity.toggleClearButton()
        } else {
            show(requireView().findViewById(R.id.progressBar))
            hide(requireView().findViewById(R.id.applyBtn))
            sendRequest()
        }
    }

    fun toggleApplyButtonState() {
        val filtersPreference = parentActivity.filtersPreference
        // In team mode, only the temporary team map counts. In global mode, the button stays
        // enabled while either the selected map or filtersPreference has an entry; for example, no
        // selections but one preference still enables Apply.
        if (if (this.projectId != null) parentActivity.tempTeamFilterSelectedHashmap.size <= 0 else (Cache.selectedFilterHashMap.size <= 0 && filtersPreference.size <= 0)) {
            disableApplyButton()
        } else {
            enableApplyButton()
        }
    }

    companion object {
        const val TAG = "MediaFilterFragment"
    }

}
