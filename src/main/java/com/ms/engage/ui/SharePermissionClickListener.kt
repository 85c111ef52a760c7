/*
 * Applies the choice from the note share-permission dialog for the parent activity's note: item 0
 * sets the label to Edit and sends "0", item 1 sets View and sends "1". The request goes out only
 * when the label text changed, and the dialog is dismissed in every case.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.widget.TextView
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

internal class SharePermissionClickListener(
    private val permission: NoteSharePermission,
    private val view: TextView
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        var prevSetting = view.text.toString()
        if (i == 0) view.text = permission.getString(R.string.str_edit)
        else if (i == 1) view.text = permission.getString(R.string.str_view)
        if (prevSetting != view.text) {
            prevSetting = if (i == 0) "0" else "1"
            RequestUtility.shareNoteSharableType(
                permission.parentActivity,
                permission.parentActivity!!.note.id,
                prevSetting
            )
        }
        di.dismiss()
    }
}
