/*
 * Shows a course question's answers in a RecyclerView and handles what a user does to each answer:
 * upvote, downvote, delete, edit, flag or accept. Binding fills each row from an AnswersModel and
 * attaches click handlers. Vote taps send a request through RequestUtility and then change the
 * model's selfVote and counts in place, so the row updates without a reload. The overflow menu
 * shows only the actions that the admin flag, author id and model permissions allow, then opens a
 * confirm dialog, a flag dialog or the edit listener. Each network action shows a progress dialog
 * first.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.AnswersModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.learns.UpvoteDownvoteActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import java.util.Locale

/**
 * Adapter over a mutable list of answers, with one row layout and a plain holder. Rows look up
 * their views by id on every bind.
 */
class AnswerAdapter(
    context: Context?,
    courseId: String?,
    questionId: String?,
    dataList: ArrayList<AnswersModel>,
    listener: EditClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Nullable, but nearly every method dereferences it with !!, so it must be non-null before any
     * row is created or bound.
     */
    var context: Context? = context
    /**
     * Gets the edit-menu choice with the tapped model, so the host screen does the editing.
     */
    var listener: EditClickListener = listener
    /**
     * Read by position in onBindViewHolder, and its size is the item count; vote taps change its
     * models in place.
     */
    var dataList: ArrayList<AnswersModel> = dataList
    /**
     * Only used as an argument of the delete request.
     */
    var courseId: String? = courseId
    /**
     * Passed to both the delete request and the accept request.
     */
    var questionId: String? = questionId
    /**
     * The cast runs while the object is being built, so a context that is null or not a
     * BaseActivity makes the constructor throw. The requests and the flag progress dialog use this
     * field.
     */
    private val activity = context as BaseActivity

    /**
     * Views are recycled, so this sets every label, colour and click handler again for each
     * position; otherwise a row would keep state or handlers from an earlier answer.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = dataList[position]
        holder.itemView.findViewById<TextView>(R.id.answerText).text = model.msgComment
        // Any failure is swallowed, for example a createdAt that toLong cannot parse. The timeBy
        // text then stays as it was, possibly from a recycled row.
        try {
            val messageBy = context!!.getString(R.string.str_format_by)
            val formatTime = TimeUtility.formatMessegeTime(
                (model.createdAt).toLong()
            )
            holder.itemView.findViewById<TextView>(R.id.timeBy).text =
                String.format(messageBy, model.ansAuthor + " " + formatTime)
        } catch (ignored: Exception) {
        }
        // The tick icon is shown only for the accepted answer.
        if (model.isAcceptedAns) {
            holder.itemView.findViewById<ImageView>(R.id.tickIcon).show()
        } else {
            holder.itemView.findViewById<ImageView>(R.id.tickIcon).hide()
        }
        // An upvote shows the "upvoted" label in grey; any other selfVote shows the normal label
        // and colour. The downvote block below does the same for "downvote".
        if (model.selfVote == "upvote") {
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                context!!.getString(R.string.str_upvoted)
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.grey
                )
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                context!!.getString(R.string.str_upvote)
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.list_item_text_selector
                )
            )
        }
        if (model.selfVote == "downvote") {
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                context!!.getString(R.string.str_downvoted)
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.grey
                )
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                context!!.getString(R.string.str_downvote)
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.list_item_text_selector
                )
            )
        }
        // The request is chosen from selfVote before updateUpvote changes it. Tapping an existing
        // upvote reverts it; otherwise it sends an upvote. The 1 marks the upvote side and the 0
        // below marks the downvote side.
        holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setOnClickListener {
            if (model.selfVote == "upvote") {
                RequestUtility.revertAnswerVote(activity, model, 1)
            } else {
                RequestUtility.upvoteDownvoteAnswer(activity, model, 1)
            }
            // Updates the row right away, without waiting for the request to finish.
            this.updateUpvote(context!!, holder, model)
        }
        holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setOnClickListener {
            if (model.selfVote == "downvote") {
                RequestUtility.revertAnswerVote(activity, model, 0)
            } else {
                RequestUtility.upvoteDownvoteAnswer(activity, model, 0)
            }
            this.updateDownvote(context!!, holder, model)
        }
        // Counts come from the model, so a rebind shows the values left by earlier taps.
        this.updateVoteCounts(
            holder,
            model.upvoteCount,
            model.downvoteCount
        )


        // Both count areas open the same voter list for this answer id.
        holder.itemView.findViewById<LinearLayout>(R.id.like_count_layout).setOnClickListener {
            this@AnswerAdapter.openAnswerVotes(model.id)
        }
        holder.itemView.findViewById<LinearLayout>(R.id.dislike_count_layout).setOnClickListener {
            this@AnswerAdapter.openAnswerVotes(model.id)
        }
        // Passes the anchor view and this row's model, so the menu acts on the right answer.
        holder.itemView.findViewById<LinearLayout>(R.id.llMoreAction)
            .setOnClickListener {
                showMoreMenu(
                    holder.itemView.findViewById(
                        R.id.llMoreAction
                    ), model
                )
            }
    }

    /**
     * Toggles the local upvote state and keeps the two counts in step. Example: selfVote
     * "downvote", up 3, down 2, and the screen shows 2 downvotes; after this runs up is 4, down is
     * 1 and selfVote is "upvote". With no vote, up goes from 3 to 4.
     */
    private fun updateUpvote(context: Context, holder: RecyclerView.ViewHolder, model: AnswersModel) {
        if (model.selfVote == "upvote" || model.selfVote == "downvote") {
            if (model.selfVote == "upvote") {
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                    context.getString(R.string.str_upvote)
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.list_item_text_selector
                    )
                )

                // The guard reads the displayed count, not the model, so a count showing 0 is
                // never lowered below zero. This relies on updateVoteCounts having written a plain
                // integer there.
                if (holder.itemView.findViewById<TextView>(R.id.like_count_txt).text.toString()
                        .toInt() > 0
                )
                    model.upvoteCount = model.upvoteCount - 1
                model.selfVote = ""
            } else {
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                    context.getString(R.string.str_upvoted)
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey
                    )
                )

                model.upvoteCount = model.upvoteCount + 1
                // Moving from a downvote to an upvote also resets the downvote label and removes
                // that vote from its count.
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                    context.getString(R.string.str_downvote)
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.list_item_text_selector
                    )
                )

                if (holder.itemView.findViewById<TextView>(R.id.dislike_count_txt).text.toString()
                        .toInt() > 0
                )
                    model.downvoteCount = model.downvoteCount - 1
                model.selfVote = "upvote"
            }
        } else {
            // No earlier vote (empty or any other selfVote): only the upvote side changes.
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                context.getString(R.string.str_upvoted)
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey
                )
            )

            model.upvoteCount = model.upvoteCount + 1
            model.selfVote = "upvote"
        }
        this.updateVoteCounts(
            holder,
            model.upvoteCount,
            model.downvoteCount
        )
    }

    /**
     * Mirror of updateUpvote for the downvote side. Example: selfVote "upvote", up 4, down 1; the
     * result is down 2, up 3 (if the like count shows more than 0) and selfVote "downvote".
     * Tapping an existing downvote takes one off the downvote count and clears selfVote.
     */
    private fun updateDownvote(context: Context, holder: RecyclerView.ViewHolder, model: AnswersModel) {
        if (model.selfVote == "upvote" || model.selfVote == "downvote") {
            if (model.selfVote == "downvote") {
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                    context.getString(R.string.str_downvote)
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.list_item_text_selector
                    )
                )

                if (holder.itemView.findViewById<TextView>(R.id.dislike_count_txt).text.toString()
                        .toInt() > 0
                )
                    model.downvoteCount = model.downvoteCount - 1
                model.selfVote = ""
            } else {
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                    context.getString(R.string.str_downvoted)
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                    ContextCompat.getColor(context, R.color.grey)
                )
                model.downvoteCount = model.downvoteCount + 1

                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                    context.getString(R.string.str_upvote)
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.list_item_text_selector
                    )
                )

                if (holder.itemView.findViewById<TextView>(R.id.like_count_txt).text.toString()
                        .toInt() > 0
                )
                    model.upvoteCount = model.upvoteCount - 1
                model.selfVote = "downvote"
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                context.getString(R.string.str_downvoted)
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                ContextCompat.getColor(context, R.color.grey)
            )
            model.downvoteCount = model.downvoteCount + 1
            model.selfVote = "downvote"
        }
        this.updateVoteCounts(
            holder,
            model.upvoteCount,
            model.downvoteCount
        )
    }

    /**
     * Writes both counts and colours the two icons. If both counts are 0, both icons are grey; if
     * either is non-zero, both get their like and dislike colours. For example, 1 and 0 colours
     * both icons.
     */
    private fun updateVoteCounts(holder: RecyclerView.ViewHolder, upvoteCount: Int, downvoteCount: Int) {
        holder.itemView.findViewById<TextView>(R.id.like_count_txt).text = upvoteCount.toString()
        holder.itemView.findViewById<TextView>(R.id.dislike_count_txt).text =
            downvoteCount.toString()
        if (upvoteCount == 0 && downvoteCount == 0) {
            holder.itemView.findViewById<TextAwesome>(R.id.like_img).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.grey_company_news
                )
            )
            holder.itemView.findViewById<TextAwesome>(R.id.dislike_img).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.grey_company_news
                )
            )
        } else {
            holder.itemView.findViewById<TextAwesome>(R.id.like_img).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.rsvp_attending_normal
                )
            )
            holder.itemView.findViewById<TextAwesome>(R.id.dislike_img).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.rsvp_not_attending_border_selected
                )
            )
        }
    }

    /**
     * Opens the voter list with the answer id under the "answerID" key; the id may be null.
     */
    private fun openAnswerVotes(answerId: String?) {
        val intent = Intent(context, UpvoteDownvoteActivity::class.java)
        intent.putExtra("answerID", answerId)
        // Sets the activity's isActivityPerformed flag before the new screen starts.
        if (context is BaseActivity) activity.isActivityPerformed = true
        context!!.startActivity(intent)
    }

    /**
     * There is only one view type, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context!!).inflate(R.layout.anwser_item, parent, false)
        return AnswerHolder(view)
    }

    /**
     * Builds and shows the flag dialog for one answer. The submit button and the keyboard Done
     * action both dismiss it, show a progress dialog and send the flag request with the typed
     * comment, the reason and the answer id.
     */
    fun handleFlagThisAnswer(context: Context, answerId: String?) {
        val dialog = AppCompatDialog(context, R.style.AppCompatAlertDialogStyle)
        dialog.setTitle(context.getString(R.string.str_flag_content))
        dialog.setContentView(R.layout.flag_this_feed_layout)
        // findViewById on a dialog can return null; the later !! calls assume the flag layout has
        // all of these ids.
        val radioGroup = dialog.findViewById<RadioGroup>(R.id.radio_group)
        val edComment = dialog.findViewById<AppCompatEditText>(R.id.ed_comment)
        val countTextView = dialog.findViewById<TextView>(R.id.count_text_view)
        val cancelBtn = dialog.findViewById<AppCompatButton>(R.id.cancel_btn)
        val submitBtn = dialog.findViewById<AppCompatButton>(R.id.submit_btn)

        // Touching outside closes the dialog without sending anything.
        dialog.setCanceledOnTouchOutside(true)
        cancelBtn!!.setOnClickListener { dialog.dismiss() }
        submitBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                ProgressDialogHandler.show(
                    activity, context.getString(R.string.processing_str),
                    true, false, "Flag Answer"
                )
                // Flag reason: "1" for inappropriate, "2" otherwise
                RequestUtility.flagCourseAnswer(
                    activity, edComment!!.text.toString(),
                    if (radioGroup!!.checkedRadioButtonId == R.id.inappropriate)
                        "1"
                    else
                        "2",
                    answerId
                )
            }
        })
        // Applies the shared emoji filter to the comment field before any listeners are attached.
        Utility.setEmojiFilter(edComment)
        // Hides the soft keyboard when the comment field loses focus.
        edComment!!.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(edComment.windowToken, 0)
                }
            }
        // Together with an unlimited maxLines, this lets long comments wrap over several lines
        // instead of scrolling sideways.
        edComment.setHorizontallyScrolling(false)
        edComment.maxLines = Int.MAX_VALUE
        edComment.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Done submits exactly like the button, with the same reason choice.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    dialog.dismiss()
                    ProgressDialogHandler.show(
                        activity, context.getString(R.string.processing_str), true,
                        false, "Flag Answer"
                    )
                    RequestUtility.flagCourseAnswer(
                        activity, edComment.text.toString(),
                        if (radioGroup!!.checkedRadioButtonId == R.id.inappropriate)
                            "1"
                        else
                            "2",
                        answerId
                    )
                    return true
                }
                // Other editor actions are not handled here, so the field's default handling runs.
                return false
            }
        })

        edComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current comment length; null text counts as 0.
                countTextView?.text = (s?.length ?: 0).toString()
            }
        })

        // The plain title set earlier is replaced with a version in the theme colour once the
        // dialog has been shown.
        dialog.show()
        val color = ContextCompat.getColor(context, R.color.theme_color)
        val completeString = context.getString(R.string.str_flag_content)
        val span = SpannableString(completeString)
        span.setSpan(ForegroundColorSpan(color), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialog.setTitle(span)

        // Gives the two reason buttons the app's radio colour.
        MAThemeUtil.setRadioColor(radioGroup!!.findViewById(R.id.inappropriate))
        MAThemeUtil.setRadioColor(radioGroup.findViewById(R.id.againstPolicy))
        cancelBtn.setTextColor(
            ContextCompat.getColor(
                context, R.color.theme_color
            )
        )
        submitBtn.setTextColor(
            ContextCompat.getColor(
                context, R.color.theme_color
            )
        )

        // Tints the comment field's background with the theme colour by using SRC_IN.
        val etBg = edComment.background
        etBg.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(
                context, R.color.theme_color
            ), PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * Has no fields, so binding finds child views by id each time.
     */
    inner class AnswerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Builds the overflow menu for one answer. Code here only ever makes items visible, so
     * anything not turned on keeps the state set in the menu resource. Example: an admin viewing
     * someone else's deletable answer sees delete and flag; a non-admin viewing another user's
     * answer sees flag.
     */
    private fun showMoreMenu(view: View, model: AnswersModel) {
        val context = view.context
        val menu = PopupMenu(context, view, Gravity.START)
        val menuInflater = menu.menuInflater
        menuInflater.inflate(R.menu.vote_more_menu, menu.menu)
        // Admins may delete when canDeleteAns is set, and may flag any answer that is not their
        // own.
        if (Engage.isAdmin) {
            if (model.canDeleteAns) {
                menu.menu.findItem(R.id.delete).isVisible = true
            }
            if (model.ansAuthorID != Engage.felixId) {
                menu.menu.findItem(R.id.flagAnswer).isVisible = true
            }
        } else if (model.ansAuthorID == Engage.felixId && model.canDeleteAns) {
            menu.menu.findItem(R.id.delete).isVisible = true
        } else {
            menu.menu.findItem(R.id.flagAnswer).isVisible = true
        }

        // Edit is offered only to the author, and only when canEditAns is set.
        if (model.ansAuthorID == Engage.felixId && model.canEditAns) {
            menu.menu.findItem(R.id.edit).isVisible = true
        }
        // Accept is hidden once the answer is already accepted.
        if (model.canAcceptAns && !model.isAcceptedAns) {
            menu.menu.findItem(R.id.acceptAnswer).isVisible = true
        }
        // The listener gets the adapter's context rather than the anchor view's.
        menu.setOnMenuItemClickListener(MyMenuItemClickListener(this.context!!, model))
        menu.show()
    }

    /**
     * Inner class so that it can reach the adapter's listener and dialogs for the model it was
     * created with.
     */
    inner class MyMenuItemClickListener(
        private val context: Context,
        private val model: AnswersModel
    ) :
        PopupMenu.OnMenuItemClickListener {
        @SuppressLint("DefaultLocale")
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {

            // Delete and accept ask for confirmation first, flag opens its own dialog, and edit
            // goes straight to the listener.
            when (menuItem.itemId) {
                R.id.delete -> {
                    // The message is built from the "are you sure" text plus the lower-cased "one
                    // answer" text and a question mark.
                    showAlertDialog(
                        context.getString(R.string.delete_alert_are_you_sure_you).toString() + " " + context.getString(
                            R.string.str_one_answer
                        ).lowercase(Locale.getDefault()) + "?",
                        model, context.getString(R.string.str_delete)
                    )
                }
                R.id.edit -> listener.editListener(model)

                R.id.flagAnswer -> {
                    handleFlagThisAnswer(
                        context,
                        model.id
                    )
                }
                R.id.acceptAnswer -> showAlertDialog(
                    context.getString(R.string.accept_ans_msg),
                    model, context.getString(R.string.str_accept_answer)
                )
            }
            // Returning false tells PopupMenu the click was not consumed here.
            return false
        }
    }

    /**
     * Picks the buttons by comparing action with localised strings, so callers must pass exactly
     * str_delete or str_accept_answer. Other values get no buttons from either branch.
     */
    internal fun showAlertDialog(msg: String, model: AnswersModel, action: String) {
        val alertDialog = AlertDialog.Builder(context!!, R.style.AppCompatAlertDialogStyle)
        alertDialog.setMessage(msg)
        alertDialog.apply {
            if (action == this@AnswerAdapter.context!!.getString(R.string.str_delete)) {
                setPositiveButton(
                    this@AnswerAdapter.context!!.getString(R.string.yes_txt)
                ) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    // The cast needs the adapter's context to be a FragmentActivity.
                    ProgressDialogHandler.show(
                        (this@AnswerAdapter.context as FragmentActivity),
                        this@AnswerAdapter.context!!.getString(R.string.processing_str),
                        true,
                        false, "Delete Answer"
                    )
                    // The answer is deleted through courseId, questionId and the answer id.
                    RequestUtility.deleteCourseAnswer(
                        activity,
                        courseId, questionId, model.id
                    )
                }

                setNegativeButton(this@AnswerAdapter.context!!.getString(R.string.no_txt)) { dialog, _ ->
                    dialog.dismiss()
                }
            } else if (action == this@AnswerAdapter.context!!.getString(R.string.str_accept_answer)) {
                // Only the accept dialog gets a title, which is drawn in the theme colour.
                val completeString = this@AnswerAdapter.context!!.getString(R.string.str_confirm)
                val span = SpannableString(completeString)
                val color = ContextCompat.getColor(this@AnswerAdapter.context!!, R.color.theme_color)
                span.setSpan(
                    ForegroundColorSpan(color),
                    0,
                    span.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                alertDialog.setTitle(span)

                alertDialog.setPositiveButton(
                    this@AnswerAdapter.context!!.getString(R.string.str_accept)
                ) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    ProgressDialogHandler.show(
                        (this@AnswerAdapter.context as FragmentActivity),
                        this@AnswerAdapter.context!!.getString(R.string.processing_str),
                        true,
                        false, "Accept Answer"
                    )
                    // Accepting needs only the question id and the answer id.
                    RequestUtility.acceptCourseAnswer(
                        activity,
                        questionId, model.id
                    )
                }

                setNegativeButton(this@AnswerAdapter.context!!.getString(R.string.cancel_txt)) { dialog, _ ->
                    dialog.dismiss()
                }
            }
        }
        val dialog = alertDialog.create()
        dialog.show()
        // Buttons exist only after show(), so they are recoloured afterwards to the theme colour.
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setTextColor(MAThemeUtil.getThemeColor(context!!))


        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton.setTextColor(MAThemeUtil.getThemeColor(context!!))
    }
}
