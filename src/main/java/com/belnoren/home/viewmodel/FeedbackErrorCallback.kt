package com.belnoren.home.viewmodel

import com.belnoren.net.BaseResponse

class FeedbackErrorCallback(private val onError: (String?) -> Unit, private val bean: BaseResponse<Any>?) {
    /**
     * Always calls onError, passing null as the message when bean is null.
     */
    operator fun invoke() = onError(bean?.msg)
}
