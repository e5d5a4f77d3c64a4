package com.belnoren.home.bean

/**
 * 首页分组项数据类
 * 用于封装首页每个列表项的类型、数据和分组最后一项标记
 * @param type 首页分组项类型（必传，不可为null）
 * @param itemData 关联业务数据（默认null）
 * @param isGroupLast 是否为当前分组的最后一项（默认false）
 */
class HomeGroupData(
    val type: HomeGroupType,
    var itemData: Any? = null,
    var isGroupLast: Boolean = false
)
