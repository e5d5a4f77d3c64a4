package com.belnoren.home.bean

import com.google.gson.annotations.SerializedName

/**
 * 学习信息：times are in seconds
 */
data class StudyInfoBean(
    /**
     * 累计签到
     */
    @SerializedName("signCount")
    val signCount: Int?,
    /**
     * 今日学习
     */
    @SerializedName("todayTime")
    val todayTime: Long?,
    /**
     * 累计学习
     */
    @SerializedName("totalTime")
    val totalTime: Long?
)
