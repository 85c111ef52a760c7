/*
 * Shows a user's transcripts as rows with name, period and generated date, followed by an optional
 * footer row that asks for the next page through the load-more listener whenever it is attached to
 * the window. Two lists are held: dataListOriginal keeps the full set as last given, and dataList
 * is what the rows show. The search filter builds a subset from dataListOriginal and swaps it in
 * as dataList, while setListData copies a new full set into both and so drops any filtered view.
 * Tapping a row opens the certificate preview for that transcript.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.R
import com.ms.engage.model.TranscriptsModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.learns.CertificatePreviewActivity
import com.ms.engage.utils.TimeUtility
import com.ms.engage.widget.recycler.OnLoadMoreListener
import kotlinx.android.synthetic.main.my_transcripts_item.view.*
import kotlinx.android.synthetic.main.old_feeds_footer_layout.view.*

class TranscriptsAdapter(dataList:ArrayList<TranscriptsModel>,context : Context, private var moreListener: OnLoadMoreListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Full, unfiltered set that every search starts from; it is a separate copy, so replacing or
    // clearing dataList leaves it intact.
    var dataListOriginal = java.util.ArrayList<TranscriptsModel>()
    // When true the row count is one more than the list size and the last position is the footer.
    var footer: Boolean = true
    var context : Context
    var dataList : java.util.ArrayList<TranscriptsModel>

    init {
        this.dataList =dataList
        this.context = context

        dataListOriginal!!.clear()
        dataListOriginal!!.addAll(this.dataList)
    }

    override fun getItemViewType(position: Int): Int {
        // With 10 transcripts and the footer on, positions 0 to 9 are items and position 10 is the
        // footer.
        return  if (position < dataList!!.size) VIEW_ITEM else FOOTER_ITEM
    }

    override fun getItemCount(): Int {
        return if (footer) dataList!!.size + 1 else dataList!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if(holder is TranscriptHolder){
            val model = dataList.get(position)
            holder.itemView.title.text = model.name
            // Dates are held as numeric strings; a value that does not parse as a Long throws
            // NumberFormatException during bind.
            holder.itemView.transcriptPeriod.text = String.format(context.getString(R.string.str_period), TimeUtility.formatTimeOfByUserDate(model.startDate.toLong())+ " - " +TimeUtility.formatTimeOfByUserDate(model.endDate.toLong()))
            holder.itemView.generatedDate.text = String.format(context.getString(R.string.str_generated_date),TimeUtility.formatTimeOfByUserDate(model.generatedDate.toLong()))
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) { // Open Preview
                    val intent = Intent(context, CertificatePreviewActivity::class.java)
                    intent.putExtra("transcriptId", model.id)
                    intent.putExtra("transcriptName", model.name)
                    // The same streaming URL is passed as both the download URL and the preview
                    // URL.
                    intent.putExtra("downloadUrl", model.attachmentModel.streamingUrl)
                    intent.putExtra("previewUrl", model.attachmentModel.streamingUrl)
                    intent.putExtra("fromAddTranscript", false)
                    if(context is BaseActivity){
                        (context as BaseActivity).isActivityPerformed = true
                    }
                    context.startActivity(intent)
                }

            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == VIEW_ITEM){
            val itemView = LayoutInflater.from(context).inflate(R.layout.my_transcripts_item, parent, false)
            return TranscriptHolder(itemView)
        }else{
            val itemView = LayoutInflater.from(context).inflate( R.layout.old_feeds_footer_layout, parent, false)
            return FooterHolder(itemView)
        }

    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // This runs on every attach, so each time the footer scrolls back into view onLoadMore is
        // called again.
        if (holder is FooterHolder)
            moreListener.onLoadMore()
    }

    fun setListData(listData: java.util.ArrayList<TranscriptsModel>) {

        // The new set is copied into dataListOriginal before dataList is cleared; if the caller
        // passes the very list this adapter shows, clearing first would leave both lists empty.
        dataListOriginal!!.clear()
        dataListOriginal!!.addAll(listData)
        dataList!!.clear()
        dataList!!.addAll(dataListOriginal!!)
        notifyDataSetChanged()
    }
    class TranscriptHolder(v: View) : RecyclerView.ViewHolder(v)
    // Inner so it can read the adapter's context for the footer label.
    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.old_feeds_id.text = context.getString(R.string.fetch_more)
        }
    }

    // Created on first access and then reused, so oldConstraint and count carry over from one
    // search to the next.
    var filter: Filter? = null
        get() {
            if (field == null) field = TranscriptFilter()
            return field
        }
        private set

    inner class TranscriptFilter : Filter() {
        var oldConstraint: CharSequence? = ""
        var count = 0
        @SuppressLint("DefaultLocale")
        protected override fun performFiltering(constraint: CharSequence): FilterResults {
            val query = constraint.toString().lowercase()
            val results = FilterResults()
            val newAL: MutableList<TranscriptsModel> = ArrayList()
            // trim leading and trailing whitespace
            var start = 0
            var end = query.length - 1
            var startFound = false
            while (start <= end) {
                // Characters with code 32 or below count as whitespace. The loop first moves start
                // past leading ones, then moves end back past trailing ones; "  rep " gives start
                // 2 and end 4, so the trimmed query is "rep". An all-whitespace query ends with
                // start past end and an empty string.
                val startChar = if (!startFound) query[start].code <= 32 else query[end].code <= 32
                if (!startFound) {
                    if (startChar) {
                        start++
                    } else startFound = true
                } else {
                    if (!startChar) break
                    end--
                }
            }
            val trimmedConstraint = query.subSequence(start, end + 1).toString()
            // An empty trimmed query returns a copy of the full list, which brings back every
            // transcript when the search box is cleared.
            if (!TextUtils.isEmpty(trimmedConstraint)) {
                if (!dataListOriginal.isEmpty()) {
                    for (i in dataListOriginal.indices) {
                        val desc = dataListOriginal!![i].name
                        val name = desc.lowercase()
                        // A transcript matches when any space-separated word of its name starts
                        // with the query. "annual tax report" matches "rep". The test uses the
                        // trimmed query, so surrounding spaces do not stop a match.
                        if (" $name".contains(" $trimmedConstraint")) { newAL.add(dataListOriginal!![i]); continue }
                        for (part in name.split(" ").toTypedArray()) {
                            if (part.startsWith(trimmedConstraint) || part.equals(trimmedConstraint, ignoreCase = true)) {
                                newAL.add(dataListOriginal!![i])
                                break
                            }
                        }
                    }
                }
                results.values = newAL
                results.count = newAL.size
            } else {
                newAL.addAll(dataListOriginal!!)
                results.count = newAL.size
                results.values = newAL
            }
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                // dataList now refers to the filter's new list, no longer to the list passed to
                // the constructor.
                dataList = results.values as java.util.ArrayList<TranscriptsModel>
                count = results.count
                // An empty result switches the footer off. MyTranscriptsFragment turns it back on
                // when the search is cleared and a full page is loaded.
                if(count==0){
                    footer = false
                }
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }

    }

    companion object{
        /**
         * FOOTER_ITEM is used for every position at or past the end of dataList.
         */
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }

}
