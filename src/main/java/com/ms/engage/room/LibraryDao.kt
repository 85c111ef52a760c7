/*
 * Room DAO for LibraryModel rows: full read, upserts, deleting one row, and clearing the table.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ms.engage.model.LibraryModel

@Dao
interface LibraryDao {
    @Query("SELECT * FROM LibraryModel")
    fun getAll(): List<LibraryModel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<LibraryModel>)

    /**
     * Returns the new rowid; on a key clash the old row is removed first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: LibraryModel): Long

    @Query("DELETE FROM LibraryModel")
    fun deleteAll()

    /**
     * Matches the stored row by primary key; other fields of the argument are ignored.
     */
    @Delete
    fun delete(user: LibraryModel)
}
