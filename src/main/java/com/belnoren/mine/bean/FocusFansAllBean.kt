/*
 * Gson model for one page of FocusFansBean entries with its paging counters; the JSON key "list"
 * fills course.
 */
package com.belnoren.mine.bean

import com.google.gson.annotations.SerializedName

data class FocusFansAllBean(
    @SerializedName("currPage") val currPage: Int,
    @SerializedName("totalCount") val totalCount: Int,
    @SerializedName("pageSize") val pageSize: Int,
    @SerializedName("totalPage") val totalPage: Int,
    @SerializedName("list") val course: MutableList<FocusFansBean>
)
