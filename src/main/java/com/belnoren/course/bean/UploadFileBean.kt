package com.belnoren.course.bean

import com.google.gson.annotations.SerializedName

/**
 * One uploaded picture: where it is served and its size.
 */
data class UploadFileBean(
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int
)
