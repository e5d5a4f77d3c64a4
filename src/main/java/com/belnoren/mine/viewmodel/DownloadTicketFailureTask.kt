/*
 * Reports a failed ticket download with a fixed message instead of any server text.
 */
package com.belnoren.mine.viewmodel

/**
 * 下载电子票 - 失败
 */
private class DownloadTicketFailureTask(
    private val onError: ((String?) -> Unit)?
) {
    operator fun invoke() {
        onError?.invoke("下载失败")
    }
}
