/*
 * Declares one hook that receives a course id for rating.
 */
package com.ms.engage.ui.learns.callbacks

interface RateCourseCallback {
    fun rateCourse(courseId: String)
}
