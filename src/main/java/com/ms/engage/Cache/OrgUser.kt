/*
 * Holds one person in an org chart, linked to manager, reportees and siblings lists. merge()
 * copies only name, photo and bgColor from another instance; id, email and the relation lists stay
 * as they are.
 */
package com.ms.engage.Cache

import com.ms.engage.utils.UiUtility

data class OrgUser(
    val id:String, var name:String, val email:String, var photo:String,val reporteesCount:String,
    val title:String?,val hasDefaultPic:Boolean, var isFollowing: Boolean, var isMultipleHierarchy : Boolean) {
    var bgColor = UiUtility.getNextColor()
    val manager = arrayListOf<OrgUser>()
    val reportees = arrayListOf<OrgUser>()
    val siblings = arrayListOf<OrgUser>()

    /**
     * Merge properties of new user object to this one (current instance)
     */
    fun merge(user: OrgUser) {
        this.name = user.name
        this.photo = user.photo
        this.bgColor = user.bgColor
    }

}
