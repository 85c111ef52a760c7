/*
 * Room DAO that reads, bulk-inserts and clears LearnModel rows.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.ms.engage.model.LearnModel

@Dao
interface LearnModelDao {
    @Query("SELECT * FROM LearnModel")
    fun getAll(): List<LearnModel>

    /**
     * No conflict strategy means ABORT: a duplicate key throws and the whole list is rolled back.
     */
    @Insert
    fun insertAll(users: ArrayList<LearnModel>)

    @Query("DELETE FROM LearnModel")
    fun deleteAll()
}
