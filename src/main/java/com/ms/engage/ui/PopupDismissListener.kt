package com.ms.engage.ui

import android.widget.PopupWindow

/**
 * When the popup closes, closes the header popup, restores the header's down icon and clears the
 * reference, so this runs only once.
 */
internal class PopupDismissListener(private val activity: NewReaderPostDetailActivity) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        if (activity.headerPopupWindow != null) {
            activity.headerPopupWindow!!.dismiss()
            activity.headerBar!!.setDownIcon()
            activity.headerPopupWindow = null
        }
    }
}
