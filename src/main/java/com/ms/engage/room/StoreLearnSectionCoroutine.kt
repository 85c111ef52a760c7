/*
 * Replaces the learn-section table's contents with the given list by deleting every row and then
 * inserting the list. Any exception is swallowed without logging.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log
import com.ms.engage.model.LearnSectionModel

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun storeLearnSectionCoroutine(arrLearnModel: ArrayList<LearnSectionModel>, context: Context){
    Log.w("storeLearnSectionModel", "storeLearnSectionModel size :: "+arrLearnModel.size)
    try {
        // If the DAO is null, both the delete and the insert are skipped.
        MARecentDatabase.getDatabase(context).learnSectionDao()?.apply {
            deleteAll()
            insertAll(arrLearnModel)
        }
    }catch (e : Exception){}

}
