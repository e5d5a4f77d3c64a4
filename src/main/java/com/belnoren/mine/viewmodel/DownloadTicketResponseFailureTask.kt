/*
 * Reports a ticket download the server rejected by passing the response's own message to the
 * optional error callback.
 */
package com.belnoren.mine.viewmodel

import com.belnoren.net.BaseResponse

/**
 * 下载电子票 - 失败
 */
private class DownloadTicketResponseFailureTask(
    private val onError: ((String?) -> Unit)?,
    private val model: BaseResponse<String>?
) {
    operator fun invoke() {
        // A null model passes a null message.
        onError?.invoke(model?.msg)
    }
}
