/*
 * Shows one hashtag category as a checkable, paged, searchable list inside MediaFilterActivity and
 * records which hashtag ids are selected. onActivityCreated reads the category, filter and project
 * ids from the arguments, seeds the selection from the team map or Cache, then runs init,
 * setListData and the search box setup. setListData copies the cached category list into listData
 * and either requests the first page or builds the adapter, while setListData(true) marks a
 * request as finished. Selections stay in selectedHashtagIds until setSelectedFilterCache writes
 * them under filterId.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class MediaHashtagsFragment : Fragment() {
    /**
     * Handed to the adapter once, then cleared and refilled in place by setListData; for SUPER it
     * can hold one synthetic row at index 0.
     */
    var listData: ArrayList<HashtagModel> = ArrayList()
    var mediaHashtagAdapter: MediaHashtagAdapter? = null
    /**
     * Set when a page request goes out or a pull-to-refresh starts; while true, sendRequest does
     * nothing.
     */
    var isReqSend = false
    /**
     * Non-null switches both reading and writing of selections to the activity's temporary team
     * filter map instead of Cache.selectedFilterHashMap.
     */
    private var projectId: String? = null
    /**
     * When true, buildList keeps the footer hidden even with 50 or more loaded rows.
     */
    var isGotZero = false
    /**
     * Key into Cache.hashTagCatList and the category sent with each request; "SUPER" adds the
     * synthetic row and its own empty message.
     */
    private var hashtagCategoryID: String = ""
    private var filterId = ""
    /**
     * Also handed to the adapter, and stored as this same list object by setSelectedFilterCache.
     */
    private var selectedHashtagIds: ArrayList<String> = ArrayList()


    /**
     * fromReq true means a response was handled: the guard is released and an empty result builds
     * an empty list instead of requesting again, which would otherwise repeat forever.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isReqSend = false
        listData.clear()
        if (Cache.hashTagCatList[hashtagCategoryID] != null) {
            listData.addAll(Cache.hashTagCatList[hashtagCategoryID]!!)
            // E.g. 50 cached super tags become 51 rows; loadedCount still reports 50, so the
            // footer shows and the next offset is 50.
            if (hashtagCategoryID == "SUPER" && listData.isNotEmpty()) {
                //add One Extra Row For Showing All Super Tags
                listData.add(0, HashtagModel("ALL_SUPER_TAG", (getString(R.string.str_all_hashtags)), "D4D4D4", "", false, false, false))
            }
        }
        // Stops the refresh spinner on every path, whether data came from the cache or a response.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // Only an empty cache on a non-response call fetches; progress stays visible until the
        // response calls back with true.
        if (listData.isEmpty() && !fromReq) {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            sendRequest()
        }
        else {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            buildList()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        if(requireView().findViewById<EditText>(R.id.filter_edit_text) == null)
            setupSearchBoxHint()

        requireView().findViewById<EditText>(R.id.filter_edit_text).setText(text)
        // The field starts non-editable so the preset text can't be typed over until the user
        // touches it.
        setFilterEditable(false)

        // Returning false lets the EditText still handle the touch itself after editing is
        // enabled.
        requireView().findViewById<EditText>(R.id.filter_edit_text).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                setFilterEditable(true)
                return false
            }
        })
        // Search input reaches HashtagSearchCallBack through this debounce helper, which filters
        // the adapter and toggles the footer.
        EditTextDebounce(requireView().findViewById<EditText>(R.id.filter_edit_text), HashtagSearchCallBack(this)).init()
    }
    private fun setFilterEditable(isEditable : Boolean) {
        if(requireView().findViewById<EditText>(R.id.filter_edit_text) == null)
            return

        requireView().findViewById<EditText>(R.id.filter_edit_text).isCursorVisible = isEditable
        requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusable = isEditable
        requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusableInTouchMode = isEditable
    }

    private fun getParentActivity(): MediaFilterActivity {
        return activity as MediaFilterActivity
    }

    private fun setupSearchBoxHint() {
        requireView().findViewById<View>(R.id.search_box_layout).show()
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = getString(R.string.quick_find)
        // The leading spaces give room for the icon: the ImageSpan replaces the first character,
        // range 0 to 1.
        val spannable = SpannableString("   " + requireView().findViewById<EditText>(R.id.filter_edit_text).hint)
        val searchImage = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
        val scaleFactor = 1.25; // 25% bigger
        // E.g. a 16px text size gives a 20px square icon.
        val iconSize = ((requireView().findViewById<EditText>(R.id.filter_edit_text).textSize * scaleFactor).toInt())
        searchImage!!.setBounds(0, 0, iconSize, iconSize)
        spannable.setSpan(ImageSpan(searchImage), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = spannable
    }

    /**
     * The first call creates the adapter and attaches it to the recycler; later calls only refresh
     * the footer and redraw.
     */
    fun buildList() {
        if (mediaHashtagAdapter == null) {
            mediaHashtagAdapter = MediaHashtagAdapter(this, listData, selectedHashtagIds, getParentActivity(), object : OnMediaHashtagClickListener {
                override fun mediaHashtagItemClick(position: Int, model: HashtagModel, isChecked: Boolean) {
                    hashtagItemClick(model, isChecked)
                }
            },
            object : OnLoadMoreListener {
                override fun onLoadMore() {
                    sendRequest()
                }
            })
            // The footer that triggers onLoadMore appears only once at least 50 hashtags are loaded,
            // the page size this screen assumes.
            mediaHashtagAdapter!!.setFooter(loadedCount() >= 50)  // for recyclerview loadmore.
            requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).adapter = mediaHashtagAdapter
        } else {
            // Unlike the first build, isGotZero can suppress the footer here.
            mediaHashtagAdapter!!.setFooter(loadedCount() >= 50 && !isGotZero)
            mediaHashtagAdapter!!.notifyDataSetChanged()
        }

        // The search box hides only when there is no filter text and no rows, so a search with no
        // matches keeps the box visible.
        if(requireView().findViewById<EditText>(R.id.filter_edit_text).text.toString().isEmpty() && listData.isEmpty()){
            requireView().findViewById<View>(R.id.search_box_layout).hide()
        } else {
            requireView().findViewById<View>(R.id.search_box_layout).show()
        }
    }


    /**
     * isChecked true removes the id and false adds it; duplicates are never added. A newly added
     * model is appended to the POPULAR cache list only if that list exists, is non-empty and does
     * not already contain it by equals.
     */
    fun hashtagItemClick(model: HashtagModel, isChecked: Boolean) {
        if (isChecked) {
            if (selectedHashtagIds.contains(model.id))
                selectedHashtagIds.remove(model.id)
        } else {
            if (!selectedHashtagIds.contains(model.id)) {
                selectedHashtagIds.add(model.id)
                if (Cache.hashTagCatList["POPULAR"] != null && Cache.hashTagCatList["POPULAR"]!!.size > 0) {
                    if (!Cache.hashTagCatList["POPULAR"]!!.contains(model))
                        Cache.hashTagCatList["POPULAR"]?.add(model)
                }
            }
        }
    }


    fun init() {
        // Must run before setListData so the recycler has a layout manager and empty view when the
        // adapter is attached.
        requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        setEmptyView(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Missing arguments default to empty strings; projectId stays null when absent.
        hashtagCategoryID = requireArguments().getString("hashtagID", "")
        filterId = requireArguments().getString("filterID", "")
        projectId = requireArguments().getString("projectId")
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progress))

        val list = if (projectId !=null) {
            getParentActivity().getTempTeamFilterSelectedHashmap()[filterId]
        } else {
            Cache.selectedFilterHashMap[filterId]
        } as ArrayList<String>?

        if(list!=null)
            // addAll copies the ids, so this list is not the map's list object until
            // setSelectedFilterCache stores it.
            selectedHashtagIds.addAll(list)

        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout), context)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // Raising the guard first keeps sendRequest from adding a second request while the
            // offset-0 refresh is pending.
            isReqSend = true
            // Clearing the filter text resets any active search before the list is reloaded.
            requireView().findViewById<EditText>(R.id.filter_edit_text).setText("")
            RequestUtility.getHashTagCategories(activity as BaseActivity, hashtagCategoryID, 0)
        }

        init()
        setListData()
        // The hint setup runs after setListData, and updateFilterUI("") then attaches the touch
        // listener and debounce search.
        setupSearchBoxHint()
        updateFilterUI("")
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.hashtags_categories_details_layout, container, false)
        return rootView
    }

    /**
     * isReqSend allows one request in flight; setListData(true) clears it when the response is
     * handled. The offset is the count of loaded hashtags, not counting the synthetic row.
     */
    fun sendRequest() {
        if (!isReqSend) {
            RequestUtility.getHashTagCategories(activity as BaseActivity, hashtagCategoryID, loadedCount())
            isReqSend = true
        }
    }

    /**
     * For SUPER with 51 rows this gives 50; an empty list gives 0, not -1.
     */
    private fun loadedCount(): Int =
        if (hashtagCategoryID == "SUPER" && listData.isNotEmpty()) listData.size - 1 else listData.size

    /**
     * isSearch picks the no-search-results message; otherwise SUPER, matched ignoring case here,
     * gets its own text.
     */
    internal fun setEmptyView(isSearch: Boolean) {
        if (isSearch) {
            val msg = String.format(getString(R.string.str_format_no_available), getString(R.string.str_search_results))
            requireView().findViewById<TextView>(R.id.emptyText).text = msg
        } else {
            if (hashtagCategoryID.equals("SUPER", ignoreCase = true)) {
                val msg = String.format(getString(R.string.str_format_no_available), getString(R.string.str_superhashtag))
                requireView().findViewById<TextView>(R.id.emptyText).text = msg
            } else {
                requireView().findViewById<TextView>(R.id.emptyText).setText(R.string.no_hashtags_followed)
            }
        }
    }

    /**
     * A non-empty selection is stored under filterId as the live selectedHashtagIds list, so later
     * clicks show in the map; an empty selection removes the key.
     */
    fun setSelectedFilterCache() {
        if (projectId != null) {
            if (selectedHashtagIds.size > 0) {
                for (id in selectedHashtagIds) {
                    getParentActivity().getTempTeamFilterSelectedHashmap()[filterId] = selectedHashtagIds
                }
            } else if (getParentActivity().getTempTeamFilterSelectedHashmap().containsKey(filterId)) {
                getParentActivity().getTempTeamFilterSelectedHashmap().remove(filterId)
            }
        } else {
            if (selectedHashtagIds.size > 0) {
                for (id in selectedHashtagIds) {
                    Cache.selectedFilterHashMap[filterId] = selectedHashtagIds
                }
            } else if (Cache.selectedFilterHashMap.containsKey(filterId)) {
                Cache.selectedFilterHashMap.remove(filterId)
            }
        }
    }

    /**
     * Hands Cache.searchHashtagList to the adapter; does nothing before buildList has created one.
     */
    fun setSelectedFilteredList() {
        if (mediaHashtagAdapter != null) {
            mediaHashtagAdapter?.setFilteredList(Cache.searchHashtagList)
        }
    }

    companion object {
        const val TAG = "MediaHashtagsFragment"
    }
}
