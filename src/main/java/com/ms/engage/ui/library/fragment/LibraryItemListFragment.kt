/*
 * Shows the items of the library category held by the parent activity, with a debounced quick-find
 * filter and paging. setDataList copies selectCategory.itemList into dataList, then either fetches
 * when the list is empty or hands off to buildList. buildList creates the adapter once and
 * afterwards only notifies it. onLoadMore and the isReqSend flag keep one page request in flight
 * at a time, and setDataList clears the flag when a response arrives. Tapping a row opens its link
 * through LinkifyWithMangoApps.
 */
package com.ms.engage.ui.library.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R
import com.ms.engage.model.LibraryItemModel
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.library.fragment.adapter.LibraryItemAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

class LibraryItemListFragment : BaseLibraryFragment(), View.OnClickListener,
    OnLoadMoreListener {

    var adapter: LibraryItemAdapter? = null
    var dataList = ArrayList<LibraryItemModel>()
    var isGotZero = false
    var isReqSend = false

    companion object {
        const val TAG = "LibraryCategoryListFragment"
        /**
         * Holds the shared instance; getInstance creates it on the first call and returns that
         * same object afterwards.
         */
        var obj: LibraryItemListFragment? = null

        fun getInstance(): LibraryItemListFragment {
            if (obj == null) {
                obj = LibraryItemListFragment()
            }
            return obj!!
        }

    }

    override fun getEmptyText(): String {
        return ""
    }

    /**
     * Writes text into the filter box and keeps the box unfocused, so the keyboard does not open
     * until the user touches it; the touch listener returns false so the EditText still handles
     * that touch normally.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        if (view?.findViewById<EditText>(R.id.filter_edit_text) == null) {
            addSearchHint()
        }
        view?.findViewById<EditText>(R.id.filter_edit_text)!!.setText(text)
        setFilterFocusable(false)
        view?.findViewById<EditText>(R.id.filter_edit_text)!!.setOnTouchListener { _, _ ->
            setFilterFocusable(true)
            false
        }
        // The debounced callback trims leading and trailing characters at or below space before
        // filtering; with a null adapter the key is dropped, and any exception from the filter is
        // only printed.
        EditTextDebounce(view?.findViewById<EditText>(R.id.filter_edit_text)!!, object : CallBack {
            override fun search(searchKey: String) {
                try {
                    if (adapter != null) {
                        adapter!!.getFilter()!!.filter(searchKey.trim { it <= ' ' })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }).init()
    }

    private fun setFilterFocusable(isFocusable: Boolean) {
        if (view?.findViewById<EditText>(R.id.filter_edit_text) != null) {
            view?.findViewById<EditText>(R.id.filter_edit_text)!!.isCursorVisible = isFocusable
            view?.findViewById<EditText>(R.id.filter_edit_text)!!.isFocusable = isFocusable
            view?.findViewById<EditText>(R.id.filter_edit_text)!!.isFocusableInTouchMode =
                isFocusable
        }
    }

    // Prefixes the filter hint with a search icon drawn over the first character
    private fun addSearchHint() {
        show(view?.findViewById<View>(R.id.search_box_layout)!!)
        view?.findViewById<EditText>(R.id.filter_edit_text)!!.hint = getString(R.string.quick_find)
        // Three spaces: the span below covers index 0 to 1 only, so the icon takes the first space
        // and the other two leave a gap before the hint text.
        val startIndex = "   "
        val text = startIndex + view?.findViewById<EditText>(R.id.filter_edit_text)!!.hint
        val ss1 = SpannableString(text)
        val drawable: Drawable? =
            ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
        // The icon is a square 1.25 times the text size, so 40 px text gives a 50 px icon.
        val d =
            (view?.findViewById<EditText>(R.id.filter_edit_text)!!.textSize * 1.25).toInt()
        drawable!!.setBounds(0, 0, d, d)
        val imageSpan = ImageSpan(drawable)
        ss1.setSpan(imageSpan, 0, startIndex.length - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view?.findViewById<EditText>(R.id.filter_edit_text)!!.hint = ss1
    }


    /**
     * Reuses one adapter over dataList: the first call creates and attaches it, and later calls
     * only recompute the footer and notify. The search box is hidden when there is nothing to
     * filter.
     */
    override fun buildList() {
        if (adapter == null) {
            adapter =
                LibraryItemAdapter(
                    dataList,
                    requireContext(),
                    this,
                    getParentActivity().selectModel!!.isIconPropertyEnable,
                    this
                )
            // Load-more footer only while full pages of 200 keep arriving
            adapter?.isFooter = dataList.size >= 200 && !isGotZero
            view?.findViewById<EmptyRecyclerView>(R.id.libraryList)!!.adapter = adapter
        } else {
            adapter?.isFooter = dataList.size >= 200 && !isGotZero
            adapter!!.notifyDataSetChanged()
        }
        if (dataList.isEmpty()) {
            hide(view?.findViewById<View>(R.id.search_box_layout)!!)
        } else {
            show(view?.findViewById<View>(R.id.search_box_layout)!!)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.itemContainer -> {
                // The clicked row carries its LibraryItemModel in the view tag, and its mLink
                // becomes the ACTION_VIEW Uri.
                val libraryItemModel: LibraryItemModel = v.tag as LibraryItemModel
                val intent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(libraryItemModel.mLink)
                    )
                // The parent activity is flagged with isActivityPerformed only when the link
                // handler reports that it acted.
                if (LinkifyWithMangoApps(getParentActivity(), intent).handleLinkifyText()) {
                    getParentActivity().isActivityPerformed = true
                }
            }
        }

    }

    override fun sendRequest() {
        // Passes true for the full load, whereas onLoadMore passes false.
        RequestUtility.getLibraryItemsList(
            getParentActivity(),
            getParentActivity().selectModel!!.id,
            getParentActivity().selectCategory,
            true
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the adapter makes the next buildList create a new one with the current context.
        adapter = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Sets up the empty state: shows the search box with its hint, clears the filter, lets
     * pull-to-refresh resend the request, and formats the empty message with the library-items
     * label.
     */
    override fun updateEmptyView(emptyView: TextView) {
        show(view?.findViewById<View>(R.id.search_box_layout)!!)
        addSearchHint()
        updateFilterUI("")
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.setOnRefreshListener {
            sendRequest()
        }
        val emptyString = getString(R.string.str_format_no_available)
        emptyView.text = String.format(emptyString, getString(R.string.str_library_items))
    }

    override fun onLoadMore() {
        // Ignores scroll-triggered calls while a request is outstanding; setDataList resets the
        // flag when the response is applied.
        if (!isReqSend) {
            isReqSend = true
            RequestUtility.getLibraryItemsList(
                getParentActivity(),
                getParentActivity().selectModel!!.id,
                getParentActivity().selectCategory,
                false
            )
        }
    }

    override fun setDataList(isFromReq: Boolean) {
        dataList.clear()
        dataList.addAll(getParentActivity().selectCategory!!.itemList)
        // A call from a request response resets the flag so paging can continue; a local call sets
        // it only when a fetch is sent, blocking load-more until data comes back.
        isReqSend = !isFromReq && dataList.isEmpty()
        // Ends any pull-to-refresh spinner before deciding what to show.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = false
        // A response that brings an empty list goes to buildList instead of fetching again, so an
        // empty category does not loop requests.
        if (dataList.isEmpty() && !isFromReq) {
            show(view?.findViewById<RelativeLayout>(R.id.progressBar)!!)
            sendRequest()
        } else {
            hide(view?.findViewById<RelativeLayout>(R.id.progressBar)!!)
            buildList()
        }
    }

}
