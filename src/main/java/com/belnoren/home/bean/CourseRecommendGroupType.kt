/*
 * Marks a CourseRecommendGroupBean entry as either a title or content.
 */
package com.belnoren.home.bean

enum class CourseRecommendGroupType {
    TITLE,
    CONTENT
}
