/*
 * Shows a list of LibraryCategoryModel entries as RecyclerView rows built from library_item, with
 * each row's title set to the entry's name and its icon hidden. Every row's container holds its
 * model as a tag and shares one click listener, so the listener finds the tapped entry through the
 * clicked view's tag.
 */
package com.ms.engage.ui.library.fragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.model.LibraryCategoryModel
import com.ms.engage.utils.hide
import java.util.ArrayList

class LibraryCategoryAdapter(
    var dataList: ArrayList<LibraryCategoryModel>,
    var context: Context,
    var listener: View.OnClickListener
) : RecyclerView.Adapter<LibraryCategoryAdapter.LibraryItem>() {
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: LibraryItem, position: Int) {
        val currentItem = dataList[position]
        val itemContainer =
            holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).also {
                // The tag is reset on every bind, so a recycled row never hands the listener the
                // entry from its earlier position.
                it.tag = currentItem
            }

        holder.itemView.findViewById<TextView>(R.id.title).text = currentItem.name

        holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer)
            .setOnClickListener(listener)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryItem {
        // Inflate the layout from the XML resource
        val view = LayoutInflater.from(context)
            .inflate(R.layout.library_item, parent, false)
        return LibraryItem(view)
    }

    inner class LibraryItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The icon is hidden once, when the holder is created, and is never shown again, so
            // rebinding a recycled row keeps it hidden.
            itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).hide()
        }
    }

}
