/*
 * Passes a failed sign request's message to the callback, or null if there is no response.
 */
package com.belnoren.mine.viewmodel

import com.belnoren.net.BaseResponse

private suspend fun UserViewModel.signError(
    onError: ((msg: String?) -> Unit)?,
    baseResponse: BaseResponse<Any>?
) {
    onError?.invoke(baseResponse?.msg)
}
