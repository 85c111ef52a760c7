/*
 * Room DAO that reads, bulk-inserts and clears LearnSectionModel rows.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.ms.engage.model.LearnSectionModel

@Dao
interface LearnSectionModelDao {
    @Query("SELECT * FROM LearnSectionModel")
    fun getAll(): List<LearnSectionModel>

    /**
     * ABORT is the default here, so clearing with deleteAll before reinserting avoids a
     * duplicate-key exception.
     */
    @Insert
    fun insertAll(users: ArrayList<LearnSectionModel>)

    @Query("DELETE FROM LearnSectionModel")
    fun deleteAll()
}
