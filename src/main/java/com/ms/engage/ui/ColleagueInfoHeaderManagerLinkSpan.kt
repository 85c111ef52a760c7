/*
 * Turns a manager link in a colleague info header card into a clickable span that opens
 * ColleagueProfileView through the card's parent activity.
 */
package com.ms.engage.ui

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.ms.engage.Cache.KeyValue
import java.util.concurrent.atomic.AtomicReference

class ColleagueInfoHeaderManagerLinkSpan internal constructor(
    private val keyValue: KeyValue,
    view: View,
    private val holder: ColleagueInfoRecyclerAdapterCard.HeaderCardHolder,
    ref: AtomicReference<Int?>
) : ClickableSpan() {

    override fun onClick(view: View) {
        view.invalidate()
        val intent = Intent(holder.outer.parentActivity, ColleagueProfileView::class.java)
        // The profile intent carries the manager's man_id under felixId and a FROM_LINK flag set
        // to true.
        intent.putExtra("felixId", keyValue.man_id)
        intent.putExtra("FROM_LINK", true)
        holder.outer.parentActivity.isActivityPerformed = true
        holder.outer.parentActivity.startActivity(intent)
    }

}
