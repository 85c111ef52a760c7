/*
 * Shows the top-level library list from Cache.libraryModelList, and on tap opens the chosen
 * library's category fragment through the parent activity. setDataList shows cached entries at
 * once and, unless a request is already out, refreshes them in the background. With an empty cache
 * it shows the progress bar and fetches first.
 */
package com.ms.engage.ui.library.fragment

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LibraryModel
import com.ms.engage.ui.library.fragment.adapter.LibraryModuleAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

class LibraryListFragment : BaseLibraryFragment(), View.OnClickListener {


    var adapter: LibraryModuleAdapter? = null
    var dataList = ArrayList<LibraryModel>()
    private var listAdapter: LibraryModuleAdapter? = null


    companion object {
        const val TAG = "LibraryListFragment"
        /**
         * Shared instance, created lazily by getInstance and returned unchanged on later calls.
         */
        var obj: LibraryListFragment? = null

        fun getInstance(): LibraryListFragment {
            if (obj == null) {
                obj = LibraryListFragment()
            }
            return obj!!
        }

    }

    override fun buildList() {
        // The adapter is built once over dataList and reattached to the list view on every call,
        // so later calls reuse it with the refilled data.
        if (listAdapter == null) {
            listAdapter = LibraryModuleAdapter(dataList, requireContext(), this)
        }
        view?.findViewById<EmptyRecyclerView>(R.id.libraryList)!!.adapter = listAdapter
    }

    override fun getEmptyText(): String {
        return ""
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.itemContainer -> {
                // The row tag holds the LibraryModel that the parent uses to open its categories.
                getParentActivity().attachCategoryLibraryFragment(v.tag as LibraryModel)
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun sendRequest() {
        RequestUtility.getLibraryList(getParentActivity())
    }

    override fun setDataList(isFromReq: Boolean) {
        dataList.clear()
        dataList.addAll(Cache.libraryModelList)
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = false
        // An empty result from a request falls through to buildList, so an empty library list does
        // not trigger another fetch.
        if (dataList.isEmpty() && !isFromReq) {
            show(view?.findViewById<RelativeLayout>(R.id.progressBar)!!)
            sendRequest()
        } else {
            hide(view?.findViewById<RelativeLayout>(R.id.progressBar)!!)
            buildList()
            // Refresh in the background unless a request is pending or opened from a post notification
            if (!Cache.isLibraryReqSent && !Cache.isFromPostNotification) {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = true
                sendRequest()

            }
        }

    }

    override fun updateEmptyView(emptyView: TextView) {
        // Pull-to-refresh on the empty state reissues the library list request.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.setOnRefreshListener {
            sendRequest()
        }
        val emptyString = getString(R.string.str_format_no_available)
        emptyView.text = String.format(emptyString, getString(R.string.str_library_items))
    }
}
