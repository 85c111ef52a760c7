/*
 * Room converter pair that stores a LearnModel list as a JSON string with Gson and reads it back.
 */
package com.ms.engage.model

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class LearnTypeConverter {

    @TypeConverter
    fun restoreLearnModel(myObjects: ArrayList<LearnModel>): String {
        val gson = Gson()
        return gson.toJson(myObjects)
    }

    @TypeConverter
    fun storedLearnModel(data: String?): ArrayList<LearnModel> {
        val gson = Gson()
        // A null column yields an empty list, never null.
        return if (data == null) {
            ArrayList()
        } else {
            // The TypeToken keeps the element type, so Gson builds LearnModel objects.
            val listType: Type =
                object : TypeToken<ArrayList<LearnModel>>() {}.type
            gson.fromJson<ArrayList<LearnModel>>(data, listType)
        }
    }
}
