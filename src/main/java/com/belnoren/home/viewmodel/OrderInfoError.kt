package com.belnoren.home.viewmodel

import com.belnoren.home.bean.PayBean
import com.belnoren.net.BaseResponse

suspend fun orderInfoError(
    onError: (msg: String?) -> Unit,
    response: BaseResponse<PayBean>?
) {
    // The callback gets null when response is null or has no msg.
    onError((response?.msg))
}
