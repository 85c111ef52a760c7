/*
 * Confirm handler that closes the delete dialog, shows a processing dialog, and sends a delete
 * request for the activity's current post.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import ms.imfusion.comm.ICacheModifiedListener

internal class PostDeleteConfirmListener(
    private val activity: NewReaderPostDetailActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.deleteDialog!!.dismiss()
        ProgressDialogHandler.show(
            activity.instance.get() as FragmentActivity?,
            activity.getString(R.string.processing_str), true, false, "DIALOG"
        )
        // The boolean argument is true only when mPost.type is 3; the feed id and
        // deleteRequestExtra are passed through unchanged.
        RequestUtility.sendDeletePost(
            activity.instance.get() as ICacheModifiedListener?,
            activity.mPost.id, activity.instance.get() as Context?,
            activity.mPost.type == 3,
            activity.feedId, activity.deleteRequestExtra
        )
    }
}
