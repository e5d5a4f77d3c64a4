/*
 * Passes a failed SMS code request's message to the callback, or null if there is no response.
 */
package com.belnoren.mine.viewmodel

import com.belnoren.net.BaseResponse

private suspend fun UserViewModel.sendSmsCodeError(
    onError: ((msg: String?) -> Unit)?,
    errorResult: BaseResponse<Any>?
) {
    onError?.invoke(errorResult?.msg)
}
