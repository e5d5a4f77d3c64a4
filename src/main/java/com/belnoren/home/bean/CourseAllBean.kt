package com.belnoren.home.bean

import com.google.gson.annotations.SerializedName

/**
 * 分页课程
 */
data class CourseAllBean(
    @SerializedName("currPage")
    val currPage: Int,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("pageSize")
    val pageSize: Int,
    @SerializedName("totalPage")
    val totalPage: Int,
    @SerializedName("list")
    val course: List<CourseBean>
)
