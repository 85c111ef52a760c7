/*
 * Shows a searchable list of company subpages inside CompanyInfoActivity, switching between the
 * cached subpage list and server search results. With an empty query the fragment fills dataList
 * from Cache.rootCompanyInfo.subpages. With a query, doFilter hands it to the adapter's filter,
 * and server pages arrive through setServerData. onLoadMore asks for the next page of 50, and req
 * blocks repeat requests until setServerData clears it. buildList creates the adapter lazily, and
 * onDestroyView drops it so a recreated view gets a new one.
 */
package com.ms.engage.ui.company

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CompanyInfoModel
import com.ms.engage.ui.CompanyInfoActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

class CompanyPageSearchFragment : Fragment(),OnLoadMoreListener {

    var searchAdapter: CompanySearchAdapter? = null
        set(value) {
            field = value
        }
    /**
     * True from the moment a page request is sent until setServerData runs; while it is set,
     * onLoadMore sends nothing, so repeated scroll callbacks do not fire duplicate requests.
     */
    var req = false
    /**
     * setDataList and setServerData clear and refill this list in place rather than assigning a
     * new one.
     */
    var dataList = arrayListOf<CompanyInfoModel>()
        set(value) {
            field = value
        }
    private fun buildList() {
        // The adapter is created once per view with dataList; later calls only push the data and refresh
        // the footer.
        if (searchAdapter==null) {
            searchAdapter = CompanySearchAdapter(requireContext(),parentActivity,dataList,this)
            (requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)).setAdapter(searchAdapter)
            searchAdapter?.isFooter = false
        } else {
            searchAdapter!!.setData(dataList)
            // Footer is shown only while a full page of 50 search results may have more
            searchAdapter?.isFooter = dataList.size>= 50 && parentActivity.headerBar.searchQuery().isNotEmpty()
            searchAdapter?.notifyDataSetChanged()
        }
    }
    /**
     * The cast throws if the fragment is detached or hosted by another activity, so every caller
     * needs an attached CompanyInfoActivity.
     */
    private val parentActivity: CompanyInfoActivity
        get() = activity as CompanyInfoActivity

    /**
     * Empty-query state: every cached subpage is listed and the recent view is hidden.
     */
    private fun setDataList() {
        dataList.clear()
        dataList.addAll(Cache.rootCompanyInfo.subpages)
        buildList()
        val recentView = requireView().findViewById<LinearLayout>(R.id.recentView)
        recentView.hide()
    }

    fun changerSearchHint() {
        val gallery_empty_textView = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        gallery_empty_textView.setText(getString(R.string.str_searching))
    }

    fun doFilter(searchQuery: String) {
        val emptyLabel = requireView().findViewById<TextView>(R.id.emptyLabel)
        emptyLabel.hide()
        if (searchQuery.isNotEmpty()) {
            // Nothing happens if buildList has not yet created the adapter.
            searchAdapter?.filter?.filter(searchQuery)
        } else {
            setDataList()
        }
    }

    fun handleUI(message: Message) {
        // What 1 only dismisses the progress dialog; every other message goes to the activity's
        // own handler.
        if (message.what == 1) {
            ProgressDialogHandler.dismiss(activity, "-1")
        } else {
            parentActivity.superHandleUI(message)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Pull-to-refresh is turned off for this list.
        swipeRefresh.isEnabled = false
        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list), R.id.offline_empty_list_layout, requireActivity(), null)
        (requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        val gallery_empty_textView = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        gallery_empty_textView.text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_pages))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment object across configuration changes, so dataList and req survive
        // while only the view is rebuilt.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter makes the next buildList create one and attach it to the new
        // RecyclerView.
        searchAdapter = null


    }

    override fun onLoadMore() {
        // Example: with 100 results loaded, the request asks for page 100 / 50 + 1 = 3.
        if (!req) {
            req = true
            // Results come in pages of 50; request the next one
            RequestUtility.searchCompanyPages(parentActivity,(dataList.size / 50) + 1,parentActivity.headerBar.searchQuery())
        }
    }

    override fun onResume() {
        super.onResume()
        // The cached list is reloaded only when there is no query, so results of an active search
        // are kept on resume.
        if(parentActivity.headerBar.searchQuery().isEmpty())
        setDataList()
    }

    fun setServerData(list: ArrayList<CompanyInfoModel>, text: String, page: Int) {
        req = false
        // Page 1 starts a new search, so earlier results are dropped; later pages append.
        if (page == 1) dataList.clear()
        dataList.addAll(list)
        buildList()
        // A page shorter than 50 means the results are exhausted. Example: 50 + 30 = 80 items
        // makes buildList show the footer (80 >= 50), and this line hides it again.
        if (list.size < 50) searchAdapter?.isFooter = false
        val gallery_empty_textView = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        gallery_empty_textView.text = getString(R.string.str_media_server_search_hint).format(text)
        val emptyLabel = requireView().findViewById<TextView>(R.id.emptyLabel)
        emptyLabel.show()
        val recentView = requireView().findViewById<LinearLayout>(R.id.recentView)
        recentView.hide()
    }

    companion object {
        const val TAG = "CompanyPageSearchFragment"
        /**
         * A single object is created when the companion loads, and every caller gets that same
         * fragment.
         */
        @JvmStatic
        val instance = CompanyPageSearchFragment()
    }
}
