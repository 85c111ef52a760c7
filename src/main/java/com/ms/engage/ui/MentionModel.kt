/*
 * Display data for one mention list entry, including a flag marking title rows.
 */
package com.ms.engage.ui

data class MentionModel(
        var name: String = "",
        var hasDefaultPhoto: Boolean = false,
        var isGuestUser: Boolean = false,
        var imageUrl: String?,
        var obj:Any?,
        var isTitleView:Boolean,
        var mentionName:String?)
