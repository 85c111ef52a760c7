/*
 * Shows one filter's options as a checkable, indented list and keeps the user's picks in
 * selectedFilterIds. With a projectId, the starting picks and option tree come from the hosting
 * MediaFilterActivity's team map and the team category cache; otherwise they come from the global
 * Cache. onActivityCreated flattens the tree into listData and builds an adapter that shares
 * listData and selectedFilterIds by reference, so clicks edit the same list the rows read. The
 * picks stay in this fragment until setSelectedFilterCache writes them back.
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
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

class MediaCategoryFragment : Fragment() {
    private var categoryAdapter: MediaCategoryAdapter? = null
    var filterId: String? = null
    var filterName: String? = null
    var projectId: String? = null
    var listData: ArrayList<MediaCategoryModel> = ArrayList()
    private val selectedFilterIds = ArrayList<String>()
    /**
     * Reads the arguments filterId, filterName and projectId; requireArguments throws if no
     * arguments were set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        filterId = requireArguments().getString("filterId")
        filterName = requireArguments().getString("filterName")
        projectId = requireArguments().getString("projectId")
        val tempList: ArrayList<String>?
        val filterCategoryModel: FilterCategoryModel?
        if (projectId != null) {
            tempList = parentActivity.tempTeamFilterSelectedHashmap[filterId]
            filterCategoryModel = Cache.teamFilterCategoryModelArrayList.firstOrNull { it.filterId == filterId }
        } else {
            tempList = Cache.selectedFilterHashMap[filterId]
            filterCategoryModel = Cache.filterCategoryModelArrayList.firstOrNull { it.filterId == filterId }
        }

        // selectedFilterIds is appended to and never cleared here; the stored list, which is
        // selectedFilterIds itself once setSelectedFilterCache ran, is not appended to itself.
        if (tempList != null && tempList !== selectedFilterIds) selectedFilterIds.addAll(tempList)
        listData.clear()
        if (filterCategoryModel != null) {
            val optionList = filterCategoryModel.optionList
            if (optionList != null) {
                for (model in optionList) {
                    // Each top-level option is level 0, and its children are added right after it
                    // starting at level 1, so the adapter indents them below their parent.
                    model!!.level = 0
                    listData.add(model)
                    KUtility.addChild(listData, model!!.optionList, 1)
                }
            }
        }

        val categoryList = requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList)

        categoryList.layoutManager = LinearLayoutManager(context)
        categoryList.setPadding(0, UiUtility.dpToPx(context, 10f), 0, 0)
        // While listData is empty, the empty view shows instead, with text naming this filter.
        categoryList.setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        (requireView().findViewById<View>(R.id.emptyText) as TextView).text = String.format(getString(R.string.str_format_no_available), filterName)
        setListData(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.base_media_category_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter makes the next buildList create one for the new view instead of
        // notifying one bound to the destroyed view.
        categoryAdapter = null
    }

    /**
     * Creates and attaches the adapter on the first call; later calls only redraw, because the
     * adapter already holds these same listData and selectedFilterIds objects.
     */
    fun buildList() {
        if (categoryAdapter == null) {
            categoryAdapter = MediaCategoryAdapter(requireContext(), listData,
                selectedFilterIds,object : OnMediaItemClickListener {
                    override fun mediaItemClick(position: Int, model: MediaCategoryModel, isChecked: Boolean) {
                        categoryItemClick(model, isChecked)
                    }
                }
            )
            requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).adapter = categoryAdapter
        } else categoryAdapter!!.notifyDataSetChanged()
    }

    /**
     * isChecked is the state before the click, so a ticked row is removed and an unticked one is
     * added; the contains checks keep the list free of duplicates.
     */
    fun categoryItemClick(model: MediaCategoryModel, isChecked: Boolean) {
        if (isChecked) {
            if (selectedFilterIds.contains(model.categoryId)) selectedFilterIds.remove(model.categoryId)
        } else if (!selectedFilterIds.contains(model.categoryId)) selectedFilterIds.add(model.categoryId)
    }

    /**
     * Throws ClassCastException under any other activity; in this file it is read only on the
     * projectId path.
     */
    private val parentActivity: MediaFilterActivity
        get() = activity as MediaFilterActivity

    /**
     * Builds only while the view exists, and builds an empty list only when fromReq is true.
     */
    fun setListData(fromReq: Boolean) {
        if (view != null && (listData.isNotEmpty() || fromReq)) buildList()
    }

    /**
     * Stores the selectedFilterIds list itself, not a copy, under filterId, so every loop pass
     * writes the same entry. With no picks, the entry is removed rather than left as an empty
     * list. The team branch throws if filterId is null.
     */
    fun setSelectedFilterCache() {
        if (projectId != null) {
            if (selectedFilterIds.size > 0) {
                for (filterValueId in selectedFilterIds) parentActivity.tempTeamFilterSelectedHashmap[filterId!!] = selectedFilterIds
            } else {
                val hashMap = parentActivity.tempTeamFilterSelectedHashmap
                if (hashMap.containsKey(filterId)) parentActivity.tempTeamFilterSelectedHashmap.remove(filterId)
            }
        } else {
            if (selectedFilterIds.size > 0) {
                for (filterValueId in selectedFilterIds) Cache.selectedFilterHashMap[filterId] = selectedFilterIds
            } else {
                val hashMap = Cache.selectedFilterHashMap
                if (hashMap.containsKey(filterId)) hashMap.remove(filterId)
            }
        }
    }
    
    companion object {
        const val TAG = "MediaCategoryFragment"
    }
    
}
