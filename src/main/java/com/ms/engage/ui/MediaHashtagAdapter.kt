/*
 * Shows hashtags as colored cards with a selection tick, plus an optional footer row that asks for
 * more data whenever it comes on screen. The constructor copies the starting list into
 * hashTagsListData, which HashTagFilter searches; publishResults then swaps the displayed
 * hashTagsList for the matches and refreshes. Taps only toggle the tick in place and report to the
 * click listener, while selectedArrayList decides the tick state on each bind. When a new search
 * finds three or fewer local matches, the adapter also asks the server to search for hashtags.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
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
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.comm.ICacheModifiedListener

@Suppress("DEPRECATION")
class MediaHashtagAdapter(
    val context: MediaHashtagsFragment,
    private var hashTagsList: ArrayList<HashtagModel>,
    var selectedArrayList: ArrayList<String>,
    var cacheModifiedListener: ICacheModifiedListener,
    var mediaHashtagClickListener: OnMediaHashtagClickListener?,
    var onLoadMoreListener: OnLoadMoreListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes: getItemViewType returns FOOTER_ITEM for any position past the hashtag rows,
     * and onCreateViewHolder picks the layout from it.
     */
    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }

    private var filter: HashTagFilter? = null
    private var spacingPx = 0
    /**
     * Unfiltered source for HashTagFilter, filled only in init; setFilteredList and publishResults
     * do not change it.
     */
    var hashTagsListData: ArrayList<HashtagModel> = ArrayList()
    /**
     * Renames the generated Java setter so it does not clash with the JVM signature of the
     * setFooter function below.
     */
    @set:JvmName("changeFooter")
    var isFooter: Boolean = false

    fun setFooter(footer: Boolean) {
        isFooter = footer
    }

    init {
        spacingPx = UiUtility.dpToPx(context.context, 50)
        hashTagsListData.addAll(hashTagsList)
    }

    /**
     * Creates the filter on first use and returns that same instance afterwards, unless setFilter
     * replaces it.
     */
    fun getFilter(): Filter? {
        if (filter == null) {
            filter = HashTagFilter()
        }
        return filter
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val tvFooter: TextView = itemView.findViewById(R.id.old_feeds_id)
            tvFooter.setText(context.getString(R.string.fetch_more))
        }
    }

    /**
     * The footer adds one extra row after the hashtags, e.g. 10 tags with isFooter true gives 11
     * rows, and position 10 is the footer.
     */
    override fun getItemCount(): Int {
        return if (isFooter) {
            hashTagsList.size + 1
        } else {
            hashTagsList.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < hashTagsList.size) VIEW_ITEM else FOOTER_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            val model: HashtagModel = hashTagsList[position]
            val tvMessage: TextView = holder.itemView.findViewById(R.id.tagText)
            tvMessage.setText(model.name)

            // model.color must be hex digits without the leading #, e.g. FF8800 becomes #FF8800;
            // Color.parseColor throws on text it cannot parse. The text color is picked by
            // getContrastColor so it stays readable on the card.
            val tagColor = Color.parseColor("#" + model.color)
            val contrastTagColor = UiUtility.getContrastColor(tagColor)
            val tvTagModel = holder.itemView.findViewById<TextView>(R.id.tagText)
            tvTagModel.setTextColor(contrastTagColor) // Apply contrast color

            // Retrieve the CardView by its ID
            val cardView = holder.itemView.findViewById<CardView>(R.id.cardView)

            // Set the background color
            cardView.setCardBackgroundColor(tagColor)

            if (model.isSuper) {
                val ivSuperTag: RelativeLayout = holder.itemView.findViewById(R.id.ivSuperTag)
                ivSuperTag.show()
            } else {
                val ivSuperTag: RelativeLayout = holder.itemView.findViewById(R.id.ivSuperTag)
                ivSuperTag.hide()
            }

            // The follower line is hidden for the ALL_SUPER_TAG entry and for an empty or "0"
            // count; a count of "1" uses the singular string and every other count uses the plural
            // one.
            if (model.id == "ALL_SUPER_TAG" || model.followers == "" || model.followers == "0"
            ) {
                val tvSubtitle: TextView = holder.itemView.findViewById(R.id.tvHashTagFollowers)
                tvSubtitle.hide()
            } else {
                val tvSubtitle: TextView = holder.itemView.findViewById(R.id.tvHashTagFollowers)
                val follower = if (model.followers == "1") {
                    String.format(
                        context.getString(R.string.hash_tag_follower),
                        model.followers
                    )
                } else {
                    String.format(
                        context.getString(R.string.hash_tag_followers),
                        model.followers
                    )
                }
                tvSubtitle.setText(follower)
                tvSubtitle.show()
            }

            // The tick is set from selectedArrayList on every bind, because recycled rows may
            // still show the tick state from an earlier item.
            if (selectedArrayList.contains(model.id)) {
                val tick: TextAwesome = holder.itemView.findViewById(R.id.ivChecked)
                tick.show()
            } else {
                val tick: TextAwesome = holder.itemView.findViewById(R.id.ivChecked)
                tick.hide()
            }

            holder.itemView.tag = model
            // The toggle reads whether the tick is on screen now, not selectedArrayList. The last
            // argument is false when the tag has just been ticked and true when it has just been
            // unticked. The position is the one captured at bind time.
            holder.itemView.setOnClickListener {
                if (!holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).isShown) {
                    val tick: TextAwesome = holder.itemView.findViewById(R.id.ivChecked)
                    tick.show()
                    if (mediaHashtagClickListener == null) return@setOnClickListener
                    mediaHashtagClickListener!!.mediaHashtagItemClick(
                        position, model, false
                    )
                } else {
                    val tick: TextAwesome = holder.itemView.findViewById(R.id.ivChecked)
                    tick.hide()
                    if (mediaHashtagClickListener == null) return@setOnClickListener
                    mediaHashtagClickListener!!.mediaHashtagItemClick(
                        position, model, true
                    )
                }
            }
            MAThemeUtil.setTextViewThemeColor(holder.itemView.findViewById<TextAwesome>(R.id.ivChecked))

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        if (viewType == FOOTER_ITEM) {
            val inflater = LayoutInflater.from(context.context)
            val v = inflater.inflate(R.layout.old_feeds_footer_layout, parent, false)
            vh = FooterHolder(v)
        } else {
            val inflater = LayoutInflater.from(context.context)
            val v = inflater.inflate(R.layout.hash_tag_followed_by_me_item, parent, false)
            vh = ItemViewHolder(v)
        }
        return vh
    }

    /**
     * Every time the footer row is attached, for example on scrolling back to it, onLoadMore fires
     * again.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            onLoadMoreListener.onLoadMore()
        }
    }

    fun setFilter(hashTagFilter: HashTagFilter?) {
        filter = hashTagFilter
    }

    fun getCurrentFilter(): HashTagFilter? {
        return filter
    }

    /**
     * Replaces the contents of the displayed list in place and redraws. hashTagsListData stays as
     * it is, so later filtering still searches the list copied at construction.
     */
    fun setFilteredList(filterHashTagsList: ArrayList<HashtagModel>) {
        hashTagsList.clear()
        hashTagsList.addAll(filterHashTagsList)
        notifyDataSetChanged()
    }

    @Suppress("NAME_SHADOWING")
    inner class HashTagFilter : Filter() {
        /**
         * Starts as an empty string, so the first non-blank query counts as new in publishResults.
         */
        var oldConstraint: CharSequence? = ""
        var count: Int = 0
        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            var constraint: CharSequence = constraint
            constraint = constraint.toString().toLowerCase()
            val oReturn: FilterResults = FilterResults()
            val results: ArrayList<HashtagModel> = ArrayList()
            var start = 0
            // The loop trims characters with code 32 or less from both ends. For "  ab " it moves
            // start to 2, then end from 4 to 3, and gives "ab". An all-blank query ends with start
            // past end, which gives an empty string.
            var end = constraint.length - 1
            var startedTrimm = false

            while (start <= end) {
                val c: Char

                if (!startedTrimm) {
                    c = constraint[start]
                } else {
                    c = constraint[end]
                }

                if (c.code <= 32) {
                    if (!startedTrimm) {
                        start++
                    } else {
                        end--
                    }
                } else {
                    if (!startedTrimm) {
                        startedTrimm = true
                    } else {
                        break
                    }
                }
            }

            // Substring the string as per start and end values.
            val trimmedConstraint = constraint.subSequence(start, end + 1).toString()


            // An empty trimmed query returns every hashtag from hashTagsListData. Otherwise it
            // keeps the hashtags whose lowercased names contain the query.
            if (!TextUtils.isEmpty(trimmedConstraint)) {
                if (!hashTagsListData.isEmpty()) {
                    for (i in hashTagsListData.indices) {
                        val data: HashtagModel = hashTagsListData.get(i)
                        // The match uses the lowercased and trimmed constraint, so surrounding
                        // spaces do not take part in the match.
                        if (data.name.toLowerCase().contains(trimmedConstraint)) {
                            results.add(data)
                        }
                    }
                }
                oReturn.values = results
                oReturn.count = results.size
            } else {
                results.addAll(hashTagsListData)
                oReturn.values = results
                oReturn.count = hashTagsListData.size
            }
            return oReturn
        }

        /**
         * Replaces the displayed list with a new list, not the constructor's list. When nothing
         * matches, the footer is turned off so no load-more row shows.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            val values = results.values
            @Suppress("UNCHECKED_CAST")
            if (values != null) {
                hashTagsList = values as ArrayList<HashtagModel>
                count = results.count
                if (count == 0) {
                    isFooter = false
                }
            }
            val oldConstraint: CharSequence? = oldConstraint
            // The server search runs only when three or fewer tags matched, the query is not empty
            // and its trimmed text differs from the previous query. It receives the raw
            // constraint, not the lowercased and trimmed one.
            if (results.count <= 3 && oldConstraint != null && constraint.length > 0
                && !oldConstraint.trim().equals(constraint.toString().trim())
            ) {
                RequestUtility.sendSearchHashTagsRequest(
                    constraint.toString(), cacheModifiedListener,
                    context.context
                )
            }
            notifyDataSetChanged()
            // Stored after the request check, so the comparison above always uses the query before
            // this one.
            this.oldConstraint = constraint
        }
    }
}
