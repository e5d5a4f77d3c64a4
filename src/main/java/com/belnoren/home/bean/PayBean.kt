package com.belnoren.home.bean

import com.google.gson.annotations.SerializedName

/**
 * 下单结果：doPay 是微信的参数 JSON 或支付宝的订单串
 */
data class PayBean(
    @SerializedName("doPay")
    val doPay: String
)
