/*
 * Adapts an array of ClearAfter options for a list. Each row is inflated from
 * clear_after_item_layout and shows only that option's name.
 */
package com.ms.engage.ui.status

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ms.engage.R
import com.ms.engage.model.ClearAfter

class ClearAfterAdapter(private val context: Activity, private val clearAfterList: Array<ClearAfter>) : ArrayAdapter<ClearAfter>(context,R.layout.single_choice_layout,clearAfterList) {

    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = LayoutInflater.from(context).inflate(R.layout.clear_after_item_layout, null,true)
        // The layout's root must be a TextView, or this cast throws.
        val textView = view as TextView
        val name: String = clearAfterList[position].name
        textView.text = name
        return view
    }
}
