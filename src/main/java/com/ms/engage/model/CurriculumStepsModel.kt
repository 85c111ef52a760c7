/*
 * Describes one curriculum step and serves as a parent row in the expandable recycler view,
 * supplying its courses as the child items; the flags record whether the step is sequential,
 * disabled or complete.
 */
package com.ms.engage.model

import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem

data class CurriculumStepsModel(var stepId: String,
                                var stepName: String,
                                var stepDesc: String,
                                var takeCourseCount: Int,
                                var isSequential: Boolean,
                                var isStepDisable: Boolean,
                                var isStepComplete: Boolean) : ParentListItem {
    var courses: ArrayList<LearnModel> = ArrayList()
    constructor():this("", "", "", 0,false, false, false)

    override fun getChildItemList(): List<*> {
        return courses
    }

    override fun isInitiallyExpanded(): Boolean {
        // Every step starts expanded.
        return true
    }
}
