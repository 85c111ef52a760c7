/*
 * Renders a flat list of filter categories as checkbox rows, indenting each row by its level so a
 * tree reads as nested. Each row's checked state comes from selectedFilter, a list the caller owns
 * and mutates, so calling notifyDataSetChanged after a change redraws the ticks. A row click flips
 * the checkbox and reports the state it had before the click to the listener, which decides how
 * the selection changes.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility

class MediaCategoryAdapter(val context: Context, private var categoryList: ArrayList<MediaCategoryModel>,
                           var selectedFilter: ArrayList<String>, var mediaItemClickListener: OnMediaItemClickListener?) :
    RecyclerView.Adapter<MediaCategoryAdapter.ItemViewHolder>() {
    // Left padding per nesting level, converted from dp to px in init
    private var levelZeroPadding = 10
    private var levelOnePadding = 25
    private var levelTwoPadding = 40
    private var levelThreePadding = 55
    private var deepLevelPadding = 70
    /**
     * Top and bottom padding of each row, also in dp until init converts it.
     */
    private var verticalPadding= 4
    
    init {
        levelZeroPadding = UiUtility.dpToPx(context, levelZeroPadding)
        levelOnePadding = UiUtility.dpToPx(context, levelOnePadding)
        levelTwoPadding = UiUtility.dpToPx(context, levelTwoPadding)
        levelThreePadding = UiUtility.dpToPx(context, levelThreePadding)
        deepLevelPadding = UiUtility.dpToPx(context, deepLevelPadding)
        verticalPadding = UiUtility.dpToPx(context, verticalPadding)
    }
    
    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val itemView = holder.itemView
        val dp = categoryList[position]
        
        val categoryTitle = itemView.findViewById<TextView>(R.id.categoryTitle)
        categoryTitle.text = dp.categoryName
        
        // Levels above 3 share one indent. For example, level 2 gives 40dp of left padding and
        // level 5 gives 70dp; a model still at its default level of -1 also falls to 70dp.
        val zeroPosMargin: Int = when (dp.level) {
            0 -> {
                levelZeroPadding
            }
            1 -> {
                levelOnePadding
            }
            2 -> {
                levelTwoPadding
            }
            3 -> {
                levelThreePadding
            }
            else -> {
                deepLevelPadding
            }
        }
        // Right padding reuses the level-zero value, so every row keeps 10dp on its right whatever
        // its depth.
        itemView.setPadding(zeroPosMargin, verticalPadding, levelZeroPadding, verticalPadding)
        
        MAThemeUtil.setCheckBoxColor(itemView.findViewById<CheckBox>(R.id.checkbox))
        (itemView.findViewById<View>(R.id.checkbox) as CheckBox).isChecked = selectedFilter.contains(dp.categoryId)
        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(clickedView: View) {
                val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)
                checkBox.isChecked = !checkBox.isChecked
                
                if (mediaItemClickListener != null){
                    // The checkbox was just flipped, so negating its new state passes the state
                    // from before the click. The fragment removes the id when this is true and
                    // adds it when false.
                    mediaItemClickListener!!.mediaItemClick(position, dp, !(itemView.findViewById<View>(R.id.checkbox) as CheckBox).isChecked)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val root = LayoutInflater.from(context).inflate(R.layout.media_category_list_item, parent, false)
        return ItemViewHolder(root)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
