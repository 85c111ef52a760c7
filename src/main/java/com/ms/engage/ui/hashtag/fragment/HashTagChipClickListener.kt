/*
 * Toggles one hashtag chip in the compose chooser, keeping the chip's background and the chooser's
 * selectedHashTagsForCompose map in step, and then refreshes the selected count.
 */
package com.ms.engage.ui.hashtag.fragment

import android.view.View
import android.widget.FrameLayout
import com.ms.engage.model.HashtagModel

internal class HashTagChipClickListener(private val chooserFragment: HashTagChooserFragment, private val chipLayout: FrameLayout, private val hashTag: HashtagModel,
                                        private val chipView: View) : View.OnClickListener {

    override fun onClick(v: View) {

        // Any background means the chip is currently selected, so the background itself is the
        // selection state.
        if (chipLayout.background != null) {
            chipLayout.setBackgroundResource(0)
            chooserFragment.selectedHashTagsForCompose.remove(hashTag.id)
        } else {
            chooserFragment.setChipBackground(chipLayout)
            chooserFragment.selectedHashTagsForCompose.put(hashTag.id, hashTag)
        }
        chooserFragment.updateSelectedCount(chipView)
    }
}
