/*
 * Shows one category of hashtags in a paged, pull-to-refresh list, or search results when the
 * category argument is "Search", and lets the user pick one tag for the hosting HashTagFilter
 * activity. setListData copies the category from Cache.hashTagCatList into listData. When that is
 * empty it shows the progress layout and calls sendRequest, which asks RequestUtility for a page
 * starting at an offset. The isReqSend flag lets only one request run at a time, and
 * setListData(true) clears it. buildList builds the adapter once over listData and only redraws it
 * after that; in search mode, setSearchList refills listData with the results instead.
 */
package com.ms.engage.ui.hashtag.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.hashtag.HashTagFilter
import com.ms.engage.ui.hashtag.adapters.HashTagListAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class HashTagsDetailsFragment : Fragment() {
    var hashTagListAdapter: HashTagListAdapter? = null
    /**
     * True while a page request is running; sendRequest does nothing while it is set, and only
     * setListData(fromReq = true) clears it.
     */
    var isReqSend = false
    /**
     * Read only by buildList after the first build: when true, it hides the load-more footer even
     * if a full page is listed.
     */
    var isGotZero: Boolean = false
    var forSearch: Boolean = false
    /**
     * The adapter is built over this list; setListData and setSearchList clear and refill it in
     * place, then buildList redraws it.
     */
    var listData: ArrayList<HashtagModel> = ArrayList()
    /**
     * Taken from the "hashtagID" argument; "SUPER" and "Search" change the paging, the empty text
     * and the search mode.
     */
    private var categoryID = ""
    /**
     * Id of the chosen tag, first read from Cache.selectedHashTag; clicking the same row again
     * clears it.
     */
    var selectedHashTag: String = ""
    var selectedHashTagText: String = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        categoryID = requireArguments().getString("hashtagID", "")
        forSearch = categoryID.equals("Search", ignoreCase = true)
        selectedHashTag = Cache.selectedHashTag
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), context)
        // A refresh reloads from offset 0 and sets isReqSend, so a scroll-triggered sendRequest
        // can't start a second request meanwhile.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            isReqSend = true
            RequestUtility.getHashTagCategories(activity as BaseActivity, categoryID, 0)
        }
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progress))

        init()
        setSearchHint()
        // Search mode turns off refresh, builds an empty list, and repeats the last saved search
        // through the parent, if there is one.
        if (forSearch) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
            hide(requireView().findViewById<View>(R.id.search_box_layout))
            listData.clear()
            buildList()
            val lastSearch = getParentActivity().mPrefs!!.getString("Last_Search_HashTAG", "")
            if (lastSearch!!.isNotEmpty()) getParentActivity().searchOnServer()
        } else setListData()
        updateFilterUI("")
    }

    /**
     * Pass fromReq = true after a request ends: it clears the guard and builds even an empty list,
     * so an empty answer shows the empty view instead of sending another request.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) isReqSend = false
        listData.clear()
        if (Cache.hashTagCatList[categoryID] != null) {
            val tempData = Cache.hashTagCatList[categoryID]
            listData.addAll(tempData!!)

            // A synthetic "all hashtags" row goes first, only for SUPER and only when there are
            // real tags; with 3 cached tags the list holds 4 rows.
            if (categoryID == "SUPER" && listData.isNotEmpty())
                listData.add(0, HashtagModel("ALL_SUPER_TAG", getString(R.string.str_all_hashtags), "D4D4D4", "", false, false, false))
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (listData.isNotEmpty() || fromReq) {
            hide(requireView().findViewById<RelativeLayout>(R.id.progressBar))
            buildList()
        } else {
            show(requireView().findViewById<RelativeLayout>(R.id.progressBar))
            sendRequest()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) == null) setSearchHint()
        requireView().findViewById<EditText>(R.id.filter_edit_text)!!.setText(text)
        // The field starts read-only; the touch listener makes it editable and returns false, so
        // the touch still reaches the EditText.
        setFilterEditable(false)
        requireView().findViewById<EditText>(R.id.filter_edit_text)!!.setOnTouchListener { _, _ ->
            setFilterEditable(true)
            false
        }
        // Each call attaches a new debounce watcher that sends typed text to
        // HashTagsDetailsSearchCallBack.
        EditTextDebounce(requireView().findViewById<EditText>(R.id.filter_edit_text)!!, HashTagsDetailsSearchCallBack(this)).init()
    }

    internal fun updateEmptyText(fromFilter: Boolean) {
        val emptyTxt: TextView
        val txt: String
        // fromFilter is checked first, so filter results get the search message whatever the
        // category is.
        when {
            fromFilter -> {
                emptyTxt = requireView().findViewById(R.id.emptyText)
                txt = String.format(
                    getString(R.string.str_format_no_available),
                    getString(R.string.str_search_results)
                )
            }
            categoryID.equals("SUPER", ignoreCase = true) -> {
                emptyTxt = requireView().findViewById(R.id.emptyText)
                txt = String.format(
                    getString(R.string.str_format_no_available),
                    getString(R.string.str_superhashtag)
                )
            }
            categoryID.equals("Search", true) -> {
                emptyTxt = requireView().findViewById(R.id.emptyText)
                txt = String.format(getString(R.string.type_to_search), getString(R.string.str_hashtags))
            }
            else -> {
                // Any other category shows the followed-hashtags message and returns early,
                // skipping the shared assignment below.
                requireView().findViewById<TextView>(R.id.emptyText).setText(R.string.no_hashtags_followed)
                return
            }
        }
        emptyTxt.text = txt
    }

    private fun setFilterEditable(setEditable: Boolean) {
        // If the field is missing, nothing changes.
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) != null) {
            requireView().findViewById<EditText>(R.id.filter_edit_text).isCursorVisible = setEditable
            requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusable = setEditable
            requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusableInTouchMode = setEditable
        }
    }

    private fun getParentActivity(): HashTagFilter {
        return activity as HashTagFilter
    }

    private fun setSearchHint() {
        show(requireView().findViewById<View>(R.id.search_box_layout))
        requireView().findViewById<EditText>(R.id.filter_edit_text)!!.hint = getString(R.string.quick_find)
        // Three leading spaces come before the hint; the span below covers only index 0, so two
        // spaces stay between the icon and the text.
        val ssb = SpannableString("   " + requireView().findViewById<EditText>(R.id.filter_edit_text)!!.hint)

        // The search icon takes the place of the first leading space in the hint
        val img = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
        val size = requireView().findViewById<EditText>(R.id.filter_edit_text)!!.textSize.toDouble()
        // The icon is a square 1.25 times the text size; text of 40 px gives a 50 px icon.
        img!!.setBounds(0, 0, (size * 1.25).toInt(), (size * 1.25).toInt())
        ssb.setSpan(ImageSpan(img), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<EditText>(R.id.filter_edit_text)!!.hint = ssb
    }
    /**
     * The first call creates the adapter and its load-more footer; later calls update the footer
     * and redraw.
     */
    fun buildList() {
        if (hashTagListAdapter == null) {
            hashTagListAdapter = HashTagListAdapter(this, listData, View.OnClickListener { view ->
                getParentActivity().isDirty = true
                // Clicking the selected tag clears the selection; clicking another selects it and
                // stamps its parentId with this category. Both paths mark the parent dirty and
                // refresh its header.
                if (selectedHashTag == (view.tag as HashtagModel).id) {
                    selectedHashTag = ""
                    selectedHashTagText = ""
                } else {
                    selectedHashTag = (view.tag as HashtagModel).id
                    (view.tag as HashtagModel).parentId = categoryID
                }
                getParentActivity().updateHeaderBar()
            }, OnLoadMoreListener { sendRequest() })
            // A footer appears once a full page of 50 rows is listed; this first build ignores
            // isGotZero.
            hashTagListAdapter!!.setFooter(listData.size >= 50)
            requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).adapter = hashTagListAdapter
        } else {
            hashTagListAdapter!!.setFooter(listData.size >= 50 && !isGotZero)
            hashTagListAdapter!!.notifyDataSetChanged()
        }
        // The search box shows outside search mode when there is filter text or at least one row;
        // otherwise it is hidden.
        if (!forSearch && (requireView().findViewById<EditText>(R.id.filter_edit_text).text.toString().isNotEmpty() || listData.isNotEmpty())) show(requireView().findViewById<View>(R.id.search_box_layout)) else hide(requireView().findViewById<View>(R.id.search_box_layout))
    }

    fun init() {
        requireView().findViewById<RecyclerView>(R.id.hashTagsList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).addItemDecoration(SimpleDividerItemDecoration(context))
        // The empty layout shows whenever the list has no rows.
        requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        updateEmptyText(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.hashtags_categories_details_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun sendRequest() {
        if (!isReqSend) {
            // The current list size, less the synthetic all-hashtags row, serves as the paging
            // offset; after 50 items the next request starts at 50.
            val offset = if (categoryID == "SUPER" && listData.isNotEmpty() && listData[0].id == "ALL_SUPER_TAG") listData.size - 1 else listData.size
            RequestUtility.getHashTagCategories(activity as BaseActivity, categoryID, offset)
            // The guard is set only after the request call, and it stays set until
            // setListData(true).
            isReqSend = true
        }
    }

    /**
     * results must not be null (it is unwrapped with !!); toString is the query text, kept as
     * selectedHashTagText and shown in the empty message.
     */
    fun setSearchList(
        results: java.util.ArrayList<HashtagModel>?,
        toString: String
    ) {
        listData.clear()
        listData.addAll(results!!)
        selectedHashTagText = toString
        requireView().findViewById<TextView>(R.id.emptyText).text =
            String.format(
                getString(R.string.str_media_server_search_hint),
                toString
            )
        buildList()
        // After 300 ms the list scrolls to the cached selected tag. view?. skips this if the view
        // is gone by then, and pos stays -1 when the tag isn't in the results.
        requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).postDelayed({
            if (Cache.selectedHashTag.isNotEmpty()) {
                var pos = -1
                // Indices in results match listData, since listData was just filled from results
                // in the same order.
                for ((index, hashtagModel) in results.withIndex()) {
                    if (hashtagModel.id == Cache.selectedHashTag) {
                        pos = index
                        break
                    }
                }
                view?.findViewById<EmptyRecyclerView>(R.id.hashTagsList)
                    ?.scrollToPosition(pos)
            }
        }, 300)
    }

    /**
     * Shows a searching message in the empty text while a search runs.
     */
    fun setSearchingHint() {
        requireView().findViewById<TextView>(R.id.emptyText).text =
            String.format(getString(R.string.str_searching), getString(R.string.str_hashtags))
    }

    companion object {
        const val TAG = "HashTagsDetailsFragment"
    }
}
