/*
 * Holds one answer's comment text, author, timestamp, edit/delete/accept permission flags, vote
 * state and up/down tallies.
 */
package com.ms.engage.model

/**
 * Every property is var, so instances can change in place.
 */
data class AnswersModel(
    var id: String,
    var msgComment: String,
    var createdAt: String,
    var ansAuthorID: String,
    var ansAuthor: String,
    var canEditAns: Boolean,
    var canDeleteAns: Boolean,
    var isVoted: Boolean,
    var selfVote: String,
    var upvoteCount: Int,
    var downvoteCount: Int,
    var canAcceptAns: Boolean,
    var isAcceptedAns: Boolean
)
