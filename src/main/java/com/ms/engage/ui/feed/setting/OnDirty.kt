/*
 * A callback an adapter uses to report that its settings were edited.
 */
package com.ms.engage.ui.feed.setting

interface OnDirty {
    fun setDirty()
}
