package com.ms.engage.room

import android.content.Context
import android.util.Log
import com.ms.engage.model.CourseCategoryModel

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun storeCourseCategoryCoroutine(map: HashMap<String, ArrayList<CourseCategoryModel>>, context: Context){
    Log.w("storeCourseCategory", "storeCourseCategoryModel size :: "+map.size)
    try {
        // Replaces the whole table: all rows are deleted before the new ones go in. Any exception
        // is logged.
        MARecentDatabase.getDatabase(context).courseCategoryModelDaoDao()?.apply {
            deleteAll()
            for(entry:Map.Entry<String,ArrayList<CourseCategoryModel>> in map.entries){
                for (model in entry.value) {
                    // The map key overwrites each model's own type.
                    model.type = entry.key
                    insert(model)
                }
            }
        }
    }catch (e:Exception){
        Log.e("storeCourseCategory", "storeCourseCategoryModel failed", e)
    }
}
