package com.belnoren.home.viewmodel

import com.belnoren.net.BaseResponse

class FeedbackErrorCallback(private val onError: (String?) -> Unit, private val response: BaseResponse<Any>?) {
    /**
     * Always calls onError, passing null as the message when response is null.
     */
    operator fun invoke() = onError(response?.msg)
}
