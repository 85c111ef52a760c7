/*
 * Room DAO for cached Feed rows: load all, upsert, delete one, or clear.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ms.engage.Cache.Feed

@Dao
interface FeedDao {
    @Query("SELECT * FROM Feed")
    fun getAll(): List<Feed>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<Feed>)

    /**
     * Returns the rowid of the stored feed; an existing key is replaced, not duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: Feed): Long

    @Query("DELETE FROM Feed")
    fun deleteAll()

    @Delete
    fun delete(user: Feed)
}
