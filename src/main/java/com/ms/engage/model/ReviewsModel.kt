/*
 * Holds one review as a mutable record: a Double rating, comment text, the author as a
 * LearnUserModel, edit and delete permission flags, and vote counts with selfVote.
 */
package com.ms.engage.model

data class ReviewsModel(
    var id: String,
    var rating: Double,
    var comment: String,
    var createdAt:String,
    var users: LearnUserModel,
    var canEditReview:Boolean,
    var canDeleteReview:Boolean,
    var isVoted:Boolean,
    var upvoteCount:Int,
    var downvoteCount:Int,
    var selfVote:String,
)
