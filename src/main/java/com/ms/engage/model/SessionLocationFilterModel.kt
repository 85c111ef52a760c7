/*
 * Pairs a location id with its name; data-class equality compares both fields.
 */
package com.ms.engage.model

data class SessionLocationFilterModel(
    var locationId: String,
    var locationName: String
)
