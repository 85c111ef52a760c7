/*
 * Room DAO for the NoteModel table: read all, clear, insert one or many rows with clashing rows
 * replaced, or delete one.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ms.engage.model.NoteModel

@Dao
interface NoteModelDao {
    @Query("SELECT * FROM NoteModel")
    fun getAll(): List<NoteModel>

    @Query("DELETE FROM NoteModel")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<NoteModel>)

    /**
     * Returns the SQLite rowId of the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: NoteModel):Long

    @Delete
    fun delete(user: NoteModel)

}
