/*
 * Shows AdvancedTask rows in a RecyclerView, plus one trailing footer row that asks
 * onLoadMoreListener for more data each time it is attached to the window. The footer exists only
 * while footerFlag is true, so it always sits at position models.size and is never created
 * otherwise. Searches go through TaskFilter, which matches the query against the start of each
 * word of a task title. The full list is kept in originalModels, and publishResults swaps the
 * visible models for the matches. setData replaces the list and drops originalModels, so the next
 * search starts from the new data.
 */
package com.ms.engage.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.AdvancedTask
import com.ms.engage.Cache.Task
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.ArrayList
import java.util.Vector

class TaskNewAdapter(
    viewModels: List<AdvancedTask>?,
    private val listener: View.OnClickListener,
    internal var onLoadMoreListener: OnLoadMoreListener?,
    internal var parentActivity: TaskListNewScreen
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Rows now shown; after a search this holds the filter's Vector of matches, while
     * originalModels keeps the full list.
     */
    internal var models: MutableList<AdvancedTask> = ArrayList()
    private var footerFlag = true
    private var filter: TaskFilter? = null
    private var originalModels: MutableList<AdvancedTask>? = null
    internal var projectID = ""

    init {
        if (viewModels != null) {
            models.addAll(viewModels)
        }
        // Only an empty list hides the footer, so no load-more fires; a null list leaves the
        // footer on with no tasks.
        if (viewModels != null && viewModels.isEmpty()) {
            footerFlag = false
        }
    }

    /**
     * Gives null for the footer position, e.g. with 3 tasks position 3 returns null.
     */
    fun getData(position: Int): Task? {
        return if (position < models.size)
            models[position]
        else
            null
    }

    override fun getFilter(): Filter {
        // Created once and reused, so count and oldConstraint carry over between searches.
        if (filter == null) {
            filter = TaskFilter()
        }
        return filter as TaskFilter
    }

    override fun getItemCount(): Int {
        // Example: 5 tasks with the footer on gives 6 rows, the sixth being the footer.
        return if (footerFlag) models.size + 1 else models.size
    }

    override fun getItemViewType(position: Int): Int {
        // With the footer off, position models.size is never asked for, so every position maps to
        // a task.
        return if (position == models.size) {
            FOOTER_ITEM
        } else {
            TASK_ITEM
        }
    }

    inner class FooterAwardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var footerTxt : TextView = itemView.findViewById(R.id.old_feeds_id)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer rows need no binding; their text and colors are set once in onCreateViewHolder.
        if (holder.itemViewType == TASK_ITEM) {
            (holder as TaskListViewHolder).bindData(models[position])
        } 
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == TASK_ITEM) {
            // Inflate the layout
            val context = parent.context
            val inflater = LayoutInflater.from(context)
            val taskView = inflater.inflate(R.layout.tasklist_new_itemview, parent, false)
            viewHolder = TaskListViewHolder(taskView,listener,parentActivity)
        } else {
            val context = parent.context
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.old_feeds_footer_layout, parent, false)
            
            val footerTxt: TextView = view.findViewById(R.id.old_feeds_id)
            footerTxt.setText(R.string.fetching_older)

            val mProgressBar : ProgressBar = view.findViewById(R.id.old_feeds_footer_progressbar)
            MAThemeUtil.setProgressBarColor(mProgressBar)

            val tv: TextView = view.findViewById(R.id.old_feeds_id)
            MAThemeUtil.setTextViewThemeColor(tv)

            viewHolder = FooterAwardHolder(view)
        }
        return viewHolder
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Runs on every attach of the footer, including when it scrolls back into view, with no
        // guard in this adapter.
        if (holder.itemViewType == FOOTER_ITEM) {
            onLoadMoreListener?.onLoadMore()
        }
    }

    fun setBucket(bucket: String) {

    }

    fun setFooterFlag(showFooter: Boolean) {
        this.footerFlag = showFooter
    }

    fun setProjectID(projectID: String) {
        this.projectID = projectID
    }

    fun setData(data: ArrayList<AdvancedTask>) {
        this.models = data
        // Clearing the saved list makes the next search run over the new data instead of the old
        // full list.
        originalModels = null
        notifyDataSetChanged()
    }

    inner class TaskFilter : Filter() {
        internal var count: Int = 0
        internal var oldConstraint: CharSequence? = ""
        override fun performFiltering(constraint: CharSequence?): FilterResults {

            var sequence = constraint?.toString()
            // A null query becomes empty and shows all tasks; anything else is lowercased to match
            // the lowercased titles.
            if (constraint == null || sequence == null)
                sequence = ""
            else
                sequence = sequence.lowercase()

            val filterResults = FilterResults()
            val mPassengers = Vector<AdvancedTask>()
            // Searches the saved full list when there is one, so refining a query never searches
            // an already narrowed result.
            val models = originalModels ?: this@TaskNewAdapter.models

            val value = sequence?.trim { it <= ' ' }

            // An empty or blank query returns every task with the full count.
            if (TextUtils.isEmpty(value)) {
                mPassengers.addAll(models)
                filterResults.values = mPassengers
                filterResults.count = models.size
            } else {
                if (!models.isEmpty()) {
                    for (i in models.indices) {
                        val task = models[i]

                        val name = task.title
                        val lname = name.lowercase()
                        // Titles split on single spaces; a double space yields an empty word, and
                        // trailing empty words are dropped.
                        val nameArr = lname.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        for (j in nameArr.indices) {

                            // The title is tested from each word start to its end. Example: for
                            // title "fix login bug", query "login b" matches at the second word
                            // ("login bug"), "bug" matches at the third, and "ix" matches nowhere,
                            // since only word starts are checked.
                            val rest = nameArr.copyOfRange(j, nameArr.size).joinToString(" ")
                            // The break adds a task at most once, even if several word starts
                            // match.
                            if (rest.startsWith(value.orEmpty()) || nameArr[j].equals(value, ignoreCase = true)) {
                                mPassengers.add(task)
                                break
                            }
                        }


                    }
                }

                filterResults.values = mPassengers
                filterResults.count = mPassengers.size
            }

            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                // The full list is saved only on the first publish, so a later filtered result
                // never overwrites it.
                if (originalModels == null) originalModels = models
                models = results.values as Vector<AdvancedTask>
                count = results.count
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }

    companion object {
        const val FOOTER_ITEM = 1
        const val TASK_ITEM = 2
    }
}
