/*
 * Hosts one filter's category list inside MediaFilterActivity and keeps the category ids the user
 * has ticked for it. onActivityCreated loads the saved selection and the options for filterId.
 * When projectId is set, it reads them from the activity's temporary team map and the team filter
 * models; otherwise it reads them from the global Cache. It then sets up the RecyclerView and
 * builds the adapter. Row taps go through categoryItemClick, which edits selectedCategoryList in
 * place, and setSelectedFilterCache writes that list back to the store it came from.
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
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class MediaOtherCategoriesFragment : Fragment() {
    var mediaOtherCategoriesAdapter: MediaOtherCategoriesAdapter? = null
    var filterId: String? = null
    var filterName: String? = null
    var projectId: String? = null
    var selectedCategoryList: ArrayList<String> = ArrayList()
    var listData: ArrayList<MediaCategoryModel> = ArrayList()
    /**
     * Casts on each access, so the fragment throws if it is attached to any other activity.
     */
    private val parentActivity: MediaFilterActivity
        get() = activity as MediaFilterActivity

    /**
     * The adapter receives listData and selectedCategoryList themselves, so after those lists
     * change, notifyDataSetChanged is enough to redraw.
     */
    fun buildList() {
        if (mediaOtherCategoriesAdapter == null){
            mediaOtherCategoriesAdapter = MediaOtherCategoriesAdapter(
                    context!!,
                    listData,
                    selectedCategoryList,
                    object : OnMediaItemClickListener {
                        override fun mediaItemClick(position: Int, model: MediaCategoryModel, isChecked: Boolean) {
                            categoryItemClick(model, isChecked)
                        }
                    })
            requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).adapter = mediaOtherCategoriesAdapter
        } else {
            mediaOtherCategoriesAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * isChecked is the state before the tap. A ticked row has its id removed and an unticked row
     * has it added, and the contains checks keep repeated taps from adding duplicates.
     */
    fun categoryItemClick(model: MediaCategoryModel, isChecked: Boolean) {
        if (isChecked) {
            if (selectedCategoryList.contains(model.categoryId))
                selectedCategoryList.remove(model.categoryId)
        } else {
            if (!selectedCategoryList.contains(model.categoryId))
                selectedCategoryList.add(model.categoryId)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        filterId = arguments!!.getString("filterId")
        filterName = arguments!!.getString("filterName")
        projectId = arguments!!.getString("projectId")
        val list: ArrayList<String>?
        val model: FilterCategoryModel?
        if (projectId != null) {
            list = parentActivity.getTempTeamFilterSelectedHashmap()[filterId]
            model = Cache.teamFilterCategoryModelArrayList.firstOrNull { m ->
                m.filterId == filterId
            }
        } else {
            list = Cache.selectedFilterHashMap[filterId]
            model = Cache.filterCategoryModelArrayList.firstOrNull { m ->
                m.filterId == filterId
            }
        }
        // The saved map can hold this very list, because setSelectedFilterCache stores it by
        // reference. Adding the list to itself would double every id.
        if (list != null && list !== selectedCategoryList) {
            selectedCategoryList.addAll(list)
        }
        // A missing model or a null option list leaves listData empty.
        listData.clear()
        if (model != null) {
            if (model.optionList != null) {
                for (fCategoryModel in model.optionList!!) {
                    listData.add(fCategoryModel)
                }
            }
        }
        requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_format_no_available), filterName)
        // true forces buildList even when there are no options, so the adapter is attached on
        // first setup.
        setListData(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.base_media_category_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter makes the next buildList create a new one and attach it to the new
        // view's RecyclerView, instead of notifying an adapter tied to the destroyed view.
        mediaOtherCategoriesAdapter = null
    }

    fun setListData(fromReq: Boolean) {
        // Does nothing before the view exists or after it is destroyed; when fromReq is false, an
        // empty list is also skipped.
        if (view != null) {
            if (listData.isNotEmpty() || fromReq) {
                buildList()
            }
        }
    }
    /**
     * A non-empty selection is stored under filterId as the same list object, so later taps here
     * keep changing the stored entry. An empty selection removes the key instead.
     */
    fun setSelectedFilterCache() {
        if (projectId != null) {
            if (selectedCategoryList.size > 0) {
                for (mId in selectedCategoryList) {
                    parentActivity.getTempTeamFilterSelectedHashmap()[filterId!!] = selectedCategoryList
                }
            }
            else {
                if (parentActivity.getTempTeamFilterSelectedHashmap().containsKey(filterId)) {
                    parentActivity.getTempTeamFilterSelectedHashmap().remove(filterId)
                }
            }
        } else {
            if (selectedCategoryList.size > 0) {
                for (mId in selectedCategoryList) {
                    Cache.selectedFilterHashMap[filterId] = selectedCategoryList
                }
            }
            else {
                if (Cache.selectedFilterHashMap.containsKey(filterId)) {
                    Cache.selectedFilterHashMap.remove(filterId)
                }
            }
        }
    }

    companion object {
        const val TAG = "MediaOtherCategoriesFragment"
    }
}
