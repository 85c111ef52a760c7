/*
 * Adapts a (View) -> Unit function into a click listener, passing it the clicked view.
 */
package com.ms.engage.ui.learns

import android.view.View

internal class FunctionClickListener(
        private val function : Function1<View, Unit>
) : View.OnClickListener {
    override fun onClick(v: View) {
        function(v)
    }
}
