/*
 * Lists custom statuses: a suggestions header and the cached suggestions, then a recent header and
 * the cached recent statuses when any exist. The host must be a CustomStatusScreen. Picking a
 * status, or tapping new status, first sets the screen's selectedCustomStatus (null for a new
 * one), then opens the status editor fragment. Deletes go through RequestUtility with the row's
 * index. One adapter is kept and refilled, and getInstance hands out one shared fragment.
 */
package com.ms.engage.ui.status

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CustomStatusHeaderModel
import com.ms.engage.model.CustomStatusModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

//
//------------------------------------------------------------------------------------------
//------------------------- Class : CustomStatusListFragment -------------------------------
//------------------------------------------------------------------------------------------
class CustomStatusListFragment : Fragment(), StatusActionListener {
    /**
     * Stays null until setStatusList first builds the adapter; onDestroy resets it so a later call
     * builds and attaches a fresh one.
     */
    private var statusAdapter: StatusAdapter? = null
    private val statusList = ArrayList<CustomStatusModel>()

    companion object {
        const val TAG = "CustomStatusListFragment"
        // Holds the instance getInstance returns. It is created on the first call and reused after
        // that.
        var obj: CustomStatusListFragment? = null
        fun getInstance(): CustomStatusListFragment {
            if (obj == null) {
                obj = CustomStatusListFragment()
            }
            return obj as CustomStatusListFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate (R.layout.custom_status_list_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null selection tells the screen that a new status is being created rather than an
        // existing one edited.
        requireView().findViewById<RelativeLayout>(R.id.newStatus).setOnClickListener {
            parentActivity.selectedCustomStatus = null
            parentActivity.setCustomStatusFragment()
        }
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.statusRecycler).layoutManager= LinearLayoutManager(context)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.statusRecycler).addItemDecoration(SimpleDividerItemDecoration(activity))
        setStatusList()
    }

    /**
     * Rebuilds the rows from the cache on each call. With 3 suggestions and no recents the list
     * has 4 rows (header plus 3); with 2 recents added it has 7, since the recent header is added
     * too.
     */
    fun setStatusList() {
        statusList.clear()
        statusList.add(CustomStatusHeaderModel(getString(R.string.str_suggestions)))
        statusList.addAll(Cache.suggestionStatus)
        if (!Cache.recentStatus.isEmpty()) {
            statusList.add(CustomStatusHeaderModel(getString(R.string.doc_recent)))
            statusList.addAll(Cache.recentStatus)
        }
        if (statusAdapter == null) {
            statusAdapter = StatusAdapter(statusList, context!!, this)
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.statusRecycler).adapter = statusAdapter
        } else {
            // The existing adapter gets this fragment's list and redraws all rows.
            statusAdapter!!.dataList = statusList
            statusAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Throws if the fragment is hosted by any activity other than CustomStatusScreen.
     */
    private val parentActivity: CustomStatusScreen
        get() = activity as CustomStatusScreen

    override fun handleClick(customStatus: CustomStatusModel) {
        parentActivity.selectedCustomStatus = customStatus
        parentActivity.setCustomStatusFragment()
    }

    override
    /**
     * Passes the status and its adapter position to the request helper.
     */
    fun deleteStatus(customStatus: CustomStatusModel, index: Int) {
        RequestUtility.deleteCustomStatusList(parentActivity, customStatus, index)
    }

    override fun onResume() {
        super.onResume()
        // Runs only while a view exists. It makes the list layout visible again and asks the
        // screen to update its header bar.
        if (view != null && requireView().findViewById<LinearLayout>(R.id.statusListLayout) != null) {
            show(requireView().findViewById<LinearLayout>(R.id.statusListLayout))
            parentActivity.updateHeaderBar(true)
        }
    }

    /**
     * An adapter set here is the one setStatusList refills, in place of building its own.
     */
    fun setAdapter(statusAdapter: StatusAdapter?) {
        this.statusAdapter = statusAdapter
    }

    fun getAdapter():StatusAdapter? {
        return statusAdapter
    }

    /**
     * Drops the adapter reference so the next view gets a new adapter.
     */
    override fun onDestroy() {
        super.onDestroy()
        statusAdapter = null
    }
}
