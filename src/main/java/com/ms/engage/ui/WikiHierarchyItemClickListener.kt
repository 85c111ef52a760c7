/*
 * Handles taps in the wiki hierarchy popup of NewReaderPostDetailActivity. When the activity's
 * intent carries "feed_id", the tapped wiki opens in PostView as a sub-wiki. Otherwise its id is
 * returned to the caller as "wikiID" with RESULT_OK. Both paths mark the activity as performed,
 * finish it and dismiss the popup.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import ms.imfusion.model.MModel

internal class WikiHierarchyItemClickListener(
    private val activity: NewReaderPostDetailActivity,
    private val adapter: WikiHierarchyAdapter
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val extras = activity.getIntent().getExtras()
        if (extras!=null && extras.containsKey("feed_id")){

            val intent = Intent(activity.instance!!.get(), PostView::class.java)
            // The tapped item must be a non-null MModel, or this throws.
            intent.putExtra("id", (adapter.getItem(position) as MModel?)!!.id)
            intent.putExtra("action", "Wikis")
            intent.putExtra("type", 3)
            intent.putExtra("showHeader", true)
            intent.putExtra("isSubWiki", true)
            activity.isActivityPerformed = true
            activity.startActivity(intent)
        } else {
            // The chosen id is also kept on the activity before being placed in the result intent.
            activity.selectedWikiId = (adapter.getItem(position) as MModel?)!!.id
            val resultIntent = Intent()
            resultIntent.putExtra("wikiID", activity.selectedWikiId)
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.isActivityPerformed = true
        }
        activity.finish()
        activity.wikiHierarchyPopup!!.dismiss()
    }
}
