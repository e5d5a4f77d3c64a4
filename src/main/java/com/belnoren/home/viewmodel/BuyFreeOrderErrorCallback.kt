package com.belnoren.home.viewmodel

import com.belnoren.net.BaseResponse

class BuyFreeOrderErrorCallback(
    private val onError: (String?) -> Unit,
    private val infoBean: BaseResponse<Any>?
) {
    /**
     * A null infoBean still calls onError, passing null as the message.
     */
    operator fun invoke() = onError(infoBean?.msg)
}
