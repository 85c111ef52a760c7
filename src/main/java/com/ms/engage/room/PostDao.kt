/*
 * Room access to the cached Post table: read all rows, insert one or many, delete one, or clear
 * the table.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.ms.engage.Cache.Post

@Dao
interface PostDao {
    @Query("SELECT * FROM Post")
    fun getAll(): List<Post>

    /**
     * REPLACE overwrites a row whose key already exists instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<Post>)

    @Delete
    fun delete(user: Post)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: Post): Long

    @Query("DELETE FROM Post")
    fun deleteAll()
}
