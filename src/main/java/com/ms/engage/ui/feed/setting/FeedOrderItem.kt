/*
 * A feed order option: key, label, switch state, and whether it may change.
 */
package com.ms.engage.ui.feed.setting

data class FeedOrderItem(var key: String, var name: String, var isActive: Boolean, var isEnable: Boolean = true)
