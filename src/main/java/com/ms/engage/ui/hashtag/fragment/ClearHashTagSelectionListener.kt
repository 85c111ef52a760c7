/*
 * Clears the hashtag selection on click by emptying Cache.selectedHashTag and saving that empty id
 * and an empty last search into the host's preferences. It then ends the host activity with
 * RESULT_OK.
 */
package com.ms.engage.ui.hashtag.fragment

import android.app.Activity
import android.view.View
import com.ms.engage.Cache.Cache

internal class ClearHashTagSelectionListener(private val listFragment: HashTagsListFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        Cache.selectedHashTag = ""
        listFragment.parentActivity.mPrefs!!.edit().putString("HASH_TAG_SELECTED_ID",
            Cache.selectedHashTag).apply()
        listFragment.parentActivity.mPrefs!!.edit().putString(
            "Last_Search_HashTAG", "").apply()
        listFragment.parentActivity.setResult(Activity.RESULT_OK)
        // The flag is set before finish() so it is already in place while the activity closes.
        listFragment.parentActivity.isActivityPerformed = true
        listFragment.parentActivity.finish()
    }
}
