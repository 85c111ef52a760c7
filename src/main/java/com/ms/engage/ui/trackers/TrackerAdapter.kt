/*
 * Shows tracker rows in a RecyclerView, with one optional footer row after them, and filters the
 * rows by name. trackerList holds what is on screen. listMain holds the full set, which setData
 * refreshes and the filter searches, so a narrow query never loses rows for the next one. The
 * footer sits at index trackerList.size while footer is true. Binding the footer either drops it
 * when every row fits on screen or asks onLoadMoreListener for more. Row views keep their link,
 * model and position in tags, so one shared click listener can tell which row was tapped.
 */
package com.ms.engage.ui.trackers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.R
import com.ms.engage.model.TrackerModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.Locale

class TrackerAdapter(
    var trackerList: ArrayList<TrackerModel>,
    var context: Context, listener: View.OnClickListener,
    onLoadMoreListener: OnLoadMoreListener,
    wikiRecycler: EmptyRecyclerView,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Shared by every row's copy_link and pin_it views and by each TrackerHolder's item view.
     */
    var listener: View.OnClickListener = listener
    var onLoadMoreListener: OnLoadMoreListener = onLoadMoreListener
    private var recyclerView: EmptyRecyclerView = wikiRecycler
    /**
     * Created on the first getFilter call and reused after that.
     */
    private var trackerFilter: TrackerFilter? = null
    /**
     * A separate list from trackerList, so replacing trackerList with filter results leaves the
     * full set intact.
     */
    var listMain: ArrayList<TrackerModel> = ArrayList(trackerList)
    /**
     * While true, getItemCount adds one extra row at index trackerList.size for the footer.
     */
    private var footer: Boolean = true

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            Item -> {
                // getItemViewType marks only index trackerList.size as Footer, so position here is
                // always a valid row index.
                val trackerModel = trackerList[position]
                (holder as TrackerHolder).itemView.findViewById<TextView>(R.id.trackerName).text =  trackerModel.name
                val trackerIcon=holder.itemView.findViewById<TextAwesome>(R.id.trackerIcon)
                // colorCode must be a string Color.parseColor accepts, such as #RRGGBB, or the
                // call throws.
                if (trackerModel.colorCode.isNotEmpty()) {
                    val drawable = trackerIcon.background
                    DrawableCompat.setTint(drawable, Color.parseColor(trackerModel.colorCode))
                    trackerIcon.background=drawable
                }
                if (trackerModel.iconUrl.isNotEmpty()) {
                    // iconUrl is used as the name of a string resource, and that resource's value
                    // becomes the icon text.
                    val iconCode = Utility.getStringResourceByName(context, trackerModel.iconUrl)
                    trackerIcon.text=iconCode
                    // Names starting with fab switch to the fab font; every other name goes
                    // through trackerIcon.init instead.
                    if (trackerModel.iconUrl.startsWith("fab")) {
                        trackerIcon.setFont("fab")
                    } else {
                        trackerIcon.init()
                    }
                }
                try {
                    // "0" means no submission. A value that is not a number throws in toLong and
                    // is caught. Both cases leave the label blank.
                    if (trackerModel.lastSubmissionDate != "0") {
                        holder.itemView.findViewById<TextView>(R.id.updateAt).text=TimeUtility.formatTimeOfFeedToString(trackerModel.lastSubmissionDate.toLong())
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.updateAt).text=""
                    }
                } catch (e: Exception) {
                    holder.itemView.findViewById<TextView>(R.id.updateAt).text=""
                }
                if (trackerModel.isPinned) {
                    show(holder.itemView.findViewById(R.id.pinIcon))
                    MAThemeUtil.setTextViewThemeColor(holder.itemView.findViewById(R.id.pinIcon))
                } else {
                    hide(holder.itemView.findViewById(R.id.pinIcon))
                }

                // One shared listener serves every row, so these views carry their data in tags;
                // pin_it also stores its position under R.id.position.
                holder.itemView.findViewById<RelativeLayout>(R.id.copy_link).tag=trackerModel.mLink
               holder.itemView.findViewById<RelativeLayout>(R.id.copy_link).setOnClickListener(listener)
                holder.itemView.findViewById<RelativeLayout>(R.id.pin_it).tag=trackerModel
                holder.itemView.findViewById<RelativeLayout>(R.id.pin_it).setTag(R.id.position, position)
                holder.itemView.findViewById<RelativeLayout>(R.id.pin_it).setOnClickListener(listener)
                holder.itemView.findViewById<TextView>(R.id.pin_it_label).text = if (trackerModel.isPinned) context.getString(R.string.str_dm_unwatch_it) else context.getString(R.string.str_watch)
                // This replaces the shared listener that TrackerHolder set, so tapping a row opens
                // its link and id in TrackerDetailsWebView.
                holder.itemView.setOnClickListener {
                    run {
                        val i = Intent(context, TrackerDetailsWebView::class.java)
                        i.putExtra("url", trackerModel.mLink)
                        i.putExtra("trackerId", trackerModel.id)
                        (context as BaseActivity).isActivityPerformed=true
                        context.startActivity(i)
                    }
                }
            }

            else -> {
                // Footer binding. The layout manager must be a LinearLayoutManager, or this cast
                // fails.
                val gridLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val size = trackerList.size
                // With no rows there is nothing to measure, so the footer is left as it is.
                if (size == 0) {
                    return
                }

                // Everything fits on screen: drop the footer instead of loading more
                if (gridLayoutManager.findLastCompletelyVisibleItemPosition() + 1 >= trackerList.size) {
                    // For example, with 5 rows and index 4 fully visible, 4 + 1 >= 5, so the
                    // footer is dropped. The refresh is posted 200 ms later rather than run here,
                    // because RecyclerView rejects change notifications made while it is laying
                    // out.
                    footer = false
                    val handler = Handler()
                    handler.postDelayed({
                        notifyDataSetChanged()
                        return@postDelayed
                    }, 200)
                } else if (gridLayoutManager.findLastVisibleItemPosition() + 1 == position) {
                    onLoadMoreListener.onLoadMore()
                }
            }
        }
    }

    override fun getFilter(): Filter {
        if (trackerFilter == null) {
            trackerFilter = TrackerFilter()
        }
        return trackerFilter!!
    }

    override fun getItemCount(): Int {
        // With footer true, 4 rows give a count of 5.
        return if (footer) trackerList.size + 1 else trackerList.size
    }

    override fun getItemViewType(position: Int): Int {
        // When footer is false, count equals trackerList.size, so this index is never asked for.
        return if (position == trackerList.size) Footer else Item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == Item) {
            val v = LayoutInflater.from(context).inflate(R.layout.tracker_item_with_menu, parent, false)
            // Each row uses the layout that has the copy_link and pin_it menu views bound above.
            viewHolder = TrackerHolder(v)
        } else {
            val v = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            // The footer layout's text and colours are set once, in FooterHolder's init.
            viewHolder = FooterHolder(v)
        }
        return viewHolder
    }

    fun isFooter(): Boolean {
        // true while the footer row is part of the count.
        return footer
    }

    /**
     * The shared listener set here is overridden by the row click that onBindViewHolder sets.
     */
    internal inner class TrackerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(this@TrackerAdapter.listener)
        }
    }

    internal inner class FooterHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        init {
            // Reuses the older-feeds footer layout with tracker-specific text and theme colours.
            convertView.findViewById<TextView>(R.id.old_feeds_id).text=context.getString(R.string.fetch_older_tracker)
            MAThemeUtil.setThemColorTextSelector(convertView.findViewById(R.id.old_feeds_id))
            MAThemeUtil.setProgressBarColor(convertView.findViewById(R.id.old_feeds_footer_progressbar))
        }
    }

    fun setData(list: ArrayList<TrackerModel>) {
        // trackerList becomes the caller's list, while listMain keeps its own copy. A later filter
        // result therefore never overwrites the full set.
        trackerList = list
        this.listMain.clear()
        this.listMain.addAll(list)
        // Neither setData nor the footer setters below change what is shown until a notify call
        // like this one runs.
        notifyDataSetChanged()
    }

    fun setFooter(footer: Boolean) {
        // Only sets the flag. Callers must notify the adapter for the footer to appear or vanish.
        this.footer = footer
    }

    fun setNoFooter(footer: Boolean) {
        this.footer = footer
    }

    internal inner class TrackerFilter : Filter() {
        /**
         * Both are written only in publishResults and record the last published constraint and
         * result count.
         */
        internal var oldConstraint: CharSequence? = ""
        internal var count: Int = 0

        @SuppressLint("DefaultLocale")
        override fun performFiltering(m_constraint: CharSequence?): FilterResults {
            // A null query becomes empty, which takes the branch that returns every row.
            val constraint = m_constraint?.toString()?.lowercase(Locale.getDefault()) ?: ""
            val results = FilterResults()
            val mPlanets = ArrayList<TrackerModel>()
            var cons = constraint.toString()
            var startPos = 0
            var endPos = cons.length - 1
            var gotContent = false
            // Trim leading and trailing characters up to and including space
            while (startPos <= endPos) {
                val currentChar = if (!gotContent) cons[startPos] else cons[endPos]
                if (currentChar.code > 32) {
                    if (!gotContent) {
                        gotContent = true
                    } else
                        break
                } else {
                    if (!gotContent)
                        startPos++
                    else
                        endPos--
                }
            }
            // For example, "  ab " gives startPos 2 and endPos 3, which yields "ab". An all-space
            // query ends with startPos past endPos and yields an empty string.
            cons = cons.subSequence(startPos, endPos + 1).toString()
            if (!TextUtils.isEmpty(cons)) {
                if (this@TrackerAdapter.listMain.isNotEmpty()) {
                    for (planet in this@TrackerAdapter.listMain) {
                        val myString = planet.name
                        val m = myString.lowercase(Locale.getDefault())
                        // The query is escaped, so characters like . or * match literally. The
                        // test is a case-insensitive substring match on the name.
                        if (m.matches("(.*)${Regex.escape(cons)}(.*)".toRegex())) {
                            mPlanets.add(planet)
                        }
                    }
                }
                results.values = mPlanets
                results.count = mPlanets.size
            } else {
                // An empty query returns a copy of the full unfiltered set.
                mPlanets.addAll(this@TrackerAdapter.listMain)
                results.values = mPlanets
                results.count = trackerList.size
            }
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                // Only trackerList is replaced. listMain stays whole, so the next query searches
                // every row again.
                this@TrackerAdapter.trackerList = results.values as ArrayList<TrackerModel>
                count = results.count
            }
            // Refreshes the list even when results.values is null, which leaves trackerList
            // unchanged.
            this@TrackerAdapter.notifyDataSetChanged()
            oldConstraint = constraint;
        }

    }

    companion object {

        /**
         * View type ids returned by getItemViewType and checked in onCreateViewHolder and
         * onBindViewHolder.
         */
        const val Item: Int = 1
        const val Footer: Int = 2
    }
}
