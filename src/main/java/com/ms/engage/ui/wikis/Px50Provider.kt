/*
 * A no-argument function object whose every call returns getPx(50).
 */
package com.ms.engage.ui.wikis

import com.ms.engage.utils.getPx

internal object Px50Provider : () -> Any {
    override fun invoke() = getPx(50)
}
