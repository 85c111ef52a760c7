/*
 * Room DAO for the CourseCategoryModel table: it reads every row or the rows whose type matches,
 * writes rows, and clears the table; each call blocks, so Room rejects it on the main thread
 * unless the database allows main-thread queries.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ms.engage.model.CourseCategoryModel

@Dao
interface CourseCategoryModelDao {
    @Query("SELECT * FROM CourseCategoryModel")
    fun getAll(): List<CourseCategoryModel>

    /**
     * typeC is a LIKE pattern, so % and _ act as wildcards; without them it matches the whole
     * type, ignoring ASCII case.
     */
    @Query("SELECT * FROM CourseCategoryModel where type LIKE :typeC")
    fun getAll(typeC: String): List<CourseCategoryModel>

    /**
     * REPLACE deletes any row with the same primary key before inserting.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<CourseCategoryModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: CourseCategoryModel)

    @Query("DELETE FROM CourseCategoryModel")
    fun deleteAll()
}
