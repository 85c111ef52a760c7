/*
 * Shows one tracker submission from Cache.allMySubmission in a web view and lets the user step to
 * the previous or next entry in that list. setList either requests the list when the cache is
 * empty, or picks a current submission and runs loadSubmissionUrl followed by updateNavigation.
 * The left and right buttons shift the current submission by one position in the cache and repeat
 * those two steps. One shared instance comes from the companion object, so the chosen submission
 * persists until onDestroy clears it.
 */
package com.ms.engage.ui.library.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TrackerSubmission
import com.ms.engage.ui.library.TrackerSubmissionScreen
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.CustomWebView

open class MySubmissionDetailFragment : Fragment() {
    private var submission: TrackerSubmission? = null
    var baseURL = ""
    private fun loadSubmissionUrl() {
        // Requires submission to be set. baseURL keeps the unchanged link, and only the first
        // matching pattern is rewritten. For example, a link containing "/tracker/share/" loads
        // with "/mobile/v2/trackers/share/" in its place, while a link matching neither pattern
        // loads as it is.
        baseURL = submission!!.mLink
        var dataURL = baseURL
        if (baseURL.contains("/tracker/share/")) {
            dataURL =
                dataURL.replace("/tracker/share/", "/mobile/v2/trackers/share/")
        } else if (baseURL.contains("/user/v2/tracker/data")) {
            dataURL =
                dataURL.replace("/user/v2/tracker/data", "/mobile/v2/tracker/data")
        }
        requireView().findViewById<CustomWebView>(R.id.webView).loadUrl(dataURL)
    }

    private val parentActivity: TrackerSubmissionScreen
        get() = activity as TrackerSubmissionScreen

    private fun updateNavigation() {
        // The position in the cache sets both button states and the 1-based counter. For example,
        // index 0 of 5 dims and disables the left button and shows "1".
        val index: Int = Cache.allMySubmission.indexOf(submission)
        val leftBtnBg = requireView().findViewById<TextView>(R.id.leftIcon)
        if (index == 0) {
            leftBtnBg.isEnabled = false
            requireView().findViewById<TextView>(R.id.leftIcon).alpha = 0.5f
        } else {
            leftBtnBg.isEnabled = true
            requireView().findViewById<TextView>(R.id.leftIcon).alpha = 1f
        }
        // With a single cached item, index 0 is both the first and the last position, so both
        // buttons end up disabled.
        if (index == Cache.allMySubmission.size - 1) {
            val rightBtnBg = requireView().findViewById<TextView>(R.id.rightIcon)
            rightBtnBg.isEnabled = false
            requireView().findViewById<TextView>(R.id.rightIcon).alpha = 0.5f
        } else {
            requireView().findViewById<TextView>(R.id.rightIcon).isEnabled = true
            requireView().findViewById<TextView>(R.id.rightIcon).alpha = 1f
        }
        requireView().findViewById<TextView>(R.id.index).text =
            (index + 1).toString()
    }

    /**
     * This runs after onCreateView, so requireView is safe to call here. The progress view is
     * attached before setList so that a load started there can show it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<CustomWebView>(R.id.webView).setProgressView(
            requireView()
                .findViewById<RelativeLayout>(R.id.webProgress)
        )
        setList()
        requireView().findViewById<TextView>(R.id.leftIcon).setOnClickListener {
            // Steps back one position. This is only reachable while updateNavigation has left the
            // button enabled, which happens when the index is above 0.
            var index: Int = Cache.allMySubmission.indexOf(submission)
            index -= 1
            submission = Cache.allMySubmission[index]
            updateNavigation()
            loadSubmissionUrl()
        }
        requireView().findViewById<TextView>(R.id.rightIcon).setOnClickListener {
            // Steps forward one position. This is only reachable while the index is below the last
            // position, because updateNavigation disables the button at the end.
            var index: Int = Cache.allMySubmission.indexOf(submission)
            index += 1
            submission = Cache.allMySubmission[index]
            updateNavigation()
            loadSubmissionUrl()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The view is inflated without attaching it, because the container adds the returned view
        // itself.
        val rootView: View = inflater.inflate(R.layout.my_submission_details, container, false)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because the instance is shared, clearing the submission makes the next setList start
        // again from the first cached item.
        submission = null
    }

    fun setList(isFromReq: Boolean = false) {
        // When the cache is empty and no request has returned yet, the progress view is shown and
        // the first page (offset 0) is requested for the screen's linkID.
        if (Cache.allMySubmission.isEmpty() && !isFromReq) {
            requireView().findViewById<RelativeLayout>(R.id.webProgress).show()
            RequestUtility.getAllMySubmissionsList(parentActivity, parentActivity.linkID, 0)
        } else {
            // The first item is picked only when none is chosen yet, so an already chosen
            // submission is kept.
            if (submission == null) {
                if (Cache.allMySubmission.isNotEmpty()) {
                    submission = Cache.allMySubmission[0]
                }
            }
            // If the cache is still empty after a request, the empty view replaces the progress
            // view and the header's action views are removed.
            if (Cache.allMySubmission.isEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.emptyView).show()
                requireView().findViewById<RelativeLayout>(R.id.webProgress).hide()
                parentActivity.headerBar.removeAllActionViews()
            } else {
                loadSubmissionUrl()
                updateNavigation()
            }
        }
    }

    companion object {
        var obj: MySubmissionDetailFragment? = null

        const val TAG = "MySubmissionDetailFragment"
        /**
         * Creates the instance on first access and returns that same object afterwards, because
         * obj is never reset here.
         */
        val instance: MySubmissionDetailFragment
            get() {
                if (obj == null) {
                    obj = MySubmissionDetailFragment()
                }
                return obj!!
            }
    }
}
