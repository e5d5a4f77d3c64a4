package com.belnoren.home.viewmodel

import com.belnoren.home.bean.PayBean
import com.belnoren.middle.extensions.log
import com.belnoren.net.BaseResponse

suspend fun orderInfoSuccess(
    infoBean: BaseResponse<PayBean>?,
    onSuccess: (payInfo: PayBean) -> Unit
) {
    // Logs first, so a null result is still recorded before the next line throws.
    log("getOrderInfo: ${infoBean?.result}", "HomeViewModel::")
    // Throws NullPointerException when infoBean or its result is null, so onSuccess never runs.
    onSuccess(infoBean?.result!!)
}
