package com.belnoren.home.viewmodel

import com.belnoren.net.BaseResponse

class BuyFreeOrderErrorCallback(
    private val onError: (String?) -> Unit,
    private val response: BaseResponse<Any>?
) {
    /**
     * A null response still calls onError, passing null as the message.
     */
    operator fun invoke() = onError(response?.msg)
}
