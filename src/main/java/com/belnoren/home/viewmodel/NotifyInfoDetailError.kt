/*
 * Suspend helper that reports a failed info detail request through the error callback.
 */
package com.belnoren.home.viewmodel

private suspend fun notifyInfoDetailError(onError: () -> Unit) {
    onError()
}
