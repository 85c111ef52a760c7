/*
 * Renders a course curriculum as an expandable list, where each step is a parent row and each of
 * its courses is a child row. The constructor copies the steps into dataList and hands that same
 * list to the base adapter, and setListData later refills that list in place. Child rows read both
 * their own LearnModel and the curriculum-level learnModel found in Cache by courseId. The
 * curriculum's stage and instructor flag decide whether the action button, progress bar and lock
 * colouring are shown. Clicks either open course detail, forward to the listener, or show a dialog
 * that names the mandatory step or course.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.CurriculumStepsModel
import com.ms.engage.model.LearnModel
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder

import java.util.Locale

/**
 * The base adapter starts with an empty list, and init fills it. Header and footer rows are
 * switched off, so the header and footer factories below can return null.
 */
class CurriculumAdapter(courseId:String?, data: ArrayList<CurriculumStepsModel>, var context: Context, onCurricullumCourseListener: OnCurricullumCourseListener?
    ) : ExpandableRecyclerAdapter<CurriculumAdapter.SectionViewHolder, CurriculumAdapter.LearningViewHolder>(ArrayList()) {
    /**
     * Receives the course click when the row's step and course are open, or when the course's
     * stage is 1. It is force-unwrapped at call time, so it must be non-null whenever such a click
     * can happen.
     */
    private var onCurricullumCourseListener:OnCurricullumCourseListener? =onCurricullumCourseListener
    /**
     * This one list instance is owned by the adapter and shared with the base class through
     * setData. It is edited in place and never replaced, so both always see the same steps.
     */
    var dataList: ArrayList<CurriculumStepsModel> = ArrayList()
    /**
     * This is the curriculum course itself, not a child course. Its stage and isInstructor pick
     * the child-row layout. It is force-unwrapped during child binding, so courseId must resolve
     * in Cache.learnMasterMap before any child row is bound.
     */
    var learnModel: LearnModel? = Cache.learnMasterMap[courseId]

    companion object {
        /**
         * This is the number of description lines shown while a step row is collapsed. The
         * show-more toggle switches between this value and Integer.MAX_VALUE.
         */
        const val MAX_LINES = 3
    }
    /**
     * These steps run after the super constructor, so the flags and data are set before the first
     * bind.
     */
    init {
        isFooter = false
        isHeader = false
        dataList.addAll(data)
        super.setData(dataList)
    }

    inner class SectionViewHolder(itemView: View) : ParentViewHolder(itemView)

    inner class LearningViewHolder(itemView: View) : ChildViewHolder(itemView)

    /**
     * Used by the click handler when a locked course is tapped. The message is already formatted
     * with the lowercased step or course label.
     */
    private fun showCourseNotCompleteDialog(message: String) {
        val builder = AlertDialog.Builder(context, R.style.customMaterialDialogNoTiitle)
        builder.setMessage(message)
        builder.setPositiveButton(context.getString(R.string.ok), DismissLearnDialogClickListener.INSTANCE)
        builder.create().show()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindChildViewHolder(childViewHolder: LearningViewHolder?, position: Int, childListItem: Any?) {
        val learnModel = childListItem as LearnModel
        var index: Int? = null
        var course: LearnModel?=null
        for (step in dataList) {
            for(element in step.courses)
                if (element.id == learnModel.id) {
                    index = step.courses.indexOf(element)
                    course=element
                    break
                }
        }
        childViewHolder!!.itemView.findViewById<TextView>(R.id.learnLabel).text = "${index!!.plus(1)}. ${learnModel.name}"

        if (learnModel.isCourseComplete) childViewHolder.itemView.findViewById<TextAwesome>(R.id.course_completed_icon).show() else childViewHolder.itemView.findViewById<TextAwesome>(
            R.id.course_completed_icon).hide()

        // Stage 2 or -1, or instructor mode, takes the simple layout. Instructors get a "view
        // detail" button that is marked through its tag, and the click handler checks that tag.
        // Everyone else gets no button at all.
        if (this.learnModel!!.stage == 2 || this.learnModel!!.stage == -1 || this.learnModel!!.isInstructor) {
            if (this.learnModel!!.isInstructor) {
                childViewHolder.itemView.findViewById<View>(R.id.viewLayout).show()
                childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).show()
                childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).text=context.getString(R.string.str_view_detail)
                childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).tag=context.getString(R.string.str_view_detail)
            }else {
                childViewHolder.itemView.findViewById<View>(R.id.viewLayout).hide()
                childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).hide()
            }
        } else {
            // This is found by equality (contains) rather than by id, unlike the loop above. It
            // must find the step, because model is force-unwrapped below.
            val model = findStepForCourse(learnModel)
            // The button is reset to a transparent background and the home text colour first. This
            // means a recycled row does not keep a filled style from a previous course.
            childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).setBackgroundColor(ContextCompat.getColor(context, R.color.transparentColor))
            childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).setTextColor(ContextCompat.getColor(context,R.color.home_text_color))
            // "go_to_course" with stage 1 uses the configured singular course label. Other actions
            // show the server-provided courseActionName. A start or resume action on an unlocked
            // step and course also gets the filled button with white text.
            val buttonText = if ((course!!.courseActionId == "go_to_course") && (course.stage == 1)) {
                context.getString(R.string.str_goto_course).format(
                    ConfigurationCache.lmsCourseLabelSingular
                )
            } else {
                if (course.courseActionId == "start_course" || course.courseActionId == "resume_course") {
                    if (!model!!.isStepDisable && !learnModel.isStepCourseDisable) {
                        val curriculumStartButton=ContextCompat.getDrawable(context, R.drawable.curriculum_start_btn) as GradientDrawable
                        curriculumStartButton.setColor(ContextCompat.getColor(context, R.color.home_text_color))
                        childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).background=curriculumStartButton
                        childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).setTextColor(ContextCompat.getColor(context,R.color.white))
                    }
                }
                course.courseActionName
            }
            childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).text = buttonText
            childViewHolder.itemView.findViewById<View>(R.id.viewLayout).show()
            childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).show()
            // The layer with id android.R.id.progress is tinted with the theme colour using
            // SRC_IN. This changes the fill only and leaves the track colour as it is.
            val drawable =
                    (childViewHolder.itemView.findViewById<ProgressBar>(R.id.courseProgressbar)
                        .progressDrawable as LayerDrawable)
                            .findDrawableByLayerId(android.R.id.progress) as ClipDrawable
            drawable.setColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.theme_color
                    ), PorterDuff.Mode.SRC_IN
                )
            )

                // The bar appears only for stage 0 non-SCORM courses viewed as a learner, showing
                // courseProgress. Every other case hides it.
                if (learnModel.stage != 0)
                    childViewHolder.itemView.findViewById<ProgressBar>(R.id.courseProgressbar).hide()
                else if ((learnModel.courseType != "scorm") && (learnModel.stage == 0) && !learnModel.isInstructor) {
                    childViewHolder.itemView.findViewById<ProgressBar>(R.id.courseProgressbar).show()
                    childViewHolder.itemView.findViewById<ProgressBar>(R.id.courseProgressbar).progress = learnModel.courseProgress
                } else {
                    childViewHolder.itemView.findViewById<ProgressBar>(R.id.courseProgressbar).hide()
                }
                // This can only be true if isInstructor changed after the first branch check,
                // since instructors normally take that branch. It hides the button again.
                if (this.learnModel!!.isInstructor) {
                    childViewHolder.itemView.findViewById<View>(R.id.viewLayout).hide()
                    childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).hide()
                }
                // Locked rows keep their label but are greyed out, unless the course stage is 1.
                if ((model!!.isStepDisable || learnModel.isStepCourseDisable) && learnModel.stage != 1) {
                    childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).setTextColor(ContextCompat.getColor(context,R.color.grey_about))
                }

        }

        // The tag check comes first, so the instructor's "view detail" button always opens course
        // detail. Instructor-led deliveries open detail with the extra flag. For the rest, a
        // locked step blocks unless stage is 1, and an open step blocks only a locked course that
        // is not at stage 1. A blocked click shows the dialog instead of calling the listener.
        childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).setOnClickListener {
            val curriculumStepsModel=findStepForCourse(learnModel)
            if (it.tag!=null && it.tag==context.getString(R.string.str_view_detail)){
                KUtility.openCourseDetail(course!!,context,true)
            }else if(course!!.deliveryMode == "lms_instructor_led_training"){
                KUtility.openCourseDetail(course!!,context,true,true)
            }else {
                val message = if (curriculumStepsModel!!.isStepDisable) {
                    if (learnModel.stage == 1) {
                        onCurricullumCourseListener!!.onCurricullumCourseClicked(learnModel)
                        return@setOnClickListener
                    }
                    // The lowercased step label fills both placeholders of the message.
                    context.getString(R.string.str_mandatory_step_started).format(
                        ConfigurationCache.lmsStepLabel.lowercase(Locale.getDefault()),
                        ConfigurationCache.lmsStepLabel.lowercase(Locale.getDefault()))
                } else {
                    if (!learnModel.isStepCourseDisable || learnModel.stage == 1) {
                        onCurricullumCourseListener!!.onCurricullumCourseClicked(learnModel)
                        return@setOnClickListener
                    }
                    context.getString(R.string.str_mandatory_course_taken).format(
                        ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault()),
                        ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault()))
                }

                showCourseNotCompleteDialog(message)
            }
        }

        // Only curriculum, self-paced or instructor-led is chosen here. The colour strings from
        // ConfigurationCache go through Color.parseColor, which throws IllegalArgumentException on
        // a malformed value.
        if (!learnModel.isCurriculum) {
            if (learnModel.deliveryMode != null && (learnModel.deliveryMode == "lms_online_learning")) {
                childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning).text =ConfigurationCache.lmsSelfPacedLearningLabel
                childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning).setTextColor(Color.parseColor(ConfigurationCache.lmsSelfPacedLearningLabelColor))
            } else {
                childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning).text = ConfigurationCache.lmsILTLabel
                childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning).setTextColor(
                    Color.parseColor(
                        ConfigurationCache.lmsILTLabelColor))
            }
        } else {
            childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning).text = ConfigurationCache.lmsCurriculumLabel
            childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning).setTextColor(
                Color.parseColor(
                    ConfigurationCache.lmsCurriculumLabelColor))
        }
        childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning).show()
        // "0h 00m" is treated the same as an empty duration, so no zero-length estimate is shown.
        if (learnModel.estimatedDuration.isNotEmpty() && learnModel.estimatedDuration != "0h 00m") {
            childViewHolder.itemView.findViewById<TextView>(R.id.estimatedTimeText).text = learnModel.estimatedDuration
            childViewHolder.itemView.findViewById<TextView>(R.id.estimatedTimeText).show()
        }else{
            childViewHolder.itemView.findViewById<TextView>(R.id.estimatedTimeText).hide()
        }

        if (learnModel.categoryNames.isNotEmpty()) {
            // This strips the brackets from the list's toString. For example, [Sales, HR] becomes
            // "Sales, HR".
            val categories=learnModel.categoryNames.toString().replace("[","").replace("]","")
            childViewHolder.itemView.findViewById<TextView>(R.id.categoryName)?.text =
                    categories
            childViewHolder.itemView.findViewById<TextView>(R.id.categoryName)?.show()
        } else {
            childViewHolder.itemView.findViewById<TextView>(R.id.categoryName)?.hide()
        }
    }


    @SuppressLint("SetTextI18n")
    override fun onBindParentViewHolder(parentViewHolder: SectionViewHolder?, position: Int, parentListItem: ParentListItem?) {
        val s = parentListItem as CurriculumStepsModel
        var index: Int? = null
        for(element in dataList){
            if (element.stepId==s.stepId){
                index = dataList.indexOf(element)
                break
            }
        }
        parentViewHolder!!.itemView.findViewById<TextView>(R.id.sectionLabel).text =
                    "${index!!.plus(1)}. ${s.stepName}"

        parentViewHolder.itemView.findViewById<TextView>(R.id.sectionDescription).text = s.stepDesc
        if (s.isStepComplete)parentViewHolder.itemView.findViewById<TextAwesome>(R.id.stepCompletedIcon).show() else parentViewHolder.itemView.findViewById<TextAwesome>(
            R.id.stepCompletedIcon).hide()
        // A non-zero takeCourseCount adds a "take any N" phrase. Otherwise, a sequential step adds
        // a parenthesised in-sequence note, and a non-sequential step adds an empty suffix. The
        // result is passed through KUtility.fromHtml.
        val courseText =if (s.takeCourseCount!=0) {
            KUtility.fromHtml(
                String.format(context.getString(R.string.str_courses_take_any_no),
                    ConfigurationCache.lmsCourseLabelPlural,
                     String.format(context.getString(R.string.str_take_any),
                                 s.takeCourseCount.toString()
                        ))
            )
        }else{
            if (!s.isSequential) {
                KUtility.fromHtml(String.format(context.getString(R.string.str_courses_take_any_no),
                    ConfigurationCache.lmsCourseLabelPlural,
                    ""))
            }else{
                KUtility.fromHtml(String.format(context.getString(R.string.str_courses_take_any_no),
                    ConfigurationCache.lmsCourseLabelPlural,
                     "("+String.format(context.getString(R.string.str_complete_steps_in_sequence),
                        ConfigurationCache.lmsCourseLabelPlural)+")"))
            }
        }
        parentViewHolder.itemView.findViewById<TextView>(R.id.courseLabel).text = courseText


        val itemView = parentViewHolder.itemView
        val textView = parentViewHolder.itemView.findViewById<TextView>(R.id.sectionDescription)
        // A global-layout listener is registered on the description's tree observer. It receives
        // both the description and the whole row.
        val vto = textView.viewTreeObserver
        vto.addOnGlobalLayoutListener(ShowMoreVisibilityListener(textView, itemView))

        // The current button text doubles as the expanded or collapsed state. If the string
        // resources change, this comparison must still match show_more_arrow.
        parentViewHolder.itemView.findViewById<TextView>(R.id.showMore).setOnClickListener {
            if(parentViewHolder.itemView.findViewById<TextView>(R.id.showMore).text==context.getString(R.string.show_more_arrow)){
                parentViewHolder.itemView.findViewById<TextView>(R.id.sectionDescription).maxLines =Integer.MAX_VALUE
                parentViewHolder.itemView.findViewById<TextView>(R.id.showMore).text=context.getString(R.string.show_less_arrow)
            }else{
                parentViewHolder.itemView.findViewById<TextView>(R.id.sectionDescription).maxLines = MAX_LINES
                parentViewHolder.itemView.findViewById<TextView>(R.id.showMore).text=context.getString(R.string.show_more_arrow)
            }
        }
        parentViewHolder.itemView.setOnClickListener(null) //disable item click


    }

    /**
     * This inflates curriculum_header without attaching it, because RecyclerView attaches the row
     * itself.
     */
    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup?): SectionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.curriculum_header, parentViewGroup, false)
        return SectionViewHolder(view)
    }

    /**
     * Child rows use curriculum_child, the layout whose ids onBindChildViewHolder looks up.
     */
    override fun onCreateChildViewHolder(childViewGroup: ViewGroup?): LearningViewHolder {
        val childView = LayoutInflater.from(context).inflate(R.layout.curriculum_child, childViewGroup, false)
        return LearningViewHolder(childView)
    }
    /**
     * Headers are disabled in init, so no header holder is needed.
     */
    override fun onCreateHeaderHolder(viewGroup: ViewGroup?): RecyclerView.ViewHolder? {
        return null
    }

    /**
     * Footers are disabled in init, so no footer holder is needed.
     */
    override fun onCreateFooterHolder(viewGroup: ViewGroup?): RecyclerView.ViewHolder? {
        return null
    }

    /**
     * This returns the first step whose courses contain an equal LearnModel. indexOf followed by
     * get returns that same step. It returns null when none match, and both callers force-unwrap
     * the result.
     */
    private fun findStepForCourse(learnModel: LearnModel):CurriculumStepsModel?{
        for (step in dataList) {
            val contains=step.courses.contains(learnModel)
            if (contains){
                val positionData= dataList.indexOf(step)
                return dataList[positionData]
            }
        }
        return null
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
    }


    /**
     * The long-click listener is cleared before the base class handles recycling.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        holder.itemView.setOnLongClickListener(null)
        super.onViewRecycled(holder)
    }

    /**
     * The list is refilled in place, so the base adapter keeps the same list reference, and then
     * the whole list is redrawn. Because clear runs first, passing dataList itself as listData
     * leaves it empty.
     */
    fun setListData(listData: ArrayList<CurriculumStepsModel>) {
        dataList.clear()
        dataList.addAll(listData)
        super.setData(dataList)
        notifyDataSetChanged()
    }



}
