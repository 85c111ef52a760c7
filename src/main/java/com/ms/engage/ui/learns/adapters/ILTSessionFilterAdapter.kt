/*
 * Shows one row per filter category, with the filter's name and the name of its currently shown
 * option. Tapping a row opens a single-choice dialog of that category's options. Picking one
 * replaces the row's shown option text and stores the picked index on the row view's tag.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.ui.FilterCategoryModel

class ILTSessionFilterAdapter internal constructor(var context: Context, var listdata: ArrayList<FilterCategoryModel>) :
    RecyclerView.Adapter<ILTSessionFilterAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = listdata[position]

        var class_item = holder.itemView.findViewById<TextView>(R.id.selectedCategory)
        // Every bind resets the shown option to the first entry, so optionList must be non-null
        // and non-empty. A rebind after scrolling drops an earlier pick from the text.
        class_item.text = model.optionList!![0].categoryName

        var filter_title = holder.itemView.findViewById<TextView>(R.id.categoryName)
        filter_title.text = model.filterName
        holder.itemView.setOnClickListener {
            val builder =
                AlertDialog.Builder(this.context, R.style.AppCompatAlertDialogStyle)
            builder.setTitle(model.filterName)
            builder.setIcon(0)
            builder.setCancelable(true)
            val categories = arrayOfNulls<String>(model.optionList!!.size)
            val categoryIds = arrayOfNulls<String>(model.optionList!!.size)
            val size = model.optionList!!.size
            // Copies each option's name and id into arrays of the same length. The names array is
            // what the dialog lists.
            for (i in 0 until size) {
                categories[i] = model.optionList!![i].categoryName
                categoryIds[i] = model.optionList!![i].categoryId
            }

            val categotyList = listOf(*categories)
            val type = class_item.text.toString()
            // The pre-checked item is found by matching the row's current text against the option
            // names. For example, options [All, Online] with text "Online" give index 1. No match
            // gives -1, so nothing is checked. Duplicate names check the first.
            val checkedIndex = categotyList.indexOf(type)

            // The item tag holds the chosen option index, -1 when the choice is cancelled
            builder.setPositiveButton(R.string.cancel_txt) { dialog, _ ->
                holder.itemView.tag = -1
            }

            // A tap on item n stores n on the tag, shows that option's name on the row and closes
            // the dialog.
            builder.setSingleChoiceItems(categories, checkedIndex) { d, n ->
                val selectedCategory = categories[n]!!
                holder.itemView.tag = n
                class_item.text = selectedCategory
                d.dismiss()
            }.create().show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The media_filter_item layout must contain the selectedCategory and categoryName
        // TextViews that binding looks up.
        val view = LayoutInflater.from(context).inflate(R.layout.media_filter_item, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        return listdata.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
