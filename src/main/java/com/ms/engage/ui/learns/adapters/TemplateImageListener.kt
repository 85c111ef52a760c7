/*
 * Callback for a tap on a transcript template image.
 */
package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.TranscriptTemplateModel

interface TemplateImageListener {
    fun imageClickListener(model: TranscriptTemplateModel)
}
