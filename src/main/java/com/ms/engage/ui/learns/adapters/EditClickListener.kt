/*
 * Callback that passes an AnswersModel chosen for editing.
 */
package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.AnswersModel

interface EditClickListener {
    fun editListener(model: AnswersModel)
}
