/*
 * Reports a failed password change by passing the response's message to the optional error
 * callback.
 */
package com.belnoren.mine.viewmodel

import com.belnoren.mine.bean.UserBean
import com.belnoren.net.BaseResponse

/**
 * 修改密码 - 失败
 */
private class ChangePasswordFailureTask(
    private val onError: ((String?) -> Unit)?,
    private val model: BaseResponse<UserBean>?
) {
    operator fun invoke() {
        // A null response passes a null message.
        onError?.invoke(model?.msg)
    }
}
