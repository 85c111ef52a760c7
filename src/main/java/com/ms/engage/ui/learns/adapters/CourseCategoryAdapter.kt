/*
 * Shows course categories as a list in which some entries are section headings and the rest are
 * tappable category rows. onBindViewHolder picks the row form from the model's id and fills in
 * either the heading text or the icon and name. The icon is loaded from the model's image URL with
 * Fresco when there is one; otherwise a text drawable is built from the model's icon property or
 * from fixed theme colors. Taps on category rows go to the listener given to the constructor.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.text.setLowResImage
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.R
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextDrawable

class CourseCategoryAdapter(
    var context: Context,
    var listData: ArrayList<CourseCategoryModel>,
    var onCourseCategoryListener: OnCourseCategoryListener
) : RecyclerView.Adapter<CourseCategoryAdapter.ViewHolder>() {

    /**
     * Starts as 50 dp and is turned into pixels once in init; the icon drawables use it as their
     * size and half of it as the value passed next to the text.
     */
    var DP_50 = 50

    init {
        DP_50 = UiUtility.dpToPx(context, DP_50)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Rows whose model id is "-2" show only the section label and get no click listener; every
     * other row shows the item container and hides the label.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val courseCategoryModel = listData[position]
        if (courseCategoryModel.id == "-2") {
            holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).hide()
            holder.itemView.findViewById<TextView>(R.id.sectionLabel).show()
            holder.itemView.findViewById<TextView>(R.id.sectionLabel).text = courseCategoryModel.name
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).show()
            holder.itemView.findViewById<TextView>(R.id.sectionLabel).hide()
            if (!courseCategoryModel.img.isEmpty() && courseCategoryModel.img.length > 0) {
                // The low-res placeholder is set on the builder first. Passing the view's old
                // controller lets Fresco reuse it, and setRetainImageOnFailure keeps the last
                // image if the new request fails.
                val controller = Fresco.newDraweeControllerBuilder()
                    .let {
                        context.setLowResImage(R.drawable.placeholder_1, it) as PipelineDraweeControllerBuilder
                    }
                    .setImageRequest(ImageRequest.fromUri(courseCategoryModel.img))
                    .setOldController(holder.itemView.findViewById<SimpleDraweeView>(R.id.categoryIcon).controller)
                    .setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true)
                    .build()
                if (controller != null) {
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.categoryIcon).controller = controller
                }
            } else {
                try {
                    if (!courseCategoryModel.iconProperty.isEmpty() && courseCategoryModel.iconProperty.length > 0) {
                        // iconProperty is "iconColor:backgroundColor:iconText"
                        var iconProperty = courseCategoryModel.iconProperty.split(":")
                        // For example, "#FFFFFF:#3366CC:X" gives parts [#FFFFFF, #3366CC, X], so X
                        // is drawn with icon color #FFFFFF on background #3366CC. If there are
                        // fewer than three parts, or a color cannot be parsed, the call throws and
                        // the catch below takes it.
                        holder.itemView.findViewById<SimpleDraweeView>(R.id.categoryIcon).hierarchy.setPlaceholderImage(TextDrawable.createDrawable(context, iconProperty[2], DP_50 / 2.0, Color.parseColor(iconProperty[1]), DP_50, Color.parseColor(iconProperty[0])))
                    } else {
                        // With no icon property, the course_category_bg and course_category_icon
                        // colors and the shape from Utility.getPhotoShape are used instead.
                        holder.itemView.findViewById<SimpleDraweeView>(R.id.categoryIcon).hierarchy.setPlaceholderImage(TextDrawable.createDrawable(context, R.string.far_fa_list_alt.toString(), DP_50 / 2.toDouble(),
                            ContextCompat.getColor(context, R.color.course_category_bg), DP_50, ContextCompat.getColor(context, R.color.course_category_icon), Utility.getPhotoShape(context), true))
                    }
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.categoryIcon).setImageURI("")
                } catch (e: Exception) {
                    // a malformed icon property leaves the icon as it is
                }
            }
            holder.itemView.findViewById<TextView>(R.id.categoryName).text = courseCategoryModel.name
            holder.itemView.setOnClickListener {
                onCourseCategoryListener.onItemViewClick(courseCategoryModel)
            }
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * Each position gets its own view type, so a holder is only recycled back into the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.course_category_list_item, parent, false))
    }

}
