package com.ms.engage.ui

import android.view.MotionEvent
import android.view.View

/**
 * Any touch dismisses and clears the header popup, which must be non-null, and returns false so
 * the touch is not consumed.
 */
internal class PopupTouchDismissListener(private val activity: NewReaderPostDetailActivity) : View.OnTouchListener {
    override fun onTouch(
        v: View,
        event: MotionEvent,
    ): Boolean {
        activity.headerPopupWindow!!.dismiss()
        activity.headerPopupWindow = null
        return false
    }
}
