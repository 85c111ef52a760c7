/*
 * Shows filter categories as a checkbox list in a RecyclerView, with each row's checked state read
 * from selectedFilters by category id. A row tap flips its checkbox and reports to the click
 * listener, which is expected to update selectedFilters. Because the fragment passes in its own
 * lists, any changes it makes to them show on the next bind.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.hide

class MediaOtherCategoriesAdapter(
        val context: Context,
        private var categoryList: ArrayList<MediaCategoryModel>,
        var selectedFilters: ArrayList<String>,
        var mediaItemClickListener: OnMediaItemClickListener?) : RecyclerView.Adapter<MediaOtherCategoriesAdapter.ItemViewHolder>() {

    override fun getItemCount(): Int {
        return categoryList.size
    }

    /**
     * Each bind resets every view in the row, because recycled rows keep the state of whatever
     * category they showed before.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val model = categoryList[position]

        val categoryName = holder.itemView.findViewById<TextView>(R.id.list_view_item_text)
        categoryName.text = model.categoryName
        // The shared row layout also has a child count and an arrow, which this flat list does not
        // use.
        holder.itemView.findViewById<TextView>(R.id.childCount).hide()
        holder.itemView.findViewById<ImageView>(R.id.list_view_right_arrow).hide()
        MAThemeUtil.setCheckBoxColor(holder.itemView.findViewById<CheckBox>(R.id.list_view_item_checkbox))
        holder.itemView.findViewById<CheckBox>(R.id.list_view_item_checkbox).isChecked = selectedFilters.contains(model.categoryId)

        // The closure captures position and model at bind time. A row tapped while unchecked
        // reports false, so the listener adds its id.
        holder.itemView.setOnClickListener {
            holder.itemView.findViewById<CheckBox>(R.id.list_view_item_checkbox).isChecked = !holder.itemView.findViewById<CheckBox>(R.id.list_view_item_checkbox).isChecked
            // The listener receives the state the item had before this toggle
            mediaItemClickListener?.mediaItemClick(position, model, !holder.itemView.findViewById<CheckBox>(R.id.list_view_item_checkbox).isChecked)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val template = LayoutInflater.from(context).inflate(R.layout.categorylistitem, parent, false)
            return ItemViewHolder(template)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
