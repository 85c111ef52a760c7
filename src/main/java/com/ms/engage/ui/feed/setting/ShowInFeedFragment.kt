/*
 * Lets the user choose between one feed tab and two, and rename the tabs, starting from values in
 * ConfigurationCache. isSingleTab holds the current choice, and isDirty becomes true on any mode
 * click or name edit. Nothing here writes back to the cache, so those fields are what the owner
 * reads. The view is inflated in onCreateView and wired in onActivityCreated, which depends on
 * getView being available.
 */
package com.ms.engage.ui.feed.setting

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

class ShowInFeedFragment : Fragment() {
	/**
	 * Never reset here: once true, it stays true for the fragment's lifetime.
	 */
	var isDirty = false
	var isSingleTab = false
	private var viewCache: HashMap<Int, View?>? = null
	/**
	 * Only onTextChanged acts. Any edit, including one that restores the old text, marks the
	 * fragment dirty.
	 */
	private val textWatcher: TextWatcher = object : TextWatcher {
		override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

		override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
			isDirty = true
		}

		override fun afterTextChanged(s: Editable?) {}
	}

	// Looks views up under the fragment's root view and keeps them until the view is destroyed.
	private fun findCachedViewById(id: Int): View? {
		val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
		var view = cache[id]
		if (view == null) {
			val root = getView() ?: return null
			view = root.findViewById(id)
			cache[id] = view
		}
		return view
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// The initial choice is copied from the cache. Clicks change only this field.
		isSingleTab = ConfigurationCache.isSingleTab
		(findCachedViewById(R.id.myFeedRenameEdit) as EditText).setText(ConfigurationCache.myFeedTabName)
		(findCachedViewById(R.id.primaryRenameEdit) as EditText).setText(ConfigurationCache.primaryTabName)
		(findCachedViewById(R.id.secondaryRenameEdit) as EditText).setText(ConfigurationCache.secondaryTabName)
		MAThemeUtil.setTextViewThemeColor(findCachedViewById(R.id.singleTab) as TextView)
		MAThemeUtil.setTextViewThemeColor(findCachedViewById(R.id.twoTab) as TextView)
		updateTabVisibility()
		(findCachedViewById(R.id.singleTabLayout) as CardView).setOnClickListener {
			// isDirty is set even when the tapped mode is already selected.
			isSingleTab = true
			isDirty = true
			updateTabVisibility()
		}
		(findCachedViewById(R.id.twoTabLayout) as CardView).setOnClickListener {
			isSingleTab = false
			isDirty = true
			updateTabVisibility()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		val v = inflater.inflate(R.layout.show_in_feed, container, false)
		return v
	}

	override fun onDestroyView() {
		super.onDestroyView()
		viewCache?.clear()
	}

	/**
	 * Single mode shows the singleTab label and only the my-feed rename card. Two-tab mode shows
	 * the twoTab label and the primary and secondary rename cards. The watcher is then attached to
	 * all three edit fields, including hidden ones.
	 */
	private fun updateTabVisibility() {
		if (isSingleTab) {
			(findCachedViewById(R.id.twoTab) as TextView).hide()
			(findCachedViewById(R.id.singleTab) as TextView).show()
			(findCachedViewById(R.id.myFeedRename) as CardView).show()
			(findCachedViewById(R.id.primaryRename) as CardView).hide()
			(findCachedViewById(R.id.secondaryRename) as CardView).hide()
		} else {
			(findCachedViewById(R.id.twoTab) as TextView).show()
			(findCachedViewById(R.id.singleTab) as TextView).hide()
			(findCachedViewById(R.id.myFeedRename) as CardView).hide()
			(findCachedViewById(R.id.primaryRename) as CardView).show()
			(findCachedViewById(R.id.secondaryRename) as CardView).show()
		}
		(findCachedViewById(R.id.myFeedRenameEdit) as EditText).addTextChangedListener(textWatcher)
		(findCachedViewById(R.id.primaryRenameEdit) as EditText).addTextChangedListener(textWatcher)
		(findCachedViewById(R.id.secondaryRenameEdit) as EditText).addTextChangedListener(textWatcher)
	}
}
