/*
 * Wraps an existing Resources by copying its assets, display metrics and configuration, and routes
 * the deprecated one-argument getColor through the themed overload with no theme.
 */
package com.ms.engage.utils

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.drawable.Drawable

class LocalRes(original: Resources) :
    Resources(original.assets, original.displayMetrics, original.configuration) {

    override fun getColor(id: Int): Int {
        return getColor(id, null)
    }

    override fun getColor(id: Int, theme: Theme?): Int {
        return super.getColor(id, theme)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun getDrawable(id: Int, theme: Theme?): Drawable {
        return super.getDrawable(id, theme)
    }
}
