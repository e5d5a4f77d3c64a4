/*
 * Pairs any payload, null by default, with a TITLE or CONTENT group type.
 */
package com.belnoren.home.bean

data class CourseRecommendGroupBean(
    val data: Any? = null,
    val type: CourseRecommendGroupType
)
