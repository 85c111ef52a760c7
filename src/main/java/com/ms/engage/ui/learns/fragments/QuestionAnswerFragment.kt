/*
 * Lists a course's questions and answers from Cache.tempCourseQuestionList and loads them page by
 * page through RequestUtility.getAllQuestion. onCreateView reads courseId and the course's
 * LearnModel. onActivityCreated sets up the empty view and layout manager, then calls setListData,
 * which asks for page 1 when the cache is empty. onLoadMore asks for the next page. Both paths
 * share isReqSend so only one request is pending at a time, and setListData(true) after a response
 * clears it.
 */
package com.ms.engage.ui.learns.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CourseQuestionsModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.learns.adapters.CourseQuestionsAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

class QuestionAnswerFragment : Fragment(), OnLoadMoreListener {

    var model: LearnModel? = null
    var isGotZero: Boolean = false
    var isReqSend: Boolean = false
    var adapter: CourseQuestionsAdapter? = null
    var dataList: ArrayList<CourseQuestionsModel> = ArrayList()
    var courseId = ""

    /**
     * Pass true after a response. The default false is the local path and may start a fetch.
     */
    fun setListData(isFromReq: Boolean = false) {
        if (isFromReq) isReqSend = false
        if (view != null) {
            dataList.clear()
            dataList.addAll(Cache.tempCourseQuestionList)
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            // An empty list starts a fetch only outside a response. An empty reply takes the else
            // branch and shows the empty view, so it does not loop.
            if (!isFromReq && dataList.isEmpty()) {
                if (view != null && !isReqSend) {
                    RequestUtility.getAllQuestion(BaseActivity.baseIntsance.get(), courseId, 1)
                    isReqSend = true
                }
                requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            } else {
                when (adapter) {
                    null -> {
                        adapter = CourseQuestionsAdapter(requireContext(), dataList,this, courseId,this)
                        // On first build the footer shows whenever model is null or the loaded
                        // count differs from totalAnsweredQuestions. For example, 20 loaded out of
                        // 35 keeps the footer.
                        adapter?.isFooter = model == null || dataList.size != model!!.totalAnsweredQuestions

                        requireView().findViewById<EmptyRecyclerView>(R.id.questionList).adapter = adapter
                    }
                    else -> {
                        // Later refreshes set the footer from isGotZero instead of the total
                        // count.
                        adapter!!.isFooter = !isGotZero
                        adapter!!.notifyDataSetChanged()
                        // The adapter outlives the view, so it is reattached only when the
                        // recycler holds a different one.
                        requireView().findViewById<EmptyRecyclerView>(R.id.questionList).let { if (it.adapter !== adapter) it.adapter = adapter }
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.emptyText).text =
                String.format(getString(R.string.str_format_no_available), getString(R.string.str_questions_answers))
        requireView().findViewById<EmptyRecyclerView>(R.id.questionList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        requireView().findViewById<EmptyRecyclerView>(R.id.questionList).layoutManager = LinearLayoutManager(context)
        setListData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result with request code 1010 reloads the list from the cache. resultCode and data
        // are ignored.
        if (requestCode == 1010) {
            setListData()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Throws if the fragment has no arguments. courseId must be set here, before setListData
        // uses it.
        courseId = arguments!!.getString("courseId", "")
        model = Cache.learnMasterMap[courseId]
        Log.v(TAG, courseId)
        return inflater.inflate(R.layout.question_answer_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "QuestionAnswerFragment"
    }

    override fun onLoadMore() {
        if (view != null && !isReqSend) {
            // The next page is the number of full pages held plus one. For example, 400 items
            // gives 400/200 = 2 with no remainder, so page 3 is requested.
            var totPages= (dataList.size / 200)
            if (dataList.size > 200 && dataList.size % 200 > 0) totPages+=1
            totPages+=1
            RequestUtility.getAllQuestion(BaseActivity.baseIntsance.get(), courseId, totPages)
            isReqSend = true
        }
    }
}
