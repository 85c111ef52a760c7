/*
 * Room access to the TrackerModel table: read all rows, insert a batch, or delete every row.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.ms.engage.model.TrackerModel

@Dao
interface TrackerModelDao {
    @Query("SELECT * FROM TrackerModel")
    fun getAll(): List<TrackerModel>

    @Insert
    fun insertAll(trackerList: ArrayList<TrackerModel>)

    @Query("DELETE FROM TrackerModel")
    fun deleteAll()
}
