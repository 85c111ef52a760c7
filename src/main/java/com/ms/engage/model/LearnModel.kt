/*
 * Holds one course record as a Room entity, but only the fields without the JVM transient marker
 * are stored as columns; the rest live in memory only. A no-argument constructor builds a blank
 * record with fixed defaults. merge lets a fresh copy overwrite an existing instance in place, so
 * every holder of that instance sees the new data. Because it is a data class with var properties,
 * equality and hashing cover every constructor field, transient ones included, and change whenever
 * merge or a setter runs.
 */
package com.ms.engage.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.jvm.Transient

/**
 * Room keys rows by id alone; userId is an ordinary column, so two records with the same id but
 * different userId cannot be stored as separate rows. Fields annotated with kotlin.jvm.Transient
 * become transient JVM fields, which Room leaves out of the table. Values such as description,
 * chapters or courseProgress are therefore not kept when a record goes through the database.
 */
@Entity
data class LearnModel(
    @PrimaryKey
    var id: String,
    var userId: String,
    var name: String,
    @Transient
    var description: String,
    var imageUrl: String,
    var iconProperty: String,
    var totalReadCount: Int,
    var isPinned: Boolean,
    @Transient
    var isInstructorEnabled: Boolean,
    @Transient
    var isVideoSectionEnabled: Boolean,
    var stage: Int,
    @Transient
    var totalAnsweredQuestions: Int,
    @Transient
    var totalUserRatings: Int,
    @Transient
    var averageRating: Double,
    @Transient
    var reviewsCount: Int,
    var instructors: ArrayList<LearnUserModel>,
    @Transient
    var questions: ArrayList<CourseQuestionsModel>,
    @Transient
    var reviews: ArrayList<ReviewsModel>,
    @Transient
    var fields: ArrayList<FieldsModel>,
    @Transient
    var courseProgress: Int,
    @Transient
    var startCourseUrl: String,
    @Transient
    var videoSrc: String,
    @Transient
    var mLink: String,
    @Transient
    var totalChapters: Int,
    @Transient
    var chapters: ArrayList<ChaptersModel>,
    @Transient
    var isRated: Boolean,
    @Transient
    var ongoingCount: Int,
    @Transient
    var completedCount: Int,
    @Transient
    var courseType: String,
    @Transient
    var chapterLeft: Int,
    @Transient
    var estimatedTime: String,
    @Transient
    var lastActivity: String,
    @Transient
    var myRating: Double,
    @Transient
    var isPreRequisite: Boolean,
    @Transient
    var preRequisiteList: ArrayList<PreRequisiteModel>,
    @Transient
    var courseStartDate: String,
    @Transient
    var courseEndDate: String,
    @Transient
    var myAnonymousRating: Boolean,
    @Transient
    var estimatedDuration: String,
    @Transient
    var scormCompletionStatus: String,
    @Transient
    var scormResult: String,
    @Transient
    var totalQuestions: Int,
    @Transient
    var gotoCourseUrl: String,
    @Transient
    var isInstructor: Boolean,
    @Transient
    var learnerCourseUrl: String,
    var isMandatory: Boolean,
    var isElective: Boolean,
    var categoryNames: ArrayList<LearnUserModel>,
    var assignedOn: String,
    var dueIn: String,
    var pastDueDate: String,
    var courseLearningType: String,
    var credits: String,
    var completedOn: String,
    @Transient
    var isAutomation: Boolean,
    @Transient
    var assignedBy: String,
    var certificateDetails: CertificateDetails?,
    @Transient
    var isCertificateAttachRefresh: Boolean,
    @Transient
    var deliveryMode: String,
    @Transient
    var isCurriculum: Boolean,
    @Transient
    var isSequential: Boolean,
    @Transient
    var curriculumStepsList: ArrayList<CurriculumStepsModel>,
    @Transient
    var isCourseComplete: Boolean,
    @Transient
    var isStepCourseDisable: Boolean,
    @Transient
    var isSelfEnroll: Boolean,
    @Transient
    var selfEnrollInstructions: String,
    var iltSessionModel: ILTSessionModel,
    @Transient
    var iltSessionModelList: ArrayList<ILTSessionModel>,
    @Transient
    var courseActionId: String,
    @Transient
    var courseActionName: String,
) {
    // Overwrites this instance's fields from learnModel but keeps id and userId, so the receiver
    // decides which record is updated. Not every field is copied: courseProgress, lastActivity,
    // myRating, preRequisiteList, myAnonymousRating, the certificate refresh flag, deliveryMode,
    // the curriculum and sequential flags and steps, isCourseComplete, isStepCourseDisable, the
    // self-enroll fields, both ILT session fields and the course action id and name all keep their
    // current values. A caller that needs those updated has to set them separately.
    fun merge(learnModel: LearnModel) {
        name = learnModel.name
        description = learnModel.description
        imageUrl = learnModel.imageUrl
        iconProperty = learnModel.iconProperty
        totalReadCount = learnModel.totalReadCount
        isPinned = learnModel.isPinned
        isInstructorEnabled = learnModel.isInstructorEnabled
        isVideoSectionEnabled = learnModel.isVideoSectionEnabled
        videoSrc = learnModel.videoSrc
        stage = learnModel.stage
        totalAnsweredQuestions = learnModel.totalAnsweredQuestions
        totalUserRatings = learnModel.totalUserRatings
        averageRating = learnModel.averageRating
        reviewsCount = learnModel.reviewsCount
        // Lists are assigned by reference, not copied. After merge both objects share the same
        // ArrayList instances, so a later add or clear on one is seen through the other.
        instructors = learnModel.instructors
        questions = learnModel.questions
        reviews = learnModel.reviews
        fields = learnModel.fields
        startCourseUrl = learnModel.startCourseUrl
        mLink = learnModel.mLink
        totalChapters = learnModel.totalChapters
        chapters = learnModel.chapters
        isRated = learnModel.isRated
        ongoingCount = learnModel.ongoingCount
        completedCount = learnModel.completedCount
        courseType = learnModel.courseType
        chapterLeft = learnModel.chapterLeft
        estimatedTime = learnModel.estimatedTime
        isPreRequisite = learnModel.isPreRequisite
        courseStartDate = learnModel.courseStartDate
        courseEndDate = learnModel.courseEndDate
        estimatedDuration = learnModel.estimatedDuration
        scormCompletionStatus = learnModel.scormCompletionStatus
        scormResult = learnModel.scormResult
        totalQuestions = learnModel.totalQuestions
        gotoCourseUrl = learnModel.gotoCourseUrl
        isInstructor = learnModel.isInstructor
        learnerCourseUrl = learnModel.learnerCourseUrl
        isMandatory = learnModel.isMandatory
        isElective = learnModel.isElective
        categoryNames = learnModel.categoryNames
        assignedOn = learnModel.assignedOn
        dueIn = learnModel.dueIn
        pastDueDate = learnModel.pastDueDate
        courseLearningType = learnModel.courseLearningType
        credits = learnModel.credits
        completedOn = learnModel.completedOn
        isAutomation = learnModel.isAutomation
        assignedBy = learnModel.assignedBy
        // certificateDetails is nullable, and a null from learnModel replaces any details this
        // instance already had.
        certificateDetails = learnModel.certificateDetails
    }


    // Builds an empty record with blank strings, zero counts, false flags and a new empty list for
    // each list field, so separate instances never share a default list. A few fields differ from
    // these plain defaults: stage starts at -1, isSelfEnroll starts true, certificateDetails is
    // null, and iltSessionModel gets a fresh ILTSessionModel from its own no-argument constructor.
    constructor() : this(
        id = "",
        userId = "",
        name = "",
        description = "",
        imageUrl = "",
        iconProperty = "",
        totalReadCount = 0,
        isPinned = false,
        isInstructorEnabled = false,
        isVideoSectionEnabled = false,
        stage = -1,
        totalAnsweredQuestions = 0,
        totalUserRatings = 0,
        averageRating = 0.0,
        reviewsCount = 0,
        instructors = arrayListOf(),
        questions = arrayListOf(),
        reviews = arrayListOf(),
        fields = arrayListOf(),
        courseProgress = 0,
        startCourseUrl = "",
        videoSrc = "",
        mLink = "",
        totalChapters = 0,
        chapters = arrayListOf(),
        isRated = false,
        ongoingCount = 0,
        completedCount = 0,
        courseType = "",
        chapterLeft = 0,
        estimatedTime = "",
        lastActivity = "",
        myRating = 0.0,
        isPreRequisite = false,
        preRequisiteList = arrayListOf(),
        courseStartDate = "",
        courseEndDate = "",
        myAnonymousRating = false,
        estimatedDuration = "",
        scormCompletionStatus = "",
        scormResult = "",
        totalQuestions = 0,
        gotoCourseUrl = "",
        isInstructor = false,
        learnerCourseUrl = "",
        isMandatory = false,
        isElective = false,
        categoryNames = arrayListOf(),
        assignedOn = "",
        dueIn = "",
        pastDueDate = "",
        courseLearningType = "",
        credits = "",
        completedOn = "",
        isAutomation = false,
        assignedBy = "",
        certificateDetails = null,
        isCertificateAttachRefresh = false,
        deliveryMode = "",
        isCurriculum = false,
        isSequential = false,
        curriculumStepsList = arrayListOf(),
        isCourseComplete = false,
        isStepCourseDisable = false,
        isSelfEnroll = true,
        selfEnrollInstructions = "",
        iltSessionModel = ILTSessionModel(),
        iltSessionModelList = arrayListOf(),
        courseActionId = "",
        courseActionName = "")
}
