/*
 * A status list entry that carries only a name and is flagged as a header.
 */
package com.ms.engage.model

data class CustomStatusHeaderModel(val name1: String) : CustomStatusModel(name1) {
    var isHeader = true
}
