/*
 * Describes a course category stored as a Room entity keyed by id, with its courses list kept only
 * in memory.
 */
package com.ms.engage.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity
data class CourseCategoryModel(@PrimaryKey var id :String,
                               var name: String,
                               var img: String,
                               var iconProperty: String,
                               @Ignore var courses: ArrayList<LearnModel>)
{
 var type: String = ""
 @Transient var courseCatalogList: ArrayList<LearnModel> = ArrayList()
 /**
  * Empty constructor gives Room a no-argument way to build instances, since courses is ignored.
  */
 constructor() : this("", "","", "",ArrayList())
}
