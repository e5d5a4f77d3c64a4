/*
 * Holds one page of paging data from Gson, where the JSON "list" array maps to the `course`
 * property.
 */
package com.belnoren.course.bean

import com.google.gson.annotations.SerializedName

data class CommunityAllBean(
    @SerializedName("currPage")
    val currPage: Int,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("pageSize")
    val pageSize: Int,
    @SerializedName("totalPage")
    val totalPage: Int,
    @SerializedName("list")
    val course: List<CommunityBean>
)
