package com.ms.engage.ui.learns.fragments

import android.view.MotionEvent
import android.view.View

// Consumes every touch so the rating bar stays display-only.
internal class MyRatingTouchBlocker : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning true marks every event handled, so the bar never reacts.
        return true
    }
    companion object {
        val instance = MyRatingTouchBlocker()
    }
}
