/*
 * Wraps a function of View as a click listener, passing it the clicked view.
 */
package com.ms.engage.ui.learns.fragments

import android.view.View

internal class FunctionClickListener(private val function: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        function.invoke(v)
    }

}
