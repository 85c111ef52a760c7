/*
 * Shows the chapters of one course, taken from Cache.learnMasterMap by the courseId argument.
 * onActivityCreated reads courseId and fromDetailsWebView from the arguments. onResume then calls
 * setListData, which either requests the course detail and shows the progress bar or hands the
 * cached model to updateUI. The hosting activity must match the fromDetailsWebView flag, since it
 * is cast to LearnDetailsWebView or CourseDetailsActivity for the request. isRequestSend keeps one
 * detail request outstanding until setListData(true) clears it.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.LearnDetailsWebView
import com.ms.engage.ui.learns.adapters.ChapterClickListener
import com.ms.engage.ui.learns.adapters.ChaptersAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

import kotlinx.android.synthetic.main.fragment_course_content.*

class CourseContentFragment : Fragment() {

    private var chaptersAdapter: ChaptersAdapter? = null
    var isRequestSend = false
    private var courseId : String? = null
    private var fromDetailsWebView = false

    fun setListData(fromReq: Boolean = false) {

        // A call with fromReq true comes from a response, so the pending-request flag is cleared
        // and no new request is made, even if the chapters are still empty.
        if (fromReq) isRequestSend = false
        if (view != null) {

            val learnModel = Cache.learnMasterMap[courseId]
            if (fromDetailsWebView || learnModel == null || learnModel.chapters.isEmpty()) {
                // A course missing from learnMasterMap is requested the same way as one with no
                // chapters.
                if ((learnModel == null || learnModel.chapters.isEmpty()) && !fromReq) {
                    if (!isRequestSend) {
                        isRequestSend = true
                        if (fromDetailsWebView)
                            RequestUtility.getCourseDetail(activity as LearnDetailsWebView, courseId,true)
                        else
                            RequestUtility.getCourseDetail(activity as CourseDetailsActivity, courseId,true)
                    }
                    show(progressBar)
                    return
                }
            }
            updateUI(learnModel)
            hide(progressBar)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val argument: Bundle? = arguments
        courseId = argument?.getString("courseId")
        // requireArguments throws if no arguments were set, so this fragment must always be
        // created with an arguments bundle.
        fromDetailsWebView= requireArguments().getBoolean("fromDetailsWebView")
        emptyText.text = String.format(resources.getString(R.string.str_format_no_available), ConfigurationCache.lmsChapterLabelPlural)
        chapterList.layoutManager = LinearLayoutManager(context)
        chapterList.addItemDecoration(SimpleDividerItemDecoration(context))
        chapterList.setEmptyView(emptyLayout)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_content, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
           setListData()
    }

    fun updateUI(learnModel: LearnModel?) {
        // Chapter clicks are forwarded only when the host is LearnDetailsWebView, which must
        // implement ChapterClickListener; other hosts get a null listener.
        val listener: ChapterClickListener? = if(activity is LearnDetailsWebView) activity as ChapterClickListener else null
        // The adapter is built once from the model's chapters; later calls only notify it and do
        // not pass in the new model.
        if (chaptersAdapter == null) {
            chaptersAdapter = ChaptersAdapter(context, learnModel!!.chapters, listener)
            chapterList.setAdapter(chaptersAdapter)
        } else {
            chaptersAdapter?.notifyDataSetChanged()
        }
        // In the web-view host, the chapter header is filled with the plural chapter label, given
        // the theme background, and made visible.
        if(fromDetailsWebView) {
            (requireView().findViewById<View>(R.id.headerTitle) as TextView).setText(ConfigurationCache.lmsChapterLabelPlural)
            val contentHeader: LinearLayout = requireView().findViewById<View>(R.id.llContentHeader) as LinearLayout
            MAThemeUtil.setViewBackgroundThemeColor(contentHeader)
            show(contentHeader)
        }
    }

    companion object {
        const val TAG: String = "CourseContentFragment"
    }

}
