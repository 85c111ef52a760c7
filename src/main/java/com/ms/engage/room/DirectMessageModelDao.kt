/*
 * Room DAO that loads, upserts, deletes and clears cached DirectMessage rows.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ms.engage.Cache.DirectMessage

@Dao
interface DirectMessageModelDao {
    @Query("SELECT * FROM DirectMessage")
    fun getAll(): List<DirectMessage>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<DirectMessage>)

    /**
     * The result is the SQLite rowid of the written row, also when an older row was replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: DirectMessage): Long

    @Query("DELETE FROM DirectMessage")
    fun deleteAll()

    /**
     * Deletion matches by primary key only; a message with no stored row changes nothing.
     */
    @Delete
    fun delete(user: DirectMessage)
}
