/*
 * Layout listener that, on every global layout pass, turns off bottom navigation scrolling while
 * the keyboard shows and on again otherwise.
 */
package com.ms.engage.ui

import android.view.ViewTreeObserver
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.widget.BottomNavigationBehavior
import com.ms.engage.widget.ChatCustomEditText

internal class PageDetailKeyboardLayoutListener(
    private val activity: PageDetailActivity
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val editText = activity.findViewById<ChatCustomEditText>(R.id.message_edit_text)
        // The flag lives on the class, so it is shared, not tied to one view.
        BottomNavigationBehavior.scrollDisable =
            KUtility.keyboardShown(editText.rootView)
    }
}
