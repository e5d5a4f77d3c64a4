/*
 * Carries five string fields that Gson fills from the JSON keys of the same names, all typed as
 * non-null.
 */
package com.belnoren.home.bean

import com.google.gson.annotations.SerializedName

data class WechatParamBean(
    @SerializedName("noncestr")
    val noncestr: String,
    @SerializedName("outTradeNo")
    val outTradeNo: String,
    @SerializedName("prepayid")
    val prepayid: String,
    @SerializedName("sign")
    val sign: String,
    @SerializedName("timestamp")
    val timestamp: String
)
