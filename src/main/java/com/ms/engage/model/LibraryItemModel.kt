/*
 * Immutable record for one library entry with its text, link, icon, type, image and link id;
 * toString lists every field.
 */
package com.ms.engage.model

data class LibraryItemModel(
    val id: String,
    val name: String,
    val description: String,
    val mLink: String,
    val iconProperty: String,
    val type: String,
    val imageUrl: String,
    val linkID: String,
) {

    override fun toString(): String {
        return "LibraryItemModel(id=$id, name=$name, description=$description, mLink=$mLink, iconProperty=$iconProperty, type=$type, imageUrl=$imageUrl, linkID=$linkID)"
    }
}
