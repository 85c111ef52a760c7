/*
 * Holds one session's enrolment flags, text details and linked users as mutable properties; every
 * field has a default, so an empty instance can be built and filled in later.
 */
package com.ms.engage.model

data class ILTSessionModel(
    var isSessionEnrolled: Boolean = false,
    var isSessionCompleted: Boolean = false,
    var isSessionFull: Boolean = false,
    var iltSessionId: String = "",
    var iltSessionTitle: String = "",
    var iltSessionType: String = "",
    var iltSessionUrl: String = "",
    var iltSessionLocation: String = "",
    var iltSessionAddress: String = "",
    var iltSessionDesc: String = "",
    var iltStartDate: String = "",
    var iltEndDate: String = "",
    var iltSessionByUserModel: ArrayList<LearnUserModel> = ArrayList()
)
