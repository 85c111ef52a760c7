/*
 * Feeds a RecyclerView with learning-course cards built from LearnModel items. When isFooter is
 * set, a footer row follows the cards, and each time that footer attaches to the window it asks an
 * OnLoadMoreListener for more data. Two lists are kept: datalist is what is displayed and may be a
 * filtered subset, while dataListOriginal holds the full set and is filled only by the init block
 * and setListData. A lazily created Filter copies dataListOriginal under its lock, matches names
 * off the UI thread and then swaps datalist in publishResults. Binding shows or hides many card
 * views based on the item's fields, sectionKey and fromCategory.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.model.LearnUserModel
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.isShowing
import com.ms.engage.utils.show
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale

/**
 * sectionKey picks the card variant, where "enrolled_sessions" swaps the status row for session
 * details. moreListener is only copied into loadMoreListener by the init block.
 */
class CourseCatalogAdapter(
    var sectionKey: String,
    var datalist: ArrayList<LearnModel>,
    var context: Context,
    moreListener: OnLoadMoreListener?,
    val activity: LMSActivity?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigned once in init. onViewAttachedToWindow calls it every time a FooterHolder attaches,
     * so scrolling the footer back into view asks for more again.
     */
    private var loadMoreListener: OnLoadMoreListener? = null
    /**
     * Full, unfiltered list. The filter copies it and setListData rewrites it in place, both
     * inside synchronized on this object. Replacing the object itself would leave the two locks
     * guarding different lists.
     */
    var dataListOriginal: ArrayList<LearnModel>
    /**
     * When true, binding hides the progress, mandatory, elective, due, past-due, assigned,
     * completed and category views, and skips the section-specific layout.
     */
    var fromCategory = false

    /**
     * Decides whether getItemCount adds one footer position. publishResults clears it when a
     * search finds nothing, and nothing in this class sets it back to true.
     */
    var isFooter = true
    var isShareFragment = false


    /**
     * Built on the first read of filter and reused afterwards, so the filter's oldConstraint and
     * count persist between searches.
     */
    private var mFilter: CourseCatalogFilter? = null
    val filter: Filter?
        get() {
            if (mFilter == null) {
                mFilter = CourseCatalogFilter()
            }
            return mFilter
        }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread. Only
     * the UI-thread step touches datalist and notifies the adapter.
     */
    inner class CourseCatalogFilter : Filter() {
        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val val1 = constraint.toString()
            val filterString = val1.lowercase(Locale.getDefault())
            val results = FilterResults()
            // Copies the full list while holding its lock, so a setListData call on the UI thread
            // cannot clear it mid-scan. The loop below then works on a private snapshot.
            val dataListOriginal = synchronized(this@CourseCatalogAdapter.dataListOriginal) { ArrayList(this@CourseCatalogAdapter.dataListOriginal) }

            // New list so the results hold no reference to the original ArrayList
            val ilist: MutableList<LearnModel?> = ArrayList()
            var count: String
            // Trims characters at or below a space from both ends by hand: i walks right past
            // leading blanks, then l1 walks left past trailing ones. For example, "  ab " ends
            // with st = 2 and l = 3, giving "ab". An all-blank "   " ends with st = 3 and l = 2,
            // giving an empty string.
            var st = 0
            var l = filterString.length
            run {
                var i = st
                var l1 = l - 1
                var check = false
                while (i <= l1) {
                    val isSpace = filterString[if (!check) i else l1] <= ' '
                    if (!check) {
                        if (!isSpace) check = true else i++
                    } else {
                        if (!isSpace) break
                        l1--
                    }
                }
                l = l1
                st = i
            }
            // The trimmed text is used only to decide whether any search text was given. It does
            // not take part in the matching.
            count = filterString.subSequence(st, l + 1).toString()

            // A blank constraint restores every item. Otherwise only items whose lowercased name
            // contains the text are kept, in their original order.
            if (!TextUtils.isEmpty(count)) {
                var count1 = 0
                if (!dataListOriginal.isEmpty()) {
                    for (i in dataListOriginal.indices) {
                        val itemName = dataListOriginal[i]
                        val actualString =
                            itemName.name.lowercase(Locale.getDefault())
                                .lowercase(Locale.getDefault())
                        // Substring test against filterString, which is the constraint lowercased
                        // as typed. For example, "math" matches "Applied Mathematics".
                        if (actualString.contains(filterString)) {
                            count1++
                            ilist.add(itemName)
                        }
                    }
                }
                // results.values is always a fresh ArrayList. count1 equals its size, and
                // publishResults uses it to detect an empty result.
                results.values = ilist
                results.count = count1
            } else {
                // With no search text the snapshot is copied whole, so later edits to
                // dataListOriginal do not change what is displayed.
                ilist.addAll(dataListOriginal)
                results.values = ilist
                results.count = dataListOriginal.size
            }

            return results
        }

        /**
         * Both fields are written only in publishResults. They hold the last constraint and the
         * last result size.
         */
        var oldConstraint: CharSequence? = ""
        var count = 0
        /**
         * Replaces datalist with the filter's own list and redraws. If results.values is null,
         * datalist is left alone but the adapter is still notified.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                // The cast holds because performFiltering stores an ArrayList in both of its
                // branches.
                datalist = results.values as ArrayList<LearnModel>
                count = results.count
                // An empty result drops the footer row. No footer then attaches, so onLoadMore is
                // not called for a search with no matches.
                if (count == 0) {
                    isFooter = false
                }
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CourseCatalogViewHolder) {
            val itemData: LearnModel = datalist[position]

            holder.itemView.findViewById<TextView>(R.id.learnLabel)
                ?.text = itemData.name

            // A non-empty imageUrl loads through Fresco and hides the text placeholder. Otherwise
            // the placeholder TextView is styled as an icon and the image view is hidden.
            if (!itemData.imageUrl.isEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.placeHolder).hide()
                holder.itemView.findViewById<SimpleDraweeView>(R.id.image)
                    .show()

                // Load failures are only printed. Once the final image arrives, updateViewSize
                // resizes the drawee to the image's proportions.
                val mImageLoadlistener = object : BaseControllerListener<ImageInfo>() {
                    override fun onFailure(id: String?, throwable: Throwable?) {
                        throwable?.printStackTrace()
                    }

                    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                        updateViewSize(
                            holder.itemView.findViewById(R.id.image),
                            imageInfo
                        )
                    }
                }
                val controller: AbstractDraweeController<*, *>? = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(
                        ImageRequest.fromUri(
                            Uri.parse(
                                "res://" + context.packageName + "/" + R.drawable.placeholder_1
                            )
                        )!!
                    )
                    .setImageRequest(ImageRequest.fromUri(itemData.imageUrl))
                    .setOldController(holder.itemView.findViewById<SimpleDraweeView>(R.id.image).controller)
                    .setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true)
                    .setControllerListener(mImageLoadlistener)
                    .build()

                if (controller != null) {
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.image).controller =
                        controller
                }
            } else {
                // iconProperty is read as "textColor:bgColor:fontName", and the font name is also
                // looked up as a string resource to supply the glyph. For example,
                // "#FFFFFF:#336699:fa_book" gives white text on #336699. Fewer than three parts,
                // or a colour Color.parseColor rejects, throws, and the catch below lets binding
                // continue.
                try {
                    if (itemData.iconProperty.isNotEmpty()) {
                        val icon_data = itemData.iconProperty.split(":").toTypedArray()
                        val textColor: String = icon_data[0]
                        val bgColor: String = icon_data[1]
                        val fontName: String = icon_data[2]
                        holder.itemView.findViewById<TextView>(R.id.placeHolder)
                            .setBackgroundColor(Color.parseColor(bgColor))
                        holder.itemView.findViewById<TextView>(R.id.placeHolder)
                            .setTextColor(Color.parseColor(textColor))
                        holder.itemView.findViewById<TextView>(R.id.placeHolder)
                            .setTypeface(TextDrawable.getFont(context, fontName))
                        holder.itemView.findViewById<TextView>(R.id.placeHolder)
                            .setText(Utility.getStringResourceByName(context, fontName))
                    } else {
                        // Without icon data, the placeholder falls back to the default course
                        // colour, white text and the image glyph string.
                        holder.itemView.findViewById<TextView>(R.id.placeHolder)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.course_bg_default
                                )
                            )
                        holder.itemView.findViewById<TextView>(R.id.placeHolder)
                            .setTextColor(ContextCompat.getColor(context, R.color.white))
                        holder.itemView.findViewById<TextView>(R.id.placeHolder)
                            .setText(context.getString(R.string.far_fa_image))
                    }
                } catch (e: Exception) {
                    // Malformed icon data is ignored
                }
                holder.itemView.findViewById<SimpleDraweeView>(R.id.image)
                    .hide()
                holder.itemView.findViewById<TextView>(R.id.placeHolder)
                    .show()
            }

            // Category-context cards carry no enrolment status, so every status and category view
            // is hidden. The session-layout switch in the else branch is skipped as well.
            if (fromCategory) {

                holder.itemView.findViewById<RelativeLayout>(R.id.rlProgressBarResume)
                    .hide()
                holder.itemView.findViewById<TextView>(R.id.mandatoryLabel)
                    .hide()
                holder.itemView.findViewById<TextView>(R.id.electiveLabel)
                    .hide()
                holder.itemView.findViewById<TextView>(R.id.dueDays)
                    .hide()
                holder.itemView.findViewById<TextView>(R.id.pastDue)
                    .hide()
                holder.itemView.findViewById<TextView>(R.id.assignedOn)
                    .hide()
                holder.itemView.findViewById<TextView>(R.id.completedOn)
                    .hide()
                holder.itemView.findViewById<TextView>(R.id.categoryName)
                    .hide()
            } else {
                // Wrapped in run so return@run can leave early and keep the past-due label
                // visible, skipping the hide at the end of this block.
                run {
                    if (itemData.categoryNames.isNotEmpty()) {
                        val categoryMap: ArrayList<LearnUserModel>
                        val category: String
                        // With several categories only the first is named, followed by the
                        // remaining count. For example, three categories show the first name plus
                        // str_count_more formatted with "2".
                        if (itemData.categoryNames.size > 1) {
                            categoryMap = ArrayList(
                                itemData.categoryNames.subList(
                                    0,
                                    1
                                )
                            )
                            category = joinCategoryNames(categoryMap)
                            val view1 =
                                holder.itemView.findViewById<TextView>(R.id.categoryName)
                            view1?.run {
                                text = category + String.format(
                                    this@CourseCatalogAdapter.context.getString(R.string.str_count_more),
                                    (itemData.categoryNames.size - 1).toString()
                                )
                            }
                        } else {
                            categoryMap = itemData.categoryNames
                            category = joinCategoryNames(categoryMap)
                            val view =
                                holder.itemView.findViewById<TextView>(R.id.categoryName)
                            view?.run {
                                text = category
                            }
                        }
                        holder.itemView.findViewById<TextView>(R.id.categoryName)?.run {
                            show()
                        }
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.categoryName)?.run {
                            hide()
                        }
                    }

                    // The mandatory and elective labels are independent, so an item may show both,
                    // either or neither.
                    if (!itemData!!.isMandatory) {
                        holder.itemView.findViewById<TextView>(R.id.mandatoryLabel)
                            .hide()
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.mandatoryLabel)
                            .show()
                    }

                    if (!itemData!!.isElective) {
                        holder.itemView.findViewById<TextView>(R.id.electiveLabel)
                            .hide()
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.electiveLabel)
                            .show()
                    }

                    // A due-in text takes priority. The past-due date is considered only when
                    // dueIn is empty.
                    if (itemData!!.dueIn.isNotEmpty()) {
                        holder.itemView.findViewById<TextView>(R.id.dueDays).text =
                            itemData.dueIn
                        holder.itemView.findViewById<TextView>(R.id.dueDays).show()
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.dueDays).hide()
                        // pastDueDate is parsed as a Long timestamp and formatted for the user by
                        // TimeUtility.
                        if (itemData!!.pastDueDate.isNotEmpty()) {
                            holder.itemView.findViewById<TextView>(R.id.pastDue).text =
                                String.format(
                                    context.getString(R.string.str_past_due_date),
                                    TimeUtility.formatTimeOfByUserDate(
                                        itemData.pastDueDate.toLong()
                                    )
                                )
                            holder.itemView.findViewById<TextView>(R.id.pastDue)
                                .show()
                            // Leaves the run block so the pastDue.hide() below does not undo the
                            // show() just done.
                            return@run
                        }
                    }
                    // Reached when dueIn is set or when neither due value exists. In both cases no
                    // past-due label belongs on the card.
                    holder.itemView.findViewById<TextView>(R.id.pastDue)
                        .hide()
                }

                // The assigned date is shown only when stage is not 1 and a timestamp is present.
                if (itemData.stage != 1 && itemData!!.assignedOn.isNotEmpty()) {
                    holder.itemView.findViewById<TextView>(R.id.assignedOn).text =
                        String.format(
                            context.getString(R.string.str_assigned_on_date),
                            TimeUtility.formatTimeOfByUserDate(
                                itemData.assignedOn.toLong()
                            )
                        )
                    holder.itemView.findViewById<TextView>(R.id.assignedOn).show()
                } else {
                    holder.itemView.findViewById<TextView>(R.id.assignedOn).hide()
                }

                // Runs after the due block, so a completion date wins: it hides both dueDays and
                // pastDue even if they were shown above.
                if (itemData.completedOn.isNotEmpty()) {
                    holder.itemView.findViewById<TextView>(R.id.completedOn).text =
                        String.format(
                            context.getString(R.string.str_completed_on_date),
                            TimeUtility.formatTimeOfByUserDate(
                                itemData.completedOn.toLong()
                            )
                        )
                    holder.itemView.findViewById<TextView>(R.id.completedOn).show()
                    holder.itemView.findViewById<TextView>(R.id.dueDays).hide()
                    holder.itemView.findViewById<TextView>(R.id.pastDue).hide()
                } else {
                    holder.itemView.findViewById<TextView>(R.id.completedOn).hide()
                }

                // Progress is shown only for a non-curriculum, non-"scorm" course at stage 0 where
                // the user is not the instructor. For example, a stage-0 video course at 40 shows
                // the bar at 40.
                if (itemData.isCurriculum) {
                    holder.itemView.findViewById<RelativeLayout>(R.id.rlProgressBarResume).hide()
                } else if (itemData?.courseType != "scorm" && itemData?.stage == 0 && !itemData.isInstructor) {
                    holder.itemView.findViewById<RelativeLayout>(R.id.rlProgressBarResume)
                        .show()
                    holder.itemView.findViewById<ProgressBar>(R.id.courseProgressbar).progress =
                        itemData?.courseProgress!!
                } else {
                    holder.itemView.findViewById<RelativeLayout>(R.id.rlProgressBarResume)
                        .hide()
                }

                // Comes after the progress-bar decision, so enrolled sessions always hide the bar
                // whatever the block above chose.
                if (sectionKey == "enrolled_sessions") {
                    holder.itemView.findViewById<RelativeLayout>(R.id.rlProgressBarResume)
                        .hide()
                    holder.itemView.findViewById<LinearLayout>(R.id.statusLayout)
                        .hide()
                    holder.itemView.findViewById<TextView>(R.id.sessionTitle)
                        .show()
                    holder.itemView.findViewById<LinearLayout>(R.id.enrolledSessionLayout)
                        .show()
                    holder.itemView.findViewById<TextView>(R.id.sessionTitle).text =
                        String.format(
                            context.getString(R.string.str_enrolled_session_title),
                            ConfigurationCache.lmsSessionLabelSingular,
                            itemData.iltSessionModel.iltSessionTitle
                        )
                    // Start and end timestamps are each formatted and joined with " - " into one
                    // range inside str_session_date.
                    holder.itemView.findViewById<TextView>(R.id.sessionDate).text =
                        String.format(
                            context.getString(R.string.str_session_date),
                            TimeUtility.formatTimeOfByUserDate(itemData.iltSessionModel.iltStartDate.toLong()) + " - " + TimeUtility.formatTimeOfByUserDate(
                                itemData.iltSessionModel.iltEndDate.toLong()
                            )
                        )

                    holder.itemView.findViewById<TextView>(R.id.sessionLocation).text =
                        String.format(
                            context.getString(R.string.str_location),
                            itemData.iltSessionModel.iltSessionLocation
                        )
                    // The lowercased type code maps "c" to classroom and "w" to webinar. Any other
                    // value, including empty, shows both joined by a comma.
                    val iltSessionType: String =
                        itemData.iltSessionModel.iltSessionType.lowercase(Locale.getDefault())

                    val sessionType: String = when (iltSessionType) {
                        "c" -> context.getString(R.string.str_session_classroom)
                        "w" -> context.getString(R.string.str_session_webinar)
                        else -> context.getString(R.string.str_session_classroom) + "," +
                                context.getString(R.string.str_session_webinar)
                    }
                    holder.itemView.findViewById<TextView>(R.id.sessionType).text =
                        String.format(
                            context.getString(R.string.str_session_type),
                            ConfigurationCache.lmsSessionLabelSingular,
                            sessionType
                        )
                } else {
                    // Other sections show the normal status row and hide the session views, which
                    // a recycled enrolled-session holder may have left visible.
                    holder.itemView.findViewById<LinearLayout>(R.id.statusLayout)
                        .show()
                    holder.itemView.findViewById<TextView>(R.id.sessionTitle)
                        .hide()
                    holder.itemView.findViewById<LinearLayout>(R.id.enrolledSessionLayout)
                        .hide()
                }
            }
            // The delivery label is always shown. Curriculum takes precedence over instructor-led,
            // and self-paced is the fallback. Each label's text and colour string come from
            // ConfigurationCache.
            holder.itemView.findViewById<TextView>(R.id.selfLearning)
                .show()
            if (itemData.isCurriculum) {
                holder.itemView.findViewById<TextView>(R.id.selfLearning)
                    .text = ConfigurationCache.lmsCurriculumLabel
                holder.itemView.findViewById<TextView>(R.id.selfLearning).setTextColor(
                    Color.parseColor(
                        ConfigurationCache.lmsCurriculumLabelColor
                    )
                )
            } else if (itemData.deliveryMode.isNotEmpty() && itemData.deliveryMode == "lms_instructor_led_training") {
                holder.itemView.findViewById<TextView>(R.id.selfLearning).text =
                    ConfigurationCache.lmsILTLabel
                holder.itemView.findViewById<TextView>(R.id.selfLearning)
                    .setTextColor(Color.parseColor(ConfigurationCache.lmsILTLabelColor))
            } else {
                holder.itemView.findViewById<TextView>(R.id.selfLearning)
                    .text = ConfigurationCache.lmsSelfPacedLearningLabel
                holder.itemView.findViewById<TextView>(R.id.selfLearning).setTextColor(
                    Color.parseColor(
                        ConfigurationCache.lmsSelfPacedLearningLabelColor
                    )
                )
            }

            // The duration row is hidden when the value is empty or exactly "0h 00m". The
            // divider's visibility follows the delivery label's visibility.
            if (itemData?.estimatedDuration!!.isNotEmpty() && !itemData?.estimatedDuration.equals("0h 00m")) {
                holder.itemView.findViewById<TextView>(R.id.estimatedTimeText).text =
                    itemData?.estimatedDuration
                holder.itemView.findViewById<LinearLayout>(R.id.llEstimatedTime).show()
                if (holder.itemView.findViewById<TextView>(R.id.selfLearning).isShowing()) {
                    holder.itemView.findViewById<View>(R.id.estimatedVertical).show()
                } else {
                    holder.itemView.findViewById<View>(R.id.estimatedVertical).hide()
                }
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.llEstimatedTime).hide()
            }

            // credits is either a plain value or a "first::rest" pair where only the first part is
            // shown. For example, "3::1" shows 3, "::2" shows nothing, and "0" shows nothing.
            var isCreditsAdded = false
            if (itemData?.credits!!.isNotEmpty() && !itemData?.credits.equals("0") && itemData?.credits!!
                    .contains("::")
            ) {
                val credits = itemData?.credits!!.split("::").toTypedArray()
                val isOptionalCredits = credits[0]
                if (isOptionalCredits.isEmpty()) {
                    isCreditsAdded = false
                } else {
                    isCreditsAdded = true
                    holder.itemView.findViewById<TextView>(R.id.creditsLabel).text =
                        String.format(
                            context.getString(R.string.str_credits_count),
                            isOptionalCredits
                        )
                }
            } else if (itemData?.credits!!.isNotEmpty() && !itemData?.credits.equals("0")) {
                // A plain non-zero value without "::" is shown as-is through str_credits_count.
                isCreditsAdded = true
                holder.itemView.findViewById<TextView>(R.id.creditsLabel).text =
                    String.format(
                        context.getString(R.string.str_credits_count),
                        itemData?.credits
                    )
            } else {
                isCreditsAdded = false
            }

            if (isCreditsAdded) {
                holder.itemView.findViewById<TextView>(R.id.creditsLabel).show()
            } else {
                holder.itemView.findViewById<TextView>(R.id.creditsLabel).hide()
            }

            // Opening details gets the bound item captured here. The listener is replaced on every
            // bind, so a recycled row opens its current item.
            holder.itemView.setOnClickListener {
                KUtility.openCourseDetail(itemData, context)
            }
        }
    }

    /**
     * Relies on the list's toString and strips every square bracket. For example, a list printing
     * as [Sales, HR] yields "Sales, HR". The output depends on each element's toString, and
     * brackets inside names are lost too.
     */
    private fun joinCategoryNames(list: ArrayList<LearnUserModel>): String {
        val category: String = list.toString().replace("[", "").replace("]", "")
        return category
    }

    /**
     * Adds one position for the footer when isFooter is set. For example, 10 items give a count of
     * 11.
     */
    override fun getItemCount(): Int {
        return if (isFooter) datalist.size + 1 else datalist.size
    }

    /**
     * With 10 items, positions 0 to 9 are cards and position 10 is the footer. Any position at or
     * past datalist.size is treated as the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < datalist.size) VIEW_ITEM else FOOTER_ITEM
    }

    /**
     * Builds a course card for VIEW_ITEM and a footer for any other type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        viewHolder = if (viewType == VIEW_ITEM) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.learn_lms_child, parent, false)
            CourseCatalogViewHolder(view)
        } else {
            val view: View =
                LayoutInflater.from(context).inflate(
                    R.layout.old_feeds_footer_layout,
                    parent, false
                )
            FooterHolder(view)
        }
        return viewHolder}

    
    /**
     * This is the paging trigger. Attaching the footer, not binding it, calls onLoadMore, so it
     * fires again each time the footer scrolls back into view.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            if (loadMoreListener != null) {
                loadMoreListener!!.onLoadMore()
            }
        }
    }

    /**
     * The footer text is built once per holder from fetch_more and the plural course label, with
     * themed text and progress-bar colours.
     */
    @SuppressLint("SetTextI18n")
    inner class FooterHolder(it: View) : RecyclerView.ViewHolder(it) {
        init {
            it.run {
                findViewById<TextView>(R.id.old_feeds_id).text =
                    this@CourseCatalogAdapter.context.getString(R.string.fetch_more) +
                            " " + ConfigurationCache.lmsCourseLabelPlural
                MAThemeUtil.setThemColorTextSelector(findViewById(R.id.old_feeds_id))
                MAThemeUtil.setProgressBarColor(
                    (findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar))
                )
            }
        }
    }

    inner class CourseCatalogViewHolder(itemView: View) :
        RecyclerView.ViewHolder(
            itemView
        )

    /**
     * datalist takes the caller's list reference itself, while dataListOriginal gets a copy of its
     * contents under the same lock the filter uses. Any active filter result is dropped, and all
     * items show again.
     */
    fun setListData(listData: ArrayList<LearnModel>) {
        datalist = listData
        synchronized(dataListOriginal) {
            dataListOriginal.clear()
            dataListOriginal.addAll(datalist)
        }
        notifyDataSetChanged()
    }

    /**
     * Sets the drawee's aspect ratio to width over height, so 400×200 gives 2.0. Images at least
     * 100 px on both sides use FIT_XY. Smaller ones, such as 80×300, use CENTER_INSIDE.
     */
    internal fun updateViewSize(drawView: SimpleDraweeView, imageInfo: ImageInfo?) {
        imageInfo?.let {
            //To change aspectRatio for the current image
            drawView.aspectRatio =
                imageInfo.width.toFloat() / imageInfo.height

            //To change actual scaleType for the current image depending on bitmap size
            if (imageInfo.width >= 100 && imageInfo.height >= 100) {
                drawView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
            } else {
                drawView.hierarchy.actualImageScaleType =
                    ScalingUtils.ScaleType.CENTER_INSIDE
            }
        }
    }

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }

    /**
     * Runs after the property initializers, so dataListOriginal starts as a copy of the
     * constructor's list and not as the same object. Later filtering therefore never changes the
     * full list.
     */
    init {
        dataListOriginal = ArrayList()
        dataListOriginal.clear()
        dataListOriginal.addAll(datalist)
        loadMoreListener = moreListener
    }
}
