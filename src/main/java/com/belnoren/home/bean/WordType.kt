package com.belnoren.home.bean

/**
 * Search list row kinds: a title plus entries for history and discovery.
 */
enum class WordType {
    TITLE_HISTORY,//搜索历史标题
    WORD_HISTORY, //搜索历史内容
    TITLE_FIND, //发现标题
    WORD_FIND //发现文章词条
}
