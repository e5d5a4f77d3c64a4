/*
 * On a successful ticket download, passes the resulting URL string to the optional success
 * callback.
 */
package com.belnoren.mine.viewmodel

/**
 * 下载电子票 - 成功
 */
private class DownloadTicketSuccessTask(
    private val onSuccess: ((String) -> Unit)?,
    private val url: String
) {
    operator fun invoke() {
        onSuccess?.invoke(url)
    }
}
