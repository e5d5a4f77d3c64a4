/*
 * Names the eight row kinds that a StudyGroupData value can be tagged with.
 */
package com.belnoren.study.bean

enum class StudyGroupType {
    TOP_MESSAGE,
    TITLE_PAID,
    TITLE_FREE,
    ITEM_PAID,
    ITEM_FREE,
    DEFAULT,
    GAP,
    FOOTER
}
