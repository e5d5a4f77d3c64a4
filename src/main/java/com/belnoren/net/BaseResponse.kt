package com.belnoren.net

import com.google.gson.annotations.SerializedName

/**
 * 请求回应公共类
 */
data class BaseResponse<out T>(
    @SerializedName("msg") val msg: String,
    @SerializedName("code") val code: Int,
    @SerializedName("result") val result: T
)
