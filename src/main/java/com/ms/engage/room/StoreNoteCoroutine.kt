/*
 * Tags each note's type with the given type plus "|" and inserts it. When the type is "ALL", the
 * note table is emptied first.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log
import com.ms.engage.model.NoteModel

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun storeNoteCoroutine(context: Context, type:String, arrNotes:ArrayList<NoteModel>){
    MARecentDatabase.getDatabase(context)?.noteDao()?.apply {
        if(type == "ALL")
            MARecentDatabase.getDatabase(context)?.noteDao()?.deleteAll()
        for (note in arrNotes) {
            // The type is appended with no duplicate check. For example, type "A|" with "ALL"
            // becomes "A|ALL|".
            note.type = StringBuilder(note.type).append(type).append("|").toString()
            // A note whose key clashes replaces the existing row, and the returned rowId is
            // logged.
            Log.d("storeNoteModel", (insert(note).toString() +""))
        }
    }
}
