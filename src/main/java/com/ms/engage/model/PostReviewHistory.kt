/*
 * One review history entry: its text and a Long creation time.
 */
package com.ms.engage.model

data class PostReviewHistory(
        val text: String,
        val createdAt: Long
)
