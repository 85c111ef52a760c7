/*
 * Room DAO for the EngageUser table, with bulk and single upserts plus full reads and clears.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ms.engage.Cache.EngageUser

@Dao
interface EngageUserModelDao {
    @Query("SELECT * FROM EngageUser")
    fun getAll(): List<EngageUser>

    /**
     * All users are written in one transaction; a user whose key already exists overwrites the
     * stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<EngageUser>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: EngageUser)

    @Query("DELETE FROM EngageUser")
    fun deleteAll()

}
