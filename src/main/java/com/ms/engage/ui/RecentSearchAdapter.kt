/*
 * Shows recent search terms in a list led by one header row. The header dims its clear action and
 * shows an empty message when there are no cached hints, and each later row passes its term to the
 * listener when tapped. The terms are copied from RecentCache once, at construction, into
 * recentList, while the header reads the cache directly each time it binds. Clearing goes through
 * a confirmation dialog and then empties the list, the stored entries and the cache together
 * before redrawing.
 */
package com.ms.engage.ui

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.room.MARecentDatabase
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

/**
 * This class is responsible for the fetching the recent search item
 * @param context getting the context to the Recent Activity
 * @param listener listener of the items
 */
class RecentSearchAdapter(val context: Context, val listener: RecentItemClick) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Snapshot of the cached hints taken at construction; row p shows recentList[p - 1].
     */
    var recentList: ArrayList<String>

    init {
        recentList = ArrayList()
        recentList.addAll(RecentCache.recentlySearchHints)
    }

    inner class ItemHolder(it: View) : RecyclerView.ViewHolder(it)

    inner class HeaderHolder(it: View) : RecyclerView.ViewHolder(it)

    /**
     * View type 1 marks the header at position 0 and type 2 every term row; onCreateViewHolder
     * picks the layout by these same numbers.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return 1
        }
        return 2
    }

    /**
     * One extra slot for the header, so an empty list still shows it: with 3 terms there are 4
     * rows.
     */
    override fun getItemCount(): Int {
        return recentList.size + 1
    }

    /**
     * function is responsible for binding the values for the particular view and clicks on items
     * @param holder view holder of the item
     * @param position position of the items
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0) {
            // Checks the cache rather than recentList, so the header follows whatever the cache
            // holds at bind time.
            if (RecentCache.recentlySearchHints.isEmpty()) {
                val clearTxt = (holder as HeaderHolder).itemView.findViewById<TextView>(R.id.clearTxt)
                clearTxt.alpha = 0.5f
                val emptyView = holder.itemView.findViewById<TextView>(R.id.emptyView)
                emptyView.show()
            } else {
                val clearTxt = (holder as HeaderHolder).itemView.findViewById<TextView>(R.id.clearTxt)
                clearTxt.alpha = 1f
                val emptyView = holder.itemView.findViewById<TextView>(R.id.emptyView)
                emptyView.hide()
            }
            holder.itemView.findViewById<TextView>(R.id.clearTxt).setOnClickListener {
                // With nothing to clear, the tap does nothing and no dialog opens.
                if (RecentCache.recentlySearchHints.isEmpty()) {
                    return@setOnClickListener
                } else {
                    val builder = MaterialAlertDialogBuilder(context, R.style.MAMaterialAlertDialogTheme)
                    builder.setMessage(context.getString(R.string.clear_recent_msg)).setNegativeButton(
                        context.getString(R.string.cancel),
                        DismissClickListener.instance
                    )
                        .setPositiveButton(
                            context.getString(R.string.ok)
                        ) { di: DialogInterface, _: Int ->
                            di.dismiss()
                            // Runs only after the user confirms with OK; Cancel just dismisses the
                            // dialog.
                            clearRecentHint()
                        }.show()
                }
            }
        } else {
            // Offset by one for the header row, so position 1 shows the first term.
            val title = recentList[position - 1]
            val name = (holder as ItemHolder).itemView.findViewById<TextView>(R.id.name)
            name.text = title
            holder.itemView.setOnClickListener {
                listener.searchItem(title)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.recent_header_item, parent, false)
            HeaderHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(context).inflate(R.layout.recent_item, parent, false)
            ItemHolder(itemView)
        }
    }

    // Clears the list, the stored recent searches and the cached hints
    internal fun clearRecentHint() {
        recentList.clear()
        // Removes the stored entries filed under the type name "String", which is what
        // String::class.java.simpleName gives.
        MARecentDatabase.deleteRecentByTypeDb(context, String::class.java.simpleName)
        RecentCache.recentlySearchHints.clear()
        // Called last so the rebind sees the emptied cache, dims the clear action and shows the
        // empty view.
        notifyDataSetChanged()
    }
}
