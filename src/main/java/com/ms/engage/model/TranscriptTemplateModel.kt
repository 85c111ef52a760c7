/*
 * Holds a transcript template's id, name, description and featured image URL.
 */
package com.ms.engage.model

data class TranscriptTemplateModel(
    var id: String,
    var name: String,
    var description: String,
    var featuredImgUrl: String
)
