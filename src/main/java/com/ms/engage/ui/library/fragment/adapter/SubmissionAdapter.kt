/*
 * Lists tracker submissions as rows showing their creation date, optionally followed by one footer
 * row used for paging. When isFooter is true, the count grows by one and the last position gets
 * FOOTER_ITEM. Attaching that footer to the window calls onLoadMoreListener, so the caller must
 * toggle isFooter to show or hide paging.
 */
package com.ms.engage.ui.library.fragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.TrackerSubmission
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.widget.recycler.OnLoadMoreListener
import kotlinx.android.synthetic.main.old_feeds_footer_layout.view.*
import kotlinx.android.synthetic.main.submission_item.view.*

class SubmissionAdapter (var dataList: ArrayList<TrackerSubmission>, var context: Context,private val onLoadMoreListener: OnLoadMoreListener, var listener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	// When true, one extra row is counted after the data. For example, 10 submissions give a count
	// of 11, and position 10 becomes the footer.
	var isFooter: Boolean = false
	
	override fun getItemCount(): Int {
		return if (isFooter) {
			dataList.size + 1
		} else {
			dataList.size
		}
	}
	
	override fun getItemViewType(position: Int): Int {
		// Any position at or past dataList.size maps to the footer, which only exists while
		// isFooter adds the extra row.
		return if (position < dataList.size) VIEW_ITEM else FOOTER_ITEM
	}
	
	override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
		// Footer rows need no binding, since their text and colors are set once when the holder is
		// created.
		if (holder1.itemViewType == VIEW_ITEM) {
			val holder = holder1 as SubmissionItem
			val model = dataList[position]
			
			holder.itemView.submissionDate.text = TimeUtility.formatTimeOfByUserDate(model.created_at)
			// The shared click listener reads this tag to know which submission was tapped.
			holder.itemView.item_info.tag = model
			holder.itemView.item_info.setOnClickListener(listener)
		}
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (viewType) {
			FOOTER_ITEM -> {
				val view = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
				FooterHolder(view)
			}
			else -> {
				val view = LayoutInflater.from(context).inflate(R.layout.submission_item, parent, false)
				SubmissionItem(view)
			}
		}
	}
	
	override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
		super.onViewAttachedToWindow(holder)
		
		// The footer becoming visible triggers loading of the next page
		if (holder is FooterHolder) {
			// Runs each time the footer is attached, so it can fire again after the footer scrolls
			// out of view and back.
			onLoadMoreListener.onLoadMore()
		}
	}
	
	inner class SubmissionItem(it: View) : RecyclerView.ViewHolder(it)
	
	inner class FooterHolder(it: View) : RecyclerView.ViewHolder(it) {
		
		
		init {
			it.old_feeds_id.text = context.getString(R.string.fetch_more)
			
			MAThemeUtil.setThemColorTextSelector(itemView.old_feeds_id)
			MAThemeUtil.setProgressBarColor( itemView.old_feeds_footer_progressbar)
			
		}
	}
	
	companion object {
		const val VIEW_ITEM = 1
		const val FOOTER_ITEM = 2
	}
}
