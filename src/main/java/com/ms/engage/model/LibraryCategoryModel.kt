/*
 * Library category; itemList is declared outside the constructor, so equals, copy and toString
 * leave it out.
 */
package com.ms.engage.model

import androidx.room.Ignore

data class LibraryCategoryModel(
    val id: String,
    val name: String
) {
    @Ignore
    var itemList: ArrayList<LibraryItemModel> = ArrayList()

    override fun toString(): String {
        return "LibraryCategoryModel(id=$id, name=$name)"
    }
}
