/*
 * Lets the user pick post categories from a flattened tree inside MediaFilterActivity. setListData
 * rebuilds listData from Cache.postCategoryModelArraylist: each root is at level 0, followed by
 * its options added by KUtility.addChild at level 1. When nothing is cached it asks the host
 * activity to fetch categories. It is called again with fromReq true once a reply arrives. Ticks
 * are collected in selectedCategoryIds, seeded from Cache.selectedPostCategory, and reach the
 * shared cache only through setSelectedCategoryCache. The header action button is kept enabled
 * only while something is selected, unless opened from post detail.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

class PostCategoriesFragment : Fragment() {
    var filterId: String?=null
    var filterName:String?=null
    /**
     * Set by sendRequest and cleared by setListData(true), so only one category request is pending
     * at a time.
     */
    var isReqSend = false
    private var fromPostDetail = false
    var listData = ArrayList<MediaCategoryModel>()
    private var adapter: MediaCategoryAdapter? = null

    /**
     * The cast throws if the fragment is hosted by any other activity.
     */
    private val parentActivity: MediaFilterActivity
        get() = activity as MediaFilterActivity

    /**
     * Working copy of the selection, kept apart from the shared cache until
     * setSelectedCategoryCache commits it.
     */
    private val selectedCategoryIds = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.post_category_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments; filterName fills
        // the empty-list text.
        filterId = requireArguments().getString("filterId")
        filterName = requireArguments().getString("filterName")
        // Without the key, fromPostDetail stays false and the normal button rule applies.
        if(requireArguments().containsKey("fromPostDetail")){
            fromPostDetail = requireArguments().getBoolean("fromPostDetail")
        }
        if (Cache.selectedPostCategory != null) {
            selectedCategoryIds.addAll(Cache.selectedPostCategory!!)
        }

        requireView().findViewById<EmptyRecyclerView>(R.id.categoryList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.categoryList).setPadding(0, UiUtility.dpToPx(context, 10f), 0, 0)
        requireView().findViewById<EmptyRecyclerView>(R.id.categoryList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_format_no_available), filterName)

    }

    private fun updateActionButton() {
        // Outside post detail the button needs at least one selected id; from post detail it stays
        // enabled even with nothing selected.
        parentActivity.getHeaderBar().actionButton.isEnabled = if (parentActivity.getHeaderBar().actionButton != null && !fromPostDetail) !selectedCategoryIds.isEmpty() else true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        setListData()
    }

    fun sendRequest() {
        // Skips the request when the view is gone or a request is already pending.
        if (view == null) {
            return
        }
        if (!isReqSend) {
            RequestUtility.getPostCategories(parentActivity)
            isReqSend = true
        }
    }

    /**
     * Updates list by using listData
     * Assume listData is filled properly
     */
    fun buildList() {
        // The adapter is created once around listData; later rebuilds refill that same list in
        // place and only notify.
        if (adapter == null) {
            val listener = object : OnMediaItemClickListener {
                override fun mediaItemClick(position: Int, model: MediaCategoryModel, isChecked: Boolean) {
                    categoryItemClick(model, isChecked)
                    updateActionButton()
                }

            }
            // Initial check marks come from Cache.selectedPostCategory, not from the working copy.
            adapter = MediaCategoryAdapter(requireContext(), listData, Cache.selectedPostCategory, listener)
            requireView().findViewById<EmptyRecyclerView>(R.id.categoryList).setAdapter(adapter)
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * A true isChecked removes the id and a false one adds it; the contains checks keep duplicates
     * out.
     */
    fun categoryItemClick(model: MediaCategoryModel, isChecked: Boolean) {
        val checkStatus = isChecked
        if (checkStatus) {
            if (selectedCategoryIds.contains(model.categoryId))
                selectedCategoryIds.remove(model.categoryId)
        } else {
            if (!selectedCategoryIds.contains(model.categoryId))
                selectedCategoryIds.add(model.categoryId)
        }
    }

    fun setListData(fromReq: Boolean = false) {
        // The pending flag is cleared before the view check, so a reply that arrives after the
        // view is destroyed still allows new requests.
        if (fromReq) {
            isReqSend = false
        }
        if (view == null) {
            return
        }
        listData.clear()
        if (Cache.postCategoryModelArraylist != null) {
            for (tempModel in Cache.postCategoryModelArraylist!!) {
                // Roots are set to level 0 on the cached models themselves before their children
                // are appended.
                tempModel.level = 0
                listData.add(tempModel)
                KUtility.addChild(listData, tempModel.optionList, 1)
            }
        }

        // An empty list triggers a request only when this is not a reply; an empty reply hides the
        // progress bar and lets the empty view show.
        if (listData.isEmpty() && !fromReq) {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            sendRequest()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()

            buildList()
        }
        updateActionButton()
    }

    /**
     * Replaces the shared selection wholesale with the working copy.
     */
    fun setSelectedCategoryCache() {
        Cache.selectedPostCategory.clear()
        Cache.selectedPostCategory.addAll(selectedCategoryIds)
    }

    companion object {

        const val TAG = "PostCategoriesFragment"
    }

}
