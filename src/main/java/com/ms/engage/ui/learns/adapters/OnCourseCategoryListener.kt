package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.CourseCategoryModel

/**
 * Callback for taps on a course category row.
 */
interface OnCourseCategoryListener {
    /**
     * On item clicked of category
     * @param model category model
     */
    fun onItemViewClick(model: CourseCategoryModel)
}
