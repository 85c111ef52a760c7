/*
 * Click handler that opens a colleague profile for the name held in a shared reference.
 */
package com.ms.engage.ui

import android.view.View
import kotlin.jvm.internal.Ref

internal class ColleagueProfileClickListener2(
    private val activity: NewReaderPostDetailActivity,
    private val nameRef: Ref.ObjectRef<*>
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The element is read at click time, so later reassignments are used; a non-String element
        // throws.
        activity.showColleagueProfileView(nameRef.element as String)
    }
}
