/*
 * Read-only value of five strings, and equality compares all five fields.
 */
package com.ms.engage.model

data class MangoReferences
    (val referableType: String, val subtype: String, val title:String, val description:String, val originalUrl:String)
