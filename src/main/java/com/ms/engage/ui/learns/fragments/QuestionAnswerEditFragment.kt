/*
 * Edits the text of a course question or answer inside QuestionReviewActivity and sends it through
 * RequestUtility on save. onCreate picks one of three modes from the subTag argument.
 * onActivityCreated fills the editor and ties the header save button's enabled state to the text.
 * onClick sends the request that matches the mode. isDirty is set on every text change and can be
 * read from outside.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ms.engage.R
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.learns.QuestionReviewActivity
import com.ms.engage.utils.RequestUtility
import kotlinx.android.synthetic.main.question_anwser_edit_layout.*

class QuestionAnswerEditFragment : Fragment(), View.OnClickListener {

    private var questionId: String? = null
    private var courseId: String? = null
    private var answerId: String? = null
    private var editingQuestion: Boolean = false
    private var addingAnswer: Boolean = false
    var isDirty: Boolean = false

    // Casts on every access, so the fragment must be attached to a QuestionReviewActivity or this
    // throws.
    val parentActivity: QuestionReviewActivity
        get() = activity as QuestionReviewActivity

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val msgComment = arguments?.getString("msgComment", "")
        questionId = arguments?.getString("questionId", "")
        courseId = arguments?.getString("courseId", "")
        // This key is spelled "answerID", unlike the camel-case keys above.
        answerId = arguments?.getString("answerID", "")
        editView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Save is enabled only if the text is non-blank after trimming, so "  " disables
                // it.
                parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt).isEnabled = s!!.trim().isNotEmpty()
                isDirty = true
            }

        })
        // In add mode the field starts empty. Otherwise the existing text is loaded and the cursor
        // is placed at its end. The !! requires arguments to be present in the edit modes.
        if (!addingAnswer) {
            editView.setText(msgComment)
            editView.setSelection(msgComment!!.length)
        }
        // Sets the button for the starting text, since in add mode no text change has fired yet.
        parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt).isEnabled = editView.text.trim().isNotEmpty()
    }

    override fun onClick(v: View?) {
        // Only the header save button is handled, and the progress dialog is shown before the
        // request goes out.
        if (v!!.id == R.id.action_btn && v.tag == R.string.save_txt) {
            ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str),
                    true, false, "Question")
            // The mode fixed in onCreate picks the request. The text is trimmed before sending,
            // and the enable check uses the trimmed text as well.
            if (addingAnswer) {
                RequestUtility.answerCourseQuestion(parentActivity, editView.text.toString().trim(), questionId, courseId)
            } else if (editingQuestion) {
                RequestUtility.editCourseQuestion(parentActivity, courseId, questionId, editView.text.toString().trim())

            } else {
                RequestUtility.editCourseAnswer(parentActivity, courseId, questionId, answerId, editView.text.toString().trim())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "EDIT_ANSWER" sets neither flag, so onClick falls through to editCourseAnswer. Any other
        // or missing subTag means adding an answer.
        when (arguments?.getString("subTag", "")) {
            "EDIT_QUESTION" -> {
                editingQuestion = true
            }

            "EDIT_ANSWER" -> {
            }

            else -> {
                //Adding answer
                addingAnswer = true
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.question_anwser_edit_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "QuestionAnswerEditFragment"
    }
}
