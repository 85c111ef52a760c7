/*
 * Data class of three mutable strings: id, name and mlink.
 */
package com.ms.engage.model

data class PreRequisiteModel@kotlin.jvm.JvmOverloads
constructor(var id: String, var name: String, var mlink: String) {

}
