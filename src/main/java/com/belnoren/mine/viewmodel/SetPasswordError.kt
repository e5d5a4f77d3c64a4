/*
 * Hands the message from a failed password setting to the error callback; the callback, the
 * response or both may be null.
 */
package com.belnoren.mine.viewmodel

import com.belnoren.mine.bean.UserBean
import com.belnoren.net.BaseResponse

private suspend fun UserViewModel.setPasswordError(
    onError: ((msg: String?) -> Unit)?,
    response: BaseResponse<UserBean>?
) {
    onError?.invoke(response?.msg)
}
