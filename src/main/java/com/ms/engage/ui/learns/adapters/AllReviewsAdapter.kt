/*
 * Binds a paged list of course reviews to RecyclerView rows, with a trailing footer row whose
 * attachment asks the caller for more reviews. Each review row shows the author avatar, comment, a
 * read-only star rating, the posted time and the viewer's up/down vote. A vote tap sends a request
 * through RequestUtility and at once updates the ReviewsModel and the row through toggleUpvote or
 * toggleDownvote, which end in updateVoteCounts. The overflow menu shows edit, flag or delete
 * depending on admin status and ownership, and leads to RatingActivity, a flag dialog or a delete
 * confirmation. While isFooter is true the footer is counted as an item, and onLoadMore fires each
 * time that footer attaches.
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
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnUserModel
import com.ms.engage.model.ReviewsModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.ui.learns.RatingActivity
import com.ms.engage.ui.learns.UpvoteDownvoteActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.maratingbar.MaRatingBar
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * allReviewsList is the backing data, and vote taps change its ReviewsModel entries in place. The
 * context is cast to BaseActivity below, so a null context or one that is not a BaseActivity
 * throws when the adapter is constructed.
 */
@Suppress("DEPRECATION")
class AllReviewsAdapter(
    val context: Context?,
    val courseId: String?,
    private var allReviewsList: ArrayList<ReviewsModel>,
    var moreListener: OnLoadMoreListener
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * REVIEW_ITEM and FOOTER_ITEM are the two view types returned by getItemViewType and checked
     * in onCreateViewHolder.
     */
    companion object {
        var DP_50 = 50
        const val REVIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }

    /**
     * The cast activity is passed to every RequestUtility and ProgressDialogHandler call in this
     * adapter.
     */
    private var activity: BaseActivity = context as BaseActivity
    /**
     * Starts true, so a new adapter shows the loading footer and requests more as soon as that
     * footer scrolls into view.
     */
    private var footer = true

    /**
     * The setter only changes the flag, so the item count changes only after the RecyclerView is
     * notified of the change.
     */
    var isFooter: Boolean
        get() = footer
        set(footer) {
            this.footer = footer
        }

    /**
     * With 10 reviews and the footer on, this returns 11, and position 10 is the footer.
     */
    override fun getItemCount(): Int {
        return if (footer) allReviewsList.size + 1 else allReviewsList.size
    }

    /**
     * Any position at or past the list size is the footer. This only happens while footer is true,
     * because otherwise the count stops at the list size.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < allReviewsList.size) REVIEW_ITEM else FOOTER_ITEM
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // Footer holders need no binding here, because their text and colors are set once in
        // FooterHolder's init.
        if (holder is ViewHolder) {
            val review = allReviewsList[position]

            // A user id of "-1" is drawn with the anonymous image, no designation and no profile
            // click. Any other id gets a name-based placeholder and a clickable avatar.
            if (review.users.id != "-1") {
                holder.itemView.findViewById<TextView>(R.id.designation).visibility = View.VISIBLE
                (holder.itemView.findViewById<View>(R.id.profileImg) as SimpleDraweeView).hierarchy.setPlaceholderImage(
                    Cache.getDefaultDrawableFromMessageSenderName(context, review.users.name)
                )
                // Only a non-empty URL that is not a default photo is loaded. Otherwise a null URI
                // clears any image left from a recycled row, so the placeholder shows.
                if (review.users.profileImg.isNotEmpty() && !Utility.isDefaultPhoto(review.users.profileImg)) {
                    (holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)).setImageURI(review.users.profileImg)
                } else {
                    (holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)).setImageURI(null as String?)
                }
                // Holders are recycled, so each branch sets the avatar's click listener again. The
                // anonymous branch sets it to null so that a listener from an earlier row can't
                // open a profile.
                holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setOnClickListener { openProfile(review.users) }
            } else {
                // Both branches set the designation's visibility, so a recycled row never keeps
                // the previous review's state.
                holder.itemView.findViewById<TextView>(R.id.designation).hide()
                holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setOnClickListener(null)
                (holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)).setActualImageResource(R.drawable.anonymous_default_image)
            }
            // Below, the rating bar's touch listener returns true and swallows every touch, so the
            // bar only displays review.rating. The posted date is formatted from createdAt read as
            // a Long.
            holder.itemView.findViewById<TextView>(R.id.comment).text = review.comment

            // Rating bar
            MAThemeUtil.setRatingBarColor((holder.itemView.findViewById<MaRatingBar>(R.id.ratingBar)))
            (holder.itemView.findViewById<MaRatingBar>(R.id.ratingBar)).rating = review.rating.toFloat()
            (holder.itemView.findViewById<MaRatingBar>(R.id.ratingBar).setOnTouchListener { _, _ -> true })

            // Posted on
            holder.itemView.findViewById<TextView>(R.id.posteddate).text = context?.getString(R.string.str_posted_on).toString().format("${TimeUtility.formatMessegeTime(review.createdAt.toLong())}")
            // Like/Dislike text

            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    if (review.selfVote == "upvote") {
                        // The color argument comes from an if expression that also sets the label.
                        // A self upvote shows the "upvoted" label in grey; anything else shows the
                        // plain label with the selector color.
                        holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setText(context.getString(R.string.str_upvoted))
                        R.color.grey
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setText(context.getString(R.string.str_upvote))
                        R.color.list_item_text_selector
                    }
                )
            )

            // Same rule for the downvote label. A selfVote of "" or "upvote" gives the plain
            // downvote label.
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context,
                    if (review.selfVote == "downvote") {
                        holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setText(context.getString(R.string.str_downvoted))
                        R.color.grey
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setText(context.getString(R.string.str_downvote))
                        R.color.list_item_text_selector
                    }
                )
            )

            // The request is chosen before toggleUpvote changes selfVote: a revert if the viewer
            // already upvoted, otherwise an upvote. Both calls pass 1 here and 0 from the downvote
            // listener. The row then updates at once, without waiting for the response.
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setOnClickListener {
                if (review.selfVote == "upvote") {
                    RequestUtility.revertReviewVote(activity, review, 1)
                } else {
                    RequestUtility.upvoteDownvoteReview(activity, review, 1)
                }
                toggleUpvote(context, holder, review)
            }

            // Mirrors the upvote listener: the request is chosen from the current selfVote, then
            // toggleDownvote updates the model and row.
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setOnClickListener {
                if (review.selfVote == "downvote") {
                    RequestUtility.revertReviewVote(activity, review, 0)
                } else {
                    RequestUtility.upvoteDownvoteReview(activity, review, 0)
                }
                toggleDownvote(context, holder, review)
            }

            // Likes and DisLikes Number
            updateVoteCounts(holder, review.upvoteCount, review.downvoteCount)

            // Both count layouts open the same voters screen for this review's id.
            holder.itemView.findViewById<LinearLayout>(R.id.like_count_layout)
                .setOnClickListener { openUpvoteDownvoteScreen(review.id) }

            holder.itemView.findViewById<LinearLayout>(R.id.dislike_count_layout)
                .setOnClickListener { openUpvoteDownvoteScreen(review.id) }

            // The popup is anchored to the llMoreAction view itself.
            holder.itemView.findViewById<LinearLayout>(R.id.llMoreAction).setOnClickListener {
                showMoreMenu(holder.itemView.findViewById(R.id.llMoreAction),review)
            }
        }
    }

    /**
     * Any view type other than REVIEW_ITEM gets the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return if (viewType == REVIEW_ITEM) {
            val view = LayoutInflater.from(context).inflate(R.layout.reviews_list_item, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            FooterHolder(view)
        }
    }

    /**
     * This runs on every attach, including when a recycled footer scrolls back into view, so
     * onLoadMore can be called again before the previous page arrives.
     */
    override fun onViewAttachedToWindow(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            moreListener.onLoadMore()
        }
    }

    /**
     * Holds no view references; onBindViewHolder and the toggle methods look views up by id each
     * time.
     */
    inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    /**
     * init runs once per created footer holder, so the "fetching older" label and theme colors are
     * applied only when it is inflated.
     */
    inner class FooterHolder(it: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(it) {
        init {
            it.findViewById<TextView>(R.id.old_feeds_id).text = context?.getString(R.string.fetching_older)
            MAThemeUtil.setThemColorTextSelector(itemView.findViewById(R.id.old_feeds_id))
            MAThemeUtil.setProgressBarColor(itemView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar))
        }
    }

    /**
     * This method only ever makes items visible. An admin who can delete sees delete, and flag
     * unless the review is their own. A non-admin sees flag on others' reviews. The author sees
     * edit if canEditReview and delete if canDeleteReview. Example: an admin viewing their own
     * review with both flags set sees delete and edit but no flag.
     */
    @SuppressLint("NewApi")
    private fun showMoreMenu(view: View, model: ReviewsModel) {
        val popup = PopupMenu(view.context, view, Gravity.START)
        popup.menuInflater.inflate(R.menu.vote_more_menu, popup.menu)
        if (Engage.isAdmin && model.canDeleteReview) {
            popup.menu.findItem(R.id.delete).isVisible = true
            if (model.users.id != Engage.felixId) {
                popup.menu.findItem(R.id.flagReview).isVisible = true
            }
        } else if (model.users.id != Engage.felixId) {
            popup.menu.findItem(R.id.flagReview).isVisible = true
        }
        if (model.canEditReview && model.users.id == Engage.felixId) {
            popup.menu.findItem(R.id.edit).isVisible = true
        }
        if (model.canDeleteReview && model.users.id == Engage.felixId) {
            popup.menu.findItem(R.id.delete).isVisible = true
        }
        // context!! throws here if the adapter was built with a null context.
        popup.setOnMenuItemClickListener(MyMenuItemClickListener(context!!, model))
        popup.show()

    }

    /**
     * Sends each menu choice to its handler and returns false for every item.
     */
    inner class MyMenuItemClickListener(
        private var context: Context,
        private var reviewsModel: ReviewsModel
    ) :
        PopupMenu.OnMenuItemClickListener {
        @SuppressLint("DefaultLocale")
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.edit -> openRatingActivity(reviewsModel)
                R.id.flagReview -> handleFlagThisReview(context, reviewsModel.id)
                // Builds the question from three strings and passes the delete label as the
                // action. showAlertDialog compares that label to decide whether to send the delete
                // request.
                R.id.delete -> showAlertDialog(
                    StringBuilder().append(context.getString(R.string.delete_alert_are_you_sure_you)).append(" ")
                        .append(context.getString(R.string.str_review).toLowerCase()).append("?").toString(),
                    reviewsModel, context.getString(R.string.str_delete)
                )
            }
            return false
        }
    }

    /**
     * Opens RatingActivity in edit mode, prefilled with the review's id, stars and comment, and
     * with ratingDone and isCourseDone both false.
     */
    internal fun openRatingActivity(model: ReviewsModel) {
        val ratingIntent = Intent(context, RatingActivity::class.java)
        ratingIntent.putExtra("courseId", courseId)
        ratingIntent.putExtra("ratingDone", false)
        ratingIntent.putExtra("isCourseDone", false)
        ratingIntent.putExtra("reviewId", model.id)
        ratingIntent.putExtra("reviewStar", model.rating)
        ratingIntent.putExtra("reviewComment", model.comment)
        ratingIntent.putExtra("isEditReview", true)

        // The value returned by getBaseInstance and the activity it yields are both null-checked
        // before isActivityPerformed is set. The activity is started whether or not the flag was
        // set.
        if (BaseActivity.getBaseInstance() != null) {
            if (BaseActivity.getBaseInstance().get() != null) {
                (BaseActivity.getBaseInstance().get() as BaseActivity).isActivityPerformed = true
            }
        }
        context!!.startActivity(ratingIntent)
    }

    /**
     * The viewer's own id opens SelfProfileView; any other id opens ColleagueProfileView. Both get
     * the id and tab number 1. Unlike the other navigation methods, this one sets the flag on the
     * adapter's own activity field.
     */
    private fun openProfile(model: LearnUserModel) {
        val felixId = model.id
        val profilePage = if (felixId == Engage.felixId) {
            Intent(context, SelfProfileView::class.java)
        } else {
            Intent(context, ColleagueProfileView::class.java)
        }
        profilePage.putExtra("felixId", felixId)
        profilePage.putExtra("currentTabNumber", 1)
        activity.isActivityPerformed = true
        context!!.startActivity(profilePage)
    }

    /**
     * The Yes button dismisses first. Only when action equals the delete label does it show a
     * progress dialog and send the delete for courseId and the review id. Any other action just
     * closes the dialog.
     */
    internal fun showAlertDialog(msg: String, model: ReviewsModel, action: String) {
        val dialog = AlertDialog.Builder(context!!)
        dialog.setMessage(msg)

        dialog.setPositiveButton(context.getString(R.string.yes_txt)) { di, _ ->
            di.dismiss()
            if (action == context.getString(R.string.str_delete)) {
                ProgressDialogHandler.show(activity, context.getString(R.string.processing_str), true, false, "Delete Review")
                RequestUtility.deleteCourseReview(activity, courseId, model.id)
            }
        }

        dialog.setNegativeButton(context.getString(R.string.no_txt)) { dialog, _ -> dialog.dismiss() }
        val alert = dialog.create()
        alert.show()
        // The button colors are set after show(), because AlertDialog's buttons exist only once
        // the dialog is shown.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MAThemeUtil.getThemeColor(context))
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MAThemeUtil.getThemeColor(context))
    }

    /**
     * Vote state machine. From "upvote", with 4 up and 0 down, it goes to "" with 3 up. From
     * "downvote", with 3 up and 2 down, it goes to "upvote" with 4 up and 1 down. From no vote,
     * with 0 up, it goes to "upvote" with 1 up.
     */
    private fun toggleUpvote(context: Context, holder: ViewHolder, model: ReviewsModel) {
        // Any selfVote other than these two strings, including "", counts as no vote and takes the
        // outer else.
        if (model.selfVote == "upvote" || model.selfVote == "downvote") {
            if (model.selfVote == "upvote") {

                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setText(context.getString(R.string.str_upvote))
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.list_item_text_selector
                    )
                )

                // Decrements are guarded by the count shown in the row, not the model.
                // updateVoteCounts keeps the two equal, so a shown 0 stops the count from going
                // negative.
                if (holder.itemView.findViewById<TextView>(R.id.like_count_txt).text.toString().toInt() > 0) {
                    model.upvoteCount = model.upvoteCount - 1
                }

                model.selfVote = ""
            } else {
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setText(context.getString(R.string.str_upvoted))
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey
                    )
                )
                model.upvoteCount = model.upvoteCount + 1

                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setText(context.getString(R.string.str_downvote))
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.list_item_text_selector
                    )
                )

                if (holder.itemView.findViewById<TextView>(R.id.dislike_count_txt).text.toString().toInt() > 0) {
                    model.downvoteCount = model.downvoteCount - 1
                }
                model.selfVote = "upvote"
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setText(context.getString(R.string.str_upvoted))
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey
                )
            )
            model.upvoteCount = model.upvoteCount + 1
            model.selfVote = "upvote"
        }
        // Writes the new counts back to the row and recolors the icons from them.
        updateVoteCounts(holder, model.upvoteCount, model.downvoteCount)
    }

    /**
     * Mirror of toggleUpvote. From "downvote", with 0 up and 2 down, it goes to "" with 1 down.
     * From "upvote", with 4 up and 1 down, it goes to "downvote" with 3 up and 2 down.
     */
    private fun toggleDownvote(context: Context, holder: ViewHolder, model: ReviewsModel) {
        if (model.selfVote == "upvote" || model.selfVote == "downvote") {
            if (model.selfVote == "downvote") {
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setText(context.getString(R.string.str_downvote))
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.list_item_text_selector
                    )
                )

                // Same guard as in toggleUpvote: the decrement happens only when the shown dislike
                // count is above zero.
                if (holder.itemView.findViewById<TextView>(R.id.dislike_count_txt).text.toString().toInt() > 0) {
                    model.downvoteCount = model.downvoteCount - 1
                }
                model.selfVote = ""
            } else {
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setText(context.getString(R.string.str_downvoted))
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey
                    )
                )
                model.downvoteCount = model.downvoteCount + 1

                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setText(context.getString(R.string.str_upvote))
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.list_item_text_selector
                    )
                )

                if (holder.itemView.findViewById<TextView>(R.id.like_count_txt).text.toString().toInt() > 0) {
                    model.upvoteCount = model.upvoteCount - 1
                }
                model.selfVote = "downvote"
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setText(context.getString(R.string.str_downvoted))
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey
                )
            )
            model.downvoteCount = model.downvoteCount + 1
            model.selfVote = "downvote"
        }
        updateVoteCounts(holder, model.upvoteCount, model.downvoteCount)
    }

    /**
     * Both icons are grey only when both counts are zero. Otherwise both take their colors, even
     * if only one count is non-zero. Example: 0 up and 1 down colors both icons.
     */
    private fun updateVoteCounts(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, upvoteCount: Int, downvoteCount: Int) {
        holder.itemView.findViewById<TextView>(R.id.like_count_txt).text = upvoteCount.toString()
        holder.itemView.findViewById<TextView>(R.id.dislike_count_txt).text = downvoteCount.toString()

        if (upvoteCount == 0 && downvoteCount == 0) {
            holder.itemView.findViewById<TextAwesome>(R.id.like_img).setTextColor(ContextCompat.getColor(context!!, R.color.grey_company_news))
            holder.itemView.findViewById<TextAwesome>(R.id.dislike_img).setTextColor(ContextCompat.getColor(context, R.color.grey_company_news))
        } else {
            holder.itemView.findViewById<TextAwesome>(R.id.like_img).setTextColor(ContextCompat.getColor(context!!, R.color.rsvp_attending_normal))
            holder.itemView.findViewById<TextAwesome>(R.id.dislike_img).setTextColor(ContextCompat.getColor(context, R.color.rsvp_not_attending_border_selected))
        }

    }

    /**
     * Passes the review id under the "reviewID" key. isActivityPerformed is set on the current
     * base instance before the activity starts, as in openRatingActivity.
     */
    private fun openUpvoteDownvoteScreen(reviewId: String) {
        val intent = Intent(context, UpvoteDownvoteActivity::class.java)
        intent.putExtra("reviewID", reviewId)
        if (BaseActivity.getBaseInstance() != null) {
            if (BaseActivity.getBaseInstance().get() != null) {
                BaseActivity.getBaseInstance().get()!!.isActivityPerformed = true
            }
        }
        context!!.startActivity(intent)
    }

    /**
     * Shows the flag dialog. Submit and the keyboard's Done action both dismiss it, show a
     * progress dialog and send the comment text with reason "1" when "inappropriate" is checked
     * and "2" otherwise. With no radio checked, the id is not the inappropriate button, so "2" is
     * sent.
     */
    fun handleFlagThisReview(context: Context, reviewId: String?) {
        val flagAlertDialog =
            AppCompatDialog(context, R.style.AppCompatAlertDialogStyle).apply {
                setTitle(context.getString(R.string.str_flag_content))
                setContentView(R.layout.flag_this_feed_layout)
                setCanceledOnTouchOutside(true)
            }

        // These lookups only work because setContentView ran in the apply block above.
        val radioGroup = flagAlertDialog.findViewById<RadioGroup>(R.id.radio_group)
        val edComment = flagAlertDialog.findViewById<AppCompatEditText>(R.id.ed_comment)
        val txtCount = flagAlertDialog.findViewById<TextView>(R.id.count_text_view)
        val cancelBtn = flagAlertDialog.findViewById<AppCompatButton>(R.id.cancel_btn)
        val submitBtn = flagAlertDialog.findViewById<AppCompatButton>(R.id.submit_btn)
        // The !! asserts that the layout has both buttons; a missing one throws here.
        cancelBtn!!.setOnClickListener { flagAlertDialog.dismiss() }
        submitBtn!!.setOnClickListener {
            flagAlertDialog.dismiss()
            ProgressDialogHandler.show(activity, context.getString(R.string.processing_str), true, false, "Flag Review")
            RequestUtility.flagCourseReview(
                activity,
                edComment!!.text.toString(),
                if (radioGroup!!.checkedRadioButtonId == R.id.inappropriate) "1" else "2",
                reviewId
            )
        }

        Utility.setEmojiFilter(edComment)
        // Gaining focus asks the input method to show the soft keyboard.
        edComment!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(edComment, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        // No horizontal scrolling and unlimited lines let a long comment wrap over several lines.
        edComment.setHorizontallyScrolling(false)
        edComment.maxLines = Integer.MAX_VALUE

        // The Done action repeats the submit button's path exactly, so the two must stay in sync.
        edComment.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    flagAlertDialog.dismiss()
                    ProgressDialogHandler.show(activity, context.getString(R.string.processing_str), true, false, "Flag Review")
                    RequestUtility.flagCourseReview(
                        activity,
                        edComment.text.toString(),
                        if (radioGroup!!.checkedRadioButtonId == R.id.inappropriate) "1" else "2",
                        reviewId
                    )
                    // Returning true consumes Done. Any other action returns false so default
                    // handling goes on.
                    return true
                }
                return false
            }
        })

        // Shows the length of the typed comment
        edComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Shows the current length. For example, "abc" shows 3, and a null Editable shows 0.
            override fun afterTextChanged(s: Editable?) {
                txtCount?.text = (s?.length ?: 0).toString()
            }
        })
        // After show(), the plain title is replaced by a SpannableString colored with the theme
        // color over its whole length.
        flagAlertDialog.show()
        val title = SpannableString(context.getString(R.string.str_flag_content))
        title.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_color)), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        flagAlertDialog.setTitle(title)

        // Set Colors
        MAThemeUtil.setRadioColor(radioGroup!!.findViewById<View>(R.id.inappropriate) as RadioButton)
        // Both reason radios get the theme tint, and the radioGroup!! above throws if the group is
        // missing.
        MAThemeUtil.setRadioColor(radioGroup.findViewById<View>(R.id.againstPolicy) as RadioButton)
        cancelBtn.setTextColor(ContextCompat.getColor(context, R.color.theme_color))
        submitBtn.setTextColor(ContextCompat.getColor(context, R.color.theme_color))
        // The comment field's background drawable is tinted through an SRC_IN color filter, which
        // replaces its own colors with the theme color.
        val drawable = edComment.background
        drawable.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context, R.color.theme_color), PorterDuff.Mode.SRC_IN))
    }
}
