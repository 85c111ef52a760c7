/*
 * Callback for the "view all" action of a learn section.
 */
package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.LearnSectionModel

interface OnViewAllCourse {
    fun onViewAllClick(model:LearnSectionModel)
}
