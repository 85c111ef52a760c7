/*
 * Runnable that refreshes the fragment's direct message list adapter when posted.
 */
package com.ms.engage.ui

internal class DmFragmentNotifyRunnable(
    private val fragment: BaseDmFragment
) : Runnable {

    override fun run() {
        fragment.directMsgAdapter!!.notifyDataSetChanged()
    }
}
