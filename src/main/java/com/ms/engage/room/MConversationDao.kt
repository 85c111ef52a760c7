/*
 * Room DAO over the MConversation table. It reads all rows, clears the table, inserts one or many
 * rows with a clashing row replaced, and deletes rows by entity or by convId.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ms.imfusion.model.MConversation

@Dao
interface MConversationDao {
    @Query("SELECT * FROM MConversation")
    fun getAll(): List<MConversation>

    @Query("DELETE FROM MConversation")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<MConversation>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: MConversation)

    @Delete
    fun delete(conv: MConversation)

    @Query("DELETE FROM MConversation where convId = :id ")
    fun delete(id:String)

    /**
     * Changes only the pin flag. An unknown convId matches no row, so nothing is updated.
     */
    @Query("UPDATE MConversation SET isChatPinned=:isPinned WHERE convId = :id")
    fun update(id:String, isPinned:Boolean)
}
