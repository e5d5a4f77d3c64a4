package com.belnoren.home.viewmodel

import com.belnoren.home.bean.PayBean
import com.belnoren.middle.extensions.log
import com.belnoren.net.BaseResponse

suspend fun orderInfoSuccess(
    response: BaseResponse<PayBean>?,
    onSuccess: (payInfo: PayBean) -> Unit
) {
    // Logs first, so a null result is still recorded before the next line throws.
    log("getOrderInfo: ${response?.result}", "HomeViewModel::")
    // Throws NullPointerException when response or its result is null, so onSuccess never runs.
    onSuccess(response?.result!!)
}
