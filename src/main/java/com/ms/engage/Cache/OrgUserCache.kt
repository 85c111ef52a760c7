/*
 * Shared map of org users under string keys, emptied by clear().
 */
package com.ms.engage.Cache

object OrgUserCache {
    val master = HashMap<String, OrgUser>()
    fun clear() {
        master.clear()
    }
}
