/*
 * Shows feed search results in a RecyclerView and narrows them by a text query. The adapter keeps
 * two lists: mainDataList holds the full set given at construction or through setData, while
 * dataList is what gets counted and bound. The single filter from getFilter lowercases and trims
 * the query and scans mainDataList for matching feeds. On Android's Filter worker thread it
 * collects the matches, then publishResults swaps them into dataList on the UI thread and
 * refreshes every row. Tapping a row opens FeedDetailsView for that feed through the host
 * activity.
 */
package com.ms.engage.ui.feed.search

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.DirectMessage
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.DirectMessagesListView
import com.ms.engage.ui.FeedDetailsView
import com.ms.engage.ui.feed.questions.QuestionsActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale

class SearchFeedAdapter(
    val context: Context,
    val activity: BaseActivity,
    var dataList: ArrayList<Feed>,
    val loadMoreListener: OnLoadMoreListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * For an "is" property Kotlin names the setter setFooter, which would clash with the explicit
     * setFooter method below, so the generated setter is renamed on the JVM.
     */
    @set:JvmName("changeFooter")
    var isFooter = false

    fun setFooter(footer: Boolean) {
        isFooter = footer
    }

    /**
     * Created lazily by getFilter and then reused, so its count and oldConstraint carry over from
     * one search to the next.
     */
    private var filter: MediaGalleryFilter? = null
    /**
     * Unfiltered source that every filter pass reads from; dataList only ever receives a subset or
     * copy of it.
     */
    var mainDataList: ArrayList<Feed> = ArrayList()
    /**
     * Set only when the host is DirectMessagesListView; it lets the filter match a direct
     * message's subject.
     */
    var isDMSearch: Boolean = false

    /**
     * Copies the constructor list into mainDataList so that later replacing dataList with filter
     * results does not shrink the searchable set.
     */
    init {
        mainDataList!!.clear()
        mainDataList!!.addAll(dataList)
        if (activity is DirectMessagesListView) {
            isDMSearch = true
        }
    }

    /**
     * Always returns the same MediaGalleryFilter instance after the first call.
     */
    override fun getFilter(): Filter {
        if (filter == null) {
            filter = MediaGalleryFilter()
        }
        return filter!!
    }

    /**
     * Counts the current, possibly filtered, dataList; isFooter adds no row here.
     */
    override fun getItemCount(): Int {
        return dataList!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FeedSearchHolder) {
            val feed = dataList!![position]
            // The row icon is a glyph string chosen by host type: a question icon inside
            // QuestionsActivity, a newspaper icon elsewhere.
            if (activity is QuestionsActivity) {
                holder.itemView.findViewById<TextView>(R.id.itemIcon).text =
                    activity.getString(R.string.fal_fa_question_circle)
            } else {
                holder.itemView.findViewById<TextView>(R.id.itemIcon).text =
                    activity.getString(R.string.far_fa_newspaper)
            }
            holder.itemView.findViewById<TextView>(R.id.feedTitle)
                .setText(UiUtility.removeUnderlines(feed.title))
            // The description prefers strippedDesc, falls back to feedMessage and hides the view
            // when both are null or empty. Each branch that sets text also calls show(), because a
            // recycled holder may still be hidden from an earlier row.
            val strippedDesc: String? = feed.strippedDesc
            if (strippedDesc.isNullOrEmpty()) {
                val feedMessage: String? = feed.feedMessage
                if (feedMessage.isNullOrEmpty()) holder.itemView.findViewById<TextView>(R.id.feedMessage)
                    .hide() else {
                    holder.itemView.findViewById<TextView>(R.id.feedMessage)
                        .setText(KUtility.fromHtml(Utility.decodeTags(feed.feedMessage)))
                    holder.itemView.findViewById<TextView>(R.id.feedMessage).show()
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.feedMessage)
                    .setText(KUtility.fromHtml(Utility.decodeTags(feed.strippedDesc)))
                holder.itemView.findViewById<TextView>(R.id.feedMessage).show()
            }

            Utility.linkifyTextView(holder.itemView.findViewById(R.id.feedMessage), context, false, true)

            holder.itemView.findViewById<TextView>(R.id.createOn)
                .setText(TimeUtility.formatTime(feed.createdAt.toLong()))

            // The listener captures this row's feed, so a tap opens the item that was bound here
            // even after the list changes.
            holder.itemView.setOnClickListener {
                val intent =
                    Intent(activity, FeedDetailsView::class.java)
                intent.putExtra("feedId", feed.id)
                // The updating flag for this feed id is cleared in FeedsCache before the details
                // screen opens.
                FeedsCache.getInstance().updateIsUpdatingFlag(feed.id, false)
                activity.isActivityPerformed = true
                // Started for a result, so the host activity's result callback receives request
                // code 13 when the details screen returns.
                activity.startActivityForResult(intent, 13)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FeedSearchHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.search_feed_item, parent, false)
        )
    }

    /**
     * Both lists are reset. mainDataList gets its own copy, so a later filter pass that replaces
     * dataList leaves the full set intact.
     */
    fun setData(dataList: ArrayList<Feed>) {
        this.dataList = dataList
        mainDataList = ArrayList(dataList)
    }

    inner class FeedSearchHolder(it: View) : RecyclerView.ViewHolder(it)

    inner class MediaGalleryFilter : Filter() {
        /**
         * Holds the match count from the last published result; it stays unchanged when a result
         * has null values.
         */
        var count: Int = 0
        var oldConstraint: CharSequence? = ""

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            var constraint = constraint
            constraint = constraint.toString().lowercase(Locale.getDefault())
            val results = FilterResults()
            val temp: MutableList<Feed> = ArrayList()

            // Trim leading and trailing whitespace from the lowered constraint
            var st = 0
            // Trims characters whose code is at most a space from both ends. Example: "  ab "
            // moves st from 0 to 2, then end goes from 4 to 3 and stops on 'b', giving key "ab".
            var end = constraint.length - 1
            var firstNonSpace = true
            while (st <= end) {
                val currentChar = if (firstNonSpace) constraint[st] else constraint[end]
                if (currentChar.code <= ' '.code) {
                    if (firstNonSpace) st++ else end--
                } else {
                    if (firstNonSpace) firstNonSpace = false else break
                }
            }
            val key = constraint.subSequence(st, end + 1).toString()
            constraint = key
            // An empty or all-whitespace query returns a fresh copy of the whole mainDataList,
            // which clears any earlier narrowing.
            if (TextUtils.isEmpty(key)) {
                temp.addAll(mainDataList!!)
                results.values = temp
                results.count = temp.size
            } else {
                val source = mainDataList
                if (!source.isEmpty()) {
                    val size: Int = source.size
                    var found: Boolean
                    var i = 0
                    // Each feed is tested against its sender's name, its recipient's name,
                    // feedMessage, title, convName, strippedDesc and fullFeedMessage, in that
                    // order. The first hit stops the chain, so a feed is added at most once.
                    while (i < size) {
                        found = false
                        val obj: Feed = source[i]
                        // Matching uses the lowered and trimmed constraint, which now equals key.
                        if ((obj.fromUserId != null
                                    && MAColleaguesCache.master[obj.fromUserId] != null) &&
                            MAColleaguesCache.master[obj.fromUserId]!!
                                .name.lowercase(
                                    Locale.getDefault()
                                )
                                .contains(constraint)
                        ) found = true else if (obj.toUserId != null
                            && MAColleaguesCache.master[obj.toUserId] != null &&
                            MAColleaguesCache.master[obj.toUserId]!!
                                .name.lowercase(
                                    Locale.getDefault()
                                )
                                .contains(constraint)
                        ) found = true
                        else if (obj.feedMessage != null && obj.feedMessage.lowercase(Locale.getDefault())
                                .contains(constraint)
                        ) found = true
                        else if (obj.title != null && obj.title.lowercase(Locale.getDefault()).contains(constraint)) found =
                            true
                        else if (obj.convName != null && obj.convName.lowercase(Locale.getDefault()).contains(constraint)) found =
                            true
                        else if (obj.strippedDesc != null && obj.strippedDesc.lowercase(Locale.getDefault()).contains(constraint))
                            found = true
                        else if (obj.fullFeedMessage != null && obj.fullFeedMessage.lowercase(
                                Locale.getDefault()
                            ).contains(constraint)
                        ) found = true
                        else {
                            // Comments are checked only when no feed field matched. A hit on
                            // either a comment's fullMessage or its commentTitle is enough.
                            if (obj.comments != null && !obj.comments!!.isEmpty()) {
                                for (subObj: Comment? in obj.comments!!) {
                                    if (subObj!!.fullMessage.lowercase(Locale.getDefault())
                                            .contains(
                                                constraint
                                            ) || subObj.commentTitle.lowercase(Locale.getDefault())
                                            .contains(constraint)
                                    ) {
                                        found = true
                                        break
                                    }
                                }
                            } else if (isDMSearch) {
                                // In a DM search, a feed with a null or empty comment list is read
                                // as a DirectMessage and matched on a non-empty dmSubject.
                                val directMessage =
                                    obj as DirectMessage
                                if (!directMessage.dmSubject.isNullOrEmpty() &&
                                    directMessage.dmSubject.lowercase(Locale.getDefault())
                                        .contains(constraint)
                                ) found = true
                            }
                        }
                        // Matches keep the order they have in mainDataList.
                        if (found) temp.add(obj)
                        i++
                    }
                }
                results.values = temp
                results.count = temp.size
            }

            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // results.values is replaced by performFiltering's list, and the adapter then binds
            // from that list directly.
            if (results.values != null) {
                dataList = results.values as ArrayList<Feed>
                count = results.count
            }

            // A full refresh is used because the new list can differ from the old one in any
            // position.
            notifyDataSetChanged()

            // The comparison result is not used
            if (count == 0 && oldConstraint != null && constraint.length > 0) {
                oldConstraint.toString().trim()
                    .equals(constraint.toString().trim(), ignoreCase = true)
            }
            // The raw constraint is stored here, as passed in and not trimmed.
            oldConstraint = constraint
        }
    }
}
