/*
 * Confirms a delete: it closes the fragment's dialog, shows a progress dialog, then requests
 * deletion of the first key in DocsCache.tempSelection as a folder or a file, per isFolder.
 */
package com.ms.engage.ui.docs

import android.view.View
import com.ms.engage.Cache.DocsCache
import com.ms.engage.R
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility

internal class DeleteConfirmListener(private val fragment: BaseDocsFragment, private val isFolder: Boolean) :
    View.OnClickListener {

    override fun onClick(v: View) {

        fragment.deleteDialog!!.dismiss()
        ProgressDialogHandler.show(fragment.parentActivity, fragment.getString(R.string.processing_str), true, false, "1")
        val key = DocsCache.tempSelection.keys
        // Needs at least one selected key, and only the first key is sent.
        val keyStack = key.toTypedArray()
        RequestUtility.sendDeleteFolderFileRequest(fragment.parentActivity,
            keyStack[0] as String, isFolder)

    }
}
