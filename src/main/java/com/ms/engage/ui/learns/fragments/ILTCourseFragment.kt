/*
 * Shows the instructor-led sessions of one course, taken from the course entry in
 * Cache.learnMasterMap, and fetches them through RequestUtility.getILTSessions when that list is
 * empty. onActivityCreated reads the course id and sets up the list views, and onResume then calls
 * setListData. setListData reloads the model, re-derives the location and time filter from the
 * model's credits string, copies the sessions into listdata, and then either shows the spinner and
 * requests or binds the adapter. isRequestSend lets only one request run until setListData(true)
 * or a filter result clears it.
 */
package com.ms.engage.ui.learns.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.ILTSessionModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.adapters.EnrollSessionClickListener
import com.ms.engage.ui.learns.adapters.ILTCourseAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.EmptyRecyclerView

class ILTCourseFragment : Fragment() {
    var learnModel: LearnModel? = null      // Model object to hold details about the course
    private var sessionAdapter: ILTCourseAdapter? = null   // Adapter for managing and displaying ILT sessions
    private var courseId: String? = null      // Variable to store the ID of the course
    /**
     * Set by sendRequest and cleared only by setListData(fromReq = true) or onActivityResult, so a
     * second request is held back until one of those runs.
     */
    var isRequestSend = false                // Flag to check if a request has been sent
    /**
     * The adapter keeps this same list instance, so it is refilled in place with clear and addAll;
     * giving the field a new list would leave the adapter showing the old one.
     */
    var listdata = ArrayList<ILTSessionModel>()  // List to hold session models
    var selectedLocationString: String? = null  // Variable to store the selected location for filtering sessions
    var selectedTimeString: String? = null  // Variable to store the selected time for filtering sessions

    companion object {
        const val TAG : String = "ILTCourseFragment"
    }

    /**
     * fromReq marks a call made after a request; it clears the request flag and keeps an empty
     * result from starting a new request.
     */
    fun setListData(fromReq: Boolean = false)
    {
        if (fromReq)
            isRequestSend = false
        // Stops here when there is no view yet or it has been destroyed, because every later step
        // looks up views.
        if(view == null)
            return
        // Reloaded from the cache on each call; the later !! uses need an entry for courseId.
        learnModel = Cache.learnMasterMap[courseId]
        updateFilterState()

        listdata.clear()
        listdata.addAll(learnModel!!.iltSessionModelList)
        // An empty list on a normal refresh starts a fetch behind the spinner, while an empty list
        // after a request hides the spinner and leaves the empty view showing.
        if(listdata.isEmpty() && !fromReq){
            requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            sendRequest()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            // The adapter, header label and filter click handler are set up once; later calls only
            // refresh the shared list.
            if (sessionAdapter == null) {
                requireView().findViewById<TextView>(R.id.sessionFilterLabel).text = String.format(getString(R.string.str_upcoming), ConfigurationCache.lmsSessionLabelPlural)
                requireView().findViewById<RelativeLayout>(R.id.filterHeader).visibility = View.VISIBLE
                requireView().findViewById<TextAwesome>(R.id.sessionFilter).setOnClickListener(SessionFilterClickListener(this))
                var enrollSessionClickListener: EnrollSessionClickListener? = null
                // The enroll listener is passed only when the host is a CourseDetailsActivity,
                // otherwise the adapter gets null.
                if (activity is CourseDetailsActivity)
                    enrollSessionClickListener = activity as EnrollSessionClickListener
                sessionAdapter =
                    ILTCourseAdapter(
                        parentActivity,
                        learnModel!!,
                        listdata,
                        enrollSessionClickListener
                    )
                requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).setAdapter(sessionAdapter)
            } else {
                sessionAdapter!!.notifyDataSetChanged()
            }
        }

        // Same test as the filter tint: with location "all_sessions" and time "upcoming_sessions"
        // the button is hidden, and any other value shows it.
        val showViewAll = (!selectedLocationString.isNullOrEmpty() && selectedLocationString != "all_sessions") || (!selectedTimeString.isNullOrEmpty() && selectedTimeString != "upcoming_sessions")
        if (!showViewAll)
        {
            requireView().findViewById<Button>(R.id.viewAllSessionsBtn).hide()
            return
        }

        requireView().findViewById<Button>(R.id.viewAllSessionsBtn).show()
        requireView().findViewById<Button>(R.id.viewAllSessionsBtn).text = getString(R.string.str_view_all) + " " + ConfigurationCache.lmsSessionLabelPlural
        requireView().findViewById<Button>(R.id.viewAllSessionsBtn).setOnClickListener(ViewAllSessionsClickListener(this))
    }

    /**
     * The cast throws if the fragment is not attached to a CourseDetailsActivity.
     */
    val parentActivity: CourseDetailsActivity
        get() = activity as CourseDetailsActivity

    fun sendRequest() {
        if (!isRequestSend) {
            isRequestSend = true
            RequestUtility.getILTSessions(parentActivity, courseId, selectedLocationString, selectedTimeString)
        }
    }

    // Reads the saved filter ("...::location|time") from the course credits and tints the filter icon when a filter is active
    private fun updateFilterState()
    {
        if (!learnModel!!.credits.isNullOrEmpty())
        {
            if (learnModel!!.credits.contains("::")) {
                // Only the text after the first "::" is read. For example, credits "c::7|3" gives
                // location "location&office_location_id=7" and time "month&month=3", while
                // "c::webinars|upcoming_sessions" keeps both values unchanged.
                val arr: Array<String> = learnModel!!.credits.split("::".toRegex()).toTypedArray()
                val splt: Array<String> = arr[1].split("\\|".toRegex()).toTypedArray()
                selectedLocationString = splt[0]
                selectedLocationString =
                    if ("all_sessions" == selectedLocationString || "all_locations" == selectedLocationString || "webinars" == selectedLocationString) splt[0] else "location&office_location_id=" + splt[0]
                selectedTimeString = splt[1]
                selectedTimeString =
                    if ("upcoming_sessions" == selectedTimeString) splt[1] else "month&month=" + splt[1]
            } else {
                // Credits with no "::" part fall back to the unfiltered defaults, the same as
                // empty credits.
                selectedLocationString = "all_sessions"
                selectedTimeString = "upcoming_sessions"
            }
        }
        else
        {
            selectedLocationString = "all_sessions"
            selectedTimeString = "upcoming_sessions"
        }

        // The icon gets the unread colour whenever either value differs from its default.
        val shouldShowColor = (!selectedLocationString.isNullOrEmpty() && selectedLocationString != "all_sessions") || (!selectedTimeString.isNullOrEmpty() && selectedTimeString != "upcoming_sessions")
        requireView().findViewById<TextAwesome>(R.id.sessionFilter).setTextColor(ContextCompat.getColor(requireContext(), if (shouldShowColor) R.color.unreadCountColor else R.color.light_grey_message_setting))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val args = arguments
        // The course id comes from the "courseId" argument and is the key used to look up the
        // course in Cache.learnMasterMap.
        courseId = args?.getString("courseId")
        requireView().findViewById<TextView>(R.id.emptyText).text = getString(R.string.no_txt) + " " + java.lang.String.format(getString(R.string.str_upcoming), ConfigurationCache.lmsSessionLabelPlural)
        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).layoutManager = LinearLayoutManager(context)
        // The list switches to emptyLayout when the adapter has no rows.
        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        // The drawable must be a StateListDrawable whose first state is a GradientDrawable for the
        // cast chain below to succeed, and that first state is recoloured to home_text_color.
        requireView().findViewById<Button>(R.id.viewAllSessionsBtn).background = ContextCompat.getDrawable(parentActivity, R.drawable.custom_alert_button)
        requireView().findViewById<Button>(R.id.viewAllSessionsBtn).setTextColor(Color.WHITE)
        (((requireView().findViewById<Button>(R.id.viewAllSessionsBtn).background as StateListDrawable).constantState as DrawableContainer.DrawableContainerState).children[0] as GradientDrawable).setColor(ContextCompat.getColor(parentActivity, R.color.home_text_color))
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1000 with RESULT_OK is handled as a new filter choice: the filter is
        // re-read, the cached sessions are dropped, and a request is forced even if one was
        // already in flight.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK)
        {
            updateFilterState()
            learnModel!!.iltSessionModelList.clear()
            isRequestSend = false
            sendRequest()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_content, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, so a course whose cached sessions are empty starts a fetch
        // here.
        setListData()
    }
}
