package com.belnoren.home.bean

import com.google.gson.annotations.SerializedName

/**
 * 考试成绩：null 表示成绩未公布
 */
data class ScoreInfoBean(
    @SerializedName("score")
    val score: Int?
)
