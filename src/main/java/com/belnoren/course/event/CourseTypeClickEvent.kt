/*
 * Wraps one non-null CourseTypeBean in a data class with value equality.
 */
package com.belnoren.course.event

import com.belnoren.home.bean.CourseTypeBean

data class CourseTypeClickEvent(val data: CourseTypeBean)
