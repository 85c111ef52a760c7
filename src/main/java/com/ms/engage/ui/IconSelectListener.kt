package com.ms.engage.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.ms.engage.R
import com.ms.engage.utils.Utility
import com.ms.engage.widget.TextAwesome

/**
 * An icon picked in the wiki icon dialog: the row's tag holds its class names ("far fa-file-word"),
 * which become the page's icon and are shown on the form the way the form shows a saved icon; the
 * dialog then closes.
 */
internal class IconSelectListener(
    private val fragment: CreateWikiFragment,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val classNames = view.tag as? String ?: return
        fragment.parentActivity.iconClassNames = classNames
        val icon = fragment.requireView().findViewById<TextAwesome>(R.id.icon)
        if (classNames.contains(" ")) {
            Utility.getStringResourceByName(fragment.requireContext(), classNames, icon)
        } else {
            icon.text = Utility.getStringResourceByName(fragment.requireContext(), classNames)
            if (classNames.startsWith("fa ")) icon.setFont("")
            else if (classNames.startsWith("fab")) icon.setFont("fab")
            else icon.init()
        }
        dialog.dismiss()
    }
}
