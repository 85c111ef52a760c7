/*
 * Cancel handler that only dismisses the activity's delete dialog, which must be non-null.
 */
package com.ms.engage.ui

import android.view.View

internal class PostDeleteDismissListener(
    private val activity: NewReaderPostDetailActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.deleteDialog!!.dismiss()
    }
}
