/*
 * Binds a list of transcript templates to rows showing name, description and a checkmark. The
 * checkmark marks the row whose id equals the hosting fragment's selectedTemplate. A row click
 * shows the checkmark at once, asks for a full rebind and then passes the click to the given
 * listener, which can read the row's model from the view tag.
 */
package com.ms.engage.ui.learns.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.R
import com.ms.engage.model.TranscriptTemplateModel
import com.ms.engage.ui.learns.fragments.TranscriptTemplatesFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import kotlinx.android.synthetic.main.transcript_template_item.view.*

class TranscriptTemplateAdapter(val context: TranscriptTemplatesFragment, datalist: java.util.ArrayList<TranscriptTemplateModel>, val onClickListener: View.OnClickListener, templateImageListener: TemplateImageListener) : RecyclerView.Adapter<TranscriptTemplateAdapter.ItemViewHolder>() {

    private var dataList : java.util.ArrayList<TranscriptTemplateModel>

    init {
        this.dataList = datalist
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        val model = dataList[position]
        holder.itemView.tvTranscriptName.text = model.name
        holder.itemView.tvTranscriptDesc.text = model.description
        MAThemeUtil.setTextViewColor(holder.itemView.ivChecked, ContextCompat.getColor(context.requireContext(), R.color.home_text_color))

        // Rows are recycled, so the checkmark is both shown and hidden here; otherwise a reused
        // row could keep the mark of an earlier template.
        if(context.selectedTemplate == model.id){
            holder.itemView.ivChecked.show()
        }else{
            holder.itemView.ivChecked.hide()
        }
        holder.itemView.tag = model
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                holder.itemView.ivChecked.show()
                // The rebind runs on a later layout pass, after the listener below has run, so
                // every row's checkmark is set again from selectedTemplate; the mark shown just
                // above stays only if that value then equals this row's id.
                notifyDataSetChanged()
                onClickListener.onClick(v)
            }
        })


    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(context.context).inflate(R.layout.transcript_template_item, parent, false)
        return ItemViewHolder(itemView)
    }


    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
