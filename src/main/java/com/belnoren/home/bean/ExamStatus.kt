package com.belnoren.home.bean

/**
 * Declaration order sets each constant's ordinal, so reordering changes ordinal().
 */
enum class ExamStatus {
     IN_PROGRESS, // 进行中
     NOT_START,  // 未开始
     OVER  //已结束
}
