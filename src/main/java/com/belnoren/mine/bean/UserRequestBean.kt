package com.belnoren.mine.bean

import com.google.gson.annotations.SerializedName

/**
 * 更新用户信息的请求体. Only the fields given are sent: Gson leaves null fields out of the JSON,
 * so each update changes just those.
 */
data class UserRequestBean(
    @SerializedName("username") val username: String? = null,
    @SerializedName("headImg") val headImg: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("idCard") val idCard: String? = null,
    @SerializedName("idCardPath") val idCardPath: String? = null,
    @SerializedName("idCardBackPath") val idCardBackPath: String? = null
)
