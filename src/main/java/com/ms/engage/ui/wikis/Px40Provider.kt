/*
 * A no-argument function object whose every call returns getPx(40).
 */
package com.ms.engage.ui.wikis

import com.ms.engage.utils.getPx

internal object Px40Provider : () -> Any {
    override fun invoke() = getPx(40)
}
