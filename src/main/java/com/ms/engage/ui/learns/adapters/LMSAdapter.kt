/*
 * Shows learning sections as groups that stay open, each a header row followed by its course rows.
 * The base adapter starts empty, and init turns off header and footer rows, then loads the
 * sections through setListData. Binding a header shows name and count, and shows view all only
 * when the section has more courses than it carries. Binding a course loads its image with Fresco,
 * and LMSCourseImageListener calls back into updateViewSize to shape it. Taps open course details,
 * and long presses record selectedModel.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder

/**
 * Learning sections (my learning, team learning, goals): each section shows its name and count,
 * then its first courses (LearnSectionModel.getChildItemList); "view all" hands the section to
 * onViewAllCourse. A tapped course opens its details; a long-pressed one is kept as selectedModel
 * for the list's context menu.
 */
class LMSAdapter(data: ArrayList<LearnSectionModel>, var context: Context, private val onViewAllCourse: OnViewAllCourse?) :
    ExpandableRecyclerAdapter<LMSAdapter.SectionViewHolder, LMSAdapter.LearningViewHolder>(ArrayList()) {

    /**
     * The adapter's own copy, which the base adapter is given. Changes to a caller's list show
     * only after another setListData call.
     */
    private val dataList = ArrayList<LearnSectionModel>()
    /**
     * Null until the first long press, then the last long-pressed course; the adapter never clears
     * it.
     */
    var selectedModel: LearnModel? = null

    init {
        // Header and footer rows are off, and the header and footer methods below create and bind
        // nothing.
        isHeader = false
        isFooter = false
        setListData(data)
    }

    inner class SectionViewHolder(itemView: View) : ParentViewHolder(itemView)

    inner class LearningViewHolder(itemView: View) : ChildViewHolder(itemView)

    fun setListData(data: ArrayList<LearnSectionModel>) {
        /**
         * Passing dataList itself skips the copy. Clearing it first would empty the very list
         * addAll reads from.
         */
        if (data !== dataList) {
            dataList.clear()
            dataList.addAll(data)
        }
        /**
         * Every call hands over the whole list and redraws everything.
         */
        super.setData(dataList)
        notifyDataSetChanged()
    }

    /** Gives the course image its own shape once loaded. */
    fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        // A missing image or a height of 0 leaves the view unchanged, which avoids dividing by
        // zero. For example, 400x200 gives ratio 2.0 with FIT_XY, while 80x40 also gives 2.0 but
        // uses CENTER_INSIDE, since both sides must be at least 100.
        if (imageInfo != null && imageInfo.height > 0) {
            draweeView.aspectRatio = imageInfo.width.toFloat() / imageInfo.height
            draweeView.hierarchy.actualImageScaleType =
                if (imageInfo.width >= 100 && imageInfo.height >= 100) ScalingUtils.ScaleType.FIT_XY
                else ScalingUtils.ScaleType.CENTER_INSIDE
        }
    }

    override fun onBindParentViewHolder(parentViewHolder: SectionViewHolder?, position: Int, parentListItem: ParentListItem?) {
        val section = parentListItem as LearnSectionModel
        val itemView = parentViewHolder!!.itemView
        itemView.findViewById<TextView>(R.id.lmsSectionName).text = section.name + " (" + section.count + ")"
        val viewAll = itemView.findViewById<TextView>(R.id.lmsSectionViewAll)
        // For example, count 12 with 5 courses carried shows view all, and count 5 with 5 carried
        // hides it; without a listener it is always hidden.
        if (onViewAllCourse != null && section.count > section.getChildItemList().size) {
            viewAll.visibility = View.VISIBLE
            viewAll.setOnClickListener { onViewAllCourse.onViewAllClick(section) }
        } else {
            viewAll.visibility = View.GONE
        }
        // Sections stay open: a tap on the header does not collapse them.
        itemView.setOnClickListener(null)
    }

    override fun onBindChildViewHolder(childViewHolder: LearningViewHolder?, position: Int, childListItem: Any?) {
        val course = childListItem as LearnModel
        val holder = childViewHolder!!
        holder.itemView.findViewById<TextView>(R.id.lmsCourseName).text = course.name
        val image = holder.itemView.findViewById<SimpleDraweeView>(R.id.image)
        // An empty URL hides the image. Passing the old controller lets Fresco reuse it when the
        // row is recycled.
        if (course.imageUrl.isNotEmpty()) {
            image.visibility = View.VISIBLE
            image.controller = Fresco.newDraweeControllerBuilder()
                .setUri(course.imageUrl)
                .setOldController(image.controller)
                .setControllerListener(LMSCourseImageListener(this, holder))
                .build()
        } else {
            image.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            (context as? BaseActivity)?.isActivityPerformed = true
            KUtility.openCourseDetail(course, context, false, course.deliveryMode == "lms_instructor_led_training")
        }
        holder.itemView.setOnLongClickListener {
            selectedModel = course
            // Returns false so the long press is not consumed and the list's context menu can
            // still open.
            false
        }
    }

    /**
     * Inflated without attaching, since the RecyclerView adds the row itself.
     */
    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup?): SectionViewHolder =
        SectionViewHolder(LayoutInflater.from(context).inflate(R.layout.lms_section_header, parentViewGroup, false))

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup?): LearningViewHolder =
        LearningViewHolder(LayoutInflater.from(context).inflate(R.layout.lms_course_item, childViewGroup, false))

    override fun onCreateHeaderHolder(headerViewGroup: ViewGroup?): RecyclerView.ViewHolder? = null

    override fun onCreateFooterHolder(footerViewGroup: ViewGroup?): RecyclerView.ViewHolder? = null

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {}

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {}
}
