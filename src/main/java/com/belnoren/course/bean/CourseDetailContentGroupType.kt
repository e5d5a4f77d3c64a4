/*
 * Row kinds for a node with children or a leaf, picked by CourseDetailContentGroupData.type.
 */
package com.belnoren.course.bean

enum class CourseDetailContentGroupType {
    ITEM_PARENT,
    ITEM_CHILD,
}
