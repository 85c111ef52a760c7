/*
 * Shows one question's text and its answers, both read from Cache.questionMaster under questionId,
 * and opens QuestionReviewActivity to add an answer, edit an answer or edit the question.
 * onActivityCreated must read questionId and courseId from the arguments before setListData runs,
 * because every cache lookup uses questionId and throws if that entry is missing. Answer edits and
 * additions come back under request code 1010 and reload the list. Question edits come back under
 * 1210 and refresh only the question text.
 */
package com.ms.engage.ui.learns.fragments

import android.content.Intent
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
import com.ms.engage.R
import com.ms.engage.model.AnswersModel
import com.ms.engage.ui.learns.QuestionReviewActivity
import com.ms.engage.ui.learns.adapters.AnswerAdapter
import com.ms.engage.ui.learns.adapters.EditClickListener
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.EmptyRecyclerView

class QuestionDetailsFragment : Fragment(), EditClickListener {

	private var questionId: String? = null
	private var courseId: String? = null
	/**
	 * The adapter is built once per view and holds the answers list itself, so later reloads
	 * refill that same list instead of building a new adapter.
	 */
	private var answerAdapter: AnswerAdapter? = null
	private val answers = ArrayList<AnswersModel>()
	/**
	 * AnswerAdapter gets this fragment as its EditClickListener and calls this method for an
	 * answer. The editor receives that answer's id and current text, and its result under 1010
	 * reloads the list.
	 */
	override fun editListener(model: AnswersModel) {
		val editQ = Intent(context, QuestionReviewActivity::class.java)
		editQ.putExtra("tag", "QuestionAnswerEditFragment")
		editQ.putExtra("subTag", "EDIT_ANSWER")
		editQ.putExtra("answerID", model.id)
		editQ.putExtra("questionId", questionId)
		editQ.putExtra("courseId", courseId)
		editQ.putExtra("msgComment", model.msgComment)
		parentActivity.isActivityPerformed = true
		// 1010: answer added or edited
		startActivityForResult(editQ, 1010)
	}

	/**
	 * Copies the cached answers into the shared list. The first call after a view is created binds
	 * a new adapter to the RecyclerView, and later calls only notify it.
	 */
	fun setListData() {
		answers.clear()
		answers.addAll(Cache.questionMaster[questionId]!!.answers)
		if (answerAdapter == null) {
			answerAdapter = AnswerAdapter(parentActivity, courseId, questionId, answers, this)
			val pager = requireView().findViewById<EmptyRecyclerView>(R.id.answer_List)
			pager.adapter = answerAdapter
		} else {
			answerAdapter!!.notifyDataSetChanged()
		}
	}

	/**
	 * Throws if the fragment is detached or hosted by any activity other than
	 * QuestionReviewActivity.
	 */
	private val parentActivity: QuestionReviewActivity
		get() = activity!! as QuestionReviewActivity

	/**
	 * Uses the same request code 1010 as an answer edit but sends no answerID, so the result
	 * handler does not tell adding from editing.
	 */
	private fun openAddAnswer() {
		val addAnswer = Intent(context, QuestionReviewActivity::class.java)
		addAnswer.putExtra("tag", "QuestionAnswerEditFragment")
		addAnswer.putExtra("subTag", "ADD_ANSWER")
		addAnswer.putExtra("questionId", questionId)
		addAnswer.putExtra("courseId", courseId)
		addAnswer.putExtra("msgComment", "")
		parentActivity.isActivityPerformed = true
		startActivityForResult(addAnswer, 1010)
	}

	/**
	 * Hides the keyboard on the host activity, then reloads the answers from the cache.
	 */
	fun clearAskQ() {
		Utility.hideKeyboard(parentActivity)
		setListData()
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		val msgComment = arguments?.getString("msgComment", "")
		questionId = arguments?.getString("questionId", "")
		courseId = arguments?.getString("courseId", "")
		val message = requireView().findViewById<TextView>(R.id.questionTxt)
		message.setText(msgComment)
		requireView().findViewById<EmptyRecyclerView>(R.id.answer_List).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
		requireView().findViewById<EmptyRecyclerView>(R.id.answer_List).setLayoutManager(LinearLayoutManager(context))
		val addQue = requireView().findViewById<LinearLayout>(R.id.add_answer)
		MAThemeUtil.setViewBackgroundThemeColor(addQue)
		requireView().findViewById<LinearLayout>(R.id.add_answer).setOnClickListener(View.OnClickListener { openAddAnswer() })
		// Runs last, after the ids are set and the RecyclerView has its layout manager and empty
		// view.
		setListData()
	}

	/**
	 * resultCode is ignored, so the data is reloaded from the cache even when the editor was
	 * cancelled.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			1010 -> {
				setListData()
			}
			1210 -> {
				updateQuestionData()
			}
		}
		super.onActivityResult(requestCode, resultCode, data)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		return inflater.inflate(R.layout.question_details_layout, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Dropping the adapter makes the next setListData bind a fresh one to the recreated
		// RecyclerView.
		answerAdapter = null
	}

	fun updateQuestionData() {
		val message = requireView().findViewById<TextView>(R.id.questionTxt)
		// Throws if questionId has no entry in the cache.
		val courseQuestionsModel = Cache.questionMaster[questionId]!!
		message.text = courseQuestionsModel.msgComment
	}

	/**
	 * Sends the question's latest cached text so the editor starts from it, and the 1210 result
	 * then redraws that text through updateQuestionData.
	 */
	fun handleEditQuestion() {
		val editQue = Intent(context, QuestionReviewActivity::class.java)
		editQue.putExtra("tag", "QuestionAnswerEditFragment")
		editQue.putExtra("subTag", "EDIT_QUESTION")
		editQue.putExtra("questionId", questionId)
		editQue.putExtra("courseId", courseId)
		val courseQuestionsModel = Cache.questionMaster[questionId]!!
		editQue.putExtra("msgComment", courseQuestionsModel.msgComment)
		parentActivity.isActivityPerformed = true
		// 1210: question edited
		startActivityForResult(editQue, 1210)
	}

	companion object {
		const val TAG: String = "QuestionDetailsFragment"
	}


}
