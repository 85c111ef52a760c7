/*
 * Room entity holding one JSON payload tagged by a type string.
 */
package com.ms.engage.room.entites

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class RecentModel(
    val type: String,
    val json: String
) {
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null
}
