/*
 * Passes the message of a failed destroy request to the optional error callback.
 */
package com.belnoren.mine.viewmodel

import com.belnoren.net.BaseResponse

/**
 * 注销 - 失败
 */
private class DestroyFailureTask(
    private val onError: ((String?) -> Unit)?,
    private val result: BaseResponse<Any>?
) {
    operator fun invoke() {
        // A null result passes a null message.
        onError?.invoke(result?.msg)
    }
}
