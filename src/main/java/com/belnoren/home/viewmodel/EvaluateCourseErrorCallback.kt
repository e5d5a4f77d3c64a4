package com.belnoren.home.viewmodel

import com.belnoren.net.BaseResponse

class EvaluateCourseErrorCallback(
    private val onError: (String?) -> Unit,
    private val infoBean: BaseResponse<Any>?
) {
    /**
     * Always calls onError, passing null as the message when infoBean is null.
     */
    operator fun invoke() = onError(infoBean?.msg)
}
