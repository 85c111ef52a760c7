/*
 * Holds a user's id, name, photo and role name, all as reassignable strings.
 */
package com.ms.engage.model

data class ShareUser(var id: String, var name: String, var photo: String, var roleName: String)
