package com.belnoren.home.viewmodel

import com.belnoren.net.BaseResponse

class CancelOrderErrorCallback(private val onError: ((String?) -> Unit)?, private val model: BaseResponse<Any>?) {
    /**
     * Both may be null: no onError skips the call, no model passes null.
     */
    operator fun invoke() = onError?.invoke(model?.msg)
}
