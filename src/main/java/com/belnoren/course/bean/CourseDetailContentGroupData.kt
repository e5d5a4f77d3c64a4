/*
 * Forms a two-way tree of course detail rows: each node wraps arbitrary data, may hold children
 * and points back to its parent. A node with a non-empty child list reports ITEM_PARENT, and any
 * other node reports ITEM_CHILD.
 */
package com.belnoren.course.bean

class CourseDetailContentGroupData(
    val data: Any? = null,
    var child: MutableList<CourseDetailContentGroupData>? = null,
    var isShow: Boolean = false,
    var parent: CourseDetailContentGroupData? = null,
    var isGroupFirst: Boolean = false,
    var isGroupLast: Boolean = false,
    var index: Int = 0,
) {
    fun hasChild() = !(child.isNullOrEmpty())

    val type: CourseDetailContentGroupType
        get() {
            return if (hasChild()) {
                CourseDetailContentGroupType.ITEM_PARENT
            } else {
                CourseDetailContentGroupType.ITEM_CHILD
            }
        }

    /**
     * Finds this node in its parent's list by equals, which for this plain class is identity. A
     * missing parent or an empty list gives false, and so does a node absent from the list, since
     * indexOf then returns -1.
     */
    fun isInParentFirst(): Boolean {
        parent?.child?.takeIf { it.isNotEmpty() }?.apply {
            val indexOf = indexOf(this@CourseDetailContentGroupData)
            return indexOf == 0
        }
        return false
    }

    /**
     * Last means index size - 1, for example the third of three children.
     */
    fun isInParentLast(): Boolean {
        parent?.child?.takeIf { it.isNotEmpty() }?.apply {
            val indexOf = indexOf(this@CourseDetailContentGroupData)
            return indexOf == size - 1
        }
        return false
    }
}
