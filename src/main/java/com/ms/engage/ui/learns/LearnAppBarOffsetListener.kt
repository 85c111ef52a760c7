/*
 * Shows bottomView only while the app bar is fully collapsed down to the toolbar, and hides it at
 * every other scroll offset.
 */
package com.ms.engage.ui.learns

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

/**
 * Anonymous AppBarLayout.OnOffsetChangedListener extracted from LearnDetailsWebView.
 */
internal class LearnAppBarOffsetListener(
    private val webView: LearnDetailsWebView
) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val webView = this.webView
        val appbar = webView.findViewById<AppBarLayout>(R.id.app_bar)
        var appbar_height = appbar.height
        appbar_height = -appbar_height
        val toolbar = webView.findViewById<Toolbar>(R.id.toolbar)
        val toolbar_height = toolbar.height
        // The offset is 0 when the bar is expanded and grows negative as it collapses, so full
        // collapse is minus the app bar height plus the toolbar height; for example, a 600 px bar
        // with a 150 px toolbar matches only at -450.
        if (verticalOffset == appbar_height + toolbar_height)
            webView.findViewById<View>(R.id.bottomView).show()
        else webView.findViewById<View>(R.id.bottomView).hide()
    }
}
