/*
 * Room type converters that write a CustomStatusModel or a list of LibraryCategoryModel as Gson
 * JSON text and rebuild them when read.
 */
package com.ms.engage.model

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LibTypeConverter {

    @TypeConverter
    fun restoreCustomStatusModel(myObjects: CustomStatusModel?): String? {
        val gson = Gson()
        // A null model is stored as an empty string, which storedCustomStatusMode turns back into
        // null.
        return if (myObjects == null) {
            ""
        } else {
            gson.toJson(myObjects)
        }
    }

    @TypeConverter
    fun restoreLibraryCategory(myObjects: java.util.ArrayList<LibraryCategoryModel>?): String? {
        return Gson().toJson(myObjects)
    }

    @TypeConverter
    fun storedCustomStatusMode(data: String?): CustomStatusModel? {
        val gson = Gson()
        // Both null and empty text give null, matching how a null model is written.
        return if (data != null && data != "") {
            gson.fromJson<CustomStatusModel?>(
                data,
                object : TypeToken<CustomStatusModel>() {}.type
            )
        } else {
            null
        }
    }

    @TypeConverter
    fun storedLibraryCategory(data: String?): java.util.ArrayList<LibraryCategoryModel>? {
        val gson = Gson()
        // A null column yields an empty list instead of null.
        return if (data == null) {
            ArrayList()
        } else {
            // The TypeToken keeps the element type, so Gson builds LibraryCategoryModel items
            // rather than generic maps.
            gson.fromJson(data, object : TypeToken<java.util.ArrayList<LibraryCategoryModel>>() {}.type)
        }
    }
}
