/*
 * Hosts a single course page, chosen by the "tag" extra, in one container and routes request
 * results back to it. onCreate either reuses the page the fragment manager restored or builds a
 * new one from the extras, then wires the header buttons. A page that is itself a click listener
 * gets Save, and the author of the shown question gets Edit and Delete, which come back to onClick
 * here. Results arrive in cacheModified and are posted as message 1 to handleUI. handleUI clears
 * progress dialogs, shows errors, finishes on the save-type results and otherwise asks the current
 * page to reload.
 */
package com.ms.engage.ui.learns

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.feed.ApprovalMsgFragment
import com.ms.engage.ui.learns.fragments.CompletedCourseFragment
import com.ms.engage.ui.learns.fragments.OngoingCourseFragment
import com.ms.engage.ui.learns.fragments.QuestionAnswerEditFragment
import com.ms.engage.ui.learns.fragments.QuestionAnswerFragment
import com.ms.engage.ui.learns.fragments.QuestionDetailsFragment
import com.ms.engage.ui.learns.fragments.ReviewsFragment
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

/**
 * Hosts one course page picked by the extra "tag": "ReviewsFragment", "QuestionAnswerFragment",
 * "QuestionDetailsFragment", "QuestionAnswerEditFragment" (with "subTag"), "OngoingCourseFragment",
 * "CompletedCourseFragment" or "ApprovalMsgFragment". All extras go to the page as its arguments.
 * The pages send their requests with this activity as listener; answers refresh the page, and a
 * saved edit or a deleted question closes the screen with RESULT_OK.
 */
class QuestionReviewActivity : EngageBaseActivity() {

    /**
     * handleUI reads this to check that the activity is still alive before it touches any views.
     */
    lateinit var instance: WeakReference<QuestionReviewActivity>
    lateinit var headerBar: MAToolBar
    /**
     * Empty when the extra is absent.
     */
    @JvmField
    var courseId: String = ""
    /**
     * Key into Cache.questionMaster for the author check in onCreate and the refresh in handleUI;
     * empty when the extra is absent.
     */
    @JvmField
    var questionId: String = ""
    /**
     * Picks both the page class and the header title; an empty or unknown tag falls through to the
     * questions list.
     */
    private var tag = ""

    /**
     * Looked up from the container on every read, so it is whatever page is shown now, including
     * one restored by the system.
     */
    private val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.question_review_container)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so it is already set when the base class runs.
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_review_activity)
        tag = intent.getStringExtra("tag") ?: ""
        courseId = intent.getStringExtra("courseId") ?: ""
        questionId = intent.getStringExtra("questionId") ?: ""
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.headerBar))
        headerBar.setActivityName(titleForTag(), instance.get(), true)

        // After recreation the fragment manager brings back the old page. Reusing it means no
        // second copy is committed on top.
        val restored = currentFragment
        val fragment: Fragment = restored ?: when (tag) {
            "ReviewsFragment" -> ReviewsFragment()
            "QuestionDetailsFragment" -> QuestionDetailsFragment()
            "QuestionAnswerEditFragment" -> QuestionAnswerEditFragment()
            "OngoingCourseFragment" -> OngoingCourseFragment()
            "CompletedCourseFragment" -> CompletedCourseFragment()
            "ApprovalMsgFragment" -> ApprovalMsgFragment()
            else -> QuestionAnswerFragment()
        }
        // Only a new page gets arguments. A restored one keeps its own. The extras are copied into
        // a fresh Bundle rather than shared.
        if (restored == null) fragment.arguments = Bundle(intent.extras ?: Bundle())
        // The Save button's listener is the page itself, not this activity.
        if (fragment is View.OnClickListener)
            headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.save_txt), fragment)
        // Edit and Delete show only on the details page, and only when the cached question's
        // author id equals Engage.felixId. Both buttons route to this activity's onClick.
        if (fragment is QuestionDetailsFragment && Cache.questionMaster[questionId]?.quesAuthorID == Engage.felixId) {
            headerBar.setTextButtonAction(R.string.str_edit, getString(R.string.str_edit), instance.get())
            headerBar.setTextButtonAction(R.string.str_delete, getString(R.string.str_delete), instance.get())
        }
        // Committed under the tag string, so the page can also be found by that tag.
        if (restored == null)
            supportFragmentManager.beginTransaction().replace(R.id.question_review_container, fragment, tag).commit()
    }

    /**
     * For example, "QuestionAnswerEditFragment" with subTag "EDIT_QUESTION" joins the edit and
     * question strings with a space; any other subTag, or none, gives the answer title.
     */
    private fun titleForTag(): String = when (tag) {
        "ReviewsFragment" -> getString(R.string.uirest2_reviews)
        "QuestionDetailsFragment" -> getString(R.string.str_question)
        "QuestionAnswerEditFragment" -> when (intent.getStringExtra("subTag")) {
            "EDIT_QUESTION" -> getString(R.string.str_edit) + " " + getString(R.string.str_question)
            else -> getString(R.string.uirest2_answer)
        }
        "OngoingCourseFragment" -> getString(R.string.uirest2_ongoing)
        "CompletedCourseFragment" -> getString(R.string.uirest2_completed)
        "ApprovalMsgFragment" -> getString(R.string.str_decline)
        else -> getString(R.string.str_questions)
    }

    /**
     * Header buttons carry their string resource id as the view tag. Edit does nothing unless the
     * shown page is the details page. Any other tag goes to the base handler.
     */
    override fun onClick(v: View) {
        if (v.tag == R.string.str_edit) {
            (currentFragment as? QuestionDetailsFragment)?.handleEditQuestion()
            return
        }
        if (v.tag == R.string.str_delete) {
            confirmDeleteQuestion()
            return
        }
        super.onClick(v)
    }

    /**
     * The message joins the are-you-sure text with the lowercased question word and "?". Yes hands
     * this activity and the dialog to DeleteQuestionClickListener; No only dismisses.
     */
    private fun confirmDeleteQuestion() {
        val dialog = AppCompatDialog(this)
        dialog.setContentView(R.layout.uirest2_confirm_dialog)
        dialog.findViewById<TextView>(R.id.uirest2_confirm_message)?.text =
            getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.str_question).lowercase() + "?"
        dialog.findViewById<Button>(R.id.uirest2_confirm_yes)?.setOnClickListener(DeleteQuestionClickListener(this, dialog))
        dialog.findViewById<Button>(R.id.uirest2_confirm_no)?.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /** An editor with unsaved text asks before leaving. */
    private fun isDirty(): Boolean = when (val fragment = currentFragment) {
        is QuestionAnswerEditFragment -> fragment.isDirty
        is ApprovalMsgFragment -> fragment.isDirty
        else -> false
    }

    @Deprecated("Back asks before dropping unsaved text.")
    override fun onBackPressed() {
        // With unsaved text, the discard dialog is shown and back returns without leaving.
        // QuestionReviewExitListener handles yes, and no just closes the dialog.
        if (isDirty()) {
            AlertDialog.Builder(this)
                .setMessage(R.string.uirest2_discard_changes)
                .setPositiveButton(R.string.yes_txt, QuestionReviewExitListener(this))
                .setNegativeButton(R.string.no_txt, null)
                .show()
            return
        }
        // Marks the exit as one the app performed, before the base class handles back.
        isActivityPerformed = true
        super.onBackPressed()
    }

    /**
     * The base class sees the result first. Only unhandled results are posted, with the request
     * type in arg1, 4 for an error or 3 for success in arg2, and the error text as obj.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        if (!response.isHandled) {
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType,
                if (response.isError) 4 else 3, response.errorString))
        }
        return response
    }

    override fun handleUI(msg: Message) {
        if (msg.what != 1) {
            super.handleUI(msg)
            return
        }
        // Results that arrive after the activity has gone are dropped.
        if (!UiUtility.isActivityAlive(instance.get())) return
        // All three progress dialog keys are dismissed whatever the request was.
        ProgressDialogHandler.dismiss(this, "Question")
        ProgressDialogHandler.dismiss(this, "Delete Question")
        ProgressDialogHandler.dismiss(this, "0")
        // On error, a toast shows only for a non-blank message, and the page is not refreshed.
        if (msg.arg2 == 4) {
            if (msg.obj is String && (msg.obj as String).isNotBlank())
                Utility.showHeaderToast(this, msg.obj as String, Toast.LENGTH_SHORT)
            return
        }
        when (msg.arg1) {
            // saved answer, edited answer or question, tracker approval, deleted question
            605, 633, 643, 678, 644 -> {
                Utility.hideKeyboard(this)
                setResult(RESULT_OK)
                isActivityPerformed = true
                finish()
                return
            }
        }
        // Any other success reloads the shown list page if its view exists. The details page also
        // needs its question still in the cache, and it updates the question before its list. Edit
        // and approval pages are not refreshed here.
        when (val fragment = currentFragment) {
            is ReviewsFragment -> if (fragment.view != null) fragment.setListData(true)
            is QuestionAnswerFragment -> if (fragment.view != null) fragment.setListData(true)
            is OngoingCourseFragment -> if (fragment.view != null) fragment.setListData(true)
            is CompletedCourseFragment -> if (fragment.view != null) fragment.setListData(true)
            is QuestionDetailsFragment -> if (fragment.view != null && Cache.questionMaster[questionId] != null) {
                fragment.updateQuestionData()
                fragment.setListData()
            }
        }
    }

    companion object {
        const val TAG = "QuestionReviewActivity"
    }
}
