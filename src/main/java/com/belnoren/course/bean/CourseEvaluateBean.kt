package com.belnoren.course.bean

import com.google.gson.annotations.SerializedName

/**
 * One row of the evaluation list. type 0 is an evaluation, type 1 the header row that only carries
 * totalCount. score is a Float because it feeds RatingBar.rating directly.
 */
data class CourseEvaluateBean(
    @SerializedName("id")
    val id: String?,
    @SerializedName("courseId")
    val courseId: String?,
    @SerializedName("userName")
    val userName: String?,
    @SerializedName("createTime")
    val createTime: String?,
    @SerializedName("evaluateText")
    val evaluateText: String?,
    @SerializedName("userId")
    val userId: Int,
    @SerializedName("headImg")
    val headImg: String?,
    @SerializedName("type")
    val type: Int,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("score")
    val score: Float = 0f
)
