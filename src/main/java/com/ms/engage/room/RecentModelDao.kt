/*
 * Room access to RecentModel rows, which are read and cleared per type or all together.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import com.ms.engage.room.entites.RecentModel

@Dao
interface RecentModelDao {
    /**
     * LIKE with no wildcards in the argument matches the whole type, ignoring ASCII case in
     * SQLite.
     */
    @Query("SELECT * FROM RecentModel WHERE type LIKE :type")
    fun getAll(type: String): List<RecentModel>

    @Insert
    fun insertAll(users: ArrayList<RecentModel>)

    @Delete
    fun delete(user: RecentModel)

    @Query("DELETE FROM RecentModel")
    fun deleteAll()

    @Query("DELETE FROM RecentModel WHERE type LIKE :type")
    fun deleteByType(type: String)
}
