/*
 * Reports the response's msg to onError, passing null when the response itself is null.
 */
package com.belnoren.home.viewmodel

import com.belnoren.net.BaseResponse

internal suspend fun updateProgressError(onError: (String?) -> Unit, response: BaseResponse<Any>?) {
    onError(response?.msg)
}
