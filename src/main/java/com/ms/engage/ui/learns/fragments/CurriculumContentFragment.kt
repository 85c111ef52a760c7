/*
 * Shows a course's curriculum steps in a list, read from the cached course entry keyed by the
 * courseId argument. onResume calls setListData, which copies the cached steps into listdata. If
 * none are cached, it shows the progress bar and asks the server through sendRequest. Calling
 * setListData(true) after a response clears the in-flight flag and renders whatever is cached,
 * even nothing. The host must be a CourseDetailsActivity, which also holds a one-shot flag for a
 * lite refresh.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.CurriculumStepsModel
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.adapters.CurriculumAdapter
import com.ms.engage.ui.learns.adapters.OnCurricullumCourseListener
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import java.util.Locale

class CurriculumContentFragment : Fragment() {
    /**
     * Set when a request starts and cleared only by setListData(true); while it is set,
     * sendRequest does nothing.
     */
    var isRequestSend = false
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced.
     */
    var listdata = arrayListOf<CurriculumStepsModel>()
    private var adapter: CurriculumAdapter? = null
    private var courseId: String? = null

    companion object {
        const val TAG = "CurriculumContentFragment"
    }

    fun setListData(fromReq: Boolean = false) {
        if (fromReq) {
            isRequestSend = false
        }
        // Does nothing while there is no view, so a response that arrives then is not rendered,
        // though the request flag is still reset.
        view?.let {
            // The !! throws if the cache has no entry for courseId.
            val master = Cache.learnMasterMap[courseId]!!
            listdata.clear()
            listdata.addAll(master.curriculumStepsList)
            // Nothing cached yet and not answering a response: load it from the server
            if (listdata.isEmpty() && !fromReq) {
                requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
                sendRequest()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
                // Sequential courses show a hint that names the configured step label in lower
                // case.
                if (!master.isSequential) {
                    requireView().findViewById<LinearLayout>(R.id.llContentSequence).hide()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llContentSequence).show()
                    requireView().findViewById<TextView>(R.id.hintStepsSequence).text =
                            getString(R.string.str_complete_steps_in_sequence).format(
                                    ConfigurationCache.lmsStepLabel.lowercase(Locale.getDefault())
                            )
                }
                // The adapter is built once per view and dropped in onDestroyView, so a recreated
                // view gets a fresh adapter bound to its new RecyclerView.
                if (adapter == null) {
                    // Item callbacks go to the activity only when it is a CourseDetailsActivity;
                    // otherwise the adapter gets null.
                    val listener: OnCurricullumCourseListener? =
                            if (activity is CourseDetailsActivity) activity as OnCurricullumCourseListener else null
                    adapter = CurriculumAdapter(
                            courseId,
                            listdata,
                            requireContext(),
                            listener
                    )
                    requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).adapter =
                            adapter
                } else {
                    adapter!!.notifyDataSetChanged()
                }

                // After cached steps render, a pending lite refresh sends one lite request and
                // clears the activity's flag so later calls skip it. If a request is already in
                // flight, sendRequest ignores it, yet the flag is still cleared.
                if (parentActivity.isCurriculumRefreshLite) {
                    sendRequest(true)
                    parentActivity.isCurriculumRefreshLite = false
                }
            }
        }
    }

    /**
     * The unchecked cast throws when the activity is null or is not a CourseDetailsActivity.
     */
    private val parentActivity: CourseDetailsActivity
        get() = activity as CourseDetailsActivity

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Read here, before onResume makes the first setListData call that needs it.
        courseId = arguments?.getString("courseId")
        requireView().findViewById<TextView>(R.id.emptyText).text =
                getString(R.string.str_format_no_available).format(
                        ConfigurationCache.lmsCourseLabelPlural
                )
        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).layoutManager =
                LinearLayoutManager(context)
        // The empty layout carries the text built above with the plural course label.
        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList)
                .setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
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
        adapter = null
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the cache on each resume, so steps cached while the screen was away show on
        // return.
        setListData()
    }

    /**
     * isLite is passed on to the request; the flag is set before the call, so a second call before
     * setListData(true) is ignored.
     */
    fun sendRequest(isLite: Boolean = false) {
        if (!isRequestSend) {
            isRequestSend = true
            RequestUtility.getCurriculumContent(parentActivity, courseId, isLite)
        }
    }
}
