/*
 * Binds each PostReviewHistory entry to a post_history_item row, showing its text and its
 * createdAt formatted by TimeUtility. The adapter keeps the caller's list itself, so the row count
 * always follows listData.size. The caller must notify the adapter after changing that list.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.PostReviewHistory
import com.ms.engage.utils.TimeUtility

class PostReviewHistoryAdapter(val requireContext: Context, val listData: ArrayList<PostReviewHistory>) : RecyclerView.Adapter<PostReviewHistoryAdapter.HistoryHolder>() {

    override fun onBindViewHolder(holder: HistoryHolder, position: Int) {
        val model = listData[position]
        holder.itemView.findViewById<TextView>(R.id.text).text = model.text
        // Views are looked up on every bind, because the holder keeps no references.
        holder.itemView.findViewById<TextView>(R.id.createAt).text = TimeUtility.formatTimeOfFeedToString(model.createdAt)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryHolder {
        val view = LayoutInflater.from(requireContext).inflate(R.layout.post_history_item, parent, false)
        return HistoryHolder(view)
    }

    inner class HistoryHolder(view: View) : RecyclerView.ViewHolder(view)

}
