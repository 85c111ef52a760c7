/*
 * Holds one tracker submission's id, creation time and link.
 */
package com.ms.engage.model

data class TrackerSubmission(
    val id: String,
    val created_at: Long,
    val mLink: String
  ) {
}
