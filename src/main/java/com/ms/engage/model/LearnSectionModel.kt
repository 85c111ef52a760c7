/*
 * Room entity for a named course group keyed by keyName, also used as an always-expanded parent
 * row in an expandable list.
 */
package com.ms.engage.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem

@Entity
data class LearnSectionModel constructor(
        @PrimaryKey
        var keyName: String,
        var name: String,
        var count: Int): ParentListItem {

        /**
         * Declared in the body, so it is left out of the data class's equals, hashCode and copy;
         * Room stores it through LearnTypeConverter.
         */
        @TypeConverters(LearnTypeConverter::class)
        var courses : ArrayList<LearnModel> = ArrayList()

        // Shows at most the first three courses.
        override fun getChildItemList(): List<LearnModel> {
                return if (courses.size < 3) {
                        courses
                } else {
                        // Returns a view backed by courses, not a copy.
                        courses.subList(0, 3)
                }
        }

        override fun isInitiallyExpanded(): Boolean {
                return true
        }
}
