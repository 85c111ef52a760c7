/*
 * Switches the hashtag filter screen into search mode when the filter label is tapped. It opens
 * the "Search" details view, clears both inputs and routes the edit box's editor action to
 * SearchEditorActionListener. It then hides the label and bottom navigation and focuses the edit
 * box.
 */
package com.ms.engage.ui.hashtag

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.CustomClearEditText

internal class FilterTextClickListener(private val hashTagFilter: HashTagFilter) : View.OnClickListener {

    override fun onClick(view: View) {
        // This is set before attacheCategoryHashTags because that method reads forSearch to decide
        // whether to hide the search bar and how to title the header.
        hashTagFilter.forSearch = true

        hashTagFilter.attacheCategoryHashTags("Search")
        hashTagFilter.findViewById<CustomClearEditText>(R.id.filter_edit_text).setText("")
        hashTagFilter.findViewById<TextView>(R.id.filter_text).text = ""
        hashTagFilter.findViewById<CustomClearEditText>(R.id.filter_edit_text).setOnEditorActionListener(SearchEditorActionListener(hashTagFilter))

        hide(hashTagFilter.findViewById(R.id.filter_text))
        hide(hashTagFilter.findViewById(R.id.filter_edit_text))

        hide(hashTagFilter.findViewById(R.id.bottomNavigation))
        hide(hashTagFilter.findViewById(R.id.filter_text))
        show(hashTagFilter.findViewById(R.id.filter_edit_text))

        val editText = hashTagFilter.findViewById<EditText>(R.id.filter_edit_text)
        editText.requestFocus()
    }

}
