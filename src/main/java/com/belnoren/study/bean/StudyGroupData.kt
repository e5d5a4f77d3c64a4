/*
 * Pairs a StudyGroupType with optional row text and a last-in-group flag, both changeable after
 * construction.
 */
package com.belnoren.study.bean

class StudyGroupData(
    val type: StudyGroupType,
    var itemData: String? = null,
    var isGroupLast: Boolean = false
)
