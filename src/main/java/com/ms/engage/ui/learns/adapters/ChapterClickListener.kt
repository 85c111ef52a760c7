/*
 * Callback for reporting that a chapter, identified by its id, was clicked.
 */
package com.ms.engage.ui.learns.adapters

interface ChapterClickListener {
    fun chapterClicked(chapterId: String)
}
