package com.ms.engage.ui

import android.view.View

internal class CrashClickListener private constructor() : View.OnClickListener {
    override fun onClick(v: View?) {
        throw RuntimeException("Test Crash for QA purpose")
    } // end method

    /**
     * The listener holds no state, so a single shared instance serves every view it is attached
     * to.
     */
    companion object {
        val instance: CrashClickListener = CrashClickListener()
    }

}
