/*
 * Receives the filter category whose row the user tapped.
 */
package com.ms.engage.ui

interface MediaFilterListener {
    fun filterClickListener(filterCategoryModel:FilterCategoryModel)
}
