/*
 * Shows learning sections in a swipe-to-refresh list and lets a quick-find box switch that list to
 * a flat, filtered list of courses. onCreateView inflates the layout and onActivityCreated wires
 * the refresh listener, list decoration, empty view, search hint and filter box. Subclasses fill
 * listData through sendRequest and setListData, then call buildList, which keeps one LMSAdapter
 * and fills the summary header. Search text goes to handleSearch, which builds searchData from
 * listData on first use and swaps in a CourseCatalogAdapter; resetMainAdapter restores the section
 * adapter. The summary header appears only for MyLearningFragment hosted in LMSActivity with the
 * summary enabled.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.text.appendIntStrBuilder
import app.text.appendThreeToBuilder
import app.text.newBuilderFromString

import com.ms.engage.R
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.model.LearnModel
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.ui.learns.adapters.CourseCatalogAdapter
import com.ms.engage.ui.learns.adapters.LMSAdapter
import com.ms.engage.ui.learns.adapters.OnViewAllCourse
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.isHide
import com.ms.engage.utils.show
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Subclasses supply sendRequest and setListData; this class holds the shared list state and the UI
 * code that reads it.
 */
abstract class BaseSectionLearningFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener,
    OnLoadMoreListener {
    /**
     * The sections shown by LMSAdapter, and the only source that handleSearch flattens into
     * searchData.
     */
    var listData = ArrayList<LearnSectionModel>()
    private var lmsAdapter: LMSAdapter? = null
    /**
     * Non-null only while search results are shown. setSearchAdapter creates it and
     * resetMainAdapter drops it, so handleSearch builds a new one after each reset.
     */
    var courseCatalogAdapter: CourseCatalogAdapter? = null
    /**
     * A flat, de-duplicated list of courses taken from every section. It is built only when empty,
     * so clearing it forces the next search to rebuild it from the current listData.
     */
    var searchData = ArrayList<LearnModel>()
    /**
     * buildList reads this flag, together with the activity's first-landing flag, to decide
     * whether to post LandingPageSwitcher.
     */
    var isListDataAvailable = false
    var isRequestSend = false
    abstract fun sendRequest()

    override fun onRefresh() {
        // Clearing the search text first means the list refreshes unfiltered. The spinner is then
        // forced on.
        requireView().findViewById<EditText>(R.id.filter_edit_text).text.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
    }

    override fun onLoadMore() {

    }

    /**
     * Runs after onCreateView, so requireView() already returns the inflated layout.
     * setupSearchHint must run before updateFilterUI so the hint is in place when the filter is
     * reset.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView),
            requireContext()
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener(
            this
        )
        UiUtility.setRecyclerDecoration(
            requireView().findViewById<View>(R.id.learnList) as EmptyRecyclerView, -1, activity,
            requireView().findViewById<View>(R.id.mSwipeView) as SwipeRefreshLayout
        )
        // Attaching the empty view here, before any adapter is set, lets the empty message show as
        // soon as the list has nothing to display.
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList).setEmptyView(
            requireView().findViewById<RelativeLayout>(R.id.emptyView)
        )
        // The empty message is built from a resource format string and the configured plural
        // course label.
        requireView().findViewById<TextView>(R.id.emptyText).text =
            String.format(
                getString(R.string.str_format_no_available),
                ConfigurationCache.lmsCourseLabelPlural
            )
        registerForContextMenu(requireView().findViewById<View>(R.id.learnList))
        setupSearchHint()
        updateFilterUI("")
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // For the pin item this only shows a toast with the selected model's name; super still
        // handles the item.
        if (item.itemId == R.id.pin_btn) {
            MAToast.makeText(context, lmsAdapter?.selectedModel?.name, Toast.LENGTH_SHORT)
        }
        return super.onContextItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.my_leaning_list, container, false)
    }

    fun buildList() {
        // The adapter is created once. Later calls only push the current listData into it, which
        // keeps the list in place when it refreshes.
        if (lmsAdapter == null) {
            var detailCourseInterface: OnViewAllCourse? = null
            // The view-all listener is the activity itself. Inside ColleagueProfileView it is
            // instead the fragment tagged "ColleagueLearnFragment", if that fragment implements
            // OnViewAllCourse. Otherwise null is passed.
            if (activity is OnViewAllCourse) {
                detailCourseInterface = activity as OnViewAllCourse?
            } else if (activity is ColleagueProfileView) {
                val profileactivity = activity as ColleagueProfileView
                val fragment: Fragment? = profileactivity.getSupportFragmentManager().findFragmentByTag(
                        "ColleagueLearnFragment")
                if (fragment is OnViewAllCourse) {
                    detailCourseInterface = fragment
                }
            }
            lmsAdapter = LMSAdapter(listData, requireContext(), detailCourseInterface)
            requireView().findViewById<EmptyRecyclerView>(R.id.learnList).adapter = lmsAdapter
        } else {
            lmsAdapter!!.setListData(listData)
        }
        // Outside MyLearningFragment, the search box is hidden when there are no sections and
        // shown otherwise. MyLearningFragment leaves it as it is.
        if (this !is MyLearningFragment) {
            if (listData.isEmpty()) {
                hide(requireView().findViewById<View>(R.id.search_box_layout))
            } else {
                show(requireView().findViewById<View>(R.id.search_box_layout))
            }
        }
        if (shouldShowMyLearnSummary()) {
            if (ConfigurationCache.isTrainingTimeShown) {
                // The total training time is wrapped in bold and followed by non-breaking spaces
                // before HTML rendering.
                requireView().findViewById<TextView>(R.id.tvTrainingTimeCount).text =
                    KUtility.fromHtml(
                        newBuilderFromString("<b>")
                            .append(Cache.totalTrainingTime).append("&nbsp;&nbsp;&nbsp; </b>")
                            .toString()
                    )
                show(requireView().findViewById<View>(R.id.tvTrainingTime))
            } else {
                hide(requireView().findViewById<View>(R.id.tvTrainingTime))
            }
            // A non-empty cached label from Cache.assignedText is used as the prefix. Otherwise
            // the resource text is formatted with the plural label; for example, a count of 3 ends
            // in "<b> 3</b>".
            if (Cache.assignedText != null && Cache.assignedText.length > 0) {
                val assignedBuilder = StringBuilder()
                appendThreeToBuilder(
                    assignedBuilder,
                    Cache.assignedText,
                    ": ",
                    "<b>"
                )
                requireView().findViewById<TextView>(R.id.tvAssignedCourses).setText(
                    KUtility.fromHtml(
                        assignedBuilder.append(Cache.assignedCourseCount)
                            .append("</b>").toString()
                    )
                )
            } else {
                requireView().findViewById<TextView>(R.id.tvAssignedCourses).setText(
                    KUtility.fromHtml(
                        String.format(
                            getString(R.string.str_assigned_courses),
                            ConfigurationCache.lmsCourseLabelPlural
                        ) + "<b> " + Cache
                            .assignedCourseCount + "</b>"
                    )
                )
            }
            // This works like the assigned line, but uses the cached ongoing label and count.
            if (Cache.ongoingText != null && Cache.ongoingText.length > 0) {
                val ongoingBuilder = StringBuilder()
                appendThreeToBuilder(
                    ongoingBuilder,
                    Cache.ongoingText,
                    ": ",
                    " <b>"
                )
                requireView().findViewById<TextView>(R.id.tvOngoingCourses).text =
                    KUtility.fromHtml(
                        ongoingBuilder
                            .append(Cache.ongoingCourseCount).append("</b>")
                            .toString()
                    )
            } else {
                requireView().findViewById<TextView>(R.id.tvOngoingCourses).text =
                    KUtility.fromHtml(
                        StringBuilder()
                            .append(String.format(
                                    getString(R.string.str_ongoing_courses),
                                    ConfigurationCache.lmsCourseLabelPlural
                                )).append("<b> ")
                            .append(Cache.ongoingCourseCount)
                            .append("</b>")
                            .toString()
                    )
            }
            // This works like the assigned line, but uses the cached completed label and count.
            if (Cache.completedText != null && Cache.completedText.length > 0) {
                val completedBuilder = StringBuilder()
                appendThreeToBuilder(
                    completedBuilder,
                    Cache.completedText,
                    ": ",
                    " <b>"
                )
                requireView().findViewById<TextView>(R.id.tvCompletedCourses).setText(
                    KUtility.fromHtml(completedBuilder.append(Cache.completedCourseCount).append("</b>")
                            .toString())
                )
            } else {
                requireView().findViewById<TextView>(R.id.tvCompletedCourses).setText(
                    KUtility.fromHtml(String.format(
                                getString(R.string.str_completed_courses),
                                ConfigurationCache.lmsCourseLabelPlural
                            )
                            + "<b> " + Cache.completedCourseCount + "</b>")
                )
            }
            // The credits line is shown only for a non-zero count. The count is wrapped in bold
            // tags before it fills the format string.
            if (Cache.creditsEarnedCount != 0) {
                show(requireView().findViewById<View>(R.id.tvCreditsEarned))
                requireView().findViewById<TextView>(R.id.tvCreditsEarned).text =
                    KUtility.fromHtml(
                        String.format(
                            getString(R.string.str_credits_earned),
                            appendIntStrBuilder(
                                newBuilderFromString(" <b>"), Cache.creditsEarnedCount, "</b>")
                        )
                    )
            } else {
                hide(requireView().findViewById<View>(R.id.tvCreditsEarned))
            }
            // The header is hidden only when all four lines are hidden; the assigned line does not
            // count. Using `and` instead of `&&` evaluates every check.
            if (requireView().findViewById<View>(R.id.tvTrainingTime).isHide() and
                    requireView().findViewById<View>(R.id.tvOngoingCourses).isHide() and
                    requireView().findViewById<View>(R.id.tvCompletedCourses).isHide() and
                    requireView().findViewById<View>(R.id.tvCreditsEarned).isHide()
            ) {
                hide(requireView().findViewById<View>(R.id.myLearnHeader))
            } else {
                show(requireView().findViewById<View>(R.id.myLearnHeader))
            }
            // This cast holds because shouldShowMyLearnSummary has already required the activity
            // to be an LMSActivity.
            val lmsActivity = activity as LMSActivity
            if (lmsActivity.firstTimeLandingPage && isListDataAvailable) {
                // Posting to the handler moves the page switch out of the current call, so
                // buildList finishes updating the views first.
                Handler().post(LandingPageSwitcher(lmsActivity))
            }
            show(requireView().findViewById<View>(R.id.myLearnHeaderLayout))
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) == null) {
            setupSearchHint()
        }
        requireView().findViewById<EditText>(R.id.filter_edit_text).setText(text)
        setFilterEditEnabled(false)
        requireView().findViewById<EditText>(R.id.filter_edit_text).setOnTouchListener(object :
            View.OnTouchListener {
            // The first touch re-enables focus. Returning false lets the normal touch handling go
            // on, so the same tap can still place the cursor.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                setFilterEditEnabled(true)
                return false
            }
        })
        EditTextDebounce(requireView().findViewById<EditText>(R.id.filter_edit_text),
            SectionLearningSearchCallBack(this)
        ).init()
        if (text.isEmpty()) {
            // An empty filter drops the flattened results, so the next search rebuilds them from
            // listData.
            searchData.clear()
        }
    }

    /**
     * This toggles the cursor and both focus modes together, so the box cannot take focus or show
     * a cursor while it is locked.
     */
    private fun setFilterEditEnabled(b: Boolean) {
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) != null) {
            requireView().findViewById<EditText>(R.id.filter_edit_text).isCursorVisible = b
            requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusable = b
            requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusableInTouchMode =
                b
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        // Every resume clears the filter, then reloads the list through setListData with fromReq
        // left at false.
        super.onResume()
        updateFilterUI("")
        // In MyLearningFragment under LMSActivity, the header bar's search is cleared when its
        // search view is not visible.
        if (this is MyLearningFragment && this.activity is LMSActivity && !(this@BaseSectionLearningFragment.activity as LMSActivity)
                .headerBar.isSearchViewVisible
        ) {
            (this@BaseSectionLearningFragment.activity as LMSActivity).headerBar.clearSearch()
        }
        setListData()
    }

    /**
     * fromReq defaults to false. onResume relies on that default.
     */
    abstract fun setListData(fromReq: Boolean = false)
    private fun shouldShowMyLearnSummary(): Boolean {
        // The summary applies only when all three hold: the fragment is MyLearningFragment, the
        // configuration enables the summary, and the host is LMSActivity.
        return (this@BaseSectionLearningFragment is MyLearningFragment) && ConfigurationCache.isMyLMSSummaryShown && this
            .activity is LMSActivity
    }

    private fun setupSearchHint() {
        // Prefix the hint with a search icon sized to the text
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint =
            getString(R.string.quick_find)
        // Three spaces are put before the hint so that index 0 can hold the icon span. The other
        // two spaces separate the icon from the text.
        val ss = SpannableString(
            newBuilderFromString("   ")
                .append(requireView().findViewById<EditText>(R.id.filter_edit_text).hint)
                .toString()
        )
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
        val imageSpan: ImageSpan
        // The icon is a square 1.25 times the text size. For example, a 16px text size gives a
        // 20px by 20px icon.
        drawable!!.setBounds(
            0,
            0,
            (requireView().findViewById<EditText>(R.id.filter_edit_text).textSize * 1.25).toInt(),
            (requireView().findViewById<EditText>(R.id.filter_edit_text).textSize * 1.25).toInt()
        )
        imageSpan = ImageSpan(drawable)
        // The span covers only the first character, from 0 to 1, and is exclusive at both ends, so
        // text typed at its edges does not grow it.
        ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<EditText>(R.id.filter_edit_text).setHint(ss)
    }

    fun showHeaderDetails(showheader: Boolean) {
        // The header shows only when the caller asks for it and the summary applies. Any other
        // case hides it.
        if (showheader and shouldShowMyLearnSummary()) {
            show(requireView().findViewById<View>(R.id.myLearnHeader))
        } else hide(requireView().findViewById<View>(R.id.myLearnHeader))
    }

    fun resetMainAdapter() {
        // This restores the kept section adapter without rebuilding it. It also drops the search
        // adapter and the flattened data, so the next search starts over.
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList).adapter =
            lmsAdapter
        courseCatalogAdapter = null
        searchData.clear()
    }

    fun handleSearch(searchKey: String) {
        try {
            // Courses are flattened from every section in order. contains() uses the models'
            // equality, so a course listed in more than one section is added once.
            if (searchData.isEmpty()){
                for (learnSectionModel in listData){
                    for (learnModel in learnSectionModel.courses){
                        if (!searchData.contains(learnModel))
                            searchData.add(learnModel)
                    }
                }
            }
            // An empty key returns to the section list. A non-empty key creates the search adapter
            // only if none exists, so later keystrokes reuse it.
            if (searchKey.isEmpty()) {
                resetMainAdapter()
            } else {
                if (courseCatalogAdapter == null) {
                    setSearchAdapter()
                }
            }
            // The summary header is shown only while no search key is active.
            showHeaderDetails(searchKey.isEmpty())
            if (courseCatalogAdapter != null) {
                // The key is trimmed of leading and trailing characters at or below a space before
                // the catalog filter runs.
                courseCatalogAdapter!!.filter!!.filter(searchKey.trim { it <= ' ' })
                // The footer flag needs an empty key and at least LOCATION_LIMIT_SIZE sections.
                val loadMore = (listData.size
                        >= Constants.LOCATION_LIMIT_SIZE && searchKey.isEmpty())
                if (loadMore) {
                    // When a footer is needed, the flag is set and the list redrawn through a
                    // coroutine on the main dispatcher.
                    GlobalScope.launch(Dispatchers.Main) {
                        courseCatalogAdapter!!.isFooter = true
                        courseCatalogAdapter!!.notifyDataSetChanged()
                    }
                } else {
                    courseCatalogAdapter!!.isFooter = loadMore
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setSearchAdapter() {
        // The catalog adapter gets the shared searchData list, the fragment itself, and the
        // LMSActivity host or null. lmsAdapter is kept, so resetMainAdapter can switch back.
        courseCatalogAdapter = CourseCatalogAdapter(
            "", searchData, requireContext(),
            this, if (activity is LMSActivity) {
                activity as LMSActivity
            } else null
        )
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList).adapter =
            courseCatalogAdapter
    }
}
