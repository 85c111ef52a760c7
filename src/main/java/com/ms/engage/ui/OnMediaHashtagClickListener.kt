/*
 * Callback receiving a hashtag item's position, its HashtagModel and a checked flag.
 */
package com.ms.engage.ui

import com.ms.engage.model.HashtagModel

interface OnMediaHashtagClickListener {
    fun mediaHashtagItemClick(position: Int, model: HashtagModel, isChecked: Boolean)
}
