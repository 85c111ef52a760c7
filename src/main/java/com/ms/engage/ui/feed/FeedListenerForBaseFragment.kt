/*
 * Exposes a feed fragment's superclass UI handling, cache listener, optional toolbar and Handler
 * to callers.
 */
package com.ms.engage.ui.feed

import android.os.Handler
import android.os.Message
import com.ms.engage.widget.MAToolBar
import ms.imfusion.comm.ICacheModifiedListener

interface FeedListenerForBaseFragment{
    fun callSuperHandleUI(message: Message?)
    val iCacheListener: ICacheModifiedListener
    val mAToolBar: MAToolBar?
    val handler: Handler
}
