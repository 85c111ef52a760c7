/*
 * Pairs an office location id with its name, and nothing else.
 */
package com.ms.engage.model

data class OfficeLocationModelLite(
    var id: String,
    var name: String

)
