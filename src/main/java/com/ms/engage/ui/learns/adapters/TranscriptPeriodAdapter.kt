/*
 * Lists period choices for a TranscriptPeriodFragment and shows a check mark on the row whose id
 * equals the fragment's selectedPeriod. Each row carries its PeriodModel as its view tag. Clicks
 * are forwarded to the supplied listener with the row view, and the adapter never changes
 * selectedPeriod itself, so the listener decides which mark persists.
 */
package com.ms.engage.ui.learns.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.ui.learns.fragments.TranscriptPeriodFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome

/**
 * The fragment provides both the selection state and the Android context.
 */
class TranscriptPeriodAdapter(
    val context: TranscriptPeriodFragment,
    private var periodList: ArrayList<TranscriptPeriodFragment.PeriodModel>,
    val onClickListener: View.OnClickListener
) :
    RecyclerView.Adapter<TranscriptPeriodAdapter.ItemViewHolder>() {

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun getItemCount(): Int {
        return periodList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val model = periodList[position]

        holder.itemView.findViewById<TextView>(R.id.tvPeriodTitle).text = model.name
        MAThemeUtil.setTextViewColor(
            holder.itemView.findViewById<TextAwesome>(R.id.ivChecked),
            ContextCompat.getColor(context.requireContext(), R.color.home_text_color)
        )

        // Both branches are needed because rows are recycled and may still show a check from an
        // earlier bind.
        if (context.selectedPeriod == model.id) {
            show(holder.itemView.findViewById<TextAwesome>(R.id.ivChecked))
        } else {
            hide(holder.itemView.findViewById<TextAwesome>(R.id.ivChecked))
        }
        // The tag lets the click listener recover the model from the clicked view.
        holder.itemView.tag = model
        // The tapped row shows its check at once. notifyDataSetChanged rebinds every row from
        // selectedPeriod on a later layout pass, after the listener has run.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                show(holder.itemView.findViewById<TextAwesome>(R.id.ivChecked))
                notifyDataSetChanged()
                onClickListener.onClick(v)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(context.context).inflate(
                R.layout.transcript_period_item,
                parent,
                false
            )
        )
    }

}
