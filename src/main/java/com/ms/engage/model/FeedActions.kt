/*
 * Holds one feed action's record: its type, status, timestamps, recognition and reward details,
 * people involved and core values, all mutable.
 */
package com.ms.engage.model

data class FeedActions(
        var actionType: String,
        var createdAt: String,
        var status: String,
        var statusDate: String,
        var posibleAction: ArrayList<String>,
        var categoryName: String,
        var isTeam: Boolean,
        var message: String,
        var totalRewardPoints: String,
        var recognitionName: String,
        var colleagues: HashMap<String, String>,
        var team: HashMap<String, String>,
        var rewardPointDeducted: String,
        var coreValues: ArrayList<CoreValue>,
        var currentPermission: String = "",
        var owner_id: String = "",
        var note_id: String = "",
        var note_title: String = "",
        var isLinkShare: Boolean){



    /**
     * Body properties like this one sit outside the primary constructor, so data-class equals,
     * hashCode, copy and toString ignore them.
     */
    var isStoryPublished: Boolean = false

    var approvalInfo: ApprovalInfo? = null

    var translatedAwardGreetingName: String = ""
    var awardGreetingName: String = ""
    var translatedCategoryName: String = ""

    var extraData = hashMapOf<String,String>()
    /**
     * Builds an action from its type alone; every other field starts empty, false or at its
     * default.
     */
    constructor(actionType: String) : this(actionType, "", "", "",
                ArrayList<String>(), "", false, "", "", "",
                hashMapOf<String, String>(), hashMapOf<String, String>(), "", arrayListOf(), "",
                "", "", "", false)
}
