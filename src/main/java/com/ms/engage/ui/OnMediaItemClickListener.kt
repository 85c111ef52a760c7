/*
 * Callback receiving a media category item's position, its MediaCategoryModel and a checked flag.
 */
package com.ms.engage.ui

interface OnMediaItemClickListener {
    fun mediaItemClick(position: Int, model: MediaCategoryModel, isChecked: Boolean)
}
