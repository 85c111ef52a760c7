/*
 * Holds a transcript attachment's id with its short and streaming URLs.
 */
package com.ms.engage.model

data class TranscriptAttachmentModel(
    var id: String,
    var shortUrl: String,
    var streamingUrl: String
)
