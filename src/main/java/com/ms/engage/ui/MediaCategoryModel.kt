/*
 * Holds one filter option and its child options as a tree; level is set when the tree is flattened
 * for display. Equality and hash cover id, name and children recursively but not level, so the
 * same option at two depths compares equal.
 */
package com.ms.engage.ui

data class MediaCategoryModel (
    var categoryId: String,
    var categoryName: String,
    var optionList: ArrayList<MediaCategoryModel>?
) {
    /**
     * Stays -1 until the fragment assigns a depth.
     */
    var level: Int = -1
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaCategoryModel) return false
        
        if (categoryId != other.categoryId) return false
        if (categoryName != other.categoryName) return false
        if (optionList != other.optionList) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        var result = categoryId.hashCode()
        result = 31 * result + categoryName.hashCode()
        result = 31 * result + (optionList?.hashCode() ?: 0)
        return result
    }
    
    override fun toString(): String = buildString {
        append("MediaCategoryModel(")
        append("categoryId=").append(categoryId).append(", ")
        append("categoryName=").append(categoryName).append(", ")
        append("optionList=").append(optionList)
        append(")")
    }
}
