/*
 * A click handler that reads the name held in a shared Ref.ObjectRef at click time and opens that
 * colleague's profile in the activity.
 */
package com.ms.engage.ui

import android.view.View

import kotlin.jvm.internal.Ref

internal class ColleagueProfileClickListener(
    private val activity: NewReaderPostDetailActivity,
    private val nameRef: Ref.ObjectRef<*>,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showColleagueProfileView(nameRef.element as String?)
    }

}
