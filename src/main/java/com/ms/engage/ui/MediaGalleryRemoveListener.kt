/*
 * Confirm handler that drops an attachment from the upload screen's list, refreshes the list,
 * calls launchCameraCapture and closes the dialog.
 */
package com.ms.engage.ui

import android.view.View
import androidx.appcompat.app.AppCompatDialog

internal class MediaGalleryRemoveListener(
    private val screen: MediaGalleryUploadScreen,
    private val view: View?,
    private val dialog: AppCompatDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        (screen.attachmentList as MutableCollection<Any?>).remove(view!!.tag)
        // The attachment removed is the one equal to the clicked view's tag; the list is redrawn
        // only if an adapter exists.
        screen.attachmentAdapter?.notifyDataSetChanged()
        screen.launchCameraCapture()
        dialog.dismiss()
    }
}
