/*
 * Wipes stored notes from Room, empties the three in-memory note collections, and sets the three
 * note refresh flags false.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.Cache

internal suspend fun ClearNotesCacheJob(context: Context) {
    val db = MARecentDatabase.getDatabase(context)
    db.noteDao().deleteAll()
    Cache.allNotes.clear()
    Cache.pinnedNotes.clear()
    Cache.masterNotes.clear()
    Cache.allNotesForceRefresh = false
    Cache.pinnedNotesForceRefresh = false
    Cache.myNotesForceRefresh = false
}
