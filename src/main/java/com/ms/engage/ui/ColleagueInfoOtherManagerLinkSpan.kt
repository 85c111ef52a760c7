/*
 * Makes a manager link inside an OtherCardHolder card clickable, launching ColleagueProfileView
 * from that card's parent activity.
 */
package com.ms.engage.ui

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.ms.engage.Cache.KeyValue

class ColleagueInfoOtherManagerLinkSpan internal constructor(
    private val keyValue: KeyValue,
    view: View,
    private val holder: ColleagueInfoRecyclerAdapterCard.OtherCardHolder
) : ClickableSpan() {
    override fun onClick(view: View) {
        view.invalidate()
        val intent = Intent(holder.outer.parentActivity,
            ColleagueProfileView::class.java
        )
        intent.putExtra("felixId", keyValue.man_id)
        intent.putExtra("FROM_LINK", true)
        // The parent activity's isActivityPerformed flag is set to true before startActivity,
        // whose intent holds man_id as felixId and FROM_LINK as true.
        holder.outer.parentActivity.isActivityPerformed = true
        holder.outer.parentActivity.startActivity(intent)
    }

}
