/*
 * Builds two option groups for the adapter: location, with three fixed choices plus each cached
 * office location, and time, with upcoming plus the twelve months. In each group the course's
 * saved choice is moved to the front. Apply reads each group's picked index from its row's view
 * tag and writes both ids into the cached course model. When no office locations are cached yet,
 * onCreate requests them; the answer comes back through cacheModified as a handler message, and
 * handleUI rebuilds the list so the new offices appear.
 */
package com.ms.engage.ui.learns

import android.os.Bundle
import android.os.Message
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.FilterCategoryModel
import com.ms.engage.ui.MediaCategoryModel
import com.ms.engage.ui.learns.adapters.ILTSessionFilterAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.MAToolBar
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference
import java.text.DateFormatSymbols

/**
 * Filters a course's instructor led sessions by location (all, all locations, webinars or an
 * office) and time (upcoming or a month). Extras "courseId", "courseName". Apply keeps the choice
 * after "::" in the course's credits ("location|time"), where ILTCourseFragment reads it, and
 * returns RESULT_OK.
 */
class ILTSessionFilterActivity : EngageBaseActivity() {

    /**
     * Weak handle passed to the toolbar and the location request; assigned first in onCreate so it
     * is set before anything uses it.
     */
    lateinit var instance: WeakReference<ILTSessionFilterActivity>
    private var courseId = ""
    /**
     * The two groups in adapter order, location at index 0 and time at index 1; chosen(0) and
     * chosen(1) depend on that order, and buildList refills it.
     */
    private val filters = ArrayList<FilterCategoryModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ilt_session_filter_activity)
        // Without the extra the id is empty, so no cached course matches: the defaults are shown
        // and Apply writes nothing.
        courseId = intent.getStringExtra("courseId") ?: ""
        val headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.headerBar))
        headerBar.setActivityName(getString(R.string.str_filter) + " " + ConfigurationCache.lmsSessionLabelPlural, instance.get(), true)
        headerBar.setTextButtonAction(R.string.str_apply, getString(R.string.str_apply), this)
        findViewById<RecyclerView>(R.id.session_filter_list).layoutManager = LinearLayoutManager(this)
        buildList()
        // The office list is requested only while the cache holds none; its answer leads to a
        // rebuild through handleUI.
        if (Cache.officeLocationListsLite.isEmpty())
            RequestUtility.getSessionOfficeLocations(instance.get())
    }

    /** The saved "location|time" of the course, or the defaults. */
    private fun savedFilter(): Array<String> {
        val credits = Cache.learnMasterMap[courseId]?.credits ?: ""
        if (credits.contains("::")) {
            // Only the piece after the first "::" is read. For example "2::webinars|5" gives
            // ["webinars", "5"], while "2::webinars" has one part and falls back to the defaults.
            val parts = credits.split("::")[1].split("|")
            if (parts.size > 1) return arrayOf(parts[0], parts[1])
        }
        return arrayOf("all_sessions", "upcoming_sessions")
    }

    /** Each group lists its current choice first, as the adapter shows the first option. */
    private fun buildList() {
        val saved = savedFilter()
        val locations = arrayListOf(
            MediaCategoryModel("all_sessions", getString(R.string.uirest2_all_sessions), null),
            MediaCategoryModel("all_locations", getString(R.string.uirest2_all_locations), null),
            MediaCategoryModel("webinars", getString(R.string.uirest2_webinars), null)
        )
        // Offices follow the three fixed choices, with their ids as option ids and their names as
        // labels.
        Cache.officeLocationListsLite.forEach { locations.add(MediaCategoryModel(it.id, it.name, null)) }
        val times = arrayListOf(MediaCategoryModel("upcoming_sessions", getString(R.string.uirest2_upcoming), null))
        val months = DateFormatSymbols().months
        // Month ids are "1" to "12" with names from the default locale, so m = 3 gives id "3" and
        // the third month's name.
        for (m in 1..12) times.add(MediaCategoryModel(m.toString(), months[m - 1], null))
        // A saved id that matches no option leaves the order unchanged, so the first fixed choice
        // is shown.
        moveFirst(locations, saved[0])
        moveFirst(times, saved[1])
        // Cleared because buildList runs again when the office locations arrive.
        filters.clear()
        filters.add(FilterCategoryModel("location", getString(R.string.str_location), locations))
        filters.add(FilterCategoryModel("time", getString(R.string.str_time), times))
        findViewById<RecyclerView>(R.id.session_filter_list).adapter = ILTSessionFilterAdapter(this, filters)
    }

    private fun moveFirst(list: ArrayList<MediaCategoryModel>, id: String) {
        val index = list.indexOfFirst { it.categoryId == id }
        // Index 0 (already first) or -1 (absent) changes nothing. Otherwise, say for "webinars" at
        // index 2, the list becomes webinars, all_sessions, all_locations, then the offices.
        if (index > 0) list.add(0, list.removeAt(index))
    }

    /** The option picked in a group row (its tag), else the first one shown. */
    private fun chosen(position: Int): String {
        val options = filters[position].optionList!!
        val holder = findViewById<RecyclerView>(R.id.session_filter_list).findViewHolderForAdapterPosition(position)
        // A row that is not laid out has no holder, and a tag that is not an Int counts as 0;
        // either way the first option, the saved choice, is used.
        val index = holder?.itemView?.tag as? Int ?: 0
        // An index outside the options also falls back to the first one.
        return options[if (index in options.indices) index else 0].categoryId
    }

    override fun onClick(v: View) {
        if (v.tag == R.string.str_apply) {
            val model = Cache.learnMasterMap[courseId]
            if (model != null) {
                // Keeps what precedes "::" and replaces the rest. For example "2::webinars|5",
                // with location and upcoming picked, becomes "2::all_locations|upcoming_sessions";
                // without "::" the whole value is kept as the base.
                val base = model.credits.substringBefore("::")
                model.credits = base + "::" + chosen(0) + "|" + chosen(1)
            }
            // RESULT_OK is returned even when the course isn't cached and nothing was saved.
            setResult(RESULT_OK)
            isActivityPerformed = true
            finish()
            return
        }
        super.onClick(v)
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        // Only an unhandled, successful answer to request 670 is forwarded, as what 1, arg1 670,
        // arg2 3.
        if (!response.isHandled && !response.isError && transaction.requestType == 670)
            mHandler.sendMessage(mHandler.obtainMessage(1, 670, 3))
        return response
    }

    override fun handleUI(msg: Message) {
        if (msg.what == 1 && msg.arg1 == 670) {
            // Rebuilding re-reads the saved filter, so the order follows the stored choice; a
            // finished activity is skipped.
            if (UiUtility.isActivityAlive(instance.get())) buildList()
            return
        }
        super.handleUI(msg)
    }
}
