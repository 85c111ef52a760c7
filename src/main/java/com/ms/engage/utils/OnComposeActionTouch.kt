/*
 * Callbacks for showing or hiding a compose button and for a more action.
 */
package com.ms.engage.utils

interface OnComposeActionTouch {

    fun showComposeBtn()

    fun hideComposeBtn()

    fun onMoreClick()
}
