/*
 * Contract for a screen that tracks unsaved changes and refreshes its header count.
 */
package com.ms.engage.ui.feed.setting

interface UpdateCount {
    var isDirty: Boolean

    fun updatedHeaderCount()
}
