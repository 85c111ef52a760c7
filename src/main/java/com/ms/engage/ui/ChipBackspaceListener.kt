/*
 * Makes backspace in a chip input remove chips in two presses. On a delete key event that is not a
 * key-down, it looks at the child just before the last one in the group. If that chip is disabled,
 * it is greyed and enabled. If it is enabled, its project is dropped from the parent activity's
 * selections, ids and the input's adapter. The view is then removed and the activity and the next
 * button are refreshed.
 */
package com.ms.engage.ui

import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Project
import com.ms.engage.R

internal class ChipBackspaceListener(
    private val fragment: CreateWikiFragment,
    private val chipGroup: ChipGroup,
    private val chipInput: AutoCompleteTextView
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action != KeyEvent.ACTION_DOWN) {
            val currentChildCount = chipGroup.childCount
            // With a single child there is no chip to act on, so the event is consumed and nothing
            // changes.
            if (currentChildCount > 0) {
                if (currentChildCount == 1) {
                    return true
                } else {
                    // An enabled chip is removed; a disabled one is greyed and enabled instead
                    val removedLayout = chipGroup.getChildAt(currentChildCount - 2) as LinearLayout
                    if (removedLayout.isEnabled) {
                        // The tag must be a MentionModel whose obj is a non-null Project,
                        // otherwise the cast or the !! throws.
                        fragment.parentActivity.selectedProjects.remove((removedLayout.tag as MentionModel).obj)
                        fragment.parentActivity.projectIds.remove(((removedLayout.tag as MentionModel).obj as Project?)!!.id)
                        (chipInput.adapter as TeamPeopleSelector).removeSelectedMentionModel(removedLayout.tag as MentionModel)
                        chipGroup.removeViewAt(currentChildCount - 2)
                        fragment.parentActivity.onChipGroupChanged(chipGroup)
                        fragment.enableNextBtn()
                    } else {
                        val layoutBack = removedLayout.background as GradientDrawable
                        layoutBack.setColor(ContextCompat.getColor(fragment.requireContext(), R.color.grey))
                        removedLayout.isEnabled = true
                        removedLayout.background = layoutBack
                    }
                    // Both branches return false, so the key event stays unconsumed.
                    return false
                }
            }
        }
        return false
    }
}
