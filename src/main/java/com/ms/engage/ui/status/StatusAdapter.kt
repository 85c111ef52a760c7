/*
 * Binds custom statuses to one shared row layout. Header entries show only the header section.
 * Other entries show the emoji, the name, a do-not-disturb and clear-after label, and a delete
 * button unless they are suggestions. Row taps and deletions go to the StatusActionListener, and a
 * deletion first removes the entry from dataList. Only one view type is used, so every bind must
 * set each section's visibility itself.
 */
package com.ms.engage.ui.status

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.ClearAfter
import com.ms.engage.model.CustomStatusHeaderModel
import com.ms.engage.model.CustomStatusModel
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.vanniktech.emoji.EmojiTextView

class StatusAdapter(
    var dataList: ArrayList<CustomStatusModel>,
    val context: Context,
    val listner: StatusActionListener
) : RecyclerView.Adapter<StatusAdapter.StatusHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: StatusHolder, position: Int) {
        val model: CustomStatusModel = dataList[position]

        if (model is CustomStatusHeaderModel) {
            holder.itemView.findViewById<RelativeLayout?>(R.id.main)!!.hide()
            holder.itemView.findViewById<RelativeLayout?>(R.id.deleteBtn)!!.hide()
            holder.itemView.findViewById<RelativeLayout?>(R.id.header)!!.show()
            // Clears any tap listener left from a recycled status row, so header rows do not react
            // to taps.
            holder.itemView.setOnClickListener(null)
            holder.itemView.findViewById<TextView?>(R.id.headerName)!!
                .text = model.name
        } else {
            (holder.itemView.findViewById<View?>(R.id.emojiIcon) as EmojiTextView).text =
                model.emoji

            (holder.itemView.findViewById<View?>(R.id.statusTxt) as TextView).text =
                model.name

            holder.itemView.findViewById<RelativeLayout?>(R.id.main)!!.show()
            holder.itemView.findViewById<RelativeLayout?>(R.id.header)!!.hide()

            var timeString = if (model.isDND) context.getString(R.string.str_do_not_distrub) else ""

            val timeStringBuilder = StringBuilder(timeString)

            // The clear-after name is added only once the master list is loaded, looked up by
            // model.clearAfter. A DND status reads as the DND string, then " - ", then that name;
            // a non-DND status shows the name alone.
            if (!Cache.clearAftersMaster.isEmpty()) {
                if (timeStringBuilder.isEmpty()) {
                    timeStringBuilder.append((Cache.clearAftersMaster[model.clearAfter] as ClearAfter).name)
                } else {
                    timeStringBuilder.append(" - ")
                        .append((Cache.clearAftersMaster[model.clearAfter] as ClearAfter).name)
                }
            }
            timeString = timeStringBuilder.toString()

            holder.itemView.findViewById<TextView?>(R.id.time)!!
                .text = timeString

            if (model.isSuggestion) {
                holder.itemView.findViewById<RelativeLayout?>(R.id.deleteBtn)!!.hide()
            } else {
                holder.itemView.findViewById<RelativeLayout?>(R.id.deleteBtn)!!.show()
                holder.itemView.findViewById<RelativeLayout?>(R.id.deleteBtn)
                    ?.setOnClickListener {
                        // The entry is removed locally and the whole list redrawn before the
                        // listener is told, passing the position captured when this row was bound.
                        dataList.remove(model)
                        notifyDataSetChanged()
                        listner.deleteStatus(model, position)
                    }
            }

            holder.itemView.setOnClickListener {
                listner.handleClick(model)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusHolder {
        val v: View = LayoutInflater.from(context)
            .inflate(R.layout.status_basic_list_item, parent, false)
        return StatusHolder(v)
    }

    /**
     * Keeps no view references, so onBindViewHolder looks up each child by id on every bind.
     */
    inner class StatusHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
