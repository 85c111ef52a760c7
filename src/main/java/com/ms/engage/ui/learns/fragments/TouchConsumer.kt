/*
 * Claims every touch event, so the view's own touch handling never runs.
 */
package com.ms.engage.ui.learns.fragments

import android.view.MotionEvent
import android.view.View

internal object TouchConsumer : View.OnTouchListener{
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }

}
