/*
 * Handles the confirm button of a delete dialog for one media item: it closes the dialog, marks
 * the adapter's current row, shows a progress dialog and sends the delete request.
 */
package com.ms.engage.ui.mediagallery.search

import android.content.DialogInterface
import com.ms.engage.R
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility

internal class DeleteConfirmListener(
    private val listener: MediaSearchAdapter.MyMenuItemClickListener,
    private val item: MediaGalleryItem
) : DialogInterface.OnClickListener {
    override fun onClick(alert: DialogInterface, i: Int) {
        alert.dismiss()
        // The fragment's handleUI acts on this row when the response arrives and then resets it to
        // -1.
        listener.adapter.currPosition = listener.position
        // handleUI dismisses this dialog using the same "-1" key.
        ProgressDialogHandler.show(
            listener.adapter.activity,
            listener.adapter.context.getString(R.string.processing_str),
            true,
            false,
            "-1"
        )

        RequestUtility.sendDeleteFolderFileRequest(
            listener.adapter.activity, item.id, false
        )
    }
}
