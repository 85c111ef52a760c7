/*
 * Groups an approval's process status, cancellation details, subject and body with its list of
 * ApprovalStep entries.
 */
package com.ms.engage.model

import java.util.ArrayList

/**
 * Properties are read-only, but the stepsInfo list itself stays mutable.
 */
data class ApprovalInfo(val processStatus: String,
                        val  stepsInfo: ArrayList<ApprovalStep>,
                        val  cancelledOn: String,
                        val  cancelledTipMessage: String,
                        val  subject: String,
                        val  body: String)
