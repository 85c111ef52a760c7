/*
 * Holds one staff member's learning summary: counts of assigned, in-progress, completed and
 * overdue courses, certificates earned, training time and an activity flag.
 */
package com.ms.engage.model

/**
 * Training time comes in two parts of different types: trainigTimeHr is an Int but trainigTimeMin
 * is a String, so adding them needs trainigTimeMin parsed first.
 */
data class MyStaffLearningModel(var id: String,
                                var name: String,
                                var trainigTimeHr: Int,
                                var trainigTimeMin: String,
                                var profileImg: String,
                                var assignedCourses: Int,
                                var inprogressCourses: Int,
                                var completedCourses: Int,
                                var overdueCourses: Int,
                                var certificatesEarned: Int,
                                var noLearnerActivity: Boolean)
