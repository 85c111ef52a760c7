/*
 * Layout listener that, on every global layout pass, turns off bottom navigation scrolling while
 * the keyboard shows and turns it back on when hidden.
 */
package com.ms.engage.ui

import android.view.ViewTreeObserver
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.widget.BottomNavigationBehavior
import com.ms.engage.widget.ChatCustomEditText

internal class NewReaderKeyboardLayoutListener(
    private val activity: NewReaderPostDetailActivity
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val chatCustomEditText = activity.findViewById<ChatCustomEditText>(R.id.message_edit_text)
        val contentView = chatCustomEditText.rootView
        // scrollDisable is set on the class, so one shared flag serves all behaviors.
        BottomNavigationBehavior.scrollDisable = KUtility.keyboardShown(contentView)
    }
}
