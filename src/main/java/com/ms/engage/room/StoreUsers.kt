/*
 * Replaces all stored users with the given vector: the user table is emptied first, then the
 * vector's contents are copied into an ArrayList and inserted in one bulk call.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log
import com.ms.engage.Cache.EngageUser
import java.util.ArrayList
import java.util.Vector
import kotlinx.coroutines.CoroutineScope

internal class StoreUsers(
    private val usersModel: Vector<EngageUser>,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Log.w("storeUserModel", "storeUserModel size :: " + usersModel.size)

        try {
            val roomDb = MARecentDatabase.getRoomDb(context).engageUserModelDao()
            roomDb.deleteAll()
            roomDb.insertAll(ArrayList(usersModel))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
