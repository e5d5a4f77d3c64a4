package com.belnoren.home.viewmodel

import com.belnoren.net.BaseResponse

class CancelOrderErrorCallback(private val onError: ((String?) -> Unit)?, private val response: BaseResponse<Any>?) {
    /**
     * Both may be null: no onError skips the call, no response passes null.
     */
    operator fun invoke() = onError?.invoke(response?.msg)
}
