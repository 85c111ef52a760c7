/*
 * Lets a reviewer write the message for a tracker approval or decline inside
 * QuestionReviewActivity. onActivityCreated reads isDM, isApproval and feedId from the arguments,
 * sets the info text for a DM or a feed, and sets up the header save button. For an approval the
 * button is simply enabled. Otherwise it follows whether the text is non-empty, and its background
 * is recolored. onClick reacts only to that save button: it shows a progress dialog and sends the
 * trimmed message with those values through RequestUtility.
 */
package com.ms.engage.ui.feed

import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ms.engage.R
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.learns.QuestionReviewActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.show
import com.ms.engage.widget.MentionMultiAutoCompleteTextView

class ApprovalMsgFragment : Fragment(), View.OnClickListener {

    private var isDM: Boolean = false
    /**
     * Turns true on any text change while writing a decline; it is never reset here.
     */
    var isDirty: Boolean = false
    private var isApproval: Boolean = false
    private var feedId: String = ""

    /**
     * Throws if the fragment is detached or hosted by another activity type.
     */
    val parentActivity: QuestionReviewActivity
        get() = activity as QuestionReviewActivity

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Missing arguments fall back to false, false and an empty feedId.
        isDM = arguments?.getBoolean("isDM", false) ?: false
        isApproval = arguments?.getBoolean("isApproval", false) ?: false
        feedId = arguments?.getString("feedId", "") ?: ""

        requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView).hint =
            getString(R.string.write_comment)
        requireView().findViewById<CardView>(R.id.infoLayout).show()
        requireView().findViewById<TextView>(R.id.infoMsg).text =
            getString(
                when {
                    isDM -> R.string.tracker_approval_msg_dm
                    else -> R.string.tracker_approval_msg_feed
                }
            )
        // A decline needs text: the watcher re-checks the save button on every edit and marks the
        // fragment dirty.
        if (!isApproval) {
            requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView)
                .addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                        val view = parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt)
                        view.isEnabled = s!!.isNotEmpty()
                        isDirty = true
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun afterTextChanged(s: Editable?) {}
                })
            // Sets the starting state, because the watcher only fires on later edits.
            val view = parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt)
            view.isEnabled = requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView).text
                .isNotEmpty()
            // mutate keeps the recolor off other views that share this drawable. The code expects
            // a state list whose first two children are GradientDrawables: index 0 gets the
            // decline color and index 1 gets grey.
            val background = parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt)!!.background.mutate() as StateListDrawable
            val containerState =
                background.constantState as DrawableContainer.DrawableContainerState
            val children = containerState.children
            val dNormal = children[0] as GradientDrawable
            val dv = children[1] as GradientDrawable
            dNormal.setColor(ContextCompat.getColor(requireContext(), R.color.approval_decline_btn))
            dv.setColor(ContextCompat.getColor(requireContext(), R.color.grey))
        } else {
            // An approval needs no text, so save is enabled at once and no watcher is added.
            parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt).isEnabled = true
        }
    }

    override fun onClick(view: View?) {

        // view must be non-null; only the action button tagged save_txt sends.
        if (view!!.id == R.id.action_btn && view.tag == R.string.save_txt) {
            Utility.hideKeyboard(activity)
            ProgressDialogHandler.show(
                parentActivity, getString(R.string.processing_str), true,
                false, "0"
            )
            // The message is trimmed, and it may be empty for an approval.
            val msg = requireView().findViewById<MultiAutoCompleteTextView>(R.id.editView).text.trim().toString()
            RequestUtility.sendTrackerApproval(parentActivity, isApproval, feedId, msg)
        }
    }

    /**
     * Inflates the question answer edit layout, whose views onActivityCreated later looks up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.question_anwser_edit_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        const val TAG = "ApprovalMsgFragment"
    }

}
