/*
 * Keeps pull-to-refresh usable only at the top of a note. On every scroll change it posts a check
 * that enables the SwipeRefreshLayout only when the web view has a URL without ?editor_mode=true
 * and scrollY is 0. For example, scrollY 120 disables it, and so does editor mode.
 */
package com.ms.engage.ui

import android.view.ViewTreeObserver
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R
import com.ms.engage.widget.NestedWebViewForNote

internal class NotesScrollListener(private val detailsView: NotesDetailsViewKt) :
    ViewTreeObserver.OnScrollChangedListener {

    override fun onScrollChanged() {
        detailsView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).post {
            var enabled = false
            if (detailsView.findViewById<NestedWebViewForNote>(R.id.webView).url != null && !detailsView
                    .findViewById<NestedWebViewForNote>(R.id.webView).url.contains("?editor_mode=true")
            )
                enabled = detailsView.findViewById<NestedWebViewForNote>(R.id.webView).getScrollY() == 0
            detailsView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                .setEnabled(enabled)
        }
    }
}
