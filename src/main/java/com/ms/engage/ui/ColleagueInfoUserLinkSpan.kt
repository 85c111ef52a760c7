package com.ms.engage.ui

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.ms.engage.Cache.KeyValue
import com.ms.engage.Engage
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan
import java.util.concurrent.atomic.AtomicReference

/**
 * One colleague named in a profile field (manager, assistant, ...): drawn in textColor without
 * underline; a tap opens that colleague's profile (its id is the key; a name without id opens
 * nothing).
 */
class ColleagueInfoUserLinkSpan internal constructor(
    private val user: KeyValue,
    private val textColor: Int,
    private val adapter: ColleagueInfoRecyclerAdapterCard,
    private val builder: RoundedCornersBackgroundSpan.Builder,
    private val lastIndex: AtomicReference<Int?>
) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.color = textColor
        ds.isUnderlineText = false
    }

    override fun onClick(view: View) {
        view.invalidate()
        val id = user.key
        if (id.isNullOrEmpty()) return
        val intent = Intent(adapter.parentActivity,
            if (id == Engage.felixId) SelfProfileView::class.java else ColleagueProfileView::class.java)
        intent.putExtra("felixId", id)
        intent.putExtra("FROM_LINK", true)
        adapter.parentActivity.isActivityPerformed = true
        adapter.parentActivity.startActivity(intent)
    }
}
