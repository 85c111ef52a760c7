/*
 * Plain user record; the empty constructor gives blank strings, and toString returns only the
 * name.
 */
package com.ms.engage.model

data class LearnUserModel(
    var id: String,
    var name: String,
    var profileImg: String,
    var designation: String
) {

    constructor() : this("", "", "", "")

    override fun toString(): String {
        return name
    }

}
