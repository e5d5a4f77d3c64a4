package com.belnoren.course.event

/**
 * Carries the name of the recommend group whose "more" was clicked.
 */
data class CourseGroupClickEvent(val type: String?)
