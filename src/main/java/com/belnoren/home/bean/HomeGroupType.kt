package com.belnoren.home.bean

/**
 * 首页分组项类型枚举
 */
enum class HomeGroupType {
    BANNER,             // 顶部轮播图
    QUICK_ACCESS,       // 快速访问功能区
    /**
     * Each list module pairs a TITLE_ header type with an ITEM_ row type; BANNER and QUICK_ACCESS
     * have neither.
     */
    TITLE_COURSE,       // 课程模块标题
    TITLE_ACTIVITY,     // 活动模块标题
    TITLE_EXAM,         // 考试模块标题
    TITLE_NEWS,         // 资讯模块标题
    ITEM_COURSE,        // 课程列表项
    ITEM_ACTIVITY,      // 活动列表项
    ITEM_EXAM,          // 考试列表项
    ITEM_NEWS,          // 资讯列表项
    DEFAULT,            // 默认类型
    GAP,                // 分组间距占位
    FOOTER              // 底部占位
}
