/*
 * Base fragment for learning-course lists that wires a swipe-refresh layout, a recycler with an
 * empty view and a search box, and leaves fetching to subclasses through setListData, sendRequest
 * and loadMoreData. Subclasses fill listData and call buildList, which creates the
 * CourseCatalogAdapter once and then only pushes new data into it. Typed filter text is debounced
 * and run through the adapter's filter over listData, while the adapter's isFooter flag decides
 * whether the load-more row shows. A refresh clears the filter, resets isGotZero and calls
 * sendRequest, and each resume clears the filter and reloads unless a request is pending.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.ui.learns.SearchCourseFragment
import com.ms.engage.ui.learns.adapters.CourseCatalogAdapter
import com.ms.engage.utils.Constants
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.Locale

@Suppress("DEPRECATION")
abstract class BaseCourseCatalogFragment : androidx.fragment.app.Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    /**
     * Null until the first buildList call creates it, and reused after that; the search callback
     * skips filtering while it is null.
     */
    var courseCatalogAdapter: CourseCatalogAdapter? = null
    protected var parentActivity: LMSActivity? = null
    /**
     * While true, callOnResume skips reloading the list.
     */
    var isRequestSend: Boolean = false
    var categoryId: String? = null
    var courseCategoryModel: CourseCategoryModel? = null
    /**
     * On a non-empty update, buildList sets the footer only while this is false; onRefresh resets
     * it to false.
     */
    var isGotZero: Boolean = false
    /**
     * Full unfiltered data; the search callback sets it as the adapter's datalist before each
     * filter, so every query starts from all items.
     */
    var listData: ArrayList<LearnModel> = ArrayList()

        @SuppressLint("ClickableViewAccessibility")
        fun updateFilterUI(text: String) {
            if (view?.findViewById<EditText>(R.id.filter_edit_text) == null) {
                setupSearchHint()
            }
            view?.findViewById<EditText>(R.id.filter_edit_text)!!.setText(text)
            // Keeps the cursor and keyboard off until the user touches the field.
            setFilterEditable(false)
            view?.findViewById<EditText>(R.id.filter_edit_text)!!.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Returning false lets the EditText handle the same touch too, so one tap both
                    // unlocks and focuses it.
                    setFilterEditable(true)
                    return false
                }
            })
            val searchCallBack = object : CallBack {

                override fun search(searchKey: String) {
                    try {
                        if (courseCatalogAdapter != null) {
                            courseCatalogAdapter!!.datalist = listData
                            // The trim drops every character up to and including space from both
                            // ends, control characters included.
                            courseCatalogAdapter!!.filter!!.filter(searchKey.trim { it <= ' ' })
                            // The footer comes back only for an empty query on a list of at least
                            // LOCATION_LIMIT_SIZE items; any non-empty query hides it. Only this
                            // branch calls notifyDataSetChanged, on the UI thread.
                            if (listData.size >= Constants.LOCATION_LIMIT_SIZE && searchKey.isEmpty()) {
                                activity!!.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        courseCatalogAdapter!!.isFooter = true
                                        courseCatalogAdapter!!.notifyDataSetChanged()
                                    }
                                })
                            } else {
                                courseCatalogAdapter!!.isFooter = false
                            }
                        }
                    }
                    catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            EditTextDebounce(view?.findViewById<EditText>(R.id.filter_edit_text)!!, searchCallBack).init()
        }

        /**
         * Cursor, focusable and focusable-in-touch-mode change together; nothing happens when the
         * field is absent.
         */
        private fun setFilterEditable(editable: Boolean) {
            if (view?.findViewById<EditText>(R.id.filter_edit_text) != null) {
                view?.findViewById<EditText>(R.id.filter_edit_text)!!.setCursorVisible(editable)
                view?.findViewById<EditText>(R.id.filter_edit_text)!!.setFocusable(editable)
                view?.findViewById<EditText>(R.id.filter_edit_text)!!.setFocusableInTouchMode(editable)
            }
        }

        /**
         * The second setHint replaces the first, so only the search-plus-label hint remains.
         */
        private fun setupSearchHint() {
            view?.findViewById<View>(R.id.search_box_layout)!!.show()
            view?.findViewById<EditText>(R.id.filter_edit_text)!!.setHint(getString(R.string.quick_find))
            view?.findViewById<EditText>(R.id.filter_edit_text)!!.setHint(getString(R.string.str_search) + " " + ConfigurationCache.lmsCourseLabelSingular)
            // Three leading spaces leave room for the icon span, which replaces the first of them.
            val initialText = "   " + view?.findViewById<EditText>(R.id.filter_edit_text)!!.hint
            val span1: Spannable = SpannableString(initialText)
            val drawable: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
            // The icon is a square 1.25 times the text size: 16 px text gives a 20 by 20 px icon.
            val textSize = (view?.findViewById<EditText>(R.id.filter_edit_text)!!.textSize * 1.25).toInt()
            drawable!!.setBounds(0, 0, textSize, textSize)
            span1.setSpan(ImageSpan(drawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            view?.findViewById<EditText>(R.id.filter_edit_text)!!.setHint(span1)
        }

        /**
         * The first call builds and attaches the adapter, and later calls only swap its data, so
         * adapter flags set earlier persist.
         */
        fun buildList(sectionKey: String) {
            if (courseCatalogAdapter == null) {
                courseCatalogAdapter = CourseCatalogAdapter(sectionKey, listData, requireContext(), this, activity as? LMSActivity)
                // True only when a non-empty categoryId argument was given.
                courseCatalogAdapter!!.fromCategory = categoryId != null && !categoryId.toString().isEmpty()
                // With 500 or more items, isFooter keeps the adapter's initial value.
                if (listData.size < 500) {
                    courseCatalogAdapter!!.isFooter = false
                }
                courseCatalogAdapter!!.isShareFragment = this is SearchCourseFragment
                view?.findViewById<EmptyRecyclerView>(R.id.learnList)!!.setAdapter(courseCatalogAdapter)
            } else {
                if (listData.isEmpty()) {
                    courseCatalogAdapter!!.isFooter = false
                } else {
                    // Example: 20 items with isGotZero false shows the footer; after a load
                    // returns zero, isGotZero true hides it.
                    courseCatalogAdapter!!.isFooter = !isGotZero
                }
                courseCatalogAdapter?.setListData(listData)
            }
            // Runs after both branches and overrides them: with no data, or in the search
            // fragment, the box is hidden and the footer is forced off.
            if (!listData.isEmpty() && this !is SearchCourseFragment) {
                view?.findViewById<View>(R.id.search_box_layout)!!.show()
            } else {
                view?.findViewById<View>(R.id.search_box_layout)!!.hide()
                courseCatalogAdapter!!.isFooter = false
            }
            if (!ConfigurationCache.canShowLMSCategoryView && this is CourseCatalogFragment) {
                view?.findViewById<View>(R.id.search_box_layout)!!.hide()
            }
        }

    /**
     * Clears any filter text first so the reloaded list is not shown filtered by stale text.
     */
    open fun callOnResume() {
        if (view?.findViewById<EditText>(R.id.filter_edit_text) != null) view?.findViewById<EditText>(R.id.filter_edit_text)!!.text.clear()
        if (!isRequestSend) {
            setListData()
        }
    }

    abstract fun setListData(fromReq: Boolean = false)

    abstract fun loadMoreData()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        categoryId = arguments?.getString("categoryId")
        // With no categoryId argument, the lookup uses a null key.
        courseCategoryModel = Cache.courseCategoriesMaster[categoryId]
        UiUtility.setSwipeRefreshLayoutColor(view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeView), requireContext())
        view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeView)!!.setOnRefreshListener(this)
        view?.findViewById<EmptyRecyclerView>(R.id.learnList)!!.setLayoutManager(LinearLayoutManager(context))
        view?.findViewById<EmptyRecyclerView>(R.id.learnList)!!.setEmptyView(view?.findViewById<RelativeLayout>(R.id.emptyView))
        // The search fragment prompts the user to type, using the lowercased singular label; other
        // fragments say that no items of the plural label are available.
        view?.findViewById<TextView>(R.id.emptyText)!!.text = if (this is SearchCourseFragment) String.format(getString(R.string.type_to_search), ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault())) else String.format(getString(R.string.str_format_no_available), ConfigurationCache.lmsCourseLabelPlural)
        // categoryId and courseCategoryModel are set before setListData runs, and setupSearchHint
        // comes before updateFilterUI so the field already has its icon hint.
        setListData()
        setupSearchHint()
        updateFilterUI("")
        // && binds tighter than ||, so the box is hidden for every search fragment, and for the
        // catalog fragment only when the category view is off.
        if (this is SearchCourseFragment ||!ConfigurationCache.canShowLMSCategoryView && this is CourseCatalogFragment) {
            view?.findViewById<View>(R.id.search_box_layout)!!.hide()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.base_course_catalog_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadMore() {
        loadMoreData()
    }

    override fun onRefresh() {
        view?.findViewById<EditText>(R.id.filter_edit_text)!!.text.clear()
        view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeView)!!.isRefreshing = true
        // Resetting isGotZero lets the next non-empty buildList show the load-more footer again.
        isGotZero = false
        sendRequest()
    }

    abstract fun sendRequest()

    override fun onResume() {
        super.onResume()
        callOnResume()
    }
}
