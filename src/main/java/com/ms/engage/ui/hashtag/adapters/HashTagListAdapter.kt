package com.ms.engage.ui.hashtag.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.ui.hashtag.fragment.HashTagsDetailsFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * Hashtags of one category in the hashtag filter screen. The row of the fragment's selected
 * hashtag shows a tick; a tap hands the row (tagged with its HashtagModel) to the click listener,
 * which changes the selection. A footer row asks for the next page when it comes into view.
 */
class HashTagListAdapter(
    private val fragment: HashTagsDetailsFragment,
    private val allTags: ArrayList<HashtagModel>,
    private val clickListener: View.OnClickListener,
    private val loadMoreListener: OnLoadMoreListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }

    /** Rows on screen: all tags, or the ones matching the typed filter. */
    private var tags: ArrayList<HashtagModel> = allTags
    private var query = ""

    /** Whether the load-more footer row is shown. */
    @set:JvmName("changeFooter")
    var isFooter = false

    var filter: Filter? = null
        get() {
            if (field == null) field = TagFilter()
            return field
        }

    fun setFooter(footer: Boolean) {
        isFooter = footer
    }

    override fun getItemCount(): Int {
        // A filter result is a copy, so a reload of the fragment's list is seen only unfiltered.
        if (query.isEmpty()) tags = allTags
        return if (isFooter) tags.size + 1 else tags.size
    }

    override fun getItemViewType(position: Int): Int = if (position < tags.size) VIEW_ITEM else FOOTER_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == FOOTER_ITEM) {
            FooterHolder(inflater.inflate(R.layout.old_feeds_footer_layout, parent, false))
        } else {
            ItemHolder(inflater.inflate(R.layout.hash_tag_followed_by_me_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ItemHolder) return
        val model = tags[position]
        val itemView = holder.itemView
        val tagText = itemView.findViewById<TextView>(R.id.tagText)
        tagText.text = model.name
        // Colours come without the leading hash; a missing one keeps the card's own colour.
        if (!model.color.isNullOrEmpty()) {
            try {
                val tagColor = Color.parseColor("#" + model.color)
                itemView.findViewById<CardView>(R.id.cardView).setCardBackgroundColor(tagColor)
                tagText.setTextColor(UiUtility.getContrastColor(tagColor))
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        val superTag = itemView.findViewById<RelativeLayout>(R.id.ivSuperTag)
        if (model.isSuper) superTag.show() else superTag.hide()

        val followers = itemView.findViewById<TextView>(R.id.tvHashTagFollowers)
        if (model.id == "ALL_SUPER_TAG" || model.followers.isNullOrEmpty() || model.followers == "0") {
            followers.hide()
        } else {
            val format = if (model.followers == "1") R.string.hash_tag_follower else R.string.hash_tag_followers
            followers.text = String.format(fragment.getString(format), model.followers)
            followers.show()
        }

        val tick = itemView.findViewById<TextAwesome>(R.id.ivChecked)
        if (model.id == fragment.selectedHashTag) tick.show() else tick.hide()
        MAThemeUtil.setTextViewThemeColor(tick)

        itemView.tag = model
        itemView.setOnClickListener { view ->
            clickListener.onClick(view)
            notifyDataSetChanged()
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            loadMoreListener.onLoadMore()
        }
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).text = fragment.getString(R.string.fetch_more)
        }
    }

    /** Keeps the hashtags whose name contains the typed text, ignoring case. */
    inner class TagFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val text = constraint?.toString()?.trim()?.lowercase() ?: ""
            val result = if (text.isEmpty()) ArrayList(allTags)
            else ArrayList(allTags.filter { it.name != null && it.name.lowercase().contains(text) })
            return FilterResults().apply {
                values = result
                count = result.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            query = constraint?.toString()?.trim() ?: ""
            tags = if (query.isEmpty()) allTags else (results.values as ArrayList<HashtagModel>)
            notifyDataSetChanged()
        }
    }
}
