/*
 * Room DAO for MediaGalleryItem rows: read all, clear, bulk insert, delete one, or delete every
 * row of a type.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.ms.engage.model.MediaGalleryItem

@Dao
interface MediaModelDao {
    @Query("SELECT * FROM MediaGalleryItem")
    fun getAll(): List<MediaGalleryItem>

    @Query("DELETE FROM MediaGalleryItem")
    fun deleteAll()

    @Insert
    fun insertAll(users: ArrayList<MediaGalleryItem>)

    @Delete
    fun delete(user: MediaGalleryItem)

    /**
     * LIKE compares ASCII letters case-insensitively, and any % or _ in the argument acts as a
     * wildcard.
     */
    @Query("DELETE FROM MediaGalleryItem WHERE type LIKE :type")
    fun deleteByType(type: String)

}
