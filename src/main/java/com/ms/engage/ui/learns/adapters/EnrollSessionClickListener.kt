/*
 * Callback that passes a session and whether it is being enrolled.
 */
package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.ILTSessionModel

interface EnrollSessionClickListener {
    fun enrolledSession(model: ILTSessionModel, isEnroll: Boolean)
}
