package com.ms.engage.utils

import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the layout of view's window and calls onShown when the soft keyboard opens and
 * onHidden when it closes, once per change.
 */
class KeyboardVisibilityListener(
    private val view: View,
    private val onShown: () -> Unit,
    private val onHidden: () -> Unit
) : ViewTreeObserver.OnGlobalLayoutListener {

    private var keyboardVisible = false

    override fun onGlobalLayout() {
        val shown = KUtility.keyboardShown(view.rootView)
        if (shown == keyboardVisible) return
        keyboardVisible = shown
        if (shown) onShown() else onHidden()
    }
}
