/*
 * Carries one chat notification: the message and team details, the sender's name and picture, a
 * count for each reaction kind, a reaction model and acknowledgement state.
 */
package com.ms.engage.ui

data class ChatNotificationModel(
    var teamID: String,
    var messageID: String,
    var userID: String,
    var userName: String,
    var profileImage: String,
    var sadCount: Int,
    var wowCount: Int,
    var yayCount: Int,
    var hahaCount: Int,
    var likeCount: Int,
    var superLikeCount: Int,
    var createdAt: String,
    var teamName: String,
    var message: String,
    var ackType: String,
    var reactionModel: UserReactionModel,
    var isTeamChat: String,
    var isAcked: Boolean

)
