package com.ms.engage.ui

/**
 * The user who reacted to a chat message in a notification row: an empty or null name means the
 * row is not a reaction; reacted is the reaction key ("like", "superlike", "sad", ...).
 */
data class UserReactionModel(
    var userReactionID: String? = null,
    var name: String? = null,
    var imageUrl: String? = null,
    var reacted: String? = null
)
