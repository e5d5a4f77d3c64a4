package com.belnoren.mine.viewmodel

import com.belnoren.mine.bean.UserBean
import com.belnoren.net.BaseResponse

/**
 * Error handler for the login request: forwards the response message.
 */
private suspend fun UserViewModel.loginError(
    onError: ((msg: String?) -> Unit)?,
    response: BaseResponse<UserBean>?
) {
    // A null response still calls onError, with a null message; a null onError is skipped.
    onError?.invoke(response?.msg)
}
