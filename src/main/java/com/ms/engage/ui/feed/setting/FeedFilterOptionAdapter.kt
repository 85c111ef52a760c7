/*
 * Lists feed order options as rows of a name with a switch. Each switch shows and writes back its
 * FeedOrderItem's isActive flag. Every user change calls onDirty.setDirty so the owner knows the
 * order settings were edited. Items with isEnable false show their state dimmed and take no taps.
 */
package com.ms.engage.ui.feed.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil

class FeedFilterOptionAdapter(
    var context: Context,
    var feedOrderList: ArrayList<FeedOrderItem>,
    var onDirty: OnDirty
) : RecyclerView.Adapter<FeedFilterOptionAdapter.ItemView>() {

    override fun getItemCount(): Int {
        return feedOrderList.size
    }

    override fun onBindViewHolder(view: ItemView, index: Int) {
        val orderItem = feedOrderList[index]
        view.itemView.findViewById<TextView>(R.id.name).text = orderItem.name
        // A recycled row may still carry the previous item's listener
        view.itemView.findViewById<SwitchCompat>(R.id.swtich).setOnCheckedChangeListener(null)
        // The state is set while no listener is attached, so showing the stored value is not
        // reported as an edit.
        view.itemView.findViewById<SwitchCompat>(R.id.swtich).isChecked = orderItem.isActive
        MAThemeUtil.setSwitchColor(view.itemView.findViewById<SwitchCompat>(R.id.swtich))
        if (orderItem.isEnable) {
            view.itemView.findViewById<SwitchCompat>(R.id.swtich).alpha = 1f
            view.itemView.findViewById<SwitchCompat>(R.id.swtich).isClickable = true
            view.itemView.findViewById<SwitchCompat>(R.id.swtich)
                    .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                            // The change is written straight into the item, so the list passed in
                            // holds the edits.
                            orderItem.isActive = isChecked
                            onDirty.setDirty()
                        }
                    })
        } else {
            // Disabled items are dimmed and made non-clickable.
            view.itemView.findViewById<SwitchCompat>(R.id.swtich).alpha = .5f
            // No listener is attached in this branch, so a recycled row keeps the cleared state
            // from above.
            view.itemView.findViewById<SwitchCompat>(R.id.swtich).isClickable = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemView {
        return ItemView(LayoutInflater.from(context).inflate(R.layout.feed_order_item, parent, false))
    }

    inner class ItemView(it: View) : RecyclerView.ViewHolder(it)
}
