package com.belnoren.course.bean

import com.google.gson.annotations.SerializedName

/**
 * A user's page header: who the user is, and the counts of fans, follows and posts.
 */
data class StatisticsBean(
    @SerializedName("userInfo")
    val userInfo: PublishUserInfo?,
    @SerializedName("fans")
    val fans: Int,
    @SerializedName("concern")
    val concern: Int,
    @SerializedName("dynamic")
    val dynamic: Int
)
