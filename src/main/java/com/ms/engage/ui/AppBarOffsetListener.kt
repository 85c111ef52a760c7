/*
 * Shows the bottom view only when the app bar has collapsed to exactly the toolbar's height, and
 * hides it at every other offset. Both heights are read afresh from the detail screen's views on
 * each offset change.
 */
package com.ms.engage.ui

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

internal class AppBarOffsetListener(private val notesDetailsView: NotesDetailsViewKt) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {

        // The fully collapsed offset is the negative app bar height plus the toolbar height. For
        // example, a 600 px app bar and a 150 px toolbar give -450, and only that exact value
        // shows the bottom view.
        if (verticalOffset == -(notesDetailsView.findViewById<View>(R.id.app_bar) as AppBarLayout).height + (notesDetailsView.findViewById<View>(
                R.id.toolbar
            ) as Toolbar).height
        ) {
            notesDetailsView.findViewById<View>(R.id.bottomView).show()
        } else {
            notesDetailsView.findViewById<View>(R.id.bottomView).hide()
        }
    }
}
