package com.belnoren.course.bean

import com.google.gson.annotations.SerializedName

/**
 * The body of a new post: the uploaded pictures and the text.
 */
data class PublishRequestBean(
    @SerializedName("communityMediaUrl")
    val communityMediaUrl: List<CommunityMediaUrl>,
    @SerializedName("publishText")
    val publishText: String
)
