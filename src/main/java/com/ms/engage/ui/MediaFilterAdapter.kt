/*
 * Shows one row per filter category, with the category name and a summary of how many values are
 * selected for it. The summary comes from selectedHashMap, looked up by the category's filterId.
 * The adapter holds the caller's map and list by reference, so later changes appear after
 * notifyDataSetChanged. A tap on a row passes its model to mediaFilterListener.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R

class MediaFilterAdapter(
    var context: Context,
    var listdata: ArrayList<FilterCategoryModel>,
    var selectedHashMap: HashMap<String, ArrayList<String>>,
    var projectId: String?,
    var mediaFilterListener: MediaFilterListener
)
    : RecyclerView.Adapter<MediaFilterAdapter.ViewHolder>()
{

    class ViewHolder(view: View): RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.media_filter_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filterCategoryModel = this.listdata[position]
        val array_list_temp = selectedHashMap[filterCategoryModel.filterId]

        // A missing key and an empty list both show the "any" text. For example, three selected
        // values make the summary the str_filter_selected format filled with "3".
        if (array_list_temp != null && !array_list_temp.isEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.selectedCategory).text = String.format(
                context.getString(R.string.str_filter_selected),
                (array_list_temp.size).toString()
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.selectedCategory).text = context.getString(R.string.str_any)
        }
        holder.itemView.findViewById<TextView>(R.id.categoryName).text = filterCategoryModel.filterName

        // Each bind replaces the listener on the recycled row, so a tap always reports the model
        // now bound to it.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mediaFilterListener.filterClickListener(filterCategoryModel)
            }
        })
    }

    override fun getItemCount(): Int {
        return this.listdata.size
    }
}
