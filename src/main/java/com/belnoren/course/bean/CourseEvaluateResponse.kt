package com.belnoren.course.bean

import com.google.gson.annotations.SerializedName

/**
 * One page of evaluations; course is the page's rows.
 */
data class CourseEvaluateResponse(
    @SerializedName("currPage")
    val currPage: Int,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("pageSize")
    val pageSize: Int,
    @SerializedName("totalPage")
    val totalPage: Int,
    @SerializedName("list")
    val course: List<CourseEvaluateBean>?
)
