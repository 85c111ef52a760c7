/*
 * Room entity for a tracker with pin state, styling, link and linked conversation.
 */
package com.ms.engage.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class TrackerModel(
    @PrimaryKey
    var id: String,
    var name: String,
    var lastSubmissionDate: String,
    var isPinned: Boolean,
    var colorCode: String,
    var iconUrl: String,
    var mLink: String,
    var conversationId: String,
    var conversationName: String
) {
    /**
     * Declared outside the constructor, so data-class equality, copy and merge ignore it.
     */
    var fontType = "far"

    init {
        // Hyphens and spaces become underscores, e.g. "a-b c" becomes "a_b_c", only at
        // construction.
        this.iconUrl = this.iconUrl.replace("-","_")
        this.iconUrl = this.iconUrl.replace(" ","_")
    }

    /**
     * Overwrites this instance's fields, except id and fontType, with model's, and returns this.
     */
    fun merge(model: TrackerModel): TrackerModel {
        this.name = model.name
        this.lastSubmissionDate = model.lastSubmissionDate
        this.isPinned = model.isPinned
        this.colorCode = model.colorCode
        this.iconUrl = model.iconUrl
        this.mLink = model.mLink
        this.conversationId = model.conversationId
        this.conversationName = model.conversationName
        return this
    }

}
