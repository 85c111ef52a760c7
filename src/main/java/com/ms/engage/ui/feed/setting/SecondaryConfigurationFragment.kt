/*
 * Loads the cached secondary items into the inherited configuration list and toggles the progress
 * bar, the list and its header text to match. An empty list hides both the list and the header,
 * and the progress bar shows only while a request runs. View lookups go through an id map that is
 * emptied in onDestroyView.
 */
package com.ms.engage.ui.feed.setting

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

class SecondaryConfigurationFragment : BaseFeedConfigFragment() {
	private var viewCache: HashMap<Int, View?>? = null

	// Looks views up under the fragment's root view and keeps them until the view is destroyed.
	private fun findCachedViewById(id: Int): View? {
		val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
		var view = cache[id]
		if (view == null) {
			// Returns null before the view exists or after it is gone. The as casts below then
			// throw, so setListData needs a live view.
			val root = getView() ?: return null
			view = root.findViewById(id)
			cache[id] = view
		}
		return view
	}

	override fun setHeaderLabel() {}
	override fun setListData() {
		configurationItems.clear()
		configurationItems.addAll(Cache.secondaryConfigItems)
		// With no items, the header is hidden along with the list, so no header appears above an
		// empty area.
		if (configurationItems.isEmpty()) {
			if (isRequestProcessing()) {
				(findCachedViewById(R.id.progressBar) as RelativeLayout).show()
			} else {
				(findCachedViewById(R.id.progressBar) as RelativeLayout).hide()
			}
			(findCachedViewById(R.id.configList) as EmptyRecyclerView).hide()
			(findCachedViewById(R.id.headerTxt) as TextView).hide()
		} else {
			(findCachedViewById(R.id.progressBar) as RelativeLayout).hide()
			(findCachedViewById(R.id.configList) as EmptyRecyclerView).show()
			(findCachedViewById(R.id.headerTxt) as TextView).show()
			buildAdapter()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Without this, lookups after the view is recreated would return views from the destroyed
		// hierarchy.
		viewCache?.clear()
	}
}
