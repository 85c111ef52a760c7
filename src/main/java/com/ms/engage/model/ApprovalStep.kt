/*
 * Describes one approval step: its label, the ApprovalUser list, date text and colour, and
 * approver name and comment.
 */
package com.ms.engage.model

import java.util.ArrayList

/**
 * Only dateLabel is var; the other properties stay fixed after construction.
 */
data class ApprovalStep (val label: String,
                         val user: ArrayList<ApprovalUser>,
                         var dateLabel: String,
                         val dateLabelColor: String,
                         val approver_comment: String,
                         val approver_name: String,
                         val date: String
)
