/*
 * Renders chapters as a vertical step list from step_list_item. Each row has a circle image, the
 * chapter title and a ProgressBar linking it to the next step. The circle uses the done or undone
 * drawable, and the title uses the progress color or black, depending on whether progress is
 * "completed". The bar is full for completed steps, empty for unfinished ones and hidden on the
 * last row. Every bind resets the image, the title color and the bar visibility.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.ChaptersModel
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

class ChaptersProgressAdapter(var context: Context, var chapterList: ArrayList<ChaptersModel>) : RecyclerView.Adapter<ChaptersProgressAdapter.ItemViewHolder>() {
    override fun getItemCount(): Int {
        return this.chapterList.size
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Doubles the bar's drawn height on every bind without changing its layout height.
        holder.itemView.findViewById<ProgressBar>(R.id.stepProgress).scaleY = 2f
        val model: ChaptersModel = this.chapterList[position]
        holder.itemView.findViewById<TextView>(R.id.chapterName).text = model.title
        // The first step is always drawn as done with a full bar, whatever its progress value. A
        // one-item list also takes this branch, so its bar stays shown.
        if (position == 0) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.stepImage).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.step_done_circle))
            holder.itemView.findViewById<ProgressBar>(R.id.stepProgress).progress = 100
            holder.itemView.findViewById<TextView>(R.id.chapterName).setTextColor(ContextCompat.getColor(context, R.color.lms_chapter_progress_color))
            holder.itemView.findViewById<ProgressBar>(R.id.stepProgress).show()
        } else if (position == this.chapterList.size - 1) {
            holder.itemView.findViewById<ProgressBar>(R.id.stepProgress).hide()
            if (model.progress == "completed") {
                holder.itemView.findViewById<AppCompatImageView>(R.id.stepImage).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.step_done_circle))
                holder.itemView.findViewById<TextView>(R.id.chapterName).setTextColor(ContextCompat.getColor(context, R.color.lms_chapter_progress_color))
            } else {
                holder.itemView.findViewById<AppCompatImageView>(R.id.stepImage).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.step_undone_circle))
                holder.itemView.findViewById<TextView>(R.id.chapterName).setTextColor(ContextCompat.getColor(context, R.color.black))
            }
        } else if (model.progress == "completed") {
            holder.itemView.findViewById<TextView>(R.id.chapterName).setTextColor(ContextCompat.getColor(context, R.color.lms_chapter_progress_color))
            holder.itemView.findViewById<AppCompatImageView>(R.id.stepImage).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.step_done_circle))
            holder.itemView.findViewById<ProgressBar>(R.id.stepProgress).progress = 100
            holder.itemView.findViewById<ProgressBar>(R.id.stepProgress).show()
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.stepImage).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.step_undone_circle))
            holder.itemView.findViewById<TextView>(R.id.chapterName).setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.itemView.findViewById<ProgressBar>(R.id.stepProgress).progress = 0
            holder.itemView.findViewById<ProgressBar>(R.id.stepProgress).show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // viewType is not used here, so every row inflates the same layout.
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.step_list_item, parent, false))
    }

    class ItemViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView)
}
