/*
 * Fills a RecyclerView with course questions, each showing its text and, when answered, a preview
 * of the first answer with author, time, accepted tick and a count of the remaining answers. Row
 * type 1 is a question and type 2 is a footer placed at position dataList.size. The footer appears
 * only outside a CourseInfoFragment and while isFooter is true, and attaching it calls
 * moreListener.onLoadMore so the owner can append data. Tapping a row caches its model and starts
 * QuestionReviewActivity through the hosting fragment, while the vote layouts open
 * UpvoteDownvoteActivity; both launches first set the base activity's isActivityPerformed flag.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.AnswersModel
import com.ms.engage.model.CourseQuestionsModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.learns.QuestionReviewActivity
import com.ms.engage.ui.learns.UpvoteDownvoteActivity
import com.ms.engage.ui.learns.fragments.CourseInfoFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener

class CourseQuestionsAdapter(
    var context: Context,
    var dataList: ArrayList<CourseQuestionsModel>,
    var moreListener: OnLoadMoreListener?,
    var courseID: String,
    var questionAnswerFragment: Fragment
) : androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * While true, and only when the host is not a CourseInfoFragment, getItemCount reserves one
     * extra slot after the data for the footer row.
     */
    var isFooter = true

    /**
     * The slot just past the last item is the footer. With 5 questions, positions 0 to 4 return 1
     * and position 5 returns 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == dataList.size) {
            2
        } else {
            1
        }
    }

    /**
     * A CourseInfoFragment host shows at most three questions and never the footer, so 7 questions
     * give 3 and 2 give 2. Any other host gets one extra footer slot while isFooter is true, so 5
     * questions give 6, or 5 without the footer.
     */
    override fun getItemCount(): Int {
        return if (questionAnswerFragment is CourseInfoFragment) {
            if (dataList.size >= 3) {
                3
            } else {
                dataList.size
            }
        } else {
            if (isFooter) {
                dataList.size + 1
            } else {
                dataList.size
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Footer rows get no binding here because FooterHolder sets up its views once in init.
        if (1 == holder.itemViewType) {
            if (holder is ItemHolder) {
                val courseQuestionsModel: CourseQuestionsModel = dataList[position]
                val questionTxt: TextView = holder.itemView.findViewById(R.id.questionTxt)
                questionTxt.text = courseQuestionsModel.msgComment

                // Rows are recycled, so every branch below sets the visibility of answerLayout,
                // tickIcon and seeAllAnswer explicitly. Otherwise a reused row would keep the
                // previous question's state. A positive ansCount requires answers to hold at least
                // one element.
                if (courseQuestionsModel.ansCount > 0) {
                    val answerLayout: LinearLayout =
                        holder.itemView.findViewById(R.id.answerLayout)
                    show(answerLayout)
                    // Only the first answer in the list is previewed.
                    val courseAnswerModel: AnswersModel = courseQuestionsModel.answers[0]
                    val answerText: TextView = holder.itemView.findViewById(R.id.answerText)
                    answerText.text = courseAnswerModel.msgComment
                    // createdAt must parse as a Long in milliseconds. If parsing or formatting
                    // fails, timeBy shows the author without a time.
                    try {
                        val timeBy: TextView = holder.itemView.findViewById(R.id.timeBy)
                        timeBy.text = String.format(
                            context.getString(R.string.str_format_by),
                            courseAnswerModel.ansAuthor + " " + TimeUtility.formatMessegeTime(
                                java.lang.Long.parseLong(courseAnswerModel.createdAt)
                            )
                        )
                    } catch (ignored: Exception) {
                        holder.itemView.findViewById<TextView>(R.id.timeBy).text = String.format(
                            context.getString(R.string.str_format_by),
                            courseAnswerModel.ansAuthor
                        )
                    }

                    // The tick reflects only the previewed first answer, not whether any other
                    // answer was accepted.
                    if (courseAnswerModel.isAcceptedAns) {
                        val tickIcon: ImageView = holder.itemView.findViewById(R.id.tickIcon)
                        show(tickIcon)
                    } else {
                        val tickIcon: ImageView = holder.itemView.findViewById(R.id.tickIcon)
                        hide(tickIcon)
                    }

                    // The link counts the answers not previewed: ansCount 4 formats
                    // str_see_more_answers with 3. With exactly one answer, the link is hidden.
                    if (courseQuestionsModel.ansCount > 1) {
                        val answersCountWithoutFirstAnswer: Int = courseQuestionsModel.ansCount - 1
                        val seeAllAnswer: TextView =
                            holder.itemView.findViewById(R.id.seeAllAnswer)
                        seeAllAnswer.text = String.format(
                            context.getString(R.string.str_see_more_answers),
                            answersCountWithoutFirstAnswer
                        )
                        val _seeAllAnswer: TextView =
                            holder.itemView.findViewById(R.id.seeAllAnswer)
                        MAThemeUtil.setTextViewColor(
                            _seeAllAnswer,
                            ContextCompat.getColor(context, R.color.home_text_color)
                        )
                        val seeAllAnswer2: TextView =
                            holder.itemView.findViewById(R.id.seeAllAnswer)
                        show(seeAllAnswer2)
                    } else {
                        val seeAllAnswer: TextView =
                            holder.itemView.findViewById(R.id.seeAllAnswer)
                        hide(seeAllAnswer)
                    }
                } else {
                    // With no answers, both the preview block and the see-all link are hidden.
                    val answerLayout: LinearLayout =
                        holder.itemView.findViewById(R.id.answerLayout)
                    hide(answerLayout)
                    val seeAllAnswer: TextView = holder.itemView.findViewById(R.id.seeAllAnswer)
                    hide(seeAllAnswer)
                }
                // The listener is reassigned on every bind, so it captures this row's current
                // model. The model goes into the shared Cache.questionMaster map under the same id
                // that is passed as the questionId extra.
                holder.itemView.setOnClickListener { // go to question detail page
                    val questionMaster = Cache.questionMaster
                    questionMaster[courseQuestionsModel.id] = courseQuestionsModel
                    openQuestionReview(courseQuestionsModel.id, courseQuestionsModel.msgComment)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View
        // Type 1 inflates a question row. Any other type, in practice 2, inflates the footer
        // layout.
        return if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.question_answer_item, parent, false)
            ItemHolder(view)
        } else {
            view = LayoutInflater.from(context)
                .inflate(R.layout.old_feeds_footer_layout, parent, false)
            FooterHolder(view)
        }
    }

    /**
     * The request fires each time a footer holder is attached to the window, so scrolling the
     * footer out and back in calls onLoadMore again. A null listener skips the call.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            moreListener?.onLoadMore()
        }
    }

    /**
     * The vote listeners are attached once when the holder is created, not on each bind. They open
     * the votes screen without passing any data about the row's question.
     */
    inner class ItemHolder(mainView: View) : RecyclerView.ViewHolder(
        mainView
    ) {
        init {
            val likeCountLayout: LinearLayout = itemView.findViewById(R.id.like_count_layout)
            likeCountLayout.setOnClickListener { openVotesActivity() }
            val dislikeCountLayout: LinearLayout =
                itemView.findViewById(R.id.dislike_count_layout)
            dislikeCountLayout.setOnClickListener { openVotesActivity() }
        }
    }

    /**
     * The footer's text, text color selector and progress bar color are set once in init, because
     * its content never depends on position.
     */
    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val footerTxt: TextView =
            itemView.findViewById<View>(R.id.old_feeds_id) as TextView

        init {
            footerTxt.text = context.getString(R.string.fetching_older)
            val oldFeedsId: TextView = itemView.findViewById(R.id.old_feeds_id)
            MAThemeUtil.setThemColorTextSelector(oldFeedsId)
            val footerProgressbar: ProgressBar =
                itemView.findViewById(R.id.old_feeds_footer_progressbar)
            MAThemeUtil.setProgressBarColor(footerProgressbar)
        }
    }

    /**
     * Turns popup menu choices into confirmation dialogs. isQuestion only picks whether the delete
     * prompt names a question or a single answer.
     */
    inner class MyMenuItemClickListener(
        private val context: Context,
        model: CourseQuestionsModel,
        private val isQuestion: Boolean
    ) : PopupMenu.OnMenuItemClickListener {

        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.acceptAnswer -> {
                    showAlertDialog(context.getString(R.string.str_accept_this_answer))
                }

                R.id.edit -> {}
                // The prompt is built as the "are you sure you" string, a space, then the question
                // or one-answer string, and a question mark.
                R.id.delete -> {
                    showAlertDialog(
                        if (isQuestion) {
                            context.getString(R.string.delete_alert_are_you_sure_you) + " " +
                                context.getString(R.string.str_question) + "?"
                        } else {
                            context.getString(R.string.delete_alert_are_you_sure_you) + " " +
                                context.getString(R.string.str_one_answer) + "?"
                        }
                    )
                }
            }
            // Returning false tells the PopupMenu that the click was not consumed.
            return false
        }

    }

    /**
     * The extras carry the fixed tag, the question id and text, and this adapter's courseID.
     * Starting through the fragment means any result is delivered to that fragment's
     * onActivityResult with request code 1010.
     */
    private fun openQuestionReview(questionId: String?, msgComment: String?) {
        val intent = Intent(context, QuestionReviewActivity::class.java)
        intent.putExtra("tag", "QuestionDetailsFragment")
        intent.putExtra("questionId", questionId)
        intent.putExtra("msgComment", msgComment)
        intent.putExtra("courseId", courseID)
        // The flag is set only when the base instance currently holds an activity. Otherwise the
        // launch proceeds without it.
        val activity = BaseActivity.getBaseInstance().get()
        if (activity != null) {
            activity.isActivityPerformed = true
        }
        questionAnswerFragment.startActivityForResult(intent, 1010)
    }

    internal fun openVotesActivity() {
        val intent = Intent(context, UpvoteDownvoteActivity::class.java)
        // Both the holder and its content are checked before the flag is set. The activity is
        // started from the adapter's context rather than the fragment, so no result comes back.
        if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
            BaseActivity.getBaseInstance().get()!!.isActivityPerformed = true
        }
        context.startActivity(intent)
    }

    /**
     * Shows a modal yes/no dialog built from the adapter's context, so that context must be one
     * that can show an AppCompat dialog window, such as an activity.
     */
    internal fun showAlertDialog(msg: String) {
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setMessage(msg)
        alertDialogBuilder.setPositiveButton(
            context.getString(R.string.yes_txt)
        ) { dialog, _ -> dialog.dismiss() }
        alertDialogBuilder.setNegativeButton(
            context.getString(R.string.no_txt)
        ) { dialog, _ -> dialog.dismiss() }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    companion object
}
