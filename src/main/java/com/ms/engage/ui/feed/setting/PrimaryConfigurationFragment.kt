/*
 * Fills the inherited configuration list from the cached primary items, then shows either the list
 * or the progress bar. When the list is empty, the progress bar shows only while a request is
 * running. Views are looked up through a per-fragment id map that is emptied when the view is
 * destroyed.
 */
package com.ms.engage.ui.feed.setting

import android.view.View
import android.widget.RelativeLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

class PrimaryConfigurationFragment : BaseFeedConfigFragment() {

    /**
     * Created on the first lookup. A null result is stored, but it counts as a miss, so the next
     * call looks it up again.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Looks views up under the fragment's root view and keeps them until the view is destroyed.
    private fun findCachedViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            // Without a root view nothing is cached and null comes back. The callers cast with as,
            // so they must run only while the view exists.
            val root = getView() ?: return null
            view = root.findViewById(id)
            cache[id] = view
        }
        return view
    }

    override fun setHeaderLabel() {
    }

    override fun setListData() {
        // Clearing first keeps the list an exact copy of the cache instead of adding to it on
        // every call.
        configurationItems.clear()
        configurationItems.addAll(Cache.primaryConfigItems)
        if (configurationItems.isEmpty()) {
            if (isRequestProcessing()) {
                (findCachedViewById(R.id.progressBar) as RelativeLayout).show()
            } else {
                (findCachedViewById(R.id.progressBar) as RelativeLayout).hide()
            }
            (findCachedViewById(R.id.configList) as EmptyRecyclerView).hide()
        } else {
            (findCachedViewById(R.id.progressBar) as RelativeLayout).hide()
            (findCachedViewById(R.id.configList) as EmptyRecyclerView).show()
            // The adapter is built only when there are items to show.
            buildAdapter()

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops references into the old view hierarchy, so a recreated view is looked up fresh.
        viewCache?.clear()
    }

}
