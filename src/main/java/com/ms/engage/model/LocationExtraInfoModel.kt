/*
 * One extra location field, named by key and label; value may be of any type or null, and isArray
 * defaults to false.
 */
package com.ms.engage.model

data class LocationExtraInfoModel(
    var key: String,
    var label: String,
    var isArray: Boolean = false,
    var value: Any?,
    var type: String,
    var visibilityInfo: String,
) {
    override fun toString(): String {
        return "LocationExtraInfoModel(key=$key, label=$label, isArray=$isArray, value=$value, type=$type, visibilityInfo=$visibilityInfo)"
    }
}
