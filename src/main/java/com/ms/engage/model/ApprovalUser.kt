/*
 * Describes one user on an approval step by icon, name, mlink and audianceType.
 */
package com.ms.engage.model

data class ApprovalUser(
    val icon: String,
    var name: String,
    val mlink: String,
    val audianceType: String
)
