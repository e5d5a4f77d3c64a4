/*
 * Layout kinds that CommunityBean.type picks from a post's media count.
 */
package com.belnoren.course.bean

enum class CommunityType {
    ITEM_NO_PIC,
    ITEM_ONE_PIC,
    ITEM_MORE_PIC
}
