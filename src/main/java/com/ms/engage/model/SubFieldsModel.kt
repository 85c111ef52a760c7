/*
 * Holds a sub-field's values and media items.
 */
package com.ms.engage.model

data class SubFieldsModel(
    var id: String,
    var name: String,
    var value: String,
    var values: ArrayList<HashMap<String, Any>>,
    var resourcesList: ArrayList<MediaGalleryItem>
) {
    var isArray = false

    init {
        // Set only at construction, so later changes to values leave it unchanged.
        isArray = !values.isEmpty()
    }
}
