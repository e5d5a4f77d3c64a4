/*
 * Returns a coroutine block that passes the message of a possibly null user-info response to the
 * optional error callback.
 */
package com.belnoren.mine.viewmodel

import com.belnoren.mine.bean.UserBean
import com.belnoren.net.BaseResponse
import kotlinx.coroutines.CoroutineScope

internal fun updateUserInfoError(
    onError: ((String?) -> Unit)?,
    model: BaseResponse<UserBean>?
): suspend CoroutineScope.() -> Unit = {
    onError?.invoke(model?.msg)
}
