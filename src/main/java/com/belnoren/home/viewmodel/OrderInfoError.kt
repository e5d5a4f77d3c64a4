package com.belnoren.home.viewmodel

import com.belnoren.home.bean.PayBean
import com.belnoren.net.BaseResponse

suspend fun orderInfoError(
    onError: (orderInfo: String?) -> Unit,
    infoBean: BaseResponse<PayBean>?
) {
    // The callback gets null when infoBean is null or has no msg.
    onError((infoBean?.msg))
}
