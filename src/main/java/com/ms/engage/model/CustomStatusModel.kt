/*
 * Represents a custom status with an emoji, do-not-disturb flag, clear-after value and
 * auto-response text.
 */
package com.ms.engage.model

open class CustomStatusModel(
    var id: String,
    var name: String,
    val emoji: String,
    val isDND: Boolean,
    val clearAfter: Int,
    val autoResponseMsg: String,
    var isSuggestion: Boolean
) {
    constructor(name1: String) : this("", name1, "", false, 0, "", false)

    var statusExpireTime: Long = 0

    fun isValidStatus(): Boolean {
        // Only statuses with an emoji count as valid, so name-only header entries never do.
        return emoji.isNotEmpty()
    }

    fun getDisplayStatus(): String {
        return "$emoji $name"
    }
}
