/*
 * Holds one transcript's id, name, date strings, learner and creator users, and attachment.
 */
package com.ms.engage.model

data class TranscriptsModel(
    var id: String,
    var name: String,
    var startDate: String,
    var endDate: String,
    var generatedDate: String,
    var learnerModel: LearnUserModel,
    var creatorModel: LearnUserModel,
    var attachmentModel: TranscriptAttachmentModel
)
