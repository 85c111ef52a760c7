/*
 * Item-click handler for the project autocomplete on the wiki creation fragment. Each picked
 * suggestion must be a MentionModel wrapping a Project. The handler clears the typed text and adds
 * a chip. It then records the project's id and object in the parent activity and marks it selected
 * in the TeamPeopleSelector adapter. Finally it refreshes the to-field, applies the ten-item limit
 * and enables the fragment's next button.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Project

internal class WikiMentionClickListener constructor(
    private val wikiFragment: CreateWikiFragment,
    private val autoCompleteView: AutoCompleteTextView,
    private val chipGroup: ChipGroup
) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        autoCompleteView.setText("")
        val mentionModel =
            parent.getItemAtPosition(position) as MentionModel

        this.wikiFragment.parentActivity.addChip(mentionModel, chipGroup)

        this.wikiFragment.parentActivity.projectIds.add((mentionModel.obj as Project).id)

        this.wikiFragment.parentActivity.selectedProjects.add(mentionModel.obj as Project)

        this.wikiFragment.parentActivity.storeRecentModels()
        // Only the first pick becomes the activity's primary project, and later picks leave it
        // unchanged.
        if(this.wikiFragment.parentActivity.project == null){
            this.wikiFragment.parentActivity.project =
                (mentionModel.obj as Project)
        }
        (autoCompleteView.adapter as TeamPeopleSelector).addSelectedMentionModelId(
            mentionModel
        )
        this.wikiFragment.parentActivity.updateToField(autoCompleteView)

        this.wikiFragment.parentActivity.limitToTen(this.wikiFragment.parentActivity.selectedProjects)

        this.wikiFragment.enableNextBtn()
    }

}
