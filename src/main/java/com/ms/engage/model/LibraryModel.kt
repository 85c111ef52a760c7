/*
 * Room entity for a library, keyed by id, whose category list is stored as JSON text through
 * LibTypeConverter.
 */
package com.ms.engage.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity
data class LibraryModel(
    @PrimaryKey
    val id: String,
    val name: String,
    val iconProperty: String,
    var isIconPropertyEnable: Boolean,
) {
    /**
     * categoryList is declared outside the constructor, so equals, hashCode, copy and toString
     * leave it out.
     */
    @TypeConverters(LibTypeConverter::class)
    var categoryList: ArrayList<LibraryCategoryModel> = ArrayList()

    override fun toString(): String {
        return "LibraryModel(id=$id, name=$name, iconProperty=$iconProperty, isIconPropertyEnable=$isIconPropertyEnable)"
    }

}
