/*
 * Adds every user saved in Room to the everyone collection and the master colleagues cache, then
 * deletes the stored rows. Exceptions are printed and swallowed; the delete runs only if all adds
 * succeed.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log

import com.ms.engage.Cache.MAColleaguesCache

internal suspend fun RestoreUsersJob(context: Context) {
    try {
        val db = MARecentDatabase.getDatabase(context)
        val dao = db.engageUserModelDao()
        val userModels = dao.getAll()

        Log.w("reStoreUserModel", "reStoreUserModel size :: " + userModels.size)

        for (user in userModels) {
            MAColleaguesCache.everyone.add(user)
            MAColleaguesCache.addColleaguetoMaster(user)
        }
        dao.deleteAll()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
