/*
 * Holds a filter's id, name and nullable, replaceable option list.
 */
package com.ms.engage.ui

data class FilterCategoryModel(
    val filterId : String,
    val filterName : String,
    var optionList : ArrayList<MediaCategoryModel>?
)
