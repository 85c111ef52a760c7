/*
 * Callback for a curriculum course being clicked, passing its LearnModel.
 */
package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.LearnModel

interface OnCurricullumCourseListener {
    fun onCurricullumCourseClicked(model:LearnModel)
}
