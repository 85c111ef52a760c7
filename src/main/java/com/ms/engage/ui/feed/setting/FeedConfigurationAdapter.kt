/*
 * Shows tab names with an icon, and tapping a row opens a popup offering to move that name to the
 * other tab group. The tap stores the name in selectedTxt. The menu listener then moves it between
 * Cache.primaryConfigItems and Cache.secondaryConfigItems, drops it from this adapter's list and
 * notifies the UpdateCount listener. isPrimary, set by the owning fragment, decides both the menu
 * label and the direction of the move.
 */
package com.ms.engage.ui.feed.setting

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.widget.FontDrawable

class FeedConfigurationAdapter(var context: Context, private var configList: ArrayList<String>, var listener: UpdateCount?) : RecyclerView.Adapter<FeedConfigurationAdapter.FeedConfigItem>() {
    /**
     * One icon drawable, built in init, is shared as the background of every row's icon.
     */
    private var fontDrawable: FontDrawable
    private var moreOptionsPopup: PopupWindow? = null
    var selectedTxt = ""
    var isPrimary = false

    override fun getItemCount(): Int {
        return configList.size
    }

    override fun onBindViewHolder(holder: FeedConfigItem, position: Int) {
        holder.view.findViewById<TextView>(R.id.name).text = configList[position]
        holder.view.findViewById<TextView>(R.id.icon).background = fontDrawable
        holder.view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val view = holder.view.findViewById<TextView>(R.id.icon)
                // The tapped name is stored here because the menu listener below reads it rather
                // than a position.
                selectedTxt = configList[position]
                val popup = PopupMenu(view.context, view, Gravity.END)
                val inflater = popup.menuInflater
                inflater.inflate(R.menu.todo_details_menu, popup.menu)
                // The to-do menu's delete item is reused as the single move action, with its title
                // swapped in.
                val item = popup.menu.findItem(R.id.delete_todo)
                item.isVisible = true
                item.title = if (isPrimary) context.getString(R.string.str_move_secondary_tab) else context.getString(
                    R.string.str_move_primary_tab
                )
                popup.setOnMenuItemClickListener(MyMenuItemClickListener())
                popup.show()
            }
        })
    }

    inner class MyMenuItemClickListener : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.delete_todo -> {
                    if (selectedTxt.isNotEmpty()) {
                        // The direction follows the label. For example, on a primary list the
                        // title reads the move-to-secondary string, so the name is inserted at
                        // index 0 of the secondary list, and the if expression yields the primary
                        // list for the remove below.
                        if (item.title.toString() == context.getString(R.string.str_move_secondary_tab)) {
                            Cache.secondaryConfigItems.add(0, selectedTxt)
                            Cache.primaryConfigItems
                        } else {
                            Cache.primaryConfigItems.add(0, selectedTxt)
                            Cache.secondaryConfigItems
                        }.remove(selectedTxt)
                        configList.remove(selectedTxt)
                        // A full refresh rebinds every row, so each click listener captures its
                        // new position after the removal.
                        notifyDataSetChanged()
                        // Clearing selectedTxt makes a repeated menu event without a new tap do
                        // nothing.
                        selectedTxt = ""
                        moreOptionsPopup?.dismiss()
                        listener?.updatedHeaderCount()
                        listener?.isDirty = true
                    }
                }
            }
            return false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedConfigItem {
        return FeedConfigItem(LayoutInflater.from(context).inflate(R.layout.feed_config_item, parent, false))
    }

    inner class FeedConfigItem(var view: View) : RecyclerView.ViewHolder(view) {}

    init {
        fontDrawable = FontDrawable.Builder(context, '\uf111', ResourcesCompat.getFont(context, R.font.fa_regular_400))
                .setColor(ContextCompat.getColor(context, R.color.gray_holo_light)).setSizeDp(25).build()
    }
}
