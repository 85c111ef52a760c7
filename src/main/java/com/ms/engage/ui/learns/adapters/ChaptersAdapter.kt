/*
 * Binds ChaptersModel entries to chapters_list_item rows that show a 1-based number, the title and
 * a status icon. ItemViewHolder caches nothing, so onBindViewHolder looks up every child view by
 * id on each bind. A chapter whose progress is "completed" shows the completed icon. Any other
 * chapter shows the status icon, styled from iconProperty. Row taps send the chapter id to the
 * optional ChapterClickListener.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.ChaptersModel
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.TextDrawable

class ChaptersAdapter(var context: Context?, var chapterList: ArrayList<ChaptersModel>, private var chapterClickListener: ChapterClickListener?) : RecyclerView.Adapter<ChaptersAdapter.ItemViewHolder>() {
    override fun getItemCount(): Int {
        return this.chapterList.size
    }

    @SuppressLint("SetTextI18n", "DefaultLocale")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val model: ChaptersModel = this.chapterList[position]
        // Numbering comes from the list position, not from the model, so position 0 shows "1.".
        holder.itemView.findViewById<TextView>(R.id.chapterNo).text = (position + 1).toString() + "."
        holder.itemView.findViewById<TextView>(R.id.chapterName).text = model.title
        if (model.progress == "completed") {
            holder.itemView.findViewById<TextAwesome>(R.id.chapter_completed_icon).show()
            holder.itemView.findViewById<TextAwesome>(R.id.chapter_status_icon).hide()
        } else {
            holder.itemView.findViewById<TextAwesome>(R.id.chapter_completed_icon).hide()
            holder.itemView.findViewById<TextAwesome>(R.id.chapter_status_icon).show()
            // An empty iconProperty sets nothing, so the status icon keeps whatever text and
            // colors the view already had.
            if (model.iconProperty.isNotEmpty()) {
                // iconProperty carries the icon name, text color and background color separated by ':'
                if (model.iconProperty.contains(":")) {
                    try {
                        // For "name:#FFFFFF:#000000" this yields the icon name, the text color and
                        // the background color in that order. Fewer than three parts, or a color
                        // that Color.parseColor rejects, throws. The catch then stops the
                        // remaining steps, so only the steps that already ran stay applied.
                        val strings = model.iconProperty.split(":").toTypedArray()
                        val fontFamily = strings[0]
                        val iconColor = strings[1]
                        val bgColor = strings[2]
                        holder.itemView.findViewById<TextAwesome>(R.id.chapter_status_icon).setBackgroundColor(Color.parseColor(bgColor))
                        holder.itemView.findViewById<TextAwesome>(R.id.chapter_status_icon).setTextColor(Color.parseColor(iconColor))
                        holder.itemView.findViewById<TextAwesome>(R.id.chapter_status_icon).typeface = TextDrawable.getFont(context, fontFamily)
                        holder.itemView.findViewById<TextAwesome>(R.id.chapter_status_icon).text = Utility.getStringResourceByName(context, fontFamily)
                    } catch (e: Exception) {
                    }
                } else {
                    // Without ':' the whole value is the resource name, and the colors and
                    // typeface are left unchanged.
                    holder.itemView.findViewById<TextAwesome>(R.id.chapter_status_icon).text = Utility.getStringResourceByName(context, model.iconProperty)
                }
            }
        }

        holder.itemView.setOnClickListener {
            // The lambda captures the model bound at this position, and nothing is sent when the
            // listener is null.
            chapterClickListener?.chapterClicked(model.id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.chapters_list_item, parent, false))
    }

    class ItemViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView)
}
